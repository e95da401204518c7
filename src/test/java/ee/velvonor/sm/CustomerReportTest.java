/*
 * Runs the sales activity under Robolectric on its demo data and checks through dialogs, menus and
 * saved files what the user sees after each step. Every test gets a new temporary folder: start
 * writes the given download files there and launches, and restart launches again on the same
 * folder so saved state can be read back. menu clicks an item, runs the main looper and returns
 * the newest dialog. views walks the view tree so view, texts and button can pick widgets by
 * class, index or label. Tests that send orders open a stub Backend first and close it in a
 * finally block before reading the reports.
 */
package ee.velvonor.sm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Vector;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import ee.velvonor.stub.Backend;

/* Choosing a customer (search, full list), its contact person and memo, debts, tastings, campaigns, events, last bills,
 * assortment changes and documents, and the reports of the menu on the demo data. */
@RunWith(RobolectricTestRunner.class)
public class CustomerReportTest {

	/**
	 * JUnit creates this folder before each test and deletes it afterwards, so no test sees files
	 * another test left behind.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** Starts on the demo data; data files (name, text pairs) go into the download folder first. */
	private SalesModule start(String... files) throws Exception {
		// newFolder fails if the folder already exists, so start can run only once per test; a
		// second launch on the same data goes through restart.
		File app = tmp.newFolder("app");
		// The arguments are read as name, text pairs, two at a time; an odd count makes the last
		// pair index past the end of the array.
		for (int i = 0; i < files.length; i += 2)
			Utils.saveToFile(app + "/download/" + files[i], files[i + 1]);
		// The appDir extra points the activity at the temporary folder instead of its default data
		// folder.
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName(RuntimeEnvironment.getApplication(), SalesModule.class.getName())
				.putExtra("appDir", app.getPath());
		// visible() attaches the window, which the menu clicks and the view-tree lookups below
		// need.
		return Robolectric.buildActivity(SalesModule.class, intent).setup().visible().get();
	}

	private static void idle() {
		// Runs the tasks posted to the main looper, so dialogs and list updates caused by a click
		// exist before the assertions read them.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private Dialog menu(SalesModule sm, int id) {
		// The menu item ids passed in by the tests are string resource ids.
		shadowOf(sm).clickMenuItem(id);
		idle();
		// If the item opens no dialog this returns an older one, and the caller's cast or
		// assertion fails.
		return ShadowDialog.getLatestDialog();
	}

	/**
	 * Depth-first, with each parent before its children, so index n in view counts matches in tree
	 * order: view(d, EditText.class, 1) is the second input field.
	 */
	static void views(View v, Class<?> c, ArrayList<View> res) {
		if (c.isInstance(v))
			res.add(v);
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				views(((ViewGroup) v).getChildAt(i), c, res);
	}

	static View view(Dialog d, Class<?> c, int n) {
		ArrayList<View> res = new ArrayList<View>();
		views(d.getWindow().getDecorView(), c, res);
		// Throws IndexOutOfBoundsException when the dialog has fewer than n + 1 views of the
		// class.
		return res.get(n);
	}

	/**
	 * Buttons and input fields are TextViews too, so their labels and contents are part of the
	 * string; the assertions only test it with contains or indexOf.
	 */
	private String texts(Dialog d) {
		ArrayList<View> res = new ArrayList<View>();
		views(d.getWindow().getDecorView(), TextView.class, res);
		String s = "";
		for (View v : res)
			s += ((TextView) v).getText() + "\n";
		return s;
	}

	/**
	 * The label is trimmed before it is compared; with no match the error lists all the dialog's
	 * texts to show what was there.
	 */
	private Button button(Dialog d, String text) {
		ArrayList<View> res = new ArrayList<View>();
		views(d.getWindow().getDecorView(), Button.class, res);
		for (View v : res)
			if (((Button) v).getText().toString().trim().equals(text))
				return (Button) v;
		throw new AssertionError("no button " + text + " in " + texts(d));
	}

