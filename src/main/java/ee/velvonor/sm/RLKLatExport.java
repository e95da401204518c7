/*
 * Turns an order into a comma-separated export: a header block of customer, agent and order-type
 * fields, then one row per product line. It also builds an HTML sheet for negative-amount lines,
 * an HTML sheet for claim lines and a plain-text request listing. getExportData stores the order
 * in lastOrder, which getShipdate later reads, so getExportData must run first. getExtraInfo
 * writes the teine flag while building its sheet, getReturnInfo resets it, and callers read it
 * through getTeine. All customer, product and settings lookups go through getSM().
 */
package ee.velvonor.sm;

import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

/**
 * Builds the CSV order export and the HTML and plain-text side documents for this format. The
 * return and claim sheets leave out products that getSM() can't find.
 */
public class RLKLatExport extends AbstractExport 
{
	/**
	 * Order passed to the latest getExportData call; it stays null until then, so getShipdate
	 * fails if called earlier.
	 */
	private Order lastOrder=null;
	/**
	 * Set for each printed line in getExtraInfo, so it ends up reflecting the last line printed
	 * there: true when that line had a non-blank extra "6". getReturnInfo sets it back to false.
	 */
	private boolean teine=false;
	
	public RLKLatExport(SalesModule conc){
		super(conc);
	}

	/**
	 * Every line overwrites the result, so it is the ship date of the last line that has one, and
	 * null when no line does; lines with dates d1, null, d2 give d2.
	 */
	public Date getShipdate() {
		Date shipDatefinal=null;
		for(int i=0; i< lastOrder.getOrderLines().size();i++){
			OrderLine line=(OrderLine) lastOrder.getOrderLines().elementAt(i);
			Date shipDate=line.getShipdate();
			if(shipDate != null){
				shipDatefinal=shipDate;
			}
		}
		return shipDatefinal;
	}

	@Override
	public String getFileName() {
		// Agent codes of one or two characters are zero-padded to three, e.g. "7" becomes "007"
		// and "42" becomes "042"; longer codes pass unchanged.
		String ag=getSM().getAgent();
		if(ag.length()==2)ag="0"+ag;
		if(ag.length()==1)ag="00"+ag;
		String nr=getSM().getNrSerial()+"";
		if (nr.length()==1) nr="000"+nr;	
		else if (nr.length()==2) nr="00"+nr;
		else if (nr.length()==3) nr="0"+nr;
		else if (nr.length()>4) nr=nr.substring(0,4);
		// The name joins the padded agent code, the serial number as getNrSerial() returns it,
		// ordbreak and the .csv suffix.
		return ag+getSM().getNrSerial()+getSM().ordbreak+".csv";
	}
	
	public boolean getTeine(){return teine;}
	
	public void setTeine(boolean teine){this.teine=teine;}

