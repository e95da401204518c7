/*
 * Builds a new single-sheet offer workbook from a MailOffer. The sheet gets the offer number,
 * lines from pais and comp, and column titles; then one row per product with code, optional EAN,
 * name, quantity, net and VAT prices and an optional secondary price; then the agent's lines.
 * write creates the file at the path set by setOutputFile and calls createLabel, createContent and
 * sheetAutoFitColumns in that order. createLabel must run first because it creates the two cell
 * formats that addCaption and addLabel use. The workbook is closed even when a step throws.
 */
package ee.velvonor.sm;

import ee.velvonor.sm.mailer.MailOffer;

import java.io.File;
import java.io.IOException;
import java.util.Locale;
import java.util.StringTokenizer;

import jxl.Cell;
import jxl.CellView;
import jxl.Workbook;
import jxl.WorkbookSettings;
import jxl.format.UnderlineStyle;
import jxl.write.Label;
import jxl.write.WritableCellFormat;
import jxl.write.WritableFont;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;
import jxl.write.WriteException;
import jxl.write.biff.RowsExceededException;

public class ExcelWriter {

    /**
     * Holds the output path. setOutputFile must be called before write, or new File(null) throws a
     * NullPointerException.
     */
    private String inputFile;
    private WritableCellFormat times;
    private WritableCellFormat timesBoldUnderline;
    private SalesModule sm;

    public ExcelWriter(SalesModule sm) {
        this.sm = sm;
    }

    public void setOutputFile(String inputFile) {
        this.inputFile = inputFile;
    }

    public void write(MailOffer offer, String pais, String comp, String agent) throws IOException, WriteException {
        File file = new File(inputFile);
        WorkbookSettings wbSettings = new WorkbookSettings();

        wbSettings.setLocale(new Locale("en", "EN"));

        WritableWorkbook workbook = Workbook.createWorkbook(file, wbSettings);
        try {
        workbook.createSheet(sm.getString(R.string.offer), 0);
        WritableSheet excelSheet = workbook.getSheet(0);
        createLabel(excelSheet, offer, pais, comp);
        createContent(excelSheet, offer, agent);
        sheetAutoFitColumns(excelSheet);
        workbook.write();
        } finally {
            workbook.close();
        }

    }

    private void createLabel(WritableSheet sheet, MailOffer offer, String pais, String comp) throws WriteException {
        // create a font
        WritableFont times10pt = new WritableFont(WritableFont.TIMES, 10);
        // define the cell format
        times = new WritableCellFormat(times10pt);
        // lets automatically wrap the cells
        times.setWrap(true);

        // create a bold font with underlines
        WritableFont times10ptBoldUnderline = new WritableFont(WritableFont.TIMES, 10, WritableFont.BOLD, false,
                UnderlineStyle.SINGLE);
        timesBoldUnderline = new WritableCellFormat(times10ptBoldUnderline);
        // lets automatically wrap the cells
        timesBoldUnderline.setWrap(true);

        addCaption(sheet, 2, 0, sm.getStringR(R.string.offer) + " Nr." + offer.getDokNr());

        // Both strings are split on "|" into lines written down column 3 from row 3, with the comp
        // lines continuing where the pais lines stop. For example, two pais tokens fill rows 3 and
        // 4, and comp starts at row 5.
        StringTokenizer st = new StringTokenizer(Utils.remText(pais, "<br>"), "|");
        int e = 0;
        String res;
        while (st.hasMoreTokens()) {
            res = st.nextToken();
            addLabel(sheet, 3, e + 3, res);
            e++;
        }

        System.out.println("comp " + comp);

        st = new StringTokenizer(comp, "|");
        while (st.hasMoreTokens()) {
            res = st.nextToken();
            addLabel(sheet, 3, e + 3, res);
            e++;
        }

        CellView cv = new CellView();
        cv.setFormat(times);
        cv.setFormat(timesBoldUnderline);
        cv.setAutosize(true);

        // Write a few headers
        addCaption(sheet, 1, 8, sm.getStringR(R.string.prodcode));
        addCaption(sheet, 2, 8, sm.getStringR(R.string.ean));
        addCaption(sheet, 3, 8, sm.getStringR(R.string.description) + "  ");
        addCaption(sheet, 4, 8, sm.getStringR(R.string.amount) + "  ");
        addCaption(sheet, 5, 8, sm.getStringR(R.string.vatexcl) + "  ");
        addCaption(sheet, 6, 8, sm.getStringR(R.string.vatyes) + "  ");
        addCaption(sheet,7,8,sm.getStringR(R.string.pricelistmode)+"  ");		
    }

