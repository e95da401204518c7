/*
 * Holds one product campaign row as a serializable bean. Id, name, price, amount, end time and
 * campaign group go through getters and setters, and four more values are public fields. It has no
 * logic of its own, so whatever reads it decides how these values combine.
 */
package ee.velvonor.sm;

import java.io.Serializable;

/**
 * Toote kampaania (prodactions.txt); end 0 tähendab tähtajatut.
 */
public class ActionLine implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	private String name;
	private double price;
	private double amount;
	private long end;
	private String actGroup;
	/**
	 * discount, bonusamount, custid and dealer have no accessors and are read and written directly
	 * as fields.
	 */
	public double discount;
	public double bonusamount;
	public String custid;
	public String dealer;

	public String getId() { return id; }
	public void setId(String id) { this.id = id; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public double getPrice() { return price; }
	public void setPrice(double price) { this.price = price; }
	public double getAmount() { return amount; }
	public void setAmount(double amount) { this.amount = amount; }
	public long getEnd() { return end; }
	public void setEnd(long end) { this.end = end; }
	public String getActGroup() { return actGroup; }
	public void setActGroup(String actGroup) { this.actGroup = actGroup; }
}
