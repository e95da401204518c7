/*
 * Shows a customer's open debts as a checkable list inside a dialog and lets the user total the
 * checked debts, record a cash collection, view a credit report or received payments, and email a
 * reminder. filterList rebuilds the rows from the SalesModule debt map and keeps the adapter's
 * text rows and listPointer's Debt objects in the same order, so one ListView position indexes
 * both; calcSum, makeConfirm and showCreditReport map checked positions through listPointer.
 * setCust has to run before filterList and most handlers, since they dereference cust, and
 * filterList has to run before the email button, which reads the debits list it builds.
 * makeConfirm writes confirmed document numbers and collected debts into shared SalesModule
 * collections, saves both to files and then refilters the list. Email sending runs on an AsyncTask
 * that reads the body sendValjaVote left in sb.
 */
package ee.velvonor.sm;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.os.AsyncTask;
import android.os.Build;
import android.text.Html;
import android.text.InputType;
import android.util.SparseBooleanArray;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Acts as its own listener: onClick dispatches the button row by comparing the clicked view with
 * each button field, and onItemClick reacts to row taps.
 */
public class ListDialog extends Dialog implements View.OnClickListener, android.widget.AdapterView.OnItemClickListener {

	private static final long serialVersionUID = 1L;

	/**
	 * Distinct debts gathered by the last filterList call, before sorting; sendValjaVote falls
	 * back to it, so it stays null until filterList has run once.
	 */
	private ArrayList<Debt> debits = null;
	
	private String custName =  "";
	
	/**
	 * Email body built by sendValjaVote and read later by sendMail on the background task.
	 */
	private StringBuffer sb = new StringBuffer();

	/**
	 * Chooses the view: when true, every distinct collected debt is listed; when false, only debts
	 * whose customer equals cust's ID. valikBtn flips it, and calcSum's title wording follows it.
	 */
	public boolean payerB = true;
	
	private ListView listLV = null;

	/**
	 * Row texts; the Debt for row n sits at index n of listPointer, so both must change together
	 * (see addDebt).
	 */
	private ArrayAdapter list = null;

	/**
	 * Summary text area filled by makeLabesAndInfo and shown first in the credit report; setTa
	 * replaces it.
	 */
	private EditText ta = null;

	private ImageButton closeBtn = null;
	
	private ImageButton valikBtn = null;
	
	private Customer cust = null;
	
	private ImageButton calcBtn = null;
	
	private ImageButton paymentsBtn = null;
	
	private ImageButton confirmBtn = null;
	
	private ImageButton sortBtn  = null;
	
	private ImageButton emailBtn  = null;
	
	private ImageButton reportBtn  = null;
	
	private double sum = 0;

	private LinearLayout mainPanel = null;
	
	private SalesModule conc = null;

	/**
	 * Debt per list row, parallel to the adapter; elementAt(position) is how every handler turns a
	 * checked position into a debt.
	 */
	private Vector listPointer = new Vector();
	
	private TextView label = null;
	
	private TextView label2 = null;
	
	private EditText sumField = null;
		
	private EditText docField = null;
	
	private EditText docSerField = null;
	
	private EditText comField = null;
	
	/**
	 * Text the summary area had when setTa was called; makeLabesAndInfo restores it before
	 * appending totals, so repeated filtering does not stack summaries.
	 */
	private String basetext = null; 

	/**
	 * Becomes true after a reminder is sent on the first attempt; onClick then ignores the email
	 * button.
	 */
	boolean saadetud = false;
	
	private DecimalFormat getCf(){
		DecimalFormat cf  = null;
		if(cust.currency == null){
			cf = this.conc.getCf();
		}else{
			if(cust.currency.equals("CZK")){
				cf = new DecimalFormat("##0.00##' \u200eKč'");
			}else if(cust.currency.equals("PLN")){
				cf = new DecimalFormat("##0.00' \u200ezł'");
			}else{//EUR
				cf = new DecimalFormat("##0.00##' \u200e€'");
			}
		}
		return cf;
	}

