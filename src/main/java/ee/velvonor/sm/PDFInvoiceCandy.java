/*
 * Builds an A4 PDF invoice or order for one customer from the order lines collected through
 * addLine, using Android's PdfDocument and two fonts loaded from assets. write reads numbering,
 * agent and company settings from the parent SalesModule and draws a fixed sequence of blocks: the
 * logo and heading, the seller and payer details, a nine-column line table, the net/VAT/total box,
 * the amount in words, the payment date, and the signature lines. It then saves the PDF to
 * getFileNamePDF(). A vertical cursor, korgus, carries the drawing position through every block,
 * and kpluss pushes the payer column down whenever its text wraps. write works out each row's
 * price again from standard, price-list, matrix and customer prices, so its sums are kept in the
 * field total rather than the inherited total that addLine adds to.
 */
package ee.velvonor.sm;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * PDF Invoice generator using Android's built-in PdfDocument.
 * 
 * REQUIRED ASSETS: these fonts are loaded from the assets/ folder:
 *   - sansregu.otf (regular text)
 *   - sansbold.otf (bold text)
 */
public class PDFInvoiceCandy extends Invoice {

	/**
	 * Formats with exactly two decimals and no digit grouping, in the default locale; used for
	 * sums, prices excluding VAT and the cents of the amount in words.
	 */
	NumberFormat nf2 = NumberFormat.getInstance();

	/**
	 * Formats with two to three decimals and no grouping; used for quantities and the unit price
	 * column.
	 */
	NumberFormat nf3 = NumberFormat.getInstance();

	NumberFormat nf4 = NumberFormat.getInstance();

	/**
	 * Net invoice sum that write builds from the rounded row subtotals; the VAT and the grand
	 * total are derived from it.
	 */
	public double total = 0.0;

	public double vat = 0.0;

	public PDFInvoiceCandy(SalesModule parent, int serial, int serial2,
			Customer cust) {
		super(parent, serial, serial2, cust);
		nf2.setMaximumFractionDigits(2);
		nf2.setMinimumFractionDigits(2);
		nf2.setGroupingUsed(false);
		nf3.setMaximumFractionDigits(3);
		nf3.setMinimumFractionDigits(2);
		nf3.setGroupingUsed(false);
		nf4.setMaximumFractionDigits(4);
		nf4.setGroupingUsed(false);
	}

	@Override
	public void addLine(OrderLine ol) {
		// The line is kept for write, and its discounted value is added to the inherited total;
		// for example amount 3 at price 10 with discount 15 adds 3 × 10 × 0.85 = 25.5.
		getLines().addElement(ol);
		double disc = ol.getDiscount();
		// A discount of -1.0 means no discount (factor 1.0) and -2.0 marks a free line (factor 0.0).
		// Any other value is a percentage, so 15 gives a factor of 0.85.
		if (disc == -1.0) {
			disc = 1.0;
		} else if (disc == -2.0) {
			disc = 0.0;
		} else {
			disc = (100.0 - disc) / 100.0;
		}

		setTotal(getTotal() + ol.getAmount() * ol.getPrice() * disc);

	}

	/**
	 * Turns both null and the literal text "null" into an empty string, so missing properties and
	 * customer fields draw as blank.
	 */
	private String getValue(String asi) {
		if (asi == null) {
			asi = "";
		} else if (asi.equals("null")) {
			asi = "";
		}
		return asi;
	}

