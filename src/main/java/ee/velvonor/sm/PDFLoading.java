/*
 * Builds a one-page PDF loading sheet from the products collected through addProduct. write() sums
 * each product's stock into case counts and net and gross kilograms per product group, swaps group
 * keys for display names, draws the header blocks and a table of those totals on a 595 by 842
 * page, then saves report.pdf in the parent's temp directory. addProduct must run at least once
 * before write(), because the grouping loop reads the product list directly. The running totals
 * and the output file name are instance state that write() fills in.
 */
package ee.velvonor.sm;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.pdf.PdfDocument;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.NumberFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Properties;
import java.util.TreeMap;
import java.util.Vector;

public class PDFLoading {
	SalesModule parent = null;
	Vector prods = null;
	/**
	 * Totals are reset to zero at the start of getGroupsContent, so calling write() again
	 * recomputes them instead of adding to the previous run.
	 */
	double netoTot = 0, brutoTot = 0, casesTot = 0;
	
	private String fileName = null;
	public static final int ITEM_LENGTH = 32;
	
	/**
	 * nf2 always prints exactly two decimals without grouping, so 12.5 becomes "12.50" with the
	 * locale's decimal separator.
	 */
	private NumberFormat nf2 = NumberFormat.getInstance();
	private NumberFormat nf3 = NumberFormat.getInstance();
	
	public double total = 0, vat = 0;

	public PDFLoading(SalesModule p) {
		this.parent = p;		
		nf2.setMaximumFractionDigits(2);
		nf2.setMinimumFractionDigits(2);
		nf2.setGroupingUsed(false);
		nf3.setMaximumFractionDigits(3);
		nf3.setGroupingUsed(false);
	}
	
	/**
	 * The list is created on first use, and the same product added twice is counted twice.
	 */
	public void addProduct(Product p) {
		if ( prods == null ) prods = new Vector();
		prods.addElement(p);
	}
	
	/**
	 * Each product's case count is stock divided by case size, and its box weights are divided by
	 * 1000 and multiplied by that count. For example, stock 24, case size 6 and box net 5000 give
	 * 4 cases and a net weight of 20. The first product of a group creates a placeholder Product
	 * whose case and weight fields act as running sums for that group.
	 */
	private TreeMap getGroupsContent() {
		TreeMap groups = new TreeMap(); 
		netoTot = 0; brutoTot = 0; casesTot = 0;
		for (int i = 0; i < prods.size(); i ++ ) {
			Product p = (Product)prods.get(i);
			double net = p.getBoxnetto()/1000.0;
			double bru = p.getBoxbrutto()/1000.0;
			double inc = p.getInCases();
			// A case size of -1 is treated as 1, so the stock counts directly as cases.
			if ( inc == -1 ) inc = 1;
			double amounK = p.getStock()/inc;
			netoTot += net * amounK;
			brutoTot += bru * amounK;
			casesTot += amounK;
			if ( groups.get(p.getGroup()) != null ) {
				Product groupTotal =  (Product)groups.get(p.getGroup());
				groupTotal.setInCases(groupTotal.getInCases() + amounK);
				groupTotal.setBoxbrutto(groupTotal.getBoxbrutto() + (bru*amounK));
				groupTotal.setBoxnetto(groupTotal.getBoxnetto() + (net*amounK));
				groups.put(p.getGroup(), groupTotal);
			} else {
				Product groupTotal =  new Product("ii");
				groupTotal.setInCases(amounK);
				groupTotal.setBoxbrutto((bru*amounK));
				groupTotal.setBoxnetto((net*amounK));
				groups.put(p.getGroup(), groupTotal);
			}
		}
		return groups;
	}
	
	/**
	 * Both null and the literal text "null" come back as an empty string, so neither is drawn as
	 * text.
	 */
	private String getValue(String val) {
		if ( val == null ) 
			val = "";
		else
		if ( val.equals("null") )
			val = "";
		return val;	
	}
	
