/*
 * Builds an order's export output: a file name, an XML order document, and an HTML return or
 * revaluation form for the order's negative-amount lines. The constructor fixes a per-instance
 * suffix, which both the file name and the document number reuse, so the two match for one
 * instance. getFileName and getExportData each work out, in the same way, a flag that picks one of
 * two XML layouts. getExportData finds the customer from the order lines and writes the header,
 * parties, document info, items and remarks in that order. All of these read their settings from
 * the SalesModule through getConc(), and text values pass through escape.
 */
package ee.velvonor.sm;

import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Implements AbstractExport's file-name and export-data methods for one SalesModule, passed both
 * to the superclass and kept here.
 */
public class XMLExport extends AbstractExport
{
    private SalesModule conc = null;
    private String timeSuffix = null;

    public XMLExport(SalesModule conc)
    {
    	super(conc);
        this.conc = conc;
        // The suffix is the current epoch milliseconds with the first five digits dropped, e.g.
        // "1234567890123" becomes "67890123"; it is computed once, so each call on the same
        // instance reuses it.
        timeSuffix = String.valueOf(Calendar.getInstance().getTime().getTime());
        timeSuffix = timeSuffix.substring(5);
    }

    public SalesModule getConc()
    {
        return conc;
    }

    public void setConc(SalesModule conc)
    {
        this.conc = conc;
    }


    @Override
    public String getFileName()
    {
        // The export layout flag is set when the module email contains either of two marker
        // substrings, or when the aws.send property equals the shown literal; getExportData
        // repeats the same test.
        String ownpartycode = getConc().getProperties().getProperty("ownpartycode");
        boolean smarten = false;
        if (getConc().getEmail().indexOf("@smarten")!=-1) {
        	smarten = true;
        }
        if ("royal".equals(getConc().getProperties().getProperty("aws.send"))) {
        	smarten = true;
        }
        if (getConc().getEmail().indexOf("@mobilejava")!=-1) {
        	smarten = true;
        }
        // A present party code gets a trailing hyphen here, so "P1" becomes "P1-". An absent one
        // becomes empty.
        if (ownpartycode == null) {
        	ownpartycode = "";
        } else {
        	ownpartycode = ownpartycode + "-";
        }
        if ( smarten ) {
        	// With party code "P1-", agent "a" and suffix "67890123", the flagged name is
        	// date_time_P1-_a_67890123.xml and the other is P1-a-67890123.xml; with no party code
        	// the flagged name has two adjacent underscores.
        	return Utils.getYYYYMMDDString(Calendar.getInstance())+"_"+Utils.getTimeStringC(Calendar.getInstance())+"_"+ownpartycode+"_"+escape(getConc().getAgent())+"_"+timeSuffix + ".xml";
        } else     	
        	return ownpartycode+escape(getConc().getAgent())+"-"+timeSuffix + ".xml";
    }

