/*
 * Turns an order into an XML sales-order message and, for lines with negative amounts, into an
 * HTML return/repricing request sheet. getExportData scans the order lines for the customer id
 * (taken from the last line) and the first ship date. It then writes the message header, an order
 * header and one OrderLine element per product in the order given by Utils.sortProds. getFileName
 * builds its name from the same serial number and agent that form the order number. The private
 * helpers escape XML text, pad line numbers and format dates.
 */
package ee.velvonor.sm;

import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class EpicorExport extends AbstractExport{

	public EpicorExport(SalesModule conc) {
		super(conc);
	}

	/**
	 * Serial number followed by the escaped agent, e.g. serial 42 and agent "A7" give "42A7.xml";
	 * the same two values, agent first and joined by "-", become CustPONum in getExportData.
	 */
	public String getFileName() {
		int ser = getSM().getNrSerial();
		return ser + escape(getSM().getAgent()) + ".xml";
	}

	public String getExportData(Order order) {
		String ls = System.getProperty("line.separator");

		String custID = null;
		Date shipDate = null;
		String ladu = null;

		// custID ends up as the last line's value, while shipDate keeps the first non-null ship
		// date met in line order.
		for (int i = 0; i < order.getOrderLines().size(); i++) {
				OrderLine line = (OrderLine) order.getOrderLines().elementAt(i);
				custID = line.getCustID();
				if ( shipDate == null)
					shipDate = line.getShipdate();
				// When the agentstock property is set it wins over the line's dealer id; otherwise
				// the dealer id is used only if a dealer is present.
				String code = getSM().getProperties().getProperty("agentstock");
				if (code != null) 
					ladu = code;
				else if ( line.getDealer() != null)
					ladu = line.getDealer().getId();
				
				
		}
		getSM().getEmail();
		getSM().getKeyEmail();
		// The getID call below dereferences cust, so the last line's customer id must be present
		// in getKliendid().
		Customer cust = (Customer) getSM().getKliendid().get(custID);
		Calendar cal = Calendar.getInstance();
		StringBuffer sb = new StringBuffer();
        String custId = (String) cust.getID(); 

		sb.append("<?xml version=\"1.0\"?>" + ls);
		sb.append("<msg:Msg xsi:schemaLocation=\"http://Epicor.com/Message/2.0 http://scshost/schemas/epicor/ScalaMessage.xsd\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:msg=\"http://Epicor.com/Message/2.0\">" + ls);
		sb.append("<msg:Hdr>" + ls);
		sb.append("<msg:Sender>" + ls);
		sb.append(" <msg:Name>LTExcelImport</msg:Name>" + ls);
		sb.append(" <msg:Subname>default</msg:Subname>" + ls);
		sb.append("</msg:Sender>" + ls);
		sb.append("<msg:Logon>" + ls);
		sb.append(" <msg:Usr>export_user</msg:Usr>" + ls);
		sb.append(" <msg:Pwd>PASSWORD_PLACEHOLDER</msg:Pwd>" + ls);
		sb.append(" <msg:CompCode>03</msg:CompCode>" + ls);
		// The fiscal year is the current calendar year at export time, not the year of the ship
		// date.
		sb.append(" <msg:FiscalYear>" + Calendar.getInstance().get(Calendar.YEAR) +"</msg:FiscalYear>" + ls);
		sb.append("</msg:Logon>" + ls);
		
		// Order number "agent-serial", e.g. agent "A7" and serial 42 give "A7-42"; it is escaped
		// as a whole.
		String number = escape(""+getSM().getAgent() + "-" +getSM().getNrSerial());
		// Delivery date is the first line ship date found; with none, cal starts at now and moves
		// one day ahead, so the last day of a month rolls into the next month and the last day of
		// a year into the next year.
		if ( shipDate != null)
			cal.setTime(shipDate);
		else
			cal.add(Calendar.DAY_OF_MONTH, 1);
		
		sb.append("    <msg:Ctrl>" + ls);
		// MsgID is the current time in milliseconds since the epoch.
		sb.append("      <msg:MsgID>" + Calendar.getInstance().getTime().getTime()+"</msg:MsgID>" + ls);
		sb.append("    </msg:Ctrl>" + ls);
		sb.append("   </msg:Hdr>" + ls);
		sb.append("   <msg:Body>" + ls);
		sb.append("      <msg:Req msg-type=\"Sales Order\" action=\"Process\">" + ls);
		sb.append("   <msg:Dta>" + ls);
		sb.append("   <dta:SalesOrder xsi:schemaLocation=\"http://www.scala.net/SalesOrder/1.1 http://scshost/schemas/Scala/1.1/SalesOrder.xsd\" xmlns:msg=\"http://Epicor.com/InternalMessage/1.1\" xmlns:dta=\"http://www.scala.net/SalesOrder/1.1\">" + ls);
		sb.append("    <dta:OrderHeader>" + ls);
		sb.append("      <dta:OrdType>1</dta:OrdType>" + ls);
		sb.append("      <dta:WhID>01</dta:WhID>" + ls);
		sb.append("      <dta:OrdStatus>0</dta:OrdStatus>" + ls);
		sb.append("      <dta:CustPONum>" + number + "</dta:CustPONum>" + ls);
		// DelivDate and OrdDate use getDateString, so both come out as yyyy-MM-dd.
		sb.append("      <dta:DelivDate>" + escape(getDateString(cal)) + "</dta:DelivDate>" + ls);
		sb.append("      <dta:OrdDate>" + escape(getDateString(Calendar.getInstance())) + "</dta:OrdDate>" + ls);
		sb.append("      <dta:CustCodeOrd>" + escape(custId) + "</dta:CustCodeOrd>" + ls);
		sb.append("    </dta:OrderHeader>" + ls);
		sb.append("        <dta:OrderLines>" + ls);
		// pandikas maps a packaging deposit code to the running total of ordered amounts, kept as
		// a String; two lines with the same code and amounts 3 and 2 end as "5.0".
		Hashtable pandikas = new Hashtable();
		
		
		// LineNum below follows the position in this sorted vector, not the position in the
		// original order.
		Vector sortedLines = Utils.sortProds(order.getOrderLines(), getSM().getTooted());
		
		for (int i = 0; i < sortedLines.size(); i++) {
			OrderLine line = (OrderLine) sortedLines.elementAt(i);
			// prod must be found, since getPakendiPandiKood is called on it.
			Product prod = getSM().getProduct(line.getProduct());

	
			line.getDiscount();
			String pant = prod.getPakendiPandiKood();
			if (pant != null){
				
				// The first line with a given deposit code stores its amount; each later line
				// parses the stored string back to a double and adds its own amount.
				if (pandikas.get(pant)==null)
						
				pandikas.put(pant, ""+line.getAmount());
				
				
				else
					
			pandikas.put(pant, ""+( Double.valueOf((String)pandikas.get(pant)).doubleValue()+line.getAmount()));
				
			}
		
			sb.append("      <dta:OrderLine>" + ls);
			// getLineNr turns position 1 into "000010" and 12 into "000120".
			sb.append("         <dta:LineNum>"+ getLineNr(i+1) +"</dta:LineNum>" + ls);
			sb.append("         <dta:StockCode>" + escape(line.getProduct()) + "</dta:StockCode>" + ls);
			// The quantity goes through the module's number format before escaping, so its text
			// follows that format's locale and pattern.
			sb.append("         <dta:QtyOrdered>" + escape(getSM().getNF().format(line.getAmount())) + "</dta:QtyOrdered>" + ls);
			sb.append("      </dta:OrderLine>" + ls);
		}
		sb.append("        </dta:OrderLines>" + ls);
		
		sb.append("      <dta:TextLines />" + ls);

		sb.append("    </dta:SalesOrder>" + ls);
		sb.append("  </msg:Dta>" + ls);
		sb.append("</msg:Req>" + ls);
		sb.append("</msg:Body>" + ls);
		
		sb.append("</msg:Msg>" + ls);
		return sb.toString();
	}
	
	/**
	 * Builds the request sheet from the negative-amount lines, in Latvian when getLang() is
	 * "latvian" and in the other language otherwise. It returns null when there is no such line,
	 * and also when each such line's extras "8" contains "|", because tagastus is set only after a
	 * line is printed.
	 */
	public String getExtraInfo(Order order){
		Vector lines = new Vector();
		String custID = null;
		boolean tagastus = false;
        // custID is taken from the last line of the whole order, not only from the negative-amount
        // lines kept here.
        for (Enumeration enumer = order.getOrderLines().elements();enumer.hasMoreElements();) {
			OrderLine ol = (OrderLine) enumer.nextElement();
			custID = ol.getCustID();
			if ( ol.getAmount() < 0)
				lines.addElement(ol);
		}
		
		
		StringBuffer sb = new StringBuffer();
		Customer cust = (Customer) getSM().getKliendid().get(custID);
		Calendar cal = Calendar.getInstance();
		boolean lat = false;
		// getLang() must not be null, since equals is called on it.
		if ( getSM().getLang().equals("latvian") )
			lat = true;
		if ( lines.size() > 0) {
			sb.append("<HTML><BODY><font face=\"arial\" size=\"5\">" + getSM().getProperties().getProperty("owncompanyname") + "</font><br>"+
				"<font face=\"arial\" size=\"2\">" + getSM().getProperties().getProperty("owncompanyaddr") + 
						"<br><br>" +
				"Reg.nr." + getSM().getProperties().getProperty("owncompanyregno")+ "</font><br> " );
			if (lat) 
			sb.append(" <pre><font face=\"arial\" size=\"5\">PRE\ufffdU NOCENO\ufffdANA " + "</pre>" );
			
			else sb.append(" <pre><font face=\"arial\" size=\"5\">M\ufffd\ufffddud kauba tagastamise/\ufffdmberhindamise taotlus"+ "</pre>" );
			
			sb.append("  <pre><font face=\"arial\" size=\"2\">" + getSM().getStringR(R.string.date) + ": " + getDateNiceString(cal) + " <font face=\"arial\" size=\"3\"> Agent: "+
			getSM().getProperties().getProperty("agentname")+"</pre>");
		    

			sb.append("  <pre>   <font face=\"arial\" size=\"4\">" + cust.getName()+ "</pre>");
			if (!lat)
			sb.append(" <pre><font face=\"arial\" size=\"2\">Soovib Tagastada/\ufffdmberhinnata toodangut allj\ufffdrgnevates kogustes: </pre> " );
			sb.append(" <pre><font face=\"arial\" size=\"2\">_________________________________________________________________________________________</pre> " );
			sb.append (" <pre><font face=\"arial\" size=\"3\" >" + getSM().getStringR(R.string.proddata) + "                             " +
					"&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp; "+ 					
					getSM().getStringR(R.string.amounttxt1) + "</pre>");		
			sb.append(" <pre><font face=\"arial\" size=\"2\">________________________________________________________________________________________</pre> " );
			double summa = 0;
			for (Enumeration enumer = lines.elements();enumer.hasMoreElements();) {
				OrderLine ol = (OrderLine) enumer.nextElement();
				Product prod = getSM().getProduct(ol.getProduct());
				String name = prod.getName();
				// A kept line is printed only when its extras "8" holds no "|"; extras "8" must be
				// present, or indexOf is called on null.
				if ( ( (String) ol.getExtras().get("8")).indexOf("|") == -1) { 
				// The name is cut at the first "(" and then at the first "[", e.g. "Milk 1L (box)"
				// becomes "Milk 1L ".
				if (name.indexOf("(") != -1) 
					name = name.substring(0, name.indexOf("("));
				if (name.indexOf("[") != -1) 
					name = name.substring(0, name.indexOf("["));
				
			    sb.append("<pre><font face=\"arial\" size=\"3\">" + name+ "</pre> ");
			    
			    // The reason text from extras "5" is printed only when that entry exists.
			    if ( (String)ol.getExtras().get("5") != null){
			    	if (lat)
			    		sb.append("  <pre><font face=\"arial\" size=\"3\">Noceno\ufffdanas iemesls: " + (String) ol.getExtras().get("5") +
			    			"</pre>  ");
			    	else
			    		sb.append("  <pre><font face=\"arial\" size=\"3\">TAGASTAMISE/\ufffdmberhindluse P\ufffdHJUS: " + (String) ol.getExtras().get("5") +
			    			"</pre>  ");	
			    	
			    }
			    // Extras "6" holds info before "|" and a text after it. The number in that text
			    // follows the first ":" and runs to the next space or the end. "info|Sum: 12,50 Ls"
			    // adds 12.5 to summa; no number adds nothing.
			    String ymberhind = (String) ol.getExtras().get("6");
			    String summas = "";
			    if ( ymberhind != null && ymberhind.trim().length() > 0){ 
			    	// With no "|" in the value, indexOf gives -1, so summas becomes the whole
			    	// value; the heading below still cuts at "|" with substring.
			    	summas = ymberhind.substring(ymberhind.indexOf("|")+1, ymberhind.length());
			    	String kogus = summas.substring(summas.indexOf(":")+1,summas.length()).trim();
			    	if (kogus.indexOf(" ") != -1)
			    		kogus = kogus.substring(0, kogus.indexOf(" "));
			    	// Text after ":" that is not a number, such as "abc", makes Double.valueOf
			    	// throw NumberFormatException.
			    	if (kogus.length() > 0)
			    		summa += Double.valueOf(kogus.replace(':',' ').replace(',','.').trim());
			    }
			    
			    if (  ymberhind != null && ymberhind.trim().length() > 0) {
			    sb.append("  <pre><font face=\"arial\" size=\"2\"> \ufffdmberhindamise Informatsioon : "  + 
			    			ymberhind.substring(0, ymberhind.indexOf("|")));
			    	sb.append(	"  <font face=\"arial\" size=\"2\">" + summas +"</pre>  ");
			    }
			    	// Each printed line shows its extras "8" as the shipper id and its amount
			    	// formatted by getNF() with the product unit; tagastus then records that at
			    	// least one line reached the sheet.
			    	sb.append (" <pre><font face=\"arial\" size=\"2\"> SHIPPER ID&nbsp; "+ "[" + (String) ol.getExtras().get("8") + "]"+
			    			" <font face=\"arial\" size=\"4\">                                               "+getSM().getStringR(R.string.amounttxt1) +
			    			getSM().getNF().format( ol.getAmount())+ " " + prod.getUnit()+" </pre> " );
			    	tagastus = true;
			    
				}  //if ( ( (String) ol.getExtras().get("8")).indexOf("|") == -1) 	
 			}
            sb.append("<pre><font face=\"arial\" size=\"2\">_________________________________________________________________________________________</pre> ");	
            // The Latvian sheet shows the summed compensation only when summa is above zero; the
            // other sheet ends with an approval heading and two signature lines instead.
            if (lat){
	            if ( summa > 0 ) 
	            sb.append("<pre><font face=\"arial\" size=\"5\">                            Kompens\ufffdt  Summu: " + summa + "  Ls. </pre> ");	
            }
			else {
			sb.append("<pre><font face=\"arial\" size=\"3\">KOOSK\ufffdLASTUS</pre>  ");	
			sb.append("<pre><font face=\"arial\" size=\"2\">Tootejuhi allkiri:__________________________                      "+
					"M\ufffd\ufffdgijuhi allkiri:_______________________</pre> ");
            }
			sb.append("</BODY></HTML>");
		}
		// A non-null result means at least one line was printed into the sheet.
		if (tagastus)	
			return sb.toString();
		else return null;
		
	}
	
	
	/**
	 * Formats as dd.MM.yyyy; Calendar months start at 0, so day 5 with month index 2 gives
	 * "05.03." followed by the year.
	 */
	private String getDateNiceString(Calendar cal) {
		StringBuffer sb = new StringBuffer();
		String year = cal.get(cal.YEAR)+"";
		String month = String.valueOf(cal.get(cal.MONTH) + 1);
		String day = String.valueOf(cal.get(cal.DAY_OF_MONTH));
		if (day.length() == 1)
			sb.append("0");

		sb.append(day);

		sb.append(".");
		if (month.length() == 1)
			sb.append("0");
		sb.append(month);
		sb.append("."+year);
		return sb.toString();
	}
	
	/**
	 * Null passes through; &, < and > become entities and a newline becomes a space, e.g. "A&B<1>"
	 * gives "A&amp;B&lt;1&gt;". Quotes are left as they are.
	 */
	private String escape(String text) {
		if (text == null)
			return text;
		else {
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < text.length(); i++) {
				char c = text.charAt(i);
				if (c == '&') {
					sb.append("&amp;");
				} else if (c == '<') {
					sb.append("&lt;");
				} else if (c == '>') {
					sb.append("&gt;");
				} else if (c == '\n') {
					sb.append(" ");
				} else {
					sb.append(c);
				}
			}
			text = sb.toString();
		}
		return text;
	}
	
	/**
	 * Pads the number to five digits and appends "0": 7 gives "000070" and 123 gives "001230"; six
	 * or more digits come back unchanged with no trailing "0".
	 */
	private String getLineNr(int lineNumber) {
		String res = lineNumber  + "";
		if ( res.length() == 1)
			res = "0000"+res+"0";
		else if ( res.length() == 2 )
			res = "000"+res+"0";
		else if ( res.length() == 3)
			res = "00" + res + "0";
		else if ( res.length() == 4)
			res = "0" + res+"0";
		else if ( res.length() == 5)
			res = res + "0";
				
		return res;
	}

	/**
	 * Formats as yyyy-MM-dd with a zero-padded month (Calendar months start at 0) and day.
	 */
	private String getDateString(Calendar cal) {
		StringBuffer sb = new StringBuffer();
		sb.append(cal.get(cal.YEAR));
		sb.append("-");

		String month = String.valueOf(cal.get(cal.MONTH) + 1);
		if (month.length() == 1)
			sb.append("0");

		sb.append(month);
		sb.append("-");
		String day = String.valueOf(cal.get(cal.DAY_OF_MONTH));
		if (day.length() == 1)
			sb.append("0");

		sb.append(day);

		return sb.toString();
	}

}
