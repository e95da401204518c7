/*
 * Checks how SalesModule chooses a matrix price, a price value, a discount and a fixed price, and
 * whether a product has a matrix price at all. The price collections are filled by hand on an
 * activity that is built but not started. Product 001 has base price 10 and product group 111.
 * Customer K001 has groups A and B, written "A|B", and payer P1. Each test adds maps under one of
 * these keys and watches which one wins.
 */
package ee.velvonor.sm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.HashSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The pricing rules of SalesModule, with the price collections filled as the Loader fills them. */
@RunWith(RobolectricTestRunner.class)
public class PricingTest {
	private SalesModule sm;
	private Product prod;
	private Customer cust;

	@Before
	public void setUp() {
		// get() without setup(): the activity is only constructed, and the tests use just its
		// fields and methods.
		sm = Robolectric.buildActivity(SalesModule.class).get();
		prod = new Product("001");
		prod.setPrice(10);
		prod.setGroup("111");
		cust = new Customer("K001", "Pood");
		cust.setGroup("A|B");
		cust.setPayer("P1");
	}

	/**
	 * One price map with a single entry from product id to price, the shape each key's value takes
	 * in these collections.
	 */
	private static HashMap hind(String prodid, double price) {
		HashMap hh = new HashMap();
		hh.put(prodid, price);
		return hh;
	}

	@Test
	public void matrixPriceCustomerBeforeGroupBeforePayer() {
		// -1 while no list holds the product.
		assertEquals(-1, sm.getPriceFromMatrix(prod, cust), 0);
		sm.priceLists.put("P1", hind("001", 9.0));
		assertEquals(9, sm.getPriceFromMatrix(prod, cust), 0);
		sm.priceLists.put("B", hind("001", 8.0));
		assertEquals(8, sm.getPriceFromMatrix(prod, cust), 0);
		sm.priceLists.put("K001", hind("001", 7.0));
		assertEquals(7, sm.getPriceFromMatrix(prod, cust), 0);
		// A zero price in the customer's own list doesn't count, so the price falls back to group
		// B's 8.
		sm.priceLists.put("K001", hind("001", 0.0));
		assertEquals(8, sm.getPriceFromMatrix(prod, cust), 0);
	}

	@Test
	public void priceValueMatrixThenPriceListTypeThenBase() {
		assertEquals(10, sm.getPriceValue(prod, cust, false, false), 0);
		prod.setPriceSec(9.5);
		// The second price 9.5 is ignored until the customer is set to use the second price list.
		assertEquals(10, sm.getPriceValue(prod, cust, false, false), 0);
		cust.setUseSecondPricelist(true);
		assertEquals(9.5, sm.getPriceValue(prod, cust, false, false), 0);
		sm.priceLists.put("A", hind("001", 8.0));
		assertEquals(8, sm.getPriceValue(prod, cust, false, false), 0);
		// With no customer and both flags on, only the base price is left.
		assertEquals(10, sm.getPriceValue(prod, null, true, true), 0);
	}

	@Test
	public void priceValueCampaignsAndDiscounts() {
		sm.campaignLists.put("B", hind("001", 12.0));
		// With the first flag on, a campaign entry of 12 leaves the price at 10.
		assertEquals(10, sm.getPriceValue(prod, cust, true, false), 0);
		sm.priceLongLists.put("K001", hind("001", 9.0));
		// While that campaign entry exists, the customer's long-list price 9 isn't taken either.
		assertEquals(10, sm.getPriceValue(prod, cust, true, false), 0);
		sm.campaignLists.clear();
		assertEquals(9, sm.getPriceValue(prod, cust, true, false), 0);
		// With the first flag off, the long-list price isn't used.
		assertEquals(10, sm.getPriceValue(prod, cust, false, false), 0);
		cust.setDiscount(5);
		// The customer's 5% discount: 10 × 0.95 = 9.5.
		assertEquals(9.5, sm.getPriceValue(prod, cust, false, true), 1e-9);
		HashMap ale = new HashMap();
		ale.put("111", 20.0);
		sm.custGroupDiscounts.put("A", ale);
		// A 20% discount for product group 111 under customer group A is used instead of the
		// customer's 5%: 10 × 0.8 = 8.
		assertEquals(8, sm.getPriceValue(prod, cust, false, true), 1e-9);
	}

	@Test
	public void discountProductCustomerThenProductGroupThenMatrix() {
		assertEquals(-1, sm.getDiscountFromMatrix(prod, cust), 0);
		HashMap ale = new HashMap();
		ale.put("111", 3.0);
		sm.custGroupDiscounts.put("B", ale);
		// Customer group B's discount for product group 111.
		assertEquals(3, sm.getDiscountFromMatrix(prod, cust), 0);
		prod.addProdDiscount(4, new ProdDiscount("001", "x", null, "A", 4));
		// A product discount for customer group A outranks the group discount, and one for the
		// customer itself outranks both.
		assertEquals(4, sm.getDiscountFromMatrix(prod, cust), 0);
		prod.addProdDiscount(6, new ProdDiscount("001", "x", "K001", null, 6));
		assertEquals(6, sm.getDiscountFromMatrix(prod, cust), 0);
	}

	@Test
	public void fixPriceFromCustomerProducts() {
		assertEquals(-1, sm.getFixPrice(cust, prod), 0);
		cust.addProduct("001", 1, 0, 0, "01.01.2020", 10, 0, 6.5, "", 0, null, 0, null);
		// The 6.5 in the customer's product row becomes the fixed price.
		assertEquals(6.5, sm.getFixPrice(cust, prod), 0);
	}

	@Test
	public void priceInMatrixForAnyoneOrTheCustomer() {
		assertFalse(sm.getIsPriceInMatrix(prod, null));
		HashSet hh = new HashSet();
		hh.add("001");
		sm.pricematrixhash.put("OTHER", hh);
		// With no customer, the product counts if it is listed under any key.
		assertTrue(sm.getIsPriceInMatrix(prod, null));
		// With a customer, only that customer's keys count: OTHER is not one of them, group A is.
		assertFalse(sm.getIsPriceInMatrix(prod, cust));
		sm.pricematrixhash.put("A", hh);
		assertTrue(sm.getIsPriceInMatrix(prod, cust));
	}
}
