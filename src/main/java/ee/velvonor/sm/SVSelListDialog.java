/*
 * Shows a multiple-choice checklist of entries tied to one product, lets the user attach a
 * comment, and records the answers as supervisor evaluation lines for the selected customer. The
 * constructor builds the layout and fills the list through populateList from
 * parent.custDetailChoises. It then restores earlier checked states from per-customer choice maps
 * held by parent.superVisor. OK saves the answers and ends the supervisor session, while No
 * records a single "noanswer" line. setStuff reuses the same dialog for another product by
 * resetting its state and refilling the list.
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
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

public class SVSelListDialog extends Dialog implements AdapterView.OnItemSelectedListener
{

	private static final long serialVersionUID = 1L;


	/**
	 * Set in populateList from prod.isStatusDISC(), but only when prod.isDiffColor() is true.
	 */
	private boolean memory=true;
	private ListView listLV = null;
	private ArrayAdapter  list = null;
	/**
	 * Holds each row's key at the same position as the adapter row, so saveInfo can map a checked
	 * position back to its key; populateList rebuilds it.
	 */
	private Vector<String> indexPointer=new Vector<String>();
	private SalesModule parent=null;
	private Product prod=null;
	private Product svprod=null;
	private String comment = null;
	private String custcomm=null;
	private SupervisorInfo vi=null;
	private boolean noAnswer=false;
	private Button noBtn=null;
	private Spinner commentsSP=null;



	private ArrayAdapter comments=null;

	// product id -> saved answer states
	private HashMap custChoices;
	// customer id -> product choices
	private HashMap custChoicesAll;

	public SVSelListDialog(SalesModule parent, Product prod, String custcomm, SupervisorInfo vi,
			Product svprod  ) {
		super(parent);
		this.parent = parent;
		this.custcomm=custcomm;
		this.prod=prod;
		this.svprod=svprod;
		this.vi=vi;
		this.setTitle("Sel-List");
		if (parent.isTablet)
			this.setTitle(Html.fromHtml("<big><big><big>Sel-List</big></big></big>"));
		else
			this.setTitle("Sel-List");
		((TextView)findViewById(android.R.id.title)).setSingleLine(false);
		LinearLayout panel = new LinearLayout(parent);
		panel.setOrientation(LinearLayout.VERTICAL);



		this.setContentView(panel);
		// Outer map keyed by customer id, inner map keyed by product id, each value a Vector of
		// 0/1 states by row position; saveInfo may create it and hands it back through setChoices.
		custChoicesAll=parent.superVisor.getChoices();
		commentsSP=new Spinner(parent, Spinner.MODE_DIALOG);
		// Placeholder adapter; commentsSP is only given an adapter further down, when a choice
		// list is found.
		comments = new MyAdapterSpinner(parent, android.R.layout.simple_spinner_item, parent.btnFS(18));


		this.listLV = new ListView(parent);
		this.list = new ArrayAdapter(parent,
				android.R.layout.simple_list_item_multiple_choice) 
		{

			// Every row is drawn on black with 18dip text, whatever the default row style is.
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				TextView  textView = (TextView) super.getView(position, convertView, parent);
				textView.setBackgroundColor(Color.BLACK);
				textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
				return textView;
			}
		};

		listLV.setAdapter(list);	
		
		// Needs list, listLV and indexPointer to exist already, since populateList clears and
		// fills all three.
		populateList();
		
		noBtn = new Button(parent);
		noBtn.setText(parent.getStringR(R.string.no));
		noBtn.setTextColor(Color.RED);
		
		
		
		Button okBtn = new Button(parent);
		okBtn.setText(parent.getStringR(R.string.ok));
		// With an add value of 0, the filter multiplies the button background by the green colour,
		// tinting it.
		okBtn.getBackground().setColorFilter(new LightingColorFilter(Color
				.parseColor("#61FF6B"), 0));
		okBtn.setWidth(parent.scale(100));
		Button commBtn = new Button(parent);
		okBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
		commBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
		noBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
		commBtn.setText(parent.getStringR(R.string.comment));
		
		
		TableLayout btnPanel = new TableLayout(parent);
		btnPanel.setStretchAllColumns(true);
		TableRow buttonRow = new TableRow(parent);
		btnPanel.addView(buttonRow);
		btnPanel.setOrientation(LinearLayout.HORIZONTAL);
		btnPanel.setGravity(Gravity.CENTER);
		
		buttonRow.addView(commBtn);
		buttonRow.addView(okBtn);
		buttonRow.addView(noBtn);
		
		panel.addView(btnPanel);
		commBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setComm();
			}



		});		
		
		
		// Saves, then ends the supervisor session. A failure is shown to the user and the dialog
		// stays open.
		okBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				try {
					saveInfo();
					getConc().superVisor.end();
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(parent, String.valueOf(e), Toast.LENGTH_LONG).show();
					return;
				}
				dismiss();
			}
		});
		
		// Unlike OK, errors are only printed, the dialog always closes, and the supervisor session
		// is not ended.
		noBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				try {
					setNoAnswer(true);
					saveInfo();
				} catch (Exception e) {
					e.printStackTrace();
				}
				dismiss();
			}
		});		

		panel.addView(listLV);		
		listLV.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
	

	    this.listLV.setOnItemSelectedListener(this);
		// Clicks are routed to onItemSelected, so the No button's enabled state follows every
		// check or uncheck.
		this.listLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parentView, View view, int position, long id) {
				onItemSelected(parentView, view, position, id);
			}
		});

		if (parent.custDetailChoises != null) {

			// Spinner choices fall back to the list stored under the key "prod" when the product
			// id has none, whereas populateList uses only the product id.
			ArrayList<String> names = (ArrayList<String>) parent.custDetailChoises.get(prod.getID());
			if (names==null)
				names = (ArrayList<String>) parent.custDetailChoises.get("prod");
			if (names!= null) {
				Iterator<String> iter = names.iterator();
				comments = new MyAdapterSpinner(parent, android.R.layout.simple_spinner_item, parent
						.btnFS(18));
				// Position 0 is the "choose" placeholder, which onItemSelected ignores.
				comments.add(parent.getStringR(R.string.choose));
				while (iter.hasNext()) {
					comments.add(iter.next());

				}
				commentsSP.setAdapter(comments);
				

			}
			if (commentsSP.getCount() > 0) {

				commentsSP.setOnItemSelectedListener(this);

			}	
			
			
		}
		// With no entries for the product there is nothing to answer, so the dialog closes at
		// once.
		if (listLV.getCount() <= 0) {
			dismiss();
		}

	}

	/**
	 * The spinner choices built in the constructor are kept; only the product data, comment,
	 * no-answer flag and list rows are reset.
	 */
	public void setStuff(Product prod, String custcomm, SupervisorInfo vi,
			Product svprod){
		this.custcomm=custcomm;
		this.prod=prod;
		this.svprod=svprod;
		this.vi=vi;
		comment=null;
		setNoAnswer(false);
		noBtn.setEnabled(true);
		populateList();
		
	}
	/**
	 * Each entry becomes a row label and a key: "A1|Red" gives row "Red" with key "A1", while
	 * "Blue" gives row "Blue" with key "Blue".
	 */
	private void populateList(){
		
		list.clear();
		listLV.clearChoices();
		listLV.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		indexPointer.removeAllElements();
		indexPointer=new Vector<String>();

		if (parent.custDetailChoises != null) {

			ArrayList<String> names = (ArrayList<String>) parent.custDetailChoises.get(prod.getID());
			if (names!= null) {
				Iterator<String> iter = names.iterator();

				while (iter.hasNext()) {
					// entries are "code|name" or just "name"
					String name = iter.next();
					String kood = "";
					String nimi = name;
					if (name.indexOf("|") != -1) {
						nimi = name.substring(name.indexOf("|") + 1);
						kood = name.substring(0, name.indexOf("|"));

					}
					list.add(nimi);


					if (kood.equals(""))
						kood = nimi;
					indexPointer.addElement(kood);

				}

			}
			
			
		}
		custChoices = null;
		if (prod.isDiffColor())
			memory=prod.isStatusDISC();
		
		// Restores saved states by position, so element i of the stored Vector checks or unchecks
		// row i; "1" checks, anything else unchecks.
		if (custChoicesAll != null
				&&custChoicesAll.get((String) parent.getSelectedCustomer()
						.getID()) != null) {
			
			custChoices = (HashMap) custChoicesAll.get((String) parent
					.getSelectedCustomer().getID());
			if (custChoices != null) {

				
				Vector states = (Vector) custChoices.get(prod.getID());

				if (states != null) {
					for (int i = 0; i < states.size(); i++) {
						// The stored element is parsed as an integer and used as a scroll
						// position, so a non-numeric element throws NumberFormatException.
						listLV.setSelection(new Integer(""+ states.elementAt(i)));
						boolean set = false;
						if (states.elementAt(i).toString().equals("1"))
							set = true;
						listLV.setItemChecked(i, set);

					}

				}
			}
			
			
		}				
	}

	/**
	 * Builds one SELLIST line per row, or a single "noanswer" line, adds each line to both the
	 * SupervisorInfo and the customer, and stores the 0/1 states in the choice memory.
	 */
	private void saveInfo() throws Exception{

		if (vi==null)
			vi=new SupervisorInfo(parent.getAgent(),parent.getAgentname());

		Customer cust=parent.getSelectedCustomer();
		Vector<Integer> values=new Vector<Integer>();
		String custagent=null;
		String custagentname=null;

		// Only the first main agent is used; if its name lookup throws, the agent code itself
		// stands in as the name.
		if (cust.getMainAgent() != null 
				&& cust.getMainAgent().size() > 0) {
			custagent = cust.getMainAgent()
					.get(0);
			try {
				custagentname = (parent.getAgents()
						.get(custagent)).getName();
			} catch (Exception e) {
				custagentname = custagent;
			}

		}		
		String prodid=prod.getID();
		String prodname=prod.getName();

		// With a second product, its id replaces the product id and the names are joined, e.g.
		// "Milk" and "Shelf" give "Milk_Shelf".
		if (this.svprod!=null){
			prodid=svprod.getID();
			prodname+="_" + svprod.getName();
		}

		if (!isNoAnswer()){
			
		
			Vector<String> checkedKeys=new Vector<String>();

			// The sparse array can also hold positions that were unchecked again, so each one is
			// tested with isItemChecked before its key is taken.
			SparseBooleanArray checkedPositions=listLV.getCheckedItemPositions();
			for  (int i=0; i < checkedPositions.size(); i++) {
			    
			    if  (listLV.isItemChecked(checkedPositions.keyAt(i)))  { 
			    	checkedKeys.addElement(indexPointer.elementAt(checkedPositions.keyAt(i)));
			    }
			}					
		
			// one line per list entry, 1 if checked, 0 otherwise
			for (int i = 0; i < listLV.getCount(); i++) {
				
				// States are matched by key, not position, so two rows sharing a key both get 1
				// when either is checked.
				String key = indexPointer.elementAt(i);
				int answerval=0;
				if (checkedKeys.contains(key))
					answerval=1;
				SuperVisorEvalLine li= new SuperVisorEvalLine(
						cust.getID(),
						cust.getName(), prodid, prodname, -1, -1,
						0, getConc().superVisor.pointsHeaders, 0, 0, 0,
						0, 0, false, false, false, true, 0, 0, 0, 0,
						custcomm, getComment(), custagent,
						custagentname, -1, -1, "SELLIST", key, null, answerval,0,0);
				
				li.setBestBefore(prod.getGroup());
				vi.addSuperVisorEvalLine(li);
				cust.addSVLine(li);
				
				values.add(new Integer(answerval));
				
			}	
			
			
		}else{
			
			// In this branch the text fields go through Utils.enCode, and the current time in
			// milliseconds is passed as a string.
			SuperVisorEvalLine li= new SuperVisorEvalLine(
					cust.getID(),
					Utils.enCode(cust.getName()), prodid, Utils.enCode(prodname), -1, -1,
					0, getConc().superVisor.pointsHeaders, 0, 0, 0,
					0, 0, false, false, false, true, 0, 0, 0, 0,
					Utils.enCode(custcomm), Utils.enCode(getComment()), Utils.enCode(custagent),
					Utils.enCode(custagentname), -1, -1, "SELLIST", "noanswer", Calendar.getInstance().getTime().getTime()+ "", 0,0,0);
			
			li.setBestBefore(prod.getGroup());

			vi.addSuperVisorEvalLine(li);
			 cust.addSVLine(li);
			if (prod.getDiscgroup() != null)
				parent.superVisorFilledByID.put(cust.getID()
						+ prod.getDiscgroup() , new Date().getTime());

			if (custChoices==null)
				custChoices= new HashMap();
			if (custChoicesAll == null)
				custChoicesAll = new HashMap();


			// values now holds one 0, so the block after this branch runs as well and writes the
			// same entries again.
			values.add(new Integer(0));


			custChoices.put(prod.getID(), values);
			custChoicesAll.put(cust.getID(), custChoices);

			getConc().superVisor.setSaveMemory(true);	
			getConc().superVisor.setChoices(custChoicesAll);

		}
		
		// In the answered branch values has one entry per row, so an empty list stores nothing.
		if (values.size() > 0){
			if (prod.getDiscgroup() != null)
				parent.superVisorFilledByID.put(cust.getID()
						+ prod.getDiscgroup() , new Date().getTime());

			if (custChoices==null)
				custChoices= new HashMap();
			if (custChoicesAll == null)
				custChoicesAll = new HashMap();

			custChoices.put(prod.getID(), values);
			custChoicesAll.put(cust.getID(), custChoices);

			getConc().superVisor.setSaveMemory(true);	
			getConc().superVisor.setChoices(custChoicesAll);

		}
		

		// Marks the visit as entered, stamps the fill time for the customer, and clears that
		// customer's pending supervisor fill flag.
		getConc().entered=true;
		parent.superVisorFill.put(cust.getID(), new Date());
		parent.getSelectedCustomer().setSuperVisorFill(false);
		if (prod.getDiscgroup() != null)
			parent.superVisorFilledByID.put(cust.getID()
					+ prod.getDiscgroup() , new Date().getTime());
		
		
	}
	
	
	/**
	 * OK stores the typed text as this dialog's comment after removing the choice spinner from the
	 * text dialog, and Cancel only closes it; both then toggle the soft keyboard.
	 */
	private void setComm() {

		final TextDialog	textDialog = new TextDialog(getPar(), false, false, true, "", 0, false, false, false);
			Button comOKBtn = textDialog.getOkBtn();
			if (commentsSP.getCount() > 0) {
				textDialog.setTextChoice(commentsSP);
			}

			Button canCOMBtn = textDialog.getCanBtn();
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
					((InputMethodManager) parent.getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
				}
			});	
 			textDialog.remInfo();
			textDialog.show();
              ((InputMethodManager) parent.getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);

		}




	public SalesModule getPar() {
		return parent;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String st) {
		comment = st;
	}

	/**
	 * Returns the same SalesModule as getPar.
	 */
	public SalesModule getConc() {
		return parent;
	}

	
	/**
	 * Returns the parent's shared TextDialog, which onItemSelected edits; it need not be the
	 * dialog that setComm creates.
	 */
	private TextDialog getTexdia() {
		return parent.getTexdia();
	}
	
	public boolean isNoAnswer() {
		return noAnswer;
	}

	@Override
	public void onItemSelected(AdapterView<?> parentView, View view,
			int position, long id) {
		
		if (parentView==commentsSP){
			if (commentsSP.getSelectedItemPosition()!=0){
			
				// Appends the chosen entry to the text, e.g. "late" with choice "Empty" becomes
				// "late | Empty".
				getTexdia().setText(getTexdia().getText()+" | "+commentsSP.getSelectedItem());
					
			}
		}
		// "No" stays disabled while any row is checked.
		if (listLV.getCheckedItemCount()>0)
			noBtn.setEnabled(false);
		else
			noBtn.setEnabled(true);
	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {
	}
	
	public void setNoAnswer(boolean noAnswer) {
		this.noAnswer = noAnswer;
	}	
}
