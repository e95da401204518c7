/*
 * Checks the history screens after orders are sent with sendMail: the day's customer list with its
 * sum, a line whose product has left the catalogue, Delete in pilot mode, and the week's document
 * list. Each test starts a Backend on a temp folder and closes it in finally. The activity is
 * launched with appDir set to another temp folder, so each test runs on an app folder of its own.
 */
package ee.velvonor.sm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.function.Predicate;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import ee.velvonor.stub.Backend;

/* A sent order counts in today's sales (todaysent.obj): the history screen lists its customer with the sum. */
@RunWith(RobolectricTestRunner.class)
public class HistoryTest {

	/**
	 * A new temp folder per test, removed afterwards; it holds both the backend's folder and the
	 * app's folder.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Collects every Spinner under v, depth-first and in child order, into res.
	 */
	private void spinners(View v, ArrayList<Spinner> res) {
		if (v instanceof Spinner)
			res.add((Spinner) v);
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				spinners(((ViewGroup) v).getChildAt(i), res);
	}

	@Test
	public void sentOrderShowsInTodaysHistory() throws Exception {
		Backend server = new Backend(tmp.newFolder("server")).use();	// the order file goes up by aws.send
		try {
			Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
					.setClassName(RuntimeEnvironment.getApplication(), SalesModule.class.getName())
					.putExtra("appDir", tmp.newFolder("app").getPath());
			SalesModule sm = Robolectric.buildActivity(SalesModule.class, intent).setup().get();
			sm.mjProps.setProperty("aws.send", "orders");
			Customer cust = (Customer) sm.getKliendid().get("K001");
			Product prod = sm.getTooted().get(sm.allProds.get(0));
			prod.setSelectedPrice(2.5);
			sm.addOrderLine(prod, cust, 4, -1, null, 0, 0, 0, 0, -1, 0, 0);
			// sendMail sends the order without the send screen; the emptied order shows it was
			// taken.
			sm.sendMail(null, -1, sm.getOrder(), sm.sendSelection(false));
			assertEquals(0, sm.getOrder().getOrderLines().size());

			sm.showHistory();
			ArrayList<Spinner> sp = new ArrayList<Spinner>();
			spinners(ShadowDialog.getLatestDialog().getWindow().getDecorView(), sp);
			String cc = "";
			for (Spinner s : sp)
				for (int i = 0; i < s.getAdapter().getCount(); i++)
					cc += s.getAdapter().getItem(i) + "\n";
			// 4 at 2.5 gives 10.0, formatted with the activity's cf so the number text matches.
			// Every spinner item is searched because the list's spinner is not told apart from the
			// others.
			assertTrue(cc, cc.contains(cust.getName() + " " + sm.cf.format(10.0)));
		} finally {
			server.close();
		}
	}

	/**
	 * Launches on a fresh app folder, selects K001 and sends 4 of the first catalogue product at
	 * 2.5. The product comes back through sold[0], since the method returns the activity.
	 */
	private SalesModule sentOrder(Product[] sold) throws Exception {
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName(RuntimeEnvironment.getApplication(), SalesModule.class.getName())
				.putExtra("appDir", tmp.newFolder("app").getPath());
		SalesModule sm = Robolectric.buildActivity(SalesModule.class, intent).setup().get();
		sm.mjProps.setProperty("aws.send", "orders");
		// Idling runs what the selection posted before the order line is added.
		sm.custChoiceSP.setSelection(sm.customerPointer.indexOf("K001"));
		shadowOf(Looper.getMainLooper()).idle();
		Customer cust = (Customer) sm.getKliendid().get("K001");
		sold[0] = sm.getTooted().get(sm.allProds.get(0));
		sold[0].setSelectedPrice(2.5);
		sm.addOrderLine(sold[0], cust, 4, -1, null, 0, 0, 0, 0, -1, 0, 0);
		sm.sendMail(null, -1, sm.getOrder(), sm.sendSelection(false));
		return sm;
	}

