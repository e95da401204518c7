/*
 * Builds an XML-style order export for the sales module passed in at construction. Each document
 * is an I06 element holding I07 elements for its lines. It also builds a plain-text discount
 * summary and an export file name. The constructor captures a date fragment and an HHMM time once.
 * getFileName and the regular-lines document number both reuse them, so every name and number from
 * one instance share that timestamp. getExportData splits an order's lines into regular lines and
 * lines with discount code -2, and writes one I06 block for each group that is not empty. escape
 * and getDateString format the values inside the elements.
 */
package ee.velvonor.sm;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

/**
 * Every method gets the customers, products, serials, properties and number format it uses through
 * getSM() from the AbstractExport base.
 */
public class Bal2000Export extends AbstractExport {

    /**
     * The string returned by Utils.getDateAAAADDMMStr for the moment of construction, with its
     * first four characters dropped; it never changes afterwards.
     */
    private String            daat;
    /**
     * Hour and minute at construction as four digits, so 9:05 is stored as "0905".
     */
    private String            time;

    public Bal2000Export(SalesModule conc) {
        super(conc);
        Calendar calendar = Calendar.getInstance();
        daat = Utils.getDateAAAADDMMStr(calendar, 0).substring(4);
        String hour = "" + calendar.get(Calendar.HOUR_OF_DAY);
        // Pads a single-digit hour to two digits so the combined time always has four characters;
        // the minute is padded the same way below.
        if (hour.length() == 1) {
            hour = "0" + hour;
        }
        String minute = "" + calendar.get(Calendar.MINUTE);
        if (minute.length() == 1) {
            minute = "0" + minute;
        }

        time = hour + minute;
    }

    /**
     * Builds a readable summary of the current order, grouped by customer. Each group has a header
     * line with the customer's id, name and address, then a column caption. Then comes one line
     * per order line with a positive amount, giving product code, amount, unit and name, and the
     * discount and reduced price when there is one.
     */
    @Override
    public String getDiscountLines() {
        StringBuffer sb = new StringBuffer();
        ArrayList custs = getSM().getOrder().getCustomers();
        for (Iterator custIterator = custs.iterator(); custIterator.hasNext();) {
            Order clorder = getSM().getOrder().getOrderForCustomer((String) custIterator.next());
            Vector order = clorder.getOrderLines();
            // first makes the header and caption appear once, just before the customer's first
            // positive-amount line; a customer with no such line gets only the trailing blank
            // lines.
            boolean first = true;
            for (Enumeration lineEnum = order.elements(); lineEnum.hasMoreElements();) {
                OrderLine line = (OrderLine) lineEnum.nextElement();
                // Lines with a zero or negative amount are left out of the summary entirely.
                if (line.getAmount() > 0) {
                    Customer cu = (Customer) getSM().getKliendid().get(line.getCustID());
                    if (first) {
                        sb.append(cu.getID() + " " + Utils.cleanLitLatEst(cu.getName()) + " " + Utils.cleanLitLatEst(cu.getAddress()) + ":\n\n");
                        sb.append(getSM().getStringR(R.string.prodcode) + "\t " + getSM().getStringR(R.string.amounttxt1) + " \t\t"
                                + getSM().getStringR(R.string.description) + "\n");
                    }
                    first = false;
                    Product prod = getSM().getProduct(line.getProduct());
                    String unit = "";
                    String name = "";
                    double price = 0d;

                    // An unknown product still yields a summary line, with empty unit and name and
                    // a price of 0, so any reduced price it shows is 0.
                    if (prod != null) {
                        unit = prod.getUnit();
                        name = prod.getName();
                        price = prod.getPrice();
                    }

                    sb.append("(" + line.getProduct() + ")        <<" + line.getAmount() + ">>       " + unit + " ");
                    sb.append(Utils.cleanLitLatEst(name));

                    // Discount -2 is shown as a full 100% discount, giving a reduced price of (100
                    // - 100) * price / 100 = 0; a discount of 15 on a price of 20 prints 15% and
                    // 17.
                    if (line.getDiscount() > 0 || line.getDiscount() == -2) {
                        double disc = line.getDiscount();
                        if (disc == -2) {
                            disc = 100;
                        }
                        sb.append(" " + getSM().getStringR(R.string.discinfo) + " ");
                        sb.append(getSM().getNF().format(disc) + "% " + getSM().getNF().format(((100 - disc) * price) / 100) + "Lit\n");
                    } else {
                        sb.append("\n");
                    }
                    sb.append("");
                }
            }
            // Three newlines close each customer's section, including sections that printed no
            // lines.
            sb.append("\n");
            sb.append("\n");
            sb.append("\n");
        }
        return sb.toString();
    }

