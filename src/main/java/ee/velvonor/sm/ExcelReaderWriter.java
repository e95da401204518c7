/*
 * Fills a copy of an existing spreadsheet template with one day's delivery report: driver, route,
 * vehicle plates and compartment sizes in the header, then one row per customer served today.
 * createResultFile opens the template given at construction, copies it to the output path and
 * writes only into cells of the first sheet, reusing each template cell's format. Header values
 * come from the shared SalesModule (agent, current truck and trailer, driverdata). Customer rows
 * come from the todaysent.obj map for today's date, joined with each customer's record and the
 * history file found by findHis.
 */
package ee.velvonor.sm;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

import jxl.Cell;
import jxl.DateCell;
import jxl.Workbook;
import jxl.format.UnderlineStyle;
import jxl.read.biff.BiffException;
import jxl.write.DateTime;
import jxl.write.Label;
import jxl.write.WritableCellFormat;
import jxl.write.WritableFont;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;
import jxl.write.WriteException;
import jxl.write.biff.RowsExceededException;

public class ExcelReaderWriter {

    private SalesModule sm;
    /**
     * Both are full paths: the constructor prefixes both names with sm.dirIn, while setInputFile
     * replaces the input path exactly as given, without that prefix.
     */
    private String inputFile;
    private String outputFile;

    /**
     * Wrapped Times 10pt format, used only by addLabel; the other writer helpers copy the format
     * of the template cell they overwrite instead.
     */
    private WritableCellFormat times;

    private WritableCellFormat timesBoldUnderline;

    public ExcelReaderWriter(SalesModule sm, String file, String outputFile) {
        this.sm = sm;
        inputFile = sm.dirIn + file;
        this.outputFile = sm.dirIn + outputFile;

        System.out.println("Writeris sees");
        // create a font
        WritableFont times10pt = new WritableFont(WritableFont.TIMES, 10);
        // define the cell format
        times = new WritableCellFormat(times10pt);
        // lets automatically wrap the cells
        try {
            times.setWrap(true);
        } catch (WriteException e) {
            e.printStackTrace();
        }
        // create a bold font with underlines
        WritableFont times10ptBoldUnderline = new WritableFont(WritableFont.TIMES, 10, WritableFont.BOLD, false,
                UnderlineStyle.SINGLE);
        timesBoldUnderline = new WritableCellFormat(times10ptBoldUnderline);
        // lets automatically wrap the cells
        try {
            timesBoldUnderline.setWrap(true);
        } catch (WriteException e) {
            e.printStackTrace();
        }

    }

    public void setInputFile(String inputFile) {
        this.inputFile = inputFile;
    }

