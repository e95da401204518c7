/*
 * Walks the order flow of SalesModule's main screen as a user would. start builds a visible
 * activity in a fresh app folder and selects a customer by its position in the customer choice.
 * Tests then press buttons found by their text, tap product rows, work the pad and dialogs, and
 * read the review dialog or the sent files. Each click is followed by idling the main looper, so
 * posted dialogs and list updates appear before the next step. Sending goes through the send frame
 * to a Backend server that the test starts and closes in finally, and sendAll waits for the
 * expected number of stored files.
 */
package ee.velvonor.sm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import ee.velvonor.stub.Backend;

/* Taking an order on the main screen: customer, order module, amounts on the pad, discount, ship date, return line,
 * the review with its sum, and sending in the format of the export driver the settings name. */
@RunWith(RobolectricTestRunner.class)
public class OrderJobTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Can be called only once per test, because TemporaryFolder.newFolder("app") throws if that
	 * folder already exists. cust is an index in the customer choice, and 1 gives K002, as the
	 * sent files show.
	 */
	private SalesModule start(int cust) throws Exception {
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName(RuntimeEnvironment.getApplication(), SalesModule.class.getName())
				.putExtra("appDir", tmp.newFolder("app").getPath());
		// visible() attaches the window, so views get laid out and can be clicked.
		SalesModule sm = Robolectric.buildActivity(SalesModule.class, intent).setup().visible().get();
		sm.custChoiceSP.setSelection(cust);
		idle();
		return sm;
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static View view(Dialog d) {
		return d.getWindow().getDecorView();
	}

	/** The first view of the class (with text, the Button showing it) under v. */
	private static View find(View v, Class c, String text) {
		// Matches by class and, when text is given, by the TextView's trimmed text. The cast means
		// a text may only be passed with TextView types. Otherwise it searches depth-first and
		// returns null when nothing matches.
		if (c.isInstance(v) && (text == null || text.equals(((TextView) v).getText().toString().trim())))
			return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View b = find(((ViewGroup) v).getChildAt(i), c, text);
				if (b != null)
					return b;
			}
		return null;
	}

	/** Shows the pad's buttons and opens the dialog of button b (some are made by the pad). */
	private static Dialog padDialog(SalesModule sm, java.util.function.Supplier<View> b) {
		// The pad button is pressed first. b is a Supplier so that the button field is read only
		// after that click.
		click(sm.getFirstButtonRow(), sm.getStringR(R.string.pad));
		b.get().performClick();
		idle();
		return ShadowDialog.getLatestDialog();
	}

	private static void click(View v, String text) {
		// find gives null when no Button has that text, so a wrong label ends in a
		// NullPointerException here.
		find(v, Button.class, text).performClick();
		idle();
	}

	private static void clickRow(ListView lv, int pos) {
		// performItemClick needs a row view. A fresh one from the adapter serves, with pos used as
		// both position and id.
		lv.performItemClick(lv.getAdapter().getView(pos, null, lv), pos, pos);
		idle();
	}

	/** Taps the product's row in the order module's list (the finger puts the list in touch mode); returns the pad. */
	static View tap(SalesModule sm, String id) {
		ListView lv = sm.prodList.listLV;
		// Touch mode is set before the click. The row index comes from the list's own getIndex for
		// the product.
		lv.requestFocusFromTouch();
		clickRow(lv, sm.prodList.getIndex(sm.getProduct(id)));
		return view(sm.prodList.pad);
	}

	/** In return mode: the product's row, then the amount in its return dialog and OK. */
	static void returnOf(SalesModule sm, String id, String amount) {
		tap(sm, id);
		// In return mode the row opens a ProdReturnDialog instead of the pad.
		ProdReturnDialog prd = (ProdReturnDialog) ShadowDialog.getLatestDialog();
		prd.getAmountField().setText(amount);
		prd.getOkBtn().performClick();
		idle();
	}

	/** A picture button of the pad (cart, discount), as the user sees it there. */
	private static void padClick(SalesModule sm, String name) throws Exception {
		// The field is declared on BufferedScrollPane, the type of prodList. setAccessible lets
		// the test read it whatever its access.
		Field f = BufferedScrollPane.class.getDeclaredField(name);
		f.setAccessible(true);
		((View) f.get(sm.prodList)).performClick();
		idle();
	}

	/**
	 * One line per adapter item, using the item's toString.
	 */
	private static String rows(ListView lv) {
		String s = "";
		for (int i = 0; i < lv.getAdapter().getCount(); i++)
			s += lv.getAdapter().getItem(i) + "\n";
		return s;
	}

	@Test
	public void takesAnOrderWithShipDateAndDiscountAndSendsItInTheDriversFormat() throws Exception {
		Backend server = new Backend(tmp.newFolder("server")).use();	// the order file goes up by aws.send
		try {
			SalesModule sm = start(1);
			// Settings are changed in memory after the start. aws.send picks the orders path, and
			// exp.driver picks HansaExport, whose file is tab-separated.
			sm.mjProps.setProperty("aws.send", "orders");
			sm.mjProps.setProperty("exp.driver", "HansaExport");
			sm.ordBtn.performClick();
			idle();
			assertTrue(sm.ordModule.isShowing());

			Dialog sd = padDialog(sm, () -> sm.shipdateBtn);	// ship date: the day after tomorrow
			((Spinner) find(view(sd), Spinner.class, null)).setSelection(3);
			click(view(sd), sm.getStringR(R.string.ok));

			View pad = tap(sm, "003");	// 12 at 5 % off
			click(pad, "1");
			click(pad, "2");
			// aleBtn opens the discount list. Row 4 gives the 5 % that the review then shows for
			// 003.
			padClick(sm, "aleBtn");
			clickRow((ListView) find(view(ShadowDialog.getLatestDialog()), ListView.class, null), 4);
			pad = tap(sm, "001");
			click(pad, "3");
			// korv opens the review dialog with both lines on the order.
			padClick(sm, "korv");

			Dialog rev = ShadowDialog.getLatestDialog();
			assertTrue(rev instanceof OrderReviewDialog);
			String lines = rows((ListView) find(view(rev), ListView.class, null));
			assertTrue(lines, lines.contains("[12] (-5%,2.05)") && lines.contains("CannedFish") && lines.contains("[3] ") && lines.contains("Old Tallinn"));
			assertTrue(sumText(view(rev)), sumText(view(rev)).contains("46.62"));	// 12 * 2.05 * 0.95 + 3 * 7.75

			sm.sndBtn.performClick();
			idle();
			((SendMailFrame) ShadowDialog.getLatestDialog()).sendButton.performClick();
			// Polls up to 100 times, 100 ms apart, for the first stored file. It then waits 300 ms
			// more and idles, so the send's follow-up on the main thread runs before the checks.
			for (int i = 0; i < 100 && server.store.size() == 0; i++)
				Thread.sleep(100);
			Thread.sleep(300);
			idle();
			assertEquals(1, server.store.size());
			String file = new String(server.store.values().iterator().next(), "UTF-8");
			Calendar ship = Calendar.getInstance();
			ship.add(Calendar.DATE, 2);
			assertTrue(file, file.contains("\nK002\t"));
			// The header is expected to hold EUR, an empty field, 0, the ship date (today + 2 days
			// in dd.MM.yyyy) and the agent demo.
			assertTrue(file, file.contains("EUR\t\t0\t" + new SimpleDateFormat("dd.MM.yyyy").format(ship.getTime()) + "\tdemo"));
			// Each line holds a leading 1, the product, the amount, an empty field, the price, the
			// amount × price before discount (12 × 2.05 = 24.6), and then the discount 5.0.
			assertTrue(file, file.contains("1\t003\t12.0\t\t2.05\t24.6\t5.0\t"));
			assertTrue(file, file.contains("1\t001\t3.0\t\t7.75\t23.25\t0.0\t"));
			sm.prodList.updateList();	// the sent lines stay out of the order
			assertEquals(0, sm.getOrder().getOrderLines().size());
		} finally {
			server.close();
		}
	}

	/** The texts of the review's labels. */
	private static String sumText(View v) {
		// Collects only label texts. Buttons and everything inside a ListView are skipped, so the
		// sums are found without the order rows.
		String s = "";
		if (v instanceof TextView && !(v instanceof Button))
			s += ((TextView) v).getText() + "\n";
		if (v instanceof ViewGroup && !(v instanceof ListView))
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				s += sumText(((ViewGroup) v).getChildAt(i));
		return s;
	}

	@Test
	public void returnFromTheMenuGivesANegativeLine() throws Exception {
		SalesModule sm = start(0);
		// clickMenuItem runs the menu item the way the options menu would.
		shadowOf(sm).clickMenuItem(R.string.return1);
		idle();
		assertTrue(sm.ordModule.isShowing());
		returnOf(sm, "003", "2");
		OrderLine ol = (OrderLine) sm.getOrder().getOrderLines().get(0);
		assertEquals("003", ol.getProduct());
		// A return line stores its amount as negative.
		assertEquals(-2.0, ol.getAmount(), 0.001);
		padClick(sm, "korv");
		String rev = sumText(view(ShadowDialog.getLatestDialog()));
		assertTrue(rev, rev.contains("-4.10"));	// 2 * 2.05 back
	}

	/** Sends all from the send frame to the stand-in and returns what it stored, the files joined. */
	static String sendAll(SalesModule sm, Backend server, int files) throws Exception {
		// Sets aws.send so every caller sends to the orders path. files is the number of stored
		// files expected, e.g. 2 when a pretension goes out with the order.
		sm.mjProps.setProperty("aws.send", "orders");
		sm.sndBtn.performClick();
		idle();
		((SendMailFrame) ShadowDialog.getLatestDialog()).sendButton.performClick();
		// Waits up to about 10 s until the store holds the expected number of files, then waits
		// 300 ms more and idles.
		for (int i = 0; i < 100 && server.store.size() < files; i++)
			Thread.sleep(100);
		Thread.sleep(300);
		idle();
		assertEquals(files, server.store.size());
		String all = "";
		// Files are joined in the store's iteration order, each followed by a newline, so callers
		// check them only with contains.
		for (byte[] b : server.store.values())
			all += new String(b, "UTF-8") + "\n";
		return all;
	}

	@Test
	public void customersDiscountGoesOnLinesWithoutTheirOwn() throws Exception {
		SalesModule sm = start(1);
		shadowOf(sm).clickMenuItem(R.string.discount);
		idle();
		Dialog d = ShadowDialog.getLatestDialog();
		((Spinner) find(view(d), Spinner.class, null)).setSelection(10);
		click(view(d), sm.getStringR(R.string.ok));
		sm.ordBtn.performClick();
		idle();
		click(tap(sm, "001"), "3");
		padClick(sm, "korv");
		// The 001 line had no discount of its own, so it takes the customer's 10.
		assertEquals(10.0, ((OrderLine) sm.getOrder().getOrderLines().get(0)).getDiscount(), 0.001);
		assertEquals(20.925, sm.getOrder().getOrderSum3(), 0.001);	// 3 * 7.75 * 0.9
	}

	@Test
	public void shipAddressIsAskedUnderItsTitleAndKeptAsLogistics() throws Exception {
		SalesModule sm = start(1);
		shadowOf(sm).clickMenuItem(R.string.shipaddress);
		idle();
		Dialog d = ShadowDialog.getLatestDialog();
		// The title joins the enter and shipaddress strings with a single space.
		assertEquals(sm.getStringR(R.string.enter) + " " + sm.getStringR(R.string.shipaddress), shadowOf(d).getTitle().toString());
		((EditText) find(view(d), EditText.class, null)).setText("Narva mnt 5");
		((EditText) find(view(d), EditText.class, "")).setText("Tartu");	// city and index are required too (checkBtn)
		((EditText) find(view(d), EditText.class, "")).setText("51004");
		click(view(d), sm.getStringR(R.string.ok));
		// The three fields are kept on the customer joined by '|'.
		assertEquals("Narva mnt 5|Tartu|51004", sm.getSelectedCustomer().getLogistics());
	}

	@Test
	public void commentFromThePadGoesInTheSentHeader() throws Exception {
		Backend server = new Backend(tmp.newFolder("server")).use();
		try {
			SalesModule sm = start(1);
			// NovaExport writes the ';'-separated header that the check below reads.
			sm.mjProps.setProperty("exp.driver", "NovaExport");
			Dialog d = padDialog(sm, () -> sm.commentBtn);
			((EditText) find(view(d), EditText.class, null)).setText("Back door");
			click(view(d), sm.getStringR(R.string.ok));
			sm.ordBtn.performClick();
			idle();
			click(tap(sm, "001"), "3");
			padClick(sm, "korv");
			String file = sendAll(sm, server, 1);
			assertTrue(file, file.contains(";KT:Back door ;FIN;0;"));	// the comment's ';' shifts no field
		} finally {
			server.close();
		}
	}

	@Test
	public void cartButtonTakesThePadsAmountsFirst() throws Exception {
		SalesModule sm = start(1);
		sm.ordBtn.performClick();
		idle();
		click(tap(sm, "001"), "3");
		// The pad's cart button opens the review with the 3 typed for 001 already taken onto the
		// order.
		Dialog rev = padDialog(sm, () -> sm.korvBtn);
		assertTrue(rev instanceof OrderReviewDialog);
		String lines = rows((ListView) find(view(rev), ListView.class, null));
		assertTrue(lines, lines.contains("[3] ") && lines.contains("Old Tallinn"));
	}

	@Test
	public void pretensionGoesOutWithTheOrderInTheDriversForm() throws Exception {
		Backend server = new Backend(tmp.newFolder("server")).use();
		try {
			SalesModule sm = start(1);
			sm.mjProps.setProperty("exp.driver", "NovaExport");
			// The language estonian setting gives the Estonian pretension texts checked below.
			sm.mjProps.setProperty("language", "estonian");
			sm.ordBtn.performClick();
			idle();
			View pad = tap(sm, "001");
			shadowOf(sm).clickMenuItem(R.string.pretension);
			idle();
			Dialog d = ShadowDialog.getLatestDialog();
			ViewGroup fields = (ViewGroup) find(view(d), Spinner.class, null).getParent();	// amount, reason, comment
			((EditText) find(fields.getChildAt(0), EditText.class, null)).setText("2");
			((Spinner) fields.getChildAt(1)).setSelection(4);
			((EditText) find(fields.getChildAt(2), EditText.class, null)).setText("broken");
			click(view(d), sm.getStringR(R.string.ok));
			click(pad, "3");
			padClick(sm, "korv");
			// The pretension goes out as a file of its own beside the order, hence 2 files.
			String files = sendAll(sm, server, 2);
			// The reason at spinner index 4 appears as '4 Kaup Defektiga', followed by the comment
			// after Com:. The amount appears as 2 pc.
			assertTrue(files, files.contains("Pretensiooni P") && files.contains("4 Kaup Defektiga Com: broken") && files.contains(" 2 pc. ") && files.contains("#DATA:SALES ORDER"));
		} finally {
			server.close();
		}
	}

	@Test
	public void latvianPretensionSavesTheFirstReasonUnderItsOwnNumber() throws Exception {
		SalesModule sm = start(1);
		// In Latvian, index 0 of the reason choice is a choose line, so index 1 is reason 1. The
		// line must keep code 1, and its text must start with that number.
		sm.mjProps.setProperty("language", "latvian");
		sm.ordBtn.performClick();
		idle();
		tap(sm, "001");
		shadowOf(sm).clickMenuItem(R.string.pretension);
		idle();
		Dialog d = ShadowDialog.getLatestDialog();
		ViewGroup fields = (ViewGroup) find(view(d), Spinner.class, null).getParent();
		((EditText) find(fields.getChildAt(0), EditText.class, null)).setText("2");
		((Spinner) fields.getChildAt(1)).setSelection(1);	// the first reason, under the "choose" line
		click(view(d), sm.getStringR(R.string.ok));
		assertTrue(!d.isShowing());
		// pretension is read by reflection. Its first DefectiveLine holds the chosen reason.
		Field f = SalesModule.class.getDeclaredField("pretension");
		f.setAccessible(true);
		DefectiveLine dl = (DefectiveLine) ((Defective) f.get(sm)).getLines().get(0);
		assertTrue(dl.getDefectText(), dl.getDefectText().startsWith("1 nav kor"));
		assertEquals(1, dl.getDefectCode());
	}

	@Test
	public void groupsCheckedBeforeASearchHidesThemStayChosenOnOk() throws Exception {
		SalesModule sm = start(1);
		sm.ordBtn.performClick();	// the order module fills the group lists
		idle();
		sm.prodFilterBtn.performClick();
		Thread.sleep(300);	// the list fills in the background
		idle();
		ProdFilter pf = sm.prodFilter;
		ListView groups = pf.getGroupList();
		// Checks the first two groups in the filter's list.
		clickRow(groups, 0);
		clickRow(groups, 1);
		Field f = ProdFilter.class.getDeclaredField("searchView");
		f.setAccessible(true);
		((SearchView) f.get(pf)).setQuery("" + groups.getItemAtPosition(0), false);	// hides the second group
		Thread.sleep(300);	// the list filters in the background
		idle();
		// Only the matching group stays in the list. Even so, after OK both checked groups count
		// as selected.
		assertEquals(1, groups.getCount());
		click(view(pf), "OK");
		assertEquals(2, pf.getGroupSelected().size());
		sm.prodFilterBtn.performClick();	// a tap on a name still chooses that group alone
		idle();
		// Tapping the row's name text (R.id.txt) instead of the row makes that group the only one
		// selected.
		groups.getAdapter().getView(0, null, groups).findViewById(R.id.txt).performClick();
		assertEquals(1, pf.getGroupSelected().size());
	}

	@Test
	public void importOrdersTakesTheLinesWithTheirPrice() throws Exception {
		SalesModule sm = start(1);
		sm.mjProps.setProperty("import.dir", "/import/");
		// import.dir is taken under appDir, so the order file lies in appDir/import/.
		File dir = new File(sm.appDir + "/import/");
		dir.mkdirs();
		// The fields are customer;product;amount;document. The file has no price, so the line
		// takes 001's 7.75.
		Files.write(new File(dir, "order-demo-1.txt").toPath(), "K002;001;4;D7\n".getBytes("UTF-8"));
		shadowOf(sm).clickMenuItem(R.string.importorder);
		idle();
		OrderLine ol = (OrderLine) sm.getOrder().getOrderLines().get(0);
		assertEquals("K002", ol.getCustID());
		assertEquals(4.0, ol.getAmount(), 0.001);
		assertEquals(7.75, ol.getPrice(), 0.001);
		// Running the import again with no new file adds nothing. A new file with another document
		// adds its line, making 2.
		shadowOf(sm).clickMenuItem(R.string.importorder);
		idle();
		assertEquals(1, sm.getOrder().getOrderLines().size());
		Files.write(new File(dir, "order-demo-2.txt").toPath(), "K002;003;3;D8\n".getBytes("UTF-8"));
		shadowOf(sm).clickMenuItem(R.string.importorder);
		idle();
		assertEquals(2, sm.getOrder().getOrderLines().size());
	}

	@Test
	public void visitWithoutOrderGoesOutThroughTheDefaultExport() throws Exception {
		Backend server = new Backend(tmp.newFolder("server")).use();
		try {
			SalesModule sm = start(1);
			// emptyorder asks for a reason, and answering yes makes a visit without order lines.
			// No exp.driver is set, so sendAll sends it through the default export.
			shadowOf(sm).clickMenuItem(R.string.emptyorder);
			idle();
			Dialog d = ShadowDialog.getLatestDialog();
			((EditText) find(view(d), EditText.class, null)).setText("Shop closed");
			click(view(d), sm.getStringR(R.string.yes));
			String file = sendAll(sm, server, 1);
			// The file names K002 together with its customer name, marks the order (empty) and
			// carries the typed reason.
			assertTrue(file, file.contains("K002 DHL Estonia Office") && file.contains("(empty) ") && file.contains("Shop closed"));
		} finally {
			server.close();
		}
	}

	@Test
	public void discountBoxOpensForTheProductAndItsDiscountGoesOnTheLine() throws Exception {
		SalesModule sm = start(1);
		// discbox.std makes aleBtn open a ProdDiscountDialog for the current product.
		sm.mjProps.setProperty("discbox.std", "true");
		sm.ordBtn.performClick();
		idle();
		View pad = tap(sm, "003");
		click(pad, "1");
		click(pad, "2");
		padClick(sm, "aleBtn");
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(String.valueOf(d), d instanceof ProdDiscountDialog && d.isShowing());
		((Spinner) find(view(d), Spinner.class, null)).setSelection(5);	// "5%" of the product's 10 % at most
		idle();
		// The dialog's enter button applies the choice: the pad's 12 and the 5 % land on the 003
		// line.
		click(view(d), sm.getStringR(R.string.enter));
		OrderLine ol = (OrderLine) sm.getOrder().getOrderLines().get(0);
		assertEquals("003", ol.getProduct());
		assertEquals(12.0, ol.getAmount(), 0.001);
		assertEquals(5.0, ol.getDiscount(), 0.001);
	}

	@Test
	public void priceListModeWithoutModesClosesOnOk() throws Exception {
		SalesModule sm = start(1);
		shadowOf(sm).clickMenuItem(R.string.pricelistmode);
		idle();
		Dialog d = ShadowDialog.getLatestDialog();
		click(view(d), sm.getStringR(R.string.ok));	// the demo data has no price list modes
		assertTrue(!d.isShowing());
	}

	@Test
	public void onlyDeliveryDayIsKeptAfterTheCutOffHour() throws Exception {
		SalesModule sm = start(1);
		Calendar day = Calendar.getInstance();
		// todayhours is set to the hour before now, so today's cut-off has already passed.
		sm.mjProps.setProperty("todayhours", "" + (day.get(Calendar.HOUR_OF_DAY) - 1));	// the cut-off hour has passed
		day.add(Calendar.DATE, 1);
		// The customer's only delivery day is tomorrow. Index 1 of the ship date choice must then
		// give that day, compared to the millisecond.
		sm.getSelectedCustomer().addDelyveryDays(day.getTimeInMillis());	// one delivery day: tomorrow
		Dialog d = padDialog(sm, () -> sm.shipdateBtn);
		((Spinner) find(view(d), Spinner.class, null)).setSelection(1);
		click(view(d), sm.getStringR(R.string.ok));
		assertEquals(day.getTimeInMillis(), sm.getSelectedCustomer().getShipDate().getTime());
	}

	@Test
	public void rememberedShipModeStaysOnOk() throws Exception {
		SalesModule sm = start(1);
		// Ship modes are written as code;name. shipModeBo is turned on directly on the activity,
		// and shipmode.memory keeps the chosen mode.
		Files.write(new File(sm.getDirIn(), "shipmode.txt").toPath(), "1;DPD\n2;Omniva\n".getBytes("UTF-8"));
		sm.shipModeBo = true;
		sm.mjProps.setProperty("shipmode.memory", "true");
		for (int i = 0; i < 2; i++) {	// chosen, then opened again
			Dialog d = padDialog(sm, () -> sm.shipmodeBtn);
			if (i == 0)
				((AutoCompleteTextView) find(view(d), AutoCompleteTextView.class, null)).setText("Omniva");
			click(view(d), sm.getStringR(R.string.ok));
		}
		// The mode is stored by its code: the typed second name gives 2, and reopening the dialog
		// and pressing OK without typing keeps it.
		assertEquals("2", sm.getSelectedCustomer().getShipMode());
	}

	@Test
	public void clearedCommentStaysCleared() throws Exception {
		// The comment is set, then cleared and closed with back. When the dialog is opened again,
		// the field must stay empty rather than show the earlier text.
		SalesModule sm = start(1);
		Dialog d = padDialog(sm, () -> sm.commentBtn);
		((EditText) find(view(d), EditText.class, null)).setText("Back door");
		click(view(d), sm.getStringR(R.string.ok));
		for (int i = 0; i < 2; i++) {	// cleared, then opened again
			d = padDialog(sm, () -> sm.commentBtn);
			if (i == 0)
				click(view(d), sm.getStringR(R.string.clear));
			click(view(d), sm.getStringR(R.string.back));
		}
		assertEquals("", ((EditText) find(view(d), EditText.class, null)).getText().toString());
	}
}
