/*
 * Builds a dialog that lists contact persons in a spinner and, on OK, either writes the chosen
 * entry into a given TextView or records it on the selected customer, on that customer's order and
 * in the customer info text. The constructor fills the adapter and indexPointer in step, so
 * spinner position i always maps to indexPointer entry i, and getSelected reads through that
 * mapping when OK is pressed. Entry 0 is a placeholder; choosing it clears the customer's contact
 * person instead. Names come from the customer's extra info, or else from parent.contactPersons,
 * optionally filtered by position.
 */
package ee.velvonor.sm;

import android.app.Dialog;
import android.graphics.Color;
import android.text.Html;
import android.text.util.Linkify;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.Iterator;
import java.util.Vector;

public class ContactPersonDialog extends Dialog {
	private static final long serialVersionUID = 1L;
	/**
	 * Set to true as soon as any real person is added after the placeholder; stays false when the
	 * source lists are empty or nothing passes the filters.
	 */
	public boolean toShow = false;
	
	/**
	 * Runs parallel to the adapter: the placeholder text at index 0, then "id:name" strings, so
	 * the value saved differs from the name shown.
	 */
	private Vector indexPointer = new Vector();
	public Spinner choiceSP = null;
	private ArrayAdapter choice = null;
	private CheckBox fullDel = null;
		