	@Override
	public String getExportData(Order order) 
	{
		// Kept for getShipdate.
		lastOrder=order;
		String lineSep=System.getProperty("line.separator");
		// Default order type. The loop below can overwrite it and nothing sets it back to PA, so
		// the last line that meets any condition decides it.
		String status = "PA";

		StringBuffer sb=new StringBuffer();
		String sep=",";
		String custID=null;
		String orbreak=null;
		int i;
		// custID and orbreak keep only the last line's values. Within one line the checks run in
		// order, so R beats AT, which beats AP: a negative-amount line whose product is extraSend
		// gives R.
		for(i=0; i< order.getOrderLines().size();i++){
			OrderLine line=(OrderLine) order.getOrderLines().elementAt(i);
			custID=line.getCustID();
			orbreak=getSM().getTooted().get(line.getProduct()).getSendSeparate();
			if(line.getExtras() != null){
				
				if(	line.getExtras().get("3") != null &&
					"re".equals(line.getExtras().get("3"))){
					status="AP";
				}
			}
			if(line.getAmount()<0){
				status="AT";
			}
			if(getSM().getProduct(line.getProduct()).isExtraSend()){
				status="R";
			}
		}
		// The version property from serial.txt in the input directory fills the first header line.
		Properties props=getSM().loadProps(getSM().dirIn+"serial.txt");
		String verText=props.getProperty("version");
		// Maps the last line's send-separate code to a one-letter order-number suffix: 0 gives A,
		// 1 gives N, 2 gives B, SE gives R and anything else gives O; null gives an empty suffix.
		if(orbreak != null){
			if(orbreak.equals("0"))	orbreak="A";
			else if(orbreak.equals("1"))orbreak="N";
			else if(orbreak.equals("2"))orbreak="B";
			else if(orbreak.equals("SE"))orbreak="R";
			else orbreak="O";
		}
		else{
			orbreak="";
		}
		
		// The last line's customer must exist in getKliendid(), or the getComment call below
		// throws.
		Customer cust=(Customer) getSM().getKliendid().get(custID);
	
		Calendar cal = Calendar.getInstance();
		String comment;
		comment=cust.getComment();
		// Line feeds become spaces here. escape then also replaces carriage returns, commas and
		// semicolons, so the comment stays a single CSV field.
		comment = comment.replace('\n', ' ');
		
		sb.append("pasutijums"+sep+verText+lineSep);
		sb.append("pasutititaja_regkods:"+sep+lineSep);
		sb.append("pasutijuma_veikala_kods:"+sep+cust.getID()+lineSep);
		// The order number is mj, the agent code, the serial number and the suffix, e.g. agent 12,
		// serial 345 and suffix N give mj12-345-N.
		sb.append("pasutijuma_numurs:"+sep+"mj"+getSM().getAgent()+"-"+getSM().getNrSerial()+"-"+orbreak+lineSep);
		sb.append("pasutijuma_datums:"+sep+getDateString(cal)+lineSep);
		sb.append("pasutijuma_tips:"+sep+status+lineSep);
		// A customer without a ship date gets tomorrow's date; see getDateString(Date).
		sb.append("pasutijuma_delivry_datums:"+sep+getDateString(cust.getShipDate())+lineSep);
		sb.append("pasutijuma_delivry_laiks:"+sep+cust.getShippingTIME()+lineSep);
		sb.append("pasutijuma_adresa:"+sep+cust.getName()+lineSep);
		// props is reused here and from now on holds the application settings, not serial.txt.
		props = getSM().getProperties();
		sb.append("pirceja_kods:"+sep+getSM().getAgent()+lineSep);
		sb.append("pirceja_uzvards:"+sep+props.getProperty("agentname")+lineSep);
		sb.append("pirceja_emails:"+sep+props.getProperty("from")+lineSep);
		sb.append("pirceja_telefons::"+sep+lineSep);
		sb.append("comments:"+sep+escape(comment)+lineSep);
		// Counts every order line, including the extraSend ones that the row loop leaves out.
		sb.append("numofrinda:"+order.getOrderLines().size()+lineSep);
		sb.append("rinda"+lineSep);
		sb.append("preces_kods,precu_nosaukums,mervieniba,skaits,cena,discount,koc_akcij"+lineSep);
		int counter=0;
		for(i=0; i< order.getOrderLines().size();i++){
			counter++;
			OrderLine ol = (OrderLine) order.getOrderLines().elementAt(i);
			Product prod = getSM().getProduct(ol.getProduct());
			
			// ExtraSend products get no row; they only affect the status above.
			if(!prod.isExtraSend()){
				sb.append(ol.getProduct()+sep);
				// Commas in the product name become spaces so they can't split the row.
				sb.append(prod.getName().replace(',', ' ')+sep);
				sb.append(prod.getUnit()+sep);
				sb.append(ol.getAmount()+sep);
				sb.append(ol.getPrice()+sep);
				// The second separator leaves an empty field after the price.
				sb.append(sep);
				double disc = ol.getDiscount();
				// A discount of -1 is written as 0.
				if(disc==-1)disc=0;	
				sb.append(getSM().getNF().format(disc));
				sb.append(sep);
				
				// The value under extra key adact goes in the last field; a missing key gives an
				// empty field.
				String adAction=(String) ol.getExtras().get("adact");
				if(adAction == null)adAction="";
				sb.append(adAction);	
				sb.append(lineSep);
			}
		}
		return sb.toString();
	}

	/**
	 * Replaces commas, semicolons and line feeds with spaces, then turns any remaining carriage
	 * return into a space; null comes back as null. For example "a,b;c\r\nd" becomes "a b c  d"
	 * with two spaces, because the \n is replaced first and the lone \r after it.
	 */
	private String escape(String s) {
		if(s !=null){
			StringBuffer sb=new StringBuffer();
			for(int i=0;i<s.length();i++){
				char c=s.charAt(i);
				if(c == ','){
					sb.append(" ");		
				}else
				if(c == ';'){
					sb.append(" ");
				}else
				if(c == '\n'){
					sb.append(" ");
				}	
				else{			
					sb.append(c);
				}
			}
			s=sb.toString();
			s = s.replaceAll("\\r\\n|\\r|\\n", " ");
		}
		return s;
	}
	
