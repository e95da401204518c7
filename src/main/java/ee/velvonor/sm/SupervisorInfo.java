/*
 * Keeps an agent's ID and name with a list of evaluation lines, and answers lookups over that list
 * by customer ID, some also by product ID. Each query walks the whole list in insertion order and
 * compares IDs with equals. None of the queries change the list.
 */
package ee.velvonor.sm;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Vector;

public class SupervisorInfo implements Serializable{

	private static final long serialVersionUID = 2934475070497634233L;
	private String agentID = null;
	private String agentName = null;
	/**
	 * Raw Vector filled by addSuperVisorEvalLine. Every query casts its elements to
	 * SuperVisorEvalLine, so only that type may be put in.
	 */
	private Vector lines = new Vector();
	public void setAgentID(String agentID) {
		this.agentID = agentID;
	}
	public void setAgentName(String agentName) {
		this.agentName = agentName;
	}
	public String getAgentID() {
		return agentID;
	}
	public String getAgentName() {
		return agentName;
	}
	public SupervisorInfo(String agentID, String agentName) {
		this.agentID = agentID;
		this.agentName = agentName;
	}
	
	public void addSuperVisorEvalLine(SuperVisorEvalLine dl) {
		lines.addElement(dl);
	}
	
	/**
	 * Returns the field itself, so changes a caller makes to the Vector show up in later queries.
	 */
	public Vector getLines() {
		return lines;
	}
	public boolean getCustHasLine(Customer cust) {
		boolean res = false;
		Enumeration enumer = getLines().elements();
        while (enumer.hasMoreElements()) {
        	SuperVisorEvalLine lin = (SuperVisorEvalLine) enumer.nextElement();
        	if (lin.getCustID().equals(cust.getID())) {
        		res = true;
        		break;
        	}
        }
		return res;
	}
	/**
	 * The loop never breaks, so when several lines share the customer and product, the last one
	 * added wins: adding A then B returns B. Returns null when none match.
	 */
	public SuperVisorEvalLine getLineForSelected(Customer cust,Product prod) {
		SuperVisorEvalLine line = null;
		Enumeration enumer = getLines().elements();
        while (enumer.hasMoreElements()) {
        	SuperVisorEvalLine lin = (SuperVisorEvalLine) enumer.nextElement();            	                	
        	if (lin.getCustID().equals(cust.getID()) && 
        		lin.getProdID().equals(prod.getID())
        	) {
        		line = lin;
        	}
        }
		return line;
	}
	
	/**
	 * Returns null, not an empty Vector, when nothing matches. Matches keep insertion order.
	 */
	public Vector getLinesForSelected(Customer cust,Product prod) {
		Enumeration enumer = getLines().elements();
		Vector res = null;
        while (enumer.hasMoreElements()) {
        	SuperVisorEvalLine lin = (SuperVisorEvalLine) enumer.nextElement();            	                	
        	if (lin.getCustID().equals(cust.getID()) && 
        		lin.getProdID().equals(prod.getID())
        	) {
        		if (res == null) res = new Vector();
        		res.add(lin);
        	}
        }
		return res;
	}
	
	/**
	 * Counts the customer's lines whose getResInt3() is strictly above 800: values 801 and 888
	 * count, 800 does not.
	 */
	public int getLineNumForSelected(Customer cust) {
		Enumeration enumer = getLines().elements();
		int i = 0;
        while (enumer.hasMoreElements()) {
        	SuperVisorEvalLine lin = (SuperVisorEvalLine) enumer.nextElement();
        	if (lin.getCustID().equals(cust.getID()) && lin.getResInt3() > 800) {        		
        		i++;
        	}        	
        }
        return i;
	}

	/**
	 * Unlike getLinesForSelected, returns an empty Vector when nothing matches. A product ID
	 * appears once per matching line, so repeats are kept.
	 */
	public Vector getProdINSIdsForSelected(Customer cust) {
		Enumeration enumer = getLines().elements();
		Vector ids = new Vector();
        while (enumer.hasMoreElements()) {
        	SuperVisorEvalLine lin = (SuperVisorEvalLine) enumer.nextElement();
        	if (lin.getCustID().equals(cust.getID()) && lin.getResInt3() == 888) {        		
        		ids.add(lin.getProdID());
        	}        	
        }
        return ids;
	}
}
