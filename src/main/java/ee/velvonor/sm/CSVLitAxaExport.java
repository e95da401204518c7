/*
 * Builds the text outputs of a sales order for one export format: a semicolon-separated order
 * file, a plain-text per-customer summary with discounted prices, and two HTML sheets for returned
 * and defective goods. Every method reads products, customers, properties and localized strings
 * through the SalesModule held by AbstractExport. getExportData also advances the stored "serial"
 * counter and reports how many lines it wrote through setExportCounter. The file name comes from a
 * time fragment fixed when the exporter is built, so each exporter instance keeps one name for its
 * lifetime.
 */
package ee.velvonor.sm;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

public class CSVLitAxaExport extends AbstractExport {


	/**
	 * Seven-digit fragment of the creation time used in getFileName; it is set once in the
	 * constructor and never changes afterwards.
	 */
	private String time = "";

	public CSVLitAxaExport(SalesModule sm) {
		super(sm);
		time = ""+System.currentTimeMillis();
		// Keeps characters 5 to 11 of the millisecond count, which drops the slowly changing
		// leading digits; for example "1234567890123" becomes "6789012".
		time = time.substring(5, 12);
		
	}

	@Override
	public String getDiscountLines() {
		
		StringBuffer result = new StringBuffer();

		// Groups lines per customer: each customer's sub-order is walked separately, and three
		// blank lines follow each customer even when none of its lines are printed.
		ArrayList customers = getSM().getOrder().getCustomers();
		Iterator customerIterator = customers.iterator();
		while (customerIterator.hasNext()) {
			String custID = (String) customerIterator.next();
			Order custOrder = getSM().getOrder().getOrderForCustomer(custID);

			Vector orderLines = custOrder.getOrderLines();
			Enumeration lineEnum = orderLines.elements();

			// Makes sure the customer heading and column titles are written once per customer,
			// before that customer's first positive-amount line.
			boolean first = true;
			while (lineEnum.hasMoreElements()) {
				OrderLine line = (OrderLine) lineEnum.nextElement();
				Product prod = getSM().getProduct(line.getProduct());
				// Defaults apply when the product code is not in the catalogue, so the line still
				// prints with a blank name and unit and a zero price.
				String name = " ";
				String unit = " ";
				double price = 0.0;

				if (prod != null) {
					name = prod.getName();
					unit = prod.getUnit();
					price = prod.getPrice();
				}

				if (line.getAmount() > 0) {
					// The customer is looked up by the line's own customer ID, not by custID from
					// the outer loop.
					Customer customer = (Customer) getSM().getKliendid().get(line.getCustID());

					if (first) {
						result.append(customer.getID() + " " + Utils.cleanLitLatEst(customer.getName()) + ":\n\n");
						if (customer.getReferenceInfo() != null && customer.getReferenceInfo().trim().length() > 0)
							result.append("<<<<<" + getSM().getStringR(R.string.reference) + ": "
									+ customer.getReferenceInfo() + ">>>>>\n\n");
						result.append(getSM().getStringR(R.string.prodcode) + "\t " + getSM().getStringR(R.string.amounttxt1) + " \t\t"
								+ getSM().getStringR(R.string.description) + "\n");
					}

					first = false;

					result.append("(" + line.getProduct() + ")        <<" + line.getAmount() + ">>       " + unit
							+ " ");
					result.append(Utils.cleanLitLatEst(name));
					if (line.getDiscount() > 0) {
						result.append(" " + getSM().getStringR(R.string.discinfo) + " ");
						// Prints the discount percentage and the unit price after discount, (100 -
						// discount) * price / 100; for example, a price of 10 with a 20% discount
						// shows 8Lt.
						result.append(getSM().getNF().format(line.getDiscount()) + "% "
								+ getSM().getNF().format((100 - line.getDiscount()) * price / 100) + "Lt\n");
					} else {
						result.append("\n");
					}
					result.append("");
				}
			}
			result.append("\n");
			result.append("\n");
			result.append("\n");

		}
		return result.toString();
	}

	@Override
	public String getFileName() {
		// Combines the agent with the constructor's time fragment, so calls on the same instance
		// return the same name.
		return "inv_" + getSM().getAgent()+"."+time+".csv";
	}

