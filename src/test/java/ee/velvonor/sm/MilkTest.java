/*
 * Drives milk buying, cargo deliveries and the loading list through SalesModule's UI, while a
 * Backend server records requests and stored uploads. setUp starts the app once in a fresh folder
 * so the first start writes its settings file, then appends buymilk and aws.send to it. Each later
 * start uses the same appDir, so it reads those settings and any files a test writes between
 * starts. The main looper is idled after UI actions so that posted dialogs and list updates run.
 * Background sends are awaited by polling the server's requests and store, or a dedicated
 * executor.
 */
package ee.velvonor.sm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.io.FileWriter;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import ee.velvonor.stub.Backend;

/* Milk purchase (buymilk): the driver logs in, picks a farm, enters the kg and the farmer signs; the order goes up
 * (aws.send through the HTTPS stand-in), into the farm's history, and the milk history lists it. */
@RunWith(RobolectricTestRunner.class)
public class MilkTest {

	/**
	 * Gives each test fresh server and app folders, which are removed afterwards.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private Backend server;
	private File app;

	@Before
	public void setUp() throws Exception {
		// The Backend runs on its own folder and is kept so that tearDown can close it.
		server = new Backend(tmp.newFolder("server")).use();
		app = tmp.newFolder("app");
		start().finish();	// the first start writes the demo data and settings
		// Opened in append mode (true), so the first start's settings stay and the two keys are
		// added at the end. The leading newline keeps them off the file's last line.
		FileWriter w = new FileWriter(new File(app, "mobilejava.properties"), true);
		w.write("\nbuymilk=true\naws.send=orders\n");
		w.close();
	}

	@After
	public void tearDown() throws Exception {
		server.close();
	}

	/**
	 * Every call builds and sets up a new SalesModule on the same app folder, so data and settings
	 * written between calls are read on the next start.
	 */
	private SalesModule start() {
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName(RuntimeEnvironment.getApplication(), SalesModule.class.getName()).putExtra("appDir", app.getPath());
		return Robolectric.buildActivity(SalesModule.class, intent).setup().get();
	}

	/**
	 * Runs every task that is due on the main looper, such as posted dialog and list updates.
	 */
	private void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void collectionIsSignedSentAndInHistory() throws Exception {
		SalesModule sm = start();
		// agent.txt goes into the running app's input folder. The second start reads it and gets
		// one driver, D1, with password 1234.
		FileWriter w = new FileWriter(sm.getDirIn() + "agent.txt");
		w.write("D1;Driver One;1234\n");
		w.close();
		sm = start();
		sm.onOptionsItemSelected(new RoboMenuItem(R.string.letsbuymilk));
		MilkLoginDialog login = (MilkLoginDialog) ShadowDialog.getLatestDialog();
		login.choice.setSelection(1);
		((EditText) ((android.view.ViewGroup) login.choice.getParent()).getChildAt(2)).setText("1234");	// the password under the agent
		login.getOkBtn().performClick();
		assertEquals("D1", sm.getAgent());

		// Selecting K002 and idling lets the selection's listener run before the amounts are typed
		// into the milk layout.
		sm.custChoiceSP.setSelection(sm.customerPointer.indexOf("K002"));
		idle();
		((EditText) sm.milkLayout.findViewById(R.id.amount)).setText("412.5");
		((EditText) sm.milkLayout.findViewById(R.id.temp)).setText("4");
		// A one-thread executor lets the test compare submitted and completed task counts.
		ThreadPoolExecutor bg = new ThreadPoolExecutor(1, 1, 0, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
		ShadowPausedAsyncTask.overrideExecutor(bg);	// the sending task runs in the background, the test waits for it
		sm.ordBtn.performClick();
		// The order button opens a confirmation, and its positive button starts the send.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		// Polls until every task given to the executor has completed, then idles again so the work
		// the task posts back to the main thread runs.
		while (bg.getCompletedTaskCount() < bg.getTaskCount())
			Thread.sleep(50);
		idle();

		// The history is read back from the file named after customer K002 with .1.txt. Its first
		// line must carry the entered 412.5.
		History his = (History) Utils.readObject(sm.getHistoryDir() + "K002.1.txt");
		assertEquals(412.5, ((OrderLine) his.getLines().get(0)).getAmount(), 0.001);
		// The server must have seen a request under the orders path, which comes from
		// aws.send=orders set in setUp.
		assertTrue(server.requests.toString(), server.requests.toString().contains("files.example/orders/"));
		// After a successful send, the amount field is emptied for the next farm.
		assertEquals("", ((EditText) sm.milkLayout.findViewById(R.id.amount)).getText().toString());

		sm.onOptionsItemSelected(new RoboMenuItem(R.string.genhistory));
		idle();
		// findText searches the history dialog's views for a text holding 'kg.'. The amount
		// appears with two decimals, as 412.50.
		TextView ta = findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "kg.");
		assertTrue(ta.getText().toString(), ta.getText().toString().contains("412.50 kg."));
	}

