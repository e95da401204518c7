/*
 * Tests Loader and the start of SalesModule that uses it. Each test builds the activity with
 * Robolectric and writes semicolon-separated or JSON data files into a temporary folder or the
 * app's input folder. It then runs one Loader method, or starts the activity a second time, and
 * checks the collections this fills on the activity, such as kliendid, priceLists, fixnewprods,
 * debts and custDetailChoises. Tests that need customers or products either put them into the maps
 * first or use the data the first start reads.
 */
package ee.velvonor.sm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The Loader: data files of the input folder into SalesModule's collections, and the demo data. */
@RunWith(RobolectricTestRunner.class)
public class LoaderTest {

	/**
	 * Writes text as UTF-8 into the file name in dir, replacing any earlier content. Files.write
	 * creates the file but not its folder, so dir must already exist.
	 */
	private static void write(File dir, String name, String text) throws Exception {
		Files.write(new File(dir, name).toPath(), text.getBytes(StandardCharsets.UTF_8));
	}

	@Test
	public void readsCustomersPricesAndProductsOfTheInputFolder() throws Exception {
		// setup() runs a full start, so the maps may already hold the start's data. P1 gets a
		// price of 20 so the discount line below has a product price to work from.
		SalesModule sm = Robolectric.buildActivity(SalesModule.class).setup().get();
		Product p1 = new Product("P1");
		p1.setPrice(20.0);
		sm.tooted.put("P1", p1);
		sm.tooted.put("P2", new Product("P2"));
		File dir = Files.createTempDirectory("in").toFile();
		write(dir, "clientagent.txt", "K900;A7;Mari Maasikas\n");
		// undated client group lines: P1 with a discount takes its price from the product,
		// P2 keeps the file price, an unknown product without any group is dropped
		write(dir, "pricematrix.txt", ";G1;P1;;15;9;;;\n;G1;P2;;0;7.5;;;\n;;XX;;0;3;;;\n");
		// customer;product;time. The long number must reach the Toode of K900/P2 unchanged as its
		// time.
		write(dir, "fixsortnew.txt", "K900;P2;1700000000000\n");
		// The folder keeps a trailing '/', the same form the start leaves in dirIn (which ends in
		// /download/).
		sm.dirIn = dir.getPath() + "/";
		Loader loader = new Loader(sm, sm.dirIn);

		loader.loadClientAgentInfo();
		assertEquals("<Unknown Customer>", ((Customer) sm.kliendid.get("K900")).getName());
		assertTrue(sm.clientAgentsExists);

		// Expected results: P1 at 20 with 15 in its discount field gives 20 * 0.85 = 17.0. P2's
		// discount field is 0, so it keeps the file price 7.5. The XX line has no group and is not
		// kept, so only 2 pricematrixlines remain.
		loader.loadPriceMatrix(null);
		HashMap g1 = (HashMap) sm.priceLists.get("G1");
		assertEquals(17.0, (Double) g1.get("P1"), 0.001);
		assertEquals(7.5, (Double) g1.get("P2"), 0.001);
		assertNull(g1.get("XX"));
		assertEquals(2, sm.pricematrixlines.size());

		loader.loadFixNewProds();
		// fixnewprods maps a customer code to a map of product code to Toode.
		assertEquals(1700000000000L, ((Toode) ((HashMap) sm.fixnewprods.get("K900")).get("P2")).time);
	}

	@Test
	public void priceListOfADiscountGroupShowsItsCurrency() throws Exception {
		SalesModule sm = Robolectric.buildActivity(SalesModule.class).setup().get();
		sm.tooted.put("P1", new Product("P1"));
		File dir = Files.createTempDirectory("in").toFile();
		// product, discount group D1 and currency, no client group
		write(dir, "pricematrix.txt", ";;P1;;0;9;D1;;;;USD\n");
		sm.dirIn = dir.getPath() + "/";
		new Loader(sm, sm.dirIn).loadPriceMatrix(null);
		// The customer is not in kliendid. Only its group D1 ties it to the discount-group price
		// of P1 and to that line's currency field.
		Customer cust = new Customer("K900", "Mari Maasikas");
		cust.setGroup("D1");

		assertEquals(sm.getNF().format(9.0) + " USD", sm.getPriceString(sm.tooted.get("P1"), cust));
	}

