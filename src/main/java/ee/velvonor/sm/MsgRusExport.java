/*
 * Turns one order into two plain-text forms: getMessageText writes a readable message with a
 * header, a customer block and a tab-separated product table under column headings, and
 * getExportData writes one semicolon-separated record per order line. Both look up customers,
 * products, properties and the number format through getSM(), and getExportData passes its line
 * count to setExportCounter.
 */
package ee.velvonor.sm;

import java.util.Enumeration;

public class MsgRusExport extends AbstractExport {

	public MsgRusExport(SalesModule conc) {
		super(conc);
	}


	public String getMessageText(Order order) {
		StringBuffer sb = new StringBuffer();
		StringBuffer sb1 = new StringBuffer();
		
		String custname = null;
		Customer cust  = null;
			// Each pass overwrites cust and custname, so the header shows the customer of the last
			// order line.
			for (int i=0; i<order.getOrderLines().size(); i++) {
				OrderLine line = (OrderLine)order.getOrderLines().elementAt(i);
				cust = (Customer)getSM().getKliendid().get(line.getCustID());
				custname = cust.getName();
			}
		sb.append("\nE-заказ By Acme E-doc модуль : support@acme.example\n\n");
		sb.append("фирма: "+getSM().mjProps.getProperty("companyname")+"\n");
		String agent = getSM().getAgentname();
		if (agent != null) {
			sb.append("Имя представителя : "+agent+"\n");
		}
		try {
			// Without a "from" property only a blank line is added, so the customer block still
			// starts after an empty line.
			String email = getSM().mjProps.getProperty("from");
			if (email!=null){
				sb.append("e-mail представителя : "+email+"\n\n");
			} else {
				sb.append("\n");	
			}
			
		} catch (Exception e) {
		}
				
		sb.append("Kлиент : "+custname+"\n");
		String tekst = cust.getComment();
		if(tekst != null && tekst.trim().length()>0){
			sb.append("Дополнительная информация: "+tekst+"\n\n\n");
		} else {
			sb.append("\n\n\n");
		}
		sb.append("LINES\n");
		sb.append("код прод.  EAN-код       Наименование                 Ед.изм.   Кол-во Цена ед.     НДС   %\n");
		sb.append("---------- ------------- ---------------------------- ----      ----- ----------    --    ---\n");
		
		Enumeration iter = order.getOrderLines().elements();
		String lineSep = System.getProperty("line.separator");
		while (iter.hasMoreElements()) {
			OrderLine line = (OrderLine) iter.nextElement();
			Product prod = getSM().getProduct(line.getProduct());
			sb.append(line.getProduct()+"\t");
			sb1.append(line.getProduct()+"\t");
			String ean = null;
			// ean is always null at this point, so the EAN column is always filled with blanks to
			// stay aligned under its heading.
			if (ean == null) {
				ean = "             " ;
			}
			sb.append(ean+"\t");
			// The name ends the first row of a line; unit, amount, price and VAT go on a second
			// row indented by seven tabs.
			sb.append(prod.getName()+"\t\n");
			sb.append("\t\t\t\t\t\t\t"+prod.getUnit()+"\t");
			sb.append(getSM().getNF().format(line.getAmount())+"\t");
			sb1.append(getSM().getNF().format(line.getAmount()) + lineSep);
			String km = getSM().getNF().format(prod.getVat(null));
			sb.append(getSM().getNF().format(line.getPrice())+"\t");
			sb.append(km);
			// -1 marks a line without discount; any other value, 0 included, is flagged with its
			// percentage.
			if(line.getDiscount() != -1) {
				sb.append("\t"+"NB  ");
				sb.append(getSM().getNF().format(line.getDiscount())+" % !!!!!"+"\t");
			}
			sb.append("\n");
		}
		sb.append("------------------------------------------------------------------------------\n\n\n");
		
		// The text goes out as it is; the mail encodes it.
		return sb.toString();
	} // getMessageText


	public String getExportData(Order order) {
		int j=0;
		StringBuffer sb = new StringBuffer();

		for (int i=0; i<order.getOrderLines().size(); i++) {
			OrderLine line = (OrderLine)order.getOrderLines().elementAt(i);
			char separator = ";".charAt(0);
			// A record for product A1 on a non-pilot line with no dealer reads "A1;<amount>;0; ".
			sb.append(line.getProduct()+separator+line.getAmount());
			Dealer dealer = line.getDealer();
			// In pilot mode only the first line carries the document number; every other line gets
			// 0 in that field.
			if (getSM().isPilot() && i==0) {// for pilot version
				// String.valueOf keeps the char separator from being added numerically to the int
				// document number.
				sb.append(String.valueOf(separator)+order.getDokNR());
			} else {
				sb.append(separator+"0");	
			}
			// A dealer line gets two fields, the dealer ID and the formatted discount sum, while
			// other lines get one blank field.
			if (dealer != null) {   //dealer info
				sb.append(String.valueOf(separator)+dealer.getId());
				sb.append(separator+getSM().getNF().format(getOrderLineDiscSum(line)));
			} else {
				sb.append(separator+" ");
			}
			// line end
			sb.append(System.getProperty("line.separator"));
			j++;
		} // for
		setExportCounter(j);
		return sb.toString();
	} 
	
}
