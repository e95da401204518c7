/*
 * Drives the app's mail paths against a local SMTP server and checks what arrives. It covers
 * direct Email and EmailHandler sends, the send screen's print, confirm, send and report buttons,
 * the about dialog's error mail, the extras sending task and a refused connection. setUp gives
 * each test a fresh server on a free port, and tearDown stops it. A test either sets the SMTP
 * properties on the bare activity's mjProps or launches a full activity through start, which
 * writes them into the settings file. Sends that finish on another thread are awaited by polling
 * received through waitFor or orderMails.
 */
package ee.velvonor.sm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.Properties;

import javax.mail.Address;
import javax.mail.Message;
import javax.mail.Part;
import javax.mail.Session;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

/**
 * Mail through the app's SMTP settings to a GreenMail server. GreenMail 2 is built on jakarta.mail,
 * whose com.sun.mail.* classes clash with android-mail's, so it runs in its own class loader and
 * hands back each received message as raw text.
 */
@RunWith(RobolectricTestRunner.class)
public class EmailTest {
	/**
	 * Loader holding the server's jars; received uses it to reach the server's utility class and
	 * its mail Part type.
	 */
	private ClassLoader gm;
	/**
	 * The server instance, reached only through reflection because its class lives in gm.
	 */
	private Object server;
	/**
	 * Activity built with get() alone, so none of its lifecycle runs and only its mjProps are
	 * used; several tests declare a local sm from start that hides this field.
	 */
	private SalesModule sm;
	/**
	 * Chosen in setUp, then used both by the server and by every settings write that points the
	 * app at it.
	 */
	private int port;

	/**
	 * Finds the jar a class was loaded from. The resource URL has the form
	 * jar:file:/path/x.jar!/a/b/C.class, so dropping the first four characters and everything from
	 * !/ leaves file:/path/x.jar. The class must come from a jar, otherwise indexOf returns -1 and
	 * substring throws.
	 */
	private URL jar(String cls) throws Exception {
		String u = getClass().getClassLoader().getResource(cls.replace('.', '/') + ".class").toString();
		return new URL(u.substring(4, u.indexOf("!/")));
	}

	@Before
	public void setUp() throws Exception {
		// Binding port 0 lets the system pick a free port; the socket is closed at once so the
		// server can bind that same port.
		ServerSocket s = new ServerSocket(0);
		port = s.getLocalPort();
		s.close();
		// With the platform loader as parent, the test classpath, and android-mail with it, stays
		// out of this loader, so jakarta.mail names resolve only to the listed jars.
		gm = new URLClassLoader(new URL[] { jar("com.icegreen.greenmail.util.GreenMail"), jar("jakarta.mail.Session"),
				jar("jakarta.activation.DataHandler"), jar("org.slf4j.LoggerFactory") }, ClassLoader.getPlatformClassLoader());
		// ServerSetup takes port, bind address and protocol, giving an SMTP-only server on
		// loopback; the GreenMail constructor must be looked up with this exact Class object from
		// gm.
		Class<?> setup = gm.loadClass("com.icegreen.greenmail.util.ServerSetup");
		server = gm.loadClass("com.icegreen.greenmail.util.GreenMail").getConstructor(setup)
				.newInstance(setup.getConstructor(int.class, String.class, String.class).newInstance(port, "127.0.0.1", "smtp"));
		ClassLoader own = Thread.currentThread().getContextClassLoader();
		Thread.currentThread().setContextClassLoader(gm);	// the server threads look up mail services through it
		server.getClass().getMethod("start").invoke(server);
		// Restored right after start, so the activity built next, and any thread it creates,
		// inherits the test's own loader.
		Thread.currentThread().setContextClassLoader(own);
		sm = Robolectric.buildActivity(SalesModule.class).get();
		// Only these three properties point the app at the server; the about-dialog test copies
		// them into a fully started activity.
		sm.mjProps.setProperty("smtphost", "127.0.0.1");
		sm.mjProps.setProperty("smtp.port", "" + port);
		sm.mjProps.setProperty("from", "agent@velvonor.example");
	}

