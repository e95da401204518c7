package ee.velvonor.sm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.pdf.PdfDocument;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/* The invoice of the customer's order (HTMLInvoice, or the PDF driver invoice.driver names), printed from the send screen's print button (pilot mode). */
@RunWith(RobolectricTestRunner.class)
public class InvoiceTest {

	private SalesModule sm;
	private Product prod;

	@Before
	public void setUp() throws Exception {
		Field f = FileProvider.class.getDeclaredField("sCache");	// FileProvider caches the paths of the first test's storage
		f.setAccessible(true);
		((Map) f.get(null)).clear();
		sm = Robolectric.buildActivity(SalesModule.class).setup().get();	// appDir: the external storage root, the FileProvider's
		sm.mjProps.setProperty("pilot", "true");
		prod = sm.getTooted().get(sm.allProds.get(0));
		prod.setPrice(10.0);
	}

	/* Takes 4 at 10.00 and prints: the invoice written to appDir/invoice goes to the viewing/printing app. Returns its text. */
	private String print() throws Exception {
		prod.setSelectedPrice(10.0);
		sm.addOrderLine(prod, (Customer) sm.getKliendid().get(sm.custID), 4, -1, null, 0, 0, 0, 0, -1, 0, 0);
		sm.sndBtn.performClick();
		((SendMailFrame) ShadowDialog.getLatestDialog()).printButton.performClick();
		assertEquals(0, sm.getOrder().getOrderLines().size());
		Intent in = shadowOf(sm).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, in.getAction());
		assertEquals("text/html", in.getType());
		File inv = new File(sm.appDir + "/invoice", in.getData().getLastPathSegment());	// the invoice just written
		assertTrue(in.getData().toString(), inv.exists());
		return new String(Files.readAllBytes(inv.toPath()), StandardCharsets.UTF_8).replaceAll("<[^>]+>", " ")
				.replaceAll("\\s+", " ");
	}

	@Test
	public void printedInvoiceHoldsLinesAndTotals() throws Exception {
		String inv = print();
		assertTrue(inv, inv.contains(" 1. 001 4894128021094 4894128021094 Old Tallinn Liqeur 0.5l pc. 4 10.00 10.0000 40.00 "));
		// VAT at the product's rate (20%), whatever the language
		assertTrue(inv, inv.contains("Total 48.00 VAT (20%) 8.00 Sum VAT no. 40.00"));
	}

	@Test
	public void sumInWordsFollowsLanguage() throws Exception {
		sm.mjProps.setProperty("usenormnumeration", "true");
		String[][] words = { { "english", "Forty-eight and 00 cents" }, { "et", "Nelikümmend kaheksa ja 00 cents" },
				{ "lt", "Keturiasdešimt aštuoni € ir 00 cents" } };	// 40.00 + the product's VAT 20%
		for (String[] w : words) {
			sm.lang = w[0];
			String inv = print();
			assertTrue(inv, inv.contains("Sum in words: " + w[1]));
		}
	}

	@Test
	public void customerInfoOfOneWordIsPrinted() throws Exception {
		((Customer) sm.getKliendid().get(sm.custID)).setClientInfo("Wholesale");
		String inv = print();
		assertTrue(inv, inv.contains(" Wholesale "));
	}

	/* The PDF library is native and absent here: its document and pages stand in empty, and the canvas of each page begun is kept. */
	@Implements(PdfDocument.class)
	public static class ShadowPdfDocument {
		static List<Canvas> pages = new ArrayList<Canvas>();

		@Implementation
		protected long nativeCreateDocument() {
			pages.clear();
			return 1;
		}

		@Implementation
		protected static long nativeStartPage(long doc, int w, int h, int l, int t, int r, int b) {
			return ReflectionHelpers.callStaticMethod(Canvas.class, "nInitRaster", ClassParameter.from(long.class, 0L));	// a canvas of its own
		}
	}

	@Implements(PdfDocument.Page.class)
	public static class ShadowPdfPage {
		@RealObject
		PdfDocument.Page page;

		@Implementation
		protected Canvas getCanvas() {
			Canvas c = ReflectionHelpers.getField(page, "mCanvas");
			if (!ShadowPdfDocument.pages.contains(c))
				ShadowPdfDocument.pages.add(c);
			return c;
		}
	}

	/* Prints an order of the given number of lines (4 at 10.00 each, the demo's products in turn) with the PDF driver; the pages' canvases are in ShadowPdfDocument.pages. Returns the text of the driver's HTML invoice, "" when it writes none. */
	private String printPdf(String driver, int lines) throws Exception {
		sm.mjProps.setProperty("invoice.driver", driver);
		for (int i = 0; i < lines; i++) {
			Product p = sm.getTooted().get(sm.allProds.get(i % sm.allProds.size()));
			p.setPrice(10.0);
			p.setSelectedPrice(10.0);
			sm.addOrderLine(p, (Customer) sm.getKliendid().get(sm.custID), 4, -1, null, 0, 0, 0, 0, -1, 0, 0);
		}
		sm.sndBtn.performClick();
		((SendMailFrame) ShadowDialog.getLatestDialog()).printButton.performClick();
		Intent in = shadowOf(sm).getNextStartedActivity();
		assertEquals("application/pdf", in.getType());
		File html = new File(sm.appDir + "/invoice", in.getData().getLastPathSegment().replace(".pdf", ".html"));
		return !html.exists() ? "" : new String(Files.readAllBytes(html.toPath()), StandardCharsets.UTF_8)
				.replaceAll("<[^>]+>", " ").replaceAll("\\s+", " ");
	}

	@Test
	@Config(shadows = { ShadowPdfDocument.class, ShadowPdfPage.class })
	public void pdfInvoiceVatIsTheLinesVat() throws Exception {
		String inv = printPdf("PDFInvoice", 1);
		assertTrue(inv, inv.contains("Total 48.00 VAT (20%) 8.00 Sum VAT no. 40.00"));	// the product's 20%
	}

	/* A long order goes on to further pages: every text drawn lies on its page, the totals and footer too. */
	@Test
	@Config(shadows = { ShadowPdfDocument.class, ShadowPdfPage.class })
	public void longPdfInvoiceGoesOnToMorePages() throws Exception {
		for (String driver : new String[] { "PDFInvoice", "PDFInvoiceSkaita", "PDFInvoiceCandy", "PDFInvoiceLedinta",
				"PDFInvoiceRomo" }) {
			for (int lines : new int[] { 28, 40 }) {	// 28: the rows of PDFInvoice and PDFInvoiceSkaita fit one page, the totals below them don't
				printPdf(driver, lines);
				List<Canvas> pages = ShadowPdfDocument.pages;
				assertTrue(driver + " " + lines, pages.size() > 1);
				for (Canvas c : pages) {
					ShadowCanvas sc = shadowOf(c);
					for (int i = 0; i < sc.getTextHistoryCount(); i++)
						assertTrue(driver + " " + lines + ": " + sc.getDrawnTextEvent(i).text + " at " + sc.getDrawnTextEvent(i).y,
								sc.getDrawnTextEvent(i).y <= 842);
				}
			}
		}
	}
}
