/*
 * Builds text exports of a sales order: a fixed-width ORDERS message for one customer's order, an
 * HTML return request, an HTML defect claim and a plain-text discount summary. getExportData takes
 * the customer from the order's first line and derives the delivery date, shipping mode and
 * delivery address from the customer record. It then writes the header segments, one block per
 * exportable order line, and closing UNT and UNZ segments, whose count and reference must match
 * what was written. The private pad helpers turn numbers into zero-filled fixed-width fields, and
 * the date and time helpers feed both the file name and the message header. All data comes through
 * the SalesModule returned by getSM().
 */
package ee.velvonor.sm;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Order export as a fixed-width ORDERS message file.
 */

public class LogiaExport extends AbstractExport {

	public LogiaExport(SalesModule slsmod) {
		super(slsmod);

	}

	/**
	 * The name is owncompanycode + "SORD_" + yyyyMMdd + "." + HHmmssSSS at call time; a call at
	 * 09:05:07.042 ends with ".090507042". Date and time come from two separate
	 * Calendar.getInstance calls, so they are read at slightly different instants.
	 */
	public String getFileName() {
		return getSM().getProperties().getProperty("owncompanycode")
				+ "SORD_" + getDateNiceString(Calendar.getInstance()) + "."
				+ getTimeString(Calendar.getInstance());

	}

