/*
 * Shows a payment-term picker for a customer and writes the chosen term back to the customer and
 * the parent SalesModule. The constructor fills the spinner adapter and the parallel indexPointer
 * vector row by row, from a built-in list or from the parent's extPaymTerms map. It can also add a
 * sendbypost checkbox with an explanation field, and a cash-received field. Selecting rows toggles
 * those extras through onItemSelected. The OK button or the Enter key runs makeEnd, which stores
 * the term, saves the parent's term map, updates the parent's info text and dismisses the dialog.
 */
package ee.velvonor.sm;

import android.app.Dialog;
import android.graphics.Color;
import android.text.Html;
import android.text.util.Linkify;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.io.IOException;
import java.util.Date;
import java.util.Iterator;
import java.util.Vector;

public class PaymModeDialog extends Dialog implements View.OnClickListener, View.OnKeyListener, AdapterView.OnItemSelectedListener {
	private static final long serialVersionUID = 1L;

	/**
	 * Holds the term code for each spinner row at the same index, as a string: negative codes for
	 * the named payment kinds, day counts for the rest, or the map keys when extPaymTerms is used.
	 * The constructor adds every row and its code as a pair, so the two indexes stay aligned.
	 */
	private Vector indexPointer = new Vector();
	private Spinner choiceSP = null;
	private ArrayAdapter choice = null;

	private CheckBox cb = null;

    /**
     * Set by the caller. When true, makeEnd opens the parent's mail frame once and then clears the
     * flag.
     */
    private boolean showMailFrame = false;

	private EditText ta = null;

	private TextField tf = null;
	private TextView changeLabel = null;

	/**
	 * Order total that getBack subtracts from the received sum. It stays 0 until setOrdSum is
	 * called.
	 */
	private double ordSum = 0;

	private SalesModule parent = null;

	private Customer cust = null;

	// kui peakongu ei saa kinni panna enne, kui valitud on
	public boolean nocancel = false;

