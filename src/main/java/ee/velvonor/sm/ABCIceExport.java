/*
 * Writes an order as semicolon-separated rows of customer ID, product, amount (at most three
 * decimals) and a project field, with an optional stock value. The file is named from the agent
 * and a seven-digit slice of the millisecond clock, and the row count goes to setExportCounter.
 */
package ee.velvonor.sm;

import java.text.NumberFormat;

public class ABCIceExport extends AbstractExport {
    public ABCIceExport(SalesModule conc) {
        super(conc);
    }

    public String getFileName() {
        return getSM().getAgent() + "." + new Long(System.currentTimeMillis()).toString().substring(5, 12) + ".txt";
    }

    public String getExportData(Order order) {
        NumberFormat NN = getSM().getNF();
        // The three-decimal limit is set on the NumberFormat that getNF returns, before any row is
        // formatted.
        NN.setMaximumFractionDigits(3);
        
        int j = 0;
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < order.getOrderLines().size(); i++) {
            OrderLine line = (OrderLine)order.getOrderLines().elementAt(i);
            char separator = ';';
            // custID; toode; kogus; [projekti nr]; [ladu]
            sb.append(line.getCustID()
                    + separator + line.getProduct() + separator + NN.format(line.getAmount()));
            
            // hack for pilot - first line has project id from order
            if (getSM().isPilot() && i==0) {
               sb.append(String.valueOf(separator)+order.getDokNR());
            } else {
               sb.append(separator+"0");
            }
            String ladu = getSM().getProperties().getProperty("usestock");
            // The usestock property is appended only when it is set and the order has a non-blank
            // warehouse. Otherwise the row ends one field shorter.
            if (ladu != null && order.getWarehouse() != null && order.getWarehouse().trim().length() > 0) {
               sb.append(separator+ladu);
            }
            sb.append(System.getProperty("line.separator"));
            j++;
        }
        setExportCounter(j);
        return sb.toString();
    }
}
