/*
 * Builds a fixed-width text export and two HTML documents from orders held by the SalesModule
 * passed to the constructor. getExportData walks each customer key of an order, resolves it
 * through getSM().getKliendid(), and writes one record starting with 1 for the customer, one
 * starting with 2 per order line and one starting with 3 for the reference. getNum, getDisc and
 * getTarne format the fields of the type 2 records, and the record count is passed to
 * setExportCounter. getExtraInfo and getReturnInfo each return HTML or an empty string, and
 * getDateNiceString formats their date.
 */
package ee.velvonor.sm;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

/**
 * Export in DLPRIME text format
 * 
 * LINE:
 * 1 - customer data 
 * 2 - order lines
 * 3 - reference
 */


public class DLPrimeExport extends AbstractExport {
	


	public DLPrimeExport(SalesModule sm){
		super(sm);	

	}
	
	@Override
	public String getFileName(){
		
		
	   // The name is "EPH", the agent, a dot, then the 7th to 12th digits of the current
	   // millisecond clock as text (substring 6 to 12), and ".TXT", so two calls in the same
	   // millisecond give the same name.
	   return "EPH"+ getSM().getAgent()+"."+(""+System.currentTimeMillis()).substring(6,12)+".TXT";
		
	}
	
	/**
	 * Builds the export records for every customer of the order.
	 */
	@Override
	public String getExportData(Order order){
		// Counts type 2 records across all customers of the order, not per customer.
		int ordLines =0;
		NumberFormat nf = getSM().getNF();
		nf.setMaximumFractionDigits(3);
		StringBuffer sb=new StringBuffer();
		Iterator enumer=order.getCustomers().iterator();
		while (enumer.hasNext()) {	

		// Each element of order.getCustomers() is a key into the getKliendid() map, and the
		// Customer it maps to supplies all fields below.
		Customer cust= (Customer) getSM().getKliendid().get( enumer.next());
		
	   
		String name2="";
		String name =cust .getName();
		// A "|" splits the stored name into two 30-wide fields at its first occurrence, e.g.
		// "Alpha|Beta" gives "Alpha" and "Beta". Without a "|", the second field is empty.
		if(name.indexOf("|")>-1){
			name2=name.substring(name.indexOf("|")+1,name.length());
			name=name.substring(0,name.indexOf("|"));
			}
	
		String adress2="";
		String adress=cust.getAddress();
		// The address is split the same way into two 25-wide fields.
		if (adress.indexOf("|")>-1){
			adress2=adress.substring(adress.indexOf("|")+1,adress.length());
			adress=adress.substring(0, adress.indexOf("|"));
		}
		
		
		
		Calendar cal=Calendar.getInstance();
		Calendar cal2=Calendar.getInstance();
		cal2.add(Calendar.DATE, cust.getPaymTerm());
		if (cust.getShipDate()!=null)cal.setTime(cust.getShipDate());
		/*********** get order line ********************************/
		
		Order ord =order.getOrderForCustomer((String)cust.getID());	
		
		
	
		// The ID is left-padded with zeros to 7 characters, e.g. "42" becomes "0000042". IDs of 7
		// or more characters are used unchanged, which widens every record for that customer.
		String  era=(String)cust.getID();
		if(era.length()==1)era="000000"+era;
		if(era.length()==2)era="00000"+era;
		if(era.length()==3)era="0000"+era;
		if(era.length()==4)era="000"+era;
		if(era.length()==5)era="00"+era;
		if(era.length()==6)era="0"+era;
		
		// The type 1 record is "1", the padded ID, a "0", the two name parts, 10 blank-filled
		// columns, the two address parts, zip code and city, each at the width given to
		// Utils.ensureLen.
		sb.append("1"+era+"0"+Utils.ensureLen(name,30)+Utils.ensureLen(name2,30));
		sb.append(Utils.ensureLen(" ",10));
		sb.append(Utils.ensureLen(adress,25));
		sb.append(Utils.ensureLen(adress2,25));
		sb.append(Utils.ensureLen(cust.getZipcode(),9));
		sb.append(Utils.ensureLen(cust.getCity(),25));
		sb.append(System.getProperty("line.separator"));
		
	
		  
		// The type 2 record for each line is "2", the ID, 7 blanks, the ship date (6 wide), 8
		// blanks, the product code (14 wide), 6 blanks, the amount from getNum, 9 blanks and the
		// discount from getDisc.
		for(int x=0;x<ord.getOrderLines().size();x++){
			OrderLine oo=(OrderLine)ord.getOrderLines().elementAt(x);
			sb.append("2"+era+Utils.ensureLen(" ",7)+Utils.ensureLen(getTarne(cust),6)+ 
					Utils.ensureLen(" ",8)+	Utils.ensureLen(oo.getProduct(),14)  + 
					Utils.ensureLen(" ",6) + getNum(oo.getAmount())+ 
					Utils.ensureLen(" ",9)	+getDisc(oo.getDiscount()));
			sb.append(System.getProperty("line.separator"));
			ordLines++;
			
			}
	
		// A null or blank reference is replaced by the 6th to 12th digits of the millisecond clock
		// (substring 5 to 12), so the value is always 7 characters before the cut below.
		String ref=cust.getReferenceInfo();
		if (ref==null || ref.trim().length()==0)
		ref=(""+System.currentTimeMillis()).substring(5,12);
		
		// References longer than 7 characters are cut to their first 7, to match the 7-wide field
		// of the type 3 record.
		if (ref.length()>7)ref=ref.substring(0,7);
		

		
		System.out.println("ref'"+ref+"'");

		sb.append("3"+era+Utils.ensureLen(" ",7)+Utils.ensureLen(ref,7));
		sb.append(System.getProperty("line.separator"));

	}
		
		// The counter gets the total number of order lines written, not the number of customers.
		setExportCounter(ordLines);
		
		System.out.println(sb.toString());
		
		return sb.toString();
		
		
	}
	