	public String getExportData(Order order) {
		// The fraction limit is set on the NumberFormat from getNF() before it formats the PCD
		// discount further down.
		NumberFormat nf = getSM().getNF();
		nf.setMaximumFractionDigits(3);
		String owncode=getSM().getProperties().getProperty("owncompanycode");
		int i = 0;
		int j = 0;
		StringBuffer sb = new StringBuffer();
	    OrderLine lin=(OrderLine)order.getOrderLines().elementAt(i);
	    String custID = lin.getCustID();
	    // This interchange reference is reused in UNB, BGM and UNZ, so all three carry the same
	    // value for one call.
	    String uniq=owncode+getSM().getAgent()+getSM().getNrSerial();
	    Customer cust=(Customer)getSM().getKliendid().get(custID);
	    Calendar cal=Calendar.getInstance();
	    Calendar cal2=Calendar.getInstance();
	    cal2.add(Calendar.DATE, cust.getPaymTerm());
	    // Outside pilot mode the delivery date is the next day, or Monday (+3) when today is
	    // Friday, and a ship date set on the customer replaces either. In pilot mode it stays
	    // today. The same date goes into the header DTM and into every line DTM.
	    if (!getSM().isPilot())
	    {
	    if (cal.get(Calendar.DAY_OF_WEEK) == Calendar.FRIDAY)
            cal.add(Calendar.DATE, 3);
        else
            cal.add(Calendar.DATE, 1);
        if (cust.getShipDate()!=null)
            cal.setTime(cust.getShipDate());
	    }
        // The comment, reference and shipping mode are each cut to 100 characters; only the
        // reference is written, as FTX CUR.
        String comm=cust.getComment();
	    if (comm!=null && comm.length()>100)
	    		comm=comm.substring(0, 100);
	    String reference=cust.getReferenceInfo();
	    if (reference!=null && reference.length()>100)
	    		reference=reference.substring(0, 100);
	    String shipmode=cust.getShipMode();
	    if (shipmode!=null && shipmode.length()>100)
	    	    shipmode=shipmode.substring(0, 100);
	    // An empty or missing mode becomes "1 " and a bare "1" is padded to two characters, which
	    // keeps the TDT field width. "xx" is kept as it is until the FTX Z01 choice below.
	    if (shipmode==null || shipmode.trim().length()==0)
	    		shipmode="1 ";
	    if (shipmode.equals("1"))
	    		shipmode="1 ";
	    
	    String ware = cust.getWare();
        if (ware != null && ware.trim().length()==0)
            ware="x";   
        int lineCount=1;
        	
        String tarneaddr="";
        String tarnelinn="";
        String tarneindeks="";
        String tarnecomment="";
        // A non-blank logistics string is split on "|" into tarneaddr, tarnelinn, tarneindeks and
        // tarnecomment, in that order. With more than four tokens the loop starts another group,
        // so the last group's values win and any field it lacks keeps its earlier value.
        if (cust.getLogistics()!=null  && cust.getLogistics().trim().length()>0)
        {
               String tarne=cust.getLogistics();
               StringTokenizer st=new StringTokenizer(tarne, "|");
               while (st.hasMoreTokens()) {
                	tarneaddr=st.nextToken();
                	if (st.hasMoreTokens())
                		tarnelinn=st.nextToken();
                	if (st.hasMoreTokens())
                		tarneindeks=st.nextToken();
                	if (st.hasMoreTokens())
                		tarnecomment=st.nextToken();
                }
            }
        else
        {
        	// tarneaddr is still empty here. The customer address is split on commas: the second
        	// token goes to tarneindeks and the third to tarnelinn, the reverse of the pipe order
        	// above. An address starting with "viia", in any case, loses its first six characters.
        	if  (tarneaddr.equals(""))
        	{ //jätame maha viia prefiksi
        			tarneaddr=cust.getAddress();
    				if (tarneaddr.toLowerCase().startsWith("viia"))
    						tarneaddr=tarneaddr.substring(6);
                    StringTokenizer st=new StringTokenizer(tarneaddr, ",");
                    while (st.hasMoreTokens()) {
                    	tarneaddr=st.nextToken();
                    	if (st.hasMoreTokens())
                    		tarneindeks=st.nextToken().trim();
                    	if (st.hasMoreTokens())
                    		tarnelinn=st.nextToken().trim();
                    	if (st.hasMoreTokens())
                    		tarnecomment=st.nextToken();
                    }
                }
            }
        // Values are cut to the CN field widths: 35 for address and city, 9 for tarneindeks.
        // Trimming after the cut can leave them shorter.
        if (tarneaddr.length()>35)
            tarneaddr=tarneaddr.substring(0, 35).trim();
        if (tarnelinn.length()>35)
            tarnelinn=tarnelinn.substring(0, 35).trim();
        if (tarneindeks.length()>9)
            tarneindeks=tarneindeks.substring(0, 9).trim();

	    
	    // Lines are sorted against the product list before output, so row numbers follow the
	    // sorted order, not the entry order.
	    Vector<OrderLine> ord=Utils.sortProds(order.getOrderLines(),getSM().getTooted());
	    // linsep ends every segment. The UNB header takes yyMMdd (characters 2 to 8 of yyyyMMdd)
	    // and HHmm (the first four of HHmmssSSS) from fresh Calendar instances, not from the
	    // delivery date cal.
	    String linsep=System.getProperty("line.separator");
//	  header segments
	    sb.append(Utils.ensureLen("UNB_#",31)+Utils.ensureLen(owncode, 53)+Utils.ensureLen(cust.getPartnerID(),53)+Utils.ensureLen(getDateNiceString(Calendar.getInstance()).substring(2, 8),8)+Utils.ensureLen(getTimeString(Calendar.getInstance()).substring(0, 4),6)+Utils.ensureLen(uniq, 14)+"                                                                       "+linsep);
          lineCount++;//lineCount loeb kirjutatud segmente, et UNT segmendis anda õige arv
          sb.append("UNH_#                                1ORDERS1  911UNFI0030"+linsep);
          lineCount++;
        sb.append("BGM_#                   105                                         "+uniq+linsep);
          lineCount++;
        sb.append("DTM_#                   2  "+getDateNiceString(cal)+"                           102"+linsep);
          lineCount++;
        // FTX CUR is written only for a non-null reference; an empty string still produces the
        // segment. Every optional segment also bumps lineCount, which keeps UNT consistent.
        if (reference!=null)
        {
        	
        	sb.append("FTX_#                   CUR            "+reference+linsep);
            lineCount++;
        }    
        sb.append("FTX_#                   OSI            LAVAKORKEUS MAX 160 VM"+linsep);
          lineCount++;

        // Mode "xx" selects flag P in FTX Z01 and any other mode selects T. Afterwards "xx" is
        // replaced by "1 " before TDT is written.
        if (shipmode.equals("xx"))
        	sb.append("FTX_#                   Z01            P"+linsep);
        else
        	sb.append("FTX_#                   Z01            T"+linsep);
          lineCount++;
        // tarnecomment stays empty unless a fourth token was found, so FTX DEL appears only then.
        if (tarnecomment.length()>0)
        {
        	sb.append("FTX_#                   DEL            "+tarnecomment+linsep);
            lineCount++;
        }

        sb.append("RFF_1#                  PQ"+linsep);
          lineCount++;

        sb.append("NAD_2#                  BY "+Utils.ensureLen(cust.getPartnerID()+"", 17)+"100"+linsep);
          lineCount++;
	    sb.append("NAD_2#                  SE "+Utils.ensureLen(cust.getPartnerID()+"", 17)+"100"+linsep);
          lineCount++;
          // The CN address uses fixed widths: 281 blank columns, the address in 35, 70 blank, the
          // city in 35, nine spaces, then tarneindeks unpadded at the end.
          String lisadr=Utils.ensureLen(" ",281)+Utils.ensureLen(tarneaddr,35)+Utils.ensureLen(" ",70)+Utils.ensureLen(tarnelinn, 35)+"         "+tarneindeks;
	    sb.append("NAD_2#                  CN "+Utils.ensureLen(cust.getPartnerID()+"", 20)+"91"+lisadr+linsep);
          lineCount++;
          String paymcode="";
          // A payment term of -2 is the only value that fills the PAT code; any other term leaves
          // it empty.
          if (cust.getPaymTerm()==-2)
        	  paymcode=" 102";
	    sb.append("CUX_7#                  2"+linsep);
          lineCount++;
	    sb.append("PAT_8#                  1 "+paymcode+linsep);
          lineCount++;
          if (shipmode.equals("xx"))
        	  shipmode="1 ";
          // The carrier label is sixteen characters either way; mode "25" selects the alternative
          // label.
          String carrier="Sopimuskuljetus ";
          if (shipmode.equals("25"))
        	  carrier="Noudo           ";
	    sb.append("TDT_9#                  20                  "+shipmode+" "+carrier+linsep);
          lineCount++;
	    sb.append("TOD_11#                 3     1        Myym\ufffdl\ufffdtoimitus"+linsep);
          lineCount++;
	    sb.append("UNS1_#                  D"+linsep);
          lineCount++;

	    for (i = 0; i < ord.size(); i++) {
	        OrderLine line = ord.elementAt(i);
	        Product prod=getSM().getProduct(line.getProduct());
            // The matrix discount applies unless the line sets a value of 0 or more. A line value
            // of -2 or 100 forces the discount to 100.
            double disc=getSM().getDiscountFromMatrix(prod, cust);
            if (line.getDiscount()>-1)              
                disc=line.getDiscount();
            double discount=disc;
            if (line.getDiscount()==-2)
                discount=100;
            if (line.getDiscount()==100 )
                discount=100;
	        // The price starts as the line price and is replaced by the matrix price when that
	        // price is above 0 and the amount is positive. Any discount above 0 then recomputes it
	        // from the product list price: a list price of 10.00 with 15 gives 8.50.
	        double price=line.getPrice();
	        double fixpr=getSM().getFixPrice(cust, prod);
            double matpr=getSM().getPriceFromMatrix(prod, cust);
	        
            if (fixpr>0 && line.getAmount()<0)
	        		price=fixpr;
	        System.out.println("matrpr"+matpr+" "+discount);
	        if (matpr >0 && line.getAmount()>0)
	        		price=matpr;
	        if (discount>0)
	        {
	        price=prod.getPrice()*(100-discount)/100;
	        }
	        // The first occurrence of the product ID is removed from the filtered name so that IMD
	        // does not repeat it.
	        String prodname=Utils.filter(prod.getName());
	        if (prodname.indexOf(prod.getID())>-1)
	        		prodname=prodname.substring(0, prodname.indexOf(prod.getID()))+prodname.substring(prodname.indexOf(prod.getID())+prod.getID().length());
	        		
	        // The price becomes whole hundredths, so 8.50 gives 850, which getPrice prints as
	        // "00000000000000850".
	        price=Math.round(price*100);
	        // Only lines with a positive amount, outside the extra-send package case, are written.
	        // Each writes ten fixed segments, plus PCD and FTX TESTER when their conditions hold,
	        // and every segment is counted in lineCount. Negative lines appear instead in the
	        // getExtraInfo document.
	        if (prod!=null)
	            if (!(prod.isExtraSend() && prod.isPackage()))
	                if (line.getAmount()>0)
	            {
	                sb.append("LIN_25#                 "+getRowNum(i)+"   "+Utils.ensureLen(line.getProduct(), 35)+"SA"+linsep);
	                  lineCount++;
	                sb.append("IMD_25#                 F  8  -            "+Utils.ensureLen(prodname, 35)+linsep);
	                  lineCount++;
	                // Both QTY segments carry the same amount in thousandths, padded to 17 digits
	                // by getAmount.
	                sb.append("QTY_25#                 21 "+getAmount(line.getAmount())+linsep);
	                  lineCount++;
	                sb.append("QTY_25#                 113"+getAmount(line.getAmount())+linsep);
	                  lineCount++;
	                sb.append("DTM_25#                 2  "+getDateNiceString(cal)+"                           102"+linsep);
	                  lineCount++;
	                sb.append("TAX_25,31#              7  VAT"+linsep);
	                  lineCount++;
	                sb.append("PRI_25,26#              CON"+getPrice((int)price+"")+"PE"+linsep);
	                  lineCount++;
	                sb.append("ALC_25,36#              A"+linsep);
	                  lineCount++;
	                // getDis pads the NumberFormat text to ten characters, counting whatever
	                // separators getNF's settings produce.
	                if (discount>100){
	        	        sb.append("PCD_25,36,38#           12 "+getDis(nf.format(discount))+"4  "+linsep);
	        	        lineCount++;
	                }
	                // A line discount of -2 also forced a discount of 100 above, so these lines
	                // print a zero price together with this TESTER note.
	                if (line.getDiscount()==-2){
	        	        sb.append("FTX_25#                 OSI            TESTER"+linsep);
		                  lineCount++;
	                }

	                sb.append("SCC_25,46#              4  SP"+linsep);
	          	  lineCount++;
	                sb.append("UNS2_#                  S"+linsep);
	          	  lineCount++;
	            }
	    }
	    // lineCount starts at 1 and grows once for each segment appended before this one, UNB
	    // included. With N such segments the field therefore shows N+1, padded to eight digits by
	    // getLin.
	    sb.append("UNT_#                   "+getLin(lineCount)+"             1"+linsep);
	    sb.append("UNZ_#                   00000001"+Utils.ensureLen(uniq, 14));
	    setExportCounter(j);
	    System.out.println(sb.toString());
		return sb.toString();
	}
	/**
	 * Appends "00" to the index and left-pads with zeros to eight characters: 0 gives "00000000"
	 * and 12 gives "00001200". From index 1000000 on, the result is longer than eight characters.
	 */
	private String getRowNum(int i)
	{
	     String res = (i) + "00";
	     if (res.length() == 3)
	         res="00000"+res;
	     if (res.length() == 4)
            res="0000"+res;
	     if (res.length() == 5)
            res="000"+res;
	     if (res.length() == 6)
            res="00"+res;
	     if (res.length() == 7)
            res="0"+res;
        return res;
	}
	/**
	 * Plain-text summary over every customer of the module's current order. For each customer it
	 * lists that customer's own lines with a positive amount, printing the name and column header
	 * once before the first such line. Three blank lines follow each customer, even when no line
	 * qualifies.
	 */
	public String getDiscountLines() {

		Customer cu;
	
		StringBuffer sb2=new StringBuffer();
		ArrayList custs= getSM().getOrder().  getCustomers();
		 
		Iterator iterator = custs.
	     iterator();
		 
		while(iterator.hasNext()){
			String cus = (String) iterator.next();
		Order clorder=getSM().getOrder().getOrderForCustomer(cus);
		Vector order=clorder.getOrderLines();
        
		Enumeration enumer= order.elements();
		OrderLine line = null;
		boolean first=true;
		while (enumer.hasMoreElements()){
			  line=(OrderLine)enumer.nextElement();
		if (line.getAmount()>0){
		  cu=(Customer)  getSM().getKliendid().get(line.getCustID());
	     if (first)
		   sb2.append(cu.getID()+" "+Utils.cleanLitLatEst(cu.getName())+":\n\n");
	     if (first){
	      sb2.append(getSM().getStringR(R.string.prodcode)+"\t "+getSM().getStringR(R.string.amounttxt1)+" \t\t"+getSM().getStringR(R.string.description)+"\n\n");
	     }
	     first=false;
	      // Each line shows product code, amount and unit, a blank underline, and then the cleaned
	      // product name without its first character.
	      sb2.append("("+line.getProduct()+")        <<"+line.getAmount()+" "+getSM().getProduct(line.getProduct()).getUnit()+">>   ___________________       ");
	     sb2.append(Utils.cleanLitLatEst(getSM().getProduct(line.getProduct()).getName()).substring(1));
	     // A positive line discount adds the percentage and the reduced list price: 20.00 at 10
	     // gives 20.00*90/100 = 18.00 before formatting.
	     if (line.getDiscount()>0)
	     {
	         sb2.append(" "+getSM().getStringR(R.string.discinfo)+" ");
		    sb2.append(getSM().getNF().format(line.getDiscount())+"% "+getSM().getNF().format(getSM().getProduct(line.getProduct()).getPrice()*(100-line.getDiscount())/100)+"EUR\n\n");
	     } else
	     {
		    sb2.append("\n\n");
	     }
	    sb2.append("");
	  }

	     }
		sb2.append("\n");
		sb2.append("\n");
		sb2.append("\n");
		}
		  return sb2.toString();
	}

