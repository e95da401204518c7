/*
 * Turns an order into tab-separated text for a Hansa import file, and names that file from the
 * agent, the clock and a stored serial. getExportData writes one block per customer in the order:
 * a format preamble, an order header and one row per order line. It reads shared settings and
 * serials from the SalesModule returned by getSM(). It also advances the "serial" counter once per
 * customer, so getFileName, which only reads that counter, gives a different name before and after
 * an export.
 */
package ee.velvonor.sm;

import java.util.Calendar;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

public class HansaExport extends AbstractExport {

  /**
   * Shared between calls and reassigned inside getExportData: it ends up holding the ship date of
   * the last sorted line, which the header then prints.
   */
  Calendar cal = Calendar.getInstance();
  
  public HansaExport(SalesModule sm) {
    super(sm);
  }

  /* (non-Javadoc)
   * @see ee.velvonor.sm.AbstractExport#getFileName()
   */
  @Override
  public String getFileName() {
    // Takes the current epoch milliseconds as a decimal string and drops its first five digits;
    // for example "1234567890123" becomes "67890123".
    String asi = ""+Calendar.getInstance().getTime().getTime();
    return "t-"+getSM().getAgent()+"-"+asi.substring(5)+"-"+getSM().getSerial("serial")+".txt";
  }  

  @Override
  public String getExportData(Order order) {
    String lineSep = System.getProperty("line.separator");
    StringBuffer sb = new StringBuffer();

    // Each customer ID in the order gets its own header and a full copy of the order lines.
    for (Iterator enumer = order.getCustomers().iterator(); enumer.hasNext();) {
      String custID = (String)enumer.next();
      String laokood = getSM().getProperties().getProperty("stockcode");
      if (laokood == null) laokood = "";
      int serial = getSM().getNrSerial();
      String agent = getSM().getAgent();
      String year = testLength2(1);
      String day = testLength2(5);
      String month = testLength2(3);
      Customer cust = (Customer)getSM().getKliendid().get(custID);


      String comm = cust.getComment();
      // The comment limit defaults to 140 characters unless the "commentmaxchar" property
      // overrides it; a non-numeric value throws NumberFormatException.
      int limit = 140;
      String lim = getSM().getProperties().getProperty("commentmaxchar");
      if (lim != null) {
	limit = Integer.parseInt(lim);
      }

      if (comm != null && comm.length() > limit) {
	comm = comm.substring(0, limit);
      }

      String num = agent + year + month + day + testMatch(serial);
      // Taking the next serial here means every exported customer uses up one order number.
      String ordnr = getSM().getAndUpdateSerial("serial")+"";


      Vector<OrderLine> lines = Utils.sortProds(order.getOrderLines(),getSM().getTooted());


      // A line without a ship date ships tomorrow. The header uses the value after the last line.
      for (int j=0; j<lines.size(); j++) {
	    OrderLine line = lines.elementAt(j);
  	    
	    if (line.getShipdate() != null) {
	      cal.setTime(line.getShipdate());
	    } else {
	      cal = Calendar.getInstance();
	      cal.add(Calendar.DAY_OF_MONTH, 1);
	    }

	    // A line comment counts only when it is longer than three characters, and it replaces the
	    // customer comment when it is at least as long.
	    if (line.getExtras() != null && line.getExtras().get("comment") != null && (""+line.getExtras().get("comment")).length() > 3) {
	      String lineComment = ""+line.getExtras().get("comment");
	      if (lineComment.length() >= comm.length()) {
		comm = lineComment;
	      }
	    }

	    // replace line breaks with spaces
	    comm = comm.replaceAll("\\r\\n|\\r|\\n", " ");


      }
	    
	    
	    if (comm != null && comm.length() > limit) {
	      comm = comm.substring(0, limit);
	    }
	    String hinnak = "";
	    String olemas = "";
	    String komment = "";
    	
	    if (comm != null && comm.trim().length()>0) {
	    	olemas = "KOMM";
	    	komment = comm;
	    }
	    
	    if (cust.getGroup() != null && cust.getGroup().trim().length()>0) {
	    	hinnak = cust.getGroup().trim();
	    }
	    
	    String asi = "\t";
	    // A preamble of literal format rows comes before every customer's order header.
	    sb.append( "\t"+lineSep
	    		+"format\t"+lineSep);
    	sb.append( "1\t44\t1\t"+lineSep );
    	sb.append(lineSep);
    	sb.append((asi)+lineSep+lineSep);
    	
	    sb.append( "order1\t"+lineSep);
	    // Header row with the order number and today's date; "KOMM" is written only when a
	    // non-blank comment exists.
	    sb.append( ordnr +"\t"+ getDateString() +"\t30\t0\t1\t0\t0\t\t"+olemas+"\t\t\t\t\t\t\t"+lineSep );
	    sb.append( custID +"\t\t\t\t\t\t"+ hinnak+"\t0\t\t\t\t\t\t"+lineSep );
	    sb.append( "\t\t"+Utils.cleanLitLatEst(komment)+"\t\t"+ agent +"\tEUR\t\t0\t"+ getDateString(cal) +"\t"+ agent +"\t\t\t\t0\t0\t\t\t\t"+ordnr+lineSep );
	    sb.append( "0.00\t0.00\t0.00\t0.00\t0.00\t\t\t"+ laokood +"\t\t\t\t\t\t0\t\t\t0\t0\t0\t0\t0\t\t\t\t0" +"\t"+ getDateString(cal)+ "\t00:00:00\t\t\t\t\t\t\t0\t0\t0\t\t\t\t0\t\t1"+lineSep );
	    
	    Enumeration<OrderLine> lineEnum = lines.elements();
	    while(lineEnum.hasMoreElements()) {
	      OrderLine line = lineEnum.nextElement();
	      double disc = line.getDiscount();
	      // A discount of -1 is written as 0.
	      if (disc == -1) {
		disc = 0;
	      }
	      	
	      // Row with the product, quantity, unit price, formatted line total (price times amount),
	      // discount, stock code and the product's unit.
	      sb.append( "1\t"+ line.getProduct() +"\t"+ line.getAmount() +"\t\t"+ line.getPrice() +"\t"+
	    		  		getSM().getNF().format(line.getPrice()*line.getAmount())+"\t"+
	    		  		disc +"\t\t\t\t"+ "\t\t0\t0\t1\t\t\t\t\t"+ laokood +"\t\t\t\t\t\t\t\t\t\t"+ getSM().getProduct(line.getProduct()).getUnit()+"\t\t\t\t\t\t0\t\t"+lineSep );
	    }
    	
    }

    return sb.toString();
  }