	/**
	 * A discount of -1 gives an empty field. Otherwise the double's text is split at the dot, the
	 * integer part gets a leading zero if it is one digit, and only the first decimal digit
	 * follows with no dot. So 5.0 gives "050", 12.5 gives "125" and 12.75 gives "127", dropping
	 * further digits without rounding.
	 */
	public String getDisc(double disc){
		
		String ret="";
		if (disc!=-1){
			ret=""+disc;
			if ( ret.indexOf(".")!=-1){
				int kohta=ret.indexOf(".");
				String first =ret.substring(0,kohta);
				if (first.length()==1)first="0"+first;
				if (ret.substring(kohta,ret.length()).length()>0)ret=first+ret.substring(kohta+1,kohta+2);else ret=first+"0";
			}	
			
			
		}
		
		return ret;
	}
	
	public String getNum(double num){
		// movePointRight(3) turns the amount into thousandths, e.g. 1.2345 becomes 1234.5. The
		// text before the dot then goes through Integer.parseInt, which throws once the
		// thousandths exceed the int range.
		String sa=BigDecimal.valueOf(num).movePointRight(3).setScale(1, BigDecimal.ROUND_DOWN).toPlainString();
		// Only the integer part of num*1000 is kept, so thousandths are truncated, not rounded.
		// The result is zero-padded to 9 digits, e.g. 2.5 gives 2500.0 and then "000002500".
		// A negative amount keeps its minus sign in front of the zeros: -2 gives "-00002000".
		sa=""+ Integer.parseInt(sa.substring(0,sa.indexOf(".")));
		if (sa.length()==1)sa="00000000"+sa;
		if (sa.length()==2)sa="0000000"+sa;
		if (sa.length()==3)sa="000000"+sa;
		if (sa.length()==4)sa="00000"+sa;
		if (sa.length()==5)sa="0000"+sa;
		if (sa.length()==6)sa="000"+sa;
		if (sa.length()==7)sa="00"+sa;
		if (sa.length()==8)sa="0"+sa;
		// The padding above counts the minus sign as a digit, so "-2000" first becomes
		// "0000-2000", and this line moves the sign to the front. Results longer than 8 characters
		// get no padding.
		if (sa.indexOf("-")!=-1)sa="-"+sa.replace("-","");
		
		return sa;
	}
	
