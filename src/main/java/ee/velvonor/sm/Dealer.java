/*
 * Holds a dealer's ID, name, driver name and two Vectors: DealerProduct stock lines and
 * DealerCustomer links. Every product lookup scans prods linearly and matches on the product ID. A
 * stock of -1 means there is no stock figure, and getStock also returns -1 when the product has no
 * line. The class is Serializable, so its fields make up the stored form.
 */
package ee.velvonor.sm;

import java.io.Serializable;
import java.util.Vector;

public class Dealer implements Serializable  {
	

	
	
	private String id=null;
	
	private String name = null;
	
	public volatile Vector prods=new Vector(); //need jtade, mida müüakse stockis
	
	
	private volatile Vector custs=new Vector();
	
	private String driver=null;
	private boolean anystock=false;
	
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getId() {
		return id;
	}
	
	public Dealer(String id) {
		this.id=id;
	}

	public boolean hasProd(Product prod) {
		boolean result = false;
		Vector prods=getProds();
		for (int i=0; i<prods.size(); i++) {
			DealerProduct pr = (DealerProduct)prods.elementAt(i);
			if (prod.getID().equals(pr.getID())) {
				result=true;
				break;
			}
		}
		return result;
	}
	
	/**
	 * Updates every line with this ID: tozero replaces the stock and otherwise amount is added, so
	 * stock 5 with amount 3 becomes 3 or 8. When no line matches, a new line holding amount is
	 * appended.
	 */
	public void setProductStock(String prodid, double amount, boolean tozero) {
		Vector prods=getProds();
		boolean found=false;
		for (int i=0; i<prods.size(); i++) {
			DealerProduct pr = (DealerProduct)prods.elementAt(i);
			if (prodid.equals(pr.getID())) {
				found=true;
				if (tozero) {
					pr.setStock(amount);
				} else {
					pr.setStock(pr.getStock()+amount);
				}
			}
		}
		
		if (!found) {
			DealerProduct prod = new DealerProduct(prodid, amount);
			this.addProduct(prod);
		}
	}
	
	/**
	 * True only when a matching line has a stock other than -1.
	 */
	public boolean hasProdStock(Product prod) {
		boolean result = false;
		Vector prods=getProds();
		for (int i=0; i<prods.size(); i++) {
			DealerProduct pr = (DealerProduct)prods.elementAt(i);
			if (prod.getID().equals(pr.getID())) {
				if (pr.getStock()!=-1) {
					result=true;
					break;
				}
			}
		}
		return result;
	}
	
	public boolean hasAnyStock() {
		return anystock;
	}
	
	public void setAnyStock(boolean any) {
		anystock=any;
	}
	
	public void addProduct(DealerProduct prod) {
		prods.addElement(prod);
	}

	public void addCustomer(DealerCustomer cust) {
		custs.addElement(cust);
	}


	public Vector getProds() {
		return prods;
	}
	
	public Vector getCusts() {
		return custs;
	}

	/**
	 * The cast to long drops any fraction, so 2.7 becomes 2.
	 */
	public long getStock(Product prod) {
		Vector prods=getProds();
		for (int i=0; i<prods.size(); i++) {
			DealerProduct pr = (DealerProduct)prods.elementAt(i);
			if (pr.getID().equals(prod.getID())) {
				return (long)pr.getStock();
			}
		}
		return -1;
	}
	
	/**
	 * Returns an empty string, not null, when the product has no line.
	 */
	public String getStockDate(Product prod) {
		Vector prods=getProds();
		for (int i=0; i<prods.size(); i++) {
			DealerProduct pr = (DealerProduct)prods.elementAt(i);
			if (pr.getID().equals(prod.getID())) {
				return pr.getLaststockdate();
			}
		}
		return "";
	}

	static final long serialVersionUID = 2936144876260517247L;

	public String getDriver() {
		return driver;
	}

	public void setDriver(String driver) {
		this.driver = driver;
	}
}
