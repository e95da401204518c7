/*
 * Builds an invoice from the order lines held by the Invoice base class in two forms at once: an
 * A4 PDF drawn on an Android PdfDocument canvas, and a jtpl text template written to
 * getFileName(). write() reads options from the parent SalesModule's property sets and draws the
 * seller and buyer header. It then walks getLines() once; for each line it works out the shown
 * price and discount, draws a table row and parses a "main.line" template block, while adding to
 * the total field and a local VAT sum. After the loop come the totals, the amount in words, and
 * the loading and signature blocks; then "main" is parsed and the PDF is written to
 * getFileNamePDF(). addLine separately adds each line's discounted amount to the base total
 * through setTotal.
 */
package ee.velvonor.sm;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.pdf.PdfDocument;
import android.os.Environment;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.NumberFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Properties;
import java.util.StringTokenizer;

import net.sf.jtpl.Template;

/**
 * Renders an invoice twice: as PDF pages drawn on a canvas, and as a text template written to
 * getFileName(). Both are filled from the same loop over the order lines.
 */
public class PDFInvoice extends Invoice {
	
	public static final int ITEM_LENGTH = 32;
	/**
	 * Money format with exactly two fraction digits and no grouping, used for totals and by
	 * getDeci. It follows the default locale, so its decimal separator may be a comma; that is why
	 * getDeci checks for both separators and prices get ',' replaced by '.'.
	 */
	private NumberFormat nf2=NumberFormat.getInstance();
	/**
	 * Up to three fraction digits with no minimum, so 2.5 prints as "2.5"; nf4 allows four and is
	 * chosen for unit prices when pilot.price.deci is 4.
	 */
	private NumberFormat nf3=NumberFormat.getInstance();
	private NumberFormat nf4=NumberFormat.getInstance();	
	/**
	 * Sum of the rounded line subtotals before VAT. write() only adds to it, one subtotal per
	 * order line, and uses it for the totals box, the template sums and the amount in words.
	 */
	public double total=0;
	/**
	 * Inside write()'s line loop a local vat, a multiplier such as 1.2, shadows this field, so the
	 * loop's VAT math never touches it.
	 */
	public double vat=0;
	
	/**
	 * Passes the sales module, both serial numbers and the customer to Invoice, then configures
	 * the three number formats before any line is added or written.
	 */
	public PDFInvoice(SalesModule sm, int serial, int serial2, Customer cust) {
		super(sm,serial,serial2,cust);
		nf2.setMaximumFractionDigits(2);
		nf2.setMinimumFractionDigits(2);
		nf2.setGroupingUsed(false);
		nf3.setMaximumFractionDigits(3);						
		nf3.setGroupingUsed(false);						
		nf4.setMaximumFractionDigits(4);						
		nf4.setGroupingUsed(false);						
	}

	
	/**
	 * Appends the line and adds amount × price × factor to the base total. A discount of -1 means
	 * factor 1; -2 means factor 0, so the line adds nothing; any other value is a percentage.
	 * Discount 15 gives (100 - 15) / 100 = 0.85, so 4 units at 2.50 add 8.50.
	 */
	@Override
	public void addLine(final OrderLine ol) {
		this.getLines().addElement(ol);		
		double disc=ol.getDiscount();
		if(disc==-1){			
			disc=1;
		}
		else if(disc==-2) disc=0;
		else {
			disc=(100-disc)/100;
		}
		setTotal(getTotal()+ol.getAmount() * ol.getPrice() * disc);
	}
	
	/**
	 * Maps null and the literal text "null" to an empty string, so missing property or customer
	 * values are drawn and assigned as nothing rather than as "null"; any other text passes
	 * unchanged.
	 */
	private String getValue(String asi){
		if(asi==null)
			asi="";
		else
			if(asi.equals("null")) asi="";
		return asi; 
	}


