/*
 * Builds a one-sheet Excel audit report with the jxl library from a customer visit and a TreeMap
 * of results. write opens a new workbook at the path given to setOutputFile. createLabel then
 * builds the shared cell formats, the title, the visit summary in rows 3 to 8 and the table header
 * in row 10. createContent writes one row per entry of the map's "data" list, starting at row 11.
 * The add helpers place a label and may swap in a format with a background or borders; they read
 * the times, timesBig and timesBold fields that createLabel fills, so createLabel must run first.
 */
package ee.velvonor.sm;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TreeMap;

import jxl.Cell;
import jxl.CellView;
import jxl.Workbook;
import jxl.WorkbookSettings;
import jxl.format.Border;
import jxl.format.BorderLineStyle;
import jxl.format.Colour;
import jxl.write.Label;
import jxl.write.WritableCell;
import jxl.write.WritableCellFormat;
import jxl.write.WritableFont;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;
import jxl.write.WriteException;
import jxl.write.biff.RowsExceededException;

public class ExcelAuditWriter {

	private String outputFile;
    /**
     * Shared formats, created anew on each createLabel call; they stay null until then, so no add
     * helper may run before it.
     */
    private WritableCellFormat times;
    private WritableCellFormat timesBig;
    private WritableCellFormat timesBold;
    /**
     * Source of every caption and label text, read through getString and getStringR.
     */
    private SalesModule sm;

    public ExcelAuditWriter( SalesModule sm){
        this.sm  =sm;
    }
    
    public void setOutputFile(String outputFile) {
        this.outputFile = outputFile;
    }

    /**
     * setOutputFile must be called first. data must hold an ArrayList of Toode under "data" and
     * may hold a String under "results". comp must carry a visit start date, because the summary
     * rows format it and subtract it from the current time.
     */
    public void write(TreeMap data, String agent, Customer comp) throws IOException, WriteException {
        File file = new File(outputFile);
        WorkbookSettings wbSettings = new WorkbookSettings();

        // Fixes the workbook locale to language en, country EN instead of the JVM default.
        wbSettings.setLocale(new Locale("en", "EN"));

        WritableWorkbook workbook = Workbook.createWorkbook(file, wbSettings);
        try {
        workbook.createSheet(sm.getString(R.string.auditreport), 0);
        WritableSheet excelSheet = workbook.getSheet(0);
        // createLabel must run before createContent because it builds the times, timesBig and
        // timesBold formats that the add methods use.
        createLabel(excelSheet,agent, comp,data);
        createContent(excelSheet,data,agent);

        workbook.write();
        } finally {
            // Closing in finally releases the workbook even when building or writing the sheet
            // throws.
            workbook.close();
        }
    }

