package ee.velvonor.sm;

import android.app.AlertDialog;
import android.text.Html;
import android.util.SparseBooleanArray;
import android.view.Gravity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TableLayout;
import android.widget.TableRow;
import java.util.ArrayList;
import java.util.Vector;

/**
 * Class holds many dialog main dialog showers
 * 
 * 
 */
public class DialogShowers {

	public static void showDebtList(Customer cust, final SalesModule sm) {
		if (cust != null) {
			ArrayList<Debt> debits = new ArrayList<Debt>();
			int i;
			if(cust.getDebtObjects() != null && cust.getDebtObjects().size() > 0){
				if(sm.debts != null){
					// An exception in the lookup or cast ends the loop. Debts gathered before it
					// are kept.
					try{
						for(i = 0;i<cust.getDebtObjects().size(); i++){
							Debt debt = (Debt)sm.debts.get(cust.getDebtObjects().get(i));
							// A debt can be listed both as the customer's own and as a payer debt.
							// The contains check keeps one entry per object in the merged list.
							if(!debits.contains(debt)){
								debits.add(debt);
							}
						}
					}catch(Exception e){}
				}
			}
			// Debts where this customer is the payer join the same list. Ones already taken from
			// the customer's own debts are not added again.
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
			
			final ArrayList<Debt> debtObjs = Utils.sortDebt(debits);
			// Nothing is shown and no status is set unless one of these holds: debts were
			// collected, payments data exists, "creditmail" is set, or unknown-payer debts exist
			// for this customer's payer.
			if (debtObjs.size() > 0 || sm.paymentsHash != null || sm.mjProps.getProperty("creditmail") != null || 
					(sm.debtsByUnknownPayer != null && cust != null && cust.getPayer() != null && sm.debtsByUnknownPayer.get(cust.getPayer()) != null)) {
				final ListDialog listdia = new ListDialog(sm);
				listdia.setCust(cust);
				EditText ta = new EditText(sm);
				ta.setTextSize(sm.btnFS(14));

				ta.setGravity(Gravity.LEFT);
				ta.setWidth(sm.getWindowManager().getDefaultDisplay().getWidth());
				// Height is two thirds of the display, with integer division done first. For
				// example, 1280 / 3 = 426, times 2 = 852.
				ta.setHeight((sm.getWindowManager().getDefaultDisplay()
						.getHeight() / 3) * 2);
				String ss = "";
				if (cust.getRegno() != null && cust.getRegno().trim().length() >0) {
					ss = cust.getRegno() + " ";
				}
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
				listdia.setText(" "
						+ Utils.cleanLitLatEst(
								vatPrefix + cust.getName().replaceAll("_", " "))
								);
				try {
					if ("lithuanian".equals(sm.getLang())
							&& sm.getExportDriver(null) instanceof RLKExport) {
						listdia.setTextSize(sm.btnFS(8));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// A term that has an extended mapping is appended to the client info label instead
				// of the text area. The lookup key is the term as a string, for example 14 becomes
				// "14". Terms of 0 or 1 show nothing.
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
				// The credit string is parsed as a double and truncated to int before formatting,
				// so "1500.75" shows as 1500. A non-numeric value throws NumberFormatException out
				// of this method.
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
				listdia.payerB = false;
				if(Utils.getSettingStatus("credit.showbypayer", sm)){
					listdia.payerB = true;
				}
				// The first pass uses the "credit.showbypayer" setting. If it finds no rows, the
				// second pass forces payer grouping, so debts reachable only through the payer
				// still get listed.
				int count = listdia.filterList(listdia.payerB,false);
				if(count == 0){
					listdia.payerB = true;
					count = listdia.filterList(listdia.payerB,false);
				}
				// The dialog is skipped only when the list is empty and neither credit mail nor
				// payments data exists. Otherwise it opens even with zero rows.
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
	 * The pad is built once and cached on sm. Later calls only show it, so settings read here take
	 * effect only on the first call.
	 */
	public static void showButtonLine(final SalesModule sm) {
		if (sm.pad == null) {
			boolean addSecond = false;
			AlertDialog.Builder padB = new AlertDialog.Builder(sm);
			final TableLayout panelPad = new TableLayout(sm);
			padB.setView(panelPad);
			sm.pad = padB.create();
			// The buttons call hide rather than dismiss, so the cached dialog can be shown again.
			sm.pad.setCanceledOnTouchOutside(true);
			if(!sm.isTablet){
				try{
					// The defective-return checkbox goes at the top, and only on non-tablet
					// screens.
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
			if(!sm.MERC_MODE){
				// The cart, ship date and comment row is added only outside MERC_MODE.
				panelPad.addView(rr);
				
				if(sm.shipModeBo){
					sm.shipmodeBtn = new ImageButton(sm);
					sm.shipmodeBtn.setFadingEdgeLength(5);
					sm.shipmodeBtn.setImageBitmap(Utils.decodeImage(sm.getResources(), R.drawable.btn_shipmode, sm.requiredsize));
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
					// Each row holds at most three buttons. When rr2 is full, the button moves to
					// rr3 and addThird makes sure rr3 gets attached.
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

			// Once rr2 has three buttons, each later fixed button goes to rr3 without a count
			// check on rr3.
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

			if ("true".equals(sm.getProperties().getProperty("openorders.inmenu"))) {
				// Optional menu buttons start in rr3 and move to rr4 once rr3 holds three.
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
				// The competitor products button takes the first row with room, from rr2 through
				// rr4.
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
		try {
			sm.pad.show();
		} catch (Exception e1) {			
		}
	}

	public static void showReturnDialog(SalesModule sm) {
		boolean hasOldOrders = false;
		// A selected customer is required here.
		String custID = "" + sm.getSelectedCustomer().getID();
		Order ord = sm.order.getOrderForCustomer(custID);
		// Any positive-amount line already in this customer's order blocks the return dialog and
		// shows the old-orders status instead.
		if (ord.getNumOfLines(custID) > 0) {
			Vector lines = ord.getPositiveAmountLines();
			if (lines.size() > 0) {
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
			// The document dialog is bypassed only when "askreturndoc" is not true and there are
			// no return or reprice reasons.
			if (!"true".equals(sm.mjProps.getProperty("askreturndoc"))
					&& !hasReturnReasons&&!hasRepriceReasons) {
				showOrderModule(true, false, sm);
			} else {
				boolean simpleReprice = false;
				boolean askemail = false;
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
		
		if (cust.getClientInfo() != null) {
			matrixView.extraInfo = cust.getClientInfo().replaceAll("\\|",
							"\n");
			hasextra = true;
		}
		if (sm.getSelectedCustomer().messInff != null) {
			matrixView.addCampinfo(sm.getSelectedCustomer().messInff, false, false);
			hasinfo = true;
		}
		if (sm.getSelectedCustomer().campInff != null && !sm.sharedPrefs.getBoolean("amountbox.shopversion", false)) {
			matrixView.addCampinfo(sm.getSelectedCustomer().campInff, false, false);
			hasinfo = true;
		}
		// Client info is shown as a line only when there is no message or campaign info. Otherwise
		// it stays in extraInfo alone.
		if(hasextra && !hasinfo){
			matrixView.addLine(matrixView.extraInfo);
		}
		// With nothing to show, only a "missing" status appears.
		if (hasinfo || hasextra) {
			try{
				matrixView.show();
			}catch(Exception e){}
		}else{
			sm.setStatus(R.string.missing);
		}
	}
		
	public static void showProdFilter(boolean fast, boolean clear, SalesModule sm) {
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
		// SparseBooleanArray keys are kept in ascending order, so the loop leaves the largest
		// stored index, whether its value is true or false. It stays -1 when the array is empty.
		SparseBooleanArray choices = sm.prodFilter.getMainidx();
		if (choices != null) {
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
		// Sort position 3 skips both the client-sort reset and manageProdFilter.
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
			// "suggest" and "fixed" are appended only while the spinner has fewer than three
			// entries, so repeated calls do not add them twice.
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
				((ArrayAdapter) sm.prodFilter.getSelSort().getAdapter()).remove(3);
				((ArrayAdapter) sm.prodFilter.getSelSort().getAdapter()).remove(2);
			}
		} catch (Exception e) {			
		}

		// Each stored index is matched by label text against every row. When labels repeat, the
		// last matching row wins.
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
		// clear runs before the remembered group selections are reapplied below, so those
		// selections survive it.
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
			// The caller waits here until the filter dialog reports back under the "prodfilter"
			// key.
			sm.waitForComponent(sm.prodFilter, "prodfilter");
		}catch(Exception e){}
	}
	
		
}
