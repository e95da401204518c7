/*
 * Shows a supervisor form for one product at the currently selected customer. On it the in, out
 * and not counts are typed on an on-screen number pad, the product can be flagged out of stock,
 * its listing toggled and a free comment added. The three count fields and the pad share one click
 * handler, which edits whichever field has focus. On OK, saveInfo turns the form into a "PAD"
 * SuperVisorEvalLine, adds it to the supervisor info and the customer, and stores the out count
 * per customer and product; that stored count later prefills both in and out for the same pair.
 * setStuff resets the same dialog for another product so it can be shown again.
 */
package ee.velvonor.sm;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.Typeface;
import android.text.Html;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

public class SVPadDialog extends Dialog implements AdapterView.OnItemSelectedListener, View.OnClickListener {
	private static final long serialVersionUID = 1L;
	private Label2Field priceField = null;
	private SalesModule parent = null;
	private Product prod = null;
	/**
	 * Free text sent with the saved line; set by the comment dialog, or overwritten by the listing
	 * button with "TO THE LIST" or "OUT OF LIST".
	 */
	private String comment = null;
	private String custcomm = null;
	private Button oosButton = null;
	private Button listButton = null;
	private CheckBox campaign = null;
	private Spinner inCHSP = null;
	private Spinner choiceSP = null;
	private Spinner outCHSP = null;
	private Spinner noCHSP = null;
	private ArrayAdapter inCH = null;
	private ArrayAdapter choice = null;
	private ArrayAdapter outCH = null;
	private ArrayAdapter noCH = null;
	private boolean noFK = false;
	private boolean inFK = false;
	private boolean outFK = false;
	/**
	 * Chooses what OK does after saving: when true the supervisor data is saved and the product
	 * list refreshed, otherwise the supervisor session is ended.
	 */
	private boolean saveDeal = false;
	private SupervisorInfo vi = null;
	private Label2Field noFld = null;
	private Label2Field inFld = null;
	private Label2Field outFld = null;
	/**
	 * Map from customer id to a map from product id to the last out count text, read from and
	 * written back to parent.superVisor.
	 */
	private HashMap custOutsAll;
	/**
	 * Inner map for the selected customer; null until it is found in custOutsAll or created by
	 * saveInfo.
	 */
	private HashMap custOuts;