	@Override
	public String getExportData(Order order) {

		NumberFormat nf = getSM().getNF();
		// This changes the NumberFormat object that getNF returns, so amounts below are printed
		// with at most three decimals.
		nf.setMaximumFractionDigits(3);
		int i = 0;
		int count = 0;
		String custID = null;
			
		StringBuffer sb = new StringBuffer();
		// Each pass reads element i, and i is still 0 here, so custID ends up as the first order
		// line's customer. It stays null if the order has no lines.
		for (int t = 0; t < order.getOrderLines().size(); t++) {
			OrderLine line = (OrderLine) order.getOrderLines().elementAt(i);
			custID = line.getCustID();
		}

		String stockUse = getSM().getProperties().getProperty("usestock");
		// Reads and advances the persistent serial, so every call uses up one number even if the
		// result is discarded.
		String serialStr = getSM().getAndUpdateSerial("serial") + "";

		String zeros = "";

		// Left-pads the serial to six digits; for example, serial 42 gives "0000" + "42" =
		// "000042". Serials with six or more digits get no padding.
		if (serialStr.length() == 1) {
			zeros = "00000";
		}
		if (serialStr.length() == 2) {
			zeros = "0000";
		}
		if (serialStr.length() == 3) {
			zeros = "000";
		}
		if (serialStr.length() == 4) {
			zeros = "00";
		}
		if (serialStr.length() == 5) {
			zeros = "0";
		}
		
		
		Customer cust = (Customer) getSM().getKliendid().get(custID);
		Calendar cal = Calendar.getInstance();
		Calendar cal2 = Calendar.getInstance();
		cal2.add(Calendar.DATE, cust.getPaymTerm());

		// Outside pilot mode the delivery date is the next day, or three days later when today is
		// day 6 of the week (Calendar.FRIDAY) and the configured email is not the fixed address. A
		// ship date stored on the customer overrides both. In pilot mode the date stays today.
		if (!getSM().isPilot()) {
			if (cal.get(cal.DAY_OF_WEEK) == 6 && !getSM().getEmail().equals("device@shop.example"))
				cal.add(cal.DATE, 3);
			else
				cal.add(cal.DATE, 1);
			if (cust.getShipDate() != null) {
				cal.setTime(cust.getShipDate());
			}
		}

		String comm = cust.getComment();
		if (comm != null) {
			if (comm.length() > 100) {
				comm = comm.substring(0, 100);
			}
		}
		String reference = cust.getReferenceInfo();
		if (reference == null || reference.trim().length() == 0) {
			reference = " ";
		}

		String ware = cust.getWare();
		if (ware != null) {
			if (ware.trim().length() == 0)
				ware = "";
		}

		String agent = getSM().getAgent();
		// The "owncompanycode" property, when present, replaces the agent name in the document
		// number.
		if (getSM().getProperties().getProperty("owncompanycode") != null)
			agent = getSM().getProperties().getProperty("owncompanycode");

		// Lines are written in the order returned by Utils.sortProds, not in the order they were
		// entered.
		Vector lines = Utils.sortProds(order.getOrderLines(), getSM().getTooted());

		// Header row: customer; document number (agent text from its fourth character on, then the
		// padded serial); the fixed "mj" field; delivery date as yyyyMMdd; reference. Semicolons
		// in the reference become spaces so they cannot add fields. The agent value must be at
		// least three characters long.
		sb.append(custID + ";" + agent.substring(3) + zeros + serialStr + ";mj;" + getDateNiceString(cal) + ";" + reference.replace(';', ' ') + " \n");
		
		// i is still 0 from the first loop, so this walks every sorted line from the start.
		for (; i < lines.size(); ++i) {
			OrderLine line = (OrderLine) lines.elementAt(i);

			Product prod = getSM().getProduct(line.getProduct());

			char separator = ';';

			
			if (prod != null) {
				// Leaves out lines whose product is unknown, and lines whose product is both
				// extra-send and a package. All other product lines are written.
				if (!prod.isExtraSend() || !prod.isPackage()) {
					sb.append(line.getProduct() + separator + stockUse + separator + nf.format(line.getAmount()) + separator + prod.getUnit() + separator);
					double ale = line.getDiscount();
					// Maps discount codes to percentages: -1 becomes 0 and -2 becomes 100. Any
					// other value is written unchanged.
					if (ale == -1)
						ale = 0;
					if (ale == -2)
						ale = 100;
					sb.append("mj");
					sb.append(String.valueOf(separator)+ale);
					
					sb.append("\n");

					++count;

				}
			}
		}
		// Counts only the lines actually written, not the header or the skipped lines.
		setExportCounter(count);

		return sb.toString();

	}

