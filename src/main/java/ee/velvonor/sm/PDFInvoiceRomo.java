/*
 * Builds an A4 PDF invoice or order for one customer and saves it to the path given by
 * getFileNamePDF. addLine collects order lines and keeps a running discounted total through the
 * inherited setTotal/getTotal. write then draws the page top to bottom: logo and document number,
 * seller and buyer blocks, a grid of line rows, totals with VAT and the sum in words, the payment
 * date, loading places and the signature. While drawing the rows, write also adds each row
 * subtotal to the public total field, which it never resets, so the field carries over between
 * calls.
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

public class PDFInvoiceRomo extends Invoice {

	/**
	 * Money format with exactly two decimals and no grouping, e.g. 1234.5 gives "1234.50"; the
	 * decimal separator follows the default locale, which getDeci allows for.
	 */
	NumberFormat nf2 = NumberFormat.getInstance();

	/**
	 * Quantity and unit price format with two to three decimals, e.g. 1.5 gives "1.50" and 0.125
	 * gives "0.125".
	 */
	NumberFormat nf3 = NumberFormat.getInstance();

	/**
	 * Up to four decimals and no minimum, so 2.0 formats as "2".
	 */
	NumberFormat nf4 = NumberFormat.getInstance();

	/**
	 * Sum of the two-decimal row subtotals before VAT; write adds to it row by row and reads it
	 * for the totals block.
	 */
	public double total = 0;

	public double vat = 0;

	/**
	 * Passes the owner, both serial numbers and the customer to Invoice, then fixes the decimal
	 * rules of the three formats once.
	 */
	public PDFInvoiceRomo(SalesModule parent, int serial, int serial2, Customer cust) {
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
		getLines().addElement(ol);
		double disc = ol.getDiscount();
		if (disc == -1)
			disc = 1;
		else if (disc == -2)
			disc = 0;
		else
			disc = (100 - disc) / 100;
		setTotal(getTotal()
				+ (ol.getAmount() * ol.getPrice() * disc));
	}

	/**
	 * Maps null and the literal text "null" to an empty string, so drawText always gets a usable
	 * string.
	 */
	private String getValue(String asi) {
		String s = asi;
		if (asi == null)
			s = "";
		else if (asi.equals("null"))
			s = "";
		return s;
	}

	@Override
	public void write() throws IOException {
		Typeface fn = Typeface.createFromAsset(getParent().getAssets(),
				"sansregu.otf");
		Typeface fb = Typeface.createFromAsset(getParent().getAssets(),
				"sansbold.otf");

		String nr = "";
		// Standard numbering uses the first serial, otherwise the second one; the same switch
		// later picks the prefix and the title label.
		if (getParent().isUseStdNumeration())
			nr = "" + getSerial();
		else
			nr = "" + getSerial2();
		// pikkus is the digit count plus the optional docnumberlen value, and zeros are added only
		// when it is 1 to 5. Example: serial 42 with no property gives pikkus 2 and "000042"; with
		// docnumberlen 1 it gives pikkus 3 and "00042"; pikkus 6 or more adds nothing.
		int pikkus = nr.length();
		String lm = getParent().getProperties().getProperty("docnumberlen");
		if (lm != null) {
			pikkus += Integer.parseInt(lm);
		}
		if (pikkus == 1)
			nr = "00000" + nr;
		if (pikkus == 2)
			nr = "0000" + nr;
		if (pikkus == 3)
			nr = "000" + nr;
		if (pikkus == 4)
			nr = "00" + nr;
		if (pikkus == 5)
			nr = "0" + nr;

String add = "";
if (getParent().isUseStdNumeration())
	add = getParent().getLisandSerial();
else
	add = getParent().getLisandSerial2();
		String dokNR = add + nr;
		// Seller data (the inv.* keys) comes from this invoice properties file, not from the main
		// properties.
		Properties props = getParent().loader
				.loadPropsFileInv();

		// The agent's display name is looked up by agent key and falls back to getAgentname when
		// the key is missing.
		String agname = getParent().props.getProperty(getParent()
				.getAgent());
		if (agname == null)
			agname = getParent().getAgentname();
		// The label and the name are joined with "|" so that drawSignature prints them on separate
		// lines.
		String signatur = getParent().getStringR(R.string.contactperson) + "|";
		signatur += agname;
		String currency = "\u20ac";
		String kuupaev = Utils.getDateDDpMMpYYYYStr(new Date(), 0);

		// Looks for the logo in appDir first and then in the mobile subfolder.
		String logo = getParent().appDir + "/ownlogo.jpg";
		if (!new File(getParent().appDir + "/ownlogo.jpg").exists()) {
			logo = getParent().appDir + "/mobile/ownlogo.jpg";
		}
		PdfDocument document = new PdfDocument();
		// 595 × 842 points is A4 portrait at 72 points per inch.
		PdfDocument.PageInfo pageInfo = new PdfDocument.PageInfo.Builder(595, 842, 1)
				.create();
		PdfDocument.Page page = document.startPage(pageInfo);
		Canvas canvas = page.getCanvas();

		// With no readable logo the 60 × 60 defaults still decide where the title text and the
		// first block start.
		int h = 60;
		int w = 60;

		Bitmap bitLogo = BitmapFactory.decodeFile(logo);
		if (bitLogo != null) {
			h = bitLogo.getHeight();
			w = bitLogo.getWidth();

			// scale the logo to a height of 60
			double coef = bitLogo.getHeight() / 60.0;
			// Example: a 240 × 120 logo gives coef 2 and is drawn as 120 × 60 at (30, 10).
			h = (int) (h / coef);
			w = (int) (w / coef);

			Bitmap scaled = Bitmap.createScaledBitmap(bitLogo, w, h, true);
			canvas.drawBitmap(scaled, 30, 10, null);
		}

		int kpluss = 0;

		// korgus is the text baseline that moves down the page; it starts 30 points below the logo
		// height.
		int korgus = h + 30;

		String dPaisNR = "";
		if (getParent().isUseStdNumeration())
			dPaisNR = getParent().getStringR(R.string.invoicenr) + " " + dokNR;
		else
			dPaisNR = getParent().getStringR(R.string.orderstr) + " " + dokNR;
		Paint paintP1 = new Paint();
		paintP1.setColor(Color.BLACK);
	paintP1.setTypeface(fn);
	paintP1.setTextSize(18);
        canvas.drawText(dPaisNR, w+50+30, 44, paintP1);
        
        String dokDate = getParent().getStringR(R.string.date)+": "+kuupaev;
        Paint paintP2 = new Paint();
        paintP2.setColor(Color.BLACK);
        paintP2.setTypeface(fn);
        paintP2.setTextSize(12);
       canvas.drawText(dokDate, w+50+60, 60, paintP2);

		String seller = Utils.firstToUpperCase(getParent().getStringR(R.string.seller));
		
		Paint paintP3 = new Paint();
		paintP3.setColor(Color.BLACK);
		paintP3.setTypeface(fb);
		paintP3.setTextSize(12f);
		
		// The buyer name is passed through Utils.remText together with the address before drawing.
		String recivername = getValue(Utils.remText(getCust().getName(),
				"" + getCust().getAddress())).trim();
		canvas.drawText(seller, 20, korgus, paintP3);
		canvas.drawText("Pirk\u0117jas ", 270, korgus, paintP3);
		korgus+=17;
		
		String owncompanyname = getValue(props.getProperty("inv.owncompanyname"));
		paintP3.setTextSize(11f);
		paintP3.setTypeface(fn);
		canvas.drawText(owncompanyname, 30, korgus, paintP3);

		// Names over 60 characters break at the last space, or at 47 when there is none. If the
		// first part is still over 47 characters it breaks again, and the cut word moves to the
		// second line, drawn at x 310. kpluss then shifts the buyer address, registration and VAT
		// rows down by one 17-point line.
		if (recivername.length() > 60) {
			int li = recivername.lastIndexOf(" ");
			if (li == -1) li = 47;
			String rn = recivername.substring(0, li);
			String left = recivername.substring(li).trim();
			if (rn.length() > 47) {
				li = rn.lastIndexOf(" ");
				if (li == -1) li = 47;
				left = rn.substring(li).trim() + " " + left;
				rn = rn.substring(0, li);
			}
			kpluss += 17;
			canvas.drawText(rn, 270, korgus, paintP3);
			canvas.drawText(left, 310, korgus+17, paintP3);
		} else {
			canvas.drawText(recivername, 270, korgus+kpluss, paintP3);
		}
		paintP3.setTypeface(fn);
		korgus+=17;
		paintP3.setTextSize(9f);
		String owncompanyaddr = getValue(props.getProperty("inv.owncompanyaddr"));
		canvas.drawText(owncompanyaddr, 35, korgus, paintP3);
		getCust().getJuridics().replaceAll("_", " ");
		String juri = getCust().getAddress();

		juri = juri.replaceAll("_", " ");

		if (juri.length() > 45)
			paintP3.setTextSize(9);
		String reciveraddr = getParent().getStringR(R.string.address)+": " + getValue(juri);
		canvas.drawText(reciveraddr, 275, korgus+kpluss,  paintP3);
		paintP3.setTextSize(10);
		korgus+=14;
		String owncompanyregno = getValue(props.getProperty("inv.owncompanyregno"));
		canvas.drawText(owncompanyregno, 35, korgus, paintP3);
		String reciverregno = getParent().getStringR(R.string.regno)+": " + getValue(getCust().getRegno());
		canvas.drawText(reciverregno, 275, korgus+kpluss,  paintP3);
		korgus+=14;
		String owncompanyvat = getValue(props.getProperty("inv.owncompanyvat"));
		canvas.drawText(owncompanyvat, 35, korgus, paintP3);
		String recivervat = getParent().getStringR(R.string.vatcode)+": " + getValue(getCust().getVatNr());
		canvas.drawText(recivervat, 275, korgus+kpluss,  paintP3);
		korgus+=14;	
		String owncompanydata = getValue(props.getProperty("inv.owncompanydata"));
		canvas.drawText(owncompanydata, 35, korgus, paintP3);
		korgus+=14;
		String owncompanybank = getValue(props.getProperty("inv.owncompanybank"));
		// A bank field with "|" separators prints one part per row, 14 points apart.
		if(owncompanybank.contains("|")){
			StringTokenizer st = new StringTokenizer(owncompanybank, "|");
			while(st.hasMoreTokens()){
				canvas.drawText(st.nextToken(), 35, korgus, paintP3);
				korgus+=14;	
			}
		}else{
			canvas.drawText(owncompanybank, 35, korgus, paintP3);
		}
		
	// Text after the last space of the client info is dropped, e.g. "Call before 10 x" becomes
	// "Call before 10". Null becomes a single space, which fails the trim check and is not drawn.
	String inff = getCust().getClientInfo();
	if (inff == null)
		inff = " ";
	else if (inff.lastIndexOf(' ') != -1)
		inff = inff.substring(0, inff.lastIndexOf(' '));
	if (inff.trim().length() > 0) {
		paintP3.setTextSize(12f);
		canvas.drawText(inff, 120,korgus, paintP3);
	}
	korgus+=5;
	// paint outlines the header cells in black, paint0 outlines the totals boxes in light grey,
	// and paintB fills header cells and draws the grey row separators.
	Paint paint = new Paint();
	paint.setColor(Color.BLACK);
	paint.setStyle(Paint.Style.STROKE);
	paint.setStrokeWidth(1f);
	Paint paint0 = new Paint();
	paint0.setColor(Color.LTGRAY);
	paint0.setStyle(Paint.Style.STROKE);
	paint0.setStrokeWidth(1f);
	
	Paint paint2 = new Paint();
	paint2.setColor(Color.BLACK);
	paint2.setTypeface(fn);
	paint2.setTextSize(8f);
	Paint paintSUM = new Paint();
	paintSUM.setColor(Color.BLACK);
	paintSUM.setTypeface(fn);
	paintSUM.setTextSize(10f);
	Paint paint3 = new Paint();
	paint3.setColor(Color.BLACK);
	paint3.setTypeface(fn);
	paint3.setTextSize(9f);
	Paint paintS = new Paint();
	paintS.setColor(Color.BLACK);
	paintS.setTypeface(fn);
	paintS.setTextSize(7f);
	Paint paintSB = new Paint();
	paintSB.setColor(Color.BLACK);
	paintSB.setTypeface(fb);
	paintSB.setTextSize(7f);

	Paint paintSS = new Paint();
	paintSS.setColor(Color.BLACK);
	paintSS.setTypeface(fn);
	paintSS.setTextSize(6f);

	Paint paintB = new Paint();
	paintB.setColor(Color.LTGRAY);

	// The column widths add up to 545 and are scaled by 560/545 ≈ 1.0275. Each int compound
	// assignment truncates, e.g. cwName 205.5 becomes 205, so the nine columns total 555 and the
	// grid spans x 20 to 575.
	int leheLaius = 560;
	int cellHeight=20;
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

	Double all = 540d+5d;
	Double suhe = leheLaius/all;
	
	cw1 *= suhe;
	cwCode *= suhe;
	cwName *= suhe;
	cwAm *= suhe;
	cwUn *= suhe;
	cwPr *= suhe;
	cwDi *= suhe; 
	cwDpr *= suhe;
	cwSum *= suhe;

	// u is the left text inset inside each cell.
	int u = 3;

	// Each header cell is filled grey first and outlined after, so the border stays visible; text
	// sits 8 points above the cell bottom.
	canvas.drawRect(startX,korgus,startX+cw1,korgus+cellHeight,paintB);
	canvas.drawRect(startX,korgus,startX+cw1,korgus+cellHeight,paint);
	canvas.drawText("Nr.", startX+3,korgus+cellHeight-8, paint2);

	canvas.drawRect(startX+cw1,korgus,startX+cw1+cwCode,korgus+cellHeight,paintB);
	canvas.drawRect(startX+cw1,korgus,startX+cw1+cwCode,korgus+cellHeight,paint);
	canvas.drawText(getParent().getStringR(R.string.ean), startX+cw1+u,korgus+cellHeight-8, paint2);

	canvas.drawRect(startX+cw1+cwCode,korgus,startX+cw1+cwCode+cwName,korgus+cellHeight,paintB);
	canvas.drawRect(startX+cw1+cwCode,korgus,startX+cw1+cwCode+cwName,korgus+cellHeight,paint);
	canvas.drawText(getParent().getStringR(R.string.description), startX+cw1+cwCode+u,korgus+cellHeight-8, paint2);

	canvas.drawRect(startX+cw1+cwCode+cwName,korgus,startX+cw1+cwCode+cwName+cwAm,korgus+cellHeight,paintB);
	canvas.drawRect(startX+cw1+cwCode+cwName,korgus,startX+cw1+cwCode+cwName+cwAm,korgus+cellHeight,paint);
	canvas.drawText(getParent().getStringR(R.string.amount), startX+cw1+cwCode+cwName+u,korgus+cellHeight-8, paint2);

	canvas.drawRect(startX+cw1+cwCode+cwName+cwAm,korgus,startX+cw1+cwCode+cwName+cwAm+cwUn,korgus+cellHeight,paintB);
	canvas.drawRect(startX+cw1+cwCode+cwName+cwAm,korgus,startX+cw1+cwCode+cwName+cwAm+cwUn,korgus+cellHeight,paint);
	canvas.drawText(getParent().getStringR(R.string.unit), startX+cw1+cwCode+cwName+cwAm+u,korgus+cellHeight-8, paint2);

	canvas.drawRect(startX+cw1+cwCode+cwName+cwAm+cwUn,korgus,startX+cw1+cwCode+cwName+cwAm+cwUn+cwPr,korgus+cellHeight,paintB);
	canvas.drawRect(startX+cw1+cwCode+cwName+cwAm+cwUn,korgus,startX+cw1+cwCode+cwName+cwAm+cwUn+cwPr,korgus+cellHeight,paint);
	canvas.drawText(getParent().getStringR(R.string.price)+", "+currency, startX+cw1+cwCode+cwName+cwAm+cwUn+u,korgus+cellHeight-8, paint2);

	canvas.drawRect(startX+cw1+cwCode+cwName+cwAm+cwUn+cwPr,korgus,startX+cw1+cwCode+cwName+cwAm+cwUn+cwPr+cwDi,korgus+cellHeight,paintB);
	canvas.drawRect(startX+cw1+cwCode+cwName+cwAm+cwUn+cwPr,korgus,startX+cw1+cwCode+cwName+cwAm+cwUn+cwPr+cwDi,korgus+cellHeight,paint);
	// Only the first four characters of the discount label are shown, so that string must be at
	// least four characters long.
	canvas.drawText(getParent().getStringR(R.string.discount).substring(0,4)+".%", startX+cw1+cwCode+cwName+cwAm+cwUn+cwPr+u,korgus+cellHeight-8, paint2);

	canvas.drawRect(startX+cw1+cwCode+cwName+cwAm+cwUn+cwPr+cwDi,korgus,startX+cw1+cwCode+cwName+cwAm+cwUn+cwPr+cwDi+cwDpr,korgus+cellHeight,paintB);
	canvas.drawRect(startX+cw1+cwCode+cwName+cwAm+cwUn+cwPr+cwDi,korgus,startX+cw1+cwCode+cwName+cwAm+cwUn+cwPr+cwDi+cwDpr,korgus+cellHeight,paint);
	canvas.drawText("su nuol.", startX+cw1+cwCode+cwName+cwAm+cwUn+cwPr+cwDi+u,korgus+cellHeight-12, paint2);
	canvas.drawText("be PVM, "+currency, startX+cw1+cwCode+cwName+cwAm+cwUn+cwPr+cwDi+u,korgus+cellHeight-4, paint2);

	canvas.drawRect(startX+cw1+cwCode+cwName+cwAm+cwUn+cwPr+cwDi+cwDpr,korgus,startX+cw1+cwCode+cwName+cwAm+cwUn+cwPr+cwDi+cwDpr+cwSum,korgus+cellHeight,paintB);
	canvas.drawRect(startX+cw1+cwCode+cwName+cwAm+cwUn+cwPr+cwDi+cwDpr,korgus,startX+cw1+cwCode+cwName+cwAm+cwUn+cwPr+cwDi+cwDpr+cwSum,korgus+cellHeight,paint);
	canvas.drawText("Suma", startX+cw1+cwCode+cwName+cwAm+cwUn+cwPr+cwDi+cwDpr+u,korgus+cellHeight-12, paint2);
	canvas.drawText("be PVM, "+currency, startX+cw1+cwCode+cwName+cwAm+cwUn+cwPr+cwDi+cwDpr+u,korgus+cellHeight-4, paint2);
	
	// The extra point keeps the first row clear of the header border.
	korgus = korgus+cellHeight+1;

	double totalamount = 0;
	double vatsum = 0;
	for (int i = 0; i < getLines().size(); i++) {
		// A row that would pass the page bottom, or the last row without room below it for the
		// totals and footer (280 points), goes on a new page.
		if (korgus + cellHeight + (i == getLines().size() - 1 ? 280 : 0) > 842) {
			page = nextPage(document, page);
			canvas = page.getCanvas();
			korgus = 20;
		}
		OrderLine ol = (OrderLine) getLines().get(i);
		Product p = getParent().getTooted().get( ol.getProduct() );
		 String disk = "";

		 // The customer discount applies only when usecustdisc is "true" and the customer's
		 // discount is above zero.
		 boolean usex = false;
		 if ("true".equals(getParent().getProperties().getProperty( "usecustdisc")  ))          
		     if( getCust().getDiscount() > 0 )
       		 usex = true;

		 boolean usehigh = false;
		 if ("true".equals(getParent().getProperties().getProperty( "usehigher")  ))
       		 usehigh = true;
       		 
		 // The discount column shows the line's own positive discount. Otherwise, when the
		 // customer discount applies and the line is not -2, that discount is written into the
		 // OrderLine itself, so the price steps below and later reads of the line see it.
		 if( ol.getDiscount() > 0 )
		     disk = Utils.Round((float) ol.getDiscount(),2) +"";
		 else
            if( usex && ol.getDiscount() != -2 ){
		       ol.setDiscount( getCust().getDiscount() );
		       
               disk = Utils.Round((float) getCust().getDiscount(),2) +""; 
            }
			
		// The base price is the product price, replaced by the price list value unless that
		// returns -1.
		double stdhind = p.getPrice();
		double erihind = getParent().getPriceListTypeValue( p, getCust() );
		if( erihind != -1 )stdhind = erihind;
		
        // VAT percent becomes a multiplier, e.g. 21 gives 1.21.
        double vat = 1 + (p.getVat(getCust()) / 100.0);
        
		String vatstr = ((int)p.getVat(getCust()))+""; 
		// Code -2 is not handled here and gives (100 + 2) / 100 = 1.02, but the -2 check further
		// down replaces both prices.
		double disc = ol.getDiscount();
		if (disc == -1)
		    disc = 1;
		else
		    disc = (100 - disc) / 100;
		double amount = round(ol.getAmount(), 3);
		totalamount = round(totalamount + amount,3);
		// In price resolution later steps win: the discounted line price, then the discounted base
		// price if it differs from the line price, then the matrix price, then getPriceValue if
		// lower, then the own-discount rule, then -2. Example: base 10, discount 10, pricerr 8.5
		// gives 9.0, then 8.5, then 9.0 again when neither usehigh nor usex is set.
		double price = round(ol.getPrice() * disc,4);
		// The 0.0001 pushes exact halves upward under nf2's rounding, e.g. 1.125 shows as "1.13";
		// the later overrides drop this bias.
		double priceex = 0.0001 + (ol.getPrice() * disc);
		double pricematr = getParent().getPriceFromMatrix( p, getCust() );
		double pricerr = getParent().getPriceValue( p, getCust(), false, false );

		//hinnad erinevad!!!
		if( stdhind != ol.getPrice() ){
		    price = round(stdhind * disc,4);
			priceex =  (stdhind * disc);
		} 

		if( pricematr != -1  )
		{
			price = pricematr;
			priceex =  pricematr;

		}

		if( pricerr != -1  && pricerr < price )
		{
			price = pricerr;
			priceex =  pricerr;
		}

		if( !usehigh  && ol.getDiscount() > 0 && !usex  )
		{
			price = round((100-ol.getDiscount())/100 * stdhind,4);
			priceex = (stdhind * ((100-ol.getDiscount())/100));
		}
		if (ol.getDiscount() == -2) {
			priceex = 0.002;
			price = 0.002;
		}
		
		// A trailing "(...)" is removed, and the last word is taken as a code and cut from the
		// name. Example: "Milk 1L 4740001 (pack)" gives name "Milk 1L" and code "4740001". A
		// product EAN longer than five characters replaces the code.
		String pname = Utils.filter(p.getName()).trim();
		
		if( pname.endsWith(")") && pname.indexOf("(") > 0)
		    pname = pname.substring(0,pname.lastIndexOf("(")).trim();
		
        String code = pname.lastIndexOf(" ") != -1 ? pname.substring(pname.lastIndexOf(" ")+1) : ""; 
        if(code.length() > 0 && pname.contains( code ))
            pname = pname.substring(0,pname.indexOf( code )).trim();
        
        
		String ean = code;
		if(p != null && p.getEAN() != null && p.getEAN().trim().length() > 5)
	    	ean = p.getEAN();
		
        
        if( ean.trim().length() > 0 && pname.contains( ean ))
            pname = pname.substring(0,pname.indexOf( ean )).trim();

		// Whole quantities print as integers, e.g. 3.0 as "3", and fractional ones through nf3,
		// e.g. 2.5 as "2.50".
		double amoun = Utils.Round((float) ol.getAmount(), 3);
		String kog = nf3.format(amoun) + "";
		if (!getDecim(amoun))
			kog = ((int) amoun) + "";
		System.out.println("jama32 " + pname+"|"+p.getID());

		// Row VAT is rounded per row before summing, so the VAT total is a sum of rounded amounts.
		// Example: 3 × 9.00 = 27.00 and 21% VAT gives 5.67.
		double subtotal = Utils.Round((float) (ol.getAmount() * price), 2);
		total +=  subtotal;
		vatsum += Utils.Round((float) (( vat - 1) * subtotal), 2);		
        
		canvas.drawText((i+1)+".", startX+3,korgus+cellHeight-8, paint2);
		canvas.drawText(ean, startX+cw1+u,korgus+cellHeight-8, paint2);

		canvas.drawText(pname, startX+cw1+cwCode+u,korgus+cellHeight-8, paint2);
		canvas.drawText(kog, startX+cw1+cwCode+cwName+u,korgus+cellHeight-8, paint2);
		canvas.drawText(p.getUnit(), startX+cw1+cwCode+cwName+cwAm+u,korgus+cellHeight-8, paint2);
		// The unit price column shows pricerr when available, otherwise the base price, not the
		// resolved price.
		canvas.drawText(nf3.format(pricerr != -1 ? pricerr : stdhind),  startX+cw1+cwCode+cwName+cwAm+cwUn+u,korgus+cellHeight-8, paint2);
		canvas.drawText(disk,  startX+cw1+cwCode+cwName+cwAm+cwUn+cwPr+u,korgus+cellHeight-8, paint2);
		canvas.drawText(nf2.format(priceex),  startX+cw1+cwCode+cwName+cwAm+cwUn+cwPr+cwDi+u,korgus+cellHeight-8, paint2);
		// The row total repeats the subtotal calculation, so it matches what was added to total.
		canvas.drawText(Utils.addZero(Utils.Round((float) (ol.getAmount() * price),2)+""), startX+cw1+cwCode+cwName+cwAm+cwUn+cwPr+cwDi+cwDpr+u,korgus+cellHeight-8, paint2);
	korgus+=cellHeight;
	// A grey separator runs under each row across x 20 to 580.
	canvas.drawLine(20,korgus,580,korgus,paintB);
	
	}



	korgus += cellHeight-8;
	
	// The VAT row is the sum of the per-line VAT, vatsum. The grand total is written in words as
	// the integer part plus the cents.
	double vats =  Utils.Round((float) vatsum, 2);
	// Example: a grand total of 32.67 gives the words for 32, then "ir 67" and the cents label.
	// getLong drops any minus sign.
	String inwords = Utils.firstToUpperCase(""+NumbersToWordsLIT.convert(getLong(Utils.Round((float)(total+vats),2)), null)
			+ "  ir "+getDeci(Utils.Round(Utils.Round((float)(total+vats+0.001),2),2))+" "+getParent().getStringR(R.string.cents)); 

	Calendar cal = Calendar.getInstance();
	// The payment day is today plus the customer's payment term in days, e.g. term 14 gives the
	// date two weeks ahead.
	cal.add(Calendar.DAY_OF_YEAR, getCust().getPaymTerm());
	String makseviivis =  " ";
	// The optional inv.delay text replaces the single-space default and is drawn only if its
	// trimmed length is over 1.
	if( props.getProperty("inv.delay")!= null && (props.getProperty("inv.delay")).length() >0 )
		makseviivis =  props.getProperty("inv.delay");
	String kuup = Utils.getDateDDpMMpYYYYStr(cal.getTime(), 0);

	canvas.drawRect(370, korgus,460,korgus+cellHeight, paint0);
	canvas.drawText(getParent().getStringR(R.string.sum)+" "+getParent().getStringR(R.string.vatno)+" \u20ac", 380, korgus+cellHeight-8, paintSUM);
	canvas.drawRect(460, korgus,550,korgus+cellHeight, paint0);
	String summ = Utils.addZero(nf2.format(Utils.Round((float) total, 2)));
	int sumOffset = 0;
	// The amount column x depends on string length: "9.50" (4 characters) stays at 470, "27.00"
	// (5) moves to 510, and six or more characters go to 505. The VAT and total rows reuse this
	// offset.
	if(summ.length() > 4)sumOffset = 40;
	if(summ.length() > 5)sumOffset = 35;
	canvas.drawText(summ, 470 + sumOffset, korgus + cellHeight-8, paintSUM);
	korgus+=cellHeight;
	canvas.drawRect(370, korgus,460,korgus+cellHeight, paint0);
	canvas.drawText(getParent().getStringR(R.string.vatdescr) + " (21%)", 380, korgus+cellHeight-8, paintSUM);
	canvas.drawRect(460, korgus,550,korgus+cellHeight, paint0);

	
	canvas.drawText(Utils.addZero(nf2.format(Utils.Round((float)(vats), 2))), 470 + sumOffset, korgus+cellHeight-8, paintSUM);
	korgus+=cellHeight;
	canvas.drawRect(370, korgus,460,korgus+cellHeight, paint0);
	canvas.drawRect(460, korgus,550,korgus+cellHeight, paint0);
	
	canvas.drawText(getParent().getStringR(R.string.total) + " \u20ac", 380, korgus+cellHeight-8, paintSUM);
	
	// The grand total adds 0.001 before rounding to two places, the same bias used for the cents
	// in the words line.
	canvas.drawText(Utils.addZero(nf2.format(Utils.Round((float)(total+vats+0.001), 2))), 470 + sumOffset, korgus+cellHeight-8, paintSUM);
	canvas.drawText(Utils.addZero(nf2.format(Utils.Round((float)(total+vats+0.001), 2))), 470 + sumOffset, korgus+cellHeight-8, paintSUM);

	// The payment day sits at the left, on the same row as the grand total.
	canvas.drawText(Utils.firstToUpperCase(getParent().getStringR(R.string.paymentday))+": "  + kuup, 30, korgus+cellHeight-8, paintP3);
	if( makseviivis.trim().length() > 1){
		korgus+=cellHeight;
		canvas.drawText(Utils.firstToUpperCase(makseviivis), 30, korgus+cellHeight-8, paintP3);
	}
	korgus+=cellHeight;
	canvas.drawText(inwords, 30, korgus+cellHeight-8, paintP3);

	korgus+=cellHeight;
	int i = cellHeight -2;
	korgus += 18;
	
	// The loading places follow in two columns, x 30 and x 300, 18 points per row; the receiving
	// side reuses the buyer address line.
	canvas.drawText(getParent().getStringR(R.string.loadingplacefrom2) + " :", 30, korgus + 18,
			paint3);
	canvas.drawText(getParent().getStringR(R.string.loadingplaceto) + " :", 300, korgus + 18,
			paint3);
	korgus += 18;
	
	canvas.drawText("Sample st. 1 Exampletown",
			30,korgus + 18 , paint3);
	canvas.drawText(reciveraddr, 300, korgus + 18, paint3);
	korgus += 18;
	korgus += 18;
	korgus += 18;

	canvas.drawText(getParent().getStringR(R.string.loadingplacetoY) + " :" + "  " + kuupaev,
			300,korgus + 18, paint3);
	// Two grey lines at x 300 to 500 mark the places for the receiver's date and signature.
	canvas.drawLine(300,korgus + 8, 500,korgus + 8, paintB);
	korgus += 18;
	korgus += 18;
	canvas.drawLine(300,korgus + 8, 500,korgus + 8, paintB);
	canvas.drawText("(vardas, pavard\u0117, pareigos)    "+getParent().getStringR(R.string.invsignature), 300, korgus + 18,
			paint3);

	Paint p2 = new Paint();
	p2.setColor(Color.BLACK);
	p2.setTypeface(fn);
	p2.setTextSize(11);
	// The agent signature prints at the left, starting 18 points below the current baseline.
	drawSignature(signatur, canvas, false, korgus, p2);

		// The page in hand must be finished before writeTo, as PdfDocument requires.
		document.finishPage(page);
		File filePath = new File( getFileNamePDF());
		// A write failure is reported in a toast and thrown on, and the document is closed either
		// way.
		try (FileOutputStream fos = new FileOutputStream(filePath)) {
			document.writeTo(fos);			
		} catch (IOException e) {
		    e.printStackTrace();
		    Toast.makeText(getParent(), "Something wrong: " +e.toString(), Toast.LENGTH_LONG).show();
		    document.close();
		    throw e;
		}
		document.close();
		
	}

	/**
	 * Absolute value truncated to a whole number, e.g. -12.7 gives 12.
	 */
	private long getLong(double res) {
		return (long) (0 > res ? res * -1 : res);
	}

	/**
	 * Returns the digits after the decimal separator of the two-decimal format, e.g. 32.67 gives
	 * "67" and 5.0 gives "00", whether the locale uses a comma or a dot.
	 */
	private String getDeci(double res) {
		String formatted = nf2.format(res);
		if(formatted.indexOf(",") != -1 )
			return formatted.substring(formatted.indexOf(",") + 1);		
		else 
			return formatted.substring(formatted.indexOf(".") + 1);
	}

	/**
	 * True only for a positive fractional part; for -2.5, res - asi is -0.5, so it returns false.
	 */
	private boolean getDecim(double res) {
		int asi = (int) res;
		if (res - asi > 0)
			return true;
		else
			return false;
	}

	/**
	 * Each "|" token prints on its own line at x 30, 18 points apart, starting 18 points below
	 * korgus; every branch draws at the same place.
	 */
	private void drawSignature(String sign, Canvas canvas, boolean ss,
			int korgus, Paint paint) {
		StringTokenizer st = new StringTokenizer(sign, "|");
		int cc = 0;
		int cellHeight = 18;
		while (st.hasMoreTokens()) {
			if (cc == 0) {
				if (ss)
					canvas.drawText(st.nextToken(), 30, korgus+cellHeight, paint);
				else
					canvas.drawText(st.nextToken(), 30, korgus+cellHeight, paint);
			} else
				canvas.drawText(st.nextToken(), 30, korgus+cellHeight, paint);
			korgus+=cellHeight;
			cc++;
		}
	}

	/**
	 * Rounds half up to scale decimals through Math.round, e.g. round(2.34567, 3) gives 2.346.
	 */
	public static double round(double value,double scale) {
		double power= Math.pow(10,scale);
		return (double) Math.round(value * power) / power;
	}

}
