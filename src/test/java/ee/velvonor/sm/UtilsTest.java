/*
 * Calls Utils statics with fixed input and checks exact output: date strings with day offsets,
 * CSV/XML/file-name escapes, the round trip of enCode and deCode, and order sums with VAT,
 * deposits and a minimum order sum.
 */
package ee.velvonor.sm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;
import java.util.Vector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The rules of Utils that the jobs rest on: date formats, text escapes, the data-file coding, order sums. */
@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

	@Test
	public void dateFormatsFollowTheirNamesAndOffsetDays() {
		Calendar cal = Calendar.getInstance();
		cal.set(2024, Calendar.FEBRUARY, 28, 14, 7, 9);
		assertEquals("28.02.2024", Utils.getDateDDpMMpYYYYStr(cal, 0));
		// An offset of 2 from 28 February 2024 passes the leap day 29.02, giving 01.03.
		assertEquals("01.03.2024", Utils.getDateDDpMMpYYYYStr(cal, 2));
		assertEquals("28.02.2024", Utils.getDatePlusString(cal, 0));
		assertEquals("28-02-2024", Utils.getDateDDkMMkYYYYStr(cal, 0));
		assertEquals("20242802", Utils.getDateAAAADDMMStr(cal, 0));
		// Year, day, month: offset 1 gives day 29, so "242902".
		assertEquals("242902", Utils.getDateAADDMMStr(cal, 1));
		assertEquals("2024-02-28", Utils.getDateStringYYYYmMMmDD(cal));
		assertEquals("2024.02.28 14_07_09", Utils.getYYYYpMMpDDpTimeNiceString(cal.getTime()));
		assertEquals("2024.02.28 14:07", Utils.getYYYYpMMpDDpTimeNiceStringMin(cal.getTime()));
		assertEquals("K", Utils.getDayFromDate(cal.getTime()));
		// The offset calls must leave cal itself unchanged.
		assertEquals(28, cal.get(Calendar.DAY_OF_MONTH));
	}

	@Test
	public void textEscapes() {
		// A field with ";" or a quote is wrapped in quotes, and each inner quote is doubled.
		assertEquals("\"a;b \"\"c\"\"\"", Utils.escapeCSV("a;b \"c\""));
		assertEquals("plain", Utils.escapeCSV("plain"));
		assertEquals("A &amp; B &lt;x&gt;", Utils.escapeXML("A & B <x>"));
		assertEquals("K_1_2.txt", Utils.escapeFileName("K 1/2.txt"));
		assertEquals("Oun Siauliai Riga Azuolas", Utils.cleanLitLatEst("Õun Šiauliai Rīga Ąžuolas"));
		// The leading spaces and the trailing "[22]" go; "(12)" stays.
		assertEquals("Old Tallinn Liqeur 0.5l (12)", Utils.filter("   Old Tallinn Liqeur 0.5l (12) [22]"));
		assertEquals("12.50", Utils.addZero("12.5"));
		assertEquals("ab   ", Utils.ensureLen("ab", 5));
		// EnsureLen pads with spaces or cuts to exactly the length.
		assertEquals("abcde", Utils.ensureLen("abcdefg", 5));
	}

	@Test
	public void enCodeKeepsTheLineAndDeCodeRestoresIt() {
		String line = "K001;Õunamahl 1l Küla;Tänav 5;0.0\nK002;Pärnu;Rīga;1";
		String coded = Utils.enCode(line);
		assertTrue(coded.matches("\\p{ASCII}*"));
		// Coding must keep every ";" and line break, so fields and lines still split the same way.
		assertEquals(line.split(";").length, coded.split(";").length);
		assertEquals(line.split("\n").length, coded.split("\n").length);
		assertEquals(line, Utils.deCode(coded));
		assertEquals("K1;plain", Utils.deCode("K1;plain"));
		assertNull(Utils.deCode(null));
	}

	/**
	 * The OrderLine belongs to customer K1, matching the customer the sums test registers.
	 */
	private OrderLine line(String prod, double kogus, double hind, double ale) {
		OrderLine ol = new OrderLine("K1");
		ol.setProduct(prod);
		ol.setAmount(kogus);
		ol.setPrice(hind);
		ol.setDiscount(ale);
		return ol;
	}

	@Test
	public void orderSumsAndMinimumSum() {
		SalesModule sm = Robolectric.buildActivity(SalesModule.class).setup().get();
		Customer cust = new Customer("K1", "Klient");
		Product prod = new Product("P1");
		prod.setPrice(10.0);
		prod.setVat(20);
		prod.setPakendiPandiKood("PANT");
		sm.kliendid.put("K1", cust);
		sm.tooted.put("P1", prod);
		sm.depositPrices.put("PANT", "0.10");
		// The minimum-sum check reads the customer named by custID.
		sm.custID = "K1";
		Order ord = new Order();
		Vector lines = new Vector();
		lines.add(line("P1", 2, 10.0, 15));
		lines.add(line("P1", 1, 10.0, -1));
		ord.addOrderLines(lines);
		sm.setOrder(ord);

		assertEquals(27.0, Utils.calcOrderSum(ord, false, "test", sm), 0.001);
		// 27 plus 20% VAT is 32.4.
		assertEquals(32.4, Utils.calcOrderSum(ord, true, "test", sm), 0.001);
		// Three units with deposit code PANT at 0.10 give 0.3.
		assertEquals(0.3, Utils.calcOrderSumLisa(ord, sm), 0.001);

		cust.setMinsum(27.0);
		// A minimum equal to the sum passes.
		assertTrue(Utils.isMinOrdSumOk(sm));
		cust.setMinsum(30.0);
		assertFalse(Utils.isMinOrdSumOk(sm));
	}
}
