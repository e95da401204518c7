/*
 * A dialog that records a supervisor's entry for one product at the currently selected customer.
 * The entry holds seven whole-number quantity fields, one decimal Y field, a "remove from
 * distribution" box, a confirm box with a start/end period, and an optional comment. Pressing OK
 * runs is100 as a gate, then saveInfo builds a SuperVisorEvalLine and files it with the
 * SupervisorInfo, the customer and the parent's bookkeeping maps. After that the parent's
 * supervisor data is saved, the product list is refreshed and the dialog is dismissed. setStuff
 * resets every field so the same instance can be reused for another product.
 */
package ee.velvonor.sm;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Date;

/**
 * The dialog registers itself as text watcher on all eight fields and as check listener on both
 * boxes, but only onCheckedChanged does anything, so field contents are checked only when OK is
 * pressed.
 */
public class SVLeheTJDialog extends Dialog implements View.OnClickListener, AdapterView.OnItemSelectedListener, CompoundButton.OnCheckedChangeListener, TextWatcher {

	private static final long serialVersionUID = 1L;
	/**
	 * zPanel holds the status checkboxes; panel is the content view and receives its children in
	 * order: button row, quantity grid, then zPanel, so the buttons sit above the fields.
	 */
	private LinearLayout zPanel = null;
	private LinearLayout dPanel = null;
	private LinearLayout panel = null;

	/**
	 * Plain flags exposed through accessors for callers; nothing in this class reads them.
	 */
	public boolean isoos = false;
	public boolean isins = false;
	private Dialog subDialog = null;
	private LinearLayout wrapperPanel = null;
	private Button dismBtn = null;
	private PopupWindow popupWindow = null;
	/**
	 * The two pickers are created once and reused across product entries; getView places them in
	 * startRow and endRow of the confirm dialog's content.
	 */
	private DatePicker start = null;
	private DatePicker end = null;
	/**
	 * Receives every line saved here; saveInfo creates one for the current agent if none was
	 * passed in.
	 */
	private SupervisorInfo vi = null;
	private boolean saveDeal = false;
	/**
	 * Built lazily by getView and set back to null after each confirm answer, so the next
	 * confirmation builds a fresh panel around the same pickers.
	 */
	LinearLayout statuPanel = null;
	TableRow startRow = null;
	TableRow endRow = null;
	
	/**
	 * Fields 1 to 7 are stored as ints and Y as a double; saveInfo stores an empty field as -1.
	 */
	private EditText priceField1;
	private EditText priceField2;
	private EditText priceField3;
	private EditText priceField4;
	private EditText priceField5;
	private EditText priceField6;
	private EditText priceField7;
	private EditText priceFieldy;
	private TextView amountLabel;
	/**
	 * When checked, this clears and disables all eight fields and unchecks and disables confirm.
	 */
	private CheckBox outbabe;
	private CheckBox confirm;
	/**
	 * Text from the comment dialog; it is encoded with Utils.enCode when saved and reset to null
	 * by setStuff.
	 */
	private String comment;
	private String custcomm;
	private SalesModule parent;
	private Product prod;

