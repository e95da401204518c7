/*
 * Builds the XML text and file name for exporting one order, using settings and lookups from the
 * SalesModule passed to the constructor. getExportData first scans the order lines to pick a
 * customer ID, a ship date and a warehouse code. It then looks up the customer and writes the
 * header fields, followed by one row per line in sorted product order. All text goes through
 * escape, and both dates are formatted by getDateString.
 */
package ee.velvonor.sm;

import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

/**
 * Tellimuste eksport XML-faili.
 * P-23A001.xml
 */

public class PinusExport extends AbstractExport {

    public PinusExport(SalesModule conc) {
        super(conc);
    }

    @Override
    public String getFileName() {
        // The name uses the serial minus one. For example, serial 5, agent "A1" and a key email
        // containing "piim" give "P-4A1.xml". "piim" is tested before "liha", so a key email
        // containing both gets the "P-" prefix.
        int ser = getSM().getNrSerial() - 1;
        getSM().getEmail();
        String keyEmail = getSM().getKeyEmail();
        if (keyEmail == null) {
            keyEmail = "";
        }
        String out;
        if (keyEmail.indexOf("piim") != -1) {
            out = "P-" + ser + escape(getSM().getAgent()) + ".xml";
        }
        else if (keyEmail.indexOf("liha") != -1) {
            out = "L-" + ser + escape(getSM().getAgent()) + ".xml";
        }
        else {
            out = ser + escape(getSM().getAgent()) + ".xml";
        }
        return out;
    }