	public ListDialog(final SalesModule parent) {
		super(parent);
		
		conc = parent;
		ta = new EditText(conc);
		
		// Tablets get a slightly smaller list font than phones.
		int textSize = parent.btnFS(14);
		if(conc.isTablet){
			textSize = parent.btnFS(13);
		}
		boolean color = false;
		// Only the exact property value "true" turns on row colouring in the adapter.
		if("true".equals(parent.mjProps.getProperty("debtlist.color"))){
			color = true;
		}
		
		// The multichoice row layout gives each row a checkbox, matching the multiple choice mode
		// set on the ListView.
		list = new MyAdapter(conc, android.R.layout.select_dialog_multichoice, textSize, true, color);
		listLV = new ListView(conc);
		listLV.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		listLV.setAdapter(list);
		listLV.setBackgroundColor(Color.LTGRAY);
		listLV.setCacheColorHint(Color.LTGRAY);

		// The list spans the display width and half its height plus 50 pixels, e.g. 690 pixels on
		// a 1280-pixel-high screen.
		listLV.setLayoutParams(new ViewGroup.LayoutParams(conc.getWindowManager().getDefaultDisplay().getWidth(), (conc.getWindowManager().getDefaultDisplay().getHeight()/2 +50)));
		
		label = new TextView(conc);
		label.setTextSize(this.conc.btnFS(16));
		
		label2 = new TextView(conc);
		// Only ordinary phones keep the larger font for the summary label; notes and tablets use
		// 11.
		if(!conc.isNote && !conc.isTablet){
			label2.setTextSize(this.conc.btnFS(14));
		}else{
			label2.setTextSize(this.conc.btnFS(11));
		}
		
		closeBtn = new ImageButton(parent);

		closeBtn.setImageBitmap(Utils.decodeImage(conc.getResources(),
				R.drawable.btn_back_icon, 100));

		reportBtn = new ImageButton(parent);
		reportBtn.setImageBitmap(Utils.decodeImage(conc.getResources(),
				R.drawable.btn_report_icon, 100));
		reportBtn.setOnClickListener(this);
		
		confirmBtn = new ImageButton(parent);
		confirmBtn.setImageBitmap(Utils.decodeImage(conc.getResources(),
				R.drawable.btn_hand_share, 100));
		confirmBtn.setOnClickListener(this);
		
		sortBtn = new ImageButton(parent);
		sortBtn.setImageBitmap(Utils.decodeImage(conc.getResources(),
				R.drawable.btn_sort_ascend, 100));
		sortBtn.setOnClickListener(this);
		
		emailBtn = new ImageButton(parent);
		emailBtn.setImageBitmap(Utils.decodeImage(conc.getResources(),
				R.drawable.btn_email_send, 100));
		emailBtn.setOnClickListener(this);
		
		calcBtn = new ImageButton(parent);
		calcBtn.setImageBitmap(Utils.decodeImage(conc.getResources(),
				R.drawable.btn_clear, 100));
		calcBtn.setOnClickListener(this);
		
		paymentsBtn = new ImageButton(parent);
		paymentsBtn.setImageBitmap(Utils.decodeImage(conc.getResources(),
				R.drawable.btn_money, 100));
		paymentsBtn.setOnClickListener(this);
		
		valikBtn = new ImageButton(parent);
		valikBtn.setImageBitmap(Utils.decodeImage(conc.getResources(),
				R.drawable.btn_reload_2, 100));
		valikBtn.setOnClickListener(this);
		
		listLV.setOnItemClickListener(this);
		
		mainPanel = new LinearLayout(conc);
		setContentView(mainPanel);
		mainPanel.setOrientation(LinearLayout.VERTICAL);
		
		LinearLayout centerPanel = new LinearLayout(conc);
		centerPanel.addView( listLV  );

		TableLayout labelpanel = new TableLayout(conc);
		TableRow r1 = new TableRow(conc);
		r1.addView(label);
		labelpanel.addView(r1);
		TableRow r2 = new TableRow(conc);
		r2.addView(label2);
		labelpanel.addView(r2);
		
		mainPanel.addView(labelpanel);

		TableLayout btnPanel = new TableLayout(conc);
		btnPanel.setStretchAllColumns(true);
		
		TableRow buttonRow = new TableRow(conc);
		btnPanel.addView(buttonRow);
		
		btnPanel.setOrientation(LinearLayout.HORIZONTAL);
		btnPanel.setGravity(Gravity.CENTER);
		
		buttonRow.addView(valikBtn);
		buttonRow.addView(reportBtn);
		// The collection button appears only when credit checking is on, and the email button only
		// when sendValjaVote is set.
		if(parent.isCreditCheck()){
			buttonRow.addView(confirmBtn);
		}
		buttonRow.addView(sortBtn);
		if(parent.sendValjaVote){
			buttonRow.addView(emailBtn);
		}
		if(parent.sendValjaVote && parent.isCreditCheck()){
			buttonRow.removeView(closeBtn);
		}
		buttonRow.addView(calcBtn);
		
		// The payments button is added only when payment data exists, because showPayments
		// dereferences paymentsHash without a null check.
		if(parent.paymentsHash != null){
			buttonRow.addView(paymentsBtn);
		}
		
		mainPanel.addView(centerPanel);
		mainPanel.addView(btnPanel);
		
		closeBtn.setOnClickListener(this);

	}

