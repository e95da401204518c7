/*
 * Starts the activity once to create the demo data, then writes the four dealer files into
 * download and appends dealer mode and each test's settings to the properties, and starts again so
 * they are loaded. The tests drive the product list, the pad and the dealer dialog, reach private
 * widgets of the product list by reflection, and read the order file that sending writes to the
 * temp folder. find returns the first view of a class, optionally with a given button label, in
 * depth-first order.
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
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

/* Dealers (diiler.txt, kliendidiiler.txt, diileritoode.txt, diileriklient.txt) in dealer mode: the pad's dealer
 * button, the dealer chosen for the order's lines, the order in DealerExport's format, the dealer lists. */
@RunWith(RobolectricTestRunner.class)
public class DealerTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * With append true the text goes after the existing contents; the settings need this, the data
	 * files are overwritten.
	 */
	private static void write(File f, String s, boolean append) throws Exception {
		FileWriter w = new FileWriter(f, append);
		w.write(s);
		w.close();
	}

	/* The demo start, then the dealer files and the settings, then the start again. */
	private SalesModule start(String settings) throws Exception {
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName(RuntimeEnvironment.getApplication(), SalesModule.class.getName())
				.putExtra("appDir", tmp.getRoot().getPath());
		// This first start only creates the demo files that the dealer files refer to.
		Robolectric.buildActivity(SalesModule.class, intent).setup();
		File dir = new File(tmp.getRoot(), "download");
		write(new File(dir, "diiler.txt"), "D1;Dealer One\nD2;Dealer Two\n", false);
		write(new File(dir, "kliendidiiler.txt"), "K002;D2\n", false);
		write(new File(dir, "diileritoode.txt"), "D1;001;5;01.02;X001\nD2;001;0;;\nD2;003;2;03.02;Y003\n", false);
		write(new File(dir, "diileriklient.txt"), "D1;K001;C77;1;01.03\nD1;K009;C99;0;\n", false);
		// The leading newline keeps the appended settings off the file's last line if that line
		// has no line break.
		write(new File(tmp.getRoot(), "mobilejava.properties"), "\ndealermode=true\n" + settings, true);
		return Robolectric.buildActivity(SalesModule.class, intent).setup().get();
	}

	private static <T extends View> T find(View v, Class<T> c, String text) {
		// The label is read through a Button cast, so pass a text only when looking for a Button;
		// for other classes pass null.
		if (c.isInstance(v) && (text == null || text.equals(((Button) v).getText().toString())))
			return c.cast(v);
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				T t = find(((ViewGroup) v).getChildAt(i), c, text);
				if (t != null)
					return t;
			}
		return null;
	}

	private static View root(Dialog d) {
		return d.getWindow().getDecorView();
	}

	/**
	 * Reads a private widget of the product list by reflection.
	 */
	private static View field(SalesModule sm, String name) throws Exception {
		Field f = BufferedScrollPane.class.getDeclaredField(name);
		f.setAccessible(true);
		return (View) f.get(sm.getProdList());
	}

	@Test
	public void dealerChosenOnThePadTakesTheOrderLinesIntoTheExport() throws Exception {
		SalesModule sm = start("exp.driver=DealerExport\n");
		assertEquals(2, sm.getDealersPointer().size());
		// K002 gets D2 from kliendidiiler.txt.
		assertEquals("D2", ((Customer) sm.getKliendid().get("K002")).getCurrentDealer().getId());
		assertEquals("K001", sm.getCustID());

		ListView lv = sm.prodList.listLV;
		// Row 0 of the product list is product 001.
		lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, lv.getItemIdAtPosition(0));	// product 001
		field(sm, "dealerBtn").performClick();
		DealerDialog dd = (DealerDialog) ShadowDialog.getLatestDialog();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, dd.choice.getCount());	// only D1 has product 001 in stock
		// The number in brackets is D1's quantity of 001, 5.
		assertEquals("[5.0] Dealer One", dd.choice.getItem(0).toString());

		find(root(dd), CheckBox.class, null).setChecked(true);	// "dealer stocks": K001's products the dealers have
		assertEquals(2, sm.prodList.getItemCount());
		find(root(dd), Button.class, sm.getStringR(R.string.ok)).performClick();
		// Confirming sets the dealer for the order lines that follow.
		assertTrue(sm.setOrderLinesDealer);
		assertEquals("D1", sm.currentDealer.getId());

		find(root(sm.getProdList().pad), Button.class, "3").performClick();	// the pad is open again on the row
		// The basket button adds the pad's line of 3 units.
		field(sm, "korv").performClick();
		assertEquals("D1", ((OrderLine) sm.getOrder().getOrderLines().get(0)).getDealer().getId());

		sm.sendMail(null, -1, sm.getOrder(), sm.sendSelection(false));
		File[] out = new File(sm.tempdir).listFiles((d, n) -> n.startsWith("demo.") && n.endsWith(".txt"));
		assertEquals(1, out.length);
		String data = new String(Files.readAllBytes(out[0].toPath()), "UTF-8");
		// The line starts with customer, product, quantity 3, 0 and the chosen dealer.
		assertTrue(data, data.startsWith("K001;001;3.0;0;D1;"));

		sm.custChoiceSP.setSelection(1);	// another customer: its lines go to its own dealer again
		shadowOf(Looper.getMainLooper()).idle();
		lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, lv.getItemIdAtPosition(0));
		find(root(sm.getProdList().pad), Button.class, "2").performClick();
		field(sm, "korv").performClick();
		// The new line is the last one of the order.
		OrderLine ol = (OrderLine) sm.getOrder().getOrderLines().lastElement();
		assertEquals("K002", ol.getCustID());
		assertEquals("D2", ol.getDealer().getId());
	}

	@Test
	public void dealersCustomersFromTheMenuAndProductsFromThePadInWarehouseMode() throws Exception {
		SalesModule sm = start("warehouse=true\n");
		// Opens the dealer menu item directly with a fake menu item.
		sm.onOptionsItemSelected(new RoboMenuItem(R.string.dealer));
		ListView lv = find(root(ShadowDialog.getLatestDialog()), ListView.class, null);
		assertEquals(1, lv.getAdapter().getCount());	// K009 is no customer here
		String row = ((StateListItem) lv.getAdapter().getItem(0)).itemTitle;
		// C77 and the blocked flag 1 come from K001's line in diileriklient.txt.
		assertTrue(row, row.startsWith("{C77} Shop Selver") && row.endsWith(" [BLOCK!!!] 01.03"));

		lv = sm.prodList.listLV;
		lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, lv.getItemIdAtPosition(0));
		field(sm, "dealerBtn").performClick();
		lv = find(root(ShadowDialog.getLatestDialog()), ListView.class, null);
		assertEquals(1, lv.getAdapter().getCount());	// Dealer One: product 001
		row = ((StateListItem) lv.getAdapter().getItem(0)).itemTitle;
		// Quantity 5, date 01.02 and code X001 come from D1's line for product 001.
		assertTrue(row, row.startsWith(" [5.0] 01.02 {X001} Old Tallinn"));
	}

	/* A dealer's line with a 10 % discount carries the amount saved (10 % of 7.75 on 2 units), not a negative sum. */
	@Test
	public void dealerLineWithPercentDiscountExportsTheAmountSaved() throws Exception {
		SalesModule sm = start("exp.driver=MsgRusExport\n");
		Customer cust = (Customer) sm.getKliendid().get("K002");
		sm.addOrderLine(sm.getProduct("001"), cust, 2, 10, cust.getCurrentDealer(), 0, 0, 0, 0, -1, 0, 0);
		sm.sendMail(null, -1, sm.getOrder(), sm.sendSelection(false));
		File[] out = new File(sm.tempdir).listFiles((d, n) -> n.startsWith("demo.") && n.endsWith(".txt"));
		assertEquals(1, out.length);
		String data = new String(Files.readAllBytes(out[0].toPath()), "UTF-8");
		// The saved amount is formatted with the activity's number format, as in the export.
		assertTrue(data, data.startsWith("001;2.0;0;D2;" + sm.getNF().format(1.55)));
	}
}
