/*
 * Builds a dialog that shows a sales report for a chosen period (today, yesterday, 10 or 35 days),
 * followed by visit and cash sections, and can email the text. Choosing a spinner entry calls
 * genList, which reads the stored per-day sales map and writes totals and per-customer blocks into
 * reportText. Outside DRIVER_MODE it then posts messages 100 and 101 to myViewUpdateHandler, whose
 * addVisits and addCash append their sections after genList's text. Every report method reads the
 * same spinner position, and genList sets salesModule.cf to two fraction digits while it runs and
 * to four when it finishes.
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
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.TreeMap;
import java.util.Vector;

/**
 * The dialog is its own listener: spinner selections go to onItemSelected and the three button
 * clicks go to onClick.
 */
public class AllHistoryFrame extends Dialog implements AdapterView.OnItemSelectedListener, View.OnClickListener {

	private static final long serialVersionUID = 1L;
	/**
	 * The single output area; genList clears it, then it and the handler's methods append to it,
	 * and sendMail mails its current text.
	 */
	private TextView reportText = null;
	/**
	 * Its position is the period code for every report method: 0 today, 1 yesterday, 2 ten days, 3
	 * thirty-five days.
	 */
	private Spinner periodSpinner = null;
	private SalesModule salesModule = null;
	private Button closeBtn = null;
	private Button webrepBtn = null;
	private ImageButton emailBtn = null;

	/**
	 * Builds the layout: a row with the period label and spinner, a scrollable report text, and a
	 * button row. Nothing is computed here; the report is first filled when the spinner reports a
	 * selection.
	 */
	public AllHistoryFrame(final SalesModule parent) {
		super(parent);
		salesModule = parent;
		// On tablets the title is wrapped in three nested big tags, so it renders larger through
		// Html.fromHtml.
		if (parent.isTablet) {
			this.setTitle(Html.fromHtml("<big><big><big>"
					+ parent.getStringR(R.string.genhistory) + "</big></big></big>"));

		} else {
			this.setTitle(parent.getStringR(R.string.genhistory));
		}
		TableLayout mainPanel = new TableLayout(salesModule);
		setContentView(mainPanel);
		LinearLayout btnPanel = new LinearLayout(salesModule);
		mainPanel.setOrientation(LinearLayout.VERTICAL);

		btnPanel.setOrientation(LinearLayout.HORIZONTAL);
		btnPanel.setGravity(Gravity.CENTER);
		closeBtn = new Button(parent);
		closeBtn.setText(parent.getStringR(R.string.close));
		closeBtn.setOnClickListener(this);
		closeBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
		closeBtn.setWidth(parent.scale(150));

		webrepBtn = new Button(parent);
		webrepBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);

		webrepBtn.setText(parent.getStringR(R.string.importrep));
		webrepBtn.setOnClickListener(this);
		webrepBtn.setWidth(salesModule.getWindowManager().getDefaultDisplay()
				.getWidth() / 2);

		// The import-report button is added only when the "refsoldurl" property exists. It then
		// shares the row with the close button, each a third of the display width; otherwise its
		// half-width setting is never shown.
		String refsoldUrl = salesModule.mjProps.getProperty("refsoldurl");
		if (refsoldUrl != null) {
			webrepBtn.setWidth(salesModule.getWindowManager().getDefaultDisplay()
					.getWidth() / 3);
			closeBtn.setWidth(salesModule.getWindowManager().getDefaultDisplay()
					.getWidth() / 3);
			btnPanel.addView(webrepBtn);
		}

		btnPanel.addView(closeBtn);

		emailBtn = new ImageButton(parent);
		emailBtn.setImageBitmap(Utils.decodeImage(parent.getResources(),
				R.drawable.btn_email_send, 100));

		emailBtn.setOnClickListener(this);
		btnPanel.addView(emailBtn);

		// The adapter's entry order fixes the position codes that genList, addVisits, addCash and
		// the count helpers decode.
		periodSpinner = new Spinner(salesModule, Spinner.MODE_DIALOG);
		periodSpinner.setOnItemSelectedListener(this);
		ArrayAdapter periodAdapter = new MyAdapterSpinner(salesModule,
				android.R.layout.simple_spinner_item, salesModule.btnFS(18));

		periodAdapter.add(Utils.firstToUpperCase(parent
				.getStringR(R.string.today)));

		// In DRIVER_MODE only the today entry exists, so every method sees position 0 and the
		// multi-day paths are never taken.
		if (!parent.DRIVER_MODE) {
			periodAdapter.add(Utils.firstToUpperCase(parent
					.getStringR(R.string.yesterday)));
			
			
			// For Lithuanian language or country settings, fixed labels replace the days resource
			// for the two multi-day entries.
			if (parent.lang != null
					&& (parent.lang.equals("lithuanian") || parent.lang.equals("lt")
					|| (parent.country != null && parent.country
							.equals("lithuanian")))) {
				periodAdapter.add("10 dien\u0173");
				periodAdapter.add("35 dien\u0173");
			}else{
				periodAdapter.add("10 "+Utils.firstToUpperCase(parent
						.getStringR(R.string.days)));
				periodAdapter.add("35 "+Utils.firstToUpperCase(parent
						.getStringR(R.string.days)));
			}
		}
		// Setting the adapter leads the spinner to report its initial selection through
		// onItemSelected, which calls genList and fills the report for the first time.
		periodSpinner.setAdapter(periodAdapter);
		TableRow row = new TableRow(salesModule);

