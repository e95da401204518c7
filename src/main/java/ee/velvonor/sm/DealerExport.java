/*
 * Writes each order line as one semicolon-separated row: customer, product, amount, a fixed 0,
 * dealer id, discount sum or 0, discount, and ship time in milliseconds. The row count goes to the
 * export counter.
 */
package ee.velvonor.sm;

import java.util.Calendar;

public class DealerExport extends AbstractExport {
	public DealerExport(SalesModule conc) {
		super(conc);
	}
	public String getFileName(){
		// Keeps characters 6 to 12 of the millisecond clock, so the name is the agent, a dot,
		// seven digits and ".txt".
		return getSM().getAgent()+"."+((""+System.currentTimeMillis()).substring(5,12))+".txt";
	}
	
	public String getExportData(Order order){
		int j = 0;
		StringBuffer sb = new StringBuffer();
		Calendar cal = Calendar.getInstance();
		for(int i = 0; i<order.getOrderLines().size();i++){
			OrderLine line = (OrderLine)order.getOrderLines().elementAt(i);
			char separator = ';';
			// The calendar is shared across lines, so a line without a ship date repeats the
			// previous line's date, or the current time on the first line.
			if(line.getShipdate()!=null){
				cal.setTime(line.getShipdate());
			}
			sb.append(line.getCustID()).append(separator).append(line.getProduct()).append(separator).append(line.getAmount());
			sb.append(separator).append("0");
			String deaID = null;
			Dealer dea = line.getDealer();
			if(dea != null){
				deaID = dea.getId();
			}
			sb.append(separator).append(deaID);

			if(line.getDiscount() == 0.0){
				sb.append(separator).append(getSM().getNF().format(this.getOrderLineDiscSum(line)));
			}else{
				sb.append(separator).append("0");
			}
			double disc = line.getDiscount();
			if(disc == -1.0){
				disc = 0.0;
			}
			sb.append(separator).append(getSM().getNF().format(disc));
				// disc
			sb.append(separator).append(cal.getTime().getTime());
				// shipdate
			sb.append(System.getProperty("line.separator"));
			j++;
		}
		setExportCounter(j);
		return sb.toString();
	}
}
