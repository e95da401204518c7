/*
 * Builds Latvian-format outputs for an order: a semicolon-separated data file, an HTML return
 * request for negative-amount lines, an HTML complaint page from a Defective record, and a
 * plain-text per-customer product and discount summary. getExportData looks up the customer once,
 * then writes one row per line whose product resolves, whose amount is positive and which is not
 * both an extra-send and a package item. Its written-row counter j both feeds setExportCounter and
 * picks the row that gets the document number and ship date. getDateNiceString supplies dd.mm.yyyy
 * text to the data rows and the HTML headers.
 */
package ee.velvonor.sm;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

/**
 * Latvian export format.
 */
public class ABCLatExport extends AbstractExport {
    public ABCLatExport(SalesModule conc) {
        super(conc);
    }

    /**
     * The name is the agent string plus five clock digits, cut to its last eight characters. For
     * example, millis 1700000123456 give "12345": agent "AB" yields "AB12345.txt", while agent
     * "ABCDEF" yields "ABCDEF12345", trimmed to "DEF12345.txt".
     */
    public String getFileName() {
        String tell = getSM().getAgent()+new Long(System.currentTimeMillis()).toString().substring(7, 12);
        if (tell.length()>8)
            tell = tell.substring(tell.length()-8,tell.length());
        return tell+".txt";
    }

    public String getExportData(Order order) {
        // Amounts are formatted with at most three fraction digits, set on the NumberFormat from
        // getNF before the loop.
        NumberFormat NN = getSM().getNF();
        NN.setMaximumFractionDigits(3);
        
        int j=0;
	int i=0;
	int c=0;
        String custID = null;
        StringBuffer sb = new StringBuffer();
        for (c = 0; c < order.getOrderLines().size(); c++) {
            OrderLine line = (OrderLine)order.getOrderLines().elementAt(i);
            custID = line.getCustID();
        }
        // The customer is looked up once for the whole order and supplies the payment term, ship
        // date, offer flag and comment for every row.
        Customer cust = (Customer)getSM().getKliendid().get(custID);
        Calendar cal = null;
        Calendar cal2 = Calendar.getInstance();
        cal2.add(Calendar.DATE,cust.getPaymTerm());

        boolean pilot=getSM().isPilot();
	i=0;
        for (; i < order.getOrderLines().size(); i++) {
            OrderLine line = (OrderLine)order.getOrderLines().elementAt(i);
            Product prod = getSM().getProduct(line.getProduct());
            char separator = ';';
            
            // Lines with a product that can't be resolved or a non-positive amount are skipped, as
            // are products flagged as both extra-send and package. Negative-amount lines are the
            // ones getExtraInfo lists.
            if (prod != null && (!prod.isExtraSend() || !prod.isPackage())   && line.getAmount()>0) {
                // custID; toode; kogus; [projekti nr] [ladu]  [diskont]  [abiinfo] [CENA]  [Maksetingimused] [Pakend] [Extra] [kommentaar_i]
                sb.append(line.getCustID() + separator + line.getProduct() + separator + NN.format(line.getAmount()));
                double ale = line.getDiscount(); 
                int pl = line.getPL();
                // A discount of -1 is written as 0, which also keeps the real-price field at the
                // end of the row at 0.
                if (ale == -1)
                    ale = 0;

                // hack for pilot - first line has project id from order
                if (pilot && j==0) {
                   sb.append(String.valueOf(separator)+order.getDokNR());
                } else {
                   sb.append(separator+"0");
                }
                String ladu = getSM().getProperties().getProperty("usestock");
                // The stock field is a space unless usestock is set and the warehouse is
                // non-blank, so every row keeps the same number of fields.
                if (ladu==null || order.getWarehouse() == null || order.getWarehouse().trim().length()<=0){
                    sb.append(separator+" ");
                } else {
                   sb.append(separator+ladu);
                }
                sb.append(separator+"0");
              
		sb.append(String.valueOf(separator)+ale);
                // Only the first written row carries the ship date, as epoch milliseconds, or 0
                // when the customer has none. Later rows leave the field as a space.
                if (j==0){
                    if (cust.getShipDate() == null) {
                        sb.append(separator+"0"); 
                    } else {
                       sb.append(String.valueOf(separator)+cust.getShipDate().getTime());
                    }
                } else {
                   sb.append(separator+" "); 
                }
                sb.append(String.valueOf(separator)+ pl);
                sb.append(String.valueOf(separator)+line.getPrice());
                // The customer's payment term is exported only in pilot mode; otherwise the field
                // is 0.
                if (pilot){
                    sb.append(String.valueOf(separator)+cust.getPaymTerm());
                } else {
                    sb.append(separator+"0");
                }
                sb.append(separator+" ");  // pakett
                // The offer field is 1 when the customer uses offers, else 0.
                if (cust.isUseOffer()){ 
                    sb.append(separator+"1");  
                } else {
                   sb.append(separator+"0");  
                }
                
                // if the line is marked "re", the unit is TK
                if ( line.getExtras().get("3") != null && "re".equals((String)line.getExtras().get("3") )) { 
                    sb.append(separator+"TK");
                } else {
                    sb.append(separator+prod.getUnit());
                }                
                // cal is still null at this point, so getDateNiceString returns a single space for
                // this field.
                sb.append(separator+getDateNiceString(cal));
                sb.append(String.valueOf(separator)+getSM().getAgent());
                // The EAN field falls back to a space when the product has none.
                if (prod.getEAN() != null && prod.getEAN().length()>0)
                   sb.append(separator+prod.getEAN());
                else
                   sb.append(separator+" ");
                
                // extra_text 
                if (cust.getComment() != null  && cust.getComment().length() > 0){
                    
           		char lineEnd=System.getProperties().getProperty("line.separator").charAt(0);
                	char newline='\n';
		
		        String comm = cust.getComment().replace(lineEnd,' ').replace(newline,' ');
			comm = comm.replace(lineEnd,' ').replace(newline,' ');
		        comm = comm.replace(lineEnd,' ').replace(newline,' ');
			
		        sb.append(separator+comm.replace(lineEnd,' ').replace(newline,' ').replace(separator,' '));
                } else {
		   sb.append(separator+" ");
                }
                        
                // discount_procent_realpriceafter
                if (ale != 0) {
		    System.out.println("ale "+ale);
                    double discr = line.getPrice()*(100-ale)/100;
                    System.out.println("ale2 "+discr);
                    sb.append(String.valueOf(separator)+discr);
                } else {
                   sb.append(separator+"0");
                }
               sb.append(System.getProperty("line.separator"));
               j++;
             }  // prod !=null   
           
        }             
        setExportCounter(j);
       
        return sb.toString();
    }
    