	/**
	 * Builds both outputs in one pass, and the template text is written before the PDF. An
	 * IOException while writing the PDF shows a toast on the parent and is rethrown; the document
	 * is closed in every case.
	 */
	@Override
	public void write() throws IOException {
        PdfDocument.Page page;
        Paint paintSUM =null;

        // Both faces come from the app's assets. fn is the regular face used by most paints; fb is
        // the bold face, used for the column labels, the bold line values and the signature.
        Typeface fn = Typeface.createFromAsset(getParent().getAssets(), "sansregu.otf");
        Typeface fb = Typeface.createFromAsset(getParent().getAssets(), "sansbold.otf");

        String nr = "";
		if (getParent().isUseStdNumeration()) nr = "" + getSerial();
        else nr = "" + getSerial2();
		// The padding depends on pikkus, the digit count plus the optional docnumberlen property,
		// and pads to six characters only when pikkus is 1 to 5. Serial 42 with no property gives
		// pikkus 2 and "000042"; with docnumberlen 1 it gives pikkus 3 and "00042". Any other
		// pikkus leaves the number unpadded, and a non-numeric docnumberlen throws
		// NumberFormatException.
		int pikkus = nr.length();
		String lm = getParent().getProperties().getProperty("docnumberlen");
		if(lm!=null) {
			pikkus += Integer.parseInt(lm);
		}
		if (pikkus == 1) nr = "00000" + nr;
		if (pikkus == 2) nr = "0000" + nr;
		if (pikkus == 3) nr = "000" + nr;
		if (pikkus == 4) nr = "00" + nr;
		if (pikkus == 5) nr = "0" + nr;
		
		// The prefix follows the same numeration switch as the serial, so dokNR is prefix plus
		// padded number; it appears in the header and in the template's invoice title.
		String num = getParent().isUseStdNumeration() ? getParent().getLisandSerial():getParent().getLisandSerial2();
		String dokNR = num + nr;
		// Several property sets are read. props, loaded here, holds the seller's inv.* texts;
		// getParent().props maps the agent code to a name; mjProps gives own.email, car, nodriver
		// and pilot.price.deci; getProperties() gives the template and discount switches.
		Properties props=getParent().loader.loadPropsFileInv();
		// The agent name falls back to getAgentname() when the agent code has no entry. It goes
		// into the signature and, under usetemplate2, into carinfo.
		String agname=getParent().props.getProperty(getParent().getAgent());
		if (agname==null)	agname=getParent().getAgentname();
		
        // The signature is a '|'-separated list: the contact label, the agent name and, only when
        // own.email is set, an e-mail line. drawSignature later draws one token per line, and the
        // non-usetemplate2 template receives the string as it is.
        String signatur = getParent().getStringR(R.string.contactperson) +"|";        
		signatur+=agname+"|";
		if(getParent().mjProps.getProperty("own.email")!=null)
		signatur+=getParent().getStringR(R.string.personemail)+" : "+getParent().mjProps.getProperty("own.email")+"|";		
		// When the parent's e-mail contains "examplecustomer", the signature is emptied, so
		// drawSignature draws nothing; the same check later appends the agent name to the driver
		// line.
		if(getParent().getEmail().indexOf("examplecustomer")!=-1) signatur="";
		Calendar c=Calendar.getInstance();
	    c.set(Calendar.YEAR, 2014);
	    c.set(Calendar.MONTH, Calendar.DECEMBER);
	    c.set(Calendar.DATE, 31);
	    // Language "estonian" or "et" switches kuupaev to the day-first date format and sets
	    // estonia. That flag later blanks the template's loading-place fields, skips drawing the
	    // loading addresses and picks the Estonian receiver fields. valuuta is the euro sign for
	    // every language.
	    boolean estonia = false;
	    String valuuta = "€";
	    String kuupaev = Utils.getDateStringYYYYmMMmDD(new Date()); 

		if(getParent().lang.equals("estonian") || getParent().lang.equals("et") ) {
			kuupaev = Utils.getDateDDpMMpYYYYStr(new Date(),0);
            estonia = true;
	    }

		// Each logo is looked for in appDir first, and otherwise taken from appDir/mobile without
		// a further check. A missing file makes BitmapFactory.decodeFile return null, so no logo
		// is drawn. logo2 only reaches the usetemplate2 template.
		String logo = getParent().appDir+"/ownlogo.jpg";
        if(!new File(getParent().appDir+"/ownlogo.jpg").exists()) logo = getParent().appDir+"/mobile/ownlogo.jpg";
		
		String logo2 = getParent().appDir+"/ownlogo2.png";
		if(!new File(getParent().appDir+"/ownlogo2.png").exists()) logo2 = getParent().appDir+"/mobile/ownlogo2.png";

		if("true".equals(getParent().mjProps.getProperty("invoice.logo.sixnine"))) {
		}
		
		if("true".equals(getParent().mjProps.getProperty("inv.style.land"))){
		}
			
			// ### Create PdfDocument instance
			PdfDocument document = new PdfDocument();

			// ### Create PDF page (A4)
			int screenWidth = 595;
			// A4 in PDF points (1/72 inch) is 595 × 842; the same height bounds the page-break
			// test in the line loop.
			int screenHeight = 842;
			PdfDocument.PageInfo pageInfo = new PdfDocument.PageInfo.Builder(screenWidth, screenHeight, 1).create();
			// ### Create empty page
			page = document.startPage(pageInfo);
			// ### Create canvas

			Canvas canvas = page.getCanvas();
		// Without a logo, h and w stay 70, so the header text sits as if a 70 × 70 logo were
		// there. The invoice number is drawn at x = w + 30 and the date at x = w + 60.
		int h=70;
		int w=70;
        Bitmap bitLogo = BitmapFactory.decodeFile(logo);
        if (bitLogo != null) {
            // The logo is scaled to a height of about 70 and keeps its aspect ratio. A bitmap 140
            // high and 280 wide gives coef 2, so a 140 × 70 image is drawn at (10, 10) and the
            // invoice number starts at x = 170.
            h = bitLogo.getHeight();
            w = bitLogo.getWidth();
            // scale the logo to a height of 70
            double coef = (bitLogo.getHeight() / 70.0);
            h = (int) (h / coef) ;
            w = (int) (w / coef);
            Bitmap scaled = Bitmap.createScaledBitmap(bitLogo, w, h, true);
            canvas.drawBitmap(scaled, 10, 10, null);
        }

        // korgus is the running text baseline in points from the page top, and every block below
        // adds to it. It starts 30 points under the logo height, so at about 100.
        int korgus=h+30;

        // Standard numeration labels the document as an invoice; the other numeration labels it as
        // an order.
        String dPaisNR="";
        if (getParent().isUseStdNumeration()) dPaisNR = getParent().getStringR(R.string.invoicenr) + " " + dokNR;
        else dPaisNR = getParent().getStringR(R.string.orderstr)  + " " + dokNR;


		Paint paintP1 = new Paint();
		paintP1.setColor(Color.BLACK);
		paintP1.setTypeface(fn);
		paintP1.setTextSize(20.0f);
		canvas.drawText(dPaisNR, w+30, 44, paintP1);

        String dokDate = getParent().getStringR(R.string.date) + ": "+kuupaev;
		Paint paintP2 = new Paint();
		paintP2.setColor(Color.BLACK);
		paintP2.setTypeface(fn);
		paintP2.setTextSize(14.0f);
		canvas.drawText(dokDate, w+60, 66, paintP2);

		String receiver = Utils.firstToUpperCase(getParent().getStringR(R.string.payer));
		String seller = Utils.firstToUpperCase(getParent().getStringR(R.string.seller));

		Paint paintP3 = new Paint();
		paintP3.setColor(Color.BLACK);
		paintP3.setTypeface(fb);
		paintP3.setTextSize(12.0f);

        // The seller, the own company from props, fills the left column from x = 20 to 35. The
        // payer fills the right column from about x = 280 to 295, and each row shares one
        // baseline, 17 points below the previous.
        canvas.drawText(receiver, 465 - 185, korgus, paintP3);
        canvas.drawText(seller, 200 - 180, korgus, paintP3);

		korgus = korgus + 17;
        String owncompanyname = getValue(props.getProperty("inv.owncompanyname"));
		
		paintP3.setTextSize(11.0f);
		paintP3.setTypeface(fn);
		canvas.drawText(owncompanyname, 30, korgus, paintP3);
		
		// The customer name is shortened to fit the right column. Text over 47 characters is cut
		// at its last space, and cut again at that part's last space if it is still over 47; where
		// there is no space the cut falls at 47. The dropped tail is not drawn. Example: a
		// 60-character name with spaces at 30 and 55 is cut to 55 characters, then to 30.
		String reciver = getValue(Utils.remText(getCust().getName(),""+getCust().getAddress())).trim();
			if(reciver.length()>47) {
            int li=reciver.lastIndexOf(" ");
            if(li==-1) li=47;
            String rn=reciver.substring(0,li);
                if(rn.length()>47) {
                    li=rn.lastIndexOf(" ");
                    if(li==-1) li=47;
                    rn=rn.substring(0,li);
                }
            canvas.drawText(rn, 465 - 175, korgus, paintP3);
            
        } else canvas.drawText(reciver, 465 - 175, korgus, paintP3);

		paintP3.setTypeface(fn);
        korgus = korgus + 17;
		paintP3.setTextSize(10.0f);
		
            // Each own-company row at x = 35 is paired with a customer row at x = 295 on the same
            // baseline. The customer address shown here comes from getJuridics(), with '_' turned
            // into spaces.
            String owncompanyaddr = getValue(props.getProperty("inv.owncompanyaddr"));
			canvas.drawText(owncompanyaddr, 35, korgus, paintP3);
		
     			String reciveraddr = getParent().getStringR(R.string.address) + ": "+getValue(getCust().getJuridics().replaceAll("_"," "));
            	canvas.drawText(reciveraddr, 300-5,   korgus, paintP3);            	
       		
        korgus = korgus + 17;
        String owncompanyregno = getValue(props.getProperty("inv.owncompanyregno"));
        canvas.drawText(owncompanyregno, 35, korgus, paintP3);

       			String reciverregno = getParent().getStringR(R.string.regno) + ": "+getValue(getCust().getRegno());
            	canvas.drawText(reciverregno, 300-5, korgus, paintP3);
        	
        	
        korgus = korgus + 17;
        String owncompanyvat = getValue(props.getProperty("inv.owncompanyvat"));
        	
        canvas.drawText(owncompanyvat, 35, korgus, paintP3);

       			String recivervat = getParent().getStringR(R.string.vatcode) + ": "+getValue(getCust().getVatNr());
            	canvas.drawText(recivervat, 300-5, korgus, paintP3);
        	
        korgus = korgus + 17;
                String owncompanydata = getValue(props.getProperty("inv.owncompanydata"));
        canvas.drawText(owncompanydata, 35, korgus, paintP3);
                	
        korgus = korgus +17;
                String owncompanybank = getValue(props.getProperty("inv.owncompanybank"));
               	// '|' separators in the bank text become spaces so it prints as one line.
               	owncompanybank=owncompanybank.replace('|',' ');
               	canvas.drawText(owncompanybank, 35, korgus, paintP3);

				korgus = korgus + 5;
		// paint draws black cell borders and paint0 light-gray borders for the usetemplate2 rows.
		// paintB fills with light gray, so each header cell draws its fill first and the border
		// over it.
		Paint paint = new Paint();
		paint.setColor(Color.BLACK);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(1);
		Paint paint0 = new Paint();
		paint0.setColor(Color.LTGRAY);
			paint0.setStyle(Paint.Style.STROKE);
			paint0.setStrokeWidth(1);

			Paint paint2 = new Paint();
		paint2.setColor(Color.BLACK);
		paint2.setTypeface(fn);
		paint2.setTextSize(8.0f);

			paintSUM = new Paint();
		paintSUM.setColor(Color.BLACK);
		paintSUM.setTypeface(fn);
		paintSUM.setTextSize(10.0f);

			Paint paint3 = new Paint();
		paint3.setColor(Color.BLACK);
		paint3.setTypeface(fn);
		paint3.setTextSize(9.0f);


			// The 7-point paints carry the usetemplate2 row text, bold for the discounted price
			// and the sum; the 6-point paint draws the second line of a long name.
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
            int cwVat = 50;
            int cwVat2 =50;

			// Each width is stretched by suhe = 560 / 545, about 1.0275, and then truncated: 25
			// stays 25, 65 becomes 66, 200 becomes 205 and 50 becomes 51. The nine drawn columns
			// then run from x = 20 to 575, inside the 595-point page.
			Double all = (double) 545;
			Double suhe = leheLaius/all;
			System.out.println("suhe " + suhe);
			cw1 = (int) (cw1 * suhe);
			cwCode = (int)(cwCode * suhe);
			cwName = (int)(cwName * suhe);
			cwAm = (int)(cwAm * suhe);
			cwUn = (int)(cwUn * suhe);
			cwPr = (int)(cwPr * suhe);
			cwDi = (int)(cwDi * suhe);
			cwDpr = (int)(cwDpr * suhe);
			cwSum = (int)(cwSum * suhe);
			cwVat = (int)(cwVat * suhe);
			cwVat2 = (int)(cwVat2 * suhe);

            // Rows are 20 points tall, with text baselines 8 points above the row bottom; u is the
            // left text padding inside a cell.
            int lineH = 20;
			int u=3;

			// table header
			int c1 = startX+cw1;
			// c1 to c9 are the running right edges of the columns. The row code reuses them, so a
			// width change here also moves the row cells and their text.
			canvas.drawRect(startX, korgus, c1, korgus + lineH, paintB);
			canvas.drawRect(startX, korgus, c1, korgus + lineH, paint);
			canvas.drawText("Nr.", 23, korgus + lineH - 8, paint2);

			int c2 = c1+cwCode;
			canvas.drawRect(c1, korgus, c2, korgus + lineH, paintB);
			canvas.drawRect(c1, korgus, c2, korgus + lineH, paint);
			canvas.drawText(getParent().getStringR(R.string.prodcode), c1 + u, korgus + lineH - 8, paint2);

			int c3 = c2+cwName;
			canvas.drawRect(c2, korgus, c3, korgus + lineH, paintB);
			canvas.drawRect(c2, korgus, c3, korgus + lineH, paint);
			canvas.drawText(getParent().getStringR(R.string.description), c2 + u, korgus + lineH - 8, paint2);

			int c4 = c3+cwAm;
			canvas.drawRect(c3, korgus, c4, korgus + lineH, paintB);
			canvas.drawRect(c3, korgus, c4, korgus + lineH, paint);
			canvas.drawText(getParent().getStringR(R.string.amount), c3 + u, korgus + lineH - 8, paint2);

			int c5 = c4+cwUn;
			canvas.drawRect(c4, korgus, c5, korgus + lineH, paintB);
			canvas.drawRect(c4, korgus, c5, korgus + lineH, paint);
			// The unit and discount labels take the first four characters of the localized
			// strings, so those strings must be at least four characters long or substring throws.
			canvas.drawText(getParent().getStringR(R.string.unit).substring(0,4), c4 + u, korgus + lineH - 8, paint2);

			int c6 = c5+cwPr;
			canvas.drawRect(c5, korgus, c6, korgus + lineH, paintB);
			canvas.drawRect(c5, korgus, c6, korgus + lineH, paint);
			canvas.drawText(getParent().getStringR(R.string.price)+", "+valuuta, c5 + u, korgus + lineH - 8, paint2);

			int c7 = c6+cwDi;
			canvas.drawRect(c6, korgus, c7, korgus + lineH, paintB);
			canvas.drawRect(c6, korgus, c7, korgus + lineH, paint);
			canvas.drawText(getParent().getStringR(R.string.discount).substring(0,4)+".%", c6 + u, korgus + lineH - 8, paint2);

			int c8 = c7+cwDpr;
			canvas.drawRect(c7, korgus, c8, korgus + lineH, paintB);
			canvas.drawRect(c7, korgus, c8, korgus + lineH, paint);
			canvas.drawText(getParent().getStringR(R.string.alega)+", "+valuuta, c7 + u, korgus + lineH - 8, paint2);

			int c9 = c8+cwSum;
			canvas.drawRect(c8, korgus, c9, korgus + lineH, paintB);
			canvas.drawRect(c8, korgus, c9, korgus + lineH, paint);
			canvas.drawText(getParent().getStringR(R.string.sum)+", "+valuuta, c8 + u, korgus + lineH - 8, paint2);



			korgus = korgus + lineH + 1;

			// Running sums for the loop: totalamount holds the quantities rounded to three places,
			// vatsum each line's VAT rounded to cents, and casesTot the case counts. vatper ends
			// up holding the last line's VAT rate, which labels the single VAT row of the totals.
			double totalamount = 0.0;
			double vatsum = 0.0;
			double casesTot = 0.0;
			String vatper = "";

			// The template defaults to templateinv.tmpl. With usetemplate2 it is templinv2.tmpl
			// for standard numeration and templinv5.tmpl otherwise. The row layout in the loop and
			// the totals assignments follow the same usetemplate2 switch.
			Template temp= new Template(new File(getParent().appDir+"/mobile/temp/templateinv.tmpl" ));
			if("true".equals(getParent().getProperties().getProperty("usetemplate2"))) temp= new Template(new File(getParent().appDir+"/mobile/temp/"+(getParent().isUseStdNumeration() ? "templinv2.tmpl" : "templinv5.tmpl")));
			for(int i=0;i< getLines().size() ;i++) {
				// A row that would pass the page bottom, or the last row without room below it for
				// the totals and footer (280 points), goes on a new page.
				if(korgus + lineH + (i == getLines().size() - 1 ? 280 : 0) > screenHeight) {
					// On a break, nextPage supplies the page to draw on, and rows continue 20
					// points from its top; the table header is not repeated.
					page = nextPage(document, page);
					canvas = page.getCanvas();
					korgus = 20;
				}
				final OrderLine ol = (OrderLine) this.getLines().get(i);
				// The product for the line's code has to exist; a missing one leaves p null, and
				// the first use of p throws NullPointerException.
				Product p = getParent().getTooted().get(ol.getProduct());

				String disk="";
				boolean usex=false;
				if(("true".equals(getParent().getProperties().getProperty("usecustdisc"))) && (getCust().getDiscount()>0) )  usex=true;
				boolean usehigh=false;
				if("true".equals(getParent().getProperties().getProperty("usehigher"))) usehigh=true;
				if(ol.getDiscount()>0) disk=""+Utils.Round((float)ol.getDiscount(), 2);
				else if(usex && ol.getDiscount()!=-2) {
					// With usecustdisc on and a positive customer discount, a line with no
					// positive discount of its own takes the customer discount, unless it is
					// marked -2; a line marked -1 is overwritten too. The value is written into
					// the OrderLine, so every later read of ol.getDiscount() sees it.
					ol.setDiscount(getCust().getDiscount());
					disk=""+Utils.Round((float)getCust().getDiscount(), 2);
				}
				
				// The base price is the product price unless the customer's price list gives one.
				// -1 means "no value" here and for the two price lookups below.
				double stdhind=p.getPrice();

				double erihind=getParent().getPriceListTypeValue(p, getCust());
				if(erihind!=-1)  stdhind=erihind;
										
				// vat is a multiplier: a 20 % rate gives 1.20, and vatper is "20" after truncation
				// to int.
				double vat = 1.0+(p.getVat(getCust()) / 100.0);
                vatper = "" + (int) p.getVat(getCust());

				// -1 means no discount (factor 1); other values are percentages. Unlike in
				// addLine, -2 is not special here and yields 1.02, but the -2 check further down
				// replaces the price anyway.
				double disc=ol.getDiscount();
				if(disc==-1){			
					disc=1;
				}
				else {
					disc=(100-disc)/100;
				}
				
				// amount only feeds totalamount; the drawn quantity is formatted separately below.
				double amount = round(ol.getAmount(),3);			

				totalamount = round(totalamount + amount, 3);

				// price is the ordered price after discount, rounded to four places. priceex keeps
				// the unrounded value plus 0.0001 and replaces price in the template when
				// inv.usepureprice is true.
				double price=round(ol.getPrice() * disc,4);				
				double priceex=(ol.getPrice() * disc)+0.0001;
				
				// Two more customer prices: pricematr from the price matrix and pricerr from
				// getPriceValue; each is -1 when absent.
				double pricematr=getParent().getPriceFromMatrix(p,getCust());
				double pricerr=getParent().getPriceValue(p,getCust(),false,false);				
								
					// Precedence: a base price that differs from the ordered price replaces it,
					// still discounted. A matrix price then replaces that outright, and a
					// getPriceValue price wins only if it is lower. Example: base 10, ordered 10,
					// discount 10, no matrix, pricerr 8.5 gives price 9.0, then 8.5.
					if(stdhind!=ol.getPrice()) {
						price=round(stdhind*disc,4);			
						priceex=stdhind*disc;
					}
					if (pricematr!=-1){ 
						price=pricematr;
						priceex=pricematr;
					}					
					if ((pricerr!=-1) && (pricerr<price)){ 
						price=pricerr;
						priceex=pricerr;
					}
				
				// Unless usehigher is on, a line's own positive discount, when not taken from the
				// customer, is applied to the base price again, discarding the matrix and
				// getPriceValue results. In the example above, price goes back to 9.0; with
				// usehigher it stays 8.5.
				if ((!usehigh) && (ol.getDiscount()>0) && (!usex)){
					price=round((100-ol.getDiscount())/100 * stdhind,4);
					priceex=stdhind*((100-ol.getDiscount())/100);
				}

				
				// A line marked -2 gets 0.002 for both price values, whatever was found above.
				if(ol.getDiscount()==-2){
					priceex=0.002;
					price=0.002;

				}
				
				String ean=p.getEAN(); if(ean==null) ean = "";

				String partii = p.getPartii();
				if(partii==null) partii="";
				
				// Quantities print with up to three decimals, and whole values as integers: 2.0
				// prints "2", and 1.25 prints "1.25".
				double amoun = Utils.Round((float)ol.getAmount(),3);
				String kog = ""+ nf3.format(amoun);
				if(!getDecim(amoun)) {
                    kog=""+((int)amoun);
                }

				String kogK = "";
				// The case count is quantity divided by units per case, rounded to one place, and
				// is kept only when a case holds more than one unit. 30 units at 12 per case give
				// 2.5, printed "2.5" and added to casesTot.
				double amounK = Utils.Round((float) (ol.getAmount() / p.getInCases()), 1);
				if(p.getInCases() > 1) {
					kogK = "" + nf3.format(amounK);
					if (!getDecim(amounK)) {
						kogK = "" + ((int) amounK);
					}

					casesTot += amounK;
				}

				// usetemplate2 layout: a light-gray grid, small fonts and values based on pr. The
				// else branch draws the header-style grid and fills the full set of product keys
				// in the template.
				if("true".equals(getParent().getProperties().getProperty("usetemplate2"))){
					// The shown discount is the line's own percentage as an integer unless a
					// matrix price exists; then it is worked back from the base price, using the
					// lower of price and the matrix price. Base 10, price 8.5 and matrix 9 give (1
					// - 0.85) × 100 = 15. The 0.000001 keeps a result such as 14.9999999 from
					// truncating to 14.
					if ((ol.getDiscount() > 0) && (pricematr==-1)) disk="" + (int)ol.getDiscount();
					else {
						if (pricematr!=-1) {
							if(pricematr>=price){
								disk="" + (int) ((1.0-price/stdhind)*100+0.000001);
							}
							else {
								disk="" + (int) ((1.0-pricematr/stdhind)*100+0.000001);
							}
						}
					}
					if(disk.equals("")) disk=" ";

					ean=p.getEAN(); if(ean==null) ean = "";

					// pr is price plus 0.000001, rounded by Utils.Round to two places, or to
					// pilot.price.deci places when that property is set. A non-numeric value of
					// that property is ignored by the empty catch, so two places stay.
					double pr = Utils.Round((float)(price+0.000001),2);
                    if (getParent().mjProps.getProperty("pilot.price.deci") !=null){
                        try {
                            int decimals=Integer.parseInt(getParent().mjProps.getProperty("pilot.price.deci"));
                            pr=Utils.Round((float)(price+0.000001),decimals);
                        }
                        catch (Exception ex) {			
                        }
                    }

                    String sert="";
                    // The product licence, if any, goes to the template as serT.
                    if(p.licence!=null) sert=p.licence;

                    canvas.drawText((i+1)+".", 28, korgus+lineH - 8, paintS);
                    canvas.drawRect(startX, korgus, c1, korgus + lineH, paint0);
                    canvas.drawText(ean.replace('.',' ').replace('*',' ').trim(), c1+ u, korgus + lineH - 8, paintS);
                    canvas.drawRect(c1, korgus, c2, korgus + lineH, paint0);
                    // A trailing "(...)" is dropped, and the batch is appended after a space. A
                    // name of 50 or more characters is split: the first line ends at the last
                    // space (moved back once more if still over 50) and is drawn 5 points higher,
                    // and the rest follows in 6-point text. Example: 70 characters with spaces at
                    // 40 and 60 give 40 characters above and 29 below. A name that long needs a
                    // space, since lastIndexOf returning -1 makes substring throw.
                    String name = Utils.filter(p.getName());
                    // Strips a trailing "(...)" part from the name when it has a '('.
                    if (name.trim().endsWith(")") && name.lastIndexOf("(")!=-1) name = name.substring(0,name.lastIndexOf("(")).trim();
                    name = name + " " + partii;
                    name = name.trim();
                    if(name.length()<50) canvas.drawText(name, c2+ u, korgus + lineH - 8, paintS);
                    else {
                        int li=name.lastIndexOf(" ");
                        String name0=name.substring(0,li);
                        if(name0.length()>50) {
                            li=name0.lastIndexOf(" ");
                            name0=name0.substring(0,li);
                        }
                        String name1=name.substring(li+1);
                        canvas.drawText(name0, c2+ u, korgus + lineH - 8-5, paintS);
                        canvas.drawText(name1, c2+ u, korgus + lineH - 3, paintSS);
                    }
                    canvas.drawRect(c2, korgus, c3, korgus + lineH, paint0);
                    canvas.drawText(kog,  c3+16, korgus + lineH - 8, paint3);
                    canvas.drawRect(c3, korgus, c4, korgus + lineH, paint0);
                    canvas.drawText(p.getUnit(), c4+16, korgus + lineH - 8, paintS);
                    canvas.drawRect(c4, korgus, c5, korgus + lineH, paint0);

                    temp.assign("ean",ean.replace('.',' ').replace('*',' ').trim());
                    temp.assign("serT",sert);
                    temp.assign("productAmount",kog);
                    temp.assign("productAmountCase",kogK);

                    // Only standard numeration draws and assigns the price, discount,
                    // discounted-price and line-sum cells. Under the other numeration those cells
                    // get neither text nor borders, but the subtotal below still counts.
                    if ((getParent().isUseStdNumeration())){
                        // The unit price shown is the higher of the base price and pr.
                        if(stdhind<pr) {
                            temp.assign("productPrice",Utils.addZero2(""+pr));
                            canvas.drawText(Utils.addZero2(""+pr)+"", c5+16, korgus + lineH - 8, paintS);
                            canvas.drawRect(c5, korgus, c6, korgus + lineH, paint0);
                        }
                        else {
                            temp.assign("productPrice",Utils.addZero2(""+stdhind));
                            canvas.drawRect(c5, korgus, c6, korgus + lineH, paint0);
                            canvas.drawText(Utils.addZero2(""+stdhind)+"", c5+16, korgus + lineH - 8, paintS);
                        }

                        temp.assign("productDiscount",disk);
                        canvas.drawText(disk, c6+16, korgus + lineH - 8, paintS);
                        canvas.drawRect(c6, korgus, c7, korgus + lineH, paint0);
                        canvas.drawRect(c7, korgus, c8, korgus + lineH, paint0);
                        canvas.drawRect(c8, korgus, c9, korgus + lineH, paint0);

                        // A -2 line prints fixed values, 0.001 as the discounted price and 0.01 as
                        // the sum, and its subtotal below is 0.01.
                        if (ol.getDiscount()==-2) {
                            temp.assign("productDiscountPrice",Utils.addZero4(""+Utils.Round((float)0.001,4)));
                            canvas.drawText(Utils.addZero4(""+Utils.Round((float)0.001,4)), c7+16, korgus + lineH - 8, paintSB);
                            temp.assign("productLineSum",Utils.addZero(""+Utils.Round((float)0.01,2)));
                            canvas.drawText(Utils.addZero(""+Utils.Round((float)0.01,2)), c8+16, korgus + lineH - 8, paintSB);
                        }
                        else {
                            // The discounted-price format follows pilot.price.deci when it is 3 or
                            // 4 and stays at two places otherwise; the comma-to-dot replace below
                            // gives a dot separator in every locale.
                            NumberFormat priceFormat=null;
                            priceFormat = nf2;
                            if (getParent().mjProps.getProperty("pilot.price.deci") !=null){
                                try	{
                                    int decimals=Integer.parseInt(getParent().mjProps.getProperty("pilot.price.deci"));
                                    if(decimals==3) priceFormat = nf3;
                                    if(decimals==4) priceFormat = nf4;
                                }
                                catch (Exception ex) {
                                    priceFormat = nf2;
                                }
                            }

                            temp.assign("productDiscountPrice",priceFormat.format(pr).replace(',','.'));
                            // The line sum is quantity × pr, rounded to cents.
                            temp.assign("productLineSum",Utils.addZero(""+Utils.Round((float)(ol.getAmount() * pr),2)));
                            canvas.drawText(priceFormat.format(pr).replace(',','.'), c7+16, korgus + lineH - 8, paintSB);
                            canvas.drawText(Utils.addZero(""+Utils.Round((float)(ol.getAmount() * pr),2)), c8+16, korgus + lineH - 8, paintSB);
                        }
                    }
                    // Totals add the same rounded line sums that are printed. 3 units at 4.17 give
                    // 12.51; at 20 % the line's VAT is 2.502, which adds 2.50 to vatsum once
                    // rounded to two places. Because VAT is summed per rounded line, it can differ
                    // by cents from VAT computed on the total.
                    double subtotal = 0;
                    if (ol.getDiscount()==-2) subtotal = round(0.01,2); else subtotal = Utils.Round((float)(ol.getAmount() * pr),2);

                    total += subtotal;
                    vatsum += Utils.Round((float)((vat-1.0) * subtotal),2);
                    System.out.println("asjad "+total+" "+subtotal);
                } else {
                    // Other layout: black-bordered cells with gray fills, and the line's product
                    // code instead of the EAN. Prices come from price directly, and the template's
                    // product, price and per-line VAT keys are filled.
                    canvas.drawRect(startX, korgus, c1, korgus + lineH, paint);
                    canvas.drawText((i+1)+".", 23, korgus + lineH - 8, paint2);
                    canvas.drawText(ol.getProduct(), c1+ u, korgus + lineH - 8, paint2);
                    canvas.drawRect(c2, korgus, c3, korgus + lineH, paintB);
                    canvas.drawRect(c2, korgus, c3, korgus + lineH, paint);
                    canvas.drawText(Utils.filter(p.getName()), c2 + u, korgus + lineH - 8, paint2);
                    canvas.drawRect(c3, korgus, c4, korgus + lineH, paintB);
                    canvas.drawRect(c3, korgus, c4, korgus + lineH, paint);
                    canvas.drawText(kog, c3 + u, korgus + lineH - 8, paint2);
                    canvas.drawRect(c4, korgus, c5, korgus + lineH, paintB);
                    canvas.drawRect(c4, korgus, c5, korgus + lineH, paint);
                    canvas.drawText(p.getUnit(), c4 + u, korgus + lineH - 8, paint2);
                    canvas.drawRect(c5, korgus, c6, korgus + lineH, paintB);
                    canvas.drawRect(c5, korgus, c6, korgus + lineH, paint);
                    // As in the other layout, the shown unit price is the higher of the base price
                    // and the discounted price.
                    canvas.drawText(Utils.addZero(""+(stdhind<price ? price : stdhind)), c5 + u, korgus + lineH - 8, paint2);
                    canvas.drawRect(c6, korgus, c7, korgus + lineH, paintB);
                    canvas.drawRect(c6, korgus, c7, korgus + lineH, paint);
                    canvas.drawText(disk, c6 + u, korgus + lineH - 8, paint2);
                    canvas.drawRect(c7, korgus, c8, korgus + lineH, paintB);
                    canvas.drawRect(c7, korgus, c8, korgus + lineH, paint);
                    canvas.drawText(Utils.addZero4(""+Utils.Round((float)price,4)), c7 + u, korgus + lineH - 8, paint2);
                    canvas.drawRect(c8, korgus, c9, korgus + lineH, paintB);
                    canvas.drawRect(c8, korgus, c9, korgus + lineH, paint);
                    canvas.drawText(Utils.addZero(""+Utils.Round((float)(ol.getAmount() * price),2)), c8 + u, korgus + lineH - 8, paint2);

                    // With usetemplate6 the template's product code is just the EAN. Otherwise it
                    // is the product code followed by the EAN, and the EAN is also assigned on its
                    // own.
                    if (!("true".equals(getParent().getProperties().getProperty("usetemplate6")))){
                        temp.assign("productCode", ol.getProduct()+ean);
                        temp.assign("ean", ean);
                    }
                    else temp.assign("productCode", ean);

                    // Here the trailing "(...)" is removed only when '(' is not the first
                    // character, and the batch is appended with no space between.
                    String pname = Utils.filter(p.getName()).trim();

                    if (pname.endsWith(")")) {
                        if(pname.indexOf("(")>0) pname = pname.substring(0,pname.lastIndexOf("(")).trim();
                    }

                    temp.assign("productName",pname+partii);
                    temp.assign("productUnit",p.getUnit());
                    temp.assign("productAmount",kog);
                    if(stdhind<price) temp.assign("productPrice",Utils.addZero(""+price));
                    else  temp.assign("productPrice",Utils.addZero(""+stdhind));
				    // This switch comes after the row is drawn. The PDF keeps the rounded price,
				    // while the template values and the subtotal below use the unrounded priceex.
				    if("true".equals(props.getProperty("inv.usepureprice"))) price=priceex;
                    temp.assign("productDiscount",disk);
                    temp.assign("productDiscountPrice",Utils.addZero4(""+Utils.Round((float)price,4)));
                    temp.assign("productLineSum",Utils.addZero(""+Utils.Round((float)(ol.getAmount() * price),2)));
                    // Per-line VAT and gross come from quantity × price and the multiplier, each
                    // rounded to cents on its own.
                    temp.assign("productLineVAT",Utils.addZero(""+Utils.Round((float)(ol.getAmount() * price * (vat-1)),2)));
                    temp.assign("productLineSumVAT",Utils.addZero(""+Utils.Round((float)(ol.getAmount() * price * vat),2)));

                    double subtotal = Utils.Round((float)(ol.getAmount() * price),2);

                    total += subtotal;
                    System.out.println("asjad2 "+total+" "+subtotal+" "+ amount*price+" "+priceex +" "+total + " "+vat);
                    vatsum += Utils.Round((float)((vat-1.0) * subtotal),2);
                }
				// Each "main.line" parse emits one table row from the values assigned so far, so
				// it must run before the next iteration reassigns them.
				temp.parse("main.line");

				korgus = korgus + lineH;
			}
		// One empty row separates the table from the totals.
		korgus = korgus + lineH;

        // The licence line is assigned only when the customer has a non-blank licence; otherwise
        // it is a single space.
        if ((getCust().getLicence() != null) && (getCust().getLicence().trim().length() > 0))
            temp.assign("reciverlic",getParent().getStringR(R.string.licence) + ": "+getValue(getCust().getLicence()));
		else temp.assign("reciverlic", " ");

		// Client info is cut at its last space. A null value becomes a single space, and text
		// without any space is kept whole.
		String inff= getCust().getClientInfo();
		if(inff==null) inff=" ";
		else if(inff.lastIndexOf(' ')!=-1) inff=inff.substring(0,inff.lastIndexOf(' ')); 
		temp.assign("customerinfo", inff);
		temp.assign("companyinfo", "hetkel tyhi "); 
		
		// The template comment is the labelled customer comment plus the inv.comment text, but a
		// non-blank customer zip code replaces all of it. It is assigned only in the
		// non-usetemplate2 layout.
		String comment=" ";
		if((getCust().getComment()!=null) && (getCust().getComment().trim().length()>0)) 
			comment=getParent().getStringR(R.string.comment) + " : "+ getCust().getComment();
		if((!(props.getProperty("inv.comment")==null)) && (!(props.getProperty("inv.comment").length()==0)) )  comment+=props.getProperty("inv.comment");
		if((getCust().getZipcode()!=null) && (getCust().getZipcode().trim().length()>0)) 
			comment=getCust().getZipcode();
		
		// The VAT in the totals is the per-line vatsum, each line at its product's rate.
		double vats=Utils.Round((float)vatsum, 2);
		// The whole part is spelled out from the rounded gross total, and the cents come from the
		// same sum plus 0.001. Total 12.51 and VAT 2.50 give 15.01, so words for 15 and "01".
		// Estonian and Lithuanian use their own converters and joining words; Lithuanian also
		// names the currency and adds the 0.001 to the whole part.
		String inwords = Utils.firstToUpperCase(NumbersToWords.convert(getLong(Utils.Round((float)(total + vats), 2)), null)+"  and "+getDeci(Utils.Round(Utils.Round((float)(total + vats + 0.001), 2), 2))+" "+getParent().getStringR(R.string.cents));
		if(getParent().lang.equals("estonian") || getParent().lang.equals("et") ) {
    		inwords = Utils.firstToUpperCase(NumberToWordsEST.convert(getLong(Utils.Round((float)(total + vats), 2)), null)+"  ja "+getDeci(Utils.Round(Utils.Round((float)(total + vats + 0.001), 2), 2))+" "+getParent().getStringR(R.string.cents));
    	}
    	if(getParent().lang.equals("lithuanian") || getParent().lang.equals("lt")) {
			if("true".equals(getParent().getProperties().getProperty("usetemplate2"))) {
				vats=Utils.Round((float)vatsum, 2);
				inwords = Utils.firstToUpperCase(NumbersToWordsLIT.convert(getLong(Utils.Round((float) (total + vats + 0.001), 2)), null) + " " + valuuta + " ir " + getDeci(Utils.Round(Utils.Round((float)(total + vats + 0.001), 2), 2))+" "+getParent().getStringR(R.string.cents));
			}
				else inwords = Utils.firstToUpperCase(NumbersToWordsLIT.convert(getLong(Utils.Round((float)(total + vats + 0.001), 2)), null)+" "+valuuta+" ir "+getDeci(Utils.Round(Utils.Round((float)(total + vats + 0.001), 2), 2))+" "+getParent().getStringR(R.string.cents));

         }		
		// words is assigned to the template only under standard numeration.
		String words = getParent().getStringR(R.string.suminwords) + ": "+inwords;
		// The due date is today plus the customer's payment term in days, formatted like kuupaev.
		Calendar cal = Calendar.getInstance();
		  cal.add(Calendar.DAY_OF_YEAR, getCust().getPaymTerm());

		// inv.delay is appended after an HTML line break, and the same text goes to both the
		// template and the canvas.
		String makseviivis=" ";
			if((props.getProperty("inv.delay")!=null) && (props.getProperty("inv.delay").length()>0))    
					makseviivis = "<br>"+props.getProperty("inv.delay");
		String kuup = Utils.getDateStringYYYYmMMmDD(cal.getTime());
			if(getParent().lang.equals("estonian") || getParent().lang.equals("et") ) {
			kuup=Utils.getDateDDpMMpYYYYStr(cal.getTime(),0);	    
	    }
	
	    temp.assign("paymenttrem", Utils.firstToUpperCase(getParent().getStringR(R.string.paymentday)) + ": "+ kuup+makseviivis);
		
		// inv.info becomes one HTML table row, with '_' turned into line breaks; it reaches only
		// the non-usetemplate2 template.
		String reklaam=" ";
		if((props.getProperty("inv.info")!=null) && (props.getProperty("inv.info").length()>0))
			reklaam="<tr><td class=\"vizitine\" colspan=\"7\">"+props.getProperty("inv.info").replaceAll("_", "<br>")+"</td></tr>\n";

			// The totals box spans x = 370 to 550 in three rows: the net sum, the VAT at vatper,
			// and the gross total.
			canvas.drawRect(370, korgus, 460, korgus + lineH, paint0);
			canvas.drawText(getParent().getStringR(R.string.sum)+" "+getParent().getStringR(R.string.vatno)+" €", 380, korgus + lineH - 8, paintSUM);
			canvas.drawRect(460, korgus, 550, korgus + lineH, paint0);

			String summ = Utils.addZero(nf2.format(Utils.Round((float)total, 2)));
			// The amounts shift right according to the length of summ, and the same shift applies
			// to all three rows. "9.50" (4 characters) is drawn at x = 470, "12.51" at 510 and
			// "123.45" at 505.
			int sumShift = 0;
			if (summ.length() > 4) sumShift = 40;
			if (summ.length() > 5) sumShift = 35;

			canvas.drawText(summ, 0+sumShift+470, korgus + lineH - 8, paintSUM);

			korgus = korgus + lineH;
			canvas.drawRect(370, korgus, 460, korgus + lineH, paint0);
			canvas.drawText(getParent().getStringR(R.string.vatdescr)+" ("+vatper+"%)", 380, korgus + lineH - 8, paintSUM);
			canvas.drawRect(460, korgus, 550, korgus + lineH, paint0);

			canvas.drawText(Utils.addZero(nf2.format(Utils.Round((float)(vats), 2))), 0+sumShift+470, korgus + lineH - 8, paintSUM);

			korgus = korgus + lineH;
			canvas.drawRect(370, korgus, 460, korgus + lineH, paint0);
			canvas.drawRect(460, korgus, 550, korgus + lineH, paint0);
			canvas.drawText(getParent().getStringR(R.string.total)+" €", 380, korgus + lineH - 8, paintSUM);
			canvas.drawText(Utils.addZero(nf2.format(Utils.Round((float)(total + vats + 0.001), 2))), 0+sumShift+470, korgus + lineH - 8, paintSUM);

			canvas.drawText(Utils.addZero(nf2.format(Utils.Round((float)(total + vats + 0.001), 2))), 0+sumShift+470, korgus + lineH - 8, paintSUM);

        // The due date shares the gross-total row on the left, and the amount in words follows one
        // row lower.
        canvas.drawText(Utils.firstToUpperCase(getParent().getStringR(R.string.paymentday)) + ": "+ kuup+makseviivis, 30, korgus + lineH - 8, paintP3);

			korgus = korgus + lineH;
        canvas.drawText(inwords, 30, korgus + lineH - 8, paintP3);

			korgus = korgus + lineH;

        temp.assign("linetext", getValue(props.getProperty("inv.lineendtext")));

		temp.assign("loadingplaceto",getParent().getStringR(R.string.loadingplaceto)+" :");

		// For Estonian, the loading labels are blanked in the template and the "from" label is not
		// drawn; the "to" label is drawn for every language.
		if(estonia){
			temp.assign("invpresignature", " ");
			temp.assign("loadingplacefrom", " ");
			temp.assign("loadingplaceto", " ");
		}
		else {
			if (("true".equals(getParent().getProperties().getProperty("usetemplate6")))) {
				temp.assign("loadingplacefrom", getParent().getStringR(R.string.loadingplacefrom2) + " :");
				canvas.drawText(getParent().getStringR(R.string.loadingplacefrom2) + " :", 30, korgus + lineH, paint3);
			} else {
				temp.assign("loadingplacefrom", getParent().getStringR(R.string.loadingplacefrom) + " :");
				canvas.drawText(getParent().getStringR(R.string.loadingplacefrom) + " :", 30, korgus + lineH, paint3);
			}
		}
		canvas.drawText(getParent().getStringR(R.string.loadingplaceto)+" :", 300, korgus + lineH, paint3);

			korgus += lineH;
			// The blocks below use 18-point rows.
			lineH = lineH - 2;

        // Loading origin: the own company address, unless inv.ownloadingaddr is set;
        // inv.ownloadingaddr2 from props wins when mjProps also has that key. The destination is
        // the customer address with '_' and dots turned into spaces and "Lithuania" removed.
        String loading = getValue(props.getProperty("inv.owncompanyaddr"));
        String addr = getValue(getCust().getAddress()).replaceAll("_", " ").replaceAll("Lithuania", " ").trim().replace('.',' ').trim();
            if(addr.endsWith(".")) addr=addr.substring(0,addr.length()-1);
            if (!(props.getProperty("inv.ownloadingaddr")==null)) loading = getValue(props.getProperty("inv.ownloadingaddr"));
            if ((getParent().mjProps.getProperty("inv.ownloadingaddr2")!=null) && (props.getProperty("inv.ownloadingaddr2")!=null))
                loading = getValue(props.getProperty("inv.ownloadingaddr2"));

		if(estonia){
			temp.assign("loadingplacefromX", " ");
			temp.assign("loadingplacetoX", " ");
		}
		else {
			temp.assign("loadingplacefromX", loading);
			temp.assign("loadingplacetoX", addr);
			canvas.drawText(loading, 30, korgus + lineH - 4, paint3);

            canvas.drawText(addr, 300, korgus + lineH - 4, paint3);
		}
		// Two rows down follow the "Y" labels; the destination side carries today's date and a
		// gray rule.
		korgus = korgus + lineH;
		korgus = korgus + lineH;
		canvas.drawText(getParent().getStringR(R.string.loadingplacefromY) + " :", 30, korgus + lineH, paint3);
		korgus = korgus + lineH;
		canvas.drawText(getParent().getStringR(R.string.loadingplacetoY) + " :  "+kuupaev, 300, korgus + lineH, paint3);
		canvas.drawLine(300, korgus + lineH - 10, 500, korgus + lineH - 10, paintB);

		String addx="";
        // nodriver only blanks the template field. The canvas always draws the driver label, plus
        // the agent name when the e-mail check matches.
        if (("true".equals(getParent().mjProps.getProperty("nodriver")))) {
            temp.assign("loadingplacefromZ", " ");
        }
        else {
			if(getParent().getEmail().indexOf("examplecustomer")!=-1) addx = " "+agname;
			temp.assign("loadingplacefromZ", getParent().getStringR(R.string.loadingplacefromZ)+addx);
		}
		canvas.drawText(getParent().getStringR(R.string.loadingplacefromZ)+addx, 30, korgus +  + lineH - 4, paint3);
		korgus = korgus + lineH;
		korgus = korgus + lineH;

        // The signature labels go to the template and are drawn at x = 300 under a gray rule, two
        // rows below the driver line.
        temp.assign("invpresignature", getParent().getStringR(R.string.invpresignature));
        temp.assign("invsignature", getParent().getStringR(R.string.invsignature));
		canvas.drawLine(300, korgus + lineH - 10, 500, korgus + lineH - 10, paintB);
		canvas.drawText(getParent().getStringR(R.string.invpresignature) + "  "+ getParent().getStringR(R.string.invsignature), 300, korgus + lineH , paint3);

		Paint paintX = new Paint();
			paintX.setColor(Color.BLACK);
			paintX.setTypeface(fb);
			paintX.setTextSize(11.0f);

		// The contact signature starts from the same korgus at x = 30, so its lines sit in the
		// left column beside the signature labels.
		drawSignature(signatur,canvas,false,korgus, paintX);

		temp.assign("loadingplacefromY", getParent().getStringR(R.string.loadingplacefromY) + " :");
		temp.assign("loadingplacetoY", getParent().getStringR(R.string.loadingplacetoY)+" : "+kuupaev);
        temp.assign("carinfo", getValue(getParent().mjProps.getProperty("car")));

		// For Estonian, when the cleaned customer name equals the city, a one-line receiver (payer
		// label and city) is assigned with an empty name. Otherwise the payer line adds the
		// getJuridics() address, and the name gets its own line.
		boolean twoline=true;
		if(estonia){			
	    	if(getValue(Utils.remText(getCust().getName(),""+getCust().getAddress())).equals(getCust().getCity())) twoline=false;
	    	if(twoline) {
	    		temp.assign("reciver", Utils.firstToUpperCase(getParent().getStringR(R.string.payer)) + " "+getCust().getCity()+", "+getValue(getCust().getJuridics().replaceAll("_", " ")));
		    	temp.assign("recivername", Utils.firstToUpperCase(getParent().getStringR(R.string.receiver)) + ": " + getValue(Utils.remText(getCust().getName(), ""+getCust().getAddress())));	    		
	    	}
	    	else {
	    		temp.assign("reciver", Utils.firstToUpperCase(getParent().getStringR(R.string.payer)) + " "+getCust().getCity());
		    	temp.assign("recivername", "");	    		
	    	}		
			temp.assign("reciveraddr", getParent().getStringR(R.string.address) + ": "+getValue(getCust().getAddress().replaceAll("_", " ")));
	    	temp.assign("reciverregno", getParent().getStringR(R.string.regno) + ": "+getValue(getCust().getRegno()));
            temp.assign("recivervat", getParent().getStringR(R.string.vatcode) + ": "+getValue(getCust().getVatNr()));        	
		}
		else {
			temp.assign("reciver", Utils.firstToUpperCase(getParent().getStringR(R.string.customer)));
			temp.assign("recivername", getValue(Utils.remText(getCust().getName(),""+getCust().getAddress())));
            temp.assign("reciveraddr", getParent().getStringR(R.string.address) + ": "+getValue(getCust().getJuridics().replaceAll("_", " ")));
            temp.assign("reciverregno", getParent().getStringR(R.string.regno) + ": "+getValue(getCust().getRegno()));
            temp.assign("recivervat", getParent().getStringR(R.string.vatcode) + ": "+getValue(getCust().getVatNr()));            
        }

			// These assignments come after the language-specific ones and replace them. The
			// address here keeps its '_' characters and adds the customer ID in parentheses, and
			// the origin address comes from mjProps' inv.ownloadingaddr2 when present.
			if("true".equals(getParent().getProperties().getProperty("usetemplate2"))) {
				boolean stdNumeration=getParent().isUseStdNumeration();
				temp.assign("dokdate", getParent().getStringR(R.string.date) + ": " + kuupaev);
				temp.assign("recivername", getValue(Utils.remText(getCust().getName(), ""+getCust().getAddress())));
				temp.assign("reciveraddr", getParent().getStringR(R.string.address) + ": " + getValue(getCust().getJuridics()) + " (" + getCust().getID() + ")");
				temp.assign("reciverregno", getParent().getStringR(R.string.regno) + ": " + getValue(getCust().getRegno()));
				temp.assign("recivervat", getParent().getStringR(R.string.vatcode) + ": " + getValue(getCust().getVatNr()));
				temp.assign("ownlogo2", logo2);
				temp.assign("buyername", getValue(getCust().getJuridics()));
				// The invoice title uses invoicenr2 for standard numeration and a fixed heading
				// otherwise.
				if(stdNumeration) temp.assign("invoice", getParent().getStringR(R.string.invoicenr2) + " " + dokNR);
				else temp.assign("invoice", "Krovinio važtaraštis Nr. " + dokNR);

				// aletext is an HTML cell, empty unless the customer has a zip code, which it then
				// shows after a fixed label.
				String aletext = "<td align=\"left\"><font size=\"2\" face=\"Courier New\"></font></td>";
				if ((getCust().getZipcode() != null) && (getCust().getZipcode().trim().length() > 0))
					aletext = "<td align=\"left\"><font size=\"2\" face=\"Courier New\">Pagal nuolaidų sutartį: " + getCust().getZipcode() + "</font></td>";

				// The comment defaults to a fixed note; a non-blank reference replaces it with an
				// order-number line, with '|' turned into spaces.
				String reference = "Pastaba: RA- Rainforest Alliance kakava MB";
				if ((getCust().getReferenceInfo() != null) && (getCust().getReferenceInfo().trim().length() > 0))
					reference = "Užsakymo Nr. " + getCust().getReferenceInfo().replace('|', ' ').replace('|', ' ').trim();
                temp.assign("loadingplacetoX", addr);
                if (!(getParent().mjProps.getProperty("inv.ownloadingaddr2") == null))
                    loading = getValue(getParent().mjProps.getProperty("inv.ownloadingaddr2"));
                temp.assign("loadingplacefromX", loading);
				temp.assign("aletext", aletext);
				temp.assign("comment", reference);
                temp.assign("carinfo", agname+" "+getValue(getParent().mjProps.getProperty("car")));
			}

	    // Under usetemplate2, the sums with the currency suffix and the payment days are assigned
	    // only for standard numeration. The other layout assigns labels and nf2-formatted sums,
	    // plus reklaam, comment and signature.
	    if("true".equals(getParent().getProperties().getProperty("usetemplate2"))){
			if(getParent().isUseStdNumeration()) {
				temp.assign("paymdays", getCust().getPaymTerm() + " d.");
				temp.assign("docsum", Utils.addZero(Utils.Round((float) total, 2)) + " " + valuuta);
				temp.assign("vatsum", Utils.addZero(Utils.Round((float) vats, 2)) + " " + valuuta);
				temp.assign("totalsum", Utils.addZero(Utils.Round((float) (total + vats + 0.001), 2)) + " " + valuuta);
				temp.assign("totalsumval", " ");
			}

		}
		else {
			temp.assign("docsumlab", getParent().getStringR(R.string.sum)+" "+getParent().getStringR(R.string.vatno));
			temp.assign("docsum", Utils.addZero(nf2.format(Utils.Round((float)total, 2))));

			temp.assign("vatsumlab", getParent().getStringR(R.string.vatdescr)+" ("+vatper+"%)");
			temp.assign("vatsum", Utils.addZero(nf2.format(Utils.Round((float)vats, 2))));

			temp.assign("totalsumlab", getParent().getStringR(R.string.total));
			temp.assign("totalsum", Utils.addZero(nf2.format(Utils.Round((float)(total + vats + 0.001), 2))));

			temp.assign("reklaam", reklaam);
			temp.assign("comment", comment);
			temp.assign("signature", signatur);
			temp.assign("vatlabx", getParent().getStringR(R.string.vatdescr)+" ("+vatper+"%)");
			temp.assign("vatsumlabx", getParent().getStringR(R.string.sum)+" "+getParent().getStringR(R.string.vatyes)+", "+valuuta	);
		}

			// The case total appears only when casesTot exceeds 1, so a single case prints
			// nothing; whole totals print as integers.
			String casesText="";
			if(casesTot>1) {
			String kogKT = ""+ nf3.format(casesTot);
				if(!getDecim(casesTot)) {
					kogKT=""+((int)casesTot);
				}
				casesText="Viso : "+kogKT+" dez. ";
			}
	if(getParent().isUseStdNumeration())  temp.assign("suminwords", words);
	if("true".equals(getParent().getProperties().getProperty("usetemplate2"))){
		temp.assign("cases", casesText);
	}

    // The "main" block must be parsed after every assignment; its output is written as UTF-8 to
    // getFileName().
    temp.parse("main");
    temp.out();
    Utils.writeToFileEncoding(getFileName(),temp.out(),"utf-8");

			// ### Finish page
			document.finishPage(page);
			// ### Write PDF document to file
            File filePath = new File(getFileNamePDF());

            // The output stream is closed before the document, and the document is closed even
            // when writing fails.
            try {
			    FileOutputStream fos = new FileOutputStream(filePath);
			    try {
			        document.writeTo(fos);
			    } finally {
			        fos.close();
			    }
			} catch (IOException e) {
				e.printStackTrace();
				Toast.makeText(getParent(), "Something wrong: " + e.toString(), Toast.LENGTH_LONG).show();
				throw e;
			} finally {
				document.close();
			}
	}

/**
 * Returns the whole part of the magnitude: -15.7 and 15.7 both give 15.
 */
private long getLong(double res) {
	if(0.0 > res) return (long)(res*-1);
	return (long)res; 
}

/**
 * nf2 always prints two fraction digits, so a separator is present, and the digits after the comma
 * or dot are returned: 15.01 gives "01".
 */
private String getDeci(double res) {
	String formatted=nf2.format(res);
	if(formatted.indexOf(",")!=-1)
		return formatted.substring(formatted.indexOf(",")+1);
	return formatted.substring(formatted.indexOf(".")+1);
}

/**
 * True only for a positive fractional part: 2.0 gives false, and 2.25 gives true.
 */
private boolean getDecim(double res) {
	int asi=(int)res;
	return res-asi>0;
}

