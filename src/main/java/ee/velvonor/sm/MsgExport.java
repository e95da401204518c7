/*
 * Formats an order as plain text, starting with the agent header and an optional stock note. For
 * each line it then writes the customer code and name, the product, the amount and any discount.
 * Extra blank lines separate changes of customer, and the line count is stored through
 * setExportCounter.
 */
package ee.velvonor.sm;

public class MsgExport extends AbstractExport {

	public MsgExport(SalesModule conc) {
		super(conc);
	}

	/**
	 * export orders
	 */
	public String getExportData(Order order) {
		int j = 0;
		String custname = " ";
		String custcode = " ";
		String custcheck = " ";
		StringBuffer sb = new StringBuffer();
		sb.append(System.getProperty("line.separator"));
		sb.append("Agent : " + getSM().getAgentname());
		sb.append(System.getProperty("line.separator"));
		// Printed before any line is read, so it shows only the two blank placeholders.
		sb.append(custcode + " " + custname);
		if(getSM().getProperties().getProperty("usestock")!=null){
			sb.append("      Ladu: " + getSM().getProperties().getProperty("usestock"));
		}
		for (int i = 0; i < order.getOrderLines().size(); i++) {
			OrderLine line = (OrderLine) order.getOrderLines().elementAt(i);
			Customer cust = (Customer) getSM().getKliendid().get(
					line.getCustID());
			Product prod = getSM().getProduct(line.getProduct());
			// The customer's ship mode is printed, labelled "Shipdate", before every line whose
			// customer has a non-blank ship mode.
			if (cust.getShipMode().trim().length() > 0) {
				sb.append(System.getProperty("line.separator"));
				sb.append(System.getProperty("line.separator"));
				sb.append(" Shipdate: " + cust.getShipMode());
			}
			custname = cust.getName();
			custcode = line.getCustID();
			// Extra blank lines go before a line whose customer ID differs, by content, from the
			// previous line's.
			if (!custcheck.equals(custcode)) {
				sb.append(System.getProperty("line.separator"));
				sb.append(System.getProperty("line.separator"));
				sb.append(System.getProperty("line.separator"));
				sb.append(System.getProperty("line.separator"));
			}
			double disc = line.getDiscount();
			String disco = "";
			// Only positive discounts are shown; zero and negative values add nothing.
			if (disc > 0) {
				disco = System.getProperty("line.separator") + "           "
						+ getSM().getStringR(R.string.discount) + " : " + line.getDiscount()
						+ "%";
			}
			sb.append(custcode + " " + custname + System.getProperty("line.separator"));
			sb.append("(" + line.getProduct() + ") " + prod.getName()  + System.getProperty("line.separator")+ 
					  "           " + getSM().getStringR(R.string.amount) + " : " + line.getAmount()
					+ disco);
			// In pilot mode the document number is appended after the first line only.
			if (getSM().isPilot() && i == 0) {
				sb.append(" DokNr. " + order.getDokNR());
			}
			sb.append(System.getProperty("line.separator"));
			j++;
			custcheck = custcode;
		}
		// Equals the number of order lines, since j grows once per loop pass.
		setExportCounter(j);
		return sb.toString();
	}

}
