/*
 * Starts SalesModule through a launcher intent whose "appDir" extra points at an empty temporary
 * folder, then checks what the start writes and shows. The remaining tests drive the running
 * activity from outside. They feed it activity results for settings, scans and photos, and pick
 * menu items whose dialogs are searched through the latest dialog's view tree. They also run the
 * version check against a local Backend and try the ask boxes and the check-list adapter. Some
 * tests start a second activity on the same folder to see what a restart reads back.
 */
package ee.velvonor.sm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import ee.velvonor.stub.Backend;

/* SalesModule's start on an empty app folder (passed as the intent extra "appDir"): demo data, settings, first screen. */
@RunWith(RobolectricTestRunner.class)
public class SalesModuleTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Each test gets a new TemporaryFolder, so every first start sees an empty app folder;
	 * visible() attaches the window so the views get laid out.
	 */
	private SalesModule start() {
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName(RuntimeEnvironment.getApplication(), SalesModule.class.getName())
				.putExtra("appDir", tmp.getRoot().getPath());
		return Robolectric.buildActivity(SalesModule.class, intent).setup().visible().get();
	}

	@Test
	public void startsOnDemoDataAndShowsCustomersAndProducts() {
		SalesModule sm = start();
		// The start writes mobilejava.properties and a non-empty invoice template under
		// mobile/temp.
		assertTrue(new File(tmp.getRoot(), "mobilejava.properties").exists());
		assertTrue(new File(tmp.getRoot(), "mobile/temp/templateinv.tmpl").length() > 0);
		assertEquals("demo", sm.getAgent());
		// The demo data: six customers in the spinner with Shop Selver first, K001 shown as the
		// customer, and eight products.
		assertEquals(6, sm.custChoiceSP.getAdapter().getCount());
		assertTrue(("" + sm.custChoiceSP.getAdapter().getItem(0)).contains("Shop Selver"));
		assertTrue(sm.cliInfo.getText().toString().contains("K001"));
		assertEquals(8, sm.prodList.getItemCount());
	}

	@Test
	public void settingsResultReloadsTheSettingsAndScanFillsTheSearch() throws Exception {
		SalesModule sm = start();
		// Appends in append mode, so the agent line and the rest of the file are kept.
		FileWriter w = new FileWriter(new File(tmp.getRoot(), "mobilejava.properties"), true);
		w.write("\nlanguage=latvian\n");
		w.close();
		// Result 22 for request 22 makes SalesModule read its settings again, which picks up the
		// appended language.
		sm.onActivityResult(22, 22, null);
		assertEquals("latvian", sm.getLang());
		// A scan result fills the product search field and switches the screen to barcode mode.
		sm.onActivityResult(IntentIntegrator.REQUEST_CODE, Activity.RESULT_OK,
				new Intent().putExtra("SCAN_RESULT", "4770107240475"));
		assertEquals("4770107240475", sm.prodField.getText().toString());
		assertTrue(sm.barcodeMode);
	}

	@Test
	public void aPhotoPickedFromTheGalleryIsSavedUnderThePhotosName() throws Exception {
		SalesModule sm = start();
		sm.showCamera(true);	// SVPhotoDialog's camera button
		File pic = tmp.newFile("gallery.jpg");
		Files.write(pic.toPath(), new byte[] { 1, 2, 3 });
		// The picked image's bytes are copied unchanged to the file named by pictNameForSV, and
		// pictNameForSVReady is set.
		sm.onActivityResult(SalesModule.CAMERA_REQUEST, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(pic)));
		assertTrue(sm.pictNameForSVReady);
		assertArrayEquals(new byte[] { 1, 2, 3 }, Files.readAllBytes(new File(sm.pictNameForSV).toPath()));
	}

	/* The first view of class c in the dialog whose text starts with text (any text when null). */
	private static <T extends View> T find(View v, Class<T> c, String text) {
		// Depth-first: the view itself, then each child in order. When text is given the view is
		// cast to TextView, so c must then be a TextView type such as Button or EditText.
		if (c.isInstance(v) && (text == null || ((TextView) v).getText().toString().startsWith(text)))
			return c.cast(v);
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			T t = find(((ViewGroup) v).getChildAt(i), c, text);
			if (t != null)
				return t;
		}
		// null when nothing in the tree matches.
		return null;
	}

	private static <T extends View> T find(Class<T> c, String text) {
		// Searches the whole window of the latest dialog, starting from its decor view.
		return find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), c, text);
	}

	@Test
	public void aboutOpensWithoutLocationAndRestoresTheSavedOrder() {
		SalesModule sm = start();
		Product prod = sm.getTooted().get(sm.allProds.get(0));
		sm.addOrderLine(prod, sm.getSelectedCustomer(), 4, -1, null, 0, 0, 0, 0, -1, 0, 0);
		sm.exportToFile("01", sm.getSelectedCustomer());	// as the order module keeps its lines
		sm = start();	// a restart: the order is only in mobile/temp
		assertEquals(0, sm.getOrder().getOrderLines().size());
		// No location was ever set, so the about text ends with an empty GeoLoc.
		assertNull(sm.lastLocation);
		sm.onOptionsItemSelected(new RoboMenuItem(R.string.help));
		assertTrue(ShadowDialog.getLatestDialog() instanceof AboutDialog);
		assertTrue(find(TextView.class, "Program Version").getText().toString().endsWith("GeoLoc: "));
		find(Button.class, "Y").performClick();
		// The first button found gives the root view in which the orders button is looked up.
		find(Button.class, null).getRootView().findViewById(R.id.btnOrders).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();	// today's
		shadowOf(Looper.getMainLooper()).idle();
		// The order read back from mobile/temp has its one line with amount 4.
		assertEquals(1, sm.getOrder().getOrderLines().size());
		assertEquals(4, ((OrderLine) sm.getOrder().getOrderLines().get(0)).getAmount(), 0);
	}

	@Test
	public void settingsEditorSavesIntoMobilejavaProperties() throws Exception {
		SalesModule sm = start();
		sm.onOptionsItemSelected(new RoboMenuItem(R.string.editProps));
		EditText ta = find(EditText.class, null);
		// The editor shows the file written at start, agent line included; on failure the message
		// shows the whole text.
		assertTrue(ta.getText().toString(), ta.getText().toString().contains("agent=demo"));
		ta.append("language=latvian\n");
		find(Button.class, sm.getStringR(R.string.save)).performClick();
		assertTrue(new String(Files.readAllBytes(new File(tmp.getRoot(), "mobilejava.properties").toPath())).contains("language=latvian"));
		// A new start reads the saved file and takes its language.
		assertEquals("latvian", start().getLang());
	}

	@Test
	public void hidePricesTakesThePricesOutOfTheProductList() {
		SalesModule sm = start();
		// The price as the list shows it, for the first product and the selected customer.
		String price = sm.getPriceString((Product) sm.prodList.getObject(0), sm.getSelectedCustomer());
		assertTrue(sm.prodList.list.getItem(0).itemTitle.contains(price));
		sm.sharedPrefs.edit().putBoolean("priceNot", true).commit();	// the Preferences screen's "Hide prices"
		// Reloading the settings rebuilds the rows, now without prices.
		sm.onActivityResult(22, 22, null);
		assertFalse(sm.prodList.list.getItem(0).itemTitle.contains(price));
	}

	/* Clicks the update dialog's check and runs the main looper until the version's answer (a toast) and what follows it. */
	private Intent checkVersion(SalesModule sm, Backend server, String version) throws Exception {
		// The Backend serves a version file with the given versioncode.
		server.store.put("updates.example/android/version.txt", ("versioncode=" + version + "\nversionname=1." + version + "\n").getBytes());
		// Cleared so the loop only sees a toast from this check.
		ShadowToast.reset();
		((SelfUpdater) ShadowDialog.getLatestDialog()).btnCheckUpdates.performClick();
		Intent in = null;
		// Up to 100 rounds of 100 ms, about ten seconds. The loop stops on a started activity or
		// on a toast beginning "Application Not", and returns null when nothing was started.
		for (int i = 0; i < 100 && in == null && !("" + ShadowToast.getTextOfLatestToast()).startsWith("Application Not"); i++) {
			Thread.sleep(100);
			// Sleeps, then idles the main looper so anything the check posted to it runs.
			shadowOf(Looper.getMainLooper()).idle();
			in = shadowOf(sm).getNextStartedActivity();
		}
		return in;
	}

	@Test
	public void checkVersionDownloadsANewerVersionAndStartsItsInstall() throws Exception {
		Field f = FileProvider.class.getDeclaredField("sCache");	// FileProvider caches the paths of an earlier test's storage
		f.setAccessible(true);
		((Map) f.get(null)).clear();
		ShadowEnvironment.setExternalStorageDirectory(tmp.getRoot().toPath());	// the FileProvider's root
		Backend server = new Backend(tmp.newFolder("server")).use();
		try {
			SalesModule sm = start();
			// The running version is 51, so 50 is older and 52 is newer.
			assertEquals(51, sm.getVersion());
			server.store.put("updates.example/android/SalesModule.apk", new byte[] { 'P', 'K', 3, 4 });
			sm.onOptionsItemSelected(new RoboMenuItem(R.string.checkversion));
			// For an older version nothing starts and the APK is never requested.
			assertNull(checkVersion(sm, server, "50"));
			assertFalse(server.requests.contains("GET updates.example/android/SalesModule.apk"));
			Intent in = checkVersion(sm, server, "52");
			assertEquals(Intent.ACTION_VIEW, in.getAction());
			assertEquals("application/vnd.android.package-archive", in.getType());
			// The APK is saved as download/SalesModule.apk under external storage and handed to
			// the installer as a FileProvider content URI.
			assertEquals("content://ee.velvonor.sm.fileprovider/external_files/download/SalesModule.apk", "" + in.getData());
			assertArrayEquals(new byte[] { 'P', 'K', 3, 4 }, Files.readAllBytes(new File(tmp.getRoot(), "download/SalesModule.apk").toPath()));
		} finally {
			// The Backend is closed even when an assertion fails.
			server.close();
		}
	}

	@Test
	public void askBoxAnswersOnItsOwnerFrame() {
		SalesModule sm = start();
		AskBox box = new AskBox(sm, sm.getStringR(R.string.chvisitday));	// as TaskDialog asks it
		box.alertbox.show().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// yesAnswer is set once the positive click has run on the main looper.
		assertTrue(box.yesAnswer);
	}

	@Test
	public void askChoiceBoxShowsBothQuestionTextsAboveItsButton() {
		SalesModule sm = start();
		// No owner argument and a plain Spinner are enough for this layout check.
		AskChoiceBox box = new AskChoiceBox(sm, null, new Spinner(sm));
		box.setText("Which shipping day do you want for this order, as today's orders are already sent?");
		box.setSecondText("Tomorrow");
		box.show();
		shadowOf(Looper.getMainLooper()).idle();
		TextView second = find(TextView.class, "Tomorrow");
		assertTrue(find(TextView.class, "Which shipping").isShown());
		assertTrue(second.isShown());
		assertTrue(second.getBottom() <= box.btnPanel.getTop());	// not squeezed beside the spinner and button
		// The yes button is laid out with a real width.
		assertTrue(box.getYesBtn().getWidth() > 0);
	}

	/* A row view the list reuses for another position ticks the item it now shows. */
	@Test
	public void reusedCheckRowTicksTheItemItShows() {
		SalesModule sm = start();
		MyAdapterCheck adapter = new MyAdapterCheck(sm, 0);
		for (String s : new String[] { "Shop Selver", "Rimi", "Maxima" }) {
			CheckBoxifiedText item = new CheckBoxifiedText(s, false);
			adapter.add(item, new CheckBoxifiedTextView(sm, item));
		}
		// Makes the row for position 0, then hands it back as the view to reuse for position 2.
		ViewGroup row = (ViewGroup) adapter.getView(2, adapter.getView(0, null, null), null);
		((CheckBox) row.getChildAt(0)).performClick();
		SparseBooleanArray checked = adapter.getCheckedItemPositions(null);
		// The click ticks position 2, the item the row now shows, and leaves position 0 unticked.
		assertTrue(checked.get(2) && !checked.get(0));
	}
}