	/**
	 * HTML return request built only from lines with a negative amount; it returns an empty string
	 * when there are none. The customer is taken from the last line of the order. Each line shows
	 * the extras stored under keys "5" and "8" next to its formatted amount, and lines whose
	 * product is not found are skipped.
	 */
	public String getExtraInfo(Order order) {
		Customer cust;
		Vector lines=new Vector();
		String custID=null;
	    Enumeration enumer=order.getOrderLines().elements();
	    OrderLine ol;
	    while (enumer.hasMoreElements()){
	    		ol=(OrderLine)enumer.nextElement();
	    		custID=ol.getCustID();
	    		if(ol.getAmount()<0)
	    				lines.addElement(ol);
	    	}
	    	StringBuffer sb=new StringBuffer();
	    cust=(Customer)getSM().getKliendid().get(custID);
	    Calendar cal=Calendar.getInstance();
	    if (lines.size()>0){
	    	
	    	sb.append("<HTML><BODY><font face=\"arial\" size=\"5\">"+getSM().getProperties().getProperty("owncompanyname")+"");
	    	sb.append("</font><br><font face=\"arial\" size=\"2\">"+getSM().getProperties().getProperty("owncompanyaddr")+"<br><br>Reg.nr."+getSM().getProperties().getProperty("owncompanyregno")+"");
	    	sb.append("</font><br> ");
	    	sb.append(" <pre><font face=\"arial\" size=\"5\">M\ufffd\ufffddud kauba tagastamise taotlus");
	    	sb.append("</pre>");
	    	sb.append("  <pre><font face=\"arial\" size=\"2\">"+ getSM().getStringR(R.string.date)+": "+getDateNiceString(cal)+" <font face=\"arial\" size=\"3\"> Agent: "	+getSM().getProperties().getProperty("agentname") +"");
	    	sb.append("</pre>");
	    	sb.append("  <pre>   <font face\"arial\" size=\"4\">" + cust.getID()+" "+cust.getName()+"</pre>");
	    	sb.append(" <pre><font face=\"arial\" size=\"2\">Soovib Tagastada toodangut allj\ufffdrgnevates kogustes: ");
	    	sb.append("</pre> ");
	    	sb.append(" <pre><font face=\"arial\" size=\"2\">_________________________________________________________________________________________");
	    	sb.append("</pre> ");
	    	sb.append(" <pre><font face=\"arial\" size=\"3\" >"+getSM().getStringR(R.string.proddata)+"                             &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp; ");
	    	sb.append(getSM().getStringR(R.string.amounttxt1)+"</pre>");
	    	sb.append(" <pre><font face=\"arial\" size=\"2\">________________________________________________________________________________________");
	    	sb.append("</pre> ");
	    	Product prod;
	    	enumer=lines.elements();
	    	while (enumer.hasMoreElements()){
	    		ol=(OrderLine)enumer.nextElement();
	    		prod=getSM().getProduct(ol.getProduct());
	    		if (prod==null) continue;
	    		sb.append("<pre><font face=\"arial\" size=\"3\">"+prod.getID()+" "+prod.getName()+"");
	    		sb.append("</pre> ");
	    		sb.append("  <pre><font face=\"arial\" size=\"3\">TAGASTAMISE P\ufffdHJUS: "+(String)ol.getExtras().get("5"));
	    		sb.append("</pre>  ");
	    		sb.append(" <pre><font face=\"arial\" size=\"3\"> SHIPPER ID&nbsp; ["+(String)ol.getExtras().get("8")+"] <font face=\"arial\" size=\"4\">                                                         "+getSM().getNF().format(ol	.getAmount())+" "+prod.getUnit()+" ");
	    		sb.append("</pre> ");
	    	}
	    	sb.append("<pre><font face=\"arial\" size=\"2\">_________________________________________________________________________________________");
	    	sb.append("</pre> ");
	    	sb.append("<pre><font face=\"arial\" size=\"3\">KOOSK\ufffdLASTUS");
	    	sb.append("</pre>  ");
	    	sb.append("<pre><font face=\"arial\" size=\"2\">Tootejuhi allkiri:__________________________                      M\ufffd\ufffdgijuhi allkiri:_______________________");
	    	sb.append("</pre> ");
	    	sb.append("</BODY></HTML>");
	    	
	    }
			return sb.toString();
	}
	
