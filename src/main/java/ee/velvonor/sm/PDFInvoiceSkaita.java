/*
 * Builds an A4 invoice or order PDF with Android's PdfDocument from the order lines held by the
 * Invoice base class. addLine stores each OrderLine and adds its amount times price times a
 * discount factor to the inherited total. write then reads the same lines again and works out each
 * row's price, discount text, quantity, cases, subtotal and VAT from product, price-list and
 * property data. It draws the seller and buyer header, one table row per line (starting new pages
 * when space runs out), the sums and amount in words, a logo and a delivery footer, then saves to
 * getFileNamePDF(). The public total field only grows during write and is never reset there, so it
 * starts from whatever earlier calls left in it.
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
 * Renders an invoice or order as A4 PDF pages from the lines added through addLine.
 */
public class PDFInvoiceSkaita extends Invoice {


    /**
     * Always two decimals and no grouping, so e.g. 1234.5 prints as "1234.50". The decimal
     * separator follows the default locale, which is why getDeci looks for both ',' and '.'.
     */
    private NumberFormat nf2 = NumberFormat.getInstance();
    /**
     * Up to three decimals, used for quantities and case counts, and for prices when
     * pilot.price.deci is 3; trailing zeros are dropped, so 2.500 formats as "2.5".
     */
    private NumberFormat nf3 = NumberFormat.getInstance();
    /**
     * Up to four decimals, picked for the price column only when pilot.price.deci is 4.
     */
    private NumberFormat nf4 = NumberFormat.getInstance();
    public static final int ITEM_LENGTH = 32;
    /**
     * Running sum of the rounded row subtotals drawn by write; the printed sum, the VAT base and
     * the amount in words all read it.
     */
    public double total = 0.0;
    public double vat = 0.0;

    /**
     * The three formatters get their settings here, before any method uses them;
     * NumberFormat.getInstance takes the default locale, so output may use a comma separator.
     */
    public PDFInvoiceSkaita(SalesModule parent, int serial, int serialLocal, Customer cust) {
        super(parent, serial, serialLocal, cust);


        nf2.setMaximumFractionDigits(2);
        nf2.setMinimumFractionDigits(2);
        nf2.setGroupingUsed(false);
        nf3.setMaximumFractionDigits(3);
        nf3.setGroupingUsed(false);
        nf4.setMaximumFractionDigits(4);
        nf4.setGroupingUsed(false);
    }


    /**
     * Discount codes: -1 means no discount (factor 1), -2 means a free line (factor 0), and any
     * other value is a percent. For example, discount 15, amount 4 and price 2.50 give a factor of
     * 0.85 and add 8.50 to the total.
     */
    @Override
    public void addLine(OrderLine ol) {

        // The line is stored before the total is touched, so write draws free (-2) lines even
        // though they add nothing here.
        getLines().addElement(ol);

        double disc = ol.getDiscount();
        if (disc == -1) {
            disc = 1;
        } else if (disc == -2) {
            disc = 0;
        } else {
            disc = (100 - disc) / 100;
        }
        setTotal(getTotal() + (ol.getAmount() * ol.getPrice() * disc));
    }

    /**
     * Turns both null and the literal text "null" into an empty string, so customer fields never
     * print the word null on the page.
     */
    private final String getValue(String asi) {
        if (asi == null) {
            asi = "";
        } else if (asi.equals("null")) {
            asi = "";
        }

        return asi;
    }