    private  void createLabel(WritableSheet sheet, String agent, Customer comp, TreeMap data)
            throws WriteException {
        WritableFont times10pt = new WritableFont(WritableFont.TIMES, 10);
        times = new WritableCellFormat(times10pt);
        // Lets automatically wrap the cells
        times.setWrap(true);

        // create a bold font
        WritableFont times10ptBold = new WritableFont(WritableFont.TIMES, 10,
                WritableFont.BOLD, false);
        timesBold = new WritableCellFormat(times10ptBold);
        // Lets automatically wrap the cells
        timesBold.setWrap(true);

        WritableFont times20pt = new WritableFont(WritableFont.TIMES, 20,
                                                              WritableFont.NO_BOLD, false);
        timesBig = new WritableCellFormat(times20pt);
        // Lets automatically wrap the cells
        timesBig.setWrap(true);

        // The overview text stays empty when the map has no "results" entry; a non-String value
        // there would fail the cast.
        String dat = "";
        if (data.get("results") != null){
            dat = (String)data.get("results");
        }
        // The title sits in column 2 of row 0, and addCaption1 fills and borders columns 0 through
        // 7 around it to form one banner strip.
        addCaption1(sheet, 2, 0, sm.getStringR(R.string.auditreport), Colour.LIGHT_TURQUOISE2);
        addLabel(sheet, 1, 3, sm.getStringR(R.string.auditshopname)+":", Colour.LIGHT_GREEN);
        addLabel(sheet, 2, 3, comp.getName(), Colour.LIGHT_GREEN);

        addLabel(sheet, 1, 4, sm.getStringR(R.string.auditperson)+":", Colour.LIGHT_GREEN);
        addLabel(sheet, 2, 4, agent, Colour.LIGHT_GREEN);

        addLabel(sheet, 1, 5, sm.getStringR(R.string.auditstartdate)+":", Colour.LIGHT_GREEN);
        addLabel(sheet, 2, 5, Utils.getYYYYpMMpDDpTimeNiceStringMin(comp.getVisitStart()), Colour.LIGHT_GREEN);

        addLabel(sheet, 1, 6, sm.getStringR(R.string.auditenddate)+":", Colour.LIGHT_GREEN);
        // The end time is the moment the report is written, so the duration in row 7 runs from the
        // visit start to now.
        addLabel(sheet, 2, 6, Utils.getYYYYpMMpDDpTimeNiceStringMin(new Date()), Colour.LIGHT_GREEN);

        addLabel(sheet, 1, 7, sm.getStringR(R.string.auditduration)+":", Colour.LIGHT_GREEN);
        // Elapsed milliseconds since the visit start are formatted by Utils.getTimeString, and
        // only the first 8 characters of that text are kept.
        addLabel(sheet, 2, 7, Utils.getTimeString(new Date().getTime() -comp.getVisitStart().getTime()).substring(0,8), Colour.LIGHT_GREEN);

        addLabel(sheet, 1, 8, sm.getStringR(R.string.auditoverview)+":", Colour.LIGHT_GREEN);
        addLabel(sheet, 2, 8, dat, Colour.LIGHT_GREEN);

        // Header row 10 labels eight columns; createContent fills only columns 0 to 5 below it, so
        // columns 6 and 7 stay blank.
        addCaption2(sheet, 0, 10, "Nr.", Colour.VERY_LIGHT_YELLOW);
        addCaption2(sheet, 1, 10, sm.getStringR(R.string.auditquest).toUpperCase(), Colour.VERY_LIGHT_YELLOW);
        addCaption2(sheet, 2, 10, sm.getStringR(R.string.auditrequirement).toUpperCase(), Colour.VERY_LIGHT_YELLOW);
        addCaption2(sheet, 3, 10, sm.getStringR(R.string.auditgrade).toUpperCase(), Colour.VERY_LIGHT_YELLOW);
        addCaption2(sheet, 4, 10, sm.getStringR(R.string.auditmemodate).toUpperCase(), Colour.VERY_LIGHT_YELLOW);
        addCaption2(sheet, 5, 10, sm.getStringR(R.string.auditrequirementcomment).toUpperCase(), Colour.VERY_LIGHT_YELLOW);
        addCaption2(sheet, 6, 10, sm.getStringR(R.string.auditanswer).toUpperCase(), Colour.LIGHT_GREEN);
        addCaption2(sheet, 7, 10, sm.getStringR(R.string.auditdue).toUpperCase(), Colour.LIGHT_GREEN);
        // jxl column sizes are in 1/256 of a character width, so 868 is about 3.4 characters for
        // the number column and 12900 about 50 characters for column 6.
        CellView cv = sheet.getColumnView(0);
        cv.setSize(868);
        sheet.setColumnView(0, cv);

        cv = sheet.getColumnView(1);
        cv.setSize(5732);
        sheet.setColumnView(1, cv);

        cv = sheet.getColumnView(2);
        cv.setSize(7780);
        sheet.setColumnView(2, cv);

        cv = sheet.getColumnView(3);
        cv.setSize(1892);
        sheet.setColumnView(3, cv);

        cv = sheet.getColumnView(4);
        cv.setSize(2660);
        sheet.setColumnView(4, cv);

        cv = sheet.getColumnView(5);
        cv.setSize(11620);
        sheet.setColumnView(5, cv);

        cv = sheet.getColumnView(6);
        cv.setSize(12900);
        sheet.setColumnView(6, cv);

        cv = sheet.getColumnView(7);
        cv.setSize(2660);
        sheet.setColumnView(7, cv);

    }