    @Override
    public String getExportData(Order order)
    {
        String ls = System.getProperty("line.separator");
        String fixagent = getConc().getProperties().getProperty("fixagentcode");
        boolean smarten = false;
        if (getConc().getEmail().indexOf("@smarten")!=-1) {
        	smarten = true;
        }
        if ("royal".equals(getConc().getProperties().getProperty("aws.send"))) {
        	smarten = true;
        }
        if (getConc().getEmail().indexOf("@mobilejava")!=-1) {
        	smarten = true;
        }
        String custID = null;
    	Date shipDate = null;
    	String ladu = null;

        int i;
        // custID ends as the last line's customer, so all lines are taken to belong to one
        // customer; shipDate keeps the first non-null line date.
        for (i = 0; i < order.getOrderLines().size(); i++)
        {
            OrderLine line = (OrderLine)order.getOrderLines().elementAt(i);
            custID = line.getCustID();
            if (shipDate==null) {
            	shipDate = line.getShipdate();
            }
            // The agentstock property, when set, takes priority over each line's dealer id.
            String code = getConc().getProperties().getProperty("agentstock");
            if (code!=null) {
   	 			ladu = code;
   	 		} else if (line.getDealer()!=null) {
   	 			ladu = line.getDealer().getId();
   	 		}
        }
        
        String ownpartycode = getConc().getProperties().getProperty("ownpartycode");
        if (ownpartycode == null) {
        	ownpartycode = "";
        }
        
        String partnerID = getConc().getEmail();
        String key = getConc().getKeyEmail();
        // The customer must exist in the module's customer table under the last line's id, since
        // its ship date, reference, ship mode and comment are read below without a null check.
        Customer cust = (Customer)getConc().getKliendid().get(custID);
        Calendar cal = Calendar.getInstance();
        // The requested delivery date comes from the customer's ship date, replacing the value
        // taken from the lines; when it is null, cal stays at the current time.
        shipDate = cust.getShipDate();
        if (shipDate!=null) {
        	cal.setTime(shipDate);
        }

        StringBuffer sb = new StringBuffer();
        sb.append("<?xml version=\"1.0\" encoding=\"iso-8859-1\" ?>" + ls);
        sb.append("<EDocument>" + ls);
        sb.append("<Header>" + ls);
        sb.append("<DateIssued>" + escape(getDateString(Calendar.getInstance())) + "</DateIssued>" + ls);
        // The flagged layout writes a fixed sender and receiver GLN. The other layout sends the
        // customer id as sender and the literal 100 as receiver.
        if ( smarten ) {
            sb.append("<SenderGLN>4741443000009</SenderGLN>" + ls);
            sb.append("<ReceiverGLN>4741443000009</ReceiverGLN>" + ls);
        } else {
            sb.append("<SenderID>" + escape(custID) + "</SenderID>" + ls);
            sb.append("<ReceiverID>100</ReceiverID>" + ls);
        }
        sb.append("</Header>" + ls);
        sb.append("<Document>" + ls);
        String type = "order";
        if ( smarten ) {
        	type = "desorder";
        }
        sb.append("<DocumentType>" + type + "</DocumentType> " + ls);
        if ( smarten ) {
            sb.append("<DocumentFunction>original</DocumentFunction> " + ls);
        }
        sb.append("<DocumentParties>" + ls);
        
        if ( smarten ) {
            sb.append("<BuyerParty>" + ls);
            sb.append("<PartyCode></PartyCode>" + ls);
            sb.append("</BuyerParty>" + ls);
        }
         
        sb.append("<DeliveryParty>" + ls);
        sb.append("<PartyCode>" + escape(custID) + "</PartyCode>" + ls);

        // A fixagentcode property replaces the escaped agent name as written, in UserId, CreatedBy
        // and DocumentNum alike.
        String agent = escape(getConc().getAgent());
        if (fixagent!=null) {
        	agent = fixagent;
        }
        
        
        sb.append("<UserId>" + agent + "</UserId>" + ls);
        sb.append("</DeliveryParty>" + ls);
        sb.append("<SellerParty>" + ls);
        sb.append("<PartyCode>" + ownpartycode + "</PartyCode>" + ls);
        sb.append("</SellerParty>" + ls);
        sb.append("</DocumentParties>" + ls);
        sb.append("<DocumentInfo>" + ls);
        String reference = null;
        // A reference that is only whitespace counts as absent, so no RefInfo block is written.
        if (cust.getReferenceInfo()!=null && cust.getReferenceInfo().trim().length()>0) {
        	reference = cust.getReferenceInfo();
        }

        
        if (reference!=null) {
            sb.append("<RefInfo>" + ls);
            sb.append("<SourceDocument type=\"order\">" + ls);
            sb.append("    <SourceDocumentNum>" + escape(reference) + "</SourceDocumentNum>" + ls);
            sb.append("</SourceDocument>" + ls);
            sb.append("</RefInfo>" + ls);
        }
        
        if ( smarten ) {
            sb.append(" <CreatedBy>" + agent + "</CreatedBy>" + ls);
        }
        String subType = "tellimus";
        if ( smarten ) {
        	subType = "myyk";
        	sb.append("<DocumentName>tellimus</DocumentName>" + ls);
        }
        sb.append("<DocumentSubType>" + subType + "</DocumentSubType>" + ls);
        // DocumentNum uses the same suffix as the file name, e.g. "a-67890123" next to file
        // P1-a-67890123.xml.
        sb.append("<DocumentNum>" + agent + "-" + timeSuffix + "</DocumentNum>" + ls);
        sb.append("<DateInfo>" + ls);
        sb.append("<OrderDate>" + escape(getDateString(Calendar.getInstance())) + "</OrderDate>" + ls);
        // Ship mode "-3" changes the time of day from T00:01:00 to T10:00:00. The flagged layout
        // drops the time and sends only the YYYY-MM-DD date.
        String time = "T00:01:00";
    	if (cust.getShipMode().equals("-3")){
            time = "T10:00:00";
    	}
		if ( smarten ) {
	        time = "";
		}
        sb.append("<DeliveryDateRequested>" + escape(getDateString(cal)) + time + "</DeliveryDateRequested>" + ls);
        sb.append("</DateInfo>" + ls);
        sb.append("</DocumentInfo>" + ls);

        if ( smarten ) {
        	sb.append("<DocumentSumGroup>" + ls
            + "<Currency>EUR</Currency>" + ls
            + "</DocumentSumGroup>" + ls);
        }
        sb.append("   <DocumentItem>" + ls);
        // calculate pandi summas - kogus
        Hashtable pandikas = new Hashtable();

        // Items are written in the order given by Utils.sortProds over the module's product list.
        // LineItemNum is the index in that sorted list plus one, so a line whose product is not
        // found leaves a gap in the numbering.
        Vector<OrderLine> sortedLines = Utils.sortProds(order.getOrderLines(), getConc().getTooted());
        
        for (i = 0; i < sortedLines.size(); i++)
        {
        	OrderLine line = sortedLines.elementAt(i);
        	// A line whose product code is not found in the module writes no ItemEntry at all.
        	Product prod = getConc().getProduct(line.getProduct());
            double discount = line.getDiscount();
            if (prod!=null) {
	            String pant = prod.getPakendiPandiKood();
	
	            if (pant!=null) {
	            	// Amounts are summed per deposit code and stored as strings, parsed back on
	            	// each addition; e.g. amounts 2 and 3 under one code leave the text of 5.0.
	            	if ( pandikas.get(pant)==null) {
	            		pandikas.put(pant,line.getAmount()+"");
	            	} else {
	            		pandikas.put(pant,(Double.valueOf((String)pandikas.get(pant))+line.getAmount())+"");
	            	}
	            }        
	
	            String ean = prod.getEAN();
	            String yhik = prod.getUnit();
                sb.append("      <ItemEntry>" + ls);
                sb.append("      <LineItemNum>" + (i+1) + "</LineItemNum>" + ls);
                sb.append("         <SellerItemCode>" + prod.getID() + "</SellerItemCode>" + ls);
                // An EAN of four characters or fewer is left out of the item.
                if (ean!=null && ean.length()>4) {
                    sb.append("         <GTIN>" + escape(ean) + "</GTIN>" + ls);
                }
	        	if (yhik!=null && yhik.trim().length()>0) {
                    sb.append("         <ItemUnitRecord>" + ls);
                    sb.append("                <ItemUnit>" + escape(yhik.trim()) + "</ItemUnit>" + ls);
                    sb.append("         </ItemUnitRecord>" + ls);
	        	}
		        if ( smarten ) {
		            sb.append("          <ItemDescription>" + escape(Utils.filter(prod.getName().trim())).trim() + "</ItemDescription>" + ls);        
		        }
                sb.append("         <AmountOrdered>" + escape(getConc().getNF().format(line.getAmount())) + "</AmountOrdered>" + ls);
                // With no positive discount, no price elements are written. For catalog price 10
                // and discount 20, discprice is 80*10/100 = 8. A line price equal to the catalog
                // price is replaced by 8; any other line price is sent unchanged, and both price
                // elements carry the same value.
                if (discount>0) {
                	double discprice = ((double)100-discount)*prod.getPrice()/100;
                	double pr = line.getPrice();
                	if (pr==prod.getPrice()) {
                		pr = discprice;
                	}
		            sb.append("         <ItemPrice>" + escape(getConc().getNF().format(pr)) + "</ItemPrice>" + ls); //ja mitte discprice
		            sb.append("         <ItemModifiedPrice>" + escape(getConc().getNF().format(pr)) + "</ItemModifiedPrice>" + ls); 
                }
                
                // The VAT rate comes from the product for this customer, so it may vary by
                // customer.
                sb.append("         <VAT>" + ls
                + "                <VATRate>" + prod.getVat(cust) + "</VATRate>" + ls);
                sb.append("         </VAT>" + ls);
                
                sb.append("         <ItemReserve>" + ls);
                // An "adact" extra on the line is written as the lot number inside ItemReserve.
                if (line.getExtras()!=null && line.getExtras().get("adact")!=null) {
                	sb.append("             <LotNum>" + line.getExtras().get("adact") + "</LotNum>" + ls);
                }
                sb.append("             <ItemReserveUnit>" + ls);
                // Unlike ItemUnitRecord, this unit is always written, empty for a product without one.
                sb.append("                <ItemUnit>" + escape(yhik == null ? "" : yhik.trim()) + "</ItemUnit>" + ls);
                sb.append("                <AmountActual>" + getConc().getNF().format((line.getAmount())) + "</AmountActual>" + ls);
                sb.append("             </ItemReserveUnit>" + ls);
                sb.append("         </ItemReserve>" + ls);
                
                
                sb.append("      </ItemEntry>" + ls);
                // partii
                if (line.getExtras()!=null && line.getExtras().get("partii")!=null && ((String)line.getExtras().get("partii")).length()>0) {
                	sb.append("   <AdditionalInfo>" + ls);
                	sb.append("       <Extension extensionId=\"internalremarks\">" + ls);
                    sb.append("            <InfoContent>" + escape(Utils.filter(prod.getName().trim()).trim()+" "+((String)line.getExtras().get("partii"))) + "</InfoContent>" + ls);
                    sb.append("       </Extension>"); 
                    sb.append("   </AdditionalInfo>" + ls);
                }
            }
        }        

        sb.append("   </DocumentItem>" + ls);
        // The customer comment is split into remarks by the KT:, KM: and AR: markers.
        // Utils.section is taken to return null for a marker that is absent, since only non-null
        // sections are used below.
        String com = cust.getComment();
        String internal = null;
        String extrenal = null;

        if (com!=null && com.trim().length()>0) {
        	// parse KT: KM: AR:

            String KT = null;
            String KOMPL = null;
            String ARVE = null;

            System.out.println(com);
            if (com!=null && com.trim().length()>0) { 
	            KT = Utils.section(com, "KT:");
	            KOMPL = Utils.section(com, "KM:");
	            ARVE = Utils.section(com, "AR:");
	            
            }
            System.out.println( "KT:"+KT+"KOMPL:"+KOMPL+"ARVE:"+ARVE);
            // KT: and KM: go into internal, joined when both are present, and AR: into extrenal.
            // A comment with none of the three markers goes whole into externalremarks.
            if (KOMPL!=null && KT!=null) {
            	internal = KT+" "+KOMPL;
            } else if (KT!=null) {
            	internal = KT;
            } else if (KOMPL!=null) {
            	internal = KOMPL;
            }
            if (ARVE!=null) {
            	extrenal = ARVE;
            }
            if (extrenal==null && internal==null) {
            	extrenal = com;
            }
        	
        }
        
    	// The internal remarks block, when present, always comes before the external one.
    	if (internal!=null) {
        	sb.append("   <AdditionalInfo>" + ls);
        	sb.append("       <Extension extensionId=\"internalremarks\">" + ls);
            sb.append("            <InfoContent>" + escape(internal) + "</InfoContent>" + ls);
            sb.append("       </Extension>");        	
            sb.append("   </AdditionalInfo>" + ls);        		
    	}
    	if (extrenal!=null) {
        	sb.append("   <AdditionalInfo>" + ls);
        	sb.append("       <Extension extensionId=\"externalremarks\">" + ls);
            sb.append("            <InfoContent>" + escape(extrenal) + "</InfoContent>" + ls);
            sb.append("       </Extension>");
            sb.append("   </AdditionalInfo>" + ls);        		
    	}
 
        sb.append("</Document>" + ls);
        sb.append("</EDocument>" + ls);
        
        return sb.toString();
    }