    /**
     * Joins the module's nr serial, a shortened agent code, the construction date fragment and
     * time, and an .EIP extension.
     */
    @Override
    public String getFileName() {
        int ser = getSM().getNrSerial();
        String ag = getSM().getAgent();
        // An agent code longer than three characters keeps its first two characters and its last
        // one, so "ABCDE" becomes "ABE"; codes of three or fewer characters are used unchanged.
        if (ag.length() > 3) {
            ag = ag.substring(0, 2) + ag.substring(ag.length() - 1);
        }

        String fileName = ser + ag + "-" + daat + time;
        fileName += ".EIP";
        return fileName;
    }

    /**
     * Produces the export text for one order. A first pass collects the ship date, customer id and
     * stock code, and splits the lines by discount code. The regular block and the full-discount
     * block are then written in that order, each with its lines sorted by Utils.sortProds against
     * getTooted().
     */
    @Override
    public String getExportData(Order order) {
        String ls = System.getProperty("line.separator");

        String custID = null;
        Date shipDate = null;
        String ladu = null;

        Vector regularLines = new Vector();
        Vector fullDiscountLines = new Vector();

        String nr = "" + getSM().serial;

        // In pilot mode the order's own document number is taken; otherwise the serial named
        // "serial" is fetched through getAndUpdateSerial.
        if (getSM().isPilot()) { // for pilot use ordernnr for dok nr
            nr = "" + order.getDokNR();
        } else {
            nr = "" + getSM().getAndUpdateSerial("serial");
        }

        if (nr.length() == 1) {
            nr = "0000" + nr;
        }
        if (nr.length() == 2) {
            nr = "000" + nr;
        }
        if (nr.length() == 3) {
            nr = "00" + nr;
        }
        if (nr.length() == 4) {
            nr = "0" + nr;
        }

        String lisandNR = "" + getSM().getLisandSerial() + nr;

        for (int i = 0; i < order.getOrderLines().size(); i++) {

            OrderLine line = (OrderLine) order.getOrderLines().elementAt(i);
            custID = line.getCustID();
            // Only the first line's ship date is kept, while the customer id is overwritten on
            // every pass, so the customer of the last line is the one exported.
            if (shipDate == null)
            {
                shipDate = line.getShipdate();
            }

            // The agentstock property takes precedence over the line's dealer here; a line with
            // neither leaves ladu at its previous value.
            String code = getSM().getProperties().getProperty("agentstock");
            if (code != null) {
                ladu = code;
            } else if (line.getDealer() != null) {
                ladu = line.getDealer().getId();
            }

            // Discount -2 sends a line to the separate full-discount block; every other value,
            // including -1, goes to the regular block.
            if (line.getDiscount() == -2) {
                fullDiscountLines.addElement(line);
            } else {
                regularLines.addElement(line);
            }
        }

        // An empty default lets the later trim() checks run when neither the property nor any
        // dealer supplied a stock code.
        if(ladu == null){
            ladu = "";
        }

        String owncompanycode = getSM().getProperties().getProperty("owncompanycode");
        getSM().getEmail();
        String keyEmail = getSM().getKeyEmail();
        Customer cust = (Customer) getSM().getKliendid().get(custID);
        Calendar cal = Calendar.getInstance();

        StringBuffer sb = new StringBuffer();
        String custId = (String) cust.getID();

        // Both blocks date the operation with the first line's ship date. Without one, the date is
        // today plus one day, unless the email contains the listed domain, in which case it stays
        // today.
        if (shipDate != null) {
            cal.setTime(shipDate);
        } else if (getSM().getEmail().indexOf("alpha-trade.example") == -1) {
            cal.add(Calendar.DAY_OF_MONTH, 1);
        }

        // cou is advanced after every appended line and keeps counting across both blocks.
        int cou = 1;
        OrderLine line;

        if (regularLines.size() > 0) {
            sb.append(getLineNr(cou));
            sb.append("       <I06>" + ls);
            cou++;

            // The operation type defaults to "55" and is replaced by the eip.type property when
            // that is set.
            String type = "55";

            if(getSM().getProperties().getProperty("eip.type") != null) {
                type = getSM().getProperties().getProperty("eip.type");
            }
            sb.append(getLineNr(cou));
            sb.append("          <I06_OP_TIP>" + type + "</I06_OP_TIP>" + ls);
            cou++;
            sb.append(getLineNr(cou));
            sb.append("          <I06_PVM_TIP>0</I06_PVM_TIP>" + ls);
            cou++;
            sb.append(getLineNr(cou));
            sb.append("          <I06_KODAS_MS>" + escape(getSM().getAgent()) + "</I06_KODAS_MS>" + ls);
            cou++;

            // Shortens the agent exactly as getFileName does, so this block's document number
            // matches the file name's agent part.
            String ag = getSM().getAgent();
            if (ag.length() > 3) {
                ag = ag.substring(0, 2) + ag.substring(ag.length() - 1);
            }

            String ags = escape(getSM().getAgent());
            if (ags.length() > 5) {
                ags = ags.substring(0, 4) + ags.substring(ags.length() - 2);
            }

            sb.append(getLineNr(cou));
            // The document number joins the shortened agent, the construction date fragment and
            // time, and the nr serial, for example "U-ABE-" + daat + "0905-7" for agent "ABCDE",
            // time 0905 and serial 7.
            sb.append("          <I06_DOK_NR>U-" + ag + "-" + daat + time + "-" + getSM().getNrSerial() + "</I06_DOK_NR>" + ls);
            cou++;
            sb.append(getLineNr(cou));
            sb.append("          <I06_OP_DATA>" + getDateString(cal) + "</I06_OP_DATA>" + ls);
            cou++;
            sb.append(getLineNr(cou));
            sb.append("          <I06_DOK_DATA>" + getDateString(cal) + "</I06_DOK_DATA>" + ls);
            cou++;


            sb.append(getLineNr(cou));
            // The customer code is the id's part before the first dash, so "123-4" gives "123"; an
            // id with no dash is used whole.
            int dashIndex = custId.indexOf("-");
            if (dashIndex == -1) {
                dashIndex = custId.length();
            }
            sb.append("          <I06_KODAS_KS>" + escape(custId.substring(0, dashIndex)) + "</I06_KODAS_KS>" + ls);
            cou++;

            // Only when the email contains one of the four listed domains are the part after the
            // dash and the city-based dimensions written.
            if (getSM().getEmail().indexOf("alpha-trade.example") != -1 || getSM().getEmail().indexOf("beta-trade.example") != -1
                    || getSM().getEmail().indexOf("gamma-trade.example") != -1 || getSM().getEmail().indexOf("vendor.example") != -1
            ) {


                sb.append(getLineNr(cou));
                // Math.min keeps the start index inside the id when there is no dash, which gives
                // an empty value; "123-4" yields "4".
                sb.append("          <I06_KODAS_AK>" + escape(custId.substring(Math.min(dashIndex + 1, custId.length()), custId.length())) + "</I06_KODAS_AK>" + ls);
                cou++;

                // The city is split at its first "|", so "A|B|C" gives DIM_01 "A" and DIM_02
                // "B|C", followed by the fixed DIM_03 "PR".
                if (cust.getCity() != null && cust.getCity().indexOf("|") != -1) {
                    String dim1 = cust.getCity().substring(0, cust.getCity().indexOf("|"));
                    String dim2 = cust.getCity().substring(cust.getCity().indexOf("|") + 1);

                    sb.append(getLineNr(cou));
                    sb.append("          <DIM_01>" + escape(dim1) + "</DIM_01>" + ls);
                    cou++;

                    sb.append(getLineNr(cou));
                    sb.append("          <DIM_02>" + escape(dim2) + "</DIM_02>" + ls);
                    cou++;

                    sb.append(getLineNr(cou));
                    sb.append("          <DIM_03>PR</DIM_03>" + ls);
                    cou++;
                }

            }


            Vector sortedLines = Utils.sortProds(regularLines, getSM().getTooted());
            for (int i = 0; i < sortedLines.size(); i++) {

                sb.append(getLineNr(cou));
                sb.append("          <I07>" + ls);
                cou++;

                line = (OrderLine) sortedLines.elementAt(i);
                Product prod = getSM().getProduct(line.getProduct());
                double discount = line.getDiscount();
                double price = prod.getPrice();

                // -1 means no discount and -2 a full one; they become 0 and 100 before the stock
                // and discount checks use them.
                if (discount == -1) discount = 0;
                if (discount == -2) discount = 100;


                sb.append(getLineNr(cou));
                sb.append("               <I07_TIPAS>1</I07_TIPAS>" + ls);
                cou++;

                String test = getSM().getProperties().getProperty("teststock");

                // The stock code is recomputed for each line. The agentstock property comes first,
                // then a dealer on the line overrides it, unlike in the first pass. Then teststock
                // overrides both for fully discounted lines. With none of these, ladu keeps the
                // previous line's value.
                String code = getSM().getProperties().getProperty("agentstock");
                if (code != null) {
                    ladu = code;
                }
                if (line.getDealer() != null) {
                    ladu = line.getDealer().getId();
                }

                if (test != null && discount == 100) {
                    ladu = test;
                }
                // The stock element is written only for a non-blank code. For the listed domain,
                // the C1 code and a customer class are written next.
                if (ladu.trim().length() != 0) {
                    sb.append(getLineNr(cou));
                    sb.append("               <I07_KODAS_IS>" + ladu + "</I07_KODAS_IS>" + ls);
                    cou++;

                    if (getSM().getEmail().indexOf("alpha-trade.example") != -1) {
                        sb.append(getLineNr(cou));
                        sb.append("               <I07_KODAS_OS>C1</I07_KODAS_OS>" + ls);
                        cou++;

                        // Customers whose name starts with "HRC" are classed HORECA, all others
                        // RETAIL.
                        if (cust.getName().startsWith("HRC")) {
                            sb.append(getLineNr(cou));
                            sb.append("               <I07_KODAS_OS_C>HORECA</I07_KODAS_OS_C>" + ls);
                            cou++;
                        } else {
                            sb.append(getLineNr(cou));
                            sb.append("               <I07_KODAS_OS_C>RETAIL</I07_KODAS_OS_C>" + ls);
                            cou++;
                        }

                    }
                }


                String prodid = line.getProduct();
                System.out.println("partii " + prod.getPartii() + line.getDiscount());
                if (prod.getPartii() != null) {
                    prod.getPartii().trim().length();
                }


                sb.append(getLineNr(cou));
                sb.append("               <I07_KODAS>" + escape(prodid) + "</I07_KODAS>" + ls);
                cou++;

                sb.append(getLineNr(cou));
                sb.append("               <I07_KIEKIS>" + escape(getSM().getNF().format(line.getAmount())) + "</I07_KIEKIS>" + ls);
                cou++;

                // A matrix price of -1 is treated as absent. In pilot mode the price element then
                // carries the product's list price, and otherwise the matrix price.
                double pricemtr = getSM().getPriceFromMatrix(prod, cust);
                if (getSM().isPilot()) {

                    if (pricemtr != -1) {
                        price = pricemtr;
                    }

                    sb.append(getLineNr(cou));
                    sb.append("               <I07_KAINA_BE>" + escape(getSM().getNF().format(price)) + "</I07_KAINA_BE>" + ls);
                    cou++;
                }


                if (discount == -2) discount = 100;
                getSM().getPriceFromMatrix(prod, cust);
                System.out.println("ale " + discount);

                // The discount element appears only when the discount is nonzero, no matrix price
                // applies and the email lacks the listed domain, so a matrix price replaces a
                // discount; a line with discount -1 became 0 and is left out.
                if (discount != 0 && pricemtr == -1 && getSM().getEmail().indexOf("beta-trade.example") == -1) {
                    sb.append(getLineNr(cou));
                    sb.append("               <I07_NUOLAIDA>" + escape(getSM().getNF().format(discount)) + "</I07_NUOLAIDA>" + ls);
                    cou++;
                }

                sb.append(getLineNr(cou));
                sb.append("          </I07>" + ls);
                cou++;
            }

            sb.append(getLineNr(cou));
            sb.append("          </I06>" + ls);
            cou++;

        }


        // The full-discount block repeats the regular layout with a few changes. One domain
        // switches the default type to "51". The document date is today instead of the ship date.
        // An I06_ADR2 address follows the customer code. No dimensions, matrix prices or customer
        // class are written.
        if (fullDiscountLines.size() > 0) {

            sb.append(getLineNr(cou));
            sb.append("       <I06>" + ls);
            cou++;

            String type = "55";
            if (getSM().getEmail().indexOf("delta-trade.example") != -1) {
                type = "51";
            }

            // eip.type, when set, overrides both the default and the domain-based type.
            if(getSM().getProperties().getProperty("eip.type") != null) {
                type = getSM().getProperties().getProperty("eip.type");
            }
            
            sb.append(getLineNr(cou));
            sb.append("          <I06_OP_TIP>" + type + "</I06_OP_TIP>" + ls);
            cou++;
            sb.append(getLineNr(cou));
            sb.append("          <I06_PVM_TIP>0</I06_PVM_TIP>" + ls);
            cou++;
            sb.append(getLineNr(cou));
            sb.append("          <I06_KODAS_MS>" + escape(getSM().getAgent()) + "</I06_KODAS_MS>" + ls);
            cou++;
            sb.append(getLineNr(cou));
            // Uses the full escaped agent code and the document's number of the "nr" serial.
            sb.append("          <I06_DOK_NR>U-" + escape(getSM().getAgent()) + "-" + getSM().getAndUpdateSerial("nr") + "</I06_DOK_NR>" + ls);
            cou++;
            sb.append(getLineNr(cou));
            sb.append("          <I06_OP_DATA>" + getDateString(cal) + "</I06_OP_DATA>" + ls);
            cou++;
            sb.append(getLineNr(cou));
            sb.append("          <I06_DOK_DATA>" + getDateString(Calendar.getInstance()) + "</I06_DOK_DATA>" + ls);
            cou++;
            sb.append(getLineNr(cou));
            int dashIndex = custId.indexOf("-");
            if (dashIndex == -1) {
                dashIndex = custId.length();
            }
            sb.append("          <I06_KODAS_KS>" + escape(custId.substring(0, dashIndex)) + "</I06_KODAS_KS>" + ls);
            cou++;
            sb.append(getLineNr(cou));

            // The address loses its first and last characters, then underscores become spaces and
            // ",Lithuania" becomes a space, so "[Main_St_1,Lithuania]" gives "Main St 1 ".
            String address = cust.getAddress().substring(1);
            address = address.substring(0, address.length() - 1);
            address = address.replaceAll("_", " ");
            address = address.replaceAll(",Lithuania", " ");

            sb.append("          <I06_ADR2>" + escape(address) + "</I06_ADR2>" + ls);
            cou++;

            Vector sortedLines = Utils.sortProds(fullDiscountLines, getSM().getTooted());
            for (int i = 0; i < sortedLines.size(); i++) {

                sb.append(getLineNr(cou));
                sb.append("          <I07>" + ls);
                cou++;

                line = (OrderLine) sortedLines.elementAt(i);
                Product prod = getSM().getProduct(line.getProduct());

                double discount = line.getDiscount();
                if (discount == -1) discount = 0;
                if (discount == -2) discount = 100;


                sb.append(getLineNr(cou));
                sb.append("               <I07_TIPAS>1</I07_TIPAS>" + ls);
                cou++;

                String test = getSM().getProperties().getProperty("teststock");

                // Unlike the regular block, no dealer is consulted here: agentstock applies, then
                // teststock for 100% lines, and otherwise ladu keeps its earlier value.
                String code = getSM().getProperties().getProperty("agentstock");
                if (code != null) {
                    ladu = code;
                }

                if (test != null && discount == 100) {
                    ladu = test;
                }

                if (ladu.trim().length() != 0) {
                    sb.append(getLineNr(cou));
                    sb.append("               <I07_KODAS_IS>" + ladu + "</I07_KODAS_IS>" + ls);
                    cou++;
                }

                String prodid = line.getProduct();
                // A non-blank partii value on the product replaces the product code in I07_KODAS.
                if(prod.getPartii() != null && prod.getPartii().trim().length() > 0 ){
                    prodid = prod.getPartii();
                }

                sb.append(getLineNr(cou));
                sb.append("               <I07_KODAS>" + escape(prodid) + "</I07_KODAS>" + ls);
                cou++;

                sb.append(getLineNr(cou));
                sb.append("               <I07_KIEKIS>" + escape(getSM().getNF().format(line.getAmount())) + "</I07_KIEKIS>" + ls);
                cou++;

                // Every line here had discount -2, converted to 100, so this element is written
                // for each of them.
                if (discount != 0) {
                    sb.append(getLineNr(cou));
                    sb.append("               <I07_NUOLAIDA>" + escape(getSM().getNF().format(discount)) + "</I07_NUOLAIDA>" + ls);
                    cou++;
                }

                sb.append(getLineNr(cou));
                sb.append("          </I07>" + ls);
                cou++;
            }

            sb.append(getLineNr(cou));
            sb.append("          </I06>" + ls);
            cou++;

        }                                        

        return sb.toString();
    }

