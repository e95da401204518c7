/*
 * Builds a "Problem-List" dialog where a supervisor ticks entries from a fixed five-row checklist
 * for one product at the selected customer, and stores one "PRODUCTDIST" evaluation line per
 * ticked row. The constructor builds the buttons and an optional spinner of preset comments. The
 * checklist itself is built only by populateList, which is reached through setStuff, so setStuff
 * must run before OK or No is used. Ticked positions are remembered per customer and product in a
 * nested map shared with superVisor, so reopening the dialog for the same pair restores the ticks.
 * OK saves and then, depending on saveDeal, either saves the supervisor data and refreshes the
 * product list or ends the supervisor session. No saves with the no-answer flag set.
 */
package ee.velvonor.sm;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.text.Html;
import android.util.SparseBooleanArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

public class SVProdDistDialog extends Dialog implements AdapterView.OnItemSelectedListener {
	private static final long serialVersionUID = 1L;
	TableLayout btnPanel = null;
	LinearLayout panel = null;
	/**
	 * Set by the caller through setSaveDeal and read only in the OK handler.
	 */
	private boolean saveDeal = false;
	/**
	 * Gates restoring earlier ticks. It changes only for products where isDiffColor is true;
	 * otherwise it keeps its last value across setStuff calls, starting at true.
	 */
	private boolean memory = true;
	private ListView listLV = null;
	private ArrayAdapter list = null;
	/**
	 * Holds each row's label at the same index the adapter uses, so position 2 maps to the
	 * planogram label. saveInfo turns checked positions back into labels through it.
	 */
	private Vector indexPointer = new Vector();
	private SalesModule parent = null;
	private Product prod = null;
	private String comment = null;
	private String custcomm = null;
	private SupervisorInfo vi = null;
	private boolean noAnswer = false;
	private Button noBtn = null;
	private Spinner commentsSP = null;
	private ArrayAdapter comments = null;
	/**
	 * Inner map for the current customer: product ID to a Vector of checked row positions.
	 */
	private HashMap custChoices;
	/**
	 * Maps each customer ID to that customer's inner map of product ID to checked positions.
	 */
	private HashMap custChoicesAll;
	public SVProdDistDialog(SalesModule parent, Product prod, String custcomm, SupervisorInfo vi) {
		super(parent);	
		this.parent = parent;
		this.custcomm = custcomm;
		this.prod = prod;
		this.vi = vi;
		if (parent.isTablet) this.setTitle(Html.fromHtml("<big><big><big>Problem-List</big></big></big>"));
		else this.setTitle("Problem-List");
		((TextView)findViewById(android.R.id.title)).setSingleLine(false);
		panel = new LinearLayout(parent);
		panel.setOrientation(LinearLayout.VERTICAL);
		setContentView(panel);		
		// Loaded once here from superVisor; saveInfo writes the updated map back with setChoices.
		custChoicesAll = parent.superVisor.getChoices();
		commentsSP = new Spinner(parent,Spinner.MODE_DIALOG);
		comments = new MyAdapterSpinner(parent,android.R.layout.simple_spinner_item,parent.btnFS(18));
		noBtn = new Button (parent);
		noBtn.setText(parent.getStringR(R.string.no));
		noBtn.setTextColor(Color.RED);
		final Button okBtn = new Button(parent);
		okBtn.setText(parent.getStringR(R.string.ok));
		okBtn.getBackground().setColorFilter(new LightingColorFilter(Color.parseColor("#61FF6B"), 0));
		okBtn.setWidth(parent.scale(100));
		Button commBtn = new Button(parent);
		okBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP,22);
		commBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP,22);
		noBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP,22);
		commBtn.setText(parent.getStringR(R.string.comment));
		btnPanel = new TableLayout(parent); 
		btnPanel.setStretchAllColumns(true);
		TableRow buttonRow = new TableRow(parent);
		btnPanel.addView(buttonRow);
		btnPanel.setOrientation(LinearLayout.HORIZONTAL);
		btnPanel.setGravity(Gravity.CENTER);
		buttonRow.addView(commBtn);
		buttonRow.addView(noBtn);
		buttonRow.addView(okBtn);
		panel.addView(btnPanel);
		commBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setComm();
			}
		});
		okBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					saveInfo();
					if (isSaveDeal()){
						 getConc().superVisor.saveInfo();
						 getConc().prodList.updateList();
					}
					else getConc().superVisor.end();
				} catch (Exception e) {e.printStackTrace();}
				dismiss();
			}
		});
		noBtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				try {
					setNoAnswer(true);
					saveInfo();
				} catch (Exception e) {e.printStackTrace();}
				dismiss();
			}
		});	
		if (parent.custDetailChoises!=null){
			// Preset comments are looked up by product ID first, falling back to the shared "prod"
			// key. The spinner's first entry is a prompt, which onItemSelected ignores.
			ArrayList choices = (ArrayList)parent.custDetailChoises.get(prod.getID());
				if (choices==null)
						choices =  (ArrayList)parent.custDetailChoises.get("prod");
			
				if (choices!=null){
					Iterator iterator=choices.iterator();
					comments = new MyAdapterSpinner(parent,android.R.layout.simple_spinner_item,parent.btnFS(18));
					comments.add(parent.getStringR(R.string.choose));
					while (iterator.hasNext())
							comments.add((String)iterator.next());
					commentsSP.setAdapter(comments);
				}
		    // The count is above zero only when the adapter was filled above, prompt included, so
		    // only then does the spinner report selections.
		    if (commentsSP.getCount()>0) commentsSP.setOnItemSelectedListener(this);
		}
	}
	
	/**
	 * Points the dialog at a new product, clears the previous comment and re-enables No before
	 * rebuilding the list, so one instance can be reused.
	 */
	public void setStuff(Product prod, String custcomm, SupervisorInfo vi){
		this.custcomm = custcomm;
		this.prod = prod;
		this.vi = vi;
		comment = null;
		noBtn.setEnabled(true);
		populateList();
	}
	
	public boolean isSaveDeal() {
		return saveDeal;
	}

	public void setSaveDeal(boolean saveDeal) {
		this.saveDeal = saveDeal;
	}
	
	private void populateList() {
		// Clears the panel, re-adds the buttons and then adds a fresh list, so each call replaces
		// the previous checklist.
		panel.removeAllViews();
		listLV  = new ListView(parent); 
		list = new ArrayAdapter(parent, android.R.layout.simple_list_item_multiple_choice){
		     @Override
		     public View getView(int position, View convertView, ViewGroup parent) {
		         TextView textView = (TextView) super.getView(position, convertView, parent);
		         textView.setBackgroundColor(Color.BLACK);
		         textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,18);
		         return textView;
		     }
		};
        listLV.setAdapter(list);
        listLV.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        listLV.setOnItemSelectedListener(this);
		// Clicks are forwarded to onItemSelected so the No button's state follows each tick.
		listLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parentView, View view, int position, long id) {
				onItemSelected(parentView, view, position, id);
			}
		});
		panel.addView(btnPanel);        
        panel.addView(listLV);
		indexPointer = new Vector();
        // Each label goes into the adapter and into indexPointer together, keeping both in the
        // same order; the five rows sit at positions 0 to 4.
        list.add(parent.getStringR(R.string.pricetag));indexPointer.addElement(parent.getStringR(R.string.pricetag));
        list.add(parent.getStringR(R.string.posout));indexPointer.addElement(parent.getStringR(R.string.posout));
        list.add(parent.getStringR(R.string.planogram));indexPointer.addElement(parent.getStringR(R.string.planogram));
        list.add(parent.getStringR(R.string.display));indexPointer.addElement(parent.getStringR(R.string.display));
        list.add(parent.getStringR(R.string.action));indexPointer.addElement(parent.getStringR(R.string.action));
		if (prod.isDiffColor()) memory = prod.isStatusDISC();
		if (memory&&custChoicesAll!=null){
			if (custChoicesAll.get((String)parent.getSelectedCustomer().getID())!=null){
				custChoices = (HashMap)custChoicesAll.get((String)parent.getSelectedCustomer().getID());
				Vector ind = null ;
				if (custChoices!=null) 
					ind = (Vector)custChoices.get(prod.getID());
				if (ind!=null){
					int i,v=0;
					for (i=0;i<ind.size();i++){
						// Each stored position is converted to an int through its string form, so
						// a stored Integer 3 checks row 3.
						v = new Integer(""+ind.elementAt(i));
						listLV.setSelection(v);
						listLV.setItemChecked(v, true);
					}
				}
			}
		}
	}

	private void saveInfo() throws Exception { 		
		if (vi == null) vi = new SupervisorInfo(parent.getAgent(),parent.getAgentname()); 
		Customer cust = parent.getSelectedCustomer();
		Vector vertu = new Vector();
		String custagent = null; 
		String custagentname = null;
		// The first main agent is taken as the customer's agent. If its name cannot be looked up,
		// any exception makes the agent ID serve as the name.
		if (cust.getMainAgent()!=null&&cust.getMainAgent().size()>0){
			custagent = cust.getMainAgent().get(0);
			try {
			    custagentname = parent.getAgents().get(custagent).getName();
			} catch (Exception x){custagentname=custagent;}
		}
		Vector inds = new Vector();
		SparseBooleanArray checkedPositions = listLV.getCheckedItemPositions();
		String choice = null;
		int i=0;
		// The sparse array can keep entries for rows that were unticked, with the value false, so
		// only true entries are counted; keyAt gives the row position.
		for (i=0;i<checkedPositions.size();i++){
			if (checkedPositions.valueAt(i)) inds.addElement((String)indexPointer.elementAt(checkedPositions.keyAt(i)));	
		}
		// Rows are walked in list order, and one line is made for each ticked label, carrying the
		// label as the choice and a result of 1. Names and comments go in unencoded, and the
		// customer's agent ID and name fill the two text slots.
		for (i=0;i<listLV.getCount();i++){
			choice = (String)indexPointer.elementAt(i);
			System.out.println("prod "+checkedPositions.toString()+" "+choice+" "+inds.contains(choice)+" "+inds.toString()+" "+listLV.getCheckedItemCount());
			if (inds.contains(choice)){
			int result = 1;
				SuperVisorEvalLine line = new SuperVisorEvalLine(
				(String) cust.getID(),
				cust.getName(),
				prod.getID(),
				prod.getName(),
				-1.0,
				-1.0,
				0.0,
				0.0,
				0,0,0,0,0,
				false,
				false,
				false,
				false,
				0.0,
				0.0,
				0.0,
				0.0, 
				custcomm,getComment(),
				custagent,
				custagentname,
				-1, -1, "PRODUCTDIST",choice,null,result,0,0
				);
				line.setBestBefore(prod.getGroup());
				vi.addSuperVisorEvalLine(line);
				cust.addSVLine(line);
				// The list position of each match is stored.
				// With 1 and 3 checked, vertu is [1, 3].
				vertu.add(new Integer(i));
			}
		}
		// Memory is updated only when something was ticked. With nothing ticked, the earlier
		// positions for this customer and product stay as they were.
		if (vertu.size()>0){
			if (prod.getDiscgroup()!=null)
				parent.superVisorFilledByID.put(((String) cust.getID())+prod.getDiscgroup(), new Date().getTime());
			if (custChoicesAll==null) custChoicesAll = new HashMap();
			// Looked up again by the current customer so the write goes into that customer's inner
			// map, creating maps where they are missing. setSaveMemory then marks the choices for
			// saving.
			custChoices = (HashMap)custChoicesAll.get(cust.getID());
			if (custChoices==null) custChoices = new HashMap();
			custChoices.put(prod.getID(), vertu);
			custChoicesAll.put(cust.getID(), custChoices);
			getConc().superVisor.setSaveMemory(true);
			getConc().superVisor.setChoices(custChoicesAll);
		}
		// These fill stamps run whether or not anything was ticked, so the No path also marks the
		// customer as filled.
		getConc().entered = true;
		parent.superVisorFill.put((String) cust.getID(), new Date());
		parent.getSelectedCustomer().setSuperVisorFill(false);
		if (prod.getDiscgroup()!=null)
		parent.superVisorFilledByID.put(((String) cust.getID())+prod.getDiscgroup(), new Date().getTime());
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
	
    private void setComm(){
		final TextDialog textDialog =  new TextDialog(getPar(),false, false,true,"",0,false,false,false);
		final Button comOKBtn = textDialog.getOkBtn();
		 // When preset comments exist, the spinner is handed to the text dialog; on OK,
		 // remTextChoice runs before the text is read.
		 if (commentsSP.getCount()>0) textDialog.setTextChoice(commentsSP);
		 final Button canCOMBtn = textDialog.getCanBtn();
		 canCOMBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				textDialog.dismiss();
				Utils.toggleKeyboard(parent);
			}
		 });
		comOKBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				textDialog.remTextChoice();
				setComment(textDialog.getText());
				textDialog.dismiss();
				InputMethodManager imm = (InputMethodManager)parent.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
			}
		});
		textDialog.remInfo();
		textDialog.show();
		InputMethodManager imm = (InputMethodManager)parent.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
	} 
	
	public SalesModule getPar() {
		return parent;
	}
	
	/**
	 * Returns the SalesModule's TextDialog, which is the one onItemSelected appends spinner picks
	 * to.
	 */
	private TextDialog getTexdia() {
		return parent.getTexdia();
	}

	public boolean isNoAnswer() {
		return noAnswer;
	}

	/**
	 * Serves both the comment spinner and the checklist. A spinner pick other than the prompt at
	 * position 0 appends " | " and the item to the module's TextDialog text, so "late" plus "X"
	 * gives "late | X".
	 */
	@Override
	public void onItemSelected(AdapterView<?> parentSP, View v,
			int position, long id) {
		if (parentSP==commentsSP){
			if (commentsSP.getSelectedItemPosition()!=0) getTexdia().setText(getTexdia().getText()+" | "+commentsSP.getSelectedItem());
		}
		// No stays disabled while any item is checked.
		if (listLV.getCheckedItemCount()>0) noBtn.setEnabled(false);
        else noBtn.setEnabled(true);
	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {
		
	}

	/**
	 * Set to true only by the No button, before its saveInfo runs; it can be read through
	 * isNoAnswer.
	 */
	public void setNoAnswer(boolean noAnswer) {
		this.noAnswer = noAnswer;
	}
    

}
