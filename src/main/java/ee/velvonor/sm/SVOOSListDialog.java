/*
 * Shows a multiple-choice list of the selected customer's products so the user can mark which ones
 * are out of stock. populateList fills the list adapter and indexPointer in lockstep, so each row
 * position maps to a product ID. Products already in the parent's ooslistVec come first, marked
 * with "!!!! ". OK records one "OOSLIST" line per checked row, and No records a single "noanswer"
 * line. Either button then calls superVisor.end() on the parent and closes the dialog; setStuff
 * reloads the same dialog for another product.
 */
package ee.velvonor.sm;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.text.Html;
import android.util.SparseBooleanArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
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
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.Vector;

public class SVOOSListDialog extends Dialog implements AdapterView.OnItemSelectedListener {

	private static final long serialVersionUID = 1L;
	private ListView listLV = null;
	/**
	 * Row position to product ID, kept in the same order as the rows added to list; saveInfo turns
	 * checked positions into product IDs through it.
	 */
	private Vector indexPointer = new Vector();
	private SalesModule parent = null;
	
	private Product prod = null;
	private String comment = null;
	private String custcomm = null;
	private SupervisorInfo vi = null;
	/**
	 * Set by the No button and read by saveInfo to pick the single "noanswer" line instead of one
	 * line per checked row.
	 */
	private boolean noAnswer = false;
	
	private Button noBtn = null;
	
	private TextField priceField = null;
	