	@Override
	public void write() throws IOException {

		// Both font files must exist in assets. The regular face is used for most text and the
		// bold face for the seller and payer headings.
		Typeface fn = Typeface.createFromAsset(getParent().getAssets(),
				"sansregu.otf");
		Typeface fb = Typeface.createFromAsset(getParent().getAssets(),
				"sansbold.otf");

		String nr;

		// Standard numbering takes the first serial, otherwise the second; the same flag later
		// picks the prefix and the heading label.
		if (getParent().isUseStdNumeration()) {
			nr = new StringBuilder().append(getSerial()).toString();
		} else {
			nr = new StringBuilder().append(getSerial2()).toString();
		}

		// The digit count plus the optional docnumberlen setting chooses the zero padding. For
		// serial 42 without the setting, pikkus is 2 and the result is "000042". With docnumberlen
		// 1, pikkus is 3 and the result is "00042". A pikkus below 1 or above 5 adds no zeros.
		int pikkus = nr.length();
		String lm = getParent().getProperties().getProperty("docnumberlen");
		if (lm != null) {
			pikkus = pikkus + Integer.parseInt(lm);
		}
		if (pikkus == 1) {
			nr = "00000" + nr;
		}
		if (pikkus == 2) {
			nr = "0000" + nr;
		}
		if (pikkus == 3) {
			nr = "000" + nr;
		}
		if (pikkus == 4) {
			nr = "00" + nr;
		}
		if (pikkus == 5) {
			nr = "0" + nr;
		}

		String add;
		if (getParent().isUseStdNumeration()) {
			add = getParent().getLisandSerial();
		} else {
			add = getParent().getLisandSerial2();
		}

		String dokNR = new StringBuilder().append(add).append(nr).toString();

		// The inv.* company lines come from this separately loaded invoice properties file, not
		// from getProperties().
		Properties props = getParent().loader.loadPropsFileInv();

		// The agent code is looked up in the parent's props; when it has no entry, the agent's own
		// name is used.
		String agname = getParent().props.getProperty(getParent().getAgent());
		if (agname == null) {
			agname = getParent().getAgentname();
		}

		// The signature is built as "|"-separated lines: the contact label, the agent name, and
		// the e-mail label with an address.
		String signatur = new StringBuilder().append(
				getParent().getStringR(R.string.contactperson)).append("|")
				.toString();

		signatur = new StringBuilder().append(signatur).append(agname)
				.append("|").toString();

		// The address is own.email when it is set, otherwise the mail "from" setting.
		if (getParent().mjProps.getProperty("own.email") != null) {
			signatur = new StringBuilder().append(signatur)
					.append(getParent().getStringR(R.string.personemail))
					.append(" : ")
					.append(getParent().mjProps.getProperty("own.email"))
					.append("|").toString();
		} else {
			signatur = new StringBuilder().append(signatur)
					.append(getParent().getStringR(R.string.personemail))
					.append(" : ")
					.append(getParent().mjProps.getProperty("from")).append("|")
					.toString();
		}

		String currency = "€";

		String kuupaev = Utils.getDateDDpMMpYYYYStr(new Date(), 0);

		// ------------- PDF CREATION WITH Android PdfDocument ----------------

		String logo = new StringBuilder().append(getParent().appDir)
				.append("/ownlogo.jpg").toString();

		// The logo is read from appDir/ownlogo.jpg, or from appDir/mobile/ownlogo.jpg when the
		// first file does not exist.
		File logoFile = new File(new StringBuilder().append(getParent().appDir)
				.append("/ownlogo.jpg").toString());
		if (!logoFile.exists()) {
			logo = new StringBuilder().append(getParent().appDir)
					.append("/mobile/ownlogo.jpg").toString();
		}

		// A4 in points = 595 x 842
		PdfDocument document = new PdfDocument();
		// The invoice starts on one A4 page; the row loop starts further pages.
		PdfDocument.PageInfo pageInfo = new PdfDocument.PageInfo.Builder(595, 842, 1).create();
		PdfDocument.Page page = document.startPage(pageInfo);
		Canvas canvas = page.getCanvas();

		// These 60×60 defaults stay in place when no logo can be decoded, so the heading is still
		// shifted right by 60.
		int h = 60;
		int w = 60;
		Bitmap bitLogo = null;
		bitLogo = BitmapFactory.decodeFile(logo);
		Bitmap scaled = null;
		if (bitLogo != null) {
			h = bitLogo.getHeight();
			w = bitLogo.getWidth();
			// scale the logo to a height of 60
			double coef = bitLogo.getHeight() / 60.0;
			// Example: a 300×120 logo gives coef 2 and is drawn at 150×60, with its top-left
			// corner at (30,10).
			h = (int) (h / coef);
			w = (int) (w / coef);
			scaled = Bitmap.createScaledBitmap(bitLogo, w, h, true);
			canvas.drawBitmap(scaled, 30, 10, null);
		}

		// Text below the header starts 30 points under the logo height. kpluss is the extra drop
		// added to the payer column's rows.
		int korgus = h + 30;
		int kpluss = 0;

		String dPaisNR;
		if (getParent().isUseStdNumeration()) {
			dPaisNR = new StringBuilder()
					.append(getParent().getStringR(R.string.invoicenr))
					.append(" ").append(dokNR).toString();
		} else {
			dPaisNR = new StringBuilder()
					.append(getParent().getStringR(R.string.orderstr))
					.append(" ").append(dokNR).toString();
		}

		Paint paintP1 = new Paint();
		paintP1.setColor(Color.BLACK);
		paintP1.setTypeface(fn);
		paintP1.setTextSize(18);
		// The heading and date are placed relative to the scaled logo width, so a wider logo moves
		// them right.
		canvas.drawText(dPaisNR, w + 200, 44, paintP1);

		String dokDate = new StringBuilder()
				.append(getParent().getStringR(R.string.date)).append(": ")
				.append(kuupaev).toString();
		Paint paintP2 = new Paint();
		paintP2.setColor(Color.BLACK);
		paintP2.setTypeface(fn);
		paintP2.setTextSize(12);
		canvas.drawText(dokDate, w + 230, 60, paintP2);

		// The payer text is the customer's city followed by the juridical address, with
		// underscores shown as spaces.
		String receiver = new StringBuilder().append(getCust().getCity())
				.append(", ")
				.append(getValue(getCust().getJuridics().replaceAll("_", " ")))
				.toString();

		String seller = Utils.firstToUpperCase(getParent().getStringR(
				R.string.seller));

		Paint paintP3 = new Paint();
		paintP3.setColor(Color.BLACK);
		paintP3.setTypeface(fb);
		paintP3.setTextSize(12);

		System.out.println(new StringBuilder().append(receiver).append(" ")
				.append(receiver.length()).toString());

		int li;
		String rn;
		String left;

		// Cuts at the last space up to three times, aiming for at most 40 characters, and puts the
		// tail on a second line. Text without a space is cut at 40 characters.
		if (receiver.length() > 40) {
			li = receiver.lastIndexOf(" ");
			if (li == -1) li = 40;
			rn = receiver.substring(0, li).trim();
			// The tail is taken from the full receiver at the latest cut index, so the second line
			// holds everything after the first line's text.
			left = receiver.substring(li).trim();
			
			if (rn.length() > 40) {
				li = rn.lastIndexOf(" ");
				if (li == -1) li = 40;
				rn = rn.substring(0, li).trim();
				left = receiver.substring(li).trim();
			}
			
			if (rn.length() > 40) {
				li = rn.lastIndexOf(" ");
				if (li == -1) li = 40;
				rn = rn.substring(0, li).trim();
				left = receiver.substring(li).trim();
			}
			
			// Once the payer text wraps, every later row of the payer column drops 17 points.
			kpluss = 17;
			
			canvas.drawText(new StringBuilder().append(
					Utils.firstToUpperCase(getParent().getStringR(
							R.string.payer))).append(" ").append(rn).toString(),
					250, korgus, paintP3);
			canvas.drawText(left, 310, korgus + kpluss, paintP3);
		} else {
			canvas.drawText(new StringBuilder().append(
					Utils.firstToUpperCase(getParent().getStringR(
							R.string.payer))).append(" ").append(receiver)
					.toString(), 250, korgus, paintP3);
		}

		// The seller label shares the payer line's baseline on the left side.
		canvas.drawText(seller, 20, korgus, paintP3);
		korgus = korgus + 17;

		String owncompanyname = getValue(props
				.getProperty("inv.owncompanyname"));

		paintP3.setTextSize(11);
		paintP3.setTypeface(fn);
		canvas.drawText(owncompanyname, 30, korgus, paintP3);

		// The receiver name is the customer's name with its address text removed by Utils.remText.
		// It is wrapped by the same last-space rule, and a wrap adds another 17 to kpluss.
		String recivername = getValue(Utils.remText(getCust().getName(),
				new StringBuilder().append(getCust().getAddress()).toString())).trim();
		if (recivername.length() > 40) {
			li = recivername.lastIndexOf(" ");
			if (li == -1) li = 40;
			rn = recivername.substring(0, li);
			
			if (rn.length() > 40) {
				li = rn.lastIndexOf(" ");
				if (li == -1) li = 40;
				rn = rn.substring(0, li);
			}
			
			if (rn.length() > 40) {
				li = rn.lastIndexOf(" ");
				if (li == -1) li = 40;
				rn = rn.substring(0, li);
			}

			canvas.drawText(new StringBuilder()
					.append(getParent().getStringR(R.string.receiver))
					.append(" ").append(rn).toString(), 270, korgus + kpluss,
					paintP3);
			kpluss = kpluss + 17;
			left = recivername.substring(li).trim();
			canvas.drawText(left, 310, korgus + kpluss, paintP3);
		} else {
			canvas.drawText(new StringBuilder()
					.append(getParent().getStringR(R.string.receiver))
					.append(" ").append(recivername).toString(), 270, korgus
					+ kpluss, paintP3);
		}

		paintP3.setTypeface(fn);

		korgus = korgus + 17;

		paintP3.setTextSize(10);

		String owncompanyaddr = getValue(props.getProperty("inv.owncompanyaddr"));
		canvas.drawText(owncompanyaddr, 35, korgus, paintP3);

		// A juridical address longer than 45 characters is drawn at 9 points; the size returns to
		// 10 right after it.
		String juri = getCust().getJuridics().replaceAll("_", " ");
		if (juri.length() > 45) {
			paintP3.setTextSize(9);
		}
		String reciveraddr = new StringBuilder()
				.append(getParent().getStringR(R.string.address)).append(": ")
				.append(getValue(juri)).toString();
		canvas.drawText(reciveraddr, 275, korgus + kpluss, paintP3);
		paintP3.setTextSize(10);

		korgus = korgus + 14;
		String owncompanyregno = getValue(props.getProperty("inv.owncompanyregno"));
		canvas.drawText(owncompanyregno, 35, korgus, paintP3);
		String reciverregno = new StringBuilder()
				.append(getParent().getStringR(R.string.regno)).append(": ")
				.append(getValue(getCust().getRegno())).toString();
		canvas.drawText(reciverregno, 275, korgus + kpluss, paintP3);

		korgus = korgus + 14;
		String owncompanyvat = getValue(props.getProperty("inv.owncompanyvat"));
		canvas.drawText(owncompanyvat, 35, korgus, paintP3);
		String recivervat = new StringBuilder()
				.append(getParent().getStringR(R.string.vatcode)).append(": ")
				.append(getValue(getCust().getVatNr())).toString();
		canvas.drawText(recivervat, 275, korgus + kpluss, paintP3);

		korgus = korgus + 14;
		String owncompanydata = getValue(props.getProperty("inv.owncompanydata"));
		canvas.drawText(owncompanydata, 35, korgus, paintP3);

		korgus = korgus + 14;
		String owncompanybank = getValue(props.getProperty("inv.owncompanybank"));
		// Bank details separated by "|" are drawn one per line, each advancing korgus by 14. A
		// single value is drawn without advancing.
		if (owncompanybank.contains("|")) {
			StringTokenizer st = new StringTokenizer(owncompanybank, "|");
			while (st.hasMoreTokens()) {
				canvas.drawText(st.nextToken(), 35, korgus, paintP3);
				korgus = korgus + 14;
			}
		} else {
			canvas.drawText(owncompanybank, 35, korgus, paintP3);
		}

		korgus = korgus + 5;

		// ARVE taust
		// kontuur
		Paint paint = new Paint();
		paint.setColor(Color.BLACK);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(1);

		Paint paint0 = new Paint();
		paint0.setColor(Color.LTGRAY);
		paint0.setStyle(Paint.Style.STROKE);
		paint0.setStrokeWidth(1);

		// Arve tekst
		Paint paint2 = new Paint();
		paint2.setColor(Color.BLACK);
		paint2.setTypeface(fn);
		paint2.setTextSize(8);

		Paint paintSUM = new Paint();
		paintSUM.setColor(Color.BLACK);
		paintSUM.setTypeface(fn);
		paintSUM.setTextSize(10);

		Paint paint3 = new Paint();
		paint3.setColor(Color.BLACK);
		paint3.setTypeface(fn);
		paint3.setTextSize(9);

		Paint paintS = new Paint();
		paintS.setColor(Color.BLACK);
		paintS.setTypeface(fn);
		paintS.setTextSize(7);

		Paint paintSB = new Paint();
		paintSB.setColor(Color.BLACK);
		paintSB.setTypeface(fb);
		paintSB.setTextSize(7);

		Paint paintSS = new Paint();
		paintSS.setColor(Color.BLACK);
		paintSS.setTypeface(fn);
		paintSS.setTextSize(6);

		Paint paintB = new Paint();
		paintB.setColor(Color.LTGRAY);

		// Column widths are scaled by 560/545 ≈ 1.0275 and truncated to int. For example, 200
		// becomes 205 and 65 becomes 66, so the nine columns total 555 and the table spans x = 20
		// to 575.
		int leheLaius = 560;
		int startX = 20;
		int cw1 = 25;
		int cwCode = 65;
		int cwName = 200;
		int cwAm = 40;
		int cwUn = 30;
		int cwPr = 50;
		int cwDi = 35;
		int cwDpr = 50;
		int cwSum = 50;
		Double all = 545.0;
		Double suhe = leheLaius / all;

		cw1 = (int) (cw1 * suhe);
		cwCode = (int) (cwCode * suhe);
		cwName = (int) (cwName * suhe);
		cwAm = (int) (cwAm * suhe);
		cwUn = (int) (cwUn * suhe);
		cwPr = (int) (cwPr * suhe);
		cwDi = (int) (cwDi * suhe);
		cwDpr = (int) (cwDpr * suhe);
		cwSum = (int) (cwSum * suhe);

		int cellHeight = 20;
		int u = 3;
		int col1 = startX + cw1;
		// Each header cell is drawn twice: first filled light grey with paintB's default fill
		// style, then outlined in black.
		canvas.drawRect(startX, korgus, col1, korgus + cellHeight, paintB);
		canvas.drawRect(startX, korgus, col1, korgus + cellHeight, paint);
		canvas.drawText("Nr.", 23, korgus + cellHeight - 8, paint2);

		int col2 = col1 + cwCode;
		canvas.drawRect(col1, korgus, col2, korgus + cellHeight, paintB);
		canvas.drawRect(col1, korgus, col2, korgus + cellHeight, paint);
		canvas.drawText(getParent().getStringR(R.string.ean), col1 + u,
				korgus + cellHeight - 8, paint2);

		int col3 = col2 + cwName;
		canvas.drawRect(col2, korgus, col3, korgus + cellHeight, paintB);
		canvas.drawRect(col2, korgus, col3, korgus + cellHeight, paint);
		canvas.drawText(getParent().getStringR(R.string.description), col2 + u,
				korgus + cellHeight - 8, paint2);

		int col4 = col3 + cwAm;
		canvas.drawRect(col3, korgus, col4, korgus + cellHeight, paintB);
		canvas.drawRect(col3, korgus, col4, korgus + cellHeight, paint);
		canvas.drawText(getParent().getStringR(R.string.amount), col3 + u,
				korgus + cellHeight - 8, paint2);

		int col5 = col4 + cwUn;
		canvas.drawRect(col4, korgus, col5, korgus + cellHeight, paintB);
		canvas.drawRect(col4, korgus, col5, korgus + cellHeight, paint);
		canvas.drawText(getParent().getStringR(R.string.unit), col4 + u,
				korgus + cellHeight - 8, paint2);

		int col6 = col5 + cwPr;
		canvas.drawRect(col5, korgus, col6, korgus + cellHeight, paintB);
		canvas.drawRect(col5, korgus, col6, korgus + cellHeight, paint);
		canvas.drawText(new StringBuilder().append(
				getParent().getStringR(R.string.price)).append(", ").append(
				currency).toString(), col5 + u, korgus + cellHeight - 8, paint2);

		int col7 = col6 + cwDi;
		canvas.drawRect(col6, korgus, col7, korgus + cellHeight, paintB);
		canvas.drawRect(col6, korgus, col7, korgus + cellHeight, paint);
		// The discount header uses the first four characters of the localized label, so that label
		// must have at least four characters or substring throws.
		canvas.drawText(new StringBuilder().append(
				getParent().getStringR(R.string.discount).substring(0, 4))
				.append(".%").toString(), col6 + u, korgus + cellHeight - 8,
				paint2);

		int col8 = col7 + cwDpr;
		canvas.drawRect(col7, korgus, col8, korgus + cellHeight, paintB);
		canvas.drawRect(col7, korgus, col8, korgus + cellHeight, paint);
		// The last two headers are fixed Estonian text on two baselines, 12 and 4 points above the
		// cell bottom.
		canvas.drawText("Hind ", col7 + u, korgus + cellHeight - 12, paint2);
		canvas.drawText("km-ta, " + currency, col7 + u, korgus + cellHeight - 4,
				paint2);

		int col9 = col8 + cwSum;
		canvas.drawRect(col8, korgus, col9, korgus + cellHeight, paintB);
		canvas.drawRect(col8, korgus, col9, korgus + cellHeight, paint);
		canvas.drawText("Summa", col8 + u, korgus + cellHeight - 12, paint2);
		canvas.drawText("km-ta, " + currency, col8 + u, korgus + cellHeight - 4,
				paint2);

		/**
		 * RIDADE algus ......................
		 */

		korgus = korgus + cellHeight + 1;

		// priceex is the per-unit price shown in the "km-ta" column. price is the per-unit value
		// that the row subtotal and VAT are computed from.
		double priceex = 0;
		double amoun = 0;
		double totalamount = 0.0;

		String pname = "";
		String ean = " ";
		double vatsum = 0.0;
		String kog;

		String vatper = "";

		for (int i = 0; i < getLines().size(); i++) {
			// A row that would pass the page bottom, or the last row without room below it for
			// the totals and footer (270 points), goes on a new page.
			if (korgus + cellHeight + (i == getLines().size() - 1 ? 270 : 0) > 842) {
				page = nextPage(document, page);
				canvas = page.getCanvas();
				korgus = 20;
			}

			OrderLine ol = (OrderLine) getLines().get(i);

			Product p = getParent().getTooted().get(ol.getProduct());

			String disk = "";
			// Customer discount applies only when usecustdisc is "true" and the customer has a
			// positive discount. usehigher decides whether a line's own discount is later
			// reapplied to the standard price.
			boolean usex = "true".equals(getParent().getProperties()
					.getProperty("usecustdisc"))
					&& getCust().getDiscount() > 0.0;
			boolean usehigh = "true".equals(getParent().getProperties()
					.getProperty("usehigher"));

			// A line's own positive discount is displayed as it is. Otherwise, a customer discount
			// replaces the line's discount on the OrderLine itself, except on free (-2.0) lines,
			// so the computation below uses it.
			if (ol.getDiscount() > 0.0) {
				disk = new StringBuilder().append(
						Utils.Round((float) ol.getDiscount(), 2)).toString();
			} else if (usex && ol.getDiscount() != -2.0) {
				ol.setDiscount(getCust().getDiscount());

				disk = new StringBuilder().append(
						Utils.Round((float) (getCust().getDiscount()), 2))
						.toString();
			}

			// A price-list value for this customer replaces the product's standard price; -1.0
			// means there is no price-list value.
			double stdhind = p.getPrice();
			double erihind = getParent().getPriceListTypeValue(p, getCust());
			if (erihind != -1.0) {
				stdhind = erihind;
			}

			// The VAT factor comes from the product's rate for this customer, e.g. 20 gives 1.2.
			// vatper ends up holding the last row's rate, which the VAT label shows.
			double vat = 1.0 + p.getVat(getCust()) / 100.0;
			vatper = new StringBuilder().append((int) p.getVat(getCust()))
					.toString();

			ean = " ";
			// The EAN is shown only when its trimmed length is over 5 characters; otherwise the
			// cell gets a single space.
			if (p.getEAN().trim().length() > 5) {
				ean = p.getEAN();
			}

			double disc = ol.getDiscount();
			if (disc == -1.0) {
				disc = 1.0;
			} else {
				disc = (100.0 - disc) / 100.0;
			}

			double amount = round(ol.getAmount(), 3.0);

			totalamount = totalamount + amount;
			totalamount = round(totalamount, 3.0);
			// Example: price 10 with discount 15 gives price 8.5 and priceex 8.5001. The rules
			// below can replace both values, in this order.
			double price = round(ol.getPrice() * disc, 4.0);
			priceex = ol.getPrice() * disc + 0.0001;

			double pricematr = getParent().getPriceFromMatrix(p, getCust());

			double pricerr = getParent().getPriceValue(p, getCust(),
					false, false);

			if (stdhind != ol.getPrice()) { // kui on erinevus siis
											// arvestab alati piriti
											// standardhind
				price = round(stdhind * disc, 4.0);
				priceex = stdhind * disc;
			}

			// A matrix price replaces both values outright, with no discount applied.
			if (pricematr != -1.0) {
				price = pricematr;
				priceex = pricematr;
			}

			// A customer price from getPriceValue is used only when it is lower than the price
			// chosen so far.
			if (pricerr != -1.0) {
				if (pricerr < price) {
					price = pricerr;
					priceex = pricerr;
				}
			}

			// Without usehigher, a line's own discount (with no customer discount in use) is
			// reapplied to the standard price. For example, 15% of 10 gives 8.5.
			if (!usehigh && ol.getDiscount() > 0.0 && !usex) {
				price = round((100.0 - ol.getDiscount()) / 100.0 * stdhind, 4.0);
				priceex = stdhind * ((100.0 - ol.getDiscount()) / 100.0);
			}

			/**
			 * TASUTA tellitava sisestamine -2.0 diskontiga ...............
			 */
			if (ol.getDiscount() == -2.0) {
				// This check runs after every other rule, so a free line always ends at 0.002 per
				// unit.
				priceex = 0.002;
				price = 0.002;
			}

			pname = Utils.filter(p.getName()).trim();
			// A trailing "(...)" suffix is removed from the name, unless the "(" is at position 0.
			// Any EAN text in the name is cut off together with everything after it.
			if (pname.endsWith(")") && pname.indexOf("(") > 0) {
				pname = pname.substring(0, pname.lastIndexOf("(")).trim();
			}

			if (ean.length() > 0) {
				if (pname.contains(ean)) {
					pname = pname.substring(0, pname.indexOf(ean)).trim();
				}
			}

			// The quantity shows as a bare integer when whole, e.g. 2.0 → "2". Otherwise it uses 2
			// to 3 decimals, e.g. 2.5 → "2.50".
			amoun = Utils.Round((float) ol.getAmount(), 3);
			kog = new StringBuilder().append(nf3.format(amoun)).toString();
			if (!getDecim(amoun)) {
				kog = new StringBuilder().append((int) amoun).toString();
			}

			// Each row's subtotal and its VAT are rounded to cents before summing. For example, 3
			// × 8.5 = 25.5 net adds 5.1 at 20%.
			double subtotal = Utils.Round((float) (ol.getAmount() * price), 2);
			total = total + subtotal;
			vatsum = vatsum + Utils.Round((float) ((vat - 1) * subtotal), 2);

			canvas.drawText(new StringBuilder().append(i + 1).append(".")
					.toString(), 23, korgus + cellHeight - 8, paint2);
			canvas.drawText(ean, col1 + u, korgus + cellHeight - 8, paint2);
			canvas.drawText(pname, col2 + u, korgus + cellHeight - 8, paint2);
			canvas.drawText(kog, col3 + u, korgus + cellHeight - 8, paint2);
			canvas.drawText(p.getUnit(), col4 + u, korgus + cellHeight - 8,
					paint2);
			// The price column shows the line's stored price. The next column shows the derived
			// priceex.
			canvas.drawText(nf3.format(ol.getPrice()), col5 + u, korgus + cellHeight - 8,
					paint2);
			canvas.drawText(disk, col6 + u, korgus + cellHeight - 8, paint2);
			canvas.drawText(nf2.format(priceex), col7 + u, korgus + cellHeight - 8,
					paint2);

			// The row sum is recomputed with the same amount × price rounding as subtotal, so the
			// rows add up to total.
			canvas.drawText(
					Utils.addZero(new StringBuilder()
							.append(Utils.Round((float) (ol.getAmount() * price),
											2)).toString()), col8 + u, korgus
							+ cellHeight - 8, paint2);

			korgus = korgus + cellHeight;

			// A light grey separator runs across the full width under each row.
			canvas.drawLine(20, korgus, 580, korgus, paintB);

		}

		korgus = korgus + cellHeight - 8;

		// The VAT shown is the sum of the per-row VAT amounts, rounded to 2 decimals.
		double vats = Utils.Round((float) vatsum, 2);
		// The grand total is written in Estonian words for its whole part, followed by " ja ",
		// then its cents. For example, 30.60 gives the words for 30, then "60".
		String inwords = Utils.firstToUpperCase(new StringBuilder()
				.append(
						NumberToWordsEST.convert(this.getLong(Utils.Round(
								(float) (total + vats), 2)), null)).append(
						"  ja ").append(
						getDeci(Utils.Round(
								Utils.Round((float) (total + vats + 0.001), 2),
								2))).append(" ").append(
						getParent().getStringR(R.string.cents)).toString());

		Calendar cal = Calendar.getInstance();
		// The payment date is today plus the customer's payment term in days.
		cal.add(Calendar.DAY_OF_YEAR, getCust().getPaymTerm());

		String makseviivis = " ";
		// The inv.delay text replaces the single space only when it is set and non-empty. It is
		// drawn later only if its trimmed length exceeds 1.
		if (props.getProperty("inv.delay") != null) {
			if (props.getProperty("inv.delay").length() > 0) {
				makseviivis = props.getProperty("inv.delay");
			}
		}

		String kuup = Utils.getDateDDpMMpYYYYStr(cal.getTime(), 0);

		canvas.drawRect(370, korgus, 460, korgus + cellHeight, paint0);

		canvas.drawText(new StringBuilder().append(
				getParent().getStringR(R.string.sum)).append(" ").append(
				getParent().getStringR(R.string.vatno)).append(" €").toString(),
				380, korgus + cellHeight - 8, paintSUM);

		canvas.drawRect(460, korgus, 550, korgus + cellHeight, paint0);

		// The numeric offset comes from the net sum's length and is reused for the VAT and total
		// figures: "8.50" gives 0, "25.50" gives 40 and "125.50" gives 35.
		String summ = Utils.addZero(nf2.format(Utils.Round((float) total, 2)));
		int sumShift = 0;

		if (summ.length() > 4) {
			sumShift = 40;
		}

		if (summ.length() > 5) {
			sumShift = 35;
		}

		canvas.drawText(summ, 470 + sumShift,
				korgus + cellHeight - 8, paintSUM);

		korgus = korgus + cellHeight;

		// The rate in this label comes from the last row processed, so mixed rates all show under
		// one percentage.
		canvas.drawRect(370, korgus, 460, korgus + cellHeight, paint0);
		canvas.drawText(new StringBuilder()
				.append(getParent().getStringR(R.string.vatdescr)).append(" (")
				.append(vatper).append("%)").toString(), 380, korgus
				+ cellHeight - 8, paintSUM);
		canvas.drawRect(460, korgus, 550, korgus + cellHeight, paint0);
		canvas.drawText(Utils.addZero(nf2.format(Utils.Round((float) vats, 2))),
				470 + sumShift, korgus + cellHeight - 8, paintSUM);

		korgus = korgus + cellHeight;
		canvas.drawRect(370, korgus,  460, korgus + cellHeight, paint0);
		canvas.drawRect(460, korgus, 550, korgus + cellHeight, paint0);	
		
		canvas.drawText(new StringBuilder()
				.append(getParent().getStringR(R.string.total)).append(" €")
				.toString(), 380, korgus + cellHeight - 8, paintSUM);

		canvas.drawText(Utils.addZero(nf2.format(Utils.Round(
				(float) (total + vats + 0.001), 2))), 470 + sumShift, korgus
				+ cellHeight - 8, paintSUM);

		canvas.drawText(Utils.addZero(nf2.format(Utils.Round(
				(float) (total + vats + 0.001), 2))), 470 + sumShift, korgus
				+ cellHeight - 8, paintSUM);

		canvas.drawText(new StringBuilder().append(
				Utils.firstToUpperCase(getParent().getStringR(
						R.string.paymentday))).append(": ").append(kuup)
				.toString(), 30, korgus + cellHeight - 8, paintP3);

		// The delay line takes its own row, pushing the amount in words down by one cell.
		if (makseviivis.trim().length() > 1) {
			korgus = korgus + cellHeight;
			canvas.drawText(Utils.firstToUpperCase(makseviivis), 30, korgus
					+ cellHeight - 8, paintP3);
		}

		korgus = korgus + cellHeight;

		canvas.drawText(inwords, 30, korgus + cellHeight - 8, paintP3);

		korgus = korgus + cellHeight;

		// The footer lines are spaced 18 points apart, after a gap of two such steps.
		int i = cellHeight - 2;

		korgus = korgus + i + i;

		canvas.drawText(new StringBuilder().append(
				getParent().getStringR(R.string.loadingplacefromY)).append(
				" :").toString(), 30, korgus + i, paint3);

		korgus = korgus + i;

		canvas.drawText(new StringBuilder().append(
				getParent().getStringR(R.string.loadingplacetoY)).append(" :  ")
				.append(kuupaev).toString(), 300, korgus + i, paint3);

		canvas.drawLine(300, korgus + 8, 500, korgus + 8, paintB);

		String addx = "";
		// The agent name is added beside the loading place only when nodriver is not "true" and
		// the parent's e-mail contains a fixed substring.
		if (!"true".equals(getParent().mjProps.getProperty("nodriver"))) {
			if (getParent().getEmail().indexOf("riestlita") != -1) {
				addx = " " + agname;
			}
		}

		canvas.drawText(addx, 30, korgus + i - 4, paint3);

		korgus = korgus + i;
		korgus = korgus + i;
		canvas.drawLine(300, korgus + 8, 500, korgus + 8, paintB);

		canvas.drawText(getParent().getStringR(R.string.invsignature), 300,
				korgus + i, paint3);

		Paint paintX = new Paint();
		paintX.setColor(Color.BLACK);
		paintX.setTypeface(fn);
		paintX.setTextSize(11);

		// The signature block starts 18 points below the signature label, on whatever page is
		// current.
		drawSignature(signatur, canvas, false, korgus, paintX);

		// The last page must be finished before writeTo, or the document cannot be written.
		document.finishPage(page);
		
		File filePath = new File(getFileNamePDF());
		// Any write failure, including failure to open the file, is shown as a Toast and thrown
		// on. The document is closed either way.
		try (FileOutputStream fos = new FileOutputStream(filePath)) {
			document.writeTo(fos);
		} catch (IOException e) {
			e.printStackTrace();
			Toast.makeText(getParent(), "Something wrong: " + e.toString(), Toast.LENGTH_LONG).show();
			document.close();
			throw e;
		}
		document.close();

	}

