/*
 * Builds and shows the sales module's dialogs, reports and side actions for the selected customer,
 * product or order, all as static methods. Nearly every method reads its state from the passed
 * SalesModule (selected customer, property sets, shared preferences, cached maps such as tooted
 * and kliendid). Some methods also write back to fields on it, such as pad, ordModule,
 * repriceDocnum, tasklist, cCcamp and milkPurchHis. A typical method collects text lines or views,
 * hands them to a dialog class (InfoDialog, TextDialog, ListDialog and others) and calls show
 * inside a try block, so a failure to display is silently dropped. Some methods also read or write
 * files under the module's temp, history and docs directories, start other apps through intents,
 * or read data over HTTP. showSelVisDay is the one method that moves work to a background thread,
 * and it posts its dialog back with runOnUiThread.
 */
package ee.velvonor.sm;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.net.Uri;
import android.os.StrictMode;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.SparseBooleanArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.TreeMap;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import javax.net.ssl.HttpsURLConnection;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

/**
 * Class holds many dialog main dialog showers
 * 
 * 
 */
public class DialogShowers {

	/**
	 * Gathers the customer's open debts and shows them in a ListDialog, or only a status message
	 * when there is nothing to show. Debt keys come from two lists on the customer, its own debts
	 * and debts where it is the payer, and each key is looked up in sm.debts. An exception inside
	 * either loop ends that loop through its empty catch, keeping whatever was already collected.
	 */
	public static void showDebtList(Customer cust, final SalesModule sm) {
		if (cust != null) {
			ArrayList<Debt> debits = new ArrayList<Debt>();
			int i;
			if(cust.getDebtObjects() != null && cust.getDebtObjects().size() > 0){
				if(sm.debts != null){
					try{
						for(i = 0;i<cust.getDebtObjects().size(); i++){
							Debt debt = (Debt)sm.debts.get(cust.getDebtObjects().get(i));
							// contains keeps a debt that is listed twice from being added twice,
							// so each debt appears once in the dialog.
							if(!debits.contains(debt)){
								debits.add(debt);
							}
						}
					}catch(Exception e){}
				}
			}
			// Payer-side debt keys are merged into the same list in the same way, so a debt listed
			// both as the customer's own and as payer debt is shown once.
			if(cust.getDebtObjectsPayer() != null && cust.getDebtObjectsPayer().size() > 0){
				try{
					for(i = 0;i<cust.getDebtObjectsPayer().size(); i++){
						Debt debt = (Debt)sm.debts.get(cust.getDebtObjectsPayer().get(i));
						if(!debits.contains(debt)){
							debits.add(debt);
						}
					}
				}catch(Exception e){}
			}
			
			// Utils.sortDebt fixes the display order. The dialog is still built with an empty list
			// when a payments table, a creditmail property or a debt by an unknown payer for this
			// customer's payer exists, because those give the dialog something to offer.
			final ArrayList<Debt> debtObjs = Utils.sortDebt(debits);
			if (debtObjs.size() > 0 || sm.paymentsHash != null || sm.mjProps.getProperty("creditmail") != null || 
					(sm.debtsByUnknownPayer != null && cust != null && cust.getPayer() != null && sm.debtsByUnknownPayer.get(cust.getPayer()) != null)) {
				final ListDialog listdia = new ListDialog(sm);
				listdia.setCust(cust);
				// ta is an extra text area for payment term and credit details. It is filled below
				// and passed to the dialog only when the dialog is shown. Its width is the full
				// display width and its height two thirds of the display height, with integer
				// division first, e.g. 1920 px gives (1920/3)*2 = 1280 px.
				EditText ta = new EditText(sm);
				ta.setTextSize(sm.btnFS(14));

				ta.setGravity(Gravity.LEFT);
				ta.setWidth(sm.getWindowManager().getDefaultDisplay().getWidth());
				ta.setHeight((sm.getWindowManager().getDefaultDisplay()
						.getHeight() / 3) * 2);
				String ss = "";
				// A non-blank registration number prefixes the title, followed by one space.
				if (cust.getRegno() != null && cust.getRegno().trim().length() >0) {
					ss = cust.getRegno() + " ";
				}
				// Tablets get the title wrapped in two big tags so it renders larger.
				if (sm.isTablet) {
					listdia.setTitle(Html.fromHtml("<big><big>" + ss
							+ sm.getStringR(R.string.openbills) + "</big></big>"));
				} else {
					listdia.setTitle(ss
							+ sm.getStringR(R.string.openbills));
				}
				String vat = cust.getVatNr();
				String vatPrefix = "";
				if (vat != null && vat.trim().length() > 0)
					vatPrefix = vat.trim() + " ";
				// Underscores in the stored name are shown as spaces, and the trimmed VAT number,
				// when present, leads the name.
				listdia.setText(" "
						+ Utils.cleanLitLatEst(
								vatPrefix + cust.getName().replaceAll("_", " "))
								);
				try {
					// The dialog text is shrunk for one language and export-driver combination.
					// getExportDriver may throw, and that is only logged.
					if ("lithuanian".equals(sm.getLang())
							&& sm.getExportDriver(null) instanceof RLKExport) {
						listdia.setTextSize(sm.btnFS(8));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// A payment term with a description in sm.extPaymTerms, keyed by the term as a
				// string, is appended to the main client info label rather than the text area.
				// Terms without a description go into the text area in days. Terms of 0 or 1 add
				// nothing either way.
				if (cust.getPaymTerm() > 1
						&& sm.extPaymTerms != null
						&& sm.extPaymTerms.size() > 0
						&& sm.extPaymTerms.get(""
								+ cust.getPaymTerm()) != null) {
					sm.cliInfo.setText(sm.cliInfo.getText()
							+ "\n"
							+ sm.getStringR(R.string.duedays) + " "
							+ sm.extPaymTerms.get(""
									+ cust.getPaymTerm()));
				} else if (cust.getPaymTerm() > 1) {
					ta.append(sm.getStringR(R.string.paymentterm) + ": "
							+ cust.getPaymTerm() + " "
							+ sm.getStringR(R.string.days) + " \n");
				}
				// getCredit is a string. It is parsed as a double and truncated to int before
				// formatting, e.g. "1500.75" prints as 1500. A non-blank value must be numeric,
				// because this parse is not inside a try block.
				if (cust.getCredit().trim().length() > 0) {
					ta.append(sm.getStringR(R.string.creditlimit) + ": "
							+ sm.cfsum.format((int) Double.valueOf(cust
									.getCredit()).doubleValue()) + " \n");
				}
				if (cust.getUsedCredit() > 0) {
					ta.append(Utils.firstToUpperCase(sm
							.getStringR(R.string.used))
							+ ": "
							+ sm.cfsum.format((cust.getUsedCredit())) + " \n");
				}
				// The grouping mode starts from the credit.showbypayer setting. If filtering that
				// way yields no rows, filterList is called again with payerB true, so a customer
				// whose debts are held under the payer still gets a list.
				listdia.payerB = false;
				if(Utils.getSettingStatus("credit.showbypayer", sm)){
					listdia.payerB = true;
				}
				int count = listdia.filterList(listdia.payerB,false);
				if(count == 0){
					listdia.payerB = true;
					count = listdia.filterList(listdia.payerB,false);
				}
				// With zero rows and neither creditmail nor a payments table, only the status line
				// reports missing debts. In every other case the dialog is shown, even with zero
				// rows.
				if(count == 0 && sm.mjProps.getProperty("creditmail") == null && sm.paymentsHash == null){
					sm.setStatus(Utils.firstToUpperCase(sm.getString(R.string.debitory)) + " " + sm.getString(R.string.missing).toLowerCase());
				}else{
					listdia.setTa(ta);
					try{
						listdia.show();
					}catch(Exception e){}
				}
			}
		}
	}

	/**
	 * Builds the tool-button pad once, caches it in sm.pad and then shows it on every call. Later
	 * calls skip construction, so settings changed after the first call do not alter the pad. The
	 * first row holds the basket, ship date and comment buttons. The second row takes up to three
	 * buttons; the rest overflow into the third row, and the optional open-order and memo buttons
	 * fill the third row up to three before moving to the fourth.
	 */
	public static void showButtonLine(final SalesModule sm) {
		if (sm.pad == null) {
			boolean addSecond = false;
			AlertDialog.Builder padB = new AlertDialog.Builder(sm);
			final TableLayout panelPad = new TableLayout(sm);
			padB.setView(panelPad);
			sm.pad = padB.create();
			// Touching outside the pad closes it.
			sm.pad.setCanceledOnTouchOutside(true);
			// On phones the defective-return checkbox is placed above the button rows when the
			// export driver is a DefectiveReturn or the defectivereturn property is true.
			if(!sm.isTablet){
				try{
					if (sm.getExportDriver(null) instanceof DefectiveReturn || "true".equals(sm.mjProps.getProperty("defectivereturn")))
						panelPad.addView(sm.defectiveCB);
				}catch(Exception e){
					e.printStackTrace();
				}
			}

			final TableRow rr = new TableRow(sm);
			rr.addView(sm.korvBtn);
			rr.addView(sm.shipdateBtn);
			rr.addView(sm.commentBtn);
			TableRow rr2 = new TableRow(sm);
			// MERC_MODE leaves out the first row and the optional shipment, contact person and
			// document status buttons.
			if(!sm.MERC_MODE){
				panelPad.addView(rr);
				
				if(sm.shipModeBo){
					sm.shipmodeBtn = new ImageButton(sm);
					sm.shipmodeBtn.setFadingEdgeLength(5);
					sm.shipmodeBtn.setImageBitmap(Utils.decodeImage(sm.getResources(), R.drawable.btn_shipmode, sm.requiredsize));
					// Each pad button acts on the selected customer, if there is one, and then
					// hides the pad instead of dismissing it, so the cached sm.pad can be shown
					// again.
					sm.shipmodeBtn.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							if (sm.getSelectedCustomer() != null)
								sm.testShipMode(sm.getSelectedCustomer());
							sm.pad.hide();
						}
					});
					rr2.addView(sm.shipmodeBtn);
					addSecond = true;
				}
				if(sm.contactPerModeBo){
					sm.contactPersonBtn = new ImageButton(sm);
					sm.contactPersonBtn.setFadingEdgeLength(5);
					sm.contactPersonBtn.setImageBitmap(Utils.decodeImage(sm.getResources(), R.drawable.ic_iconfinder_1_15_3447432, sm.requiredsize));
					sm.contactPersonBtn.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							if (sm.getSelectedCustomer() != null)
								sm.testContactPerson(sm.getSelectedCustomer());
							sm.pad.hide();
						}
					});
					rr2.addView(sm.contactPersonBtn);
					addSecond = true;
				}
				if("true".equals(sm.getProperties().getProperty("use.docstatus"))){
					sm.docStatusBtn = new ImageButton(sm);
					sm.docStatusBtn.setFadingEdgeLength(5);
					sm.docStatusBtn.setImageBitmap(Utils.decodeImage(sm.getResources(), R.drawable.btn_checklist_doctype, sm.requiredsize));
					sm.docStatusBtn.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							showDocStatus(sm);	
							sm.pad.hide();
						}
					});
					rr2.addView(sm.docStatusBtn);
					addSecond = true;
				}
			}
			TableRow rr3 = new TableRow(sm);
			boolean addThird = false;
			TableRow rr4 = new TableRow(sm);
			boolean addFourth = false;
			if(!sm.MERC_MODE){
				if (("true".equals(sm.mjProps.getProperty("paymentterm"))) || sm.extPaymTerms != null) {
					sm.paymtermBtn = new ImageButton(sm);
					sm.paymtermBtn.setFadingEdgeLength(5);
					sm.paymtermBtn.setImageBitmap(Utils.decodeImage(sm.getResources(), R.drawable.btn_paymterm, sm.requiredsize));
					sm.paymtermBtn.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							if (sm.getSelectedCustomer() != null)
								sm.testPaymMode(sm.getSelectedCustomer(), false,false);
							sm.pad.hide();
						}
					});
					// Overflow rule used for the rest of the pad: a button goes into the second
					// row while it has fewer than three children, otherwise into the third. For
					// example, with the shipment, contact and document status buttons already
					// present, the payment-term button lands in the third row.
					if (rr2.getChildCount() < 3) {
						rr2.addView(sm.paymtermBtn);
					} else {
						rr3.addView(sm.paymtermBtn);
						addThird = true;
					}
				}
			}else{
				int groups = rr2.getChildCount();
			}

			// The activity button is always added. It opens the customer's matrix and campaign
			// info and then hides the pad.
			sm.activityBtn = new ImageButton(sm);
			sm.activityBtn.setFadingEdgeLength(5);
			sm.activityBtn.setImageBitmap(Utils.decodeImage(sm.getResources(),
					R.drawable.btn_percentage, sm.requiredsize));
			sm.activityBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					showMatrixInfo(sm);
					sm.pad.hide();
				}
			});

			if (rr2.getChildCount() < 3) {
				rr2.addView(sm.activityBtn);
			} else {
				rr3.addView(sm.activityBtn);
				addThird = true;
			}

			if (rr2.getChildCount() < 3) {
				rr2.addView(sm.helpBtn);
			} else {
				rr3.addView(sm.helpBtn);
				addThird = true;
			}

			if (rr2.getChildCount() < 3) {
				rr2.addView(sm.calculatorBtn);
			} else {
				rr3.addView(sm.calculatorBtn);
				addThird = true;
			}
			
			if (rr2.getChildCount() < 3) {
				rr2.addView(sm.prodListMenuBtn);
			} else {
				rr3.addView(sm.prodListMenuBtn);
				addThird = true;
			}

			// The optional open-order and memo buttons start at the third row and move to the
			// fourth once the third holds three. The memo button is enabled by either the property
			// or the shared preference.
			if ("true".equals(sm.getProperties().getProperty("openorders.inmenu"))) {
				if (rr3.getChildCount() < 3) {
					rr3.addView(sm.openOrderBtn);
				} else {
					rr4.addView(sm.openOrderBtn);
					addFourth = true;
				}
			}

			if ("true".equals(sm.getProperties().getProperty("memo.button"))
					|| (sm.sharedPrefs.getBoolean("memo.button", false))) {
				if (rr3.getChildCount() < 3) {
					rr3.addView(sm.prodmemoBtn);
				} else {
					rr4.addView(sm.prodmemoBtn);
					addFourth = true;
				}
			}
			// In MERC_MODE a competitor-products button takes the first free slot across rows two
			// to four. Its click also hides the order module dialog.
			if (sm.MERC_MODE) {
				sm.compeProdsBtn = new ImageButton(sm);
				sm.compeProdsBtn.setFadingEdgeLength(5);
				sm.compeProdsBtn.setImageBitmap(Utils.decodeImage(sm.getResources(), R.drawable.ic_comp_prods, sm.requiredsize));
				sm.compeProdsBtn.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						sm.showSuperVisorEvalProdsOlny();	
						sm.ordModule.hide();
						sm.pad.hide();
					}
				});
				if(rr2.getChildCount() < 3){
					rr2.addView(sm.compeProdsBtn);
				}else if(rr3.getChildCount() < 3){
					rr3.addView(sm.compeProdsBtn);
					addThird = true;
				}else{
					rr4.addView(sm.compeProdsBtn);
					addFourth = true;
				}
			}
			// All rows were created up front, so a row is attached only when it received buttons.
			// addThird and addFourth record that for rows three and four.
			if (addSecond || rr2.getChildCount() > 0) {
				panelPad.addView(rr2);
			}
			if (addThird) {
				panelPad.addView(rr3);
			}
			if (addFourth) {
				panelPad.addView(rr4);
			}
			
		}
		// A failure to show the pad is ignored.
		try {
			sm.pad.show();
		} catch (Exception e1) {			
		}
	}

	/**
	 * Starts a return or repricing document for the selected customer. It refuses with a status
	 * message when the customer's current order already has lines with positive amounts, so a
	 * return never joins an order that already sells goods. Otherwise it opens the order module
	 * directly, or first asks for a reference through TextRefDialog.
	 */
	public static void showReturnDialog(SalesModule sm) {
		boolean hasOldOrders = false;
		String custID = "" + sm.getSelectedCustomer().getID();
		Order ord = sm.order.getOrderForCustomer(custID);
		// getPositiveAmountLines is consulted only when the order has lines for this customer.
		if (ord.getNumOfLines(custID) > 0) {
			if (ord.getPositiveAmountLines().size() > 0) {
				hasOldOrders = true;
			}
		}
		if (hasOldOrders) {
			sm.setStatus(R.string.oldorders);
		} else {
			boolean hasReturnReasons = false;
			if (sm.returnReasons != null && sm.returnReasons.size()>0)
				hasReturnReasons = true;
			boolean hasRepriceReasons = false;
			if (sm.repriceReasons != null && sm.repriceReasons.size()>0)
				hasRepriceReasons = true;
			// The reference dialog is skipped only when askreturndoc is not true and no return or
			// reprice reasons are loaded. Then the order module opens at once with reprice true
			// and retur false.
			if (!"true".equals(sm.mjProps.getProperty("askreturndoc"))
					&& !hasReturnReasons&&!hasRepriceReasons) {
				showOrderModule(true, false, sm);
			} else {
				boolean simpleReprice = false;
				boolean askemail = false;
				// returnmode.simple and returnmode.askemail are only passed through to
				// TextRefDialog as flags.
				if("true".equals(sm.mjProps.getProperty("returnmode.simple"))){
					simpleReprice = true;
				}
				if("true".equals(sm.mjProps.getProperty("returnmode.askemail"))){
					askemail = true;
				}
				TextRefDialog td = new TextRefDialog(sm, "", true, simpleReprice,askemail,false);
				try{
					td.show();
				}catch(Exception e){				
				}
			}
		}
	}

	
	/**
	 * Shows the selected customer's client info, messages and campaigns in one InfoDialog, titled
	 * larger on tablets.
	 */
	public static void showMercInfo(SalesModule sm) {
		InfoDialog matrixView = new InfoDialog(sm, false, false, null, false, false, true);
		Customer cust = sm.getSelectedCustomer();
		if (sm.isTablet) {
			matrixView.setTitle(Html.fromHtml("<big><big><big>"
					+ sm.getString(R.string.info) + " "
					+ cust.getName().toString()
					+ "</big></big></big>"));
		} else {
			matrixView.setTitle(sm.getString(R.string.info) + " " + cust.getName().toString());	
		}	
		matrixView.remListBtn();
		matrixView.cleanAll = false;
		boolean hasinfo = false;
		boolean hasextra = false;
		
		// extraInfo holds the client info with each pipe turned into a newline. It is added as a
		// body line only when no message or campaign info was added.
		if (cust.getClientInfo() != null) {
			matrixView.extraInfo = cust.getClientInfo().replaceAll("\\|",
							"\n");
			hasextra = true;
		}
		if (sm.getSelectedCustomer().messInff != null) {
			matrixView.addCampinfo(sm.getSelectedCustomer().messInff, false, false);
			hasinfo = true;
		}
		// Campaigns are left out when the amountbox.shopversion preference is on.
		if (sm.getSelectedCustomer().campInff != null && !sm.sharedPrefs.getBoolean("amountbox.shopversion", false)) {
			matrixView.addCampinfo(sm.getSelectedCustomer().campInff, false, false);
			hasinfo = true;
		}
		if(hasextra && !hasinfo){
			matrixView.addLine(matrixView.extraInfo);
		}
		// With nothing to show, only the status line reports that info is missing.
		if (hasinfo || hasextra) {
			try{
				matrixView.show();
			}catch(Exception e){}
		}else{
			sm.setStatus(R.string.missing);
		}
	}
		
	/**
	 * Prepares and shows the product filter dialog. It clears every selected group tag on sm,
	 * remembers the last positions in the main and secondary group lists, adjusts the sort spinner
	 * for the customer, and reselects list rows whose text matches a remembered position. It then
	 * optionally clears the filter and reapplies the remembered positions before showing.
	 */
	public static void showProdFilter(boolean fast, boolean clear, SalesModule sm) {
		// -1 means no remembered position.
		int lastFirst = -1;
		int lastSecond = -1;
		sm.selectedGroupTagCAMP = null;
		sm.selectedGroupTagTopp = null;
		sm.selectedGroupTagExtra = null;
		sm.selectedGroupTagAP = null;
		sm.selectedGroupTagChrist = null;
		sm.selectedGroupTagSmall = null;
		sm.selectedGroupTagHYY = null;
		sm.selectedGroupTagNew = null;
		sm.selectedGroupTagOut = null;
		sm.selectedGroupTagGPack = null;
		sm.selectedGroupTagDisc = null;
		sm.selectedGroupTagDiscq = null;
		sm.selectedGroupTagCAMP = null;
		sm.selectedGroupTagINFO = null;
		SparseBooleanArray choices = sm.prodFilter.getMainidx();
		if (choices != null) {
			// SparseBooleanArray keeps its keys in ascending order, so after the loop lastFirst
			// holds the highest stored position, e.g. stored positions {2, 5} give 5.
			for (int i = 0; i < choices.size(); i++) {
				try {
					lastFirst = choices.keyAt(i);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}
		choices = sm.prodFilter.getSecidx();
		if (choices != null) {
			for (int i = 0; i < choices.size(); i++) {
				try {
					lastSecond = choices.keyAt(i);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}
		// Sort position 3 is left untouched. Otherwise a freshly selected client switches the sort
		// to position 1, unless the configured email equals one fixed account address, and the
		// filter is rebuilt for the customer.
		if (sm.prodFilter.getSelSort().getSelectedItemPosition() != 3) {
			try {
				if (sm.clientSelectedBooly
						&& !"pda@client.example".equals(sm.getProperties()
								.getProperty("email"))) {
					sm.prodFilter.getSelSort().setSelection(1);
					sm.clientSelectedBooly = false;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			sm.manageProdFilter(sm.getSelectedCustomer());
		}
		try {
			// The suggest and fixed sort entries are appended when the customer has a suggested
			// assortment or fixed products and the spinner has fewer than three entries, so they
			// are added once. When the customer has neither and the spinner has more than two
			// entries, position 3 is removed before position 2, so index 2 is still valid for the
			// second removal. Any exception here is ignored.
			if (((sm.getSelectedCustomer().getSuggestedAssortment() != null && sm.getSelectedCustomer()
							.getSuggestedAssortment().size() > 0) || (sm.getSelectedCustomer()
							.hasFixedProducts() && sm.getSelectedCustomer()
							.getFixedProducts(null).size() > 0)) && sm.prodFilter.getSelSort().getCount() < 3) {
				((ArrayAdapter) sm.prodFilter.getSelSort().getAdapter()).add(sm.getStringR(R.string.suggest));
				((ArrayAdapter) sm.prodFilter.getSelSort().getAdapter()).add(sm.getStringR(R.string.fixed));
			} else if (sm.prodFilter.getSelSort().getCount() > 2
					&& sm.getSelectedCustomer().getSuggestedAssortment() == null
					&& (sm.getSelectedCustomer().getFixedProducts(null) == null || !sm
							.getSelectedCustomer().hasFixedProducts())) {
				((ArrayAdapter) sm.prodFilter.getSelSort().getAdapter()).remove(((ArrayAdapter) sm.prodFilter.getSelSort().getAdapter()).getItem(3));
				((ArrayAdapter) sm.prodFilter.getSelSort().getAdapter()).remove(((ArrayAdapter) sm.prodFilter.getSelSort().getAdapter()).getItem(2));
			}
		} catch (Exception e) {			
		}

		// For each stored position, every row whose text equals the text at that position is
		// selected in turn, so with duplicate labels the last match wins.
		if (sm.prodFilter.getMainidx() != null) {
			SparseBooleanArray idxs = sm.prodFilter.getMainidx();
			for (int i = 0; i < idxs.size(); i++) {
				int position = idxs.keyAt(i);
				for (int j = 0; j < sm.prodFilter.getGroupList().getCount(); j++) {
					try {
						if (sm.prodFilter.getGroupList().getItemAtPosition(j)
								.toString()
								.equals(sm.prodFilter.getGroupList().getItemAtPosition(position).toString())) {
							sm.prodFilter.getGroupList().setSelection(j);
						}
					} catch (Exception e) {
					}
				}
			}
		}
		if (sm.prodFilter.getSecidx() != null) {
			SparseBooleanArray idxs = sm.prodFilter.getSecidx();
			for (int i = 0; i < idxs.size(); i++) {
				int position = idxs.keyAt(i);
				for (int j = 0; j < sm.prodFilter.getGroupListSecond().getCount(); j++) {
					try {
						if (sm.prodFilter.getGroupListSecond()
								.getItemAtPosition(j)
								.toString()
								.equals(sm.prodFilter.getGroupListSecond().getItemAtPosition(position).toString())) {
							sm.prodFilter.getGroupListSecond().setSelection(j);
						}
					} catch (Exception e) {
					}
				}
			}
		}		
		sm.prodFilter.setFast(fast);
		// A fast or clearing call wipes the filter state. The remembered positions are reapplied
		// after it.
		if (fast || clear) {
			sm.prodFilter.clear(false);
		}
		try {
			if (lastFirst != -1) {
				sm.prodFilter.getGroupList().setSelection(lastFirst);
			}
			if (lastSecond != -1) {
				sm.prodFilter.getGroupListSecond().setSelection(lastSecond);
			}
		} catch (Exception e) {
		}
		try{
			sm.prodFilter.show();
			// waitForComponent is given the shown dialog and its name tag.
			sm.waitForComponent(sm.prodFilter, "prodfilter");
		}catch(Exception e){}
	}


	/**
	 * Opens the order module dialog for the selected customer, creating it on first use. It picks
	 * the customer's price table, titles the dialog, sets reprice or return mode, builds a new
	 * reprice document number, refreshes the product list and the alternative groups, and shows
	 * the dialog. It then chains optional follow-ups: the fast filter, the warehouse choice, the
	 * order type question and the Horeca small-pack buttons.
	 */
	public static void showOrderModule(boolean reprice, boolean retur, final SalesModule sm) {
		// custPrices is taken from the per-customer table keyed by customer ID, or set to null so
		// a previous customer's prices do not carry over.
		if(sm.getSelectedCustomer() != null && sm.prodList.custPricesAll != null && sm.prodList.custPricesAll.get((String) sm.getSelectedCustomer().getID())!=null){
			sm.prodList.custPrices = (HashMap) sm.prodList.custPricesAll.get((String) sm.getSelectedCustomer().getID());
		}
	  else
		  sm.prodList.custPrices = null;
		String name=sm.getSelectedCustomer().getName().toString();
		// Everything from a *=* marker onward is dropped from the title.
		if(name.indexOf("*=*")!=-1)
			name=name.substring(0,name.indexOf("*=*"));
	
		if(sm.ordModule==null){
			sm.ordModule = new OrderModuleDialog(sm);
		}
			
		try {
			sm.ordModule.setTitle(Utils.cleanLitLatEst(name));
		}
		catch (Exception e) {
		}
		sm.ordModule.setRepriceing(reprice, retur);
		// Reprice and return modes reset the sort spinner to position 0 and rebuild the filter.
		if (reprice || retur) {
			sm.prodFilter.getSelSort().setSelection(0);
			sm.manageProdFilter(sm.getSelectedCustomer());
		}
		// Document number: last three characters of the agent, date and a millisecond tail
		String ees;
		if (sm.agent.length() > 3)
			ees = sm.agent.substring(sm.agent.length() - 3);
		else
			ees = sm.agent;
		// The millisecond clock has 13 digits, so substring(10) keeps its last three digits, e.g.
		// 1712345678901 gives "901". Agent "AG1234" gives "234", so the number reads "234-" plus
		// eight characters of the formatted date plus "-901-". The trailing dash is part of the
		// stored value.
		sm.repriceDocnum = ees + "-"
				+ Utils.getYYYYpMMpDDpTimeNiceString(new Date()).substring(2, 10)
				+ "-"
				+ ("" + Calendar.getInstance().getTimeInMillis()).substring(10) + "-";
		sm.prodField.setHint("");
		sm.manageProdList();
		// The first product row is selected only right after a customer was chosen. The flag is
		// then cleared, so this happens once per selection.
		if (sm.customerSelected)
			try {
				sm.prodList.listLV.setSelection(0);
			}
			catch (Exception e) {
			}
		sm.customerSelected = false;
		
		if (sm.getProdGroupsAlter() != null && sm.getProdGroupsAlter().size() > 0) {
			// If the stored active group index is past the end of the sorted keys, the catch
			// retries with the previous index, e.g. index 5 on a list of 5 keys loads key 4.
			int first = sm.prodList.getAlterActiveGroup();
			try {
				sm.prodList.loadNewGroupAlter("" + sm.getProdGroupsAlter().getSortedKeysVec().get(first));
				sm.prodList.changeColorAndScrollAlter("" + sm.getProdGroupsAlter().getSortedKeysVec().get(first));
			}
			catch (Exception e) {
				sm.prodList.loadNewGroupAlter("" + sm.getProdGroupsAlter().getSortedKeysVec().get(first - 1));
				sm.prodList.changeColorAndScrollAlter("" + sm.getProdGroupsAlter().getSortedKeysVec().get(first - 1));
			}
			sm.prodList.activateAlterButtons();
			
			sm.prodField.requestFocus();
		}
		name=sm.getSelectedCustomer().getName();
		// The header text is cut to 24 characters before the call-center prefix is added, so the
		// prefixed text can be longer.
		if(name.length()>24)
			name=name.substring(0,24);
		if (sm.isCallCenterMode()&&(sm.getSelectedCustomer().getType()!=null&&sm.getSelectedCustomer().getType().trim().length()>0))
			name="("+sm.getSelectedCustomer().getType()+") "+name;
		sm.ordModule.setTitleText(name);       
		try{
			sm.ordModule.show();
		}
		catch (Exception e) {
		}
		if (sm.isTablet && sm.firstshow) {
			sm.hideKeyboard();
			sm.firstshow = false;
		}
		if(sm.sharedPrefs.getBoolean("showFastFilter", false))
			showProdFilter(true,false,sm);
		
		// The warehouse chooser applies only to customers whose direct field is "indirect".
		if(sm.sharedPrefs.getBoolean("showWarehouseDialog", false)&& "indirect".equals(sm.getSelectedCustomer().direct))
		   sm.testSelWare(null);

		boolean askType=false;

		if("true".equals(sm.mjProps.getProperty("askordertype")))
				askType=true;

		// The order type is also asked when the client info contains SAMPLE and the
		// console.useownzip preference is on. It is never asked while the customer choice spinner
		// is at position 0.
		if(sm.getSelectedCustomer().getClientInfo()!=null&&sm.getSelectedCustomer().getClientInfo().indexOf("SAMPLE")!=-1&& sm.sharedPrefs.getBoolean("console.useownzip", false))
			askType=true;
		
		if(askType&&sm.custChoiceSP.getSelectedItemPosition()!=0){
			
			OrderTypeDialog orderTypeDialog=new OrderTypeDialog(sm);
			 try{
				 orderTypeDialog.show();
			 } catch (Exception e){
				}
			
		}
		
		// Horeca customers: click the buttons tagged "SMALL" in the first group row
		if(sm.getSelectedCustomer().statusHoreca){
			// Child 0 of the first group row is cast to a LinearLayout of group buttons. A
			// non-Button child or a null tag throws inside the try and is skipped.
			LinearLayout ll = (LinearLayout) sm.getGruppFirstButtonRow().getChildAt(0);
		
			if(ll!=null){
				int teised=ll.getChildCount();
				for (int i = 0; i < teised; i++) {
					try {
						Button kk = (Button) ll.getChildAt(i);
						if (kk.getTag().equals("SMALL"))
							kk.performClick();
					}
					catch (Exception e) {
					}
				}
			}
		}
	}
	
	
	
	/**
	 * Shows up to two dialogs for the selected customer: the sales matrix, unless the nomatrixinfo
	 * setting is on and only when it has entries, and separately the campaign list. The
	 * missing-info status is set only when there are no campaigns, even if the matrix was shown.
	 */
	public static void showMatrixInfo(final SalesModule sm) {
		final InfoDialog s = new InfoDialog(sm, false, false, null, false, true, false);
		s.remListBtn();
		if (!Utils.getSettingStatus("nomatrixinfo", sm)) {
			TreeMap tree = Utils.getMatrixTreemap(sm, sm.getSelectedCustomer());
			if (sm.isTablet) {
				       s.setTitle(Html.fromHtml("<big><big><big>" + sm.getSelectedCustomer().getName().toString() + "</big></big></big>"));
			}
			else
				 s.setTitle(sm.getSelectedCustomer().getName().toString());
			if (tree.size() > 0) {
				s.addMatrix(tree);
			// With a single matrix entry the period spinner is moved to position 1.
			if (tree.size() == 1)
						s.periodSP.setSelection(1);
			
				try {
				s.show();
				}
				catch (Exception e) {
				}
			}
			
		}
		// The campaign dialog title carries the number of campaigns in parentheses.
		if (sm.getSelectedCustomer().campInff != null) {
			InfoDialog actions = new InfoDialog(sm, false, false, null, false, false, true);
			
			if (sm.isTablet)
				actions.setTitle(Html.fromHtml("<big><big><big>" + sm.getStringR(R.string.action) + " ("
						+ sm.getSelectedCustomer().campInff.size() + ") " + sm.getSelectedCustomer().getName().toString() + "</big></big></big>"));
			else
				actions.setTitle(sm.getStringR(R.string.action) + " (" + sm.getSelectedCustomer().campInff.size() + ") "
						+ sm.getSelectedCustomer().getName().toString());
			actions.remListBtn();
			actions.addCampinfo(sm.getSelectedCustomer().campInff, false, false);
			try {
				actions.show();
			}
			catch (Exception e) {
			}
		}
		else {
			sm.setStatus(sm.getString(R.string.info) + " " + sm.getString(R.string.missing).toLowerCase() + "!");
			
		}
	}
	
	
	/**
	 * Builds an HTML lab results form from the header and its lines, saves it as html.html in the
	 * temp directory and shows it through a WebView in an InfoDialog. aken.temptext keeps the HTML
	 * and aken.adds the recipient list for the send button.
	 */
	public static void showMilkLabHistoryForm(final SalesModule sm,  LabResHeader rh) {
		final InfoDialog aken = new InfoDialog(sm, false, false, null, false, false, false);
		aken.setTitle(sm.getString(R.string.loadinglist));
		aken.remListBtn();
		aken.addSendBtn3();
		String mailid = "";
		// A signature is expected as id:name. The part before the first colon is matched against
		// contact person IDs, and the email of a match is collected. The first signer's address
		// gets a trailing comma so the second can follow, giving "first,second".
		String em1=rh.lab1signature;
		if(em1!=null&&em1.length()>1) {
			em1=em1.substring(0, em1.indexOf(":"));
			for(Iterator cp = sm.contactPersons.iterator(); cp.hasNext();) {
				ContactPerson omm = (ContactPerson)cp.next();
				if(omm.id.equals(em1) && omm.email != null)
					mailid = omm.email + ",";
			}
		}
		String em2=rh.lab2signature;
		if(em2!=null&&em2.length()>1) {
			em2=em2.substring(0, em2.indexOf(":"));
			for(Iterator cp = sm.contactPersons.iterator(); cp.hasNext();) {
				ContactPerson omm = (ContactPerson)cp.next();
				if(omm.id.equals(em2) && omm.email != null)
					mailid += omm.email;
			}
		}
		aken.adds=mailid;	
		// The shared number format is widened to three fraction digits. The change stays on the
		// module's formatter after this dialog.
		sm.getNF().setMaximumFractionDigits(3);
		String agname = sm.agentname;
		// An agent name starting with Vair. loses its first six characters, the five letters and
		// the character after them.
		if(agname.startsWith("Vair.")) {
			agname = agname.substring(6);
		}
		String route = "";
		// The route entry is keyed by agent plus the driver's external document number plus
		// "route". Only the text after its first pipe is shown.
		if(sm.driverCarDoc!=null&&sm.driverCarDoc.get(sm.agent+sm.driverdata.get("extDocNum") + "route")!=null) {
			String routeEntry = "" + sm.driverCarDoc.get(sm.agent+sm.driverdata.get("extDocNum") + "route");
			route = routeEntry.substring(routeEntry.indexOf("|") + 1);
		}
		String add ="<p style=\"text-align:left;\">Reisas: " + sm.agentscanned
			+ "<span style=\"float:right;\">Nr.: " + sm.driverdata.get("extDocNum")
			+ "</span></p>"
			+ "<p style=\"text-align:left;\">Tirtų mėginių: "+ rh.samples
			+ "<span style=\"float:right;\">Data.: "+Utils.getDateStringYYYYmMMmDD(Calendar.getInstance())+"</span></p>"
			+ "<p style=\"text-align:left;\">Tyrė laborantė: " + rh.lab1signature
			+ "<span style=\"float:right;\">Maršrutas: "+route+"</span></p>"
			+ "<p style=\"text-align:left;\">Tvirtina tyrimus: "+rh.lab2signature+"</p>"
			+ "<p style=\"text-align:left;\">Transporto priemonė: "+rh.car+" ("+rh.trailer+")</p>"
			+ "<p style=\"text-align:left;\">Vairuotojas Tab.Nr.: "+rh.driver+" ("+agname+")</p>"
			+ "";
		// Each lab line adds an HTML section from Utils.getSectionData, and an empty bordered
		// table closes the document before it is saved.
		for (LabResLine lin : rh.lines) {
			add += Utils.getSectionData(lin, sm); }
			add += "<table  style=\"height: 30px; color: yellow; width: 30%; border-collapse: collapse; float: right;\" border=\"1\">\r\n"
			+ "<tbody>\r\n"
			+ "</tbody>\r\n" + "</table>\r\n";
			Utils.saveToFile(sm.tempdir+"html.html", add);
			
		// The text view gets a legacy-mode rendering of the same HTML. The centre panel is then
		// replaced by the WebView, so the WebView is what the user sees.
		aken.ta.setText(Html.fromHtml(add,Html.FROM_HTML_MODE_LEGACY));
		
		WebView myWebView = new WebView(sm);
		 String html=add;
		  String mime="text/html";
		  String encoding="utf-8";
		  // JavaScript is enabled so that the script run in onPageFinished can restyle the body.
		  myWebView.getSettings().setJavaScriptEnabled(true);
		  myWebView.loadDataWithBaseURL(null, html, mime, encoding, null);
		  myWebView.setBackgroundColor(Color.TRANSPARENT);
		  myWebView.setWebViewClient(new WebViewClient() {
			   public void onPageFinished(WebView view, String url) {
			    // Once loaded, switch the page text colour to yellow
			    view.loadUrl("javascript:document.body.style.setProperty(\"color\", \"yellow\");"); 
			   }
		  });

			aken.centerPanel.removeAllViews();
			aken.centerPanel.addView(myWebView);
	  
			aken.temptext=add;
			aken.show(); 
	}
	
	
	/**
	 * Opens the visit day changer for the selected customer from route calendars. A cached
	 * routecals.json in the temp directory is tried first. If reading, parsing or building the
	 * dialog fails, load is set and the calendar is fetched from the reporting service on a
	 * background thread, saved as curCustRoute.json, parsed and shown on the UI thread.
	 */
	public static void showSelVisDay(final SalesModule sm) {
		boolean load = false;
		try {
			JSONParser parser = new JSONParser();
			Object obj;
			try {
				obj = parser.parse(Utils.readFile(new File(sm.tempdir + "routecals.json"), null));
				JSONArray routeCals = (JSONArray) obj;
				DayChangerDialog dc = null;
				dc = new DayChangerDialog(sm, true, sm.getSelectedCustomer().getName(), sm.getSelectedCustomer(), null, true, true, false, true, routeCals);
				try {
					dc.show();
					// Utils.shake is called on the dialog's contact type toggle with 500 right
					// after showing. A failure to show does not set load.
					Utils.shake(sm, dc.contactTypeToggle, 500);
				}
				catch (Exception e) {
				}
			}
			catch (Exception ex) {
				load = true;
				ex.printStackTrace();
			}
			// No cached route calendar: fetch it for the customer in the background
			if (load) {
				// A new single-thread executor is made per call. The finally block shuts it down
				// once the task ends, so no thread is left waiting for more work.
				final ExecutorService executor = Executors.newSingleThreadExecutor();
				executor.execute(new Runnable() {
					public void run() {
						try {
							JSONParser parser;
							JSONArray routeList = null;
							try {
								ReportingService serv = sm.getNewServ();
								String callist = serv.getRouteCalsByCustomerNew(""+sm.getSelectedCustomer().getID());
								System.out.println("callist" + callist);
								Utils.saveToFile(sm.tempdir + "curCustRoute.json", callist.toString());
				
								parser = new JSONParser();
								Object obj = parser.parse(Utils.readFile(new File(sm.tempdir + "curCustRoute.json"), null));
								routeList = (JSONArray) obj;
							}
							catch (Exception e) {
								e.printStackTrace();
								// Any fetch, save or parse failure ends the task without a dialog.
								// The finally block still shuts the executor down.
								return;
							}
							// The result is copied into a final local so the UI-thread runnable
							// can capture it.
							final JSONArray fetchedRoutes = routeList;
							sm.runOnUiThread(new Runnable() {
								public void run() {
									try {
										// The dialog is created on the UI thread. The selected
										// customer is read again there, so it is whichever
										// customer is selected at that moment.
										DayChangerDialog routeDialog = new DayChangerDialog(sm, true,	sm.getSelectedCustomer().getName(), sm.getSelectedCustomer(), null, true, true, false, true, fetchedRoutes);
										routeDialog.show();
										Utils.shake(sm, routeDialog.contactTypeToggle, 500);
									}
									catch (Exception e) {
										e.printStackTrace();
									}
								}
							});
						}
						finally {
							executor.shutdown();
						}
					}
				});
			}
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * The stock move dialog is shown only when its constructor found information to show.
	 */
	public static void showStockMove(final SalesModule sm) {
		StockMoveDialog sms = new StockMoveDialog(sm);
		if (sms.isHasinfo()) {
			try {
				sms.show();
			}
			catch (Exception e) {
			}
		}
	}
	
	/**
	 * Message dialog to managers. When alternative persons exist, a spinner lists a Choose entry
	 * followed by each agent's email, so one agent can be picked.
	 */
	public static void showManagerDialog(String mess, final SalesModule sm) {
		TextDialog td = new TextDialog(sm, false, true, false, mess, 0, false, false, false);
		td.setTitle(sm.getStringR(R.string.manateade));
		if (sm.alterperson != null && sm.alterperson.size() > 0) {
			Iterator enume = sm.alterperson.values().iterator();
			Spinner ch = new Spinner(sm, Spinner.MODE_DIALOG);

			ArrayAdapter<String> chA = new MyAdapterSpinner(sm, android.R.layout.simple_spinner_item, sm.btnFS(18));
			ch.setAdapter(chA);
			chA.add(sm.getString(R.string.choose));
			while (enume.hasNext()) {
				Agent agent = (Agent) enume.next();
				chA.add(agent.getEmail());
			}
			td.setTextChoice(ch);
		}
		td.remInfo();
		try {
			td.show();
		}
		catch (Exception e) {
		}
	}
	
	
	/**
	 * The same TextDialog with only the seventh flag set and no agent spinner, titled as office
	 * mail.
	 */
	public static void showOfficeDialog(String mess, final SalesModule sm) {
		TextDialog td = new TextDialog(sm, false, false, false, mess, 0, true, false, false);
		td.setTitle(sm.getStringR(R.string.officemail));

		td.remInfo();
		try {
			td.show();
		}
		catch (Exception e) {
		}
	}
	
	/**
	 * The title switches to its second text when the configured email contains one fixed substring
	 * or the tehniklabel2 setting is on.
	 */
	public static void showTehcnikDialog(String mess, final SalesModule sm) {
		TextDialog td = new TextDialog(sm, false, false, false, mess, 0, false, false, true);
		if (sm.email.toLowerCase().indexOf("lecoq") != -1||Utils.getSettingStatus("tehniklabel2", sm)) 
			td.setTitle(sm.getStringR(R.string.technikmail2));
		else
			td.setTitle(sm.getStringR(R.string.technikmail));
		td.remInfo();
		try {
			td.show();
		}
		catch (Exception e) {
		}
	}

	/**
	 * Builds and shows the product information dialog for the current customer. It covers name,
	 * codes, groups, packaging, deposit, stocks, prices with VAT and discounts, special and
	 * campaign prices, last sales, campaign and message lines, prospect and fixed-assortment info,
	 * history from up to six history files with supervisor evaluations, analogs and margin. prlist
	 * true is the price-list view: customer-specific parts such as discount, last sale and history
	 * are skipped and several buttons removed. Everything is appended with addLine, and some
	 * sections first check the text already present to avoid repeats.
	 */
	public static void showProdOrderedHistoryList(Product prod, boolean prlist, SalesModule  module){
		Customer custA = (Customer) module.getKliendid().get(module.custID);
		Calendar c = Calendar.getInstance();
		c.set(Calendar.YEAR, 2014);
		c.set(Calendar.MONTH, Calendar.DECEMBER);
		c.set(Calendar.DATE,31);

		String innerPrice ="";
		// innerPrice is the per-unit price shown after the base price, e.g. 12.00 with 6 in a case
		// gives " /2.00". A positive secondary price overrides it because its assignment runs
		// second.
		if (Utils.getSettingStatus("showInnerPrice", module)&&prod.getInCases()>1) {innerPrice= " /"+module.nfvat.format(prod.getPrice()/prod.getInCases());}
		if (Utils.getSettingStatus("showInnerPrice", module)&&prod.getPriceSec()>0) {innerPrice= " /"+module.nfvat.format(prod.getPriceSec());}

		// History files are named by the escaped customer ID with the suffixes .1.txt to .6.txt in
		// historyDir.
		String[] names = {module.historyDir+Utils.escapeFileName(module.custID)+".1.txt", module.historyDir+Utils.escapeFileName(module.custID)+".2.txt", module.historyDir+Utils.escapeFileName(module.custID)+".3.txt",module.historyDir+Utils.escapeFileName(module.custID)+".4.txt",module.historyDir+Utils.escapeFileName(module.custID)+".5.txt",module.historyDir+Utils.escapeFileName(module.custID)+".6.txt"};
		boolean stockControl = false;
		if ("true".equals(module.getProperties().getProperty("stockcontrol"))) {
			stockControl = true;
		}

		boolean second_price_on = true;

		boolean showdiscountbtn =true;
		if (Utils.getSettingStatus("prodinfo.nodiscountbtn", module)) {showdiscountbtn = false;}

		ProdInfoDialog dialog = new ProdInfoDialog(module,false,showdiscountbtn,prod, stockControl,second_price_on);
		boolean novat = Utils.getSettingStatus("info.novat", module);
		boolean nobaseprice = Utils.getSettingStatus("info.nobaseprice", module);

		if (module.isManagerMode()) dialog.remSWBtn();

		if (prlist) {
			dialog.remDiscountBtn();
			dialog.remHistoryBtn();
			dialog.remListBtn();
			dialog.remStoConBtn();
			dialog.remSWBtn();
			if (prod.isHasPicture()) dialog.addImageBtn();
		}

		// discount (information which is shown in product information window)
		double disc = 0;
		String lastprice = " ";
		String lastdate = " ";
		String lisainfo = " ";
		Dealer dealer = null;
		CustProd cp = null;

		// Discount, last price, last date and partner code are collected only for the customer
		// view.
		if (!prlist) {
			dealer = custA.getDefaultDealer();
			disc = 0;
			if (custA!=null){
				// A matrix result of -1 means no matrix discount. It is replaced at the end of
				// this block by the customer's own discount when that is not -1.
				disc = module.getDiscountFromMatrix(prod, custA);
			}
			double clidisc = custA.getDiscount();

			cp = Utils.getCustProd(prod, custA);
			if (cp!=null){

				if (cp.getLastPrice()>0){
					String addCurr = "";
					String dis = "";
					if (cp.getLastPrice()!=prod.getPrice()) {

						// The shown discount is the gap between base and last price in percent,
						// e.g. base 10.00 and last 8.50 give (1 - 8.5/10)*100 = 15, shown as "
						// [-15%]".
						dis = " [-"+module.getNF().format((1-cp.getLastPrice()/prod.getPrice())*100) +"%]";
					}
					lastprice = " "+module.getCf().format(cp.getLastPrice())+dis;
					// Unless info.novat is set, the VAT-inclusive last price follows in
					// parentheses as price * (vat + 100) / 100, e.g. 8.50 at 20% gives 10.20.
					if (!novat) lastprice+=" ("+module.getCf().format(cp.getLastPrice()*(prod.getVat(custA)+100)/100)+")" ;

					lastprice +=  addCurr;
				}
				if (cp.getLastDate()!=null&&cp.getLastDate().trim().length()>0&&!lastdate.contains(cp.getLastDate().trim())) lastdate = " "+cp.getLastDate();

				String pc = cp.getPartnerCode();
				if (pc!=null&&pc.trim().length()>0) {
					// A partner code starting with |t loses those two characters.
					if (pc.startsWith("|t")) pc = pc.substring(2);
					lisainfo = " "+pc;
				}
			}
			if (disc ==-1&&clidisc!=-1) disc = clidisc;
		}

		// Stray encoding characters and tildes are turned into spaces before the name is trimmed,
		// and Utils.remText then takes out the product ID.
		String name = prod.getName().toString().replace('\u00c2', ' ').replace('\u00c2',' ').replace('~',' ').replace('\u00bc',' ').replace('\u00be',' ').replaceAll(" \u00c2", " ").replaceAll("\u00b9"," ").trim();

		name = Utils.remText(name, prod.getID());

		// For multi-unit products the last parenthesised part of the name is cut off. Any trailing
		// part starting at the last [ is cut as well.
		if (prod.getInCases()>1)
		{
			int idx = name.lastIndexOf("(");

			if (idx!=-1){
				name = name.substring(0, idx);
			}
		}
		if (name.indexOf("[")!=-1){
			name = name.substring(0, name.lastIndexOf("["));
		}

		// The name is split into lines of 45 characters. Names of 135 or more characters add no
		// name lines at all.
		int len = name.length();
		if (len<45)             dialog.addLine(name+"\n");
		else if (len<90) {
			dialog.addLine(name.substring(0, 45)+"\n");
			dialog.addLine(name.substring(45, len)+"\n");
		}  else if (len<135) {
			dialog.addLine(name.substring(0, 45)+"\n");
			dialog.addLine(name.substring(45, 90)+"\n");
			dialog.addLine(name.substring(90, len)+"\n");
		}

		dialog.setTitle(module.getStringR(R.string.proddata));

		/////////******************************* basic info
		String name2 = prod.getNameSecond();


		if (name2!=null&&name2.trim().length()>0) {
			// Pipes in the second name become line breaks.
			name2 = name2.replace('|', '\n');
			name2 = name2.replace('|', '\n');
			name2 = name2.replace('|', '\n');
			name2 = name2.replace('|', '\n');
			name2 = name2.replace('|', '\n');
			dialog.addLine(name2+"\n");
		}
		dialog.addLine(module.getStringR(R.string.prodcode)+": "+prod.getID()+"\n");

		if (prod!=null&&prod.getSortCode() !=null&&prod.getSortCode().trim().length()>0) {
			dialog.addLine(module.getStringR(R.string.partner)+": "+prod.getSortCode()+"\n");
		}

		if (prod.getGroup()!=null&&prod.getGroup().length()>0 && module.getProdGroups().get(prod.getGroup())!=null)
			dialog.addLine(module.getStringR(R.string.groupprimary)+"   : "+module.getProdGroups().get(prod.getGroup())+"\n");

		if (prod.getGroupSecond()!=null&&prod.getGroupSecond().length()>0 && module.getProdGroupsSecond().get(prod.getGroupSecond())!=null)
			dialog.addLine(module.getStringR(R.string.groupsecondary)+"   : "+module.getProdGroupsSecond().get(prod.getGroupSecond())+"\n");


		if (prod.getDiscgroup()!=null&&prod.getDiscgroup().length()>0){
			dialog.addLine(module.getStringR(R.string.discgroupdisc)+"  : "+prod.getDiscgroup()+"\n");
		}

		if  (prod.licence!=null&&prod.licence.length()>0) {
			dialog.addLine(module.getStringR(R.string.licence)+"  : "+prod.licence.replace('|', '&').replace('|', '&').replace('|', '&')+"\n");
		}
		// The pattern ##.### prints up to three decimals and no trailing zeros, e.g. 12.5 prints
		// as 12.5 and 24.0 as 24.
		NumberFormat fm = new DecimalFormat("##.###");

		if  (prod.pack>1) 	  dialog.addLine(module.getStringR(R.string.pack)+"  : "+fm.format(prod.pack)+"\n" );
		if  (prod.getInCases()>1) dialog.addLine(module.getStringR(R.string.incase)+"  : "+fm.format(prod.getInCases())+"\n" );
		if  (prod.onLayer>1)       dialog.addLine(module.getStringR(R.string.onlayer)+"  : "+fm.format(prod.onLayer)+"\n");
		if  (prod.getOnPallet()>1)       dialog.addLine(Utils.firstToUpperCase(module.getStringR(R.string.onpallet))+"  : "+fm.format(prod.getOnPallet())+"\n");



		// The deposit price is looked up by the packaging deposit code. The stored string is
		// parsed as a double and formatted as currency.
		if  (prod.getPakendiPandiKood()!=null&&module.depositPrices!=null) {
			String depositStr = (String)module.depositPrices.get(prod.getPakendiPandiKood());
			if (depositStr!=null) {
			double depositVal=Double.parseDouble(depositStr) ;
			dialog.addLine("Deposit : "+prod.getPakendiPandiKood()+" "+module.getCf().format(depositVal)+"\n" );
			}
		}

		String addst = "";
		String unit = "";
		if (prod.getUnit()!=null)		unit = " "+prod.getUnit();
		double stock = prod.getStock();

		// A dealer stock of -1 means that dealer has no figure, and the product's own stock is
		// kept.
		if (dealer!=null&&dealer.getStock(prod)!=-1){
			stock = (double) dealer.getStock(prod);
		}
		// Booked amounts are kept per payer, then per product ID.
		if (module.stockBronn!=null&&module.stockBronn.get(custA.getPayer())!=null)
		{
			Double sto = module.stockBronn.get(custA.getPayer()).get(prod.getID());
			if (sto!=null)	dialog.addLine(Utils.firstToUpperCase(module.getStringR(R.string.bookedamount))+": "+fm.format(sto)+unit+"\n");
		}

		// With a dealer list, each dealer whose stock is neither 0 nor -1 gets a line with its
		// stock date. The single stock line is used only when there is no dealer list and the
		// stock is not -1.
		if (module.getDealersList()!=null) {
			dialog.addLine("\n"+Utils.firstToUpperCase(module.getStringR(R.string.dealerstocks))+"\n");
			Iterator iter =  module.getDealersList().values().iterator();
			while (iter.hasNext()) {
				Dealer dealer1 = (Dealer)iter.next();
				if (dealer1.getStock(prod)!=0&&dealer1.getStock(prod)!=-1){
					String add = "";
					if (dealer1.getStockDate(prod)!=null)add = dealer1.getStockDate(prod);
					dialog.addLine(dealer1.getName().toString()+" ");
					dialog.addLine(""+" : "+dealer1.getStock(prod)+unit+" "+add+"\n");
				}
			}

			dialog.addLine(addst);
			dialog.addLine("\n");
		} else if  (stock!=-1) dialog.addLine(Utils.firstToUpperCase(module.getStringR(R.string.dealerstocks))+": "+fm.format(stock)+unit+"\n");

		if  (prod.getArrivesToStock()>0){
			Calendar cc = Calendar.getInstance();
			// getArrivesToStock is a millisecond timestamp, and 0 or less means no arrival date.
			cc.setTimeInMillis(prod.getArrivesToStock());
			String stockArriving =  module.getStringR(R.string.stockdate)+" -> "+Utils.getDateStringYYYYmMMmDD(cc);
			dialog.addLine(stockArriving+"\n");
		}

		if  (prod.getPartii()!=null&&prod.getPartii().trim().length()>0){

			// The batch text may carry markers. With Likutis present, only the part before it is
			// shown. With MaxD or Min pard. kaina present, nothing is shown here, because that
			// text goes into the price block below. Otherwise the whole text is shown, with each
			// pipe starting an indented line.
			int idx  = prod.getPartii().indexOf("Likutis");
			int idx1 = prod.getPartii().indexOf("MaxD");
			int idx2 = prod.getPartii().indexOf("Min pard. kaina:");
			if (idx!=-1) {
				prod.getPartii().substring(idx+9).replace('|', '\n');
				dialog.addLine(Utils.firstToUpperCase(module.getStringR(R.string.add))+" : "+ prod.getPartii().substring(0,idx).replace('|', '\n')+"\n");
			}
			else if   (idx1==-1&&idx2==-1)
			{
				String par = prod.getPartii();
				if (par.contains("|")) {
					par = "\n    "+par.replaceAll("\\|", "\t\n    ");
				}

				dialog.addLine(Utils.firstToUpperCase(module.getStringR(R.string.add))+" : "+par+"\n");
			}
		}

		if  (prod.getEAN()!=null) dialog.addLine("\n"+module.getStringR(R.string.ean)+": "+prod.getEAN()+"\n");

		// ***************************** price info

		String vatsum = module.getCf().format(prod.getPrice()*(prod.getVat(custA)+100) / 100);
		String addCurr = "";
		boolean prlistprice = false;
		// prlistprice is true when the customer's price differs from the base price. With
		// info.nobaseprice also set, the base price block is replaced by a single newline.
		double listPrice = module.getPriceValue(prod, custA, false, false);
		if (listPrice!=prod.getPrice()) prlistprice = true;

		String normalPrice = "";

		// vatsum is the VAT-inclusive base price, e.g. 10.00 at 20% VAT gives 10.00 * 120 / 100 =
		// 12.00.
		if (nobaseprice&&prlistprice) {
			normalPrice+="\n";
		}else {
			normalPrice = "\n"+module.getStringR(R.string.normalprice)+":\n"
				+Utils.addSpaces(module.getStringR(R.string.vatno),12)+module.getCf().format(prod.getPrice())+innerPrice+ "\n";
			if (!novat) 
				normalPrice += 
					Utils.addSpaces(module.getStringR(R.string.vatyes),12)+ (" "+vatsum+" "+addCurr+"\n")+

					Utils.addSpaces(module.getStringR(R.string.vatdescr),12)+ ("    "+prod.getVat(custA))+"%"+"\n";
		}
		/////
		String period = Utils.getMatrixString(module, prod, false, false, false);
		// nomaxdi comes from specialprice.nodiscount. The max discount block below runs when the
		// product has a max discount and either there is no customer discount and no period text,
		// or nomaxdi is off. Because && binds tighter than ||, the test reads (!(disc>0) &&
		// period.length()<=1) || !nomaxdi.
		boolean nomaxdi = false;
		if (Utils.getSettingStatus("specialprice.nodiscount", module))
		{
			nomaxdi = true;
		}

		//*****************   promo price

		if (prod.getMaxDiscount()>0&&(!(disc>0)&&period.length()<=1||!nomaxdi)) {
			if (prod.getPartii()!=null&&prod.getPartii().trim().length()>0)
				if (prod.getPartii().indexOf("MaxD")!=-1){
					normalPrice += (prod.getPartii().replace('|', '\n').replace('|', '\n').replace('|', '\n').replace('|', '\n').replace('|', '\n')+" \n");
				}else	if (prod.getPartii().indexOf("Min pard. kaina:")!=-1){
					normalPrice += (prod.getPartii().replace('|', '\n').replace('|', '\n').replace('|', '\n').replace('|', '\n').replace('|', '\n')+" \n");
				}

			normalPrice += (module.getStringR(R.string.maxdiscount)+": "+(module.getNF().format(prod.getMaxDiscount()))+" %\n");
		}

		// Inner unit prices divide by innerCaseContent, e.g. 12.00 with 4 units gives 3.00 before
		// VAT.
		if (prod.innerCaseContent>1) {
			vatsum = module.getCf().format(prod.getPrice()*(prod.getVat(custA)+100) / 100 / prod.innerCaseContent);
			normalPrice+=module.getStringR(R.string.content)+":\n"+Utils.addSpaces(module.getStringR(R.string.vatno)+"",12)+ module.getCf().format(prod.getPrice()/prod.innerCaseContent)+"\n"+
			Utils.addSpaces(module.getStringR(R.string.vatyes)+"",12)+ (" "+vatsum+" "+addCurr)+"\n";
		}

		boolean addperiod = true;

		boolean discshown = false;

		String per = "";

		// With a customer discount the line shows price * (100 - disc) / 100, e.g. 10.00 at 15%
		// gives 8.50, and 10.20 with 20% VAT. prodinfo.linenormal prints only that line. Otherwise
		// the matrix line and period text lead it, or only the matrix line when
		// prodinfo.lineinfoolny is set.
		if (disc>0) {

			if (Utils.getSettingStatus("prodinfo.linenormal", module))
			{
				normalPrice+=("\n "+ disc)+"%"+" "+module.getStringR(R.string.vatno)+" "+(module.getCf().format(prod.getPrice()*(100-disc)/100))+" "+addCurr+" ("+(module.getCf().format(prod.getPrice()*(100-disc)/100*(prod.getVat(custA)+100)/100))+")\n\n";
			}else
			{
				addperiod = false;
				String lineinfo = Utils.getMatrixString(module, prod, true, false, false);
				per = Utils.getMatrixString(module, prod, false, true, false);
				double price = module.getPriceValue(prod, custA, false, false);
				// When the customer's price differs from the base price, the full period text is
				// used instead of the period-only text.
				if (price!=prod.getPrice()) per = period;
				String add0 = lineinfo+" "+per;
				String per1 = "";
				if (Utils.getSettingStatus("prodinfo.lineinfoolny", module))
				{
					add0 = lineinfo;
					per1 = per+"\n";
				}

				normalPrice+=add0+("\n  "+ disc+"%")+" "+module.getStringR(R.string.vatno)+" "+(module.getCf().format(prod.getPrice()*(100-disc)/100))+" "+addCurr+" ("+(module.getCf().format(prod.getPrice()*(100-disc)/100*(prod.getVat(custA)+100)/100))+")\n"+per1+"\n";
			}

			// A discount of 0.9% or less does not count as shown, so the promo period line can
			// still be added later.
			if (disc>0.9) discshown = true;
			else addperiod = true;

		} else if  (prod.getMaxDiscount()>0) {
			// Without a customer discount, the product's max discount becomes disc and its price
			// is printed, unless a period exists and nomaxdi is on.
			disc = prod.getMaxDiscount();
			if ((period.length()>1&&nomaxdi)){} else{
				normalPrice+=("Maxdisc. "+module.getStringR(R.string.promoprice))+": "+(module.getStringR(R.string.vatno)+" "+(module.getCf().format(prod.getPrice()*(100-disc)/100))+" "+addCurr)+" ("+(module.getCf().format(prod.getPrice()*(100-disc)/100*(prod.getVat(custA)+100)/100))+")\n";
			}
		} 

		if (prod.getPriceSec()>0&&!Utils.getSettingStatus("showInnerPrice", module)) {
			normalPrice +=module.getStringR(R.string.pricelistmode)+": "+module.getStringR(R.string.vatyes)+" "+(module.getCf().format(prod.getPriceSec()))+" "+addCurr+"\n";
		}

		// The period line is allowed again when the period is not a product-group discount and per
		// is not yet in the price text.
		if (!addperiod){
			if (period!=null&&period.indexOf(module.getStringR(R.string.prodgroupdisc))==-1&&!normalPrice.contains(per))
			{
				addperiod = true;
			}			
		}

		if (Utils.getSettingStatus("prodinfo.lineinfoolny", module))
			addperiod = false;

		String actPrice = "";
		// With nomaxdi and no discount line shown, a matrix price string (fifth flag true) is
		// parsed and printed with VAT, and a non-numeric string adds nothing. Without nomaxdi, the
		// promo period line is built when the period text is longer than five characters.
		if (nomaxdi)
		{
			if (discshown){}
			else
			{
				String lineinfo = Utils.getMatrixString(module, prod, true, false, false);
				per = Utils.getMatrixString(module, prod, false, true, false);

				String matrixString = Utils.getMatrixString(module, prod, false, false, true);
				try {
					double pr = Double.parseDouble(matrixString);
					normalPrice+=(lineinfo+" "+per+"\n")+"  "+
					module.getStringR(R.string.vatno)+" "+(module.getCf().format(pr))+" "+addCurr+" ("+(module.getCf().format((prod.getVat(custA)+100)*pr/100))+")\n\n";
				}catch (Exception e) {}

			}
		}else{
			if  (addperiod&&period != null && period.trim().length()>5)
				actPrice = 	module.getStringR(R.string.promoprice) +" , "+ module.getStringR(R.string.period).toLowerCase()+" : "+ period ;
		}

		// With the MovexExport driver the period line is added on its own here. Further down, only
		// the special price is added in place of the combined block.
		try {
			if (module.getExportDriver(null) instanceof MovexExport){
				dialog.addLine("\n"+actPrice+"\n");
			}
		} catch (Exception e) {}

		String summas = normalPrice+actPrice;

		String specPrice="";
		//*****************   special customer price
		if (!prlist){
			// Special price: the customer's matrix price, or failing that a campaign list price,
			// is shown only when it differs from the base price, is not -1 and its formatted value
			// is not already in the price text.
			double mtprice = module.getPriceValue(prod, module.getSelectedCustomer(), false, false);
			double dprice = module.getPriceFromCampaignListsFast(prod, module.getSelectedCustomer());

			if (mtprice!=prod.getPrice()&&mtprice!=-1){		
				if (summas.indexOf(module.getCf().format(mtprice))==-1)
					try {
						if (module.getExportDriver(null) instanceof MovexExport){			
							if (!(dialog.getTa().getText().toString().indexOf("Üksik")!=-1))
								specPrice ="Üksiktoote hind kliendile :  "+module.getCf().format(mtprice)+" "+addCurr+"\n";
						}else{
							specPrice = (module.getStringR(R.string.specialprice)+" :  "+(module.getCf().format(mtprice))+"  "+ addCurr);
							if (!novat) specPrice+=" ("+(module.getCf().format((prod.getVat(custA)+100)*mtprice/100))+")";

							// With use.custdiscount and a customer discount above 1%, that
							// discount is applied on top of the special price, e.g. 8.00 at 5%
							// gives 7.60. Otherwise the percentage below base follows, e.g. base
							// 10.00 and special 8.00 give 100 - 80 = 20%.
							if (custA.getDiscount()>1&&Utils.getSettingStatus("use.custdiscount",module)){
								specPrice += "\nCustDisc. -"+( custA.getDiscount())+"% "+module.getCf().format((100-custA.getDiscount())*mtprice/100)+
								" ("+(module.getCf().format((100-custA.getDiscount())*mtprice/100* (prod.getVat(custA)+100)/100))+")";
							}else
								specPrice += " " +(module.getNF().format(100-mtprice/ prod.getPrice()*100))+"%";


							specPrice += "\n";
						}
					} catch (Exception e) {
					}
			}else if (dprice!=prod.getPrice()&&dprice!=-1&&(summas.indexOf(module.getCf().format(dprice))==-1)){
				try {
					if (module.getExportDriver(null) instanceof MovexExport){
						if (!(summas.toString().indexOf("Üksik")!=-1))
							specPrice +="Üksiktoote hind kliendile :  "+module.getCf().format(dprice)+" "+addCurr+"\n\n";
					}else{
						specPrice += (module.getStringR(R.string.promoprice)+" :  "+(module.getCf().format(dprice))+" "+addCurr+" ("+(module.getCf().format((prod.getVat(custA)+100)*dprice/100)+"")+")\n");
					}
				} catch (Exception e) {
				}
			}
		}

		// MovexExport drivers get only the special price here. All other drivers get the base,
		// special and period blocks together.
		try {
			if (module.getExportDriver(null) instanceof MovexExport){
				dialog.addLine("\n"+specPrice+"\n");
			}else{
				dialog.addLine(normalPrice+specPrice+actPrice+"\n");
			}
		} catch (Exception e) {
		}

		try {
			String actions = Utils.getProdActionString(module, prod);
			if (actions.length()>0)
				dialog.addLine(actions +"\n\n");
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (prod.hasApplyPromo)
			dialog.addLine("Apply Promo: max "+ module.getNF().format(prod.applyPromoDisc)+"% ("+prod.applyPromoCode+")\n\n");

		if (module.texts!=null&&module.texts.get(prod.getID())!=null) dialog.addLine("\n"+module.getStringR(R.string.description)+"\n\n");

		//****************************************  last sold 
		if (cp!=null) {
			// The last-sale line uses the amount with the last price and date collected above.
			// With no last amount but an open amount, the amount not yet received is shown with
			// the date between pipes.
			if (cp.getLastAmount()>0){
				dialog.addLine(module.getStringR(R.string.lastsold)+": "+cp.getLastAmount()+" "+prod.getUnit()+ lastprice+lastdate+"\n\n");
				
				if (lisainfo.trim().length()>0){
				if (!dialog.getTa().getText().toString().contains(module.getStringR(R.string.addinfo)))	
				dialog.addLine("   "+module.getStringR(R.string.addinfo)+": "+lisainfo.replace('|', '\n').replace('|', '\n').replace('|', '\n')+"\n\n");
				}
				
			} else if (cp.getOpenAmount()>0) {
				dialog.addLine("   "+module.getStringR(R.string.amount)+" "+module.getStringR(R.string.notgetten)+": "+(int)cp.getOpenAmount()+"    |"+cp.getLastDate()+"|");
			}

			if (cp.getStockMovedPluss()>0)
			{
				// The label for the moved-stock line can be replaced through the last30.text
				// property.
				String text = module.getStringR(R.string.last30);
				String custom = module.mjProps.getProperty("last30.text");
				if (custom!=null) text = custom;
				dialog.addLine(				text+": "+cp.getStockMovedPluss()+" "+prod.getUnit()+"\n");
			}
		}


		//**************************************************  campaigns

		int campIdx;
		int lineIdx;	
		if (module.getSelectedCustomer().campInff!=null)
		{
			System.out.println("cinfo "+module.getSelectedCustomer().campInff.size());

			// A campaign adds text only for lines whose code equals the product ID, and only when
			// the same text is not already in the dialog. A blank line follows every campaign,
			// even one with no matching line.
			for (campIdx=0; campIdx<module.getSelectedCustomer().campInff.size(); campIdx++)
			{
				String text2 = "\n";

				CampaignInfo camp = module.getSelectedCustomer().campInff.get(campIdx);
				//add campaign info

				if (camp.start!=null) text2+=(module.getString(R.string.period)+" : "+Utils.getDateDDpMMpYYYYStr(new Date(camp.start), 0) );
				if (camp.end!=null)   text2+=" -> "+Utils.getDateDDpMMpYYYYStr(new Date(camp.end), 0)+"\n";
				if (camp.price!=null) text2+=(module.getString(R.string.price)+" : "+Utils.getDateDDpMMpYYYYStr(new Date(camp.price), 0)+" -> "+"\n") ;

				String campTitle = camp.code+" "+camp.name;
				// The code is not repeated when it equals the name.
				if (camp.code.equals(camp.name))  campTitle = camp.name; 
				text2+=(campTitle+"\n");
				if (camp.desc!=null)  text2+=(module.getString(R.string.description)+" : "+camp.desc+"\n");

				//add lines
				if (camp.lines!=null)	for (lineIdx=0; lineIdx<camp.lines.size(); lineIdx++)
				{
					CampaignLine cl = camp.lines.get(lineIdx);

					if 		(cl.licode.equals(prod.getID())){
						String text = text2;
						if (cl.additionalInfo!=null&&cl.additionalInfo.length()>0)  text+=module.getString(R.string.addinfo)+" : "+cl.additionalInfo+"\n";

						if (cl.price>0) text+=(module.getString(R.string.promoprice)+" : "+module.cf.format(cl.price)+"\n");
						if (cl.discount>0) text+=(module.getString(R.string.discount)+" : "+cl.discount+" %\n");
						if (cl.volume!=null&&cl.volume>0) text+=(module.getString(R.string.volume)+" : "+cl.volume+"\n");
						if (cl.pos!=null&&cl.pos) text+=("POS Material : "+module.getString(R.string.yes)+"\n");
						if (cl.display!=null&&cl.display) text+=("Display : "+module.getString(R.string.yes)+"\n");
						if (cl.custItemCode!=null&&cl.custItemCode.length()>0) text+=("info : "+cl.custItemCode+"\n");

						if (!dialog.getTa().getText().toString().contains(text))
							dialog.addLine(text);

					}
				}

				dialog.addLine("\n");
			}
		}

		if (module.getSelectedCustomer().messInff!=null)
		{
			// Messages follow the same pattern, but each matching line is added without the repeat
			// check.
			for (campIdx=0; campIdx<module.getSelectedCustomer().messInff.size(); campIdx++)
			{
				CampaignInfo camp = module.getSelectedCustomer().messInff.get(campIdx);
				//add campaign info
				String text2 = module.getString(R.string.message)+"\n";

				if (camp.start!=null) text2+=(module.getString(R.string.period)+" : "+Utils.getDateDDpMMpYYYYStr(new Date(camp.start), 0));
				if (camp.end!=null)   text2+=" -> "+Utils.getDateDDpMMpYYYYStr(new Date(camp.end), 0)+"\n";
				if (camp.price!=null) text2+=(module.getString(R.string.price)+" : "+Utils.getDateDDpMMpYYYYStr(new Date(camp.price), 0)+" -> "+"\n");					    

				text2+="\n";
				if (camp.desc!=null)  text2+=module.getString(R.string.description)+" : "+camp.desc+"\n";

				//add lines
				if (camp.lines!=null)	for (lineIdx=0; lineIdx<camp.lines.size(); lineIdx++)
				{
					CampaignLine cl = camp.lines.get(lineIdx);

					if 		(cl.licode.equals(prod.getID())){
						String text = text2;
						if (cl.additionalInfo!=null&&cl.additionalInfo.length()>0)  text+=module.getString(R.string.addinfo)+" : "+cl.additionalInfo+"\n";

						if (cl.price>0) text+=(module.getString(R.string.promoprice)+" : "+module.cf.format(cl.price)+"\n");
						if (cl.discount>0) text+=(module.getString(R.string.discount)+" : "+cl.discount+" %\n");
						if (cl.volume!=null&&cl.volume>0) text+=(module.getString(R.string.volume)+" : "+cl.volume+"\n");
						if (cl.pos!=null&&cl.pos) text+=("POS Material : "+module.getString(R.string.yes)+"\n");
						if (cl.display!=null&&cl.display) text+=("Display : "+module.getString(R.string.yes)+"\n");
						if (cl.custItemCode!=null&&cl.custItemCode.length()>0) text+=("Info : "+cl.custItemCode+"\n");

						dialog.addLine(text );
					} }
				dialog.addLine("\n");
			}
		}

		if (module.getSelectedCustomer().productsprospect!=null){
			Iterator iter = module.getSelectedCustomer().productsprospect.iterator();
			while (iter.hasNext()) {
				try {
					Toode tt = (Toode)iter.next();
					if (tt.ID.equals(prod.getID())){
						Date enddate = tt.justdate;
						String prospectText = "";
						if (tt.info!=null) 		{
							prospectText = ""+tt.info;
							// Prospect codes RED, GREEN and YELLOW are replaced by localised
							// texts, and other values are shown as stored.
							if (prospectText.equals("RED")) prospectText = module.getString(R.string.opportunity_red); else
								if (prospectText.equals("GREEN")) prospectText = module.getString(R.string.opportunity_green); else
									if (prospectText.equals("YELLOW")) prospectText = module.getString(R.string.opportunity_yellow); 
						}
						if (tt.partii!=null) 	prospectText+="\n  Comment : "+tt.partii;
						if (tt.ko>0) 	prospectText+="\n  Volume : "+(int)tt.ko;

						String createdText = "";
						if (enddate!=null) {
							createdText ="\n  Created on : "+ Utils.getDateDDkMMkYYYYStr(enddate, 0);
							if (tt.ea!=null) createdText+="\n  Created Manager : "+tt.ea;
						}
						dialog.addLine("\nProspect info : "+prospectText+" "+createdText+"\n");
					}		
				} catch (Exception e) {}
			}
		}

		if (module.getSelectedCustomer().getFixSortCode()!=null&&module.fixedAssoLevelTooted!=null)
		{
			// Each pipe-separated fixed sort code selects a vector in fixedAssoLevelTooted.
			// Entries for this product add deal, cocktail and validity details.
			StringTokenizer st = new StringTokenizer(module.getSelectedCustomer().getFixSortCode(),"|");
			while (st.hasMoreTokens()){
				Vector cocktails = (Vector) module.fixedAssoLevelTooted.get(st.nextElement());
				if (cocktails!=null)
				{
					System.out.println("Cocktail "+cocktails.toString());

					Iterator iter = cocktails.iterator();
					while (iter.hasNext()) {
						Toode tt = (Toode)iter.next();
						if (tt.ID.equals(prod.getID())){
							String nimi = tt.ni;
							Date enddate = tt.justdate;
							String dealText = "";
							if (tt.pd) 		dealText = "\n Pouring deal";
							if (tt.seAm>0) 	dealText+="\n Cocktails ("+(int)tt.seAm+")";
							if (tt.cd) 	dealText+="\n +CocktailBase ";

							String validText = "";
							if (enddate!=null) validText ="\n valid: "+ Utils.getDateDDkMMkYYYYStr(enddate, 0);
							dialog.addLine("Extra info : "+nimi+" "+dealText+" "+validText+"\n");
						}
					}
				}
			}

		}

		if (module.getSelectedCustomer().getFixSortCode()!=null&&module.fixedAssoMargeTooted!=null)
		{
			// The fixed status map is looked up by customer ID, then group, then type, then the
			// fix sort codes. For a pipe list the last code found in the map wins, and an empty
			// map remains if none matches. A single code is looked up directly.
			HashMap fixStatus = (HashMap) module.fixedAssoMargeTooted.get(custA.getID());
			if (fixStatus==null) fixStatus = (HashMap) module.fixedAssoMargeTooted.get(custA.getGroup());
			if (fixStatus==null) fixStatus = (HashMap) module.fixedAssoMargeTooted.get(custA.getType());
			if (fixStatus==null){
				if (custA.getFixSortCode().indexOf("|")!=-1)
				{
					StringTokenizer st = new StringTokenizer(custA.getFixSortCode(),"|");
					while (st.hasMoreTokens()){
						if (fixStatus==null) fixStatus = new HashMap();  
						String uu = st.nextToken();
						if (uu!=null&&module.fixedAssoMargeTooted!=null&&module.fixedAssoMargeTooted.get(uu)!=null)
						{
							fixStatus = (HashMap) module.fixedAssoMargeTooted.get(uu);
						}

					}
				}else{
					fixStatus = (HashMap) module.fixedAssoMargeTooted.get(custA.getFixSortCode());
				}

			}
			// TOP entries are not shown, and CENTRAL is shown as Optional in FIXED.
			if (fixStatus!=null&&fixStatus.get(prod.getID())!=null&&!fixStatus.get(prod.getID()).equals("TOP"))
			{
				String fixStatusText = ""+fixStatus.get(prod.getID());
				if (fixStatusText.equals("CENTRAL")) fixStatusText = "Optional in FIXED";
				dialog.addLine("\nLineInfo : "+fixStatusText+"\n");
			}
		}

		boolean hasinfo = false;
		String linex = "";
		// The customer's last-three records for this product are grouped by date. For each date a
		// line reads [amount(/moved)] date (price) document, with the moved part only when
		// negative stock movement was recorded.
		if (custA.getLastThree()!=null&&custA.getLastThree().size()>0)
		{
			ArrayList dates = new ArrayList();
			ArrayList nums = new ArrayList();
			HashMap dateprod = new HashMap();
			HashMap dokprod  = new HashMap();
			ArrayList prods = new ArrayList();
			NumberFormat nf = NumberFormat.getInstance();
			nf.setMinimumFractionDigits(0);
			nf.setMaximumFractionDigits(3);

			Iterator iter = custA.getLastThree().iterator();
			while (iter.hasNext()) {
				CustProd cpx = (CustProd)iter.next();
				if (cpx.getProdID().equals(prod.getID()))
				{
					double lastamount = cpx.getLastAmount();
					double hind = cpx.getLastPrice();
					double tag = cpx.getStockMovedMinus();

					lastdate = cpx.getLastDate();
					String doknum = cpx.getPartnerCode();

					Product  pro =  prod;
					if (pro!=null) {
						if (!dates.contains(lastdate))
							dates.add(lastdate);
						if (doknum!=null&&!nums.contains(doknum))
							nums.add(doknum);
						Toode tt = new Toode(pro.getID());
						tt.ko = lastamount;
						tt.ea = doknum;
						tt.info = lastdate;
						tt.seAm =  hind;
						// Negative moved-out stock is kept as an int in loc and printed after a
						// slash.
						if (tag<0) {tt.loc =""+(int)tag+"";}
						if (cp!=null&&!prods.contains(cp.getProdID())) prods.add(cp.getProdID());
						if (dateprod.get(lastdate)!=null){
							ArrayList pro2 = (ArrayList) dateprod.get(lastdate);
							pro2.add(tt);
							dateprod.put(lastdate, pro2);
						}else {
							ArrayList pro2 = new ArrayList();
							pro2.add(tt);
							dateprod.put(lastdate, pro2);
						}
						if (doknum!=null)
						{
							if (dokprod.get(doknum)!=null){
								ArrayList pro2 = (ArrayList) dokprod.get(doknum);
								pro2.add(tt);
								dokprod.put(doknum, pro2);
							}else {
								ArrayList pro2 = new ArrayList();
								pro2.add(tt);
								dokprod.put(doknum, pro2);
							}
						}
						hasinfo = true;
					}
				}
			}
			Iterator i = dates.iterator();
			while (i.hasNext()) {
				boolean netu = true;
				String ld = ""+ i.next();
				Iterator ii2 = ((ArrayList)dateprod.get(ld)).iterator();
				while (ii2.hasNext()) {
					Toode tt = (Toode) ii2.next();
					String pri = "";
					if (tt.seAm>0) pri = " ("+module.getCf().format(tt.seAm)+")";
					if (tt.ID.equals(prod.getID()))
					{
						String uu = "";
						if (tt.loc!=null) uu = "/"+ tt.loc;
						linex+="\n[ "+nf.format(tt.ko)+""+uu+" ] "+ld+pri+" "+tt.ea;
						netu = false;
					}
				}
				if (netu)
				{
					linex+="\n"+ld+nf.format(0);
				}

			}

		}

		if (hasinfo)
		{
			// The header is the localised word for last followed by 5.
			dialog.addLine(module.getStringR(R.string.last) +"5: "+linex+"\n");			
		}

		if (module.superVisor!=null)
		{
			// The supervisor out-of-stock memory maps customer ID to product ID to a date string
			// with one trailing marker character. A + anywhere in it marks INS, otherwise OOS, and
			// the last character is dropped in both cases.
			HashMap oosMemAll  = module.superVisor.getOosmemory();
			if (oosMemAll!=null &&oosMemAll.get((String)module.getSelectedCustomer().getID())!=null) 
			{
				HashMap oosMem = (HashMap)oosMemAll.get((String)module.getSelectedCustomer().getID());
				if (oosMem!=null) {
					String date = (String) oosMem.get(prod.getID());
					if (date!=null)	{
						if (date.indexOf("+")!=-1)
							dialog.addLine(module.getStringR(R.string.last)+" INS : "+date.substring(0,date.length()-1)+"\n");
						else dialog.addLine(module.getStringR(R.string.last)+" OOS : "+date.substring(0,date.length()-1)+"\n");
					}
				}
			}

		}

		dialog.addLine("\n");

		//***************************  history for product, with supervisor evaluations
		int fileCount = 0;
		if  (!prlist) {	
			String juurde = "";

			// Each existing history file is deserialised, with the date formatted day.month.year
			// for Estonian. A date header is added once, and each order line for this product adds
			// an amount and price line unless the same date and line text were already collected.
			for (int i = 0; i < names.length; i++) {
				if (new File(names[i]).exists()) {
					ArrayList svvec = null;
					fileCount++;
					History his = null ;
					try{
						his = (History)Utils.readObject(names[i],module.historyDir);
					}catch (Exception e) {
						e.printStackTrace();
					}
					if (his!=null&&his.getLines().size()!=0){
						String daat = module.getDF().format(his.getDate());

						if (module.lang!=null&&(module.lang.equals("estonian")||module.lang.equals("et")||module.lang.equals("EST"))) daat = Utils.getDateDDkMMkYYYYStr(his.getDate(), 0);

						if (!juurde.contains(daat)) juurde+= daat+"\n";
						int rowCount = 0;

						for (int j = 0; j < his.getLines().size(); j++) {
							OrderLine ol = (OrderLine)his.getLines().get(j);

							if (ol.getExtras()!=null&&ol.getExtras().size()>0&&ol.getExtras().get("sv")!=null){
								if (svvec==null) svvec = new ArrayList();
								try {
									// Supervisor evaluations sit in the line extras under sv as
									// either an ArrayList or a Vector. When the cast fails, the
									// Vector is copied instead.
									svvec.addAll((ArrayList)ol.getExtras().get("sv"));
								} catch (Exception e) {
									svvec.addAll(new ArrayList((Vector)ol.getExtras().get("sv")));
								}
							}

							if (ol.getProduct()!=null&&prod!=null&&ol.getProduct().equals(prod.getID())) {
								double pr = ol.getPrice();
								double dis = ol.getDiscount();
								String disco ="";

								if (dis>0) disco = " "+module.nf.format(dis)+"%";
								double vat = (1+prod.getVat(custA)/100);
								if (module.isShowPriceWhitVat()) {
									pr*=vat;
								}

								String lisa = "   "+module.getStringR(R.string.amount)+" "+(ol.getAmount())+" "+prod.getUnit()+"  "+
								module.getStringR(R.string.price)+" "+(module.getCf().format(pr))+disco+"\n";

								if (!juurde.contains(daat+lisa)){
									juurde+= (lisa);
									rowCount++;
								}
							}
						}
						if (svvec!=null) {
							Iterator iterb = svvec.iterator();
							String res = ""; 
							while (iterb.hasNext()) {
								SuperVisorEvalLine sl = (SuperVisorEvalLine) iterb.next();
								if (sl.getProdID().equals(prod.getID())) {
									rowCount++;

									// Brand, group and partner evaluations and the 999 and 888
									// codes get no detail line. 999 adds an OOS mark and 888 an
									// INS mark, each at most once per file's result text.
									if (!sl.isBrand()&&!sl.isGroup()&&!sl.isPartner()&&sl.getResInt3()!=999&&sl.getResInt3()!=888){
										String rr = "";
										if (sl.getAmount()>0) rr+="amount:"+sl.getAmount();
										if (sl.getNormalPrice()>0) {
											if (rr.length()>0) rr+=" | ";
											rr+="price :"+module.getCf().format(sl.getNormalPrice());
										}
										if (sl.isAction()) {
											if (rr.length()>0) rr+=" | ";
											rr+="action :"+module.booly(sl.isAction());
										}
										if (sl.getResInt1()>1) {
											if (rr.length()>0) rr+=" | ";
											rr+="status :"+module.getst(sl.getResInt1());
										}
										if (sl.getResInt2()>1) {
											if (rr.length()>0) rr+=" | ";
											rr+="shelf :"+module.getst(sl.getResInt2());
										}
										res+=rr+"\n\n";		
									}
									String comm = "";
									if (sl.getComment()!=null&&sl.getComment().trim().length()>0) comm = " com: "+sl.getComment();
									if (sl.getResInt3()==999) {if (res.indexOf("OOS")==-1)
										res += "marked "+"(OOS)"+comm+"\n";
									}

									if (sl.getResInt3()==888){ if ((res.indexOf("INS")==-1))
										res += "marked "+"(INS)"+comm+"\n";									
									}
								}
							}

							if (!juurde.contains(res)) juurde+=(res);

						}
					}
				}
			}

			// The history block is added only when its text is not already in the dialog.
			if (juurde.length()>0&&!dialog.getTa().getText().toString().contains(juurde)) {
				dialog.addLine(Utils.firstToUpperCase(module.getStringR(R.string.visitinfo))+" "+module.getStringR(R.string.history).toLowerCase()+"\n");

				dialog.addLine(juurde);
				dialog.addLine("\n");

			}

		}

		if (module.prodAnalogMode&&prod.getProdAnalogs()!=null){
			dialog.addLine(module.getStringR(R.string.analogcode)+"\n");
			Iterator iter = prod.getProdAnalogs().iterator();

			while (iter.hasNext()) {
				String line = (String)iter.next();
				dialog.addLine("   "+line+"\n");
			}
		}

		if (prod.getMargin()>0){
			boolean less = Utils.toBoolean(module.mjProps.getProperty("margin.lessinfo"));
			boolean lessgap = Utils.toBoolean(module.mjProps.getProperty("margin.lessgap"));
			// margin.lessinfo leaves out the cost price in parentheses, and margin.lessgap
			// replaces the run of leading blank lines (11 on tablets, 9 otherwise) with one. The
			// cost is price * (100 - margin) / 100, e.g. 20.00 with a 25% margin gives 15.00.
			if (less)
				if (lessgap){
					if (module.isTablet) {
						dialog.addLine("\n"+module.getStringR(R.string.margin)+":  "+prod.getMargin()+" % \n");
					} else {
						dialog.addLine("\n"+module.getStringR(R.string.margin)+":  "+prod.getMargin()+" % \n");
					}	
				} else {
					if (module.isTablet) {
						dialog.addLine("\n\n\n\n\n\n\n\n\n\n\n"+module.getStringR(R.string.margin)+":  "+prod.getMargin()+" % \n");
					} else {
						dialog.addLine("\n\n\n\n\n\n\n\n\n"+module.getStringR(R.string.margin)+":  "+prod.getMargin()+" % \n");
					}	
				}
			else 
				if (lessgap){
					if (module.isTablet) {
						dialog.addLine("\n"+module.getStringR(R.string.margin)+":  "+prod.getMargin()+" % ("+module.cf.format(prod.getPrice()*(100-prod.getMargin())/100)+")\n");
					} else {
						dialog.addLine("\n"+module.getStringR(R.string.margin)+":  "+prod.getMargin()+" % ("+module.cf.format(prod.getPrice()*(100-prod.getMargin())/100)+")\n");
					}	
				} else {
					if (module.isTablet) {
						dialog.addLine("\n\n\n\n\n\n\n\n\n\n\n"+module.getStringR(R.string.margin)+":  "+prod.getMargin()+" % ("+module.cf.format(prod.getPrice()*(100-prod.getMargin())/100)+")\n");
					} else {
						dialog.addLine("\n\n\n\n\n\n\n\n\n"+module.getStringR(R.string.margin)+":  "+prod.getMargin()+" % ("+module.cf.format(prod.getPrice()*(100-prod.getMargin())/100)+")\n");
					}	
				}
		}

		String trimmed = dialog.ta.getText().toString().trim();

		// strip trailing empty lines
		while (trimmed.trim().endsWith("\n")) {
			trimmed   = trimmed.substring(0, trimmed.lastIndexOf("\n")).trim();
		}
		// The first @BR gets a red span over its three characters. Failing that, the first @ gets
		// a red span over 11 characters, which throws and is ignored when fewer characters follow.
		// The text view is replaced only when one of these markers is present.
		SpannableString text = new SpannableString(trimmed);

		// highlight the first marker in red
		if  (trimmed.indexOf("@BR")!=-1) {
			try {
				text.setSpan(new ForegroundColorSpan(Color.RED),trimmed.indexOf("@BR"),trimmed.indexOf("@BR")+3,Spanned.SPAN_COMPOSING);
			} catch (Exception e) {
				e.printStackTrace();
			}
			dialog.getTa().setText(text);
		} else if (trimmed.indexOf("@")!=-1) {
			try {
				text.setSpan(new ForegroundColorSpan(Color.RED),trimmed.indexOf("@"),trimmed.indexOf("@")+11,Spanned.SPAN_COMPOSING);
			} catch (Exception e) {}
			dialog.getTa().setText(text);
		}

		dialog.showX();

	}


	/**
	 * Checks the customer's order for returnable packaging balances and shows a warning dialog
	 * when needed, returning whether a warning was raised. Each ordered product's packaging
	 * relation adds ko times the line amount to taarad. The allowed balance comes from CustProd
	 * records whose last date is tara. A packaging whose balance plus allowance is negative while
	 * it is itself in the order is reported when one of its relations has loc 1. Negative TARA
	 * group lines not handled above are listed with an allowance of 0.
	 */
	public static boolean showTaraWarning(String custid, SalesModule sm) {
		boolean hasWarning = false;
		Order ord = sm.getOrder().getOrderForCustomer(custid);
		Vector minuslines = ord.getMinusAmountLines();
		Iterator enumer = ord.getOrderLines().iterator();
		HashMap taarad = new HashMap();// Tarade nimekiri
		Customer cust = (Customer) sm.kliendid.get(custid);
		HashMap lubatud = new HashMap();
		ArrayList custProducts = cust.getProducts(sm); // Kustomeri tooted
		for (Iterator enume = custProducts.iterator(); enume.hasNext();) {
			CustProd cp = (CustProd) enume.next(); // Tootele eelviimase
													// hinna saamiseks.
			if (cp.getLastDate() != null && cp.getLastDate().equals("tara")) {
				lubatud.put(cp.getProdID(), "" + cp.getLastAmount());
				// eelviimane hind hoiab kogust
			}
		}
		System.out.println("Taara Lubatud " + lubatud.toString());
		ArrayList troubles = new ArrayList();
		StringBuffer sb = new StringBuffer();
		while (enumer.hasNext()) {
			OrderLine ol = (OrderLine) enumer.next();
			// Otsime tarad antud tootele
			if (sm.tooted == null || ol.getProduct() == null)
				continue;
			Product pr = sm.tooted.get(ol.getProduct());
			if (pr == null || ol.getProduct() == null)
				continue;

			Vector tararel = pr.getTaraRelation();
			if (tararel == null)
				continue;
			Iterator en = tararel.iterator();
			while (en.hasNext()) {
				Toode tt = (Toode) en.next();
				if (taarad.get(tt.ID) != null) {
					// Totals are kept as strings in taarad and parsed again on each addition, e.g.
					// 2 per unit on 5 units and then 3 per unit on 4 units give "10.0" and then
					// "22.0".
					double kk = Double.valueOf("" + taarad.get(tt.ID));
					double kogus = tt.ko * ol.getAmount();
					// Kui selle tarale seotud toode on selle tarafirma poolt
					// esindatud siis peab ka selle firma taara lubatud olema!
					if (tt.loc != null && tt.loc.equals("1")
							&& !troubles.contains(tt.ID)) {
						troubles.add(tt.ID);
					}

					taarad.put(tt.ID, "" + (kk + kogus));
				} else {
					taarad.put(tt.ID, "" + (tt.ko * ol.getAmount()));
					if (tt.loc != null && tt.loc.equals("1")
							&& !troubles.contains(tt.ID)) {
						troubles.add(tt.ID);
					}
				}

			}

		}
		ArrayList solvedtaras = new ArrayList();
		if (taarad.size() > 0) {
			for (Iterator ee1 = taarad.keySet().iterator(); ee1.hasNext();) {
				String taraid = (String) ee1.next();

				Product tara = sm.tooted.get(taraid); // Otsime taara
																// locali
				// seda toodet korrigeerivad read
				double taraBalance = Double.valueOf((String) taarad.get(taraid));

				double luba = 0;
				try {
					// tarad on mingothver lubatud juba
					luba = Double.parseDouble((String) lubatud.get(taraid));
				} catch (Exception e) {
				}
				// orderedTotal keeps the ordered total from before the allowance is added, because the
				// report prints it.
				double orderedTotal = taraBalance;
				// lahutakse tellitud taarast lubatud taara hulk ja saadakse
				// +/- jaak
				taraBalance = taraBalance + luba;
				// Example: an ordered total of -12 with an allowance of 5 gives a balance of -7,
				// so the packaging is reported if it is in the order and listed in troubles.
				if ((tara != null && ord.hasProduct(tara) && taraBalance < 0 && taraBalance != 0)
						|| (tara != null && ord.hasProduct(tara) && taraBalance < 0)) {

					if (troubles.contains(taraid)) {
						String add = " !!";

						hasWarning = true;
						// Otsime minusarehulka
						double minusl = sm.getOrderLineMinSum(taraid,
								minuslines);

						// The report prints the sum of this packaging's negative lines, the
						// difference between that sum and the ordered total, and the allowance,
						// each truncated to int.
						sb.append(add + Utils.filter(tara.getName()) + "\n\t"
								+ (int) minusl + add + "\t"
								+ sm.getStringR(R.string.ordonordertr) + "\n\t"
								+ (int) -(minusl - orderedTotal) + "\t"
								+ sm.getStringR(R.string.allowedtr) + "\n\t"
								+ (int) luba + "\tKl. atlikums \n\n");
					}
				}
				// Every packaging in taarad is marked as solved, reported or not, so the TARA loop
				// below skips it.
				solvedtaras.add(taraid);
			}

		}
		Iterator enu = ord.getOrderLines().iterator();
		while (enu.hasNext()) {
			OrderLine ll = (OrderLine) enu.next();
			if (ll.getProduct() == null || sm.tooted == null)
				continue;
			Product prod = sm.tooted.get(ll.getProduct());
			if (prod != null && prod.getGroup() != null
					&& prod.getGroup().equals("TARA")
					&& !solvedtaras.contains(ll.getProduct())) {

				if (ll.getAmount() < 0) {
					sb.append("" + Utils.filter(prod.getName().toString())
							+ "\n\t" + sm.getStringR(R.string.ordonordertr)
							+ ": " + ll.getAmount() + "\n" + "\t"
							+ sm.getStringR(R.string.allowedtr) + ": " + "0"
							+ "\n\n");
					solvedtaras.add(prod.getID());
				}
			}
		}

		// Text from either check sets hasWarning and opens the dialog.
		if (sb.toString().trim().length() > 0) {
			hasWarning = true;
			InfoDialog infoDlg = new InfoDialog(sm, false, false, null, false,
					false, false);
			infoDlg.setTitle(sm.getStringR(R.string.tarapr));
			infoDlg.ta.setText(sb.toString());
			infoDlg.remListBtn();

			try {

				infoDlg.show();
			} catch (Exception e) {
				// Mingid est androidi
			}
		}

		return hasWarning;
	}

	/**
	 * Lists products with a packaging deal that are returned (negative amount) in the order of a
	 * customer with a taraDeal code. The deal text depends on the code: Y, N and X each pick their
	 * own text, and any other code keeps the default. The list is shown in a warning dialog, and
	 * the method returns true when anything was listed.
	 */
	public static boolean showTaraDealWarning(String custid, SalesModule sm) {
		boolean hasWarning = false;
		Order ord = sm.getOrder().getOrderForCustomer(custid);
		Vector minuslines = ord.getMinusAmountLines();
		HashMap taarad = new HashMap();// Tarade nimekiri
		Customer cust = (Customer) sm.kliendid.get(custid);
		HashMap lubatud = new HashMap();
		StringBuffer sb = new StringBuffer();

		if (cust != null && cust.taraDeal != null) {
			Iterator enu = ord.getOrderLines().iterator();
			while (enu.hasNext()) {
				OrderLine ll = (OrderLine) enu.next();
				if (ll.getProduct() == null || sm.tooted == null)
					continue;
				Product prod = sm.tooted
						.get(ll.getProduct());
				if (prod != null && prod.taraDeal) {// taraDeal
					if (ll.getAmount() < 0) {
						String depositDeal = "\'NAV Dep. līgums\'";
						if (cust.taraDeal != null
								&& cust.taraDeal.equals("Y"))
							depositDeal = "\'Dep līg - autom. ar presi\'";
						if (cust.taraDeal != null
								&& cust.taraDeal.equals("N"))
							depositDeal = "\'Dep līg. - manuāli\'";

						if (cust.taraDeal != null
								&& cust.taraDeal.equals("X"))
							depositDeal = "\'Dep līg - autom. bez preses\'";
						sb.append(""
								+ Utils.filter(prod.getName().toString())
								+ "\n\t"
								+ sm.getStringR(R.string.ordonordertr)
								+ " "
								+ depositDeal);
					}
				}
			}
		}
		if (sb.toString().trim().length() > 0) {
			hasWarning = true;
			InfoDialog infoDlg = new InfoDialog(sm, false, false, null, false,
					false, false);
			infoDlg.setTitle(sm.getStringR(R.string.tarapr));
			infoDlg.ta.setText(sb.toString());
			infoDlg.remListBtn();

			try {

				infoDlg.show();
			} catch (Exception e) {
				// Mingid est androidi
			}
		}

		return hasWarning;
	}

	// Barkoodi naitamiseks
	public static void showBarcode(final Product prod, final SalesModule conc) {
		// Only products with an EAN get a dialog. Note devices or a screen scale above 1.5 get bar
		// size 5 instead of 3.
		if (prod.getEAN() != null) {
			float size = 3F;
			if (conc.isNote || conc.scale > 1.5) {
				size = 5F;
			}
			AndroidBarcodeView droid = new AndroidBarcodeView(conc, prod
					.getEAN(), size);
			AlertDialog.Builder builder = new AlertDialog.Builder(conc);

			builder.setTitle(conc.getStringR(R.string.ean));
			builder
					.setView(droid)
					.setCancelable(false)
					.setNegativeButton(conc.getStringR(R.string.ok),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									dialog.dismiss();
								}
							})

					.setPositiveButton("Copy EAN",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									ClipboardManager clipboard = (ClipboardManager) conc
											.getSystemService(Context.CLIPBOARD_SERVICE);
									// The clip's label and text are both the EAN.
									clipboard.setPrimaryClip(ClipData
											.newPlainText(prod.getEAN(), prod
													.getEAN()));
									conc.setStatus("Copied :" + prod.getEAN());
									dialog.dismiss();

								}
							});

			AlertDialog alertDialog = builder.create();

			// getButton returns the buttons only once the dialog is shown, so their text size is
			// set after show.
			alertDialog.show();
			alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE)
					.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
			alertDialog.getButton(DialogInterface.BUTTON_POSITIVE)
					.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);

		}
	}

	/**
	 * Decides whether a supervisor questionnaire with frequency freq should be shown for the
	 * selected customer: true unless it was filled in the current period. The fill time comes from
	 * superVisorFilledByID under customer ID plus question ID, and an entry under qid plus ONCE
	 * overrides it. CUSTOM and DAILY compare the day, WEEKLY the week number, ODD_WEEKS the week
	 * parity, MONTHLY the month and QUARTERLY the quarter, each within the same year. ONCE is
	 * never shown again once filled, and unknown freq values are always shown.
	 */
	public static boolean showQuest(String freq, String qid, SalesModule sm) {
		Calendar cal = Calendar.getInstance();
		int day = cal.get(Calendar.DAY_OF_MONTH);
		int month = cal.get(Calendar.MONTH); // 0....11
		int year = cal.get(Calendar.YEAR);
		int week = cal.get(Calendar.WEEK_OF_YEAR); // 1....52
		// ODD_WEEKS compares only parity, so weeks 3 and 5 count as the same period.
		boolean week1 = Utils.isEven(week);
		// Quarters map months 0-2 to 1, 3-5 to 2, 6-8 to 3 and 9-11 to 4.
		int quarter = 1;
		if (month == Calendar.APRIL || month == Calendar.MAY
				|| month == Calendar.JUNE) {
			quarter = 2;
		} else if (month == Calendar.JULY || month == Calendar.AUGUST
				|| month == Calendar.SEPTEMBER) {
			quarter = 3;
		} else if (month == Calendar.OCTOBER || month == Calendar.NOVEMBER
				|| month == Calendar.DECEMBER) {
			quarter = 4;
		}

		Calendar done = null;
		if (sm.superVisorFilledByID != null
				&& sm.superVisorFilledByID.get(
						"" + sm.getSelectedCustomer().getID() + qid) != null) {
			long filledMillis = Long.parseLong(""
					+ sm.superVisorFilledByID.get(
							"" + sm.getSelectedCustomer().getID() + qid));
			done = Calendar.getInstance();
			done.setTimeInMillis(filledMillis);
		}

		// Kontrollime Once
		if (sm.superVisorFilledByID != null
				&& sm.superVisorFilledByID.get(qid + "ONCE") != null) {
			long filledMillis = Long.parseLong(""
					+ sm.superVisorFilledByID.get(qid + "ONCE"));
			done = Calendar.getInstance();
			done.setTimeInMillis(filledMillis);

		}

		if (done != null) {
			int monthdone = done.get(Calendar.MONTH); // 0....11
			int daydone = done.get(Calendar.DAY_OF_MONTH);
			int yeardone = done.get(Calendar.YEAR);

			int weekdone = done.get(Calendar.WEEK_OF_YEAR); // 1....52
			boolean weekdone1 = Utils.isEven(weekdone);
			int quarterdone = 1;
			if (monthdone == Calendar.APRIL || monthdone == Calendar.MAY
					|| monthdone == Calendar.JUNE) {
				quarterdone = 2;
			} else if (monthdone == Calendar.JULY || monthdone == Calendar.AUGUST
					|| monthdone == Calendar.SEPTEMBER) {
				quarterdone = 3;
			} else if (monthdone == Calendar.OCTOBER
					|| monthdone == Calendar.NOVEMBER
					|| monthdone == Calendar.DECEMBER) {
				quarterdone = 4;
			}

			if (freq.equals("CUSTOM") && daydone == day && monthdone == month
					&& year == yeardone)
				return false;

			if (freq.equals("ONCE"))
				return false;

			if (freq.equals("QUARTERLY") && quarterdone == quarter
					&& year == yeardone)
				return false;
			if (freq.equals("MONTHLY") && monthdone == month && year == yeardone)
				return false;
			if (freq.equals("DAILY") && daydone == day && monthdone == month
					&& year == yeardone)
				return false;
			if (freq.equals("WEEKLY") && weekdone == week && year == yeardone)
				return false;
			if (freq.equals("ODD_WEEKS") && weekdone1 == week1
					&& year == yeardone)
				return false;
		}

		return true;

	}

	public static void showWholeRouteTransa(SalesModule sm, String routing) {
		int count = 0;
		String urladd = null;
		String urlnew = null;
		String urlvahe = "";
		ArrayList tradarr = new ArrayList();
		StringTokenizer st = new StringTokenizer(routing, ";");
		Location lastLoc = null;
		while (st.hasMoreTokens()) {
			String sis = st.nextToken();
			sis = sis.substring(sis.indexOf("@") + 1);
			boolean notlast = st.hasMoreTokens();
			// jo is always created, so every token counts as a stop.
			Location jo = new Location("");
			{
				double latitude = 0;
				double longitude = 0;
				try {
					latitude = Double.parseDouble(sis.substring(0, sis
							.indexOf(":")));
					longitude = Double
							.parseDouble(sis.substring(sis.indexOf(":") + 1));
				} catch (Exception ee) {
				}
				jo.setLatitude(latitude);
				jo.setLongitude(longitude);
			}
			if (jo != null) {
				count++;
				lastLoc = jo;
				if (urladd == null) {
					urlnew = ("saddr=" + jo.getLatitude() + ","
							+ jo.getLongitude());
					urladd = "/" + jo.getLatitude() + "," + jo.getLongitude();
					continue;
				}
				if (notlast) {
					urlvahe += ("+to:" + jo.getLatitude() + ","
							+ jo.getLongitude());
					urladd += ("/" + jo.getLatitude() + "," + jo.getLongitude());
					continue;
				}

				urlnew += ("&daddr=" + jo.getLatitude() + ","
						+ jo.getLongitude() + urlvahe);
				urladd += ("/@" + jo.getLatitude() + "," + jo.getLongitude() + ",15z");

			}
		}
		if (urladd != null) {
			if (count == 1) {
				Utils.navigateTo(lastLoc, sm);
			} else {
				String uri = "https://www.google.com/maps/dir"+urladd;

				System.out.println("uri " + uri);
				Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
						Uri.parse(uri));
				// The maps app is targeted directly. If it is not installed, a plain VIEW intent
				// lets any app open the URL, and a toast appears if none can.
				intent.setClassName("com.google.android.apps.maps",
						"com.google.android.maps.MapsActivity");
				try {
					sm.startActivity(intent);
				} catch (ActivityNotFoundException ex) {
					try {
						Intent unrestrictedIntent = new Intent(
								Intent.ACTION_VIEW, Uri.parse(uri));
						sm.startActivity(unrestrictedIntent);
					} catch (ActivityNotFoundException innerEx) {
						Toast.makeText(sm, "Please install a maps application",
								Toast.LENGTH_LONG).show();
					}
				}

			}

		} else {
			sm.setStatus(R.string.missing);
		}

	}

	/**
	 * Lists one entry per customer and offer date with that date's number of offer lines. Keys are
	 * date string plus customer name in a TreeMap, and the sorted keys are reversed, so with
	 * year-first dates later dates come first.
	 */
	public static void showOfferList(SalesModule sm) {
		InfoDialog id = new InfoDialog(sm, false, false, null, false, false,
				false);
		id.setTitle(R.string.offer);
		DateFormat fmt;
		fmt = new SimpleDateFormat("yyyy-mm-dd");
		TreeMap datax = new TreeMap();
		for (Iterator enumer = sm.customerPointer.iterator(); enumer.hasNext();) {
			Customer cust = (Customer) sm.kliendid.get((String) enumer.next());
			if (cust.getOfferProducts() != null
					&& cust.getOfferProducts().size() > 0) {
				// datesSize counts offer lines per date, e.g. three lines with the same date give
				// 3.
				HashMap datesSize = new HashMap();
				for (int i = 0; i < cust.getOfferProducts().size(); i++) {
					String dd = ((CustProd) cust.getOfferProducts().get(i))
							.getLastDate();
					if (datesSize.get(dd) != null)
						datesSize.put(dd, (Integer) datesSize.get(dd) + 1);
					else
						datesSize.put(dd, 1);
				}

				for (int i = 0; i < cust.getOfferProducts().size(); i++) {
					String dd = ((CustProd) cust.getOfferProducts().get(i))
							.getLastDate();
					Date lastDate = new Date();

					try {
						lastDate = fmt.parse(dd);
					} catch (ParseException e) {
						e.printStackTrace();
					}
					String mills = "" + lastDate.getTime();
					while (mills.length() < 13) {
						mills = "0" + mills;
					}
					if (datax.get(dd + cust.getName()) == null)
						datax.put(dd + cust.getName(), cust.getName() + " "
								+ "\n" + sm.getString(R.string.date) + " : "
								+ dd + " " + sm.getString(R.string.lines) + " "
								+ datesSize.get(dd) + '\n');
				}
			}
		}
		List<String> reversedKeys = new ArrayList(datax.keySet());
		Collections.reverse(reversedKeys);
		for (Object key : reversedKeys) {
			id.addLine(datax.get(key) + "\n");
		}

		// An empty list shows the missing-list text instead.
		if (id.getTa().getText() != null
				&& id.getTa().getText().toString().trim().length() == 0) {
			id.addLine("\n" + sm.getString(R.string.missinglist));
		}

		id.remListBtn();
		try {

			id.show();
		} catch (Exception e) {
			// Mingid est androidi
		}
	}

	/**
	 * Groups customers by the English month names of their menu check timestamps and lists the
	 * current month, then the next month, then the remaining months. The TreeMap orders month
	 * names alphabetically, not by calendar, and the same month of different years shares one
	 * entry.
	 */
	public static void showMenuCheckReport(SalesModule sm) {
		InfoDialog id = new InfoDialog(sm, false, false, null, false, false,
				false);
		id.setTitle(R.string.menucheck);
		Iterator enumer = sm.customerPointer.iterator();
		Calendar now = Calendar.getInstance();
		TreeMap ms = new TreeMap();
		SimpleDateFormat format = new SimpleDateFormat("MMMM", new Locale("en",
				"US"));
		while (enumer.hasNext()) {
			Customer cust = (Customer) sm.kliendid.get((String) enumer.next());
			if (cust.menuCheck != null) {
				for (Long ll : cust.menuCheck) {
					Calendar dd = Calendar.getInstance();
					dd.setTimeInMillis(ll);
					String mon = format.format(dd.getTime());
					String nimed = (String) ms.get(mon);
					if (nimed == null)
						nimed = "";
					nimed = nimed + "\n    " + cust.getName();
					ms.put(mon, nimed);
				}
			}
		}
		String mon = format.format(now.getTime());
		// now moves one month forward after the current month's name is taken, e.g. December gives
		// January.
		now.add(Calendar.MONTH, 1);
		String mon1 = format.format(now.getTime());

		if (ms.size() > 0) {
			if (ms.get(mon) != null) {
				String text = (String) ms.get(mon);
				id.addLine("\nCurrent month " + mon + " :" + text + "\n");
			}
			if (ms.get(mon1) != null) {
				String text = (String) ms.get(mon1);
				id.addLine("\nNext month " + mon1 + " :" + text + "\n");

			}
			for (Iterator itera = ms.keySet().iterator(); itera.hasNext();) {
				String mm = (String) itera.next();
				String text = (String) ms.get(mm);
				if (text == null || mm.equals(mon) || mm.equals(mon1))
					continue;
				id.addLine("\n" + mm + ":" + text + "\n");
			}
		}

		id.remListBtn();
		try {
			id.show();
		} catch (Exception e) {
			// Mingid est androidi
		}
	}

	// Shows generated docs
	public static void showGenDocs(SalesModule sm) {
		// Lists generated documents in docs/gen with the G_ prefix and opens the chosen one
		// through FileOpenListener. A missing or empty folder shows nothing at all.
		File mPath = new File(sm.appDir + "//docs//gen//");
		if (mPath.exists()) {
			if (mPath.list().length > 0) {
				FileDialog fileDialog = new FileDialog(sm, mPath, "G_", null,
						null, sm.getString(R.string.docs), false, null, null,
						true, 0, false);
				if (fileDialog.hasFiles()) {
					fileDialog.addFileListener(new FileOpenListener(fileDialog,
							sm));
					fileDialog.showDialog();
				} else
					sm.setStatus(sm.getString(R.string.info) + " "
							+ sm.getString(R.string.missing));
			}
		}
	}


	/**
	 * Lists files in docs matching id, km and ar for the customer and opens a selected file by
	 * extension. Office, text and PDF files go through Utils.launchIntent. Video, audio, HTML and
	 * images go through a VIEW intent with a MIME type. Any other file only gets Not Supported in
	 * the status line.
	 */
	public static void showCustomerDocs(String id, String km,
			String ar, String name, String infoText,
			final SalesModule sm) {
		File mPath = new File(sm.appDir + "//docs//");
		if (mPath.exists()) {
			if (mPath.list().length > 0) {
				FileDialog fileDialog = new FileDialog(sm, mPath, id, km, ar,
						"DOC-s :" + name, false, infoText, null, false,
						0, false);

				if (fileDialog.hasFiles()) {

					fileDialog.addFileListener(new FileDialog.FileSelectedListener() {
						public void fileSelected(File file) {
							final String fileName = file.getName();
							if (fileName.toLowerCase().endsWith(".doc")
									|| fileName.toLowerCase().endsWith(".docx")) {
								Utils.launchIntent("Doc", file, sm);
							} else if (fileName.toLowerCase().endsWith(".xls")
									|| fileName.toLowerCase().endsWith(".xlsx")) {
								Utils.launchIntent("Excel", file, sm);
							} else if (fileName.toLowerCase().endsWith(".ppt")
									|| fileName.toLowerCase().endsWith(".pptx")) {
								Utils.launchIntent("PP", file, sm);
							} else if (fileName.toLowerCase().endsWith(".txt")) {
								Utils.launchIntent("Text", file, sm);
							} else if (fileName.toLowerCase().endsWith(".mp4")) {
								Intent intent = new Intent(
										android.content.Intent.ACTION_VIEW);
								intent.setDataAndType(Uri.fromFile(file),
										"video/mp4");
								intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								try {
									sm.startActivity(intent);
								} catch (ActivityNotFoundException e) {
									sm.setStatus("No Application Available to View VIDEO");
								}
							} else if (fileName.toLowerCase().endsWith(".mp3")) {
								Intent intent = new Intent(
										android.content.Intent.ACTION_VIEW);
								intent.setDataAndType(Uri.fromFile(file),
										"audio/*");
								intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								try {
									sm.startActivity(intent);
								} catch (ActivityNotFoundException e) {
									sm.setStatus("No Application Available to Listen Audio");
								}
							} else if (fileName.toLowerCase().endsWith(".htm")
									|| fileName.toLowerCase().endsWith(".html")) {
								Intent intent = new Intent(
										android.content.Intent.ACTION_VIEW);
								intent.setDataAndType(Uri.fromFile(file),
										"text/*");
								intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								try {
									sm.startActivity(intent);
								} catch (ActivityNotFoundException e) {
									sm.setStatus("No Application Available to View HTML");
								}
							} else if (fileName.toLowerCase().endsWith(".pdf")) {
								Utils.launchIntent("PDF", file, sm);
							} else if (fileName.toLowerCase().endsWith(".jpg")
									|| fileName.toLowerCase().endsWith(".JPG")
									|| fileName.toLowerCase().endsWith(".jpeg")
									|| fileName.toLowerCase().endsWith(".tif")
									|| fileName.toLowerCase().endsWith(".gif")
									|| fileName.toLowerCase().endsWith(".bmp")
									|| fileName.toLowerCase().endsWith(".png")) {
								Intent intent = new Intent(
										android.content.Intent.ACTION_VIEW);
								// Every listed image extension is sent with the image/jpeg type.
								intent.setDataAndType(Uri.fromFile(file),
										"image/jpeg");
								intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								try {
									sm.startActivity(intent);
								} catch (ActivityNotFoundException e) {
									sm.setStatus("No Application Available to View JPG");
								}
							} else {
								sm.setStatus("Not Supported");
							}

						}
					});

					fileDialog.showDialog();
				} else {
					sm.setStatus(sm.getString(R.string.info) + " "
							+ sm.getString(R.string.missing));
				}
			}
		}
	}
	
	public static void showTaraDialog(String mess, Customer cust, SalesModule sm) {
		TextDialog td = new TextDialog(sm, false, false, false, mess, 0, false, true, false);
		td.setTitle(sm.getStringR(R.string.tara));
		td.remInfo();
		td.setCustomer(cust);
		try {
			td.show();
		} catch (Exception e) {
		}
	}
	
	public static void showDocStatus(SalesModule sm) {
		DocStatusDialog dia = new DocStatusDialog(sm);
		try {
			dia.show();
		} catch (Exception e) {
		}
	}
	
	/**
	 * Creates the customer campaign dialog, keeps it in sm.cCcamp and clicks its sort button right
	 * after showing, so the list opens sorted.
	 */
	public static void showCustCamp(SalesModule sm) {
		sm.cCcamp = new CustCampDialog(sm);
		try {
			sm.cCcamp.show();
			sm.cCcamp.sortBtn.performClick();
		} catch (Exception e) {
		}
	}

	// Builds today's milk loading list from the history files and shows it as HTML
	public static void showMilkPolice(final SalesModule sm) {
		
			// Each history file modified inside today's window is read. Single-line histories of
			// customers in customerPointer with a positive amount become table rows, and the
			// totals and the sample count go into the footer. The HTML is shown in a WebView,
			// while ta and temptext keep it for sending.
			InfoDialog infoDlg = new InfoDialog(sm, false,
					false, null, false, false, false);
		infoDlg.setTitle(sm.getString(R.string.loadinglist));
		infoDlg.remListBtn();
		infoDlg.addSendBtn3();
		
		sm.getNF().setMaximumFractionDigits(3);
		
		double totalkgs = 0;
		double totallitr = 0;
		int sampls = 0;
		
		String agname = sm.agentname;
		if (agname.startsWith("Vair.")) {
			agname = agname.substring(6);
		}
		// The car text starts as car data plus trailer from driverdata. It is replaced by the part
		// after the first pipe of the driverCarDoc entry for agent plus document number.
		String carPlate = sm.driverdata.get("cardata") + "("
				+ sm.driverdata.get("trailer") + ")";
		if (sm.driverCarDoc != null) {
			if (sm.driverCarDoc.get(sm.agent
					+ sm.driverdata.get("extDocNum")) != null) {
				String carInfo = "" + sm.driverCarDoc.get(sm.agent
						+ sm.driverdata.get("extDocNum"));
				carPlate = carInfo.substring(carInfo.indexOf("|") + 1);
			}
		}
		String sr = "Example Receiver, Example st. 2, LT-00000 Example Town";
		String zp = "AB \"Example Dairy\", Example st. 1, Example City";
		
		String receiver = zp;
		String carrier = zp;
		// The driversr agent property switches receiver and carrier to the second address, and the
		// sender stays the first.
		if ("driversr".equals(sm.mjProps.getProperty("agent"))) {
			receiver = sr;
			carrier = sr;
		}

		String add = "<p style=\"text-align: right;\">Nr.: "+sm.driverdata.get("extDocNum")+"</p>\r\n" +
				"<p style=\"text-align: right;\">Data: "+Utils.getDateDDkMMkYYYYStr(Calendar.getInstance(), 0)+"</p>" +
				"<p style=\"text-align: left;\"><strong>Siuntėjo pavadinimas, adresas:</strong></p>\r\n" +
				"<p style=\"text-align: left;\"><span style=\"text-decoration: underline;\">"+zp+
				"&nbsp; &nbsp; &nbsp; &nbsp; &nbsp; &nbsp; &nbsp; &nbsp; &nbsp;</span></p>\r\n" +
				"<p style=\"text-align: left;\"><strong>Gavėjo pavadinimas, adresas:</strong></p>\r\n" +
				"<p style=\"text-align: left;\"><span style=\"text-decoration: underline;\">"+receiver+
				"&nbsp; &nbsp; &nbsp; &nbsp; &nbsp; &nbsp; &nbsp; &nbsp; &nbsp;</span></p>\r\n" +
				"<p style=\"text-align: left;\"><strong>Vežėjo pavadinimas, adresas:</strong></p>\r\n" +
				"<p style=\"text-align: left;\"><span style=\"text-decoration: underline;\">"+carrier+
				"&nbsp; &nbsp; &nbsp; &nbsp; &nbsp; &nbsp; &nbsp; &nbsp; &nbsp;</span></p>\r\n" +
				"<p style=\"text-align: left;\"><strong>Transporto priemonės ir priekabos valst. Nr.:</strong></p>\r\n" +
				"<p style=\"text-align: left;\"><span style=\"text-decoration: underline;\">"+carPlate+
				"&nbsp; &nbsp; &nbsp; &nbsp; &nbsp; &nbsp; &nbsp; &nbsp; &nbsp;</span></p>" +
				"<p style=\"text-align: left;\"><strong>Vairuotojo vardas,pavardė:</strong></p>\r\n" +
				"<p style=\"text-align: left;\"><span style=\"text-decoration: underline;\">"+agname+
				"&nbsp; &nbsp; &nbsp; &nbsp; &nbsp; &nbsp; &nbsp; &nbsp; &nbsp;</span></p>" +
				"<p style=\"text-align: left;\"><span style=\"text-decoration: underline;\"><strong>Krovinys:</strong></span></p>\r\n" +
				"<table style=\"border-collapse: collapse; color: yellow; width: 100%; height: 66px;\" border=\"1\">\r\n<tbody>\r\n<tr style=\"height: 36px;\">\r\n" +
				"<td style=\"width: 50%; height: 36px; text-align: center;\">Surinkta iš tiekėjų</td>\r\n" +
				"<td style=\"width: 20%; height: 36px; text-align: center;\">Vienetų sk.(ltr)</td>\r\n" +
				"<td style=\"width: 15%; height: 36px; text-align: center;\">Vieneto neto(Kg)</td>\r\n" +
				"<td style=\"width: 15%; height: 36px; text-align: center;\">Kiekis(Kg)</td>\r\n" +
				"</tr>\r\n";
		File historyDir = new File(sm.getHistoryDir());
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.HOUR_OF_DAY, 0);
		// One day is 86,400,000 ms. With the calendar at local midnight, a file counts when its
		// lastModified lies strictly between midnight and the next midnight.
		long period = 24*60*60*1000L;
     	cal.set(Calendar.MINUTE, 0);
     	cal.set(Calendar.SECOND, 0);
     	cal.set(Calendar.MILLISECOND, 0);
     	HashSet <String>signas = new HashSet <String>();
			if (historyDir.isDirectory()) {
				String[] hisDirList = historyDir.list();
				Vector historyList = new Vector();
				long dat = cal.getTime().getTime();
				for (int x = 0; x < hisDirList.length; x++) {
					File khFile = new File(sm.getHistoryDir() + hisDirList[x]);
					if (khFile.lastModified() > dat
							&& khFile.lastModified() < dat + period) {
						try {
							historyList.addElement(Utils.readObject(khFile
									.getAbsolutePath(), sm.getHistoryDir()));

						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			
				TreeMap  tm = new TreeMap ();

				for (Enumeration enume = historyList.elements(); enume
						.hasMoreElements();) {
					try {
						History his = (History) enume.nextElement();
						if (sm.customerPointer.contains(his.getCustID())) {
							if (his.getLines().size() == 1) {
								OrderLine hl = (OrderLine)his.getLines().elementAt(0);
								String origdoc = (String)hl.getExtras().get("8");
								// The signature joins customer, product, amount and the source
								// extra, so a repeated history entry is counted once and does not
								// raise the totals.
								String sig = his.getCustID()+hl.getProduct()+hl.getAmount()+origdoc;
								if (!signas.contains(sig)) {
								String cuname = ((Customer)sm.kliendid.get(his.getCustID())).getName();
								if (cuname.length() > 50) {
									cuname = cuname.substring(0,50);
								}
								if (cuname.length() > 0 && hl.getAmount() > 0) {

									double amount = hl.getAmount();

									totalkgs += amount;
									// Amount is in kilograms and amount/koef in litres, with 1.028
									// used when the line has no source extra. Otherwise ko: and
									// sm: bracket the factor and sa: and ed: the sample count,
									// e.g. an extra containing ko:1.03sm: gives 1.03.
									double koef = 1.028;
									if (origdoc != null) {
										koef = Double.parseDouble(origdoc.substring(origdoc.indexOf("ko:")+3,origdoc.indexOf("sm:")));
										try {
										Double sample = Double.parseDouble(origdoc.substring(origdoc.indexOf("sa:")+3,origdoc.indexOf("ed:")));
										if (sample != null) {
										sampls += sample;
										}
										} catch (Exception e) {}
									}
									totallitr += amount/koef;
									
									// The litre column is truncated after adding 0.01, so a result
									// just below a whole number rounds up, e.g. 1028 kg / 1.028 =
									// 1000 litres.
									add += "<tr style=\"height: 30px;\">\r\n" +
											"<td style=\"width: 50%; height: 18px;\">"+TextUtils.htmlEncode(cuname)+
											"</td>\r\n" +
											"<td style=\"width: 20%; height: 18px; text-align: center;\"><strong>"+(int)(amount/koef+0.01)+
											"\t</strong></td>\r\n" +
											"<td style=\"width: 15%; height: 18px; text-align: center;\"><strong>"+sm.getNF().format(koef)+
											"</strong></td>\r\n" +
											"<td style=\"width: 15%; height: 18px; text-align: center;\"><strong>"+Utils.Round((float)amount, 2)+
											"</strong></td>\r\n" +
											"</tr>\r\n";
									signas.add(sig);
									
								}
							}
							}
						}
					} catch (Exception e) {
					}
				}
			}
			String samm = "";
			if (sampls > 0 ){
				samm = ""+sampls;
			}
			
			add += "</tbody></table>" + 
					"<table  style=\"height: 30px; color: yellow; width: 30%; border-collapse: collapse; float: right;\" border=\"1\">\r\n" +
					"<tbody>\r\n"+
					"<tr>\r\n" + 
					"<td style=\"width: 50%; text-align: center;\"><strong>Viso:"+"</strong></td>\r\n" +
					"<td style=\"width: 50%;text-align: center;\"><strong>"+(int)(totalkgs+0.01)+" kg.</strong></td>\r\n" +
					"</tr>\r\n"+
					"</tbody>\r\n"+
					"</table>\r\n" +
					"<p style=\"text-align: left;\"><strong>Pastaba:</strong></p>\r\n";
			// The sample paragraph appears only when at least one sample was counted.
			if (samm.length() > 0 ){
				add += "<p style=\"text-align: left;\">Surinkta pieno mėginių : "+samm+"</p>" ;
			}
			
					
			infoDlg.ta.setText(Html.fromHtml(add, Html.FROM_HTML_MODE_LEGACY));			

		
			WebView myWebView = new WebView(sm);
			
				String html = add;
				String mime = "text/html";
				String encoding = "utf-8";
				
				myWebView.getSettings().setJavaScriptEnabled(true );
				myWebView.loadDataWithBaseURL(null, html, mime, encoding, null);
				myWebView.setBackgroundColor(Color.TRANSPARENT);
		        myWebView.setWebViewClient(new WebViewClient() {
		            @Override
		            public void onPageFinished(WebView view, String url) {
		                view.loadUrl("javascript:document.body.style.setProperty(\"color\", \"yellow\");");
		            }
		        });
			
			infoDlg.centerPanel.removeAllViews();
			infoDlg.centerPanel.addView(myWebView);
			
			infoDlg.temptext = add;
			
			infoDlg.show();
	}

	/**
	 * Shows customers that another manager also routes, read from drouting.json. It runs only when
	 * showDouble.routing is true, drmemohash.obj has no entry for today and call-center mode is
	 * off. Each entry becomes a Product used as a display row, with the customer's name and
	 * back-payment info of Visit or Call plus the other manager.
	 */
	public static void showDoubleRouting(final SalesModule sm) {
		String active = sm.mjProps.getProperty("showDouble.routing");
		boolean ok = true;
		try {
			HashMap drhash = (HashMap)Utils.readObject(sm.getDirIn()+"drmemohash.obj");
			if (drhash != null) {
				// The memo map is keyed by today's date as Utils.getDateDDkMMkYYYYStr formats it,
				// and any entry for today suppresses the dialog.
				if (drhash.get(Utils.getDateDDkMMkYYYYStr(new Date(), 0)) != null) {
					ok = false;
				}
			}
		} catch (Exception e) {e.printStackTrace();}
		if (sm.isCallCenterMode())
			ok = false;
		if (active != null && active.trim().equals("true") && ok) {
		ArrayList routingList = new ArrayList();
		JSONParser parser = new JSONParser();
		try {          
			Object obj = parser.parse(Utils.readFile(new File(sm.tempdir+"drouting.json"), null));
			JSONArray routingArray = (JSONArray) obj;

			Iterator<JSONObject> iterator = routingArray.iterator();
			while (iterator.hasNext()) {
				JSONObject routingEntry = iterator.next();    
				String customerId = (String) routingEntry.get("customer");
				String mana = (String)routingEntry.get("manager");

				String weeks = routingEntry.get("weeks").toString();

				String vis = "Visit";
				if (weeks.contains("Call")) {
					vis = "Call";
				}
				Product p = new Product(customerId);
				p.isTextInfo();
				// Only known customers whose routing manager differs from the current agent are
				// listed. A parse error keeps the rows read so far.
				if (sm.kliendid.get(customerId) != null)
					if (!mana.equals(sm.agent)) {
						p.setName(((Customer)sm.kliendid.get(customerId)).getName());
						p.setBackPaymentInfo(vis + " : " + mana);
						routingList.add(p);
					}				

			}

		} catch(Exception e) {
			e.printStackTrace();
		}
		if (routingList.size() > 0) {
		DoubleRoutingDialog drd = new DoubleRoutingDialog(sm, routingList);
		try {
			drd.show();
		} catch (Exception e) {}
		}
		}

	}


	
	/**
	 * Shows the start-of-day figures from sm.props in a StartInfo dialog, then the general
	 * messages, then all campaigns when camp.showall is true, and finally the double routing
	 * check. Each numeric property present is trimmed and parsed, so it must hold a number.
	 */
	public static void showStartInfo(final SalesModule sm) {
		// loadProps runs once to test whether props exist and again inside the block, so the
		// figures are always read fresh.
		if (sm.props == null) sm.props = sm.loadProps();
		if (sm.props != null) {
			sm.props = sm.loadProps();

			boolean hasValues = false;
			StartInfo si = new StartInfo(sm);
			File valuesFile = new File(sm.getDirIn()+"values.txt");
			if (valuesFile.exists()) {
				Calendar cal = Calendar.getInstance();
				// The date is read from the file's timestamp in the local time zone.
				cal.setTime(new Date(valuesFile.lastModified()));
				// The month from Calendar is 0-based, hence the +1 in the day-month-year line.
				si.addLine(sm.getStringR(R.string.by)+" "+cal.get(Calendar.DAY_OF_MONTH)+"-"+
						(cal.get(Calendar.MONTH)+1)+"-"+
				cal.get(Calendar.YEAR));
				
				
			}
			String s = sm.props.getProperty("salary");
			if ( s != null) { 
				hasValues = true;
				si.addLine(sm.getStringR(R.string.salary)+" "+
					sm.cfsum.format(Double.valueOf(s.trim()).doubleValue()));
			}
			s = sm.props.getProperty("sales");
			if ( s != null) { 
				hasValues = true;
				si.addLine(sm.getStringR(R.string.sales)+" "+
					sm.cfsum.format(Double.valueOf(s.trim()).doubleValue()));
			}
			s = sm.props.getProperty("profit");
			if ( s != null) { 
				hasValues = true;
				si.addLine(sm.getStringR(R.string.profit)+" "+
					sm.cfsum.format(Double.valueOf(s.trim()).doubleValue()));
			}
			s = sm.props.getProperty("sales3");
			if ( s != null) { 
				hasValues = true;
				si.addLine(sm.getStringR(R.string.sales3)+" "+	
					Double.valueOf(s.trim()).doubleValue()+" plokki");
			}
			s = sm.props.getProperty("saleskg");
			
			if ( s != null) { 
				hasValues = true;
				si.addLine(sm.getStringR(R.string.sales)+" "+
					Double.valueOf(s.trim()).doubleValue()+" kg");
			}
			s = sm.props.getProperty("sales4");
			if ( s != null) { 
				hasValues = true;
				si.addLine(sm.getStringR(R.string.sales4)+" "+
					sm.cfsum.format(Double.valueOf(s.trim()).doubleValue()));
			}
			
			s = sm.props.getProperty("toit");
			if ( s != null) { 
				hasValues = true;
				si.addLine(sm.getStringR(R.string.food)+" "+
					sm.cfsum.format(Double.valueOf(s.trim()).doubleValue()));
			}
			s = sm.props.getProperty("promo1");
			if ( s != null) { 
				hasValues = true;
				si.addLine(sm.getStringR(R.string.promo1)+":  "+
					Double.valueOf(s.trim()).doubleValue());
			}
			s = sm.props.getProperty("salesbonus");
			if ( s != null) { 
				hasValues = true;
				si.addLine(sm.getStringR(R.string.salesbonus)+":  "+
					Double.valueOf(s.trim()).doubleValue());
			}
			s = sm.props.getProperty("promo2");
			if ( s != null) { 
				hasValues = true;
				si.addLine(sm.getStringR(R.string.promo2)+":  "+
					Double.valueOf(s.trim()).doubleValue());
			}
			s = sm.props.getProperty("promo3");
			if ( s != null) { 
				hasValues = true;
				si.addLine(sm.getStringR(R.string.promo3)+":  "+
					Double.valueOf(s.trim()).doubleValue());
			}
			
			s = sm.props.getProperty("alko");
			if ( s != null) { 
				hasValues = true;
				si.addLine(sm.getStringR(R.string.spirit)+" "+
					sm.cfsum.format(Double.valueOf(s.trim()).doubleValue()));
			}
			s = sm.props.getProperty("baar");
			if ( s != null) { 
				hasValues = true;
				si.addLine(sm.getStringR(R.string.baar)+" "+
					sm.cfsum.format(Double.valueOf(s.trim()).doubleValue()));
			}
			s = sm.props.getProperty("pood");
			if ( s != null) { 
				hasValues = true;
				si.addLine(sm.getStringR(R.string.pood)+" "+
					sm.cfsum.format(Double.valueOf(s.trim()).doubleValue()));
			}
			
			s = sm.props.getProperty("volume");
			if ( s != null) { 
				hasValues = true;
				// Volume is shown as stored, not parsed, with kg for Latvian and the localised
				// litre word otherwise.
				if (sm.lang.equals("latvian")) si.addLine(sm.getStringR(R.string.volume)+" "+
						s.trim()+" kg."); 
				else si.addLine(sm.getStringR(R.string.volume)+" "+
						s.trim() +" "+sm.getStringR(R.string.liiter));
				
			}
			s = sm.props.getProperty("percent");
			if ( s != null) { 
				hasValues = true;
				si.addLine(sm.getStringR(R.string.plandone)+": "+
				s+"%");
			}
			s = sm.props.getProperty("budget");
			if ( s != null) { 
				hasValues = true;
				si.addLine(sm.getStringR(R.string.budget)+" "+
					sm.cfsum.format(Double.valueOf(s.trim()).doubleValue()));
			}
			s = sm.props.getProperty("percent1");
			if ( s != null) { 
				hasValues = true;
				si.addLine(sm.getStringR(R.string.plandone)+" 1 : "+
					s+"%");
			}
			s = sm.props.getProperty("budget1");
			if ( s != null) { 
				hasValues = true;
				si.addLine(sm.getStringR(R.string.budget)+" 1  "+
					sm.cfsum.format(Double.valueOf(s.trim()).doubleValue()));
			}
			s = sm.props.getProperty("percent2");
			if ( s != null) { 
				hasValues = true;
				si.addLine(sm.getStringR(R.string.plandone)+" 2 : "+
					s+"%");
			}
			s = sm.props.getProperty("budget2");
			if ( s != null) { 
				hasValues = true;
				si.addLine(sm.getStringR(R.string.budget)+" 2  "+
					sm.cfsum.format(Double.valueOf(s.trim()).doubleValue()));
			}
			
			s = sm.props.getProperty("info");
			if ( s != null) { 
				hasValues = true;
				si.addLineFlat(s);
			}
			s = sm.props.getProperty("info2");
			if ( s != null) { 
				hasValues = true;
				si.addLineFlat(Utils.deCode(s));
			}
			// The dialog appears only when at least one value was added and showStuff is on.
			if (hasValues) if (sm.showStuff) {
				try {
					si.show();
				} catch (Exception e) {}
			}
		}

		if (sm.genMessageInfo != null ){

			InfoDialog matrixView = new InfoDialog(sm, false, false, null, false, false, true);
			if (sm.isTablet) {
				
				matrixView.setTitle(Html.fromHtml("<big><big><big>("+
						sm.genMessageInfo.size()+") "+sm.getStringR(R.string.messages)+"</big></big></big>"));
				
			}
			else matrixView.setTitle("("+sm.genMessageInfo.size()+") "+
					sm.getStringR(R.string.messages));
			matrixView.remListBtn();
			matrixView.addCampinfo(sm.genMessageInfo, false, false);
			try {
				matrixView.show();
			} catch (Exception e) {}
			
			
		}
		
		
		if ("true".equals(sm.mjProps.getProperty("camp.showall"))) {
			if (sm.genCampInfo != null && sm.genCampInfo.size() > 0) {
				InfoDialog matrixView = new InfoDialog(sm, false, false, null, false, false, true);
				if (sm.isTablet) {
					
					matrixView.setTitle(Html.fromHtml("<big><big><big>("+sm.genCampInfo.size()+") "+sm.getStringR(R.string.action)+"</big></big></big>"));
					
				}
				else matrixView.setTitle("("+sm.genCampInfo.size()+") "+sm.getStringR(R.string.action));
				matrixView.remListBtn();
				matrixView.addCampinfo(sm.genCampInfo, true, false);
				try {
					matrixView.show();
				} catch (Exception e) {}
			}
		}
		
		
		
		showDoubleRouting(sm);
			
	}


	/**
	 * The same message dialog as in showStartInfo, on its own.
	 */
	public static void showGenMessages(final SalesModule sm) {
		
		if (sm.genMessageInfo != null ){

			InfoDialog matrixView = new InfoDialog(sm, false, false, null, false, false, true);
			if (sm.isTablet) {
				
				matrixView.setTitle(Html.fromHtml("<big><big><big>("+
						sm.genMessageInfo.size()+") "+sm.getStringR(R.string.messages)+"</big></big></big>"));
				
			}
			else matrixView.setTitle("("+sm.genMessageInfo.size()+") "+
					sm.getStringR(R.string.messages));
			matrixView.remListBtn();
			matrixView.addCampinfo(sm.genMessageInfo, false, false);
			try {
				matrixView.show();
			} catch (Exception e) {}
			
			
		}
		
	}
	
	/**
	 * Opens a gallery of history photos for the selected customer. A few accented letters in the
	 * customer ID are replaced by plain ones and slashes by dashes. File names are matched on
	 * agent-{id}- when useagent is true, or -{id}- otherwise, and the agent's length is passed
	 * along.
	 */
	public static void showCustomerPhotosDialog(boolean useagent, SalesModule cc) {
		File mPath = new File(cc.appDir
				+ "//images//history//");

		if (mPath.exists() && mPath.list().length > 0
				&& cc.getSelectedCustomer() != null) {
			String s = cc.agent;
			if (!useagent)
				s = "";
			String pilt = (String)cc.getSelectedCustomer().getID();
			if (pilt!=null){
				pilt = pilt.replaceAll("\ufffd", "S").replaceAll("\u00d0", "S")
							.replaceAll("\u00f5", "o").replaceAll("\u00e4", "a")
							.replaceAll("\u00fc", "u").replaceAll("\u00dc", "U")
							.replaceAll("\u00f5", "o").replaceAll("\u00d5", "O")
							.replaceAll("\u00d6", "O").replaceAll("\u00c4", "A")
							.replaceAll("/", "-");
			}

			FileDialog fileDialog = new FileDialog(cc, mPath,
					s + "-{" + pilt
							+ "}-", "xxxxxx", "yyyyyyy",
					cc.getStringR(R.string.foto) + " :"
							+ cc.getSelectedCustomer().getName(), false,
					"xxxxxxxx", null, false, s
							.length(), true);
			if (fileDialog.hasFiles()) {
				fileDialog
						.addFileListener(new FileDialog.FileSelectedListener() {
							@Override
							public void fileSelected(File file) {
								String fname = file.getName();

								if (fname.toLowerCase().endsWith(".jpg")
										|| fname.toLowerCase().endsWith(
												".JPG")
										|| fname.toLowerCase().endsWith(
												".jpeg")
										|| fname.toLowerCase().endsWith(
												".tif")
										|| fname.toLowerCase().endsWith(
												".gif")
										|| fname.toLowerCase().endsWith(
												".bmp")
										|| fname.toLowerCase().endsWith(
												".png")) {

									Intent intent = new Intent(
											android.content.Intent.ACTION_VIEW);
									intent.setDataAndType(Uri
											.fromFile(file),
											"image/jpeg");
									intent
											.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									try {
										cc
												.startActivity(intent);
									} catch (
											ActivityNotFoundException e) {
										cc
												.setStatus("No Application Available to View JPG");
									}
								} else
									cc.setStatus("Not Supported");
							}


						});
				fileDialog.showAllinGallery(null,
						null, false);

			} else {
				cc.setStatus(Utils.firstToUpperCase(cc
						.getString(R.string.foto))
						+ " " + cc.getString(R.string.missing).toLowerCase());
			}
		}

	}
	/**
	 * Collects product actions that apply to the current order and offers them in
	 * ActionPlusDialog. A line qualifies when its discount is under 0.01, its price equals the
	 * product price to two decimals, and its amount reaches the action's minimum, where 0 means no
	 * minimum.
	 */
	public static void showProdActiontoCurrentOrder(final SalesModule sm, final Order ord) {
		TreeMap byProduct = new TreeMap();
		
		for (Enumeration prodKeys = ord.getOrderLines().elements(); prodKeys
				.hasMoreElements();) {
			OrderLine ol = (OrderLine) prodKeys.nextElement();

			Product prod = sm.tooted.get(ol.getProduct());

			if (prod.getProdActions() != null && ol.getDiscount()<0.01) {
				Iterator i = prod.getProdActions().iterator();
				while (i.hasNext()) {
					ActionLine al = (ActionLine)i.next();

					if (Utils.Round((float)prod.getPrice(), 2) == Utils.Round((float)ol.getPrice(), 2)) {
						boolean goes = true;
						if (al.getAmount()!=0) if (ol.getAmount()< al.getAmount()) goes = false;
						if (goes) {
							ArrayList arr = new ArrayList();
							if (byProduct.get(prod.getID()) != null) {
								arr = (ArrayList)byProduct.get(prod.getID());
								ActionLine al1 = (ActionLine)arr.get(0);
								// A product's list restarts when a new action's minimum is above
								// the first kept one, e.g. minima 5, 10, 3 give [5], then [10],
								// then [10, 3].
								if (al1.getAmount()<al.getAmount()) arr = new ArrayList();
								arr.add(al);
							}
							else arr.add(al);
							
							byProduct.put(prod.getID(),arr);
						}
					}
				}
				
					

			}
		}
		if (byProduct.size()>0) {
			final ActionPlusDialog ap = new ActionPlusDialog(
				sm, byProduct, ord.getOrderLines());


			ap.show();
			// The buttons exist only after show. The third is disabled, and the second toggles
			// select all or none, flipping selall on each click.
			ap.getButton(AlertDialog.BUTTON1).setTextSize(TypedValue.COMPLEX_UNIT_DIP,22);
			ap.getButton(AlertDialog.BUTTON3).setTextSize(TypedValue.COMPLEX_UNIT_DIP,22);
			ap.getButton(AlertDialog.BUTTON2).setTextSize(TypedValue.COMPLEX_UNIT_DIP,22);
			
			ap.getButton(AlertDialog.BUTTON3).setEnabled(false);
			ap.getButton(AlertDialog.BUTTON2).setOnClickListener(
					
					new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (ap.selall ) {
						ap.selectAll(true);
						ap.selall = false;
					}
					else  {
						ap.selectAll(false);
						ap.selall = true;
					}
				}
			});
			 
		
			
			
		}
		

	}


/**
 * Shows one customer data block of the given type. The content is decoded with Utils.deCode and
 * split on pipes: the first token becomes the title, the customer name the first line, and the
 * rest indented lines. With nothing to show, only a status line appears.
 */
public static void showCustData(final SalesModule sm,final String type) {
	

		InfoDialog id = new InfoDialog(sm, false, false, null,
				false, false, false);

		Customer cust = (Customer) sm.kliendid
				.get(sm.custID);

		id.remListBtn();
		if ( cust.getDataVecInfo(type)!= null) {
			CustomerData cd = cust.getDataVecInfo(type);
			String cont = Utils.deCode(cd.getContent());
			StringTokenizer st = new StringTokenizer(cont, "|");
			boolean first = true;
			while (st.hasMoreTokens()) {
				if (first) {
					id.addLine(cust.getName());
					id.setTitle(st.nextToken());
					id.addLine("\n");
				} else {
					id.addLine("   " + st.nextToken()+ "\n");
				}
				first = false;
			}
		}
		if (id.getTa().getText() != null && id.getTa().getText().toString().trim().length() > 0) {
			try {
				id.show();
			} catch (Exception e) {}
		}
		else sm.setStatus(sm.getString(R.string.info) +" "+
				sm.getString(R.string.missing));

	
}

	

	
/**
 * Decides whether to ask for meter readings and shows MeterDialog. It asks on or after
 * askmeter.day of the month when metering.txt is missing or from an earlier month, unless the
 * info3 JSON has both elcollect and wacollect false. manual always asks. A file from this month
 * opens the history view as well.
 */
public static void showMeterDialog(final boolean manual,final SalesModule sm) {
	boolean goes = false;
	boolean warning = false;
	
	File meterFile = new File(sm.dirIn + "metering.txt");
	
	// askmeter.day must hold an integer for parseInt.
	int day = Integer.parseInt(sm.mjProps.getProperty("askmeter.day"));
	Calendar kalend = Calendar.getInstance();
	kalend.set(Calendar.DATE, day);
	kalend = Calendar.getInstance();
	System.out.println("metering0 "+manual);
	if (!meterFile.exists()) {
		if (kalend.get(Calendar.DATE)>= day) goes = true;
	} else {
		if (!Utils.isSameMonth(meterFile.lastModified())) {
			if (kalend.get(Calendar.DATE)>= day) goes = true;
		}
		if (Utils.isSameMonth(meterFile.lastModified())) {
			warning = true;
		}
		System.out.println("metering1 "+goes);
	}
	System.out.println("metering2 "+goes);
	JSONObject checkcollect = null;
	try {
		JSONParser parser = new JSONParser();
		if (sm.props.getProperty("info3") != null) {
			Object obj = parser.parse(sm.props
					.getProperty("info3"));

			checkcollect = (JSONObject) obj;
		}
	} catch (Exception e) {
		e.printStackTrace();
	}
	
	if (checkcollect != null) {
		// Both flags must be present in the info3 JSON as booleans for the unboxing to work.
		if (!(Boolean)checkcollect.get("elcollect") 
				&& !(Boolean)checkcollect.get("wacollect") ) {
			goes = false;
			
		}
		
	}
	if (manual) goes = true; 
		
	if (goes) {
		final MeterDialog mm = new MeterDialog(sm);
		// The buttons are fetched after show. BUTTON1 sends the email and BUTTON3 opens the
		// history, and their handlers replace the default ones, so a click does not close the
		// dialog.
		mm.show();
		mm.getButton(AlertDialog.BUTTON3).setTextSize(TypedValue.COMPLEX_UNIT_DIP,20);
		mm
		.getButton(AlertDialog.BUTTON2)
		.setTextSize(TypedValue.COMPLEX_UNIT_DIP,20);
		mm.getButton(AlertDialog.BUTTON1).setTextSize(TypedValue.COMPLEX_UNIT_DIP,20);
		
		if (warning) {
			
			mm.showHistory();
		}
		
		mm.getButton(AlertDialog.BUTTON1).setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				mm.sendEmail();				
				
			}
		});
		mm.getButton(AlertDialog.BUTTON3).setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				mm.showHistory();
			}
		});
	}
	
	
}