	@After
	public void tearDown() throws Exception {
		// Stopping frees the port; because each test gets a new server, no message carries over
		// from one test to the next.
		server.getClass().getMethod("stop").invoke(server);
	}

	/**
	 * Rebuilds each received message in javax.mail form. The server's message objects belong to
	 * the other loader's classes, so the server's utility turns each one into its whole raw text,
	 * which is then parsed again here. ISO-8859-1 maps every char below 256 to the byte of the
	 * same value, so 8-bit content survives the round trip. Each call returns a fresh snapshot in
	 * the server's order.
	 */
	private MimeMessage[] received() throws Exception {
		Object[] got = (Object[]) server.getClass().getMethod("getReceivedMessages").invoke(server);
		Method whole = gm.loadClass("com.icegreen.greenmail.util.GreenMailUtil").getMethod("getWholeMessage", gm.loadClass("jakarta.mail.Part"));
		MimeMessage[] res = new MimeMessage[got.length];
		for (int i = 0; i < got.length; i++)
			res[i] = new MimeMessage(Session.getInstance(new Properties()),
					new ByteArrayInputStream(((String) whole.invoke(null, got[i])).getBytes(StandardCharsets.ISO_8859_1)));
		return res;
	}

	/**
	 * getInputStream removes the transfer encoding, and the bytes are read as UTF-8; a whole
	 * message can be passed too, as the extras test does.
	 */
	private static String text(Part p) throws Exception {
		return new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
	}

	@Test
	public void mailWithAttachmentReachesServer() throws Exception {
		// Its generated temp name is what the attachment's file name must match below.
		File f = File.createTempFile("order", ".txt");
		Files.write(f.toPath(), "K1;P1;3".getBytes(StandardCharsets.UTF_8));
		Email mail = new Email(null, sm);
		// The second setFilesTo adds a recipient rather than replacing the first, as the TO header
		// check shows.
		mail.setFilesTo("boss@velvonor.example");
		mail.setFilesTo("office@velvonor.example");
		mail.setSubjectFilesTo("Mob Agent");
		mail.setBody("tellimus");
		mail.addAttach(f.getPath());
		mail.send();

		MimeMessage[] got = received();
		// The server stores one copy per recipient, so a single send to two addresses counts as
		// two messages with the same headers.
		assertEquals(2, got.length);	// one copy per recipient
		MimeMessage m = got[0];
		assertEquals("Mob Agent", m.getSubject());
		assertEquals("agent@velvonor.example", ((InternetAddress) m.getFrom()[0]).getAddress());
		assertArrayEquals(new Address[] { new InternetAddress("boss@velvonor.example"), new InternetAddress("office@velvonor.example") },
				m.getRecipients(Message.RecipientType.TO));
		// The asserts require part 0 to hold the body text and part 1 the attached file.
		MimeMultipart mp = (MimeMultipart) m.getContent();
		assertEquals("tellimus", text(mp.getBodyPart(0)));
		assertEquals(f.getName(), mp.getBodyPart(1).getFileName());
		assertEquals("K1;P1;3", text(mp.getBodyPart(1)));
	}

	/* K002's order: 12 × 003 and 3 × 001. */
	private static void orderForK002(SalesModule sm) {
		Customer cust = (Customer) sm.getKliendid().get("K002");
		sm.addOrderLine(sm.getProduct("003"), cust, 12, -1, null, 0, 0, 0, 0, -1, 0, 0);
		sm.addOrderLine(sm.getProduct("001"), cust, 3, -1, null, 0, 0, 0, 0, -1, 0, 0);
	}

