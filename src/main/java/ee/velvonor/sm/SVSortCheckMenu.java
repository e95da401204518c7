/*
 * Shows a supervisor sort-check dialog in which a spinner choice and an optional comment become
 * one evaluation line for the selected customer and product. The constructor builds the spinner, a
 * comment button and an OK button. The comment button opens a text dialog whose result is kept in
 * the comment field. OK runs saveInfo, which reads the spinner position and the comment, appends
 * the line to the supervisor info and to the customer, and stamps the parent's fill maps. After a
 * successful save, the parent's supervisor session is ended and the dialog closes.
 */
package ee.velvonor.sm;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

public class SVSortCheckMenu extends Dialog {
	private Vector indexPointer = new Vector();

	private static final long serialVersionUID = 1L;

	private SalesModule parent = null;

	private Product prod = null;

	private String comment = null;

	private String custcomm = null;

	private Spinner sortSpinner = null;

	private ArrayAdapter sortAdapter = null;

	/**
	 * Receives the evaluation lines; when the constructor is given null, saveInfo creates one for
	 * the parent's agent on the first save.
	 */
	private SupervisorInfo supervisorInfo = null;

	@SuppressWarnings("unchecked")
	public SVSortCheckMenu(SalesModule parent, Product prod, final SuperVisorDialog sv, SupervisorInfo supervisorInfo) {
		super(parent);
		this.supervisorInfo=supervisorInfo;
		this.parent = parent;
		this.prod = prod;
		sortSpinner = new Spinner(parent, Spinner.MODE_DIALOG);

		sortAdapter = new ArrayAdapter<CharSequence>(parent, android.R.layout.simple_spinner_item);
		((TextView) findViewById(android.R.id.title)).setSingleLine(false);

		// first entry means "yes", the rest are the values 1..30
		sortAdapter.add("Jah");
		// Adapter positions 1 to 30 hold the labels 1 to 30, so a selected position equals its
		// numeric value.
		for (int i = 1; i < 31; i++) {
			sortAdapter.add(i + "");
			indexPointer.addElement("i");
		}

		sortSpinner.setAdapter(sortAdapter);

		LinearLayout l = new LinearLayout(parent);
		l.setOrientation(LinearLayout.VERTICAL);
		this.setContentView(l);

		Button okBtn = new Button(parent);
		okBtn.setText(parent.getStringR(R.string.ok));
		okBtn.getBackground().setColorFilter(new LightingColorFilter(Color.parseColor("#61FF6B"), 0));
		okBtn.setWidth(parent.scale(100));

		Button commBtn = new Button(parent);
		okBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
		commBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
		commBtn.setText(parent.getStringR(R.string.comment));
		TableLayout butlayout2 = new TableLayout(parent);
		butlayout2.setStretchAllColumns(true);
		TableRow layout2 = new TableRow(parent);
		butlayout2.addView(layout2);
		butlayout2.setOrientation(TableLayout.HORIZONTAL);
		butlayout2.setGravity(Gravity.CENTER);

		layout2.addView(commBtn);
		layout2.addView(okBtn);

		l.addView(butlayout2);

		l.addView(sortSpinner);

		commBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setComm();
			}
		});

		okBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// If saveInfo throws, the error is shown and the dialog stays open so that OK can be
				// pressed again.
				try {
					saveInfo();
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(parent, e.toString(), Toast.LENGTH_LONG).show();
					return;
				}
				// A failure while ending the supervisor session is only logged; the line is
				// already saved at this point, so the dialog still closes.
				try {
					getConc().superVisor.end();
				} catch (Exception e) {
					e.printStackTrace();
				}
				dismiss();
			}
		});

	}

	private void saveInfo() throws Exception {

		if (supervisorInfo == null)
			supervisorInfo = new SupervisorInfo(parent.getAgent(), parent.getAgentname());

		Customer cust = parent.getSelectedCustomer();

		double price = 0.0;

		String custagent = null;
		String custagentname = null;
		// The first main agent, if any, is recorded with its display name; if the name lookup
		// throws, the agent ID is used as the name.
		if (cust.getMainAgent() != null && cust.getMainAgent().size() > 0) {
			custagent = cust.getMainAgent().get(0);
			try {
				custagentname = parent.getAgents().get(custagent).getName();
			} catch (Exception e) {
				custagentname = custagent;
			}
		}

		// Nothing is written when no position is selected; choosing "7" gives position 7 and
		// stores 7, while the first entry gives position 0 and stores -1.
		int res = sortSpinner.getSelectedItemPosition();
		System.out.println(res);
		if (res != Spinner.INVALID_POSITION) {
			// position 0 ("yes") is stored as -1
			if (res == 0)
				res = -1;
			// Most numeric and flag arguments are fixed; only the customer, product, selection,
			// the two comments, the agent and the timestamp vary per save, and the line is tagged
			// SORTCHECK with the current epoch milliseconds as a decimal string.
			SuperVisorEvalLine line = new SuperVisorEvalLine(
					(String) cust.getID(),
					Utils.enCode(cust.getName()),
					prod.getID(),
					Utils.enCode(prod.getName()),
					price,
					res,
					0,
					0,
					0,0,0,0,0,
					false,
					false,
					false,
					true,
					0,
					0.0,
					0.0,
					0.0,
					Utils.enCode(custcomm),
					Utils.enCode(getComment()),
					custagent,
					Utils.enCode(custagentname),
					-1

					, -1,
					"SORTCHECK", null, Calendar.getInstance().getTime().getTime()+"",
					0,0,0);
			line.setBestBefore(prod.getGroup());
			supervisorInfo.addSuperVisorEvalLine(line);
			// Marks the parent as having entered data, then attaches the same line object to the
			// customer and clears the customer's supervisor-fill flag.
			getConc().entered = true;
			cust.addSVLine(line);
			parent.getSelectedCustomer().setSuperVisorFill(false);
			// The per-group stamp is keyed by customer ID followed by discount group (customer
			// "C1" and group "G2" give "C1G2") and holds epoch milliseconds, while the
			// per-customer stamp holds a Date.
			if (prod.getDiscgroup() != null) {
				parent.superVisorFilledByID.put((String) cust.getID() + prod.getDiscgroup(), new Date().getTime());
			}
			parent.superVisorFill.put((String) cust.getID(), new Date());
		}
	}

	/**
	 * Opens a text dialog for the free comment; its OK stores the text into comment, which
	 * saveInfo reads on the next save, and both the OK and cancel paths toggle the soft keyboard
	 * after closing.
	 */
	private void setComm() {
		final TextDialog tt = new TextDialog(getPar(), false, false, true, "", 0, false, false, false);
		Button comOKBtn = tt.getOkBtn();
		Button canCOMBtn = tt.getCanBtn();

		canCOMBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				tt.dismiss();
				Utils.toggleKeyboard(parent);
			}
		});
		comOKBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				tt.remTextChoice();
				setComment(tt.getText());
				tt.dismiss();

				InputMethodManager mgr = (InputMethodManager) parent.getSystemService(Context.INPUT_METHOD_SERVICE);
				mgr.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);

			}
		});
		tt.remInfo();
		tt.show();
		// Forces the soft keyboard up once the text dialog is showing.
		InputMethodManager mgr = (InputMethodManager) parent.getSystemService(Context.INPUT_METHOD_SERVICE);
		mgr.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);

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
	 * Returns the same SalesModule as getPar; saveInfo and the OK handler reach the supervisor
	 * session and the entered flag through it.
	 */
	public SalesModule getConc() {
		return parent;
	}

	/**
	 * Replaces the module that later saves and the comment dialog use.
	 */
	public void setParent(SalesModule parent) {
		this.parent = parent;
	}

}
