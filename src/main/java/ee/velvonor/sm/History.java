/*
 * Records one customer's order or visit: its lines, a text, a comment, a warehouse, a document
 * number and the time the object was created. Lines are appended through addProductLine, and
 * getSum totals them.
 */
package ee.velvonor.sm;

import java.io.Serializable;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

public class History implements Serializable {
  static final long	serialVersionUID = 173987989521712589L;

  private String custID = null;
  private Vector tooted = new Vector();
  /**
   * The comment starts as an empty string, while text comes from the constructor.
   */
  private String text = null, comment = "";
  private Date date = new Date(System.currentTimeMillis()), clientSelectDate = null;
  /**
   * Holds -1 until setDoknr assigns a document number.
   */
  private int doknr = -1;
  private String warehouse = null;
  
  public History(String custID, String text) {
    this.custID = custID;
    this.text = text;
  }
  
  public void addProductLine(OrderLine ol) {
    tooted.addElement(ol);
  }
  
  public String getCustID() {
    return custID;
  }
  
  /**
   * Returns the live vector, so changes made by callers show up in getSum.
   */
  public Vector getLines() {
    return tooted;
  }
  
  public String getText() {
    return text;
  }
  
  public void setText(String text) {
    this.text = text;
  }
  
  public Date getDate() {
    return date;
  }
  
  public void setClientSelectDate(Date date){
    clientSelectDate = date;
  }
  
  public Date getClientSelectDate(){
    return clientSelectDate;
  }
  
  public void setDoknr(int doknr) {
    this.doknr = doknr;
  }
  
  public int getDoknr() {
    return doknr;
  }
  
  /**
   * Adds up discount price times amount for each line, so an empty history gives 0.
   */
  public double getSum() {
    double sum = 0;
    for (Enumeration enumer = getLines().elements(); enumer.hasMoreElements();) {
      OrderLine ol = (OrderLine)enumer.nextElement();
      
      sum += ol.getDiscountPrice() * ol.getAmount();
    }
    
    return sum;
  }
    
  public String getComment() {
    return comment;
  }
    
  public String getWarehouse() {
    return warehouse;
  }

  
  public void setComment(String aComment) {
    comment = aComment;
  }

  public void setWarehouse(String aComment) {
    warehouse = aComment;
  }
  
}
