/*
 * Builds outgoing documents for one order. getExportData writes an XML order envelope: it picks
 * the document type code from the order lines' products, discounts and settings, and takes its
 * number from the "nr" serial. It stores that number in doknum, which getFileName reads, so a file
 * name taken before any export falls back to the serial less one. getExtraInfo renders an HTML
 * issue sheet of lines whose product is flagged for extra send. getReturnInfo renders an HTML
 * defect-claim sheet. escape and the two date formatters are helpers shared by these builders, and
 * getDiscountLines returns an empty string.
 */
package ee.velvonor.sm;

import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

public class MovexLatExport extends AbstractExport implements
		DefectiveReturn {
	/**
	 * Kept next to the module passed to super so that getExportData can call showError on it.
	 */
	private SalesModule conc = null;
	/**
	 * Number of the last document built by getExportData, or null before any export; getFileName
	 * prefers it over the serial.
	 */
	String doknum = null;

	public MovexLatExport(SalesModule conc) {
		super(conc);
		this.conc = conc;
	}

	/**
	 * get file name
	 */
	public String getFileName() {
		// With no export yet, the serial less one is used, so serial 16 and agent "AG" give
		// "15AG.xml". After an export has set doknum to "AG15", the name becomes "AG15AG.xml".
		String ser = (getSM().getNrSerial() - 1) + "";
		if(doknum != null){
			ser = doknum;
		}
		return ser + escape(getSM().getAgent()) + ".xml";
	}
	
	public String getExtraInfo(Order order) {
		// First pass collects the extra-send lines. custID is overwritten on every line, so it
		// ends as the last line's customer, whether or not that line was collected.
		Vector lines = new Vector();
		String custID = null;
		Enumeration enumer = order.getOrderLines().elements();
		while (enumer.hasMoreElements()) {
			OrderLine ol = (OrderLine) enumer.nextElement();
			Product prod = getSM().getProduct(ol.getProduct());
			custID = ol.getCustID();
			if (prod != null && prod.isExtraSend()) {
					lines.addElement(ol);	
			}
		}
		
		StringBuffer sb = new StringBuffer();
		// The customer is resolved from the last order line's ID, so a mixed-customer order shows
		// only that one customer.
		Customer cust = (Customer) getSM().getKliendid().get(custID);
		Calendar cal = Calendar.getInstance();

		// When no line is extra-send, nothing is appended and the method returns an empty string.
		if(lines.size()>0){
		//algus
		sb.append("<HTML><BODY>" +
				"<font face=\"arial\" size=\"5\">Example Company Ltd</font>" +
				"<br>" +
				"<font face=\"arial\" size=\"2\">Example Street 1" +
				"<br>" +
				"Exampletown" +
				"<br>" +
				"Reg.nr.000000000" +
				"</font>" +
				"<br>"
		);
		
		sb.append("<pre><font face=\"arial\" size=\"2\">TARNE:  Ringile kaasa                                                           Lubas ____________________" +
			  "</pre>"
			 );
		
		sb.append("<pre><font face=\"arial\" size=\"2\">             Klient/Agent Ise                                                        Kuup\ufffdev:   "+ getDateNiceString(cal) +
		   "<pre><font face=\"arial\" size=\"2\">                                                                                            Agent:  "+ getSM().getProperties().getProperty("agentname") +
		   "</pre><br>"
		  );

		sb.append("<pre><font face=\"arial\" size=\"2\">V\ufffdljastada toodangut ja/v\ufffdi reklaammaterjali     <font face=\"arial\" size=\"4\">"+ cust.getName() + 
			      "</pre>"
			  	 );
			
		sb.append("<pre><font face=\"arial\" size=\"2\">allj\ufffdrgnevates kogustes:" +
				  "</pre>"
				 );
		
		sb.append("<pre><font face=\"arial\" size=\"2\">"+
				"_________________________________________________________________________________________" +
				"</pre>"
				);
		
		sb.append("<pre><font face=\"arial\" size=\"3\" >ARTIKLI NIMETUS                                          KOGUS" +
				  "</pre>"
				 );
		
		sb.append("<pre><font face=\"arial\" size=\"2\">"+				 
				"________________________________________________________________________________________" +				 				
				"</pre>"
				);
	
		// Second pass over the collected lines only. The product name and the amount go on
		// separate pre blocks, and the amount is pushed right by the padding.
		enumer = lines.elements();
		while(enumer.hasMoreElements()){
			OrderLine ol = (OrderLine) enumer.nextElement();
			Product prod = getSM().getProduct(ol.getProduct());
			
			sb.append("<pre><font face=\"arial\" size=\"2\">" + prod.getName() + 
					  "  " +
					  "</pre>"
					  );

			sb.append("<pre><font face=\"arial\" size=\"2\">                                                                                               " +		
					  ol.getAmount() +					 
					  "</pre>"
					  );
		}
		
		sb.append("<pre><font face=\"arial\" size=\"2\">"+				 
				"_________________________________________________________________________________________" +				 				
				"</pre>"
				);		
		
		sb.append("<br> <br> <br> <br>"+
				  "<pre><font face=\"arial\" size=\"2\">See toodang / Reklaammaterjal l\ufffdheb kulukontole " +			
				  "________________________________"+
				  "</pre>"
				 );
		
		// The issuing warehouse named on the sheet is the customer's default dealer.
		String dealer = cust.getDefaultDealer().getName();
		
		sb.append(
				 "<pre><font face=\"arial\" size=\"2\">V\ufffdljastatakse "+ dealer +" laost." +
				 "</pre>"
				 );
		
		sb.append(
		         "<pre><font face=\"arial\" size=\"2\">"+
				 "<br>K\ufffdtte saanud:__________________________                                V\ufffdlja andnud:_______________________" +
				 "</pre>"
				 );
		
		sb.append(
		         "<pre><font face=\"arial\" size=\"2\">"+
				 "<br><br>Autojuhi allkiri:__________________________                               Kliendi allkiri:_______________________" +
				 "</pre>"
				 );
				
		sb.append("</BODY></HTML>");
		
		}
		
		return sb.toString();
	}


	/**
	 * Returns the envelope text. It returns null after showing an error when a line has customer
	 * "fake", and an empty string when the order has no lines or no line qualifies for output.
	 */
	public String getExportData(Order order) {
		final String ls = System.getProperty("line.separator");
		Calendar cal = Calendar.getInstance();
		String custID = null;
		// Only the first three characters of the code are written, so this default becomes "700"
		// unless a line changes it.
		String orderType = "700A";
		Date shipDate = null;
		boolean yesLines = false;
		// Walks from the last line to the first, so custID, shipDate and the type rules of index 0
		// are applied last and win. A later rule in the loop body overrides an earlier one.
		// Example: a product whose sendSeparate is "70" with discount 100 gives "771", and an
		// extra-send product then gives "740" for a positive amount or "741" otherwise.
		for (int i = order.getOrderLines().size() - 1; i > -1; i--) {
			OrderLine line = (OrderLine) order.getOrderLines().elementAt(i);
			custID = line.getCustID();
			if (custID.equals("fake")) {
				conc
						.showError("No customer on order. Please reenter you order, we cannot send this one!");
				return null;
			}
			shipDate = line.getShipdate();
			Product prod = getSM().getProduct(line.getProduct());
			// With no product, orderType keeps the value left by the line handled just before,
			// then still passes the length check.
			if (prod != null) {
				orderType = prod.getSendSeparate();
			}
			if (orderType == null || orderType.length() < 3) {
				orderType = "700";
			}
			if(line.getDiscount()==100){
				orderType="771";
			}
			if (prod != null && prod.isExtraSend()) {
				if (line.getAmount() > 0) {
					orderType = "740"; //lisadoc 
				} else {
					orderType = "741";
				}
			}
		}
		// Only reached when the order has no lines, since every loop pass assigns custID.
		if (custID == null) {
			return "";
		}
		Customer cust = (Customer) getSM().getKliendid().get(custID);
		// A customer ship date replaces any line ship date.
		if(cust.getShipDate() != null){
			shipDate = cust.getShipDate();
		}
		// A non-blank "ordertype" property overrides every type computed above; a type override
		// shorter than three characters would fail at the substring below.
		String ortype = getSM().getProperties().getProperty("ordertype");
		if(ortype != null && ortype.trim().length() >0){
			orderType = ortype;
		}		
		// Date precedence works as follows. The date starts as today plus the customer's delivery
		// delay in days, and "shipdatetoday" set to "true" resets it to now. A line or customer
		// ship date then replaces either. Example: a delay of 2 with no ship date gives today plus
		// two days.
		cal.add(Calendar.DATE, cust.getDelDaysDelay());
		if("true".equals(getSM().getProperties().getProperty("shipdatetoday"))){
			cal = Calendar.getInstance();
		}
		if(shipDate != null){
			cal.setTime(shipDate);
		}
		StringBuffer sb = new StringBuffer();
		if (order.getOrderLines().size() > 0) {
			sb
			.append("<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>"
							+ ls);
			sb
			.append(
					"<Envelope xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" " +
					"xmlns:env=\"http://www.intentia.com/MBM_Envelope_1\" xmlns=\"http://www.intentia.com/schemas/mec\">"
					+ ls);
			sb
			.append(" <Header>"
							+ ls);
			sb
			.append("  <env:delivery>"
							+ ls);
			
			sb
			.append("  <env:to>"
							+ ls);
			
			sb
			.append("    <env:address>cesualus</env:address> "
							+ ls);
			sb
			.append("  </env:to>"
							+ ls);
			sb
			.append("  <env:from>"
							+ ls);
			
			sb
			.append("    <env:address>MobileJava</env:address> "
							+ ls);
			sb
			.append("  </env:from>"
							+ ls);
			
			sb
			.append("  </env:delivery>"
							+ ls);
			
			sb
			.append("  <env:manifest>" + ls);
			sb
			.append("    <env:reference uri=\"#ORDERS@1\">" + ls);
			sb
			.append("      <description /> " + ls);
			sb
			.append("    </env:reference>" + ls);
			sb
			.append("  </env:manifest>"
							+ ls);
			sb
			.append(" </Header>"
							+ ls);
			sb.append("<Body>"
							+ ls);
			sb.append("<ORDERS>"
							+ ls);

			sb
			.append("   <BGM>"
							+ ls);

			sb
			.append("      <cmp01>"
							+ ls);

			// A tara return forces type "721" regardless of the computed or configured code.
			String type = orderType.substring(0, 3);
			if (getSM().isTaraReturn()) {
				type = "721";
			}
			
			// The document's number of the "nr" serial less one, kept on the order for its history;
			// each export uses up one serial, even when "noserial" then replaces the number.
			// Example: agent "AG" and a returned 16 give "AG15".
			String ordnr = escape(getSM().getAgent())+(getSM().getAndUpdateSerial("nr") - 1);
			// The order records the serial less one, read after the update above.
			order.setDokNR(getSM().getNrSerial() - 1);
			if("true".equals(getSM().getProperties().getProperty("noserial"))){
				// The agent and the current milliseconds, minus its first three digits, are joined
				// before escaping, and the result replaces the serial-based number.
				ordnr = escape(getSM().getAgent()+(Calendar.getInstance().getTimeInMillis()+"").substring(3));
			}
			
			// Saved so that a later getFileName call names the file after this document.
			doknum = ordnr;
			sb
			.append("        <e01_1001>" + type
							+ "</e01_1001>" + ls);

			sb
			.append("      </cmp01>"
							+ ls);
			
			sb
			.append("     <e01_1004>" + ordnr
							+ "</e01_1004>" + ls);
			
			sb
			.append("   </BGM>"
							+ ls);
			
			sb.append("      <DTM>" + ls);
			sb.append("          <cmp01>" + ls);
			sb.append("            <e01_2005>2</e01_2005>" + ls);
			sb.append("            <e02_2380>"
					+ escape(getDateString(cal)) + "</e02_2380>" + ls);
			sb.append("            <e03_2379>101</e03_2379> " + ls);
			sb.append("         </cmp01>" + ls);
			sb.append("     </DTM>" + ls);

			sb.append("   <g002>" + ls);
			sb.append("     <NAD>" + ls);
			sb.append("     <e01_3035>BY</e01_3035>" + ls);
			sb.append("      <cmp01>" + ls);
			sb.append("         <e01_3039>"
					+ escape((String) cust.getID())
					+ "</e01_3039>");
			sb.append("      </cmp01>" + ls);
			sb.append("     </NAD>" + ls);
			sb.append("   </g002>" + ls);

			// A line is written when its amount is positive, on a tara return, or when the type is
			// "741". For example, an amount of 0 under type "700" is skipped.
			for (int i = 0; i < order.getOrderLines().size(); i++) {
				OrderLine line = (OrderLine) order.getOrderLines()
						.elementAt(i);
				line.getDiscount();
				if (line.getAmount() > 0 || getSM().isTaraReturn() || type.equals("741")) {
					sb.append("   <g025>" + ls);
					sb.append("      <LIN>" + ls);
					
					sb.append("         <e01_1082>1</e01_1082> " + ls);
					
					sb.append("          <cmp01>" + ls);
					sb
							.append("             <e01_7140>"
									+ escape(line.getProduct())
									+ "</e01_7140>" + ls);
					
					sb.append("             <e02_7143>SA</e02_7143> " + ls);
					sb.append("          </cmp01>" + ls);
					sb.append("      </LIN>" + ls);
					// Tara returns add a reference group with qualifier 705 to each line.
					if(getSM().isTaraReturn()){
						sb.append("       <g028>" + ls);
						sb.append("          <RFF>" + ls);
						sb.append("          <cmp01>" + ls);
						sb.append("            <e02_1154>705</e02_1154> " + ls);
						sb.append("          </cmp01>" + ls);
						sb.append("          </RFF>" + ls);
						sb.append("      </g028>" + ls);	
					}
					
					sb.append("       <QTY>" + ls);
					sb.append("          <cmp01>" + ls);
					sb.append("          <e01_6063>21</e01_6063>" + ls);
					
					sb.append("            <e02_6060>" + line.getAmount()  + "</e02_6060> "
							+ ls);
					sb.append("          </cmp01>" + ls);
					sb.append("      </QTY>" + ls);
					
					// A discount of exactly -2 marks a line that gets a price element of 0.001.
					if (line.getDiscount() == -2) {
					
						sb.append("       <g027>" + ls);
						sb.append("          <PRI>" + 
								"          <cmp01>" + ls +
								"           <e01_5125>AAA</e01_5125>" + ls +	
								"           <e02_5118>0.001</e02_5118>" + ls +
								"         </cmp01>" + ls +
								"          </PRI>" + ls);
						sb.append("      </g027>" + ls);		
					}
			
					// Each line repeats the document-level date held in cal.
					sb.append("      <DTM>" + ls);
					sb.append("          <cmp01>" + ls);
					sb.append("            <e01_2005>2</e01_2005>" + ls);
					sb.append("            <e02_2380>"
							+ escape(getDateString(cal)) + "</e02_2380>" + ls);
					sb.append("            <e03_2379>101</e03_2379> " + ls);
					sb.append("         </cmp01>" + ls);
					sb.append("     </DTM>" + ls);
					sb.append("   </g025>" + ls);	
					yesLines = true;
				}
			}

			sb.append("</ORDERS>"
							+ ls);
			sb.append("</Body>"
							+ ls);
			sb.append("</Envelope>"
					+ ls);
			
			// If no line was written, the whole envelope is discarded and an empty string
			// returned. The serial has already been used and doknum already set at this point.
			if(!yesLines){
				sb = new StringBuffer();
			}
			
		}

		return sb.toString();
	}

	/**
	 * Replaces &, < and > with entities and newlines with spaces; quotes pass unchanged, and null
	 * comes back as null.
	 */
	private String escape(String s){
		if(s != null){
			StringBuffer sb = new StringBuffer();
			for(int i=0; i<s.length(); i++){
				char c = s.charAt(i);
				if(c == '&'){
					sb.append("&amp;");
				} else if (c== '<'){
					sb.append("&lt;");
				} else if (c== '>'){
					sb.append("&gt;");
				} else if (c== '\n'){
					sb.append(" ");
				} else {
					sb.append(c);
				}			
			}
			s = sb.toString();
		}
		return s;
	}

	/**
	 * Always returns an empty string.
	 */
	public String getDiscountLines() {
		StringBuffer sb2 = new StringBuffer();
	
		return sb2.toString();
	}
	
	
	/**
	 * Returns an HTML defect-claim sheet for claim lines whose customer equals the order's first
	 * customer. It is empty when the claim is null or no line matches. The customer shown is the
	 * order's first customer.
	 */
	public String getReturnInfo(Order order,
			Defective pretension) {
		Vector lines = new Vector();
		String custID = null;
		StringBuffer sb = new StringBuffer();
		if (pretension != null) {
			Enumeration enumer = pretension.getLines().elements();
			while (enumer.hasMoreElements()) {
				DefectiveLine ol = (DefectiveLine) enumer.nextElement();
				custID = ol.getCustID();
				// Each claim line is matched against the order's first customer by string content.
				if (custID.equals((String) order.getCustomers().get(0))) {
					lines.addElement(ol);
				}
			}
			
			Customer cust = (Customer) getSM().getKliendid()
					.get((String) order.getCustomers().get(0));
			Calendar cal = Calendar.getInstance();
	
			if (lines.size() > 0) {
				// algus
				sb
						.append("<HTML><BODY>"
								+ "<font face=\"arial\" size=\"5\">"
								+ getSM().getProperties().getProperty(
										"owncompanyname") + "</font>"
								+ "<br>"
								+ "<font face=\"arial\" size=\"2\">"
								+ getSM().getProperties().getProperty(
										"owncompanyaddr") + "<br><br>"
								+ "Reg.nr."
								+ getSM().getProperties().getProperty(
										"owncompanyregno") + "</font>" + "<br> ");
	
				sb
						.append(" <pre><font face=\"arial\" size=\"5\">Pretenzijas par preces kvalit\ufffdti, pieg\ufffddi</pre>");
	
				// Labels for the date, product column and amount column come from the module's
				// string resources.
				sb.append("  <pre><font face=\"arial\" size=\""
						+ "2\">" + getSM().getStringR(R.string.date)
						+ ": " + getDateNiceString(cal) + " "
						+ "<font face=\"arial\" size=\"3\">" + " " + "Agent: " +
								getSM().getProperties().getProperty(
										"agentname") + "</pre>");
				sb.append("  <pre>   <font face\"arial\" size=\"4\">"
						+ "(" + cust.getID() + ")" + cust.getName()
						+ "</pre>");
				sb.append(" <pre><font face=\"arial\" size=\"2\"> tika konstat\ufffdti \ufffd\ufffddi produkti sekojo\ufffdos daudzumos : </pre> ");
	
				sb
						.append(" <pre><font face=\"arial\" size=\"2\">_________________________________________________________________________________________</pre> ");
				sb.append(" <pre><font face=\"arial\" size=\"3\" >"
						+ getSM().getStringR(R.string.proddata)
						+ "                             &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp; "
						+ getSM().getStringR(R.string.amounttxt1)
						+ "</pre>");
				sb
						.append(" <pre><font face=\"arial\" size=\"2\">________________________________________________________________________________________</pre> ");
	
				enumer = lines.elements();
				while (enumer.hasMoreElements()) {
					DefectiveLine ol = (DefectiveLine) enumer.nextElement();
					Product prod = getSM().getProduct(ol.getProdID());
	
					// Falls back to the product ID when the product is unknown; in that case the
					// unit is left blank.
					sb.append("<pre><font face=\"arial\" size=\"3\">"
							+ (prod != null ? prod.getName() : "" + ol.getProdID()) + "</pre> ");
					sb.append("  <pre><font face=\"arial\" size=\"3\">Pretenzijas iemesls: "
							+ ol.getDefectText() + "</pre>  ");
					
					sb
							.append(" <pre><font face=\"arial\" size=\"3\">  <font face=\"arial\" size=\"4\">                                                               "
									+ ol.getAmount() +" "
									+ (prod != null ? prod.getUnit() : "")
									+" "+
									"</pre> ");
				}
	
				sb
						.append("<pre><font face=\"arial\" size=\"2\">_________________________________________________________________________________________</pre> ");				
				sb.append("</BODY></HTML>");
	
			}
		}
		return sb.toString();
	}

	/**
	 * Formats as two-digit year, month and day, each zero-padded, with no separators. The month
	 * adds 1 because Calendar months start at 0, so index 2 becomes "03". substring(2, 4) needs a
	 * year of at least four digits.
	 */
	private String getDateString(Calendar cal) {
		StringBuffer sb = new StringBuffer();
		sb.append((cal.get(Calendar.YEAR) + "").substring(2, 4));
		String month = (cal.get(Calendar.MONTH) + 1) + "";
		if (month.length() == 1) {
			sb.append("0");
		}
		sb.append(month);
		String day = cal.get(Calendar.DAY_OF_MONTH) + "";
		if (day.length() == 1) {
			sb.append("0");
		}

		sb.append(day);
		return sb.toString();
	}

	/**
	 * Formats as day.month.year, with day and month zero-padded and the full year, for the HTML
	 * sheets.
	 */
	private String getDateNiceString(Calendar cal) {
		StringBuffer sb = new StringBuffer();
		String year = cal.get(Calendar.YEAR) + "";
		
		String month = (cal.get(Calendar.MONTH) + 1) + "";
		
		String day = cal.get(Calendar.DAY_OF_MONTH) + "";
		
		
		if (day.length() == 1) {
			sb.append("0");
		}
		sb.append(day);
		sb.append(".");
		
		if (month.length() == 1) {
			sb.append("0");
		}
		sb.append(month);
		sb.append("."+year);
		
		
		return sb.toString();
	}
	

}
