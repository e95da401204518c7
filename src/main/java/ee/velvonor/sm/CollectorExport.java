/*
 * Exports each order line as customer id, product and line time in epoch milliseconds, separated
 * by semicolons, and counts them with setExportCounter. File names use the agent id plus seven
 * timestamp digits.
 */
package ee.velvonor.sm;

public class CollectorExport extends AbstractExport {

	public CollectorExport(SalesModule conc) {
		super(conc);
	}
	
	public String getFileName(){
		return getSM().getAgent() + "." + (System.currentTimeMillis()+"").substring(5,12) + ".txt";
		
	}

	public String getExportData(Order order) {
		getSM().getNF().setMaximumFractionDigits(3);
		int i = 0, j = 0;
		StringBuffer sb = new StringBuffer();
		for (; i < order.getOrderLines().size(); i++) {
			OrderLine line = (OrderLine) order.getOrderLines().elementAt(i);
			char separator = ';';
			sb.append(line.getCustID() + separator + line.getProduct() + separator + line.getTime().getTime());
			sb.append(System.getProperty("line.separator"));
			
			j++;
		}
		setExportCounter(j);
		return sb.toString();
	}

}
