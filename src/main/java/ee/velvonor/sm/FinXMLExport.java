/*
 * Builds, for one order, an XML invoice document and, when the order has lines with negative
 * amounts, an HTML form listing those lines. getExportData walks the order lines twice. The first
 * pass gathers per-line extras (billed flag, addresses, reference, payment term) and sums rounded
 * net and VAT amounts. The second pass, sorted differently, writes one Laskurivi per line. Every
 * method reads customers, products, the number format and properties through getSM(), and both
 * outputs share the helpers escape, token, makeLen and the two date formatters.
 */
package ee.velvonor.sm;

import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

public class FinXMLExport  extends AbstractExport {
		
	public FinXMLExport(SalesModule conc ) {
		super( conc );
	}
	
	
	/**
	 * The name is the serial number followed directly by the escaped agent name, with no
	 * separator: serial 42 and agent "ab" give "42ab.xml".
	 */
	public String getFileName(){
		              
	  int ser = this.getSM().getNrSerial();
		       	    
		  return ser+escape(this.getSM().getAgent())+".xml";
	}
	
	
	/**
	 * Returns one whole XML document, with lines joined by the platform line separator. The first
	 * loop must finish before any output is written, because the header needs the totals, the
	 * payment term and the customer that the loop collects.
	 */
	public String getExportData(Order order) {
		String ls = System.getProperty("line.separator");
		String custID = null;
		Date shipDate = null;
		String owncode = getSM().getProperties().getProperty("owncompanycode");
        double totalsum = 0;
        double totalvat = 0;
        String paymterm = null;
        boolean billed = false;
        String addrhis="";
        String addr2his= null;
        String referen=null;
        
        Customer cust = (Customer) getSM().getKliendid().get(custID);
        
        // This pass only sums amounts and reads extras, so its sort order matters only for which
        // line's extras end up winning.
        Vector<OrderLine> lines = Utils.sortOrderLineByProdName( order.getOrderLines() , getSM().getTooted());
              
        
        for( int i = 0 ; i < lines.size() ; i++ ) {
			OrderLine line = lines.elementAt( i );
			 // Every line overwrites custID and cust, so the customer used afterwards for VAT
			 // rates, ship date, comment and the counterparty block is the last line's.
			 custID = line.getCustID(); 
			 cust = (Customer) getSM().getKliendid().get(custID);
			// A billed extra on any single line marks the whole invoice as billed.
			if ( line.getExtras() != null && line.getExtras().get("billed") != null ) {
				billed = true;
			}
			
			// For address, address2 and reference, the last line that carries the extra wins.
			if ( line.getExtras() != null && line.getExtras().get("address") != null ) {
				addrhis= (String)line.getExtras().get("address");				
			}
			
			if ( line.getExtras() != null && line.getExtras().get("address2") != null ) {
				addr2his= (String)line.getExtras().get("address2");				
			}
			if ( line.getExtras() != null && line.getExtras().get("reference") != null ) {
				referen= (String)line.getExtras().get("reference");				
			}
			
			// MT is different: the null check keeps the first MT found in line order, and that
			// value later picks the payment block and the due date.
			if ( paymterm == null && line.getExtras() != null && line.getExtras().get("MT") != null ) {
				paymterm = (String)line.getExtras().get("MT");
			}
			
			Product prod = getSM().getProduct( line.getProduct() );
			// Discounted unit price. A price of 200 with discount 10 gives 200/100*90 = 180.
			double price = ( ( prod.getPrice() / 100.0 ) * ( 100.0 - line.getDiscount() ) );
			
			// Net and VAT are formatted with the module's number format and parsed back, so the
			// totals add up rounded values. Amount 3 at 180 gives 540, and a VAT rate of 20 then
			// gives 108. Double.valueOf needs the format to produce a plain dot-decimal number.
			String linesum = this.getSM().getNF().format( line.getAmount() * price ) ;
			String linevat = this.getSM().getNF().format( ( prod.getVat(cust) * Double.valueOf( linesum ).doubleValue() ) / 100.0 );
			
			totalsum += Double.valueOf(linesum).doubleValue();
			totalvat += Double.valueOf(linevat).doubleValue();					
			
			
		}  // All products summed
        // From here on totalsum is gross: 540 + 108 = 648. ALVyht still gets the VAT on its own.
        totalsum = totalsum + totalvat;
        
       
        if (cust.getShipDate() != null){
        	shipDate =  cust.getShipDate();
        }
        
        java.util.Calendar cal = java.util.Calendar.getInstance();
        java.util.Calendar calpay = java.util.Calendar.getInstance();
        if (cust.getPaymTerm() > 0 ){
        	calpay.add(java.util.Calendar.DATE, cust.getPaymTerm());
        }
        
        String comment =  cust.getComment();
        
        
		StringBuffer sb = new StringBuffer();
		String type = "6";
		sb.append("<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>"+ls);
		sb.append("<root>"+ls);
		// The transaction id is the agent name plus the current epoch milliseconds with their
		// first four digits dropped, so it changes from call to call.
		String trid = escape(this.getSM().getAgent()+(""+java.util.Calendar.getInstance().getTime().getTime()).substring(4));
		
		int payDays=14;
		
		// ISS
		boolean iss = "ISSInvoice".equals( getSM().mjProps.getProperty( "invoice.driver" ) );
		if(iss)
			payDays=7;
		if (iss)
			type = "0";		
		
		
		// Only terms -1, -3 and -4 add a Maksusuoritus element ahead of Myyntilasku. It carries
		// the gross total and a Tiliointiehdotus code chosen by the term.
		if ( paymterm != null && ( paymterm.equals("-1") || paymterm.equals("-3") || paymterm.equals("-4") ) ){
			
		
			   sb.append("<Maksusuoritus>");
			   	sb.append("   <CompanyID>"+escape(owncode)+"</CompanyID>"+ls);        	   	    	
			   	sb.append("   <TransactioId>"+escape(""+order.getDokNR())+"</TransactioId>"+ls);
			   	sb.append("   <LaskuNro>"+escape(""+order.getDokNR())+"</LaskuNro>"+ls);
			   	sb.append("   <Summa>"+escape(this.getSM().getNF().format( totalsum))+"</Summa>"+ls);
			   	
			   	java.util.Calendar daatum = java.util.Calendar.getInstance();
			    // The payment date comes from the same order line time that later gives LaskuPvm.
			    daatum.setTime(order.getLineTime(true));        
			   	sb.append("   <Pvm>"+escape(getDateString(daatum))+"</Pvm>"+ls);			   	
			   	if (paymterm.equals("-1"))
			   	   sb.append("   <Tiliointiehdotus>1900</Tiliointiehdotus>"+ls);
			   	if (paymterm.equals("-3"))
				   sb.append("   <Tiliointiehdotus>1711</Tiliointiehdotus>"+ls);
			   	if (paymterm.equals("-4"))
				   sb.append("   <Tiliointiehdotus>1713</Tiliointiehdotus>"+ls);	
			      sb.append("</Maksusuoritus>");			       	
			
		}

		// Status is 1 when no line carries a billed extra and 9 otherwise. A LepolaInvoice driver
		// replaces either value with 8.
		String status = "9";
		if (!billed)
			status = "1";
		
		if (this.getSM().mjProps.getProperty( "invoice.driver" )!=null){
		if ("LepolaInvoice".equals( getSM().mjProps.getProperty( "invoice.driver" )  ))
			status = "8";
		}
		
		
        System.out.println("paym term "+paymterm);
		sb.append("<Myyntilasku>"+ls);
		sb.append("   <CompanyID>"+escape(owncode)+"</CompanyID>"+ls);  
        sb.append("   <Type>"+type+"</Type>"+ls);
        sb.append("   <Status>"+status+"</Status>"+ls);
        sb.append("   <LaskuNro>"+escape(""+order.getDokNR())+"</LaskuNro>"+ls);
                        	    
        java.util.Calendar daat = java.util.Calendar.getInstance();
        // The invoice date is the base for the due date (payd copies it before adding days) and is
        // also the fallback delivery date.
        daat.setTime(order.getLineTime(true));
        sb.append("   <LaskuPvm>"+escape(getDateString(daat))+"</LaskuPvm>"+ls);
        java.util.Calendar payd = java.util.Calendar.getInstance();
        payd.setTime(daat.getTime());
        try{
        	// A missing or non-numeric MT value throws here and is caught, so payDays keeps its
        	// default of 14 days (7 under ISS). Zero or negative terms such as "-1" also keep the
        	// default, so a term of "30" gives 30 days but "-3" gives 14.
        	int payday = Integer.parseInt(paymterm);
           if (payday >0)
        	   payDays = payday;   
        }catch (Exception e) {
        	e.printStackTrace();
		}
        // The due date is the invoice date plus payDays days. Maksuehto repeats the same payDays.
        payd.add(java.util.Calendar.DATE, payDays);
        

        sb.append("   <EraPvm>"+escape(getDateString(payd))+"</EraPvm>"+ls);
        sb.append("   <Summa>"+escape(this.getSM().getNF().format(totalsum))+"</Summa>"+ls);
        sb.append("   <ALVyht>"+escape(this.getSM().getNF().format(totalvat))+"</ALVyht>"+ls);
		                                
        sb.append("   <Maksuehto>"+escape("("+payDays + " pv netto)")+"</Maksuehto>"+ls); // MAkseViis (Maaraviikud pv netto)            
        if ( referen != null )
           sb.append("   <Viitteenne>"+escape(referen)+"</Viitteenne>"+ls);  
        sb.append("   <TransactioId>"+trid+"</TransactioId>"+ls);  
        // A comment that is empty or only whitespace writes neither Kommentti nor, under ISS,
        // TekstiJalkeen.
        if ( comment != null && comment.trim().length() > 0) {   
        	sb.append("   <Kommentti>"+escape(comment)+"</Kommentti>"+ls);           		            	    
        	if (iss)
        		sb.append("   <TekstiJalkeen>"+escape(comment)+"</TekstiJalkeen>"+ls); 
        }	
        sb.append("   <MyyjanNimi>"+escape( getSM().getAgentname())+"</MyyjanNimi>"+ls);
        
        
		  // The delivery date uses the customer's ship date when there is one, and otherwise
		  // repeats the invoice date.
		  if ( shipDate != null  ) {
			 cal.setTime(shipDate);			
		  }
		  else{
			 cal.setTime( daat.getTime() );
		  }
		  
		sb.append("   <ToimitusPvm>"+escape(getDateString(cal))+"</ToimitusPvm>"+ls); // Arve toimetamise kuupaev
		// address2 takes precedence over address. token then splits the chosen string on '|' into
		// street, postcode and town, and only the street and town get their first letter
		// upper-cased.
		if (addr2his != null )
			addrhis= addr2his;

		sb.append("   <Vastapuoli>"+ls);
			sb.append("      <Nimi>"+escape(cust.getName().toUpperCase())+"</Nimi>"+ls);
			sb.append("      <CoNimi>"+escape("")+"</CoNimi>"+ls);
			sb.append("      <AsiakasTunnus>"+escape((String)cust.getID() )+"</AsiakasTunnus>"+ls);
			sb.append("      <Osoite>"+escape(token(Utils.firstToUpperCase(addrhis),1))+"</Osoite>"+ls);
			sb.append("      <Postinumero>"+escape(token(addrhis,2))+"</Postinumero>"+ls);
			sb.append("      <Postitoimipaikka>"+escape(token(Utils.firstToUpperCase(addrhis),3))+"</Postitoimipaikka>"+ls);
			sb.append("      <YTunnus>"+escape(cust.getRegno())+"</YTunnus >"+ls);
		sb.append("   </Vastapuoli>"+ls);
        // Utils.sortProds orders the rows, so invoice rows can come out in a different order from
        // the summing pass.
        Vector<OrderLine> sortedLines = Utils.sortProds(order.getOrderLines() , getSM().getTooted());
        
        StringBuffer sb2 = null;  
        
        for( int i = 0 ; i < sortedLines.size() ; i++ ) {		 
			OrderLine line = sortedLines.elementAt( i );			 
			Product prod = getSM().getProduct( line.getProduct() );
			
			double ale = line.getDiscount();
			double price = ( ( prod.getPrice() / 100.0 ) * ( 100.0 - ale ) );
			double pr = prod.getPrice();
			// Each row's sum and VAT are recomputed with the same format-then-parse rounding that
			// the first pass used for the totals.
			double sum = Double.valueOf( escape( getSM().getNF().format( line.getAmount() * price ) ) ).doubleValue();
			double vatsum = Double.valueOf( escape( this.getSM().getNF().format( (prod.getVat(cust)/100.0)*sum ) ) ).doubleValue();
			
			
			// A negative discount is folded into the unit price. Price 100 with discount -10 gives
			// 100/100*110 = 110, so YksHinta shows 110 and AlePros shows 0.
			if ( ale < 0) {
				ale = 0;
                pr=price;             			 
			}     			 
		    boolean normalitem = true;	                  
			// A row whose product ID is "billing" is held back in sb2 and not written in place.
			// sb2 is rebuilt for each such row, so it holds the last one.
			if( prod.getID().equals( "billing" ) ) {   
				normalitem = false;
				sb2 = new StringBuffer();
				sb2.append("      <Laskurivi>"+ls);
				  // tuotekoodi, tuotenimi, m‰‰r‰, yksikkˆ, yksikkˆ-hinta, alennus, alv-hinta, brutto, (alv-summa;netto)
				   sb2.append("         <Tuotekoodi>"+makeLen(escape(line.getProduct()),10)+"</Tuotekoodi>"+ls);
				   sb2.append("         <Nimike>"+makeLen(escape( prod.getName()),49)+"</Nimike>"+ls);
				   sb2.append("         <Maara>"+escape( getSM().getNF().format( line.getAmount() ) )+"</Maara>"+ls);				   
				   if (iss) // ISS: unit price with VAT added
				   sb2.append("         <YksHinta>"+escape(( ( 1 + (prod.getVat(cust)/100.0)) * pr )+"")+"</YksHinta>"+ls);
				   else 
				   sb2.append("         <YksHinta>"+escape( getSM().getNF().format( pr ) )+"</YksHinta>"+ls);
				   sb2.append("         <AlePros>"+escape( getSM().getNF().format( ale ) )+"</AlePros>"+ls);
				   sb2.append("         <AlvPros>"+escape(this.getSM().getNF().format( prod.getVat(cust) ) )+"</AlvPros>"+ls);
				   sb2.append("         <Rivisumma>"+escape( this.getSM().getNF().format( ( sum + vatsum ) ) )+"</Rivisumma>"+ls);
				   sb2.append("         <AlvMaara>"+escape( this.getSM().getNF().format( vatsum ) )+"</AlvMaara>"+ls);
				   sb2.append("         <Tiliointiehdotus>3000</Tiliointiehdotus>"+ls);
				sb2.append("      </Laskurivi>"+ls);				 							 	
				 
			} 
			 
			
				
			// Ordinary rows go straight into sb with the same fields as the billing row.
			// Tuotekoodi and Nimike are cut to 10 and 49 characters after escaping.
			if (normalitem){
			sb.append("      <Laskurivi>"+ls);
			  // tuotekoodi, tuotenimi, m‰‰r‰, yksikkˆ, yksikkˆ-hinta, alennus, alv-hinta, brutto, (alv-summa;netto)
			   sb.append("         <Tuotekoodi>"+makeLen(escape(line.getProduct()),10)+"</Tuotekoodi>"+ls);
			   sb.append("         <Nimike>"+makeLen(escape( prod.getName()),49)+"</Nimike>"+ls);
			   sb.append("         <Maara>"+escape( getSM().getNF().format( line.getAmount() ) )+"</Maara>"+ls);
			   if (iss) // ISS: unit price with VAT added
			     sb.append("         <YksHinta>"+escape(( ( 1 + (prod.getVat(cust)/100.0)) * pr )+"")+"</YksHinta>"+ls);
			   else 
				 sb.append("         <YksHinta>"+escape( getSM().getNF().format( pr ) )+"</YksHinta>"+ls);
			   sb.append("         <AlePros>"+escape( getSM().getNF().format( ale ) )+"</AlePros>"+ls);
			   sb.append("         <AlvPros>"+escape(this.getSM().getNF().format( prod.getVat(cust) ) )+"</AlvPros>"+ls);
			   sb.append("         <Rivisumma>"+escape( this.getSM().getNF().format( sum + vatsum )  )+"</Rivisumma>"+ls);
			   sb.append("         <AlvMaara>"+escape( this.getSM().getNF().format( vatsum ) )+"</AlvMaara>"+ls);
			   sb.append("         <Tiliointiehdotus>3000</Tiliointiehdotus>"+ls);
			sb.append("      </Laskurivi>"+ls);

			}
        	  			   
		}
		 						
		 // The held billing row is appended after every other row, so it is the last Laskurivi
		 // inside Myyntilasku.
		 if (sb2 != null)
			 sb.append(sb2.toString());
		
		sb.append(" </Myyntilasku>"+ls);
		sb.append("</root>"+ls);
		
		

        return sb.toString();                
    }