	@Test
	public void searchAndFullListChooseTheCustomerAndShowItsDebt() throws Exception {
		SalesModule sm = start();
		sm.custSearchBtn.performClick();
		CustomerSearchDialog cs = (CustomerSearchDialog) ShadowDialog.getLatestDialog();
		assertEquals(6, cs.getCurListLV().getCount());	// the whole list before a search
		cs.getOtsi().setText("DHL");
		Thread.sleep(900);	// the search waits for typing to pause
		idle();
		ListView found = cs.getCurListLV();
		assertEquals(1, found.getCount());
		// The search leaves one row, so clicking position 0 chooses K002.
		found.performItemClick(null, 0, 0);
		idle();
		assertEquals("K002", sm.getCustID());
		assertTrue(sm.custChoiceSP.getSelectedItem().toString().startsWith("DHL Estonia Office"));
		// The info line has to show the name with the id in parentheses and the debt formatted
		// with the activity's own currency format.
		assertTrue(sm.cliInfo.getText().toString(), sm.cliInfo.getText().toString().contains(
				"DHL Estonia Office (K002)") && sm.cliInfo.getText().toString().contains(sm.cf.format(62.42)));

		// the menu's full list, opened twice; a key selection chooses the customer
		menu(sm, R.string.custsearch).dismiss();
		// The second opening checks that the list still works after the first dialog was
		// dismissed.
		menu(sm, R.string.custsearch);
		sm.custFullListLV.requestFocusFromTouch();	// keys, not touch: a list selects only then
		sm.custFullListLV.setSelection(4);	// line 0 is the heading
		idle();
		// Position 4 minus the heading line is the fourth customer, K004.
		assertEquals("K004", sm.getCustID());
		assertTrue(sm.cliInfo.getText().toString().contains("Aldi Shop Nr.22"));
	}

	@Test
	public void contactPersonAndMemoOfTheChosenCustomer() throws Exception {
		// The client info line for K001 has eighteen filler fields after the id, then the
		// contact's name, role, phone and email.
		SalesModule sm = start("clientinfo.txt", "K001;a;b;c;d;e;f;g;h;i;j;k;l;m;n;o;p;q;r;Mari Maasikas;Manager;5551234;mari@shop.ee\n");
		ContactPersonDialog cp = (ContactPersonDialog) menu(sm, R.string.contactperson);
		// Position 0 is the heading, so 1 is the only contact person in the file.
		cp.choiceSP.setSelection(1);
		button(cp, sm.getStringR(R.string.ok)).performClick();
		assertTrue(sm.getSelectedCustomer().contactPerson.endsWith("Mari Maasikas"));
		assertTrue(sm.cliInfo2.getText().toString().contains("Mari Maasikas"));
		cp = (ContactPersonDialog) menu(sm, R.string.contactperson);	// the heading line takes it off
		button(cp, sm.getStringR(R.string.ok)).performClick();
		// Confirming on the heading line leaves the field null rather than empty.
		assertEquals(null, sm.getSelectedCustomer().contactPerson);
		assertTrue(sm.cliInfo2.getText().toString().contains(sm.getStringR(R.string.oosdeleted)));

		CustMemoDialog memo = (CustMemoDialog) menu(sm, R.string.custmemo);
		memo.ta.setText("Call before delivery");
		button(memo, sm.getStringR(R.string.save)).performClick();
		// Opening the memo again shows whether the saved text was read back.
		memo = (CustMemoDialog) menu(sm, R.string.custmemo);
		assertTrue(memo.ta.getText().toString().startsWith("Call before delivery"));
	}

	@Test
	public void dayWeekAndCashReportsShowTheSentOrder() throws Exception {
		Backend server = new Backend(tmp.newFolder("server")).use();	// the order goes up by aws.send
		SalesModule sm;
		try {
			sm = start();
			// Adds the cash customer setting to the properties file; it takes effect only after
			// the settings reload on the next line.
			Utils.saveToFile(sm.appDir + "/mobilejava.properties", Utils.readFile(new File(sm.appDir + "/mobilejava.properties"), null) + "cashclient=K002\n");
			sm.onActivityResult(22, 22, null);	// back from the settings
			sm.mjProps.setProperty("aws.send", "orders");
			Product prod = sm.getTooted().get(sm.allProds.get(0));
			prod.setSelectedPrice(2.5);
			// Four units at 2.5 make the 10.0 that all three reports are checked for.
			sm.addOrderLine(prod, (Customer) sm.getKliendid().get("K002"), 4, -1, null, 0, 0, 0, 0, -1, 0, 0);
			sm.sendMail(null, -1, sm.getOrder(), sm.sendSelection(false));
		} finally {
			// Closed in finally, so the server stops even when sending throws; the reports are
			// read only afterwards.
			server.close();
		}
		String sum = sm.cf.format(10.0);
		String day = texts(menu(sm, R.string.genhistory));
		assertTrue(day, day.contains("K002 DHL Estonia Office\n Sum " + sum) && day.contains("ORDER: 1"));
		String week = texts(menu(sm, R.string.soldWeekItems));
		assertTrue(week, week.contains("DHL Estonia Office\n") && week.contains(sum + " 1 "));
		String cash = texts(menu(sm, R.string.cashreport));
		assertTrue(cash, cash.contains(": " + sum));
	}