	public ContactPersonDialog(final SalesModule parent, final boolean signatureSel, final TextView tw, String posFilter, String tekst1) {
		super(parent);
		String lab = parent.getStringR(R.string.contactperson);
		if (tekst1 != null)
			lab = tekst1;
		final String tekst2 = lab;
		if (parent.isTablet)
			setTitle(Html.fromHtml("<big><big><big>"+tekst2+"</big></big></big>"));
		else
			setTitle(tekst2);
		
		
		LinearLayout panel = new LinearLayout(parent);
		setContentView(panel);
		choiceSP = new Spinner(parent, Spinner.MODE_DIALOG); 		
		panel.setOrientation(LinearLayout.VERTICAL);
		choice = new MyAdapterSpinner(parent,android.R.layout.simple_spinner_item,parent.btnFS(18));
		choiceSP.setAdapter(choice);
			
		fullDel = new CheckBox(parent);
		fullDel.setText(R.string.fullshipmentonly);
		
		Button okBtn = new Button(parent);
		okBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
		okBtn.setText(parent.getStringR(R.string.ok));
		okBtn.setWidth(parent.scale(150));
		LinearLayout btnPanel = new LinearLayout(parent);
		btnPanel.setOrientation(LinearLayout.HORIZONTAL);
		btnPanel.setGravity(Gravity.CENTER);
        btnPanel.addView(okBtn);
         
		okBtn.setOnClickListener(
				new View.OnClickListener() { 
					public void onClick(View v) {
						// Compares with the same placeholder string added at index 0, so leaving
						// the spinner untouched takes the clearing branch.
						if (!getSelected().equals(parent.getString(R.string.choose)+" "+tekst2)) {
							if (signatureSel)
								tw.setText(getSelected());
							else {
								// Stores the "id:name" form, not the bare name shown in the
								// spinner.
								parent.getSelectedCustomer().contactPerson = getSelected();
								try {
									// The contact person and the optional full-delivery flag go
									// into the extras of the first order line of the customer's
									// order. Any exception here, such as from an order with no
									// lines, is ignored and the info text is still updated.
									if (parent.getOrder().getOrderForCustomer(""+parent.getSelectedCustomer().getID()) != null) {
										Order ord = parent.getOrder().getOrderForCustomer(""+parent.getSelectedCustomer().getID());
										((OrderLine)ord.getOrderLines().elementAt(0)).getExtras().put("contactPerson", getSelected());
										if (fullDel.isChecked()) {
											((OrderLine)ord.getOrderLines().elementAt(0)).getExtras().put("fullDelivery", "1");
										} 										
									}
								} catch (Exception e) {
								}
								
								// Everything from the first occurrence of the label onward is
								// replaced, so a second pick overwrites the earlier line instead
								// of adding another. With no label yet, the line is appended after
								// the separator from parent.addLF.
								String tekst = Utils.firstToUpperCase(tekst2)+": "+getSelectedItem()+" "+parent.getStringR(R.string.selected);
								if (parent.cliInfo2.getText().toString().indexOf(tekst2)!=-1) {
									parent.cliInfo2.setText(parent.cliInfo2.getText().toString().substring(0,parent.cliInfo2.getText().toString().indexOf(tekst2))+tekst );
								} else {
									parent.cliInfo2.setText(parent.cliInfo2.getText()+parent.addLF(parent.cliInfo2.getText())+tekst);
								}
								LinkifyOwn.addLinks(parent.cliInfo2,Linkify.ALL,parent);
								parent.cliInfo2.setLinkTextColor(Color.parseColor("#1DC8D1"));
								parent.setStatus(getSelectedItem());
							}							
						} else {
							// In signature mode, choosing the placeholder just closes the dialog
							// and leaves the TextView unchanged.
							if (!signatureSel) {
								parent.getSelectedCustomer().contactPerson = null;
								// The text is rewritten only when the label is already present;
								// the status shows the deletion either way.
								if (parent.cliInfo2.getText().toString().indexOf(tekst2)!=-1) {
									parent.cliInfo2.setText(parent.cliInfo2.getText().toString().substring(0,parent.cliInfo2.getText().toString().indexOf(tekst2))+" "+tekst2+": "+parent.getStringR(R.string.oosdeleted));
								}
								LinkifyOwn.addLinks(parent.cliInfo2,Linkify.ALL,parent);
								parent.cliInfo2.setLinkTextColor(Color.parseColor("#1DC8D1"));
								parent.setStatus(parent.getStringR(R.string.contactperson)+": "+parent.getStringR(R.string.oosdeleted));
							}
						}
						dismiss();
					}
				}
		);
		
		choice.add(parent.getString(R.string.choose)+" "+tekst2);
		indexPointer.addElement(parent.getString(R.string.choose)+" "+tekst2);
		
		// Extra-info responsible persons are used only outside signature mode. posFilter applies
		// only in the contactPersons branch and matches a substring of position, so a person
		// without a position never passes a filter.
		if (parent.getSelectedCustomer().getExtraInfo() != null && !signatureSel) {
			Iterator enumer= parent.getSelectedCustomer().getExtraInfo().iterator();
			while( enumer.hasNext() ) {
				CustomerInfo key=(CustomerInfo)enumer.next();
				if (key.getVastutajaPerson() != null && key.getVastutajaPerson().length() > 0) {
					choice.add(key.getVastutajaPerson());
					indexPointer.addElement(key.vastutajaID+":"+key.getVastutajaPerson());
					toShow = true;
				}
			}
		} else if (parent.contactPersons != null) {
			Iterator enumer= parent.contactPersons.iterator();
			while( enumer.hasNext() ) {
				ContactPerson key=(ContactPerson)enumer.next();
				if (key != null && key.name != null && key.name.length() > 0) {
					if (posFilter != null) {
						if (key.position != null && key.position.contains(posFilter)) {
							choice.add(key.name);
							indexPointer.addElement(key.id+":"+key.name);
							toShow = true;
						}
					} else {
						choice.add(key.name);
						indexPointer.addElement(key.id+":"+key.name);
						toShow = true;
					}
				}
			}
		}
		
		panel.addView(choiceSP);
		// The full-delivery box is read only in the customer branch, so it is left out for
		// signature selection.
		if (!signatureSel)
			panel.addView(fullDel);
		panel.addView(btnPanel);
	}

	/**
	 * Returns the indexPointer value for the current position: the placeholder text or "id:name".
	 */
	public String getSelected() {
		return ""+indexPointer.elementAt(choiceSP.getSelectedItemPosition());
	}
	
	public String getSelectedInd() {
		return ""+choiceSP.getSelectedItemPosition();
	}
	
	/**
	 * Returns the displayed name, which is used for the info line and the status.
	 */
	public String getSelectedItem() {
		return ""+choiceSP.getSelectedItem();
	}

}