    @Override
    public String getExportData(Order order) {
        String ls = System.getProperty("line.separator");
        String custID = null;
        java.util.Date shipDate = null;
        String ladu = null;
        int i;
        // The customer ID comes from the last line, and the ship date from the first line that has
        // one. If the "agentstock" property is set, it is always the warehouse. Otherwise the
        // warehouse is the dealer ID of the last line that has a dealer.
        for (i = 0; i < order.getOrderLines().size(); i++) {
            OrderLine line = (OrderLine) order.getOrderLines().elementAt(i);
            custID = line.getCustID();
            if(shipDate == null) {
                shipDate = line.getShipdate();
            }
            String code = getSM().getProperties().getProperty("agentstock");
            if(code != null) {
                ladu = code;
            }
            else {
                if(line.getDealer() != null) ladu = line.getDealer().getId();
            }
        }
        // An empty warehouse is written when neither the property nor any dealer supplies one.
        if(ladu == null) ladu = "";
        String code = getSM().getProperties().getProperty("owncompanycode");
        boolean setprice = false;
        // Prices are exported only when the property is exactly "true". Any other value, or no
        // value, leaves setprice false.
        if(getSM().getProperties().getProperty("setprice") != null) {
            if (getSM().getProperties().getProperty("setprice").equals("true")) {
                setprice = true;
            }
        }
        String email = getSM().getEmail();
        if(email == null) email = "";
        String keyEmail = getSM().getKeyEmail();
        if(keyEmail == null) keyEmail = "";
        Customer cust = (Customer) getSM().getKliendid().get(custID);
        Calendar cal = Calendar.getInstance();
        String comment = cust.getComment();
        StringBuffer sb = new StringBuffer();
        String custId = (String) cust.getID();
        // When the email differs from the key email and "owncompanycode" is set, that code
        // replaces the customer ID. The customer's name is then prepended to the remarks further
        // down.
        if(!email.equals(keyEmail) && code != null) {
            custId = code;
        }
        sb.append("<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>" + ls);
        sb.append("<tellimus>" + ls);
        sb.append("   <tellija-kood>" + escape(custId) + "</tellija-kood>" + ls);
        sb.append("   <ladu>" + escape(ladu) + "</ladu>" + ls);
        // If no line has a ship date, the date is counted forward from today.
        if(shipDate != null) {
            cal.setTime(shipDate);
        }
        else {
            // reedel tehtud tellimus tarnitakse esmaspäeval
            if(cal.get(Calendar.DAY_OF_WEEK) == Calendar.FRIDAY) cal.add(Calendar.DAY_OF_MONTH, 3);
            else cal.add(Calendar.DAY_OF_MONTH, 1);
        }
        // cal2 stays at the current time, so the order date is always today.
        Calendar cal2 = Calendar.getInstance();
        // The order date is written only when the email differs from the key email.
        if(!email.equals(keyEmail)) {
            sb.append("   <kuupaev>" + escape(getDateString(cal2)) + "</kuupaev>" + ls);
        }
        sb.append("   <tarne-kuupaev>" + escape(getDateString(cal)) + "</tarne-kuupaev>" + ls);
        if (cust.getShipMode() != null && cust.getShipMode().trim().length() > 0) {
            sb.append("   <veoring>" + escape(cust.getShipMode().trim()) + "</veoring>" + ls);
        }
        sb.append("   <koostaja>" + ls);
        sb.append("      <isiku-id>" + escape(getSM().getAgent()) + "</isiku-id>" + ls);
        sb.append("   </koostaja>" + ls);
        if (!email.equals(keyEmail) && code != null) {
            sb.append("<markused>" + escape(cust.getName()) + " " + escape(comment) + "</markused>" + ls);
        }
        else {
            sb.append("<markused>" + escape(comment) + "</markused>" + ls);
        }
        sb.append("   <read>" + ls);
        // Rows are written in the order returned by Utils.sortProds, not in the order's own line
        // order.
        Vector<OrderLine> sortedLines = Utils.sortProds(order.getOrderLines(), getSM().getTooted());
        for (i = 0; i < sortedLines.size(); i++) {
            OrderLine line = sortedLines.elementAt(i);
            Product prod = getSM().getProduct(line.getProduct());
            double ale = line.getDiscount();
            double price = line.getDiscountPrice();
            String ean = prod.getEAN();
            // A discount of -1 is exported as 0.
            if(ale == -1) {
                ale = 0;
            }
            sb.append("      <rida>" + ls);
            sb.append("         <toote-kood>" + escape(line.getProduct()) + "</toote-kood>" + ls);
            // EAN codes of five characters or fewer are left out.
            if (ean != null && ean.length() > 5) {
                sb.append("         <ean-kood>" + escape(ean) + "</ean-kood>" + ls);
            }
            sb.append("         <nimetus>" + escape(prod.getName()) + "</nimetus>" + ls);
            sb.append("         <kogus>" + escape(getSM().getNF().format(line.getAmount())) + "</kogus>" + ls);
            sb.append("         <soodustus>" + escape(getSM().getNF().format(ale)) + "</soodustus>" + ls);
            if (setprice) {
                sb.append("         <hind>" + escape(getSM().getNF().format(price)) + "</hind>" + ls);
            }
            sb.append("      </rida>" + ls);
        }
        sb.append("   </read>" + ls);
        sb.append("</tellimus>" + ls);
        return sb.toString();
    }

    /**
     * Replaces &, < and > with entities and newlines with spaces, leaving quotes unchanged. A null
     * input is returned as null, so string concatenation writes it as "null".
     */
    private String escape(String s) {
        if(s != null) {
            StringBuffer sb = new StringBuffer();
            for(int i = 0 ; i < s.length() ; i++) {
                char c = s.charAt(i);
                if(c == '&') {
                    sb.append("&amp;");
                }
                else if(c == '<') {
                    sb.append("&lt;");
                }
                else if(c == '>') {
                    sb.append("&gt;");
                }
                else if(c == '\n') {
                	sb.append(" ");
                }
                else {
                    sb.append(c);
                }
            }
            s = sb.toString();
        }
        return s;
    }

    /**
     * Formats the date as year, two-digit month and two-digit day with no separators. Calendar
     * months count from zero, so a month index of 2 and day 5 give "0305" after the year.
     */
    private String getDateString(Calendar cal) {
        StringBuffer sb = new StringBuffer();
        sb.append(cal.get(Calendar.YEAR));
        String month = String.valueOf(cal.get(Calendar.MONTH) + 1);
        if (month.length() == 1) {
            sb.append("0");
        }
        sb.append(month);
        String day = String.valueOf(cal.get(Calendar.DAY_OF_MONTH));
        if (day.length() == 1) {
            sb.append("0");
        }
        sb.append(day);
        return sb.toString();
    }
}
