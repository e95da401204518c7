/*
 * Holds the lines of an order, possibly for several customers, and answers queries, totals, splits
 * and removals over them. insert builds each OrderLine from a Customer plus arguments, stores
 * optional values in the line's extras map and marks the order changed. Many methods address a
 * sub-order by a key "custid|split", where split is compared with the string under extras key "50"
 * (written from ordBrTeg by insert) and defaults to "-1". getCustomersSplited produces such keys,
 * and getOrderForCustomerSplit, getOrderLinesSplited and the removeLine overloads consume them.
 * Sub-orders built by the getOrderFor and split methods hold the same OrderLine objects as this
 * order.
 */
package ee.velvonor.sm;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

public class Order implements Serializable
{

	/**
	 * A fixed serialVersionUID keeps previously serialized Order objects readable while the class
	 * stays serialization-compatible.
	 */
	static final long serialVersionUID = 1010000845538859310L;

	/**
	 * Lines in position order; getOrderLines hands out this very Vector, so callers mutate it
	 * directly, and sort replaces it with a new one.
	 */
	private Vector order = new Vector();
	/**
	 * Set true only by insert; removals and sort leave it untouched, and callers reset it through
	 * setChanged.
	 */
	private boolean changed = false;
	private int dokNR = 0;
	private HashMap redLines = new HashMap();

	public String reference;
	/**
	 * Overwritten on every getOrderSum3 call, so it only reflects the most recent computation.
	 */
	private double orderSum = 0.0;
	/**
	 * pos goes to Vector.insertElementAt, so it must lie between 0 and the current size or an
	 * ArrayIndexOutOfBoundsException is thrown before the order is marked changed.
	 */
	public void insert(Customer c, String prodid, String prodname,
			double amount, double price,
			int pos, Date time, double discount, Dealer vendor,
			double misc,
			double laost, double last, double soovit, double lastlaost,
			int pl, int redSign,
			String origDok, String returnCause, String backPlan, int ordBrTeg, String selAction,
			String partii, MyLocation loc)
	{
		OrderLine ordLine = new OrderLine((String) c.getID());
		ordLine.setProduct(prodid);
		if (prodname != null)
			ordLine.getExtras().put("55", prodname);
		ordLine.setAmount(amount);
		ordLine.setPrice(price);
		ordLine.setTime(time);
		ordLine.setDiscount(discount);
		ordLine.setShipdate(c.getShipDate());
		ordLine.setClientStock(laost);
		ordLine.setLastAmount(last);
		ordLine.setLastStock(lastlaost);
		ordLine.setSuggestion(soovit);
		ordLine.setPL(pl);
		// Always stored as a string, e.g. ordBrTeg 3 gives "3"; this is the split key that the
		// "custid|split" lookups compare against, and "-1" counts as no break in hasOrderBreak.
		ordLine.getExtras().put("50", "" + ordBrTeg);
		if (redSign > 0)
		{
			ordLine.getExtras().put("3", "re");
		}
		// Positive and negative redSign go under different keys; zero stores neither.
		if (redSign < 0)
		{
			ordLine.getExtras().put("22", redSign);
		}
		if (c.getReferenceInfo() != null)
		{
			ordLine.getExtras().put("reference", c.getReferenceInfo());
		}
		if (c.splitTemp != null)
			ordLine.getExtras().put("split", c.splitTemp);
		if (c.getComment() != null)
			ordLine.getExtras().put("comment", c.getComment());
		if (c.contactPerson != null)
			ordLine.getExtras().put("contactPerson", c.contactPerson);
		if (selAction != null) ordLine.getExtras().put("adact", selAction);
		if(loc != null) ordLine.getExtras().put("location", loc);
		if (origDok != null)
			ordLine.getExtras().put("8", origDok);
		if (returnCause != null)
			ordLine.getExtras().put("5", returnCause );
		if(partii != null)
			ordLine.getExtras().put("partii",partii);
		if (backPlan != null)
			ordLine.getExtras().put("6", backPlan );
		// A null vendor falls back to the customer's current dealer.
		if(vendor == null )
			ordLine.setDealer(c.getCurrentDealer());
		else
			ordLine.setDealer(vendor);
		// Only a nonzero misc is stored, boxed as a Double under "absDiscount".
		if (misc != 0.0) ordLine.getExtras().put ("absDiscount",misc);
		order.insertElementAt(ordLine, pos);
		changed = true;
	}

