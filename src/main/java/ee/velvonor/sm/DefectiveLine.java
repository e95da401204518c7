/*
 * Records one reported defect: customer and product ids and names, product type, and amount and
 * best-before as text, plus a numeric defect code and free text. There are no setters, so only the
 * full constructor sets these values. The empty constructor leaves every string null and the code
 * at 0. The date is always the moment the object was created.
 */
package ee.velvonor.sm;

import java.io.Serializable;
import java.util.Date;

public class DefectiveLine implements Serializable {
	private String prodID = null, prodName = null, amount = null;
	private int defectCode = 0;
	private Date date = new Date();
	private String bestBefore = null;
	private String custID = null, custName = null, prodType = null, defectText = null;
	public String getProdID() {
		return prodID;
	}
	public String getProdName() {
		return prodName;
	}
	public String getAmount() {
		return amount;
	}
	public int getDefectCode() {
		return defectCode;
	}
	public Date getDate() {
		return date;
	}
	public String getBestBefore() {
		return bestBefore;
	}
	public String getDefectText(){
		return defectText;
	}
	public String getCustID() {
		return custID;
	}
	public String getCustName() {
		return custName;
	}
	public String getProdType() {
		return prodType;
	}
	
	public DefectiveLine() {
	}
	public DefectiveLine(	String custID, String custName,
							String prodID, String prodName, 
							String prodType, String amount, String bestBefore, int defectCode, 
							String defectText) {
		this.custID = custID;
		this.custName = custName;
		this.prodID = prodID;
		this.prodName = prodName;
		this.amount = amount;
		this.bestBefore = bestBefore;
		this.defectCode = defectCode;
		this.defectText = defectText;
		this.prodType = prodType;
	}
}
