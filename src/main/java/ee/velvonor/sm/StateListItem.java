/*
 * One row of a product list. All values are set once through the constructor, then read from the
 * public fields or through two getters. toString returns itemTitle, so an adapter showing the item
 * prints only its title.
 */
package ee.velvonor.sm;

import java.util.ArrayList;

/**
 * Tootenimekirja rida; ArrayAdapter näitab selle toString ehk itemTitle.
 */
public class StateListItem {
	public String itemTitle;
	public String boldable, boldable2, boldable3, boldable4;
	public long id;
	public double amount;
	public Boolean isColor;
	public String ean;
	public int pallet;
	/**
	 * mustDist and ststusNewprod are reached only through getters that return primitive boolean. A
	 * null passed for either makes its getter throw NullPointerException on unboxing.
	 */
	private Boolean mustDist;
	private Boolean ststusNewprod;
	public Boolean noLeftPadding;
	/**
	 * The caller's list is stored, not copied, so later changes to it show here.
	 */
	public ArrayList<String> analogs;
	public double layer;
	public double kogus;
	public Boolean ststusOutprod;
	public Boolean priceListPriceGreen;
	public Boolean ststusApplyPromoprod;
	public boolean isItemSelected;
	public int secondLine;

	public StateListItem(String itemTitle, String boldable, long id, double amount, Boolean isColor, String ean, int pallet, String boldable2,
			Boolean mustDist, Boolean ststusNewprod, String boldable3, String boldable4, Boolean noLeftPadding, ArrayList<String> analogs,
			double layer, double kogus, Boolean ststusOutprod, Boolean priceListPriceGreen, Boolean ststusApplyPromoprod) {
		this.itemTitle = itemTitle;
		this.boldable = boldable;
		this.id = id;
		this.amount = amount;
		this.isColor = isColor;
		this.ean = ean;
		this.pallet = pallet;
		this.boldable2 = boldable2;
		this.mustDist = mustDist;
		this.ststusNewprod = ststusNewprod;
		this.boldable3 = boldable3;
		this.boldable4 = boldable4;
		this.noLeftPadding = noLeftPadding;
		this.analogs = analogs;
		this.layer = layer;
		this.kogus = kogus;
		this.ststusOutprod = ststusOutprod;
		this.priceListPriceGreen = priceListPriceGreen;
		this.ststusApplyPromoprod = ststusApplyPromoprod;
	}
	public boolean getMustDist() { return mustDist; }
	public boolean getStstusNewprod() { return ststusNewprod; }
	public String toString() { return itemTitle; }
}
