/*
 * Turns an order into tab-separated text: one newline-ended row per order line, holding the
 * customer ID, product and amount. The file is named after the agent with an .ETM extension, and
 * the row count goes to setExportCounter.
 */
package ee.velvonor.sm;

/**
 * 
 * export format: nnnnn.ETM
 */
public class ABCAvaLEExport extends AbstractExport {
    public ABCAvaLEExport(SalesModule conc) {
        super(conc);
    }

    public String getFileName() {
        return getSM().getAgent()+".ETM";
    }
   
    public String getExportData(Order order) {
        int j = 0;
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < order.getOrderLines().size(); i++) {
            OrderLine line = (OrderLine)order.getOrderLines().elementAt(i);
            
            // ID; toode; kogus;
            sb.append(line.getCustID() + "\t" + line.getProduct() + "\t" + line.getAmount()); 
            sb.append("\n");
            j++;
        }
        setExportCounter(j);
        return sb.toString();
    }
}
