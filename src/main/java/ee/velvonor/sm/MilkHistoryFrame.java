/*
 * Shows a dialog that lists milk weights in kg, either for every customer or for one customer,
 * over a period picked in a spinner. Picking a spinner item calls genList, which rebuilds the text
 * from one of two sources. For today it reads the saved todaysent.obj map. For the half-month
 * periods it reads the parent's purchase-history maps. genList uses the parent's shared formatter
 * cf, switching it to two fraction digits while it runs and setting it to four afterwards.
 */
package ee.velvonor.sm;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.ListIterator;

public class MilkHistoryFrame extends Dialog implements AdapterView.OnItemSelectedListener, View.OnClickListener {

	private static final long serialVersionUID = 1L;
	private TextView ta = null;
	private Spinner ch = null;
	private SalesModule conc = null;
	private Button closeBtn = null;
	/**
	 * Set to true when no customer id is given, which makes genList list all customers instead of
	 * one.
	 */
	boolean time = false;
	String custIDD = null;

	/**
	 * Fixed at exactly two fraction digits by the constructor, so 12.5 prints as 12.50 (separators
	 * follow the default locale).
	 */
	NumberFormat nf = NumberFormat.getInstance();
	
	public MilkHistoryFrame(final SalesModule parent, String custIDD) {

		super(parent);
		nf.setMinimumFractionDigits(2);
		nf.setMaximumFractionDigits(2);

		conc = parent;
		this.custIDD = custIDD;

		// A null id selects the all-customers report; any other value limits every branch of
		// genList to that customer.
		if (custIDD == null) {
			time = true;
		}

		if (parent.isTablet) {
			setTitle(Html.fromHtml("<big><big><big>" + parent.getStringR(R.string.genhistory) + "</big></big></big>"));
		} else {
			setTitle(parent.getStringR(R.string.genhistory));
		}

		TableLayout mainPanel = new TableLayout(conc);
		setContentView(mainPanel);

		final LinearLayout btnPanel = new LinearLayout(conc);
		mainPanel.setOrientation(LinearLayout.VERTICAL);
		btnPanel.setOrientation(LinearLayout.HORIZONTAL);
		btnPanel.setGravity(Gravity.CENTER);

		closeBtn = new Button(parent);
		closeBtn.setText(parent.getStringR(R.string.close));
		closeBtn.setOnClickListener(this);
		closeBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
		closeBtn.setWidth(parent.scale(150));
		btnPanel.addView(closeBtn);

		ch = new Spinner(conc, Spinner.MODE_DIALOG);
		ch.setOnItemSelectedListener(this);
		// The order in which items are added is the position that genList reads back: 0 today, 1
		// and 2 the first and second half of this month, 3 and 4 the same halves of last month.
		ArrayAdapter<String> chA = new MyAdapterSpinner(conc, android.R.layout.simple_spinner_item, parent.btnFS(18));

		chA.add(Utils.firstToUpperCase(parent.getStringR(R.string.today)));
		// In DRIVER_MODE only the today item exists, so genList always runs its today branch
		// there.
		if (!parent.DRIVER_MODE) {

			// Because && binds tighter than ||, the Lithuanian labels need lang to be non-null
			// even when only country is lithuanian.
			if (parent.lang != null && (parent.lang.equals("lithuanian") || parent.lang.equals("lt")
					|| parent.country != null && parent.country.equals("lithuanian"))) {
				chA.add("1-15 dienų");
				chA.add("16-31 dienų");
				chA.add("1-15 dienų lm");
				chA.add("16-31 dienų lm");
			} else {
				chA.add("1-15 " + Utils.firstToUpperCase(parent.getStringR(R.string.days)));
				chA.add("16-31 " + Utils.firstToUpperCase(parent.getStringR(R.string.days)));
				chA.add("1-15 " + Utils.firstToUpperCase(parent.getStringR(R.string.days)) + " lm");
				chA.add("16-31 " + Utils.firstToUpperCase(parent.getStringR(R.string.days)) + " lm");
			}
		}

		ch.setAdapter(chA);

		TableRow rr = new TableRow(conc);
		TextView ll = new TextView(conc);
		ll.setText(parent.getStringR(R.string.selperiod) + ":    ");
		if (conc.isTablet) {
			ll.setTextSize(20);
		}
		ll.setGravity(Gravity.CENTER_HORIZONTAL);
		rr.addView(ll);
		rr.addView(ch);
		rr.setGravity(Gravity.CENTER_HORIZONTAL);

		mainPanel.addView(rr);
		
		ta = new TextView(conc);
		ta.setTextSize(conc.btnFS(12));
		if (conc.isTablet) {
			ta.setTextSize(conc.btnFS(16));
		}
		ta.setGravity(Gravity.LEFT);
		ta.setTextColor(Color.WHITE);

		ScrollView src = new ScrollView(conc);
		// The height is integer-divided before doubling, so a 1000 px display gives 1000/3*2 = 666
		// px.
		src.setLayoutParams(new ViewGroup.LayoutParams(conc.getWindowManager().getDefaultDisplay().getWidth(), conc.getWindowManager().getDefaultDisplay().getHeight() / 3 * 2));
		src.addView(ta);
		mainPanel.addView(src);
		mainPanel.addView(btnPanel);

	}
	
