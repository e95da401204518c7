/*
 * Builds a dialog that lists the cash client's sales for one day, grouped by payment type, from
 * History objects stored as files in the sales module's history directory. The constructor lays
 * out a period spinner, a report text and Close/Send buttons, then calls genList once. Each later
 * spinner selection calls genList again, which rewrites the report from scratch. genList also
 * deletes history files last modified more than fourteen days ago, so building a report prunes the
 * directory. Send passes the shown text to Utils.sendReportToBooker.
 */
package ee.velvonor.sm;

import android.app.Dialog;
import android.graphics.Color;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

public class CashReportDialog extends Dialog implements View.OnClickListener, AdapterView.OnItemSelectedListener {

	private static final long serialVersionUID = 1L;

	private TextView reportText = null;

	private Spinner periodSpinner = null;

	private SalesModule salesModule = null;

	/**
	 * genList appends the agent name and a copy of each generated report here, and this class
	 * never resets it, so every regeneration adds another copy.
	 */
	private StringBuffer printBuffer = new StringBuffer();

	private ArrayAdapter periodAdapter = null;

	private String lineSep = System.getProperty("line.separator");

	private Button closeBtn = null, sendBtn = null;

	public CashReportDialog(SalesModule parent) {
		super(parent);
		salesModule = parent;

		// On tablets the title is wrapped in three nested big tags and rendered through
		// Html.fromHtml to enlarge it.
		if (parent.isTablet)
			setTitle(Html.fromHtml("<big><big><big>" + parent.getStringR(R.string.cashreport) + "</big></big></big>"));
		else
			setTitle(parent.getStringR(R.string.cashreport));

		LinearLayout mainPanel = new LinearLayout(salesModule);
		mainPanel.setOrientation(LinearLayout.VERTICAL);

		this.setContentView(mainPanel);

		LinearLayout btnPanel = new LinearLayout(salesModule);

		closeBtn = new Button(parent);
		closeBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
		closeBtn.setText(salesModule.getStringR(R.string.close));
		closeBtn.setOnClickListener(this);
		// Each button gets half the display width less 20 px so that both fit on one row; a 720 px
		// wide display gives 340 px per button.
		closeBtn.setWidth((((salesModule.getWindowManager().getDefaultDisplay().getWidth()) / 2) - 20));
		btnPanel.addView(closeBtn);
		
		sendBtn = new Button(parent);
		sendBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
		sendBtn.setText(parent.getStringR(R.string.send));
		sendBtn.setOnClickListener(this);
		sendBtn.setWidth((((salesModule.getWindowManager().getDefaultDisplay().getWidth()) / 2) - 20));
		btnPanel.addView(sendBtn);

		btnPanel.setOrientation(LinearLayout.HORIZONTAL);
		btnPanel.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);

		LinearLayout nPanel = new LinearLayout(salesModule);
		periodSpinner = new Spinner(salesModule,Spinner.MODE_DIALOG);

		periodSpinner.setOnItemSelectedListener(this);

		nPanel.addView(periodSpinner);

		
		// Position 0 is a prompt, 1 is today and 2 is yesterday; genList applies no day offset for
		// position 0, so the prompt shows today's figures.
		periodAdapter = new MyAdapterSpinner(salesModule, android.R.layout.simple_spinner_item, salesModule.btnFS(22));

		periodAdapter.add(parent.getStringR(R.string.selperiod));
		periodAdapter.add(parent.getStringR(R.string.today));
		periodAdapter.add(Utils.firstToUpperCase(parent.getStringR(R.string.yesterday)));

		mainPanel.addView(nPanel);

		periodSpinner.setAdapter(periodAdapter);
		periodSpinner.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		reportText = new TextView(salesModule);
		reportText.setTextSize(salesModule.btnFS(17));
		reportText.setTextColor(Color.parseColor("#FFA500"));

		reportText.setGravity(Gravity.LEFT);
		reportText.setMovementMethod(LinkMovementMethod.getInstance());
		reportText.setWidth(salesModule.getWindowManager().getDefaultDisplay().getWidth());
		// Division happens before multiplication: a 1280 px tall display gives 1280/3 = 426, times
		// 2 = 852, minus 30 = 822 px.
		reportText.setHeight(((salesModule.getWindowManager().getDefaultDisplay().getHeight()) / 3 * 2) - 30);
		mainPanel.addView(reportText);
		mainPanel.addView(btnPanel);