    /**
     * Collects the lines with negative amounts and renders them as an HTML return request. custID
     * ends up as the customer of the last order line, whatever its amount. Returns an empty string
     * when no line is negative.
     */
    public String getExtraInfo(Order order) {
        Vector lines = new Vector();
        String custID = null;
        Enumeration enumer = order.getOrderLines().elements();
        while (enumer.hasMoreElements()) {
            OrderLine ol = (OrderLine)enumer.nextElement();
            custID = ol.getCustID();
            if (ol.getAmount() < 0){
                lines.addElement(ol);
            }
        }
        StringBuffer sb = new StringBuffer();
        Customer cust = (Customer)getSM().getKliendid().get(custID);
        Calendar cal = Calendar.getInstance();
        if (lines.size() > 0){
          // The header text comes from the owncompanyname, owncompanyaddr and owncompanyregno
          // properties, plus agentname below.
          sb.append("<HTML><BODY><font face=\"arial\" size=\"5\">"+getSM().getProperties().getProperty("owncompanyname")+"</font><br><font face=\"arial\" size=\"2\">"+getSM().getProperties().getProperty("owncompanyaddr")+"<br><br>Reg.nr."+getSM().getProperties().getProperty("owncompanyregno")+"</font><br> ");
          sb.append(" <pre><font face=\"arial\" size=\"5\">M\u00ef\u00bf\u00bd\u00ef\u00bf\u00bddud kauba tagastamise taotlus</pre>");
          sb.append("  <pre><font face=\"arial\" size=\"2\">"+getSM().getStringR(R.string.date)+": "+getDateNiceString(cal)+" <font face=\"arial\" size=\"3\"> Agent: "+getSM().getProperties().getProperty("agentname")+"</pre>");
          sb.append("  <pre>   <font face\"arial\" size=\"4\">"+cust.getName()+"</pre>");
          sb.append(" <pre><font face=\"arial\" size=\"2\">Soovib Tagastada toodangut allj\u00ef\u00bf\u00bdrgnevates kogustes: </pre> ");
          sb.append(" <pre><font face=\"arial\" size=\"2\">_________________________________________________________________________________________</pre> ");
          sb.append(" <pre><font face=\"arial\" size=\"3\" >"+getSM().getStringR(R.string.proddata)+"                             &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp; "+getSM().getStringR(R.string.amounttxt1)+"</pre>");
          sb.append(" <pre><font face=\"arial\" size=\"2\">________________________________________________________________________________________</pre> ");
          
          enumer = lines.elements();
          while (enumer.hasMoreElements()) {
            OrderLine ol = (OrderLine)enumer.nextElement();
            // A returned product code that getProduct can't resolve is left out.
            Product prod = getSM().getProduct(ol.getProduct());
            if (prod == null) continue;
            sb.append("<pre><font face=\"arial\" size=\"3\">"+prod.getName()+"</pre> ");
            // The extras under key "5" fill the reason field, and those under key "8" fill the
            // shipper ID shown beside the amount and unit.
            sb.append("  <pre><font face=\"arial\" size=\"3\">TAGASTAMISE P\u00ef\u00bf\u00bdHJUS: "+(String)ol.getExtras().get("5")+"</pre>  ");
            sb.append(" <pre><font face=\"arial\" size=\"3\"> SHIPPER ID&nbsp; ["+(String)ol.getExtras().get("8")+"] <font face=\"arial\" size=\"4\">                                                         "+ol.getAmount()+" "+prod.getUnit()+" </pre> ");
          }
          sb.append("<pre><font face=\"arial\" size=\"2\">_________________________________________________________________________________________</pre> ");
          sb.append("<pre><font face=\"arial\" size=\"3\">KOOSK\u00ef\u00bf\u00bdLASTUS</pre>  ");
          sb.append("<pre><font face=\"arial\" size=\"2\">Tootejuhi allkiri:__________________________                      M\u00ef\u00bf\u00bd\u00ef\u00bf\u00bdgijuhi allkiri:_______________________</pre> ");
          sb.append("</BODY></HTML>");
        }
        return sb.toString();
    }
    