/**
 * Lists sent email reports in the order given by Utils.sortDateArrayList, and also groups the
 * decoded texts by day string for addDates. Keys of sentEmailReportMessages are Dates, and each
 * message goes both into the text and into its day's list.
 */
public static void showSentEmails(final SalesModule sm) {
	InfoDialog id = new InfoDialog(sm, false, false, null, false,
			true, false);
	
	id.remListBtn();
	id.setTitle(sm.getStringR(R.string.sentreport));
	ArrayList dates = new ArrayList();
	
	TreeMap<String, ArrayList> byDay = new TreeMap<String, ArrayList>();
	
	for (Iterator iter = sm.sentEmailReportMessages.keySet().iterator(); iter.hasNext();) {
        Date sentDate = (Date)iter.next(); 
        dates.add(sentDate);
           
    }	

	for (Iterator iter = Utils.sortDateArrayList(dates).iterator(); iter.hasNext();) {
		Date sentDate = (Date)iter.next();
		String dateStr = Utils.getDateDDkMMkYYYYStr(sentDate,0);
		
			id.addLine(Utils.deCode((String)sm.sentEmailReportMessages.get(sentDate)));
			id.addLine(sm.lineSep);
			ArrayList<String> byDateArr = new ArrayList<String>();
			if (byDay.get(dateStr) != null) {
					byDateArr = byDay.get(dateStr);
			}
			
			byDateArr.add(Utils.deCode((String)sm.sentEmailReportMessages.get(sentDate)));
			byDay.put(dateStr,byDateArr);	
		
	}
	id.addDates(byDay);
	
	
	if (sm.isTablet || sm.isNote) id.ta.setTextSize(sm.btnFS(14));
	else id.ta.setTextSize(sm.btnFS(16));
	
	
	
	try {
		id.show();
	} catch (Exception e) {}
}


	/**
	 * Lists the current stock of every product in allProds whose stock is neither 0 nor -1. In
	 * cash register or pilot mode each line gets a leading underscore run and the product is added
	 * to a loading document: PDF when invoice.driver is PDFInvoice2, HTML otherwise. The document
	 * is written when useloading is true.
	 */
	public static void showCurrentStock(SalesModule sm) {
		InfoDialog id =new InfoDialog(sm, true, false, null, false, false, false);
		id.remListBtn();
		if (sm.isPilot()) {
			id.addPrintBtn();
		}

		id.setTitle(sm.getStringR(R.string.dealerstocks));
		String name = sm.mjProps.getProperty("companyname");
		if (name != null) {
			id.addLine(name);
			id.addLine(sm.lineSep);
		}
		id.addLine(sm.getStringR(R.string.dealerstocks)+" "+Utils.cleanLitLatEst(sm.getAgentname()) + " " +
				sm.getDF().format(Calendar.getInstance().getTime())+" "+sm.getTF().format(Calendar.getInstance().getTime()));
		id.addLine(sm.lineSep);
		id.addLine(sm.lineSep);
		id.addLine(sm.lineSep);
		String invDriver = sm.mjProps.getProperty("invoice.driver");
		if (invDriver != null && invDriver.equals("PDFInvoice2")) {
			PDFLoading pl = new PDFLoading(sm);
			  for (int i=0;i<sm.allProds.size();i++) {
				  String code =sm.allProds.get(i);
				  Product prod = sm.tooted.get(code);
				  if (prod.getStock() != 0 && prod.getStock() != -1) {
					  if ((!sm.isCashRegisterMode()) && (!sm.isPilot())) {
						  id.addLine("["+sm.getNF().format(prod.getStock())+"] " + " " + Utils.filter(prod.getName().toString()));
						  id.addLine(sm.lineSep);
					  } else {
						  pl.addProduct(prod);
						  id.addLine("_____"+ "  " +"["+sm.getNF().format(prod.getStock())+"] "+"  " + Utils.filter(prod.getName().toString()));
						  id.addLine(sm.lineSep);
					  }
				  }
			  }
			  if ("true".equals(sm.mjProps.getProperty("useloading"))) {

				  try {
					  pl.write();
				  } catch (Exception e) {
					  e.printStackTrace();
				  }
			  }
		} else {
			HTMLLoading hl = new HTMLLoading(sm);
			for (int i=0;i<sm.allProds.size();i++) {
				String code =sm.allProds.get(i);
				Product prod = sm.tooted.get(code);
				if (prod.getStock() != 0 && prod.getStock() != -1) {
					if ((!sm.isCashRegisterMode()) && (!sm.isPilot())) {
						id.addLine("["+sm.getNF().format(prod.getStock())+"] " + " " + Utils.filter(prod.getName().toString()));
						id.addLine(sm.lineSep);
					} else {
						hl.addProduct(prod);
						id.addLine("_____"+ "  " +"["+sm.getNF().format(prod.getStock())+"] "+"  " + Utils.filter(prod.getName().toString()));
						id.addLine(sm.lineSep);
					}
				}
			}
			if ("true".equals(sm.mjProps.getProperty("useloading"))) {

				try {
					hl.write();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		if ("true".equals(sm.mjProps.getProperty("useloading"))) {
			id.setUseloading(true);
		}
		try {
			id.show();
		} catch (Exception e) {
		}
	}
	/**
	 * Downloads the agent's purchase report from dataurl plus sal, agent and report.txt on the
	 * calling thread. It rebuilds milkPurchHis (customer to entries) and milkPurchHisTime (date to
	 * entries). Each line holds customer;product;date;quantity with an optional day. A response of
	 * 10 characters or less leaves the previous maps unchanged.
	 */
	public static void showMilkPurchReport(SalesModule sm) {
		String urlStr = sm.mjProps.getProperty("dataurl");
		if (urlStr != null) {
		// The thread policy is relaxed to permit all, so the network call below is allowed on the
		// calling thread.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		  StrictMode.setThreadPolicy(policy); 
		HttpURLConnection con=null;
		try {
			URL urlst = new URL(urlStr+"sal"+sm.getAgent()+"report.txt");
			if (urlst.getProtocol().toLowerCase().equals("https")) {
				HttpsURLConnection https = (HttpsURLConnection) urlst.openConnection();
			    con = https;
			} else {
			  con = (HttpURLConnection) urlst.openConnection();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (con == null) {
			return;
		}
		// Connect and read timeouts of 3000 ms bound how long the caller waits.
		con.setConnectTimeout(3000);
		con.setReadTimeout(3000);
		InputStream is = null;
		try {
			is = con.getInputStream();
			ByteArrayOutputStream result = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			for (int length; (length = is.read(buffer)) != -1; ) {
				result.write(buffer, 0, length);
			}
			// The bytes are decoded with the module's encoding.
			String asi = result.toString(sm.encoding);
			if (asi.length() > 10) {
				Utils.saveToFile(sm.tempdir + "purchreport.txt", asi);
				sm.milkPurchHis = new HashMap<>();
				sm.milkPurchHisTime = new HashMap<>();
				BufferedReader in = null;
				in = new BufferedReader( new StringReader(asi));
				String line;
				while ((line = in.readLine()) != null) {
					StringTokenizer st= new StringTokenizer(line,";");
					   // The inner loop reads four or five tokens per pass, so extra fields on a
					   // line start another record. Too few tokens throw, which ends the parse
					   // while keeping the records already stored.
					   while (st.hasMoreTokens()) {
					    String klient = st.nextToken();
					    String toode = st.nextToken();
					    String kuup = st.nextToken();
					    double kogus = Double.parseDouble(st.nextToken());
					    String paev = "";
					    if (st.hasMoreTokens()) {
					    	paev = st.nextToken();
					    }
					    ArrayList list=new ArrayList();
					    if (sm.milkPurchHis.get(klient) != null) {
					    	list = (ArrayList)sm.milkPurchHis.get(klient);
					    }
					    Toode tt = new Toode(toode);
					    // The date is parsed with Utils.getCalXML, and the resulting Date is the
					    // key of milkPurchHisTime.
					    tt.time = Utils.getCalXML(kuup).getTime();
					    tt.ko = kogus;
					    tt.info = klient;
					    tt.ea = paev;
					    list.add(tt);
					    sm.milkPurchHis.put(klient,list);

					    ArrayList list2 = new ArrayList();
					    if (sm.milkPurchHisTime.get(tt.time) != null) {
					    	list2 = (ArrayList)sm.milkPurchHisTime.get(tt.time);
					    }
					    list2.add(tt);
					    sm.milkPurchHisTime.put(tt.time,list2);
					   }
				}
				in.close();	
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (Exception e) {
				}
			}
			// disconnect runs after failures too; con is not null here because of the early
			// return.
			con.disconnect();
		}
		}
	}


	/**
	 * Lists overdue contracts, one per customer name, with the content after its first pipe.
	 */
	public static void showContractReport(SalesModule sm) {
		if (sm.hasContractOverdueInfo && sm.contractOverdueInfo != null) {

			// Initialise the dialog box
			InfoDialog id =new InfoDialog(sm, false, false, null, false, false, false);
			id.remListBtn();
			id.setTitle(sm.getStringR(R.string.contract));	

			String custName = "";
			CustomerData cd;
			Iterator enumer = sm.contractOverdueInfo.keySet().iterator();
		    while(enumer.hasNext()) {
		    	  custName = (String)enumer.next();
		    	  cd = (CustomerData)sm.contractOverdueInfo.get(custName);
		    	  id.addLine(custName+" \n "+cd.getContent().substring(cd.getContent().indexOf("|")+1));
		    	  id.addLine(sm.lineSep);
		    	  id.addLine(sm.lineSep);
		    }
			if (sm.isTablet || sm.isNote) {
				id.ta.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
			} else {
				id.ta.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
			}

			// Now show the box
			try {
				id.show();
			} catch (Exception e) { }//ignored
		}
	}

	/**
	 * Shows the task list when it is allowed (not yet shown, or show forced) and either day mode
	 * with showStuff or showdebitreport is on. The customers listed depend on the mode. A selected
	 * agent gets its own customers, a manager gets all customers, and a selectable agent gets
	 * customers without a main agent or belonging to the selected or current agent. In every other
	 * case all customers are listed.
	 */
	public static void showTasks(boolean show, SalesModule sm) {
		if ((!sm.notshowtaskdia || show) && ((sm.useDay && sm.showStuff)
				|| "true".equals(sm.mjProps.getProperty("showdebitreport")))) {
			sm.tasklist =new TaskDialog(sm);
			if (sm.selectedAgent != null) {
				HashMap amap = new HashMap();
				Customer cust;
				Iterator enumer = sm.kliendid.values().iterator();
			    while(enumer.hasNext()) {
			    	  cust = (Customer)enumer.next();
			    	// A customer matches when it has the agent or its main agent text contains the
			    	// agent's ID.
			    	if (cust.hasAgent(sm.selectedAgent) ||
								(cust.getMainAgent() != null && cust.getMainAgent().contains(sm.selectedAgent.getId()))) {
			    			amap.put(cust.getID(),cust);
			    	}
			    }
				sm.tasklist.setList(amap,sm.sortedClients);
			} else if (sm.isManagerMode()) {
				sm.tasklist.setList(sm.kliendid,sm.sortedClients);
			} else if (sm.agentIsSelectable && sm.mjProps.getProperty("agent") != sm.agent) {
				HashMap amap = new HashMap();
				Customer cust;
				Iterator enumer = sm.kliendid.values().iterator();
			    while(enumer.hasNext()) {
			    	  cust = (Customer)enumer.next();
			    	if (cust.getMainAgent() == null || ((cust.getMainAgent() != null && sm.selectedAgent != null && cust.getMainAgent().contains(sm.selectedAgent.getId()))
								|| (cust.getMainAgent() != null && sm.agent != null && cust.getMainAgent().contains(sm.agent)))) {
			    			amap.put(cust.getID(),cust);
			    	}
			    }
				sm.tasklist.setList(amap,sm.sortedClients);
			} else {
				sm.tasklist.setList(sm.kliendid,sm.sortedClients);
			}
			sm.tasklist.showit();
		}

		// Mark the task dialog as shown so it is not shown again unless asked for
		sm.notshowtaskdia =true;
	}

	// Show dialog with the startup texts from starttext and starttext2, if there is any text
	public static void showStartText(SalesModule sm) {
		String promo = sm.props.getProperty("starttext");
		String promo2 = sm.props.getProperty("starttext2");
		InfoDialog id =new InfoDialog(sm, false, false, null, false, false, false);
		id.remListBtn();
		// The texts are decoded and pipes become line breaks. The dialog shows only when the
		// result is non-blank, so a set savetext property alone shows nothing.
		if (sm.mjProps.getProperty("savetext") != null || (promo != null && !promo.equals("")) || (promo2 != null && !promo2.equals(""))) {
			if (promo != null) {
				promo = Utils.deCode(promo).replace('|', '\n').replace('|', '\n').replace('|', '\n').replace('|', '\n');
				id.addLine(promo+"\n");
			}
			if (promo2 != null) {
				promo2 = Utils.deCode(promo2).replace('|', '\n').replace('|', '\n').replace('|', '\n').replace('|', '\n');
				id.addLine(promo2+"\n");
			}
		}
		if (id.getTa().getText() != null && id.getTa().getText().toString().trim().length() > 0) {
			  try {
				id.show();
			} catch (Exception e) { }//ignored
		}
	}
	
	 /**
	  * Creates the milk lab helper and stores it on sm.tml. For the driversr agent it asks for the
	  * unloading place: the positive button sets unLoadingTo to ZPL, and the negative button sets
	  * SRL and records the unloading time in milliseconds.
	  */
	 public static void showLabForm(SalesModule sm) {
		final TransaMilkLab tml = new TransaMilkLab(sm);
		sm.tml = tml;
		String ag = sm.mjProps.getProperty("agent");
		System.out.println("Milk System "+ ag+ " ");
		if ((ag.equals("driversr"))) {
			sm.tml.isSR = true;
			AlertDialog.Builder builder = new AlertDialog.Builder(sm);
			builder.setTitle("Pieno pristatymo vieta");
			// The dialog cannot be cancelled, so one of the two places must be chosen.
			builder.setCancelable(false).setPositiveButton("Tel\u0161iai", 
			        new DialogInterface.OnClickListener() {
			           @Override
			           public void onClick(DialogInterface dialog, int id) {
			        	   tml.unLoadingTo="ZPL";
			               dialog.dismiss();
			           }
			       }).setNegativeButton("\u0160ilut\u0117", 
			        		new DialogInterface.OnClickListener() {
				           @Override
				           public void onClick(DialogInterface dialog, int id) {
				        	   tml.unLoadingTo="SRL";
				               tml.unLoadingTime = Calendar.getInstance().getTimeInMillis();
				               dialog.dismiss();
				           }
			 
			});
			AlertDialog alertDialog = builder.create();
			try {
				alertDialog.show();
			} catch (Exception e) { }//ignored
			sm.alertButtonsToShape(alertDialog, 22, 0);
		}
	 }
	 
	/**
	 * Fills the table with the customer's Horeca investment status: a heading row, a header row
	 * with the period and two fulfilment columns, and one value row. The two values are coloured
	 * by the R, B and G codes in partii and ea. Without an investment status the border background
	 * is removed.
	 */
	public static void addCliinfoTableView2(final SalesModule sm,TableLayout table,Customer cust) {
		// A btnFS(20) result above 39 is capped at 26.
		int size = sm.btnFS(20);
		if (size > 39) { size = 26; }
		if (cust.horecaInvestStatus != null) {
			table.setBackgroundResource(R.layout.table_border);
			Toode toode = cust.horecaInvestStatus;
			TextView t0 = new TextView(sm);
			t0.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
			t0.setText(Utils.firstToUpperCase(sm.getString(R.string.period))+" "+toode.ni+"-"+toode.ssid);
			t0.setTextAlignment(17);
			t0.setPadding(10, 0, 0, 0);
			
       	 	TextView t1 = new TextView(sm);
       	 	t1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
       	 	t1.setText("CURRENT fulfill %");
       	 	t1.setTextAlignment(17);
       	 	TextView t2 = new TextView(sm);
       	 	t2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
       	 	t2.setText("AGR END fulfill %");
       	 	t2.setTextAlignment(17);
       	 TableRow tt = new TableRow(sm);
       	 tt.addView(t0);
       	 tt.addView(t1);
       	 tt.addView(t2);
       	 
     	 TableRow tt10 = new TableRow(sm);
     	 TextView t10 = new TextView(sm);
     	 t10.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
     	 t10.setText(sm.investIcon+" Investīcijas");
     	 t10.setTextAlignment(17);
     	 t10.setPadding(10, 0, 0, 0);
     	tt10.addView(t10);
     	table.addView(tt10);

     	 
	   table.setPadding(10, 10, 10, 10);
       table.addView(tt);

       TextView t0a = new TextView(sm);
       t0a.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
       t0a.setText(toode.info);
       t0a.setTextAlignment(View.TEXT_ALIGNMENT_GRAVITY);
       t0a.setPadding(10, 0, 0, 0);
  	 
  	 TextView t1a = new TextView(sm);
  	 t1a.setTextSize(size);
  	 t1a.setText(""+toode.ko);
  	 t1a.setTextAlignment(17);

  	 if (toode.partii.equals("R")) {
  		 t1a.setTextColor(Color.RED);
  	 }
  	 if (toode.partii.equals("B")) {
  		 t1a.setTextColor(Color.parseColor("#18aaf2"));
  	 }
  	 if (toode.partii.equals("G")) {
  		 t1a.setTextColor(Color.GREEN);
  	 }
  	 
  	 TextView t2a = new TextView(sm);
  	 t2a.setTextSize(size);
  	 t2a.setText(""+toode.seAm);
  	 t2a.setTextAlignment(17);
  	 
  	 if (toode.ea.equals("R")) {
  		 t2a.setTextColor(Color.RED);
  	 }
  	 if (toode.ea.equals("B")) {
  		 t2a.setTextColor(Color.parseColor("#18aaf2"));
  	 }
  	 if (toode.ea.equals("G")) {
  		 t2a.setTextColor(Color.GREEN);
  	 }
  	 
  	 TableRow tt1 = new TableRow(sm);
  	 tt1.addView(t0a);
  	 tt1.addView(t1a);
  	 tt1.addView(t2a);
  	 
  	 table.addView(tt1);
		} else {
			table.setBackgroundResource(0);
		}
	}
	 
	/**
	 * Fills the table with keg rows from cust.kegInfo, one row per entry with columns from ni, ko,
	 * seAm and ssid. The last column is coloured by the R, B and G code in ea. With no entries the
	 * border background is removed.
	 */
	public static void addCliinfoTableView(final SalesModule sm,TableLayout table,Customer cust) {
		int size = sm.btnFS(20);
		if (size > 39) { size = 26; }
   
		if (cust.kegInfo != null && cust.kegInfo.size() > 0) {
			table.setBackgroundResource(R.layout.table_border);
			TextView t0 = new TextView(sm);
       	 t0.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
       	 t0.setText(R.string.prodname);
       	 t0.setTextAlignment(17);
       	 t0.setPadding(10, 0, 0, 0);
       	 TextView t1 = new TextView(sm);
       	 t1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
       	 t1.setText("Atlikums");
       	 t1.setTextAlignment(17);
       	 TextView t2 = new TextView(sm);
       	 t2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
       	 t2.setText("Apgrozijums");
       	 t2.setTextAlignment(17);
       	 TextView t3 = new TextView(sm);
       	 t3.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
       	 t3.setText("Mucu sk. virs pard.");
       	 t3.setTextAlignment(17);
         TableRow tt = new TableRow(sm);
     	 TableRow tt10 = new TableRow(sm);
     	 TextView t10 = new TextView(sm);
     	 t10.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
     	 t10.setText("Mucu apgrozījums");
     	 t10.setTextAlignment(17);
     	 t10.setPadding(10, 0, 0, 0);
     	tt10.addView(t10);
     	table.addView(tt10);
       	 tt.addView(t0);
       	 tt.addView(t1);
       	 tt.addView(t2);
       	 tt.addView(t3);
      table.setPadding(10, 10, 10, 10);
      table.addView(tt);
      for (int i=0;i<cust.kegInfo.size();i++) {
    	   Toode toode = (Toode)cust.kegInfo.get(i);
 	 	 TextView t0a = new TextView(sm);
 	 	 t0a.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
 	 	 t0a.setText(toode.ni);
 	 	 t0a.setTextAlignment(17);
 	 	 t0a.setPadding(10, 0, 0, 0);
 	  	 
 	  	 TextView t1a = new TextView(sm);
 	  	 t1a.setTextSize(size);
 	  	 t1a.setText(""+toode.ko);
 	  	 t1a.setTextAlignment(17);
 	  	 
 	  	 TextView t2a = new TextView(sm);
 	  	 t2a.setTextSize(size);
 	  	 t2a.setText(""+toode.seAm);
 	  	 t2a.setTextAlignment(17);
 	  	 
 	  	 TextView t3a = new TextView(sm);
 	  	 t3a.setTextSize(size);
 	  	 t3a.setText(toode.ssid);
 	  	 t3a.setTextAlignment(17);
 	  	 
 	  	 if (toode.ea.equals("R")) {
 	  		 t3a.setTextColor(Color.RED);
 	  	 }
 	  	 if (toode.ea.equals("B")) {
 	  		 t3a.setTextColor(Color.parseColor("#18aaf2"));
 	  	 }
 	  	 if (toode.ea.equals("G")) {
 	  		 t3a.setTextColor(Color.GREEN);
 	  	 }
 	  	 
 	  	 TableRow tt1 = new TableRow(sm);
 	  	 tt1.addView(t0a);
 	  	 tt1.addView(t1a);
 	  	 tt1.addView(t2a);
 	  	 tt1.addView(t3a);
 	  	 
 	  	 table.addView(tt1);
       }
      
		} else {
			table.setBackgroundResource(0);
		}
	}

	// display as grouped by days by their names.
	public static void showPhotoListbyDates(final SalesModule sm) {
		// Shows history photos grouped by date and copies the files of the chosen date into the
		// images folder.
		LayoutInflater inflater = LayoutInflater.from(sm);
		View dialogView = inflater.inflate(R.layout.dialog_file_selector, null);

		ListView lvDates = dialogView.findViewById(R.id.lvDates);
		Button btnCopy = dialogView.findViewById(R.id.btnCopy);
		btnCopy.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);

		// Исходный список файлов
		File imageDir = new File(sm.appDir, "images/history");
		File imageDir2 = new File(sm.appDir, "images");
		File[] fileArray = imageDir.listFiles();
		List<File> files;
		if (fileArray != null) {
			files = Arrays.asList(fileArray);
		} else {
			files = new ArrayList<>();
		}

		// Группировка файлов по дате (yyyy-MM-dd)
		Map<String, List<File>> groupedByDate = new HashMap<>();
		
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
		SimpleDateFormat sdf2 = new SimpleDateFormat("yyMMdd", Locale.getDefault());
			sdf2.setLenient(false);
		for (File file : files) {
			
			Long fileTime = file.lastModified();
			// lets try to take time out of decoded file name
			String name = file.getName();
			// A file name with }- followed by six characters is parsed as yyMMdd with strict
			// parsing. When that fails, the modification time is kept.
			if (name.indexOf("}-") != -1) {
			String kuup = name.substring(name.indexOf("}-")+2,name.indexOf("}-")+8);
				try {
					fileTime = sdf2.parse(kuup).getTime();
				} catch(ParseException e) { e.printStackTrace(); }
			}
			String date = sdf.format(new Date(fileTime));

			if (!groupedByDate.containsKey(date)) {
				groupedByDate.put(date, new ArrayList<>());
			}
			groupedByDate.get(date).add(file);
		}

		// Список дат для отображения
		List<String> dates = new ArrayList<>(groupedByDate.keySet());
		// Dates in yyyy-MM-dd form sort chronologically as text, and each is shown with its file
		// count.
		Collections.sort(dates);

		List<String> displayDates = new ArrayList<>();
		for (String date : dates) {
			int count = groupedByDate.get(date).size();
			displayDates.add(date + " (" + count + ")");
		}

		// Адаптер для списка дат
		ArrayAdapter<String> adapter = new ArrayAdapter<>(
				sm,
				android.R.layout.simple_list_item_single_choice,
				displayDates
		);
		lvDates.setAdapter(adapter);

		// Пользователь выбирает дату
		final String[] selectedDate = new String[1];
		// selectedDate is a one-element array so the lambda can store the choice. position indexes
		// dates, whose order matches displayDates.
		lvDates.setOnItemClickListener((parent, view, position, id) -> {
			selectedDate[0] = dates.get(position); // Сохраняем выбранную дату
		});

		// Создаем диалог
		
				AlertDialog dialog = new AlertDialog.Builder(sm)
				.setView(dialogView)
				.setCancelable(true)
				.create();
		btnCopy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Nothing happens until a date is chosen. A failed copy is skipped, and the
				// message reports the successes out of the total.
				List<File> toCopy = groupedByDate.get(selectedDate[0]);
				if (toCopy == null) {
					return;
				}
				int cc = 0;
				for (File file : toCopy) {
					try {
						
						Utils.copyFile(file,imageDir2);
						cc++;
					} catch(Exception E) {}
				}
				Utils.alertMessage(sm, "Images copy " + cc + " of " + toCopy.size()+" success");
				dialog.dismiss();
			}
		});
		dialog.show();
		sm.alertButtonsToShape(dialog, 22, 0);
	}

	/**
	 * Shows the text from DataHelper.getSortimentChanges in an InfoDialog, and nothing when it
	 * returns null.
	 */
	public static void showSortimentChanges(final SalesModule sm, Customer cust) {
		// Read data
		String res = DataHelper.getSortimentChanges(sm);
		if (res != null) {
		
		// Initialise the dialog box
		InfoDialog id =new InfoDialog(sm, false, false, null, false, false, false);
		id.remListBtn();
		id.setTitle(sm.getStringR(R.string.sortchanges));
		
		// Add text to the dialog box
		id.ta.setText(res);
		
		// Now show the box
		id.show();
		}
	}
	
		
}