		TextView label = new TextView(salesModule);
		label.setText(parent.getStringR(R.string.selperiod) + ":    ");
		if(salesModule.isTablet){
			label.setTextSize(20f);
		}
		label.setGravity(Gravity.CENTER_HORIZONTAL);
		row.addView(label);
		row.addView(periodSpinner);
		row.setGravity(Gravity.CENTER_HORIZONTAL);
		mainPanel.addView(row);
		reportText = new TextView(salesModule);
		reportText.setTextSize(salesModule.btnFS(14));
		if(salesModule.isTablet){
			reportText.setTextSize(salesModule.btnFS(20));
		}
		reportText.setGravity(Gravity.LEFT);
		reportText.setTextColor(Color.WHITE);
		ScrollView scrollView = new ScrollView(salesModule);
		// The scroll area is fixed at the full display width and half the display height, whatever
		// the amount of report text.
		ViewGroup.LayoutParams scrollparams = new ViewGroup.LayoutParams(salesModule.getWindowManager()
				.getDefaultDisplay().getWidth(), salesModule.getWindowManager()
				.getDefaultDisplay().getHeight() / 2);
		scrollView.setLayoutParams(scrollparams);
		scrollView.addView(reportText);
		mainPanel.addView(scrollView);
		mainPanel.addView(btnPanel);
	}

  
	
	/**
	 * Returns the customer's ".1.txt" history from the history directory only when
	 * Utils.isLessThenTwoHoursAgo accepts the file's modification time. Otherwise, or when reading
	 * fails, it returns null, and the caller then prints no time line.
	 */
	private History findHis(String custid) {
	 File file = new File(salesModule.getHistoryDir() +
				Utils.escapeFileName(custid) +".1.txt" );
		 History his = null;
	    if(file.exists()){
			if (Utils.isLessThenTwoHoursAgo(file.lastModified(), true, false)){ // ainult viimased 2 tundi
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



	/**
	 * Rebuilds the report for the selected period from "todaysent.obj". That file holds a map
	 * keyed by day strings: each day maps to a map of customer id to amount string, with "ship"
	 * and "jrk" variants of the day key holding ship dates and the customer order. Customers
	 * listed in the order are printed first, then remaining keys of the day map; suffixed keys
	 * supply extras (HHH amount, XXX profit, ZZZ weight, YYY text lines).
	 */
	public void genList() {
		reportText.setText("");
		// Two fraction digits apply to every amount formatted below; the last line of this method
		// sets four again.
		salesModule.cf.setMaximumFractionDigits(2);
		double spidorunning = salesModule.getPropsVisit("spidojooksev");
		double spidostart = salesModule.getPropsVisit("spidoalgus");
		String today = salesModule.getDF().format(new Date());
		reportText.append(salesModule.getStringR(R.string.by) + " " + today
				+ "\n");
		// The odometer lines appear only when the "carmilage" property is exactly "true". The
		// distance is the truncated difference, for example 12500.0 - 12380.0 gives 120.
		if ("true".equals(salesModule.getProperties().getProperty("carmilage"))){
			reportText.append(salesModule.getStringR(R.string.start) + " "
					+ (int) spidostart + "\n");
			reportText.append(salesModule.getStringR(R.string.today) + " "
					+ (int) spidorunning + "\n");
			reportText.append(salesModule.getStringR(R.string.drive)
					+ (((int) (spidorunning - spidostart)) + " " + salesModule
							.getStringR(R.string.milage)) + "\n\n");
		}
		reportText.append("_________________________________________");

		HashMap sentToday = new HashMap();
		StringBuffer sb = new StringBuffer();
		try {
			// If reading fails, sentToday stays the empty map created above, no day matches, and
			// only the header and the handler sections appear.
			sentToday = (HashMap) Utils.readObject(salesModule.dirIn + "todaysent.obj", sentToday);
		} catch (Exception e1) {
			e1.printStackTrace();

		}

		// Spinner positions 2 and 3 become day counts 10 and 35, while 0 and 1 are used directly
		// as day offsets in the single-day branch.
		int liida = periodSpinner.getSelectedItemPosition();
		if (liida == 2) {
			liida = 10;
		}
		if (liida == 3) {
			liida = 35;
		}
		try {
			if (liida > 1) {
				int offset = liida;
				// Offsets run from the day count down to 1; the loop stops before 0, so the 10-day
				// view covers the ten days before today and leaves today out, like the time
				// windows in addVisits.
				while (offset != 0) {
					String toda = Utils.getDateAAAADDMMStr(Calendar
							.getInstance(), -offset);
					offset = offset - 1;
					// Days without an entry are skipped silently, so a day with no sales adds
					// nothing to the report.
					if (sentToday.get(toda) != null) {
						HashMap myygid = (HashMap) sentToday.get(toda);
						HashMap tarned = (HashMap) sentToday.get(toda + "ship");
						ArrayList jrk = (ArrayList) sentToday.get(toda + "jrk");
						// The clone is consumed as customers are printed, so whatever stays in
						// myygid2 after the ordered pass is handled by the second pass below.
						HashMap myygid2 = (HashMap) myygid.clone();
						Iterator itera = myygid.keySet().iterator();
						String custid = null;
						double sales = 0.0;
						double salesvat = 0.0;
						double salesSum = 0.0;
						double salesVatSum = 0.0;
						double lisaKMvaba;
						double profitSum = 0.0;
						double weightSum = 0.0;
						double profit = 0.0;
						double weight = 0.0;

						// Counts every key of the day map, the suffixed XXX/YYY/ZZZ/HHH keys
						// included.
						int orders = myygid.size();

						// Both counts depend only on the spinner position, not on toda, so each
						// day's header repeats the same visit and picture figures.
						int visits = getVisitsNum();
						int pictures = getPicturesNum();
						sb = new StringBuffer();
						// With a "jrk" list the customers appear in that order; without one, the
						// day map's own key order is used, suffixed keys included.
						if (jrk != null) {
							itera = jrk.iterator();
						}
						// Ids already printed are remembered so a customer listed twice in the
						// order is shown once.
						HashSet olemas = new HashSet();
						while (itera.hasNext()) {
							custid = (String) itera.next();
							Customer c = null;
							if (myygid2.get(custid) != null
									&& !olemas.contains(custid)) {
								olemas.add(custid);
								lisaKMvaba = 0;
								if (myygid2.get(custid + "HHH") != null) {
									lisaKMvaba = Double.parseDouble((String) myygid2
											.get(custid + "HHH"));
								}
								sales = Double.parseDouble((String) myygid2
										.get(custid));
								// The gross figure treats the stored amount as net. For example, 100
								// at vatpercent 20 gives 120, plus the HHH amount.
								salesvat = (100.0 + salesModule.vatpercent)
										* sales / 100.0
										+ lisaKMvaba;
								// When prices are shown with VAT, the stored amount is the gross and
								// is turned into net. A stored 120 at vatpercent 20 becomes 120 /
								// 1.2 = 100, plus the HHH amount.
								if (salesModule.isShowPriceWhitVat()) {
									salesvat = sales;
									sales = sales
											/ ((100.0 + salesModule.vatpercent) / 100.0)
											+ lisaKMvaba;
								} else {
									try {
										sales = sales + lisaKMvaba;
									} catch (Exception e) {
										continue;
									}
								}

								String ship = null;
								// Removing the id leaves its suffixed keys in myygid2, so they can
								// still be read for profit and weight below.
								myygid2.remove(custid);
								profit = 0;
								weight = 0;
								// Suffixed keys met while iterating the day map's own keys were
								// parsed above but add nothing to the totals and print no block.
								if (custid.contains("XXX")
										|| custid.contains("YYY")
										|| custid.contains("ZZZ")
										|| custid.contains("HHH")) {

								} else {

									if (myygid2.get(custid + "XXX") != null) {
										profit = Double
												.parseDouble((String) myygid2
														.get(custid + "XXX"));
									}

									if (myygid2.get(custid + "ZZZ") != null) {
										weight = Double
												.parseDouble((String) myygid2
														.get(custid + "ZZZ"));
									}

									if (tarned != null
											&& tarned.get(custid) != null) {
										ship = (String) tarned.get(custid);
									}
									// The day totals include the customer even when the lookup
									// below finds no Customer or sales is 0 and no block is
									// printed.
									salesSum += sales;
									salesVatSum += salesvat;
									profitSum += profit;
									weightSum += weight;
									History his = findHis(custid);
									Date hisDate = null;
									if (his != null) {
										hisDate = his.getDate();
									}
									try {
										c = (Customer) salesModule
												.getKliendid().get(custid);
										// A block is printed only for a known customer with a
										// non-zero net amount; any exception while building it
										// drops that block silently.
										if (c != null && sales != 0) {

											sb
													.append("\n"
															+ c.getID()
															+ " "
															+ Utils
																	.remText(
																			c
																					.getName(),
																			""
																					+ c
																							.getID())
																	.replaceAll(
																			"_",
																			" ")
															+ "\n");
											// In buyMilk or DRIVER_MODE the amount is shown as
											// truncated kilograms, for example 152.8 gives "152
											// kg."; otherwise as net with the gross in brackets.
											if (salesModule.buyMilk
													|| salesModule.DRIVER_MODE) {
												sb
														.append(" "
																+ salesModule
																		.getStringR(R.string.sum)
																+ " "
																+ ((int) sales)
																+ " kg. \n");
											} else {
												sb
														.append(" "
																+ salesModule
																		.getStringR(R.string.sum)
																+ " "
																+ salesModule.cf
																		.format(
																				sales)
																+ " ("
																+ salesModule.cf
																		.format(
																				salesvat)
																+ ")" + "\n");
											}
											// Margin is profit over net sales, for example profit
											// 25 on sales 200 gives 12.5%.
											if (profit > 0) {
												double perc = profit / sales
														* 100;
												sb
														.append(" "
																+ salesModule
																		.getStringR(R.string.profit)
																+ " "
																+ salesModule.cf
																		.format(
																				profit)
																+ " ("
																+ salesModule.nfvat
																		.format(
																				perc)
																+ "%)\n");
											}

											if (weight > 0) {
												sb
														.append(" "
																+ salesModule
																		.getStringR(R.string.weight)
																+ " "
																+ ((int) weight)
																+ "kg \n");
											}

											if (hisDate != null) {
												sb
														.append(Utils
																.getTimeStringLOC(hisDate
																		.getDate())
																+ "    ");
											}

											// The date line shows the day key itself, not a
											// formatted date.
											sb.append(" "
													+ salesModule
															.getStringR(R.string.date)
													+ " " + toda + "\n");
											if (ship != null) {
												sb
														.append(" "
																+ salesModule
																		.getStringR(R.string.shipdate)
																+ " "
																+ ship
																+ "\n");
											}
											sb
													.append("_________________________________________");

										}
									} catch (Exception e) {
									}

								}

							}
						}
						// muud ostud v'ljaspool j'rjekorda
						if (myygid2.size() > 0) {
							// This pass iterates myygid2 but reads and removes entries from
							// myygid, so removing never disturbs the iterator.
							itera = myygid2.keySet().iterator();
							while (itera.hasNext()) {
								custid = (String) itera.next();
								Customer c = null;
								// The suffix filter runs before parsing here, so only plain
								// customer ids are converted and counted.
								if (myygid.get(custid) != null
										&& !custid.contains("XXX")
										&& !custid.contains("YYY")
										&& !custid.contains("ZZZ")
										&& !custid.contains("HHH")) {
									olemas.add(custid);
									lisaKMvaba = 0;
									if (myygid.get(custid + "HHH") != null) {
										lisaKMvaba = Double
												.parseDouble((String) myygid
														.get(custid + "HHH"));
									}
									sales = Double.parseDouble((String) myygid
											.get(custid));
									// The same net/gross rule as the ordered pass applies,
									// including the HHH amount.
									salesvat = (100.0 + salesModule.vatpercent)
											* sales
											/ 100.0 + lisaKMvaba;
									if (salesModule.isShowPriceWhitVat()) {
										salesvat = sales;
										sales = sales
												/ ((100.0 + salesModule.vatpercent) / 100.0)
												+ lisaKMvaba;
									} else {
										try {
											sales = sales + lisaKMvaba;
										} catch (Exception e) {
											continue;
										}
									}

									myygid.remove(custid);
									profit = 0;
									weight = 0;
									if (custid.contains("XXX")) {
									} else {
										if (myygid.get(custid + "XXX") != null) {
											profit = Double
													.parseDouble((String) myygid
															.get(custid
																	+ "XXX"));
										}
										if (myygid.get(custid + "ZZZ") != null) {
											weight = Double
													.parseDouble((String) myygid
															.get(custid
																	+ "ZZZ"));
										}

										String ship = null;
										if (tarned != null
												&& tarned.get(custid) != null) {
											ship = (String) tarned.get(custid);
										}
										salesSum += sales;
										salesVatSum += salesvat;
										profitSum += profit;
										weightSum += weight;

										try {
											c = (Customer) salesModule
													.getKliendid().get(custid);
											// A customer missing from the customer map is still
											// printed here with placeholder id and name, unlike
											// the ordered pass.
											String cname = "noname";
											String cid = "no id";
											if (c != null) {
												cname = c.getName().replaceAll(
														"_", " ");
												cid = "" + c.getID();
											}
											sb.append("\n"
													+ cid
													+ " "
													+ Utils
															.remText(cname,
																	cid)
													+ "\n");
											if (salesModule.buyMilk) {
												sb
														.append(" "
																+ salesModule
																		.getStringR(R.string.sum)
																+ " "
																+ ((int) sales)
																+ " kg. \n");
											} else {
												sb
														.append(" "
																+ salesModule
																		.getStringR(R.string.sum)
																+ " "
																+ salesModule.cf
																		.format(
																				sales)
																+ " ("
																+ salesModule.cf
																		.format(
																				salesvat)
																+ ")" + "\n");
											}
											if (profit > 0) {
												double perc = profit / sales
														* 100;
												sb
														.append(" "
																+ salesModule
																		.getStringR(R.string.profit)
																+ " "
																+ salesModule.cf
																		.format(
																				profit)
																+ " ("
																+ salesModule.nfvat
																		.format(
																				perc)
																+ "%)\n");
											}
											if (weight > 0) {
												sb
														.append(" "
																+ salesModule
																		.getStringR(R.string.weight)
																+ " "
																+ ((int) weight)
																+ "kg \n");
											}
											sb.append(" "
													+ salesModule
															.getStringR(R.string.date)
													+ " " + toda + "\n");
											if (ship != null) {
												sb
														.append(" "
																+ salesModule
																		.getStringR(R.string.shipdate)
																+ " "
																+ ship
																+ "\n");
											}
											// Unlike the ordered pass, each block here also
											// repeats the day's key count.
											if (orders > 0) {
												sb
														.append(" "
																+ salesModule
																		.getStringR(R.string.orderstr)
																+ " "
																+ orders
																+ "\n");
											}
											sb
													.append("_________________________________________");

										} catch (Exception e) {
										}
									}
								}
							}

						}
						// The day header and totals are written only when at least one customer
						// block was built, then the blocks follow under the separator.
						if (sb.length() > 0) {
							String lab = salesModule.getStringR(
									R.string.todaysent).toUpperCase();
							if (salesModule.DRIVER_MODE
									&& "lithuanian".equals(salesModule.lang)) {
								lab = "SURINKTA";
							}
							if (salesModule.buyMilk) {
								// The header labels each day's totals with the spinner text, so in
								// the multi-day view every day's header reads the same period
								// name.
								reportText.append("\n"
										+ periodSpinner.getSelectedItem()
												.toString().toUpperCase() + " "
										+ lab + " : " + ((int) salesSum)
										+ " kg. \n");
							} else {
								reportText.append("\n"
										+ periodSpinner.getSelectedItem()
												.toString().toUpperCase() + " "
										+ lab + " : "
										+ salesModule.cf.format(salesSum)
										+ " ("
										+ salesModule.cf.format(
												salesVatSum) + ")\n");
							}

							if (visits > 0) {
								reportText.append(" "
										+ salesModule.getStringR(R.string.visit)
												.toUpperCase() + ": " + visits
										+ "\n");
							}

							if (orders > 0) {
								reportText.append(" "
										+ salesModule.getStringR(
												R.string.orderstr)
												.toUpperCase() + ": " + orders
										+ "\n");
							}
							if (pictures > 0) {
								reportText.append(" "
										+ salesModule.getStringR(
												R.string.pictures)
												.toUpperCase() + ": " + pictures
										+ "\n");
							}
							// The period margin uses the day's summed profit and net sales, for
							// example 50 on 400 gives 12.5%.
							if (profitSum > 0) {
								double perc = profitSum / salesSum * 100;
								reportText.append(periodSpinner
										.getSelectedItem().toString()
										.toUpperCase()
										+ " "
										+ salesModule
												.getStringR(R.string.profit)
												.toUpperCase()
										+ " : "
										+ salesModule.cf.format(
												profitSum)
										+ " ("
										+ salesModule.nfvat.format(perc)
										+ "%)\n");
							}
							if (weightSum > 0) {
								reportText.append(periodSpinner
										.getSelectedItem().toString()
										.toUpperCase()
										+ " "
										+ salesModule
												.getStringR(R.string.weight)
												.toUpperCase()
										+ " : "
										+ ((int) weightSum) + "kg.\n");
							}
							reportText
									.append("_________________________________________");
							reportText.append(sb.toString());
						}

					}
				}
			} else {
				// Positions 0 and 1 read the single day at offset 0 or -1.
				String toda = Utils.getDateAAAADDMMStr(Calendar.getInstance(),
						-liida);
				if (sentToday.get(toda) != null) {
					HashMap myygid = (HashMap) sentToday.get(toda);
					HashMap myygid2 = (HashMap) myygid.clone();
					HashMap tarned = (HashMap) sentToday.get(toda + "ship");
					ArrayList jrk = (ArrayList) sentToday.get(toda + "jrk");
					Iterator itera = myygid.keySet().iterator();
					String custid = null;
					double sales = 0.0;
					double salesvat = 0.0;
					double salesSum = 0.0;
					double salesVatSum = 0.0;
					double profitSum = 0.0;
					double weightSum = 0.0;
					double profit = 0.0;
					double weight = 0.0;
					int orders = myygid.size();

					int visits = getVisitsNum();
					int pictures = getPicturesNum();
					sb = new StringBuffer();
					if (jrk != null) {
						itera = jrk.iterator();
					}
					// Plays the role of the olemas set above: ids already handled in the ordered
					// pass are skipped.
					ArrayList used = new ArrayList();

					ArrayList meta = null;

					while (itera.hasNext()) {
						custid = (String) itera.next();
						Customer c = null;
						if (!used.contains(custid)) {
							// Per-customer values are reset on every id so a customer without its
							// own entry does not inherit the previous customer's figures.
							sales = 0.0;
							salesvat = 0.0;
							profit = 0;
							weight = 0;
							meta = null;
							used.add(custid);
							// Suffixed ids are marked as used but produce nothing.
							if (custid.contains("XXX")
									|| custid.contains("YYY")
									|| custid.contains("ZZZ")
									|| custid.contains("HHH")) {

							} else {
								// A customer in the order but without an amount keeps sales at 0
								// and gets no block, though its profit and weight still reach the
								// totals.
								if (myygid2.get(custid) != null) {
									double lisaKMvaba = 0;
									if (myygid2.get(custid + "HHH") != null) {
										lisaKMvaba = Double
												.parseDouble((String) myygid2
														.get(custid + "HHH"));
									}

									sales = Double.parseDouble((String) myygid2
											.get(custid));

									myygid2.remove(custid);
									// With VAT shown, a stored 120 at vatpercent 20 gives gross
									// 120 and net 100 plus HHH. Otherwise a stored 100 with HHH 5
									// gives gross 125 and net 105.
									if (salesModule.isShowPriceWhitVat()) {
										salesvat = sales;
										sales = sales
												/ ((100.0 + salesModule.vatpercent) / 100.0)
												+ lisaKMvaba;
									} else {
										salesvat = (100.0 + salesModule.vatpercent) * sales
												/ 100.0 + lisaKMvaba;
										sales = sales + lisaKMvaba;
									}
								}

								if (myygid2.get(custid + "XXX") != null) {
									profit = Double
											.parseDouble((String) myygid2
													.get(custid + "XXX"));
								}

								// The YYY entry is a list of text lines shown only in the buyMilk
								// or DRIVER_MODE layout.
								if (myygid2.get(custid + "YYY") != null) {
									meta = (ArrayList) myygid2.get(custid
											+ "YYY");
								}
								if (myygid2.get(custid + "ZZZ") != null) {
									weight = Double
											.parseDouble((String) myygid
													.get(custid + "ZZZ"));
								}

								String ship = null;
								if (tarned != null && tarned.get(custid) != null) {
									ship = (String) tarned.get(custid);
								}

								// Profit and weight reach the totals for every ordered id that is
								// not suffixed; sales totals are added only for printed customers
								// below.
								profitSum += profit;
								weightSum += weight;

								try {
									c = (Customer) salesModule.getKliendid()
											.get(custid);
									
									
									if (c != null && sales != 0) {
										salesSum += sales;
										salesVatSum += salesvat;

										String show = c.getID() + "";
										// An id containing "--" is shown by its part before "--",
										// for example "1042--2" shows as "1042"; the customer
										// lookup still uses the full id.
										if (custid.indexOf("--") != -1) {
											show = custid.substring(0, custid
													.indexOf("--"));
										}
										sb
												.append("\n"
														+ show
														+ " "
														+ Utils
																.remText(
																		c
																				.getName(),
																		""
																				+ show)
																.replaceAll(
																		"_", " ")
														+ "\n");

										// Outside buyMilk and DRIVER_MODE the money line is
										// printed; in DRIVER_MODE without buyMilk no amount line
										// appears, only the YYY lines.
										if (!salesModule.buyMilk
												&& !salesModule.DRIVER_MODE) {
											sb.append(" "
													+ salesModule
															.getStringR(R.string.sum)
													+ " "
													+ salesModule.cf
															.format(sales)
													+ " ("
													+ salesModule.cf
															.format(salesvat)
													+ ")" + "\n");
										} else {
											if (salesModule.buyMilk) {
												sb.append(" "
														+ salesModule
																.getStringR(R.string.sum)
														+ " "
														+ ((int) sales)
														+ " kg. \n");
											}
											// Each YYY line is shown with every '|' as a space and
											// each "DRTrip" starting an indented new line.
											if (meta != null) {
												for (int u = 0; u < meta.size(); u++) {
													sb
															.append(" "
																	+ ((String) meta
																			.get(u))
																			.replace(
																					'|',
																					' ')
																			.replace(
																					'|',
																					'\n')
																			.replace(
																					'|',
																					'\n')
																			.replace(
																					'|',
																					'\n')
																			.replace(
																					'|',
																					'\n')
																			.replace(
																					'|',
																					'\n')
																			.replaceAll(
																					"DRTrip",
																					"\n   DRTrip")
																	+ "\n");
												}
											}
										}

										if (profit > 0) {
											double perc = profit / sales * 100;
											sb.append(" "
													+ salesModule
															.getStringR(R.string.profit)
													+ " "
													+ salesModule.cf
															.format(profit)
													+ " ("
													+ salesModule.nfvat
															.format(perc)
													+ "%)\n");
										}
										if (weight > 0) {
											sb.append(" "
													+ salesModule
															.getStringR(R.string.weight)
													+ " "
													+ ((int) weight) + "kg \n");
										}

										// DRIVER_MODE blocks leave out the date and ship date
										// lines.
										if (!salesModule.DRIVER_MODE) {

											sb.append(" "
													+ salesModule
															.getStringR(R.string.date)
													+ " " + toda + "\n");

											if (ship != null) {
												sb.append(" "
														+ salesModule
																.getStringR(R.string.shipdate)
														+ " " + ship + "\n");
											}
										}
										sb
												.append("_________________________________________");
									}
								} catch (Exception e) {
								}
							}
						}
					}
					// muud ostud v'ljaspool j'rjekorda
					if (myygid2.size() > 0) {
						// Leftover keys are handled like the ordered pass, except that no HHH
						// amount is added and totals are counted before the customer check.
						itera = myygid2.keySet().iterator();
						while (itera.hasNext()) {
							custid = (String) itera.next();
							Customer c = null;
							sales = 0.0;
							salesvat = 0.0;
							profit = 0;
							weight = 0;
							if (custid.contains("XXX") || custid.contains("YYY")
									|| custid.contains("ZZZ")
									|| custid.contains("HHH")) {
							} else {
								if (myygid.get(custid) != null) {
									sales = Double.parseDouble((String) myygid
											.get(custid));
									salesvat = (100.0 + salesModule.vatpercent) * sales
											/ 100.0;
									// Removal goes to myygid, so the iterator over myygid2 stays
									// valid.
									myygid.remove(custid);

									if (salesModule.isShowPriceWhitVat()) {
										salesvat = sales;
										sales = sales
												/ ((100.0 + salesModule.vatpercent) / 100.0);
									}
								}

								if (myygid.get(custid + "XXX") != null) {
									profit = Double
											.parseDouble((String) myygid
													.get(custid + "XXX"));
								}

								if (myygid.get(custid + "ZZZ") != null) {
									weight = Double
											.parseDouble((String) myygid
													.get(custid + "ZZZ"));
								}

								String ship = null;
								if (tarned != null && tarned.get(custid) != null) {
									ship = (String) tarned.get(custid);
								}
								salesSum += sales;
								salesVatSum += salesvat;
								profitSum += profit;
								weightSum += weight;
								try {
									c = (Customer) salesModule.getKliendid()
											.get(custid);
									if (c != null && sales != 0) {

										sb.append("\n" + c.getID() + " "
												+ Utils.remText(c.getName(), ""
														+ c.getID()).replaceAll(
														"_", " ") + "\n");
										sb.append(" "
												+ salesModule
														.getStringR(R.string.sum)
												+ " "
												+ salesModule.cf.format(
														sales)
												+ " ("
												+ salesModule.cf.format(
														salesvat) + ")" + "\n");
										if (profit > 0) {
											double perc = profit / sales * 100;
											sb.append(" "
													+ salesModule
															.getStringR(R.string.profit)
													+ " "
													+ salesModule.cf
															.format(profit)
													+ " ("
													+ salesModule.nfvat
															.format(perc)
													+ "%)\n");
										}
										if (weight > 0) {
											sb.append(" "
													+ salesModule
															.getStringR(R.string.weight)
													+ " "
													+ ((int) weight) + "kg \n");
										}
										sb.append(" "
												+ salesModule
														.getStringR(R.string.date)
												+ " " + toda + "\n");
										if (ship != null) {
											sb.append(" "
													+ salesModule
															.getStringR(R.string.shipdate)
													+ " " + ship + "\n");
										}
										sb
												.append("_________________________________________");

									}
								} catch (Exception e) {
								}

							}
						}

					}
					if (sb.length() > 0) {
						String lab = salesModule.getStringR(
								R.string.todaysent).toUpperCase();
						// In buyMilk or DRIVER_MODE the period total is shown as truncated
						// kilograms; otherwise as net with gross in brackets.
						if (!salesModule.buyMilk
								&& !salesModule.DRIVER_MODE) {
							reportText.append(
									"\n"
											+ periodSpinner.getSelectedItem()
													.toString().toUpperCase()
											+ " " + lab + " : "
											+ salesModule.cf.format(
													salesSum) + " ("
											+ salesModule.cf.format(
													salesVatSum) + ")\n");
						} else {
							if (salesModule.DRIVER_MODE
									&& "lithuanian".equals(salesModule.lang)) {
								lab = "SURINKTA";
							}

							reportText.append(
									"\n"
											+ periodSpinner.getSelectedItem()
													.toString().toUpperCase()
											+ " " + lab + " : "
											+ ((int) salesSum) + " kg. \n");

						}
						if (profitSum > 0) {
							double perc = profitSum / salesSum * 100;
							reportText.append(periodSpinner.getSelectedItem()
									.toString().toUpperCase()
									+ " "
									+ salesModule.getStringR(R.string.profit)
											.toUpperCase()
									+ " : "
									+ salesModule.cf.format(profitSum)
									+ " ("
									+ salesModule.nfvat.format(perc)
									+ "%)\n");
						}
						if (visits > 0) {
							reportText.append(" "
									+ salesModule.getStringR(R.string.visit)
											.toUpperCase() + ": " + visits
									+ "\n");
						}

						if (orders > 0) {
							reportText.append(" "
									+ salesModule.getStringR(R.string.orderstr)
											.toUpperCase() + ": " + orders + "\n");
						}
						if (pictures > 0) {
							reportText.append(" "
									+ salesModule.getStringR(R.string.pictures)
											.toUpperCase() + ": " + pictures
									+ "\n");
						}

						if (weightSum > 0) {
							reportText.append(periodSpinner.getSelectedItem()
									.toString().toUpperCase()
									+ " "
									+ salesModule.getStringR(R.string.weight)
											.toUpperCase()
									+ " : "
									+ ((int) weightSum)
									+ "kg.\n");
						}

						reportText
								.append("_________________________________________");
						reportText.append(sb.toString());
					}

				}

			}
		} catch (Exception e) {
			// A malformed amount string throws from Double.parseDouble outside the per-customer
			// try, ending the report here; the visit and cash sections are still requested below.
			e.printStackTrace();
		}
		// The messages are queued, so addVisits and addCash run after genList returns and append
		// after its text, visits first.
		if (!salesModule.DRIVER_MODE) {

			Message ma = new Message();
			ma.what = 100;
			myViewUpdateHandler.sendMessage(ma);

			Message ma2 = new Message();
			ma2.what = 101;
			myViewUpdateHandler.sendMessage(ma2);
		}
		// Four fraction digits are restored for the rest of the application; the handler sections
		// run after this.
		salesModule.cf.setMaximumFractionDigits(4);
	}

	/**
	 * Created on the thread that builds the dialog, so addVisits and addCash run there; an
	 * exception in either is printed and ends only that section.
	 */
	Handler myViewUpdateHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case 100:
					addVisits();
					break;
				case 101:
					addCash();
					break;

				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Lists the history files whose modification time falls inside the selected window, sorted by
	 * date. For each known customer it prints either the "sv" answer count of the first order line
	 * or a zero-sum visit when that line has no product.
	 */
	void addVisits() {
		File historyDir = new File(salesModule.getHistoryDir());

		Calendar cal = Calendar.getInstance();
		// The window starts today at 0:00:00.000.
		cal.set(Calendar.HOUR_OF_DAY, 0);
		long period = 24 * 3600 * 1000;
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);

		if (periodSpinner.getSelectedItemPosition() == 1) {
			cal.add(Calendar.DAY_OF_WEEK, -1);
			period = 24 * 3600 * 1000;
		} else if (periodSpinner.getSelectedItemPosition() == 2) {
			cal.add(Calendar.DAY_OF_YEAR, -10);
			period = 24 * 3600 * 1000 * 10;
		} else if (periodSpinner.getSelectedItemPosition() == 3) {
			cal.add(Calendar.DAY_OF_YEAR, -35);
			// The long factor is needed here: 24*3600*1000*35 is 3,024,000,000, beyond the int
			// limit of 2,147,483,647, while the 10-day product, 864,000,000, fits.
			period = 24L * 3600 * 1000 * 35;
		}

		if (historyDir.isDirectory()) {
			String[] files = historyDir.list();
			Vector result = new Vector();

			File fil;
			long time = cal.getTime().getTime();

			for (int i = 0; i < files.length; i++) {
				fil = new File(salesModule.getHistoryDir() + files[i]);

				// Both bounds are strict, so a file modified exactly at the window start is left
				// out.
				if ((fil.lastModified() > time)
						&& (fil.lastModified() < time + period)) {
					try {
						result.addElement(Utils.readObject(fil
								.getAbsolutePath(), salesModule.getHistoryDir()));

					} catch (Exception d) {
						d.printStackTrace();
					}

				}

			}

			// Keyed by the formatted date string, so histories with equal formatted dates collapse
			// into one entry, and iteration follows the string order.
			TreeMap byDate = new TreeMap();
			Enumeration enume = result.elements();
			while (enume.hasMoreElements()) {
				try {
					History his = (History) enume.nextElement();
					byDate.put(Utils.getYYYYpMMpDDpTimeNiceString(his.getDate()), his);
				} catch (Exception e) {
				}
			}

			StringBuffer sb = new StringBuffer();
			try {
					Iterator enumer = byDate.values().iterator();
					
					while (enumer.hasNext()) {
						History his = (History) enumer.next();
						int i =0;
						// Only histories dated after the window start are listed, in addition to
						// the file-time filter above.
						if (his.getDate().getTime() > time) {
							Customer c = (Customer) salesModule.getKliendid()
									.get(his.getCustID());
							if (c != null) {
								ArrayList svvec = null;
								Vector lines = his.getLines();
								// Only the first order line decides how a visit is shown; an order
								// with no lines prints nothing.
								OrderLine firstLine = lines.size() > 0 ? (OrderLine) lines.get(0) : null;
								if(firstLine != null && firstLine.getExtras() != null && firstLine.getExtras().size()>0
										&& firstLine.getExtras().get("sv")!=null ){
											if (i == 0) {
												svvec= new ArrayList();
											}
											// The "sv" extra may be stored as a Vector, which is
											// not an ArrayList, so the cast fails and the value is
											// copied into a new ArrayList.
											try{
											 svvec = (ArrayList) firstLine.getExtras().get("sv");
											}catch(Exception e){
												svvec = new ArrayList((Vector)firstLine.getExtras().get("sv"));
											}
											sb.append("\n" + c.getName().replaceAll("_", " ") + "\n");
											sb.append(
													Utils.getYYYYpMMpDDpTimeNiceString(his.getDate()) + "    ");
											sb.append(" " + salesModule.getStringR(R.string.ankeet)
													+ " " + svvec.size() + "\n");
											sb.append("_________________________________________");
								}else{
									// A visit without "sv" is printed only when its first line has
									// no product, and then with a sum of 0.
									if (lines.size() > 0) {
										if (firstLine.getProduct() == null) {
											sb.append("\n" + c.getName().replaceAll("_", " ") + "\n");
											sb.append(
													Utils.getYYYYpMMpDDpTimeNiceString(his.getDate()) + "    ");
										
											sb.append(" " + salesModule.getStringR(R.string.sum) + " " + 0 + "\n");
											sb.append("_________________________________________");
										}
									}
								}
							}
						}

					}
					// The visit section and its header appear only when more than ten characters
					// were collected.
					if (sb.length() > 10) {
						reportText.append("\n\n\n_________________________________________\n"
								+ periodSpinner.getSelectedItem()
								+ " "
								+ salesModule.getStringR(R.string.visit).trim()
								+ "\n");
						reportText.append(sb.toString());
					}
			
			
			} catch (Exception e) {
				salesModule.showError(e);
			}
		}

	}

	/**
	 * Counts files in the images/history folder whose modification time falls strictly inside the
	 * same window as addVisits.
	 */
	private int getPicturesNum() {
		File pictDir = new File(salesModule.appDir + "/images/history/");
		
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.HOUR_OF_DAY, 0);
		long period = 24 * 3600 * 1000;
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);

		if (periodSpinner.getSelectedItemPosition() == 1) {
			cal.add(Calendar.DAY_OF_WEEK, -1);
			period = 24 * 3600 * 1000;
		} else if (periodSpinner.getSelectedItemPosition() == 2) {
			cal.add(Calendar.DAY_OF_YEAR, -10);
			period = 24 * 3600 * 1000 * 10;
		} else if (periodSpinner.getSelectedItemPosition() == 3) {
			cal.add(Calendar.DAY_OF_YEAR, -35);
			period = 24L * 3600 * 1000 * 35;
		}
		int cou = 0;
		if (pictDir.isDirectory()) {
			String[] files = pictDir.list();

			File fil;
			long time = cal.getTime().getTime();

			for (int i = 0; i < files.length; i++) {
				fil = new File(pictDir, files[i]);

				if ((fil.lastModified() > time)
						&& (fil.lastModified() < time + period)) {
						cou++;
					System.out.println("aaa "+fil.lastModified());
				}

			}

		}
		return cou;
	}

	/**
	 * Counts the history files modified inside the selected window whose reading does not throw;
	 * nothing from their content is checked.
	 */
	private int getVisitsNum() {
		File historyDir = new File(salesModule.getHistoryDir());

		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.HOUR_OF_DAY, 0);
		long period = 24 * 3600 * 1000;
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);

		if (periodSpinner.getSelectedItemPosition() == 1) {
			cal.add(Calendar.DAY_OF_WEEK, -1);
			period = 24 * 3600 * 1000;
		} else if (periodSpinner.getSelectedItemPosition() == 2) {
			cal.add(Calendar.DAY_OF_YEAR, -10);
			period = 24 * 3600 * 1000 * 10;
		} else if (periodSpinner.getSelectedItemPosition() == 3) {
			cal.add(Calendar.DAY_OF_YEAR, -35);
			period = 24L * 3600 * 1000 * 35;
		}
		Vector result = new Vector();
		if (historyDir.isDirectory()) {
			String[] files = historyDir.list();

			File fil;
			long time = cal.getTime().getTime();

			for (int i = 0; i < files.length; i++) {
				fil = new File(salesModule.getHistoryDir() + files[i]);

				if ((fil.lastModified() > time)
						&& (fil.lastModified() < time + period)) {
					try {
						result.addElement(Utils.readObject(fil
								.getAbsolutePath(), salesModule.getHistoryDir()));

					} catch (Exception d) {
						d.printStackTrace();
					}

				}

			}

		}
		return result.size();
	}

	
	
	/**
	 * Appends the paid-debt entries stored for the window's first day only. For the 10-day choice
	 * that is the single day ten days back, not the whole range.
	 */
	void addCash() {

		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.HOUR_OF_DAY, 0);

		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);

		if (periodSpinner.getSelectedItemPosition() == 1) {
			cal.add(Calendar.DAY_OF_WEEK, -1);

		} else if (periodSpinner.getSelectedItemPosition() == 2) {
			cal.add(Calendar.DAY_OF_YEAR, -10);

		} else if (periodSpinner.getSelectedItemPosition() == 3) {
			cal.add(Calendar.DAY_OF_YEAR, -35);

		}

		Vector asi = (Vector) salesModule.paiddebtReportMap.get(Utils
				.getDateAAAADDMMStr(cal, 0));

		StringBuffer sb = new StringBuffer();
		double total = 0;
		if (asi != null) {
			try {
				Enumeration enumer = asi.elements();
				while (enumer.hasMoreElements()) {

					String entry = (String) enumer.nextElement();
					// Text after the last '|' is the amount, with a decimal comma allowed. For
					// example "Client A|12,50" adds 12.5 to the total and shows "Client A".
					if (entry.indexOf("|") != -1) {
						total += Double
								.parseDouble(entry
										.substring(entry.lastIndexOf("|") + 1)
										.replace(',', '.'));

						entry = entry.substring(0, entry.lastIndexOf("|"));

					}

					sb.append("\n" + entry + "\n");

				}

				// A parse error jumps to the catch before this append, so nothing of the cash
				// section is shown then.
				if (sb.length() > 10) {
					reportText.append("\n\n\n_________________________________________\n"
							+ periodSpinner.getSelectedItem()
							+ " "
							+ salesModule.getStringR(R.string.cashreport).trim()
							+ "\n"
							+ salesModule.getStringR(R.string.total)
							+ ": "
							+ salesModule.getCf().format(total) + "\n");
					reportText.append(sb.toString());
				}

			} catch (Exception e) {
				salesModule.showError(e);
			}

		}

	}

	@Override
	public void onClick(View view) {
		if (view == closeBtn) {
			dismiss();
		}
		if (view == emailBtn) {
			sendMail();
		}

		// Opens the sold report through salesModule and closes this dialog.
		if (view == webrepBtn) {
			salesModule.showSoldReport();
			dismiss();

		}

	}

	/**
	 * Mails the current report text with the period name in the subject, and also saves it through
	 * saveEmailReport and writeSentStr. If the first attempt throws, it retries with the
	 * "smtphost2" and then the "smtphost3" property as SMTP host, each only when set.
	 */
	private void sendMail() {
		StringBuffer sb = new StringBuffer();
		sb.append(salesModule.getStringR(R.string.history) + " "
				+ periodSpinner.getSelectedItem().toString().toUpperCase()
				+ "\n\n");

		salesModule.setStatus(salesModule.getStringR(R.string.emailtxt1));
		Email mail = new Email(null, salesModule);
		// Credentials are set only when both username and password are non-empty; otherwise the
		// mail goes without login.
		if (salesModule.username != null && salesModule.username.length() > 0
				&& salesModule.password != null
				&& salesModule.password.length() > 0) {
			mail.setPass(salesModule.password);
			mail.setUser(salesModule.username);
		}
		if (salesModule.smtpSsl) {
			mail.setSsl(true);
		}

		if (salesModule.smtpPort != null && salesModule.smtpPort.length() > 0) {
			mail.setPort(salesModule.smtpPort);
		}

		mail.setSMTP(salesModule.smtpHost);

		// The "own.email" property replaces fromMail as recipient; the sender stays fromMail
		// either way.
		String addr = salesModule.fromMail;
		String addr2 = null;
		if (salesModule.mjProps.getProperty("own.email") != null) {
			addr = salesModule.mjProps.getProperty("own.email");
		}

		if (salesModule.mjProps.getProperty("report.email") != null) {
			addr2 = salesModule.mjProps.getProperty("report.email");
		}
		try {
			sb.append(reportText.getText().toString());
			mail.setBody(Utils.cleanLitLatEst(sb.toString()));

			mail.setFrom(salesModule.fromMail);
			mail.setSubjectFilesTo(salesModule.getStringR(R.string.history) + "  by: "
					+ salesModule.getAgentname() + " "
					+ periodSpinner.getSelectedItem().toString().toUpperCase()
					+ "");
			mail.setSendNotice(false);
			// The "report.email" address is passed before the main recipient.
			if (addr2 != null) {
				mail.setFilesTo(addr2);
			}
			mail.setFilesTo(addr);
			Utils.sendMailAsync(mail, salesModule);
			salesModule
					.saveEmailReport(
							"ALLHISTORY: "
									+ Utils.cleanLitLatEst(sb
											.toString()), true);
			Utils.writeSentStr("ALLHISTORY: "
					+ Utils.cleanLitLatEst(sb.toString()), salesModule.dirIn);
		} catch (Exception e) {
			if (salesModule.mjProps.getProperty("smtphost2") != null) {
				mail
						.setSMTP(salesModule.mjProps
								.getProperty("smtphost2"));
			}
			try {
				mail.setFilesTo(addr);
				Utils.sendMailAsync(mail, salesModule);
			} catch (Exception ee) {

				if (salesModule.mjProps.getProperty("smtphost3") != null) {
					mail
							.setSMTP(salesModule.mjProps
									.getProperty("smtphost3"));
				}
				try {
					Utils.sendMailAsync(mail, salesModule);
				} catch (Exception ex) {
					salesModule.showError(ex);
				}

			}

		}

		// The final status is set whether or not any send attempt succeeded.
		salesModule.setStatus(salesModule.getStringR(R.string.emailtxt3));

	}

	/**
	 * Every selection, including the initial one, rebuilds the whole report.
	 */
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		genList();
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

}