    /**
     * Walks every customer in the module's current order from getSM().getOrder(), not an order
     * passed in. For each customer it writes a header (ID, cleaned name and optional reference)
     * before that customer's first positive-amount line, then one text line per positive line.
     * Each text line holds the code, amount, product price rounded to two places, unit and name,
     * plus discount details when a discount is set.
     */
    public String getDiscountLines() {
        StringBuffer sb2 = new StringBuffer();
        ArrayList custs = getSM().getOrder().getCustomers();
        Iterator enum1 = custs.iterator();
        Customer cu = null;
        while (enum1.hasNext()) {
          Order clorder = getSM().getOrder().getOrderForCustomer((String) enum1.next());
    	
          Vector order = clorder.getOrderLines();
          Enumeration enumer = order.elements();
          
	  boolean first = true;
          while (enumer.hasMoreElements()) {
              OrderLine line = (OrderLine)enumer.nextElement();
              Product prod = getSM().getProduct(line.getProduct());
	      String name =" ";	
	      String unit =" ";	
	      double price =0;
	      // When the product can't be resolved, name and unit stay a space and price stays 0, but
	      // the line is still listed.
	      if (prod != null) {
              	name = prod.getName();
	      	unit = prod.getUnit();
              	price = prod.getPrice();
	      }

      	      if (line.getAmount() > 0){
           
                  // cu keeps the customer of the last positive-amount line, and the ship date and
                  // time below are taken from it.
                  cu = (Customer)getSM().getKliendid().get(line.getCustID());
              	  if (first) {
			sb2.append(cu.getID() + " " + Utils.cleanLitLatEst(cu.getName()) +":\n\n");
			if (cu.getReferenceInfo() !=null && cu.getReferenceInfo().trim().length() > 0){
				sb2.append("<<<<<"+getSM().getStringR(R.string.reference)+": "+cu.getReferenceInfo()+">>>>>\n\n");
			}
			sb2.append(getSM().getStringR(R.string.prodcode)+"\t "+ getSM().getStringR(R.string.amounttxt1) + " \t\t"+getSM().getStringR(R.string.description)+"\n");
        	 }
		 first = false;
	     	 sb2.append("("+line.getProduct()+")        <<"+line.getAmount()+">>       "+" Pr:"+Utils.Round((float)price,2)+"\u20ac   "+unit+" ");
	     	 sb2.append(Utils.cleanLitLatEst(name));
	         if (line.getDiscount() > 0) {
			sb2.append(" "+getSM().getStringR(R.string.discinfo)+" ");
			// The discounted price uses the product's list price, not the line price; for example,
			// a 20% discount on 5.0 gives 4.
			sb2.append(getSM().getNF().format(line.getDiscount())+"% "+getSM().getNF().format((100-line.getDiscount())*price/100)+"\u20ac\n");
                 } else {
                    sb2.append("\n");	
                 }
		 sb2.append(""); 
	 }// if amount > 0
     } //while

        // The ship date and delivery time are each appended only when present, each after two
        // blank lines. Three newlines then end the customer's block.
        Date shdate = cu.getShipDate();
        String time = cu.getShippingTIME();
        Calendar cal = Calendar.getInstance();
        
        // append dates
        if (shdate != null) {
          cal.setTime(shdate);
          sb2.append("\n");
          sb2.append("\n");
          sb2.append(getSM().getStringR(R.string.shipdate)+" "+Utils.getDatePlusString(cal,0));
        }
        if (time!=null && time.trim().length() > 0) {
          sb2.append("\n");
          sb2.append("\n");
          sb2.append(getSM().getStringR(R.string.time)+" "+time);
        }
        sb2.append("\n");
        sb2.append("\n");
        sb2.append("\n");
       }
       // The whole summary is also printed to standard output before being returned.
       System.out.println(sb2.toString());
       return sb2.toString();
   }
    