    /**
     * Replaces &, < and > with XML entities and newlines with spaces so values stay inside their
     * element; null is returned as is. "A&B<1>" becomes "A&amp;B&lt;1&gt;".
     */
    private String escape(String s) {

        if (s != null) {
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < s.length(); i++) {
                char c = s.charAt(i);
                if (c == '&') {
                    sb.append("&amp;");
                } else if (c == '<') {
                    sb.append("&lt;");
                } else if (c == '>') {
                    sb.append("&gt;");
                } else if (c == '\n') {
                    sb.append(" ");
                } else {
                    sb.append(c);
                }
            }

            s = sb.toString();

        }
        return s;
    }

    private String getLineNr(int i) {
        String res = "" + i;
        if (res.length() == 1) {
            res = "00000" + res;
        } else if (res.length() == 2) {
            res = "0000" + res;
        } else if (res.length() == 3) {
            res = "000" + res;
        } else if (res.length() == 4) {
            res = "00" + res;
        } else if (res.length() == 5) {
            res = "0" + res;
        }

        return "";
    }

    /**
     * Formats the date as year.month.day with month and day padded to two digits. Calendar months
     * count from 0, hence the + 1, so a month index of 2 is written as "03".
     */
    private String getDateString(Calendar cal) {
        StringBuffer sb = new StringBuffer();
        sb.append(cal.get(Calendar.YEAR) + ".");
        String month = "" + (cal.get(Calendar.MONTH) + 1);
        if (month.length() == 1) {
            sb.append("0");
        }
        sb.append(month + ".");
        String day = "" + cal.get(Calendar.DAY_OF_MONTH);
        if (day.length() == 1) {
            sb.append("0");
        }
        sb.append(day);
        return sb.toString();
    }
}