	@Test
	public void orderMailCarriesTheDriversMessageText() throws Exception {
		// exp.driver selects the export driver whose mail text and document file this test reads.
		SalesModule sm = start("exp.driver=MsgRusExport\n");
		orderForK002(sm);
		// The send button opens SendMailFrame as the latest dialog; its own send button finishes
		// on another thread, hence waitFor.
		sm.sndBtn.performClick();
		((SendMailFrame) ShadowDialog.getLatestDialog()).sendButton.performClick();
		MimeMultipart mp = (MimeMultipart) waitFor("Mob ").getContent();
		String body = text(mp.getBodyPart(0));
		// The body is passed as the assertion message, so a failure prints what was mailed.
		assertTrue(body, body.contains("DHL Estonia Office") && body.contains("LINES"));
		assertEquals("demo.1.txt", mp.getBodyPart(1).getFileName());
	}

	/* The Russian driver's mail text reads in Cyrillic. */
	@Test
	public void russianOrderMailTextStaysCyrillic() throws Exception {
		SalesModule sm = start("exp.driver=MsgRusExport\n");
		orderForK002(sm);
		sm.sndBtn.performClick();
		((SendMailFrame) ShadowDialog.getLatestDialog()).sendButton.performClick();
		String body = text((Part) ((MimeMultipart) waitFor("Mob ").getContent()).getBodyPart(0));
		// Both strings must survive the UTF-8 decoding in text, which fails if the message's
		// charset or transfer encoding loses Cyrillic characters.
		assertTrue(body, body.contains("Наименование") && body.contains("Kлиент : "));
	}

	@Test
	public void handlerSendsEachAddressSeparately() throws Exception {
		// Built on the bare activity, so the settings put in setUp are the ones it sends with.
		EmailHandler eh = new EmailHandler(sm);
		eh.setSubject("EVENTINFO");
		eh.setMailBody("info");
		eh.setFilesTo("a@velvonor.example");
		eh.send();
		// Each message carries only the address set just before its send, as the two
		// single-recipient checks show.
		eh.setFilesTo("b@velvonor.example");
		eh.send();

		MimeMessage[] got = received();
		assertEquals(2, got.length);
		assertArrayEquals(new Address[] { new InternetAddress("a@velvonor.example") }, got[0].getRecipients(Message.RecipientType.TO));
		assertArrayEquals(new Address[] { new InternetAddress("b@velvonor.example") }, got[1].getRecipients(Message.RecipientType.TO));
	}

	@Test
	public void aboutErrButtonMailsTheLogAndSettingsToSupport() throws Exception {
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName(RuntimeEnvironment.getApplication(), SalesModule.class.getName());
		// The menu and dialog need a started activity, unlike the field sm, so the field's
		// properties are copied over next.
		SalesModule app = Robolectric.buildActivity(SalesModule.class, intent).setup().get();
		app.mjProps.putAll(sm.mjProps);	// the SMTP settings
		Utils.writeLog("log line", app.dirIn);
		// Selecting the help item opens the about dialog, which is then taken as the latest
		// dialog.
		app.onOptionsItemSelected(new RoboMenuItem(R.string.help));
		// The button is private, so it is read by reflection.
		Field f = AboutDialog.class.getDeclaredField("erButton");	// "@err"
		f.setAccessible(true);
		((View) f.get(ShadowDialog.getLatestDialog())).performClick();
		// Waits up to 10000 ms for at least one message before received is read.
		server.getClass().getMethod("waitForIncomingEmail", long.class, int.class).invoke(server, 10000L, 1);
		MimeMessage m = received()[0];
		assertArrayEquals(new Address[] { new InternetAddress("alex@support.example") }, m.getRecipients(Message.RecipientType.TO));
		assertTrue(m.getSubject(), m.getSubject().startsWith("ERROR&LOG file"));
		MimeMultipart mp = (MimeMultipart) m.getContent();
		String files = "";
		// Each name is followed by a space, so a contains check matches only where the name ends.
		for (int i = 0; i < mp.getCount(); i++)
			files += mp.getBodyPart(i).getFileName() + " ";
		assertTrue(files, files.contains("mjlog.txt ") && files.contains("mobilejava.properties "));
	}

