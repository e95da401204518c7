/*
 * Builds export text for sales orders: a printable per-customer list of ordered products with
 * discounts, a semicolon-separated record per order line, and a file name. getExportData takes the
 * customer from the order's first line and works out a delivery date. It then writes one record
 * per line, putting the document number and the delivery timestamp only on the first record, and
 * reports the record count through setExportCounter. escape cleans the comment field and
 * getDateNiceString formats the date field.
 */
package ee.velvonor.sm;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

public class ABCEstoExport extends AbstractExport {
    public ABCEstoExport(SalesModule conc) {
        super(conc);
    }

    @Override
    public String getDiscountLines() {
        // For each customer of the current order, lists only lines with a positive amount. The ID,
        // name and column header are printed once, before the first such line. Three newlines
        // follow every customer, even one with nothing listed.
        StringBuffer sb = new StringBuffer();

        ArrayList custs = getSM().getOrder().getCustomers();
        Iterator custIterator = custs.iterator();
        while (custIterator.hasNext()) {
            Order customerOrder = getSM().getOrder().getOrderForCustomer((String) custIterator.next());
            Vector orderLines = customerOrder.getOrderLines();
            boolean first = true;
            for (Enumeration lineEnum = orderLines.elements(); lineEnum.hasMoreElements();) {
                OrderLine line = (OrderLine) lineEnum.nextElement();
                if (line.getAmount()>0) {
                    Customer cu = (Customer) getSM().getKliendid().get(line.getCustID());
                    if (first) {
                        sb.append(cu.getID() + " " + Utils.cleanLitLatEst(cu.getName()) + ":\n\n");
                        sb.append(getSM().getStringR(R.string.prodcode) + "\t " + getSM().getStringR(R.string.amounttxt1)
                                + " \t\t" + getSM().getStringR(R.string.description) + "\n\n");
                    }
                    first = false;
                    String unit = "";
                    if (getSM().getProduct(line.getProduct()).getUnit() != null) {
                        unit = getSM().getProduct(line.getProduct()).getUnit();
                    }
                    sb.append("(" + line.getProduct() + ")        <<" + line.getAmount() + " " + unit
                            + ">>   ___________________       ");
                    sb.append(Utils.cleanLitLatEst(getSM().getProduct(line.getProduct()).getName()));
                    if (line.getDiscount() > 0) {
                        sb.append(" " + getSM().getStringR(R.string.discinfo) + " ");
                        // The discounted price is the product price times (100 - discount) / 100.
                        // For example, a price of 10 with a discount of 15 gives 8.5, and both
                        // numbers go through the shared number format.
                        sb.append(getSM().getNF().format(line.getDiscount()) + "% "
                                + getSM().getNF().format(
                                        getSM().getProduct(line.getProduct()).getPrice() * (100 - line.getDiscount())
                                                / 100) + "Lt.\n\n");
                    } else
                        sb.append("\n\n");
                    sb.append("");
                }
            }
            sb.append("\n");
            sb.append("\n");
            sb.append("\n");
        }
        return sb.toString();

    }

    @Override
    public String getFileName() {
        // The name is the agent, a dot, seven characters of the current millisecond count and
        // ".txt". For example, 1234567890123 yields "6789012"; substring(5, 12) needs at least
        // twelve digits.
        return getSM().getAgent() + "." + ( System.currentTimeMillis() +"").substring(5, 12) + ".txt";
    }

