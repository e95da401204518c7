/*
 * Writes an order as a semicolon-separated sales-order transfer file and builds two HTML forms, a
 * return request for negative-amount lines and a quality claim from a Defective record.
 * getExportData takes the customer of the order, works out a delivery date, writes a fixed header,
 * one type-0 order row and one type-1 row per qualifying line. It also sets the order's document
 * number from getNrSerial as a side effect. getFileName names the output from the agent and the
 * clock, and the two private date helpers format dates for the data rows and for the HTML.
 */
package ee.velvonor.sm;

import java.text.NumberFormat;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.Vector;

public class NovaExport extends AbstractExport {

	public NovaExport(SalesModule conc) {
		super(conc);
	}
	
		
	/**
	 * Millis string "1234567890123" yields digits 5 to 11, "6789012", so agent 7 gives
	 * "7.6789012.txt".
	 */
	public String getFileName() {
			return getSM().getAgent()+"."+(""+System.currentTimeMillis()).substring(5,12)+".txt";
		} // filename
	

	public String getExportData(Order order) {
		NumberFormat NN = getSM().getNF();
		// Amounts in the type-1 rows are printed with at most three decimals.
		NN.setMaximumFractionDigits(3);
		int i=0;
		int j=0;
		String custID = null; 
		StringBuffer sb = new StringBuffer();
		// Each pass reads the line at index i, which is still 0 here, so the customer comes from
		// the first line; i is then reused as the start of the line loop.
		for (int c=0; c<order.getOrderLines().size(); c++) {
			OrderLine line = (OrderLine)order.getOrderLines().elementAt(i);
			custID = line.getCustID();
		}
		Customer cust = (Customer)getSM().getKliendid().get(custID);
		Calendar cal = Calendar.getInstance();
		Calendar cal2 = Calendar.getInstance();
		cal2.add(Calendar.DATE, cust.getPaymTerm());
		// Outside pilot mode delivery is the next day, or three days ahead on a Friday unless the
		// module email equals the fixed address; a customer ship date replaces both, and in pilot
		// mode the date stays today.
		if (!getSM().isPilot()) {
			if(cal.get(Calendar.DAY_OF_WEEK) == Calendar.FRIDAY
					&& !getSM().getEmail().equals("pda@customer.example")) {
				cal.add(Calendar.DATE, 3);
			} else {
				cal.add(Calendar.DATE, 1);
			}
			if(cust.getShipDate() != null) {
				cal.setTime(cust.getShipDate());
			}
		}
		// The document number is one below getNrSerial and is stored on the order so the header
		// row and every line row carry the same value.
		int ser = getSM().getNrSerial() - 1;
		order.setDokNR(ser);
		String viide  = " ";
		// Reference info is split at its first "|": text after it goes to viide, text before it to
		// viide2, so "AB | 123" gives "123" and "AB", and "|123" gives "123" with viide2 left
		// blank.
		if(cust.getReferenceInfo() != null && cust.getReferenceInfo().trim().length() > 0 && cust.getReferenceInfo().trim().indexOf("|") != -1) {
			viide  = cust.getReferenceInfo().trim().substring(cust.getReferenceInfo().trim().indexOf("|") + 1 , cust.getReferenceInfo().trim().length()).trim();
			// Line breaks and semicolons become spaces so a value can neither end the row nor add
			// fields.
			viide = viide.replace('\n', ' ').replace('\r', ' ').replace(';', ' ');
		}
		String viide2  = " ";
		if(cust.getReferenceInfo() != null && cust.getReferenceInfo().trim().length() > 0) {
			// Without a "|" the whole trimmed text goes to viide2 and viide stays a single space.
			if(cust.getReferenceInfo().trim().indexOf("|") == -1 && cust.getReferenceInfo().trim().length() > 0) {
				viide2 =  cust.getReferenceInfo().trim(); 
				viide2 = viide2.replace('\n', ' ').replace('\r', ' ').replace(';', ' ');
			} if (cust.getReferenceInfo().trim().indexOf("|") > 0){
				viide2 =  cust.getReferenceInfo().trim().substring(0,cust.getReferenceInfo().trim().indexOf("|")).trim();
				viide2 = viide2.replace('\n', ' ').replace('\r', ' ').replace(';', ' ');
			}
		} 
		String komment  = " ";
		if(cust.getComment() != null && cust.getComment().trim().length() > 0) {
			komment = cust.getComment().trim();
			komment = komment.replace('\n', ' ').replace('\r', ' ').replace(';', ' ');
		}
		
		// A non-empty "laji" property wins; otherwise the value is picked from the agent code,
		// with "0" for agents not listed.
		String laji = getSM().getProperties().getProperty("laji");
		
		if(laji == null || laji.length() == 0) {
			laji = "0";
			if(getSM().getAgent().equals("1")) { laji = "3"; }
			if(getSM().getAgent().equals("301")) { laji = "7"; }
			if(getSM().getAgent().equals("2")) { laji = "4"; }
			if(getSM().getAgent().equals("9")) { laji = "11"; }
			if(getSM().getAgent().equals("4")) { laji = "6"; }
			if(getSM().getAgent().equals("3")) { laji = "5"; }
			if(getSM().getAgent().equals("6")) { laji = "8"; }
		} 
		
		String sep = System.getProperty("line.separator");
		
		String mode = " ";
		if(cust.getShipMode() != null){
			mode = cust.getShipMode();
		}
		
		String cond = " ";
		if(cust.getShipcond() != null){
			cond = cust.getShipcond();
		}
		
		// Two comment lines and four layouts for record types 0 to 3 come first; only types 0 and
		// 1 are written below.
		sb.append("#DATA:SALES ORDER"+sep);
		sb.append("#Myyntitilausten siirtotiedosto"+sep);
		sb.append("TYYPPI0;LAJI;NUMERO;PVM;ANUMERO;TANUMERO;MYYJA;VIITTEENNE;TILAUSNUMERONNE;VIESTI;KIELI;TILA;TTAPA;TEHTO;ALVTAPA"+sep+
				"TYYPPI1;JUOKSU;NUMERO;KOODI;NIMIKE;YKSIKKO;KPL;ALE;TILI;ALV"+sep+
				"TYYPPI2;JUOKSU2;JUOKSU;NUMERO;TOIMITUSNRO"+sep+
				"TYYPPI3;JUOKSU;KOKO;GUID"+sep
		);
		
		// Fields follow the type-0 layout, with language FIN, state 0 and VAT mode 1 fixed; this
		// row has no leading separator and each line row starts with one, so the data ends without
		// a line break.
		sb.append("0;"+laji+";"+order.getDokNR()+";"+getDateString(cal)+";"+
				cust.getPayer()+";"+cust.getID()+";"+getSM().getAgent()+";"+viide+";"+viide2+";"+komment+";FIN;0;"+mode+";"+cond+";1");
		for(;i<order.getOrderLines().size(); i++) {
			OrderLine line = (OrderLine)order.getOrderLines().elementAt(i);
			Product prod = getSM().getProduct(line.getProduct());
			double ale = line.getDiscount();
			// -1 means no discount and is written as 0.
			if(ale == -1 )ale = 0;
			// A line is written only if its product is known, its amount is positive and it is not
			// both extra-send and a package; j still counts every line.
			if(prod != null && (!prod.isExtraSend() || !prod.isPackage()) && line.getAmount() > 0){
				// The running number is "1" for the first line and otherwise i followed by the
				// digit 1, so i=2 gives "21" and i=10 gives "101".
				if(i==0){
					sb.append(sep+"1;"+(i+1)+";"+order.getDokNR()+";");
				} else {
					sb.append(sep+"1;"+i+"1;"+order.getDokNR()+";");
				}
							
				// VAT 18 is written as 22 and any other rate as it is, e.g. 9 becomes "9.0" since
				// alv is a double.
				double alv = 22;
				if(prod.getVat(null) != 18) alv = prod.getVat(null);
				String prodname = prod.getName();
				// An extras entry under "55" replaces the product name for this line.
				if(line.getExtras() != null && line.getExtras().get("55") != null) {
					prodname = (String)line.getExtras().get("55");
				}
				// The account field is always 3000; ale prints as a double such as "0.0".
				sb.append(line.getProduct()+";"+prodname+";"+prod.getUnit()+";"+NN.format(line.getAmount())+";"+ale+";3000;"+alv);
			}
			j++;
		}
		setExportCounter(j);
		System.out.println(sb.toString());
		return sb.toString();
	}	


