/*
 * A mutable row model for a product shown in a picture list. Some fields are public and are set
 * directly.
 */
package ee.velvonor.sm;

/**
 * Toote rida piltidega nimekirjas (MyItemListBaseAdapter).
 */
public class MyItemDetails {
	public int id;
	private String itemName;
	private String itemCode;
	private String itemEAN;
	/**
	 * The price is kept as display text, not as a number.
	 */
	private String itemPrice;
	/**
	 * The amount and the stock are doubles, so they can hold fractional quantities.
	 */
	private double itemAmount;
	private double itemStock;
	public String itemExtra;
	/**
	 * These Boolean wrappers may be null until they are set. isItemSelected is a primitive and
	 * defaults to false.
	 */
	public Boolean itemMustStatus;
	public Boolean hasApplyPromoStatus;
	public boolean isItemSelected;

	public void setId(int id) { this.id = id; }
	public String getItemName() { return itemName; }
	public void setItemName(String itemName) { this.itemName = itemName; }
	public String getItemCode() { return itemCode; }
	public void setItemCode(String itemCode) { this.itemCode = itemCode; }
	public String getItemEAN() { return itemEAN; }
	public void setItemEAN(String itemEAN) { this.itemEAN = itemEAN; }
	public String getItemPrice() { return itemPrice; }
	public void setItemPrice(String itemPrice) { this.itemPrice = itemPrice; }
	public double getItemAmount() { return itemAmount; }
	public void setItemAmount(double itemAmount) { this.itemAmount = itemAmount; }
	public double getItemStock() { return itemStock; }
	public void setItemStock(double itemStock) { this.itemStock = itemStock; }
}