    /**
     * Builds an HTML return/revaluation request from the order's negative-amount lines. It returns
     * null unless at least one such line is actually printed.
     */
    public String getExtraInfo(Order order)
    {

        Vector lines = new Vector();
        OrderLine ol;
        String custID = null;
        boolean tagastus = false;
        
        // custID is taken from the last line of the whole order, including positive lines, and the
        // customer lookup below depends on it.
        for (Enumeration enumer = order.getOrderLines().elements(); enumer.hasMoreElements();)
        {
             ol = (OrderLine)enumer.nextElement();
        	 custID = ol.getCustID();
        	 if (ol.getAmount()<0) {
        	 	lines.addElement(ol);
        	 }
        }
        StringBuffer sb = new StringBuffer();
        Customer cust = (Customer)getConc().getKliendid().get(custID);
        Calendar cal = Calendar.getInstance();
        boolean lat = false;
        
        // The module language "latvian" switches the heading and reason label, drops the intro
        // sentence, and shows the compensation total in place of the signature lines.
        if (getConc().getLang().equals("latvian")) {
        	lat = true;
        }
        // With no negative lines nothing is appended and tagastus stays false, so the method
        // returns null.
        if (lines.size()>0) {
	        sb.append("<HTML><BODY><font face=\"arial\" size=\"5\">"+getConc().getProperties().getProperty("owncompanyname")+"</font><br><font face=\"arial\" size=\"2\">"+
	        getConc().getProperties().getProperty("owncompanyaddr")+"<br><br>Reg.nr."+getConc().getProperties().getProperty("owncompanyregno")+"</font><br> ");
	        if (lat) {
	        	sb.append(" <pre><font face=\"arial\" size=\"5\">PRE\ufffdU NOCENO\ufffdANA </pre>");	
	        } else {
	        	sb.append(" <pre><font face=\"arial\" size=\"5\">M\ufffd\ufffddud kauba tagastamise/\ufffdmberhindamise taotlus</pre>");
	        }
	        sb.append("  <pre><font face=\"arial\" size=\"2\">"+getConc().getStringR(R.string.date)+": "+getDateNiceString(cal)+" <font face=\"arial\" size=\"3\"> Agent: "+getConc().getProperties().getProperty("agentname")+"</pre>");
	        sb.append("  <pre>   <font face\"arial\" size=\"4\">"+cust.getName()+"</pre>");
	        if (!lat) {
	        	sb.append(" <pre><font face=\"arial\" size=\"2\">Soovib Tagastada/\ufffdmberhinnata toodangut allj\ufffdrgnevates kogustes: </pre> ");
	        }
	        sb.append(" <pre><font face=\"arial\" size=\"2\">_________________________________________________________________________________________</pre> ");
	        sb.append(" <pre><font face=\"arial\" size=\"3\" >"+getConc().getStringR(R.string.proddata)+"                             &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp; "+getConc().getStringR(R.string.amounttxt1)+"</pre>");
	        sb.append(" <pre><font face=\"arial\" size=\"2\">________________________________________________________________________________________</pre> ");
            double summa = 0;
	        for (Enumeration enumer = lines.elements(); enumer.hasMoreElements();)
	        {
		             ol = (OrderLine)enumer.nextElement();
		             // The product must exist for each negative line, and the line's extras must
		             // hold a non-null "8" entry, because both are used without null checks.
		             Product prod = getConc().getProduct(ol.getProduct());
                     String name = prod.getName();
                     // Lines whose "8" extra contains '|' are skipped entirely; only lines without
                     // it are printed and set tagastus.
                     if ( ((String)ol.getExtras().get("8")).indexOf("|")==-1 ) {		             
			             // parse name
			             if (name.indexOf("(")!=-1) {
			             	// The name is cut at the first '(' and then at the first '[', so "Milk
			             	// 1L (x) [y]" prints as "Milk 1L ".
			             	name = name.substring( 0 , name.indexOf("(") );
			             }
			             if (name.indexOf("[")!=-1) {
			             	name = name.substring( 0 , name.indexOf("[") );
			             }
			             
		             	 sb.append("<pre><font face=\"arial\" size=\"3\">"+name+"</pre> ");
		             	 // The "5" extra, when present, is printed as the return or revaluation
		             	 // reason.
		             	 if ( (String)ol.getExtras().get("5") !=null ) {
				            if (lat) {
				            	sb.append("  <pre><font face=\"arial\" size=\"3\">Noceno\ufffdanas iemesls: "+(String)ol.getExtras().get("5")+"</pre>  ");	
				            } else {
				            	sb.append("  <pre><font face=\"arial\" size=\"3\">TAGASTAMISE/\ufffdmberhindluse P\ufffdHJUS: "+(String)ol.getExtras().get("5")+"</pre>  ");
				            }                                  
		                 }		             	 
		             	 String ymberhind = (String)ol.getExtras().get("6");
		             	 String summas = "";
		             	 // revaluation sum total
		             	 if (ymberhind !=null && ymberhind.trim().length()>0) {
		             	 	// The "6" extra must contain '|', because the info line below takes
		             	 	// substring(0, indexOf("|")). After '|', the number sits between the
		             	 	// first ':' and the next space, with ',' as decimal mark. For example,
		             	 	// "x|Sum: 12,50 EUR" gives summas "Sum: 12,50 EUR", kogus "12,50" and
		             	 	// 12.5 added to summa. The number may also end the text; with no number
		             	 	// nothing is added.
		             	 	summas = ymberhind.substring(ymberhind.indexOf("|")+1, ymberhind.length());
		             	 	String kogus = summas.substring(summas.indexOf(":")+1,summas.length()).trim();
		             	 	if (kogus.indexOf(" ") != -1)
		             	 		kogus = kogus.substring(0, kogus.indexOf(" "));
		             	 	double see = kogus.length() > 0 ? Double.valueOf(kogus.replace(':',' ').replace(',','.').trim()).doubleValue() : 0;
		             	 	summa = summa+see;
		             	 }

		             	 if (ymberhind !=null && ymberhind.trim().length()>0) {
		                    // The info line shows the "6" extra's text before '|' followed by the
		                    // part after it.
		                    sb.append("  <pre><font face=\"arial\" size=\"2\"> \ufffdmberhindamise Informatsioon : "+ymberhind.substring(0,ymberhind.indexOf("|")));
		                    sb.append("  <font face=\"arial\" size=\"2\">"+summas+"</pre>  ");
		                 }
		             // out shipper id
		             	 sb.append(" <pre><font face=\"arial\" size=\"2\"> SHIPPER ID&nbsp; ["+(String)ol.getExtras().get("8")+"] <font face=\"arial\" size=\"4\">                                               "+
		             	 getConc().getStringR(R.string.amounttxt1)+
		             	 getConc().getNF().format(ol.getAmount())+" "+prod.getUnit()+" "+"</pre> ");
						 tagastus = true;
                     }
		    }
		    sb.append("<pre><font face=\"arial\" size=\"2\">_________________________________________________________________________________________</pre> ");

            if (lat) {
            	// The summed revaluation amount is printed only in the Latvian layout and only
            	// when it is positive.
            	if (summa > 0 ) {
            		sb.append("<pre><font face=\"arial\" size=\"5\">                            Kompens\ufffdt  Summu: "+summa+"  Ls. </pre> ");
            	}
            } else {
            	// The non-Latvian layout ends with an approval heading and two signature lines in
            	// place of the total.
            	sb.append("<pre><font face=\"arial\" size=\"3\">KOOSK\ufffdLASTUS</pre>  ");
	        	sb.append("<pre><font face=\"arial\" size=\"2\">Tootejuhi allkiri:__________________________                      M\ufffd\ufffdgijuhi allkiri:_______________________</pre> ");
	        }


		    sb.append("</BODY></HTML>");
	    }
        // tagastus is set only inside the print branch, so an order whose negative lines all have
        // '|' in their "8" extra also yields null.
        return (!tagastus)? null : sb.toString();
    }