    private void createContent(WritableSheet sheet, MailOffer offer, String agent) throws WriteException,
            RowsExceededException {
        int i;
        boolean hasEan=false;
        // One product whose EAN is longer than five characters after trimming is enough to fill
        // the EAN column for every row, using a single space where an EAN is null.
        for (i = 0; i < offer.getProducts().size(); i++) {
	   Product p = (Product) offer.getProducts().get(i);
            if (p.getEAN() != null && p.getEAN().trim().length() > 5) {
                hasEan=true;
            }
        }

        int o = 0;
        for (i = 0; i < offer.getProducts().size(); i++) {
            o = i + 9;
            Product p = (Product) offer.getProducts().get(i);
            String pname = p.getID();
            pname = pname.replace('/', '_');
            pname = pname.replace('/', '_');
            String nname=p.getName();
            nname = nname.replace('/', '_');
            nname = nname.replace('/', '_');
            // Lines are matched to products by index, so offer.getLines() needs at least as many
            // entries as getProducts().
            OrderLine ol = (OrderLine) offer.getLines().get(i);
            // VAT factor from the percentage: 20 gives 1.2, so a net 18.00 shows as 21.60 in
            // column 6 after rounding to two decimals.
            double vat = 1.0 + p.getVat(offer.getCust()) / 100.0;
            boolean spec = false;

            // The shown price starts as the line price. A customer price, or failing that a
            // campaign price, replaces it only when it is positive, lower, and the line discount
            // is -1. That case sets spec, so the matrix discount is not applied on top.
            double price = ol.getPrice();
            double price2 = 0;
            try {
                price2 = sm.getPriceValue(p, (Customer) sm.kliendid.get(offer.getCust().getID()), false, false);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (price2 == 0 || price2 == price) {
                try {
                    price2 = sm.getPriceFromCampaignListsFast(p, (Customer) sm.kliendid.get(offer.getCust().getID()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (price2 > 0 && price2 < price && ol.getDiscount() == -1) {
                price = price2;
                spec = true;
            }
            // A line price of -1 falls back to the product's list price.
            if (price == -1) {
                price = p.getPrice();
                spec = false;
            }
            double disc = 0;
            if (((Customer) sm.kliendid.get(offer.getCust().getID())) != null) {
                disc = sm.getDiscountFromMatrix(p, (Customer) sm.kliendid.get(offer.getCust().getID()));
            }

            // The matrix discount is a percentage: 10 on 20.00 gives 18.00. A positive line
            // discount then overrides every earlier choice with the line price.
            if (disc > 0 && !spec) {
                price = (100 - disc) * price / 100;
            }
            if (ol.getDiscount() > 0) {
                price = ol.getPrice();
            }

            String amount = sm.getNF().format(ol.getAmount());
            String ean = p.getEAN();
            if (ean == null) {
                ean = " ";
            }
            addLabel(sheet, 0, o, (i + 1) + ".");
            addLabel(sheet, 1, o, pname);
	    if (hasEan){
                addLabel(sheet, 2, o, ean);
	    }

            // cut the ending if exists in current name but used also separately
            nname=Utils.filter(nname);
            if (p.getEAN()!=null && p.getEAN().trim().length()>4){
                String l4 = p.getEAN().substring(p.getEAN().length() - 4);
                if (nname.contains(l4)) {
                    nname = Utils.remText(nname, l4);
                }
            }
            String unit= p.getUnit();
            if (unit != null && unit.trim().length() > 0) {                
                nname = nname + " " + unit;
            }
            addLabel(sheet, 3, o, nname);
            
            
            addLabel(sheet, 4, o, amount);
            addLabel(sheet, 5, o, sm.getCf().format(price));
            addLabel(sheet, 6, o, sm.getCf().format(Utils.Round((float) (price * vat), 2)));
            
            // Column 7 gets the secondary price only when it is positive and the showInnerPrice
            // setting reports false.
            if (p.getPriceSec()>0 && !Utils.getSettingStatus("showInnerPrice", sm)) {                            		
                addLabel(sheet, 7, o, sm.getCf().format(Utils.Round((float) (p.getPriceSec()), 2)));
            }
        }

        System.out.println("agent " + agent);
        // who takes order
        o++;
        StringTokenizer st = new StringTokenizer(agent, "|");
        String res;
        while (st.hasMoreTokens()) {
            res = st.nextToken();
            addLabel(sheet, 3, o + 3, res);
            o++;
        }
    }

    /**
     * Captions use the bold underlined format and labels the plain one; both are null until
     * createLabel has run.
     */
    private void addCaption(WritableSheet sheet, int column, int row, String s) throws RowsExceededException,
            WriteException {
        Label label;
        label = new Label(column, row, s, timesBoldUnderline);
        sheet.addCell(label);
    }

    private void addNumber(WritableSheet sheet, int column, int row, Integer integer) throws WriteException,
            RowsExceededException {
        jxl.write.Number number;
        number = new jxl.write.Number(column, row, integer.intValue(), times);
        sheet.addCell(number);
    }

    private void addLabel(WritableSheet sheet, int column, int row, String s) throws WriteException,
            RowsExceededException {
        Label label;
        label = new Label(column, row, s, times);
        sheet.addCell(label);
    }

    /**
     * Sets each column's width from its longest trimmed, non-empty content: characters times 256
     * plus 100, capped at 255 characters, so 12 characters give 3172. Columns with no content keep
     * their width.
     */
    private void sheetAutoFitColumns(WritableSheet sheet) {
        for (int i = 0; i < sheet.getColumns(); i++) {
            Cell[] cells = sheet.getColumn(i);
            int longestStrLen = -1;

            if (cells.length == 0)
                continue;

            /* Find the widest cell in the column. */
            for (int j = 0; j < cells.length; j++) {
                if (cells[j].getContents().trim().length() > longestStrLen) {
                    String str = cells[j].getContents();
                    if (str == null || str.isEmpty())
                        continue;
                    longestStrLen = str.trim().length();
                }
            }

            /* If not found, skip the column. */
            if (longestStrLen == -1)
                continue;

            /* If wider than the max width, crop width */
            if (longestStrLen > 255)
                longestStrLen = 255;

            CellView cv = sheet.getColumnView(i);
            cv.setSize(longestStrLen * 256 + 100); /* Every character is 256 units wide, so scale it. */
            sheet.setColumnView(i, cv);
        }
    }
}
