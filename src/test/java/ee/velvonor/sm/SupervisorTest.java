/*
 * Runs supervisor questionnaires end to end against the Backend proxy: setUp fills a temporary app
 * folder with the pinned certificate, questnames.txt/questions.txt and quests.json, and each test
 * starts SalesModule on that folder through start. The tests then open SuperVisorDialog from the
 * menu, after leaving the order module, or from the competitor button. They tap a row through
 * open, answer the form that opens and confirm it with click. Results are checked in
 * supervisor.sup, in the dialog's visorList, or in the JSON that sent polls for at the
 * rest/supervisors key. Files written after start are not read until start runs again.
 */
package ee.velvonor.sm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.Vector;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import ee.velvonor.stub.Backend;

/* Supervisor evaluations: questionnaires from questnames.txt/questions.txt and quests.json, answered in the SV forms
 * opened from SuperVisorDialog, and sent to the REST supervisors endpoint of the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class SupervisorTest {

	/**
	 * A fresh folder tree for each test, removed after it, so files written by one test never
	 * reach another.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private Backend server;
	private File app;
	private SalesModule sm;

	@Before
	public void setUp() throws Exception {
		// The server's files live under the "server" folder; its certificate is copied below into
		// the app so the app's pinned connection accepts it.
		server = new Backend(tmp.newFolder("server")).proxy();
		app = tmp.newFolder("app");
		new File(app, "mobile/temp").mkdirs();
		new File(app, "download").mkdirs();
		Files.copy(server.pem().toPath(), new File(app, "mobile/temp/mobitrek.pem").toPath());
		// Questions.txt rows are questionnaire;product;text;type. The second row has no type
		// field, and the menu tests show types 9 and 7 opening SVPercentDialog and SVKPDialog.
		write("download/questnames.txt", "Q1;Shelf check\n");
		write("download/questions.txt", "Q1;001;Share of shelf;9\nQ1;002;Cookies on shelf\nQ1;003;Fish display;7\n");
		// One server-style questionnaire (id 77) shown after customer activities, with a single
		// YESNOLIST question whose two list items the after-order test answers.
		write("mobile/temp/quests.json", "[{\"id\":77,\"title\":\"Store audit\",\"periodStart\":0,\"periodEnd\":4102444800000,"
				+ "\"appearance\":\"AFTER_CUSTOMER_ACTIVITIES\",\"questions\":[{\"id\":501,\"question\":\"Fridge\",\"points\":2,"
				+ "\"questionType\":{\"code\":\"YESNOLIST\"},\"listQuestions\":[{\"question\":\"Clean\",\"points\":3},{\"question\":\"Full\"}]}]}]");
	}

	@After
	public void tearDown() throws Exception {
		server.close();
	}

	/**
	 * Creates or truncates the file, so tests overwrite setUp's files; the parent folder must
	 * already exist.
	 */
	private void write(String name, String text) throws Exception {
		Files.write(new File(app, name).toPath(), text.getBytes("UTF-8"));
	}

	/**
	 * Setup() runs the activity through create, start and resume, and visible() attaches its
	 * window so dialogs and list rows get laid out. Each call replaces sm, and later helpers use
	 * that newest instance.
	 */
	private SalesModule start() {
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName(RuntimeEnvironment.getApplication(), SalesModule.class.getName()).putExtra("appDir", app.getPath());
		return sm = Robolectric.buildActivity(SalesModule.class, intent).setup().visible().get();
	}

	/** Takes an order and leaves the order module, which opens the customer's questionnaire. */
	private SuperVisorDialog afterTheOrder() {
		// Start must come after any file a test writes, because the questionnaires are read then.
		start();
		sm.ordBtn.performClick();
		// Runs the work the click posted to the main thread, so ordModule exists before it is
		// left.
		shadowOf(Looper.getMainLooper()).idle();
		// Leaving the order module is what opens the customer's questionnaire; the dialog is read
		// from sm.superVisor afterwards.
		sm.ordModule.onBackPressed();
		return sm.superVisor;
	}

	/** The questionnaire "Range" (id 79) with the given questions, shown after the order. */
	private void writeRange(String questions) throws Exception {
		// Overwrites setUp's quests.json, so only this questionnaire's questions are shown after
		// the order; call it before afterTheOrder.
		write("mobile/temp/quests.json", "[{\"id\":79,\"title\":\"Range\",\"periodStart\":0,\"periodEnd\":4102444800000,\"appearance\":\"AFTER_CUSTOMER_ACTIVITIES\","
				+ "\"questions\":[" + questions + "]}]");
	}

	/** The first view of type c under v (a button with text, when given). */
	private static <T extends View> T find(View v, Class<T> c, String text) {
		// Depth-first and parent before children, returning the first match. When text is given,
		// the view is cast to Button, so only Button subclasses such as CheckBox can be matched by
		// text, and the text must match exactly.
		if (c.isInstance(v) && (text == null || text.equals("" + ((Button) v).getText())))
			return c.cast(v);
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				T t = find(((ViewGroup) v).getChildAt(i), c, text);
				if (t != null)
					return t;
			}
		// Callers do not check for null, so a missing view ends the test with a
		// NullPointerException.
		return null;
	}

	private static <T extends View> T find(Dialog d, Class<T> c, String text) {
		// Searches the dialog's whole window, title and button bar included.
		return find(d.getWindow().getDecorView(), c, text);
	}

	private void click(Dialog d, int text) {
		// Buttons are found by their shown label, so the resource string must match the label
		// exactly, without padding.
		find(d, Button.class, sm.getStringR(text)).performClick();
		// Idling lets the dismissal and saving that the click posts finish before the test checks
		// them.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The row of the supervisor list that shows name. */
	private String row(SuperVisorDialog svd, String name) {
		ListView lv = find(svd, ListView.class, null);
		for (int i = 0; i < lv.getCount(); i++)
			if (("" + lv.getItemAtPosition(i)).endsWith(name))
				return "" + lv.getItemAtPosition(i);
		// Null when no row ends with the name; the server questionnaire test relies on this to
		// show the question is missing.
		return null;
	}

	/** Taps the row of the supervisor list that shows name. */
	private Dialog open(SuperVisorDialog svd, String name) {
		ListView lv = find(svd, ListView.class, null);
		// Every matching row is clicked, not only the first; the list view itself stands in for
		// the row view.
		for (int i = 0; i < lv.getCount(); i++)
			if (("" + lv.getItemAtPosition(i)).endsWith(name))
				lv.performItemClick(null, i, i);
		shadowOf(Looper.getMainLooper()).idle();
		// If no row matched, this returns whichever dialog was opened last, so the instanceof
		// checks in the tests guard the result.
		return ShadowDialog.getLatestDialog();
	}

	private String sent() throws Exception {
		// Polls up to 100 times at 100 ms, about ten seconds. If nothing arrives, get returns null
		// and the String constructor fails the test.
		for (int i = 0; i < 100 && !server.store.containsKey("api.salesapp.example/rest/supervisors"); i++)
			Thread.sleep(100);
		return new String(server.store.get("api.salesapp.example/rest/supervisors"), "UTF-8");
	}

	@Test
	public void questionnaireFromTheMenuIsAnsweredSavedAndSent() throws Exception {
		start();
		// The two questionnaires come from questnames.txt and quests.json.
		assertEquals(2, sm.quests.size());
		assertEquals("Shelf check", sm.questnames.get("Q1").name);
		shadowOf(sm).clickMenuItem(R.string.supervisor);
		SuperVisorDialog svd = sm.superVisor;
		assertTrue(svd.isShowing());
		// The menu list holds four rows, while questions.txt gives three questions.
		assertEquals(4, find(svd, ListView.class, null).getCount());

		Dialog percent = open(svd, "Share of shelf");
		assertTrue(percent instanceof SVPercentDialog);
		// Position 40 of the percent spinner comes out in the JSON as "amoun":40.0.
		find(percent, Spinner.class, null).setSelection(40);
		click(percent, R.string.ok);
		assertFalse(percent.isShowing());
		assertTrue(row(svd, "Share of shelf").startsWith("✔"));
		Dialog kp = open(svd, "Fish display");
		assertTrue(kp instanceof SVKPDialog);
		// Position 1 of the KP spinner comes out as "totalcategory":1.
		find(kp, Spinner.class, null).setSelection(1);
		click(kp, R.string.ok);

		click(svd, R.string.send);
		String json = sent();
		assertTrue(json, json.contains("\"resstr1\":\"PERCENT\"") && json.contains("\"custid\":\"K001\"") && json.contains("\"amoun\":40.0")
				&& json.contains("\"resstr1\":\"KP\"") && json.contains("\"totalcategory\":1"));
		// After sending, the saved answers file is deleted.
		assertFalse(new File(sm.getDirIn() + "supervisor.sup").exists());
	}

	@Test
	public void afterTheOrderTheCustomersQuestionnaireOpensAndKeepsTheYesNoAnswers() throws Exception {
		SuperVisorDialog svd = afterTheOrder();
		assertTrue(svd.isShowing());
		// After the order, only the quests.json question "Fridge" is listed.
		assertEquals(1, find(svd, ListView.class, null).getCount());

		Dialog yn = open(svd, "Fridge");
		assertTrue(yn instanceof SVSelYESNOListDialog);
		ListView lv = find(yn, ListView.class, null);
		assertEquals(2, lv.getCount());
		((CheckBox) lv.getAdapter().getView(0, null, lv).findViewById(R.id.chkYes)).setChecked(true);
		((CheckBox) lv.getAdapter().getView(1, null, lv).findViewById(R.id.chkNo)).setChecked(true);
		click(yn, R.string.ok);
		Vector lines = ((SupervisorInfo) Utils.readObject(sm.getDirIn() + "supervisor.sup")).getLines();
		assertEquals(2, lines.size());
		SuperVisorEvalLine clean = (SuperVisorEvalLine) lines.get(0), full = (SuperVisorEvalLine) lines.get(1);
		assertEquals("SELYNLIST Clean 1", clean.getResStr1() + " " + clean.getResStr3() + " " + clean.getResInt1());
		assertEquals("Full 2", full.getResStr3() + " " + full.getResInt1());
		assertTrue(row(svd, "Fridge").startsWith("✔"));
	}

	@Test
	public void merchandisersCompetitorButtonListsProductsAndTheClosedAnswerIsSentWithTheData() throws Exception {
		start();
		// The flag is appended after the first start; onActivityResult with these codes is called
		// before the order module opens.
		Files.write(new File(app, "mobilejava.properties").toPath(), "\nmerc=true\n".getBytes(), StandardOpenOption.APPEND);
		sm.onActivityResult(22, 22, null);
		sm.ordBtn.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		click(sm.ordModule, R.string.pad);
		sm.compeProdsBtn.performClick();
		SuperVisorDialog svd = sm.superVisor;
		// Three rows appear here, the same number as the questions.txt questions.
		assertEquals(3, find(svd, ListView.class, null).getCount());

		Dialog prod = open(svd, "Cookies on shelf");
		assertTrue(prod instanceof SVProdDialog);
		((SVProdDialog) prod).priceField.setText("2,5");
		click(prod, R.string.ok);
		click(svd, R.string.close);
		sm.sndBtn.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		((SendMailFrame) ShadowDialog.getLatestDialog()).sendButton.performClick();
		String json = sent();
		assertTrue(json, json.contains("\"resstr1\":\"PRODUCT\"") && json.contains("\"prodid\":\"002\"") && json.contains("\"price\":2.5"));
	}
	@Test
	public void questionnaireOfTheServerAfterTheOrderWithAConsoleLogin() throws Exception {
		// Moving the file under the server's questionnaire/list path leaves the app without it, so
		// the question can only come from the server.
		File quests = new File(app, "mobile/temp/quests.json"), list = new File(server.dir, "api.salesapp.example/rest/questionnaire/list");
		// Files.move needs the target's folders to exist.
		list.getParentFile().mkdirs();
		Files.move(quests.toPath(), list.toPath());	// the server holds it, the app not
		start();
		// Appending keeps the existing properties; webquests is read by the second start below.
		java.io.FileWriter w = new java.io.FileWriter(new File(app, "mobilejava.properties"), true);
		w.write("\nwebquests=true\n");
		w.close();
		RuntimeEnvironment.getApplication().getSharedPreferences("sm_preferences", android.content.Context.MODE_PRIVATE).edit().putBoolean("mixedmode", true)
				.putString("consoleuser", "m1").putString("consolepass", "x").commit();
		start();
		// Waits up to ten seconds for the fetched questionnaire to be written back to quests.json.
		for (int i = 0; i < 100 && !quests.exists(); i++)
			Thread.sleep(100);
		assertTrue(row(afterTheOrder(), "Fridge") != null);	// reads the fetched questionnaire
	}

	@Test
	public void oosListOffersTheNoButtonAndSavesTheNoAnswer() throws Exception {
		// Replaces all of setUp's questions with one of type 15, which opens SVOOSListDialog.
		write("download/questions.txt", "Q1;004;Missing goods;15\n");
		start();
		shadowOf(sm).clickMenuItem(R.string.supervisor);
		SuperVisorDialog svd = sm.superVisor;
		Dialog oos = open(svd, "Missing goods");
		assertTrue(oos instanceof SVOOSListDialog);
		// This dialog's No label has two spaces on each side, and find compares exactly.
		find(oos, Button.class, "  " + sm.getStringR(R.string.no) + "  ").performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(oos.isShowing());
		Vector lines = ((SupervisorInfo) Utils.readObject(sm.getDirIn() + "supervisor.sup")).getLines();
		SuperVisorEvalLine no = (SuperVisorEvalLine) lines.get(0);
		assertEquals("OOSLIST noanswer", no.getResStr1() + " " + no.getResStr2());
		assertTrue(row(svd, "Missing goods").startsWith("✔"));
	}

	@Test
	public void actionInfoWithoutABrandListIsSavedOnOk() throws Exception {
		// An ACTIONINFO question with no listQuestions; saving it still gives one PRODUCT line.
		write("mobile/temp/quests.json", "[{\"id\":78,\"title\":\"Promotions\",\"periodStart\":0,\"periodEnd\":4102444800000,"
				+ "\"appearance\":\"AFTER_CUSTOMER_ACTIVITIES\",\"questions\":[{\"id\":601,\"question\":\"Promo\",\"questionType\":{\"code\":\"ACTIONINFO\"}}]}]");
		SuperVisorDialog svd = afterTheOrder();
		Dialog action = open(svd, "Promo");
		assertTrue(action instanceof SVActionInfoDialog);
		click(action, R.string.ok);
		assertFalse(action.isShowing());
		Vector lines = ((SupervisorInfo) Utils.readObject(sm.getDirIn() + "supervisor.sup")).getLines();
		assertEquals("PRODUCT", ((SuperVisorEvalLine) lines.get(0)).getResStr1());
		assertTrue(row(svd, "Promo").startsWith("✔"));
	}

	@Test
	public void priceCheckIsMarkedAsAnActionPrice() throws Exception {
		// Type 14 opens SVPriceDialog.
		write("download/questions.txt", "Q1;004;Shelf price;14\n");
		start();
		shadowOf(sm).clickMenuItem(R.string.supervisor);
		Dialog price = open(sm.superVisor, "Shelf price");
		assertTrue(price instanceof SVPriceDialog);
		find(price, CheckBox.class, sm.getStringR(R.string.action)).setChecked(true);
		click(price, R.string.ok);
		assertFalse(price.isShowing());
		Vector lines = ((SupervisorInfo) Utils.readObject(sm.getDirIn() + "supervisor.sup")).getLines();
		assertEquals(1, lines.size());
		assertTrue(((SuperVisorEvalLine) lines.get(0)).isAction());
	}

	@Test
	public void selListNoButtonIsOfferedAgainAfterAnUntickAndSavesTheNoAnswer() throws Exception {
		writeRange("{\"id\":701,\"question\":\"Brands\",\"questionType\":{\"code\":\"SELLIST\"},\"listQuestions\":[{\"question\":\"Milk\"},{\"question\":\"Bread\"}]}");
		Dialog sel = open(afterTheOrder(), "Brands");
		assertTrue(sel instanceof SVSelListDialog);
		ListView lv = find(sel, ListView.class, null);
		lv.performItemClick(null, 0, 0);
		// The second click on row 0 unticks it; the No button must be enabled again. Its label
		// here has no padding, unlike the OOS and choice dialogs.
		lv.performItemClick(null, 0, 0);	// ticked by mistake, unticked again
		Button no = find(sel, Button.class, sm.getStringR(R.string.no));
		assertTrue(no.isEnabled());
		no.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(sel.isShowing());
		// Read from the dialog's visorList, not from supervisor.sup.
		SuperVisorEvalLine line = (SuperVisorEvalLine) sm.superVisor.visorList.getLines().get(0);
		assertEquals("SELLIST noanswer", line.getResStr1() + " " + line.getResStr2());
	}

	@Test
	public void choiceNoButtonSavesTheNoAnswer() throws Exception {
		writeRange("{\"id\":704,\"question\":\"Promo\",\"questionType\":{\"code\":\"CHOICE\"},\"listQuestions\":[{\"question\":\"Poster\"}]}");
		Dialog choice = open(afterTheOrder(), "Promo");
		assertTrue(choice instanceof SVChoiceDialog);
		find(choice, Button.class, "  " + sm.getStringR(R.string.no) + "  ").performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(choice.isShowing());
		SuperVisorEvalLine line = (SuperVisorEvalLine) sm.superVisor.visorList.getLines().get(0);
		assertEquals("CHOICE noanswer", line.getResStr1() + " " + line.getResStr2());
	}

	@Test
	public void numberListSavesATypedAmount() throws Exception {
		writeRange("{\"id\":702,\"question\":\"Facings\",\"questionType\":{\"code\":\"NUMLIST\"},\"listQuestions\":[{\"question\":\"Milk\"}]}");
		Dialog num = open(afterTheOrder(), "Facings");
		assertTrue(num instanceof SVSelNumberListDialog);
		ListView lv = find(num, ListView.class, null);
		// A long click on the row's chkspin opens an AlertDialog with an EditText for the amount;
		// its positive button takes the typed 120.
		lv.getChildAt(0).findViewById(R.id.chkspin).performLongClick();
		Dialog entry = ShadowDialog.getLatestDialog();
		find(entry, android.widget.EditText.class, null).setText("120");
		((android.app.AlertDialog) entry).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		click(num, R.string.ok);
		Vector lines = ((SupervisorInfo) Utils.readObject(sm.getDirIn() + "supervisor.sup")).getLines();
		// A delta of 0 requires exactly 120.
		assertEquals(120, ((SuperVisorEvalLine) lines.get(0)).getCustEval(), 0);
	}

	@Test
	public void shareFormClosedWithoutSavingKeepsTheEarlierAnswer() throws Exception {
		writeRange("{\"id\":703,\"question\":\"Shelf share\",\"questionType\":{\"code\":\"SHAREFORM\"},\"listQuestions\":[{\"question\":\"Milk\"}]}");
		SuperVisorDialog svd = afterTheOrder();
		Dialog share = open(svd, "Shelf share");
		assertTrue(share instanceof SVSelShareFormListDialog);
		ListView lv = find(share, ListView.class, null);
		((android.widget.EditText) lv.getChildAt(0).findViewById(R.id.editText12)).setText("3");
		click(share, R.string.ok);
		// Saving the form with OK gives one line.
		assertEquals(1, svd.visorList.getLines().size());
		// Reopening and cancelling must neither remove nor duplicate that line.
		open(svd, "Shelf share").cancel();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, svd.visorList.getLines().size());
	}

	@Test
	public void shareOfAnEarlierProductWithAHalfStepIsRestoredAfterAnotherProductsShare() throws Exception {
		// Two questions of type 13, each answered in turn.
		write("download/questions.txt", "Q1;004;Shelf share;13\nQ1;005;Cooler share;13\n");
		start();
		shadowOf(sm).clickMenuItem(R.string.supervisor);
		String[][] answers = { { "Shelf share", "4.5", "12.0" }, { "Cooler share", "1.0", "2.0" } };
		for (String[] a : answers) {
			Dialog share = open(sm.superVisor, a[0]);
			// The two spinners share a parent: the first one found is the own share, and the
			// parent's child 1 is the total.
			Spinner own = find(share, Spinner.class, null), all = (Spinner) ((ViewGroup) own.getParent()).getChildAt(1);
			// Selects by label, so getPosition needs the exact strings "4.5", "12.0", "1.0" and
			// "2.0".
			own.setSelection(((android.widget.ArrayAdapter) own.getAdapter()).getPosition(a[1]));
			all.setSelection(((android.widget.ArrayAdapter) all.getAdapter()).getPosition(a[2]));
			// Idling lets the spinners' selection callbacks run before OK reads them.
			shadowOf(Looper.getMainLooper()).idle();
			click(share, R.string.ok);
			assertFalse(share.isShowing());
		}
		// Reopening the first product after the second was saved must restore 4.5 of 12.0.
		Spinner own = find(open(sm.superVisor, "Shelf share"), Spinner.class, null);
		assertEquals("4.5 12.0", own.getSelectedItem() + " " + ((Spinner) ((ViewGroup) own.getParent()).getChildAt(1)).getSelectedItem());
	}
}