	/* The launcher start on the demo data in the external storage root (the FileProvider's), data files (name, text pairs)
	 * in its download folder first, then settings with mail to this server. */
	private SalesModule start(String settings, String... files) throws Exception {
		// Clearing the static cache makes the provider resolve its root against this test's
		// storage.
		Field f = FileProvider.class.getDeclaredField("sCache");	// it keeps the storage path of an earlier test
		f.setAccessible(true);
		((Map) f.get(null)).clear();
		// files holds name and text pairs, so its length must be even; with an odd length, files[i
		// + 1] throws.
		for (int i = 0; i < files.length; i += 2)
			Utils.saveToFile(Environment.getExternalStorageDirectory() + "/download/" + files[i], files[i + 1]);
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName(RuntimeEnvironment.getApplication(), SalesModule.class.getName());
		SalesModule s = Robolectric.buildActivity(SalesModule.class, intent).setup().get();
		// When properties are loaded, a later line replaces an earlier one with the same key.
		// Appending therefore keeps the demo's other settings while these lines win, and the
		// settings argument, written last, can override smtp.port, as the refused-server test
		// does.
		File props = new File(s.appDir + "/mobilejava.properties");
		Utils.saveToFile(props.getPath(), Utils.readFile(props, null) + "\nsmtphost=127.0.0.1\nsmtp.port=" + port
				+ "\nfrom=agent@velvonor.example\nemail=office@velvonor.example\n" + settings);
		s.onActivityResult(22, 22, null);	// back from the settings
		return s;
	}

	/* The first received message whose subject starts so, waiting for the sending thread. */
	private MimeMessage waitFor(String subject) throws Exception {
		// 150 rounds of 100 ms give the sending thread about 15 seconds; each round rereads
		// everything received and returns the first match in arrival order.
		for (int i = 0; i < 150; i++) {
			for (MimeMessage m : received())
				if (m.getSubject().startsWith(subject))
					return m;
			Thread.sleep(100);
		}
		throw new AssertionError("no mail " + subject);
	}

	@Test
	public void printedOrConfirmedPilotDocumentGoesOutWithSendAll() throws Exception {
		SalesModule sm = start("pilot=true\n");
		// allProds supplies the key of the first catalogue product, which is then looked up in
		// getTooted.
		Product prod = sm.getTooted().get(sm.allProds.get(0));
		prod.setSelectedPrice(10.0);
		sm.addOrderLine(prod, sm.getSelectedCustomer(), 4, -1, null, 0, 0, 0, 0, -1, 0, 0);
		sm.sndBtn.performClick();
		SendMailFrame frame = (SendMailFrame) ShadowDialog.getLatestDialog();
		// Printing empties the order, as the next assert checks; the document it made is what the
		// send button mails afterwards, as DokNr. 1.
		frame.printButton.performClick();
		assertEquals(0, sm.getOrder().getOrderLines().size());
		frame.sendButton.performClick();
		MimeMessage m = waitFor("Mob ");
		MimeMultipart mp = (MimeMultipart) m.getContent();
		assertEquals("demo.1.txt", mp.getBodyPart(1).getFileName());
		String doc = text(mp.getBodyPart(1));
		assertTrue(doc, doc.contains("(" + prod.getID() + ") " + prod.getName()) && doc.contains("DokNr. 1"));

		sm.mjProps.setProperty("exp.driver", "RLKExport");	// its files are named t-agent-nr...csv
		orderForK002(sm);
		sm.sndBtn.performClick();
		((SendMailFrame) ShadowDialog.getLatestDialog()).confirmBtn.performClick();
		assertEquals(0, sm.getOrder().getOrderLines().size());
		sm.sndBtn.performClick();
		((SendMailFrame) ShadowDialog.getLatestDialog()).sendButton.performClick();
		doc = text(((MimeMultipart) waitFor("Mob demo t-demo-2").getContent()).getBodyPart(1));
		assertTrue(doc, doc.contains("tellija_kood:,K002") && doc.contains("\n003,") && doc.contains("\n001,"));
		Thread.sleep(500);	// the rest of tempdir is no order
		// Exactly two order mails are expected: the printed document and the confirmed one.
		int orders = 0;
		for (MimeMessage r : received())
			orders += r.getSubject().startsWith("Mob ") ? 1 : 0;
		assertEquals(2, orders);
	}