	public String getSignature(Customer c)
	{
		String res = "";
		// The ship date is computed before the try block, so an exception there is not caught by
		// it.
		String date = getShipDate(c);
		try {
			// Any change in the customer's line count, the discounted total over all lines, the
			// product sequence, ship date, comment or ship mode changes the string; an exception
			// inside leaves it empty. Calling getOrderSum3 here also refreshes orderSum.
			res = "" + c.getID() + getNumOfLines("" + c.getID()) + getOrderSum3() + getOrderProds() + date + c.getComment() + c.getShipMode();
		}
		catch (Exception ex)
		{
		}
		return res;
	}

	public boolean hasProductGroup(String grupp, HashMap prods)
	{
		boolean res = false;
		for (int i = 0; i < getOrderLines().size(); i++)
		{
			OrderLine ol = (OrderLine)getOrderLines().elementAt(i);
			// Each line's product is looked up by product ID in prods, and the scan stops at the
			// first group match.
			Product prod = (Product)prods.get(ol.getProduct());
			if (prod.getGroup().equals(grupp))
			{
				res = true;
				break;
			}
		}
		return res;
	}

	public boolean hasOrderBreak()
	{
		boolean res = false;
		for (int i=0; i < getOrderLines().size(); i++)
		{
			OrderLine ol = (OrderLine)getOrderLines().elementAt(i);
			// insert always writes "50", so only lines inserted with an ordBrTeg other than -1
			// make this true.
			if (ol.getExtras() != null && ol.getExtras().get("50") != null &&
					!ol.getExtras().get("50").equals("-1"))
			{
				res = true;
				break;
			}
		}
		return res;
	}
	public boolean hasProduct(Product p)
	{
		boolean res = false;
		for (int i = 0; i < getOrderLines().size(); i++)
		{
			OrderLine ol = (OrderLine)getOrderLines().elementAt(i);

			if (p != null && ol.getProduct().equals(p.getID()) )
			{
				res = true;
				break;
			}
		}
		return res;
	}

	/**
	 * Counts matching lines across all customers; a null p never matches, giving false.
	 */
	public boolean hasTwoSameProducts(Product p)
	{
		int svalnr=0;
		for (int i = 0; i < getOrderLines().size(); i++)
		{
			OrderLine ol = (OrderLine)getOrderLines().elementAt(i);
			if (p != null && ol.getProduct().equals(p.getID()) )
			{
				svalnr++;

			}
		}
		return svalnr>=2;
	}

	/**
	 * Plain sum of amounts, so negative (return) lines reduce it.
	 */
	public double getOrderTotalAmount() {
		double orderSumAmo = 0.0;
		Enumeration en = getOrderLines().elements();
		while (en.hasMoreElements()) {
			OrderLine ol = (OrderLine)en.nextElement();
			orderSumAmo += ol.getAmount();
		}
		return orderSumAmo;
	}

	public Vector getOrderLines()
	{
		return order;
	}


	/**
	 * Lines with amount exactly zero appear neither here nor in getPositiveAmountLines.
	 */
	public Vector getMinusAmountLines()
	{
		Vector vec = new Vector();
		for (int i=0; i < order.size(); i++)
		{
			OrderLine ol = (OrderLine)order.elementAt(i);
			if (ol.getAmount() < 0.0)
				vec.addElement(ol);
		}
		return vec;
	}

	/**
	 * Returns the first line with that product regardless of customer, or null.
	 */
	public OrderLine getOrderLine(String prodid)
	{	OrderLine ol;
		for (int i=0; i < order.size(); i++)
		{
			ol = (OrderLine)order.elementAt(i);
			if (ol.getProduct().equals(prodid))
				return ol;
		}
		return null;
	}

