/*
 * Runs the full SalesModule activity against a local Backend stub, which answers requests from
 * files under server.dir, stored by host and then path. setUp hands the activity an app folder
 * through the appDir extra and copies the stub's certificate into its temp folder. It also writes
 * a task list with one open and one completed task for two customers. Most tests start once so the
 * program creates its files, then append settings to mobilejava.properties or shared preferences
 * and start again. The fetches finish after start returns, so the tests poll server.requests or
 * files in tempdir while idling the main looper. They then check the request lines the stub
 * records and the bodies it keeps in server.store.
 */
package ee.velvonor.sm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.Spinner;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.Map;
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
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import ee.velvonor.stub.Backend;

/* CRM tasks: the server's task list (webtasking) loaded at the start, shown in TASKER_MODE's CRMView, worked in
 * TaskEditDialog with each state change sent to the task backend; a new task; the notification service. */
@RunWith(RobolectricTestRunner.class)
public class CrmTest {

	/**
	 * TemporaryFolder gives each test fresh server and app folders, so no files carry over between
	 * tests.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private Backend server;
	private File app;

	@Before
	public void setUp() throws Exception {
		server = new Backend(tmp.newFolder("server")).proxy();
		app = tmp.newFolder("app");
		new File(app, "mobile/temp").mkdirs();
		// The certificate is put in place before the first start, so every start finds it in the
		// app's temp folder.
		Files.copy(server.pem().toPath(), new File(app, "mobile/temp/mobitrek.pem").toPath());
		File list = new File(server.dir, "api.salesapp.example/rest/task/list");
		list.getParentFile().mkdirs();
		// Both tasks are created now; only task 12 has a completed time and a taskComplete log,
		// which makes it the inactive one.
		long now = System.currentTimeMillis();
		Files.write(list.toPath(), ("[{\"id\":11,\"code\":\"T11\",\"header\":\"Fix the cooler\",\"message\":\"door\",\"created\":" + now
				+ ",\"customer\":{\"code\":\"K001\",\"name\":\"Shop Selver\"},\"tasklogs\":[],\"replies\":[],\"files\":[]},"
				+ "{\"id\":12,\"code\":\"T12\",\"header\":\"Old one\",\"created\":" + now + ",\"completed\":" + now
				+ ",\"customer\":{\"code\":\"K002\",\"name\":\"DHL\"},\"tasklogs\":[{\"key\":\"taskComplete\",\"longValue\":" + now
				+ ",\"manager\":{\"code\":\"m1\",\"name\":\"Mari\"}}],\"replies\":[],\"files\":[]}]").getBytes());
	}

	@After
	public void tearDown() throws Exception {
		// Closing the stub after each test lets the next test start its own.
		server.close();
	}

	private SalesModule start() {
		// Each call builds a new activity on the same appDir, so a later start reads whatever
		// earlier starts and tests left there.
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName(RuntimeEnvironment.getApplication(), SalesModule.class.getName()).putExtra("appDir", app.getPath());
		return Robolectric.buildActivity(SalesModule.class, intent).setup().get();
	}

	/** Second start with the settings the program reads: webtasking, and (tasker) the console login's profile. */
	private SalesModule startWebtasking(boolean tasker) throws Exception {
		// The first start prepares appDir; the settings appended after it take effect at the
		// second start.
		start();
		FileWriter w = new FileWriter(new File(app, "mobilejava.properties"), true);
		w.write("\nwebtasking=true\nmakerest=true\n");
		w.close();
		// A non-empty consoleprofile gives the tasker start; the first test checks TASKER_MODE
		// after it.
		RuntimeEnvironment.getApplication().getSharedPreferences("sm_preferences", Context.MODE_PRIVATE).edit()
				.putString("consolepass", "x").putString("consoleprofile", tasker ? "Maintenance" : "").commit();
		SalesModule sm = start();
		// This waits at most 100 times 100 ms, ten seconds, for both server tasks; it does not
		// assert, so callers check the count themselves.
		for (int i = 0; i < 100 && sm.taskddataVEC.size() < 2; i++)
			Thread.sleep(100);
		return sm;
	}

