/*
 * Builds a dialog, entirely in code, that collects a comment or e-mail recipients, an optional
 * number, and an optional photo group or photo type choice for conc's selected customer. The
 * constructor fills a vertical content panel first. It then adds a middle chooser: a radio list, a
 * multi-choice list, or nothing, depending on the "picturemultitag" settings and useCheckList.
 * Last comes a button panel, positioned through RelativeLayout rules that refer to the panels'
 * ids. Callers add optional extras with addDelbtn, addUploadCB and addFastCB, then read results
 * with getText, getNum, getSelection, getSelectedRadioIndex and getSelectedIds. A static Handler
 * and a short-lived thread work together to open the group spinner half a second after
 * construction.
 */
package ee.velvonor.sm;

import android.app.Dialog;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.InputFilter;
import android.text.method.DigitsKeyListener;
import android.util.DisplayMetrics;
import android.util.SparseBooleanArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.MultiAutoCompleteTextView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;

public class EnterText extends Dialog  implements
		android.view.View.OnClickListener,View.OnKeyListener, View.OnLongClickListener {
	
	private static final long serialVersionUID = 1L;
	/**
	 * Static so the static handler can reach it. It holds the spinner from the most recent
	 * construction in single-tag mode, even when that spinner was never added to a layout. It
	 * stays null before that, and the catch in handleMessage absorbs the resulting exception.
	 */
	public static Spinner valikSP=null;
	/**
	 * True only while rebuildTextFromSelection rewrites textViewPrimary. That method sets it and
	 * clears it again.
	 */
	private boolean isUpdatingText = false;
	
	/**
	 * Handles messages on the thread whose looper the handler was bound to when the class loaded.
	 * Any exception from the click is swallowed.
	 */
	static Handler myViewUpdateHandler = new Handler(){
		  @Override
		  public void handleMessage(Message msg){ 
		     try {
		
		      switch(msg.what){
		      	// The message code that reqDropDown sends after its delay; any other code is
		      	// ignored.
		      	case 592:
		      	valikSP.performClick();
		      	break;
		      }
		           } catch(Exception e){}
		      }
		};
	
	/**
	 * Holds a plain String, or on tablets a Spanned with nested big tags. getTitle flattens it
	 * with String.valueOf, and setTitleStart stores the prefixed result back as a plain String.
	 */
	private CharSequence titleText=null;

	@Override
	public boolean onLongClick(View v) {
		if (v==clBtn) {
			getTextFld().setText("");
		}
		return false;
		
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) { 
		if (pictEmail.getText().toString().length()==0) conc.getSelectedCustomer().setPictureEmail(null);
		else if (Utils.validEmail(pictEmail.getText().toString())) conc.getSelectedCustomer().setPictureEmail(pictEmail.getText().toString());
		return false;
	}

	/**
	 * Set only in multi-tag mode with a checklist. keys holds the list labels in displayed order,
	 * so a checked position from subgrList indexes straight into it.
	 */
	private ListView subgrList=null;
	private List<String> keys=null;
	/**
	 * Ids of the groups picked in the multi-tag autocomplete. The same set instance is given to
	 * MyPhotoGroupAdapter. It is null unless that branch ran.
	 */
	private Set<String> selectedIds=null;
	
	private ImageButton barcodeBtn=null;
	public MultiAutoCompleteTextView textViewPrimary=null;
	private LinearLayout contentPanel=null;
	private TableRow buttonRow=null;
	boolean useValik=false;
	
	public EditText textFld=null;
	public EditText numFld=null;
	public CheckBox sendViaAPI=null;
	public CheckBox fastCB=null;
	/**
	 * Shown only in e-mail mode. getText prefers it only while it has a parent view.
	 */
	public MyEmailAutoComplete textView=null;
	private EditText pictEmail=null;

	private Button clBtn=null;
	public CheckBox pictCB=null;	

	public CheckBox editPhoto=null;

	public TableRow editPhotoRow=null;
	
	private SalesModule conc=null;
	private Button okBtn=null;
	
	/**
	 * typeRadio is the leading "-" entry. typeRadio2 through typeRadio44 receive the sorted photo
	 * type names in that numeric order, so at most 43 types get their own button and any further
	 * types are not shown.
	 */
	private RadioButton typeRadio=null;
	private RadioButton typeRadio4=null;
	private RadioButton typeRadio5=null;
	private RadioButton typeRadio6=null;
	private RadioButton typeRadio7=null;
	private RadioButton typeRadio8=null;
	private RadioButton typeRadio9=null;
	private RadioButton typeRadio10=null;
	private RadioButton typeRadio11=null;
	private RadioButton typeRadio12=null;
	private RadioButton typeRadio13=null;
	private RadioButton typeRadio14=null;
	private RadioButton typeRadio15=null;
	private RadioButton typeRadio16=null;
	private RadioButton typeRadio17=null;
	private RadioButton typeRadio18=null;
	private RadioButton typeRadio19=null;
	private RadioButton typeRadio20=null;
	private RadioButton typeRadio21=null;
	private RadioButton typeRadio22=null;
	private RadioButton typeRadio23=null;
	private RadioButton typeRadio24=null;
	private RadioButton typeRadio25=null;
	private RadioButton typeRadio26=null;
	private RadioButton typeRadio27=null;
	private RadioButton typeRadio28=null;
	private RadioButton typeRadio29=null;
	private RadioButton typeRadio30=null;
	private RadioButton typeRadio31=null;
	private RadioButton typeRadio32=null;
	private RadioButton typeRadio33=null;
	private RadioButton typeRadio34=null;
	private RadioButton typeRadio35=null;
	private RadioButton typeRadio36=null;
	private RadioButton typeRadio37=null;
	private RadioButton typeRadio38=null;
	private RadioButton typeRadio39=null;
	private RadioButton typeRadio40=null;
	private RadioButton typeRadio41=null;
	private RadioButton typeRadio42=null;
	private RadioButton typeRadio43=null;
	private RadioButton typeRadio44=null;
	private RadioButton typeRadio2=null;
	private RadioButton typeRadio3=null;
	
	/**
	 * rstring names what is being entered and is used in the title. useValik asks for a photo
	 * group chooser. useCheckList asks for a photo type chooser and pins the buttons to the
	 * bottom. emailSt swaps the comment field for the e-mail autocomplete prefilled with contacts.
	 * askpict allows the pictures checkbox. nopictchange, together with the "photo.nochangecb"
	 * setting being off, adds the edit photo checkbox.
	 */
	public EnterText(SalesModule conc, int rstring, boolean useValik, boolean useCheckList, boolean emailSt, boolean askpict, boolean nopictchange) {
		super(conc);
		this.conc=conc;
		boolean nochangcb=Utils.getSettingStatus("photo.nochangecb", conc);
		// Resizes the window when the soft keyboard appears, so the bottom-anchored buttons stay
		// reachable.
		getWindow().setSoftInputMode(
	            WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		
		
		// Builds the title as "enter" followed by the lower-cased subject. For example, resources
		// reading "Enter" and "Comment" give "Enter comment". German language codes reverse the
		// order to "Comment enter".
		String tit=conc.getStringR(R.string.enter)+" "+conc.getStringR(rstring).toLowerCase();
		
		if ("german".equals(conc.lang) ||
				"ger".equals(conc.lang) ||
				"GER".equals(conc.lang)) tit=conc.getStringR(rstring)+" "+conc.getStringR(R.string.enter).toLowerCase();
		// The password prompt uses its own resource text alone, with no "enter" word added.
		if (rstring==R.string.enterpass) tit=conc.getStringR(rstring);
		// On tablets, three nested big tags enlarge the title step by step.
		if (conc.isTablet) titleText=Html.fromHtml("<big><big><big>"+tit+"</big></big></big>");
		else titleText=tit;
		setTitle(titleText);
		RelativeLayout mainPanel=new RelativeLayout(conc);
		mainPanel.setId(100950);
		mainPanel.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
		
		setContentView(mainPanel);
		
	    DisplayMetrics dm = conc.getResources().getDisplayMetrics();
	    
	    // The dialog width is 90% of the screen width; for example, 1080 pixels gives 972.
	    int width = (int) (dm.widthPixels * 0.90); // Width of Dialog is 0.90 screen
	    

	    Window window = getWindow();

	    if (window != null)  {
	        window.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
	    }
		


		
		TableLayout btnPanel=new TableLayout(conc);
		// This id is the anchor for the ABOVE rule that places the middle chooser between the
		// content panel and the buttons.
		btnPanel.setId(100953);
		
		pictCB=new CheckBox(conc);
		pictCB.setText(R.string.pictures);
		
		sendViaAPI=new CheckBox(conc);
		// Labelled with the sharex text plus " MEMO". It appears only when addUploadCB adds it.
		sendViaAPI.setText(conc.getText(R.string.sharex)+" MEMO");
		fastCB=new CheckBox(conc);
		fastCB.setText(R.string.fast);
		fastCB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Checking the box overwrites the comment with a fixed text. Unchecking it leaves
				// the text as it is.
				if (isChecked) textFld.setText("fast memo");
			}
		});
		
		editPhoto=new CheckBox(conc);
		editPhoto.setText(R.string.edit);
		
		textFld=new EditText(conc);
		textFld.setHint(R.string.comment);
		numFld=new EditText(conc);
		numFld.setHint(R.string.amount);
		// The key listener limits typing to digits, comma, dot and minus, so either decimal
		// separator can be entered. DecimalDigitsInputFilter is then applied on top.
		numFld.setInputType(android.text.InputType.TYPE_CLASS_NUMBER | android.text.InputType.TYPE_NUMBER_FLAG_DECIMAL | android.text.InputType.TYPE_NUMBER_FLAG_SIGNED);
		numFld.setKeyListener(DigitsKeyListener.getInstance("0123456789,.-"));
		numFld.setFilters(new InputFilter[] { new DecimalDigitsInputFilter(5,4)});
		
		textView = new MyEmailAutoComplete(conc);
		textView.setHint(conc.getStringR(R.string.enter)+" "+conc.getStringR(R.string.personemail));
		textView.setWidth(100);
		if (conc.getSelectedCustomer()!=null && conc.getSelectedCustomer().getInfoEmail()!=null && conc.getSelectedCustomer().getInfoEmail().trim().length()>0) {
			textView.setText(conc.getSelectedCustomer().getInfoEmail().replaceAll(",", ";"));
			textView.selectAll();
			Utils.toggleKeyboard(conc);
		}
		barcodeBtn=new ImageButton(conc);
		barcodeBtn.setBackgroundResource(R.drawable.ic_menu_barcode);
		barcodeBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Raises conc.photoTextScan before starting the scan through conc.integrator.
				conc.photoTextScan=true;
				conc.integrator.initiateScan(conc);
				
			}
		
		});
		
		

		
		pictEmail=new EditText(conc);
		pictEmail.setHint(conc.getStringR(R.string.enter)+" "+conc.getStringR(R.string.personemail));
		pictEmail.setWidth(100);

		pictEmail.setOnKeyListener(this);
		// The picture e-mail field is added only when the customer already has a non-blank picture
		// e-mail.
		boolean pictmail=false;
		if (conc.getSelectedCustomer()!=null && conc.getSelectedCustomer().getPictureEmail()!=null && conc.getSelectedCustomer().getPictureEmail().trim().length()>0) {
			pictEmail.setText(conc.getSelectedCustomer().getPictureEmail().replaceAll(",", ";"));
			Utils.toggleKeyboard(conc);
			pictmail=true;
		}

		
		contentPanel=new LinearLayout(conc);
		contentPanel.setId(100951);
		contentPanel.setOrientation(LinearLayout.VERTICAL);
		
		if (emailSt) {
			contentPanel.addView(textView);
			// In e-mail mode, the pictures checkbox is shown, already checked, only when askpict
			// is set and any one of picturl, weburl, webimages or web.photosync is configured.
			if (askpict && ((conc.mjProps.getProperty("picturl")!=null && conc.mjProps.getProperty("picturl").trim().length()>0) || 
					(conc.mjProps.getProperty("weburl")!=null && conc.mjProps.getProperty("weburl").trim().length()>0) ||
							("true".equals(conc.mjProps.getProperty("webimages"))) || 
							("true".equals(conc.mjProps.getProperty("web.photosync"))))) {
				pictCB.setChecked(true);
				contentPanel.addView(pictCB);
				
			}
		}
		else {
			
			// Outside e-mail mode, textView is never attached, so its emailCursor is closed here.
			// Any exception, such as a null cursor, is ignored.
			try {textView.emailCursor.close();}catch(Exception x) {}
			if (Utils.getSettingStatus("photo.barcodebtn", conc)) {
				LinearLayout textRow=new LinearLayout(conc);
				textRow.setOrientation(LinearLayout.HORIZONTAL);
				textRow.setPadding(8, 8, 8, 8);
				textRow.setLayoutParams(new android.widget.LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				// A width of 0 with weight 1.0 makes the comment field take all the row width that
				// the barcode button leaves free.
				textFld.setWidth(0);
				textFld.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
				textFld.setMaxLines(1);
	            textFld.setGravity(Gravity.START);
				LinearLayout.LayoutParams textParams =  
			            new LinearLayout.LayoutParams(0,
			            ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
				textFld.setLayoutParams(textParams);
				textRow.addView(textFld);
				LinearLayout.LayoutParams buttonParams =  
					            new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					            ViewGroup.LayoutParams.WRAP_CONTENT);
				barcodeBtn.setLayoutParams(buttonParams);
				textRow.addView(barcodeBtn);
				contentPanel.addView(textRow);
			}
			else contentPanel.addView(textFld);
		}

		// Only the exact property value "true" adds the number field.
		if ("true".equals(conc.mjProps.getProperty("photodialog.asknumber")))
			contentPanel.addView(numFld);
		
		if (pictmail) contentPanel.addView(pictEmail);
		
		// Single-tag mode uses a spinner for the group choice; multi-tag mode uses the
		// multi-select autocomplete further down.
		if (!Utils.getSettingStatus("picturemultitag", conc) && !Utils.getSettingStatus("shared.picturemultitag", conc)) {
			valikSP=new Spinner(conc,Spinner.MODE_DIALOG);
			MyAdapterSpinner choice=new MyAdapterSpinner(conc,android.R.layout.simple_spinner_item,conc.btnFS(18));
			valikSP.setAdapter(choice);
			
			
			if (useValik) {
				// Position 0 is the "choose" placeholder, so the real groups start at position 1.
				choice.add(conc.getStringR(R.string.choose));
				
				// Keyed by group name, this TreeMap removes duplicate names and sorts them as
				// case-sensitive strings. For example, groups Roof, Door and Roof give the entries
				// choose, Door, Roof.
				TreeMap names=new TreeMap();
				Iterator enumer=conc.photoGroups.keySet().iterator();
				while (enumer.hasNext()) {
					String key=enumer.next().toString();
					names.put(conc.photoGroups.get(key).toString(), conc.photoGroups.get(key).toString());
				}
				enumer=names.keySet().iterator();
				while (enumer.hasNext()) {
					String key=enumer.next().toString();
					choice.add(key);
				}
				contentPanel.addView(valikSP);
				// Unless conc.savetask is set, the spinner pops open by itself after reqDropDown's
				// delay.
				if (!conc.savetask) reqDropDown();
	
				
			}
		}
		else if (useValik) {
			// Items follow the key order in which conc.photoGroups iterates.
			// rebuildTextFromSelection keeps that order.
			final ArrayList<PhotoGroupItem> items=new ArrayList<PhotoGroupItem>();
			Iterator<String> enumer=conc.photoGroups.keySet().iterator();
			while (enumer.hasNext()) {
				String key=enumer.next();
				String value=conc.photoGroups.get(key).toString();
				items.add(new PhotoGroupItem(key, value));
			}
			selectedIds=new HashSet<String>();
			final MyPhotoGroupAdapter adapter=new MyPhotoGroupAdapter(conc, items, selectedIds);
			textViewPrimary=new MultiAutoCompleteTextView(conc);
			textViewPrimary.setAdapter(adapter);
			textViewPrimary.setId(88887);
			textViewPrimary.setTokenizer(new MultiAutoCompleteTextView.CommaTokenizer());
			// The comma tokenizer lets each comma-separated part be completed on its own. A
			// threshold of 1 makes suggestions appear after a single character.
			textViewPrimary.setThreshold(1);
			textViewPrimary.setCompoundDrawablesWithIntrinsicBounds(0, 0, android.R.drawable.ic_menu_search, 0);
			textViewPrimary.setHint(conc.getStringR(R.string.choose));
			textViewPrimary.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					textViewPrimary.showDropDown();
				}
			});
			contentPanel.addView(textViewPrimary);
			if (!conc.savetask) {
				// Posting defers focus and the drop-down until the view is attached to a window,
				// which the popup needs.
				textViewPrimary.post(new Runnable() {

					@Override
					public void run() {
						textViewPrimary.requestFocus();
						textViewPrimary.showDropDown();
					}
				});
			}
			// toggle the tapped group in the selection
			textViewPrimary.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// The text is rebuilt from the whole selection in items order, not in tap
					// order. For example, with items Door, Roof, Wall, tapping Wall and then Door
					// gives "Door, Wall, ".
					PhotoGroupItem item=(PhotoGroupItem) parent.getItemAtPosition(position);
					if (selectedIds.contains(item.id)) selectedIds.remove(item.id);
					else selectedIds.add(item.id);
					rebuildTextFromSelection(items);
					adapter.notifyDataSetChanged();
				}
			});
			// backspace clears the whole selection
			textViewPrimary.setOnKeyListener(new View.OnKeyListener() {

				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					// Acts only on key down in a non-empty field. Returning true consumes the key
					// so no single character is deleted as well. On an empty field the key passes
					// through.
					if (event.getAction()==KeyEvent.ACTION_DOWN && keyCode==KeyEvent.KEYCODE_DEL && textViewPrimary.getText().length()>0) {
						textViewPrimary.setText("");
						selectedIds.clear();
						adapter.notifyDataSetChanged();
						return true;
					}
					return false;
				}
			});
		}
		
		
		

		
    	// lp4 collects rules in whichever branch runs. It is used for the middle chooser, or for
    	// the button panel when there is no checklist.
    	RelativeLayout.LayoutParams lp4=new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT); 
    	RelativeLayout.LayoutParams lp1=new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT); 
    	lp1.addRule(RelativeLayout.ALIGN_TOP);
    	
		mainPanel.addView(contentPanel,lp1);
		
		// The scroll view is placed in the layout only in single-tag mode with a checklist, where
		// it wraps the radio group.
		ScrollView clay=new ScrollView(conc);
		clay.setLayoutParams( new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
		clay.setScrollbarFadingEnabled(true);
		
		clay.setId(100952);
		
		if (Utils.getSettingStatus("picturemultitag", conc) || Utils.getSettingStatus("shared.picturemultitag", conc)) {			
			if (useCheckList) {
				subgrList = new ListView(conc); 
				subgrList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE); 
				Iterator<String> e = conc.photoTypes.keySet().iterator(); 
				TreeMap<String, String> sorted = new TreeMap<String,String>(); 
				while (e.hasNext()) { 
				String nimi=""; String key=""+e.next(); 
				nimi=""+conc.photoTypes.get(key); 
				// Single-character keys are padded with "0" so that string order matches numeric
				// order up to two digits. For example, keys 1, 10, 2 become 01, 02, 10 and sort as
				// 1, 2, 10.
				if (key.length()==1) key="0"+key; 
				sorted.put(key, nimi); 
				} 
				keys=new ArrayList<String>(sorted.values()); 
				// With "phototags.turnoptional" on, the labels appear in reverse order.
				// getSelection still maps positions through keys, which stays consistent with the
				// display.
				if (Utils.getSettingStatus("phototags.turnoptional", conc)) {
					Collections.reverse(keys);
				}
				ArrayAdapter<String> adapter = new ArrayAdapter<String>(conc,R.layout.row_item,keys);
				
				subgrList.setAdapter(adapter);		
				// Places the list between the content panel and the button panel, using the ids
				// set earlier.
				lp4.addRule(RelativeLayout.BELOW, contentPanel.getId());				
				lp4.addRule(RelativeLayout.ABOVE, btnPanel.getId());		
				mainPanel.addView(subgrList,lp4); 
			}
		}
		else {
		
			if (useCheckList) {
				TableLayout sPanel=new TableLayout(conc);
				clay.addView(sPanel) ;
				RadioGroup cbg=new RadioGroup(conc);
				lp4.addRule(RelativeLayout.BELOW, contentPanel.getId());				
				lp4.addRule(RelativeLayout.ABOVE, btnPanel.getId());				
				mainPanel.addView(clay,lp4);
				Iterator iterax=conc.photoTypes.keySet().iterator();
				TreeMap sorted=new TreeMap();
				while (iterax.hasNext()) {
					String  nimi="";
					String key=""+iterax.next();
					nimi=""+conc.photoTypes.get(key);
					if (key.length()==1) key="0"+key;
					sorted.put(key, nimi);
				}
				
				// Buttons are created in padded-key order, so typeRadio2 receives the lowest type
				// key.
				Iterator itera=sorted.values().iterator();
				typeRadio=new RadioButton(conc);
				typeRadio.setText("-");
				cbg.addView(typeRadio);
				if (conc.isTablet) typeRadio.setTextSize(conc.btnFS(18));
				if (itera.hasNext()) {
					typeRadio2=getRadioButton((String)itera.next(), cbg); 
				}
				if (itera.hasNext())  {
					typeRadio3=getRadioButton((String)itera.next(), cbg); 
				}
				if (itera.hasNext())  {
					typeRadio4=getRadioButton((String)itera.next(), cbg); 
				}
				if (itera.hasNext())  {
					typeRadio5=getRadioButton((String)itera.next(), cbg); 
				}
				if (itera.hasNext())  {
					typeRadio6=getRadioButton((String)itera.next(), cbg); 
				}
				if (itera.hasNext())  {
					typeRadio7=getRadioButton((String)itera.next(), cbg);
				}
				if (itera.hasNext())  {
					typeRadio8=getRadioButton((String)itera.next(), cbg);
				}
				if (itera.hasNext())  {
					typeRadio9=getRadioButton((String)itera.next(), cbg);
				}
				if (itera.hasNext())  {
					typeRadio10=getRadioButton((String)itera.next(), cbg);
				}
				if (itera.hasNext())  {
					typeRadio11=getRadioButton((String)itera.next(), cbg);
				}
				if (itera.hasNext())  {
					typeRadio12=getRadioButton((String)itera.next(), cbg);
				}
				if (itera.hasNext())  {
					typeRadio13=getRadioButton((String)itera.next(), cbg);
				}
				if (itera.hasNext())  {
					typeRadio14=getRadioButton((String)itera.next(), cbg);
				}
				if (itera.hasNext())  {
					typeRadio15=getRadioButton((String)itera.next(), cbg);
				}
				if (itera.hasNext())  {
					typeRadio16=getRadioButton((String)itera.next(), cbg);
				}
				
				if (itera.hasNext())  {
					typeRadio17=getRadioButton((String)itera.next(), cbg);
				}
				if (itera.hasNext())  {
					typeRadio18=getRadioButton((String)itera.next(), cbg);
				}
				if (itera.hasNext())  {
					typeRadio19=getRadioButton((String)itera.next(), cbg);
				}
				if (itera.hasNext())  {
					typeRadio20=getRadioButton((String)itera.next(), cbg);
				}
				if (itera.hasNext())  {
					typeRadio21=getRadioButton((String)itera.next(), cbg);
				}
				if (itera.hasNext())  {
					typeRadio22=getRadioButton((String)itera.next(), cbg);
				}
				if (itera.hasNext())  {
					typeRadio23=getRadioButton((String)itera.next(), cbg);
				}
				if (itera.hasNext())  {
					typeRadio24=getRadioButton((String)itera.next(), cbg);
				}
				if (itera.hasNext())  {
					typeRadio25=getRadioButton((String)itera.next(), cbg);
				}
				if (itera.hasNext())  {
					typeRadio26=getRadioButton((String)itera.next(), cbg);
				}
				if (itera.hasNext())  {
					typeRadio27=getRadioButton((String)itera.next(), cbg);
				}
				if (itera.hasNext())  {
					typeRadio28=getRadioButton((String)itera.next(), cbg);
				}
				if (itera.hasNext())  {
					typeRadio29=getRadioButton((String)itera.next(), cbg);
				}
				if (itera.hasNext())  {
					typeRadio30=getRadioButton((String)itera.next(), cbg);
				}
				
				if (itera.hasNext())  {
					typeRadio31=getRadioButton((String)itera.next(), cbg);
				}
				if (itera.hasNext())  {
					typeRadio32=getRadioButton((String)itera.next(), cbg);
				}
				if (itera.hasNext())  {
					typeRadio33=getRadioButton((String)itera.next(), cbg);
				}
				if (itera.hasNext())  {
					typeRadio34=getRadioButton((String)itera.next(), cbg);
				}
				if (itera.hasNext())  {
					typeRadio35=getRadioButton((String)itera.next(), cbg);
				}
				if (itera.hasNext())  {
					typeRadio36=getRadioButton((String)itera.next(), cbg);
				}
				if (itera.hasNext())  {
					typeRadio37=getRadioButton((String)itera.next(), cbg);
				}
				if (itera.hasNext())  {
					typeRadio38=getRadioButton((String)itera.next(), cbg);
				}
				if (itera.hasNext())  {
					typeRadio39=getRadioButton((String)itera.next(), cbg);
				}
				if (itera.hasNext())  {
					typeRadio40=getRadioButton((String)itera.next(), cbg);
				}
				if (itera.hasNext())  {
					typeRadio41=getRadioButton((String)itera.next(), cbg);
				}
				if (itera.hasNext())  {
					typeRadio42=getRadioButton((String)itera.next(), cbg);
				}
				if (itera.hasNext())  {
					typeRadio43=getRadioButton((String)itera.next(), cbg);
				}
				if (itera.hasNext())  {
					typeRadio44=getRadioButton((String)itera.next(), cbg);
				}
				
				
				// "-" is the default choice, giving index 0 and the label "-" until the user picks
				// a type.
				typeRadio.setChecked(true);
				
				
				sPanel.addView(cbg);
			}
			else {
				
				lp4.addRule(RelativeLayout.BELOW, contentPanel.getId());				
			}
		}
	
		
		
		// The constructor attaches no click listener to the OK button. Callers reach it through
		// getOkBtn.
		okBtn=new Button(conc);
		
		okBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
		okBtn.setText(conc.getStringR(R.string.ok));
		clBtn=new Button(conc);
		clBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
		clBtn.setText(conc.getStringR(R.string.clear));
		// clBtn gets both listeners here but is shown only after addDelbtn.
		clBtn.setOnClickListener(this);
		clBtn.setOnLongClickListener(this);
		// Width 0 with weight 1 splits the button row evenly between OK and the optional clear
		// button.
		TableRow.LayoutParams params = new TableRow.LayoutParams(0,
	            ViewGroup.LayoutParams.WRAP_CONTENT, 1);
		okBtn.setLayoutParams(params);
		clBtn.setLayoutParams(params);
		
		conc.getSelectedCustomer();
		if (emailSt ) {
			textView.setText("");
			
			// Drops everything from the first "--" in the customer id. For example, "1234--2"
			// becomes "1234".
			String custid=""+(conc.getSelectedCustomer().getID());
			if (custid.indexOf("--")!=-1) custid=custid.substring(0,custid.indexOf("--"));
			ArrayList uu=Utils.readContact(custid, conc);
			String contactNames="";
			String from=conc.fromMail;
			String own=conc.mjProps.getProperty("own");
			String viimane=conc.mjProps.getProperty("offer.lastemail");
			
		
			if (uu!=null) {
				for (int i=0;i<uu.size();i++) {
					ContactPerson pers=(ContactPerson)uu.get(i);
					// Each name is lower-cased, and matches of fromMail are replaced by a space.
					// If fromMail is missing, matches of the "own" property are replaced instead.
					// Both values are used as regular expressions. The name is then trimmed and
					// appended after a ";". With neither value set, the name is kept unchanged.
					if (from!=null) contactNames+=";"+pers.name.toLowerCase().replaceAll(from.toLowerCase(), " ").trim();
					else 
						if (own!=null) contactNames+=";"+pers.name.toLowerCase().replaceAll(own.toLowerCase(), " ").trim();
						else contactNames+=";"+pers.name;
					// When "offer.lastemail" is "true", each pass resets the list to the current
					// name. After the loop only the last contact remains.
					if ("true".equals(viimane)) contactNames=";"+pers.name;
					
				}
				// Removes the leading ";" that every append puts before its name.
				contactNames=contactNames.substring(1);
				// A name that became empty after stripping leaves a trailing ";". Only one such
				// separator is removed here.
				if (contactNames.endsWith(";")) contactNames=contactNames.substring(0,contactNames.length()-1);
				textView.setText(contactNames);
				textView.selectAll();
				Utils.toggleKeyboard(conc);
			}
			
		}
		else {
			textFld.setText("");
		}
		btnPanel.setStretchAllColumns(true);
		buttonRow=new TableRow(conc);
		// The edit photo checkbox gets its own row above the buttons.
		if (nopictchange&&!nochangcb) {
			editPhotoRow=new TableRow(conc);
			editPhotoRow.addView(editPhoto);
			btnPanel.addView(editPhotoRow);
		}
		btnPanel.addView(buttonRow);
		btnPanel.setOrientation(LinearLayout.HORIZONTAL);
        btnPanel.setGravity(Gravity.CENTER);

		buttonRow.addView(okBtn);
		RelativeLayout.LayoutParams lp=new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT); 
		lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM); 
		// With a checklist, the button panel is pinned to the bottom, and the list's ABOVE rule
		// keeps it clear of the buttons. Otherwise the panel sits directly below the content
		// panel.
		if (useCheckList) mainPanel.addView(btnPanel,lp);	
		else  {
			
			System.out.println("siin2 ");
			lp4.addRule(RelativeLayout.BELOW, contentPanel.getId());	

			mainPanel.addView(btnPanel,lp4);
		}
		
	}

	/**
	 * Appends to the group in call order, so each button's position in cbg equals its field number
	 * minus one.
	 */
	private RadioButton getRadioButton(String next, RadioGroup cbg) {
		RadioButton cb=new RadioButton(conc);
		cb.setText(next);
		cbg.addView(cb);
		if (conc.isTablet) cb.setTextSize(conc.btnFS(18));
		return cb;
	}

	
	/**
	 * Non-null only after the multi-tag group chooser was built, or after setSelectedIds.
	 */
	public Set<String> getSelectedIds() {
	    return selectedIds;
	}

	public void setSelectedIds(Set<String> selectedIds) {
	    this.selectedIds = selectedIds;
	}


	/**
	 * Places the clear button to the right of OK. A view can have only one parent, so call this at
	 * most once.
	 */
	public void addDelbtn() {
		buttonRow.addView(clBtn);
	}

	/**
	 * Only in console or mixed mode. The checkbox goes below everything the constructor added, and
	 * the comment field is widened to three lines.
	 */
	public void addUploadCB() {
		
			if (conc.consoleMode||conc.sharedPrefs.getBoolean("mixedmode", false)) {
				contentPanel.addView(sendViaAPI);			
				textFld.setLines(3);
			}
	}
	
	public void addFastCB() {
		
			if (conc.consoleMode||conc.sharedPrefs.getBoolean("mixedmode", false)) {
				
				contentPanel.addView(fastCB);			
			}
	}

	
	/**
	 * In multi-tag mode, returns the checked labels joined by "|". For example, checked positions
	 * 0 and 2 of A, B, C give "A|C". It returns null when no position was ever toggled, and ""
	 * when every toggled entry is now unchecked. In single-tag mode it returns the checked radio's
	 * label, or null when no radio list was built.
	 */
	public String getSelection() {
		String res = null;
		if (Utils.getSettingStatus("picturemultitag", conc) || Utils.getSettingStatus("shared.picturemultitag", conc) ){
			SparseBooleanArray checked = subgrList.getCheckedItemPositions();
			// A SparseBooleanArray keeps entries for unchecked positions too, so valueAt is tested
			// for each one.
			if (checked.size()>0) res="";
			for (int i = 0; i < checked.size(); i++) {
			    int position = checked.keyAt(i);
			    if (checked.valueAt(i)) {
			    	String selectedItem = keys.get(position);
			    	res+=selectedItem+"|";
			    }
			}
			if (res!=null&&res.endsWith("|")) res=res.substring(0,res.length()-1);
			
			return res;
			
		}
		else {
			if (typeRadio!=null && typeRadio.isChecked()) res=typeRadio.getText()+"";
			if (typeRadio2!=null && typeRadio2.isChecked()) res=typeRadio2.getText()+"";
			if (typeRadio3!=null && typeRadio3.isChecked()) res=typeRadio3.getText()+"";
			if (typeRadio4!=null && typeRadio4.isChecked()) res=typeRadio4.getText()+"";
			if (typeRadio5!=null && typeRadio5.isChecked()) res=typeRadio5.getText()+"";
			if (typeRadio6!=null && typeRadio6.isChecked()) res=typeRadio6.getText()+"";
			if (typeRadio7!=null && typeRadio7.isChecked()) res=typeRadio7.getText()+"";
			if (typeRadio8!=null && typeRadio8.isChecked()) res=typeRadio8.getText()+"";
			if (typeRadio9!=null && typeRadio9.isChecked()) res=typeRadio9.getText()+"";
			if (typeRadio10!=null && typeRadio10.isChecked()) res=typeRadio10.getText()+"";
			if (typeRadio11!=null && typeRadio11.isChecked()) res=typeRadio11.getText()+"";
			if (typeRadio12!=null && typeRadio12.isChecked()) res=typeRadio12.getText()+"";
			if (typeRadio13!=null && typeRadio13.isChecked()) res=typeRadio13.getText()+"";
			if (typeRadio14!=null && typeRadio14.isChecked()) res=typeRadio14.getText()+"";
			if (typeRadio15!=null && typeRadio15.isChecked()) res=typeRadio15.getText()+"";
			if (typeRadio16!=null && typeRadio16.isChecked()) res=typeRadio16.getText()+"";
			if (typeRadio16!=null && typeRadio16.isChecked()) res=typeRadio16.getText()+"";
			
			if (typeRadio17!=null && typeRadio17.isChecked()) res=typeRadio17.getText()+"";
			if (typeRadio18!=null && typeRadio18.isChecked()) res=typeRadio18.getText()+"";
			if (typeRadio19!=null && typeRadio19.isChecked()) res=typeRadio19.getText()+"";
			if (typeRadio20!=null && typeRadio20.isChecked()) res=typeRadio20.getText()+"";
			if (typeRadio21!=null && typeRadio21.isChecked()) res=typeRadio21.getText()+"";
			if (typeRadio22!=null && typeRadio22.isChecked()) res=typeRadio22.getText()+"";
			
			if (typeRadio23!=null && typeRadio23.isChecked()) res=typeRadio23.getText()+"";
			if (typeRadio24!=null && typeRadio24.isChecked()) res=typeRadio24.getText()+"";
			if (typeRadio25!=null && typeRadio25.isChecked()) res=typeRadio25.getText()+"";
			if (typeRadio26!=null && typeRadio26.isChecked()) res=typeRadio26.getText()+"";
			if (typeRadio27!=null && typeRadio27.isChecked()) res=typeRadio27.getText()+"";
			if (typeRadio28!=null && typeRadio28.isChecked()) res=typeRadio28.getText()+"";
			
			if (typeRadio29!=null && typeRadio29.isChecked()) res=typeRadio29.getText()+"";
			if (typeRadio30!=null && typeRadio30.isChecked()) res=typeRadio30.getText()+"";
			if (typeRadio31!=null && typeRadio31.isChecked()) res=typeRadio31.getText()+"";
			if (typeRadio32!=null && typeRadio32.isChecked()) res=typeRadio32.getText()+"";
			if (typeRadio33!=null && typeRadio33.isChecked()) res=typeRadio33.getText()+"";
			if (typeRadio34!=null && typeRadio34.isChecked()) res=typeRadio34.getText()+"";
			
			if (typeRadio35!=null && typeRadio35.isChecked()) res=typeRadio35.getText()+"";
			if (typeRadio36!=null && typeRadio36.isChecked()) res=typeRadio36.getText()+"";
			if (typeRadio37!=null && typeRadio37.isChecked()) res=typeRadio37.getText()+"";
			if (typeRadio38!=null && typeRadio38.isChecked()) res=typeRadio38.getText()+"";
			if (typeRadio39!=null && typeRadio39.isChecked()) res=typeRadio39.getText()+"";
			if (typeRadio40!=null && typeRadio40.isChecked()) res=typeRadio40.getText()+"";
			
			if (typeRadio41!=null && typeRadio41.isChecked()) res=typeRadio41.getText()+"";
			if (typeRadio42!=null && typeRadio42.isChecked()) res=typeRadio42.getText()+"";
			if (typeRadio43!=null && typeRadio43.isChecked()) res=typeRadio43.getText()+"";
			if (typeRadio44!=null && typeRadio44.isChecked()) res=typeRadio44.getText()+"";
		
		return res;
		}
	}

	/**
	 * Joins the names of the selected items with ", ". A trailing ", " is added so the tokenizer
	 * starts a fresh token for the next entry. The caret is then moved to the end.
	 */
	private void rebuildTextFromSelection(ArrayList<PhotoGroupItem> items) {
		 isUpdatingText = true;

		 StringBuilder sb = new StringBuilder();
		    for (PhotoGroupItem item : items) {
		        if (selectedIds.contains(item.id)) {
		            if (sb.length() > 0) sb.append(", ");
		            sb.append(item.name);
		        }
		    }
		    if(sb.length() > 0) sb.append(", ");
		    textViewPrimary.setText(sb.toString());
		    textViewPrimary.setSelection(textViewPrimary.getText().length());

		    isUpdatingText = false;
	}

	/**
	 * In multi-tag mode, returns the checked positions as a comma list such as "0,2". It returns
	 * "-1" when no position was ever toggled, and "" when all toggled entries are now unchecked.
	 * In single-tag mode it returns 0 for "-" or N-1 for typeRadioN as a string. It also returns
	 * "0" when no radio list exists.
	 */
	public String getSelectedRadioIndex() {
		String resu = "-1";
		if (Utils.getSettingStatus("picturemultitag", conc) ||Utils.getSettingStatus("shared.picturemultitag", conc)){
			SparseBooleanArray checked = subgrList.getCheckedItemPositions();
			if (checked.size()>0) resu="";
			for (int i = 0; i < checked.size(); i++) {
			    int position = checked.keyAt(i);
			    if (checked.valueAt(i)) {
			    	resu+=position+",";
			    }
			}
			if (resu.endsWith(",")) resu=resu.substring(0,resu.length()-1);
			
			return resu;
			
		}
		else { 
		
		int res=0;
		if (typeRadio!=null&&typeRadio.isChecked()) res=0;
		if (typeRadio2!=null&&typeRadio2.isChecked()) res=1;
		if (typeRadio3!=null&&typeRadio3.isChecked()) res=2;
		if (typeRadio4!=null&&typeRadio4.isChecked()) res=3;
		if (typeRadio5!=null&&typeRadio5.isChecked()) res=4;
		if (typeRadio6!=null&&typeRadio6.isChecked()) res=5;
		if (typeRadio7!=null&&typeRadio7.isChecked()) res=6;
		if (typeRadio8!=null&&typeRadio8.isChecked()) res=7;
		if (typeRadio9!=null&&typeRadio9.isChecked()) res=8;
		if (typeRadio10!=null&&typeRadio10.isChecked()) res=9;
		if (typeRadio11!=null&&typeRadio11.isChecked()) res=10;
		if (typeRadio12!=null&&typeRadio12.isChecked()) res=11;
		if (typeRadio13!=null&&typeRadio13.isChecked()) res=12;
		if (typeRadio14!=null&&typeRadio14.isChecked()) res=13;	
		if (typeRadio15!=null&&typeRadio15.isChecked()) res=14;
		if (typeRadio16!=null&&typeRadio16.isChecked()) res=15;	
		if (typeRadio17!=null&&typeRadio17.isChecked()) res=16;	
		if (typeRadio18!=null&&typeRadio18.isChecked()) res=17;	
		if (typeRadio19!=null&&typeRadio19.isChecked()) res=18;
		if (typeRadio20!=null&&typeRadio20.isChecked()) res=19;	
		if (typeRadio21!=null&&typeRadio21.isChecked()) res=20;	
		if (typeRadio22!=null&&typeRadio22.isChecked()) res=21;
		if (typeRadio23!=null&&typeRadio23.isChecked()) res=22;
		if (typeRadio24!=null&&typeRadio24.isChecked()) res=23;
		if (typeRadio25!=null&&typeRadio25.isChecked()) res=24;
		if (typeRadio26!=null&&typeRadio26.isChecked()) res=25;	
		if (typeRadio27!=null&&typeRadio27.isChecked()) res=26;
		if (typeRadio28!=null&&typeRadio28.isChecked()) res=27;	
		if (typeRadio29!=null&&typeRadio29.isChecked()) res=28;
		
		if (typeRadio30!=null&&typeRadio30.isChecked()) res=29;
		if (typeRadio31!=null&&typeRadio31.isChecked()) res=30;	
		if (typeRadio32!=null&&typeRadio32.isChecked()) res=31;	
		if (typeRadio33!=null&&typeRadio33.isChecked()) res=32;	
		if (typeRadio34!=null&&typeRadio34.isChecked()) res=33;	
		if (typeRadio35!=null&&typeRadio35.isChecked()) res=34;
		if (typeRadio36!=null&&typeRadio36.isChecked()) res=35;	
		if (typeRadio37!=null&&typeRadio37.isChecked()) res=36;	
		if (typeRadio38!=null&&typeRadio38.isChecked()) res=37;
		if (typeRadio39!=null&&typeRadio39.isChecked()) res=38;
		if (typeRadio40!=null&&typeRadio40.isChecked()) res=39;
		if (typeRadio41!=null&&typeRadio41.isChecked()) res=40;
		if (typeRadio42!=null&&typeRadio42.isChecked()) res=41;	
		if (typeRadio43!=null&&typeRadio43.isChecked()) res=42;
		if (typeRadio44!=null&&typeRadio44.isChecked()) res=43;	
		resu=res+"";
		return resu;
		}
	}
	

	public EditText getTextFld() {
		return textFld;
	}

	public void setTextFld(EditText textFld) {
		this.textFld = textFld;
	}
	/**
	 * Any exception from show() is ignored, so a failed show leaves the dialog hidden without
	 * notice.
	 */
	public void showDia() {
		try {show();} catch (Exception x) {}
 
	}
	
	/**
	 * The attached, non-empty e-mail field takes precedence, then the comment field. If both are
	 * empty, the result is "".
	 */
	public String getText() {
		String ret="";
		if ( textFld!=null && textFld.getText().length()>0) ret=textFld.getText().toString();
		if ( textView!=null && textView.getParent()!=null && textView.getText().length()>0) ret=textView.getText().toString();
		return ret; 
	}


	/**
	 * Returns a single space, not "", when no number was entered.
	 */
	public String getNum() {
		String ret=" ";
		if ( numFld!=null && numFld.getText().length()>0) ret=numFld.getText().toString();
		return ret; 
	}

	/**
	 * Prefixes the current title. For example, "2/5 " plus "Enter comment" gives "2/5 Enter
	 * comment". Repeated calls stack prefixes.
	 */
	public void setTitleStart(String text) {
		titleText=text+getTitle();
		setTitle(titleText);
		
	}

	public Button getOkBtn() {
		return okBtn;
	}

	public void setOkBtn(Button okBtn) {
		this.okBtn = okBtn;
	}

	
	private String getTitle() {
		return String.valueOf(titleText);
	}
	/**
	 * A background thread waits 500 ms and then posts code 592. The handler clicks whichever
	 * spinner valikSP holds at that moment. If the thread is interrupted during the wait, no
	 * message is sent.
	 */
	public void reqDropDown() {
		Runnable rf=new Runnable() {

			@Override
			public void run() {
				try {Thread.sleep(500);
				
				Message m=new Message();
				m.what=592;
				myViewUpdateHandler.sendMessage(m);
				
				
				
			} catch (InterruptedException e) {
				
			}
			}
		};
		new Thread(rf).start();
	}

	@Override
	public void onClick(View arg0) {
		
		// Hides the dialog only if this class has been registered as the OK button's listener
		// elsewhere.
		if (arg0==okBtn) {
			hide();
		}
		if (arg0==clBtn) {
			// A short click clears the comment unless it starts with "WEBMEMO". In that case the
			// field is kept and a status message is shown instead.
			if (!(getTextFld().getText()+"").startsWith("WEBMEMO")) getTextFld().setText("");
			else conc.setStatus("Cannot delete WEBMEMO!");
		}
	}



	

}