	/**
	 * Collects the negative-amount lines and, if there are any, renders an HTML sheet showing each
	 * line's product name, either price and bonus details or a reason, a shipper id and the
	 * amount. With no such lines it returns an empty string. The customer comes from the last line
	 * of the whole order, not only from the negative ones.
	 */
	public String getExtraInfo(Order order){
		Vector lines = new Vector();
		String custID = null;
		Enumeration enumer = order.getOrderLines().elements();
		while (enumer.hasMoreElements()) {
			OrderLine ol = (OrderLine) enumer.nextElement();
			custID = ol.getCustID();
			if(ol.getAmount()<0){
				lines.addElement(ol);
			}
		}
		StringBuffer sb = new StringBuffer();
		Customer cust= (Customer) getSM().getKliendid().get(custID);
		Calendar cal = Calendar.getInstance();
		if(lines.size()>0){
			sb.append("<HTML><BODY>"+"<font face=\"arial\" size=\"5\">"+getSM().getProperties().getProperty("owncompanyname")+"</font><br>"+
			"<font face=\"arial\" size=\"2\">"+getSM().getProperties().getProperty("owncompanyaddr")+"<br><br>Reg.nr."+getSM().getProperties().getProperty("owncompanyregno")+"</font><br> ");
			sb.append(" <pre><font face=\"arial\" size=\"5\">Produkcijas noceno\ufffdanas pieras\ufffdjums</pre>");
			sb.append("  <pre><font face=\"arial\" size=\"2\">"+getSM().getStringR(R.string.date)+": "
					+getDateNiceString(cal)+" <font face=\"arial\" size=\"3\"> Agent: "
					+getSM().getProperties().getProperty("agentname")+"</pre>");
			sb.append("  <pre>   <font face\"arial\" size=\"4\">"+cust.getName()+"</pre>");
			sb.append(" <pre><font face=\"arial\" size=\"2\">Vai v\ufffdlas atgriezt vai nocenot sekojo\ufffdo produkciju: </pre> ");
			sb.append(" <pre><font face=\"arial\" size=\"2\">_________________________________________________________________________________________</pre> ");
			sb.append(" <pre><font face=\"arial\" size=\"3\" >" +
					getSM().getStringR(R.string.proddata) + "                             "+
					"&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp; "+
					getSM().getStringR(R.string.amounttxt1)+ "</pre>");
			sb.append(" <pre><font face=\"arial\" size=\"2\">________________________________________________________________________________________</pre> ");
			enumer = lines.elements();
			while (enumer.hasMoreElements()) {
				OrderLine ol = (OrderLine) enumer.nextElement();
				Product prod = getSM().getProduct(ol.getProduct());
				// Lines whose product is unknown are skipped.
				if(prod==null)continue;
				sb.append("<pre><font face=\"arial\" size=\"3\">"+prod.getName()+"</pre> ");
				// price info and bonus amount, separated by '|'
				String ymberhind = (String) ol.getExtras().get("6");
				System.out.println(" yh "+ymberhind);
				// A non-blank extra "6" must contain '|': text before the first '|' fills the
				// price line and text after it fills the bonus line, e.g. "1.20|2 pcs" gives 1.20
				// and 2 pcs. Without a '|', substring(0,-1) throws.
				if(ymberhind !=null && ymberhind.trim().length()>0){
					sb.append("  <pre><font face=\"arial\" size=\"3\"> P\ufffdrdo\ufffdanas cenu Informacija: "+ymberhind.substring(0,ymberhind.indexOf("|"))+"</pre>  ");
					sb.append("  <pre><font face=\"arial\" size=\"3\"> Bonusa produkcija un kompens\ufffdcijas produkcijas daudzums:</pre>");
					sb.append("  <pre><font face=\"arial\" size=\"4\">                                   "+ymberhind.substring(ymberhind.indexOf("|")+1, ymberhind.length())+"</pre>  ");
					teine=true;
				}else{
					// Without price details, extra "5" is shown; if that key is absent, the
					// concatenation prints null.
					sb.append("  <pre><font face=\"arial\" size=\"3\">Atgrie\ufffdanas vai noceno\ufffdanas iemesls: "+(String) ol.getExtras().get("5")+"</pre>  ");
					teine=false;
				}
				// Extra "8" goes in brackets, followed by the amount formatted by getNF(), which
				// is negative on every line collected here.
				sb.append(" <pre><font face=\"arial\" size=\"3\"> SHIPPER ID&nbsp; ["+ (String) ol.getExtras().get("8")+"] <font face=\"arial\" size=\"4\">                                                         "+getSM().getNF().format(ol.getAmount())+" "+prod.getUnit()+" </pre> ");
			}
			sb.append("<pre><font face=\"arial\" size=\"2\">_________________________________________________________________________________________</pre> ");
			sb.append("<pre><font face=\"arial\" size=\"3\">Apstiprin\ufffdjums</pre>  ");
			sb.append("<pre><font face=\"arial\" size=\"2\">Paraksts:_______________________</pre> ");
			sb.append("</BODY></HTML>");
		}	
		return sb.toString();
	}