	public OrderLine getOrderLine(String custid, String prodid)
	{

		Enumeration en = getOrderLines().elements();
		int i = 0;

		String idd = custid;
		String split = "-1";

		// "C1|2" yields idd "C1" and split "2"; without a pipe the split stays "-1".
		if (idd.indexOf("|") != -1)
		{
			split = idd.substring(idd.indexOf("|")+1);
			idd = idd.substring(0, idd.indexOf("|"));
		}

		while (en.hasMoreElements()) {
			OrderLine olOld = (OrderLine) en.nextElement();

			String splitL = "-1";
			try{
				splitL = (String)olOld.getExtras().get("50");
			}catch(Exception e)
			{}

			if (olOld.getCustID().equals(idd) && olOld.getProduct().equals(prodid) && splitL.equals(split))
			{
				// i advances in step with the enumeration, so elementAt(i) is the same line as
				// olOld.
				return  (OrderLine) getOrderLines().elementAt(i);
			}
			i++;
		}
		return null;

	}

	public Vector getPositiveAmountLines()
	{
		Vector vec = new Vector();
		for (int i=0; i < order.size(); i++)
		{
			OrderLine ol = (OrderLine)order.elementAt(i);
			if (ol.getAmount() > 0.0)
				vec.addElement(ol);
		}
		return vec;
	}

	public boolean isChanged()
	{
		return changed;
	}

	public void setChanged(boolean ch)
	{
		changed = ch;
	}