    @Override
    public String getExportData(Order order) {
        NumberFormat numberFormat = getSM().getNF();
        // Amounts in the records are printed with at most three fraction digits; the setting is
        // made on the object getNF returns.
        numberFormat.setMaximumFractionDigits(3);
        int i = 0;
        int exportCount = 0;
        String custID = null;
        StringBuffer sb = new StringBuffer();
        // Because i is not advanced here, every pass reads index 0, so custID comes from the first
        // line. An empty order leaves custID null.
        for (int c = 0; c < order.getOrderLines().size(); c++) {
            OrderLine line = (OrderLine) order.getOrderLines().elementAt(i);
            custID = line.getCustID();
        }
        Customer cust = (Customer) getSM().getKliendid().get(custID);

        Calendar cal = Calendar.getInstance();
        // Outside pilot mode the delivery is the next day, or three days ahead on a Friday, and a
        // customer ship date replaces either. In pilot mode the calendar stays at the current
        // time.
        if (!getSM().isPilot()) {
            // on Friday the delivery moves to Monday
            if (cal.get(Calendar.DAY_OF_WEEK) == Calendar.FRIDAY) {
                cal.add(Calendar.DAY_OF_MONTH, 3);
            } else {
                cal.add(Calendar.DAY_OF_MONTH, 1);
            }

            if (cust.getShipDate() != null) {
                cal.setTime(cust.getShipDate());
            }
        }
        // i is still 0, so this loop starts at the first line.
        for (; i < order.getOrderLines().size(); i++) {

            OrderLine line = (OrderLine) order.getOrderLines().elementAt(i);
            char separator = ';';
            Product prod = getSM().getProduct(line.getProduct());
            // Each record's fields in order: customer, product, amount, document number, stock, 0,
            // discount, delivery millis, price list, price, payment term, agent, offer flag, unit,
            // delivery date and comment.
            sb.append(line.getCustID() + separator + line.getProduct() + separator + numberFormat.format(line.getAmount()));

            double discount = line.getDiscount();
            int priceList = line.getPL();

            // -1 means the customer's default discount applies
            if (discount == -1)
                discount = cust.getDiscount();

            double matrixPrice = getSM().getPriceFromMatrix(prod, cust);

            double price = line.getPrice();

            // A matrix price of -1 means the matrix has none. For example, a line price of 5.0
            // with a matrix price of 4.2 exports 4.2, while a matrix price of -1 keeps 5.0.
            if ((price != matrixPrice) && ((matrixPrice != -1))) {
                price = matrixPrice;
            }

            // Only the first record carries a document number, and only in pilot mode or for a
            // Sellmain "YES" customer. Outside pilot mode the number is the serial, or
            // getNrSerial() + 1 when the serial is 0; in pilot mode the order's existing number is
            // used.
            if (((getSM().isPilot()) || (cust.getSellmain() != null && cust.getSellmain().equals("YES"))) && (i == 0)) {

                if (!getSM().isPilot()) {

                    if (getSM().serial == 0) {
                        order.setDokNR(getSM().getNrSerial() + 1);
                    } else {
                        order.setDokNR(getSM().serial);
                    }

                }
                sb.append(String.valueOf(separator) + order.getDokNR());
                System.out.println("doknr" + order.getDokNR());
            } else {
                sb.append(separator + "0");
            }

            // The stock field comes from the "usestock" property, is replaced by the agent for
            // Sellmain "YES" customers and becomes a space when absent.
            String ladu = getSM().getProperties().getProperty("usestock");

            if (cust.getSellmain() != null && cust.getSellmain().equals("YES")) {
                ladu = getSM().getAgent();
            }
            if (ladu != null)
                sb.append(separator + ladu);
            else
                sb.append(separator + " ");

            sb.append(separator + "0");

            sb.append(String.valueOf(separator) + discount);

            // Only the first record carries the delivery time as epoch milliseconds.
            if (i == 0) {
                sb.append(String.valueOf(separator) + cal.getTime().getTime());
            } else {
                sb.append(separator + " ");
            }

            sb.append(String.valueOf(separator) + priceList);
            sb.append(String.valueOf(separator) + price);

            if (getSM().isPilot()) {
                sb.append(String.valueOf(separator) + cust.getPaymTerm());
            } else {
                sb.append(separator + "0");
            }

            sb.append(separator + getSM().getAgent());

            if (cust.isUseOffer()) {
                sb.append(separator + "1");
            } else {
                sb.append(separator + "0");
            }
            // An extras entry "3" equal to "re" exports the unit as "TK" instead of the product's
            // unit.
            if (line.getExtras().get("3") != null && "re".equals(((String) line.getExtras().get("3")))) {
                sb.append(separator + "TK");
            } else {
                sb.append(separator + prod.getUnit());
            }

            sb.append(separator + getDateNiceString(cal));

            String comm = null;
            if (line.getExtras() != null && line.getExtras().get("5") != null)
                comm = (String) line.getExtras().get("5");

            // The comment from extras key "5" is cut to 100 characters and escaped, and an
            // all-blank comment becomes a single space.
            if (comm != null && comm.length() > 100) {
                comm = comm.substring(0, 100);
            }
            if (comm != null && comm.trim().length() > 0) {
                sb.append(separator + escape(comm));
            } else {
                sb.append(separator + " ");
            }

            sb.append(System.getProperty("line.separator"));
            exportCount++;
        }
        setExportCounter(exportCount);

        return sb.toString();

    }

    /**
     * Turns commas, semicolons and newlines into spaces so the comment cannot split a field or a
     * record. Null is returned unchanged.
     */
    private String escape(String s) {
        if (s != null) {
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < s.length(); i++) {
                char c = s.charAt(i);
                if (c == ',') {
                    sb.append(" ");
                } else if (c == ';') {
                    sb.append(" ");
                } else if ((c + "").equals("\n")) {
                    sb.append(" ");
                } else {
                    sb.append(c);
                }
            }
            s = sb.toString();
        }
        return s;
    }

    /**
     * Formats the date as day.month.year, with day and month padded to two digits. For example,
     * day 7 with Calendar.MONTH 0 gives "07.01." followed by the year; the +1 is needed because
     * Calendar.MONTH counts from 0.
     */
    private String getDateNiceString(Calendar cal) {
        StringBuffer sb = new StringBuffer();
        String year = cal.get(Calendar.YEAR) + "";
        String month = (cal.get(Calendar.MONTH) + 1) + "";
        String day = cal.get(Calendar.DAY_OF_MONTH) + "";

        if (day.length() == 1) {
            sb.append("0");
        }
        sb.append(day);
        sb.append(".");
        if (month.length() == 1) {
            sb.append("0");
        }
        sb.append(month);
        sb.append("." + year);
        return sb.toString();
    }
}
