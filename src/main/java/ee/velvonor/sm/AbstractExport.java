/*
 * Base class for export drivers that turn an order into text sent from a SalesModule, which the
 * constructor stores in sm for every helper to reach through getSM(). Subclasses must supply
 * getExportData; getExtraInfo and getReturnInfo return "" unless overridden. getDiscountLines
 * builds a text block of the discounted lines of the module's current order, and
 * getOrderLineDiscSum gives the money discount of one line. The flags and custid are plain state
 * that the helpers and subclasses read.
 */
package ee.velvonor.sm;

import java.util.Enumeration;
import java.util.Vector;

public abstract class AbstractExport 
{
	/**
	 * Changed only through setExportCounter, so subclasses keep the count.
	 */
	private int exportCounter = 0;
	/**
	 * When false, getDiscountLines returns a single space instead of any lines.
	 */
	private boolean useDiscountLines = true;
	private boolean useExtendedDiscountInfo = false;
	//tellimuse tekst
	public String messagetext = "";
	public String custid = null;
	

	public AbstractExport(SalesModule conc)
	{
		super();
		this.sm = conc;
	}

	 public String getCustid()
	 {
	 	return custid;
	 }
	 
	 public void setCustid(String custid)
	 {
	 	this.custid = custid;
	 }
	 

	public boolean isUseExtendedDiscountInfo() {
		return useExtendedDiscountInfo;
	}

	public void setUseExtendedDiscountInfo(boolean useExtendedDiscountInfo) {
		this.useExtendedDiscountInfo = useExtendedDiscountInfo;
	}

	public boolean isUseDiscountLines() {
		return useDiscountLines;
	}

	public void setUseDiscountLines(boolean useDiscountLines) {
		this.useDiscountLines = useDiscountLines;
	}

	/**
	 * Agent and serial number joined by dots, e.g. agent "A1" and serial 17 give "A1.17.txt".
	 */
	public String getFileName()
	{
		return getSM().getAgent() + "." + getSM().getNrSerial() + ".txt";
	}

	/**
	 * The order is ignored; every call returns the shared messagetext field.
	 */
	public String getMessageText(Order o)
	{
		return messagetext;
	}
	
	public int getExportCounter()
	{
		return exportCounter;
	}
	
	public abstract String getExportData(Order o);

	/** What the driver sends beside the document (its return request for the lines it leaves out); "" for a driver without one. */
	public String getExtraInfo(Order o) {
		return "";
	}

	/** The pretension's lines of the order's customer as the driver sends them; "" for a driver without that form. */
	public String getReturnInfo(Order o, Defective pretension) {
		return "";
	}
	
	/**
	 * Reads lines from getSM().getOrder(), not from a passed order, and lists only lines with a
	 * discount above 0. The customer name header is written once, taken from the first discounted
	 * line.
	 */
	protected String getDiscountLines()
	{
		StringBuffer sb=new StringBuffer();
		if (isUseDiscountLines())
		{
			Vector v=getSM().getOrder().getOrderLines();
			Enumeration ee=v.elements();
			boolean first=true;
		    double ordsum = 0;
		    double discsum = 0;
		  while (ee.hasMoreElements())
		  {
		    OrderLine l=(OrderLine) ee.nextElement();	
		    if (l.getDiscount()>0)
		    {
		      Customer cust=(Customer) getSM().getKliendid().get(l.getCustID());
		      Product prod=getSM().getProduct(l.getProduct());
			    // The list price is the base, except for the one account matched by the e-mail
			    // substring, where the customer price replaces it; if that lookup throws, the list
			    // price stays.
			    double price=prod.getPrice();

			    //special case for one customer account
			    if (getSM().getEmail().indexOf("baltaburadd")!=-1)
			    {
			      try
			      {
			        price=getSM().getPriceValue(prod, cust,false, false);
			      }catch (Exception ee1) {}
			    }
			    
			    
			    if (first) 
			    {
			      sb.append("\n"+cust.getName()+":\n\n");
			      first=false;
			    }
			    String name=Utils.filter(prod.getName());
			    // Name is cut at the first "(" and then at the first ":", e.g. "Milk 1L (promo)"
			    // becomes "Milk 1L ".
			    if (name.indexOf("(")!=-1) name=name.substring(0,name.indexOf("("));
			    if (name.indexOf(":")!=-1) name=name.substring(0,name.indexOf(":"));
			    sb.append(l.getProduct()+" ");
			    sb.append(" "+prod.getEAN()+" ");			    
			    sb.append(name);
			    sb.append("  "+l.getAmount()+" "+prod.getUnit());
			    sb.append(" "+getSM().getCf().format(price)+"  -");
			    // Worked example: price 10, discount 20, amount 3 gives unit price 8, line sum 24;
			    // ordsum grows by 24 and discsum by 6.
			    sb.append(getSM().getNF().format(l.getDiscount())+"%   " +
			    					getSM().getCf().format((100-l.getDiscount())/100*price)+" ");
			    sb.append("  " +getSM().getCf().format(((100-l.getDiscount())/100)*price*l.getAmount())+"\n");
			    ordsum+=((100-l.getDiscount())/100)*price*l.getAmount();
			    discsum+=price*l.getAmount()-((100-l.getDiscount())/100)*price*l.getAmount();
		    }
		  }
		  
		      // Totals appear only when some discounted sum is positive and the account is not the
		      // special one.
		      if (ordsum>0 && getSM().getEmail().indexOf("baltaburadd")==-1)
		      {
		        sb.append("\n\n  Discounted Products summa: " + getSM().getCf().format(ordsum)+"\n");
		        sb.append("\n\n  Discounted summa: " + getSM().getCf().format(discsum)+"\n");
		      }
		  // Extended info walks every order line again, discounted or not.
		  if (isUseExtendedDiscountInfo())
		  {
		    ee=v.elements();
		    while (ee.hasMoreElements())
		    {
		      OrderLine l=(OrderLine) ee.nextElement();	
		      sb.append(((Customer) getSM().getKliendid().get(l.getCustID())).getName() +"  ");
		      sb.append(getSM().getProduct(l.getProduct()).getName());
		      sb.append(" " + sm.getNF().format(l.getAmount()) + " "+getSM().getProduct(l.getProduct()).getUnit());
		    	double debt = ((Customer) getSM().getKliendid().get(l.getCustID())).getDebt();
		    	// Debt is appended only when it is nonzero.
		    	if (debt != 0)
		      	sb.append("        2131362229 " + debt);
		      sb.append("\n");
		    }
		  }
		}
		else
			sb.append(" ");
		return sb.toString();
	}
	
	protected void setExportCounter(int counter)
	{
		exportCounter = counter;
	}

	public SalesModule getSM()
	{
		return sm;
	}
	
	/**
	 * A percentage discount wins: discount 15, list price 20, amount 2 gives 6. Otherwise the
	 * per-unit absolute discount stored under ABS_DISCOUNT is used, e.g. 0.5 × 4 = 2. A missing or
	 * non-positive value gives 0.
	 */
	protected double getOrderLineDiscSum(OrderLine l)
	{
		double d = 0;
		if (l.getDiscount() > 0)
		{
			double hind = sm.getProduct(l.getProduct()).getPrice();
			d = (l.getDiscount() * hind / 100) * l.getAmount();
		}
		else
		{
			Double dbl = (Double) l.getExtras().get(AbstractPriceList.ABS_DISCOUNT);
			if (dbl != null)
			{
				double absDisc = dbl.doubleValue();
				if (absDisc > 0)
				{
					d = l.getAmount() * absDisc;					
				}
			}
		}
		return d;
	}
	
	protected SalesModule sm = null;  
}
