/*
 * Lets the user pick a shipping date and, optionally, a delivery time for the current customer.
 * The choice is written to the Customer, to the saved delivery-day map and to the client info text
 * of the SalesModule that owns the dialog. The date spinner's rows are kept parallel to
 * indexPointer, which holds one Date per row. In the time spinner, the first row means no time.
 * The constructor fills a default date list and setCust rebuilds it for a customer, so setCust has
 * to run before OK can store anything. The OK handler reads both spinners, applies the choice and
 * then always dismisses the dialog.
 */
package ee.velvonor.sm;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.text.Html;
import android.text.util.Linkify;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Spinner;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Vector;

public class ShipDateDialog extends Dialog implements View.OnKeyListener, AdapterView.OnItemSelectedListener {
	private static final long serialVersionUID = 1L;

	/**
	 * Formats a date as a leading space, the short month name, a two-digit day and a two-digit
	 * year after an apostrophe; it follows the first four characters of the day name in each row.
	 */
	private SimpleDateFormat df = new SimpleDateFormat(" MMM dd, ''yy", Locale.getDefault());

	private Button okBtn = null;

	private SalesModule parent = null;

	/**
	 * Extra-shipping check box, read through getSelectedShipMode. When it is checked on OK, the
	 * customer's ship mode becomes "-3".
	 */
	private CheckBox cb3 = null;

	/**
	 * Holds the Date for each date-spinner row at the same index. Every choice.add must be paired
	 * with one addElement, or getSelectedDate returns the wrong day.
	 */
	private Vector indexPointer = new Vector();

	private Spinner choiceSP = null;

	private Customer cust = null;

	/**
	 * When true, OK stays disabled until a row other than the prompt is picked; see setForce and
	 * onItemSelected.
	 */
	private boolean force = false;

	/**
	 * Set in setCust from the deldays.addtransport property; it allows the question about adding
	 * the transport product on OK.
	 */
	private boolean addTransport = false;

	private ArrayAdapter choice = null;
	
	private Spinner dchoiceSP = null;

	private ArrayAdapter dchoice = null;

	/**
	 * Builds the layout, fills a date list starting today and fills the time list chosen by mode
	 * and properties. On tablets the title is enlarged through three nested big tags.
	 */
	public ShipDateDialog(SalesModule parent) {
		super(parent);
		this.parent = parent;
		if (parent.isTablet) {
			this.setTitle(Html.fromHtml("<big><big><big>" + parent.getStringR(R.string.shipdateframetitle) + "</big></big></big>"));
		} else {
			this.setTitle(parent.getStringR(R.string.shipdateframetitle));
		}

		LinearLayout panel = new LinearLayout(parent);
		panel.setOrientation(LinearLayout.VERTICAL);
		// Sets the width to four fifths of the display width, dividing first; a 1080-pixel display
		// gives 1080 / 5 = 216, times 4 = 864.
		panel.setLayoutParams(new ViewGroup.LayoutParams(
				(parent.getWindowManager().getDefaultDisplay().getWidth() / 5) * 4, ViewGroup.LayoutParams.WRAP_CONTENT));

		setContentView(panel);

		choiceSP = new Spinner(parent, Spinner.MODE_DIALOG);

		choice = new MyAdapterSpinner(parent, android.R.layout.simple_spinner_item, parent.btnFS(18));
		choiceSP.setAdapter(choice);
		
		dchoiceSP = new Spinner(parent, Spinner.MODE_DIALOG);

		dchoice = new MyAdapterSpinner(parent, android.R.layout.simple_spinner_item, parent.btnFS(18));
		dchoiceSP.setAdapter(dchoice);
		
		okBtn = new Button(parent);
		okBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 24);
		okBtn.setText(parent.getStringR(R.string.ok));
		LinearLayout btnPanel = new LinearLayout(parent);
		btnPanel.setOrientation(LinearLayout.HORIZONTAL);
		btnPanel.setGravity(Gravity.CENTER);
		btnPanel.addView(okBtn);