	@Test
	public void carMilageEnteredForTodayShowsInTheMonthReport() throws Exception {
		SalesModule sm = start();
		Dialog rep = menu(sm, R.string.carmilagerep);
		// The changes button opens a list of days.
		button(rep, sm.getStringR(R.string.changes)).performClick();
		idle();
		Dialog change = ShadowDialog.getLatestDialog();
		((ListView) view(change, ListView.class, 0)).performItemClick(null, 0, 0);	// today
		// Clicking a day opens an entry dialog with two input fields: the start and the end
		// reading.
		Dialog day = ShadowDialog.getLatestDialog();
		((EditText) view(day, EditText.class, 0)).setText("1200");
		((EditText) view(day, EditText.class, 1)).setText("1350");
		button(day, sm.getStringR(R.string.enter)).performClick();
		idle();
		// ls is end minus start: 1350 - 1200 = 150.
		assertTrue(texts(change), texts(change).contains("st:1200 end:1350 ls:150"));
		String month = texts(menu(sm, R.string.carmilagerep));
		assertTrue(month, month.contains("(DIFF) : ,150 ,km"));
	}

	@Test
	public void planBonusOfTheChosenProductGroup() throws Exception {
		// Gives group 222 the figures 2000, 150 and 1500; the test only checks how the dialog
		// shows them.
		SalesModule sm = start("planbonus.txt", "222;2000;150;1500;0\n");
		Dialog pb = menu(sm, R.string.planbonus);
		Spinner groups = (Spinner) view(pb, Spinner.class, 0);
		// Position 2 of the spinner is the group the planbonus line belongs to.
		assertEquals("Estonian Food", groups.getItemAtPosition(2));
		groups.setSelection(2);
		idle();
		String t = texts(pb);
		// 1500 of 2000 is 75 %; the 1500 is formatted with the default number format, while the
		// other two figures are printed as plain doubles.
		assertTrue(t, t.contains("2000.0\n") && t.contains(java.text.NumberFormat.getNumberInstance().format(1500) + "(75%)") && t.contains("150.0\n"));
	}

	@Test
	public void twoSentOrdersGoOutUnderTwoNumbersAndBothShowInTheWeekReport() throws Exception {
		Backend server = new Backend(tmp.newFolder("server")).use();	// the orders go up by aws.send
		SalesModule sm;
		try {
			sm = start();
			sm.mjProps.setProperty("aws.send", "orders");
			Product prod = sm.getTooted().get(sm.allProds.get(0));
			// Each pass adds one 4 × 2.5 line and sends it, so each send is a separate order.
			for (int i = 0; i < 2; i++) {
				prod.setSelectedPrice(2.5);
				sm.addOrderLine(prod, (Customer) sm.getKliendid().get("K002"), 4, -1, null, 0, 0, 0, 0, -1, 0, 0);
				sm.sendMail(null, -1, sm.getOrder(), sm.sendSelection(false));
			}
			// The first two orders sent go up as files numbered 1 and 2.
			assertTrue(server.store.keySet().toString(), server.store.containsKey("files.example/orders/demo.1.txt")
					&& server.store.containsKey("files.example/orders/demo.2.txt"));
		} finally {
			server.close();
		}
		String week = texts(menu(sm, R.string.soldWeekItems));
		// The two orders of 10.0 sum to 20.0, and the count of orders, 2, follows the sum.
		assertTrue(week, week.contains("Nr. '1'") && week.contains("Nr. '2'") && week.contains(sm.cf.format(20.0) + " 2 "));
	}

