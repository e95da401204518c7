/*
 * Builds and runs a dialog that records a "sell spot" check of one product at the currently
 * selected customer: a share spinner holding the values 0 to 100, a planogram checkbox, a zone
 * spinner (A, B or C) and an optional free-text comment. Pressing OK turns these into one
 * evaluation line with saveInfo, adds it to the supervisor info and to the customer, marks the
 * parent's fill maps, and then calls end() on the parent's superVisor. setStuff lets one dialog
 * instance be reused for another product and clears the comment left from the last entry.
 */
package ee.velvonor.sm;

import android.app.Dialog;
import android.graphics.LightingColorFilter;
import android.text.Html;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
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
import java.util.Vector;

public class SVSellSpotDialog extends Dialog {

	private static final long serialVersionUID = 1L;

	/**
	 * Holds the same strings as the share spinner, in the same order, so position i holds the text
	 * of i.
	 */
	private Vector indexPointer = new Vector();

	private Spinner choiceSP = null;
	private Spinner zoneCHSP = null;
	private ArrayAdapter choice = null;
	private ArrayAdapter zoneCH = null;
	private TextView zoneLabel = null;
	private TextView planoLabel = null;
	private CheckBox planoCB = null;
	private TextView shareLabel = null;
	private SalesModule parent = null;
	private Product prod = null;
	private String comment = null;
	private String custcomm = null;
	private SupervisorInfo vi = null;

