/*
 * Writes an order as semicolon-separated text for the S1 dealer system, one row per order line,
 * and names the file after the agent.
 */
package ee.velvonor.sm;

/**
 * S1 (diileri süsteem): üks rida tellimuse rea kohta,
 * klient;toode;kogus;diileri id;ale;tellimuse number.
 */
public class S1Export extends AbstractExport {
	public S1Export(SalesModule conc) {
		super(conc);
	}

	public String getFileName() {
		// The name is the agent, a dot, the seven digits at positions 5 to 11 of the current
		// millisecond clock, and ".txt".
		return getSM().getAgent() + "." + (System.currentTimeMillis() + "").substring(5, 12) + ".txt";
	}

	public String getExportData(Order order) {
		int j = 0;
		StringBuffer sb = new StringBuffer();
		char separator = ';';
		for (int i = 0; i < order.getOrderLines().size(); i++) {
			OrderLine line = (OrderLine) order.getOrderLines().elementAt(i);
			Dealer dealer = line.getDealer();
			// A negative or zero discount is written as 0.
			double disc = line.getDiscount() > 0 ? line.getDiscount() : 0;
			sb.append(line.getCustID()).append(separator).append(line.getProduct()).append(separator).append(getSM().getNF().format(line.getAmount()));
			sb.append(separator).append(dealer != null ? dealer.getId() : "");
			sb.append(separator).append(getSM().getNF().format(disc));
			sb.append(separator).append(order.getDokNR());
			sb.append(System.getProperty("line.separator"));
			j++;
		}
		// The counter is the number of rows written, one for each order line.
		setExportCounter(j);
		return sb.toString();
	}
}
