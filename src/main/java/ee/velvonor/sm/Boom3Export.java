/*
 * Writes one tab-separated record per order line and names the output file after the customer, the
 * agent and the nr serial. getExportData must run before getFileName, since the name is stored in
 * a field while the records are written. With no lines, the name stays null. Each record holds the
 * customer id, EAN, amount, price, a due date, the discount and the quoted customer comment.
 */
package ee.velvonor.sm;

import java.util.Calendar;
import java.util.Date;

public class Boom3Export extends AbstractExport
{
    String                fileName = null;

    public Boom3Export(SalesModule conc)
    {
        super(conc);
    }

    @Override
    public String getFileName()
    {
        return fileName;
    }

    @Override
    public String getExportData(Order order)
    {
        int j = 0;
        StringBuffer sb = new StringBuffer();
        String nr = "" + getSM().getAndUpdateSerial("nr");
        for (int i = 0; i < order.getOrderLines().size(); i++) {

            OrderLine line = (OrderLine) order.getOrderLines().elementAt(i);
            String separator = "\t";
            Calendar cal = Calendar.getInstance();

            Customer cust = (Customer) getSM().getKliendid().get(line.getCustID());

            fileName = "t-" + cust.getID() + "-" + getSM().getAgent() + "-" + getSM().getNrSerial() + ".txt";
            Product prod = getSM().getProduct(line.getProduct());

            Date shipDate = cust.getShipDate();

            // The due date comes from the customer's ship date, not the line; without one it is
            // today plus one day.
            if (shipDate != null) {
                cal.setTime(shipDate);
            } else {
                cal.add(Calendar.DAY_OF_MONTH, 1);
            }

            double disc = line.getDiscount();
            // Discount -1 is written as 0.0; any other value, including -2, is written as the raw
            // double, e.g. "15.0".
            if (disc == -1) disc = 0;
            String di = "" + disc;

            String ean = prod.getEAN();
            // A 12-digit EAN is left-padded with a zero to 13 digits; other lengths are kept.
            if (ean.length() == 12) {
                ean = "0" + ean;
            }

            // agency code, ean code, quantity (Number), list price (Number),
            // Specified date,discount percent (Number),interco reference.
            sb.append(line.getCustID() + separator + ean + separator + line.getAmount() + separator + line.getPrice() + separator
                    + getDateString(cal) + separator + di + separator +"\""+ cust.getComment() +"\"" );
            sb.append(System.getProperty("line.separator"));
            j++;
        }
        // The export counter receives the number of records written.
        setExportCounter(j);
        return sb.toString();
    }

    /**
     * Formats as month/day/year without padding, so month index 2 and day 5 give "3/5/" followed
     * by the year.
     */
    private String getDateString(Calendar cal)
    {
        StringBuffer sb = new StringBuffer();
        String month = "" + (cal.get(Calendar.MONTH) + 1);
        sb.append(month + "/");
        String day = "" + cal.get(Calendar.DAY_OF_MONTH);
        sb.append(day + "/");
        sb.append(cal.get(Calendar.YEAR));
        return sb.toString();
    }
}
