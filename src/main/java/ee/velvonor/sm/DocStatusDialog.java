/*
 * Lets the user choose a document type for the current customer: order, waybill, offer, expense,
 * credit bill or loyalty. On OK the choice is turned into the Customer's use flags and the order
 * module's waybill flag, and the displayed label is appended to the client info text. A
 * "docstatus.default" property can preselect expense or offer; in that case the matching flags are
 * set as soon as the dialog is built. Choosing offer opens a second dialog that collects email
 * addresses, stores a valid one on the customer and saves it as a contact. Pressing back with
 * offer selected sets the offer flag again.
 */
package ee.velvonor.sm;

import android.app.Dialog;
import android.graphics.Color;
import android.text.Html;
import android.text.util.Linkify;
import android.util.TypedValue;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;

import java.util.StringTokenizer;
import java.util.Vector;

/** Dialog for selecting the document status. */
public class DocStatusDialog extends Dialog {

	private static final long serialVersionUID = 1L;
	private Spinner choiceSP = null;

	private SalesModule conc = null;
	private Customer cust = null;

	private Button okBtn = null;

	/**
	 * Parallel to the spinner adapter; each position holds the key that the OK handler compares
	 * against.
	 */
	private Vector indexPointer = new Vector<>();

	/** Constructs the document status dialog.
	 * @param parent Parent activity
	 */
	public DocStatusDialog(final SalesModule parent) {
		super(parent);

		this.conc = parent;
		if (parent.isTablet) {
			setTitle(Html.fromHtml("<big><big><big>" + parent.getStringR(R.string.docstatus) + "</big></big></big>"));
		} else {
			setTitle(parent.getStringR(R.string.docstatus));
		}

		LinearLayout panel = new LinearLayout(parent);
		panel.setOrientation(LinearLayout.VERTICAL);

		setContentView(panel);

		okBtn = new Button(parent);
		okBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
		okBtn.setText(parent.getStringR(R.string.ok));

		TableLayout btnPanel = new TableLayout(conc);
		btnPanel.setStretchAllColumns(true);

		TableRow buttonRow = new TableRow(conc);
		btnPanel.addView(buttonRow);

		buttonRow.addView(okBtn);

		panel.addView(btnPanel);

		// The customer is fetched by the current id when the dialog is built. The OK handler
		// fetches it again when clicked.
		cust = (Customer) conc.getKliendid().get(conc.getCustID());

		choiceSP = new Spinner(conc, Spinner.MODE_DIALOG);

		final ArrayAdapter<String> choice = new MyAdapterSpinner(conc, android.R.layout.simple_spinner_item, parent.btnFS(18));
		choiceSP.setAdapter(choice);

		// add choice fields

		indexPointer.addElement("order"); choice.add(Utils.firstToUpperCase(conc.getStringR(R.string.orderstr)));
		// Keys and labels are added in pairs: 0 order, 1 waybill, 2 offer, 3 expense, 4 credit, 5
		// loyal. The fixed positions 3 and 2 used below depend on this order.
		indexPointer.addElement("waybill"); choice.add(Utils.firstToUpperCase(conc.getStringR(R.string.waybill))); 
		indexPointer.addElement("offer");	choice.add(conc.getStringR(R.string.offer));
		indexPointer.addElement("expense"); choice.add(conc.getStringR(R.string.forexpense));
		
		indexPointer.addElement("credit"); choice.add(conc.getStringR(R.string.creditbill));

		indexPointer.addElement("loyal"); choice.add(conc.getStringR(R.string.loyaltyprogram));

		// Order is the default choice unless the property below picks another.
		choiceSP.setSelection(0);

		String defa = conc.getProperties().getProperty("docstatus.default");
		// Any property value other than "expense" or "offer" leaves order selected and changes no
		// flags.
		if (defa != null) {
			if (defa.equals("expense")) {
				choiceSP.setSelection(3);
				cust.setUseExpense(true);
				cust.setUseLoyalty(false);
				cust.setUseOffer(false);
				cust.setUseWaybill(false);
			}
			if (defa.equals("offer")) {
				choiceSP.setSelection(2);
				cust.setUseOffer(true);
				cust.setUseLoyalty(false);
				cust.setUseExpense(false);
				cust.setUseWaybill(false);
			}
		}

		panel.addView(choiceSP);

		okBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Customer cust = (Customer) conc.getKliendid().get(conc.getCustID());

				String result = (String) indexPointer.elementAt(choiceSP.getSelectedItemPosition());

				// Reset on every OK, so only the waybill choice leaves it true.
				conc.ordModule.setWaybill(false);

				// Choosing order matches none of these branches, so the customer's use flags keep
				// their earlier values. Credit goes to setCreditBillStatus, and no use flags are
				// changed here.
				if (result.equals("offer")) {
					cust.setUseOffer(true);
					cust.setUseLoyalty(false);
					cust.setUseExpense(false);
					cust.setUseWaybill(false);

					// The email dialog is only shown here; this handler carries on and dismisses
					// the status dialog without waiting for it.
					askForEmail();

				}
				if (result.equals("credit")) {
					conc.setCreditBillStatus(cust);

				}
				if (result.equals("loyal")) {
					cust.setUseLoyalty(true);
					cust.setUseExpense(false);
					cust.setUseOffer(false);
					cust.setUseWaybill(false);

				}
				if (result.equals("expense")) {
					cust.setUseExpense(true);
					cust.setUseLoyalty(false);
					cust.setUseOffer(false);
					cust.setUseWaybill(false);

				}
				if (result.equals("waybill")) {
					cust.setUseExpense(false);
					cust.setUseLoyalty(false);
					cust.setUseOffer(false);
					cust.setUseWaybill(true);
					
					conc.ordModule.setWaybill(true);

				}

				// Appends the spinner's visible label, not the internal key.
				conc.cliInfo2.setText(conc.cliInfo2.getText() + conc.addLF(conc.cliInfo2.getText()) + conc.getStringR(R.string.selected)
						+ ": " + choiceSP.getSelectedItem());
				LinkifyOwn.addLinks(conc.cliInfo2, Linkify.ALL, conc);
				conc.cliInfo2.setLinkTextColor(Color.parseColor("#1DC8D1")); // link text color

				dismiss();

			}
		});
	}

	/**
	 * Takes one or more addresses separated by ";" or ",". Each valid address is saved as a
	 * contact for the selected customer and set as its offer email, so the last valid one is the
	 * one that stays.
	 */
	private void askForEmail() {
		final EnterText et = new EnterText(conc, R.string.enteremail, false, false, true, true, false);
		et.show();

		et.getOkBtn().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String email = et.getText();

				if (email.endsWith(";")) {
					email = email.substring(0, email.length() - 1);
				}
				if (email.endsWith(";") || email.endsWith(",")) {
					email = email.substring(0, email.length() - 1);
				}
				String sep = ";";
				// Any comma switches the whole string to comma splitting, so "a;b,c" splits only
				// at the comma.
				if(email.contains(",")){
					sep = ",";
				}
				StringTokenizer st = new StringTokenizer(email, sep);

				while (st.hasMoreTokens()) {
					String tok = st.nextToken();

					// An invalid token sets an error status, but the loop still goes on to the
					// next token.
					if (Utils.validEmail(tok)) {
						conc.getSelectedCustomer().setOfferEmail(tok);
						conc.getSelectedCustomer().setOfferPictures(et.pictCB.isChecked());
						// The whole entered string is appended once for each valid token, with
						// each ";" turned into a line break and an indent.
						conc.cliInfo2.setText(conc.cliInfo2.getText() + conc.addLF(conc.cliInfo2.getText()) + conc.getStringR(R.string.selected) + ": "
								+ email.replaceAll(";", "\n      "));
						LinkifyOwn.addLinks(conc.cliInfo2, Linkify.ALL, conc);
						conc.cliInfo2.setLinkTextColor(Color.parseColor("#1DC8D1")); // link text color

						// The address is placed in two fields of the contact, which is tied to the
						// customer id as a string.
						ContactPerson pers = new ContactPerson(null, tok, null, tok, null, null, null, conc.getSelectedCustomer().getID() + "");

						Utils.saveContact(pers, conc.getSelectedCustomer().getID() + "", conc);

						et.dismiss();
					} else {
						conc.setStatus(R.string.errorentering);
					}
					// The email cursor close is tried on each pass, and any exception is ignored.
					try {
						et.textView.emailCursor.close();
					} catch (Exception e) {
						// not real issue
					}
				}
				// Closes the email dialog after the loop, even when no token was valid.
				et.dismiss();
			}
		});

	}

	@Override
	public void onBackPressed() {
		// If offer is selected when back is pressed, only the offer flag is set: other flags are
		// not cleared, and no email is asked for.
		if (((String) indexPointer.elementAt(choiceSP.getSelectedItemPosition())).equals("offer")) {
			((Customer) conc.getKliendid().get(conc.getCustID())).setUseOffer(true);
		}
		super.onBackPressed();
	}
}
