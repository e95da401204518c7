/*
 * Builds export output for one order from the shared SalesModule returned by getSM(), which
 * supplies customers, products, settings and number formatting. getFileName names the file from
 * the serial number and the agent. getExportData writes the order as an XML document: a header
 * from the customer and settings, then one row per order line in sorted product order, then one
 * summary row per deposit code. getExtraInfo builds an HTML form from the lines with negative
 * amounts, and returns null when none of them is printed.
 */
package ee.velvonor.sm;

import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class KPExport extends AbstractExport {

	public KPExport(SalesModule conc) {
		super(conc);
	}

	/**
	 * The serial number comes first, then the escaped agent, then ".xml". Serial 42 with agent A1
	 * gives "42A1.xml" when escaping leaves A1 unchanged.
	 */
	public String getFileName() {
		int ser = this.getSM().getNrSerial();
		return ser + Utils.escapeXML(getSM().getAgent())+ ".xml";
	}
	
	/**
	 * Gives year, month and day as digits with no separators. Calendar.MONTH counts from zero, so
	 * month index 2 becomes "03", and day 5 is padded to "05". The year is appended without
	 * padding.
	 */
	private String getDateString(Calendar cal) {
		StringBuffer sb = new StringBuffer();
		sb.append(cal.get(Calendar.YEAR));
		String month = String.valueOf(cal.get(Calendar.MONTH)+1);
		if(month.length() == 1) sb.append("0");
		sb.append(month);
		String day = String.valueOf(cal.get(Calendar.DATE));
		if(day.length() == 1) sb.append("0");
		sb.append(day);
		return sb.toString();
	}

	public String getExportData(Order ord) {
		String ls = System.getProperty("line.separator");
		String custID = null;
		Date shipDate = null;
		String ladu = null;

		// This loop leaves custID set to the last line's customer and shipDate set to the first
		// non-null ship date. ladu is the agentstock property when that is set; otherwise it is
		// the id of the last line that has a dealer.
		for(int i = 0; i < ord.getOrderLines().size(); i++) {
			OrderLine ol = (OrderLine) ord.getOrderLines().elementAt(i);
			custID = ol.getCustID();
			if(shipDate == null) shipDate = ol.getShipdate();
			String code = getSM().getProperties().getProperty("agentstock");
			if(code != null) ladu = code;
			else if(ol.getDealer() != null) ladu = ol.getDealer().getId();
		}
		// With no stock code found, the ladu element is written empty.
		if(ladu == null) ladu = "";
		String code = getSM().getProperties().getProperty("owncompanycode");
		// Prices are exported only when the setprice property is exactly "true".
		boolean setprice = false;
		if(getSM().getProperties().getProperty("setprice") != null && 
				getSM().getProperties().getProperty("setprice").equals("true")) {
			setprice = true;
		}
		// Null addresses become "" so the email.equals(keyEmail) tests below can run.
		String email = getSM().getEmail();
		if(email == null) email = "";
		String keyEmail = getSM().getKeyEmail();
		if(keyEmail == null) keyEmail = "";

		// The customer is found by the last line's custID and is used below without a null check,
		// so it must exist in getKliendid().
		Customer cust = (Customer) getSM().getKliendid().get(custID);
		Calendar cal = Calendar.getInstance();
		String comment = cust.getComment();
		StringBuffer sb = new StringBuffer();
		String custId = (String) cust.getID();
		sb.append("<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>" + ls);
		sb.append("<tellimus>" + ls);
		sb.append("   <tellija-kood>" + Utils.escapeXML(custId) + "</tellija-kood>" + ls);
		sb.append("   <ladu>" + Utils.escapeXML(ladu) + "</ladu>" + ls);
		// With addnr set to "true", the customer name block, an nr of agent and serial (agent A1
		// with serial 42 gives "A1-42") and today's date are added.
		if("true".equals(getSM().getProperties().getProperty("addnr"))) {
			sb.append("   <tellija>" + ls +
				"       <nimi>" + Utils.escapeXML(cust.getName()) + "</nimi>" + ls +
				"  </tellija>" + ls);
			sb.append("   <nr>" + Utils.escapeXML((getSM().getAgent() + "-" + getSM().getNrSerial())) + "</nr>" + ls);
			sb.append("   <kuupaev>" + Utils.escapeXML(getDateString(Calendar.getInstance())) + "</kuupaev>" + ls);
		}
		// The delivery date is the first line's ship date, or one day after now when no line has
		// one.
		if(shipDate != null) cal.setTime(shipDate);
		else cal.add(Calendar.DATE, 1);
		// This date element is written only when the two email settings differ; tarne-kuupaev is
		// always written.
		if(!email.equals(keyEmail)) sb.append("   <kuupaev>" + Utils.escapeXML(getDateString(cal)) + "</kuupaev>" + ls);
		sb.append("   <tarne-kuupaev>" + Utils.escapeXML(getDateString(cal)) + "</tarne-kuupaev>" + ls);
		// The ship mode is written trimmed, and only when it is not blank.
		if(cust.getShipMode() != null && cust.getShipMode().trim().length() > 0) {
			sb.append("   <veoring>" + Utils.escapeXML(cust.getShipMode().trim()) + "</veoring>" + ls);
		}
		sb.append("   <koostaja>" + ls);
		sb.append("      <isiku-id>" + Utils.escapeXML(getSM().getAgent()) + "</isiku-id>" + ls);
		sb.append("   </koostaja>" + ls);
		// When the emails differ and owncompanycode is set, the customer name is prefixed to the
		// comment. In both branches a null comment is written as the text "null".
		if(!email.equals(keyEmail) && code != null) {
			sb.append("<markused>" + Utils.escapeXML(cust.getName() +" " + comment) + "</markused>" + ls);
		} else {
			sb.append("<markused>" + Utils.escapeXML(String.valueOf(comment)) + "</markused>" + ls);
		}
		sb.append("   <read>" + ls);
		// Maps each deposit code to its running quantity, stored as a String of a double. Two
		// lines with the same code and amounts 2 and 3 store "2.0" and then "5.0".
		Hashtable pandikas = new Hashtable();
		// Rows are written in the order from Utils.sortProds, not in the order of the order lines.
		Vector<OrderLine> sortedLines = Utils.sortProds(ord.getOrderLines(), getSM().getTooted());
		for(int i = 0; i < sortedLines.size(); i++) {
			OrderLine ol = sortedLines.elementAt(i);
			// Each line's product must be known to getSM(), because prod is dereferenced at once.
			Product prod = getSM().getProduct(ol.getProduct());
			double ale = ol.getDiscount();
			String pant = prod.getPakendiPandiKood();
			if(pant != null) {
				if(pandikas.get(pant) == null) {
					pandikas.put(pant, new Double(ol.getAmount()).toString());
				} else {
					pandikas.put(pant, new Double(new Double((String)pandikas.get(pant)).doubleValue() + ol.getAmount()).toString());
				}
			}
			double price = ol.getDiscountPrice();
			String ean = prod.getEAN();
			String yhik = prod.getUnit();
			// A discount of -1 is exported as 0.
			if(ale == -1) ale = 0;
			sb.append("      <rida>" + ls);
			sb.append("         <toote-kood>" + Utils.escapeXML(ol.getProduct()) +
				"</toote-kood>" + ls);
			// An EAN is written only when it is longer than four characters.
			if(ean != null && ean.length() > 4) 
				sb.append("         <ean>" + Utils.escapeXML(ean) + "</ean>" + ls);
			sb.append("         <nimetus>" + Utils.escapeXML(prod.getName()) +
				"</nimetus>" + ls);
			sb.append("         <kogus>" + Utils.escapeXML(getSM().getNF().format(ol.getAmount())) + "</kogus>" + ls);
			if(yhik != null && yhik.trim().length() > 0) 
				sb.append("         <yhik>" + Utils.escapeXML(yhik.trim()) + "</yhik>" + ls);
			sb.append("         <soodustus>" + Utils.escapeXML(getSM().getNF().format(ale)) + "</soodustus>" + ls);
			if(setprice) sb.append("         <hind>" + Utils.escapeXML(getSM().getNF().format(price)) + "</hind>" + ls);
			sb.append("      </rida>" + ls);
		}
		// Adds one "Panditasu" row per deposit code, with the summed quantity and a discount of 0.
		// These rows follow Hashtable key order.
		if(pandikas.size() > 0) {
			Enumeration enumpant = pandikas.keys();
			while(enumpant.hasMoreElements()) {
				String kood = (String)enumpant.nextElement();
				double pand = new Double((String)pandikas.get(kood)).doubleValue();
				sb.append("      <rida>" + ls);
				sb.append("         <toote-kood>" + Utils.escapeXML(kood) +
					"</toote-kood>" + ls);
				sb.append("         <nimetus>" + Utils.escapeXML("Panditasu") +
					"</nimetus>" + ls);
				sb.append("         <kogus>" + Utils.escapeXML(getSM().getNF().format(pand)) + "</kogus>" + ls);
				sb.append("         <soodustus>0</soodustus>" + ls);
				sb.append("      </rida>" + ls);
			}
		}
		sb.append("   </read>" + ls);
		sb.append("</tellimus>" + ls);

		return sb.toString();
	}

	/**
	 * Only lines with a negative amount are collected. custID again ends as the last line's
	 * customer.
	 */
	public String getExtraInfo(Order ord) {
		Vector lines = new Vector();
		String custID = null;
		boolean tagastus = false;
		Enumeration enumer = ord.getOrderLines().elements();
		while(enumer.hasMoreElements()) {
			OrderLine ol = (OrderLine) enumer.nextElement();
			custID = ol.getCustID();
			if(ol.getAmount() < 0) lines.addElement(ol);
		}

		StringBuffer sb = new StringBuffer();

		Customer cust = (Customer) getSM().getKliendid().get(custID);
		Calendar cal = Calendar.getInstance();
		Product prod;
		boolean lat = false;
		// The Latvian language switches the heading and reason texts and replaces the signature
		// block with a total. getLang() must not return null.
		if(getSM().getLang().equals("latvian")) {
			lat = true;
		}
		// Without negative lines no HTML is built, and the method returns null.
		if(lines.size() > 0) {		
			sb.append("<HTML><BODY><font face=\"arial\" size=\"5\">"+ getSM().getProperties().getProperty("owncompanyname")+
				"</font><br><font face=\"arial\" size=\"2\">"+ getSM().getProperties().getProperty("owncompanyaddr") +"<br><br>Reg.nr." + getSM().getProperties().getProperty("owncompanyregno") + "</font><br> ");
			if(lat) {
				sb.append(" <pre><font face=\"arial\" size=\"5\">PRE\ufffdU NOCENO\ufffdANA </pre>");
			} else {
				sb.append(" <pre><font face=\"arial\" size=\"5\">M\ufffd\ufffddud kauba tagastamise/\ufffdmberhindamise taotlus</pre>");
			}	
			sb.append("  <pre><font face=\"arial\" size=\"2\">" +getSM().getStringR(R.string.date)+ ": "+Utils.getDateDDpMMpYYYYStr(cal, 0)+" <font face=\"arial\" size=\"3\"> Agent: "+getSM().getProperties().getProperty("agentname")+"</pre>");
			sb.append("  <pre>   <font face\"arial\" size=\"4\">" +cust.getName()+"</pre>");
			if(!lat) {
				sb.append(" <pre><font face=\"arial\" size=\"2\">Soovib Tagastada/\ufffdmberhinnata toodangut allj\ufffdrgnevates kogustes: </pre> ");
			}
			sb.append(" <pre><font face=\"arial\" size=\"2\">_________________________________________________________________________________________</pre> ");
			sb.append(" <pre><font face=\"arial\" size=\"3\" >"+getSM().getStringR(R.string.proddata)+"                             &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp; "+getSM().getStringR(R.string.amounttxt1)+"</pre>");
			sb.append(" <pre><font face=\"arial\" size=\"2\">________________________________________________________________________________________</pre> ");
			double summa = 0;
			enumer = lines.elements();
			while(enumer.hasMoreElements()) {
				OrderLine ol = (OrderLine) enumer.nextElement();
				prod = getSM().getProduct(ol.getProduct());
				String name = prod.getName();
				// Lines whose extra "8" contains "|" are skipped. Extra "8" must be present on
				// every negative line, or this cast-and-search fails.
				if(((String)ol.getExtras().get("8")).indexOf("|") == -1) {
					// The product name is cut before its first "(" and then before its first "[".
					if(name.indexOf("(") != -1) name = name.substring(0, name.indexOf("("));
					if(name.indexOf("[") != -1) name = name.substring(0, name.indexOf("["));
					sb.append("<pre><font face=\"arial\" size=\"3\">"+name+"</pre> ");
					if((String)ol.getExtras().get("5") != null) {
						if(lat) {
							sb.append("  <pre><font face=\"arial\" size=\"3\">Noceno\ufffdanas iemesls: "+(String)ol.getExtras().get("5")+"</pre>  ");
						} else {
							sb.append("  <pre><font face=\"arial\" size=\"3\">TAGASTAMISE/\ufffdmberhindluse P\ufffdHJUS: "+(String)ol.getExtras().get("5")+"</pre>  ");
						}
					}
					String ymberhind = (String)ol.getExtras().get("6");
					String summas = "";
					// Extra "6" is read as text after "|", then after ":", up to the next space,
					// with a comma as the decimal separator. "x|Sum: 12,50 EUR" gives "12,50", so
					// 12.5 is added to summa. The number may also end the text; no number adds nothing.
					if(ymberhind != null && ymberhind.trim().length() > 0) {
						summas = ymberhind.substring(ymberhind.indexOf("|")+1, ymberhind.length());
						String kogus = summas.substring(summas.indexOf(":")+1, summas.length()).trim();
						if(kogus.indexOf(" ") != -1)
							kogus = kogus.substring(0,kogus.indexOf(" "));
						if(kogus.length() > 0)
							summa += Double.valueOf(kogus.replace(':',' ').replace(',','.').trim()).doubleValue();
					}
					if(ymberhind != null && ymberhind.trim().length() > 0) {
						// Prints the part of extra "6" before "|", followed by the parsed text
						// after it.
						sb.append("  <pre><font face=\"arial\" size=\"2\"> \ufffdmberhindamise Informatsioon : " +ymberhind.substring(0,ymberhind.indexOf("|")));
						sb.append("  <font face=\"arial\" size=\"2\">"+summas+"</pre>  ");
					}
					sb.append(" <pre><font face=\"arial\" size=\"2\"> SHIPPER ID&nbsp; ["+(String)ol.getExtras().get("8")+"] <font face=\"arial\" size=\"4\">                                               " +getSM().getStringR(R.string.amounttxt1)+ getSM().getNF().format(ol.getAmount())+ " " +prod.getUnit() + " </pre> ");
					// Only a printed line marks the result as non-empty.
					tagastus = true;
				}
			}
			sb.append("<pre><font face=\"arial\" size=\"2\">_________________________________________________________________________________________</pre> ");

			if(lat) {
				// In Latvian mode the total appears only when it is positive; the other language
				// always gets the signature block instead.
				if(summa> 0) {
					sb.append("<pre><font face=\"arial\" size=\"5\">                            Kompens\ufffdt  Summu: " + summa+" "+ " Ls. </pre> ");
				}
			} else {
			sb.append("<pre><font face=\"arial\" size=\"3\">KOOSK\ufffdLASTUS</pre>  ");
			sb.append("<pre><font face=\"arial\" size=\"2\">Tootejuhi allkiri:__________________________                      M\ufffd\ufffdgijuhi allkiri:_______________________</pre> ");
			}
			sb.append("</BODY></HTML>");
		}

		// Returns null when no line was printed, even if the header was already appended.
		if(!tagastus) return null;
		else return sb.toString();
	}
}