	public SVSellSpotDialog(final SalesModule p, Product pr, String cc, SupervisorInfo info) {
		super(p);
		this.parent = p;
		this.custcomm = cc;
		this.prod = pr;

		// On tablets the title is enlarged by nesting three big tags.
		if (p.isTablet) {
			setTitle(Html.fromHtml("<big><big><big>" + p.getStringR(R.string.sellspot) + "</big></big></big>"));
		} else {
			setTitle(p.getStringR(R.string.sellspot));
		}
		((TextView) findViewById(android.R.id.title)).setSingleLine(false);

		LinearLayout panel = new LinearLayout(p);
		panel.setOrientation(LinearLayout.VERTICAL);
		setContentView(panel);
		this.vi = info;

		choiceSP = new Spinner(p, Spinner.MODE_DIALOG);
		zoneCHSP = new Spinner(p, Spinner.MODE_DIALOG);

		choice = new MyAdapterSpinner(p, android.R.layout.simple_spinner_item, p.btnFS(18));
		choiceSP.setAdapter(choice);

		zoneCH = new MyAdapterSpinner(p, android.R.layout.simple_spinner_item, p.btnFS(18));
		zoneCHSP.setAdapter(zoneCH);

		zoneLabel = new TextView(p);
		planoLabel = new TextView(p);
		planoCB = new CheckBox(p);
		shareLabel = new TextView(p);
		zoneLabel.setText(p.getStringR(R.string.zone));
		planoLabel.setText(p.getStringR(R.string.planogram));
		try {
			shareLabel.setText(p.getStringR(R.string.share));
		} catch (Exception e2) {
			e2.printStackTrace();
		}

		Button okBtn = new Button(p);
		okBtn.setText(p.getStringR(R.string.ok));
		// The filter multiplies the background's colour channels by this mask and adds nothing,
		// which tints the OK button.
		okBtn.getBackground().setColorFilter(new LightingColorFilter(0xFF61FF6B, 0x000000));
		okBtn.setWidth(p.scale(100));

		Button commBtn = new Button(p);
		okBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
		commBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
		commBtn.setText(p.getStringR(R.string.comment));

		TableLayout btnPanel = new TableLayout(p);
		btnPanel.setStretchAllColumns(true);
		TableRow row = new TableRow(p);
		btnPanel.addView(row);

		btnPanel.setOrientation(TableLayout.HORIZONTAL);
		btnPanel.setGravity(Gravity.CENTER);

		row.addView(commBtn);
		row.addView(okBtn);

		panel.addView(btnPanel);

		commBtn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				setComm();
			}
		});

		okBtn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				// If saveInfo throws, end() is skipped, yet the dialog still closes.
				try {
					saveInfo();
					getConc().superVisor.end();
				} catch (Exception e) {
					e.printStackTrace();
				}
				dismiss();
			}
		});

		// Together the two loops add "0" through "100", which is 101 entries, so a spinner
		// position equals its value; saveInfo parses the selected text back with parseInt.
		try {
			for (int i = 0; i < 20; i++) {
				choice.add("" + i);
				indexPointer.addElement("" + i);
			}
			for (int i = 20; i < 101; i++) {
				choice.add("" + i);
				indexPointer.addElement("" + i);
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		// Positions 0, 1 and 2 stand for A, B and C, and saveInfo stores the position rather than
		// the letter.
		zoneCH.add("A");
		zoneCH.add("B");
		zoneCH.add("C");

		LinearLayout zonePanel = new LinearLayout(p);
		zonePanel.setGravity(Gravity.CENTER_HORIZONTAL);
		zonePanel.addView(zoneLabel);
		zonePanel.addView(zoneCHSP);

		LinearLayout cdPanel = new LinearLayout(p);
		cdPanel.setGravity(Gravity.CENTER_HORIZONTAL);
		cdPanel.addView(shareLabel);
		cdPanel.addView(choiceSP);

		// Rows appear top to bottom as buttons, share, planogram, then zone, because the button
		// panel was added first.
		panel.addView(cdPanel);

		LinearLayout amPan = new LinearLayout(p);
		amPan.setGravity(Gravity.CENTER_HORIZONTAL);
		amPan.addView(planoLabel);
		amPan.addView(planoCB);

		panel.addView(amPan);

		panel.addView(zonePanel);

	}

	/**
	 * Needs a selected customer and a non-null prod, since both are dereferenced with no check; a
	 * SupervisorInfo is created for the parent's agent only when none was given.
	 */
	private void saveInfo() throws Exception {
		if (vi == null) {
			vi = new SupervisorInfo(parent.getAgent(), parent.getAgentname());
		}
		Customer cust = parent.getSelectedCustomer();
		String custagent = null;
		String custagentname = null;
		if (cust.getMainAgent() != null) {
			if (cust.getMainAgent().size() > 0) {
				// Only the first main agent counts; when the list is null or empty, agent and name
				// stay null.
				custagent = cust.getMainAgent().get(0);
				try {
					custagentname = parent.getAgents().get(custagent).getName();
				} catch (Exception e) {
					// If the agent lookup fails, the agent id is used as its name.
					custagentname = custagent;
				}
			}
		}

		int planores = 0;
		if (planoCB.isChecked()) {
			planores = 1;
		}
		// The line is typed "SELLSPOT" and stamped with the current time in milliseconds as a
		// string; picking zone B, a ticked planogram and share "35" ends in the last three
		// arguments 1, 1 and 35.
		SuperVisorEvalLine line = new SuperVisorEvalLine((String) cust.getID(), Utils.enCode(cust.getName()),
				prod.getID(), Utils.enCode(prod.getName()), -1.0, 0.0, 0.0, 0.0, 0, 0, 0, 0, 0, false, true, false,
				false, 0.0, 0.0, 0.0, 0.0, Utils.enCode(custcomm), Utils.enCode(getComment()),
				custagent, Utils.enCode(custagentname), -1, -1, "SELLSPOT", null, new Long(Calendar.getInstance().getTime().getTime()).toString(), 
				zoneCHSP.getSelectedItemPosition(), planores, Integer.parseInt(choiceSP.getSelectedItem().toString()));
		line.setBestBefore(prod.getGroup());
		vi.addSuperVisorEvalLine(line);
		getConc().entered = true;
		cust.addSVLine(line);		
		// superVisorFill is keyed by customer id alone, while the second map joins the customer id
		// and the discount group, so customer "C1" with group "G2" gives key "C1G2"; that entry is
		// skipped when the product has no discount group.
		parent.superVisorFill.put((String)cust.getID(), new Date());
		if (prod.getDiscgroup() != null)
			parent.superVisorFilledByID.put(cust.getID() + prod.getDiscgroup(), new Date().getTime());
		parent.getSelectedCustomer().setSuperVisorFill(false);
	}

	/**
	 * Resets comment to null so the next sell spot does not carry over the previous comment.
	 */
	public void setStuff(Product pp, String x, SupervisorInfo info) {
		this.custcomm = x;
		this.prod = pp;
		this.vi = info;
		comment = null;
	}

	/**
	 * Opens a text dialog whose OK stores its text as this dialog's comment; the keyboard is
	 * toggled once when it opens and once more by either button when it closes.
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
				Utils.toggleKeyboard(parent);
			}
		});
		tt.remInfo();
		tt.show();
		Utils.toggleKeyboard(parent);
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
	 * Returns the same SalesModule as getPar; the OK handler and saveInfo use it to reach
	 * superVisor and the entered flag.
	 */
	public SalesModule getConc() {

		return parent;
	}

}
