/*
 * Abstract base for an invoice that subclasses fill through addLine and output through write. The
 * constructor fixes matching HTML and PDF paths under appDir/invoice/ from the serial, a cleaned
 * customer ID and a timestamp fragment, and creates that folder. Static helpers pad and trim text
 * to fixed widths, and nextPage continues a PdfDocument on a new page.
 */
package ee.velvonor.sm;

import android.graphics.pdf.PdfDocument;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.Vector;

public abstract class Invoice {
  
  public static final int ITEM_LENGTH = 35;
  public static final String INVOICE_PATH = File.separator+"invoice"+File.separator;
    
  private String fileName2 = null;
  private String fileName = null;
  private int serial = 0, serial2 = 0;
  private Customer cust = null;
  private Vector lines = new Vector();
  private double total = 0;
  private SalesModule parent = null;
  
  public Invoice(SalesModule parent, int serial, int serial2, Customer cust) {
    this.parent = parent;
    this.serial = serial;
    this.serial2 = serial2;
    this.cust = cust;
    
    // Keeps the first five digits of the epoch milliseconds, so this value changes only once every
    // 100,000,000 ms (about 27.8 hours).
    String dateFrag = (new java.util.Date().getTime()+"").substring(0,5);
    String id = Utils.cleanLitLatEst(((String) cust.getID()).replace('/','-'));
    // Characters that are not allowed in file names become '-', so the ID can go into the path.
    id = id.replace('"','-').replace(':','-').replace('\\','-').replace('?','-').replace('*','-');
    
    fileName = parent.appDir+INVOICE_PATH+serial+"."+id+"."+dateFrag+".html";
    fileName2 = parent.appDir+INVOICE_PATH+serial+"."+id+"."+dateFrag+".pdf";
    
    File ff = new File(parent.appDir+INVOICE_PATH);
    // mkdir creates only the last folder level, so appDir must already exist.
    if (!ff.exists()) ff.mkdir();
  }
  
  public String getFileName() {
    return fileName;
  }
  
  public String getFileNamePDF() {
    return fileName2;
  }
    
  protected SalesModule getParent() {
    return parent;
  }
  
  protected Vector getLines() {
    return lines;
  }
  
  protected Customer getCust() {
    return cust;
  }
  
  protected int getSerial() {
    return serial;
  }
  protected int getSerial2() {
	    return serial2;
	  }
  
  /**
   * Pads on the right up to totalLen, for example ("ab", 5) gives "ab   "; a longer string is
   * returned unchanged.
   */
  public static final String addSpaces(String s, int totalLen) {
    int len = s.length();
    StringBuffer sb = new StringBuffer(s);
    
    for (int i=len; i<totalLen; i++) {
      sb.append(' ');
    }
    return sb.toString();
  }
  /**
   * Pads on the left in the same way, so ("ab", 5) gives "   ab".
   */
  public static final String preSpaces(String s, int totalLen) {
	    int len = s.length();
	    String result = s;
	    
	    for (int i=len; i<totalLen; i++) {
	      result = " "+result;
	    }
	    return result;
	  }
	  
  
	  /**
	   * Cuts at the first '[' and then at the first '|', for example "Tea [x]|y" gives "Tea ".
	   */
	  public static final String filter(String s) {
	    int index = s.indexOf('[');
	    if (index != -1) s = s.substring(0,index);
	    int index2 = s.indexOf('|');
	    if (index2!= -1)  s = s.substring(0,index2);
	    return s;
	  }
  
  public double getTotal() {
    return total;
  }
  
  public void setTotal(double aTotal) {
    total = aTotal;
  }
  
  /** Finishes the PDF page and starts the next one, of the same size. */
  protected static PdfDocument.Page nextPage(PdfDocument document, PdfDocument.Page page) {
    PdfDocument.PageInfo info = page.getInfo();
    document.finishPage(page);
    // After finishPage the page count includes the finished page, so adding 1 gives the new page's
    // number.
    return document.startPage(new PdfDocument.PageInfo.Builder(info.getPageWidth(), info.getPageHeight(), document.getPages().size() + 1).create());
  }

  public abstract void addLine(OrderLine line);
  public abstract void write() throws IOException;
}