	/**
	 * Distinct customer IDs in order of first appearance; contains uses equals, so this is
	 * case-sensitive unlike getOrderLines(String).
	 */
	public ArrayList getCustomers()
	{
		ArrayList custs = new ArrayList();
		Enumeration en = order.elements();
		try {
			while (en.hasMoreElements()) {
				OrderLine ol = (OrderLine) en.nextElement();
				String custid = ol.getCustID();
				if (!custs.contains(custid))
					custs.add(custid);
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return custs;
	}

	public Vector getCustomersSplited()
	{
		Vector custs = new Vector();
		Enumeration en = order.elements();
		try{
			while (en.hasMoreElements())
			{
				OrderLine ol = (OrderLine)en.nextElement();
				String custid = ol.getCustID();
				String split = "|-1";
				try
				{
					split = (String)ol.getExtras().get("50");
					// With "50" present the key becomes custid + "|" + value, e.g. "C1|-1",
					// matching the form that the split lookups parse.
					if (split != null) split = "|"+ split;
				}catch (Exception e)
				{}

				{
					if (!custs.contains(custid+split))
						custs.addElement(custid+split);
				}
				}
			}catch(Exception e){}
			return custs;
	}

	/**
	 * When custID has lines, dokNR, reference and warehouse are copied onto the new Order;
	 * otherwise an empty Order with default fields is returned.
	 */
	public Order getOrderForCustomer(String custID)
	{
		Order ord = new Order();
		try
		{
			for (Iterator i = getCustomers().iterator(); i.hasNext(); )
			{
				String custid = (String)i.next();
				if (custid.equals(custID))
				{
					ord.addOrderLines(getOrderLines(custID));
					ord.setDokNR(dokNR);
					ord.reference = reference;
					ord.setWarehouse(warehouse);
				}

			}
		}
		catch(Exception e){}
		return ord;
	}

	/**
	 * Same as getOrderForCustomer but keyed by "custid|split", so only lines from that one break
	 * group are collected.
	 */
	public Order getOrderForCustomerSplit(String klientSplit)
	{
		Order ord = new Order();
		try{
			Enumeration en = getCustomersSplited().elements();
			while (en.hasMoreElements())
			{
				String custid = (String)en.nextElement();
				if (custid.equals(klientSplit))
				{
					ord.addOrderLines(getOrderLinesSplited(klientSplit));
					ord.setDokNR(dokNR);
					ord.reference = reference;
					ord.setWarehouse(warehouse);
				}

			}
		}catch(Exception e){}
		return ord;
	}

	/**
	 * Removes every line matching customer, product and split; lines without a "50" entry never
	 * match.
	 */
	public void removeLine(String custid, String prodid)
	{
		int i = 0;

		String idd = custid;
		String split = "-1";

		if (idd.indexOf("|") != -1)
		{
			split = idd.substring(idd.indexOf("|")+1);
			idd = idd.substring(0, idd.indexOf("|"));
		}

		while (i < getOrderLines().size()) {
			OrderLine ol = (OrderLine) getOrderLines().elementAt(i);

			String splitL = "-1";
			try{
				splitL = (String)ol.getExtras().get("50");
			}catch(Exception e)
			{}

			if (ol.getCustID().equals(idd) && ol.getProduct().equals(prodid) && splitL != null && splitL.equals(split))
			{
				// Decrementing before the i++ below keeps i on the same index, so the element that
				// shifts down after removal is not skipped.
				getOrderLines().removeElementAt(i--);
			}
			i++;
		}
	}

	/**
	 * With ind > -1 and kogu false only the line at index ind is checked and removed if it
	 * matches, so ind must be a valid index; otherwise every match is removed as in the
	 * two-argument overload.
	 */
	public void removeLine(String custid, String prodid,int ind,boolean kogu)
	{

		String idd = custid;
		String split = "-1";
		String splitL = "-1";
		int i = 0;

		if (idd.indexOf("|") != -1)
		{
			split = idd.substring(idd.indexOf("|")+1);
			idd = idd.substring(0, idd.indexOf("|"));
		}

		if (ind > -1)
		{

			if (!kogu)
			{
				OrderLine ol = (OrderLine) getOrderLines().get(ind);
				splitL = "-1";
				try{
					splitL = (String)ol.getExtras().get("50");
				}catch(Exception e)
				{}

				if (ol.getCustID().equals(idd) && ol.getProduct().equals(prodid) && splitL != null &&
					splitL.equals(split))
				getOrderLines().removeElementAt(ind);
			}
			else
			{
				i = 0;

                while (i < getOrderLines().size()) {
                    OrderLine ol = (OrderLine) getOrderLines().elementAt(i);

                    try {
                        splitL = (String) ol.getExtras().get("50");
                    } catch (Exception e) {
                    }

                    if (ol.getCustID().equals(idd) && ol.getProduct().equals(prodid) && splitL != null &&
                        splitL.equals(split))
                        getOrderLines().removeElementAt(i--);
                    i++;

                }
            }
        }else{
		i = 0;

		while (i < getOrderLines().size()) {
			OrderLine ol = (OrderLine) getOrderLines().elementAt(i);

					try{
						splitL = (String)ol.getExtras().get("50");
					}catch(Exception e)
					{}

			if (ol.getCustID().equals(idd) && ol.getProduct().equals(prodid) && splitL != null &&
                    splitL.equals(split))
				getOrderLines().removeElementAt(i--);
			i++;

		}
		}
	}


	/**
	 * Only keys containing "|" can match, because split stays null otherwise and equals(null) is
	 * false.
	 */
	public void removeOrderForCustomerSplit(String custid)
	{
		int j = getOrderLines().size();
		for (int i=0; i < j; i++)
		{
			OrderLine ol = (OrderLine) getOrderLines().elementAt(i);

			String idd = custid;
			String split = null;

			if (idd.indexOf("|") != -1)
			{
				split = idd.substring(idd.indexOf("|")+1);
				idd = idd.substring(0, idd.indexOf("|"));
			}

			String splitL = "-1";
			try{
				splitL = (String)ol.getExtras().get("50");
			}catch(Exception e)
			{}

			if (ol.getCustID().equals(idd) && splitL.equals(split))
			{
				getOrderLines().removeElementAt(i);
				// Setting i to -1 restarts the scan from index 0 after the loop increment, and j
				// is refreshed to the shrunken size.
				i = -1;
				j = getOrderLines().size();
			}
		}
	}


	/**
	 * Each removal restarts the scan from the beginning, so all lines whose customer ID equals
	 * custid exactly are removed.
	 */
	public void removeOrderForCustomer(String custid)
	{
		int j = getOrderLines().size();
		for (int i=0; i < j; i++)
		{
			OrderLine ol = (OrderLine)getOrderLines().elementAt(i);

			if (ol.getCustID().equals(custid))
			{
				getOrderLines().removeElementAt(i);
				i = -1;
				j = getOrderLines().size();
			}
		}
	}

	/**
	 * Appends the same OrderLine references, not new lines.
	 */
	public void addOrderLines(Vector lines)
	{
		for (Enumeration i = lines.elements(); i.hasMoreElements(); )
			getOrderLines().addElement(i.nextElement());
	}

	/**
	 * Matches customer IDs ignoring case; any exception yields whatever was collected so far.
	 */
	public Vector getOrderLines(String custID)
	{
		Vector ret = new Vector();
		try{
			for (Enumeration i = order.elements(); i.hasMoreElements(); )
			{
				OrderLine ol = (OrderLine)i.nextElement();
				if (ol.getCustID().equalsIgnoreCase(custID))
					ret.addElement(ol);
			}
		}catch (Exception e)
		{}
		return ret;
	}

	public Vector getOrderLinesSplited(String klientSplit)
	{
		Vector ret = new Vector();

		String idd = klientSplit;
		String split = "-1";

		if (idd.indexOf("|") != -1)
		{
			split = idd.substring(idd.indexOf("|")+1);
			idd = idd.substring(0, idd.indexOf("|"));
		}

		try{
			Enumeration en = order.elements();
			while (en.hasMoreElements())
			{
				OrderLine ol = (OrderLine)en.nextElement();

				String splitL = "-1";
				try{
					splitL = (String)ol.getExtras().get("50");
				}catch(Exception e)
				{}

				// Matching ignores case on the customer part but requires the exact "50" string.
				if (ol.getCustID().equalsIgnoreCase(idd) && splitL.equals(split))
					ret.addElement(ol);
			}
		}catch (Exception e)
		{}
		return ret;
	}

	/**
	 * Builds one message block per line with PL greater than zero; each such product and customer
	 * must be present in the given maps.
	 */
	public String getPLLines(HashMap tooted, HashMap kliendid)
	{
		String ret = "";
		Enumeration en = order.elements();
		while (en.hasMoreElements())
		{
			OrderLine ol = (OrderLine)en.nextElement();
			if (ol.getPL() > 0)
			{
				ret += "\n"+ "Toode " + ((Product) tooted.get(ol.getProduct())).getName() + "\n palun saata kliendile " +
				((Customer)kliendid.get(ol.getCustID())).getName() + "  V\ufffdRSKEMA Partiiga !!!!!!!\n";
			}
		}
		return ret;
	}

	/**
	 * Counts lines whose customer ID matches, ignoring case.
	 */
	public int getNumOfLines(String custID)
	{
		int ret = 0;
		for (Enumeration e = order.elements(); e.hasMoreElements(); )
		{
			OrderLine ol = (OrderLine)e.nextElement();
			if (ol.getCustID().equalsIgnoreCase(custID))
				ret++;
		}
		return ret;
	}

	/**
	 * Only lines whose product is known and whose sendSeparate is non-null but blank are grouped;
	 * the key is the full group, or just its first character when firstFromGroup, e.g. "AB12"
	 * becomes "A".
	 */
	public HashMap splitByGroups(HashMap prods,boolean firstFromGroup)
	{
		HashMap groups = new HashMap();
		for (Enumeration e = getOrderLines().elements(); e.hasMoreElements();)
		{
			OrderLine ol = (OrderLine)e.nextElement();
			Product prod = (Product)prods.get(ol.getProduct());
			if (prod != null && prod.getSendSeparate() != null && prod.getSendSeparate().trim().length() == 0)
			{
				String group = prod.getGroup();
				if (firstFromGroup)
					group = prod.getGroup().substring(0,1);

				Order ord = (Order)groups.get(group);
				if (ord == null)
				{
					ord = new Order();
					groups.put(group, ord);
				}
				ord.getOrderLines().addElement(ol);
			}
		}
		return groups;
	}


	public HashMap splitByOrdBreak()
	{
		HashMap groups = new HashMap();
		for (Enumeration e = getOrderLines().elements(); e.hasMoreElements();)
		{
			OrderLine ol = (OrderLine)e.nextElement();
			String separ = (String)ol.getExtras().get("50");

			// Lines lacking "50" share the "-1" bucket with lines inserted with ordBrTeg -1.
			if (separ == null)
				separ = "-1";

			Order ord = (Order)groups.get(separ);
			if (ord == null)
			{
				ord = new Order();
				groups.put(separ, ord);
			}
			ord.getOrderLines().addElement(ol);
		}
		return groups;
	}

	/**
	 * The counterpart of splitByGroups: only products with a non-blank sendSeparate are collected,
	 * keyed by that value, except that group "TARA" always goes under "700A".
	 */
	public HashMap splitBySendSep(HashMap prods)
	{
		HashMap groups = new HashMap();
		for (Enumeration e = getOrderLines().elements(); e.hasMoreElements();)
		{
			OrderLine ol = (OrderLine)e.nextElement();
			Product prod = (Product)prods.get(ol.getProduct());
			String separ = prod.getSendSeparate();
			if (separ != null && separ.trim().length() > 0)
			{
				if (prod.getGroup().equals("TARA"))
				 separ = "700A";

				Order ord = (Order)groups.get(separ);
				if (ord == null)
				{
					ord = new Order();
					groups.put(separ, ord);
				}
				ord.getOrderLines().addElement(ol);
			}
		}
		return groups;
	}

	/**
	 * Each matching line is inserted at index 0, so matching lines move to the front in reverse
	 * order while the rest keep theirs; e.g. [A1, B, A2] for customer A becomes [A2, A1, B].
	 */
	public void sort (Customer cust)
	{
		Vector newOrd = new Vector();
		for (Enumeration e = order.elements(); e.hasMoreElements();)
		{
			OrderLine ol = (OrderLine)e.nextElement();
			if (ol.getCustID().equals(cust.getID()))
			{
				newOrd.insertElementAt(ol,0);
			}
			else
				newOrd.addElement(ol);
		}
		// Vectors obtained earlier from getOrderLines no longer reflect this order after the swap.
		order = newOrd;
	}

	public String getWarehouse() {
		return warehouse;
	}

	public void setWarehouse(String aWarehouse) {
		this.warehouse = aWarehouse;
	}
	private String warehouse = null;

	public int getDokNR() {
		return dokNR;
	}

	public void setDokNR(int aDokNR) {
		dokNR = aDokNR;
	}

	public HashMap getRedLines() {
		return redLines;
	}

	public void setRedLines(HashMap redLines) {
		this.redLines = redLines;
	}

	/**
	 * places is used as a power of ten; e.g. round(2.34567, 3) scales to 2345.67, rounds to 2346
	 * and divides back to 2.346.
	 */
	public static double round(double  v, double  places)
	{
		double  a = Math.pow(10,  places);
		return  Math.round(v * a) / a;
	}

	public double getOrderSum3()
	{
		orderSum = 0.0;

		for (Enumeration e = getOrderLines().elements(); e.hasMoreElements(); )
		{
			OrderLine  ol = (OrderLine)e.nextElement();

			double disc = ol.getDiscount();
			// A discount of -1 means no discount; otherwise it is a percentage, e.g. amount 2,
			// price 10, discount 15 gives 2 * 10 * 0.85 = 17.
			if (disc == -1.0) disc = 1.0; else disc = (100.0 - disc) / 100.0;
		  orderSum += round(ol.getAmount(),3.0) * round(ol.getPrice(),3.0) * disc;
		}
		return orderSum;
	}

	/**
	 * Product IDs are joined without separators, in line order.
	 */
	private String getOrderProds()
	{
		String res = "";

		for (Enumeration e = getOrderLines().elements(); e.hasMoreElements(); )
		{
			OrderLine  ol = (OrderLine)e.nextElement();
		  res += ol.getProduct();
		}
		return res;
	}

	private String getShipDate(Customer cust)
	{
		String res = "";

		// Without a customer ship date the last line that has one wins and is formatted by
		// getDateAADDMMStr; otherwise the customer's date uses getDateAAAADDMMStr.
		if (cust.getShipDate() == null)
		{
			for (Enumeration e = getOrderLines().elements(); e.hasMoreElements(); )
			{
				OrderLine  ol = (OrderLine)e.nextElement();
				if (ol.getShipdate() != null)
				{
					Calendar lineCal = Calendar.getInstance();
					lineCal.setTime(ol.getShipdate());
					res = Utils.getDateAADDMMStr(lineCal,0);
				}
			}
		}
		else
		{
			Calendar cal = Calendar.getInstance();
			cal.setTime(cust.getShipDate());
			res = Utils.getDateAAAADDMMStr(cal,0);
		}
		return res;
	}
	/**
	 * Each line contributes amount times inunit when that is positive, else times volMeasure when
	 * positive; e.g. amount 3 with inunit 0.5 adds 1.5. Unknown products and products with neither
	 * value add nothing.
	 */
	public double getOrderSumVol(SalesModule sm)
	{
		double orderSumVol = 0.0;
		Enumeration e = getOrderLines().elements();
		while (e.hasMoreElements())
		{
			OrderLine  ol = (OrderLine)e.nextElement();
			Product prod = sm.getTooted().get(ol.getProduct());
			if(prod != null)
			{
			double inUnit = prod.getInunit();
			if(inUnit>0)
				orderSumVol += round(ol.getAmount(),3.0) * inUnit;
			else
				if(prod.volMeasure>0)
				orderSumVol += round(ol.getAmount(),3.0) * prod.volMeasure;
			}
		}
		return orderSumVol;
	}


	/**
	 * Collects names of products that have no customer-specific entry, are not fixed for the
	 * customer and are not in solstoods, cut at the first "|", e.g. "ABC|x" becomes "ABC"; a
	 * product on several lines is listed once per line.
	 */
	public ArrayList prodnames(String custid,SalesModule sm,ArrayList solstoods)
	{
		ArrayList result = new ArrayList();
		Customer cust = (Customer)sm.getKliendid().get(custid);
		Enumeration e = getOrderLines().elements();
		while (e.hasMoreElements())
		{
			OrderLine ol = (OrderLine)e.nextElement();
			Product	prod = sm.tooted.get(ol.getProduct());

			if (prod!= null && Utils.getCustProd(prod,cust) == null)
			{
				int pipeIndex = prod.getName().indexOf('|');
				if(pipeIndex==-1)
					pipeIndex=prod.getName().length();
				if (!cust.hasFixedProduct(prod) && ( !solstoods.contains(prod.getID()))  )
					result.add(prod.getName().substring(0,pipeIndex));
			}
		}
		return result;
	}

	/**
	 * Extras key "2" holds a map keyed by customer ID; the list from the last line that has an
	 * entry for this customer is returned as stored, otherwise an empty list.
	 */
	public ArrayList oldprodnames(String custid,SalesModule sm)
	{
		ArrayList result = new ArrayList();
		Customer cust = (Customer)sm.getKliendid().get(custid);
		Enumeration e = getOrderLines().elements();
		while (e.hasMoreElements())
		{
			OrderLine ol = (OrderLine)e.nextElement();

			if (ol != null && ol.getExtras()!= null && ol.getExtras().get("2")!= null && ((HashMap)ol.getExtras().get("2")).get(cust.getID())!=null )
				result = (ArrayList)((HashMap)ol.getExtras().get("2")).get(cust.getID());
		}
		return result;
	}

	/**
	 * With kogu true it returns the earliest line time, also lowered by any earlier Date found
	 * under extras key "66"; with kogu false it returns the latest line time. An empty order gives
	 * null.
	 */
	public Date getLineTime(boolean kogu)
	{
		boolean mang=true;
		Date teine=null;
		Enumeration e = getOrderLines().elements();
		while (e.hasMoreElements()){
			OrderLine ol = (OrderLine)e.nextElement();
			if(kogu)
			{
				if(mang)
				{ teine =ol.getTime();
					mang=false;}
				else if(ol.getTime().before(teine)) teine=ol.getTime();
				if (ol.getExtras().size()> 0 && ol.getExtras().get("66")!=null && teine.after((Date)ol.getExtras().get("66")))
					teine=(Date)ol.getExtras().get("66");
			}
			else{
				if(mang)
				{ teine =ol.getTime(); mang=false;}
				else if(ol.getTime().after(teine)) teine=ol.getTime();
			}
		}
		return teine;
	}
}