	@Test
	public void cashChosenForTheCustomerPutsTheOrderUnderCash() throws Exception {
		Backend server = new Backend(tmp.newFolder("server")).use();
		SalesModule sm;
		try {
			sm = start();
			Utils.saveToFile(sm.appDir + "/mobilejava.properties", Utils.readFile(new File(sm.appDir + "/mobilejava.properties"), null) + "cashclient=K002\n");
			sm.onActivityResult(22, 22, null);
			sm.mjProps.setProperty("aws.send", "orders");
			Customer cust = (Customer) sm.getKliendid().get("K002");
			// Opens the payment mode dialog for the customer.
			sm.testPaymMode(cust, false, false);
			Dialog pm = ShadowDialog.getLatestDialog();
			((Spinner) view(pm, Spinner.class, 0)).setSelection(3);	// cash
			// Confirming the choice sets cash as the payment mode before the order line is added.
			button(pm, sm.getStringR(R.string.ok)).performClick();
			Product prod = sm.getTooted().get(sm.allProds.get(0));
			prod.setSelectedPrice(2.5);
			sm.addOrderLine(prod, cust, 4, -1, null, 0, 0, 0, 0, -1, 0, 0);
			sm.sendMail(null, -1, sm.getOrder(), sm.sendSelection(false));
		} finally {
			server.close();
		}
		String cash = texts(menu(sm, R.string.cashreport));
		// The order is listed under the cash heading with its six-digit number 000001 and its sum
		// of 10.0.
		assertTrue(cash, cash.contains(sm.getStringR(R.string.cashmoney) + "\n000001 " + sm.cf.format(10.0) + "\n"));
	}

	/* A reminder of the open bills that the mail server refuses leaves the error on the status line. */
	@Test
	public void debtReminderTheServerRefusesEndsWithTheError() throws Exception {
		SalesModule sm = start("debt.txt", "K001;A101;10-00;200.5;3;0;01.12.2026\n");
		sm.mjProps.setProperty("showdebitreport", "true");
		// Binding to port 0 gets a free port; closing it before the send means a connection to
		// that port is refused.
		ServerSocket closed = new ServerSocket(0);
		sm.mjProps.setProperty("smtphost", "127.0.0.1");
		sm.mjProps.setProperty("smtp.port", "" + closed.getLocalPort());
		closed.close();
		Dialog debts = debtsOfTheFirstDebtor(sm);
		// The email button is a private field of ListDialog, so it is read by reflection.
		Field f = ListDialog.class.getDeclaredField("emailBtn");
		f.setAccessible(true);
		((View) f.get(debts)).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		((TextView) ask.findViewById(88887)).setText("boss@velvonor.example");
		// Confirming the recipient starts the send.
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		// The send ends off the main looper, so the loop idles until the status stops showing the
		// sending text, for at most about 10 seconds.
		for (int i = 0; i < 100 && sm.statusLabel.getText().toString().equals(sm.getStringR(R.string.emailtxt1)); i++, Thread.sleep(100))
			idle();
		// A final wait and idle let a status update that is still pending reach the label.
		Thread.sleep(300);
		idle();
		String status = sm.statusLabel.getText().toString();
		assertTrue(status, status.startsWith(sm.getStringR(R.string.error) + ": "));
	}

	/** Starts again on the folder of the earlier start. */
	private SalesModule restart(SalesModule sm) {
		// Same appDir, no new folder: the new activity reads whatever the earlier run saved.
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName(RuntimeEnvironment.getApplication(), SalesModule.class.getName()).putExtra("appDir", sm.appDir);
		return Robolectric.buildActivity(SalesModule.class, intent).setup().visible().get();
	}

	/** The customer info list set to debtors; a long press on the first one opens its debts. */
	private Dialog debtsOfTheFirstDebtor(SalesModule sm) {
		menu(sm, R.string.custinfotitle);
		// The list's top bar has id 120953; the filter spinner is the first child of its first
		// child.
		ViewGroup north = (ViewGroup) sm.tasklist.findViewById(120953);
		((Spinner) ((ViewGroup) north.getChildAt(0)).getChildAt(0)).setSelection(9);	// debitory
		idle();
		// A long press on position 0 of the filtered list opens the debts of the first debtor.
		sm.tasklist.onItemLongClick(sm.tasklist.getListLW(), null, 0, 0);
		idle();
		Dialog debts = ShadowDialog.getLatestDialog();
		return debts;
	}