    private void createContent(WritableSheet sheet, TreeMap data, String agent)
            throws WriteException, RowsExceededException {

        // Each list element becomes one row at i + 11, just under the header, numbered i + 1; the
        // first item lands in row 11 as "1.".
        ArrayList arr = (ArrayList)data.get("data");
        for (int i = 0; i < arr.size();i++){
            int row = i + 11;
            Toode item = (Toode)arr.get(i);
            String pname = Utils.deCode(item.ni);
            String pqname = Utils.deCode(item.loc);
            String punkt = "";
            // ko is written as a truncated integer only when positive, so 3.9 gives "3", while 0
            // or below leaves the grade cell empty.
            if (item.ko > 0){
                punkt = "" + (int)item.ko;
            }

            String memo = "";
            String comment = "";
            // ea splits at "MEMO" into comment and memo, with five characters skipped past the
            // match. For "ok MEMO:12.05", ind is 3, memo becomes "12.05" and comment "ok ".
            // Math.min keeps the cut in range when "MEMO" ends the text.
            if (item.ea != null){
                comment = item.ea;
                int ind = comment.indexOf("MEMO");
                if (ind != -1){
                    memo = comment.substring(Math.min(ind + 5, comment.length()));
                    comment = comment.substring(0, ind);
                }
            }
            // When info contains "MEMO", its memo replaces any memo taken from ea, with six
            // characters skipped. For "late MEMO: x", ind is 5, memo becomes "x" and the trimmed
            // prefix "late" is appended. Text equal to ea is not appended, so a repeated ea does
            // not show twice.
            if (item.info != null) {
                int ind = ("" + item.info).indexOf("MEMO");
                if (ind != -1) {
                    memo = ("" + item.info).substring(Math.min(ind + 6, ("" + item.info).length()));
                    String inf = ("" + item.info).substring(0, ind).trim();
                    if (!inf.equals(item.ea)){
                        comment = comment + " " + inf;
                    }
                } else if (!item.info.equals(item.ea)){
                    comment = comment + " " + item.info;
                }
            }
            // A positive seAm is prefixed as a truncated maximum, so 5.7 turns "ok" into "(max:5)
            // ok".
            if (item.seAm > 0){
                comment = "(max:" + (int)item.seAm + ") " + comment;
            }
            addLabel(sheet, 0, row, (i + 1) + ".", null);
            addLabel(sheet, 1, row, pqname, null);
            addLabel(sheet, 2, row, pname, null);
            addLabel(sheet, 3, row, punkt, null);
            addLabel(sheet, 4, row, memo, null);
            // The name fields are decoded one by one above, while the comment is decoded once,
            // after all its parts are joined.
            addLabel(sheet, 5, row, Utils.deCode(comment), null);
        }

    }

        /**
         * Writes the upper-cased caption in timesBig, then, if a colour is given, replaces its
         * format with an 18pt Times font, a background and top and bottom borders. It also adds
         * empty bordered cells in columns 0, 1 and 3 to 7 of the same row. Column 0 gets a left
         * edge and column 7 a right edge, so the row reads as one framed band. Column 2 gets no
         * blank, matching the caption column used by createLabel.
         */
        private void addCaption1(WritableSheet sheet,
                          int column, int row, String s, Colour cl) throws RowsExceededException, WriteException {
            Label label;
            label = new Label(column, row, s.toUpperCase(), timesBig);
            sheet.addCell(label);
            if (cl != null){
                WritableCell c = sheet.getWritableCell( column,row);
                WritableCellFormat newFormat = new WritableCellFormat();
                newFormat.setBackground(cl);
                newFormat.setBorder(Border.TOP, BorderLineStyle.THIN);
                newFormat.setBorder(Border.BOTTOM, BorderLineStyle.THIN);
                WritableFont times18pt = new WritableFont(WritableFont.TIMES, 18,
                                                                      WritableFont.NO_BOLD, false);
                newFormat.setFont(times18pt);

                c.setCellFormat(newFormat);

                WritableCellFormat newFormatL = new WritableCellFormat();
                newFormatL.setBackground(cl);
                newFormatL.setBorder(Border.TOP, BorderLineStyle.THIN);
                newFormatL.setBorder(Border.BOTTOM, BorderLineStyle.THIN);
                newFormatL.setBorder(Border.LEFT, BorderLineStyle.THIN);
                label = new Label(0,row, "", timesBig);
                sheet.addCell(label);
                sheet.getWritableCell( 0,row).setCellFormat(newFormatL);

                label = new Label(1,row, "", timesBig);
                sheet.addCell(label);
                sheet.getWritableCell( 1,row).setCellFormat(newFormat);

                label = new Label(3,row, "", timesBig);
                sheet.addCell(label);
                sheet.getWritableCell( 3,row).setCellFormat(newFormat);

                label = new Label(4,row, "", timesBig);
                sheet.addCell(label);
                sheet.getWritableCell( 4,row).setCellFormat(newFormat);

                label = new Label(5,row, "", timesBig);
                sheet.addCell(label);
                sheet.getWritableCell( 5,row).setCellFormat(newFormat);

                label = new Label(6,row, "", timesBig);
                sheet.addCell(label);
                sheet.getWritableCell( 6,row).setCellFormat(newFormat);

                WritableCellFormat newFormatR = new WritableCellFormat();
                newFormatR.setBackground(cl);
                newFormatR.setBorder(Border.TOP, BorderLineStyle.THIN);
                newFormatR.setBorder(Border.BOTTOM, BorderLineStyle.THIN);
                newFormatR.setBorder(Border.RIGHT, BorderLineStyle.THIN);
                label = new Label(7,row, "", timesBig);
                sheet.addCell(label);
                sheet.getWritableCell( 7,row).setCellFormat(newFormatR);
            }
        }