	/**
	 * Builds an HTML return request from the lines with negative amounts, for the customer of the
	 * last order line, and returns an empty string when there are none.
	 */
	public String getExtraInfo(Order order) {
		Vector lines = new Vector();
		String custID = null;
		Enumeration  enumer = order.getOrderLines().elements();
		while (enumer.hasMoreElements()) {
			OrderLine ol = (OrderLine) enumer.nextElement();
			custID = ol.getCustID();
			if(ol.getAmount() < 0 ) { //?retur
				lines.addElement(ol);
			}
		}
		StringBuffer sb = new StringBuffer();
		Customer cust = (Customer)getSM().getKliendid().get(custID);
		Calendar cal = Calendar.getInstance();
		if(lines.size() > 0) {
			// Company name, address and registry number come from the module properties.
			sb.append("<HTML><BODY>"+
					"<font face=\"arial\" size=\"5\">"+getSM().getProperties().getProperty("owncompanyname")+"</font>"+
					"<br><font face=\"arial\" size=\"2\">"+getSM().getProperties().getProperty("owncompanyaddr")+
					"<br><br>Reg.nr."+getSM().getProperties().getProperty("owncompanyregno")+
					"</font><br> ");

			sb.append(" <pre><font face=\"arial\" size=\"5\">M\ufffd\ufffddud kauba tagastamise taotlus</pre>");
			sb.append("  <pre><font face=\"arial\" size=\"2\">"+getSM().getStringR(R.string.date)+": "+getDateNiceString(cal)+
					" <font face=\"arial\" size=\"3\"> Agent: "+getSM().getProperties().getProperty("agentname")+"</pre>");
			sb.append("  <pre>   <font face\"arial\" size=\"4\">"+cust.getID()+" "+cust.getName()+"</pre>");
			sb.append(" <pre><font face=\"arial\" size=\"2\">Soovib Tagastada toodangut allj\ufffdrgnevates kogustes: </pre> ");
			sb.append(" <pre><font face=\"arial\" size=\"2\">_________________________________________________________________________________________</pre> ");
			sb.append(" <pre><font face=\"arial\" size=\"3\" >"+ getSM().getStringR(R.string.proddata)+
					"                             &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp; " +
					getSM().getStringR(R.string.amounttxt1)+"</pre>");
					sb.append(" <pre><font face=\"arial\" size=\"2\">________________________________________________________________________________________</pre> ");
			// Only the collected return lines are listed; one whose product is unknown is skipped.
			enumer = lines.elements();
			while (enumer.hasMoreElements()) {
				OrderLine ol = (OrderLine) enumer.nextElement();
				Product prod = getSM().getProduct(ol.getProduct());
				if(prod == null) { continue; }
				sb.append("<pre><font face=\"arial\" size=\"3\">"+prod.getID()+" "+prod.getName()+"</pre> ");
			// The reason comes from extras key "5" and the shipper ID below from key "8", with an
			// empty value when the line has no extras.
			sb.append("  <pre><font face=\"arial\" size=\"3\">TAGASTAMISE P\ufffdHJUS: "+(ol.getExtras() != null ? (String)ol.getExtras().get("5") : "")+"</pre>  ");
				sb.append(" <pre><font face=\"arial\" size=\"3\"> SHIPPER ID&nbsp; ["+(ol.getExtras() != null ? (String)ol.getExtras().get("8") : "")+"] <font face=\"arial\" size=\"4\">"+"                                                         "+getSM().getNF().format(ol.getAmount())+" "+prod.getUnit()+" </pre> ");
			}
			sb.append("<pre><font face=\"arial\" size=\"2\">_________________________________________________________________________________________</pre> ");
			sb.append("<pre><font face=\"arial\" size=\"3\">KOOSK\ufffdLASTUS</pre>  ");
			sb.append("<pre><font face=\"arial\" size=\"2\">Tootejuhi allkiri:__________________________                      M\ufffd\ufffdgijuhi allkiri:_______________________</pre> ");
			
			sb.append("</BODY></HTML>");
		}
		return sb.toString();
	}
	/**
	 * Builds an HTML claim from the pretension lines whose customer matches the first customer of
	 * the order, and returns an empty string when pretension is null or nothing matches.
	 */
	public String getReturnInfo(Order order, Defective pretension) {
		Vector lines = new Vector();
		String custID = null;
		StringBuffer sb = new StringBuffer();
		if(pretension != null) {
		Enumeration  enumer = pretension.getLines().elements();
			while (enumer.hasMoreElements()) {
				DefectiveLine ol = (DefectiveLine) enumer.nextElement();
				custID = ol.getCustID();
				if(custID.equals((String)order.getCustomers().get(0))) { 
					lines.addElement(ol);
				}
			}
			Customer cust = (Customer)getSM().getKliendid().get((String)order.getCustomers().get(0));
			Calendar cal = Calendar.getInstance();
			if(lines.size() > 0) {
				sb.append("<HTML><BODY>"+
						"<font face=\"arial\" size=\"5\">"+getSM().getProperties().getProperty("owncompanyname")+"</font>"+
						"<br><font face=\"arial\" size=\"2\">"+getSM().getProperties().getProperty("owncompanyaddr")+
						"<br><br>Reg.nr."+getSM().getProperties().getProperty("owncompanyregno")+
						"</font><br> ");

				sb.append(" <pre><font face=\"arial\" size=\"5\">Pretensioon Kaupade tarne ja kvaliteedi kohta</pre>");
				sb.append("  <pre><font face=\"arial\" size=\"2\">"+getSM().getStringR(R.string.date)+": "+getDateNiceString(cal)+
						" <font face=\"arial\" size=\"3\"> Agent: "+getSM().getProperties().getProperty("agentname")+"</pre>");
				sb.append("  <pre>   <font face\"arial\" size=\"4\">"+cust.getName()+"</pre>");
				sb.append(" <pre><font face=\"arial\" size=\"2\">Juures avastati pretensiooniga toodangut allj\ufffdrgnevates kogustes: </pre> ");
				sb.append(" <pre><font face=\"arial\" size=\"2\">_________________________________________________________________________________________</pre> ");
				sb.append(" <pre><font face=\"arial\" size=\"3\" >"+ getSM().getStringR(R.string.proddata)+
						"                             &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp; " +
						getSM().getStringR(R.string.amounttxt1)+"</pre>");
						sb.append(" <pre><font face=\"arial\" size=\"2\">________________________________________________________________________________________</pre> ");
				enumer = lines.elements();
				while (enumer.hasMoreElements()) {
					DefectiveLine ol = (DefectiveLine) enumer.nextElement();
					Product prod = getSM().getProduct(ol.getProdID());
					if(prod == null) { continue; }
					// Unlike the return request, the claim shows only the product name, followed
					// by the line's defect text and raw amount.
					sb.append("<pre><font face=\"arial\" size=\"3\">"+prod.getName()+"</pre> ");
				sb.append("  <pre><font face=\"arial\" size=\"3\">Pretensiooni P\ufffdHJUS: "+ol.getDefectText()+"</pre>  ");
					sb.append(" <pre><font face=\"arial\" size=\"3\">  <font face=\"arial\" size=\"4\">"+"                                                               "+ol.getAmount()+" "+prod.getUnit()+" </pre> ");
				}
				sb.append("<pre><font face=\"arial\" size=\"2\">_________________________________________________________________________________________</pre> ");
				
				sb.append("</BODY></HTML>");
			}
		}
		return sb.toString();
	}
	
