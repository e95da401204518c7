/*
 * Builds a fixed-width text export of an order, grouped by customer, with one record per order
 * line and one extra record per deposit (pant) code. getExportData walks each customer's sub-order
 * and draws a fresh order number from the sales module's serial for every customer. Each line's
 * record is written from the product, the customer's ship date and comment, and a discount
 * resolved against the customer's matrix. Deposit amounts are totalled per code while the lines
 * are written, and are emitted after that customer's lines. The running record count j spans all
 * customers and is passed to setExportCounter at the end.
 */
package ee.velvonor.sm;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;

public class Scala5Export extends AbstractExport {

	
	/**
	 * Formats each date component with exactly two integer digits and no grouping, so a month of 3
	 * becomes "03" and a four-digit year keeps only its last two digits.
	 */
	private NumberFormat calNF = NumberFormat.getInstance();
	
	public Scala5Export(SalesModule conc) {
		super(conc);
		setUseExtendedDiscountInfo(true);
		
		calNF.setMaximumFractionDigits(0);
		calNF.setMaximumIntegerDigits(2);
		calNF.setMinimumIntegerDigits(2);
		calNF.setGroupingUsed(false);
		
	}

	/**
	 * Returns the whole export as one string, and each record ends with the platform line
	 * separator. Record numbers (j+1) continue across customers instead of restarting for each
	 * one.
	 */
	public String getExportData(Order order) {
		int j = 0;
		StringBuffer sb = new StringBuffer();
		Hashtable pandikas = new Hashtable();
		String ordernr;
		String today = getToday();
		Customer cust = null;
		
		ArrayList orcusts = order.getCustomers();
		
		NumberFormat nf = NumberFormat.getInstance();
		nf.setMaximumFractionDigits(1);
		nf.setGroupingUsed(false);
		
		Iterator enumer = orcusts.iterator();
		
		while (enumer.hasNext()) {
			Order cuorder = order.getOrderForCustomer((String)enumer.next());
		
			// Deposit totals are reset for each customer, so each customer's deposit records cover
			// only that customer's lines.
			pandikas = new Hashtable();
			// Each customer gets its own number: the agent code followed by the serial, which
			// getAndUpdateSerial advances on every call.
			ordernr = getSM().getAgent() + getSM().getAndUpdateSerial("nr");
			for (int i=0;i<cuorder.getOrderLines().size();i++) {
				OrderLine line = (OrderLine)cuorder.getOrderLines().elementAt(i);
		
				cust = (Customer)getSM().getKliendid().get(line.getCustID());
				String KT = "";
				String KOMPL = "";
				String ARVE = "";
				String com = cust.getComment();
				System.out.println(com);
				// Each part runs from its own marker up to the next one, and keeps the marker
				// text. The markers may come in any order.
				if (com != null && com.trim().length() > 0) {
					// comment format: KT:... KM:... AR:...
					KT = part(com, "KT:");
					KOMPL = part(com, "KM:");
					ARVE = part(com, "AR:");
				}
				System.out.println("KT:"+KT+"KOMPL:"+KOMPL+"ARVE:"+ARVE);
				String tarne = getTarne(cust);
				Product prod = getSM().getProduct(line.getProduct());
				
				String pant = prod.getPakendiPandiKood();
				// Amounts are kept as strings and summed as doubles, so lines of 3 and 2 with the
				// same code leave "5.0". Products without a code add nothing.
				if (pant != null) {
					if (pandikas.get(pant) == null)
						pandikas.put(pant, String.valueOf(line.getAmount()));
					else
						pandikas.put(pant, String.valueOf(Double.valueOf((String)pandikas.get(pant)).doubleValue() + line.getAmount()));
				}
				
				
				
					// For this mail domain the 10-character order number field is left blank.
					if (getSM().getEmail().indexOf("customer.example") != -1) {
						System.out.println("s2");
						sb.append(addSpaces(" ",10));
						
					} else {
						sb.append(addSpaces(ordernr,10));
						System.out.println("s1");
					}
						
						sb.append("2");
						sb.append(addSpaces(line.getCustID(), 10));
						sb.append("          ");
						sb.append("1");
						sb.append("  ");
						sb.append("1 ");
						sb.append("1  ");
						sb.append(tarne); //toimetamise kp
						sb.append(tarne); //laokuupaev
						sb.append(addSpaces(getSM().getAgent(),3));
						sb.append("     ");
						sb.append("      ");
						sb.append(tarne);
						sb.append("      ");
						sb.append("      ");
						sb.append("01    ");
						sb.append("      "); //pr
						sb.append("      ");
										
						sb.append(addSpaces(String.valueOf(j+1),3));
						sb.append(addSpaces(line.getProduct(),20));
						sb.append("        ");
						// The amount is written twice, each time with at most one decimal and with
						// the locale's comma turned into a dot, so 2,5 becomes "2.5".
						nf.setMaximumFractionDigits(1);
						sb.append(addSpaces(nf.format(line.getAmount()).replace(',','.'),8));
						sb.append(addSpaces(nf.format(line.getAmount()).replace(',','.'),8));
						
						// Resolves the discount. A line value of -1 means none and counts as 0, a
						// higher positive matrix discount replaces the line value, and a matrix
						// price or an OUT product forces 0. For a line of 5 and a matrix of 8 the
						// result is 8; for a line of -1 and a matrix of 3 it is 3; with a matrix
						// price it is 0.
						double custdisc = getSM().getDiscountFromMatrix(prod,cust);
						double disc = line.getDiscount();
						
						if (disc == -1 ) {
							disc = 0.0;
						}
						
						 
						if (custdisc > 0 && custdisc > disc) 
							disc = custdisc;
											
						if (getSM().getIsPriceInMatrix(prod,cust)) disc = 0.0;
						if (prod.isStatusOUT()) disc = 0.0;
						
						if (line.getDiscount() > custdisc && !getSM().getIsPriceInMatrix(prod,cust) && !prod.isStatusOUT())
							disc = line.getDiscount();
						
						nf.setMaximumFractionDigits(3);
						sb.append(addSpaces(nf.format(disc).replace(',','.'),6)); //protsendid
						sb.append("     ");
						sb.append(today);
						sb.append("01    "); //sunnikood
						// Semicolons in the comment parts become spaces before each part fills its
						// 35-character field.
						sb.append(addSpaces(KT.replace(';', ' '),35));
						sb.append(addSpaces(KOMPL.replace(';', ' '),35));
						sb.append(addSpaces(ARVE.replace(';', ' '),35));
						
						sb.append(System.getProperty("line.separator"));				
					j++;
					
			} //orderlines
			// Runs only when at least one line carried a deposit code, so the loop has already set
			// cust. It then holds the customer of this sub-order's last line.
			if (pandikas.size() > 0) {
				Enumeration enumpant = pandikas.keys();
				String KT = "";
				String KOMPL = "";
				String ARVE = "";
				
				
				String com = cust.getComment();
				// Same markers as for the order lines, read only when KT: is present; a missing
				// KM: or AR: leaves that part empty.
				if (com != null && com.trim().length() > 0) {
					if (com.indexOf("KT:") >= 0) {
						KT = part(com, "KT:");
						KOMPL = part(com, "KM:");
						ARVE = part(com, "AR:");
					}
				}
				
				// Hashtable key order is unspecified, so the deposit records come out in no fixed
				// order. Each one takes the next record number and a discount of 0.
				while (enumpant.hasMoreElements()) {
					String kood = (String)enumpant.nextElement();
					
					double pand = (Double.valueOf((String)pandikas.get(kood))).doubleValue();
					
					today = getToday();
					String tarne = getTarne(cust);
					
					if (getSM().getEmail().indexOf("customer.example") != -1) {
						System.out.println("s2");
						sb.append(addSpaces(" ",10));
						
					} else {
						sb.append(addSpaces(ordernr,10));
						System.out.println("s1");
					}
					
					sb.append("2");
					sb.append(addSpaces((String)cust.getID(),10));
					sb.append("          ");
					sb.append("1");
					sb.append("  ");
					sb.append("1 ");
					sb.append("1  ");
					sb.append(tarne); //toimetamise kp
					sb.append(tarne); //lk kp
					sb.append(addSpaces(getSM().getAgent(),3));
					sb.append("     ");
					sb.append("      ");
					sb.append(tarne); //ldprognoos
					sb.append("      ");
					sb.append("      ");
					sb.append("01    ");
					sb.append("      "); //pr
					sb.append("      ");
					
					sb.append(addSpaces(String.valueOf(j+1),3));
					sb.append(addSpaces(kood,20));
					sb.append("        ");
					j++;
					nf.setMaximumFractionDigits(1);
					sb.append(addSpaces(nf.format(pand).replace(',','.'),8));
					sb.append(addSpaces(nf.format(pand).replace(',','.'),8));
						
					nf.setMaximumFractionDigits(3);
					sb.append(addSpaces(nf.format(0).replace(',','.'),6)); //protsendid
					sb.append("     ");
					sb.append(today);
					sb.append("01    ");
					sb.append(addSpaces(KT.replace(';', ' '),35));
					sb.append(addSpaces(KOMPL.replace(';', ' '),35));
					sb.append(addSpaces(ARVE.replace(';', ' '),35));
					
					sb.append(System.getProperty("line.separator"));
					
				} //enum pantkoosdele
				
			} // if pantkoode
		
		} //enum clientsorders
		setExportCounter(j);
		System.out.println(sb.toString());
		return sb.toString();
	}
	
	/**
	 * Builds year, month and day through calNF. Calendar months start at 0, hence the +1.
	 */
	private String getToday() {
		Calendar cal = Calendar.getInstance();
	
		return calNF.format(cal.get(Calendar.YEAR)) + calNF.format(cal.get(Calendar.MONTH)+1) + calNF.format(cal.get(Calendar.DAY_OF_MONTH));
	}
	
	private String getTarne(Customer cust) {
		Calendar cal = Calendar.getInstance();
		
		cal.setTime(cust.getShipDate());
		
		return Utils.getDateAAAADDMMStr(cal,0);
		
	}
	
	/**
	 * The part of com from marker up to the nearest other marker after it, or to the end, marker
	 * included; empty when marker is absent. "AR:x;KT:y;" gives "KT:y;" for KT:.
	 */
	private String part(String com, String marker) {
		String s = Utils.section(com, marker);
		return s == null ? "" : marker + s;
	}
	
	private String addSpaces(String s, int len) {
		
		return Utils.addSpaces(s,len);
	}

}