	private void showCreditReport() {
		 
		try {
			 
			
			TextView reportView = new TextView(conc);
			
			String extra = "\n";
			
			// The sparse array can also hold unchecked positions with false values, so each key is
			// tested with isItemChecked before use.
			SparseBooleanArray indexes = listLV.getCheckedItemPositions();
				
				for(int r = 0; r < indexes.size(); r++){
					if(listLV.isItemChecked(indexes.keyAt(r))){
						Debt debt = (Debt)listPointer.elementAt(indexes.keyAt(r));
						// Only checked debts with non-blank extra info add a block: document
						// number, formatted sum, then each "|"-separated piece on its own line;
						// extra info "a|b" on D1 of 5 adds "D1 (5.00)  a\n b\n\n" after the
						// summary text.
						if(debt != null && debt.extraInfo != null && debt.extraInfo.trim().length() > 0){
							extra += debt.getDoknr()+" ("+conc.getCf().format(debt.getSum())+") " ;
							StringTokenizer ss  = new StringTokenizer(debt.extraInfo, "|");
							while(ss.hasMoreTokens()){
								extra = extra + " " + ss.nextToken() + "\n";
							}
							extra = extra + "\n";
						}
					}
				}
			
			reportView.setText(ta.getText()+extra);
			reportView.setTextSize(conc.btnFS(16));
			reportView.setTextColor(Color.parseColor("#FFA500"));
			reportView.setGravity(Gravity.LEFT);
			reportView.setWidth(conc.getWindowManager().getDefaultDisplay().getWidth());
			// Integer division runs first, so a 1280-pixel screen gives 1280/3=426, times 2, a
			// height of 852.
			reportView.setHeight(conc.getWindowManager().getDefaultDisplay().getHeight() / 3* 2);
			

			ConfirmDialog cd = new ConfirmDialog(conc, reportView, conc.getStringR(R.string.creditraport));
			
			cd.remCancelBtn();
			
			// Errors while showing the report dialog are ignored, so the report then does not
			// appear.
			try {
				cd.show();
				 
			} catch (Exception e) {
				
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void showPayments() {
		
		// Received payments are looked up by the selected customer's ID first and by its payer as
		// a second key.
		String asi = (String) conc.paymentsHash.get(conc.getSelectedCustomer().getID()); 
				
		if(asi == null){
			asi = (String) conc.paymentsHash.get(conc.getSelectedCustomer().getPayer());
		}
		if (asi != null) { 
				InfoDialog aken = new InfoDialog(conc, false, false, null, false, false, false);
				aken.setTitle(conc.getStringR(R.string.recivedpayments));
				aken.remListBtn();
				// String.replace(char, char) replaces every '|', so each pipe-separated payment
				// entry ends up on its own line.
				aken.ta.setText(asi.replace('|','\n').replace('|','\n').replace('|','\n').replace('|','\n').replace('|','\n').replace('|','\n').replace('|','\n').replace('|','\n').replace('|','\n').replace('|','\n'));
				try {
					aken.show();

				} catch (Exception e) {

				}

			
		}else{
			conc.setStatus(R.string.missing);
		}
	}

	@SuppressLint("NewApi")
	private void makeConfirm(){
		
		double summ = calcSum(false, "");
		
		if(conc.confdebtVec == null){
			conc.confdebtVec = new HashSet();
		}
		
		if(conc.collectedDebtSet == null){
			conc.collectedDebtSet = new HashMap();
		}
		
		// With nothing checked (or a zero total) the dialog opens only when the "creditmail"
		// property exists; otherwise a status message is shown.
		if (summ == 0 && conc.mjProps.getProperty("creditmail") == null) {
			conc.setStatus(R.string.nothingsend);
		} else {

			docSerField = new EditText(conc);
			docSerField.setWidth(100);
			docSerField.setHint(" * * *");
			
			docField = new EditText(conc);
			docField.setWidth(100);
			docField.setHint(R.string.cashorder);
			
			comField = new EditText(conc);
			comField.setWidth(100);
			comField.setHint(R.string.comment);
			
			sumField = new EditText(conc);
			sumField.setHint(R.string.sum);
			sumField.setWidth(100);
			sumField.setInputType(InputType.TYPE_CLASS_NUMBER	| InputType.TYPE_NUMBER_FLAG_DECIMAL);
			 
			if (summ > 0) {
				// A positive total is written raw here and replaced by the nf-formatted value once
				// the dialog is shown.
				sumField.setText(summ + "");
			} else {
				sumField.setText("");
			}

			String doknr = null;
			int serial = conc.getAndUpdateSerialNo("cashserial");
			// The serial from getAndUpdateSerialNo becomes the suggested cash order number only
			// when above 1, optionally prefixed by the cash serial prefix.
			if (serial > 1) {
				doknr = serial
						+ "";
			}
			if (doknr != null && conc.getLisandKassaSerial() != null) {
				doknr = conc.getLisandKassaSerial() + doknr;
			}
			if (doknr != null) {
				docField.setText(doknr);
			}

			LinearLayout ll = new LinearLayout(conc);
			ll.setOrientation(LinearLayout.VERTICAL);

			// With "serial.box" set to "true", a series field is placed above the document number.
			if (conc.mjProps.getProperty("serial.box") != null	&& "true".equals(conc.mjProps.getProperty("serial.box"))) {

				// isAttachedToWindow needs API 19 (KitKat), so older versions add the views
				// unconditionally; docField is new here, so both branches add the same views.
				if(Integer.parseInt(android.os.Build.VERSION.SDK) >= Build.VERSION_CODES.KITKAT ){
					if (!docField.isAttachedToWindow()) {
						ll.addView(docSerField);
					}
				}else{
					ll.addView(docSerField);
				}
				if(Integer.parseInt(android.os.Build.VERSION.SDK) >= Build.VERSION_CODES.KITKAT ){
					if (!docField.isAttachedToWindow()) {
						ll.addView(docField);
					}
				}else{
					ll.addView(docField);
				}
			} else {
				if(Integer.parseInt(android.os.Build.VERSION.SDK) >= Build.VERSION_CODES.KITKAT ){
					if (!docField.isAttachedToWindow()) {
						ll.addView(docField);
					}
				}else{
					ll.addView(docField);
				}
			}
			if(Integer.parseInt(android.os.Build.VERSION.SDK) >= Build.VERSION_CODES.KITKAT ){
				if (!docField.isAttachedToWindow()) {
					ll.addView(sumField);
				}
			}else{
				ll.addView(sumField);
			}
			 
			// indexOfValue(true) is negative only when no row is checked; the comment field is
			// offered only for a prepayment without selected debts.
			if (listLV.getCheckedItemPositions().indexOfValue(true) < 0) {
				if(Integer.parseInt(android.os.Build.VERSION.SDK) >= Build.VERSION_CODES.KITKAT ){
					if (!docField.isAttachedToWindow()) {
						ll.addView(comField);
					}
				}else{
					ll.addView(comField);
				}
			}else{
				try{
					ll.removeView(comField);
				}catch(Exception ee){
					
				}
			}

			// nf prints at most two decimals without grouping in the default locale, so a comma
			// decimal separator can appear; the confirm handler turns commas back into dots before
			// parsing.
			NumberFormat nf = NumberFormat.getInstance();
			nf.setMaximumFractionDigits(2);
			nf.setGroupingUsed(false);

			String regnum = "";
			if (cust.getRegno() != null
					&& cust.getRegno().trim().length() > 0) {
				regnum = cust.getRegno();
			}

			AlertDialog.Builder builder = new AlertDialog.Builder(
					conc);
			
			if(conc.isTablet){
				builder.setTitle(Html.fromHtml("<big>"+conc.getStringR(R.string.sum5)+" "+ regnum+"</big>"));	
			}else{
				builder.setTitle(conc.getStringR(R.string.sum5)+" "+ regnum);
			}

			sumField.setInputType(InputType.TYPE_CLASS_NUMBER	| InputType.TYPE_NUMBER_FLAG_DECIMAL);

			builder.setView(ll);
			builder.setPositiveButton(conc.getStringR(R.string.enter),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface arg0, int arg1) {
							String currency = "EUR";
							
							if(cust.currency != null){
								currency = cust.currency;
							}

							double labelsum = 0.0;
							// An unparsable amount stops with an error status; a zero amount
							// reopens this dialog so the user can enter one.
							try {
								labelsum = Double.valueOf(sumField.getText()
										.toString().replace(',', '.'))
										.doubleValue();
							} catch (Exception e1) {
								conc.setStatus(R.string.errorentering);
								return;
							}
							if(labelsum == 0){
								conc.setStatus(conc.getString(R.string.enter) + " " + conc.getString(R.string.sum).toLowerCase());
								makeConfirm();
								return;
							}
						
							double selsum = 0;
							
							// The checked positions are read when the button is pressed, so
							// changes made while the dialog was open count.
							SparseBooleanArray indexes = listLV.getCheckedItemPositions();
							
							Debt dd = null;
							
							for(int i = 0; i < indexes.size(); i++){
								if(listLV.isItemChecked(indexes.keyAt(i))){
									
									Debt d = (Debt)listPointer.elementAt(indexes.keyAt(i));
									if(d != null){
										// The debt is reloaded through Utils.getDebt by document
										// number; marks and the payment number are set on that
										// stored copy, while the row's own Debt supplies the sum.
										dd = Utils.getDebt(d.getDoknr(), conc, cust);
										if(dd != null){
											dd.setConfirmed(true);
											conc.confdebtVec.add(d.getDoknr());
											// A series entered next to the number makes the
											// payment document "series|number"; newlines in the
											// entries become spaces.
											if(docField.getText().length() >0){
												String asi = docField.getText().toString().replaceAll( "\\r\\n|\\r|\\n", " " ).trim();
												if(docSerField.getText().length() >0){
													asi = docSerField.getText().toString().replaceAll( "\\r\\n|\\r|\\n", " " ).trim()+"|"+docField.getText().toString();
												}
												dd.setPaymDocNr(asi);
											}
											selsum += d.getSum();
											// The paid sum is overridden only when the entered
											// amount differs from the computed total: the amount
											// goes to the checked debts in list order, each taking
											// at most its own sum.
											if(labelsum != summ){
												// Worked case: checked debts 30 and 50 (total 80),
												// entered 60. First: selsum 30, min(30,
												// 60-30+30)=30. Second: selsum 80, min(50,
												// 60-80+50)=30. The 60 is fully used and the second
												// debt is paid 30.
												dd.setPayedsum(Math.max(0, Math.min(d.getSum(), labelsum - selsum + d.getSum())));
											}
											dd.setCurrency(currency);
											// Collected debts are grouped per customer ID in a
											// Vector, created on first use.
											if(conc.collectedDebtSet.get(cust.getID()) != null){
												Vector vv = (Vector)conc.collectedDebtSet.get(cust.getID());
												vv.add(dd);
												conc.collectedDebtSet.put(cust.getID(), vv);
											}else{
												Vector vv = new Vector();
												vv.add(dd);
												conc.collectedDebtSet.put(cust.getID(), vv);
											}
										}
									}
								}
									if (summ != 0) {
										sumField.setText(nf.format(summ));
									}
							}
							
							// A short suffix for the prepayment document number: the millisecond
							// clock as text minus its first nine characters, i.e. the last four
							// digits of a 13-digit value.
							String ss = Calendar.getInstance().getTimeInMillis()+"";
							ss = ss.substring(9);
							
							Utils.writeSentStr("Entering Collection : "+labelsum + " "+docField.getText().toString()+"\n", conc.getDirIn());
							// labelsum is nonzero here, since zero returned earlier, so a
							// PREPAYMENT record for the full entered amount is always created in
							// this handler.
							if(labelsum != 0){
								dd = new Debt();
								dd.setCustomer(cust.getID()+"");
								// The "PREPAYMENT" prefix contains "PREPAY", which makes calcSum
								// and makeLabesAndInfo count this record negatively.
								dd.setDoknr("PREPAYMENT-"+cust.getID()+"-"+ss);
								dd.setConfirmed(true);
								Utils.writeSentStr("Entering Collection aa : "+labelsum + " "+docField.getText().toString()+"\n", conc.getDirIn());
								
								conc.confdebtVec.add(dd.getDoknr());
								if(docField.getText().length() >0){
									String asi = docField.getText().toString().replaceAll( "\\r\\n|\\r|\\n", " " ).trim();
									if(docSerField.getText().length() >0){
										asi = docSerField.getText().toString().replaceAll( "\\r\\n|\\r|\\n", " " ).trim()+"|"+docField.getText().toString();
									}
									dd.setPaymDocNr(asi);
								}
								if(comField.getText().length() >0){
									dd.setComment(comField.getText().toString());
								}
								dd.setPayedsum(labelsum);
								dd.setSum(labelsum);
								dd.setCurrency(currency);
								// The new record is keyed by its hashCode in the SalesModule debt
								// map and linked to the customer, so the following filterList
								// shows it as a row.
								int hash = dd.hashCode();
								if(conc.debts != null && !cust.getDebtObjects().contains(hash)){
									cust.addDebtObjects(hash);
									conc.debts.put(hash, dd);
								}
								if(conc.collectedDebtSet != null && conc.collectedDebtSet.get(cust.getID()) != null){
									Vector vv = (Vector)conc.collectedDebtSet.get(cust.getID());
									vv.add(dd);
									conc.collectedDebtSet.put(cust.getID(), vv);
								}else{
									Vector vv = new Vector();
									vv.add(dd);
									if(conc.collectedDebtSet == null){
										conc.collectedDebtSet = new HashMap();
									}
									conc.collectedDebtSet.put(cust.getID(), vv);
								}
							}else{
								conc.setStatus(conc.getString(R.string.enter) + " " + conc.getString(R.string.sum).toLowerCase());
								makeConfirm();
							}
							// Clearing the number fields keeps the next dialog opening from
							// reusing this payment document.
							docField.setText("");
							docSerField.setText("");
							
							
							// Both collections are saved separately, so a failure writing one
							// still lets the other be saved; failures are only printed and logged.
							try {
								Utils.saveObject(
										conc.confdebtVec,
										conc.getDirIn() + "confdebt.vec");
							} catch (Exception ee1) {
								ee1.printStackTrace();
								Utils.writeLog(ee1, conc.getDirIn());
							}
							try {
								Utils.saveObject(
										conc.collectedDebtSet,
										conc.getDirIn() + "colldebt.vec");
							
								Utils.writeSentStr("SAVED MONEY COLLECTION DEBTS:  "+cust.getName()+"\n", conc.getDirIn());
							} catch (Exception ee1) {
								ee1.printStackTrace();
								Utils.writeLog(ee1, conc.getDirIn());
							}
							 
							conc.makeCreditInfo();
						 									
							Utils.writeSentStr("Make Creditinfo :  "+cust.getName()+"\n", conc.getDirIn());
							// Refiltering clears the choices and rebuilds the rows with the
							// current view, so confirmed debts and the new prepayment appear.
							filterList(payerB, false);
							 
							
							// An order entry labelled with the collected cash amount is added
							// through the SalesModule.
							conc.addEmptyOrder("CASH :" + getCf().format(labelsum), false, false, false, null);
						}
					});

			Utils.writeSentStr("ENNE buildi :  "+cust.getName()+"\n", conc.getDirIn());
			
			AlertDialog alert = builder.create();
		
			try{
				alert.show();
				conc.alertButtonsToShape(alert, 22, 2);
			}catch(Exception rr){
				Utils.writeLog(rr, conc.dirIn);
			}
			
			
			// Rewriting the total with nf after showing tidies the raw double, e.g. 0.1+0.2
			// (0.30000000000000004) is shown as "0.3".
			if (summ != 0) {
				sumField.setText(nf.format(summ));
			}
		}
	
	}
	
	/**
	 * Totals the checked rows into the sum field: debts whose document number contains "PREPAY"
	 * are subtracted, so a checked invoice of 100 and a prepayment of 30 give 70. The result also
	 * goes into the dialog title (the date text only in payer view) and, when nonzero, onto the
	 * clipboard with a status message.
	 */
	private double calcSum(boolean refresh , String date){
		
				SparseBooleanArray indexes = listLV.getCheckedItemPositions();
				sum = 0;
				if(indexes != null){
					for(int i = 0; i < indexes.size(); i++){
				
						if(listLV.isItemChecked(indexes.keyAt(i))){
							Debt d = (Debt)listPointer.elementAt(indexes.keyAt(i));
							double ss = d.getSum();
							if(d.getDoknr() != null && d.getDoknr().contains("PREPAY")){
								ss = -1*d.getSum();
							}
							if(d != null){
								sum += ss;	
							}
						}
					}
				}
				
				if(payerB){	
					if(conc.isTablet){
						setTitle(Html.fromHtml("<big>Sum "+getCf().format(sum) +" "+ date+conc.getStringR(R.string.payer)+" "+conc.getStringR(R.string.openbills)+"</big>"));
								
					}else{
						setTitle("Sum "+getCf().format(sum) +" "+ date+conc.getStringR(R.string.payer)+" "+conc.getStringR(R.string.openbills));
					}
				}else{
					if(conc.isTablet){
						setTitle(Html.fromHtml("<big>Sum "+getCf().format(sum) +" "+ conc.getStringR(R.string.customer)+" "+conc.getStringR(R.string.openbills)+"</big>"));
					}else{
						setTitle("Sum "+getCf().format(sum) +" "+ conc.getStringR(R.string.customer)+" "+conc.getStringR(R.string.openbills));
					}
				}

				if(sum != 0){
					// Only a nonzero total is copied, so clearing the selection leaves the
					// previous clipboard content.
					ClipboardManager cm = (ClipboardManager) conc.getSystemService(Context.CLIPBOARD_SERVICE);
		        	cm.setText(conc.getCf().format(sum));
		        	conc.setStatus("Copied :"+conc.getCf().format(sum));
				}
		return sum;
	}
	
	public void setTextSize(float text){
		ta.setTextSize(text);
	}

	public void setText(String text) {
		label.setText(text);
	}

	public void setText2(String text) {
		label2.setText(text);
	}

	/**
	 * The only path that adds rows; adding to list and listPointer together keeps row positions
	 * and Debt indexes aligned.
	 */
	public void addDebt(String line, Debt debt) {
		
		list.add(line);
		listPointer.addElement(debt);
	}

	/**
	 * Rebuilds the rows and returns their count. Debts come from the customer's keys, then, when
	 * payer is true, the payer keys, then the unknown-payer debts stored under the customer's
	 * payer; contains() drops duplicates. The rows are sorted by Utils.sortDebt, or by sortDebtAZ
	 * when sort is true.
	 */
	public int filterList(boolean payer, boolean sort){
		Vector uuspay = new Vector();
		Vector uuspaynon = new Vector();
		
		int res = 0;
		   
		// Clearing choices as well as rows stops old checked positions from pointing at new,
		// different debts.
		list.clear();
		listPointer.clear();
		listLV.clearChoices();
		
		debits = new ArrayList<Debt>();
		
		if(cust.getDebtObjects() != null && cust.getDebtObjects().size() > 0){
			
			for(int i = 0 ; i < cust.getDebtObjects().size(); i++){
				Debt debt  = (Debt)conc.debts.get(cust.getDebtObjects().get(i));
				if(!debits.contains(debt)){
					debits.add(debt);
				}
			}
		}
					
		if(payer && cust.getDebtObjectsPayer() != null && cust.getDebtObjectsPayer().size() > 0){
		
			for(int i = 0 ; i < cust.getDebtObjectsPayer().size(); i++){
				Debt debt  = (Debt)conc.debts.get(cust.getDebtObjectsPayer().get(i));
				if(!debits.contains(debt)){
					debits.add(debt);
				}
			}
		}
		
			if(cust.getPayer() != null && conc.debtsByUnknownPayer != null && conc.debtsByUnknownPayer.get(cust.getPayer()) != null){
			
				Vector vv = (Vector)conc.debtsByUnknownPayer.get(cust.getPayer());
				
				for(int o = 0 ; o < vv.size(); o++){
					Debt debt = (Debt)vv.elementAt(o);
					if(!debits.contains(debt)){
						debits.add(debt);
					}
				}
			}
		
		Iterator<Debt> enumer  = Utils.sortDebt(debits).iterator();
		
		if(sort){
			enumer = Utils.sortDebtAZ(debits).iterator();	
		}
				
		Debt d = null;

		while (enumer.hasNext()) {
			d = enumer.next();
			
			
			// Confirmation marks are restored from the shared set of confirmed document numbers on
			// each rebuild.
			if(conc.confdebtVec.contains(d.getDoknr())){
				d.setConfirmed(true);
			}
			
			String tara = "";
			
			if(d.getTara() != 0){
				tara = "<"+d.getTara()+">";
			}
			
			// A "*" marks a debt with due above 0, a space the rest.
			String add =" ";
			
			if(d.getDue() > 0){
				add = "*";
			}
			String date = "";
			if(d.getDate() != null && d.getDate().trim().length() > 0){
				date = " "+d.getDate();
			}
			String time = "";
			if(d.getTime() != null){
				time = d.getTime().replaceAll("-", ".");
			}
			  
			// Row text example: document A1 with no date, no time, sum 12.5 in EUR, tara 0, due 3
			// gives "*A1 () 12.50 € [3]|3"; a nonzero tara adds "<tara>" after the sum.
			if(payerB){
				if(!uuspay.contains(d)){
					uuspay.add(d);
					addDebt(add + d.getDoknr() + date + " (" + time + ") "
							+ getCf().format(d.getSum())
							+ tara + " [" + d.getDue()
							+ "]|" + d.getDue(), d);
					res++;
				}
			}else{
				// The customer view keeps only debts whose customer equals this customer's ID,
				// dropping payer-side debts.
				if((d != null && d.getCustomer() != null && cust != null && d.getCustomer().equals(cust.getID())) && !uuspaynon.contains(d)){
					uuspaynon.add(d);
					addDebt(add + d.getDoknr() + date + " (" + time + ") "
							+ getCf().format(d.getSum())
							+ tara + " [" + d.getDue()
							+ "]|" + d.getDue(), d);
					res++;
				}	 	
			}
		}
		
		if(payerB){
			conc.setStatus(conc.getStringR(R.string.payer));
			if(conc.isTablet){
				setTitle(Html.fromHtml("<big>" + Utils.firstToUpperCase(conc.getStringR(R.string.payer))+" "+conc.getStringR(R.string.openbills) + "</big>"));
			}else{
				setTitle(Utils.firstToUpperCase(conc.getStringR(R.string.payer))+" "+conc.getStringR(R.string.openbills));
			}
			// The summary uses the same distinct debts that became rows.
			makeLabesAndInfo(uuspay);
			
		}else{
			conc.setStatus(conc.getStringR(R.string.customer));
			if(conc.isTablet){
				setTitle(Html.fromHtml("<big>" + Utils.firstToUpperCase(conc.getStringR(R.string.customer))+" "+conc.getStringR(R.string.openbills) + "</big>"));
			}else{
				setTitle(Utils.firstToUpperCase(conc.getStringR(R.string.customer))+" "+conc.getStringR(R.string.openbills));
			}
			makeLabesAndInfo(uuspaynon);
		}
		
		return res;
	}
	
	/**
	 * Writes the totals block for the listed debts into the summary area and a one-line summary
	 * into label2, with "PREPAY" records counted negatively. Due above 0 counts as overdue,
	 * otherwise normal; due strictly between -2 and 0, -3 and 0, -6 and 0 feeds the one-, two- and
	 * five-day lines, and due above 29 the 30+ line. Example: 100 due 5, 40 due -1 and a
	 * prepayment of 20 give overdue 100, normal 20, total 120, and 40 on each of the three short
	 * lines.
	 */
	private void makeLabesAndInfo(Vector debts){
		
		Vector dd = (Vector)debts.clone();
		
		Enumeration enumer = dd.elements();

		String summary = ".";
		
		ta.setText(basetext);

		double norm = 0;
		double over = 0;
		double from1 = 0;
		double from2 = 0;
		double from5 = 0;
		double from30 = 0;
		double tarax = 0;
		int i = 0;
		
		Debt d = null;
		while (enumer.hasMoreElements()) {
			d = (Debt) enumer.nextElement();
			
			double ss = 1;
			if(d.getDoknr() != null && d.getDoknr().contains("PREPAY")){
				ss = -1;
			}
			
			boolean goes = true;
			if(goes){
				if(d.getDue() > 0){
					over += d.getSum()*ss;
				}else{
					norm += d.getSum()*ss;
				}
				if(d.getDue() < 0 && d.getDue() > -2){
					from1 += d.getSum()*ss;
				}
				if(d.getDue() < 0 && d.getDue() > -3){
					from2 += d.getSum()*ss;
				}
				if(d.getDue() < 0 && d.getDue() > -6){
					from5 += d.getSum()*ss;
				}
				if(d.getDue()> 29){
					from30 += d.getSum()*ss;
				}
				tarax += d.getTara();
				i++;
			}
		}
		
		// Nothing is written unless at least one debt was counted and normal or overdue is
		// positive; label2 then keeps its earlier text.
		if(i !=0 && (norm > 0 || over > 0)){
			
			if(over > 0 || norm > 0){
				summary = "  "+ conc.getStringR(R.string.total) +":"+getCf().format(over + norm);
				ta.append(conc.getStringR(R.string.total) +"\n\t"+getCf().format(over + norm)+"\n");
			}
			
			// Normal and overdue are each shown unless at or below -1, so a small negative value
			// such as -0.5 still appears.
			if( norm > -1 ){
				summary += "  "+ conc.getStringR(R.string.normal) +":"+ getCf().format(norm);
				ta.append(conc.getStringR(R.string.normal) +"\n\t"+getCf().format(norm)+"\n");	
			}
			
			if(over > -1){
				summary += "  "+  conc.getStringR(R.string.overdue) +":"+ getCf().format(over);
				ta.append(conc.getStringR(R.string.overdue) +"\n\t"+getCf().format(over)+"\n");	
			}
			
			if(from30 != 0){
				ta.append(conc.getStringR(R.string.overdue) +" 30+ "+conc.getStringR(R.string.days)+" \n\t"+getCf().format(from30)+"\n");
			}
			if(from1 != 0){
				ta.append(conc.getStringR(R.string.oneday) +"\n\t"+getCf().format(from1)+"\n");
			}
			if(from2 != 0){
				ta.append(conc.getStringR(R.string.twoday) +"\n\t"+getCf().format(from2)+"\n");
			}
			if(from5 != 0){
				ta.append(conc.getStringR(R.string.fiveday) +"\n\t"+getCf().format(from5)+"\n");
			}
			
			if(tarax > 0){
				// The summary is trimmed before tara is added, dropping its two leading spaces.
				summary = summary.trim() + " "+ conc.getStringR(R.string.tara) +":"+getCf().format(tarax);
				
				ta.append(conc.getStringR(R.string.tara) +"\n\t"+getCf().format(tarax)+"\n");	
			}
			setText2(summary);
		}
	}

	
	private void sendValjaVote(){
		// The customer's own debt list is used unless it is empty or shorter than the debits
		// gathered by filterList; debTB tells getDebtEmailText which of the two lists it gets.
		ArrayList debts  = cust.getDebtObjects();
		boolean debTB = false;
		
		if(debts.size() == 0 || debts.size() < debits.size()){
			debts = debits;
			debTB = true;
		}
		
		if(debts.size() > 0){
			sb = new StringBuffer();
			
			sb.append(Utils.getDebtEmailText(debts, conc, debTB));
			
			
			
			AlertDialog.Builder builder = new AlertDialog.Builder(conc);
			
			if(conc.isTablet){
				builder.setTitle(Html.fromHtml("<big>"+conc.getStringR(R.string.personemail)+"</big>"));
			}else{
				builder.setTitle(conc.getStringR(R.string.personemail));
			}
			
			// Only the part of the customer ID before a "--" is used for contacts, e.g. "123--4"
			// becomes "123".
			String custid = ""+conc.getSelectedCustomer().getID();
			if(custid.indexOf("--") != -1){
				custid = custid.substring(0, custid.indexOf("--"));
			}
			
			ArrayList contacts = Utils.readContact(custid, conc);
			
			String[] suggestions = new String[0];
			
			if(contacts != null){
				
				int o = 0;
				
				// Room is reserved for one suggestion per comma-separated info email, i.e. commas
				// plus one: "a@x,b@y" needs 2 slots after the contacts.
				if(cust.getInfoEmail() != null && cust.getInfoEmail().trim().length() > 5){
					o = 1;
					char someChar = ',';
					int c = 0;
				    for (int i = 0; i < cust.getInfoEmail().length(); i++) {
				       if (cust.getInfoEmail().charAt(i) == someChar) {
				             c++;
				       }
				    }
				    o = o + c;
				}
				suggestions = new String[contacts.size()+o];
				
				for(int i = 0; i < contacts.size(); i++){
					ContactPerson pers = (ContactPerson)contacts.get(i);
					suggestions[i] = pers.name;
				}
				if(cust.getInfoEmail() != null && cust.getInfoEmail().trim().length() > 5){
					StringTokenizer st = new StringTokenizer(cust.getInfoEmail(), ",");
					
					int i = 0;
					
					if(contacts != null){
						i = contacts.size();
					}
					int y = 0;
					while(st.hasMoreTokens()){
						String m = st.nextToken().trim();
						// Addresses already in the suggestions are skipped, leaving null slots
						// that the filter below removes.
						if(!Arrays.asList(suggestions).contains(m)){
							suggestions[i+y] = m; 
							y++;
						}
					}	
				}
			}else{
				
				if(cust.getInfoEmail() != null && cust.getInfoEmail().trim().length() > 5){
					int o = 1;
					char someChar = ',';
					int c = 0;
				    for (int i = 0; i < cust.getInfoEmail().length(); i++) {
				       if (cust.getInfoEmail().charAt(i) == someChar) {
				             c++;
				       }
				    }
				    o = o + c;
				    suggestions = new String[o];
				    
				    StringTokenizer st = new StringTokenizer(cust.getInfoEmail(), ",");
				    int y = 0;
					while(st.hasMoreTokens()){
						String m = st.nextToken().trim();
						if(!Arrays.asList(suggestions).contains(m)){
							suggestions[y] = m; 
							y++;
						}
					}	
				}
				
			}
			
			ArrayList<String> filled = new ArrayList<String>();
			for(String s : suggestions){
				if(s != null){
					filled.add(s);
				}
			}
			suggestions = filled.toArray(new String[filled.size()]);
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(conc, android.R.layout.simple_dropdown_item_1line, suggestions);

			final AutoCompleteTextView textView = new AutoCompleteTextView(conc);
			textView.setAdapter(adapter);
			// A threshold of 1 starts suggesting after the first typed character.
			textView.setThreshold(1);
			textView.setId(88887);
			textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, android.R.drawable.ic_menu_search, 0);
			textView.setHint(conc.getStringR(R.string.enter) + " " + conc.getStringR(R.string.personemail).toLowerCase());
			
			textView.setOnTouchListener(new View.OnTouchListener() {
		        @Override
		        public boolean onTouch(View v, MotionEvent event) {
		            
		            boolean handled = false;

		            // A touch down is consumed and, posted to the view's queue, focuses the field,
		            // opens all suggestions and toggles the keyboard.
		            if (event.getAction() == MotionEvent.ACTION_DOWN) {
		                v.post(new Runnable() {
		                    public void run(){
		                        textView.requestFocus();
		                        textView.showDropDown();
		                        Utils.toggleKeyboard(conc);
		                    }
		                });
		                handled = true;
		            }
		            return handled;
		        }
		    });
			
			builder.setView(textView);
			builder.setPositiveButton(conc.getStringR(R.string.send),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface arg0, int arg1) {
						
							conc.setStatus(conc.getStringR(R.string.emailtxt1));
							// Sending runs on a background task so the network work stays off the
							// UI thread; only the status line changes here.
							new MyAsyncTask().execute(textView);
						}
					});
			builder.setNegativeButton(conc.getStringR(R.string.back),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface arg0, int arg1) {
							arg0.cancel();
						}
					});
			builder.create().show();
			
		}
	}
	
	public Customer getCust() {
		return cust;
	}

	public void setCust(Customer cust) {
		this.cust = cust;
	}

	public EditText getTa() {
		return ta;
	}

	public void setTa(EditText ta) {
		basetext = ta.getText().toString();
		this.ta = ta;
	}
	
	/**
	 * Background task that takes the address field and sends the reminder for the selected
	 * customer, using the same "--" trimming of the ID as sendValjaVote.
	 */
	public class MyAsyncTask extends AsyncTask<AutoCompleteTextView,Void,Void> {
	    
		protected Void doInBackground(AutoCompleteTextView ... params) {
	        
			AutoCompleteTextView param1 = params[0];
	        
			String custid = ""+conc.getSelectedCustomer().getID();
			if(custid.indexOf("--") != -1){
				custid = custid.substring(0, custid.indexOf("--"));
			}
			
	        sendMail(param1 , custid);
	        
	        return null;
	    }
	}
	
	/**
	 * Sends the reminder built in sb to each ";"-separated address in the field. Each valid
	 * address not yet sent to in this call is saved as a contact and gets its own message; an
	 * invalid or repeated address only sets an error status.
	 */
	private void sendMail(TextView textView, String cuid){
		
		EmailHandler mail = new EmailHandler(conc);
		
		String ownName  = conc.mjProps.getProperty("owncompanyname");
		
		if(ownName == null){
			ownName = "";
		}
		
		String eaddr = textView.getText().toString();
		
		StringTokenizer sts = new StringTokenizer(eaddr, ";");
		
		HashSet sent = new HashSet();
		 
		while(sts.hasMoreTokens()){
			
			String addr = sts.nextToken();
			
			if(Utils.validEmail(addr) && !sent.contains(addr)){
				sent.add(addr);
				
				ContactPerson pers = new ContactPerson(null, addr, null, addr, null, null, null, cuid);
				
				Utils.saveContact(pers, cuid, conc);

				 
				// Underscores and dots become spaces, and one pass of replacing double spaces
				// turns four spaces into two; the customer ID and address text are then removed
				// from the name for the subject.
				String cname = cust.getName().replaceAll("_", " ").replace('.', ' ').replace('.', ' ').replaceAll("  ", " ").trim();
				
				cname = Utils.remText(cname, cuid);
				
				String aadr = cust.getAddress().replaceAll("_", " ").replace('.', ' ').replace('.', ' ').replaceAll("  ", " ").trim();
			
				cname = Utils.remText(cname, aadr);
				
		    	
				try {
					
				
					mail.setMailBody(sb.toString());
					
					mail.setSubject(ownName + " "
							+ conc.getStringR(R.string.reminder).toLowerCase() + " "
							+ conc.getStringR(R.string.openbills).toLowerCase() + " " + cname);
										
					mail.setFilesTo(addr);
					
					if(conc.mjProps.getProperty("own.email") != null){
						mail.setFilesTo(conc.mjProps.getProperty("own.email"));
						mail.setReplyto(conc.mjProps.getProperty("own.email"));
					}
					 
					mail.send();
					saadetud = true;
					
					conc.saveEmailReport("CREDITINFO: "+cname+" "+(Utils.cleanLitLatEst(sb.toString())),
							true);
					Utils.writeSentStr("CREDITINFO: "+cname+" "+(Utils.cleanLitLatEst(sb.toString())), conc.dirIn);
					
				} catch (Exception e) {

					// First fallback: switch to smtphost2 if configured and resend to each
					// ","-separated part of the current address. If that fails too, switch to smtphost3
					// if configured and send once more.
					if (conc.mjProps.getProperty("smtphost2") != null) {
						mail.setSMTP(conc.mjProps.getProperty("smtphost2"));
					}

					try {
											
						StringTokenizer st = new StringTokenizer(addr, ",");
						while(st.hasMoreTokens()){
							mail.setFilesTo(st.nextToken());
							mail.send();
						}
					} catch (Exception e1) {

						if (conc.mjProps.getProperty("smtphost3") != null) {
							mail.setSMTP(conc.mjProps.getProperty("smtphost3"));
						}

						try {
							mail.send();
						} catch (Exception e2) {
							// The error stays on the status line: the sent status is skipped.
							conc.showError(e2);
							continue;
						}
					}
				}
				
				// Reached after the first send or a fallback send succeeds; only when the last
				// fallback fails does continue skip this status.
				conc.setStatus(conc.getStringR(R.string.emailtxt3));
				
			}else{
				conc.setStatus(R.string.errorentering);
			}
		
		}
	}

	public void onClick(View arg0) {
		
		if(arg0 == reportBtn){
			showCreditReport();
		}
		
		// Recalculate rebuilds the rows without choices, so calcSum shows a zero total and copies
		// nothing.
		if (arg0 == calcBtn) {
	        listLV.clearChoices();
	        list.clear();
	        filterList(payerB, false);
	        calcSum(true, "");
		}
		
		if(arg0 == confirmBtn){
			makeConfirm();
		}
		
		if(arg0 == paymentsBtn){
			showPayments();
		}
		
		if (arg0 == closeBtn) {
			cancel();
		}
		
		if(arg0 == sortBtn){
			filterList(payerB, true);
		}
		
		// While no reminder has gone out, a press turns the button background black (the filter
		// multiplies every colour by zero) and opens the address dialog.
		if (arg0 == emailBtn) {
			if(!saadetud){
				emailBtn.getBackground().setColorFilter(
						new LightingColorFilter(Color.BLACK,0x00000000));
				sendValjaVote();
			}
		}
		// Toggling the view refilters unsorted and drops the current selection.
		if (arg0 == valikBtn) {
			if (payerB) {
				payerB = false;
			} else {
				payerB = true;
			}
		
			filterList(payerB, false);
		}
		
	}

	/**
	 * ListView has already toggled the tapped row's check in multiple choice mode, so calcSum sees
	 * the new state; the sum is recomputed only when Utils.getDebt finds the row's debt.
	 */
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

		Debt d = (Debt)listPointer.elementAt(arg2);
		
		if(d != null){
			Debt dd = Utils.getDebt(d.getDoknr(), conc, cust);
			if(dd != null){
				calcSum(true, "");
			}
		}
	}

}
