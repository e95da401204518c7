/*
 * Writes an order as comma-separated text. A header row holds the company code, the agent-serial
 * order number, the customer id, the agent e-mail, the agent, the customer comment and today's
 * date as yyyyMMdd. Then comes one "LIN" row per order line and an "FTR" row with the line count.
 * getExportData stores the order in lastOrder and getFileName reads it, so getExportData must run
 * first.
 */
package ee.velvonor.sm;

import java.util.Calendar;

public class LaimaExport extends AbstractExport {

	private Order lastOrder = null;
	
	public LaimaExport(SalesModule conc) {
		super(conc);
	}

	
	/**
	 * custID is the last line's value, e.g. company code "C1", agent "A7", serial 42 and customer
	 * "100" give "p-C1-A7-42-100.csv".
	 */
	public String getFileName() {
		String custID = null;
		for (int i = 0; i < lastOrder.getOrderLines().size(); i++) {
			OrderLine line = (OrderLine) lastOrder.getOrderLines().elementAt(i);
			custID = line.getCustID();
		}
		return "p-"+getSM().getProperties().getProperty("owncompanycode") +"-"+ getSM().getAgent() + "-" + getSM().getNrSerial() + "-" + custID + ".csv";
	}
	
	/**
	 * Commas and semicolons become spaces, e.g. "Milk, 1L" gives "Milk  1L"; other characters,
	 * double quotes included, are kept and null passes through.
	 */
	private String escape(String text) {
		if (text == null)
			return text;
		else {
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < text.length(); i++) {
				char c = text.charAt(i);
				if (c == ',') {
					sb.append(" ");
				} else if (c == ';') {
					sb.append(" ");
				} else {
					sb.append(c);
				}
			}
			text = sb.toString();
		}

		return text;
	}

	public String getExportData(Order order) {
		lastOrder = order;
		String lineSep = System.getProperty("line.separator");
		StringBuffer sb = new StringBuffer();
		String sep = ",";
		String custID = null;
		for (int i = 0; i < order.getOrderLines().size(); i++) {
				OrderLine line = (OrderLine) order.getOrderLines().elementAt(i);
				custID = line.getCustID();
		}
		// cust is looked up by the last line's customer id and is dereferenced below, so it must
		// exist in getKliendid().
		Customer cust = (Customer) getSM().getKliendid().get(custID);
		Calendar cal = Calendar.getInstance();
   
		sb.append("pakkumine" + sep +"10180925");
        sb.append(sep);                                               
        
        // facility id
        sb.append("\"" + getSM().getProperties().getProperty("owncompanycode")+ "\"" + sep);
        sb.append(sep);
        
        // this is the order no.
        sb.append("\"" + getSM().getAgent() + "-" + getSM().getNrSerial() + "\"" +sep);
        sb.append(sep);
        // customer id
        sb.append("\"" + cust.getID() + "\"" +sep);
        sb.append(sep);
        sb.append("\"\"" + sep);
        // negotiation identifier
        sb.append("\"\"" + sep);
        // service provider
        sb.append("\"\"" + sep);
        sb.append("\"\"" + sep);
        // empty
        sb.append("\"\"" + sep);
        // customer needs 
        sb.append("\"\"" + sep);
        // info about product, like shipped cold, etc
        sb.append("\"\"" + sep);
        // agent e-mail
        sb.append("\"" + getSM().getAgentEmail() + "\"" + sep);
        // IDENIFIABLE DEFINED DELIVERY LOCATION
        sb.append("\"\"" + sep);
        sb.append("\"" + getSM().getAgent()+"\"" +sep);
        // customer comment
        sb.append("\"" + escape(cust.getComment().replace('\n', ' ')) + "\"" +sep);
    
        sb.append("\""+getDateString(cal)+"\"");
        
	    sb.append(lineSep);
		// counter ends equal to the number of order lines and becomes the count in the FTR row.
		int counter = 0;
		for (int i = 0; i < order.getOrderLines().size(); i++) {
			counter++;
			OrderLine ol = (OrderLine) order.getOrderLines().elementAt(i);
			
			Product prod = getSM().getProduct(ol.getProduct());
        	// line identification 
			sb.append("\"LIN\"" + sep);
            // product code
			sb.append("\"" + ol.getProduct() + "\"" + sep);
            // text
			sb.append("\"" + escape(prod.getName()) + "\"" + sep);
            // quantity unit
			sb.append("\"" + prod.getUnit() + "\"" + sep);
            // count
			sb.append(ol.getAmount() + sep);
            // not used
			sb.append(sep);
            // unit price
			sb.append(ol.getPrice() + sep + "\"\"");
            // amount of this line including discount
			double sum = ol.getDiscountPrice()*ol.getAmount() ; 
			sb.append(sep + getSM().getNF().format(sum) + sep + "\"\"");
			sb.append(sep);
            // discount
			double disc = ol.getDiscount();
			// A discount of -1 is written as 0.
			if ( disc == -1 ) 
				disc = 0.0;
			sb.append(getSM().getNF().format(disc));
			sb.append(lineSep);
			
		}
		// final line with "FOOTER"
		sb.append("FTR" + sep);
		sb.append(counter+lineSep);

		return sb.toString();
	}
	
	/**
	 * Formats as yyyyMMdd with no separators, e.g. month index 0 and day 9 give the year followed
	 * by "0109".
	 */
	private String getDateString(Calendar cal) {
		StringBuffer sb = new StringBuffer();
		sb.append(cal.get(cal.YEAR));
	 
		String month = String.valueOf(cal.get(cal.MONTH) + 1);
		if (month.length() == 1)
			sb.append("0");

		sb.append(month);
		
		String day = String.valueOf(cal.get(cal.DAY_OF_MONTH));
		if (day.length() == 1)
			sb.append("0");

		sb.append(day);

		return sb.toString();
	}

}
