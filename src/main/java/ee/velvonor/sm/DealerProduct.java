/*
 * Holds one product's stock at a dealer: the product id and stock set at construction, plus an
 * optional last stock date text and the dealer's own product code, both null until set.
 */
package ee.velvonor.sm;

import java.io.Serializable;

public class DealerProduct implements Serializable{
	private static final long serialVersionUID = 1L;
	private String id = null;
	private String laststockdate = null;
	private double stock = -1;
	private String dealerProdCode = null;
	
	public DealerProduct(String id, double stock) {
		this.id = id;
		this.stock = stock;
	}
	public String getID(){
		return id;
	}
	public double getStock(){
		return stock;
	}
	public String getLaststockdate() {
		return laststockdate;
	}
	public void setLaststockdate(String aLaststockdate) {
		laststockdate = aLaststockdate;
	}
	public void setStock(double amount) {
		this.stock = amount;
	}
	public String getDealerProdCode() {
		return dealerProdCode;
	}
	public void setDealerProdCode(String aDealerProdCode) {
		dealerProdCode = aDealerProdCode;
	}
}
