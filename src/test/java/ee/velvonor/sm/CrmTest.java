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

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private Backend server;
	private File app;

	@Before
	public void setUp() throws Exception {
		server = new Backend(tmp.newFolder("server")).proxy();
		app = tmp.newFolder("app");
		new File(app, "mobile/temp").mkdirs();
		Files.copy(server.pem().toPath(), new File(app, "mobile/temp/mobitrek.pem").toPath());
		File list = new File(server.dir, "api.salesapp.example/rest/task/list");
		list.getParentFile().mkdirs();
		long now = System.currentTimeMillis();
		Files.write(list.toPath(), ("[{\"id\":11,\"code\":\"T11\",\"header\":\"Fix the cooler\",\"message\":\"door\",\"created\":" + now
				+ ",\"customer\":{\"code\":\"K001\",\"name\":\"Shop Selver\"},\"tasklogs\":[],\"replies\":[],\"files\":[]},"
				+ "{\"id\":12,\"code\":\"T12\",\"header\":\"Old one\",\"created\":" + now + ",\"completed\":" + now
				+ ",\"customer\":{\"code\":\"K002\",\"name\":\"DHL\"},\"tasklogs\":[{\"key\":\"taskComplete\",\"longValue\":" + now
				+ ",\"manager\":{\"code\":\"m1\",\"name\":\"Mari\"}}],\"replies\":[],\"files\":[]}]").getBytes());
	}

	@After
	public void tearDown() throws Exception {
		server.close();
	}

	private SalesModule start() {
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName(RuntimeEnvironment.getApplication(), SalesModule.class.getName()).putExtra("appDir", app.getPath());
		return Robolectric.buildActivity(SalesModule.class, intent).setup().get();
	}

	/** Second start with the settings the program reads: webtasking, and (tasker) the console login's profile. */
	private SalesModule startWebtasking(boolean tasker) throws Exception {
		start();
		FileWriter w = new FileWriter(new File(app, "mobilejava.properties"), true);
		w.write("\nwebtasking=true\nmakerest=true\n");
		w.close();
		RuntimeEnvironment.getApplication().getSharedPreferences("sm_preferences", Context.MODE_PRIVATE).edit()
				.putString("consolepass", "x").putString("consoleprofile", tasker ? "Maintenance" : "").commit();
		SalesModule sm = start();
		for (int i = 0; i < 100 && sm.taskddataVEC.size() < 2; i++)
			Thread.sleep(100);
		return sm;
	}

	private void waitFor(String request) throws Exception {
		for (int i = 0; i < 100 && !server.requests.contains(request); i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(request + " in " + server.requests, server.requests.contains(request));
	}

	private String sent(String path) throws Exception {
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

		View row = sm.crmView.m_discussionThreadAdapter.getView(0, null, null);
		row.findViewById(R.id.crm_edit_button).performClick();
		waitFor("POST api.taskbackend.example/rest/task/11/accept");
		TaskEditDialog ted = (TaskEditDialog) ShadowDialog.getLatestDialog();
		ted.findViewById(R.id.taskdia_startbtn).performClick();
		waitFor("POST api.taskbackend.example/rest/task/11/start");
		ted.findViewById(R.id.taskdia_startbtn).performClick();
		waitFor("POST api.taskbackend.example/rest/task/11/end");
		assertTrue(sent("11/end"), sent("11/end").contains("\"time\":" + task.taskended));

		ted.findViewById(R.id.taskdia_savebtn2).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor("POST api.taskbackend.example/rest/task/11/complete");
		waitFor("POST api.taskbackend.example/rest/task/11/reply");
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
		ted.headerfield.setText("Posters");
		ted.yourmessage.setText("two A2");
		ted.findViewById(R.id.taskdia_savebtn2).performClick();
		waitFor("POST api.taskbackend.example/rest/task/save");
		String json = sent("save");
		assertTrue(json, json.contains("\"header\":\"Posters\"") && json.contains("\"code\":\"K001\""));
		waitFor("POST api.taskbackend.example/rest/task/11/seen");	// the list shown again reports its tasks seen
		assertEquals(2, sm.crmdia.m_discussionThreadAdapter.getCount());

		sm = start();
		assertEquals("Posters", ((Vector<CrmInfo>) sm.taskHash.get("K001")).get(0).getHeader());
	}

	@Test
	public void visitListOfTheDebtors() {
		SalesModule sm = start();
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
		start();
		FileWriter w = new FileWriter(new File(app, "mobilejava.properties"), true);
		w.write("\ntasking=true\n");
		w.close();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
		start();
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(TaskNotificationService.class.getName(), started.getComponent().getClassName());
		ServiceController<TaskNotificationService> sc = Robolectric.buildService(TaskNotificationService.class, started).create();
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		assertEquals(2, shadowOf(lm).getLocationUpdateListeners().size());	// gps and network
		shadowOf(lm).simulateLocation(new Location(LocationManager.GPS_PROVIDER));
		shadowOf(Looper.getMainLooper()).idle();
		Calendar c = Calendar.getInstance();
		int h = c.get(Calendar.HOUR_OF_DAY), d = c.get(Calendar.DAY_OF_WEEK);
		boolean work = h >= 7 && h <= 17 && d != Calendar.SATURDAY && d != Calendar.SUNDAY;
		assertEquals(!work, shadowOf(sc.get()).isStoppedBySelf());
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
		ted.findViewById(R.id.taskdia_startbtn).performClick();
		ted.findViewById(R.id.taskdia_makepicture).performClick();
		return shadowOf(sm).getNextStartedActivityForResult().intent;
	}

	/** The camera app writes the photo through the Uri it was given and answers OK. */
	private void takePhoto(SalesModule sm, Intent camera, String bytes) throws Exception {
		String path = ((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath();	// /external_files/...
		Files.write(new File(app, path.substring(path.indexOf('/', 1))).toPath(), bytes.getBytes());
		shadowOf(sm).receiveResult(camera, Activity.RESULT_OK, null);
	}

	@Test
	public void taskCameraWritesThroughTheFileProviderIntoTheTask() throws Exception {
		SalesModule sm = startWebtasking(true);
		Intent camera = cameraOfStartedTask(sm);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		Uri out = (Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		assertEquals("content://ee.velvonor.sm.fileprovider", out.getScheme() + "://" + out.getAuthority());
		assertTrue((camera.getFlags() & Intent.FLAG_GRANT_WRITE_URI_PERMISSION) != 0);
		takePhoto(sm, camera, "JPEGDATA");
		TaskEditDialog ted = (TaskEditDialog) ShadowDialog.getLatestDialog();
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
		for (int i = 0; i < 100 && sm.restInfo.size() > 0; i++)
			Thread.sleep(100);
		assertEquals(0, sm.restInfo.size());
		String upload = null;
		for (String r : server.requests)
			if (r.endsWith("/uploadFile/"))
				upload = new String(server.store.get(r.substring(5)), "UTF-8");
		assertTrue(server.requests.toString(), upload != null && upload.contains("JPEGDATA"));
	}
}