	public String getExtraInfo(Order order) {
		Vector lines = new Vector();
		String custID = null;
		Enumeration lineEnum = order.getOrderLines().elements();
		// Keeps the negative-amount lines. The customer used is the one on the last line read,
		// whatever its amount.
		while(lineEnum.hasMoreElements()) {
			OrderLine ol = (OrderLine) lineEnum.nextElement();
			custID = ol.getCustID();
			if (ol.getAmount() < 0)
				lines.addElement(ol);
		}
		StringBuffer sb = new StringBuffer();
		Customer cust = (Customer) getSM().getKliendid().get(custID);
		Calendar cal = Calendar.getInstance();
		// With no negative lines the result is an empty string, not an empty HTML page.
		if (lines.size() > 0) {
			sb.append("<HTML><BODY><font face=\"arial\" size=\"5\">"+getSM().getProperties().getProperty("owncompanyname")+"</font><br><font face=\"arial\" size=\"2\">"+getSM().getProperties().getProperty("owncompanyaddr")+"<br><br>Reg.nr."+getSM().getProperties().getProperty("owncompanyregno")+"</font><br> ");
			sb.append(" <pre><font face=\"arial\" size=\"5\">M\ufffd\ufffddud kauba tagastamise taotlus</pre>");
			sb.append("  <pre><font face=\"arial\" size=\"2\">"+getSM().getStringR(R.string.date)+": "+getDateNiceString(cal)+" <font face=\"arial\" size=\"3\"> Agent: "+getSM().getProperties().getProperty("agentname")+"</pre>");
			sb.append("  <pre>   <font face\"arial\" size=\"4\">"+cust.getID() +" " +cust.getName()+"</pre>");
			sb.append(" <pre><font face=\"arial\" size=\"2\">Soovib Tagastada toodangut allj\ufffdrgnevates kogustes: </pre> ");
			sb.append(" <pre><font face=\"arial\" size=\"2\">_________________________________________________________________________________________</pre> ");
			sb.append(" <pre><font face=\"arial\" size=\"3\" >"+getSM().getStringR(R.string.proddata)+"                             &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp; "+getSM().getStringR(R.string.amounttxt1)+"</pre>");
			sb.append(" <pre><font face=\"arial\" size=\"2\">________________________________________________________________________________________</pre> ");
			lineEnum = lines.elements();
			while(lineEnum.hasMoreElements()) {
				OrderLine ol = (OrderLine) lineEnum.nextElement();
				Product prod = getSM().getProduct(ol.getProduct());
				sb.append("<pre><font face=\"arial\" size=\"3\">"+(prod != null ? prod.getID() : ol.getProduct())+ " " + (prod != null ? prod.getName() : "")+"</pre> ");
				// The values printed are taken from the line's extras map under keys "5" and "8".
				// If a key is absent, the text "null" is printed.
				sb.append("<pre><font face=\"arial\" size=\"3\">TAGASTAMISE P\ufffdHJUS: "+ol.getExtras().get("5")+"</pre>  ");
				sb.append("<pre><font face=\"arial\" size=\"3\"> SHIPPER ID&nbsp; ["+ol.getExtras().get("8")+"] <font face=\"arial\" size=\"4\">                                                         "+getSM().getNF().format(ol.getAmount())+" "+ (prod != null ? prod.getUnit() : "")+" </pre> ");
			}
			sb.append("<pre><font face=\"arial\" size=\"2\">_________________________________________________________________________________________</pre> ");
			sb.append("<pre><font face=\"arial\" size=\"3\">KOOSK\ufffdLASTUS</pre>  ");
			sb.append("<pre><font face=\"arial\" size=\"2\">Tootejuhi allkiri:__________________________                      M\ufffd\ufffdgijuhi allkiri:_______________________</pre> ");
			sb.append("</BODY></HTML>");
		}
		return sb.toString();
	}