	private void waitFor(String request) throws Exception {
		// Idling the main looper on each pass lets posted work run that may send the next request;
		// on a timeout the assertion message lists all requests seen.
		for (int i = 0; i < 100 && !server.requests.contains(request); i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(request + " in " + server.requests, server.requests.contains(request));
	}

	private String sent(String path) throws Exception {
		// Bodies are keyed by host and path without the method, and the key must exist or get
		// returns null.
		return new String(server.store.get("api.taskbackend.example/rest/task/" + path), "UTF-8");
	}

	@Test
	public void taskerWorksAServerTaskAndReportsEachState() throws Exception {
		SalesModule sm = startWebtasking(true);
		assertTrue(sm.TASKER_MODE);
		assertEquals(2, sm.taskddataVEC.size());
		shadowOf(sm).clickMenuItem(R.string.task);
		assertEquals(1, sm.crmView.m_discussionThreadAdapter.getCount());	// the completed one is not active
		CrmInfo task = sm.crmView.m_discussionThreadAdapter.getItem(0);
		assertEquals("11", task.getQuestid());

		// A row built with no parent is enough to reach its edit button, and the click opens the
		// edit dialog and posts accept.
		View row = sm.crmView.m_discussionThreadAdapter.getView(0, null, null);
		row.findViewById(R.id.crm_edit_button).performClick();
		waitFor("POST api.taskbackend.example/rest/task/11/accept");
		TaskEditDialog ted = (TaskEditDialog) ShadowDialog.getLatestDialog();
		// The same button posts start on the first press and end on the second.
		ted.findViewById(R.id.taskdia_startbtn).performClick();
		waitFor("POST api.taskbackend.example/rest/task/11/start");
		ted.findViewById(R.id.taskdia_startbtn).performClick();
		waitFor("POST api.taskbackend.example/rest/task/11/end");
		// The end body must carry the task's own taskended time.
		assertTrue(sent("11/end"), sent("11/end").contains("\"time\":" + task.taskended));

		// Saving asks whether the task is finished; the positive answer sends complete and then
		// reply.
		ted.findViewById(R.id.taskdia_savebtn2).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor("POST api.taskbackend.example/rest/task/11/complete");
		waitFor("POST api.taskbackend.example/rest/task/11/reply");
		// The stored body is read under the 11/completed key and must carry the task's
		// taskcompleted value.
		assertTrue(task.isDone());
		assertTrue(sent("11/completed"), sent("11/completed").contains("\"completed\":" + task.taskcompleted));
		assertTrue(sent("11/completed"), sent("11/completed").contains("\"location\":\"0.0,0.0\""));
	}

	@Test
	public void newTaskOfTheCustomerGoesToTheBackendAndStaysOverARestart() throws Exception {
		SalesModule sm = startWebtasking(false);
		shadowOf(sm).clickMenuItem(R.string.crminfo);
		assertEquals(1, sm.crmdia.m_discussionThreadAdapter.getCount());	// K001's open task
		((ViewGroup) sm.crmdia.getBtnPanel().getChildAt(0)).getChildAt(0).performClick();	// the add button
		TaskEditDialog ted = (TaskEditDialog) ShadowDialog.getLatestDialog();
		// The new task belongs to the customer selected in the activity, which is K001 here, and
		// the save body must carry its code.
		ted.headerfield.setText("Posters");
		ted.yourmessage.setText("two A2");
		ted.findViewById(R.id.taskdia_savebtn2).performClick();
		waitFor("POST api.taskbackend.example/rest/task/save");
		String json = sent("save");
		assertTrue(json, json.contains("\"header\":\"Posters\"") && json.contains("\"code\":\"K001\""));
		waitFor("POST api.taskbackend.example/rest/task/11/seen");	// the list shown again reports its tasks seen
		// The list now holds the open server task and the new one.
		assertEquals(2, sm.crmdia.m_discussionThreadAdapter.getCount());

		// A fresh start must rebuild the task map from what was stored, with the new task first in
		// K001's list.
		sm = start();
		assertEquals("Posters", ((Vector<CrmInfo>) sm.taskHash.get("K001")).get(0).getHeader());
	}

	@Test
	public void backFromACompletedTaskSavesNothing() throws Exception {
		SalesModule sm = startWebtasking(false);
		// The spinner position comes from customerPointer, and idling runs the selection handling
		// before the menu opens.
		sm.custChoiceSP.setSelection(sm.customerPointer.indexOf("K002"));
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf(sm).clickMenuItem(R.string.crminfo);
		((ViewGroup) ((ViewGroup) sm.crmdia.getBtnPanel().getChildAt(0)).getChildAt(1)).getChildAt(2).performClick();	// done
		// With the done filter on, row 0 is the completed task 12.
		sm.crmdia.m_discussionThreadAdapter.getView(0, null, null).findViewById(R.id.crm_edit_button).performClick();
		TaskEditDialog ted = (TaskEditDialog) ShadowDialog.getLatestDialog();
		assertEquals("12", ted.info.getQuestid());
		long completed = ted.info.taskcompleted;
		// Backing out of a completed task must change neither the task list size nor its completed
		// time.
		ted.onBackPressed();
		assertEquals(2, sm.taskddataVEC.size());	// no reply entry saved
		assertEquals(completed, ted.info.taskcompleted);
	}

	@Test
	public void visitListOfTheDebtors() {
		SalesModule sm = start();
		// The property is set on the live activity, so no restart is needed before opening the
		// list.
		sm.mjProps.setProperty("showdebitreport", "true");
		shadowOf(sm).clickMenuItem(R.string.custinfotitle);
		ViewGroup north = (ViewGroup) sm.tasklist.findViewById(120953);
		((Spinner) ((ViewGroup) north.getChildAt(0)).getChildAt(0)).setSelection(9);	// debitory
		shadowOf(Looper.getMainLooper()).idle();
		ListAdapter rows = sm.tasklist.getListLW().getAdapter();
		assertEquals(2, rows.getCount());
		assertTrue("" + rows.getItem(0), ("" + rows.getItem(0)).contains("Shop Selver") && ("" + rows.getItem(0)).contains("309.7"));
	}

	@Test
	public void serviceStartedByTheProgramListensToLocationsAndStopsOutsideWorkingHours() throws Exception {
		// Tasking is switched on through the properties file, and the location permission is
		// granted before the second start that reads both.
		start();
		FileWriter w = new FileWriter(new File(app, "mobilejava.properties"), true);
		w.write("\ntasking=true\n");
		w.close();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
		start();
		// The second start must have started TaskNotificationService; only create runs here, and
		// it registers the location listeners.
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(TaskNotificationService.class.getName(), started.getComponent().getClassName());
		ServiceController<TaskNotificationService> sc = Robolectric.buildService(TaskNotificationService.class, started).create();
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		assertEquals(2, shadowOf(lm).getLocationUpdateListeners().size());	// gps and network
		// A bare GPS location is delivered once the looper idles, and the service then decides
		// whether to stop.
		shadowOf(lm).simulateLocation(new Location(LocationManager.GPS_PROVIDER));
		shadowOf(Looper.getMainLooper()).idle();
		Calendar c = Calendar.getInstance();
		int h = c.get(Calendar.HOUR_OF_DAY), d = c.get(Calendar.DAY_OF_WEEK);
		// Working time is hours 7 through 17 on weekdays, matching the service's behaviour; at 18
		// on a Tuesday work is false and the service must have stopped itself.
		boolean work = h >= 7 && h <= 17 && d != Calendar.SATURDAY && d != Calendar.SUNDAY;
		assertEquals(!work, shadowOf(sc.get()).isStoppedBySelf());
		// Destroying the service must unregister both listeners.
		sc.destroy();
		assertEquals(0, shadowOf(lm).getLocationUpdateListeners().size());
	}

	/** Task 11 of the tasker started and its photo button pressed: the camera app's intent. */
	private Intent cameraOfStartedTask(SalesModule sm) throws Exception {
		ShadowEnvironment.setExternalStorageDirectory(app.toPath());	// appDir: the external storage root, the FileProvider's
		Field f = FileProvider.class.getDeclaredField("sCache");	// FileProvider caches the paths of an earlier test's storage
		f.setAccessible(true);
		((Map) f.get(null)).clear();
		shadowOf(sm).clickMenuItem(R.string.task);
		sm.crmView.m_discussionThreadAdapter.getView(0, null, null).findViewById(R.id.crm_edit_button).performClick();
		TaskEditDialog ted = (TaskEditDialog) ShadowDialog.getLatestDialog();
		// The task is started before the photo button is pressed.
		ted.findViewById(R.id.taskdia_startbtn).performClick();
		ted.findViewById(R.id.taskdia_makepicture).performClick();
		// The camera intent is the one the activity launched for a result.
		return shadowOf(sm).getNextStartedActivityForResult().intent;
	}

	/** The camera app writes the photo through the Uri it was given and answers OK. */
	private void takePhoto(SalesModule sm, Intent camera, String bytes) throws Exception {
		String path = ((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath();	// /external_files/...
		// Dropping the first path segment maps the provider path onto appDir, for example
		// /external_files/a/b becomes app/a/b.
		Files.write(new File(app, path.substring(path.indexOf('/', 1))).toPath(), bytes.getBytes());
		// The result carries no data; the program must find the photo at the path it gave the
		// camera.
		shadowOf(sm).receiveResult(camera, Activity.RESULT_OK, null);
	}

	@Test
	public void taskCameraWritesThroughTheFileProviderIntoTheTask() throws Exception {
		SalesModule sm = startWebtasking(true);
		Intent camera = cameraOfStartedTask(sm);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		Uri out = (Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The output Uri must belong to the app's FileProvider, and the intent must grant the
		// camera write access to it.
		assertEquals("content://ee.velvonor.sm.fileprovider", out.getScheme() + "://" + out.getAuthority());
		assertTrue((camera.getFlags() & Intent.FLAG_GRANT_WRITE_URI_PERMISSION) != 0);
		takePhoto(sm, camera, "JPEGDATA");
		TaskEditDialog ted = (TaskEditDialog) ShadowDialog.getLatestDialog();
		// getPhoto names the file under taskimages, and it must hold exactly the bytes the camera
		// wrote.
		assertEquals("JPEGDATA", new String(Files.readAllBytes(new File(app, "taskimages/" + ted.getPhoto()).toPath())));
	}

	@Test
	public void taskPhotoGoesUpWithTheReplyAndTheQueueEmpties() throws Exception {
		SalesModule sm = startWebtasking(true);
		takePhoto(sm, cameraOfStartedTask(sm), "JPEGDATA");
		TaskEditDialog ted = (TaskEditDialog) ShadowDialog.getLatestDialog();
		ted.yourmessage.setText("cooler fixed");
		ted.findViewById(R.id.taskdia_savebtn2).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();	// not finished yet
		waitFor("POST api.taskbackend.example/rest/task/11/reply");
		// restInfo is the program's send queue; it must drain within ten seconds once the reply
		// and the photo are sent.
		for (int i = 0; i < 100 && sm.restInfo.size() > 0; i++)
			Thread.sleep(100);
		assertEquals(0, sm.restInfo.size());
		String upload = null;
		// The upload's body is looked up by the request line without its method, and substring(5)
		// strips "POST " for this.
		for (String r : server.requests)
			if (r.endsWith("/uploadFile/"))
				upload = new String(server.store.get(r.substring(5)), "UTF-8");
		assertTrue(server.requests.toString(), upload != null && upload.contains("JPEGDATA"));
	}
	/** The server holds these files (path under api.salesapp.example/rest/, body); a console login (mixedmode) with these settings starts. */
	private SalesModule serverStart(String settings, String... files) throws Exception {
		// files holds alternating path and body, so an odd count throws on the missing body.
		for (int i = 0; i < files.length; i += 2) {
			File f = new File(server.dir, "api.salesapp.example/rest/" + files[i]);
			f.getParentFile().mkdirs();
			Files.write(f.toPath(), files[i + 1].getBytes("UTF-8"));
		}
		start();
		FileWriter w = new FileWriter(new File(app, "mobilejava.properties"), true);
		w.write("\n" + settings + "\n");
		w.close();
		// mixedmode with a console user and password makes the third start do the console login
		// and the server fetches.
		RuntimeEnvironment.getApplication().getSharedPreferences("sm_preferences", Context.MODE_PRIVATE).edit().putBoolean("mixedmode", true)
				.putString("consoleuser", "m1").putString("consolepass", "x").commit();
		return start();
	}

	private void waitForFile(SalesModule sm, String name) throws Exception {
		// Polls up to ten seconds for the fetched file in the program's temp folder.
		for (int i = 0; i < 100 && !new File(sm.tempdir + name).exists(); i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// One more idle lets the main thread handle the fetch that wrote the file.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(name, new File(sm.tempdir + name).exists());
	}

	private int count(String request) {
		int n = 0;
		// A copy is iterated so that requests the stub records meanwhile cannot disturb the loop.
		for (String r : new Vector<String>(server.requests))
			n += r.equals(request) ? 1 : 0;
		return n;
	}

	/** The dialog shows the text: in a text or among the items of a list or choice. */
	private boolean shows(android.app.Dialog d, String part) {
		return shows(d.getWindow().getDecorView(), part);
	}

	private boolean shows(View v, String part) {
		// This searches depth first: a text view matches on its text, an adapter view on each
		// item's string, and a group by recursing into its children; the first match ends the
		// search.
		if (v instanceof android.widget.TextView && ((android.widget.TextView) v).getText().toString().contains(part))
			return true;
		if (v instanceof android.widget.AdapterView && ((android.widget.AdapterView) v).getAdapter() != null)
			for (int i = 0; i < ((android.widget.AdapterView) v).getAdapter().getCount(); i++)
				if (("" + ((android.widget.AdapterView) v).getAdapter().getItem(i)).contains(part))
					return true;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				if (shows(((ViewGroup) v).getChildAt(i), part))
					return true;
		return false;
	}

	@Test
	public void routeCalendarOfTheCustomerComesFromTheServer() throws Exception {
		// The server has one route calendar for K001 with manager M7; the sync writes
		// routecals.json to tempdir.
		SalesModule sm = serverStart("syncroutecal=true", "routecal/list", "[{\"json\":{\"customer\":\"K001\",\"manager\":\"M7\",\"weeks\":[]}}]");
		waitForFile(sm, "routecals.json");
		sm.custChoiceSP.setSelection(sm.customerPointer.indexOf("K001"));
		shadowOf(Looper.getMainLooper()).idle();
		// The menu item is passed straight to onOptionsItemSelected, so no menu has to be
		// inflated.
		sm.onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(R.string.routing));
		android.app.Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d instanceof CustomerRouteDialog);
		assertTrue(shows(d, "M7"));	// the customer's manager in the calendar's choice
	}

	private static final int VISIT = 0xFFC9F0C8;	// the legend's visit day

	/** Monday 00:00 of the day's week, weeks before. */
	private long monday(Calendar day, int weeks) {
		// clear() zeroes every field, so only the date is set and the time is 00:00.
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DATE));
		// This steps back to Monday: a Wednesday the 15th becomes Monday the 13th, and weeks 2
		// then moves 14 days further back.
		while (c.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY)
			c.add(Calendar.DATE, -1);
		c.add(Calendar.DATE, -7 * weeks);
		return c.getTimeInMillis();
	}

	/** K001's route calendar of a cycle of length weeks begun at start (0: none), in which every day of the week visit is a visit day; K002 has one too. */
	private void route(SalesModule sm, long start, int length, int visit) throws Exception {
		String weeks = "";
		// Weeks 1 to length are written, and only week visit is filled; length 4 with visit 4
		// gives three empty weeks followed by the visit week.
		for (int w = 1; w <= length; w++)
			weeks += (w > 1 ? "," : "") + (w == visit ? "{\"Mon\":\"Visit\",\"Tue\":\"Visit\",\"Wed\":\"Visit\",\"Thu\":\"Visit\",\"Fri\":\"Visit\",\"Sat\":\"Visit\",\"Sun\":\"Visit\"}" : "{}");
		Files.write(new File(sm.tempdir + "routecals.json").toPath(), ("[{\"json\":{\"customer\":\"K001\",\"manager\":\"M7\",\"weeks\":[" + weeks
				+ "]}},{\"json\":{\"customer\":\"K002\",\"manager\":\"M7\",\"weeks\":[]}}]").getBytes("UTF-8"));
		// The cycle start and length go to the preferences the calendar reads; a start of 0 means
		// there is none.
		sm.sharedPrefs.edit().putLong("routecal.cycleStart", start).putLong("routecal.cycleLength", length).commit();
	}

	/** The colour of the day in the dialog's calendar. */
	private int shade(android.app.Dialog d, Calendar day) {
		// Idling first lets the dialog fill its grid before the cells are read.
		shadowOf(Looper.getMainLooper()).idle();
		android.widget.GridView grid = (android.widget.GridView) d.findViewById(R.id.calendar_grid);
		for (int i = 0; i < grid.getCount(); i++) {
			java.util.Date cell = (java.util.Date) grid.getItemAtPosition(i);
			// A cell matches on day and month; if none matches, 0 is returned, which never equals
			// VISIT.
			if (cell.getDate() == day.get(Calendar.DATE) && cell.getMonth() == day.get(Calendar.MONTH))
				return ((android.graphics.drawable.ColorDrawable) grid.getAdapter().getView(i, null, grid).getBackground()).getColor();
		}
		return 0;
	}

	@Test
	public void routeCalendarCountsTheWeeksOfTheCycleFromItsStart() throws Exception {
		SalesModule sm = start();
		sm.custChoiceSP.setSelection(sm.customerPointer.indexOf("K001"));
		Calendar mid = Calendar.getInstance();
		mid.set(Calendar.DATE, 15);	// among the days the calendar marks
		Calendar next = (Calendar) mid.clone();
		next.add(Calendar.DATE, 7);
		route(sm, monday(mid, 5), 6, 6);	// a six-week cycle begun five weeks before the 15th's week
		sm.onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(R.string.routing));
		// Counting five weeks back makes the 15th's week the sixth, the visit week, while a week
		// later the cycle is back at week 1.
		assertEquals(VISIT, shade(ShadowDialog.getLatestDialog(), mid));
		assertTrue(VISIT != shade(ShadowDialog.getLatestDialog(), next));
		Calendar iso = (Calendar) mid.clone();
		iso.setFirstDayOfWeek(Calendar.MONDAY);
		iso.setMinimalDaysInFirstWeek(4);
		// ISO week numbers start on Monday and need four days in the first week; for example week
		// 14 gives (13 % 6) + 1 = 2.
		route(sm, 0, 6, (iso.get(Calendar.WEEK_OF_YEAR) - 1) % 6 + 1);	// no start: the six weeks run from the year's first week
		sm.onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(R.string.routing));
		assertEquals(VISIT, shade(ShadowDialog.getLatestDialog(), mid));
		assertTrue(VISIT != shade(ShadowDialog.getLatestDialog(), next));
		for (int weeks = 2; weeks <= 3; weeks++) {	// four weeks begun two or three weeks before the 15th's: the next or the 15th's week is the fourth
			route(sm, monday(mid, weeks), 4, 4);
			sm.onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(R.string.routing));
			// A start three weeks back makes the 15th's week the fourth; a start two weeks back
			// makes it the third and the next week the fourth.
			assertEquals(weeks == 3, VISIT == shade(ShadowDialog.getLatestDialog(), mid));
			assertEquals(weeks == 2, VISIT == shade(ShadowDialog.getLatestDialog(), next));
		}
	}

	@Test
	public void visitDayChoiceMarksTheRouteWeeksFromTheCycleStart() throws Exception {
		SalesModule sm = start();
		sm.custChoiceSP.setSelection(sm.customerPointer.indexOf("K001"));
		shadowOf(Looper.getMainLooper()).idle();
		Calendar mid = Calendar.getInstance();
		mid.set(Calendar.DATE, 15);
		Calendar next = (Calendar) mid.clone();
		next.add(Calendar.DATE, 7);
		for (int weeks = 2; weeks <= 3; weeks++) {	// four weeks begun two or three weeks before the 15th's: the next or the 15th's week is the fourth
			route(sm, monday(mid, weeks), 4, 4);
			// The visit day choice must mark the same cycle weeks as the routing dialog.
			DialogShowers.showSelVisDay(sm);
			assertEquals(weeks == 3, VISIT == shade(ShadowDialog.getLatestDialog(), mid));
			assertEquals(weeks == 2, VISIT == shade(ShadowDialog.getLatestDialog(), next));
		}
		route(sm, monday(mid, 5), 6, 6);	// a six-week cycle begun five weeks before the 15th's week
		DialogShowers.showSelVisDay(sm);
		assertEquals(VISIT, shade(ShadowDialog.getLatestDialog(), mid));
		assertTrue(VISIT != shade(ShadowDialog.getLatestDialog(), next));
	}

	@Test
	public void doubleRoutingShowsAtTheNextStartWhichFetchesItNoMore() throws Exception {
		// The double routing list names K002 only by its code.
		SalesModule sm = serverStart("showDouble.routing=true", "routecal/double", "[{\"customer\":\"K002\",\"manager\":\"M9\",\"weeks\":[\"Call\"]}]");
		waitForFile(sm, "drouting.json");
		// Another start on the same day must not fetch the list again; the sleep gives any extra
		// fetch time to show up in the count.
		start();
		Thread.sleep(1000);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, count("GET api.salesapp.example/rest/routecal/double"));	// once a day
		android.app.Dialog shown = null;
		// The last shown DoubleRoutingDialog is kept, and it must show the customer's full name
		// taken from the program's own customer data.
		for (android.app.Dialog d : ShadowDialog.getShownDialogs())
			if (d instanceof DoubleRoutingDialog)
				shown = d;
		assertTrue(shows(shown, "DHL Estonia Office"));
	}

	@Test
	public void serverMessagesAndTheMerchandisersInfoFromTheContracts() throws Exception {
		long now = System.currentTimeMillis();
		// The manager's profile selects merchandiser mode; one MESSAGE contract is tied to K001,
		// the other to no customer.
		SalesModule sm = serverStart("", "manager/byCode/m1", "{\"name\":\"Mari\",\"profile\":\"Merchandiser\"}", "contract/list",
				"[{\"id\":5,\"code\":\"C5\",\"name\":\"Summer shelf\",\"contractType\":\"MESSAGE\",\"created\":" + now + ",\"customers\":[{\"code\":\"K001\"}]},"
						+ "{\"id\":6,\"code\":\"C6\",\"name\":\"Price rise\",\"contractType\":\"MESSAGE\",\"created\":" + now + "}]");
		waitForFile(sm, "contracts.json");
		waitForFile(sm, "manadata.json");
		// The fetched contracts and manager data are read only by a later start.
		sm = start();	// the start reads the fetched files
		assertTrue(sm.MERC_MODE);	// the manager's profile
		sm.custChoiceSP.setSelection(sm.customerPointer.indexOf("K001"));
		shadowOf(Looper.getMainLooper()).idle();
		sm.onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(R.string.info));
		// The contract tied to the customer is shown in its info, and the one with no customers
		// among the messages.
		assertTrue(shows(ShadowDialog.getLatestDialog(), "Summer shelf"));
		sm.onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(R.string.messages));
		assertTrue(shows(ShadowDialog.getLatestDialog(), "Price rise"));
	}
	@Test
	public void assetCountingListsTheServersAssetsAndDimensions() throws Exception {
		// The server holds one asset for K001 and one dimension whose type code is SIZE.
		SalesModule sm = serverStart("web.countit=true", "countit/items",
				"[{\"id\":1,\"code\":\"A1\",\"name\":\"Cooler\",\"active\":true,\"customer\":{\"code\":\"K001\",\"name\":\"Shop Selver\"},\"dimensions\":[]}]",
				"countit/listDimensions", "[{\"id\":3,\"name\":\"Big door\",\"active\":true,\"dimType\":{\"code\":\"SIZE\"}}]");
		waitForFile(sm, "countitassets.json");
		waitForFile(sm, "countdimension.json");
		sm = start();	// the start reads the fetched assets
		sm.custChoiceSP.setSelection(sm.customerPointer.indexOf("K001"));
		shadowOf(Looper.getMainLooper()).idle();
		sm.showInventoryScanning(null);
		assertTrue(shows(sm.assetlistdia, "Cooler"));
		// Dimensions are grouped by their type's code.
		assertEquals("Big door", ((AssetDimension) ((java.util.List) sm.countitDimensions.get("SIZE")).get(0)).name);	// the dialog's dimension choices
	}
	@Test
	public void eanOfANewAssetWithoutItsServerIdIsQueuedBehindItsCreation() throws Exception {
		SalesModule sm = start();
		server.fail = 503;	// offline: the new asset gets no server id
		sm.showInventoryScanning(null);
		java.util.ArrayList<View> buttons = new java.util.ArrayList<View>();	// search, add, status, scan, ..., sync
		// All image buttons of the asset dialog are collected in view order, so the buttons can be
		// picked by their position.
		CustomerReportTest.views(sm.assetlistdia.getWindow().getDecorView(), android.widget.ImageButton.class, buttons);
		buttons.get(1).performClick();
		android.app.AlertDialog add = ShadowAlertDialog.getLatestAlertDialog();
		((android.widget.EditText) CustomerReportTest.view(add, android.widget.EditText.class, 1)).setText("Cooler");	// factory id, name, info
		add.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		buttons.get(3).performClick();
		// The scanner's answer is delivered as an activity result carrying the EAN.
		sm.onActivityResult(IntentIntegrator.REQUEST_CODE, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "4740000000017"));
		buttons.get(buttons.size() - 1).performClick();
		// With the server failing, the last queued request must be the asset item call, carrying
		// the scanned EAN.
		MyJSON last = (MyJSON) sm.restInfo.lastElement();
		assertEquals("https://api.inventory.example/rest/countit/items", last.getUrl());
		assertTrue(last.getJson(), last.getJson().contains("\"ean\":\"4740000000017\""));
	}
	@Test
	public void visitListInTheServersRouteOrder() throws Exception {
		// The server's sorted order puts K002 before K001.
		SalesModule sm = serverStart("syncroutecal=true\nshowdebitreport=true", "routecal/routecalSort", "{\"custCodesSorted\":[\"K002\",\"K001\"]}");
		waitForFile(sm, "droutingseq.obj");
		shadowOf(sm).clickMenuItem(R.string.custinfotitle);
		ViewGroup north = (ViewGroup) sm.tasklist.findViewById(120953);
		((Spinner) ((ViewGroup) north.getChildAt(0)).getChildAt(0)).setSelection(9);	// debitory
		shadowOf(Looper.getMainLooper()).idle();
		// The visit list must follow that order, so K002's row comes first.
		assertTrue("" + sm.tasklist.getListLW().getAdapter().getItem(0), ("" + sm.tasklist.getListLW().getAdapter().getItem(0)).contains("DHL"));
	}
	@Test
	public void serverDocumentsAreDownloadedForTheDocsMenu() throws Exception {
		// The list names one five-byte file, whose body is served from docs/file/1.
		SalesModule sm = serverStart("", "docs/list", "[{\"filename\":\"price list.pdf\",\"url\":\"rest/docs/file/1\",\"size\":5}]", "docs/file/1", "%PDF-");
		// Server documents are saved under docs/gen with a G_ prefix on their file name.
		File doc = new File(app, "docs/gen/G_price list.pdf");
		for (int i = 0; i < 100 && doc.length() < 5; i++)	// the file is made before its bytes are written
			Thread.sleep(100);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(5, doc.length());
		sm.onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(R.string.docs));
		assertTrue(shows(ShadowDialog.getLatestDialog(), "price list"));
	}

	@Test
	public void theLoginsSettingsComeOnceADay() throws Exception {
		long start = System.currentTimeMillis() - 29L * 24 * 3600 * 1000;	// the route cycle began in the fifth week ago
		// A start 29 days back is four weeks and a day before now, in a five-week cycle.
		SalesModule sm = serverStart("", "login", "{\"currency\":\"EUR\",\"vatRate\":20,\"settings\":{\"routeCal\":{\"cycleStart\":" + start + ",\"cycleLength\":5}}}");
		waitForFile(sm, "logincheck.json");
		// This waits until the login answer has been stored in the preferences.
		for (int i = 0; i < 100 && sm.sharedPrefs.getLong("routecal.cycleStart", 0) == 0; i++)
			Thread.sleep(100);
		String fetched = new String(Files.readAllBytes(new File(sm.tempdir + "logincheck.json").toPath()));	// the time of the fetch
		sm = start();
		// The new start derives cycleWeek from the stored cycle start and length.
		assertEquals(5, sm.cycleWeek);	// the week of the route cycle that the visit list and the route order read
		Thread.sleep(500);
		// A second start on the same day must leave the file as it was, so the login was not
		// fetched again.
		assertEquals(fetched, new String(Files.readAllBytes(new File(sm.tempdir + "logincheck.json").toPath())));
	}
	@Test
	public void productFilesOfTheServerAreAmongTheProductsDocuments() throws Exception {
		// The stub serves the product file from the host and path in its URL.
		File manual = new File(server.dir, "files.example/p/55_manual.pdf");
		manual.getParentFile().mkdirs();
		Files.write(manual.toPath(), "%PDF-".getBytes());
		SalesModule sm = serverStart("web.photosync=true", "product/list", "[{\"code\":\"001\",\"id\":55,\"numberOfFiles\":1}]", "product/files/55",
				"[{\"url\":\"https://files.example/p/55_manual.pdf\",\"mainPhoto\":false}]");
		// The file name loses its id prefix and gains P_ and the product code, so 55_manual.pdf
		// becomes P_001_manual.pdf.
		File doc = new File(app, "docs/P_001_manual.pdf");
		for (int i = 0; i < 100 && doc.length() < 5; i++)
			Thread.sleep(100);
		shadowOf(Looper.getMainLooper()).idle();
		android.os.Message m = sm.myViewUpdateHandler.obtainMessage(369);	// the documents button of the product's info
		// The product whose documents are asked for is given by its code.
		m.getData().putString("prod", "001");
		m.sendToTarget();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shows(ShadowDialog.getLatestDialog(), "manual"));
	}
	@Test
	public void eventFormListsTheProductsAndTheTappedRowRecordsItsOwnProduct() throws Exception {
		SalesModule sm = start();
		Files.write(new File(sm.getDirIn() + "eventprods.txt").toPath(), "R1;Ring north;2\nX1;Banner\nP1;Poster;1\nP2;Stand;1\n".getBytes());	// a ring, one without type, two products
		// The event product file is read at start, so it is restarted after writing.
		sm = start();
		sm.custChoiceSP.setSelection(sm.customerPointer.indexOf("K001"));
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf(sm).clickMenuItem(R.string.collectevent);
		CustEventDialog ev = (CustEventDialog) ShadowDialog.getLatestDialog();
		// The list shows only the two products, starting with Poster.
		assertEquals("Poster", "" + ev.getList().getAdapter().getItem(0));
		ev.getList().performItemClick(null, 1, 1);	// Stand
		ProdEventDialog pd = (ProdEventDialog) ShadowDialog.getLatestDialog();
		pd.getOkBtn().performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Recording Stand keeps two rows and marks its row with a ** prefix.
		assertEquals(2, ev.getList().getAdapter().getCount());
		assertEquals("** Stand", "" + ev.getList().getAdapter().getItem(1));
	}

	@Test
	public void customersTasksTakeThePeriodsOfItsMatrix() throws Exception {
		SalesModule sm = start();
		Files.write(new File(sm.getDirIn() + "pricematrix.txt").toPath(), "K001;;001;;10;;;;\n".getBytes());	// 10% off product 001
		// The price matrix file is read at start, so a restart is needed.
		sm = start();
		sm.custChoiceSP.setSelection(sm.customerPointer.indexOf("K001"));
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf(sm).clickMenuItem(R.string.crminfo);
		// The customer's matrix is added to the task prompt.
		sm.crmdia.addMatrix(Utils.getMatrixTreemap(sm, sm.getSelectedCustomer()));
		String shown = sm.crmdia.getTa().getText().toString();	// the prompt shows the whole matrix
		// The prompt must show exactly the text getMatrixString gives for the customer, including
		// the 10% discount as -10%.
		assertEquals(Utils.getMatrixString(sm, sm.getSelectedCustomer()), shown);
		assertTrue(shown, shown.contains("-10%"));
	}
}
