/*
 * Shows a dialog where a supervisor rates a product for the selected customer as one of three
 * coloured opportunity levels, with an optional numeric volume and comment, and records the
 * rating. The constructor builds the button row and the comment-choice spinner. setStuff sets the
 * product and builds the radio group and volume field through populateList, and saveInfo reads
 * those widgets, so setStuff has to run before any save. saveInfo builds a PRODUCTPROSPECT
 * evaluation line, attaches it to the supervisor info and the customer, and writes the choice into
 * per-customer maps handed back to parent.superVisor, from which populateList restores it later.
 * save runs the same path with text supplied from outside in place of a radio choice.
 */
package ee.velvonor.sm;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.text.Html;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

public class SVProdOpporDialog extends Dialog implements AdapterView.OnItemSelectedListener{

	private static final long serialVersionUID = 1L;
	TableLayout btnPanel = null;
	LinearLayout panel = null;
	private boolean isSaveDeal = false;

	private EditText edv = null;
	private RadioGroup rg = null; 
	/**
	 * Decides whether populateList restores the stored choice. Products with isDiffColor set it
	 * from isStatusDISC; other products reuse whatever value an earlier product left, starting
	 * from true.
	 */
	private boolean memory = true;
	/**
	 * Map for one customer from product ID plus "oppor" to "choice|volume", taken from or put into
	 * custChoicesAll under the customer ID.
	 */
	private HashMap custChoices;
	@SuppressWarnings("rawtypes")
	public HashMap oosMem;
	/**
	 * When non-null it replaces the radio selection in saveInfo; save sets it only for the length
	 * of one call.
	 */
	private String extrenaltext = null;
	private SalesModule parent = null;
	private Product prod = null;
	private String comment = null;
	private String custcomm = null;
	private SupervisorInfo vi = null;
	private boolean noAnswer = false;
	private Button noBtn = null;
	private Spinner commentsSP = null;
	private ArrayAdapter comments = null;
	@SuppressWarnings("rawtypes")
	private HashMap custChoicesAll;
	private HashMap oosMemAll;
	@SuppressWarnings({"unchecked" })
	public SVProdOpporDialog(final SalesModule parent, final Product prod, final String custcomm, final SupervisorInfo vi) {
		super(parent);
		this.parent = parent;
		this.custcomm = custcomm;
		this.prod = prod;
		this.vi = vi;
		// Tablets get a title enlarged by three nested big tags.
		if(parent.isTablet)setTitle(Html.fromHtml("<big><big><big>Prospect-List</big></big></big>"));
		else setTitle("Prospect-List");
		((TextView) findViewById(android.R.id.title)).setSingleLine(false);
		this.panel = new LinearLayout(parent);
		this.panel.setOrientation(LinearLayout.VERTICAL);
		this.setContentView(panel);
		this.custChoicesAll = parent.superVisor.getChoices();
		commentsSP = new Spinner(parent,Spinner.MODE_DIALOG);
		// Placeholder adapter, replaced below when comment choices exist for the product.
		comments = new MyAdapterSpinner(parent, android.R.layout.simple_spinner_item, parent.btnFS(18));
		oosMemAll = parent.superVisor.getOosmemory();
		this.noBtn = new Button(parent);
		noBtn.setText(parent.getStringR(R.string.no));
		noBtn.setTextColor(Color.RED);
		Button okBtn = new Button(parent);
		okBtn.setText(parent.getStringR(R.string.ok));
		// Multiplies the button background by the given colour with nothing added, tinting the OK
		// button.
		okBtn.getBackground().setColorFilter(new LightingColorFilter(Color.parseColor("#61FF6B"), 0));
		okBtn.setWidth(parent.scale(100));
		Button commBtn = new Button(parent);
		okBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP,22);
		commBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP,22);
		noBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP,22);
		commBtn.setText(parent.getStringR(R.string.comment));
		this.btnPanel = new TableLayout(parent);
		btnPanel.setStretchAllColumns(true);
		TableRow buttonRow = new TableRow(parent);
		btnPanel.addView(buttonRow);
		btnPanel.setOrientation(LinearLayout.HORIZONTAL);
		btnPanel.setGravity(Gravity.CENTER);
		buttonRow.addView(commBtn);
		buttonRow.addView(noBtn);
		buttonRow.addView(okBtn);
		// populateList clears the panel and adds btnPanel back, so the buttons stay at the top.
		panel.addView(btnPanel);
		commBtn.setOnClickListener(new Button.OnClickListener() {
			@Override
			
			public void onClick(View v) {
			 
				setComm();
				
			}
		});
		
		okBtn.setOnClickListener(new Button.OnClickListener() {
			@Override
			
			public void onClick(View v) {
				// If saveInfo throws, OK is set false and the dialog stays open. It also stays open
				// when saveInfo returns false.
				boolean OK = true;
				try{
					OK = saveInfo();
					// With saveDeal the supervisor data is saved and the product list refreshed;
					// otherwise superVisor.end() is called.
					if (OK && isSaveDeal()){
						getConc().superVisor.saveInfo();
						getConc().prodList.updateList();
					}
					else if (OK){
						getConc().superVisor.end();
												
					}
				}catch (Exception e1){
					e1.printStackTrace();
					OK = false;
				}
				if (OK)dismiss();
			}
		});
		
		noBtn.setOnClickListener(new Button.OnClickListener() {
			@Override
		
			public void onClick(View v) {
				try{
					// NO closes the dialog even when saving throws or returns false, for example
					// when no level is checked.
					setNoAnswer(true);
					saveInfo();
				}catch (Exception e1){
					e1.printStackTrace();
				}
				dismiss();
			}
		});
		
		if(parent.custDetailChoises!=null){
			// Comment choices are looked up by product ID first, then under the "prod" key; entry
			// 0 is the "choose" placeholder that onItemSelected ignores.
			ArrayList vv = (ArrayList) parent.custDetailChoises.get(prod.getID());
			if(vv==null){
				vv = (ArrayList) parent.custDetailChoises.get("prod");
			}
			if(vv!=null){
				Iterator items = vv.iterator();
				comments = new MyAdapterSpinner(parent, android.R.layout.simple_spinner_item, parent.btnFS(18));
				comments.add(parent.getStringR(R.string.choose));
				while (items.hasNext()){
					comments.add((String)items.next());
				}
				commentsSP.setAdapter(comments);
			}if (commentsSP.getCount()>0){
				commentsSP.setOnItemSelectedListener(this);
			}
		}
	}

	/**
	 * Resets the comment and the NO button for the new product and rebuilds the input widgets.
	 */
	public void setStuff(Product prod,String custcomm,SupervisorInfo vi){
		this.custcomm = custcomm;
		this.prod = prod;
		this.vi = vi;
		this.comment = null;
		this.noBtn.setEnabled(true);
		populateList();
	}
	
	public boolean isSaveDeal() {
		return isSaveDeal;
	}

	public void setSaveDeal(boolean isSaveDeal) {
		this.isSaveDeal = isSaveDeal;
	}
	
	@SuppressWarnings("unused")
	private void populateList(){
		// Removing every view first lets btnPanel be added again without still belonging to this
		// panel.
		panel.removeAllViews();
		
		LinearLayout ll = new LinearLayout(parent);
		ll.setOrientation(LinearLayout.VERTICAL);
		rg =  new RadioGroup(parent);
		RadioButton rbRed = new RadioButton(parent);
		rbRed.setText(R.string.opportunity_red);
		rbRed.setTextColor(Color.RED);
		RadioButton rbRuby = new RadioButton(parent);
		rbRuby.setText(R.string.opportunity_yellow);
		rbRuby.setTextColor(Color.YELLOW);
		RadioButton rbGreen = new RadioButton(parent);
		rbGreen.setText(R.string.opportunity_green);
		rbGreen.setTextColor(Color.GREEN);
		
		// Green stays first, so its stored index stays 0.
		rg.addView(rbGreen);
		rg.addView(rbRed);
		rg.addView(rbRuby);

		edv = new EditText(parent);
		edv.setHint(R.string.volume);
		edv.setInputType(InputType.TYPE_CLASS_NUMBER);
		ll.addView(rg);
		ll.addView(edv);
		panel.addView(btnPanel);
		panel.addView(ll);
		
		if (prod.isDiffColor()){
			memory = prod.isStatusDISC();
		}
		

		// restore the previously stored choice and volume for this customer and product
		if(memory){ 
			if (this.custChoicesAll!=null && this.custChoicesAll.get(parent.getSelectedCustomer().getID())!=null){
		 this.custChoices = (HashMap) custChoicesAll.get(parent.getSelectedCustomer().getID());
		 if(this.custChoices!=null){ 
				String choice = (String) custChoices.get(prod.getID()+ "oppor");
				String volume = "";
				if(choice!=null){
					// A stored "A|12.0" is split at the first "|" into choice "A" and volume
					// "12.0"; a value without "|" leaves the volume empty.
					if(choice.indexOf("|")!=-1){
						volume = choice.substring(choice.indexOf("|")+1);
						choice = choice.substring(0,choice.indexOf("|"));
					}
					
					edv.setText(volume);
					for (int e=0;e<rg.getChildCount();e++){
							RadioButton rb = (RadioButton)rg.getChildAt(e);
						
							// Only a button whose full text equals the stored choice is checked;
							// all others are cleared.
							if(rb.getText().toString().equals(choice)){
								rb.setChecked(true);
							}
							else
								rb.setChecked(false);
					}
				}
		 	}
			}
		} 
	
	}
	
	
	private boolean saveInfo() throws Exception{
		// Supervisor info is created for the agent when none was passed in.
		if(vi == null) vi = new SupervisorInfo(parent.getAgent(),parent.getAgentname());
		Customer cust = parent.getSelectedCustomer();
		Vector<SuperVisorEvalLine> vv = new Vector<SuperVisorEvalLine>();
		String custagent = null;
		String custagentname = null;
		// The customer's first main agent is used; any failure looking up the name falls back to
		// the agent ID.
		if(cust.getMainAgent()!=null && cust.getMainAgent().size()>0)
		{
			custagent=cust.getMainAgent().get(0);
			try{
				custagentname = parent.getAgents().get(custagent).getName();
			}
			catch(Exception ex)
			{
				custagentname = custagent;
			}
		}
		
		double amount = 0;
		// An empty or non-numeric volume leaves amount at 0.
		try{
			amount = Double.parseDouble(edv.getText().toString());
		}catch (Exception e){
			
		}
		String selected = null;
		int sel = -1;
		// sel is the child index of the checked button: 0 green, 1 red, 2 yellow.
		for (int i=0;i<rg.getChildCount();i++){
				RadioButton rb = (RadioButton)rg.getChildAt(i);
				if(rb.isChecked()){
					selected = rb.getText().toString();
					sel = i;
				}
		}
		
		// External text wins over the radio choice; with neither, a status message is shown and
		// nothing is saved.
		if (extrenaltext!=null)selected = extrenaltext; 
		else if(selected == null){
				parent.setStatus(R.string.mustfill);
				return false;
			}
		// Only the text before the first space is kept, so "A B" becomes "A".
		if(selected.indexOf(" ")!=-1){
			selected = selected.substring(0,selected.indexOf(" "));
		}
		String namm = prod.getName();
		// A trailing "<…>" or "(…)" suffix is cut from the product name, so "Juice (1L)" becomes
		// "Juice " with the space kept.
		if(namm.endsWith(">") && namm.lastIndexOf("<") != -1)namm = namm.substring(0,namm.lastIndexOf("<"));
		if(namm.endsWith(")") && namm.lastIndexOf("(") != -1)namm = namm.substring(0,namm.lastIndexOf("("));
		// The line carries type "PRODUCTPROSPECT", the current time in milliseconds as text, and
		// the radio index sel.
		SuperVisorEvalLine line = new SuperVisorEvalLine ((String)cust.getID(), cust.getName(),prod.getID(), namm,-1,amount,0,
				0,0,0,0,0,0,false,false,false,false,0,0,0,0, custcomm,getComment(),custagent,custagentname,-1,-1,"PRODUCTPROSPECT",
				selected,Calendar.getInstance().getTime().getTime()+"",sel,0,0);
		// The product group is stored through setBestBefore.
		line.setBestBefore(prod.getGroup()); 
		vi.addSuperVisorEvalLine(line);
		cust.addSVLine(line);
		
		// The map stored for this customer is used. If there is none, a fresh map becomes the
		// customer's entry in custChoicesAll.
		if(custChoicesAll==null)custChoicesAll=new HashMap();
		custChoices=(HashMap)custChoicesAll.get(cust.getID());
		if(custChoices==null)custChoices=new HashMap();
		// Choice A with volume 12 is stored as "A|12.0", the form that populateList splits again.
		custChoices.put(prod.getID()+ "oppor", selected+"|"+amount);
		custChoicesAll.put(cust.getID(),custChoices);
		this.getConc().superVisor.setSaveMemory(true);
		this.getConc().superVisor.setChoices(this.custChoicesAll);
		this.getConc().entered = true;
		// Records when this customer was filled in and clears the customer's superVisorFill flag.
		parent.superVisorFill.put((String)cust.getID(), new Date());
		parent.getSelectedCustomer().setSuperVisorFill(false);
		if(oosMem == null)oosMem=new HashMap();
		if(oosMemAll == null)oosMemAll=new HashMap();
		// Value is today's date string, "*" and the saved choice.
		oosMem.put(prod.getID(),Utils.getDateStringYYYYmMMmDD(Calendar.getInstance())+"*"+selected);
		oosMemAll.put(cust.getID(),oosMem);
		this.getConc().superVisor.setOosmemory(oosMemAll);
		return true;
	}
	
	private void setComm() {
		final TextDialog tt = new TextDialog(this.getPar(),false,false, true,"",0,false,false,false);
		 Button comOKBtn = tt.getOkBtn();
		 // Preset comment choices are offered inside the text dialog when the spinner has any.
		 if (commentsSP.getCount()>0){
			 tt.setTextChoice(commentsSP);
		 }
		 Button canCOMBtn = tt.getCanBtn();
		 canCOMBtn.setOnClickListener(new Button.OnClickListener(){

			@Override
			public void onClick(View v) {
				tt.dismiss();
				Utils.toggleKeyboard(parent);
			}
		});
			
		 comOKBtn.setOnClickListener(new Button.OnClickListener(){

			@Override
			public void onClick(View v) {
				// The choice spinner is removed before the typed text becomes the comment used by
				// the next saveInfo.
				tt.remTextChoice();
				setComment(tt.getText());
				tt.dismiss();
				 InputMethodManager imm = (InputMethodManager) parent.getSystemService(Context.INPUT_METHOD_SERVICE);
				 imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
			}
		});
			tt.remInfo();
		tt.show();
		// Toggles the soft keyboard so it shows for typing the comment.
		InputMethodManager imm = (InputMethodManager) parent.getSystemService(Context.INPUT_METHOD_SERVICE);
		 imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
		
	}

	public SalesModule getPar() {
	  return parent;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public SalesModule getConc() {
		return parent;
	}
	
	private TextDialog getTexdia() {
		return parent.getTexdia();
	}
	public boolean isNoAnswer() {
		return noAnswer;
	}

	@Override
	public void onItemSelected(AdapterView<?> adapterView, View view,
			int position, long id) {
		// Any pick other than the placeholder at position 0 is appended, after " | ", to the
		// parent's text dialog.
		if(adapterView==commentsSP && commentsSP.getSelectedItemPosition()!=0){
			  getTexdia().setText(getTexdia().getText()+" | "+commentsSP.getSelectedItem());
		  }
		
	}

	@Override
	public void onNothingSelected(AdapterView<?> adapterView) {
		
		
	}
	
	public void setNoAnswer(boolean noAnswer) {
		this.noAnswer = noAnswer;
	}
	
	/**
	 * Runs the OK path with the given text in place of the radio choice; exceptions are only
	 * printed.
	 */
	public void save(String string){
		this.extrenaltext = string;
		try{
			saveInfo();
			if (isSaveDeal()){
				getConc().superVisor.saveInfo();
				getConc().prodList.updateList();
				
			}
			else{
				getConc().superVisor.end();
									
			}
		}catch (Exception e1){
			e1.printStackTrace();
		}
		// Cleared afterwards so later saves go back to reading the radio group.
		this.extrenaltext = null;
	}
}
