/*
 * Shows a supervisor form where a percentage from 0 to 100 is picked for one product at the
 * selected customer, with an optional comment. OK builds a "PERCENT" SuperVisorEvalLine carrying
 * the picked value and adds it to the supervisor info and the customer. It then marks the
 * customer's supervisor fill time, ends the supervisor session and dismisses the dialog.
 */
package ee.velvonor.sm;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.text.Html;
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

import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

public class SVPercentDialog extends Dialog {
	private static final long serialVersionUID = 1L;
	private Vector indexPointer = new Vector();
	private Spinner choiceSP = null;
	private ArrayAdapter choice = null;
	private TextView amountLabel = null;
	private SalesModule parent = null;
	private Product prod = null;
	private String comment = null;
	private String custcomm = null;
	private SupervisorInfo vi = null;

	public SVPercentDialog(SalesModule parent, Product prod, int mustbe, int ideal, String custcomm, SuperVisorEvalLine line, SupervisorInfo vi) {
		super(parent);
		this.parent = parent;
		this.vi = vi;
		this.custcomm = custcomm;
		this.prod = prod;
		if (parent.isTablet)
			setTitle(Html.fromHtml("<big><big><big>Percent %</big></big></big>"));
		else
			setTitle("Percent %");
		((TextView) findViewById(android.R.id.title)).setSingleLine(false);
		LinearLayout panel = new LinearLayout(parent);
		panel.setOrientation(LinearLayout.VERTICAL);
		choiceSP = new Spinner(parent, Spinner.MODE_DIALOG);
		choice = new MyAdapterSpinner(parent, android.R.layout.simple_spinner_item, parent.btnFS(18));
		choiceSP.setAdapter(choice);
		amountLabel = new TextView(parent);
		setContentView(panel);
		amountLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
		amountLabel.setText("%  ");
		Button okBtn = new Button(parent);
		okBtn.setText(parent.getStringR(R.string.ok));
		okBtn.getBackground().setColorFilter(new LightingColorFilter(Color.parseColor("#61FF6B"), 0));
		okBtn.setWidth(parent.scale(100));
		okBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
		Button commBtn = new Button(parent);
		commBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
		commBtn.setText(parent.getStringR(R.string.comment));
		TableLayout btnPanel = new TableLayout(parent);
		btnPanel.setStretchAllColumns(true);
		TableRow buttonRow = new TableRow(parent);
		btnPanel.addView(buttonRow);
		btnPanel.setOrientation(LinearLayout.HORIZONTAL);
		btnPanel.setGravity(Gravity.CENTER);
		buttonRow.addView(commBtn);
		buttonRow.addView(okBtn);
		// The button row is added before the picker row, so Comment and OK sit above the percent
		// choice.
		panel.addView(btnPanel);
		commBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setComm();
			}
		});
		okBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Save errors are only printed; when saveInfo throws, the session end is skipped,
				// but the dialog closes either way.
				try {
					saveInfo();
					getConc().superVisor.end();
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				dismiss();
			}
		});
		// Fills the picker with "0" to "100", 101 entries in all. With no choice made, the spinner
		// keeps its first entry, so 0 is saved.
		for (int i = 0; i < 101; i++) {
			choice.add(i + "");
			indexPointer.addElement("i");
		}
		LinearLayout nPanel = new LinearLayout(parent);
		nPanel.setGravity(Gravity.CENTER_HORIZONTAL);
		nPanel.addView(amountLabel);
		nPanel.addView(choiceSP);
		panel.addView(nPanel);
	}



	/**
	 * Unlike the pad form, this stores no counts and touches no out map. The selected text is
	 * parsed as a double, so "37" goes into the sixth constructor argument as 37.0, and the agent
	 * id goes in encoded.
	 */
	private void saveInfo() throws Exception {
		if(vi == null)vi = new SupervisorInfo(parent.getAgent(), parent.getAgentname());
		Customer cust = parent.getSelectedCustomer();
		String custagent = null;
		String custagentname = null;
		// The customer's first main agent is used; when the name lookup throws, the id stands in
		// for the name.
		if (cust.getMainAgent() != null && cust.getMainAgent().size() > 0) {
			custagent = cust.getMainAgent().get(0);
			try {
				custagentname = parent.getAgents().get(custagent).getName();
			} catch (Exception e) {
				custagentname = custagent;
			}
		}
		SuperVisorEvalLine line = new SuperVisorEvalLine((String) cust.getID(), Utils.enCode(cust.getName()), prod.getID(), Utils.enCode(prod.getName()),0,
				Double.valueOf(choiceSP.getSelectedItem().toString()), 0,0, 0, 0, 0, 0, 0, false, false, false, true, 0,0,0,0, 
			 Utils.enCode(custcomm),Utils.enCode(getComment()), Utils.enCode(custagent), Utils.enCode(custagentname), -1, 
			 -1, "PERCENT", null, Calendar.getInstance().getTime().getTime()+"", -1,-1,-1);
		line.setBestBefore(prod.getGroup());
		vi.addSuperVisorEvalLine(line);
		getConc().entered = true;
		cust.addSVLine(line);
		parent.getSelectedCustomer().setSuperVisorFill(false);
		parent.superVisorFill.put((String) cust.getID(), new Date());
		// The key is the customer id joined with the discount group, mapped to the current time in
		// milliseconds.
		if (prod.getDiscgroup() != null)
			parent.superVisorFilledByID.put((String) cust.getID() + prod.getDiscgroup(), new Date().getTime());
	}

	/**
	 * Opens a text dialog for the comment and toggles the soft keyboard with SHOW_FORCED once it
	 * shows. OK stores the typed text as the comment and toggles the keyboard again; Cancel closes
	 * the dialog and toggles it through Utils.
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
				((InputMethodManager) parent.getSystemService("input_method")).toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
			}
		});
		tt.remInfo();
		tt.show();
		((InputMethodManager) parent.getSystemService("input_method")).toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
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
}