	/**
	 * cb, ta, tf and changeLabel are created here even when showextras or showcash is false, so later calls
	 * never meet null. The hidden ones still hold state that onItemSelected sets and makeEnd
	 * reads.
	 */
	public PaymModeDialog(final SalesModule parent, boolean showextras, boolean showcash, Customer cust) {
		super(parent);
		this.cust = cust;
		this.parent = parent;
		if (parent.isTablet) {
			setTitle(Html.fromHtml("<big><big><big>" + parent.getStringR(R.string.paymentterm) + "</big></big></big>"));
		} else
			setTitle(parent.getStringR(R.string.paymentterm));

		final LinearLayout panel = new LinearLayout(parent);
		panel.setOrientation(LinearLayout.VERTICAL);
		setContentView(panel);

		Button okBtn = new Button(parent);

		okBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
		okBtn.setText(parent.getStringR(R.string.ok));
		okBtn.setOnKeyListener(this);
		final LinearLayout btnPanel = new LinearLayout(parent);
		btnPanel.setOrientation(LinearLayout.HORIZONTAL);
		btnPanel.setGravity(Gravity.CENTER);
		btnPanel.addView(okBtn);

		okBtn.setWidth(parent.scale(150));
		okBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				makeEnd();
			}
		});
		choiceSP = new Spinner(parent, Spinner.MODE_DIALOG);

		choice = new MyAdapterSpinner(parent, android.R.layout.simple_spinner_item, parent.btnFS(18));

		cb = new CheckBox(parent);

		ta = new EditText(parent);
		tf = new TextField(parent);
		changeLabel = new TextView(parent);

		choiceSP.setOnItemSelectedListener(this);

		choiceSP.setOnKeyListener(this);
		choiceSP.setAdapter(choice);

		// The built-in lists apply only when the parent has no external terms. A parent email
		// containing a particular substring gets a short list (code -2 plus 30 to 90 days); every
		// other email gets the full list, which starts with the payment kinds.
		if (parent.extPaymTerms == null || parent.extPaymTerms.size() == 0) {
			if (getParen().getEmail().indexOf("amber") != -1) {
				choice.add(parent.getStringR(R.string.real));
				indexPointer.addElement("-2");
				choice.add("30 " + parent.getStringR(R.string.days));
				indexPointer.addElement("30");
				choice.add("45 " + parent.getStringR(R.string.days));
				indexPointer.addElement("45");
				choice.add("60 " + parent.getStringR(R.string.days));
				indexPointer.addElement("60");
				choice.add("90 " + parent.getStringR(R.string.days));
				indexPointer.addElement("90");
			} else {
				// In this list rows 0 to 2 are prepayment and the two card kinds, and row 3 is
				// cash (-1). onItemSelected and onKey depend on these positions.
				choice.add(parent.getStringR(R.string.prepayment));
				indexPointer.addElement("-5");
				choice.add(parent.getStringR(R.string.dbcardpayment));
				indexPointer.addElement("-4");
				choice.add(parent.getStringR(R.string.crcardpayment));
				indexPointer.addElement("-3");
				choice.add(parent.getStringR(R.string.cashmoney));
				indexPointer.addElement("-1");
				choice.add(parent.getStringR(R.string.real));
				indexPointer.addElement("-2");

				choice.add("1 " + parent.getStringR(R.string.day));
				indexPointer.addElement("1");
				choice.add("2 " + parent.getStringR(R.string.days));
				indexPointer.addElement("2");
				choice.add("3 " + parent.getStringR(R.string.days));
				indexPointer.addElement("3");
				choice.add("4 " + parent.getStringR(R.string.days));
				indexPointer.addElement("4");
				choice.add("5 " + parent.getStringR(R.string.days));
				indexPointer.addElement("5");
				choice.add("6 " + parent.getStringR(R.string.days));
				indexPointer.addElement("6");
				choice.add("7 " + parent.getStringR(R.string.days));
				indexPointer.addElement("7");
				choice.add("8 " + parent.getStringR(R.string.days));
				indexPointer.addElement("8");
				choice.add("9 " + parent.getStringR(R.string.days));
				indexPointer.addElement("9");
				choice.add("10 " + parent.getStringR(R.string.days));
				indexPointer.addElement("10");
				choice.add("11 " + parent.getStringR(R.string.days));
				indexPointer.addElement("11");
				choice.add("12 " + parent.getStringR(R.string.days));
				indexPointer.addElement("12");
				choice.add("13 " + parent.getStringR(R.string.days));
				indexPointer.addElement("13");
				choice.add("14 " + parent.getStringR(R.string.days));
				indexPointer.addElement("14");
				choice.add("15 " + parent.getStringR(R.string.days));
				indexPointer.addElement("15");
				choice.add("16 " + parent.getStringR(R.string.days));
				indexPointer.addElement("16");
				choice.add("17 " + parent.getStringR(R.string.days));
				indexPointer.addElement("17");
				choice.add("18 " + parent.getStringR(R.string.days));
				indexPointer.addElement("18");
				choice.add("19 " + parent.getStringR(R.string.days));
				indexPointer.addElement("19");
				choice.add("20 " + parent.getStringR(R.string.days));
				indexPointer.addElement("20");
				choice.add("21 " + parent.getStringR(R.string.days));
				indexPointer.addElement("21");
				choice.add("22 " + parent.getStringR(R.string.days));
				indexPointer.addElement("22");
				choice.add("23 " + parent.getStringR(R.string.days));
				indexPointer.addElement("23");
				choice.add("24 " + parent.getStringR(R.string.days));
				indexPointer.addElement("24");
				choice.add("25 " + parent.getStringR(R.string.days));
				indexPointer.addElement("25");
				choice.add("26 " + parent.getStringR(R.string.days));
				indexPointer.addElement("26");
				choice.add("27 " + parent.getStringR(R.string.days));
				indexPointer.addElement("27");
				choice.add("28 " + parent.getStringR(R.string.days));
				indexPointer.addElement("28");
				choice.add("30 " + parent.getStringR(R.string.days));
				indexPointer.addElement("30");
				choice.add("35 " + parent.getStringR(R.string.days));
				indexPointer.addElement("35");
				choice.add("45 " + parent.getStringR(R.string.days));
				indexPointer.addElement("45");
				choice.add("55 " + parent.getStringR(R.string.days));
				indexPointer.addElement("55");
				choice.add("60 " + parent.getStringR(R.string.days));
				indexPointer.addElement("60");
				choice.add("90 " + parent.getStringR(R.string.days));
				indexPointer.addElement("90");
			}
		} else {
			// Each map key becomes the row's term code and its value becomes the row label, in the
			// order the key set yields them. makeEnd parses the key with Integer.parseInt, so keys
			// must be integer strings or confirming throws NumberFormatException.
			for (Iterator itera = parent.extPaymTerms.keySet().iterator(); itera.hasNext();) {
				String next = (String) itera.next();

				choice.add((String) parent.extPaymTerms.get(next));
				indexPointer.addElement(next);
			}
		}

		final LinearLayout nPanel = new LinearLayout(parent);
		nPanel.addView(choiceSP);

		panel.addView(nPanel);
		panel.addView(btnPanel);
		// The checkbox and text field made earlier are replaced here by fresh views that are put
		// on screen. The checkbox starts disabled until a row past position 2 is selected.
		if (showextras) {
			cb = new CheckBox(parent);
			cb.setText(parent.getStringR(R.string.sendbypost));
			cb.setEnabled(false);
			cb.setOnClickListener(this);

			ta = new EditText(parent);

			TableLayout taPanel = new TableLayout(parent);
			TableRow cbv = new TableRow(parent);
			cbv.addView(cb);
			TableRow tav = new TableRow(parent);
			tav.addView(ta);

			taPanel.addView(cbv);
			taPanel.addView(tav);

			ta.setText(parent.getStringR(R.string.explanation) + ": ");
			panel.addView(taPanel);
		}

		if (showcash) {
			TableLayout taPanel = new TableLayout(parent);
			TextView ll = new TextView(parent);

			ll.setText(parent.getStringR(R.string.gotinsum));
			TableRow r1 = new TableRow(parent);
			r1.addView(ll);
			taPanel.addView(r1);

			// The cash field starts disabled. Selecting row 3 or pressing key code 83 enables it,
			// and its key events refresh changeLabel through onKey.
			tf = new TextField(parent, 7);
			tf.setOnKeyListener(this);
			TableRow tfRow = new TableRow(parent);
			tfRow.addView(tf);
			taPanel.addView(tfRow);
			tf.setEnabled(false);

			changeLabel = new TextView(parent);
			changeLabel.setTextColor(Color.RED);

			TableRow r2 = new TableRow(parent);
			r2.addView(changeLabel);
			taPanel.addView(r2);
			panel.addView(taPanel);
		}
	}

	/**
	 * Does nothing when no customer is set, so the dialog stays open. Otherwise the selected code
	 * is parsed for the customer and again for paydaysHash (keyed by customer ID), and the whole
	 * map is written to paydays.obj. A failed save is only printed, and the rest of the method
	 * still runs.
	 */
	private void makeEnd() {
		if (getCust() != null) {
			getCust().setPaymTerm(Integer.parseInt(getSelectedTerm()));
			parent.paydaysHash.put((String) cust.getID(), Integer.parseInt(getSelectedTerm()));
			try {
				Utils.saveObject(parent.paydaysHash, parent.getDirIn() + "paydays.obj");
			} catch (IOException e) {

				e.printStackTrace();
			}
			if (getCb() != null)
				getCust().setBilled(getCb().isChecked());
			// Only text longer than 15 characters is stored as the comment. Shorter text leaves
			// the customer's comment unchanged.
			if (getTa() != null && getTa().getText().length() > 15)
				getCust().setComment(getTa().getText().toString());

			// A checked box adds the parent's billing product with quantity 1 at its list price.
			// The hasProduct check means repeated confirmations add it only once.
			if (getCb() != null && getCb().isChecked()) {
                Product prod = getParen().tooted.get("billing");
                if (prod != null && !getParen().getOrder().hasProduct(prod))
                    getParen().getOrder().insert(getCust(), prod.getID(), prod.getName(), 1, prod.getPrice(), 0, new Date(),
                            0, null, 0, 0, 0, 0, 0, 0, 0, prod.getOrigDokum(), prod.getReturnReaason(),
                            prod.getBackPaymentInfo(), -1, prod.getSelectedAction(), null, new MyLocation(getParen().lastLocation));
            }
			// The four named codes append a new line to cliInfo2 on every confirmation, joined to
			// the old text by addLF's result, so earlier selection lines stay.
			if (getCust().getPaymTerm() == -2)
				getParen().cliInfo2.setText(getParen().cliInfo2.getText() + getParen().addLF(getParen().cliInfo2.getText()) + getParen().getStringR(R.string.pymselected) + ": " + getParen().getStringR(R.string.real));
			else if (getCust().getPaymTerm() == -1) {
				getParen().cliInfo2.setText(getParen().cliInfo2.getText() + getParen().addLF(getParen().cliInfo2.getText()) + getParen().getStringR(R.string.pymselected) + ": "
						+ getParen().getStringR(R.string.cashmoney));
				// For a parent email containing a particular substring, choosing cash also puts a
				// fixed warning text in the status label.
				if (getParen().getEmail().indexOf("balbiino") != -1) {
					parent.statusLabel.setText("!!Kaasneb rahaline vastutus!!");
				}
			} else if (getCust().getPaymTerm() == -3)
				getParen().cliInfo2.setText(getParen().cliInfo2.getText() + getParen().addLF(getParen().cliInfo2.getText()) + getParen().getStringR(R.string.pymselected) + ": "
						+ getParen().getStringR(R.string.crcardpayment));
			else if (getCust().getPaymTerm() == -4)
				getParen().cliInfo2.setText(getParen().cliInfo2.getText() + getParen().addLF(getParen().cliInfo2.getText()) + getParen().getStringR(R.string.pymselected) + ": "
						+ getParen().getStringR(R.string.dbcardpayment));
			else if (parent.extPaymTerms != null && parent.extPaymTerms.size() != 0) {
				// The new line is appended first, so the indexOf below always finds the label. The
				// text is then cut at the label's first occurrence and a single selection line is
				// written. Example with label L: "A\nL: X" becomes "A\nL: X\nL: Y", then "A\nL:
				// Y".
				getParen().cliInfo2.setText(getParen().cliInfo2.getText() + "\n" + getParen().getStringR(R.string.pymselected) + ": "
						+ parent.extPaymTerms.get(getCust().getPaymTerm() + ""));
				if (parent.cliInfo2.getText().toString().indexOf(parent.getStringR(R.string.pymselected)) != -1)
					parent.cliInfo2.setText(getParen().cliInfo2.getText().toString().substring(0, parent.cliInfo2.getText().toString().indexOf(parent.getStringR(R.string.pymselected)))
							+ getParen().getStringR(R.string.pymselected) + ": " + parent.extPaymTerms.get(getCust().getPaymTerm() + ""));
				else
					parent.cliInfo2.setText(getParen().cliInfo2.getText() + "\n" + getParen().getStringR(R.string.pymselected) + ": "
							+ parent.extPaymTerms.get(getCust().getPaymTerm() + ""));
				
			} else {
				// Remaining codes replace everything from the first existing selection label
				// onward, or are appended when no label is present. Code 14, for example, is shown
				// as "14" followed by the days label.
				if (parent.cliInfo2.getText().toString().indexOf(parent.getStringR(R.string.pymselected)) != -1)
					parent.cliInfo2.setText(getParen().cliInfo2.getText().toString().substring(0, parent.cliInfo2.getText().toString().indexOf(parent.getStringR(R.string.pymselected)))
							+ getParen().getStringR(R.string.pymselected) + ": " + getCust().getPaymTerm() + " " + getParen().getStringR(R.string.days));
				else
					parent.cliInfo2.setText(getParen().cliInfo2.getText() + getParen().addLF(getParen().cliInfo2.getText()) + getParen().getStringR(R.string.pymselected) + ": "
							+ getCust().getPaymTerm() + " " + getParen().getStringR(R.string.days));
			}

			// The flag is cleared after use, so a later confirmation does not reopen the mail
			// frame unless the caller sets it again.
			if (isShowMailFrame())
                parent.getSendMailFrame().show();
            setShowMailFrame(false);

			// Links are recomputed after the text changes so they match the new content.
			LinkifyOwn.addLinks(parent.cliInfo2, Linkify.ALL, parent);
			this.dismiss();

		}
	}

	/**
	 * Scales by 10^comma, rounds to the nearest long and scales back. Example: round(3.14159, 2)
	 * gives c = 100, 314.159 rounds to 314, and the result is 3.14.
	 */
	public static double round(double value, double comma) {
		double c = Math.pow(10, comma);
		return (Math.round(value * c)) / c;
	}

	public void onClick(View arg0) {

	}

	/**
	 * Only the confirm key checks the key action; the other codes react on both key down and key up.
	 * Returning false leaves the event to default handling.
	 */
	public boolean onKey(View arg0, int arg1, KeyEvent event) {
		// Enter on key down confirms the selection, the same as the OK button.
		if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
			makeEnd();
		}
		// Enables cash entry directly, the same as selecting row 3 by hand.
		if (event.getKeyCode() == 83) {
			// Position 3 refers to the fixed row order built in the constructor.
			choiceSP.setSelection(3);
			tf.setEnabled(true);
			tf.requestFocus();
		}
		// Every key event coming from the cash field recomputes the change label from the field's
		// current text.
		if (arg0 == tf) {
			changeLabel.setText(getBack());

		}

		return false;
	}

	/**
	 * Reads the code stored at the selected row's index in indexPointer. makeEnd parses it as an
	 * int.
	 */
	public String getSelectedTerm() {
		return indexPointer.elementAt(choiceSP.getSelectedItemPosition()).toString() + "";
	}

	public boolean isShowMailFrame() {
		return showMailFrame;
	}

	public void setShowMailFrame(boolean showMailFrame) {
		this.showMailFrame = showMailFrame;
	}

	public CheckBox getCb() {
		return cb;
	}

	public void setCb(CheckBox cb) {
		this.cb = cb;
	}

	public EditText getTa() {
		return ta;
	}

	public void setTa(EditText ta) {
		this.ta = ta;
	}

	/**
	 * Text that does not parse as a number counts as 0. Example: ordSum 12.5 and input "20" give
	 * vahe 7.5, and the method returns "Tag " plus Utils.addZero("7.5"). When less than ordSum is
	 * entered, the result is an empty string.
	 */
	private String getBack() {
		double sis = 0;
		try {
			sis = Double.valueOf(tf.getText());
		} catch (Exception e) {
		}
		double vahe = sis - getOrdSum();
		getOrdSum();
		if (vahe < 0)
			return "";
		else
			return "Tag " + Utils.addZero(round(vahe, 2) + "");

	}

	/**
	 * Reacts only to the term spinner. All rules below use fixed row positions, whichever list
	 * filled the spinner.
	 */
	public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		if (arg0 == choiceSP) {

			// Rows past position 2 enable and check the sendbypost box. Rows 0 to 2 disable and
			// uncheck it, which makeEnd then reads as not billed.
			if (choiceSP.getSelectedItemPosition() > 2) {
				if (cb != null) {
					cb.setEnabled(true);
					cb.setChecked(true);
				}
			} else {
				if (cb != null) {
					cb.setEnabled(false);
					cb.setChecked(false);
				}
			}
			// Only row 3 enables the cash field. Any other row clears and disables it, so a stale
			// received sum is not kept.
			if (choiceSP.getSelectedItemPosition() == 3) {
				if (tf != null)
					tf.setEnabled(true);
			} else {
				if (tf != null) {
					tf.setText("");
					tf.setEnabled(false);
				}
			}
		}
	}

	/**
	 * Focus moves to tf on the UI thread after an 800 ms pause on a separate thread. tf is enabled right away.
	 */
	public void requestFocus() {
		tf.setEnabled(true);
		System.out.println("enne ");
		Runnable rf = new Runnable() {
			public void run() {
				try {
					Thread.sleep(800);
					// post hands the focus request to the view's UI thread, because the sleeping
					// worker thread must not touch the view itself.
					getTf().post(new Runnable() {
						public void run() {
							getTf().requestFocus();
						}
					});
					Thread.currentThread().interrupt();
				} catch (InterruptedException e) {
				}
			}
		};
		new Thread(rf).start();
	}

	public double getOrdSum() {
		return ordSum;
	}

	/**
	 * Must be called with the order total before the cash field is used, or the change is computed
	 * against 0.
	 */
	public void setOrdSum(double ordSum) {
		this.ordSum = ordSum;
	}

	public void onNothingSelected(AdapterView<?> arg0) {

	}

	public Spinner getChoice() {
		return choiceSP;
	}

	public void setChoice(Spinner choice) {
		this.choiceSP = choice;
	}

	public TextField getTf() {
		return tf;
	}

	public void setTf(TextField tf) {
		this.tf = tf;
	}

	public Customer getCust() {
		return cust;
	}

	public void setCust(Customer cust) {
		this.cust = cust;
	}

	public SalesModule getParen() {
		return parent;
	}

	public void setParent(SalesModule parent) {
		this.parent = parent;
	}

	public boolean isNocancel() {
		return nocancel;
	}

	public void setNocancel(boolean nocancel) {
		// Cancelability is turned off only when true is passed. Passing false later does not make
		// the dialog cancelable again.
		this.nocancel = nocancel;
		if (nocancel)
			setCancelable(false);
	}

}