	/**
	 * A null date means tomorrow, the current calendar moved forward one day; any other date is
	 * formatted as it is.
	 */
	private String getDateString(Date date) {
		Calendar cal = Calendar.getInstance();
		if(date == null){
			cal.add(Calendar.DAY_OF_YEAR, 1);
		}
		else{
			cal.setTime(date);
		}
		return getDateString(cal);
	}

	/**
	 * Keeps the lines whose product is known and, if there are any, returns a tab-separated
	 * plain-text request. It holds the agent name, the customer id, name and address, one row of
	 * id, name and amount per line, and places for date and signature. Otherwise it returns an
	 * empty string. The customer is taken from the order's last line.
	 */
	public String getReklMatInfo(Order order) {
		Vector lines = new Vector();
		String custID = null;
		Enumeration enumer = order.getOrderLines().elements();
		while (enumer.hasMoreElements()) {
			OrderLine ol = (OrderLine) enumer.nextElement();
			Product prod = getSM().getProduct(ol.getProduct());
			custID = ol.getCustID();
			if(prod != null){
				lines.addElement(ol);
			}
		}
		StringBuffer sb = new StringBuffer();
		Customer cust= (Customer) getSM().getKliendid().get(custID);
		if(lines.size()>0){
			sb.append("\n\nIesniegums pre\ufffdu izsnieg\ufffdanai\n\n\n");
			sb.append(getSM().getProperties().getProperty("agentname")+"\n");
		    sb.append("K\ufffdd\ufffdm vajadz\ufffdb\ufffdm (m\ufffdr\ufffdis, sa\ufffd\ufffdm\ufffdjas firmas nosaukums un pieg\ufffddes adrese)\n\n"+
		    "L\ufffddzu izsniegt prezent\ufffdcijas (rekl\ufffdmas) vajadz\ufffdb\ufffdm firmai\t\t\n"+cust.getID()+" "+cust.getName()+"  "+cust.getAddress()+"\n\n");
			sb.append("Kods \tNosaukums\t\t\t\tDaudzums\n\n");
			enumer = lines.elements();
			while (enumer.hasMoreElements()) {
				OrderLine ol = (OrderLine) enumer.nextElement();
				// The lookup is repeated; the filter above guarantees it finds a product.
				Product prod = getSM().getProduct(ol.getProduct());
				sb.append(prod.getID()+"\t"+prod.getName()+" \t\t"+ol.getAmount()+"\n\n");
			}
			sb.append("\nAtbild\ufffdg\ufffds personas v\ufffdrds, uzv\ufffdrds");
			sb.append("\n\nDatums "+ getDateNiceString(Calendar.getInstance()));
			sb.append("\n\n\n\nAtbild\ufffdg\ufffds personas v\ufffdrds, uzv\ufffdrds                                                       paraksts");
		}
		return sb.toString();
	}