	/**
	 * HTML claim listing the defect lines whose customer id matches the order's first customer. It
	 * returns an empty string if pretension is null or no line matches. custID.equals needs every
	 * defect line to carry a customer id.
	 */
	public String getReturnInfo(Order order, Defective pretension) {
		Customer cust;
		Vector lines=new Vector();
		String custID=null;
		StringBuffer sb=new StringBuffer();
		if (pretension!=null){
	    Enumeration enumer=pretension.getLines().elements();
	    DefectiveLine ol;
	    while (enumer.hasMoreElements()){
	    		ol=(DefectiveLine)enumer.nextElement();
	    		custID=ol.getCustID();
	    		if (custID.equals((String) order.getCustomers().get(0)))
	    				lines.addElement(ol);
	    	}
	    cust=(Customer)getSM().getKliendid().get((String) order.getCustomers().get(0));
	    Calendar cal=Calendar.getInstance();
	    if (lines.size()>0){
	    	sb.append("<HTML><BODY><font face=\"arial\" size=\"5\">"+getSM().getProperties().getProperty("owncompanyname")+"");
	    	sb.append("</font><br><font face=\"arial\" size=\"2\">"+getSM().getProperties().getProperty("owncompanyaddr")+"<br><br>Reg.nr."+getSM().getProperties().getProperty("owncompanyregno")+"");
	    	sb.append("</font><br> ");
	    	sb.append(" <pre><font face=\"arial\" size=\"5\">Pretensioon Kaupade tarne ja kvaliteedi kohta");
	    	sb.append("</pre>");
	    	sb.append("  <pre><font face=\"arial\" size=\"2\">"+ getSM().getStringR(R.string.date)+": "+getDateNiceString(cal)+" <font face=\"arial\" size=\"3\"> Agent: "	+getSM().getProperties().getProperty("agentname") +"");
	    	sb.append("</pre>");
	    	sb.append("  <pre>   <font face\"arial\" size=\"4\">" + cust.getName()+"</pre>");
	    	sb.append(" <pre><font face=\"arial\" size=\"2\">Juures avastati pretensiooniga toodangut allj\ufffdrgnevates kogustes: ");
	    	sb.append("</pre> ");
	    	sb.append(" <pre><font face=\"arial\" size=\"2\">_________________________________________________________________________________________");
	    	sb.append("</pre> ");
	    	sb.append(" <pre><font face=\"arial\" size=\"3\" >"+getSM().getStringR(R.string.proddata)+"                             &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp; ");
	    	sb.append(getSM().getStringR(R.string.amounttxt1)+"</pre>");
	    	sb.append(" <pre><font face=\"arial\" size=\"2\">________________________________________________________________________________________");
	    	sb.append("</pre> ");
	    	Product prod;
	    	enumer=lines.elements();
	    	while (enumer.hasMoreElements()){
	    		ol=(DefectiveLine)enumer.nextElement();
	    		prod=getSM().getProduct(ol.getProdID());
	    		if (prod==null) continue;
	    		sb.append("<pre><font face=\"arial\" size=\"3\">"+prod.getName()+"");
	    		sb.append("</pre> ");
	    		sb.append("  <pre><font face=\"arial\" size=\"3\">Pretensiooni P\ufffdHJUS: "+ol.getDefectText());
	    		sb.append("</pre>  ");
	    		sb.append(" <pre><font face=\"arial\" size=\"3\">  <font face=\"arial\" size=\"4\">                                                               "+ol.getAmount()+" "+prod.getUnit()+" ");
	    		sb.append("</pre> ");
	    	}
	    	sb.append("<pre><font face=\"arial\" size=\"2\">_________________________________________________________________________________________");
	    	sb.append("</pre> ");
	    	sb.append("</BODY></HTML>");
	    	
	    }
		}
			return sb.toString();
	}

