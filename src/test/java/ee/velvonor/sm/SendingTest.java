package ee.velvonor.sm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ee.velvonor.stub.Backend;

/* Sending to the outside hosts through the stand-in proxy (stubs/ee/velvonor/stub/Backend): the REST queue over the
 * certificate pinned in mobile/temp/mobitrek.pem, a file upload (aws.send), and an unreachable server. */
@RunWith(RobolectricTestRunner.class)
public class SendingTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private Backend server;
	private SalesModule sm;

	@Before
	public void setUp() throws Exception {
		server = new Backend(tmp.newFolder("server")).proxy();
		File app = tmp.newFolder("app");
		new File(app, "mobile/temp").mkdirs();
		Files.copy(server.pem().toPath(), new File(app, "mobile/temp/mobitrek.pem").toPath());
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName(RuntimeEnvironment.getApplication(), SalesModule.class.getName()).putExtra("appDir", app.getPath());
		sm = Robolectric.buildActivity(SalesModule.class, intent).create().get();
	}

	@After
	public void tearDown() throws Exception {
		server.close();
	}

	private void queueMilage() {
		MilageLine line = new MilageLine();
		line.setStart(1200);
		line.setEnd(1275);
		line.setMemo("Tartu");
		line.setStartCal(Calendar.getInstance());
		sm.addMilageToRest(line);
	}

	@Test
	public void restQueueAndUploadReachTheServer() throws Exception {
		queueMilage();
		Utils.setSendRestMsg(sm.restInfo, sm);
		assertEquals(0, sm.restInfo.size());
		String sent = new String(server.store.get("api.salesapp.example/rest/milage"), "UTF-8");
		assertTrue(sent, sent.contains("\"memo\":\"Tartu\"") && sent.contains("\"end\":1275"));
		assertEquals(0, ((Vector) Utils.readObject(sm.tempdir + "restinfo.obj")).size());

		server.use();
		File f = tmp.newFile("mjlog.txt");
		Files.write(f.toPath(), "log line".getBytes());
		sm.mjProps.setProperty("aws.send", "agents");
		assertTrue(Utils.sendAWS(f.getPath(), sm.mjProps, null, "demo", sm));
		assertEquals("log line", new String(server.store.get("files.example/agents/mjlog-demo.txt")));
	}

	@Test
	public void driverNumberedOrdersGoUpOneAfterTheOtherAsInTheirHistory() throws Exception {
		server.use();
		sm.mjProps.setProperty("aws.send", "orders");
		sm.mjProps.setProperty("exp.driver", "RLKExport");	// it takes the number from the nr serial itself
		sm.addOrderLine(sm.getProduct("003"), (Customer) sm.getKliendid().get("K001"), 12, -1, null, 0, 0, 0, 0, -1, 0, 0);
		sm.addOrderLine(sm.getProduct("001"), (Customer) sm.getKliendid().get("K002"), 3, -1, null, 0, 0, 0, 0, -1, 0, 0);
		shadowOf(sm).clickMenuItem(R.string.sendalldata);
		sm.getSendMailFrame().sendButton.performClick();
		for (int i = 0; i < 100 && server.store.size() < 2; i++)
			Thread.sleep(100);
		Thread.sleep(300);	// the history is written once sent
		String nrs = "";
		for (byte[] b : server.store.values()) {
			Matcher m = Pattern.compile("tellija_kood:,(\\w+)\\s.*\\snr:,(\\d+)\\s", Pattern.DOTALL).matcher(new String(b, "UTF-8"));
			assertTrue(m.find());
			assertEquals(((History) Utils.readObject(sm.getHistoryDir() + m.group(1) + ".1.txt")).getDoknr(), Integer.parseInt(m.group(2)));
			nrs += m.group(2);
		}
		assertTrue(nrs, nrs.equals("12") || nrs.equals("21"));
	}

	@Test
	public void movexNamesItsFileByTheDocumentsCustomer() throws Exception {
		server.use();
		sm.mjProps.setProperty("aws.send", "orders");
		sm.mjProps.setProperty("exp.driver", "MovexExport");
		sm.addOrderLine(sm.getProduct("001"), (Customer) sm.getKliendid().get("K002"), 3, -1, null, 0, 0, 0, 0, -1, 0, 0);
		shadowOf(sm).clickMenuItem(R.string.sendalldata);
		sm.getSendMailFrame().sendButton.performClick();
		for (int i = 0; i < 100 && server.store.isEmpty(); i++)
			Thread.sleep(100);
		String name = "" + server.store.keySet();
		assertTrue(name, name.matches("\\[files\\.example/orders/demo-K002-demo\\d+\\.xml\\]"));
	}

	/* Nova leaves the returned lines out of its file and lists them in its return request (getExtraInfo). */
	@Test
	public void novaReturnRequestGoesUpBesideTheOrderFile() throws Exception {
		server.use();
		Utils.saveToFile(sm.appDir + "/download/tooted.txt", "P10;Apple Juice 1l;2.50;1;100;222\nP30;Milk Farm 1l;0.90;1;100;222\n");
		Utils.saveToFile(sm.appDir + "/download/demo.mte", "%2\nC1;Corner Shop;0;.Main_St_1.;0;R\n%1\n");
		Utils.saveToFile(sm.appDir + "/download/klienditoode.txt", "");
		Utils.saveToFile(sm.appDir + "/mobilejava.properties", Utils.readFile(new File(sm.appDir + "/mobilejava.properties"), null)
				+ "\nexp.driver=NovaExport\naws.send=orders\nowncompanyname=Velvo Foods\n");
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName(RuntimeEnvironment.getApplication(), SalesModule.class.getName()).putExtra("appDir", sm.appDir);
		sm = Robolectric.buildActivity(SalesModule.class, intent).setup().visible().get();
		sm.addOrderLine(sm.getProduct("P10"), sm.getSelectedCustomer(), 2, -1, null, 0, 0, 0, 0, -1, 0, 0);
		OrderJobTest.sendAll(sm, server, 1);	// no returns: the order file alone

		shadowOf(sm).clickMenuItem(R.string.return1);	// returns: P10 x 2 and P30 x 3
		shadowOf(Looper.getMainLooper()).idle();
		OrderJobTest.returnOf(sm, "P10", "2");
		OrderJobTest.returnOf(sm, "P30", "3");
		String all = OrderJobTest.sendAll(sm, server, 3);	// the order file and the return request
		assertTrue(all, all.contains("Velvo Foods") && all.matches("(?s).*Apple Juice 1l.*\\s-2 .*Milk Farm 1l.*\\s-3 .*"));
	}

	/* A driver that can't write its return request from the lines (Epicor reads each returned line's document) doesn't stop the document. */
	@Test
	public void pilotDocumentStaysWhenTheDriverCantWriteItsReturnRequest() throws Exception {
		sm.mjProps.setProperty("pilot", "true");
		sm.mjProps.setProperty("exp.driver", "EpicorExport");
		sm.addOrderLine(sm.getProduct("003"), (Customer) sm.getKliendid().get("K002"), -2, -1, null, 0, 0, 0, 0, -1, 0, 1);
		shadowOf(sm).clickMenuItem(R.string.sendalldata);
		sm.getSendMailFrame().confirmBtn.performClick();
		assertEquals(1, new File(sm.tempdir + "pilot").list().length);
	}

	/* A pilot agent whose ISS invoices are printed in PC format: the send-all dialog opens with its print button. */
	@Test
	public void pilotSendAllOpensWithThePcPrintButton() throws Exception {
		sm.mjProps.setProperty("pilot", "true");
		sm.mjProps.setProperty("invoice.driver", "ISSInvoice");
		sm.mjProps.setProperty("printing.formatpc", "true");
		shadowOf(sm).clickMenuItem(R.string.sendalldata);
		assertTrue(sm.getSendMailFrame().isShowing() && sm.getSendMailFrame().printButton.isShown());
	}

	@Test
	public void failedSendingKeepsTheQueue() throws Exception {
		server.use().fail = 503;
		queueMilage();
		Utils.setSendRestMsg(sm.restInfo, sm);
		assertEquals(1, sm.restInfo.size());
		assertEquals(1, ((Vector) Utils.readObject(sm.tempdir + "restinfo.obj")).size());
		File f = tmp.newFile("mjlog.txt");
		assertFalse(Utils.sendAWS(f.getPath(), sm.mjProps, null, null, sm));

		server.fail = 0;
		Utils.setSendRestMsg(sm.restInfo, sm);
		assertEquals(0, sm.restInfo.size());
		assertTrue(server.store.containsKey("api.salesapp.example/rest/milage"));
	}

	/* The task is saved but the line drops before its photo goes up: the task isn't saved twice, the photo goes up to its id next time. */
	@Test
	public void savedTaskIsNotSentAgainWhenItsPhotoFails() throws Exception {
		MyJSON task = new MyJSON(), photo = new MyJSON();
		task.setUrl("https://api.taskbackend.example/rest/task/save");
		task.setJson("{\"title\":\"Shelf\"}");
		photo.setUrl("https://api.taskbackend.example/rest/task/taskId/uploadFile/");
		photo.setJson(tmp.newFile("photo.jpg").getPath());
		photo.setSendfile(true);
		task.json2 = new Vector<MyJSON>(Collections.singletonList(photo));
		sm.restInfo.add(task);
		Thread send = new Thread(() -> Utils.setSendRestMsg(sm.restInfo, sm));
		synchronized (server) {	// the stub numbers its answers under this lock: the line drops after the task is stored, before the photo
			send.start();
			while (!server.store.containsKey("api.taskbackend.example/rest/task/save"))
				Thread.sleep(10);
			server.fail = 503;
		}
		send.join();
		server.fail = 0;
		Utils.setSendRestMsg(sm.restInfo, sm);
		assertEquals(0, sm.restInfo.size());
		assertEquals("[POST api.taskbackend.example/rest/task/save, POST api.taskbackend.example/rest/task/1/uploadFile/]", "" + server.requests);
	}

	/** Sends the order with the driver through Send all; the one file that went up. */
	private String sentWith(String driver) throws Exception {
		server.use();
		sm.mjProps.setProperty("aws.send", "orders");
		sm.mjProps.setProperty("exp.driver", driver);
		shadowOf(sm).clickMenuItem(R.string.sendalldata);
		sm.getSendMailFrame().sendButton.performClick();
		for (int i = 0; i < 100 && server.store.isEmpty(); i++)
			Thread.sleep(100);
		assertEquals(1, server.store.size());
		return new String(server.store.values().iterator().next(), "UTF-8");
	}

	@Test
	public void xmlOrderGoesUpWithItsCommentsMarkersInAnyOrder() throws Exception {
		Customer c = (Customer) sm.getKliendid().get("K002");
		c.setComment("AR:Head office;KT:Back door;");
		sm.addOrderLine(sm.getProduct("001"), c, 3, -1, null, 0, 0, 0, 0, -1, 0, 0);
		String xml = sentWith("XMLExport");
		assertTrue(xml, xml.contains(">Back door;</InfoContent>") && xml.contains(">Head office;</InfoContent>"));
	}

	@Test
	public void via3lLineWithoutOwnDiscountCarriesTheCustomersDiscountOnce() throws Exception {
		Customer c = (Customer) sm.getKliendid().get("K002");
		c.setDiscount(20);	// the customer file's discount field
		sm.mjProps.setProperty("owncompanycode", "01");
		sm.addOrderLine(sm.getProduct("001"), c, 3, -1, null, 0, 0, 0, 0, -1, 0, 0);
		String csv = sentWith("VIA3LExport");
		assertTrue(csv, csv.contains(",7.75,20.0\r\n"));	// list price, effective discount
	}

	@Test
	public void scala5WritesAmountsWithADotInACommaLocale() throws Exception {
		Locale def = Locale.getDefault();
		Locale.setDefault(new Locale("et", "EE"));
		try {
			Customer c = (Customer) sm.getKliendid().get("K002");
			c.setShipDate(new Date());
			sm.addOrderLine(sm.getProduct("001"), c, 2.5, -1, null, 0, 0, 0, 0, -1, 0, 0);
			sm.addOrderLine(sm.getProduct("003"), c, 1.25, -1, null, 0, 0, 0, 0, -1, 0, 0);
			String txt = sentWith("Scala5Export");
			assertTrue(txt, txt.contains("     2.5     2.5") && txt.contains("     1.2     1.2"));
		} finally {
			Locale.setDefault(def);
		}
	}

	/** Sends the order with the driver through Send all; the files that went up (the order file and its forms), joined. */
	private String sentAll(String driver, int files) throws Exception {
		server.use().store.clear();
		sm.mjProps.setProperty("exp.driver", driver);
		return OrderJobTest.sendAll(sm, server, files);
	}

	/* A product from a short tooted.txt row has no unit. */
	@Test
	public void xmlOrderGoesUpWithAProductWithoutUnit() throws Exception {
		Utils.saveToFile(sm.getDirIn() + "tooted.txt", "P10;Apple Juice 1l;2.50;1;100;222\n");
		sm.loadProducts();
		sm.addOrderLine(sm.getProduct("P10"), (Customer) sm.getKliendid().get("K002"), 3, -1, null, 0, 0, 0, 0, -1, 0, 0);
		String xml = sentWith("XMLExport");
		assertTrue(xml, xml.contains("<SellerItemCode>P10</SellerItemCode>") && xml.contains("<ItemUnit></ItemUnit>"));
	}

	/* The revaluation info (field 6) of a returned line may end with its sum, or have none; the Latvian form adds them up. */
	@Test
	public void returnFormReadsTheSumThatEndsTheRevaluationInfo() throws Exception {
		sm.lang = "latvian";
		for (String driver : new String[] { "RLKExport", "XMLExport", "EpicorExport", "FinXMLExport", "KPExport" }) {
			Customer c = (Customer) sm.getKliendid().get("K002");
			sm.getOrder().insert(c, "003", null, -2, 1.5, 0, new Date(), -1, null, 0, 0, 0, 0, 0, 0, 0, "A123", "Damaged",
					"Old price 2,00 New price 1,50|Sum: 5,00", 0, null, null, null);
			sm.getOrder().insert(c, "001", null, -1, 7.75, 0, new Date(), -1, null, 0, 0, 0, 0, 0, 0, 0, "A124", "Damaged",
					"Old price 7,75 New price 7,75|Sum:", 0, null, null, null);
			c.setOrderChanged(true);
			String all = sentAll(driver, 2);
			assertTrue(driver + all, all.contains("Summu: 5.0 "));
		}
	}

	@Test
	public void dlPrimeReturnLineKeepsItsMinusBeforeTheZeros() throws Exception {
		Customer c = (Customer) sm.getKliendid().get("K002");
		sm.addOrderLine(sm.getProduct("001"), c, 2.5, -1, null, 0, 0, 0, 0, -1, 0, 0);
		sm.addOrderLine(sm.getProduct("003"), c, -2, -1, null, 0, 0, 0, 0, -1, 0, 0);
		String txt = sentAll("DLPrimeExport", 2);
		assertTrue(txt, txt.contains(" 000002500 ") && txt.contains(" -00002000 "));
	}

	/* A product priced in the matrix or going out (OUT) goes to Scala without discount, the line's own one too. */
	@Test
	public void scala5OutProductGoesWithoutTheLinesDiscount() throws Exception {
		Customer c = (Customer) sm.getKliendid().get("K002");
		c.setShipDate(new Date());
		sm.getProduct("001").setStatusOUT(true);
		sm.addOrderLine(sm.getProduct("001"), c, 2.5, 5, null, 0, 0, 0, 0, -1, 0, 0);
		sm.addOrderLine(sm.getProduct("003"), c, 1.5, 5, null, 0, 0, 0, 0, -1, 0, 0);
		String txt = sentWith("Scala5Export");
		assertTrue(txt, txt.contains("     2.5     2.5     0     ") && txt.contains("     1.5     1.5     5     "));
	}
}