		cb3 = new CheckBox(parent);
		// Takes the label from substrings of the email property first, then the shipdate.cb.text
		// property, then the extraship string resource.
		if (getParen().mjProps != null && getParen().mjProps.getProperty("email") != null
				&& getParen().mjProps.getProperty("email").indexOf("northbake") != -1) {
			cb3.setText("Ootele");
		} else if (getParen().mjProps != null && getParen().mjProps.getProperty("email") != null
				&& getParen().mjProps.getProperty("email").indexOf("eastmill") != -1) {
			cb3.setText("No invoice");
		} else if (getParen().mjProps != null && getParen().mjProps.getProperty("shipdate.cb.text") != null) {
			cb3.setText(getParen().mjProps.getProperty("shipdate.cb.text"));
		} else {
			cb3.setText(parent.getStringR(R.string.extraship));
		}

		okBtn.setOnKeyListener(this);
		choiceSP.setOnKeyListener(this);
		choiceSP.setOnItemSelectedListener(this);

		okBtn.setWidth(parent.scale(150));

		okBtn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// The cut-off hour is 22 unless the todayhours property is set; parseInt throws on
				// a non-numeric value.
				int todayHours = 22;
				if (getParen().mjProps.getProperty("todayhours") != null) {
					todayHours = Integer.parseInt(getParen().mjProps.getProperty("todayhours"));
				}
				// Position 1 is the first listed day; after the todayHours hour (default 22) the
				// choice moves one row down, when there is one, before anything is saved.
				if (choiceSP.getSelectedItemPosition() == 1 && choiceSP.getCount() > 2
						&& Calendar.getInstance().get(Calendar.HOUR_OF_DAY) > todayHours) {
					parent.setStatus(getParen().getStringR(R.string.shippingtomorrow));
					choiceSP.setSelection(2);
				}
				// With no date picked but a time picked, only the shipping time is stored and
				// shown; the ship date is left as it was.
				if (choiceSP.getSelectedItemPosition() == 0 && dchoiceSP.getSelectedItemPosition() != 0 && cust != null) {
					cust.setShippingTIME(getSelectedTime());
					parent.setStatus(getSelectedTime());
					String tekst = "<< " + parent.getStringR(R.string.time) + " : "
							+ getSelectedTime() + " " + parent.getStringR(R.string.selected);
					// Cuts cliInfo2 at the first occurrence of the ship-date label and puts the
					// new text there, so repeated choices replace each other; without the label,
					// the text is appended after parent.addLF.
					if (parent.cliInfo2.getText().toString().indexOf(parent.getStringR(R.string.shipdate)) != -1) {
						parent.cliInfo2.setText(getParen().cliInfo2
								.getText()
								.toString()
								.substring(
										0,
										parent.cliInfo2.getText().toString()
												.indexOf(parent.getStringR(R.string.shipdate)))
								+ tekst);
					} else {
						parent.cliInfo2.setText(getParen().cliInfo2.getText()
								+ parent.addLF(parent.cliInfo2.getText()) + tekst);
					}
					LinkifyOwn.addLinks(parent.cliInfo2, Linkify.ALL, parent);
				}
				// With force on, a missing date only sets a warning status; the dialog is still
				// dismissed at the end of the handler.
				if (choiceSP.getSelectedItemPosition() == 0 && force) {
					parent.setStatus("* " + parent.getString(R.string.shipdate) + "!");
				} else if (choiceSP.getSelectedItemPosition() != 0) {
					if (cust != null) {
						// Rows starting with an asterisk are the customer's delivery days. The
						// transport question is asked only for other dates, and only when
						// transa.prod is set.
						if (addTransport && !choiceSP.getSelectedItem().toString().startsWith("*")
								&& getParen().mjProps.getProperty("transa.prod") != null) {
							// Shows the question without waiting, so the date below is saved at
							// once. Yes later adds the product with amount 1 to the entered order
							// lines and refreshes the lists; an id not found in parent.tooted adds
							// nothing.
							AlertDialog.Builder builder = new AlertDialog.Builder(parent);

							builder.setTitle(parent.getStringR(R.string.question));
							builder.setView(
									parent.getAlertView(parent.getStringR(R.string.addtransport), Gravity.NO_GRAVITY))
									.setCancelable(false)
									.setPositiveButton(parent.getStringR(R.string.yes),
											new DialogInterface.OnClickListener() {
												public void onClick(DialogInterface dialog, int id) {
													String prodID = getParen().mjProps
															.getProperty("transa.prod");
													Product prod = parent.tooted
															.get(prodID);
													if (prod != null) {
														prod.setSelectedAmount(1);
														parent.orderLinesInEnteredOrder.add(prod);
														parent.addProdListOrders();
														parent.manageProdList();
														parent.refOrdCustList();
													}
												}
											})
									.setNegativeButton(parent.getStringR(R.string.no),
											new DialogInterface.OnClickListener() {
												public void onClick(DialogInterface dialog,
														int id) {
													dialog.dismiss();
												}
											});

							AlertDialog alertDialog = builder.create();
							// Ignores any exception from showing the alert, so the date is still
							// saved.
							try {
								alertDialog.show();
							} catch (Exception ex) {
							}

							parent.alertButtonsToShape(alertDialog, 22, 0);
						}
						cust.setShipDate(getSelectedDate());
						cust.setShippingTIME(getSelectedTime());
						Calendar cal = Calendar.getInstance();
						cal.setTime(cust.getShipDate());
						String time = cust.getShippingTIME();
						if (time == null) {
							time = "";
						}
						// With the box checked, ship mode becomes "-3" and OOTELE is added only to
						// the displayed time, not to the stored shipping time.
						if (getSelectedShipMode()) {
							time = (time + " OOTELE").trim();
							cust.setShipmode("-3");
						}
						// Stores the picked date under the customer id and writes the whole map to
						// deldays.obj in the input directory. A write failure is only printed, and
						// the map in memory keeps the new value.
						parent.deldaysHash.put((String) cust.getID(), getSelectedDate());
						try {
							Utils.saveObject(parent.deldaysHash,
									parent.getDirIn() + "deldays.obj");
						} catch (IOException e1) {
							e1.printStackTrace();
						}
						// Gives the full weekday name, two-digit day and month numbers and the
						// four-digit year between apostrophes.
						SimpleDateFormat dfor = new SimpleDateFormat("EEEE, dd MM ''yyyy''",
								Locale.getDefault());
						String tekst = "<< " + parent.getStringR(R.string.shipdate) + " : "
								+ dfor.format(cal.getTime()) + " " + time + " " + parent.getStringR(R.string.selected);
						if (parent.cliInfo2.getText().toString().indexOf(parent.getStringR(R.string.shipdate)) != -1) {
							parent.cliInfo2
									.setText(getParen().cliInfo2
											.getText()
											.toString()
											.substring(
													0,
													parent.cliInfo2
															.getText()
															.toString()
															.indexOf(
																	parent.getStringR(R.string.shipdate))) + tekst);
						} else {
							parent.cliInfo2
									.setText(getParen().cliInfo2.getText()
											+ parent.addLF(parent.cliInfo2.getText()) + tekst);
						}
						LinkifyOwn.addLinks(parent.cliInfo2, Linkify.ALL, parent);
						parent.setStatus(tekst);
					}
				}
				else {
					// With no date picked and force off, a checked box still sets ship mode "-3"
					// for the customer.
					if (cb3.isChecked() && cust != null) {
						if (getSelectedShipMode()) {
							String time = cust.getShippingTIME();
							if (time == null) {
								time = "";
							}
							time = (time + " OOTELE").trim();
							cust.setShipmode("-3");
						}
					}
				}