	private Spinner commentsSP = null;
	private ArrayAdapter comments = null;
	private ArrayAdapter list = null;

	
	public SVOOSListDialog(SalesModule parent, Product prod, String custcomm, SupervisorInfo vi) {
		super(parent);
		this.parent = parent;
		this.custcomm = custcomm;
		this.prod = prod;
		this.vi = vi;
		
		setTitle("OOS-List");
        // The platform title view is looked up so the title can wrap instead of being cut to one
        // line.
        TextView dialogTitle = (TextView) this.findViewById(android.R.id.title);
		dialogTitle.setSingleLine(false);
		if (parent.isTablet) {
			this.setTitle(Html.fromHtml("<big><big><big>OOS-List</big></big></big>"));
		} else {
			this.setTitle("OOS-List");
		}

		LinearLayout panel = new LinearLayout(parent);

		panel.setOrientation(LinearLayout.VERTICAL);
		setContentView(panel);
		
		priceField = new TextField(parent, 3);

		commentsSP = new Spinner(parent, Spinner.MODE_DIALOG);
		// Starts empty; it is replaced below only when the parent has comment choices for this
		// product.
		comments = new MyAdapterSpinner(parent, android.R.layout.simple_spinner_item, parent.btnFS(18));
		commentsSP.setAdapter(comments);
		
		listLV = new ListView(parent);
		list = new ArrayAdapter(parent, android.R.layout.simple_list_item_multiple_choice);
		listLV.setAdapter(list);

		// Rows must exist before the empty-list check at the end of the constructor.
		populateList();
		
		noBtn = new Button(parent);
		noBtn.setText( "  " + parent.getStringR(R.string.no) + "  ");
		// The filter multiplies the button's background colours by the given colour and adds
		// nothing, which tints No red and OK green.
		noBtn.getBackground().setColorFilter(new LightingColorFilter(Color.parseColor("#FF8080"), 0x00000000));
		Button okBtn = new Button(parent);
		okBtn.setText(parent.getStringR(R.string.ok));
		
		okBtn.getBackground().setColorFilter(new LightingColorFilter(Color.parseColor("#61FF6B"), 0x00000000));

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
		buttonRow.addView(noBtn);
		buttonRow.addView(okBtn);
		panel.addView(btnPanel);

		commBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				setComm();
			}
		});

		okBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Any exception from saving or ending is only printed, so the dialog is dismissed
				// either way.
				try {
					saveInfo();
					getConc().superVisor.end();
				} catch (Exception e) {
					e.printStackTrace();
				}
				SVOOSListDialog.this.dismiss();
			}
		});

		noBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				try {
					setNoAnswer(true);
					saveInfo();
					getConc().superVisor.end();
				} catch (Exception e) {
					e.printStackTrace();
				}
				SVOOSListDialog.this.dismiss();
			}
		});

		listLV.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		
		listLV.setOnItemSelectedListener(this);
		// Item clicks are routed to onItemSelected so that No is enabled or disabled after each
		// check toggle.
		listLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parentView, View view, int position, long id) {
				onItemSelected(parentView, view, position, id);
			}
		});
		panel.addView(listLV);

		// Choices are looked up by product ID first, then under the shared "prod" key; "choose" is
		// put at position 0 so onItemSelected can ignore it.
		if (parent.custDetailChoises != null) {
			ArrayList choices = (ArrayList) parent.custDetailChoises.get(prod
					.getID());
			if (choices == null) {
				choices = (ArrayList) parent.custDetailChoises.get("prod");
			}
			if (choices != null) {
				Iterator iter = choices.iterator();
				comments = new MyAdapterSpinner(parent, android.R.layout.simple_spinner_item, parent.btnFS(18));
				comments.add(parent.getStringR(R.string.choose));
				while (iter.hasNext()) {
					comments.add((String) iter.next());
				}
				commentsSP.setAdapter(comments);
			}
			// The spinner only reports selections when it has at least one entry.
			if (commentsSP.getCount() > 0) {
				commentsSP.setOnItemSelectedListener(this);
			}
		}

		// With no product rows there is nothing to mark, so the dialog closes itself.
		if (listLV.getCount() <= 0) {
			dismiss();
		}
	}

	/**
	 * Reuses the dialog for a new product: the comment is cleared, No is enabled again and the
	 * rows are rebuilt.
	 */
	public void setStuff(Product prod, String custcomm, SupervisorInfo vi){
		this.custcomm = custcomm;
		this.prod = prod;

		this.vi = vi;
		
		comment = null;
		 
		noBtn.setEnabled(true);
		populateList();
	}
	
	/**
	 * Clears rows, checks and indexPointer, then fills them from the first source that applies:
	 * the customer's fixed products, then its products, then all products. Example: ooslistVec
	 * holds A and the customer has A and B, giving rows "!!!! A" and " B" and indexPointer [A, B].
	 */
	private void populateList() {
		
		list.clear();
		listLV.clearChoices();
		// Clearing here and re-filling below keeps indexPointer the same length as the list.
		indexPointer.removeAllElements();
		indexPointer = new Vector();
		
		if (parent.getSelectedCustomer().hasFixedProducts()
				&& parent.getSelectedCustomer().getFixedProducts(parent) != null) {
			ArrayList<CustProd> cps = Utils.sortCustProdByProdGR1(parent
					.getSelectedCustomer().getFixedProducts(parent), parent.tooted);
			Iterator<CustProd> en = cps.iterator();
			
			if (parent.ooslistVec.size() > 0)
				for (int i = 0 ; i < parent.ooslistVec.size(); i++)
				{
				    Product pr = parent.tooted.get((String)parent.ooslistVec.get(i));
				    String lisa = "!!!! ";
				    list.add(lisa + Utils.filter(pr.getName().trim()));
				    
				    indexPointer.addElement(pr.getID());
				}
			
			while (en.hasNext()) {
				CustProd cp = en.next();
				
				String lisa = "";

				// A one-character partner code is shown in front of the name in the fixed-products
				// branch only.
				if (cp.getPartnerCode() != null
						&& cp.getPartnerCode().length() == 1) {
					lisa = cp.getPartnerCode() + " ";
				}

				Product pr = parent.tooted.get(cp.getProdID());
				// Products already listed under "!!!! " are skipped so none appears twice, and IDs
				// with no entry in tooted are skipped too.
				if (!parent.ooslistVec.contains(cp.getProdID()) && pr != null){
					list.add(" " + lisa + Utils.filter(pr.getName().trim()));
					indexPointer.addElement(cp.getProdID());
				}
			}
		} else if (parent.getSelectedCustomer().getProducts(parent) != null
				&& parent.getSelectedCustomer().getProducts(parent).size() > 0) {
			ArrayList<CustProd> cps = Utils.sortCustProdByProdGR1(parent
					.getSelectedCustomer().getProducts(parent), parent.tooted);
			Iterator<CustProd> en = cps.iterator();
			if (parent.ooslistVec.size() > 0)
				for (int i = 0 ; i < parent.ooslistVec.size(); i++)
				{
				    Product pr = parent.tooted.get((String)parent.ooslistVec.get(i));
				    String lisa = "!!!! ";
				    list.add(lisa + Utils.filter(pr.getName().trim()));
				    
				    indexPointer.addElement(pr.getID());
				}
			
			while (en.hasNext()) {
				CustProd cp = en.next();
				
				Product pr = parent.tooted.get(cp.getProdID());
				//Can not have prod that already on list
				if (!parent.ooslistVec.contains(cp.getProdID()) && pr != null){
					list.add(" " + Utils.filter(pr.getName().trim()));
					indexPointer.addElement(cp.getProdID());
				}
			}
		} else {
			// allProds is iterated as product ID strings that are looked up in tooted.
			Iterator en = parent.allProds.iterator();
			
			if (parent.ooslistVec.size() > 0)
				for (int i = 0 ; i < parent.ooslistVec.size(); i++)
				{
				    Product pr = parent.tooted.get((String)parent.ooslistVec.get(i));
				    String lisa = "!!!! ";

					list.add(lisa + Utils.filter(pr.getName().trim()));
			
				    indexPointer.addElement(pr.getID());
				}
			
			while (en.hasNext()) {
				String id = (String) en.next();
				Product pr = parent.tooted.get(id);
				//Can not have prod that already on list
				if (!parent.ooslistVec.contains(id)){
					list.add(" " + Utils.filter(pr.getName().trim()));
					indexPointer.addElement(pr.getID());
				}
			}
		}
	}
	
	/**
	 * Creates the supervisor record on first use, then adds evaluation lines to it and to the
	 * customer, and marks the visit as filled.
	 */
	private void saveInfo() throws Exception {
		if (vi == null) {
			vi = new SupervisorInfo(parent.getAgent(), parent.getAgentname());
		}

		Customer cust = parent.getSelectedCustomer();
		String custagent = null;
		String custagentname = null;
		// The customer's first main agent is used; if its name cannot be found, the agent code
		// stands in as the name.
		if (cust.getMainAgent() != null
				&& (cust.getMainAgent().size() > 0)) {
			custagent = cust.getMainAgent().get(0);
			try {
				custagentname = parent.getAgents().get(custagent)
						.getName();
			} catch (Exception e) {
				custagentname = custagent;
			}
		}
		// Here the customer and product names and the comments are passed unchanged, whereas the
		// checked-rows branch runs them through Utils.enCode.
		if(isNoAnswer()){
			SuperVisorEvalLine line = new SuperVisorEvalLine((String)cust.getID(), cust.getName(),
					prod.getID(), prod.getName(), -1, -1, 0d, 0d, 0, 0, 0, 0, 0, false, false, false,
					true, 0d, 0, 0, 0, custcomm, getComment(), custagent, custagentname, -1, -1, "OOSLIST", "noanswer",
					Calendar.getInstance().getTime().getTime() + "", 0, 0, 0);
			 line.setBestBefore(prod.getGroup());
			vi.addSuperVisorEvalLine(line);
			cust.addSVLine(line);
		}else{
			// Only rows whose value is true are recorded; keyAt gives the list position, which
			// indexes indexPointer.
			SparseBooleanArray checked = listLV.getCheckedItemPositions();
			for(int j = 0; j < checked.size(); j ++){
					if (!checked.valueAt(j)) {
						continue;
					}
				 
					String cp = (String)indexPointer.elementAt(checked.keyAt(j));
					Product pr = parent.tooted.get(cp);
					
					// Recording the product in ooslistVec makes the next populateList show it at
					// the top with "!!!! ".
					if (!parent.ooslistVec.contains(pr.getID())) {
						parent.ooslistVec.add(pr.getID());
					}
					
					// The line is filed under the dialog's product, with the checked product's ID
					// placed where the no-answer line puts "noanswer".
					SuperVisorEvalLine line = new SuperVisorEvalLine((String)cust.getID(), Utils.enCode(cust.getName()),
							prod.getID(), Utils.enCode(prod.getName()), -1, -1, 0d, 0d, 0, 0, 0, 0, 0, false, false, false,
							true, 0d, 0, 0, 0, Utils.enCode(custcomm), Utils.enCode(getComment()), custagent, Utils.enCode(custagentname), -1, -1, "OOSLIST", cp,
							Calendar.getInstance().getTime().getTime() + "", 0, 0, 0);
					line.setBestBefore(prod.getGroup());
					vi.addSuperVisorEvalLine(line);
					cust.addSVLine(line);
					System.out.println("OOSLIST " + pr.getName());
			}
		}

		// Fill time is stored per customer ID, and in milliseconds under the customer ID joined
		// with the product's discount group when that group exists.
		getConc().entered = true;
		parent.superVisorFill.put((String) cust.getID(), new Date());
		if (prod.getDiscgroup() != null) {
			parent.superVisorFilledByID.put((String) cust.getID()
					+ prod.getDiscgroup(), new Date().getTime());
		}
		parent.getSelectedCustomer().setSuperVisorFill(false);

	}
	
	/**
	 * Opens a text dialog for the comment, offering the spinner's choices when there are any; OK
	 * stores the typed text through setComment.
	 */
	private void setComm() {
		final TextDialog tt = new TextDialog(getPar(), false, false, true, "", 0, false, false, false);

		Button comOKBtn = tt.getOkBtn();
		Button canCOMBtn = tt.getCanBtn();

		canCOMBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				tt.dismiss();
				Utils.toggleKeyboard(parent);
			}
		});

		if (commentsSP.getCount() > 0) {
			tt.setTextChoice(commentsSP);
		}

		comOKBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				tt.remTextChoice();
				setComment(tt.getText());
				tt.dismiss();
				Utils.hideKeyboard(getPar());
			}
		});

		tt.remInfo();
		tt.show();
		Utils.toggleKeyboard(getPar());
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
	
	/**
	 * Returns the same object as getPar.
	 */
	public SalesModule getConc() {
		return parent;
	}

	@Override
	public void onItemSelected(AdapterView<?> parentView,
			View selectedItemView, int position, long id) {
		// Serves both the comment spinner and the product list. A spinner choice other than
		// "choose" is appended to the parent's text dialog, for example "late" becomes "late |
		// empty shelf". No stays enabled only while no product row is checked.
		if (parentView == commentsSP
				&& commentsSP.getSelectedItemPosition() != 0) {
				getTexdia().setText(
					getTexdia().getText() + " | "
							+ commentsSP.getSelectedItem());
			
		}
		if(listLV.getCheckedItemCount() > 0){
			noBtn.setEnabled(false);
		}else{
			noBtn.setEnabled(true);
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parsentView) {
	}

	private TextDialog getTexdia() {
		return (parent).getTexdia();
	}

	public boolean isNoAnswer() {
		return noAnswer;
	}

	public void setNoAnswer(boolean noAnswer) {
		this.noAnswer = noAnswer;
	}
}