  /*
	 * today's date as dd.MM.yyyy
	 */
  private String getDateString() {
    Calendar cal = Calendar.getInstance();
    // Only the day and month go through testLength, so the year is appended in full.
    return testLength(cal.get(Calendar.DAY_OF_MONTH))+"." + testLength(cal.get(Calendar.MONTH)+1) + "." + cal.get(Calendar.YEAR);
  }

  private String getDateString(Calendar cal) {
    StringBuffer sb = new StringBuffer();

    // Pads the day and month to two digits, for example 7 becomes "07".
    String day = String.valueOf(cal.get(Calendar.DATE));
    if (day.length() == 1) {
      sb.append("0");
    }
    sb.append(day + ".");

    String month = String.valueOf(cal.get(Calendar.MONTH) + 1);
    if (month.length() == 1) {
      sb.append("0");
    }
    sb.append(month + ".");

    sb.append((cal.get(cal.YEAR)));
    
    return sb.toString();
  }
  
  /**
   * Pads to four digits (7 becomes "0007"), cuts five- or six-digit numbers to their first four
   * (12345 becomes "1234"), and leaves longer ones unchanged.
   */
  private String testMatch(int number) {
    String s = String.valueOf(number);
    if (s.length() == 1) {
      s = "000" + s;
    } else if (s.length() == 2) {
      s = "00" + s;
    } else if (s.length() == 3) {
      s = "0" + s;
    } else if (s.length() == 4) {

    } else if (s.length() == 5) {
      s = s.substring(0, 4);
    } else if (s.length() == 6) {
      s = s.substring(0, 4);
    }

    return s;
  }

  /**
   * A four-digit value keeps its last two digits, for example 1234 gives "34".
   */
  private String testLength(int value) {
    String s = String.valueOf(value);
    if (s.length() == 1) {
      s = "0" + s;
    } else if (s.length() == 4) {
      s = s.substring(2, 4);
    }

    return s;
  }

  /**
   * Unlike testLength, a four-digit value keeps only its last digit, for example 1234 gives "4".
   */
  private String testLength2(int value) {
    String s = String.valueOf(value);
    if (s.length() == 1) {
      s = "0" + s;
    } else if (s.length() == 4) {
      s = s.substring(3, 4);
    }

    return s;
  }

}