	public String getReturnInfo(Order order, Defective defective) {
		Vector lines = new Vector();
		String custID = null;
		StringBuffer sb = new StringBuffer();
		// A null defective gives an empty string. A defective with no lines for the first customer
		// also gives an empty string.
		if (defective != null) {
			Enumeration lineEnum = defective.getLines().elements();
			while(lineEnum.hasMoreElements()) {
				DefectiveLine ol = (DefectiveLine) lineEnum.nextElement();
				custID = ol.getCustID();
				
				// Keeps only defective lines of the order's first customer, so getCustomers() must
				// not be empty. The customer looked up is the order's first customer.
				if (custID.equals((String)order.getCustomers().get(0))) {
					lines.addElement(ol);
				}
			}
			Customer cust = (Customer) getSM().getKliendid().get((String) order.getCustomers().get(0));
			Calendar cal = Calendar.getInstance();
			if (lines.size() > 0) {
				sb.append("<HTML><BODY><font face=\"arial\" size=\"5\">"+getSM().getProperties().getProperty("owncompanyname")+"</font><br><font face=\"arial\" size=\"2\">"+getSM().getProperties().getProperty("owncompanyaddr")+"<br><br>Reg.nr."+getSM().getProperties().getProperty("owncompanyregno")+"</font><br> ");
				sb.append(" <pre><font face=\"arial\" size=\"5\">Pretensioon Kaupade tarne ja kvaliteedi kohta</pre>");
				sb.append("  <pre><font face=\"arial\" size=\"2\">"+getSM().getStringR(R.string.date)+": "+getDateNiceString(cal)+" <font face=\"arial\" size=\"3\"> Agent: "+getSM().getProperties().getProperty("agentname")+"</pre>");
				sb.append("  <pre>   <font face\"arial\" size=\"4\">"+cust.getName()+"</pre>");
				sb.append(" <pre><font face=\"arial\" size=\"2\">Juures avastati pretensiooniga toodangut allj\ufffdrgnevates kogustes: </pre> ");
				sb.append(" <pre><font face=\"arial\" size=\"2\">_________________________________________________________________________________________</pre> ");
				sb.append(" <pre><font face=\"arial\" size=\"3\" >"+getSM().getStringR(R.string.proddata)+"                             &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp; "+getSM().getStringR(R.string.amounttxt1)+"</pre>");
				sb.append(" <pre><font face=\"arial\" size=\"2\">________________________________________________________________________________________</pre> ");
				lineEnum = lines.elements();
				while(lineEnum.hasMoreElements()) {
					DefectiveLine ol = (DefectiveLine) lineEnum.nextElement();
					Product prod = getSM().getProduct(ol.getProdID());
					sb.append("<pre><font face=\"arial\" size=\"3\">"+(prod != null ? prod.getName() : ol.getProdID())+"</pre> ");
					sb.append("  <pre><font face=\"arial\" size=\"3\">Pretensiooni P\ufffdHJUS: "+ol.getDefectText()+"</pre>  ");
					// The amount is concatenated raw here, not passed through getNF as in
					// getExtraInfo.
					sb.append(" <pre><font face=\"arial\" size=\"3\">  <font face=\"arial\" size=\"4\">                                                               "+ol.getAmount()+" "+ (prod != null ? prod.getUnit() : "")+" </pre> ");
				}
				sb.append("<pre><font face=\"arial\" size=\"2\">_________________________________________________________________________________________</pre> ");
				sb.append("</BODY></HTML>");
			}
		}
		return sb.toString();
	}

	/**
	 * Formats a date as yyyyMMdd, with month and day padded to two digits. Calendar.MONTH counts
	 * from 0, so it is incremented first; for example, month index 2 becomes "03" and day 5
	 * becomes "05".
	 */
	private String getDateNiceString(Calendar cal) {
		StringBuffer sb = new StringBuffer();
		String year = cal.get(cal.YEAR)+"";
		int month = cal.get(cal.MONTH);
		String months = ++month+"";
		String day = cal.get(cal.DATE)+"";
		sb.append(year+"");

		if (months.length() == 1)
			sb.append("0");
		sb.append(months);
		if (day.length() == 1)
			sb.append("0");
		sb.append(day);
		return sb.toString();
	}
}