	@Test
	public void buyMilkLoginOffersRegionsThenTheirAgentsAndChecksThePassword() throws Exception {
		SalesModule sm = start();
		FileWriter w = new FileWriter(sm.getDirIn() + "agent.txt");
		// Three drivers: D1 in region R1/North, D2 in R2/South, and D3 without any region fields.
		// agentisselectable is appended before the restart, so the login offers a region choice.
		w.write("D1;Driver One;1234;et;d1@x.ee;R1;North\nD2;Driver Two;5678;et;d2@x.ee;R2;South\nD3;Driver Three;999\n");
		w.close();
		w = new FileWriter(new File(app, "mobilejava.properties"), true);
		w.write("\nagentisselectable=true\n");
		w.close();
		sm = start();
		sm.onOptionsItemSelected(new RoboMenuItem(R.string.letsbuymilk));
		MilkLoginDialog login = (MilkLoginDialog) ShadowDialog.getLatestDialog();
		idle();	// the region label is selected: every agent, the one without a region too
		// The region choice holds its label entry plus North and South, which puts South at index
		// 2.
		assertEquals(3, login.gchoice.getAdapter().getCount());
		assertEquals("South", login.gchoice.getAdapter().getItem(2));
		login.gchoice.setSelection(2);
		idle();
		// With South chosen, the agent list has two entries, and D2 (Driver Two) is at index 1.
		assertEquals(2, login.choice.getAdapter().getCount());
		assertEquals("Driver Two", login.choice.getAdapter().getItem(1));
		login.choice.setSelection(1);
		EditText pass = (EditText) ((android.view.ViewGroup) login.choice.getParent()).getChildAt(2);
		// 1234 is D1's password, not D2's. The login fails, the status label says Bad Password,
		// and the agent stays demo from the start's settings.
		pass.setText("1234");
		login.getOkBtn().performClick();
		idle();
		assertEquals("Bad Password", sm.statusLabel.getText().toString());
		assertEquals("demo", sm.getAgent());
		// The dialog stays usable after a failed login. The right password then logs D2 in at
		// once, setting both the agent code and the name.
		pass.setText("5678");
		login.getOkBtn().performClick();
		assertEquals("D2", sm.getAgent());
		assertEquals("Driver Two", sm.getAgentname());
	}

	@Test
	public void loadingListBeforeALoginNamesTheSettingsDriver() throws Exception {
		// milkman and agentname are appended before any start here, so no driver has logged in.
		// The loading list is expected to underline the name from agentname without its leading
		// 'Vair. ' part.
		FileWriter w = new FileWriter(new File(app, "mobilejava.properties"), true);
		w.write("\nmilkman=true\nagentname=Vair. Jonas Jonaitis\n");
		w.close();
		SalesModule sm = start();
		sm.onOptionsItemSelected(new RoboMenuItem(R.string.loadinglist));
		idle();
		// The InfoDialog's temptext holds the list as HTML, which is why the check matches span
		// markup and &nbsp;.
		String list = ((InfoDialog) ShadowDialog.getLatestDialog()).temptext;
		assertTrue(list, list.contains("<span style=\"text-decoration: underline;\">Jonas Jonaitis&nbsp;"));
	}

	@Test
	public void deliverySignatureReachesTheServerAndTheQueueEmpties() throws Exception {
		SalesModule sm = start();
		cargoRoute(sm).findViewById(142222).performClick();	// sign
		android.app.AlertDialog sign = ShadowAlertDialog.getLatestAlertDialog();
		((TextView) sign.findViewById(88887)).setText("Mari Maasikas");
		// Confirms the signature with the typed name. The upload then runs in the background.
		sign.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		// Polls up to 100 times, 100 ms apart, until restInfo has no entries and the server has
		// seen the POST to the fileupload path.
		for (int i = 0; i < 100 && (sm.restInfo.size() > 0 || !server.requests.contains("POST api.salesapp.example/rest/fileupload/")); i++)
			Thread.sleep(100);
		assertEquals(0, sm.restInfo.size());
		// The stored body must name a file that starts with SIGNATURE-.
		String upload = new String(server.store.get("api.salesapp.example/rest/fileupload/"), "UTF-8");
		assertTrue(upload, upload.contains("filename=\"SIGNATURE-"));
	}

