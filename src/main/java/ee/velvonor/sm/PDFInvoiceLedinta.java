/*
 * Renders an invoice or order as an A4 PDF with Android's PdfDocument and writes it to
 * getFileNamePDF. addLine stores OrderLines and adds each discounted amount to the inherited
 * total. write later walks the same lines and prices each one through the parent's price lists and
 * the customer's discount settings. It draws the header, the seller and buyer blocks, the line
 * table, the totals with VAT, the amount in words, payment and loading details and a signature.
 * write adds into the total field and may rewrite a line's discount; getLong, getDeci, getDecim
 * and round shape the printed numbers, and drawSignature places the signature block.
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

public class PDFInvoiceLedinta extends Invoice {

    /**
     * nf2 always prints exactly two decimals without grouping and is used for prices, totals and,
     * through getDeci, the cents. nf3 and nf4 allow up to three and four decimals. All three
     * follow the default locale, so the decimal separator may be a comma or a point.
     */
    NumberFormat nf2 = NumberFormat.getInstance();
    NumberFormat nf3 = NumberFormat.getInstance();
    NumberFormat nf4 = NumberFormat.getInstance();

    /**
     * Running sum of the rounded line subtotals, built while write draws the rows; it feeds the
     * net total, the grand total and the amount in words.
     */
    public double total = 0;
    public double vat = 0;

    /**
     * Hands the identifiers and customer to Invoice, then configures the formatters that write
     * relies on for every printed number.
     */
    public PDFInvoiceLedinta(SalesModule parent, int serial, int serial2,
                             Customer cust) {
        super(parent, serial, serial2, cust);
        nf2.setMaximumFractionDigits(2);
        nf2.setMinimumFractionDigits(2);
        nf2.setGroupingUsed(false);
        nf3.setMaximumFractionDigits(3);

        nf3.setGroupingUsed(false);
        nf4.setMaximumFractionDigits(4);
        nf4.setGroupingUsed(false);


    }

    @Override
    public void addLine(OrderLine ol) {
        getLines().addElement(ol);
        // Discount codes: -1 means no discount (factor 1), -2 makes the line free (factor 0), and
        // any other value is a percent. For example, 2 units at 5.00 with discount 10 add 2 × 5 ×
        // 0.90 = 9.00 to the inherited total.
        double disc = ol.getDiscount();
        if (disc == -1) disc = 1;
        else if (disc == -2) disc = 0;
        else disc = (100 - disc) / 100;
        setTotal(getTotal() + ol.getAmount() * ol.getPrice() * disc);
    }

    /**
     * Maps null and the literal text "null" to an empty string, so property and customer fields
     * never print as "null".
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
        Typeface fn = Typeface.createFromAsset(getParent().getAssets(), "sansregu.otf");
        Typeface fb = Typeface.createFromAsset(getParent().getAssets(), "sansbold.otf");
        // Serial or serial2 is chosen by the parent's numeration mode; the same mode later picks
        // the prefix and the invoice-or-order title.
        String nr = "";
        if (getParent().isUseStdNumeration()) {
            nr = getSerial() + "";
        } else {
            nr = getSerial2() + "";
        }
        // The padding target is the digit count plus the optional docnumberlen property. For
        // serial 42 with no property, pikkus is 2 and nr becomes "000042"; with docnumberlen 1 it
        // is 3 and nr becomes "00042". A pikkus of 6 or more adds no zeros.
        int pikkus = nr.length();

        String lm = getParent().getProperties().getProperty("docnumberlen");
        if (lm != null) {
            pikkus += Integer.parseInt(lm);
        }

        // pad the document number with leading zeros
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

        String add = "";
        if (getParent().isUseStdNumeration()) {
            add = getParent().getLisandSerial();
        } else {
            add = getParent().getLisandSerial2();
        }
        String dokNR = add + nr;
        // These invoice properties supply the seller's name, address, registry number, VAT code,
        // extra data, bank lines and payment delay text.
        Properties props = getParent().loader.loadPropsFileInv();
        // The agent's display name is looked up in the parent properties by agent key, falling
        // back to getAgentname; it becomes the second "|"-separated signature line.
        String agname = getParent().props.getProperty(getParent().getAgent());
        if (agname == null) {
            agname = getParent().getAgentname();
        }
        String signatur = getParent().getStringR(R.string.contactperson) + "|";
        signatur += agname;
        String currency = "\u20ac";


        String kuupaev = Utils.getDateDDpMMpYYYYStr(new Date(), 0);

        // Prefers ownlogo.jpg in the app directory and otherwise uses the one under mobile. If
        // nothing decodes, bitLogo is null and the 60×60 defaults keep the layout.
        String logo = getParent().appDir + "/ownlogo.jpg";
        if (!new File(getParent().appDir + "/ownlogo.jpg").exists())
            logo = getParent().appDir + "/mobile/ownlogo.jpg";

        PdfDocument document = new PdfDocument();
        // 595 by 842 points is A4; the row overflow check below compares against the same 842.
        PdfDocument.PageInfo pageInfo = new PdfDocument.PageInfo.Builder(595, 842, 1).create();
        PdfDocument.Page page = document.startPage(pageInfo);
        Canvas canvas = page.getCanvas();
        int h = 60;
        int w = 60;
        Bitmap bitLogo = BitmapFactory.decodeFile(logo);
        if (bitLogo != null) {
            h = bitLogo.getHeight();
            w = bitLogo.getWidth();
            // scale the logo to a height of 60
            double coef = bitLogo.getHeight() / 60.0;
            // For example, a 240×120 logo gives coef 2 and is drawn at 120×60 at (30,10). w then
            // pushes the title right of the logo, and h sets where the party blocks start (korgus
            // = 30 + h).
            h = (int) (h / coef);
            w = (int) (w / coef);
            Bitmap scaled = Bitmap.createScaledBitmap(bitLogo, w, h, true);
            canvas.drawBitmap(scaled, 30, 10, null);
        }

        int korgus = 30;
        korgus += h;


        String dPaisNR = "";

        if (getParent().isUseStdNumeration()) {
            dPaisNR = getParent().getStringR(R.string.invoicenr) + " "
                    + dokNR;
        } else {
            dPaisNR = getParent().getStringR(R.string.orderstr) + " "
                    + dokNR;
        }

        Paint paintP1 = new Paint();
        paintP1.setColor(Color.BLACK);
        paintP1.setTypeface(fn);
        paintP1.setTextSize(18);
        // The title starts 100 points to the right of the logo's scaled width.
        canvas.drawText(dPaisNR, w + 100, 44, paintP1);

        String dokDate = getParent().getStringR(R.string.date) + ": "
                + kuupaev;
        Paint paintP2 = new Paint();
        paintP2.setColor(Color.BLACK);
        paintP2.setTypeface(fn);
        paintP2.setTextSize(12);
        canvas.drawText(dokDate, w + 100 + 30, 60, paintP2);


        // kpluss stays 0 unless the buyer name wraps. It then moves every later buyer line down
        // one 17-point row, while the seller column keeps its positions.
        int kpluss = 0;
        String seller = Utils.firstToUpperCase(getParent().getStringR(R.string.seller));
        Paint paintP3 = new Paint();
        paintP3.setColor(Color.BLACK);
        paintP3.setTypeface(fb);
        paintP3.setTextSize(12);


        String recivername = getValue(Utils.remText(getCust().getName(), getCust().getAddress() + ""));
        recivername = recivername.trim();

        canvas.drawText(seller, 20, korgus, paintP3);
        canvas.drawText("Pirk\u0117jas ", 270, korgus, paintP3);

        korgus += 17;
        String owncompanyname = getValue(props.getProperty("inv.owncompanyname"));
        paintP3.setTextSize(11);
        paintP3.setTypeface(fn);
        canvas.drawText(owncompanyname, 30, korgus, paintP3);

        // long receiver names are split over two lines
        if (recivername.length() > 47) {
            // The first cut is at the last space, or at 47 if there is none. If that piece is
            // still over 47, it is cut again at its own last space or at 47, and the cut-off tail
            // is prepended to the second line. For example, a 60-character name whose last space
            // is at index 52 gives a 52-character piece, which is then cut again at the last space
            // inside it.
            int li = recivername.lastIndexOf(" ");
            String rn = li == -1 ? recivername.substring(0, 47) : recivername.substring(0, li);

            String left = recivername.substring(rn.length()).trim();
            if (rn.length() > 47) {
                li = rn.lastIndexOf(" ");
                if (li == -1) li = 47;
                left = rn.substring(li).trim() + " " + left;
                rn = rn.substring(0, li);
            }
            kpluss += 17;
            canvas.drawText(rn, 270, korgus, paintP3);
            canvas.drawText(left, 270, korgus + 17, paintP3);

        } else {
            canvas.drawText(recivername, 270, korgus + kpluss, paintP3);
        }

        paintP3.setTypeface(fn);
        korgus += 17;
        paintP3.setTextSize(10);
        String owncompanyaddr = getValue(props.getProperty("inv.owncompanyaddr"));
        canvas.drawText(owncompanyaddr, 35, korgus, paintP3);

        // Underscores in the customer's juridical address become spaces. Text over 45 characters
        // drops to size 9 to fit the right column, and size 10 is restored after drawing.
        String juri = getCust().getJuridics().replaceAll("_", " ");

        if (juri.length() > 45) {
            paintP3.setTextSize(9);
        }

        String reciveraddr = getParent().getStringR(R.string.address) + ": "
                + getValue(juri);
        canvas.drawText(reciveraddr, 275, korgus + kpluss, paintP3);
        paintP3.setTextSize(10);

        korgus += 14;
        String owncompanyregno = getValue(props.getProperty("inv.owncompanyregno"));
        canvas.drawText(owncompanyregno, 35, korgus, paintP3);

        String reciverregno = getParent().getStringR(R.string.regno) + ": "
                + getValue(getCust().getRegno());
        canvas.drawText(reciverregno, 275, korgus + kpluss, paintP3);

        korgus += 14;
        String owncompanyvat = getValue(props.getProperty("inv.owncompanyvat"));
        canvas.drawText(owncompanyvat, 35, korgus, paintP3);
        String recivervat = getParent().getStringR(R.string.vatcode) + ": "
                + getValue(getCust().getVatNr());
        canvas.drawText(recivervat, 275, korgus + kpluss, paintP3);


        korgus += 14;
        String owncompanydata = getValue(props.getProperty("inv.owncompanydata"));
        canvas.drawText(owncompanydata, 35, korgus, paintP3);

        korgus += 14;
        String owncompanybank = getValue(props.getProperty("inv.owncompanybank"));
        if (owncompanybank.contains("|")) {
            StringTokenizer st = new StringTokenizer(owncompanybank, "|");
            while (st.hasMoreTokens()) {
                String tok = st.nextToken();
                canvas.drawText(tok, 35, korgus, paintP3);
                korgus += 14;
            }
        } else {

            canvas.drawText(owncompanybank, 35, korgus, paintP3);
        }
        // Client info keeps only the text before its last space. Null becomes a blank, which the
        // length check then skips.
        String inff = getCust().getClientInfo();
        if (inff == null) inff = " ";
        else {
            int li = inff.lastIndexOf(' ');
            if (li != -1) inff = inff.substring(0, li);
        }

        if (inff.trim().length() > 0) {
            paintP3.setTextSize(12);
            canvas.drawText(inff, 120, korgus, paintP3);
        }

        korgus += 5;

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

        // The nominal widths sum to 545 (the value of all) and are scaled by 560/545 ≈ 1.0275. The
        // int compound assignments truncate, so cwName 200 becomes 205 and cw1 25 stays 25,
        // spanning about 560 points from startX 20.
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
        Double all = 545D;

        // stretch the column widths to the page width
        Double suhe = leheLaius / all;
        cw1 *= suhe;
        cwCode *= suhe;
        cwName *= suhe;
        cwAm *= suhe;
        cwUn *= suhe;
        cwPr *= suhe;
        cwDi *= suhe;
        cwDpr *= suhe;
        cwSum *= suhe;


        int cellHeight = 20;
        int u = 3;
        // Each header cell is filled gray first and then outlined in black, so the border stays on
        // top. Labels sit 8 points above the cell bottom and u points inside its left edge.
        canvas.drawRect(startX, korgus, startX + cw1, korgus + cellHeight, paintB);
        canvas.drawRect(startX, korgus, startX + cw1, korgus + cellHeight, paint);
        canvas.drawText("Nr.", startX + 3, korgus + cellHeight - 8, paint2);

        canvas.drawRect(startX + cw1, korgus, startX + cw1 + cwCode, korgus + cellHeight, paintB);
        canvas.drawRect(startX + cw1, korgus, startX + cw1 + cwCode, korgus + cellHeight, paint);
        canvas.drawText(getParent().getStringR(R.string.ean), startX + cw1 + u, korgus + cellHeight - 8, paint2);


        canvas.drawRect(startX + cw1 + cwCode, korgus, startX + cw1 + cwCode + cwName, korgus + cellHeight, paintB);
        canvas.drawRect(startX + cw1 + cwCode, korgus, startX + cw1 + cwCode + cwName, korgus + cellHeight, paint);
        canvas.drawText(getParent().getStringR(R.string.description), startX + cw1 + cwCode + u, korgus + cellHeight - 8, paint2);

        canvas.drawRect(startX + cw1 + cwCode + cwName, korgus, startX + cw1 + cwCode + cwName + cwAm, korgus + cellHeight, paintB);
        canvas.drawRect(startX + cw1 + cwCode + cwName, korgus, startX + cw1 + cwCode + cwName + cwAm, korgus + cellHeight, paint);
        canvas.drawText(getParent().getStringR(R.string.amount), startX + cw1 + cwCode + cwName + u, korgus + cellHeight - 8, paint2);

        canvas.drawRect(startX + cw1 + cwCode + cwName + cwAm, korgus, startX + cw1 + cwCode + cwName + cwAm + cwUn, korgus + cellHeight, paintB);
        canvas.drawRect(startX + cw1 + cwCode + cwName + cwAm, korgus, startX + cw1 + cwCode + cwName + cwAm + cwUn, korgus + cellHeight, paint);
        canvas.drawText(getParent().getStringR(R.string.unit), startX + cw1 + cwCode + cwName + cwAm + u, korgus + cellHeight - 8, paint2);

        canvas.drawRect(startX + cw1 + cwCode + cwName + cwAm + cwUn, korgus, startX + cw1 + cwCode + cwName + cwAm + cwUn + cwPr, korgus + cellHeight, paintB);
        canvas.drawRect(startX + cw1 + cwCode + cwName + cwAm + cwUn, korgus, startX + cw1 + cwCode + cwName + cwAm + cwUn + cwPr, korgus + cellHeight, paint);

        canvas.drawText(getParent().getStringR(R.string.price) + ", " + currency, startX + cw1 + cwCode + cwName + cwAm + cwUn + u, korgus + cellHeight - 8, paint2);

        canvas.drawRect(startX + cw1 + cwCode + cwName + cwAm + cwUn + cwPr, korgus, startX + cw1 + cwCode + cwName + cwAm + cwUn + cwPr + cwDi, korgus + cellHeight, paintB);
        canvas.drawRect(startX + cw1 + cwCode + cwName + cwAm + cwUn + cwPr, korgus, startX + cw1 + cwCode + cwName + cwAm + cwUn + cwPr + cwDi, korgus + cellHeight, paint);
        // The discount heading uses the first four characters of the localized word followed by
        // ".%".
        canvas.drawText((getParent().getStringR(R.string.discount)).substring(0, 4) + ".%", startX + cw1 + cwCode + cwName + cwAm + cwUn + cwPr + u, korgus + cellHeight - 8, paint2);


        canvas.drawRect(startX + cw1 + cwCode + cwName + cwAm + cwUn + cwPr + cwDi, korgus, startX + cw1 + cwCode + cwName + cwAm + cwUn + cwPr + cwDi + cwDpr, korgus + cellHeight, paintB);
        canvas.drawRect(startX + cw1 + cwCode + cwName + cwAm + cwUn + cwPr + cwDi, korgus, startX + cw1 + cwCode + cwName + cwAm + cwUn + cwPr + cwDi + cwDpr, korgus + cellHeight, paint);
        // Two-line headings are drawn at 12 and 4 points above the cell bottom.
        canvas.drawText("su nuol.", startX + cw1 + cwCode + cwName + cwAm + cwUn + cwPr + cwDi + u, korgus + cellHeight - 12, paint2);
        canvas.drawText("be PVM, " + currency, startX + cw1 + cwCode + cwName + cwAm + cwUn + cwPr + cwDi + u, korgus + cellHeight - 4, paint2);


        canvas.drawRect(startX + cw1 + cwCode + cwName + cwAm + cwUn + cwPr + cwDi + cwDpr, korgus, startX + cw1 + cwCode + cwName + cwAm + cwUn + cwPr + cwDi + cwDpr + cwSum, korgus + cellHeight, paintB);
        canvas.drawRect(startX + cw1 + cwCode + cwName + cwAm + cwUn + cwPr + cwDi + cwDpr, korgus, startX + cw1 + cwCode + cwName + cwAm + cwUn + cwPr + cwDi + cwDpr + cwSum, korgus + cellHeight, paint);
        canvas.drawText("Suma", startX + cw1 + cwCode + cwName + cwAm + cwUn + cwPr + cwDi + cwDpr + u, korgus + cellHeight - 12, paint2);
        canvas.drawText("be PVM, " + currency, startX + cw1 + cwCode + cwName + cwAm + cwUn + cwPr + cwDi + cwDpr + u, korgus + cellHeight - 4, paint2);

        korgus += cellHeight + 1;


        double totalamount = 0;
        double vatsum = 0;
        String vatper = "";
        Product p;
        for (int i = 0; i < getLines().size(); i++) {
            // A row that would pass the page bottom, or the last row without room below it for the
            // totals and footer (280 points), goes on a new page.
            if (korgus + cellHeight + (i == getLines().size() - 1 ? 280 : 0) > 842) {
                page = nextPage(document, page);
                canvas = page.getCanvas();
                korgus = 20;
            }
            OrderLine ol = (OrderLine) getLines().get(i);
            // The product is looked up by the line's product key; its price, VAT, EAN, name and
            // unit drive the row.
            p = getParent().getTooted().get(ol.getProduct());

            String disk = "";
            // usex ends up true only when usecustdisc is "true" and the customer's discount is
            // positive.
            boolean usex = "true".equals(getParent().getProperties().getProperty("usecustdisc"));
            if (getCust().getDiscount() > 0 && usex) usex = true;
            else usex = false;

            boolean usehigh = "true".equals(getParent().getProperties().getProperty("usehigher"));

            // A positive line discount is shown as it is. Otherwise, with usex and no -2 code, the
            // customer discount is written into the OrderLine itself, so the later discount checks
            // in this iteration see it.
            if (ol.getDiscount() > 0) {
                disk = Utils.Round(((float) ol.getDiscount()), 2) + "";
            } else if (usex && ol.getDiscount() != -2) {
                ol.setDiscount(getCust().getDiscount());
                disk = Utils.Round(((float) getCust().getDiscount()), 2) + "";
            }

            // stdhind starts as the product price and is replaced by the customer's price-list
            // value unless that call returns -1.
            double stdhind = p.getPrice();

            double erihind = getParent().getPriceListTypeValue(p, getCust());
            if (erihind != -1) stdhind = erihind;

            double vat = 1 + p.getVat(getCust()) / 100;
            // vatper is overwritten on every row, so the summary shows the rate of the last line.
            vatper = (int) p.getVat(getCust()) + "";
            String ean = " ";
            if (p.getEAN().trim().length() > 5) ean = p.getEAN();

            // Only -1 is special here. A -2 line gets a factor too, but its price is overwritten
            // with 0.002 below. For example, discount 20 gives a factor of 0.80.
            double disc = ol.getDiscount();
            if (disc == -1) disc = 1;
            else disc = (100 - disc) / 100;
            double amount = round(ol.getAmount(), 3);
            totalamount = round(totalamount + amount, 3);

            double price = round(ol.getPrice() * disc, 4);
            // The 0.0001 nudge makes nf2's two-decimal output round a value such as 2.345 up to
            // 2.35.
            double priceex = ol.getPrice() * disc + 0.0001;

            double pricematr = getParent().getPriceFromMatrix(p, getCust());

            double pricerr = getParent().getPriceValue(p, getCust(), false, false);

            // The price is settled in this order: line price × factor; stdhind × factor when
            // stdhind differs from the line price; the matrix price when it is not -1; the price
            // value when it is lower; stdhind × line discount when usehigher is off and the line
            // has its own discount; and 0.002 for code -2. For example, line price 10, stdhind 12
            // and discount 20 give 9.60, and a price value of 9 then lowers it to 9.
            if (stdhind != ol.getPrice()) {
                price = round(stdhind * disc, 4);
                priceex = stdhind * disc;

            }
            if (pricematr != -1) {
                price = pricematr;
                priceex = pricematr;
            }
            if (pricerr != -1) {
                if (pricerr < price) {
                    price = pricerr;
                    priceex = pricerr;
                }
            }

            if (!usehigh && ol.getDiscount() > 0 && !usex) {
                price = round(stdhind * ((100 - ol.getDiscount()) / 100), 4);
                priceex = stdhind * ((100 - ol.getDiscount()) / 100);
            }
            if (ol.getDiscount() == -2) {
                priceex = 0.002;
                price = 0.002;
            }
            // A trailing parenthesised part is removed when "(" is not the first character. The
            // name is then cut at the first occurrence of the ean string.
            String pname = Utils.filter(p.getName()).trim();
            if (pname.endsWith(")")) {
                if (pname.indexOf("(") > 0) {
                    pname = pname.substring(0, pname.lastIndexOf("(")).trim();
                }
            }
            if (ean.length() > 0) {
                if (pname.contains(ean)) {
                    pname = pname.substring(0, pname.indexOf(ean)).trim();
                }
            }
            // The quantity prints with up to three decimals, or as an integer when getDecim finds
            // no positive fraction: 2.0 prints "2" and 2.5 prints "2.5".
            double amoun = Utils.Round(((float) ol.getAmount()), 3);
            String kog = nf3.format(amoun) + "";
            if (!getDecim(amoun)) kog = (int) amoun + "";

            // Each subtotal is rounded to cents before it is summed, and VAT is taken per line
            // from that subtotal. For example, 3 × 9.60 = 28.80 at 21% gives 6.048, rounded to
            // 6.05.
            double subtotal = Utils.Round((float) (ol.getAmount() * price), 2);
            total += subtotal;
            vatsum += Utils.Round((float) (subtotal * (vat - 1)), 2);

            canvas.drawText((i + 1) + ".", startX + 3, korgus + cellHeight - 8, paint2);
            canvas.drawText(ean, startX + cw1 + u, korgus + cellHeight - 8, paint2);
            canvas.drawText(pname, startX + cw1 + cwCode + u, korgus + cellHeight - 8, paint2);
            canvas.drawText(kog, startX + cw1 + cwCode + cwName + u, korgus + cellHeight - 8, paint2);
            canvas.drawText(p.getUnit(), startX + cw1 + cwCode + cwName + cwAm + u, korgus + cellHeight - 8, paint2);
            canvas.drawText(nf2.format(stdhind < price ? price : stdhind), startX + cw1 + cwCode + cwName + cwAm + cwUn + u, korgus + cellHeight - 8, paint2);
            canvas.drawText(disk, startX + cw1 + cwCode + cwName + cwAm + cwUn + cwPr + u, korgus + cellHeight - 8, paint2);

            canvas.drawText(nf2.format(priceex), startX + cw1 + cwCode + cwName + cwAm + cwUn + cwPr + cwDi + u, korgus + cellHeight - 8, paint2);
            canvas.drawText(Utils.addZero(Utils.Round((float) (ol.getAmount() * price), 2) + ""), startX + cw1 + cwCode + cwName + cwAm + cwUn + cwPr + cwDi + cwDpr + u, korgus + cellHeight - 8, paint2);

            korgus += cellHeight;
            canvas.drawLine(20, korgus, 580, korgus, paintB);
        }
        korgus = korgus + cellHeight - 8;

        // The summary VAT is the sum of the per-line VAT, vatsum.
        double vats = Utils.Round((float) vatsum, 2);

        // Whole units come from getLong of the rounded gross total and are turned into words by
        // NumbersToWordsLIT.convert. Cents come from getDeci of the same sum plus 0.001, so 34.85
        // gives words for 34 and "85".
        String inwords = Utils.firstToUpperCase(NumbersToWordsLIT.convert(getLong(Utils.Round((float) (total + vats), 2)), null) + "  ir " + getDeci(Utils.Round(Utils.Round((float) (total + vats + 0.001), 2), 2)) + " " + getParent().getStringR(R.string.cents));

        Calendar cal = Calendar.getInstance();
        // The payment date is today plus the customer's payment term in days.
        cal.add(Calendar.DAY_OF_YEAR, getCust().getPaymTerm());
        String makseviivis = " ";
        if (props.getProperty("inv.delay") != null) {
            if (props.getProperty("inv.delay").length() > 0) {
                makseviivis = props.getProperty("inv.delay");
            }
        }
        String kuup = Utils.getDateDDpMMpYYYYStr(cal.getTime(), 0);

        canvas.drawRect(370, korgus, 370 + 90, korgus + cellHeight, paint0);
        canvas.drawText(getParent().getStringR(R.string.sum) + " " + getParent().getStringR(R.string.vatno) + " €", 380, korgus + cellHeight - 8, paintSUM);
        canvas.drawRect(460, korgus, 460 + 90, korgus + cellHeight, paint0);
        String summ = nf2.format(Utils.Round((float) total, 2));
        summ = Utils.addZero(summ);
        // sumShift is set from the net total's text and reused for the VAT and gross rows: "1.23"
        // keeps 0, "12.34" gives 40 and "123.45" gives 35.
        int sumShift = 0;
        if (summ.length() > 4) sumShift = 40;
        if (summ.length() > 5) sumShift = 35;

        canvas.drawText(summ, sumShift + 470, korgus + cellHeight - 8, paintSUM);
        korgus += cellHeight;

        canvas.drawRect(370, korgus, 370 + 90, korgus + cellHeight, paint0);
        canvas.drawText(getParent().getStringR(R.string.vatdescr) + " (" + vatper + "%)", 380, korgus + cellHeight - 8, paintSUM);
        canvas.drawRect(460, korgus, 460 + 90, korgus + cellHeight, paint0);
        canvas.drawText(Utils.addZero(nf2.format(Utils.Round((float) vats, 2))), sumShift + 470, korgus + cellHeight - 8, paintSUM);
        korgus += cellHeight;

        canvas.drawRect(370, korgus, 370 + 90, korgus + cellHeight, paint0);
        canvas.drawRect(460, korgus, 460 + 90, korgus + cellHeight, paint0);
        canvas.drawText(getParent().getStringR(R.string.total) + " €", 380, korgus + cellHeight - 8, paintSUM);
        canvas.drawText(Utils.addZero(nf2.format(Utils.Round((float) (total + vats + 0.001), 2))), sumShift + 470, korgus + cellHeight - 8, paintSUM);

        canvas.drawText(Utils.addZero(nf2.format(Utils.Round((float) (total + vats + 0.001), 2))), sumShift + 470, korgus + cellHeight - 8, paintSUM);

        canvas.drawText(Utils.firstToUpperCase(getParent().getStringR(R.string.paymentday)) + ": " + kuup, 30, korgus + cellHeight - 8, paintP3);

        // The delay text is drawn only when it has more than one non-blank character, so the blank
        // default is skipped.
        if (makseviivis.trim().length() > 1) {
            korgus += cellHeight;
            canvas.drawText(Utils.firstToUpperCase(makseviivis), 30, korgus + cellHeight - 8, paintP3);
        }
        korgus += cellHeight;
        canvas.drawText(inwords, 30, korgus + cellHeight - 8, paintP3);
        korgus += cellHeight;
        korgus += 18;
        // In the loading-place block, the left column holds fixed text and the right column
        // repeats the buyer address line.
        canvas.drawText(getParent().getStringR(R.string.loadingplacefrom2) + " :", 30, korgus + 18, paint3);
        canvas.drawText(getParent().getStringR(R.string.loadingplaceto) + " :", 275 + 25, korgus + 18, paint3);
        korgus += 18;
        canvas.drawText("Example St. 1 Exampletown", 30, korgus + 18, paint3);
        canvas.drawText(reciveraddr, 275 + 25, korgus + 18, paint3);

        korgus = korgus + 18 + 18 + 18;
        canvas.drawText(getParent().getStringR(R.string.loadingplacetoY) + " :  " + kuupaev, 275 + 25, korgus + 18, paint3);
        canvas.drawLine(275 + 25, korgus + 8, 275 + 225, korgus + 8, paintB);
        korgus = korgus + 18 + 18;
        canvas.drawLine(275 + 25, korgus + 8, 275 + 225, korgus + 8, paintB);
        canvas.drawText("(vardas, pavardė, pareigos)    " + getParent().getStringR(R.string.invsignature), 275 + 25, korgus + 18, paint3);

        Paint paintX = new Paint();
        paintX.setColor(Color.BLACK);
        paintX.setTypeface(fn);
        paintX.setTextSize(11);
        // The signature lines start 18 points below korgus, one line per "|" token.
        drawSignature(signatur, canvas, false, korgus, paintX);

        document.finishPage(page);

        File filePath = new File(getFileNamePDF());
        // A write failure is reported as a Toast and thrown on, and the document is
        // closed in both cases.
        try {
            // Try-with-resources closes the stream before the document itself is closed.
            try (FileOutputStream fos = new FileOutputStream(filePath)) {
                document.writeTo(fos);
            }
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(getParent(), "Something wrong: " + e.toString(), Toast.LENGTH_LONG).show();
            document.close();
            throw e;
        }

        document.close();


    }


    /**
     * Returns the absolute value truncated toward zero: both -12.7 and 12.7 give 12.
     */
    private long getLong(double res) {
        long asi = (long) res;
        if (0 > res) asi = (long) (res * -1);
        return asi;
    }


    // returns the fraction digits of the formatted value
    private String getDeci(double res) {
        // Takes the text after the comma, or else after the point, in the two-decimal form: 34.85
        // gives "85" and 34.8 gives "80".
        String decimals = nf2.format(res);
        if (decimals.indexOf(",") != -1) decimals = decimals.substring(decimals.indexOf(",") + 1);
        else decimals = decimals.substring(decimals.indexOf(".") + 1);
        return decimals;
    }

    // true if the value has a fractional part
    private boolean getDecim(double res) {
        // Only a positive fractional part counts: 2.5 returns true, while 2.0 and -2.5 return
        // false.
        int asi = (int) res;

        if (res - asi > 0) return true;
        return false;
    }


    /**
     * Splits the text on "|" and draws each token at x 30, 18 points apart, starting at korgus +
     * 18.
     */
    private void drawSignature(String sign, Canvas canvas, boolean ss, int korgus, Paint p) {


        StringTokenizer st = new StringTokenizer(sign, "|");

        int lineNo = 0;
        int cellHeight = 18;
        while (st.hasMoreTokens()) {


            if (lineNo == 0) {
                if (ss) {
                    canvas.drawText(st.nextToken(), 30, korgus + cellHeight, p);
                } else {
                    canvas.drawText(st.nextToken(), 30, korgus + cellHeight, p);
                }
            } else {
                canvas.drawText(st.nextToken(), 30, korgus + cellHeight, p);
            }

            korgus += cellHeight;
            lineNo++;
        }

    }


    /**
     * Multiplies by 10^comma, rounds with Math.round and divides back: round(2.34567, 3) gives
     * 2346 / 1000 = 2.346.
     */
    public static double round(double value, double comma) {
        double a = Math.pow(10, comma);
        return (double) Math.round(value * a) / a;
    }


}