	@Test
	public void firstStartWithoutSettingsReadsTheDemoFiles() {
		// no settings file: the start writes the demo data with Loader.makeDemoFiles and reads it
		SalesModule sm = Robolectric.buildActivity(SalesModule.class).setup().get();
		// These demo records (agent demo, product 001, customer K001) are the data the other tests
		// of this class build on.
		assertTrue(sm.dirIn.endsWith("/download/"));
		assertTrue(new File(sm.dirIn, "tooted.txt").exists());
		assertEquals("demo", sm.mjProps.getProperty("agent"));
		assertNotNull(sm.tooted.get("001"));
		assertNotNull(sm.kliendid.get("K001"));
	}

	@Test
	public void fixedContractOfAChainReachesTheChainsCustomers() throws Exception {
		SalesModule sm = Robolectric.buildActivity(SalesModule.class).setup().get();
		Customer k1 = (Customer) sm.kliendid.get("K001");
		// The contract below names chain CH1, not the customer, so K001 can only reach it through
		// setChain, which must happen before the load.
		k1.setChain("CH1");
		// The contracts file is read from tempdir, so that folder is created before writing into
		// it.
		new File(sm.tempdir).mkdirs();
		write(new File(sm.tempdir), "contracts.json", "[{\"contractType\":\"FIXED\",\"id\":57,"
				+ "\"chains\":[{\"code\":\"CH1\"}],\"contractLines\":[{\"product\":{\"code\":\"001\"}}]}]");
		// The test turns on web.loadfixed before the load. Contract id 57 becomes K001's fix-sort
		// code and the key of its product vector in fixedassortmentlines.
		sm.mjProps.setProperty("web.loadfixed", "true");

		sm.loader.loadFixedAssortment(null, sm.tooted, null, false);
		assertEquals("57", k1.getFixSortCode());
		assertTrue(k1.hasFixedProducts());
		assertTrue(((Vector) sm.fixedassortmentlines.get("57")).contains("001"));
	}

	@Test
	public void debtOfOneCustomerReadsTheColumnsOfTheFullLoad() throws Exception {
		SalesModule sm = Robolectric.buildActivity(SalesModule.class).setup().get();
		Customer k1 = (Customer) sm.kliendid.get("K001");
		File dir = Files.createTempDirectory("debt").toFile();
		// customer;document;time;sum;due days;tare;date;payer;extra info
		write(dir, "debt.txt", "K001;A100;10:00;55.5;14;2.5;01.03.2026;P9;late\nK002;A200;10:00;9;14;0;02.03.2026;P8;x\n");

		// A customer's debt objects are keys into sm.debts. The A100 row just read is expected at
		// the end of that list, after any debts the start loaded, so index size - 1 picks it.
		sm.loader.loadDebt(k1, dir.getPath() + "/");
		Debt d = (Debt) sm.debts.get(k1.getDebtObjects().get(k1.getDebtObjects().size() - 1));
		assertEquals("A100", d.getDoknr());
		assertEquals(2.5, d.getTara(), 0);
		assertEquals("01.03.2026", d.getDate());
		assertEquals("P9", d.getPayer());
		assertEquals("late", d.extraInfo);
	}

	@Test
	public void customerDetailChoicesOfBothFilesAreKept() throws Exception {
		SalesModule sm = Robolectric.buildActivity(SalesModule.class).setup().get();
		// Both files go into the running app's input folder, and the next start reads them. The
		// two size lines are expected to stay as 2 choices, and the actionweight key from the
		// second file is expected to be kept as well.
		write(new File(sm.dirIn), "custdetch1.txt", "size;Small\nsize;Big\n");
		write(new File(sm.dirIn), "custdetch2.txt", "actionweight;001\n");

		sm = Robolectric.buildActivity(SalesModule.class).setup().get();
		assertEquals(2, ((ArrayList) sm.custDetailChoises.get("size")).size());
		assertEquals("001", ((ArrayList) sm.custDetailChoises.get("actionweight")).get(0));
	}
}
