/*
 * Turns an order into tab-separated export text and into printable HTML documents, using data
 * fetched through getSM(). getExportData writes one row per qualifying order line, in the order
 * given by Utils.sortProds, and records the row count with setExportCounter. getExtraInfo builds a
 * return-request page from the order's negative-quantity lines. getReturnInfo builds a claim page
 * from a Defective's lines for the order's first customer, and both return an empty string when
 * there is nothing to list. All three use getDateNiceString for dd.MM.yyyy dates.
 */
package ee.velvonor.sm;

import java.text.NumberFormat;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.Vector;

public class ABCTabExport extends AbstractExport{

	public ABCTabExport(SalesModule conc) {
		super(conc);
	}


	/**
	 * The name is the agent id, a dot, characters 5 to 11 of the current millisecond count, and
	 * .txt. For a 13-digit count the final digit is dropped, so calls within the same ten
	 * milliseconds yield the same name.
	 */
	public String getFileName() {
		return getSM().getAgent() + "." + (System.currentTimeMillis()+"").substring(5,12) + ".txt";
	}
	
	public String getExportData(Order order) {
		// Quantities, discounts and case counts below are formatted with at most three decimals.
		NumberFormat NN = getSM().getNF();
	    NN.setMaximumFractionDigits(3);
		int i = 0, j = 0;
		String custID = null;
		StringBuffer sb = new StringBuffer();
		// i stays 0 in this loop, so each pass reads the first order line and custID ends as that
		// line's customer; i is also the start index of the export loop below.
		for (int c = 0; c < order.getOrderLines().size(); c++) {
			// rea info
			OrderLine line = (OrderLine) order.getOrderLines().elementAt(i);
			custID = line.getCustID();
		}
		// The customer must exist in getKliendid(), since its payment term, ship date, comment and
		// reference are read without a null check.
		Customer cust = (Customer) getSM().getKliendid().get(custID);		
        Calendar cal = Calendar.getInstance();
        Calendar cal2 = Calendar.getInstance();
        cal2.add(Calendar.DATE, cust.getPaymTerm());
        // Outside pilot mode the date moves one day ahead, or three on a Friday unless the
        // module's email matches a fixed address, and a customer ship date then replaces it; in
        // pilot mode it stays today.
        if (!getSM().isPilot()){
	        if( (cal.get(Calendar.DAY_OF_WEEK) == Calendar.FRIDAY)  && (getSM().getEmail().equals("pda@sales.example") == false)){ 
	               cal.add(Calendar.DATE, 3);
	        } else
	               cal.add(Calendar.DATE, 1);
	        if( cust.getShipDate() != null) cal.setTime(cust.getShipDate());
        }
        String comm = cust.getComment();
        // Comments longer than 320 characters are cut to 320 and null becomes empty; newlines
        // become spaces here and again when the row is written.
        if(comm != null && comm.length() > 320) comm = comm.substring(0,320).replace('\n',' ');
        if(comm == null)comm = "";
        String reff = cust.getReferenceInfo();
        String ref = "";
        // A blank or missing reference becomes an empty column rather than whitespace.
        if(reff != null && reff.trim().length() > 0) ref = reff.trim();
        String ware = cust.getWare();
        if(ware != null && ware.trim().length() == 0) ware = "";
        // Rows follow the order returned by Utils.sortProds against the product list, not the
        // original line order.
        Vector ord = Utils.sortProds(order.getOrderLines(), getSM().getTooted()); 
        for (; i < ord.size(); i++) {
			// rea info
			OrderLine line = (OrderLine) ord.elementAt(i);
		    Product prod = getSM().getProduct(line.getProduct());
			// Skips unknown products, products that are both extra-send and package (&& binds
			// before ||), and lines with zero or negative amounts, which getExtraInfo lists as
			// returns.
			if(prod == null || prod.isExtraSend() && prod.isPackage()|| line.getAmount() <= 0.0) continue;
			String disc = "";
			if(line.getDiscount() > 0.0) disc = NN.format(line.getDiscount());
			    String inUnit = "1";
				// Case count is amount divided by units per case, e.g. 24 units with 12 per case
				// gives 2; without a case size the column is 1.
				if(prod.getInCases() > 0.0) inUnit = NN.format(line.getAmount() / prod.getInCases());
	               String dat = getDateNiceString( cal);
	               // The ship-date column is filled only when the customer has a ship date.
	               if(cust.getShipDate()==null) dat = "";
				// Each row has 19 tab-separated fields; the blank ones keep today's date, ship
				// date, customer id, name, reference, serial number, product, case count, amount,
				// discount and comment at fixed positions.
				sb.append("\t"+getDateNiceString(Calendar.getInstance())+"\t\t"+dat+"\t\t"+line.getCustID()+"\t"+
		     		cust.getName() + "\t" + ref + "\t\t"+getSM().getNrSerial()+"\t\t"+ line.getProduct()+ 
		     		"\t\t"+inUnit+ "\t"+ NN.format(line.getAmount())+"\t"+disc+"\t\t\t"
		     		+comm.replace('\n',' ')+ "");
				sb.append(System.getProperty("line.separator"));
				
				// j counts only written rows, so setExportCounter receives the number of exported
				// lines rather than the order size.
				j++;
		}
		setExportCounter(j);
		return sb.toString();
	}
	/**
	 * Lines with negative amounts are collected as returns, and the customer is taken from the
	 * last order line; with no returns the result is an empty string.
	 */
	public String getExtraInfo(Order order){
		Vector lines = new Vector();
		String custID = null;
		Enumeration enumer = order.getOrderLines().elements();
		while(enumer.hasMoreElements()){
			OrderLine ol = (OrderLine)enumer.nextElement();
			custID = ol.getCustID();
			if(ol.getAmount() < 0.0)lines.addElement(ol);
		}
		StringBuffer sb = new StringBuffer();
	    Customer cust = (Customer)getSM().getKliendid().get(custID);
	    Calendar cal = Calendar.getInstance();
	    if(lines.size() > 0){
			// The header is filled from the owncompanyname, owncompanyaddr and owncompanyregno
			// properties, and the agent name below comes from agentname.
			sb.append("<HTML><BODY><font face=\"arial\" size=\"5\">"         + getSM().getProperties().getProperty("owncompanyname") + "</font>" +
			          "<br><font face=\"arial\" size=\"2\">" + 
			          getSM().getProperties().getProperty("owncompanyaddr") + 
			          "<br><br>" + "Reg.nr." +getSM().getProperties().getProperty("owncompanyregno")+
			          "</font><br> ");
			sb.append(" <pre><font face=\"arial\" size=\"5\">M\ufffd\ufffddud kauba tagastamise taotlus</pre>");
			sb.append("  <pre><font face=\"arial\" size=\"2\">" + getSM().getStringR(R.string.date) + ": " + getDateNiceString(cal) + " <font face=\"arial\" size=\"3\"> Agent: " + getSM().getProperties().getProperty("agentname") + "</pre>");
			sb.append("  <pre>   <font face\"arial\" size=\"4\">"+cust.getID()+ " "+ cust.getName()+"</pre>");
			sb.append(" <pre><font face=\"arial\" size=\"2\">Soovib Tagastada toodangut allj\ufffdrgnevates kogustes: </pre> ");
			sb.append(" <pre><font face=\"arial\" size=\"2\">_________________________________________________________________________________________</pre> ");
			sb.append(" <pre><font face=\"arial\" size=\"3\" >"+getSM().getStringR(R.string.proddata)+"                             &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;" +
					"&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp; "+getSM().getStringR(R.string.amounttxt1)+"</pre>");
			sb.append(" <pre><font face=\"arial\" size=\"2\">________________________________________________________________________________________</pre> ");
				
			enumer = lines.elements();
			while(enumer.hasMoreElements()){
				OrderLine ol = (OrderLine)enumer.nextElement();
				Product prod = getSM().getProduct(ol.getProduct());
				// Returned lines whose product is unknown are left out of the list.
				if(prod == null) continue;
				sb.append("<pre><font face=\"arial\" size=\"3\">"+prod.getID() + " "+prod.getName()+"</pre> ");
				// The return reason and shipper id come from the line's extras under keys 5 and 8.
				sb.append("  <pre><font face=\"arial\" size=\"3\">TAGASTAMISE P\ufffdHJUS: "+(String)ol.getExtras().get("5")+"</pre>  ");
				sb.append(" <pre><font face=\"arial\" size=\"3\"> SHIPPER ID&nbsp; ["+(String)ol.getExtras().get("8")+"] <font face=\"arial\" size=\"4\">" +
						"                                                         "+getSM().getNF().format(ol.getAmount())+" "+prod.getUnit()+" </pre> ");
			}
			sb.append("<pre><font face=\"arial\" size=\"2\">_________________________________________________________________________________________</pre> ");
			sb.append("<pre><font face=\"arial\" size=\"3\">KOOSK\ufffdLASTUS</pre>  ");
			sb.append("<pre><font face=\"arial\" size=\"2\">Tootejuhi allkiri:__________________________" +
				"                      M\ufffd\ufffdgijuhi allkiri:_______________________</pre> ");
			sb.append("</BODY></HTML>");
	    }
		return sb.toString();
	}
	/**
	 * Lists the claim's defect lines whose customer equals the order's first customer; a null
	 * claim or no matching lines yields an empty string.
	 */
	public String getReturnInfo( Order order, Defective pretension){
		Vector lines = new Vector();
		String custID = null;
		StringBuffer sb = new StringBuffer();
		if(pretension != null){
			Enumeration enumer = pretension.getLines().elements();
			while(enumer.hasMoreElements()){
				DefectiveLine ol = (DefectiveLine)enumer.nextElement();
				custID = ol.getCustID();
				if(custID.equals((String)order.getCustomers().get(0)))lines.addElement(ol);
			}

		    Customer cust = (Customer)getSM().getKliendid().get((String)order.getCustomers().get(0));
		    Calendar cal = Calendar.getInstance();
		    if(lines.size() > 0){
				sb.append("<HTML><BODY><font face=\"arial\" size=\"5\">"         + getSM().getProperties().getProperty("owncompanyname") + "</font>" +
				          "<br><font face=\"arial\" size=\"2\">" + 
				          getSM().getProperties().getProperty("owncompanyaddr") + 
				          "<br><br>" + "Reg.nr." +getSM().getProperties().getProperty("owncompanyregno")+
				          "</font><br> ");
				sb.append(" <pre><font face=\"arial\" size=\"5\">Pretensioon Kaupade tarne ja kvaliteedi kohta</pre>");
				sb.append("  <pre><font face=\"arial\" size=\"2\">" + getSM().getStringR(R.string.date) + ": " + getDateNiceString(cal) + " <font face=\"arial\" size=\"3\"> Agent: " + getSM().getProperties().getProperty("agentname") + "</pre>");
				sb.append("  <pre>   <font face\"arial\" size=\"4\">"+ cust.getName()+"</pre>");
				sb.append(" <pre><font face=\"arial\" size=\"2\">Juures avastati pretensiooniga toodangut allj\ufffdrgnevates kogustes: </pre> ");
				sb.append(" <pre><font face=\"arial\" size=\"2\">_________________________________________________________________________________________</pre> ");
				sb.append(" <pre><font face=\"arial\" size=\"3\" >"+getSM().getStringR(R.string.proddata)+"                             &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;" +
						"&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp; "+getSM().getStringR(R.string.amounttxt1)+"</pre>");
				sb.append(" <pre><font face=\"arial\" size=\"2\">________________________________________________________________________________________</pre> ");
					
				enumer = lines.elements();
				while(enumer.hasMoreElements()){
					DefectiveLine ol = (DefectiveLine)enumer.nextElement();
					Product prod = getSM().getProduct(ol.getProdID());
					if(prod == null) continue;
					sb.append("<pre><font face=\"arial\" size=\"3\">"+prod.getName()+"</pre> ");
					sb.append("  <pre><font face=\"arial\" size=\"3\">Pretensiooni P\ufffdHJUS: "+ol.getDefectText()+"</pre>  ");
					// The amount is appended by string concatenation, not through the number
					// formatter used in the other documents.
					sb.append(" <pre><font face=\"arial\" size=\"3\">  <font face=\"arial\" size=\"4\">" +
							"                                                               "+ol.getAmount()+" "+prod.getUnit()+" </pre> ");
				}
				sb.append("<pre><font face=\"arial\" size=\"2\">_________________________________________________________________________________________</pre> ");
				sb.append("</BODY></HTML>");
		    }
		}
		return sb.toString();
	}

	/**
	 * Builds dd.MM.yyyy with zero-padded day and month; MONTH is zero-based, so 1 is added, e.g.
	 * day 5 of month index 2 gives 05.03 followed by the year.
	 */
	private String getDateNiceString(Calendar cal){
	       StringBuffer sb = new StringBuffer();
		   String year = ""+cal.get(Calendar.YEAR);
           String month = String.valueOf(cal.get(Calendar.MONTH)+1);
           String day =String.valueOf(cal.get(Calendar.DATE));
           
           if(day.length()==1)sb.append("0");
           sb.append(day);
           sb.append(".");
           if(month.length()==1)sb.append("0");
           sb.append(month); 
		   sb.append("."+year);
		return sb.toString();
	}
}
