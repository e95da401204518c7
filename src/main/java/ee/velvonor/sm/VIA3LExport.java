/*
 * Builds a comma-separated export for one order. getExportData writes a header row, then one "LIN"
 * row per order line sorted by product name, then one summed row per package deposit code, and
 * ends with an "FTR" row that holds the number of "LIN" rows. getExportData stores the order and a
 * fresh order number in fields that getFileName reads, so the file name should be asked for after
 * the data of the same order. getExtraInfo renders an HTML return form from the lines with
 * negative amounts, and the static getOrderLines builds a plain-text listing of an order's lines.
 */
package ee.velvonor.sm;

import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class VIA3LExport extends AbstractExport 
{
    /**
     * Set by getExportData; getFileName takes its customer and product from this order's last
     * line, and falls back to getCustid() while it is still null.
     */
    private Order lastOrder=null;
    /**
     * The serial plus the tail of the current millisecond time: substring(10) keeps the last three
     * digits of a 13-digit value, and the Latvian variant's substring(3) keeps the last ten.
     */
    private String ordNumber="";
    /**
     * Read when the object is built; in getExportData these replace the agent code when the
     * customer's current dealer id is "1" (abivag) or "2" (abiag) and the value is not blank.
     */
    String abivag = getSM().getProperties().getProperty("viaagcode");
    String abiag = getSM().getProperties().getProperty("ownagcode");
 
    public VIA3LExport(SalesModule conc )
    {
        super(conc);
        // Recomputed in getExportData, so each exported order gets its own number; this value only
        // serves a getFileName call made before any export.
        ordNumber=getSM().getNrSerial()+String.valueOf(Calendar.getInstance().getTimeInMillis()).substring(10);
        if (getSM().getLang().equals("latvian"))
        {
           ordNumber=String.valueOf(Calendar.getInstance().getTimeInMillis()).substring(3);
        }
        
    }

    @Override
    public String getFileName()
    {
        String custID = null;
        String ag = getSM().getAgent();
        String code = getSM().getProperties().getProperty("owncompanycode");
        String prodID = null;
        String currency = "-EUR";
        
        if (getSM().getLang().equals("latvian"))
        {
           currency = "-EUR";
        }
        
        System.out.println("lastOrder "+lastOrder);
        
        if (lastOrder != null)
        {
            // Each pass overwrites both values, so the last order line decides the customer and
            // product used in the name.
            for (int i = 0; i < lastOrder.getOrderLines().size(); i++)
            {
                OrderLine line = (OrderLine) lastOrder.getOrderLines().elementAt(i);
                custID = line.getCustID();
                prodID = line.getProduct();
            }
        }
        else
        {
            custID = getCustid();
        }

        // When the product id neither starts nor ends with the company code, its last two
        // characters become the code, e.g. code "EE" and product "1234LV" give "LV".
        if (prodID != null && code != null && !prodID.substring(0, 2).equals(code) && !prodID.substring(prodID.length() - 2).equals(code))
        {
            code = prodID.substring(prodID.length() - 2).replace('*', '-').replace('/', '-').replace('\\', '-');
        }
        // Only the part before the first '|' is kept, e.g. "C100|2" becomes "C100".
        if (custID.indexOf("|") != -1)
        {
            custID = custID.substring(0, custID.indexOf("|"));
        }
        
        custID = Utils.cleanLitLatEst(custID.replace('\\', '-').replace('/', '-').replace('\\', '-').replace('/', '-'));
        code = Utils.cleanLitLatEst(code.replace('\\', '-').replace('/', '-'));
                
        // E.g. code "EE", agent "AB01", number "123" and customer "C100" give
        // "p-EE-AB01-123-C100-EUR.csv".
        String fileName = "p-"+code+"-"+ag+"-"+ordNumber+"-"+custID+currency+".csv";
       
        return fileName;
    }
    
    /**
     * Turns each comma into a space, so free text cannot split a CSV field; every other character,
     * ';' included, is copied as is, and null comes back as null.
     */
    private String escape(String s)
    {
        if (s!=null)
        {
            StringBuffer sb = new StringBuffer();
            for (int i=0; i<s.length();i++)
            {
                char c = s.charAt(i);
                if (c == ',')
                {
                    sb.append(" ");
                } else if (c == ';')
                {
                    sb.append(c);
                } else
                {
                    sb.append(c);
                }
            }
            s = sb.toString();
        }
        else
            return s;
        return s;
    }
    
    @Override
    public String getExportData(Order order)
    {
        // Kept for a later getFileName call, which builds the name from this order's last line.
        lastOrder = order;
        ordNumber=getSM().getNrSerial()+String.valueOf(Calendar.getInstance().getTimeInMillis()).substring(10);
        
        if (getSM().getLang().equals("latvian"))
        {
           ordNumber=String.valueOf(Calendar.getInstance().getTimeInMillis()).substring(3);
        }
        
        String lineSep="\r\n";
        // package deposit code -> summed amount
        Hashtable pandikas = new Hashtable();
        StringBuffer sb = new StringBuffer();
        String sep = ",";
        String custID=null;
        String minus="";
        String type="pakkumine";
        String reference="";
        String prodID=null;
        int i;
        // The customer and product come from the last line, and the reference from the last line
        // that has extra "8". Any line with a negative amount turns the whole document into a
        // return with the "-R" suffix.
        for (i=0; i<order.getOrderLines().size();i++)
        {
            OrderLine line = (OrderLine) order.getOrderLines().elementAt(i);
            custID=line.getCustID();
            prodID=line.getProduct();
            if (line.getExtras().get("8")!=null) reference=(String) line.getExtras().get("8");
            if (line.getAmount()<0)
            {
                type="PRODRETURN";
                minus="-R";
            }
        }   
        
        // A customer equal to the move.customer property makes the document a stock movement with
        // the "-M" suffix, overriding the return type.
        if (getSM().getProperties().getProperty("move.customer")!=null&&custID!=null&&custID.equals(getSM().getProperties().getProperty("move.customer")))
        {
            // movements
            type="stockmove";
            minus="-M";
        }
        
        String lisa = getSM().getProperties().getProperty("owncompanycode");
        // Same company-code rule as in getFileName: a product id that neither starts nor ends with
        // the code gives its last two characters.
        if (lisa!=null&&!prodID.substring(0,2).equals(lisa)&&!prodID.substring(prodID.length()-2).equals(lisa))
        {
            lisa=prodID.substring(prodID.length()-2);
        }
        
        Customer cust = (Customer) getSM().getKliendid().get(custID);
        // A non-blank reference on the customer replaces the one taken from the order lines.
        if (cust.getReferenceInfo()!=null&&cust.getReferenceInfo().trim().length()!=0)
        {
            reference=cust.getReferenceInfo();
        }
        
        String moveCustCode = getSM().getProperties().getProperty("movecustcode");
        // Matching movecustcode changes only the type; the number suffix stays as set above.
        if (moveCustCode !=null&&cust.getID().equals(moveCustCode.trim()))
        {
            // movements
            type="stockmove";
        }
        
        String ag = getSM().getAgent();
        // A two-character ordbreak other than "xx" replaces the company code, and a seccompanycode
        // property, when set, overrides both.
        if (getSM().ordbreak!=null&&getSM().ordbreak.length()==2&&!getSM().ordbreak.equals("xx"))
        {
            lisa=getSM().ordbreak;
        }
        
        String lisa2 = getSM().getProperties().getProperty("seccompanycode");
        if (lisa2!=null)
        {
            lisa=lisa2;
        }
        boolean lisake=false;
        Calendar cal = Calendar.getInstance();
        Date shipDate = cust.getShipDate();
        // The last header date is the customer's ship date, or tomorrow when there is none; the
        // separate ship field stays empty in that case.
        if (shipDate!=null) cal.setTime(shipDate); else cal.add(Calendar.DATE, 1);
        String nimi = getSM().getProperties().getProperty("agentname");
        if (nimi ==null) nimi =" ";
        String ship = "";
        if (cust.getShipDate()!=null) ship = getDateString(cust.getShipDate());
        
        if (getSM().ordbreak!=null&&getSM().ordbreak.length()==2&&!getSM().ordbreak.equals("xx"))
        {
            // Keeps the agent's first two characters and appends ordbreak, e.g. "AB12" with "05"
            // gives "AB05".
            ag=ag.substring(0,2)+getSM().ordbreak;
        }

        // The agent overrides below run in order, so a later match wins over an earlier one.
        if (cust.getCurrentDealer()!=null&&cust.getCurrentDealer().getId().equals("1")&&abivag!=null&&abivag.trim().length()>0)
        {
            ag = abivag.trim();
        }
        
        if (cust.getCurrentDealer()!=null&&cust.getCurrentDealer().getId().equals("2")&&abiag!=null&&abiag.trim().length()>0)
        {
            ag = abiag.trim();
        }    
        
        if (cust.getCurrentDealer()!=null&&cust.getCurrentDealer().getId().equals("1")&&cust.getPartnerID()!=null&&cust.getPartnerID().trim().length()>0)
        {
            custID = cust.getPartnerID();
        }
        
        // A non-blank partner id always replaces the customer id in the export, whatever the
        // dealer.
        if (cust.getPartnerID()!=null&&cust.getPartnerID().trim().length()>0)
        {
            custID = cust.getPartnerID();
        }
        String paym = "";
        
        // Payment terms above 1 are written as "z" plus the term, e.g. 14 gives "z14"; a term of 0
        // or 1 leaves the field empty.
        if (cust.getPaymTerm()>1)
        {
            paym="z"+cust.getPaymTerm();
        }
        
        // E.g. agent "HOUSE" with company code "EE" becomes "HOUSEEE".
        if (ag.equals("HOUSE")&&lisa!=null)
        {
            ag+=lisa;
        }
        
        if (cust.getMainAgent()!=null&&cust.getMainAgent().size()>0)
        {
            ag = cust.getMainAgent().get(0);
        }
        // For agent emails with this fragment the raw agent code is restored, undoing every
        // override above.
        if (getSM().getAgentEmail().indexOf("latvia.com")!=-1)
        {
            ag=getSM().getAgent();
        }
        
        // For the listed email fragments, the agent's last characters are replaced with the
        // company code when it does not already end with it, e.g. "AB01" with "EE" gives "ABEE".
        if (lisa!=null&&(getSM().getAgentEmail().indexOf("goldberger")!=-1||getSM().getAgentEmail().indexOf("gkr.ee")!=-1||getSM().getAgentEmail().indexOf("vitaminwell")!=-1)&&!getSM().getAgent().endsWith(lisa))
        {
            ag=getSM().getAgent().substring(0,getSM().getAgent().length()-lisa.length())+lisa;
        }
        
        System.out.println("custid "+custID+" "+ag+" "+lisa+" "+getSM().ordbreak);
        // The two header layouts differ only in fields five and six: here the reference and then
        // the document number, otherwise the document number and then an empty field.
        if (getSM().getProperties().getProperty("from").indexOf("latvia")==-1&&getSM().getProperties().getProperty("from").indexOf("prike.lv")==-1)
        {
            sb.append("\""+type+"\""+sep);
            sb.append(sep);
            sb.append("\""+lisa+"\""+sep);
            sb.append(sep);
            sb.append("\""+reference+"\""+sep);
            sb.append("\""+ag+"-"+ordNumber+minus+"\""+sep);
        }
        else
        {
            sb.append("\""+type+"\""+sep);
            sb.append(sep);
            sb.append("\""+lisa+"\""+sep);
            sb.append(sep);
            sb.append("\""+ag+"-"+ordNumber+minus+"\""+sep);
            sb.append(sep);
        }
        
        sb.append("\""+custID+"\""+sep+"\""+paym+"\""+sep);
        sb.append("\""+getDateString(new Date())+"\""+sep);
        sb.append("\""+ship+"\""+sep);
        
        sb.append("\""+reference+"\""+sep);
        sb.append("\"\""+sep);
        sb.append("\"\""+sep);
        sb.append("\""+nimi+"\""+sep);
        sb.append("\"\""+sep);        
        sb.append("\""+getSM().getProperties().getProperty("from")+"\""+sep);
        sb.append("\"\""+sep);
        sb.append("\""+ag+"\""+sep);
        String comm="";
        // The paragraph comment is preferred and the general comment is the fallback; newlines
        // become spaces, escape turns commas into spaces, and double quotes are replaced below.
        if (cust.getParcomment()!=null&&cust.getParcomment().trim().length()>0) comm = escape(cust.getParcomment().replace('\n',' '));
        if (comm!=null&&comm.trim().length()==0) comm = escape(cust.getComment().replace('\n',' '));
        System.out.println("comment "+comm+" '"+cust.getComment()+" '"+cust.getParcomment());
        sb.append("\""+comm.replaceAll("\"", " ")+"\""+sep);
        sb.append("\"\""+sep);
        sb.append("\""+reference+"\""+sep);
        sb.append("\""+getDateString(cal.getTime())+"\""+sep);
        String extratype = "order";
        if (cust.isUseOffer()) extratype = "offer";
        sb.append("\""+extratype+"\""+sep);
        
        sb.append(lineSep);
        // Rows are written in product-name order, not in order-line order.
        Vector<OrderLine>parjadok=Utils.sortOrderLineByProdName(order.getOrderLines(), getSM().getTooted());
        int counter=0;
        for (i=0; i<parjadok.size();i++)
        {
            counter++;
            OrderLine ol = parjadok.elementAt(i);
            Product prod = getSM().getProduct(ol.getProduct());
            
            // Deposit codes longer than two characters after trimming are summed per code as text,
            // e.g. amounts 6 and 4 under one code give "10.0", written later as one row.
            String pant = prod.getPakendiPandiKood();
            
            
            if (pant!=null&&pant.trim().length()>2)
            {
                if (pandikas.get(pant)==null)
                {
                    pandikas.put(pant, String.valueOf(ol.getAmount()));
                }
                else
                {
                    pandikas.put(pant, String.valueOf(Double.valueOf((String) pandikas.get(pant)).doubleValue()+ol.getAmount()));
                }
            }
            
            String id = prod.getID();
            if (lisake) id+=lisa;
            // For dealer "1", a product's non-blank sort code is exported in place of its id.
            if (cust.getCurrentDealer()!=null&&cust.getCurrentDealer().getId().equals("1")&&prod.getSortCode()!=null&&prod.getSortCode().trim().length()>0)
            {
                id=prod.getSortCode();
            }
            sb.append("\"LIN\""+sep);    
            sb.append("\""+id+"\""+sep);    
            sb.append("\""+escape(prod.getName())+"\""+sep);
            sb.append("\""+prod.getUnit()+"\""+sep);
            sb.append(ol.getAmount()+sep);
            sb.append(sep);
            
            double disc = ol.getDiscount();
            
            // A line discount of -1 means none was set; the customer's discount is used if it is
            // positive, otherwise 0.
            if (disc==-1)
            {
                if (cust.getDiscount()>0)
                {
                    disc = cust.getDiscount();
                }
                else disc = 0; 
            }
            
            
            double price = getSM().getPriceFromMatrix(prod,cust);
            // Without a matrix price the sum is list price less discount, e.g. 2.00 at 10% for 3
            // units gives 5.40; a matrix price gives price times amount with the discount shown as
            // 0.
            double sum = prod.getPrice()*((100-disc)/100)*ol.getAmount();
            if (price==-1) price = prod.getPrice();
            else
            {
                sum=price*ol.getAmount();
                disc=0;
            }
            
            // For the listed email fragments, a line with its own discount reports the list price,
            // and its sum uses the discounted unit price passed through Utils.Round with 2.
            if (ol.getDiscount()!=-1&&(getSM().getAgentEmail().indexOf("prike")!=-1||(getSM().getAgentEmail().indexOf("global")!=-1)))
            {
                // list price with the line discount applied
                price=prod.getPrice();
                double hind =prod.getPrice()*(100-ol.getDiscount())/100;
                hind = Utils.Round((float)hind,2);
                System.out.println("Hind "+hind);
                sum=hind*ol.getAmount();
                disc=ol.getDiscount();
            }
            
            // A 100% line discount forces a zero sum and reports the list price.
            if (ol.getDiscount()==100)
            {
                disc=100;
                sum=0;
                price = prod.getPrice();
            }
            
            // Negative sums, e.g. from return lines with negative amounts, become 0 with a 100%
            // discount.
            if (sum<0)
            {
                sum = 0;
                disc = 100;
            }

            sb.append(price+sep+"\"\"");
            sb.append(sep+getSM().getNF().format(sum)+sep);
            sb.append("\"\""+sep);
            // The effective discount is derived from the sum against the list price, e.g. sum 5.40
            // for 3 units at list 2.00 gives p 0.9 and 10.
            double p=(((sum/ol.getAmount()))/prod.getPrice());
            double calculatedDisc = 100*(1-p);
            
            calculatedDisc = doRounding(calculatedDisc);
            
            if (disc==100) calculatedDisc=100;
            
            // The row ends with the stated discount, the list price and the effective discount.
            sb.append(getSM().getNF().format(disc)+sep);
            sb.append(getSM().getNF().format(prod.getPrice())+sep);
            sb.append(calculatedDisc);
            
            sb.append(lineSep);        
        }
        
        // One row per deposit code: its price is the deposit product's list price, its discount 0,
        // and each row adds to the footer count.
        if (pandikas.size()>0)
        {
            Enumeration enumpant = pandikas.keys();
            while (enumpant.hasMoreElements())
            {
                String kood = (String) enumpant.nextElement();
                // The deposit product is looked up first as the code plus the company code, then
                // as the bare code.
                Product prod = sm.getProduct(kood+getSM().getProperties().getProperty("owncompanycode"));
                if (prod==null) prod = sm.getProduct(kood);
                 double pand = Double.valueOf((String) pandikas.get(kood)).doubleValue();
                sb.append("\"LIN\""+sep);    
                sb.append("\""+kood+"\""+sep);    
                sb.append("\""+escape(prod.getName())+"\""+sep);
                sb.append("\""+prod.getUnit()+"\""+sep);
                sb.append(pand+sep);
                sb.append(sep);
                double price = prod.getPrice();
                double sum = prod.getPrice()*pand;
                sb.append(price+sep+"\"\"");
                sb.append(sep+sm.getNF().format(sum)+sep);
                sb.append("\"\""+sep);
                sb.append(sm.getNF().format(0)+sep);
                sb.append(sm.getNF().format(prod.getPrice())+sep);
                sb.append("0");
                sb.append(lineSep);        
                counter++;
            }
        }
        
        sb.append("\"FTR\""+sep);
        // The count covers the product rows and the deposit rows, but not the header.
        sb.append(counter+lineSep);
        // The comments are cleared once written, so the next export for this customer does not
        // repeat them.
        cust.setComment("");
        cust.setParcomment("");

        return sb.toString();
    }
    
    /**
     * Adds 1% of the value and truncates it; if that whole number lies within 3% of the raised
     * value it is returned, else the value itself. E.g. 9.97 gives 10.0697, whole 10, gap 0.69%
     * and so 10; 2.5 gives 2.525, whole 2, gap 20.8% and stays 2.5; 0 gives NaN and is returned
     * unchanged.
     */
    private double doRounding(double value)
    {
        double ss = value+(((double) 1/100)*value);
        int whole = (int) ss;
        double per = 100*(1-((double) whole/ss));
        if (per<0)
        {
            per=-per;
        }
        if (per<3)
        {
            return whole;
        }
        else return value;
    }
    
    /**
     * Formats the date through Utils.getDateAAAADDMMStr with offset 0.
     */
    private String getDateString(Date dat)
    {
      Calendar cal = Calendar.getInstance();
      cal.setTime(dat);
      return Utils.getDateAAAADDMMStr(cal, 0);
    }
    
    /**
     * Returns an empty string when no line has a negative amount. Otherwise it lists only those
     * lines, for the customer of the last order line, under the current date and the order number
     * from the last export.
     */
    public String getExtraInfo(Order order) 
    {
        Vector lines = new Vector();
        String custID=null;
        Enumeration enumer = order.getOrderLines().elements();
        while (enumer.hasMoreElements())
        {
            OrderLine ol = (OrderLine) enumer.nextElement();
            custID=ol.getCustID();
            if (ol.getAmount()<0) lines.addElement(ol);
        }
        
        StringBuffer sb = new StringBuffer();
        Customer cust = (Customer) getSM().getKliendid().get(custID);
        Calendar cal = Calendar.getInstance();
        if (lines.size()>0)
        {
            sb.append("<HTML><BODY><font face=\"arial\" size=\"5\">"+getSM().getProperties().getProperty("owncompanyname")+
           "</font><br><font face=\"arial\" size=\"2\">"+getSM().getProperties().getProperty("owncompanyaddr")+
           "<br><br>Reg.nr."+getSM().getProperties().getProperty("owncompanyregno")+
           "</font><br> ");

        sb.append(" <pre><font face=\"arial\" size=\"5\">Produkcijas atgrie\ufffdanas piepras\ufffdjums</pre>");
             
        sb.append("  <pre><font face=\"arial\" size=\"2\">"+getSM().getStringR(R.string.date)+": "+Utils.getDateDDpMMpYYYYStr(cal,0)+ " <font face=\"arial\" size=\"3\"> Agent: "+
                getSM().getProperties().getProperty("agentname")+"</pre>"+
                " <font face=\"arial\" size=\"3\"> DokNr: "+getSM().getAgent()+"-"+ordNumber+"</pre>");
        sb.append("  <pre>   <font face\"arial\" size=\"4\">"+cust.getName()+"</pre>");
        sb.append(" <pre><font face=\"arial\" size=\"2\">Vai v\ufffdlas atgriezt vai nocenot sekojo\ufffdo produkciju: </pre> ");
        sb.append(" <pre><font face=\"arial\" size=\"2\">_________________________________________________________________________________________</pre> ");
        sb.append(" <pre><font face=\"arial\" size=\"3\" >"+getSM().getStringR(R.string.proddata)+"                             &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp; "+getSM().getStringR(R.string.amounttxt1)+"</pre>");
        sb.append(" <pre><font face=\"arial\" size=\"2\">________________________________________________________________________________________</pre> ");
        enumer = lines.elements();
        while (enumer.hasMoreElements())
        {
            OrderLine ol = (OrderLine) enumer.nextElement();
            Product prod = getSM().getProduct(ol.getProduct());
            sb.append("<pre><font face=\"arial\" size=\"3\">"+prod.getName()+"</pre> ");
            String ymberhind = (String) ol.getExtras().get("6");
            
            System.out.println(" yh "+ymberhind);
            
            // Extra "6" is split at its first '|': the part before goes on the first line and the
            // part after on the next, so a non-blank value needs that separator.
            if (ymberhind!=null&&ymberhind.trim().length()>0)
            {
                sb.append("  <pre><font face=\"arial\" size=\"3\"> P\ufffdrdo\ufffdanas cenu Informacija: "+ymberhind.substring(0,ymberhind.indexOf("|"))+"</pre>  ");
                sb.append("  <pre><font face=\"arial\" size=\"3\"> Bonusa produkcija un kompens\ufffdcijas produkcijas daudzums:</pre>");
                sb.append("  <pre><font face=\"arial\" size=\"4\">                                   " +ymberhind.substring(ymberhind.indexOf("|")+1,ymberhind.length())+"</pre>  ");
            }
            sb.append("  <pre><font face=\"arial\" size=\"3\">Atgrie\ufffdanas vai noceno\ufffdanas iemesls: "+(String) ol.getExtras().get("5")+"</pre>  ");

            // Extra "8" is printed in brackets, and extra "5" above as the reason.
            sb.append(" <pre><font face=\"arial\" size=\"3\"> SHIPPER ID&nbsp; ["+(String) ol.getExtras().get("8")+"]"+
                    " <font face=\"arial\" size=\"4\">                                                         "+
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
     * Heads the text with the id and name of the first line's customer, then writes one block per
     * line with the product code, EAN, name, amount and unit.
     */
    public static String getOrderLines(Order ord, SalesModule sm)
    {
        StringBuffer sb = new StringBuffer();
        Vector order = ord.getOrderLines();
        
        Enumeration enum1 = order.elements();
        boolean first = true;
        
        while (enum1.hasMoreElements())
        {
            OrderLine line = (OrderLine) enum1.nextElement();
            double ordsum = 0;
            double discsum = 0;
            Customer cust = (Customer) sm.getKliendid().get(line.getCustID());
            Product prod = sm.getProduct(line.getProduct());
            double price = prod.getPrice();
            if (first)
            {
              sb.append("\n"+cust.getID()+" "+cust.getName()+":\n\n");
              first=false;
            }
            String name = Utils.filter(prod.getName());
            // The filtered name is cut at its first '(' and then at its first ':', e.g. "Milk 1L
            // (box): x" becomes "Milk 1L ".
            if (name.indexOf("(")!=-1)
            {
               name=name.substring(0,name.indexOf("("));
            }
            if (name.indexOf(":")!=-1)
            {
               name=name.substring(0,name.indexOf(":")); 
            }
            sb.append(line.getProduct()+" :  ");
            sb.append(" "+prod.getEAN()+" ");
            sb.append(name);
            sb.append(" [ "+line.getAmount()+" "+prod.getUnit());
            sb.append(" ]\n\n");
            ordsum += (100-line.getDiscount())/100*price*line.getAmount();
            discsum += price-(100-line.getDiscount())/100*price*line.getAmount()+discsum;
        }
       
        return sb.toString();
    }

}