	/**
	 * Returns the whole part of the absolute value, truncated: -12.7 gives 12.
	 */
	private long getLong(double res) {
		double abs = res;
		if (0.0 > res) {
			abs = res * -1.0;
		}
		return (long) abs;
	}

	/**
	 * Formats to two decimals and returns the digits after the comma or dot, e.g. 30.6 → "60". If
	 * neither separator is present, the whole text is returned.
	 */
	private String getDeci(double res) {
		String decimals = nf2.format(res);
		if (decimals.indexOf(",") != -1) {
			decimals = decimals.substring(decimals.indexOf(",") + 1);
		} else {
			decimals = decimals.substring(decimals.indexOf(".") + 1);
		}
		return decimals;
	}

	/**
	 * Only a positive fractional part counts: 2.5 gives true, while -1.5 gives false because its
	 * fraction is -0.5.
	 */
	private boolean getDecim(double res) {
		int asi = (int) res;
		double fraction = res - asi;
		if (fraction > 0.0) {
			return true;
		}
		return false;
	}

	/**
	 * Draws the "|"-separated signature lines one below another, starting
	 * below the given height.
	 */
	private void drawSignature(String sign, Canvas canvas, boolean ss,
			int korgus, Paint paint) {

		// Each token is drawn 18 points below the previous one, the first at korgus + 18.
		// StringTokenizer skips empty tokens, so a trailing "|" adds no line.
		StringTokenizer st = new StringTokenizer(sign, "|");
		int lineNo = 0;
		String t;
		int cellHeight = 18;
		while (st.hasMoreTokens()) {

			if (lineNo == 0) {
				if (ss) {
					t = st.nextToken();
					canvas.drawText(t, 30, korgus + cellHeight, paint);
				} else {
					canvas.drawText(st.nextToken(), 30, korgus + cellHeight,
							paint);
				}
			} else {
				canvas.drawText(st.nextToken(), 30, korgus + cellHeight, paint);
			}
			korgus += cellHeight;

			lineNo++;
		}
	}

	/**
	 * Rounds half up to the given number of decimals, e.g. round(2.34567, 3) gives 2345.67 → 2346
	 * → 2.346.
	 */
	public static double round(double value, double comma) {
		double factor = Math.pow(10, comma);
		return Math.round(value * factor) / factor;
	}

}