	@Test
	public void longPressOnADebtorListsItsInvoicesAndTotal() throws Exception {
		// Two debts of K001: 200.5 + 109.2 = 309.7, the total checked below.
		SalesModule sm = start("debt.txt", "K001;A101;10-00;200.5;3;0;01.12.2026\nK001;A102;11-30;109.2;-4;0;05.12.2026\n");
		sm.mjProps.setProperty("showdebitreport", "true");
		Dialog debts = debtsOfTheFirstDebtor(sm);
		ListView rows = (ListView) view(debts, ListView.class, 0);
		assertEquals(2, rows.getCount());
		String r = "" + rows.getItemAtPosition(0) + rows.getItemAtPosition(1);
		assertTrue(r, r.contains("A101") && r.contains("A102"));
		assertTrue(texts(debts), texts(debts).contains(sm.cf.format(309.7)));
	}

	@Test
	public void anAmountBelowTheCheckedDebtsIsSpreadOverThemOnce() throws Exception {
		SalesModule sm = start("debt.txt", "K001;A101;10-00;200.5;3;0;01.12.2026\nK001;A102;11-30;109.2;-4;0;05.12.2026\n");
		sm.mjProps.setProperty("showdebitreport", "true");
		sm.mjProps.setProperty("creditcheck", "true");	// the confirm (collect) button
		Dialog debts = debtsOfTheFirstDebtor(sm);
		ListView rows = (ListView) view(debts, ListView.class, 0);
		// Checks both debt rows, so the entered amount is spread over both.
		rows.performItemClick(null, 0, 0);
		rows.performItemClick(null, 1, 1);
		// Like the email button, the confirm button is private to ListDialog.
		Field f = ListDialog.class.getDeclaredField("confirmBtn");
		f.setAccessible(true);
		((View) f.get(debts)).performClick();
		idle();
		AlertDialog enter = ShadowAlertDialog.getLatestAlertDialog();
		ArrayList<View> fields = new ArrayList<View>();
		// The sum field is recognised by its hint, not by its position in the dialog.
		views(enter.getWindow().getDecorView(), EditText.class, fields);
		for (View v : fields)
			if (sm.getString(R.string.sum).equals("" + ((EditText) v).getHint()))
				((EditText) v).setText("250");	// of 309.70
		enter.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		// Prepayment entries are left out, so only the amounts put on the invoices are added up.
		double paid = 0;
		for (Object o : (Vector) sm.collectedDebtSet.get("K001"))
			if (!((Debt) o).getDoknr().startsWith("PREPAYMENT"))
				paid += ((Debt) o).getPayedsum();
		// 250 of 309.70 must be paid exactly once in total; spreading it twice would give more
		// than 250.
		assertEquals(250.0, paid, 0.001);
	}

	@Test
	public void visitListOpensWithAnEmptyUnvisitedFile() throws Exception {
		// An empty not-visited file must not stop the customer info list from opening.
		SalesModule sm = start("nonevisited.txt", "");
		sm.mjProps.setProperty("showdebitreport", "true");
		assertTrue(menu(sm, R.string.custinfotitle) instanceof TaskDialog);
	}

	@Test
	public void firstTastingOfTheCustomerIsSaved() throws Exception {
		SalesModule sm = start();
		Dialog degu = menu(sm, R.string.collectdegu);
		((ListView) view(degu, ListView.class, 0)).setItemChecked(2, true);
		// The arrow button takes the checked rows to the entry dialog.
		button(degu, "->").performClick();
		idle();
		button(ShadowDialog.getLatestDialog(), sm.getStringR(R.string.enter)).performClick();
		// The saved tastings are read back by a new start on the same folder.
		String saved = "" + restart(sm).custDeguHash.get("K001");
		assertTrue(saved, saved.contains("CannedFish"));
	}