	/**
	 * Shifts the amount three decimal places and truncates toward zero with intValue, then
	 * left-pads to 17 characters. 2.5 gives 2500, printed as "00000000000002500", and 1.2345 gives
	 * 1234. Results of 17 or more characters are returned unchanged.
	 */
	private String getAmount(double amount){
		String res=BigDecimal.valueOf(amount).movePointRight(3).intValue()+"";
		if (res.length()==1)
	    		res="0000000000000000"+res;
	    if (res.length()==2)
	            res="000000000000000"+res;
	    if (res.length()==3)
	            res="00000000000000"+res;
	    if (res.length()==4)
	            res="0000000000000"+res;
	    if (res.length()==5)
            res="000000000000"+res;
	    if (res.length()==6)
            res="00000000000"+res;
	    if (res.length()==7)
            res="0000000000"+res;
	    if (res.length()==8)
            res="000000000"+res;
	    if (res.length()==9)
            res="00000000"+res;
	    if (res.length()==10)
            res="0000000"+res;
	    if (res.length()==11)
            res="000000"+res;
	    if (res.length()==12)
            res="00000"+res;
	    if (res.length()==13)
            res="0000"+res;
	    if (res.length()==14)
            res="000"+res;
	    if (res.length()==15)
            res="00"+res;
	    if (res.length()==16)
            res="0"+res;
	    return res;
}
	/**
	 * Left-pads the digit string with zeros to 17 characters. An empty string, or one of 17 or
	 * more characters, is returned unchanged.
	 */
	private String getPrice(String amount){
		String res=amount;
	    if (res.length()==1)
    		res="0000000000000000"+res;
	    if (res.length()==2)
	            res="000000000000000"+res;
	    if (res.length()==3)
	            res="00000000000000"+res;
	    if (res.length()==4)
	            res="0000000000000"+res;
	    if (res.length()==5)
            res="000000000000"+res;
	    if (res.length()==6)
            res="00000000000"+res;
	    if (res.length()==7)
            res="0000000000"+res;
	    if (res.length()==8)
            res="000000000"+res;
	    if (res.length()==9)
            res="00000000"+res;
	    if (res.length()==10)
            res="0000000"+res;
	    if (res.length()==11)
            res="000000"+res;
	    if (res.length()==12)
            res="00000"+res;
	    if (res.length()==13)
            res="0000"+res;
	    if (res.length()==14)
            res="000"+res;
	    if (res.length()==15)
            res="00"+res;
	    if (res.length()==16)
            res="0"+res;
	    return res;
}
	/**
	 * Left-pads the count to eight digits, so 25 gives "00000025".
	 */
	private String getLin(int lines){
		String res=lines+"";
		if (res.length()==1)
	    		res="0000000"+res;
	    if (res.length()==2)
	            res="000000"+res;
	    if (res.length()==3)
	            res="00000"+res;
	    if (res.length()==4)
	            res="0000"+res;
	    if (res.length()==5)
            res="000"+res;
	    if (res.length()==6)
            res="00"+res;
	    if (res.length()==7)
            res="0"+res;
	    return res;
}
	/**
	 * Left-pads the text with zeros to ten characters, counting any separator or minus sign the
	 * formatter produced.
	 */
	private String getDis(String amount){
		String res=amount;
	    	if (res.length()==1)
	    		res="000000000"+res;
	    	if (res.length()==2)
	    		res="00000000"+res;
	    	if (res.length()==3)
	    		res="0000000"+res;
	    	if (res.length()==4)
	    		res="000000"+res;
	    	if (res.length()==5)
	    		res="00000"+res;
	    	if (res.length()==6)
	    		res="0000"+res;
	    	if (res.length()==7)
	    		res="000"+res;
	    	if (res.length()==8)
	    		res="00"+res;
	    	if (res.length()==9)
	    		res="0"+res;
	    	return res;
	}

