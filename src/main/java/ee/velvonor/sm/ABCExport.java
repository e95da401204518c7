/*
 * Writes an order as semicolon-separated rows, one per order line, each ending with the platform
 * line separator, for a file named from the agent and a clock-derived stamp. Each row holds the
 * customer ID, product and amount, then a project field, the dealer ID and discount sum, a run of
 * fixed placeholder fields, and finally the customer's comment flattened to one line. The number
 * of rows written is reported through setExportCounter.
 */
package ee.velvonor.sm;

public class ABCExport extends AbstractExport {
    public ABCExport(SalesModule conc) {
        super(conc);
    }

    public String getFileName() {
        // substring(5, 12) takes seven digits from the middle of the millisecond clock, so
        // 1700000123456 gives "0012345". This relies on the clock value having at least 12 digits.
        return getSM().getAgent() + "." + new Long(System.currentTimeMillis()).toString().substring(5, 12) + ".txt";
    }

    public String getExportData(Order order) {
        int j = 0;
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < order.getOrderLines().size(); i++) {
            OrderLine line = (OrderLine)order.getOrderLines().elementAt(i);
            char separator = ";".charAt(0);
            // custID; toode; kogus; [projekti nr]; [diskont]; [komnent]
            sb.append(line.getCustID()
                    + separator + line.getProduct() + separator + line.getAmount());
            
            // hack for pilot - first line has project id from order
            Dealer dealer = line.getDealer();
            Customer cust = (Customer)getSM().getKliendid().get(line.getCustID());
            // In pilot mode only the first row carries the order's document number. Every other
            // row puts 0 in that field.
            if (getSM().isPilot() && i==0) {
               sb.append(String.valueOf(separator)+order.getDokNR());
            } else {
               sb.append(separator+"0");
            }
            // Without a dealer, the dealer field is a single space and the discount field is 0, so
            // the column count stays the same.
            if (dealer != null) {
               sb.append(String.valueOf(separator)+dealer.getId());
               sb.append(separator+getSM().getNF().format(getOrderLineDiscSum(line)));
            } else {
               sb.append(separator+" ");
               sb.append(separator+"0");
            }
            sb.append(separator+"0"); // cat_dis2 ?
            sb.append(separator+"0"); // hinna_id ?
            sb.append(separator+" "); // muu it ?
            sb.append(separator+"0"); // seq
            sb.append(separator+"0"); // libismik
            sb.append(separator+" "); // dat_pakett ?          
            sb.append(separator+"0"); // ladu
            sb.append(separator+" "); // maksetingimused
            // The comment's line breaks, both the first character of the platform separator and
            // '\n', become spaces, and so do semicolons. This way the comment cannot split the row
            // or add extra fields.
            if (cust.getComment() != null && cust.getComment().length() > 0){ 
                // replace line breaks in the comment with spaces
                char ii=System.getProperties().getProperty("line.separator").charAt(0);
                char a="\n".charAt(0);
                String comm = cust.getComment().replace(ii,' ').replace(a,' ');
                comm=comm.replace(ii,' ').replace(a,' ');
                comm=comm.replace(ii,' ').replace(a,' ');
                sb.append(separator+comm.replace(ii,' ').replace(a,' ').replace(separator,' '));
            } else {
                sb.append(separator+" ");
            }
            
            
            sb.append(System.getProperty("line.separator"));
            j++;
        }
        setExportCounter(j);
        return sb.toString();
    }
}
