/*
 * Produces three texts from an order. The first is a fixed-width export of the positive-amount
 * lines, the second a plain-text per-customer list of those lines with discounted prices, and the
 * third an HTML form listing the negative-amount lines for signature. The export draws one serial
 * number for the whole order and combines it with a per-product routing digit and the agent code
 * into each line's order number. Lines with a zero amount appear in none of the three texts.
 * getDiscountLines reads the sales module's current order instead of taking one as a parameter.
 */
package ee.velvonor.sm;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

public class ScalaSHExport extends AbstractExport {

	private NumberFormat calNF = NumberFormat.getInstance();
	
	public ScalaSHExport(SalesModule conc) {
		super(conc);
		setUseExtendedDiscountInfo(true);
		
		calNF.setMaximumFractionDigits(0);
		calNF.setMaximumIntegerDigits(2);
		calNF.setMinimumIntegerDigits(2);
		calNF.setGroupingUsed(false);
	}

	/**
	 * Gives DD.MM.YYYY with the day and month padded to two digits, so day 7 with month index 0
	 * gives "07.01." followed by the year.
	 */
	private String getDateNiceString(Calendar cal) {
		StringBuffer sb = new StringBuffer();
		
		String year = String.valueOf(cal.get(Calendar.YEAR));
		String month = String.valueOf(cal.get(Calendar.MONTH)+1);
		String day = String.valueOf(cal.get(Calendar.DAY_OF_MONTH));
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
	
	public String getExportData(Order order) {
		int j = 0;
		StringBuffer sb = new StringBuffer();
		ArrayList orcusts = order.getCustomers();
		NumberFormat nf = NumberFormat.getInstance();
		nf.setMaximumFractionDigits(1);
		
		Iterator enumer = orcusts.iterator();
		// The serial is drawn once per call, so every line of the order shares it. It is
		// left-padded with zeros to six digits, so 42 becomes "000042", and numbers of six or more
		// digits stay as they are.
		String nr = String.valueOf(getSM().getAndUpdateSerial("nr"));
						
		if (nr.length() == 1)
			nr = "00000"+nr;
		else if (nr.length() == 2)
			nr = "0000"+nr;
		else if (nr.length() == 3)
			nr = "000"+nr;
		else if (nr.length() == 4)
			nr = "00"+nr;
		else if (nr.length() == 5)
			nr = "0"+nr;
			
		while (enumer.hasNext()) {
			
			Order cuorder = order.getOrderForCustomer((String)enumer.next());
			
			for (int i=0;i<cuorder.getOrderLines().size();i++) {
			
				OrderLine line = (OrderLine)cuorder.getOrderLines().elementAt(i);
				
				Customer cust = (Customer)getSM().getKliendid().get(line.getCustID());
				
						
				// A missing reference becomes empty, and a long one is shortened to fit its
				// 35-character field.
				String ref = cust.getReferenceInfo();
			
				if (ref == null)
					ref = ""; 			
				if (ref.length() > 35)
					ref = ref.substring(0,34); //maxpikkus kore otsast
				
				String tarne = getTarne(cust);
				
				Product prod = getSM().getProduct(line.getProduct());
				// The routing digit comes from the product's send-separate code and defaults to
				// "2" when that code is blank. A customer city of exactly "xxx" overrides it with
				// "9". The order number is that digit, then the agent code, then the padded
				// serial.
				String orbr = prod.getSendSeparate();
				if (orbr == null || orbr.trim().length() ==0 )
					orbr = "2";		
				
				
				if (cust.getCity() !=null && cust.getCity().equals("xxx")) {
					orbr = "9";
				}
				
				String agent = getSM().getAgent();
				
				String ordernr = orbr + agent + nr;
				// A discount of -1 means none and leaves the 6-character field as a single space.
				// Otherwise the discount is written with up to three decimals and a dot.
				String disco = " ";
				double disc = line.getDiscount();
				// nf keeps three fraction digits from here on, so the amount below is also written
				// with up to three decimals, not the one set at the start.
				nf.setMaximumFractionDigits(3);
				nf.setGroupingUsed(false);
				if (disc != -1)
					disco = nf.format(disc).replace(',','.');
				boolean positive = false;
				
				// Only positive amounts are exported, and negative lines are handled by
				// getExtraInfo instead.
				if (line.getAmount() > 0)
					positive = true;
				if (positive) {
						sb.append(addSpaces(line.getCustID(),10));
						sb.append(addSpaces(line.getProduct(),35));
						sb.append(addSpaces(nf.format(line.getAmount()).replace(',','.'),12));
						sb.append(addSpaces(disco,6)); //protsendid
						sb.append(addSpaces(tarne,8));
						// For this mail domain the order number field stays blank.
						if (getSM().getEmail().indexOf("customer.example") != -1)
							sb.append(addSpaces(" ",10));
						else
							sb.append(addSpaces(ordernr,10));
						sb.append(addSpaces(ref,35));
						sb.append(addSpaces(getSM().getAgent(),3));
						String ware = cust.getWare();
						if (ware == null)
							ware = "";
						sb.append(addSpaces(ware,6)); //ladu
						sb.append("1");
						sb.append(addSpaces(" ",10));	
						
						sb.append(System.getProperty("line.separator"));				
						j++;
						
				}
			}
		}
		
		setExportCounter(j);
		return sb.toString();
	}
	
	
	/**
	 * Builds a readable per-customer summary. Before the first positive line it writes a header
	 * with the customer ID, the cleaned name and the localized column titles. It then writes one
	 * entry per positive line, with the amount, the unit, a blank to fill in and the product name
	 * without its first character.
	 */
	public String getDiscountLines() {
		
		StringBuffer sb2 = new StringBuffer();
		ArrayList custs = getSM().getOrder().getCustomers();
		Iterator enum1 = custs.iterator();
		
		while (enum1.hasNext()) {
		
			Order clorder = getSM().getOrder().getOrderForCustomer((String)enum1.next());
		 	
			Vector lines = clorder.getOrderLines();
			
			Enumeration enumer = lines.elements();
		
			
			boolean first = true;
			while (enumer.hasMoreElements()) {
			
				OrderLine line = (OrderLine)enumer.nextElement();
				if (line.getAmount() > 0) {
					Customer cu = (Customer)getSM().getKliendid().get(line.getCustID());
					
					if (first) {
						sb2.append(cu.getID() +" "+  Utils.cleanLitLatEst(cu.getName())+":\n\n");
						sb2.append(getSM().getStringR(R.string.prodcode)+"\t "+getSM().getStringR(R.string.amounttxt1)+
								" \t\t"+getSM().getStringR(R.string.description)+"\n\n");
					}
					first = false;
						
					sb2.append("("+line.getProduct()+")        <<"+line.getAmount()+" "+getSM().getProduct(line.getProduct()).getUnit()+">>   ___________________       "); 
					
					sb2.append(Utils.cleanLitLatEst(getSM().getProduct(line.getProduct()).getName()).substring(1)); 
					if (line.getDiscount()>0) {
						sb2.append(" "+getSM().getStringR(R.string.discinfo)+" ");
						
						// With a positive discount the entry adds the percentage and the resulting
						// unit price, price*(100-discount)/100, so a price of 20 at 15% gives 17.
						sb2.append(getSM().getNF().format(line.getDiscount())+"% "+getSM().getNF().format(((getSM().getProduct(line.getProduct()).getPrice()*(100-line.getDiscount()))/100))+"Lt.\n\n");
						
					}
					else sb2.append("\n\n");
					sb2.append("");
				}
			}
			
			// Three blank lines close every customer, even one with no positive lines and
			// therefore no header.
			sb2.append("\n");
			sb2.append("\n");
			sb2.append("\n");
		}
		return sb2.toString();
	}
	
	
	/**
	 * Returns an empty string unless the order has a negative-amount line. The customer is the one
	 * named on the order's last line, whatever that line's sign.
	 */
	public String getExtraInfo(Order order) {
		Vector lines = new Vector();
		String custID = null;
		Enumeration enumer = order.getOrderLines().elements();
		while (enumer.hasMoreElements()) {
			OrderLine ol = (OrderLine)enumer.nextElement();
			custID = ol.getCustID();
			if (ol.getAmount() < 0)
				lines.addElement(ol);
		}
		StringBuffer sb = new StringBuffer();
		Customer cust = (Customer)getSM().getKliendid().get(custID);
		Calendar cal = Calendar.getInstance();
		if (lines.size() > 0) {
			
			// The company name, address and registration number come from the module's properties.
			sb.append("<HTML><BODY><font face=\"arial\" size=\"5\">"+
					getSM().getProperties().getProperty("owncompanyname")+"</font>"+
					"<br><font face=\"arial\" size=\"2\">"+
					getSM().getProperties().getProperty("owncompanyaddr")+
					"<br><br>Reg.nr."+
					getSM().getProperties().getProperty("owncompanyregno")+"</font>"+
					"<br> "); 
						
			sb.append(" <pre><font face=\"arial\" size=\"5\">Produkcijas noceno\ufffdanas piepras\ufffdjums</pre>");
			
			sb.append("  <pre><font face=\"arial\" size=\"2\">"+getSM().getStringR(R.string.date)+": "+getDateNiceString(cal)+
					" <font face=\"arial\" size=\"3\"> Tirdzniec\ufffdbas p\ufffdrst\ufffdvis: "+getSM().getProperties().getProperty("agentname")+
					"</pre>");
			sb.append("  <pre>   <font face\"arial\" size=\"4\">"+cust.getID()+" "+cust.getName()+" "+cust.getAddress()+"</pre>"); 
			sb.append(" <pre><font face=\"arial\" size=\"2\">Vai v\ufffdlas atgriezt vai nocenot sekojo\ufffdo produkciju: </pre> ");
			sb.append(" <pre><font face=\"arial\" size=\"2\">_________________________________________________________________________________________</pre> ");
			sb.append(" <pre><font face=\"arial\" size=\"3\" >"+
					getSM().getStringR(R.string.proddata)+"                             &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp; "+
					getSM().getStringR(R.string.amounttxt1)+"</pre>");
			
			sb.append(" <pre><font face=\"arial\" size=\"2\">________________________________________________________________________________________</pre> ");
		
			enumer = lines.elements();
			while (enumer.hasMoreElements()) {
				OrderLine ol = (OrderLine)enumer.nextElement();
				Product prod = getSM().getProduct(ol.getProduct());
				sb.append("<pre><font face=\"arial\" size=\"3\">"+prod.getID()+" "+Utils.filter(prod.getName())+"</pre> ");
				// Extra "6" holds two texts split at its first "|". The part before it is shown on
				// the first labelled line and the part after it on the next.
				String ymberhind = (String)ol.getExtras().get("6");
				System.out.println(" yh "+ymberhind);
				if (ymberhind !=null && ymberhind.trim().length() > 0) {
					
					sb.append("  <pre><font face=\"arial\" size=\"3\"> P\ufffdrdo\ufffdanas cenu Informacija: "+
							ymberhind.substring(0, ymberhind.indexOf("|"))+"</pre>  ");
					
					sb.append("  <pre><font face=\"arial\" size=\"3\"> Bonusa produkcija un kompens\ufffdcijas produkcijas daudzums:</pre>");
					sb.append("  <pre><font face=\"arial\" size=\"4\">                                   "+
							ymberhind.substring(ymberhind.indexOf("|") + 1 , ymberhind.length())+"</pre>  "); 
				}
				
				// The amount is printed with the module's number format, so it keeps its negative
				// sign.
				sb.append(" <pre><font face=\"arial\" size=\"3\">                    <font face=\"arial\" size=\"4\">                                                         "+
						getSM().getNF().format(ol.getAmount())+" "+prod.getUnit()+" </pre> ");
				
				
			}
			sb.append("<pre><font face=\"arial\" size=\"2\">_________________________________________________________________________________________</pre> ");	
			sb.append("<pre><font face=\"arial\" size=\"3\">Apstiprin\ufffdjums</pre>  ");
			sb.append("<pre><font face=\"arial\" size=\"2\">Paraksts:_______________________</pre> ");
			sb.append("</BODY></HTML>");
			
		}
		return sb.toString();
		
	}
	
	/**
	 * Returns an empty string when the customer has no ship date, so the 8-character date field
	 * then carries no date.
	 */
	private String getTarne(Customer cust) {
		Calendar cal = Calendar.getInstance();
		
		String tarne = "";
		if (cust.getShipDate() != null) {
			cal.setTime(cust.getShipDate());
			tarne = Utils.getDateAAAADDMMStr(cal,0);
		}
		return tarne;
		
	}
	
	private String addSpaces(String s, int len) {
		
		return Utils.addSpaces(s,len);
	}
}