    /**
     * Draws every part of the document in one pass, top to bottom, and tracks the current baseline
     * in korgus. On a write error it shows a toast and rethrows the IOException.
     */
    @Override
    public void write() throws IOException {



        // Regular and bold faces loaded from the app assets; all text paints below use one of
        // these two.
        Typeface fn = Typeface.createFromAsset(getParent().getAssets(), "sansregu.otf");
        Typeface fb = Typeface.createFromAsset(getParent().getAssets(), "sansbold.otf");

        String nr;

        // The numbering mode flag also picks the number prefix, the title text and whether price
        // and sum columns are drawn at all.
        if (getParent().isUseStdNumeration()) {
            nr = getSerial() + "";
        } else {
            nr = getSerial2() + "";
        }
        // The padding length is the digit count plus the optional docnumberlen property. For
        // example, serial 42 without the property gives 2 and becomes "000042"; with docnumberlen
        // 2 it gives 4 and becomes "0042". Values of 6 or more add no zeros, and a non-numeric
        // property makes parseInt throw.
        int pikkus = nr.length();

        // õiged numbrid lisada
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

        String add=null;


        if (getParent().isUseStdNumeration()) {
            add = getParent().getLisandSerial();
        } else {
            add = getParent().getLisandSerial2();
        }
        String dokNR = add + nr;
        // Invoice property file; below, only the inv.* keys are read from it.
        Properties props = getParent().loader.loadPropsFileInv();

        // The agent's display name comes from the parent properties keyed by the agent id and
        // falls back to getAgentname; it is printed in the footer as the person who handed over
        // the goods.
        String agname = getParent().props.getProperty(getParent().getAgent());
        if (agname == null) {
            agname = getParent().getAgentname();
        }

        String signatur = getParent().getStringR(R.string.contactperson) + "|";
        signatur += agname + '|';

        if (getParent().mjProps.getProperty("own.email") != null) {
            signatur += getParent().getStringR(R.string.personemail) + " : " + getParent().mjProps.getProperty("own.email") + '|';
        }


        Calendar c = Calendar.getInstance();
        c.set(Calendar.YEAR, 2014);
        c.set(Calendar.MONTH, Calendar.DECEMBER);
        c.set(Calendar.DAY_OF_MONTH, 31);

            String currency = "€";


        // The document date is today; the due date further down is today plus the customer's
        // payment term.
        String kuupaev = Utils.getDateStringYYYYmMMmDD(new Date());


        // Prefers appDir/ownlogo2.png and falls back to the mobile subfolder; if neither decodes,
        // no logo is drawn.
        String logo2 = getParent().appDir + "/ownlogo2.png";

        if (!new File(getParent().appDir + "/ownlogo2.png").exists()) {
            logo2 = getParent().appDir + "/mobile/ownlogo2.png";
        }
        //output
         PdfDocument document = new PdfDocument();
        // 595 by 842 points is A4 at 72 points per inch; the same height, 842, is the bottom limit
        // used by the row loop.
        PdfDocument.PageInfo pageInfo = new PdfDocument.PageInfo.Builder(595, 842, 1).create(); //format A4
        PdfDocument.Page page = document.startPage(pageInfo);
        Canvas canvas= page.getCanvas();
        // korgus is the y of the next text baseline and grows downward from 70.
        int h = 70, korgus = h;
        String dPaisNR;
        if (getParent().isUseStdNumeration()) {
            dPaisNR = "PVM sąskaita-faktūra Nr. " + dokNR;
        } else {
            dPaisNR = getParent().getStringR(R.string.orderstr) + " " + dokNR;
        }

        // pais is the x of the right-hand buyer column. It moves left from 280 to 245 when the
        // address label is longer than 53 characters, and the same test later shrinks that address
        // to 8 points.
        int pais = 280;
        String reciveraddr = getParent().getStringR(R.string.address) + ": " + getValue(getCust().getJuridics().replaceAll("_", " "));
        if (reciveraddr.length() > 53) {
            pais = 245;
        }
        Calendar cal = Calendar.getInstance();
        // Example: a payment term of 14 gives a due date 14 days after today.
        cal.add(Calendar.DAY_OF_YEAR, getCust().getPaymTerm());
        String kuup = Utils.getDateStringYYYYmMMmDD(cal.getTime());


        Paint paintP1 = new Paint();
        paintP1.setColor(Color.BLACK);
        paintP1.setTypeface(fn);
        paintP1.setTextSize(20);
        String dokDate=getParent().getStringR(R.string.date) + ": " + kuupaev;
        Paint paintP2 = new Paint();
        paintP2.setColor(Color.BLACK);
        paintP2.setTypeface(fb);
        paintP2.setTextSize(12);
        // Date on the left and document title in the buyer column, both bold at baseline 40.
        canvas.drawText(dokDate,20,40,paintP2);
        canvas.drawText(dPaisNR,pais,40,paintP2);

        String seller=getParent().getStringR(R.string.seller).toUpperCase();
        Paint paintP3 = new Paint();
        paintP3.setColor(Color.BLACK);
        paintP3.setTypeface(fb);
        paintP3.setTextSize(12);

        canvas.drawText(seller,20,korgus,paintP3);
        String receiver = getParent().getStringR(R.string.payer).toUpperCase();
        receiver="PIRKĖJAS";
        canvas.drawText(receiver,pais,korgus,paintP3);

        korgus+=17;

        String owncompanyname = getValue(props.getProperty("inv.owncompanyname"));
        owncompanyname="AB „Pavyzdinė bendrovė“";
        paintP3.setTextSize(11);
        paintP3.setTypeface(fn);
        canvas.drawText(owncompanyname,20,korgus,paintP3);

        // Names over 47 characters are cut at the last space, at most twice, and drawn at 8
        // points. A name without a space is cut at 47 characters.
        String recivername = getValue(Utils.remText(getCust().getName(), getCust().getAddress() + "")).trim();
        if (recivername.length() > 47) {
            int li = recivername.lastIndexOf(" ");
            if (li == -1) li = 47;
            String rn = recivername.substring(0, li);
            if (rn.length() > 47) {
                li = rn.lastIndexOf(" ");
                if (li == -1) li = 47;
                rn = rn.substring(0, li);
            }
            // Only the cut part is drawn here. The full name is drawn again under the payer
            // heading, shrunk to 8 points only when it is over 53 characters.
            paintP3.setTextSize(8);
            canvas.drawText(rn,pais,korgus,paintP3);
            paintP3.setTextSize(10);
        } else {
            if (reciveraddr.length() > 53) {
                paintP3.setTextSize(8);
            }
            canvas.drawText(recivername,pais,korgus,paintP3);
            paintP3.setTextSize(10);
        }

        paintP3.setTypeface(fn);
        // From here, seller lines on the left and buyer lines in the pais column share baselines
        // 13 points apart, so both blocks grow together.
        korgus+=13;
        paintP3.setTextSize(10);
        String owncompanyaddr = getValue(props.getProperty("inv.owncompanyaddr"));
        owncompanyaddr="Kodas: 000000001 PVM mok.: LT000000001";
        canvas.drawText(owncompanyaddr,20,korgus,paintP3);
        String reciverregno = "Kodas: "+getValue(getCust().getRegno()) + " PVM mok.: " + getValue(getCust().getVatNr());
        canvas.drawText(reciverregno,pais,korgus,paintP3);

        korgus+=13;
        String owncompanyregno = getValue(props.getProperty("inv.owncompanyregno"));
        owncompanyregno="Adr: Pavyzdžio g. 1, LT-00000 Miestas, Lietuva";
        canvas.drawText(owncompanyregno,20,korgus,paintP3);

        if (reciveraddr.length() > 53) {
            paintP3.setTextSize(8);
        }
        canvas.drawText(reciveraddr,pais,korgus,paintP3);
        paintP3.setTextSize(10);
        korgus+=13;
        String owncompanyvat = getValue(props.getProperty("inv.owncompanyvat"));
        owncompanyvat="Tel.: 000000, 000001 Fax: 000002";
        canvas.drawText(owncompanyvat,20,korgus,paintP3);

        korgus+=13;
        String owncompanydata = getValue(props.getProperty("inv.owncompanydata"));
        owncompanydata = "a/s LT000000000000000001, AB SEB bankas";
        canvas.drawText(owncompanydata,20,korgus,paintP3);
        // A second bold payer heading starts the payer block on the right, level with the seller's
        // bank line.
        receiver = getParent().getStringR(R.string.payer).toUpperCase();
        canvas.drawText(receiver,pais,korgus,paintP2);


        korgus+=13;
        String owncompanybank = getValue(props.getProperty("inv.owncompanybank"));
        owncompanybank = getSignature(owncompanybank, false);
        owncompanybank="a/s LT000000000000000002, AB SWEDBANK";
        canvas.drawText(owncompanybank,20,korgus,paintP3);
        if (recivername.length()>53)    {
            paintP3.setTextSize(8);
        }
        canvas.drawText(recivername,pais,korgus,paintP3);
        paintP3.setTextSize(10);
        korgus+=13;
        canvas.drawText(reciverregno,pais,korgus,paintP3);
        korgus+=13;
        // Carrier block on the left; payment term and the bold due date on the right.
        canvas.drawText("VEŽĖJAS",20,korgus,paintP2);
        canvas.drawText("Apmok." + getCust().getPaymTerm() + " d.",pais,korgus,paintP3);
        korgus+=13;
        canvas.drawText("AB „Pavyzdinis vežėjas“",20,korgus,paintP3);
        paintP3.setTextSize(11);
        paintP3.setTypeface(fb);
        canvas.drawText("Apmokėti iki: " + kuup,pais,korgus,paintP3);
        korgus+=13;
        paintP3.setTypeface(fn);
        canvas.drawText("Pavyzdžio g. 2, Miestas, įm.kodas 000000002",20,korgus,paintP3);
        korgus+=26;
        paintP3.setTypeface(fb);
        canvas.drawText("„Tinka vartoti iki“ data nurodyta ant įpakavimo ar etiketės",20,korgus,paintP3);

        int textY = korgus+15;

        // Text paints by size: paint2 8 pt headers, paint3 9 pt, paint3e 8 pt names, paintS 7 pt
        // cells, paintSB bold 7 pt prices and sums, paintSS 6 pt second name line, paintSUM 10 pt
        // totals; paintB draws the light grey rules.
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
        paint2.setTextSize(8);
        Paint paintSUM = new Paint();
        paintSUM.setColor(Color.BLACK);
        paintSUM.setTypeface(fn);
        paintSUM.setTextSize(10);
        Paint paint3 = new Paint();
        paint3.setColor(Color.BLACK);
        paint3.setTypeface(fn);
        paint3.setTextSize(9);
        Paint paint3e = new Paint();
        paint3e.setColor(Color.BLACK);
        paint3e.setTypeface(fn);
        paint3e.setTextSize(8);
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

        // Column widths are given on a 517-point scale and stretched to the 560-point table width.
        // The ratio is about 1.083, so the name column goes from 235 to 254 and the code column
        // from 52 to 56 after truncation.
        int leheLaius = 560;
        int cwCode = 52, cwName = 235, cwComm1 = 35, cwAm = 30, cwKa = 30, cwPr = 35, cwDi = 30, cwDpr = 35, cwSum = 35;
        Double all = 517d;
        Double suhe = leheLaius / all;
        cwComm1 = (int)(cwComm1 * suhe);
        cwCode = (int)(cwCode * suhe);
        cwName = (int)(cwName * suhe);
        cwAm = (int)(cwAm * suhe);
        cwKa = (int)(cwKa * suhe);
        cwPr = (int)(cwPr * suhe);
        cwDi = (int)(cwDi * suhe);
        cwDpr = (int)(cwDpr * suhe);
        int cwSum2 = (int)(cwSum * suhe);



        // Column x positions add up from startX 20: c2 76, c3 330, c3a 367, c4 399, c5 431, c6
        // 468, c7 500, c8 537. Headers sit at fixed y 248 to 257 whatever korgus holds, which is
        // 230 after the block above. Adding header lines therefore means moving these y values
        // too.
        int startX=20, cellHeight = 16,  pad = 3;
        int c2 = startX + cwCode;
        paint2.setTypeface(fb);
        canvas.drawText("Barkodas",startX+3,253,paint2);

        int c3 = c2 + cwName;
        canvas.drawText(getParent().getStringR(R.string.description), c2 + pad,253,paint2);
        int c3a = c3+cwComm1;
        canvas.drawText("Sert",c3+pad,253,paint2);

        int c4 = c3a + cwAm;
         canvas.drawText(getParent().getStringR(R.string.amount), c3a + pad,248,paint2);
        canvas.drawText("  vnt.", c3a + pad,257,paint2);
        int c5 = c4 + cwKa;
         canvas.drawText(getParent().getStringR(R.string.amount), c4 + pad,248,paint2);
        canvas.drawText("  dėž.", c4 + pad,257,paint2);
        int c6 = c5 + cwPr;
         canvas.drawText(getParent().getStringR(R.string.price), c5 + pad, 253,paint2);
        int c7 = c6 + cwDi;
        // The localized discount label must have at least four characters, or substring throws.
        canvas.drawText(getParent().getStringR(R.string.discount).substring(0,4)+".",c6+pad,248,paint2);
        canvas.drawText(" %",c6+pad,257,paint2);
        int c8 = c7 + cwDpr;
        canvas.drawText(getParent().getStringR(R.string.alega), c7 + pad, 253,paint2);
        canvas.drawText(getParent().getStringR(R.string.sum),c8+pad,253,paint2);

        // Rows start at 262, just under the grey rule below the column headers.
        korgus=261;
        korgus++;
        canvas.drawLine(startX,korgus,startX+leheLaius,korgus,paintB);

        // vatsum and casesTot collect per-row VAT and case counts for the summary lines after the
        // loop.
        double totalamount = 0, vatsum = 0, casesTot = 0;
        paint2.setTypeface(fb);
        String vatper="";
        for (int lineIndex = 0; lineIndex < getLines().size(); lineIndex++) {
            // A row that would pass the page bottom, or the last row without room below it for the
            // totals and footer (180 points), goes on a new page.
            if (korgus + cellHeight + (lineIndex == getLines().size() - 1 ? 180 : 0) > 842) {
                // The canvas must be fetched again because drawing goes to the new page. Rows
                // continue at y 20 with no repeated column headers.
                page = nextPage(document, page);
                canvas = page.getCanvas();
                korgus = 20;
            }

            OrderLine ol = (OrderLine) getLines().elementAt(lineIndex);

            // A product key with no entry leaves p null, and the first use of p then throws.
            Product p = getParent().getTooted().get(ol.getProduct());
            String disk = "";

            // The customer discount applies only when usecustdisc is "true" and the customer has a
            // discount above zero.
            boolean usex = false;
            if ("true".equals(getParent().getProperties().getProperty("usecustdisc"))&& getCust().getDiscount() > 0) {
                usex = true;
            }

            boolean usehigh = false;
            if ("true".equals(getParent().getProperties().getProperty("usehigher"))) {
                usehigh = true;
            }

            if (ol.getDiscount() > 0) {
                disk=Utils.Round((float)ol.getDiscount(),2)+"";
            } else if (usex && ol.getDiscount() != -2) {
                // This changes the stored OrderLine. The customer discount then counts as the
                // line's own discount in every check below, including the factor at 418.
                ol.setDiscount(getCust().getDiscount());
                disk=Utils.Round((float)getCust().getDiscount(),2)+"";
            }
            // -1 from the price-list lookup means no list price, so the product's base price
            // stays.
            double stdhind = p.getPrice();
            double erihind = getParent().getPriceListTypeValue(p, getCust());
            if (erihind != -1) {
                stdhind = erihind;
            }

            // Example: a 21 percent rate gives a factor of 1.21. vatper keeps only the last row's
            // rate, and that rate is printed in the VAT label.
            double vat = 1 + (p.getVat(getCust()) / 100);
            vatper=(int)p.getVat(getCust())+"";
            // Unlike addLine, -2 is not mapped here; it gives a factor of 1.02, and the free-line
            // price is forced at 445.
            double disc = ol.getDiscount();

            if (disc == -1) {
                disc = 1;
            } else {
                disc = (100 - disc) / 100;
            }

            double amount = round(ol.getAmount(), 3);
            totalamount = round(totalamount + amount, 3);
            // The price is chosen in steps: ordered price times factor; base price times factor
            // when the two prices differ; the matrix price when there is one; the price-rule value
            // only when it is lower. Without usehigher, a line with its own discount and no
            // customer discount goes back to base price times (100 - d) / 100. Example: base 10,
            // discount 10, rule 8.5 gives 9.0, then 8.5, then 9.0 again.
            double price = round(ol.getPrice() * disc, 4);
            double pricematr = getParent().getPriceFromMatrix(p, getCust());
            double pricerr = getParent().getPriceValue(p, getCust(), false, false);
            if (stdhind != ol.getPrice()) {
                price = round((stdhind) * disc,4);
            }
            if (pricematr != -1) {
                price = pricematr;
            }
            if (pricerr != -1) {
                if ( pricerr < price){
                    price = pricerr;
                }
            }
            if (!usehigh && ol.getDiscount() > 0 && !usex) {
                price = round((100 - ol.getDiscount()) / 100 * (stdhind),4);
            }
            if (ol.getDiscount() == -2) {
                price= 0.002;
            }
            if (p.getEAN()==null) {
            }
            String partii = p.getPartii();
            if (partii == null) {
                partii = "";
            }
            // Whole quantities print without decimals, e.g. 2.0 as "2", while 2.5 prints as "2.5".
            double amoun = Utils.Round((float) ol.getAmount(), 3);
            String kog =  nf3.format(amoun)+"";
            if (!getDecim(amoun)) {
                kog = (int) amoun + "";
            }

            String kogK ="";
            // Cases are the amount divided by the units per case, rounded to one decimal, e.g. 30
            // units at 12 per case gives 2.5. They are shown and summed only when a case holds
            // more than one unit.
            double amounK = Utils.Round((float) (ol.getAmount() / p.getInCases()), 1);
            if (p.getInCases() > 1) {
                kogK =  nf3.format(amounK)+"";
                if (!getDecim(amounK)) {
                    kogK = (int) amounK + "";
                }
                casesTot = casesTot + amounK;
            }
            int textPad = pad + 13;
            // With a matrix price, the discount text is derived from the base price: base 10 and
            // price 7.5 give (1 - 0.75) * 100 = 25.
            if (ol.getDiscount() > 0 && pricematr ==-1) {
                disk=(int)ol.getDiscount()+"";
            } else if (pricematr != -1) {
                if (pricematr>=price){
                    disk=(int)((1-price/stdhind)*100)+"";
                } else {
                    disk=(int)((1-pricematr/stdhind)*100)+"";
                }
            }

            if (disk.equals("")) {
                disk = " ";
            }
            String ean = p.getEAN();
            if (ean==null) {
                ean="";
            }

            // The display price has two decimals unless pilot.price.deci parses as an integer; a
            // bad value keeps the two-decimal result.
            double pr = Utils.Round((float)(0.000001 + price),2);
            if (getParent().mjProps.getProperty("pilot.price.deci")!=null){
                try{
                    int decimals=Integer.parseInt(getParent().mjProps.getProperty("pilot.price.deci"));
                    pr = Utils.Round((float)(0.000001 + price),decimals);
                }catch (Exception ex){

                }
            }

            String sert="";
            if (p.licence!=null){
                sert=p.licence;
            }

            // Dots and asterisks in the EAN become spaces before drawing.
            canvas.drawText(ean.replace('.',' ').replace('*',' ').trim(),startX+3,korgus+cellHeight-8,paintS);

            // Cleanup drops a trailing parenthesised part (e.g. "Milk 1L (x)" becomes "Milk 1L"),
            // cuts everything from "LT_" on, and appends the batch text.
            String name=Utils.filter(p.getName());
            if (name.trim().endsWith(")") && name.lastIndexOf("(") != -1) {
                name=name.substring(0,name.lastIndexOf("(")).trim();
            }
            if (name.indexOf("LT_")!=-1){
                name=name.substring(0,name.indexOf("LT_"));
            }
            name=name+ " "+ partii;
            name=name.trim();
            int fna = 8;
            if (name.length()<=90){
                canvas.drawText(name,c2 + pad,korgus+cellHeight-fna,paint3e);
            } else {
                // A name over 90 characters must contain a space. The part before the cut is drawn
                // 5 points higher at 8 pt, and the rest below it at 6 pt.
                int li = name.lastIndexOf(" ");
                String name0 = name.substring(0, li);
                if (name0.length()>90){
                    li = name0.lastIndexOf(" ");
                    name0 = name0.substring(0, li);
                }
                String name1=name.substring(li+1);

                canvas.drawText(name0,c2 + pad,korgus+cellHeight-fna-5,paint3e);
                canvas.drawText(name1,c2 + pad,korgus+cellHeight-3,paintSS);
            }

            // Row cells are drawn 16 points into their column, on baseline korgus + 8.
            canvas.drawText(sert,c3+16,korgus+cellHeight-8,paint3);
            canvas.drawText(kog,c3a+16,korgus+cellHeight-8,paint3);
            canvas.drawText(kogK,c4+16,korgus+cellHeight-8,paintS);
            // Price, discount and sum cells are drawn only in standard numbering mode, but the
            // subtotal below is added in both modes.
            if (getParent().isUseStdNumeration()) {
                // The list price column shows whichever is higher, the base price or the display
                // price.
                if (stdhind < pr) {
                    canvas.drawText(Utils.addZero2(pr+"")+"",c5+16,korgus+cellHeight-8,paintS);
                } else {
                    canvas.drawText(Utils.addZero2(stdhind+"")+"",c5+16,korgus+cellHeight-8,paintS);
                }
                canvas.drawText(disk,c6+16,korgus+cellHeight-8,paintS);
                // A free line prints a price of 0.001 and a sum of 0.01, matching the 0.01
                // subtotal added at 568.
                if (ol.getDiscount()==-2){
                    canvas.drawText(Utils.addZero4(Utils.Round((float)0.001, 4)+"")+"",c7+16,korgus+cellHeight-8,paintSB);
                    canvas.drawText(Utils.addZero(Utils.Round((float)0.01, 2)+"")+"",c8+16,korgus+cellHeight-8,paintSB);
                } else {
                    NumberFormat nn = nf2;
                    if (getParent().mjProps.getProperty("pilot.price.deci")!=null ) {
                        try {
                            int decimals = Integer.parseInt(getParent().mjProps.getProperty("pilot.price.deci"));
                            if (decimals == 3) {nn=nf3;}
                            if (decimals == 4) {nn=nf4;}
                        } catch (Exception e){

                        }
                    }

                    // Commas become dots, then short values are padded: "9.00" becomes "  9.00"
                    // and "12.50" becomes " 12.50", so columns line up roughly.
                    String priceText = nn.format(pr)+"";
                    priceText= priceText.replace(',','.');
                    if (priceText.length()==4) {
                        priceText="  "+priceText;
                    } else if (priceText.length()==5) {
                        priceText=" "+priceText;
                    }
                    canvas.drawText(priceText,c7+16,korgus+cellHeight-8,paintSB);
                    // Same formula as the subtotal at 570, so each printed row sum matches what
                    // goes into total; e.g. 3 times 2.35 gives 7.05.
                    canvas.drawText(Utils.addZero(Utils.Round((float) (ol.getAmount() * pr + 0.0001), 2)+"")+"",c8+16,korgus+cellHeight-8,paintSB);
                }
            }
            double subtotal;
            if (ol.getDiscount()==-2) {
                subtotal = round(0.01, 2);
            } else {
                subtotal = Utils.Round((float) (ol.getAmount() * pr + 0.0001), 2);
            }
            total = total + subtotal;
            // VAT is rounded per row before summing; e.g. 7.05 at 21 percent gives 1.4805, which
            // becomes 1.48.
            vatsum = vatsum + Utils.Round((float) ((vat - 1) * subtotal), 2);
            korgus=korgus+cellHeight;
        }
        canvas.drawLine(startX,korgus,startX+leheLaius,korgus,paintB);
        korgus=korgus+cellHeight;
        String comment = " ";
        if (getCust().getComment() != null && getCust().getComment().trim().length() > 0) {

            comment = getParent().getStringR(R.string.comment) + " : " + getCust().getComment();
        }
        if (props.getProperty("inv.comment") != null && props.getProperty("inv.comment").length() > 0) {
        }
        if (getCust().getZipcode() != null && getCust().getZipcode().trim().length() > 0) {
        }
        // Printed VAT is the sum of the per-line VAT, rounded to 2 places. The
        // amount in words uses total plus this value.
        double vats = Utils.Round((float) vatsum, 2);
        String inwordsz = Utils.firstToUpperCase(NumbersToWords.convert(getLong(Utils.Round((float) (total + vats ), 2)), null) + " " + " " + "and" + " " + getDeci(Utils.Round(Utils.Round((float)(total + vats+0.001),2),2)) + " " + getParent().getStringR(R.string.cents));
        // Whole euros in Lithuanian words from NumbersToWordsLIT, then the currency, "ir" and the
        // two cent digits from getDeci. For example, 15.13 becomes the words for 15, then "€ ir
        // 13", then the cents label.
        String inwords = Utils.firstToUpperCase(NumbersToWordsLIT.convert(getLong(Utils.Round((float) (total + vats+0.001), 2)), null) + " " + currency+ " ir" + " " + getDeci(Utils.Round(Utils.Round((float)(total + vats+0.001),2),2)) + " " + getParent().getStringR(R.string.cents));
        int sumOffset=0;
        if (getParent().isUseStdNumeration()) {
            canvas.drawText(getParent().getStringR(R.string.sum) + " " + getParent().getStringR(R.string.vatno), 410, korgus, paintSUM);
            // sumOffset is 40 for sums over 4 characters and 35 for over 5; the second check overrides.
            // The VAT and total lines reuse this offset, e.g. "12.50 €" puts them at x 535.
            String summ = Utils.addZero(nf2.format(Utils.Round((float)total, 2)) + " €");
            if (summ.length()>4) {
                sumOffset = 40;
            }
            if (summ.length()>5) {
                sumOffset = 35;
            }
            canvas.drawText(summ, sumOffset+500, korgus, paintSUM);

        }
        // The case total line appears only when more than one case was counted, e.g. "Viso : 2.5
        // dez. ". It shares the baseline of the sum row.
        String casesText="";
        if (casesTot > 1) {
            String kogKT = nf3.format(casesTot) + "";
            if (!getDecim(casesTot)) {
                kogKT = (int) casesTot + "";
            }
            casesText="Viso : " + kogKT + " dez. ";
        }
        canvas.drawText(casesText,30,korgus,paintS);
        korgus=korgus+14;
        if (getParent().isUseStdNumeration()) {
            canvas.drawText(getParent().getStringR(R.string.vatdescr) + " (" + vatper + "%)", 410, korgus, paintSUM);
            // VAT text is padded the same way as row prices and placed at the same offset as the
            // sum.
            String vatText = Utils.addZero(nf2.format(Utils.Round((float)vats, 2)));
            if (vatText.length()==4) {
                vatText="  "+vatText;
            } else if (vatText.length()==5) {
                vatText=" "+vatText;
            }
            canvas.drawText(vatText+" €", sumOffset+500, korgus, paintSUM);
            canvas.drawText(inwords, 30, korgus, paintS);
            korgus=korgus+14;
            canvas.drawText(getParent().getStringR(R.string.total), 410, korgus, paintSUM);
            // The grand total is total plus the rounded VAT, with the same small increment used
            // for the amount in words.
            canvas.drawText(Utils.addZero(nf2.format(Utils.Round((float)(total + vats+0.001), 2)) + " €"), sumOffset+500, korgus, paintSUM);

        }
        // Without customer reference info this default note is printed; otherwise "Užsakymo Nr."
        // with '|' replaced by spaces.
        String reference ="Pastaba: RA- Rainforest Alliance kakava MB";

        if (getCust().getReferenceInfo() != null && getCust().getReferenceInfo().trim().length() > 0) {
            reference = "Užsakymo Nr. "  + getCust().getReferenceInfo().replace('|',' ').replace('|',' ').trim();
        }
        canvas.drawText(reference,30,korgus,paintS);
        korgus=korgus+ cellHeight-2;
        korgus=korgus+14;
        korgus=korgus+14;

        // Underscores and dots become spaces and the country name is removed before the address
        // goes into the unloading line.
        String addr = getValue(getCust().getAddress()).replaceAll("_", " ").replaceAll("Lithuania", " ").trim().replace('.', ' ').trim();
        if (addr.endsWith(".")){addr=addr.substring(0,addr.length()-1);}

        // decodeFile gives null for a missing or unreadable file, and then no logo is drawn.
        // Example: a 300 by 120 logo gives coef 2 and is drawn at 150 by 60, at x 380 with its top
        // 25 points above the baseline.
        Bitmap bitLogo = BitmapFactory.decodeFile(logo2);
        if (bitLogo != null) {
            h = bitLogo.getHeight();
            int w = bitLogo.getWidth();
            // scale the logo to a height of 60
            double coef = bitLogo.getHeight() / 60.0;
            h = (int) (h / coef);
            w = (int) (w / coef);
            Bitmap scaled = Bitmap.createScaledBitmap(bitLogo, w, h, true);
            canvas.drawBitmap(scaled,380,korgus-25,null);
        }
        canvas.drawText(" Pakrovimo vieta:\t"+"Pavyzdžio g. 1, LT-00000 Miestas",30,korgus,paint3);
        korgus+=14;
        canvas.drawText(" Iškrovimo vieta: " + addr,30,korgus,paint3);
        korgus+=14;
        canvas.drawText(" Prekes pateikė: " + agname+"",30,korgus,paint3);
        // The receiver line sits 52 points below the supplier line, leaving room to sign.
        canvas.drawText("Prekes gavo:\t...................................................................................................",30,korgus+14+14+14+14-4,paint3);

        // Only the current page is finished here before the whole document is written.
        document.finishPage(page);
            File filePath = new File(getFileNamePDF());
            // A write failure is shown as a toast and thrown on, and the document is still
            // closed.
            try (FileOutputStream fos = new FileOutputStream(filePath)) {
                document.writeTo(fos);
            }catch (IOException e){
                e.printStackTrace();
                Toast.makeText(getParent(), "Something wrong: " + e.toString(), Toast.LENGTH_LONG).show();
                document.close();
                throw e;
            }

        // Reached only after a successful write; the catch block closes the document itself before
        // rethrowing.
        document.close();

    }

