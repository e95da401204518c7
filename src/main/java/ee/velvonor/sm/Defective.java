/*
 * Collects defect lines reported under one agent, who is identified by id and name. Lines are kept
 * in the order added, and getLines returns the same vector, so changes made by callers alter this
 * record.
 */
package ee.velvonor.sm;

import java.io.Serializable;
import java.util.Vector;

public class Defective implements Serializable{
	private String agentID = null;
	private String agentName = null;
	private Vector lines = new Vector();
	public void setAgentID(String agentID){
		this.agentID = agentID;
	}
	public void setAgentName(String agentName){
		this.agentName = agentName;
	}
	public String getAgentID(){
		return agentID; 
	}
	public String getAgentName(){
		return agentName; 
	}
	public Defective(String agentID, String agentName) {
		this.agentID = agentID;
		this.agentName = agentName;
	}
	public void addDefectiveLine(DefectiveLine dl) {
		lines.addElement(dl);
	}
	public Vector getLines() {
		return lines;
	}
}