		// Must come last, because genList reads periodSpinner and writes reportText, and both must
		// already exist.
		genList();
	}

	public SalesModule getConc() {
		return salesModule;
	}

	public void setConc(SalesModule conc) {
		this.salesModule = conc;
	}

	private String getPrintString() {
		return printBuffer.toString();
	}

	private void genList() {
		// Clearing first is what makes a regeneration replace the previous report instead of
		// adding to it.
		reportText.setText("");

		String today = salesModule.getDF().format(new Date());

		reportText.append(salesModule.getStringR(R.string.by) + " " + today + lineSep);
		reportText.append("______________________________" + lineSep);

		// Truncating to local midnight makes cal the start of the reporting day.
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		
		// Position 2 moves the day back by one; position 3 moves it back by two.
		if (periodSpinner.getSelectedItemPosition() == 2)
			cal.add(Calendar.DAY_OF_WEEK, -1);
		else if (periodSpinner.getSelectedItemPosition() == 3)
			cal.add(Calendar.DAY_OF_WEEK, -2);

		// history files older than two weeks are removed below
		Calendar cc = Calendar.getInstance();		
		cc.add(Calendar.DAY_OF_YEAR, -14);

		// -100 marks an order with no MT extra; it matches no payment section but still counts
		// toward sum.
		int term = -100;
		double sum = 0, cash = 0;
		StringBuffer cashSB = new StringBuffer();
		double credit = 0;
		StringBuffer creditSB = new StringBuffer();
		double debet = 0;
		StringBuffer debetSB = new StringBuffer();
		double bill = 0;
		StringBuffer billSB = new StringBuffer();

		long pruneBefore = 0;
		long windowStart = 0;
		long windowEnd = 0;
		History his;
		File fil;
		String files[];
        File historyDir = new File(salesModule.getHistoryDir());
			
        if (historyDir.isDirectory()) {
			files = historyDir.list();

			Vector result = new Vector();
			windowStart = cal.getTime().getTime();
			// The window is 86,400,000 ms = 24 h long. Both bounds are exclusive, so a file
			// modified exactly at midnight is left out.
			windowEnd = windowStart + 86400000;
			pruneBefore = cc.getTime().getTime();
			
			for (int i = 0;i < files.length;i++) {				
				// The path is the directory string and the file name joined with no separator, so
				// getHistoryDir must already end with one.
				fil = new File(salesModule.getHistoryDir() + files[i]);
				System.out.println(historyDir +" "+ fil.getName());
				if (fil.lastModified() > windowStart && fil.lastModified() < windowEnd ) {					
					result.addElement(salesModule.getHistoryDir() + files[i]);
									
				}
			}
						
			// Pruning runs after the window scan; files older than fourteen days cannot fall
			// inside a today or yesterday window anyway.
			for (int i = 0;i < files.length;i++) {				
				fil = new File(salesModule.getHistoryDir() + files[i]);				
				if (fil.lastModified() < pruneBefore) {					
					fil.delete();						
					}
			}
			
			try {
				ArrayList histories = new ArrayList();
				Enumeration enumer = result.elements();

				while (enumer.hasMoreElements()) {
					// A file that cannot be read as a History is skipped silently, so one bad file
					// does not stop the report.
					try {
						his = (History) Utils.readObject((String)enumer
								.nextElement(), salesModule.getHistoryDir());
						histories.add(his);
					} catch (Exception e) {
						
					}
				}
				
				Iterator enumw = Utils.sortHistoryArrayList(histories).iterator();

				while (enumw.hasNext()) {
					his = (History) enumw.next();
					// With no cash client set, nothing is listed and the grand total stays 0.
					if (salesModule.cashClient != null) {
						// Only the lower bound is checked here; the upper bound comes from the
						// file modification-time filter above.
						if (his.getDate().getTime() > windowStart && his.getLines().size() > 0) {
							if (his.getCustID().equals(salesModule.cashClient)) {
								OrderLine line;

								// The payment type is read from the first order line only.
								line = (OrderLine) his.getLines().elementAt(0);
								term = -100;
								
								// document number padded to six digits
								String nr = ""+his.getDoknr();
								// Pads the number to six digits: doknr 42 gives "000042". Numbers
								// of six or more digits are left unchanged.
								if (nr.length() == 1)
									nr = "00000" + nr;
								if (nr.length() == 2)
									nr = "0000" + nr;
								if (nr.length() == 3)
										nr = "000" + nr;
								if (nr.length() == 4)
										nr = "00" + nr;
								if (nr.length() == 5)
										nr = "0" + nr;
								
								String dokNR = salesModule.getLisandSerial()+nr;
								
								
								// A non-numeric MT value throws NumberFormatException, which the
								// outer catch turns into an error display, abandoning the rest of
								// the report.
								if (line.getExtras() != null && line.getExtras().get("MT") != null) {
									term = Integer.parseInt((String) line
											.getExtras().get("MT"));
								}

								System.out.println("term " + term + "  "+dokNR);
								
								// -4 is credit card, -3 is debit card, -1 is cash, and any
								// positive value is a bill.
								if (term == -4) {
									creditSB.append(""+dokNR+" "+salesModule.getCf().format(salesModule.calcOrderSum(his)) + lineSep);
									credit += salesModule.calcOrderSum(his);
								}
								
								if (term == -3) {
									debetSB.append(""+dokNR+" "+salesModule.getCf().format(salesModule.calcOrderSum(his)) + lineSep);
									debet += salesModule.calcOrderSum(his);
								}
								
								if (term == -1) {
									cashSB.append(""+dokNR+" "+salesModule.getCf().format(salesModule.calcOrderSum(his)) + lineSep);
									cash += salesModule.calcOrderSum(his);
								}
								
								// The term == 2 test adds nothing, because any positive term
								// already matches.
								if (term == 2 || term > 0) {
				
									billSB.append(""+dokNR+" "+salesModule.getCf().format(salesModule.calcOrderSum(his)) + lineSep);									
									bill += salesModule.calcOrderSum(his);
								}
								// The grand total includes every matching order, even one whose
								// term fits no section, so it can exceed the sum of the sections.
								sum += salesModule.calcOrderSum(his);

							}
						}
					}
				}

				// A section is printed only when its total is positive; a zero or negative total
				// hides the section, though its orders still count in sum.
				if (cash > 0) {
					reportText.append(salesModule.getStringR(R.string.cashmoney)+lineSep);
					reportText.append(cashSB.toString());
					reportText.append(" "+salesModule.getStringR(R.string.total)+": "+salesModule.getCf().format(cash) + lineSep);
					reportText.append("______________________________" + lineSep);
				}
				if (credit > 0) {
					reportText.append(salesModule.getStringR(R.string.crcardpayment)+lineSep);
					reportText.append(creditSB.toString());
					reportText.append(" "+salesModule.getStringR(R.string.total)+": "+salesModule.getCf().format(credit) + lineSep);
					reportText.append("______________________________" + lineSep);
				}
				
				if (debet > 0) {
					reportText.append(salesModule.getStringR(R.string.dbcardpayment)+lineSep);
					reportText.append(debetSB.toString());
					reportText.append(" "+salesModule.getStringR(R.string.total)+": "+salesModule.getCf().format(debet) + lineSep);
					reportText.append("______________________________" + lineSep);
				}

				if (bill > 0) {
					reportText.append(salesModule.getStringR(R.string.bill)+lineSep);
					reportText.append(billSB.toString());
					reportText.append(" "+salesModule.getStringR(R.string.total)+": "+salesModule.getCf().format(bill) + lineSep);
					reportText.append("______________________________" + lineSep);
				}
				
				
				// Position 0 holds the prompt text, so the summary line is labelled as today
				// instead.
				String selected = (String) periodSpinner.getSelectedItem();
				if (periodSpinner.getSelectedItemPosition() == 0)
					selected = salesModule.getStringR(R.string.today);

				reportText.append("\n"+selected + " " + salesModule.getStringR(R.string.salescurr)+ " : " + salesModule.getCf().format(sum) + "\n");

				printBuffer.append(salesModule.getAgentname()+lineSep);

				printBuffer.append(reportText.getText());
				printBuffer.append(lineSep+lineSep+lineSep);
			} catch (Exception e) {
				salesModule.showError(e);
			}

		}

	}
	
    public void onClick(View view) {
		if (view==closeBtn)
			dismiss();
		
		// Sends whatever text the report currently shows, so the user is sending the period they
		// selected.
		if (view==sendBtn)
			Utils.sendReportToBooker(reportText.getText().toString(), false, getConc());
    }

	/**
	 * Each selection rebuilds the report for the chosen day, including another prune of old files.
	 */
	public void onItemSelected(AdapterView adapt, View view, int index,
			long id) {
		genList();
	}

	public void onNothingSelected(AdapterView arg0) {
	}

}
