/*
 * Builds its form in code: the constructor picks the fields by mode, addField makes each
 * label-and-edit row, and onClick handles the three buttons. save reads the fields back and sends
 * them through conc.getNewServ(). A failure shows the exception message and keeps the dialog open.
 * The selected customer is read once at construction, so a later change of selection does not
 * reach an open card.
 */
package ee.velvonor.sm;

import android.app.Dialog;
import android.text.InputType;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * Customer card of the selected customer. Mode "contact" adds a contact person (name, position,
 * phone, e-mail, NFC tag) to the customer and sends it to the server. Any other mode (e.g.
 * "addersscheck" after an order) lets the agent check the address and zip code and the menu
 * review months (MonthChoiceDialog fills menuCheck), and saves the changes to the customer and
 * the server. With cancelable false only save or back closes the card.
 */
public class CustDetailDialog extends Dialog implements View.OnClickListener {

	private SalesModule conc;
	private String mode;
	private Customer cust;
	/**
	 * In contact mode only the contact fields exist, and otherwise only the address fields, so the
	 * other fields stay null.
	 */
	public EditText pernamePanel, perNFCPanel;
	private EditText perPosPanel, perPhonePanel, perEmailPanel, addrPanel, zipPanel;
	/**
	 * Starts as the same list object as cust.menuCheck, not a copy, so changes made to it in place
	 * reach the customer even if the card is closed with back.
	 */
	public ArrayList<Long> menuCheck = null;
	private Button saveBtn, backBtn, monthBtn;

	public CustDetailDialog(SalesModule conc, boolean cancelable, String mode) {
		super(conc);
		this.conc = conc;
		this.mode = mode;
		this.cust = conc.getSelectedCustomer();
		setCancelable(cancelable);
		// A customer must be selected before the card is made, since its name is read here.
		setTitle(conc.getStringR(R.string.custdetail) + " " + cust.getName());
		LinearLayout mainPanel = new LinearLayout(conc);
		mainPanel.setOrientation(LinearLayout.VERTICAL);
		TableLayout fields = new TableLayout(conc);
		fields.setStretchAllColumns(true);
		if ("contact".equals(mode)) {
			pernamePanel = addField(fields, conc.getStringR(R.string.contactperson), InputType.TYPE_TEXT_VARIATION_PERSON_NAME);
			perPosPanel = addField(fields, conc.getStringR(R.string.personposition), InputType.TYPE_CLASS_TEXT);
			perPhonePanel = addField(fields, conc.getStringR(R.string.personphone), InputType.TYPE_CLASS_PHONE);
			perEmailPanel = addField(fields, conc.getStringR(R.string.personemail), InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
			perNFCPanel = addField(fields, conc.getStringR(R.string.readtag), InputType.TYPE_CLASS_TEXT);
		} else {
			addrPanel = addField(fields, conc.getStringR(R.string.address), InputType.TYPE_CLASS_TEXT);
			addrPanel.setText(cust.getAddress());
			zipPanel = addField(fields, "ZIP", InputType.TYPE_CLASS_TEXT);
			zipPanel.setText(cust.getZipcode());
			menuCheck = cust.menuCheck;
			monthBtn = new Button(conc);
			// The button shows the number of chosen months, for example the month label followed
			// by 3 when three entries exist.
			monthBtn.setText(conc.getStringR(R.string.month) + (menuCheck != null ? " " + menuCheck.size() : ""));
			monthBtn.setOnClickListener(this);
			mainPanel.addView(monthBtn);
		}
		// Index 0 puts the fields above the month button that was added earlier.
		mainPanel.addView(fields, 0);
		TableLayout btnPanel = new TableLayout(conc);
		btnPanel.setStretchAllColumns(true);
		TableRow row = new TableRow(conc);
		btnPanel.addView(row);
		saveBtn = new Button(conc);
		saveBtn.setText(conc.getStringR(R.string.save));
		saveBtn.setOnClickListener(this);
		backBtn = new Button(conc);
		backBtn.setText(conc.getStringR(R.string.back));
		backBtn.setOnClickListener(this);
		row.addView(saveBtn);
		row.addView(backBtn);
		mainPanel.addView(btnPanel);
		setContentView(mainPanel);
	}

	private EditText addField(TableLayout fields, String label, int type) {
		TableRow row = new TableRow(conc);
		TextView tv = new TextView(conc);
		tv.setText(label);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
		EditText ed = new EditText(conc);
		// Variation flags need a class, so TYPE_CLASS_TEXT is or-ed in. For the phone field,
		// TYPE_CLASS_PHONE already contains those bits, so it stays a phone field.
		ed.setInputType(InputType.TYPE_CLASS_TEXT | type);
		row.addView(tv);
		row.addView(ed);
		fields.addView(row);
		return ed;
	}

	public void onClick(View v) {
		if (v == monthBtn) {
			// The month dialog gets the button and this card, so it can update menuCheck and the
			// count while the card stays open.
			new MonthChoiceDialog(conc, monthBtn, this, cust).show();
			return;
		}
		if (v == saveBtn) {
			// On a save error the method returns here with the card still open. Back and a
			// successful save both fall through to close it.
			try {
				save();
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(conc, String.valueOf(e.getMessage()), Toast.LENGTH_LONG).show();
				return;
			}
		}
		// Cleared before dismiss so the owner sees that the card is no longer shown.
		conc.isContactCardShowing = false;
		dismiss();
	}

	private void save() throws Exception {
		String cuid = "" + cust.getID();
		if ("contact".equals(mode)) {
			// An empty name saves nothing, yet the card still closes as after a successful save.
			if (pernamePanel.getText().toString().trim().length() == 0) return;
			// Blank optional fields become null rather than empty strings, the contact's own id is
			// null, and the customer id is passed as text.
			ContactPerson pers = new ContactPerson(null, pernamePanel.getText().toString().trim(), textOrNull(perPosPanel), textOrNull(perEmailPanel),
					textOrNull(perPhonePanel), textOrNull(perNFCPanel), null, cuid);
			// Delivery (TRANSA_MODE) keeps its contacts in shipit, the rest in countit.
			conc.getNewServ().addNewContactperson(pers, null, cuid, conc.TRANSA_MODE ? "shipit" : "countit");
			if (conc.contactPersons == null) conc.contactPersons = new ArrayList<ContactPerson>();
			// The contact is added to the local list only after the server call returns without an
			// exception.
			conc.contactPersons.add(pers);
		} else {
			// The customer is changed locally before the server calls, so if a call fails the
			// local copy already holds the new values while the card stays open.
			cust.setAddress(addrPanel.getText().toString());
			cust.setZipcode(zipPanel.getText().toString());
			cust.menuCheck = menuCheck;
			conc.custdataWasChanged = true;
			ReportingService serv = conc.getNewServ();
			// Address and zip are URL-encoded as UTF-8 into one form string. For example, the
			// address "Pikk 1" is sent as address=Pikk+1.
			serv.updateCustomers(cuid, "address=" + URLEncoder.encode(addrPanel.getText().toString(), "UTF-8") + "&zipcode="
					+ URLEncoder.encode(zipPanel.getText().toString(), "UTF-8"));
			// menuCheck is sent in a second call in its list text form, such as [1, 2],
			// URL-encoded. A null list skips this call.
			if (menuCheck != null) serv.updateCustomers(cuid, null, null, null, URLEncoder.encode(menuCheck.toString(), "UTF-8"));
		}
	}

	private static String textOrNull(EditText ed) {
		String s = ed.getText().toString().trim();
		return s.length() > 0 ? s : null;
	}
}
