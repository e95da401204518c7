/*
 * A dialog that filters the entries of an existing ListView as the user types, then sends the
 * picked entry to a caller-chosen target. The constructor copies the source list's rows into its
 * own adapter. Each keystroke calls refList, which rebuilds that adapter from the source and
 * colours the search box by the outcome. A row click sends the text to field3, to the asset dialog
 * as a code, or to field and field2 split on "|". The parent activity, the search box and the
 * result list are static so the static handler that refDelay triggers can reach them. Each new
 * dialog therefore overwrites them for every older instance.
 */
package ee.velvonor.sm;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

public class ListSearchDialog extends AlertDialog implements DialogInterface.OnClickListener, AdapterView.OnItemClickListener {
	/**
	 * The only message code the handler acts on; any other code just reaches the super call.
	 */
	protected static final int GUIUPDATEIDENTIFIER = 0x101;
	private static final long serialVersionUID = 1L;
	/**
	 * Static so the static handler can use them; reassigned by every constructor call.
	 */
	private static SalesModule parent = null;
	private static EditText otsi = null;
	private static ListView curListLV = null;
	private Thread thr=null;
	private LinearLayout centerPanel = null;
	private LinearLayout mainPanel = null;
	private ListView listLV = null;
	/**
	 * Adapter of the rows currently displayed; refList clears and refills it.
	 */
	private ArrayAdapter curList=null;
	/**
	 * Read only by the negative-button branch of onClick.
	 */
	private ArrayAdapter<?> list=null;
	private LinearLayout popupView = null;
	private Label2Field field;
	private SVAssetDialog assDia;
	private Label2Field field2;
	private Label2Field field3;
	/**
	 * When true, the inventory title is used and clicks go to field3 or the asset dialog.
	 */
	private boolean fixing=false;
	
	/**
	 * On the message from refDelay, focuses the result list, toggles the soft keyboard, then gives
	 * focus back to the search box.
	 */
	static Handler myViewUpdateHandler = new Handler()
    {
		public void handleMessage(Message msg)
        {
			switch(msg.what)
            {
				case GUIUPDATEIDENTIFIER:
				{
					curListLV.requestFocus();
					InputMethodManager imm = (InputMethodManager)parent.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.toggleSoftInput(InputMethodManager.HIDE_IMPLICIT_ONLY, 0);
					otsi.requestFocus();
					break;
				}
            }
			
            super.handleMessage(msg);
            
            
        }
    };