	/** Depth first, the first view of class c whose text matches. */
	private static <T extends TextView> T find(View v, Class<T> c, Predicate<String> text) {
		if (c.isInstance(v) && text.test(((TextView) v).getText().toString()))
			return c.cast(v);
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				T t = find(((ViewGroup) v).getChildAt(i), c, text);
				if (t != null)
					return t;
			}
		return null;
	}

	@Test
	public void historyLineOfAProductNoLongerInTheCatalogIsShown() throws Exception {
		Backend server = new Backend(tmp.newFolder("server")).use();
		try {
			Product[] sold = new Product[1];
			SalesModule sm = sentOrder(sold);
			// Removing the sold product after sending leaves history lines whose code is no longer
			// found.
			sm.getTooted().remove(sold[0].getID());
			sm.showHistory();
			shadowOf(Looper.getMainLooper()).idle();
			// The first TextView containing the quantity text [4.0] is taken as the history list.
			TextView list = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), TextView.class, t -> t.contains("[4.0]"));
			assertTrue(list != null && list.getText().toString().contains("not available " + sold[0].getID()));
		} finally {
			server.close();
		}
	}

	@Test
	public void deletedHistoryIsNoLongerShown() throws Exception {
		Backend server = new Backend(tmp.newFolder("server")).use();
		try {
			SalesModule sm = sentOrder(new Product[1]);
			sm.mjProps.setProperty("pilot", "true");	// delete is offered in pilot mode
			sm.showHistory();
			shadowOf(Looper.getMainLooper()).idle();
			View dv = ShadowDialog.getLatestDialog().getWindow().getDecorView();
			TextView list = find(dv, TextView.class, t -> t.contains("[4.0]"));
			assertTrue(list != null);
			find(dv, Button.class, sm.getStringR(R.string.delete)::equals).performClick();
			// The same TextView object is read again, so this checks that Delete cleared the list
			// in place.
			assertEquals("", list.getText().toString());
		} finally {
			server.close();
		}
	}

	/* Switched to a sent customer whose first slot is missing, Delete removes the history shown, not the selected customer's slot 1. */
	@Test
	public void deleteRemovesTheHistoryOfTheCustomerShown() throws Exception {
		Backend server = new Backend(tmp.newFolder("server")).use();
		try {
			Product[] sold = new Product[1];
			SalesModule sm = sentOrder(sold);	// K001's slot 1
			// Two sends for K002 fill its slots 1 and 2; deleting slot 1 next leaves a customer
			// without a first slot.
			for (int i = 0; i < 2; i++) {
				sm.addOrderLine(sold[0], (Customer) sm.getKliendid().get("K002"), 4, -1, null, 0, 0, 0, 0, -1, 0, 0);
				sm.sendMail(null, -1, sm.getOrder(), sm.sendSelection(false));
			}
			String base = sm.getHistoryDir() + Utils.escapeFileName("K002") + ".";
			assertTrue(new File(base + "1.txt").delete());	// only K002's slot 2 is left
			sm.mjProps.setProperty("pilot", "true");
			sm.showHistory();
			shadowOf(Looper.getMainLooper()).idle();
			View dv = ShadowDialog.getLatestDialog().getWindow().getDecorView();
			ArrayList<Spinner> sp = new ArrayList<Spinner>();
			spinners(dv, sp);
			String k002 = ((Customer) sm.getKliendid().get("K002")).getName();
			// Selects K002 in the first spinner by name prefix; if several items match, the last
			// one is kept.
			for (int i = 0; i < sp.get(0).getAdapter().getCount(); i++)
				if (("" + sp.get(0).getAdapter().getItem(i)).startsWith(k002))
					sp.get(0).setSelection(i);
			shadowOf(Looper.getMainLooper()).idle();
			find(dv, Button.class, sm.getStringR(R.string.delete)::equals).performClick();
			// K001's slot is still there while both K002 files are gone, so Delete acted on the
			// customer shown.
			assertTrue(new File(sm.getHistoryDir() + Utils.escapeFileName("K001") + ".1.txt").exists());
			assertTrue(!new File(base + "1.txt").exists() && !new File(base + "2.txt").exists());
		} finally {
			server.close();
		}
	}

	/* The period's list runs newest first; document 12 after 123 is no duplicate of it and counts in the totals. */
	@Test
	public void weekListShowsEachDocumentNewestFirst() throws Exception {
		Backend server = new Backend(tmp.newFolder("server")).use();
		try {
			Product[] sold = new Product[1];
			SalesModule sm = sentOrder(sold);	// document 1
			// The next document takes the number after the stored one: 122 gives 123 and 11 gives
			// 12, after document 1 from sentOrder.
			for (String nr : new String[] {"122", "11"}) {
				sm.saveSerialProps("nr", nr);
				sm.addOrderLine(sold[0], (Customer) sm.getKliendid().get("K002"), 4, -1, null, 0, 0, 0, 0, -1, 0, 0);
				sm.sendMail(null, -1, sm.getOrder(), sm.sendSelection(false));
			}
			shadowOf(sm).clickMenuItem(R.string.soldWeekItems);
			shadowOf(Looper.getMainLooper()).idle();
			String list = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), TextView.class, t -> t.contains("Nr. '")).getText().toString();
			// (?s) lets the dot cross line ends, so the pattern checks the order 123, 12, 1 across
			// the whole text; the closing quote keeps '12' from matching inside '123'.
			assertTrue(list, list.matches("(?s).*Nr. '123'.*Nr. '12'.*Nr. '1'.*") && list.contains(" 3 invoices"));
		} finally {
			server.close();
		}
	}
}