    /**
     * Absolute value truncated to a whole number, e.g. -15.13 gives 15; used for the
     * whole-currency words.
     */
    private long getLong(double res) {
        if (0 > res) {
            res = res * (-1d);
        }
        return (long) res;
    }

    /**
     * Returns the digits after the separator in the two-decimal format, e.g. 15.13 gives "13" and
     * 15.0 gives "00", for either locale separator.
     */
    private String getDeci(double res) {
        String formatted = nf2.format(res);
        if (formatted.indexOf(",") != -1) {
            return formatted.substring(formatted.indexOf(",") + 1);
        } else {
            return formatted.substring(formatted.indexOf(".") + 1);
        }
    }

    /**
     * True only for a positive fractional part: 2.5 gives true and 2.0 gives false, while -2.5
     * gives false because -2.5 minus -2 is negative.
     */
    private boolean getDecim(double res) {
        int asi = (int) res;
        if (res - asi > 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Wraps each '|'-separated token in an HTML table row. With ss set, the first row uses the
     * head class; input with no tokens gives an empty string.
     */
    private String getSignature(String sign, boolean ss) {
        StringTokenizer st = new StringTokenizer(sign, "|");
        String res = "";
        int cc = 0;
        while (st.hasMoreTokens()) {
            if (cc == 0) {
                if (ss) {
                    res = "<tr><td class=\"vizitine_head\" colspan=\"7\">" + st.nextToken() + "</td></tr>\n";
                } else {
                    res += "<tr><td class=\"vizitine\" colspan=\"7\">" + st.nextToken() + "</td></tr>\n";
                }

            } else {
                res += "<tr><td class=\"vizitine\" colspan=\"7\">" + st.nextToken() + "</td></tr>\n";
            }
            cc++;
        }
        return res;
    }

    /**
     * Draws each '|'-separated token at x 30, 18 points apart, starting 18 points below korgus;
     * the caller's korgus is left unchanged.
     */
    private void drawSignature(String sign, Canvas canvas, boolean ss, int korgus, Paint p) {
        StringTokenizer st = new StringTokenizer(sign, "|");
        int cc = 0;
        int cellHeight=18;
        while (st.hasMoreTokens()) {
            if (cc == 0) {
                if (ss) {
                    canvas.drawText(st.nextToken(), 30, korgus+cellHeight, p);
                } else {
                    canvas.drawText(st.nextToken(), 30, korgus+cellHeight, p);
                }

            } else {
                canvas.drawText(st.nextToken(), 30, korgus+cellHeight, p);
            }
            korgus=korgus+cellHeight;
            cc++;
        }

    }

    /**
     * Cuts at the first '[', then at the first '|', then at the first occurrence of to, in that
     * order; e.g. "Milk [x]|y" gives "Milk ". A null s throws.
     */
    public final static String filter2(String s, String to) {
        int index = s.indexOf('[');

        if (index != -1) {
            s = s.substring(0, index);
        }

        int index2 = s.indexOf('|');

        if (index2 != -1) {
            s = s.substring(0, index2);
        }

        int index3 = s.indexOf(to);

        if (index3 != -1) {
            s = s.substring(0, index3);
        }
        return s;
    }
    /**
     * Rounds to the given number of places with Math.round, where halves go toward positive
     * infinity. Example: round(2.34567, 3) scales to 2345.67, rounds to 2346 and returns 2.346.
     */
    public static double round(double value, double places) {

        double factor = Math.pow(10, places);
        value = value * factor;
        double tmp = Math.round(value);
        return tmp / factor;
    }
}