	@Test
	public void campaignOfAProductRowIsSavedAndComesBackAfterARestart() throws Exception {
		SalesModule sm = start();
		menu(sm, R.string.collectcampaign);
		ListView rows = sm.cCcamp.getList();
		// Searches for the row by its text; if no row matches, the loop runs past the end of the
		// list and the read throws.
		int row = 0;
		while (!("" + rows.getItemAtPosition(row)).contains("CannedFish"))
			row++;
		// Passes the row's view, because the click handler gets the row from it.
		rows.performItemClick(rows.getAdapter().getView(row, null, rows), row, row);
		idle();
		Dialog camp = ShadowDialog.getLatestDialog();
		assertTrue(camp instanceof ProdCampDialog);
		((ProdCampDialog) camp).discChoiceSP.setSelection(((ProdCampDialog) camp).minusDisc + 5);	// 5 %
		idle();
		button(camp, sm.getStringR(R.string.enter)).performClick();
		// The campaign must still be there for K001 after a new start.
		String saved = "" + restart(sm).custCampHash.get("K001");
		assertTrue(saved, saved.contains("CannedFish"));
	}

	@Test
	public void eventStartWithoutADayAsksForTheDate() throws Exception {
		SalesModule sm = start();
		// This button is found by its literal label.
		button(menu(sm, R.string.collectevent), "Lisa Info").performClick();
		idle();
		button(ShadowDialog.getLatestDialog(), sm.getStringR(R.string.start)).performClick();
		idle();
		// Confirming the question without a day filled in leaves the date warning on the status
		// line.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(sm.getString(R.string.date) + "!!!", sm.statusLabel.getText().toString());
	}

	@Test
	public void lastBillsOfTheCustomerAreLoadedAtTheStart() throws Exception {
		// Lines for two customers; only K001, the customer chosen at start, may show.
		SalesModule sm = start("lastthree.txt", "K001;003;12;01.12.2026;A55;2.05\nK002;001;1;02.12.2026;A56;7.75\n");
		String t = texts(menu(sm, R.string.lastbill));
		assertTrue(t, t.contains("01.12.2026\nCannedFish") && !t.contains("02.12.2026"));
	}

	/** A fixed assortment contract (contracts.json, setting web.loadfixed) of K001 with the products. */
	private void contract(SalesModule sm, String... prods) throws Exception {
		// Joins one product object per code with commas into the contract's lines.
		String lines = "";
		for (String p : prods)
			lines += (lines.length() > 0 ? "," : "") + "{\"product\":{\"code\":\"" + p + "\"}}";
		// contracts.json in the temp folder is read at the next start when web.loadfixed is set.
		Utils.saveToFile(sm.tempdir + "contracts.json", "[{\"id\":7,\"contractType\":\"FIXED\",\"customers\":[{\"code\":\"K001\"}],\"contractLines\":[" + lines + "]}]");
	}

	@Test
	public void sortimentChangedBetweenTwoStartsShowsAddedAndRemoved() throws Exception {
		SalesModule sm = start();
		// Appends the setting so that the next start loads the fixed contracts.
		Utils.saveToFile(sm.appDir + "/mobilejava.properties", Utils.readFile(new File(sm.appDir + "/mobilejava.properties"), null) + "web.loadfixed=true\n");
		contract(sm, "001", "003");
		// This start stores the first contract, 001 and 003, as the snapshot.
		sm = restart(sm);
		// The snapshot is written in the background; the loop waits for it for up to about 5
		// seconds.
		File snapshot = new File(sm.historyDir + "fixhash.hash");
		for (int i = 0; i < 50 && !snapshot.exists(); i++)
			Thread.sleep(100);
		// Against the snapshot, 004 is new and 001 is gone, while 003 stays the same.
		contract(sm, "003", "004");
		sm = restart(sm);
		// The second start compares the contract with the snapshot and writes a changes file,
		// again in the background.
		for (int i = 0; i < 50 && DataHelper.getLatestFixChangesFile(sm.historyDir) == null; i++)
			Thread.sleep(100);
		Thread.sleep(200);
		String t = texts(menu(sm, R.string.sortchanges));
		// The product of code 004 has to be under added and that of 001 under removed.
		assertTrue(t, t.contains(sm.getString(R.string.added)) && t.contains("Rakvere Sousage"));
		assertTrue(t, t.contains(sm.getString(R.string.removed)) && t.contains("Old Tallinn"));
	}