	public SVPadDialog(SalesModule parent, Product prod, String custcomm, SupervisorInfo vi) {
		super(parent);
		this.parent = parent;
		this.custcomm = custcomm;
		this.prod = prod;

		setTitle("OOS-LIST");
		((TextView) findViewById(android.R.id.title)).setSingleLine(false);
		if (parent.isTablet)
			setTitle(Html.fromHtml("<big><big><big>OOS-List</big></big></big>"));
		else
			setTitle("OOS-List");
		custOutsAll = parent.superVisor.getOuts();
		campaign = new CheckBox(parent);
		campaign.setText(R.string.campaign1);
		LinearLayout panel = new LinearLayout(parent);
		panel.setOrientation(LinearLayout.VERTICAL);
		setContentView(panel);
		noFld = new Label2Field(parent, "Not", 0, 0);
		inFld = new Label2Field(parent, "In", 0, 0);
		outFld = new Label2Field(parent, "Out", 0, 0);

		priceField = new Label2Field(parent, "price", 2, 0);
		inCH = new MyAdapterSpinner(parent, android.R.layout.simple_spinner_item, parent.btnFS(18));
		choice = new MyAdapterSpinner(parent, android.R.layout.simple_spinner_item, parent.btnFS(18));
		outCH = new MyAdapterSpinner(parent, android.R.layout.simple_spinner_item, parent.btnFS(18));
		noCH = new MyAdapterSpinner(parent, android.R.layout.simple_spinner_item, parent.btnFS(18));
		inCHSP = new Spinner(parent, Spinner.MODE_DIALOG);
		choiceSP = new Spinner(parent, Spinner.MODE_DIALOG);
		outCHSP = new Spinner(parent, Spinner.MODE_DIALOG);
		noCHSP = new Spinner(parent, Spinner.MODE_DIALOG);
		inCHSP.setAdapter(inCH);
		choiceSP.setAdapter(choice);
		outCHSP.setAdapter(outCH);
		noCHSP.setAdapter(noCH);
		this.vi = vi;
		inCHSP.setOnItemSelectedListener(this);
		initCHs();
		// Prefill: a stored out count for this customer and product becomes the starting value of
		// both the in and the out field, so a stored "7" shows In 7 and Out 7.
		if (custOutsAll != null && custOutsAll.get(parent.getSelectedCustomer().getID()) != null) {

			custOuts = (HashMap) custOutsAll.get(parent.getSelectedCustomer().getID());
			if (custOuts != null) {
				String in = (String) custOuts.get(prod.getID());
				if (in != null) {
					inFld.setText(in);
					outFld.setText(in);
				}
			}
		}

		noFld.setOnClickListener(this);
		outFld.setOnClickListener(this);
		inFld.setOnClickListener(this);

		Button okBtn = new Button(parent);
		okBtn.setText(parent.getStringR(R.string.ok));
		okBtn.getBackground().setColorFilter(new LightingColorFilter(Color.parseColor("#61FF6B"), 0));
		okBtn.setWidth(parent.scale(100));
		Button commBtn = new Button(parent);
		okBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
		commBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
		commBtn.setText(parent.getStringR(R.string.comment));
		TableLayout btnPanel = new TableLayout(parent);
		btnPanel.setStretchAllColumns(true);
		TableRow buttonRow = new TableRow(parent);
		btnPanel.addView(buttonRow);
		btnPanel.setOrientation(LinearLayout.HORIZONTAL);
		btnPanel.setGravity(Gravity.CENTER);
		buttonRow.addView(commBtn);
		buttonRow.addView(okBtn);
		commBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setComm();
			}
		});
		okBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Save errors are only printed; the dialog is dismissed in every case.
				try {
					saveInfo();
					if (isSaveDeal()) {
						getConc().superVisor.saveInfo();
						getConc().prodList.updateList();
					} else
						getParent().superVisor.end();
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				dismiss();
			}
		});

		TableLayout p2 = new TableLayout(parent);
		p2.setStretchAllColumns(true);
		TableRow r1 = new TableRow(parent);
		TableRow r2 = new TableRow(parent);
		TableRow r3 = new TableRow(parent);

		r1.addView(inFld);
		r2.addView(outFld);
		r3.addView(noFld);

		p2.addView(r1);
		p2.addView(r2);
		p2.addView(r3);

		TableLayout p1 = new TableLayout(parent);
		p1.setStretchAllColumns(true);
		TableRow topRow = new TableRow(parent);
		p1.addView(topRow);

		oosButton = new Button(parent);
		oosButton.setWidth(parent.scale(80));
		oosButton.setText("OOS");
		oosButton.setTypeface(Typeface.DEFAULT_BOLD);
		oosButton.setTextColor(Color.parseColor("#017C00"));
		oosButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The state lives in the text colour: saveInfo records col=1 when it is red. A
				// click on the green "OOS" marks the product out of stock (red "OK"), the next
				// click undoes it.
				if (oosButton.getText().equals("OOS")) {
					oosButton.setText("OK");
					oosButton.setTextColor(Color.RED);
				} else {
					oosButton.setTextColor(Color.parseColor("#017C00"));
					oosButton.setText("OOS");
				}
			}
		});
		topRow.addView(oosButton);

		listButton = new Button(parent);
		listButton.setWidth(parent.scale(80));
		listButton.setText("List");
		listButton.setTypeface(Typeface.DEFAULT_BOLD);
		listButton.setTextColor(Color.RED);
		// The start state comes from the parent's listing record: green "ToList" when the product
		// already has a listing, red "List" otherwise.
		if (parent.hasListing(null, prod.getID())) {
			listButton.setTextColor(Color.parseColor("#017C00"));
			listButton.setText("ToList");
		}
		listButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Three-state cycle: "List" or "OUTList" goes to green "ToList" and adds the
				// listing, while "ToList" goes to red "OUTList" and removes it. Each step replaces
				// the comment with a fixed text, and the listings are saved on the click itself,
				// not on OK.
				if (listButton.getText().equals("List")) {
					listButton.setTextColor(Color.parseColor("#017C00"));
					listButton.setText("ToList");
					setComment("TO THE LIST");
					getConc().addListing(null, getProd().getID());
				} else if (listButton.getText().equals("ToList")) {
					listButton.setTextColor(Color.RED);
					listButton.setText("OUTList");
					setComment("OUT OF LIST");
					getConc().remListing(null, getProd().getID());
				} else if (listButton.getText().equals("OUTList")) {
					listButton.setTextColor(Color.parseColor("#017C00"));
					listButton.setText("ToList");
					setComment("TO THE LIST");
					getConc().addListing(null, getProd().getID());
				}
				getConc().saveListing();
			}
		});
		topRow.addView(listButton);

		panel.addView(p1);
		panel.addView(p2);
		panel.addView(getPad());
		panel.addView(btnPanel);

	}

	private void initCHs() {
		inCH.add("");
		noCH.add("");
		outCH.add("");
		for (int i = 0; i < 100; i++) {
			inCH.add(i + "");
			outCH.add(i + "");
			noCH.add(i + "");
		}
	}

	/**
	 * Reuses the dialog for another product. It clears the price, the campaign box, the counts and
	 * the comment, resets the OOS button to green "OOS", derives the List state again and repeats
	 * the prefill. custOutsAll is kept, so out counts saved earlier through this dialog are found.
	 */
	public void setStuff(Product prod, String custcomm, SupervisorInfo vi) {
		this.custcomm = custcomm;
		this.prod = prod;
		this.vi = vi;
		// Cleared so a map left over from the previous customer is not reused; it is looked up
		// again below.
		custOuts = null;
		comment = null;
		priceField.setText("");
		campaign.setChecked(false);
		try {
			choiceSP.setSelection(0);
		} catch (Exception e) {
		}
		inFld.setText("");
		outFld.setText("");
		noFld.setText("");
		oosButton.setTextColor(Color.parseColor("#017C00"));
		oosButton.setText("OOS");
		listButton.setTextColor(Color.RED);
		listButton.setText("List");
		if (parent.hasListing(null, prod.getID())) {
			listButton.setTextColor(Color.parseColor("#017C00"));
			listButton.setText("ToList");
		}
		if (custOutsAll != null && custOutsAll.get(parent.getSelectedCustomer().getID()) != null) {

			custOuts = (HashMap) custOutsAll.get(parent.getSelectedCustomer().getID());
			if (custOuts != null) {
				String in = (String) custOuts.get(prod.getID());
				if (in != null) {
					inFld.setText(in);
					outFld.setText(in);
				}
			}
		}

	}

	/**
	 * Builds one "PAD" line from the form and records it in three places: the supervisor info, the
	 * customer, and the per-customer out map handed back to parent.superVisor. It then marks the
	 * customer's supervisor fill with the current time, and also under the product's discount
	 * group when there is one.
	 */
	private void saveInfo() throws Exception {
		if (vi == null)
			vi = new SupervisorInfo(parent.getAgent(), parent.getAgentname());
		Customer cust = parent.getSelectedCustomer();
		int col = 0;
		// The OOS state is read from the button colour: red means out of stock and is saved as col
		// 1, anything else as 0.
		if (oosButton.getCurrentTextColor() == Color.RED)
			col = 1;
		String custagent = null;
		String custagentname = null;
		int inint = 0;
		int outint = 0;
		int noint = 0;
		// A field that is empty or does not hold a whole number, such as "3.5" typed with the
		// pad's dot key, is saved as 0.
		try {
			inint = Integer.parseInt(inFld.getText());
		} catch (Exception e) {
		}
		try {
			outint = Integer.parseInt(outFld.getText());
		} catch (Exception e) {
		}
		try {
			noint = Integer.parseInt(noFld.getText());
		} catch (Exception e) {
		}
		// The customer's first main agent is used; if looking up its name throws, the agent id
		// doubles as the name. With no main agent both stay null.
		if (cust.getMainAgent() != null && cust.getMainAgent().size() > 0) {
			custagent = cust.getMainAgent().get(0);
			try {
				custagentname = parent.getAgents().get(custagent).getName();
			} catch (Exception e) {
				custagentname = custagent;
			}
		}

		// The in, out and not counts fill their own argument slots, the current time in
		// milliseconds goes in as a string, and the product group is then set as best-before.
		SuperVisorEvalLine line = new SuperVisorEvalLine((String) cust.getID(), Utils.enCode(cust.getName()), prod.getID(), Utils.enCode(prod.getName()),
				0, 0, 0, 0, 0, 0, 0, 0, 0, false, false, false, false, inint, outint, noint, 0, Utils.enCode(custcomm), Utils.enCode(getComment()),
				custagent, Utils.enCode(custagentname), -1, -1, "PAD", null, Calendar.getInstance().getTime().getTime() + "", col, 0, 0);
		line.setBestBefore(prod.getGroup());
		vi.addSuperVisorEvalLine(line);
		getConc().entered = true;
		cust.addSVLine(line);
		// The maps are created on first use so the count can be stored even when the supervisor
		// had no outs yet. The raw Out text is stored, so an empty field is kept as empty text.
		if(custOuts == null )custOuts = new HashMap();
		if(custOutsAll == null)custOutsAll = new HashMap();
		custOuts.put(prod.getID(), outFld.getText());
		custOutsAll.put(cust.getID(), custOuts);
		parent.superVisor.setOuts(custOutsAll);

		parent.getSelectedCustomer().setSuperVisorFill(false);
		parent.superVisorFill.put((String) cust.getID(), new Date());
		if (prod.getDiscgroup() != null)
			parent.superVisorFilledByID.put((String) cust.getID() + prod.getDiscgroup(), new Date().getTime());
	}

	/**
	 * Builds the keypad as three table rows: 1 to 4, 5 to 8, then 9, dot, 0 and the red C key. The
	 * loop adds 9 to row three before i equal to 10 adds the dot and the 0, which gives that
	 * order. Digit labels are padded with spaces, and onClick trims them before appending.
	 */
	public View getPad() {
		TableLayout p1 = new TableLayout(parent);
		TableRow r1 = new TableRow(parent);
		TableRow r2 = new TableRow(parent);
		TableRow r3 = new TableRow(parent);
		p1.addView(r1);
		p1.addView(r2);
		p1.addView(r3);
		Button d = new Button(parent);
		d.setText(".");
		for (int i = 1; i < 11; i++) {
			Button b = new Button(parent);
			b.setText(" ");
			b.setOnClickListener(this);
			if (i < 10) {
				b.setText("   " + String.valueOf(i) + "   ");
				if (i < 5)
					r1.addView(b);
				if (i > 4 && i < 9)
					r2.addView(b);
				if (i > 8)
					r3.addView(b);
			} else if (i == 10) {
				b.setText("0");
				r3.addView(d);
				r3.addView(b);
			}
		}
		d.setOnClickListener(this);
		Button v = new Button(parent);
		v.setText("C");
		v.setTextColor(Color.RED);
		v.setOnClickListener(this);
		r3.addView(v);
		r1.setGravity(Gravity.CENTER_HORIZONTAL);
		r2.setGravity(Gravity.CENTER_HORIZONTAL);
		r3.setGravity(Gravity.CENTER_HORIZONTAL);
		return p1;
	}

	public SalesModule getParent() {
		return parent;
	}

	public void setParent(SalesModule parent) {
		this.parent = parent;
	}

	public boolean isSaveDeal() {
		return saveDeal;
	}

	public void setSaveDeal(boolean saveDeal) {
		this.saveDeal = saveDeal;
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

	public Product getProd() {
		return prod;
	}

	public void setProd(Product prod) {
		this.prod = prod;
	}

	/**
	 * Opens a text dialog for the comment, with the keyboard toggled open. OK hides the keyboard
	 * and stores the typed text as the comment; Cancel closes the dialog and toggles the keyboard.
	 */
	private void setComm() {
		final TextDialog tt = new TextDialog(getPar(), false, false, true, "", 0, false, false, false);
		Button comOKBtn = tt.getOkBtn();
		Button canCOMBtn = tt.getCanBtn();
		canCOMBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tt.dismiss();
				Utils.toggleKeyboard(parent);
			}
		});
		comOKBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Utils.hideKeyboard(getPar());
				tt.remTextChoice();
				setComment(tt.getText());
				tt.dismiss();
			}
		});
		tt.remInfo();
		tt.show();
		Utils.toggleKeyboard(getPar());
	}

	public SalesModule getPar() {
		return parent;
	}

	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
	}

	public void onNothingSelected(AdapterView<?> parent) {
	}

	/**
	 * Any key label other than "C" is trimmed and appended to the focused count field, so with In
	 * showing "1" the "   2   " key makes it "12". "C" empties the focused field. When no count
	 * field has focus, a key changes nothing.
	 */
	@Override
	public void onClick(View view) {
		String ll = ((Button) view).getText().toString();
		if (!ll.equals("C")) {
			if (noFld.hasFocus())
				noFld.setText(noFld.getText().trim() + ll.trim());
			if (inFld.hasFocus())
				inFld.setText(inFld.getText().trim() + ll.trim());
			if (outFld.hasFocus())
				outFld.setText(outFld.getText().trim() + ll.trim());
		} else {
			if (noFld.hasFocus())
				noFld.setText("");
			if (inFld.hasFocus())
				inFld.setText("");
			if (outFld.hasFocus())
				outFld.setText("");
		}
	}
}