   /**
    * Renders an HTML complaint page for the DefectiveLines that belong to the order's first
    * customer. Returns an empty string when pretension is null or when no line matches that
    * customer.
    */
   public String getReturnInfo(Order order, Defective pretension) {
        Vector lines = new Vector();
        String custID = null;
 	StringBuffer sb = new StringBuffer();
	if (pretension !=null) {	
       		Enumeration enumer = pretension.getLines().elements();
        	while (enumer.hasMoreElements()) {
            		DefectiveLine ol = (DefectiveLine)enumer.nextElement();
            		custID = ol.getCustID();
            		if (custID.equals((String)order.getCustomers().get(0)))
              		  lines.addElement(ol);
          	}

          	Customer cust = (Customer)getSM().getKliendid().get((String)order.getCustomers().get(0));
          	Calendar cal = Calendar.getInstance();
          	if (lines.size() > 0) {
            		sb.append("<HTML><BODY><font face=\"arial\" size=\"5\">"+getSM().getProperties().getProperty("owncompanyname")+"</font><br><font face=\"arial\" size=\"2\">"+getSM().getProperties().getProperty("owncompanyaddr")+"<br><br>Reg.nr."+getSM().getProperties().getProperty("owncompanyregno")+"</font><br> ");
            		sb.append(" <pre><font face=\"arial\" size=\"5\">Pretensioon Kaupade tarne ja kvaliteedi kohta</pre>");
            		sb.append("  <pre><font face=\"arial\" size=\"2\">"+getSM().getStringR(R.string.date)+": "+getDateNiceString(cal)+" <font face=\"arial\" size=\"3\"> Agent: "+getSM().getProperties().getProperty("agentname")+"</pre>");
            		sb.append("  <pre>   <font face\"arial\" size=\"4\">"+cust.getName()+"</pre>");
            		sb.append(" <pre><font face=\"arial\" size=\"2\">Juures avastati pretensiooniga toodangut allj\u00ef\u00bf\u00bdrgnevates kogustes: </pre> ");
            		sb.append(" <pre><font face=\"arial\" size=\"2\">_________________________________________________________________________________________</pre> ");
            		sb.append(" <pre><font face=\"arial\" size=\"3\" >"+getSM().getStringR(R.string.proddata)+"                             &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp; "+getSM().getStringR(R.string.amounttxt1)+"</pre>");
            		sb.append(" <pre><font face=\"arial\" size=\"2\">________________________________________________________________________________________</pre> ");
            		
	    		enumer = lines.elements();
            		while (enumer.hasMoreElements()) {
             			 DefectiveLine ol = (DefectiveLine)enumer.nextElement();
              			 // A defective product ID that can't be resolved is left out.
              			 Product prod = getSM().getProduct(ol.getProdID());
              			 if (prod == null) continue;
              			sb.append("<pre><font face=\"arial\" size=\"3\">"+prod.getName()+"</pre> ");
              			 sb.append("  <pre><font face=\"arial\" size=\"3\">Pretensiooni P\u00ef\u00bf\u00bdHJUS: "+ol.getDefectText()+"</pre>  ");
              			sb.append(" <pre><font face=\"arial\" size=\"3\">  <font face=\"arial\" size=\"4\">                                                               "+ol.getAmount()+" "+prod.getUnit()+" </pre> ");
            		}
            		sb.append("<pre><font face=\"arial\" size=\"2\">_________________________________________________________________________________________</pre> ");
            		sb.append("</BODY></HTML>");
          	 }
	}
        return sb.toString();
    }
    
    /**
     * Formats a calendar as dd.mm.yyyy. Calendar.MONTH is zero-based, so 1 is added, and day and
     * month are zero-padded; for example, day 5 with MONTH 2 gives "05.03.". A null calendar
     * yields a single space.
     */
    private String getDateNiceString(Calendar cal) {
        String s = null;
        if (cal != null) {
            StringBuffer sb = new StringBuffer();
            String year = cal.get(Calendar.YEAR)+"";
            String month = cal.get(Calendar.MONTH)+1+"";
            String day = cal.get(Calendar.DATE)+"";
            if (day.length() == 1)
                sb.append("0");
            sb.append(day);
            sb.append(".");

            if (month.length()==1)
                sb.append("0");
            sb.append(month);
            sb.append("."+year);
            s = sb.toString();
        } else {
            s = " ";
        }
        return s;
    }
}