	@Test
	public void documentsListOnlyTheFilesOfTheirPattern() throws Exception {
		SalesModule sm = start();
		// Only K001's document is expected in the customer's list; K002's must be filtered out.
		Utils.saveToFile(sm.appDir + "/docs/K001_offer.txt", "a");
		Utils.saveToFile(sm.appDir + "/docs/K002_offer.txt", "b");
		// The gen folder's list takes files of the G_ pattern; notes.txt does not match.
		Utils.saveToFile(sm.appDir + "/docs/gen/G_plan.txt", "c");
		Utils.saveToFile(sm.appDir + "/docs/gen/notes.txt", "d");
		ListView files = ((AlertDialog) menu(sm, R.string.docinfo)).getListView();
		assertEquals(1, files.getCount());
		assertTrue("" + files.getItemAtPosition(0), ("" + files.getItemAtPosition(0)).contains("offer"));
		files = ((AlertDialog) menu(sm, R.string.docs)).getListView();
		assertEquals(1, files.getCount());
		// G_plan.txt is shown without its prefix and extension, as plan.
		assertEquals("plan", "" + files.getItemAtPosition(0));
	}

	@Test
	public void aTapInTheMenusFullListChoosesTheCustomer() throws Exception {
		SalesModule sm = start();
		menu(sm, R.string.custsearch);
		sm.custFullListLV.performItemClick(null, 4, 0);	// a finger: touch mode selects nothing; line 0 is the heading
		idle();
		assertEquals("K004", sm.getCustID());
	}

	@Test
	public void sortimentChangesOfTwoContractsListTheAddedBeforeOneRemovedHeader() throws Exception {
		SalesModule sm = start();
		Utils.saveToFile(sm.appDir + "/mobilejava.properties", Utils.readFile(new File(sm.appDir + "/mobilejava.properties"), null) + "web.loadfixed=true\n");
		// Two contracts of K001, 7 with 001 and 8 with 003, become the snapshot at the next start.
		Utils.saveToFile(sm.tempdir + "contracts.json", "[{\"id\":7,\"contractType\":\"FIXED\",\"customers\":[{\"code\":\"K001\"}],\"contractLines\":[{\"product\":{\"code\":\"001\"}}]},"
				+ "{\"id\":8,\"contractType\":\"FIXED\",\"customers\":[{\"code\":\"K001\"}],\"contractLines\":[{\"product\":{\"code\":\"003\"}}]}]");
		sm = restart(sm);
		File snapshot = new File(sm.historyDir + "fixhash.hash");
		for (int i = 0; i < 50 && !snapshot.exists(); i++)
			Thread.sleep(100);
		// Now 7 has 004 and 8 has 005, so both old products are removed and both new ones are
		// added.
		Utils.saveToFile(sm.tempdir + "contracts.json", "[{\"id\":7,\"contractType\":\"FIXED\",\"customers\":[{\"code\":\"K001\"}],\"contractLines\":[{\"product\":{\"code\":\"004\"}}]},"
				+ "{\"id\":8,\"contractType\":\"FIXED\",\"customers\":[{\"code\":\"K001\"}],\"contractLines\":[{\"product\":{\"code\":\"005\"}}]}]");
		sm = restart(sm);
		for (int i = 0; i < 50 && DataHelper.getLatestFixChangesFile(sm.historyDir) == null; i++)
			Thread.sleep(100);
		Thread.sleep(200);
		String t = texts(menu(sm, R.string.sortchanges));
		// The removed header includes its colon, so the index search finds the header and not
		// another use of the word.
		String removed = sm.getString(R.string.removed) + " :";
		// Both added products appear before the removed header.
		assertTrue(t, t.indexOf("Rakvere Sousage") < t.indexOf(removed) && t.indexOf("ALeCoq") < t.indexOf(removed));
		// The removed product comes after the header, and the header appears only once for both
		// contracts.
		assertTrue(t, t.indexOf("Old Tallinn") > t.indexOf(removed) && t.indexOf(removed) == t.lastIndexOf(removed));
	}
}