	public void write() throws IOException {
		TreeMap sisu = getGroupsContent();
		TreeMap asjad = new TreeMap();
		ProdGroups gr = parent.getProdGroups();
		// Only groups that have products are kept, and they are rekeyed by display name so the
		// TreeMap orders the table rows by name. If two keys share a display name, the later one
		// replaces the earlier.
		Enumeration keys = gr.getSortedKeys(); 
		while ( keys.hasMoreElements() ) {
			String key = keys.nextElement()+"";
			String name = gr.get(key)+"";
			if ( sisu.get(key) != null ) {
				asjad.put(name, sisu.get(key));
			}
		}
		String agentname = getParent().getAgentname();
		String agname = getParent().props.getProperty(getParent().getAgent());
		// If the agent code has no entry in props, the agent name is used instead.
		if ( agname == null ) agname = getParent().getAgentname();

		//Create normal font
		Typeface fn = Typeface.createFromAsset(getParent().getAssets(), "sansregu.otf");
		Typeface fb = Typeface.createFromAsset(getParent().getAssets(), "sansbold.otf");
		
		// create a new document
		PdfDocument document = new PdfDocument();

		// crate a page info with attributes
		PdfDocument.PageInfo pageInfo =
				new PdfDocument.PageInfo.Builder(595, 842, 1).create();

		// create a new page from the PageInfo
		PdfDocument.Page page = document.startPage(pageInfo);

		Canvas canvas = page.getCanvas();
		
		int top = 50+20;
		int korgus = top;

		Properties props = getParent().loader.loadPropsFileInv();

		Paint paintP1 = new Paint();
		paintP1.setColor(Color.BLACK);
		paintP1.setTypeface(fn);
		paintP1.setTextSize(20);

		// The current time is used as the document number, and today's date is shown beside it.
		String num = Utils.getDDpMMpYYYYpTimeNiceString(Calendar.getInstance().getTime());
		String kuupaev = Utils.getDateStringYYYYmMMmDD((new Date()));
		String dPaisNR = "Krovinio važtaraštis : "+getParent().getAgent()+" Nr. "+num;
		
		String dokDate = getParent().getStringR(R.string.date)+": "+kuupaev;
		Paint paintP2 = new Paint();
		paintP2.setColor(Color.BLACK);
		paintP2.setTypeface(fb);
		paintP2.setTextSize(12);
		canvas.drawText(dokDate, 20, 40, paintP2);
		canvas.drawText(dPaisNR, 280, 40, paintP2);
					
		String seller = getParent().getStringR(R.string.seller).toUpperCase();
		seller = "SIUNTĖJAS";
		Paint paintP3 = new Paint();
		paintP3.setColor(Color.BLACK);
		paintP3.setTypeface(fb);
		paintP3.setTextSize(12);
		canvas.drawText(seller, 20, korgus, paintP3);
		String receiver = getParent().getStringR(R.string.payer).toUpperCase();
		receiver = "PIRKĖJAS";
		canvas.drawText(receiver, 280, korgus, paintP3);
		
		korgus += 17;
		String owncompanyname = getValue(props.getProperty("inv.owncompanyname")); 
		owncompanyname = "AB „Alfa Prekyba“";
		paintP3.setTextSize(11);
		paintP3.setTypeface(fn);
		canvas.drawText(owncompanyname, 20, korgus, paintP3);
		String recivername = "AB „Beta Logistika“";
		canvas.drawText(recivername, 280, korgus, paintP3);
		paintP3.setTextSize(10);
		korgus += 14;
		String ownadd = "Adr: Pavyzdžio g. 1, Miestas, kodas: 100000001"; 
		canvas.drawText(ownadd, 20, korgus, paintP3);
		String reciveraddr = getParent().getStringR(R.string.address) + ": Bandymo g. 2, Kaimas, kodas: 100000002";
		canvas.drawText(reciveraddr, 280, korgus, paintP3);
		
		korgus += 14+14;
		paintP3.setTextSize(12);
		canvas.drawText("VEŽĖJAS", 20, korgus, paintP3);
		korgus += 14;
		paintP3.setTextSize(10);
		canvas.drawText("AB „Beta Logistika“", 20, korgus, paintP3);
		canvas.drawText("Prekiu pakrovimo vieta :", 280, korgus, paintP3);
		String loading = "";
		// props is checked second, so its loading address overrides the one in mjProps. If neither
		// has the key, an empty string is drawn.
		if ( getParent().mjProps.getProperty("inv.ownloadingaddr2") != null ) 
			loading = getValue(getParent().mjProps.getProperty("inv.ownloadingaddr2"));
		if ( getParent().props.getProperty("inv.ownloadingaddr2") != null )
			loading = getValue(getParent().props.getProperty("inv.ownloadingaddr2"));
		korgus += 14;
		canvas.drawText("Bandymo g. 2, Kaimas, kodas 100000002", 20, korgus, paintP3);
		canvas.drawText(loading, 280, korgus, paintP3);
		korgus += 14;
		canvas.drawText("Transporto priemonė :", 20, korgus, paintP3);

		korgus += 14;
		canvas.drawText(agentname, 20, korgus, paintP3);

		canvas.drawText("Prekiu iškrovimo vieta :.......................", 280, korgus, paintP3);

		korgus += 28;
		int leheLaius = 560;
		int cwName = 235;
		int cwAm = 50;
		int cwNe = 50;
		int cwBr = 50;
		// scale the column widths from their 385 total to the page width
		Double baseWidth = (double) 385;
		Double scale = leheLaius / baseWidth;
		cwNe = (int) (cwNe * scale);
		cwBr = (int) (cwBr * scale);
		cwName = (int) (cwName * scale);
		cwAm = (int) (cwAm * scale);
		int cH = 20;
		int cW = cwName+20;
		//table headers
		Paint paint2 = new Paint();
		paint2.setColor(Color.BLACK);
		paint2.setTextSize(12);
		paint2.setTypeface(fb);
		// Headers use a fixed baseline of 225. korgus is 213 here, so the rule drawn 18 lower, at
		// 231, sits just under them.
		canvas.drawText("Prekės Pavadinimas", 23, 225, paint2);
		paint2.setTextAlign(Paint.Align.RIGHT);
		canvas.drawText("Kiekis pak.", cW+40, 225, paint2);
		cW += cwAm;
		canvas.drawText("Neto kg.", cW+40, 225, paint2);
		cW += cwNe;
		canvas.drawText("Bruto kg.", cW+40, 225, paint2);
		cW = cwName+20;
		korgus += 18;
		Paint paintB = new Paint();
		paintB.setColor(Color.LTGRAY);
		canvas.drawLine(20, korgus, 580, korgus, paintB);
		korgus += 2;
		paint2.setTypeface(fn);
		paint2.setTextSize(12);
		Iterator keyValuePairs = asjad.keySet().iterator();
		// Each row's baseline is 12 below korgus (cH - 8), and rows are 14 apart. Long rows are
		// not wrapped, and nothing starts a second page.
		while (keyValuePairs.hasNext()) {
			String key = keyValuePairs.next()+"";
			Product p = (Product)asjad.get(key);
			double amounK = p.getInCases();
			String netto = nf2.format(p.getBoxnetto());
			String brutto = nf2.format(p.getBoxbrutto());

			String productName = key;
//printing out the item
			paint2.setTextAlign(Paint.Align.LEFT);
			canvas.drawText(productName, 35, korgus+cH-8, paint2);
			cW = cwName+20;
			paint2.setTextAlign(Paint.Align.RIGHT);
			canvas.drawText(addSpace(Utils.addZero(Utils.Round((float)amounK, 2))), cW+40, korgus+cH-8, paint2);
			cW += cwAm;
			canvas.drawText(addSpace(netto), cW+40, korgus+cH-8, paint2);
			cW += cwNe;
			canvas.drawText(addSpace(brutto), cW+40, korgus+cH-8, paint2);
			korgus += 14;
		}
		korgus += 3;
		canvas.drawLine(20, korgus, 580, korgus, paintB);
		korgus += 18;
		paint2.setTypeface(fb);
		paint2.setTextSize(14);
		paint2.setTextAlign(Paint.Align.LEFT);
		// The label starts at 361 - 90 = 271, left of the quantity column.
		canvas.drawText("IŠ VISO :", cwName+20-90, korgus, paint2);
		paint2.setTextAlign(Paint.Align.RIGHT);
		cW = cwName+20;
		// These totals include every product, even one whose group key is missing from ProdGroups,
		// so they can exceed the sum of the table rows.
		canvas.drawText(Utils.addZero(Utils.Round((float)casesTot, 2)), cW+40, korgus, paint2);
		cW += cwAm;
		canvas.drawText(Utils.addZero(Utils.Round((float)netoTot, 2)), cW+40, korgus, paint2);
		cW += cwNe;
		canvas.drawText(Utils.addZero(Utils.Round((float)brutoTot, 2)), cW+40, korgus, paint2);
		korgus += 25;
		// paintP3 is still regular at size 10 from the header blocks.
		canvas.drawText("Prekes pervežimui priėmė:\t.........................................................................", 60, korgus, paintP3);

		// finish the page
		document.finishPage(page);

		// write the document content
		fileName = parent.tempdir+"report.pdf";
		File filePath = new File(fileName);
		// A write failure is reported with a Toast and then thrown on to the caller.
		try (FileOutputStream out = new FileOutputStream(filePath)) {
			document.writeTo(out);
		} catch (IOException e) {
			e.printStackTrace();
			Toast.makeText(getParent(), "Something wrong: " + e.toString(),  Toast.LENGTH_LONG).show();
			document.close();
			throw e;
		}

		// close the document
		document.close();
	}

	/**
	 * Returns null until write() reaches the file step.
	 */
	public String getFileName() {
		return fileName;
	}

	private String addSpace(String str) {
		return str;
	}

	/**
	 * Truncates at the first '[', then at the first '|', then at the first occurrence of add. For
	 * example, "Milk 1L|x[2]" with add " " becomes "Milk 1L|x", then "Milk 1L", then "Milk".
	 */
	public static final String filter2(String p, String add) {
		int idx = p.indexOf('[');
		if ( idx != -1 ) p = p.substring(0, idx);
		idx = p.indexOf('|');
		if ( idx != -1 ) p = p.substring(0, idx);
		idx = p.indexOf(add);
		if ( idx != -1 ) p = p.substring(0, idx);
		return p;
	}
	
	/**
	 * Scales by 10^places, rounds half up to a long and scales back. For example, round(1.2345, 2)
	 * gives 123.45, which rounds to 123 and returns 1.23.
	 */
	public static double round(double value, double places) {
	    double scale = Math.pow(10, places);
	    return Math.round(value * scale) / scale;
	}

	public SalesModule getParent() {
		return parent;
	}

	public void setParent(SalesModule parent) {
		this.parent = parent;
	}
}