	/* The order mails received, waiting for the sending thread until there are n. */
	private int orderMails(int n) throws Exception {
		// Counts from zero on every pass and stops at n or more, or after 150 passes of 100 ms.
		// The sleep sits in the update clause, so the first count happens at once. The last count
		// is returned even when it is above n, which the callers' equality checks then catch.
		int orders = 0;
		for (int i = 0; i < 150 && orders < n; i++, Thread.sleep(100)) {
			orders = 0;
			for (MimeMessage r : received())
				orders += r.getSubject().startsWith("Mob ") ? 1 : 0;
		}
		return orders;
	}

	@Test
	public void pilotReturnRequestGoesOutWithTheCsvOnSendAll() throws Exception {
		SalesModule sm = start("pilot=true\nexp.driver=RLKExport\nowncompanyname=Velvo Foods\n");
		// Idling the main looper runs what the selection and, below, the menu click posted before
		// the next step.
		sm.custChoiceSP.setSelection(1);	// K002
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf(sm).clickMenuItem(R.string.return1);
		shadowOf(Looper.getMainLooper()).idle();
		OrderJobTest.returnOf(sm, "003", "2");	// of the three the return list offers K002
		OrderJobTest.returnOf(sm, "004", "2");
		sm.sndBtn.performClick();
		((SendMailFrame) ShadowDialog.getLatestDialog()).confirmBtn.performClick();
		sm.sndBtn.performClick();
		((SendMailFrame) ShadowDialog.getLatestDialog()).sendButton.performClick();
		assertTrue(((MimeMultipart) waitFor("Mob demo t-demo-1").getContent()).getBodyPart(1).getFileName().endsWith(".csv"));
		// One send produces two mails, the order csv and the return request html, and each is
		// awaited by its subject.
		String req = text(((MimeMultipart) waitFor("Mob demo return-1-K002.html").getContent()).getBodyPart(1));
		assertTrue(req, req.contains("Velvo Foods") && req.contains("CannedFish VyrtsiKilu 150g ") && req.contains("Rakvere Sousage 500g "));	// the names up to "("
		Thread.sleep(500);	// nothing more
		assertEquals(2, orderMails(2));
	}

	@Test
	public void selectiveSendListsThePilotDocumentsAndSendsThePickedOneAlone() throws Exception {
		SalesModule sm = start("pilot=true\nexp.driver=RLKExport\ninvoice.sendselective=true\n");
		orderForK002(sm);
		sm.sndBtn.performClick();
		((SendMailFrame) ShadowDialog.getLatestDialog()).confirmBtn.performClick();
		sm.addOrderLine(sm.getProduct("002"), (Customer) sm.getKliendid().get("K001"), 5, -1, null, 0, 0, 0, 0, -1, 0, 0);
		sm.sndBtn.performClick();
		((SendMailFrame) ShadowDialog.getLatestDialog()).confirmBtn.performClick();
		sm.sndBtn.performClick();
		((SendMailFrame) ShadowDialog.getLatestDialog()).sendButton.performClick();
		// With invoice.sendselective, the send button lists the confirmed documents instead of
		// mailing them all.
		android.app.AlertDialog d = (android.app.AlertDialog) ShadowDialog.getLatestDialog();	// the choosesend list
		assertEquals(sm.getStringR(R.string.choosesend), shadowOf(d).getTitle());
		assertEquals(2, d.getListView().getCount());
		shadowOf(d.getListView()).performItemClick(0);
		assertEquals(1, orderMails(1));
		// Up to 50 rounds of 100 ms wait for a new dialog to replace d, idling the main looper
		// each round so posted work can show it.
		for (int i = 0; i < 50 && ShadowDialog.getLatestDialog() == d; i++, Thread.sleep(100))
			shadowOf(Looper.getMainLooper()).idle();	// the list shown again
		d = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(1, d.getListView().getCount());
		// The positive button sends what is left, which gives the second order mail.
		d.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();	// the button's message
		assertEquals(2, orderMails(2));
	}