	/**
	 * Gives year-month-day with zero-padded month and day; Calendar.MONTH counts from 0, so month
	 * field 2 with day 5 gives "-03-05".
	 */
	private String getDateString(Calendar cal) {
		StringBuffer sb	= new StringBuffer();
		String year = cal.get(Calendar.YEAR)+"";
		String month = (cal.get(Calendar.MONTH)+1)+"";
		sb.append(year+"-");
		if(month.length() == 1 ) { sb.append("0"); }
		sb.append(month+"-");
		String day = cal.get(Calendar.DATE)+"";
		if(day.length() == 1) { sb.append("0"); }
		sb.append(day);
		return sb.toString();
	} // getDateString	
	
	/**
	 * Gives day.month.year with padding, so day 5 with month field 2 gives "05.03." followed by
	 * the year.
	 */
	private String getDateNiceString(Calendar cal) {
		StringBuffer sb	= new StringBuffer();
		String year = cal.get(Calendar.YEAR)+"";
		String month = (cal.get(Calendar.MONTH)+1)+"";
		String day = cal.get(Calendar.DATE)+"";
		if(day.length() == 1) { sb.append("0"); }
		sb.append(day);
		sb.append(".");
		if(month.length() == 1 ) { sb.append("0"); }
		sb.append(month);
		sb.append("."+year);
		return sb.toString();
	} // getDateNiceString
	
	
}