	public SVLeheTJDialog(SalesModule parent, Product prod, String custcomm, SupervisorInfo vi) {
		super(parent);
		this.vi = vi;
		start = new DatePicker(parent);
		end = new DatePicker(parent);
		Calendar cal = Calendar.getInstance();
		// The time is normalised to noon today, so the default start is today at 12:00:00.000.
		cal.set(Calendar.MILLISECOND, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.HOUR_OF_DAY, 12);
		Utils.setPickerToCal(cal, start, null);
		// Allows a long product name to wrap onto several title lines instead of being cut off.
		TextView title = (TextView) findViewById(android.R.id.title);
		title.setSingleLine(false);

		Calendar cal2 = Calendar.getInstance();
		// The default end is one month later, and Calendar.add clamps the day, so January 31
		// becomes the last day of February.
		cal2.add(Calendar.MONTH, +1);
		cal2.set(Calendar.MILLISECOND, 0);
		cal2.set(Calendar.SECOND, 0);
		cal2.set(Calendar.MINUTE, 0);
		cal2.set(Calendar.HOUR_OF_DAY, 12);
		Utils.setPickerToCal(cal2, end, null);
		priceField1 = new EditText(parent);
		priceField1.setHint("Esm");
		// These fields use a numeric keypad that allows a decimal point; the parsers also turn ','
		// into '.', so "2,5" reads as 2.5.
		priceField1.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
		priceField2 = new EditText(parent);
		priceField2.setHint("Tei");
		priceField2.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
		priceField3 = new EditText(parent);
		priceField3.setHint("Kol");
		priceField3.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
		priceField4 = new EditText(parent);
		priceField4.setHint("Nel");
		priceField4.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
		priceField5 = new EditText(parent);
		priceField5.setHint("Ree");
		priceField5.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
		priceField6 = new EditText(parent);
		priceField6.setHint("Lau");
		priceField6.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
		priceField7 = new EditText(parent);
		priceField7.setHint("P\ufffdh");
		priceField7.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
		priceFieldy = new EditText(parent);
		priceFieldy.setHint("Y");
		priceFieldy.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
		amountLabel = new TextView(parent);
		priceField1.addTextChangedListener(this);
		priceField2.addTextChangedListener(this);
		priceField3.addTextChangedListener(this);
		priceField4.addTextChangedListener(this);
		priceField5.addTextChangedListener(this);
		priceField6.addTextChangedListener(this);
		priceField7.addTextChangedListener(this);
		priceFieldy.addTextChangedListener(this);
		outbabe = new CheckBox(parent);
		outbabe.setText("Eemalda jaotusest");
		outbabe.setOnCheckedChangeListener(this);
		confirm = new CheckBox(parent);
		confirm.setText("Kinnita Tj");
		confirm.setOnCheckedChangeListener(this);
		comment = null;
		this.custcomm = null;
		this.parent = parent;
		this.custcomm = custcomm;
		this.prod = prod;
		// Tablets get the product name wrapped twice in big tags for a larger title.
		if (parent.isTablet) {
			super.setTitle(Html.fromHtml("<big><big>" + prod.getName() + "</big></big>"));
		} else {
			super.setTitle(prod.getName());
		}
		panel = new LinearLayout(parent);
		panel.setOrientation(LinearLayout.VERTICAL);
		super.setContentView(panel);
		amountLabel.setText(parent.getStringR(R.string.day));
		amountLabel.setTextSize(parent.btnFS(parent.scale(16)));
		String curr = parent.getCf().format(0L);
		// This needs the formatted zero amount to be at least three characters long, or substring
		// throws StringIndexOutOfBoundsException.
		curr = curr.substring(curr.length() - 3, curr.length()).trim();
		Button okBtn = new Button(parent);
		okBtn.setText(parent.getStringR(R.string.ok));
		// A LightingColorFilter with add 0 multiplies each background channel by the given colour,
		// tinting the button green.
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
		panel.addView(btnPanel);
		commBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setComm();
			}
		});
		// The steps run in a fixed order: gate, record line, persist through the parent's
		// supervisor, refresh list, close. If saveInfo throws (for example Double.valueOf on a
		// field holding only "."), all parsing happens before any state changes, so nothing is
		// recorded and the dialog stays open.
		okBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				try {
					if (is100()) {
						saveInfo();
						getConc().superVisor.saveInfo();
						getConc().prodList.updateList();
						dismiss();
					} else {
						// Reached when every field sums to zero and the product is not marked for
						// removal.
						getPar().setStatus("Mingi kogus peab olema t\ufffdidetud !");
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		});
		LinearLayout statusPanel = new LinearLayout(parent);
		TableLayout statusTable = new TableLayout(parent);
		statusTable.setStretchAllColumns(true);
		TableRow confirmRow = new TableRow(parent);
		confirmRow.addView(confirm);
		statusTable.addView(confirmRow);
		TableRow outbabeRow = new TableRow(parent);
		outbabeRow.addView(outbabe);
		statusTable.addView(outbabeRow);
		statusPanel.addView(statusTable);
		// The quantity grid has two rows: fields 1 to 4 on the first, fields 5 to 7 and Y on the
		// second.
		TableLayout cePanel = new TableLayout(parent);
		cePanel.setStretchAllColumns(true);
		TableRow nwPanel = new TableRow(parent);
		nwPanel.addView(priceField1);
		nwPanel.addView(priceField2);
		nwPanel.addView(priceField3);
		nwPanel.addView(priceField4);
		cePanel.addView(nwPanel);
		TableRow nwsPanel = new TableRow(parent);
		nwsPanel.addView(priceField5);
		nwsPanel.addView(priceField6);
		nwsPanel.addView(priceField7);
		nwsPanel.addView(priceFieldy);
		cePanel.addView(nwsPanel);
		panel.addView(cePanel);
		zPanel = new LinearLayout(parent);
		zPanel.setOrientation(LinearLayout.VERTICAL);
		zPanel.addView(statusPanel);
		panel.addView(zPanel);
		dPanel = new LinearLayout(parent);
		dPanel.setOrientation(LinearLayout.VERTICAL);
	}

	/**
	 * Delegates to the parent's shared text dialog.
	 */
	private TextDialog getTexdia() {
		return parent.getTexdia();
	}

	public boolean isIsins() {
		return isins;
	}

	public void setIsins(boolean isins) {
		this.isins = isins;
	}

	public boolean isIsoos() {
		return isoos;
	}

	public void setIsoos(boolean isoos) {
		this.isoos = isoos;
	}

	// True when some quantity was entered or the product is removed from the distribution.
	private boolean is100() {
		int value1 = 0;
		int value2 = 0;
		int value3 = 0;
		int value4 = 0;
		int value5 = 0;
		int value6 = 0;
		int value7 = 0;
		double value8 = 0;
		try {
			// Entries are parsed as decimals and truncated as saveInfo stores them, so an entry
			// like "2.5" counts as 2 here. Y is stored as a decimal, so it is kept whole.
			value1 = (int) Double.parseDouble(priceField1.getText().toString().replace(',', '.'));
		} catch (Exception ex) {
		}
		try {
			value2 = (int) Double.parseDouble(priceField2.getText().toString().replace(',', '.'));
		} catch (Exception ex) {
		}
		try {
			value3 = (int) Double.parseDouble(priceField3.getText().toString().replace(',', '.'));
		} catch (Exception ex) {
		}
		try {
			value4 = (int) Double.parseDouble(priceField4.getText().toString().replace(',', '.'));
		} catch (Exception ex) {
		}
		try {
			value5 = (int) Double.parseDouble(priceField5.getText().toString().replace(',', '.'));
		} catch (Exception ex) {
		}
		try {
			value6 = (int) Double.parseDouble(priceField6.getText().toString().replace(',', '.'));
		} catch (Exception ex) {
		}
		try {
			value7 = (int) Double.parseDouble(priceField7.getText().toString().replace(',', '.'));
		} catch (Exception ex) {
		}
		try {
			value8 = Double.parseDouble(priceFieldy.getText().toString().replace(',', '.'));
		} catch (Exception ex) {
		}
		// Blank or unparsable fields count as 0. For example, fields "0.4" and Y "0.5" give 0 +
		// 0.5 = 0.5, so this passes; with all fields blank it passes only when outbabe is checked.
		return !(value1 + value2 + value3 + value4 + value5 + value6 + value7 + value8 == 0 && !outbabe.isChecked());
	}

	/**
	 * This needs parent.getSelectedCustomer() to be non-null, since its ID and name go into the
	 * line. Unlike is100, it parses with Double.valueOf and no catch, so a bad entry throws to the
	 * caller.
	 */
	public void saveInfo() throws Exception {
		if (vi == null) {
			vi = new SupervisorInfo(parent.getAgent(), parent.getAgentname());
		}
		Customer cust = parent.getSelectedCustomer();
		double price1 = -1;
		double price2 = -1;
		double price3 = -1;
		double price4 = -1;
		double price5 = -1;
		double price6 = -1;
		double price7 = -1;
		double pricey = -1;
		// A blank field keeps -1, so a stored line tells an untouched field apart from a typed 0.
		if (priceField1.getText().toString().replace(',', '.').length() > 0) {
			price1 = Double.valueOf(priceField1.getText().toString().replace(',', '.')).doubleValue();
		}
		if (priceField2.getText().toString().replace(',', '.').length() > 0) {
			price2 = Double.valueOf(priceField2.getText().toString().replace(',', '.')).doubleValue();
		}
		if (priceField3.getText().toString().replace(',', '.').length() > 0) {
			price3 = Double.valueOf(priceField3.getText().toString().replace(',', '.')).doubleValue();
		}
		if (priceField4.getText().toString().replace(',', '.').length() > 0) {
			price4 = Double.valueOf(priceField4.getText().toString().replace(',', '.')).doubleValue();
		}
		if (priceField5.getText().toString().replace(',', '.').length() > 0) {
			price5 = Double.valueOf(priceField5.getText().toString().replace(',', '.')).doubleValue();
		}
		if (priceField6.getText().toString().replace(',', '.').length() > 0) {
			price6 = Double.valueOf(priceField6.getText().toString().replace(',', '.')).doubleValue();
		}
		if (priceField7.getText().toString().replace(',', '.').length() > 0) {
			price7 = Double.valueOf(priceField7.getText().toString().replace(',', '.')).doubleValue();
		}
		if (priceFieldy.getText().toString().replace(',', '.').length() > 0) {
			pricey = Double.valueOf(priceFieldy.getText().toString().replace(',', '.')).doubleValue();
		}
		String custagent = null;
		String custagentname = null;
		// The customer's agent is the first entry of its main-agent list. If looking up its name
		// fails (for example the id is missing from the agents map), the id itself is used as the
		// name.
		if (cust.getMainAgent() != null && cust.getMainAgent().size() > 0) {
			custagent = cust.getMainAgent().get(0);
			try {
				custagentname = parent.getAgents().get(custagent).getName();
			} catch (Exception ex) {
				custagentname = custagent;
			}
		}
		int code = 666;
		double number = 0;
		String startMillis = "";
		String endMillis = "";
		// The period is recorded only when the start lies in the future. With the default noon
		// start, saving at 09:00 stores both millis values, while saving at 14:00 leaves both
		// empty and the stored period is just "|".
		Date startDate = Utils.getCal(start).getTime();
		if (startDate.after(new Date())) {
			startMillis = "" + startDate.getTime();
			endMillis = "" + Utils.getCal(end).getTime().getTime();
		}
		// The seven quantities are cast to int here, so 2.9 is stored as 2 and -1 stays -1. The
		// period goes in as "start|end", followed by the current time in millis.
		SuperVisorEvalLine line = new SuperVisorEvalLine((String) cust.getID(), Utils.enCode(cust.getName()), prod.getID(), 
				Utils.enCode(prod.getName()), pricey, number, (int) price1, (int) price2, (int) price3, (int) price4, (int) price5, (int) price6,
				(int) price7, confirm.isChecked(), outbabe.isChecked(), false, false, -1, -1, -1, -1, custcomm, Utils.enCode(getComment()), 
				custagent, custagentname, -1, -1, "RAUTATJ", startMillis + "|" + endMillis, "" + Calendar.getInstance().getTime().getTime(), 0, 0, code);
		line.setBestBefore(prod.getGroup());
		
		// The same line object is added to both the SupervisorInfo and the customer. The parent is
		// flagged as having an entry and the customer's supervisor-fill flag is cleared.
		vi.addSuperVisorEvalLine(line);
		getConc().entered = true;
		cust.addSVLine(line);
		parent.getSelectedCustomer().setSuperVisorFill(false);
		if (prod.getDiscgroup() != null) {
			// The key is the customer ID directly followed by the discount group, so customer "C1"
			// with group "G2" gives "C1G2", mapped to the current millis.
			parent.superVisorFilledByID.put((String) cust.getID() + prod.getDiscgroup(), new Date().getTime());
		}
		// Records when this customer last received a supervisor entry, keyed by customer ID alone.
		parent.superVisorFill.put((String) cust.getID(), new Date());
		
	}

	/**
	 * Prepares the reused dialog for another product. If outbabe was checked, unchecking it fires
	 * onCheckedChanged, which re-enables confirm. Unchecking confirm opens no alert, because only
	 * a change to checked does. The pickers are reset to the same defaults as in the constructor.
	 */
	public void setStuff(Product prod, String custcomm, SupervisorInfo vi) {
		if (parent.isTablet) {
			super.setTitle(Html.fromHtml("<big><big>" + prod.getName() + "</big></big>"));
		} else {
			super.setTitle(prod.getName());
		}
		this.custcomm = custcomm;
		this.prod = prod;
		this.vi = vi;
		comment = null;
		priceField1.setText("");
		priceField2.setText("");
		priceField3.setText("");
		priceField4.setText("");
		priceField5.setText("");
		priceField6.setText("");
		priceField7.setText("");
		priceFieldy.setText("");
		confirm.setChecked(false);
		outbabe.setChecked(false);
		priceField1.setEnabled(true);
		priceField2.setEnabled(true);
		priceField3.setEnabled(true);
		priceField4.setEnabled(true);
		priceField5.setEnabled(true);
		priceField6.setEnabled(true);
		priceField7.setEnabled(true);
		priceFieldy.setEnabled(true);
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.MILLISECOND, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.HOUR_OF_DAY, 12);
		Utils.setPickerToCal(cal, start, null);

		Calendar cal2 = Calendar.getInstance();
		cal2.add(Calendar.MONTH, +1);
		cal2.set(Calendar.MILLISECOND, 0);
		cal2.set(Calendar.SECOND, 0);
		cal2.set(Calendar.MINUTE, 0);
		cal2.set(Calendar.HOUR_OF_DAY, 12);
		Utils.setPickerToCal(cal2, end, null);
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	/**
	 * Opens a text dialog for the comment: OK stores its text through setComment, and cancel
	 * leaves the earlier comment as it was. The soft keyboard is toggled when the dialog opens and
	 * toggled again when it closes.
	 */
	private void setComm() {
		final TextDialog textDialog = new TextDialog(getPar(), false, false, true, "", 0, false, false, false);
		Button okButton = textDialog.getOkBtn();
		Button cancelButton = textDialog.getCanBtn();
		cancelButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				textDialog.dismiss();
				Utils.toggleKeyboard(parent);
			}
		});
		okButton.setOnClickListener(new View.OnClickListener() {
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

	/**
	 * getConc and getPar both return the same parent activity.
	 */
	public SalesModule getConc() {
		return parent;
	}

	public boolean isSaveDeal() {
		return saveDeal;
	}

	public void setSaveDeal(boolean saveDeal) {
		this.saveDeal = saveDeal;
	}

	@Override
	public void afterTextChanged(Editable arg0) {
	}

	@Override
	public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
	}

	@Override
	public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
	}

	@Override
	public void onClick(View view) {
		Button but = (Button) view;
		but.getText().toString().trim().equals("C");
	}

	@Override
	public void onItemSelected(AdapterView<?> parentView, View selectedView, int position, long id) {
	}

	@Override
	public void onNothingSelected(AdapterView<?> parentView) {
	}

	/**
	 * Clearing the fields in the outbabe branch also fires the empty text watchers.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (buttonView == outbabe) {
			if (outbabe.isChecked()) {
				priceField1.setText("");
				priceField2.setText("");
				priceField3.setText("");
				priceField4.setText("");
				priceField5.setText("");
				priceField6.setText("");
				priceField7.setText("");
				priceFieldy.setText("");
				// Unchecking confirm here fires onCheckedChanged again with false, which skips the
				// alert branch.
				confirm.setChecked(false);
				confirm.setEnabled(false);
				priceField1.setEnabled(false);
				priceField2.setEnabled(false);
				priceField3.setEnabled(false);
				priceField4.setEnabled(false);
				priceField5.setEnabled(false);
				priceField6.setEnabled(false);
				priceField7.setEnabled(false);
				priceFieldy.setEnabled(false);
			} else {
				priceField1.setEnabled(true);
				priceField2.setEnabled(true);
				priceField3.setEnabled(true);
				priceField4.setEnabled(true);
				priceField5.setEnabled(true);
				priceField6.setEnabled(true);
				priceField7.setEnabled(true);
				priceFieldy.setEnabled(true);
				confirm.setEnabled(true);
			}
		}
		// The alert opens only when confirm becomes checked. It cannot be dismissed by back or
		// outside taps, so the user must pick a button, and its content is the date panel from
		// getView.
		if (buttonView == confirm && confirm.isChecked()) {
			AlertDialog.Builder builder = new AlertDialog.Builder(parent);
			builder.setTitle(parent.getStringR(R.string.confirm));
			builder.setView(getView()).setCancelable(false).setPositiveButton(parent.getStringR(R.string.yes), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					Date now = new Date();
					// Dates count as valid only when now <= start <= end. On invalid dates the
					// confirm box is unchecked, as with the negative button.
					if (now.getTime() <= Utils.getLong(start) && Utils.getLong(start) <= Utils.getLong(end)) {
						parent.setStatus("T\ufffd\ufffdpjaotus Kinnitatud \nAlgus " + Utils.getDateDDkMMkYYYYStr(Utils.getCal(start), 0) + "\nL\ufffdpp " + Utils.getDateDDkMMkYYYYStr(Utils.getCal(end), 0));
						// Emptying the rows detaches the shared pickers, because an Android view
						// can have only one parent; clearing statuPanel lets getView add them to
						// new rows the next time.
						statuPanel.removeAllViews();
						statuPanel = null;
						startRow.removeAllViews();
						endRow.removeAllViews();
						dialog.cancel();
					} else {
						parent.setStatus("Kuup\ufffdevad ei sobi !");
						confirm.setChecked(false);
						statuPanel.removeAllViews();
						statuPanel = null;
						startRow.removeAllViews();
						endRow.removeAllViews();
					}
				}
			}).setNegativeButton(parent.getStringR(R.string.back), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					parent.setStatus("Ei kinnitatud tehingut !");
					confirm.setChecked(false);
					statuPanel.removeAllViews();
					statuPanel = null;
					startRow.removeAllViews();
					endRow.removeAllViews();
					dialog.cancel();
				}
			});
			AlertDialog alertDialog = builder.create();
			alertDialog.show();
			// Styling is applied after show, because an AlertDialog's buttons exist only once it
			// is shown.
			parent.alertButtonsToShape(alertDialog, 22, 0);
		}
	}

	/**
	 * This builds the label and picker table once per confirmation and returns the cached panel
	 * until the answer handlers reset it to null.
	 */
	private View getView() {
		if (statuPanel == null) {
			statuPanel = new LinearLayout(parent);
			TableLayout dateTable = new TableLayout(parent);
			dateTable.setStretchAllColumns(true);
			TableRow startLabelRow = new TableRow(parent);
			TextView startLabel = new TextView(parent);
			startLabel.setText(R.string.start);
			startLabel.setTextSize(parent.btnFS(16));
			startLabelRow.addView(startLabel);
			dateTable.addView(startLabelRow);
			startRow = new TableRow(parent);
			startRow.addView(start);
			dateTable.addView(startRow);
			TableRow endLabelRow = new TableRow(parent);
			TextView endLabel = new TextView(parent);
			endLabel.setText(R.string.end);
			endLabelRow.addView(endLabel);
			endLabel.setTextSize(parent.btnFS(16));
			dateTable.addView(endLabelRow);
			endRow = new TableRow(parent);
			endRow.addView(end);
			dateTable.addView(endRow);
			statuPanel.addView(dateTable);
		}
		return statuPanel;
	}
}
