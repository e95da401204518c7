/*
 * Each test drives SalesModule through a Robolectric activity, with customer K1 and product P1
 * (list price 10, VAT 20) put straight into its maps and a fresh Order, then adds lines through
 * addOrderLine. Sums are checked two ways: through calcOrderSum over a History copied from the
 * order's lines, and through the order's own getOrderSum3. The later tests check the order
 * screen's layout, the dealer list adapter, whose selection follows row ids rather than positions,
 * and the width limit on list row text.
 */
package ee.velvonor.sm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The order rules of SalesModule: lines, sums, and the export of a taken order. */
@RunWith(RobolectricTestRunner.class)
public class OrderTest {

	private SalesModule sm;
	private Customer cust;
	private Product prod;

	@Before
	public void setUp() {
		// setup() runs the activity from create to resume, so its views and sharedPrefs exist
		// before the tests use them.
		sm = Robolectric.buildActivity(SalesModule.class).setup().get();
		cust = new Customer("K1", "Klient");
		prod = new Product("P1");
		prod.setName("Piim");
		prod.setPrice(10.0);
		prod.setVat(20);
		sm.kliendid.put("K1", cust);
		sm.tooted.put("P1", prod);
		sm.custID = "K1";
		// A new Order for each test, so line counts and sums start from nothing.
		sm.setOrder(new Order());
	}

	private History his() {
		// calcOrderSum reads its lines from a History, so the order's current lines are copied
		// into one for K1.
		History h = new History("K1", "");
		for (Object ol : sm.getOrder().getOrderLines())
			h.addProductLine((OrderLine) ol);
		return h;
	}

	private void take(double kogus, double ale) {
		// Resets the selected price to 10 on each call, so the line is priced at the list price
		// unless a test calls addOrderLine itself.
		prod.setSelectedPrice(10.0);
		// A discount of -1 means no line discount, as noDiscountUsesSelectedPrice shows.
		sm.addOrderLine(prod, cust, kogus, ale, null, 0, 0, 0, 0, -1, 0, 0);
	}

	@Test
	public void discountKeepsListPriceAndIsAppliedOnSum() {
		take(3, 15);
		OrderLine ol = (OrderLine) sm.getOrder().getOrderLines().get(0);
		assertEquals(10.0, ol.getPrice(), 0.001);
		assertEquals(15.0, ol.getDiscount(), 0.001);
		// Three at 10 with 15% off gives 3 × 10 × 0.85 = 25.5, while the line keeps the
		// undiscounted price 10.
		assertEquals(25.5, sm.calcOrderSum(his()), 0.001);
		assertEquals(25.5, sm.getOrder().getOrderSum3(), 0.001);
	}

	@Test
	public void noDiscountUsesSelectedPrice() {
		prod.setSelectedPrice(8.0);
		sm.addOrderLine(prod, cust, 2, -1, null, 0, 0, 0, 0, -1, 0, 0);
		// Without a discount the selected price is charged, not the list price: 2 × 8 = 16.
		assertEquals(16.0, sm.calcOrderSum(his()), 0.001);
	}

	@Test
	public void returnLinesReduceTheSum() {
		take(3, -1);
		// A negative amount is a return line, listed among the minus-amount lines, and it lowers
		// the sum: 3 × 10 − 1 × 10 = 20.
		take(-1, -1);
		assertEquals(1, sm.getOrder().getMinusAmountLines().size());
		assertEquals(20.0, sm.calcOrderSum(his()), 0.001);
	}

	@Test
	public void sumWithVatWhenPricesAreShownWithVat() {
		// With "priceVat" on, the sum includes the 20% VAT: 2 × 10 × 1.2 = 24.
		sm.sharedPrefs.edit().putBoolean("priceVat", true).commit();
		take(2, -1);
		assertEquals(24.0, sm.calcOrderSum(his()), 0.001);
	}