	@Test
	public void dayReportMailHoldsThePlanFigures() throws Exception {
		// The extra name and text pair writes planbonus.txt into the download folder before
		// launch.
		SalesModule sm = start("bonusreport=true\nkubjasmail=boss@velvonor.example\n", "planbonus.txt", "222;2000;150;1500;0\n");
		Product prod = sm.getProduct("003");	// of group 222
		prod.setSelectedPrice(10.0);
		sm.addOrderLine(prod, sm.getSelectedCustomer(), 4, -1, null, 0, 0, 0, 0, -1, 0, 0);
		// sendMail sends the order directly without the send screen and leaves the history file
		// whose date is moved back one day (86400000 ms).
		sm.sendMail(null, -1, sm.getOrder(), sm.sendSelection(false));
		// an agent's report covers the days up to today: the order was yesterday's
		new File(sm.getHistoryDir() + sm.getCustID() + ".1.txt").setLastModified(System.currentTimeMillis() - 86400000L);
		sm.sndBtn.performClick();
		((SendMailFrame) ShadowDialog.getLatestDialog()).aruanneBtn.performClick();
		MimeMessage m = waitFor("SalesModule DayReport");
		String rep = text(((MimeMultipart) m.getContent()).getBodyPart(1));
		// 4 at 10.0 add 40 to the 1500 already done, and 1500 + 40 = 1540.
		assertTrue(rep, rep.contains("Estonian Food;2000;1500;40;1540;"));	// plan, done before, the order's 4 × 10, done with it
	}