    /**
     * Returns true only when the copied workbook has been written and closed. A template that jxl
     * cannot parse (BiffException) or a null output path leaves the result false and writes
     * nothing. An IOException from reading or writing propagates to the caller after the finally
     * block has run.
     */
    public boolean createResultFile() throws IOException {
        boolean res = false;

        // skip the first customer entry and use the second one
        Iterator itera = sm.kliendid.keySet().iterator();
        // Needs at least two entries in sm.kliendid, otherwise next() throws
        // NoSuchElementException; the chosen customer supplies the route code and document number
        // for the header.
        itera.next();
        Customer cust = (Customer) sm.kliendid.get(itera.next());
        // part 1: drive info
        String drivercode = sm.agent;
        String drivername = sm.agents.get(sm.agent).getName();
        String routecode = cust.getGroup();
        cust.getLogistics();
        String doknum = cust.getCurrentmail();
        String carplate = null;
        String dmer = "";

        String trailerplate = null;

        // -1 marks a compartment with no positive size. Only values above zero are written to row
        // 15, so a missing truck or trailer leaves those template cells untouched.
        int sec1 = -1;
        int sec2 = -1;
        int sec3 = -1;
        int sec4 = -1;
        int sec5 = -1;
        int sec6 = -1;

        if (sm.truckCurrent != null) {
            if (sm.truckCurrent.sec1 > 0){
                sec1 = sm.truckCurrent.sec1;
            }
            if (sm.truckCurrent.sec2 > 0){
                sec2 = sm.truckCurrent.sec2;
            }
            if (sm.truckCurrent.sec3 > 0){
                sec3 = sm.truckCurrent.sec3;
            }
            if (sm.truckCurrent.model != null){
                dmer += sm.truckCurrent.model;
            }
            if (sm.truckCurrent.code != null){
                carplate = "" + sm.truckCurrent.code;
            }
        }
        // Trailer sections 1 to 3 become sec4 to sec6, so they land in columns 14 to 16 after the
        // truck's columns 11 to 13.
        if (sm.trailerCurrent != null) {
            if (sm.trailerCurrent.sec1 > 0){
                sec4 = sm.trailerCurrent.sec1;
            }
            if (sm.trailerCurrent.sec2 > 0){
                sec5 = sm.trailerCurrent.sec2;
            }
            if (sm.trailerCurrent.sec3 > 0){
                sec6 = sm.trailerCurrent.sec3;
            }
            if (sm.trailerCurrent.code != null){
                trailerplate = "" + sm.trailerCurrent.code;
            }
        }

        File inputWorkbook = new File(inputFile);
        Workbook w = null;
        try {
            w = Workbook.getWorkbook(inputWorkbook);
        } catch (BiffException e) {
            e.printStackTrace();
        }
        if (outputFile != null) // OUTPUT
        {
            if (w != null) {
                File file2 = new File(outputFile);
                WritableWorkbook workbook = null;
                try {
                    // The new workbook starts as a copy of the template w, so its cells keep their
                    // formats and the add helpers replace values in place.
                    workbook = Workbook.createWorkbook(file2, w);
                    Date today = Calendar.getInstance().getTime();
                    WritableSheet excelSheet = workbook.getSheet(0);
                    addCaption(excelSheet, 11, 1, doknum);

                    addCaption(excelSheet, 3, 10, doknum);
                    addCaption(excelSheet, 13, 9, drivercode);
                    addCaption(excelSheet, 13, 10, drivername);
                    addCaption(excelSheet, 13, 11, routecode);
                    addCaption(excelSheet, 20, 9, carplate);
                    addCaption(excelSheet, 20, 10, trailerplate);
                    // addDate casts the existing template cell to DateCell, so cells (4,2) and
                    // (3,9) must already hold dates in the template, otherwise a
                    // ClassCastException escapes.
                    addDate(excelSheet, 4, 2, today);
                    addDate(excelSheet, 3, 9, today);

                    
                    // driverdata values are written only when present; a missing entry leaves the
                    // template's text in place.
                    String dstart = (String)sm.driverdata.get("daystart");
                    String dend = (String)sm.driverdata.get("dayend");
                    String duration = (String)sm.driverdata.get("duration");
                    if (dstart != null){
                        addCaption(excelSheet, 2, 5, dstart);                    
                    }
                    if (dend != null){
                        addCaption(excelSheet, 2, 6, dend);                    
                    }
                    if (duration != null){
                        addCaption(excelSheet, 4, 6, duration);                    
                    }

                    if (sec1 > 0){
                        addNumber(excelSheet, 11, 15, sec1);
                    }
                    if (sec2 > 0){
                        addNumber(excelSheet, 12, 15, sec2);
                    }
                    if (sec3 > 0){
                        addNumber(excelSheet, 13, 15, sec3);
                    }
                    if (sec4 > 0){
                        addNumber(excelSheet, 14, 15, sec4);
                    }
                    if (sec5 > 0){
                        addNumber(excelSheet, 15, 15, sec5);
                    }
                    if (sec6 > 0){
                        addNumber(excelSheet, 16, 15, sec6);
                    }

                    // Keys are date strings: the plain key holds per-customer data and key+"jrk"
                    // an optional visiting-order list. If reading throws, the empty map stays and
                    // no customer rows are written.
                    HashMap sentToday = new HashMap();
                    try {
                        sentToday = (HashMap) Utils.readObject(sm.dirIn + "todaysent.obj", sentToday);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    String toda = Utils.getDateAAAADDMMStr(Calendar.getInstance(), 0);
                    HashMap myygid = null;
                    if (sentToday.get(toda) != null) {
                        myygid = (HashMap) sentToday.get(toda);
                        HashMap map = (HashMap) sentToday.get(toda + "ship"); // shipping
                        ArrayList jrk = (ArrayList) sentToday.get(toda + "jrk");
                        HashMap map1 = (HashMap) myygid.clone();
                        Iterator iterax = myygid.keySet().iterator();
                        double salesSum = 0;
                        // When an order list exists it replaces the map's key order, so the rows
                        // follow that list.
                        if (jrk != null) { // use the order
                            iterax = jrk.iterator();
                        }
                        // Customer rows start at row 16, just below the compartment header row 15.
                        int row = 16;
                        History his = null;
                        String custid = null;
                        while (iterax.hasNext()) {
                            custid = (String) iterax.next();
                            // Keys carrying XXX, YYY or ZZZ are companion entries, such as
                            // custid+"YYY", which holds that customer's sales text. They produce
                            // no row and do not advance row.
                            if (!custid.contains("XXX") && !custid.contains("YYY") && !custid.contains("ZZZ")) {
                                his = findHis(custid);
                                String sales = "";
                                try {
                                    // A missing YYY entry makes toString throw a
                                    // NullPointerException. It is caught and sales stays empty,
                                    // which later falls back to compartment 1.
                                    sales = myygid.get(custid + "YYY").toString();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                Customer c = (Customer) sm.getKliendid().get(custid);
                                if (c != null && his != null) {
                                    // Only the first order line's amount is reported, so the
                                    // history must have at least one line.
                                    double amount = ((OrderLine) his.getLines().get(0)).getAmount();
                                    salesSum += amount;
                                    int add = 0;
                                    // The compartment number is the two characters starting eight
                                    // past "CarSec", trimmed. For sales text "CarSec: 2 " found at
                                    // dd, substring(dd+8, dd+10) is "2 ", giving 2. A non-numeric
                                    // pair throws NumberFormatException, and text ending before
                                    // dd+10 throws StringIndexOutOfBoundsException.
                                    if (sales.contains("CarSec")) {
                                        int dd = sales.indexOf("CarSec");
                                        add = Integer.parseInt(sales.substring(dd + 8, dd + 10).trim());
                                    }
                                    // A missing compartment or 0 defaults to 1. The amount then
                                    // goes to column add+10, for example compartment 2 into column
                                    // 12, under sec2 in the header.
                                    if (add == 0) {
                                        add = 1;
                                    }

                                    // Keys must contain "--"; without it indexOf returns -1 and
                                    // substring throws.
                                    String cuid = custid.substring(0, custid.indexOf("--"));
                                    String aadr = c.getAddress();
                                    // For an address starting with a dot, the dot and the last two
                                    // characters are removed, e.g. ".ABCDE" becomes "ABC"; an
                                    // address shorter than three characters throws here.
                                    if (aadr.startsWith(".")) {
                                        aadr = aadr.substring(1);
                                        aadr = aadr.substring(0, aadr.length() - 2);
                                    }
                                    String name = Utils.remText(c.getName(), cuid).trim();
                                    // The first word of the address is used to crop the name. An
                                    // address without a space is used whole.
                                    String aadr2 = aadr.trim();
                                    if (aadr2.indexOf(" ") > 0) {
                                        aadr2 = aadr2.substring(0, aadr2.indexOf(" "));
                                    }
                                    // Example: address "Town Road 5" gives "Town", so the name
                                    // "Shop Town" is cut to "Shop ", keeping the space because the
                                    // name was trimmed before cropping.
                                    if (aadr2.length() > 0 && name.contains(aadr2)) {
                                        name = name.substring(0, name.indexOf(aadr2)); // crop city
                                    }

                                    addCaption(excelSheet, 1, row, cuid);
                                    addCaption(excelSheet, 2, row, name);
                                    addCaption(excelSheet, 3, row, aadr);
                                    // Each row gets the planned value of its own customer, the
                                    // customer's average sales.
                                    addNumber(excelSheet, 6, row, c.getAverageSales());
                                    addNumber(excelSheet, add + 10, row, amount);

                                }
                                // row advances even when the customer record or a recent history
                                // is missing, so such a customer leaves an empty row in its place.
                                row++;
                            }
                        }
                    }

                    // Closing here and then nulling workbook keeps the finally block from closing
                    // it a second time; res becomes true only after both steps succeed.
                    workbook.write();
                    workbook.close();
                    workbook = null;
                    res = true;
                } catch (WriteException e) {
                    e.printStackTrace();
                } finally {
                    // workbook is still non-null here only when writing failed part way. The
                    // template w is closed on every path through this branch.
                    if (workbook != null) {
                        try {
                            workbook.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    w.close();
                }
            }
        }

        return res;
    }

    /**
     * Loads the serialized history stored as historyDir + escaped id + ".1.txt", but only if the
     * file exists and Utils.isLessThenTwoHoursAgo accepts its modification time. Otherwise, or if
     * reading fails, it returns null and the caller writes no values for that row.
     */
    private History findHis(String custid) {
        History his = null;
        File file = new File(sm.getHistoryDir() + Utils.escapeFileName(custid) + ".1.txt");
        if (file.exists() && Utils.isLessThenTwoHoursAgo(file.lastModified(), true, false)) {
            try {
                his = (History) Utils.readObject(file.getAbsolutePath());
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return his;
    }

    /**
     * Writes text with the format of the template cell already at (column,row), so the template's
     * styling is kept; both addNumber overloads do the same for numbers.
     */
    private void addCaption(WritableSheet sheet, int column, int row, String s) throws RowsExceededException,
            WriteException {
        Cell field = sheet.getCell(column, row);
        Label label = new Label(column, row, s, field.getCellFormat());
        sheet.addCell(label);
    }

    private void addDate(WritableSheet sheet, int column, int row, Date s) throws RowsExceededException, WriteException {
        DateCell dateField = (DateCell) sheet.getCell(column, row);
        jxl.write.DateTime dateCell = new jxl.write.DateTime(column, row, s, dateField.getCellFormat());
        sheet.addCell(dateCell);
    }

    /**
     * Boxing picks the overload: the double order amounts come here and the int compartment sizes
     * go to the Integer version; a null value throws on unboxing.
     */
    private void addNumber(WritableSheet sheet, int column, int row, Double integer) throws WriteException,
            RowsExceededException {
        Cell field = sheet.getCell(column, row);
        jxl.write.Number number = new jxl.write.Number(column, row, integer.doubleValue(), field.getCellFormat());
        sheet.addCell(number);
    }

    private void addNumber(WritableSheet sheet, int column, int row, Integer integer) throws WriteException,
            RowsExceededException {
        Cell field = sheet.getCell(column, row);
        jxl.write.Number number = new jxl.write.Number(column, row, integer.intValue(), field.getCellFormat());
        sheet.addCell(number);
    }

    private void addLabel(WritableSheet sheet, int column, int row, String s) throws WriteException,
            RowsExceededException {
        Label label = new Label(column, row, s, times);
        sheet.addCell(label);
    }
}