	@Test
	public void unsentOrderStaysAsTheDriversFile() throws Exception {
		take(2, -1);
		// Keeps the order as K1.order in tempdir.
		sm.exportToFile("12", cust);
		assertTrue(new File(sm.tempdir + "K1.order").exists());
		AbstractExport drv = sm.getExportDriver(null);
		String expected = drv.getExportData(sm.getOrder());
		// After this send, the driver's file is in tempdir with exactly the text the driver makes
		// for the order, and the order still holds its line.
		sm.sendMail(null, -1, sm.getOrder(), sm.sendSelection(false));
		File f = new File(sm.tempdir + drv.getFileName());
		assertTrue(f.exists());
		assertEquals(expected, new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
		assertEquals(1, sm.getOrder().getOrderLines().size());
	}

	@Test
	public void lineOwnDiscountOutranksTheCustomersDiscount() {
		cust.setDiscount(10);
		cust.setDiscountSelected(true);
		// The customer's selected 10% would give 3 × 10 × 0.9 = 27; the line's own 15% is kept
		// instead, giving 25.5.
		take(3, 15);
		assertEquals(15.0, ((OrderLine) sm.getOrder().getOrderLines().get(0)).getDiscount(), 0.001);
		assertEquals(25.5, sm.getOrder().getOrderSum3(), 0.001);
	}

	@Test
	public void orderScreenStacksFirstRowThenGroupRowThenList() {
		sm.ordBtn.performClick();
		// Runs the posted layout work so the rows have their heights and positions.
		shadowOf(Looper.getMainLooper()).idle();
		View first = sm.getFirstButtonRow(), group = sm.getGruppAlterButtonRow(), list = sm.getProdList();
		assertTrue(sm.ordModule.isShowing() && group.getHeight() > 0 && first.getHeight() > 0);
		// Each row's bottom must not reach below the top of the view that follows it.
		assertTrue(first.getBottom() <= group.getTop() && group.getBottom() <= list.getTop());
	}

	/* The dealer lists' row adapter with the rows A, B and C of ids 1, 2 and 3, added as the dealer dialogs add theirs. */
	private MyAdapterProdList rowsABC() {
		MyAdapterProdList list = new MyAdapterProdList(sm, R.id.post);
		for (int id = 1; id <= 3; id++)
			list.add("ABC".substring(id - 1, id), id, 1.0, false, null, -1, null, false, false, null, null, true, null, 0.0, 0.0, false, false, false);
		return list;
	}

	@Test
	public void rowsAfterARemovedOneAreSelectedByTheirIds() {
		MyAdapterProdList list = rowsABC();
		list.setSelectableId(3);
		// Removes A. The selection stays on C by its id, even though C's position moves from 2 to
		// 1.
		list.remove(list.getItem(0));
		assertEquals(3, list.getSelectedId());
		// setSelectableId returns the id it selected, and B is now the row at position 0.
		assertEquals(2, list.setSelectableId(2));
		assertTrue(list.getItem(0).isItemSelected && !list.getItem(1).isItemSelected);
		list.remove(list.getItem(0));	// the selected row
		assertEquals(-1, list.getSelectedId());
		assertEquals(3, list.setSelectableId(3));
	}

	@Test
	public void selectingMinusOneLeavesNoRowSelected() {
		MyAdapterProdList list = rowsABC();
		list.setSelectableId(2);
		assertEquals(-1, list.setSelectable(-1));
		assertEquals(-1, list.getSelectedId());
		assertTrue(!list.getItem(1).isItemSelected);
	}

	/* The dealer's product list (the pad's dealer stock): each row's text takes the list's width less 26, when the row
	 * is new and when it is bound again; the order screen's rows take theirs less 30. */
	@Test
	public void dealerProductRowsTakeTheListWidthLess26() throws Exception {
		Dealer d = new Dealer("D1");
		d.setName("Dealer One");
		d.getProds().add(new DealerProduct("P1", 5));
		sm.dealersPointer.add(d);
		sm.showDealerProdsDialog();
		shadowOf(Looper.getMainLooper()).idle();
		// listLV is private, so reflection reads it from the dialog that was just shown.
		Field f = DealerProductDialog.class.getDeclaredField("listLV");
		f.setAccessible(true);
		ListView lv = (ListView) f.get(ShadowDialog.getLatestDialog());
		TextView fresh = (TextView) lv.getAdapter().getView(0, null, lv).findViewById(R.id.post);	// a new row, not yet laid out
		TextView shown = (TextView) lv.getChildAt(0).findViewById(R.id.post);	// the row on the screen, bound again
		assertEquals(lv.getWidth() - 26, fresh.getMaxWidth());
		assertEquals(lv.getWidth() - 26, shown.getMaxWidth());

		sm.ordBtn.performClick();	// the order screen's product list: its width less 30
		shadowOf(Looper.getMainLooper()).idle();
		lv = sm.prodList.listLV;
		fresh = (TextView) lv.getAdapter().getView(0, null, lv).findViewById(R.id.post);
		assertEquals(lv.getWidth() - 30, fresh.getMaxWidth());
	}
}