    /**
     * Formats a date as dd.MM.yyyy, with the zero-based Calendar month shifted by one; day 5 of
     * month index 2 gives "05.03." followed by the four-digit year.
     */
    private String getDateNiceString(Calendar cal)
    {
        StringBuffer sb = new StringBuffer();
        String year = String.valueOf(cal.get(Calendar.YEAR));
        String month = String.valueOf(cal.get(Calendar.MONTH) + 1);
        String day = String.valueOf(cal.get(Calendar.DATE));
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

    /**
     * Replaces &, < and > with entities and newlines with spaces, leaving quotes and every other
     * character as is. It returns null for null input, so callers' concatenation prints "null".
     */
    private String escape(String s)
    {
        if (s != null)
        {
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < s.length(); i++)
            {
                char c = s.charAt(i);
                if (c == '&')
                {
                    sb.append("&amp;");
                }
                else if (c == '<')
                {
                    sb.append("&lt;");
                }
                else if (c == '>')
                {
                    sb.append("&gt;");
                }
                else if (c == '\n')
                {
                    sb.append(" ");
                }
                else
                {
                    sb.append(c);
                }
            }
            s = sb.toString();
        }
        return s;
    }


    /**
     * Formats a date as yyyy-MM-dd for the XML date elements. Month index 2 and day 5 give the
     * year followed by "-03-05".
     */
    private String getDateString(Calendar cal)
    {
        StringBuffer sb = new StringBuffer();
        sb.append(String.valueOf(cal.get(Calendar.YEAR)) + "-");
        String month = String.valueOf(cal.get(Calendar.MONTH) + 1);
        if (month.length() == 1) {
            sb.append("0");
        }
        sb.append(month + "-");
        String day = String.valueOf(cal.get(Calendar.DATE));
        if (day.length() == 1) {
            sb.append("0");
        }
        sb.append(day);
        return sb.toString();
    }

}