	/**
	 * Collects the order lines with a negative amount. The customer is taken from the last line of
	 * the whole order, whatever its amount.
	 */
	public String getExtraInfo(Order order){
		Vector lines=new Vector();
		String custID=null;
		Enumeration enumer=order.getOrderLines().elements();
		while (enumer.hasMoreElements()){
			
			OrderLine orderLine=(OrderLine)enumer.nextElement();
			custID=orderLine.getCustID();
			if (orderLine.getAmount()<0)lines.addElement(orderLine);
		}
		
		
		StringBuffer sb =new StringBuffer();
		Customer cust = (Customer)getSM().getKliendid().get(custID);
		Calendar cal=Calendar.getInstance();
		
		
		// With no negative lines the result is the empty string. Otherwise the header uses the
		// owncompanyname, owncompanyaddr, owncompanyregno and agentname properties, with today's
		// date from getDateNiceString.
		if (lines.size()>0){
			
			sb.append( "<HTML><BODY><font face=\"arial\" size=\"5\">"+getSM().getProperties().getProperty("owncompanyname")+"</font>"+
					"<br><font face=\"arial\" size=\"2\">"+getSM().getProperties().getProperty("owncompanyaddr")+"<br><br>"+
					"Reg.nr."+getSM().getProperties().getProperty("owncompanyregno")+"</font><br> ");
			sb.append(" <pre><font face=\"arial\" size=\"5\">M\ufffd\ufffddud kauba tagastamise taotlus</pre>");
			sb.append("  <pre><font face=\"arial\" size=\"2\">"+ getSM().getStringR(R.string.date)+ ": "+getDateNiceString( cal)+" <font face=\"arial\" size=\"3\"> Agent: "+getSM().getProperties().getProperty("agentname")+"</pre>");			
			sb.append("  <pre>   <font face\"arial\" size=\"4\">"+ cust.getID()+" "+cust.getName()+"</pre>");
			sb.append(" <pre><font face=\"arial\" size=\"2\">Soovib Tagastada toodangut allj\ufffdrgnevates kogustes: </pre> ");
			sb.append(" <pre><font face=\"arial\" size=\"2\">_________________________________________________________________________________________</pre> ");
			sb.append(" <pre><font face=\"arial\" size=\"3\" >"+ getSM().getStringR(R.string.proddata)+"                             &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp; "+getSM().getStringR(R.string.amounttxt1)+"</pre>");
			sb.append(" <pre><font face=\"arial\" size=\"2\">________________________________________________________________________________________</pre> ");
			enumer=lines.elements();
			while (enumer.hasMoreElements()){
				OrderLine orderLine=(OrderLine)enumer.nextElement();			
				Product prod =getSM().getProduct(orderLine.getProduct());
				// Lines whose product code getSM().getProduct cannot resolve are left out of the
				// document without notice.
				if (prod==null) continue;
				sb.append("<pre><font face=\"arial\" size=\"3\">"+prod.getID()+" "+prod.getName()+"</pre> ");
				// Each line shows the order line's extras under keys "5" and "8", and the amount
				// formatted with getSM().getNF().
				sb.append("  <pre><font face=\"arial\" size=\"3\">TAGASTAMISE P\ufffdHJUS: "+ (String) orderLine.getExtras().get("5")+"</pre>  ");				
				sb.append(" <pre><font face=\"arial\" size=\"3\"> SHIPPER ID&nbsp; ["+ (String) orderLine.getExtras().get("8")+"] <font face=\"arial\" size=\"4\">                                                         "+getSM().getNF().format(orderLine.getAmount()) +" "+prod.getUnit()+" </pre> ");							
				
			}
			sb.append("<pre><font face=\"arial\" size=\"2\">_________________________________________________________________________________________</pre> ");
			sb.append("<pre><font face=\"arial\" size=\"3\">KOOSK\ufffdLASTUS</pre>  ");			
			sb.append("<pre><font face=\"arial\" size=\"2\">Tootejuhi allkiri:__________________________                      M\ufffd\ufffdgijuhi allkiri:_______________________</pre> ");			
			sb.append("</BODY></HTML>");
			
			
			
		}
		
		
		return sb.toString();
	}
	
	
	
	
	/**
	 * A null Defective gives an empty string. Otherwise only the defective lines whose customer ID
	 * equals the first customer of the order are kept. The customer shown is that first one.
	 */
	public String getReturnInfo(Order order,Defective prete){

		Vector lines=new Vector();
		String custID=null;
		
		StringBuffer sb =new StringBuffer();
		
		if (prete !=null){
			Enumeration enumer=prete.getLines().elements();
			while (enumer.hasMoreElements()){
				DefectiveLine defLine=(DefectiveLine)enumer.nextElement();
				custID=defLine.getCustID();
				if (custID.equals((String)order.getCustomers().get(0)))lines.addElement(defLine);
			}
			
			
			
			Customer cust = (Customer)getSM().getKliendid().get((String)order.getCustomers().get(0));
			Calendar cal=Calendar.getInstance();
			
			
			// When no defective line matches, the result is again empty. Each listed line shows
			// the product name, its defect text and its raw amount with the product unit.
			if (lines.size()>0){
				
				sb.append( "<HTML><BODY><font face=\"arial\" size=\"5\">"+getSM().getProperties().getProperty("owncompanyname")+"</font>"+
						"<br><font face=\"arial\" size=\"2\">"+getSM().getProperties().getProperty("owncompanyaddr")+"<br><br>"+
						"Reg.nr."+getSM().getProperties().getProperty("owncompanyregno")+"</font><br> ");
				
				sb.append(" <pre><font face=\"arial\" size=\"5\">Pretensioon Kaupade tarne ja kvaliteedi kohta</pre>");
				sb.append("  <pre><font face=\"arial\" size=\"2\">"+ getSM().getStringR(R.string.date)+ ": "+getDateNiceString(cal)+" <font face=\"arial\" size=\"3\"> Agent: "+getSM().getProperties().getProperty("agentname")+"</pre>");			
				sb.append("  <pre>   <font face\"arial\" size=\"4\">"+ cust.getName()+"</pre>");
				sb.append(" <pre><font face=\"arial\" size=\"2\">Juures avastati pretensiooniga toodangut allj\ufffdrgnevates kogustes: </pre> ");
				sb.append(" <pre><font face=\"arial\" size=\"2\">_________________________________________________________________________________________</pre> ");
				sb.append(" <pre><font face=\"arial\" size=\"3\" >"+ getSM().getStringR(R.string.proddata)+"                             &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp; "+getSM().getStringR(R.string.amounttxt1)+"</pre>");
				sb.append(" <pre><font face=\"arial\" size=\"2\">________________________________________________________________________________________</pre> ");
				enumer=lines.elements();
				while (enumer.hasMoreElements()){
					DefectiveLine defLine=(DefectiveLine)enumer.nextElement();			
					Product prod =getSM().getProduct(defLine.getProdID());
					if (prod==null) continue;
					sb.append("<pre><font face=\"arial\" size=\"3\">"+prod.getName()+"</pre> ");
					sb.append("  <pre><font face=\"arial\" size=\"3\">Pretensiooni P\ufffdHJUS: "+ defLine.getDefectText()+"</pre>  ");				
					sb.append(" <pre><font face=\"arial\" size=\"3\">  <font face=\"arial\" size=\"4\">                                                               "+defLine.getAmount()+" "+prod.getUnit()+" </pre> ");							
					
				}
				sb.append("<pre><font face=\"arial\" size=\"2\">_________________________________________________________________________________________</pre> ");
				sb.append("</BODY></HTML>");
				
			}
			
		}
		
		
		return sb.toString();
	}
	
	

	/**
	 * Returns the customer's ship date (or today if none) as an export date string.
	 * 
	 * @param cust
	 * @return
	 */
	private String getTarne(Customer cust){
		// With no ship date the current date is used. The string comes from Utils.getDateAADDMMStr
		// with an offset of 0.
		Date shipDate=cust.getShipDate();
		Calendar cal=Calendar.getInstance();
		if (shipDate!=null)cal.setTime(shipDate);
	return Utils.getDateAADDMMStr(cal,0);
		}
	
		private String getDateNiceString(Calendar cal)
		{
		    StringBuffer sb=new StringBuffer();
		    String year=""+ cal.get(cal.YEAR);
		    // Calendar months start at 0, so 1 is added. For example, day 3 of month index 1 gives
		    // "03.02." followed by the year. The year is not padded.
		    String month=""+( cal.get(cal.MONTH)+1);
		    String day=(String.valueOf(cal.get(cal.DAY_OF_MONTH)));
		    if (  day.length()==1 )sb.append("0");
		    sb.append( day );
		    sb.append(".");
		    if (month.length()==1)sb.append( "0");
		    sb.append( month+"." +year);               
		return sb.toString(); 
		}
	
}