	/**
	 * Returns an empty string for a null claim or when no claim line belongs to the order's first
	 * customer; otherwise returns an HTML sheet with each line's product, defect text and amount.
	 * The order must hold at least one customer, since get(0) is read directly.
	 */
	public String getReturnInfo(Order order, Defective pretension) {
		Vector lines = new Vector();
		// Reset before anything else, even when no sheet gets built.
		teine=false;
		String custID = null;
		StringBuffer sb = new StringBuffer();
		if(pretension!=null){
			Enumeration enumer = pretension.getLines().elements();
			while (enumer.hasMoreElements()) {
				DefectiveLine ol = (DefectiveLine) enumer.nextElement();
				custID = ol.getCustID();
				// Only lines of the order's first customer are kept.
				if(custID.equals((String)order.getCustomers().get(0)))lines.addElement(ol);
			}
			Customer cust= (Customer) getSM().getKliendid().get((String)order.getCustomers().get(0));
			Calendar cal = Calendar.getInstance();
			if(lines.size()>0){
			sb.append("<HTML><BODY>"+"<font face=\"arial\" size=\"5\">"+getSM().getProperties().getProperty("owncompanyname")+"</font><br>"+
			"<font face=\"arial\" size=\"2\">"+getSM().getProperties().getProperty("owncompanyaddr")+"<br><br>Reg.nr."+getSM().getProperties().getProperty("owncompanyregno")+"</font><br> ");
			sb.append(" <pre><font face=\"arial\" size=\"5\">Pretenzijas par preces kvalit\ufffdti, pieg\ufffddi</pre>");
			sb.append("  <pre><font face=\"arial\" size=\"2\">"+getSM().getStringR(R.string.date)+": "
					+getDateNiceString(cal)+" <font face=\"arial\" size=\"3\"> Agent: "
					+getSM().getProperties().getProperty("agentname")+"</pre>");
			sb.append("  <pre>   <font face\"arial\" size=\"4\">("+cust.getID()+")"+cust.getName()+"</pre>");
			sb.append(" <pre><font face=\"arial\" size=\"2\"> tika konstat\ufffdti \ufffd\ufffddi produkti sekojo\ufffdos daudzumos : </pre> ");
			sb.append(" <pre><font face=\"arial\" size=\"2\">_________________________________________________________________________________________</pre> ");
			sb.append(" <pre><font face=\"arial\" size=\"3\" >"+
					getSM().getStringR(R.string.proddata)+"                             "+
					"&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp; "+
					getSM().getStringR(R.string.amounttxt1)+ "</pre>");
			sb.append(" <pre><font face=\"arial\" size=\"2\">________________________________________________________________________________________</pre> ");
			enumer = lines.elements();
			while (enumer.hasMoreElements()) {
				DefectiveLine ol = (DefectiveLine) enumer.nextElement();
				Product prod = getSM().getProduct(ol.getProdID());
				// Claim lines with unknown products are left out.
				if(prod==null)continue;
				sb.append("<pre><font face=\"arial\" size=\"3\">"+prod.getName()+"</pre> ");
				sb.append("  <pre><font face=\"arial\" size=\"3\">Pretenzijas iemesls: "+ol.getDefectText()+"</pre>  ");
				sb.append(" <pre><font face=\"arial\" size=\"3\">  <font face=\"arial\" size=\"4\">                                                               "
						+ol.getAmount()+" "+prod.getUnit()+" </pre> ");
			}
			sb.append("<pre><font face=\"arial\" size=\"2\">_________________________________________________________________________________________</pre> ");
			sb.append("</BODY></HTML>");
			}
		}
		return sb.toString();
	}

	/**
	 * Formats day.month.year with day and month zero-padded to two digits; MONTH is zero-based, so
	 * month index 0 with day 5 gives 05.01. followed by the year.
	 */
	private String getDateNiceString(Calendar cal) {
		StringBuffer sb=new StringBuffer();
		String year = cal.get(Calendar.YEAR) + "";
		String month = cal.get(Calendar.MONTH)+1+"";
		String day = cal.get(Calendar.DAY_OF_MONTH)+"";
		if (day.length()==1)sb.append("0");
		sb.append(day);
		sb.append(".");
		if (month.length()==1)sb.append("0");
		sb.append(month);
		sb.append("."+year);
		return sb.toString();
	}

	/**
	 * Writes year, month and day with no separators, padding month and day to two digits; month
	 * index 8 with day 3 gives the year followed by 0903.
	 */
	private String getDateString(Calendar cal) {
		StringBuffer sb=new StringBuffer();
		sb.append(cal.get(Calendar.YEAR) +"");
		String month = cal.get(Calendar.MONTH)+1+"";
		if (month.length()==1)sb.append("0");
		sb.append(month);
		String day = cal.get(Calendar.DAY_OF_MONTH)+"";
		if (day.length()==1)sb.append("0");
		sb.append(day);
		return sb.toString();
	}

}