    /**
     * Collects only the order lines with negative amounts into an HTML form. It returns null
     * unless at least one of them passes the extra "8" check below, so orders without such lines
     * give null.
     */
    public String getExtraInfo(Order order) {

      Vector lines = new Vector();
      String custID = null;
      boolean tagastus = false;
      for ( Enumeration enumer = order.getOrderLines().elements(); enumer.hasMoreElements(); ) {
        OrderLine ol = (OrderLine) enumer.nextElement();
        // custID is set from every line, not only the negative ones, so the form names the
        // customer of the last order line.
        custID = ol.getCustID();
        if (ol.getAmount() < 0) {
          lines.addElement(ol);
        }
      }


      StringBuffer sb = new StringBuffer();

      Customer cust = (Customer) getSM().getKliendid().get(custID);
      // The form is dated with the current time, not with the order's time.
      java.util.Calendar cal = java.util.Calendar.getInstance();

      boolean lat = false;
      // The latvian language switches the heading and reason texts, drops the intro line, and
      // replaces the signature block with a compensation total.
      if (getSM().getLang().equals("latvian")) {
          lat = true;
      }



      if (lines.size() > 0) {
        sb.append(
            "<HTML><BODY><font face=\"arial\" size=\"5\">" +
                    getSM().getProperties().getProperty("owncompanyname") +
            "</font><br><font face=\"arial\" size=\"2\">" +
                    getSM().getProperties().getProperty("owncompanyaddr")+"<br><br>Reg.nr."+getSM().getProperties().getProperty("owncompanyregno")+
                    "</font><br> ");

        if (lat) { 
          sb.append(" <pre><font face=\"arial\" size=\"5\">PRE\ufffdU NOCENO\ufffdANA </pre>");
        } else {
          sb.append(" <pre><font face=\"arial\" size=\"5\">M\ufffd\ufffddud kauba tagastamise/\ufffdmberhindamise taotlus</pre>");

        }
        sb.append("  <pre><font face=\"arial\" size=\"2\">"+getSM().getStringR(R.string.date)+": " + getDateNiceString(cal) + " <font face=\"arial\" size=\"3\"> Agent: " +getSM().getProperties().getProperty("agentname") + "</pre>");
        sb.append("  <pre>   <font face\"arial\" size=\"4\">" + cust.getName() + "</pre>");
        if (lat) {
        } else {
          sb.append(" <pre><font face=\"arial\" size=\"2\">Soovib Tagastada/\ufffdmberhinnata toodangut allj\ufffdrgnevates kogustes: </pre> ");
        }
        sb.append(" <pre><font face=\"arial\" size=\"2\">_________________________________________________________________________________________</pre> ");
        sb.append(" <pre><font face=\"arial\" size=\"3\" >"+getSM().getStringR(R.string.proddata)+"                             &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp; "+getSM().getStringR(R.string.amounttxt1)+"</pre>");
        sb.append(" <pre><font face=\"arial\" size=\"2\">________________________________________________________________________________________</pre> ");


		double summa = 0.0D;

        for ( Enumeration enumer = lines.elements(); enumer.hasMoreElements(); ) {
          OrderLine ol = (OrderLine) enumer.nextElement();
          Product prod = getSM().getProduct(ol.getProduct());
          String name = prod.getName();
          // A line is listed only when its extra "8" has no '|'. That same value is printed as the
          // SHIPPER ID. The name is cut before the first '(' and then before the first '[': "Milk
          // (1l) [x]" becomes "Milk ".
          if ( ( (String) ol.getExtras().get("8")).indexOf("|") == -1) {
                 
                  if (name.indexOf("(") != -1) {
                      name = name.substring(0, name.indexOf("("));
                 }		 
                 if (name.indexOf("[") != -1) {
                     name = name.substring(0, name.indexOf("["));
                 }

                sb.append("<pre><font face=\"arial\" size=\"3\">" + name + "</pre> ");
                // The reason line appears only when extra "5" is present.
                if ( (String) ol.getExtras().get("5") != null) {
                    if (lat) {
                          sb.append("  <pre><font face=\"arial\" size=\"3\">Noceno\ufffdanas iemesls: " + (String) ol.getExtras().get("5") + "</pre>  ");
                    } else {
                      sb.append("  <pre><font face=\"arial\" size=\"3\">TAGASTAMISE/\ufffdmberhindluse P\ufffdHJUS: " + (String) ol.getExtras().get("5") + "</pre>  ");
                    }
                }

                String ymberhind = (String) ol.getExtras().get("6");
				String summas="";
                if (ymberhind != null && ymberhind.trim().length() > 0) {

				    // Extra "6" holds info|text. The amount is the text after the first ":" up to
				    // the next space or the end, with comma read as a decimal point. "x|Sum: 12,50 Ls"
				    // adds 12.5; no number adds nothing.
				    summas = ymberhind.substring(ymberhind.indexOf("|")+1,ymberhind.length());
					String kogus  = summas.substring(summas.indexOf(":")+1,summas.length()).trim();
					if (kogus.indexOf(" ") != -1)
						kogus = kogus.substring(0, kogus.indexOf(" "));
					double see = kogus.length() > 0 ? Double.valueOf( kogus.replace(':',' ').replace(',','.').trim()).doubleValue() : 0;
					summa = summa + see;

                }

                // The part of extra "6" before '|' is shown as the info text, followed by the text
                // after '|' that the amount was parsed from.
                if (ymberhind != null && ymberhind.trim().length() > 0) {
                    sb.append("  <pre><font face=\"arial\" size=\"2\"> \ufffdmberhindamise Informatsioon : " + ymberhind.substring(0,ymberhind.indexOf("|")));
                    sb.append("  <font face=\"arial\" size=\"2\">" + summas + "</pre>  ");
                }
				sb.append(" <pre><font face=\"arial\" size=\"2\"> SHIPPER ID&nbsp; [" + (String) ol.getExtras().get("8") + "] <font face=\"arial\" size=\"4\">                                               " + getSM().getStringR(R.string.amounttxt1) + getSM().getNF().format(ol.getAmount())+" "+prod.getUnit()+" </pre> ");

                // Setting this flag is what makes the method return the HTML instead of null.
                tagastus = true;
            }
        }
        sb.append("<pre><font face=\"arial\" size=\"2\">_________________________________________________________________________________________</pre> ");
        // The latvian branch prints the summed amounts only when their total is positive. Every
        // other language ends with a signature block instead.
        if (lat) {
			if (summa > 0.0D)
				sb.append("<pre><font face=\"arial\" size=\"5\">                            Kompens\ufffdt  Summu: "+summa+"  Ls. </pre> ");
        } else {
          sb.append("<pre><font face=\"arial\" size=\"3\">KOOSK\ufffdLASTUS</pre>  ");
          sb.append("<pre><font face=\"arial\" size=\"2\">Tootejuhi allkiri:__________________________                      M\ufffd\ufffdgijuhi allkiri:_______________________</pre> ");

        }
        sb.append("</BODY></HTML>");
      }

      if (!tagastus) {
        return null;
      }

      return sb.toString();
    }

