/*
 * Holds one customer-and-product pair's sales and stock figures as a Serializable value object.
 * The constructor fills the identity, last-sale, stock-movement, price, partner and return fields;
 * suggestion, lastStock, currentStock, lastOrder and validuntil start at zero and change only
 * through their setters or direct field access. Every other member is a plain getter or setter
 * with no checks.
 */
package ee.velvonor.sm;

import java.io.Serializable;

public class CustProd implements Serializable {
	
	/**
	 * Fixed at 1, so Java serialization treats streams written before a field change as compatible
	 * and fills absent fields with defaults.
	 */
	private static final long serialVersionUID = 1L;
	private String custID = null;
	private String prodID = null;
	private double lastAmount = 0;
	private double stockMovedPluss = 0;
	private double stockMovedMinus = 0; 
	private String lastDate = null;
	private double lastPrice = 0;
	private double openAmount = 0;
	private String partnerCode = null;
	private double suggestion = 0;
	private double lastStock = 0;
	private double currentStock = 0;
	private double lastOrder = 0;
	private double fixPrice = 0;
	private String soldString = null;
	private String returnData = null;
	private int expcal = 0;
	/**
	 * Public with no accessor; nothing in this class sets it, so it stays 0 until a caller writes
	 * it.
	 */
	public long validuntil = 0;
	/**
	 * Public, yet also filled by the constructor's lastDisc argument.
	 */
	public double lastDiscount =0;
	
	/**
	 * Arguments come in a different order than the fields are declared: expca comes before paCode,
	 * and lastDisc before retDat, so positional calls must follow this signature rather than the
	 * field list.
	 */
	public CustProd(String cid, String pid, double amount, double pluss, double minus, String lasdat, double lasPrice, double opa, double fixPric, String soldst, int expca,String paCode, double lastDisc, String retDat){
		
		custID = cid;
		prodID = pid;
		lastAmount = amount;
		stockMovedPluss = pluss;
		stockMovedMinus = minus;
		lastDate = lasdat;
		lastPrice = lasPrice;
		openAmount = opa;
		fixPrice = fixPric;
		soldString = soldst;
		expcal = expca;
		partnerCode = paCode;
		lastDiscount = lastDisc;
		returnData = retDat;
	}

	public String getSoldString() {
		return soldString;
	}

	public void setSoldString(String aSoldString) {
		soldString = aSoldString;
	}

	public double getFixPrice() {
		return fixPrice;
	}

	public void setFixPrice(double aFixPrice) {
		fixPrice = aFixPrice;
	}

	public double getLastOrder() {
		return lastOrder;
	}

	public void setLastOrder(double aLastOrder) {
		lastOrder = aLastOrder;
	}

	public double getLastStock() {
		return lastStock;
	}

	public void setLastStock(double aLastStock) {
		lastStock = aLastStock;
	}

	public double getCurrentStock() {
		return currentStock;
	}

	public void setCurrentStock(double aCurrentStock) {
		currentStock = aCurrentStock;
	}

	public double getSuggestion() {
		return suggestion;
	}

	public void setSuggestion(double aSuggestion) {
		suggestion = aSuggestion;
	}

	public double getStockMovedMinus() {
		return stockMovedMinus;
	}

	public double getLastPrice() {
		return lastPrice;
	}

	public double getOpenAmount() {
		return openAmount;
	}

	public void setOpenAmount(double aOpenAmount) {
		openAmount = aOpenAmount;
	}

	public void setStockMovedMinus(double aStockMovedMinus) {
		stockMovedMinus = aStockMovedMinus;
	}

	public void setLastPrice(double aLastPrice) {
		lastPrice = aLastPrice;
	}

	public double getStockMovedPluss() {
		return stockMovedPluss;
	}

	public void setStockMovedPluss(double aStockMovedPluss) {
		stockMovedPluss = aStockMovedPluss;
	}

	public double getLastAmount() {
		return lastAmount;
	}

	/**
	 * Neither custID nor lastDate has a setter, so both are fixed once constructed, while prodID
	 * can still be replaced through setProdID.
	 */
	public String getCustID() {
		return custID;
	}

	public String getProdID() {
		return prodID;
	}

	public String getLastDate() {
		return lastDate;
	}

	/**
	 * Widens the stored int to long; setExpcal still accepts only an int.
	 */
	public long getExpcal() {
		return expcal;
	}

	public void setExpcal(int expcal) {
		this.expcal = expcal;
	}

	public void setLastAmount(double lastAmount) {
		this.lastAmount = lastAmount;
	}

	public String getPartnerCode() {
		return partnerCode;
	}

	public void setPartnerCode(String partnerCode) {
		this.partnerCode = partnerCode;
	}

	public void setProdID(String prodID) {
		this.prodID = prodID;
	}

	public String getReturnData() {
		return returnData;
	}

	public void setReturnData(String returnData) {
		this.returnData = returnData;
	}
}