    /**
     * Draws each '|' token at x = 30, the first 18 points below korgus and each next one 18 points
     * lower; ss and the token count do not change the output. StringTokenizer skips empty tokens,
     * so an empty signature draws nothing.
     */
    private void drawSignature(String sign, Canvas canvas, boolean ss, int korgus, Paint p){
        StringTokenizer st=new StringTokenizer(sign,"|");
        int cc=0;

        int lineH = 18;

        while (st.hasMoreTokens()){
            if(cc==0) {

                if(ss)
                    canvas.drawText(st.nextToken(), 30, korgus +  + lineH, p);
                else
                    canvas.drawText(st.nextToken(), 30, korgus +  + lineH, p);
            }
            else canvas.drawText(st.nextToken(), 30, korgus +  + lineH, p);
            korgus = korgus + lineH;
            cc++;
        }
    }

/**
 *  Cuts the text at the first '[', '|' or occurrence of stop.
 */
public static final String filter2(String text, String stop){
		// The cuts apply in order to the shrinking text. "Cocoa (bio)|42" with stop "(" first
		// loses "|42", then everything from "(", leaving "Cocoa ".
		int i = text.indexOf('[');
		if(i != -1) text = text.substring(0, i);
		i = text.indexOf('|');
		if(i != -1) text = text.substring(0, i);
		i = text.indexOf(stop);
		if (i == -1)return text;
		else return text.substring(0, i);
	}

    /**
     * Rounds to comma decimal places through Math.round, so halves go up: round(2.34567, 3) gives
     * 2346 / 1000 = 2.346, and round(2.5, 0) gives 3.0.
     */
    public static double round(double value, double comma){
        return Math.round(value*(Math.pow(10, comma)))/Math.pow(10, comma);
    }


}