				// Runs on every path, so OK closes the dialog even when nothing was chosen.
				getParen().refOrdCustList();
				dismiss();
			}

		});

		Calendar cal = Calendar.getInstance();

		// The default list covers 32 days, or 120 when the current month is September, October or
		// November.
		int dayCount = 32;

		if (cal.get(Calendar.MONTH) > Calendar.AUGUST && cal.get(Calendar.MONTH) < Calendar.DECEMBER) {
			dayCount = 120;
		}
		// For the German language codes, the prompt is only the lowercased date word.
		if (parent.lang.equals("german") || parent.lang.equals("ger") || parent.lang.equals("GER")) {
			choice.add(parent.getStringR(R.string.date).toLowerCase());
		} else {
			choice.add(parent.getStringR(R.string.choose) + " " + parent.getStringR(R.string.date).toLowerCase());
		}
		// Row 0 is the prompt. Its Date is today, so getSelectedDate still returns a value at
		// position 0.
		indexPointer.addElement(new Date(cal.getTime().getTime()));
		for (int i = 0; i < dayCount; i++) {
			choice.add(Utils.getDayName(parent, cal.getTime())
					.substring(0, 4) + " " + df.format(cal.getTime()));
			indexPointer.addElement(new Date(cal.getTime().getTime()));
			cal.add(Calendar.DATE, 1);

		}
		// In the time list, row 0 is the prompt, for which getSelectedTime returns null.
		// Call-center mode takes precedence over the fullhours and periodhours properties.
		dchoice.add(parent.getStringR(R.string.time));
		if (parent.isCallCenterMode()) {
			dchoice.add("09:00:00");
			dchoice.add("15:00:00");
			dchoice.add("18:00:00");
		}
		else if (getParen().mjProps != null && "true".equals(getParen().mjProps.getProperty("fullhours"))) {
			dchoice.add("8:00");
			dchoice.add("9:00");
			dchoice.add("10:00");
			dchoice.add("11:00");
			dchoice.add("12:00");
			dchoice.add("13:00");
			dchoice.add("14:00");
			dchoice.add("15:00");
			dchoice.add("16:00");
			dchoice.add("17:00");
			dchoice.add("18.00");
		} else if (getParen().mjProps != null && "true".equals(getParen().mjProps.getProperty("periodhours"))) {
			dchoice.add("7-10");
			dchoice.add("8-10");
			dchoice.add("8-12");
			dchoice.add("9-12");
			dchoice.add("10-12");
			dchoice.add("12-13");
			dchoice.add("12-14");
			dchoice.add("13-14");
			dchoice.add("14-15");
			dchoice.add("14-16");
			dchoice.add("14-18");
			dchoice.add("16-18");
			dchoice.add("18-20");
		} else {
			dchoice.add("->6.00");
			dchoice.add("->10.00");
			dchoice.add("->10.30");
			dchoice.add("->11.00");
			dchoice.add("->13.00");
			dchoice.add("->15.00");
			dchoice.add("->17.00");
			dchoice.add("->19.00");
			dchoice.add("9.00-12.00");
			dchoice.add("9.00->");
			dchoice.add("12.00->");
			dchoice.add("14.00->");
		}
		LinearLayout cPanel = new LinearLayout(parent);
		cPanel.setOrientation(LinearLayout.VERTICAL);
		cPanel.setLayoutParams(new ViewGroup.LayoutParams(
				(parent.getWindowManager().getDefaultDisplay().getWidth() / 5) * 4, ViewGroup.LayoutParams.WRAP_CONTENT));
		cPanel.addView(choiceSP);
		// When shop.ordering is "true", the time spinner is left out of the layout, so its
		// selection stays on the prompt and no time is saved.
		if (!"true".equals(parent.mjProps.getProperty("shop.ordering"))) {
			cPanel.addView(dchoiceSP);
		}
		panel.addView(cPanel);

		LinearLayout dPanel = new LinearLayout(parent);
		dPanel.setGravity(Gravity.CENTER_HORIZONTAL);
		dPanel.setLayoutParams(new ViewGroup.LayoutParams(
				(parent.getWindowManager().getDefaultDisplay().getWidth() / 5) * 4, ViewGroup.LayoutParams.WRAP_CONTENT));
		// The check box is added only for certain email substrings or when ship.extra is "true";
		// otherwise it is not in the layout.
		if (parent.getEmail() != null
				&& (parent.getEmail().indexOf("ryefield") != -1
						|| parent.getEmail().indexOf("devshop") != -1
						|| parent.getEmail().indexOf("mobile") != -1
						|| getParen().getEmail().indexOf("northbake") != -1 || getParen().getEmail()
						.indexOf("eastmill") != -1)) {
			cb3.setGravity(Gravity.CENTER_HORIZONTAL);
			dPanel.addView(cb3);
			panel.addView(dPanel);
		} else if ("true".equals(parent.mjProps.getProperty("ship.extra"))) {
			cb3.setGravity(Gravity.CENTER_HORIZONTAL);
			dPanel.addView(cb3);
			panel.addView(dPanel);
		}

		panel.addView(btnPanel);

	}

	/**
	 * Returns the Date paired with the selected row; row 0 gives the moment the list was built,
	 * not a chosen day.
	 */
	public Date getSelectedDate() {
		return (Date) indexPointer.elementAt(choiceSP.getSelectedItemPosition());
	}
	public String getSelectedTime() {
		if (dchoiceSP.getSelectedItemPosition() == 0) {
			return null;
		}
		else {
			return (String)dchoiceSP.getSelectedItem();
		}
	}

	/**
	 * Moves both spinners back to their prompt rows and clears the check box, so the same dialog
	 * can be reused.
	 */
	public void reset() {
		dchoiceSP.setSelection(0);
		choiceSP.setSelection(0);
		if (cb3 != null)
			cb3.setChecked(false);
	}

	public boolean getSelectedShipMode() {
		return cb3.isChecked();
	}

	public Customer getCust() {
		return cust;
	}

	/**
	 * Rebuilds the date list for the given customer. Stored delivery dates are listed directly
	 * unless deldays.sugg is "true". Otherwise a run of consecutive days from today is generated,
	 * and days matching the customer's pattern get a leading asterisk.
	 */
	public void setCust(Customer cust) {
		this.cust = cust;
		choice.clear();
		indexPointer.clear();
		Calendar cal = Calendar.getInstance();

		// yester lies 43,400,000 ms, a little over 12 hours, before now; only stored dates after
		// it are listed or matched.
		Date yester = new Date(cal.getTimeInMillis() - 43400000L);
		choice.add(parent.getStringR(R.string.choose) + " " + parent.getStringR(R.string.date).toLowerCase());
		indexPointer.addElement(new Date(cal.getTime().getTime()));

		boolean sugg = false;
		if ("true".equals(parent.mjProps.getProperty("deldays.sugg"))) {
			sugg = true;
		}
		if ("true".equals(parent.mjProps.getProperty("deldays.addtransport"))) {
			addTransport = true;
		}
		// Sorts the stored days first, so the rows come out in time order.
		if (cust!=null && cust.getDelyveryDays() != null && cust.getDelyveryDays().size() > 0 && !sugg) {
			int dayCount = cust.getDelyveryDays().size();
			ArrayList sortedDays = Utils.sortLongArrayList(cust.getDelyveryDays());
			for (int i = 0; i < dayCount; i++) {
				cal.setTimeInMillis((Long) sortedDays.get(i));
				if (cal.getTime().after(yester))
				{
					choice.add(Utils.getDayName(parent, cal.getTime()).substring(0, 4) + " " + df.format(cal.getTime()));
					indexPointer.addElement(new Date(cal.getTime().getTime()));
				}
			}
		}
		else {
			// Later checks override earlier ones: September gives 120 days, October 90, November
			// and December 60, any other month 32. Suggestion mode for a customer with a
			// delDayString gives 180.
			int dayCount = 32;

			if (cal.get(Calendar.MONTH) > Calendar.AUGUST) {
				dayCount = 120;
			}
			if (cal.get(Calendar.MONTH) > Calendar.SEPTEMBER) {
				dayCount = 90;
			}
			if (cal.get(Calendar.MONTH) > Calendar.OCTOBER) {
				dayCount = 60;
			}

			if (sugg && cust.delDayString != null && cust.delDayString.length() > 0) {
				dayCount = 180;
			}

			for (int i = 0; i < dayCount; i++) {
				String add = "";
				int day = cal.get(Calendar.DAY_OF_WEEK);
				// In suggestion mode, a day is starred when any stored date after yester falls on
				// the same weekday.
				if (sugg && cust.getDelyveryDays() != null && cust.getDelyveryDays().size() > 0) {
					Calendar cal2 = Calendar.getInstance();
					ArrayList sortedDays = Utils.sortLongArrayList(cust.getDelyveryDays());
					for (int r = 0; r < sortedDays.size(); r++) {
						cal2.setTimeInMillis((Long) sortedDays.get(r));
						if (cal2.getTime().after(yester) && cal2.get(Calendar.DAY_OF_WEEK) == cal.get(Calendar.DAY_OF_WEEK)) {
							add = "*";
						}
					}
				} else {
					// Otherwise the letters in delDayString mark weekdays: E Monday, T Tuesday, K
					// Wednesday, N Thursday, R Friday, L Saturday, P Sunday. For example, "ER"
					// stars every Monday and Friday.
					if (cust.delDayString != null && cust.delDayString.length() > 0) {
						String days = cust.delDayString;
						if (day == Calendar.MONDAY) {
							if (days.contains("E")) {
								add = "*";
							}
						}
						if (day == Calendar.TUESDAY) {
							if (days.contains("T")) {
								add = "*";
							}
						}
						if (day == Calendar.WEDNESDAY) {
							if (days.contains("K")) {
								add = "*";
							}
						}
						if (day == Calendar.THURSDAY) {
							if (days.contains("N")) {
								add = "*";
							}
						}
						if (day == Calendar.FRIDAY) {
							if (days.contains("R")) {
								add = "*";
							}
						}
						if (day == Calendar.SATURDAY) {
							if (days.contains("L")) {
								add = "*";
							}
						}
						if (day == Calendar.SUNDAY) {
							if (days.contains("P")) {
								add = "*";
							}
						}

					}
				}

				// A customer with any delDayString, even an empty one, sees only starred days;
				// with none, every day is listed. For example, "K" over 32 days lists only four or
				// five Wednesdays after the prompt.
				boolean goes = true;

				if (cust.delDayString != null) {
					goes = false;
				}

				if (add.equals("*")) {
					goes = true;
				}

				if (goes) {

					choice.add(add +
							Utils.getDayName(parent, cal.getTime()).substring(0, 4) + " "
							+ df.format(cal.getTime()));
					indexPointer.addElement(new Date(cal.getTime().getTime()));
				}
				// The calendar moves one day per pass whether or not the day was listed, so
				// dayCount counts calendar days, not rows.
				cal.add(Calendar.DATE, 1);
			}
		}
	}

	private SalesModule getParen() {
		return parent;
	}

	public void setParent(SalesModule parent) {
		this.parent = parent;
	}

	/**
	 * Pressing down on the OK button puts the date spinner back on the prompt row and focuses it.
	 * Returning false lets the key still be handled normally.
	 */
	@Override
	public boolean onKey(View arg0, int arg1, KeyEvent arg2) {

		if (arg0.equals(okBtn)) {
			if (arg2.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN) {
				choiceSP.setSelection(0);
				choiceSP.requestFocus();
			}
		}
		// On key code 10, the hour is checked against todayHours, which here defaults to 0.
		// Without the property, any hour from 1 onwards shows an AskBox and moves the selection to
		// row 1.
		if (arg0.equals(choice)) {
			if (arg2.getKeyCode() == 10) {
				int todayHours = 0;
				if (getParen().mjProps.getProperty("todayhours") != null) {
					todayHours = Integer.parseInt(getParen().mjProps.getProperty("todayhours"));
				}
				if (choiceSP.getSelectedItemPosition() == 0
						&& Calendar.getInstance().get(Calendar.HOUR_OF_DAY) > todayHours) {
					AskBox askBox = new AskBox(getParen(),
							getParen().getStringR(R.string.shippingtomorrow));
					askBox.setVisible(true);
					choiceSP.setSelection(1);
				} else
					dismiss();
			}
		}
		return false;
	}

	public boolean isForce() {
		return force;
	}

	/**
	 * Turning force on disables OK and cancelling until a date row is picked. setForce(false) only
	 * clears the flag and leaves the button and the cancelable state as they are.
	 */
	public void setForce(boolean force) {
		if (force) {
			okBtn.setEnabled(false);
			this.setCancelable(false);
		}
		this.force = force;
	}

	/**
	 * Under force, OK is enabled for any date row and disabled again when the prompt row is
	 * picked. The parameter named parent hides the field of that name here.
	 */
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		if (force && position > 0) {
			okBtn.setEnabled(true);
		}
		if (force && position == 0) {
			okBtn.setEnabled(false);
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}
}