        /**
         * With a colour, the replacement format sets only a thin border on every side and a
         * background, so the cell no longer carries timesBold.
         */
        private void addCaption2(WritableSheet sheet,
                           int column, int row, String s, Colour cl) throws RowsExceededException, WriteException {
               Label label;
               label = new Label(column, row, s, timesBold);
               sheet.addCell(label);
               if (cl != null){
                   // The replacement format sets only a border and background, so the cell no
                   // longer uses timesBold.
                   WritableCell c = sheet.getWritableCell( column,row);
                   WritableCellFormat newFormat = new WritableCellFormat();
                   newFormat.setBorder(Border.ALL, BorderLineStyle.THIN);
                   newFormat.setBackground(cl);
                   c.setCellFormat(newFormat);
               }
           }

        /**
         * Like addCaption2, but the replacement format sets only the background, with no border,
         * and it also drops timesBold.
         */
        private void addCaption(WritableSheet sheet,
                          int column, int row, String s, Colour cl) throws RowsExceededException, WriteException {
            Label label;
            label = new Label(column, row, s, timesBold);
            sheet.addCell(label);
            if (cl != null){
                WritableCell c = sheet.getWritableCell( column,row);
                WritableCellFormat newFormat = new WritableCellFormat();
                newFormat.setBackground(cl);
                c.setCellFormat(newFormat);
            }
        }

        private void addNumber(WritableSheet sheet, int column, int row,
                Integer integer) throws WriteException, RowsExceededException {
            jxl.write.Number number;
            // Writes the value as a numeric cell in the times format; a null Integer throws on
            // intValue.
            number = new jxl.write.Number(column, row, integer.intValue(), times);
            sheet.addCell(number);
        }

        /**
         * Writes the text in the wrapping times format. With a colour, the replacement format
         * keeps a plain 10pt Times font and adds the background, but does not turn wrapping on.
         */
        private void addLabel(WritableSheet sheet, int column,
                int row, String s, Colour cl) throws WriteException,
                RowsExceededException {
            Label label;
            label = new Label(column, row, s, times);
            sheet.addCell(label);
            if (cl != null) {
                WritableCell c = sheet.getWritableCell(column, row);
                WritableCellFormat newFormat = new WritableCellFormat();
                newFormat.setBackground(cl);
                WritableFont times10pt = new WritableFont(WritableFont.TIMES, 10);
                newFormat.setFont(times10pt);
                c.setCellFormat(newFormat);
            }
        }

        /**
         * Sets each column's width from its longest non-empty cell text, trimmed. Columns with no
         * cells or only empty cells keep their current width.
         */
        private void sheetAutoFitColumns(WritableSheet sheet) {
            for (int i = 0; i < sheet.getColumns(); i++) {
                Cell[] cells = sheet.getColumn(i);
                int longestStrLen = -1;

                if (cells.length == 0)
                    continue;

                /* Find the widest cell in the column. */
                for (int j = 0; j < cells.length; j++) {
                    // The test compares the untrimmed length but stores the trimmed one, so a
                    // later cell whose raw text exceeds the stored value can replace it even if
                    // its trimmed text is shorter.
                    if ( cells[j].getContents().length() > longestStrLen ) {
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
                // The extra 100 units add a margin; a 20-character cell gives 20 * 256 + 100 =
                // 5220.
                cv.setSize(longestStrLen * 256 + 100); /* Every character is 256 units wide, so scale it. */
                sheet.setColumnView(i, cv);
            }
        }
    }