    /**
     * Cuts the input to at most len characters. Null and shorter strings come back unchanged, so a
     * 12-character input with len 10 keeps its first 10 characters.
     */
    private String makeLen(String input, int len){
    	if (input != null){
    		if (input.length() > len)
    			return input.substring(0,len);
    	}
    	return input;
        
    }
    
    /**
     * Splits a street|postcode|town string. Token 1 is the text before the first '|', token 2 the
     * text between the first and last '|', and token 3 the text after the last '|'. With no '|'
     * every token is empty. With a single '|', as in "Main 1|Town", the token 2 substring throws
     * and is caught, so token 2 stays empty while token 3 is "Town".
     */
    private String token(String aadr, int token) {
      String res = "";
      if (aadr.indexOf("|") != -1) {
        if (token ==1 )
          res = aadr.substring(0, aadr.indexOf("|") );
        if (token ==2 ) {
        	res ="";
        	try{
               res = aadr.substring(aadr.indexOf("|") + 1, aadr.lastIndexOf("|"));
        	}catch (Exception e){}
        }
        if (token == 3) {
        	res ="";
        	try{
              res = aadr.substring(aadr.lastIndexOf("|") + 1);
        	}catch (Exception e){}
        }
      }
      return res;
    }




    /**
     * Formats the date as day.month.year, padding day and month to two digits: day 5 of month
     * index 2 gives "05.03." followed by the year.
     */
    private String getDateNiceString(java.util.Calendar cal) {
      StringBuffer sb = new StringBuffer();


      String year = "" + (cal.get(cal.YEAR));
      String month = String.valueOf(cal.get(cal.MONTH) + 1);
      String day = String.valueOf(cal.get(cal.DATE));

      if (day.length() == 1) sb.append("0");
      sb.append(day);
      sb.append(".");
      if (month.length() == 1) sb.append("0");
      sb.append(month);
      sb.append( "."+year);

      return sb.toString();
    }