	Handler myViewUpdateHandler = new Handler() {
		@Override
		public void handleMessage(final Message msg) {
			try {
				switch (msg.what) {
				case 100:
					break;
				case 101:

					break;
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			super.handleMessage(msg);
		}
	};

	public void genList() {

		ta.setText("");
		// The parent's shared formatter is narrowed here and set to four digits at the end, so an
		// exception in between leaves it at two.
		conc.cf.setMaximumFractionDigits(2);
		String today = conc.getDF().format(new Date());
		StringBuffer sb = new StringBuffer();
		// The selected position picks the time window; the if-chains below test values 0 to 4
		// only.
		int liida = ch.getSelectedItemPosition();
		int add = 0;
		if (liida == 1)
			add = 1;

		Calendar aeg = Calendar.getInstance();
		aeg.set(Calendar.MILLISECOND, 0);
		aeg.set(Calendar.SECOND, 0);
		aeg.set(Calendar.MINUTE, 0);
		aeg.set(Calendar.HOUR_OF_DAY, 0);
		aeg.add(Calendar.DATE, -add);

		Calendar algus1 = Calendar.getInstance();
		algus1.set(Calendar.MILLISECOND, 0);
		algus1.set(Calendar.SECOND, 0);
		algus1.set(Calendar.MINUTE, 0);
		algus1.set(Calendar.HOUR_OF_DAY, 0);
		// Window 1 runs from midnight on the 1st to 23:59:59.999 on the 15th of the current month,
		// inclusive at both ends.
		algus1.set(Calendar.DATE, 1);
		Calendar lopp1 = Calendar.getInstance();
		lopp1.set(Calendar.MILLISECOND, 999);
		lopp1.set(Calendar.SECOND, 59);
		lopp1.set(Calendar.MINUTE, 59);
		lopp1.set(Calendar.HOUR_OF_DAY, 23);
		lopp1.set(Calendar.DATE, 15);

		Calendar algus12 = Calendar.getInstance();
		algus12.set(Calendar.MILLISECOND, 0);
		algus12.set(Calendar.SECOND, 0);
		algus12.set(Calendar.MINUTE, 0);
		algus12.set(Calendar.HOUR_OF_DAY, 0);
		algus12.set(Calendar.DATE, 16);
		Calendar lopp12 = Calendar.getInstance();
		// The length of the current month ends the second window, so in April it closes on the
		// 30th at 23:59:59.999.
		int lastDate = lopp12.getActualMaximum(Calendar.DATE);
		lopp12.set(Calendar.MILLISECOND, 999);
		lopp12.set(Calendar.SECOND, 59);
		lopp12.set(Calendar.MINUTE, 59);
		lopp12.set(Calendar.HOUR_OF_DAY, 23);
		lopp12.set(Calendar.DATE, lastDate);

		Calendar algus11 = Calendar.getInstance();
		// Stepping back a month before setting the day keeps the day valid, because Calendar.add
		// clamps it: 31 March becomes 28 February in a non-leap year, then day 1.
		algus11.add(Calendar.MONTH, -1);
		algus11.set(Calendar.MILLISECOND, 0);
		algus11.set(Calendar.SECOND, 0);
		algus11.set(Calendar.MINUTE, 0);
		algus11.set(Calendar.HOUR_OF_DAY, 0);
		algus11.set(Calendar.DATE, 1);
		Calendar lopp11 = Calendar.getInstance();
		lopp11.set(Calendar.MILLISECOND, 999);
		lopp11.add(Calendar.MONTH, -1);
		lopp11.set(Calendar.SECOND, 59);
		lopp11.set(Calendar.MINUTE, 59);
		lopp11.set(Calendar.HOUR_OF_DAY, 23);
		lopp11.set(Calendar.DATE, 15);

		Calendar algus112 = Calendar.getInstance();
		algus112.set(Calendar.MILLISECOND, 0);
		algus112.add(Calendar.MONTH, -1);
		algus112.set(Calendar.SECOND, 0);
		algus112.set(Calendar.MINUTE, 0);
		algus112.set(Calendar.HOUR_OF_DAY, 0);
		algus112.set(Calendar.DATE, 16);
		Calendar lopp112 = Calendar.getInstance();
		lopp112.add(Calendar.MONTH, -1);
		// The month length is read after stepping back, so in March this gives February's 28 or
		// 29, not 31.
		lastDate = lopp112.getActualMaximum(Calendar.DATE);
		lopp112.set(Calendar.MILLISECOND, 999);
		lopp112.set(Calendar.SECOND, 59);
		lopp112.set(Calendar.MINUTE, 59);
		lopp112.set(Calendar.HOUR_OF_DAY, 23);
		lopp112.set(Calendar.DATE, lastDate);

		long alg = 0;
		long lop = 0;

		double totalsumma = 0;
		double summa = 0;
		
		boolean first = true;
		
		
		// history for all customers (no customer given)
		if (time) {
			// Today's figures come from the saved per-day map rather than the history maps.
			if (liida == 0) {
				
				HashMap sentToday = new HashMap();
				try {
					// If reading throws, the empty map created above is kept and nothing is
					// listed.
					sentToday = (HashMap) Utils.readObject(conc.dirIn + "todaysent.obj", sentToday);
				} catch (Exception e) {
					e.printStackTrace();
				}

				// The day key for today; the same key with "jrk" appended holds the customer
				// order, and customer id plus "YYY" holds extra values shown in brackets.
				String toda = Utils.getDateAAAADDMMStr(Calendar.getInstance(), 0);

				HashMap myygid = null;
				ArrayList jrk = null;

				if (sentToday.get(toda) != null) {
					myygid = (HashMap) sentToday.get(toda);
					// The order list is kept under the day's key plus "jrk".
					jrk = (ArrayList) sentToday.get(toda + "jrk");
					
					HashMap myygid2 = (HashMap) myygid.clone();

					Iterator itera = myygid.keySet().iterator();
					String custid;

					double sales = 0;
					double salesSum = 0;
					Customer c = null;
					StringBuffer sb2 = new StringBuffer();
					// When an order list exists it replaces the key iterator, so customers print
					// in stored order; otherwise the map's own keys are walked.
					if (jrk != null)
						itera = jrk.iterator();

					sb = new StringBuffer();
					if (jrk != null)
						itera = jrk.iterator();

					HashSet olemas = new HashSet();

					while (itera.hasNext()) {

						custid = (String) itera.next();

						// A customer is printed once; olemas and the removal from the clone both
						// skip ids repeated in the order list.
						if (myygid2.get(custid) == null || olemas.contains(custid))
							continue;

						olemas.add(custid);

						try {
							// The value is stored as a String. A "YYY" key reached through the key
							// iterator holds an ArrayList, so this cast throws and the catch drops
							// it.
							sales = Double.parseDouble((String) myygid2.get(custid));
							myygid2.remove(custid);

							salesSum += sales;
							totalsumma += sales;

							// ID, NAME, SUM, [ DATE ]
							String paev = "";

							if (myygid.get(custid + "YYY") != null) {
								paev = ((ArrayList) myygid.get(custid + "YYY")).toString() + " ";
							}

							c = (Customer) conc.getKliendid().get(custid);

							// Customers missing from the parent's customer map are counted in the
							// totals but get no line.
							if (c != null) {
								sb.append("   " + c.getID() + " " + Utils.addSpaces(Utils.remText(c.getName(), "" + c.getID()), 23) + "  " + nf.format(sales)
										+ " kg. " + paev + "\n");
							}
						} catch (Exception ef) {
							// unreadable entries are skipped
						}
					}
					
					if (first)
						ta.append("\n Period total [ " + nf.format(totalsumma) + " ] kg. \n\n");

					ta.append("\n[ " + nf.format(salesSum) + " ] kg." + today + "\n");
					ta.append(sb.toString());
					sb2 = new StringBuffer();
				}
			}

			else if (conc.milkPurchHisTime != null) {

				StringBuffer sb2 = new StringBuffer();

				// Keys are converted through toString to Long so they can be sorted as times.
				Iterator itera = conc.milkPurchHisTime.keySet().iterator();
				Long time = null;
				ArrayList times = new ArrayList();

				while (itera.hasNext()) {
					time = Long.parseLong(itera.next().toString());
					times.add(time);
				}

				ArrayList tooted = null;
				totalsumma = 0;

				Toode tt = null;
				Customer c = null;
				String paev = "";

				Comparator<Long> comparator = Collections.reverseOrder();
				// Sorting in reverse order lists the newest day first.
				Collections.sort(times, comparator);

				ListIterator iterr = times.listIterator();

				while (iterr.hasNext()) {

					time = Long.parseLong(iterr.next().toString());
					summa = 0;

					if (liida == 0) {
						lop = aeg.getTimeInMillis();
						alg = 0;
					}

					if (liida == 1) {
						alg = algus1.getTimeInMillis();
						lop = lopp1.getTimeInMillis();
					}

					if (liida == 2) {
						alg = algus12.getTimeInMillis();
						lop = lopp12.getTimeInMillis();
					}

					if (liida == 3) {
						alg = algus11.getTimeInMillis();
						lop = lopp11.getTimeInMillis();
					}

					if (liida == 4) {
						alg = algus112.getTimeInMillis();
						lop = lopp112.getTimeInMillis();
					}

					// Both ends are inclusive, matching the 0 and 999 milliseconds set on the
					// window bounds.
					if (time >= alg && time <= lop) {

						tooted = (ArrayList) conc.milkPurchHisTime.get(time);
						
						today = conc.getDF().format(new Date(time.longValue()));

						// history of one day
						Iterator itert = tooted.listIterator();

						while (itert.hasNext()) {

							tt = (Toode) itert.next();
							// Each entry's info field is the customer id; ko is the weight in kg
							// and ea an optional extra shown at line end.
							c = (Customer) conc.getKliendid().get(tt.info);

							paev = "";
							// Entries for unknown customers are skipped before summing, so they
							// are left out of both the day and the period totals.
							if (c == null)
								continue;

							if (tt.ea != null)
								paev = "" + tt.ea;

							sb.append("   " + c.getID() + " " + Utils.addSpaces(Utils.remText(c.getName(), "" + c.getID()), 23) + "  "
									+ Utils.addSpaces(nf.format(tt.ko), 7) + "kg. " + paev + "\n");
							summa += tt.ko;
							totalsumma += tt.ko;

						}

						// Each day's lines go into sb and are appended to sb2 after that day's
						// total header, then sb is reset for the next day.
						sb.append("_________________________________________\n\n");
						sb2.append("\n[ " + nf.format(summa) + " kg.]  " + today + "\n");
						sb2.append(sb.toString());
						sb = new StringBuffer();
					}
				}

				// The period total is written above the days, so it sums only entries that passed
				// both the window test and the customer lookup.
				if (first)
					ta.append("\n Period total [ " + nf.format(totalsumma) + " ] kg. \n");
				
				ta.append(sb2.toString());
			}
		}

		else {
			// history of one customer
			if (liida == 0) {
				
				HashMap sentToday = new HashMap();
				try {
					sentToday = (HashMap) Utils.readObject(conc.dirIn + "todaysent.obj", sentToday);
				} catch (Exception e) {
					e.printStackTrace();
				}

				String toda = Utils.getDateAAAADDMMStr(Calendar.getInstance(), 0);

				if (sentToday.get(toda) != null) {
					
					HashMap myygid = (HashMap) sentToday.get(toda);

					HashMap myygid2 = (HashMap) myygid.clone();

					double sales = 0;
					double salesSum = 0;
					StringBuffer sb2 = new StringBuffer();
					HashSet olemas = new HashSet();
					
					// Only the one customer's entry in today's map is shown, with no order list
					// involved.
					if (myygid2.get(custIDD) != null && !olemas.contains(custIDD)) {
					
						olemas.add(custIDD);

						sales = Double.parseDouble((String) myygid2.get(custIDD));
						myygid2.remove(custIDD);

						salesSum += sales;

						try {
							Customer c = (Customer) conc.getKliendid().get(custIDD);

							if (c != null) {

								String paev = "";

								if (myygid.get(custIDD + "YYY") != null) {
									paev = ((ArrayList) myygid.get(custIDD + "YYY")).toString() + " ";
								}

								sb2.append("      " + paev + Utils.addSpaces(nf.format(sales), 7) + " " + c.getName() + "\n");
							}
						} catch (Exception ex) {
							// the line is left out if the customer cannot be read
						}
					}
					// The header is written whenever today's map exists, so a customer with no
					// delivery today still gets a 0.00 kg line.
					ta.append("\n[ " + nf.format(salesSum) + " ] kg." + today + "\n");
					ta.append(sb2.toString());
					sb2 = new StringBuffer();
				}
			}

			else if (conc.milkPurchHis != null && custIDD != null && conc.milkPurchHis.get(custIDD) != null) {

				ArrayList tooted = null;
				totalsumma = 0;
				summa = 0;

				Toode tt = null;
				Customer c = null;
				String paev = "";
				ListIterator itert = null;
				Long time = null;

				if (liida == 0) {
					lop = aeg.getTimeInMillis();
					alg = 0;
				}

				if (liida == 1) {
					alg = algus1.getTimeInMillis();
					lop = lopp1.getTimeInMillis();
				}

				if (liida == 2) {
					alg = algus12.getTimeInMillis();
					lop = lopp12.getTimeInMillis();
				}

				if (liida == 3) {
					alg = algus11.getTimeInMillis();
					lop = lopp11.getTimeInMillis();
				}

				if (liida == 4) {
					alg = algus112.getTimeInMillis();
					lop = lopp112.getTimeInMillis();
				}

				c = (Customer) conc.getKliendid().get(custIDD);
				// Nothing is written if the customer is not in the parent's customer map.
				if (c != null) {

					itert = ((ArrayList) conc.milkPurchHis.get(custIDD)).listIterator();

					while (itert.hasNext()) {

						tt = (Toode) itert.next();

						paev = "";

						if (tt.ea != null) {
							paev = tt.ea + " ";
						}

						time = (Long) tt.time;

						if (time >= alg && time <= lop) {

							if (c == null)
								continue;

							// Each line shows weight, optional extra and the entry's date, in list
							// order.
							sb.append("      " + Utils.addSpaces(nf.format(tt.ko), 7) + " " + paev + conc.getDF().format(new Date(tt.time)) + "\n");
							summa += tt.ko;
						}
					}

					// The customer's name and window total are written before the lines collected
					// in sb.
					ta.append("_________________________________________\n");
					ta.append(Utils.remText(c.getName(), "" + c.getID()) + "\n");
					ta.append("\n" + conc.getString(R.string.all) + "  [ " + nf.format(summa) + " ] kg. \n");
					ta.append(sb.toString());
					sb = new StringBuffer();
				}
			}
		}

		// Both messages go to myViewUpdateHandler on the thread that created it.
		Message ma = new Message();
		ma.what = 100;
		myViewUpdateHandler.sendMessage(ma);

		Message ma1 = new Message();
		ma1.what = 101;
		myViewUpdateHandler.sendMessage(ma1);
		
		conc.cf.setMaximumFractionDigits(4);

	}

	/**
	 * Returns null unless the customer's history file exists and Utils.isLessThenTwoHoursAgo
	 * accepts its modification time; read errors are printed and also give null.
	 */
	private History findHis(String custid) {

		History his = null;
		// The file name is the escaped customer id plus ".1.txt" inside the parent's history
		// directory.
		File file = new File(conc.getHistoryDir() + Utils.escapeFileName(custid) + ".1.txt");

		if (file.exists()) {
			if (Utils.isLessThenTwoHoursAgo(file.lastModified(), true, false)) {

				try {
					his = (History) Utils.readObject(file.getAbsolutePath());
				} catch (IOException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return his;
	}

	@Override
	public void onClick(View v) {
		if (v == closeBtn) {
			dismiss();
			return;
		}
	}

	@Override
	public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		// Any selection, even of the item already shown, rebuilds the whole text from the stored
		// data.
		genList();
	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {

	}
}