	@Test
	public void driversDeliveryDocumentsComeFromTheServerAndCompleteWithTheirIds() throws Exception {
		File list = new File(server.dir, "api.salesapp.example/rest/shipit/list");
		list.getParentFile().mkdirs();
		java.nio.file.Files.write(list.toPath(), ("[{\"id\":41,\"pod\":{\"code\":\"K001\"},\"cargoRoute\":{\"code\":\"R1\"},\"lines\":[{\"id\":501,\"pack\":{\"code\":\"003\"},\"amount\":3}]},"
				+ "{\"id\":42,\"pod\":{\"code\":\"K002\"},\"cargoRoute\":{\"code\":\"R1\"},\"lines\":[{\"id\":502,\"pack\":{\"code\":\"008\"},\"amount\":1}]}]").getBytes());
		// The preferences are committed before the start, so the start sees mixed mode and a
		// console login with the Driver profile.
		RuntimeEnvironment.getApplication().getSharedPreferences("sm_preferences", android.content.Context.MODE_PRIVATE).edit().putBoolean("mixedmode", true)
				.putString("consoleuser", "d1").putString("consolepass", "x").putString("consoleprofile", "Driver").commit();	// a driver's console login
		SalesModule sm = start();
		// The documents load in the background. The loop polls for up to about 10 s, idling each
		// time, until K002 carries number 42 from its document.
		for (int i = 0; i < 100 && ((Customer) sm.kliendid.get("K002")).getNumber() != 42; i++) {
			Thread.sleep(100);
			idle();
		}
		android.app.Dialog dia = cargoRoute(sm);
		android.widget.ListView lines = (android.widget.ListView) dia.findViewById(122225);
		// K001's route dialog lists only the one line of document 41.
		assertEquals(1, lines.getAdapter().getCount());
		lines.performItemClick(lines.getAdapter().getView(0, null, lines), 0, 0);
		android.app.AlertDialog edit = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(edit).getView()).setText("2");
		edit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The confirm button, followed by the positive answer to its question, completes the
		// document.
		dia.findViewById(122223).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();

		String done = new String(server.store.get("api.delivery.example/rest/shipit/complete"), "UTF-8");
		assertTrue(done, done.contains("\"docId\":41"));
		assertTrue(server.requests.toString(), server.requests.toString().contains("/line/501/updateDeliveredAmount/2.0"));
		assertTrue(sm.customerPointer.toString(), sm.customerPointer.contains("K002"));	// the route's customers stay listed
	}

	/** K001's cargo route dialog, opened from the menu. */
	private android.app.Dialog cargoRoute(SalesModule sm) {
		// Selecting K001 and idling makes it the selected customer before the menu opens the route
		// dialog for it.
		sm.custChoiceSP.setSelection(sm.customerPointer.indexOf("K001"));
		idle();
		sm.onOptionsItemSelected(new RoboMenuItem(R.string.cargoroute));
		return ShadowDialog.getLatestDialog();
	}

	/**
	 * Depth-first search, children in order. Returns the first TextView whose text contains part,
	 * or null if none does.
	 */
	private TextView findText(android.view.View v, String part) {
		if (v instanceof TextView && ((TextView) v).getText().toString().contains(part))
			return (TextView) v;
		if (v instanceof android.view.ViewGroup)
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
				TextView t = findText(((android.view.ViewGroup) v).getChildAt(i), part);
				if (t != null)
					return t;
			}
		return null;
	}

	@Test
	public void deliveryReturnGoesOutAtItsChangedAmount() throws Exception {
		SalesModule sm = start();
		android.app.Dialog dia = cargoRoute(sm);
		android.widget.ListView lines = (android.widget.ListView) dia.findViewById(122225);
		// row is the line count before the returns are added, so it is the index of the first
		// return line, the one for 001.
		int row = lines.getAdapter().getCount();	// the returns come after the delivery's lines, 001 first
		dia.findViewById(122222).performClick();	// return 3 of every product
		android.app.AlertDialog ret = ShadowAlertDialog.getLatestAlertDialog();
		android.widget.ListView prods = (android.widget.ListView) shadowOf(ret).getView();
		// Puts 3 into the number field of each product row view made by the adapter.
		for (int u = 0; u < prods.getAdapter().getCount(); u++)
			((EditText) prods.getAdapter().getView(u, null, prods).findViewById(R.id.editTextNumber)).setText("3");
		ret.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The first return line is then edited from 3 down to 2 before the confirm.
		lines.performItemClick(lines.getAdapter().getView(row, null, lines), row, row);
		android.app.AlertDialog edit = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(edit).getView()).setText("2");
		edit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		dia.findViewById(122223).performClick();	// confirm
		idle();
		String doc = new String(server.store.get("api.delivery.example/rest/shipit/insertDoc"), "UTF-8");
		// The insertDoc body must carry 001 with amount and deliveredAmount both 2, the changed
		// value rather than the 3 first entered.
		assertTrue(doc, doc.contains("{\"pack\":{\"code\":\"001\"},\"amount\":2,\"deliveredAmount\":2}"));
	}
}