	public  ListSearchDialog(SalesModule mainact, ListView listlv, Label2Field field, 
			Label2Field field2, Label2Field field3, boolean fixed, SVAssetDialog assDia) {
		super(mainact);
		ListSearchDialog.parent = mainact;
		listLV = listlv;
		this.field = field; 
		this.field2 = field2;
		this.fixing = fixed;
		
		this.field3 = field3;
		
		this.assDia= assDia;
		
		if (fixed) {
			if (mainact.isTablet) {
				setTitle(Html.fromHtml("<big><big><big>" + mainact.getStringR(R.string.inventorysearch) + "</big></big></big>"));
			} else {
				setTitle(mainact.getStringR(R.string.inventorysearch));
			}
		} else {
			if (mainact.isTablet) {
				setTitle(Html.fromHtml("<big><big><big>" + mainact.getStringR(R.string.custsearch) + "</big></big></big>"));
			} else {
				setTitle(mainact.getStringR(R.string.custsearch));
			}
		}
		
		list = new MyAdapterSpinner(parent, android.R.layout.simple_spinner_item, mainact.btnFS(18));
		
		curListLV  = new ListView(parent);
		curList = new  ArrayAdapter<String>(parent,R.layout.list_header);
		// A null field uses a different row layout and also interleaves blank rows between
		// entries.
		if (field ==null) {
			curList = new  ArrayAdapter<String>(parent,R.layout.list_header_search);
		}
		curListLV.setAdapter(curList);
		curListLV.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
	    
		// Height is two thirds of the display minus 35 pixels, with integer division applied
		// first: a 1920-pixel display gives 1920/3 = 640, times 2 = 1280, minus 35 = 1245.
		curListLV.setLayoutParams(new ViewGroup.LayoutParams(parent.getWindowManager().getDefaultDisplay().getWidth(), parent.getWindowManager().getDefaultDisplay().getHeight()/3*2-35));
   
		
	    // Row 0 of the source is skipped only when field is set and there is no asset dialog. For
	    // example, a non-null field with a null assDia starts at row 1.
	    int firstRow = 1;
	    boolean useCol = false;
	    if (field ==null) {
			firstRow =0;
			useCol=true;
	    }
	    if (assDia!=null) firstRow = 0;
	    for (int i=firstRow; i<listLV.getCount(); i++) {
	    	String text = listLV.getItemAtPosition(i).toString();
	    	if (useCol) curList.add(Utils.cleanLitLatEst("     "));
	    	curList.add(Utils.cleanLitLatEst(text));
	    }
	    // The scan button is added to the top panel only when an asset dialog is present.
	    ImageButton scanBtn = new ImageButton(mainact);
		scanBtn.setImageBitmap(Utils.decodeImage(mainact
				.getResources(), R.drawable.btn_barcode,parent.requiredsize));
		scanBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				scanSearch();
			}
		});
	    
		
		curListLV.setOnItemClickListener(this);
		
		centerPanel = new LinearLayout(mainact);
		centerPanel.addView(curListLV);
		otsi = new EditText(parent);
		otsi.setWidth(parent.getWindowManager().getDefaultDisplay().getWidth());

		mainPanel = new LinearLayout(mainact);
		mainPanel.setOrientation(LinearLayout.VERTICAL);
		setView(mainPanel);
		LinearLayout topPanel = new LinearLayout(mainact); 
		
		if (assDia!=null) {
			topPanel.addView(scanBtn);
		}
		topPanel.addView(otsi);
		
		// Only the positive button is set, labelled with the close string.
		setButton(DialogInterface.BUTTON_POSITIVE, mainact.getStringR(R.string.close), this);
		final InputMethodManager imm = (InputMethodManager)parent.getSystemService(Context.INPUT_METHOD_SERVICE);
		popupView = new LinearLayout(parent);
		
		final Button buttonView = new Button(parent);
		buttonView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,22);
		popupView.addView(buttonView);
		buttonView.setText("jama");
		buttonView.setOnClickListener(new View.OnClickListener() {  
        	@Override
            public void onClick(View v) {
        		curListLV.requestFocus();
		        imm.toggleSoftInput(InputMethodManager.HIDE_IMPLICIT_ONLY, 0);
        	}
        	});
	    
	    mainPanel.addView(topPanel);
	    mainPanel.addView(centerPanel);
	    
	    curListLV.requestFocus();
	    // Every text change reruns refList over the whole source list.
	    otsi.addTextChangedListener(new TextWatcher() {
                public void afterTextChanged(Editable s) {

                }

                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }
                
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                	refList();
                }
            });
	    // Runs after all views exist, because the delayed handler uses curListLV and otsi.
	    refDelay();
	}
	
	/**
	 * Sets the parent's assetScanSearch flag before starting the scan. Mode 1 is set when the
	 * breader_hori preference is on or when the API level is above 28.
	 */
	private void scanSearch() {
		parent.assetScanSearch = true;   
		if (parent.sharedPrefs.getBoolean("breader_hori", false)) {
			parent.integrator.setMode(1);
		}
		
		if(Build.VERSION.SDK_INT > 28) {
			parent.integrator.setMode(1);
		}
		
		parent.integrator.initiateScan(parent);
	}

	@SuppressWarnings("unchecked")
	private void refList() {
		// Uses the same first-row rule as the constructor.
		curList.clear();
	    // Row 0 is skipped unless field is null or assDia is set.
	    int firstRow = 1;
	    if (field ==null) {
	    	firstRow = 0;
		}
	    if (assDia!=null) firstRow = 0;
	    for (int i=firstRow; i<listLV.getCount(); i++) {
	    	
	    	String text = listLV.getItemAtPosition(i).toString();
	    	String nimi = Utils.cleanLitLatEst(text);
	    	
	    	String term1 = otsi.getText().toString();
	    	String term2 = null;
	    	
	    	// a space in the search text splits it into two terms that must both match
	    	if (term1.length() != 0) {
	    		// Only the first space splits the search. "ab cd ef" gives term1 "ab" and term2
	    		// "cd ef", and term2 must then appear as one substring. A lone space gives two
	    		// empty terms, so no branch below adds any row.
	    		int space = otsi.getText().toString().indexOf(" ");
	    		if (space!=-1){
	    			term1 = otsi.getText().toString().substring(0, space);
	    			term2 =otsi.getText().toString().substring(space+1);
	    		}
	    	}
	    	
        	// Matching is case-insensitive containment, so "ab" matches "Xabc".
        	if (term1.length() != 0 && term2 == null && nimi.toLowerCase().contains(term1.toLowerCase())) {
        		curList.add(nimi);
        		if (field ==null) {
	    	    	curList.add(Utils.cleanLitLatEst("     "));
	    	    } 
        	} else 
        	if (term1.length() != 0 && term2 != null && nimi.toLowerCase().contains(term2.toLowerCase()) && nimi.toLowerCase().contains(term1.toLowerCase())) {
        		curList.add(nimi);
        		if (field ==null) {
        	    	curList.add(Utils.cleanLitLatEst("     "));
        	    } 
        	}
            else 
        	if (otsi.getText().length() == 0) {
        		if (field ==null) {
        	    	curList.add(Utils.cleanLitLatEst("     "));
        	    } 
        		curList.add(nimi);
	    	    otsi.setBackgroundColor(Color.WHITE);
        	}
	    }
	    
	    // The background shows the outcome. One shade marks a non-empty search with no rows left,
	    // and white marks an empty search. Otherwise the shade is chosen by the length of the
	    // trimmed text: 1, 2, 3, 4 or more than 4.
	    String asi =  Utils.escapeSpace(otsi.getText().toString().trim());
	    if (asi.length() != 0 && curList.isEmpty()) otsi.setBackgroundColor(Color.parseColor("#D16587"));
	    else if (asi.length() == 0 && !curList.isEmpty()) otsi.setBackgroundColor(Color.WHITE);
	    else if (asi.length() == 1 && !curList.isEmpty()) otsi.setBackgroundColor(Color.parseColor("#E5FFA3"));
	    else if (asi.length() == 2 && !curList.isEmpty()) otsi.setBackgroundColor(Color.parseColor("#B3FF71"));
	    else if (asi.length() == 3 && !curList.isEmpty()) otsi.setBackgroundColor(Color.parseColor("#81FF3F"));
	    else if (asi.length() == 4 && !curList.isEmpty()) otsi.setBackgroundColor(Color.parseColor("#31C000"));
	    else if (asi.length() > 4 && !curList.isEmpty()) otsi.setBackgroundColor(Color.parseColor("#099800"));
	    
	}                                                                                                    

	/**
	 * A background thread sleeps 400 ms, then posts the focus message. An interrupt during the
	 * sleep, as onItemClick sends, drops the message.
	 */
	public void refDelay() {
		Runnable rf =  new Runnable() {
		    public void run() {
		      try { 
		    	  Thread.sleep(400);
			      Message m = new Message(); 
			      m.what = GUIUPDATEIDENTIFIER;
			      myViewUpdateHandler.sendMessage(m);
		      } catch (InterruptedException ex) {
		      }
		    }
		  };
		 
		  thr = new Thread(rf);
		  thr.start(); 
		
	}
	
	public SalesModule getParen() {
		return parent;
	}

	/**
	 * Writes the static field, so every instance sees the change.
	 */
	public void setParent(SalesModule parent) {
		this.parent = parent;
	}

	public EditText getOtsi() {
		return otsi;
	}

	public void setOtsi(EditText otsi) {
		this.otsi = otsi;
	}

	public ListView getCurListLV() {
		return curListLV;
	}

	public void setCurList(ListView curList) {
		this.curListLV = curList;
	}


	public Thread getThr() {
		return thr;
	}

	public void setThr(Thread thr) {
		this.thr = thr;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (which == DialogInterface.BUTTON_POSITIVE) {		
			if (!fixing && parent.formPreView != null ) parent.formPreView.show();
			dismiss();
		} 
		if (which == DialogInterface.BUTTON_NEGATIVE) {		
			curList.clear();
			for (int i=1; i<list.getCount(); i++) {
		    	String text = list.getItem(i).toString();
		        curList.add(Utils.cleanLitLatEst(text));
		    }
		}
	}

	

	@SuppressWarnings("unchecked")
	@Override
	public void onItemClick(AdapterView<?> adView, View target, int pos,
			long id) {
		
		 if (adView == curListLV) {
			// Stops a pending delayed focus message from firing after the choice is made.
			thr.interrupt();
			final String res = ((TextView)target).getText().toString();
			// Targets are tried in order: field3 when fixing, then the asset dialog when fixing,
			// then field.
			if (fixing && field3 != null) {
				field3.setText(res);
				dismiss();
			} else
			if (fixing && assDia != null) {
				// The code is the last word, or the last two words when that word is under 3
				// characters. "Chair 1042" gives "1042", while "Desk A 12" gives "A 12". Text
				// without a space does nothing, and the dialog stays open.
				int ll = res.lastIndexOf(" ");
				if (ll!=-1) {
					String code = res.substring(ll + 1);
					if (code.length()<3) {
						int uus = res.substring(0, ll).lastIndexOf(" ");
						code = res.substring(uus + 1);
					} 
					final Asset ass = ( Asset ) parent.assets.get( code );
					assDia.addSelected(ass, code);
					dismiss();
				}
			} else
			if (field!= null){
				// "Name|Addr" puts "Name" in field and "Addr" in field2. Text containing "||" goes
				// whole into field2, and text without "|" goes whole into field.
				if (res.indexOf("|") == -1) field.setText(res);
				else if (res.indexOf("||") != -1) field2.setText(res);
				else {
					  field.setText(res.substring(0, res.indexOf("|")));
					  if (field!= null) field2.setText(res.substring(res.indexOf("|") + 1,res.length()));
				}
				dismiss();
			}
			// The keyboard is toggled after any row click, whether or not the dialog was
			// dismissed.
			InputMethodManager imm = (InputMethodManager)parent.getSystemService(Context.INPUT_METHOD_SERVICE);
	        imm.toggleSoftInput(InputMethodManager.HIDE_IMPLICIT_ONLY, 0);
		 }
		
	}
	
}
