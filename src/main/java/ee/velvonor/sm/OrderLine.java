/*
 * Holds the values of one order line for a customer: product, amount, price list, price, discount,
 * stock figures, order time, ship date, dealer and a map of extra fields. Most numeric fields
 * start at -1, while clientStock starts at 0 and the ship date defaults to one day after creation.
 * getDiscountPrice is the only derived value; it combines price and discount, and some negative
 * discount values select a special case.
 */
package ee.velvonor.sm;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;

/**
 * A single line from order
 */
public class OrderLine implements Serializable{

    /**
     * A fixed serialVersionUID keeps instances serialized earlier readable after compatible
     * changes to the class.
     */
    static final long serialVersionUID = -7618060109889382294L;
	
    /** Extra fields */
    private HashMap extras = new HashMap();
    /** Dealer of this line */
    private Dealer dealer = null;
    /** Customer identity */
    private String custID = null;
    /** Product id */
    private String prodID = null;
    /** Order amount */
    private double amount = -1;
    /** Price list id */
    private int priceList = 0;
    /** Last order amount */
    private double lastAmount = -1;
    /** Suggested order amount */
    private double suggestion = -1;
    /** Last stock */
    private double lastStock = -1;
    /** Price */
    private double price = -1;
    /**  Order time */
    private Date time = null;
    /** Client side stock */
    private double clientStock = 0.0;
    /** Discount */
    private double discount = -1;
    /**
     * 1000*60*60*24 = 86,400,000 ms and fits in int arithmetic. DAY must be declared above
     * shipdate because field initializers run in textual order.
     */
    private long DAY = 1000 * 60 * 60 * 24;
	/**
	 * Shipdate
	 */
	private Date shipdate = new Date(System.currentTimeMillis() + DAY);

    public OrderLine(String custID) {
        this.custID = custID;
    }

    public String getCustID() {
        return custID;
    }

    public String getProduct() {
        return prodID;
    }

    public double getAmount() {
        return amount;
    }

    public void setProduct(String prodID) {
        this.prodID = prodID;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public void setPrice(double price){
        this.price = price;
    }

    public double getPrice(){
        return price;
    }

    public void setPL(int pl) {
        priceList = pl;
    }

    public int getPL() {
        return priceList;
    }

    public Date getTime() {
        return time;
    }

    public void setTime(Date time) {
        this.time = time;
    }

    public void setClientStock(double cs) {
        clientStock = cs;
    }

    public double getClientStock() {
        return clientStock;
    }

    public void setDiscount(double disc) {
        discount = disc;
    }

    public double getDiscount() {
        return discount;
    }

    public void setLastAmount(double lam) {
        lastAmount = lam;
    }

    public double getLastAmount() {
        return lastAmount;
    }

    public void setSuggestion(double sug) {
        suggestion = sug;
    }

    public double getSuggestion() {
        return suggestion;
    }

    public void setLastStock(double lst) {
        lastStock = lst;
    }

    public double getLastStock() {
        return lastStock;
    }

    public void setDealer(Dealer d) {
        dealer = d;
    }

    public Dealer getDealer() {
        return dealer;
    }

    public HashMap getExtras() {
        return extras;
    }

    public void setExtras(HashMap aExtras) {
        extras = aExtras;
    }

    /**
     * Calculates and return discount price if discount value has been set
     */
    public double getDiscountPrice() {
        // d stays 0 only when discount is exactly -2.
        double d = 0;
        
        // Positive discounts are percentages. Values below -2 also enter this branch, and -3 among
        // them keeps the plain price.
        if((discount > 0) || (discount < -2)){
            if (discount == -3) {
                d = price;
            } else {
                // Example: price 20, discount 10 gives 20/100*90 = 18. A discount of -5 gives 105%
                // of price.
                d = price / 100 * (100 - discount);
            }
        } else {
            // Discounts from -2 to 0, including the default -1, return the plain price, except -2,
            // which returns 0.
            if (discount != -2) {
                d = price;
            }
        }
        
        return d;
    }

	public Date getShipdate() {
		return shipdate;
	}

	public void setShipdate(Date aShipdate) {
		this.shipdate = aShipdate;
	}
}