	/**
	 * Builds HHmmssSSS, nine digits, from the 24-hour clock: 9:05:07 and 42 ms give "090507042".
	 * Milliseconds get two leading zeros for one digit and one leading zero for two.
	 */
	private String getTimeString(Calendar cal) {

		StringBuffer sb = new StringBuffer();
		String hour = cal.get(Calendar.HOUR_OF_DAY) + "";
		String minute = cal.get(Calendar.MINUTE) + "";
		String sec = cal.get(Calendar.SECOND) + "";
		String msec = cal.get(Calendar.MILLISECOND) + "";
		if (hour.length() == 1)
			hour = "0" + hour;
		sb.append(hour);
		if (minute.length() == 1)
			sb.append("0");
		sb.append(minute);
		if (sec.length() == 1)
			sb.append("0");
		sb.append(sec);
		if (msec.length() == 1)
			sb.append("00");
		else if (msec.length() == 2)
			sb.append("0");
		sb.append(msec);

		return sb.toString();
	}

	/**
	 * Builds yyyyMMdd. Calendar.MONTH is zero-based, hence the +1, and month and day get a leading
	 * zero below ten. The result has eight characters for four-digit years, which the header's
	 * substring(2, 8) depends on.
	 */
	private String getDateNiceString(Calendar cal) {
		StringBuffer sb = new StringBuffer();
		String year = cal.get(Calendar.YEAR) + "";
		String month = (cal.get(Calendar.MONTH) + 1) + "";
		String day = cal.get(Calendar.DATE) + "";
		sb.append(year);
		if (month.length() == 1)
			sb.append("0");
		sb.append(month);
		if (day.length() == 1)
			sb.append("0");
		sb.append(day);
		return sb.toString();
	}
}