	/**
	 * Depth-first search with the counter n shared through an array, so the countdown continues
	 * across sibling branches. The match found while n[0] is 0 is returned, so n = 1 gives the
	 * second match. The text test casts to TextView, so a non-null text needs a TextView class.
	 */
	private static View find(View v, Class<?> c, String text, int[] n) {
		if (c.isInstance(v) && (text == null || text.equals(((TextView) v).getText().toString())) && n[0]-- == 0)
			return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = find(((ViewGroup) v).getChildAt(i), c, text, n);
				if (f != null)
					return f;
			}
		return null;
	}

	/** The n-th view of the class (with text) in the latest dialog. */
	private static View find(Class<?> c, String text, int n) {
		// Idling first lets a dialog or view posted by the last click exist before the search.
		shadowOf(Looper.getMainLooper()).idle();
		return find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), c, text, new int[] { n });
	}

	@Test
	public void tastingsAndDefectiveReturnsAreMailedAndTheStoresEmptied() throws Exception {
		SalesModule app = start("managermail=boss@velvonor.example\nreturnmail=returns@velvonor.example\ndefectivereturn=true\n"
				+ "language=estonian\n");	// the return reasons follow the language

		shadowOf(app).clickMenuItem(R.string.collectdegu);	// a tasting of CannedFish
		((ListView) find(ListView.class, null, 0)).setItemChecked(2, true);
		find(Button.class, "->", 0).performClick();
		find(Button.class, app.getStringR(R.string.enter), 0).performClick();

		app.ordBtn.performClick();	// a defective return of CannedFish
		app.defectiveCB.setChecked(true);
		ListView lv = app.prodList.listLV;
		lv.requestFocusFromTouch();
		int pos = app.prodList.getIndex(app.getProduct("003"));
		lv.performItemClick(lv.getAdapter().getView(pos, null, lv), pos, pos);
		((EditText) find(EditText.class, null, 0)).setText("2");
		((EditText) find(EditText.class, null, 1)).setText("10:30");
		((Spinner) find(Spinner.class, null, 0)).setSelection(3);
		find(Button.class, app.getStringR(R.string.ok), 0).performClick();

		// After starting the task, received is polled up to 100 times at 100 ms until both mails
		// are there.
		app.startExtraStuffSendingTask();
		MimeMessage[] got = received();
		for (int i = 0; i < 100 && got.length < 2; i++) {
			Thread.sleep(100);
			got = received();
		}
		assertEquals(2, got.length);
		String mails = "";
		for (MimeMessage m : got)
			mails += m.getRecipients(Message.RecipientType.TO)[0] + " " + m.getSubject() + "\n" + text(m) + "\n";
		assertTrue(mails, mails.contains("boss@velvonor.example DEGUSTATION demo") && mails.contains("K001 Shop Selver"));
		assertTrue(mails, mails.contains("returns@velvonor.example DEFECTIVE demo") && mails.contains("K001 Shop Selver Rannarootsi ,Haapsalu: 003 ")
				&& mails.contains("; 2; 10:30; "));
		// Waits up to 5 seconds for both store files to disappear before checking that the stores
		// were emptied.
		for (int i = 0; i < 50 && (new File(app.getDirIn() + "custdegu.cam").exists() || new File(app.getDirIn() + "defective.obj").exists()); i++)
			Thread.sleep(100);
		assertTrue(app.custDeguHash.isEmpty());
		assertFalse(new File(app.getDirIn() + "custdegu.cam").exists() || new File(app.getDirIn() + "defective.obj").exists());
	}

	/* A memo mailed while the mail server refuses the connection: the status line reads the error. */
	@Test
	public void memoMailTheServerRefusesShowsAnErrorInTheStatus() throws Exception {
		// A port that was bound and then closed at once has no listener, so the app's connection
		// attempt finds no server.
		ServerSocket s = new ServerSocket(0);
		int refused = s.getLocalPort();
		s.close();
		SalesModule app = start("smtp.port=" + refused + "\n");
		shadowOf(app).clickMenuItem(R.string.custmemo);
		CustMemoDialog memo = (CustMemoDialog) ShadowDialog.getLatestDialog();
		memo.ta.setText("Call before delivery");
		// The memo's send button is private, so it is read by reflection.
		Field f = CustMemoDialog.class.getDeclaredField("sendBtn");
		f.setAccessible(true);
		((View) f.get(memo)).performClick();
		android.app.AlertDialog d = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
		((TextView) find(AutoCompleteTextView.class, null, 0)).setText("boss@velvonor.example");
		d.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
		String error = app.getStringR(R.string.error) + ": ";
		// Polls up to 10 seconds, idling the main looper so posted updates to the status label can
		// run.
		for (int i = 0; i < 100 && !app.statusLabel.getText().toString().startsWith(error); i++, Thread.sleep(100))
			shadowOf(Looper.getMainLooper()).idle();
		assertTrue(app.statusLabel.getText().toString(), app.statusLabel.getText().toString().startsWith(error));
	}

	@Test
	public void selectiveSendListsNoRowForAFolderAmongThePilotDocuments() throws Exception {
		SalesModule sm = start("pilot=true\nexp.driver=RLKExport\ninvoice.sendselective=true\n");
		orderForK002(sm);
		sm.sndBtn.performClick();
		((SendMailFrame) ShadowDialog.getLatestDialog()).confirmBtn.performClick();
		new File(sm.tempdir + "pilot/old").mkdirs();	// a folder among the documents
		sm.sndBtn.performClick();
		((SendMailFrame) ShadowDialog.getLatestDialog()).sendButton.performClick();
		android.app.AlertDialog d = (android.app.AlertDialog) ShadowDialog.getLatestDialog();	// the choosesend list
		assertEquals(1, d.getListView().getCount());	// a row without a file would open the wrong one
		shadowOf(d.getListView()).performItemClick(0);
		assertEquals(1, orderMails(1));
	}
}