    /**
     * Replaces &, < and > with entities and turns newlines into spaces, so a value stays on one
     * output line; quotes are not changed. A null input is returned as null, and callers that
     * concatenate it get the text "null".
     */
    private String escape(String s) {
			if (s != null){
			StringBuffer sb = new StringBuffer();
			for (int i=0;i<s.length();i++) {
				char c = s.charAt(i);
				if (c=='&')
					sb.append("&amp;");
				else if (c=='<')
					sb.append("&lt;");
				else if (c=='>')
					sb.append("&gt;");
				else if (c=='\n')
					 sb.append(" ");
				else
					sb.append(c);
			}
			s = sb.toString();
			}
			return s;
		}
		
		
	/**
	 * Formats the date as year-month-day with a dash between the parts. Adding 0 to the string
	 * pads a single digit, so month index 2 becomes "03" and day 7 becomes "07".
	 */
	private String getDateString( java.util.Calendar cal ) {
		StringBuffer sb = new StringBuffer();
		sb.append(cal.get(cal.YEAR)); 
		String month = String.valueOf(cal.get(cal.MONTH)+1);
		if (month.length() == 1) month = 0+month;
		sb.append("-"+month);
		String day = String.valueOf(cal.get(cal.DATE));
		if (day.length() == 1) day =0+day;
		sb.append("-"+day);
		return sb.toString();
	}
	
}
