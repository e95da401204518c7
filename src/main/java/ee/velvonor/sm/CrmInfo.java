/*
 * Holds one CRM record for a customer: question and answer ids, message, header, status, reminder,
 * agent and photo data. Public fields add task tracking, namely seen, accepted, started, ended and
 * completed times with the agents behind them, plus asset data, files and replies. The private
 * fields are plain get/set pairs, and getCRMDATA flattens a fixed subset of them into one
 * semicolon-separated string.
 */
package ee.velvonor.sm;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Vector;

public class CrmInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	private String custid = null;
	private String questid = null;
	private String answid = null;
	private String custname = null;
	public String custaadr = null;
	public Vector files = null;
	
	public long taskseen = 0;
	public long taskaccepted = 0;
	public long taskstarted = 0;
	public long taskended = 0;
	public long taskcreated=0;
	public Vector replys = null;
	public boolean uus = false;
	public String invItemCode = null;
	public long taskcompleted=0;
	public String agentnameAccepted = null;
	public String agentSeen = null;
	public String taskManagers = null;
	public String agentnameSeen = null;
	public String agentAccepted = null;
	public String agentnameCompleted = null;
	public String agentCompleted = null;
	public String assetid = null;
	public String assetname = null;
	public String assetcode = null;
	public String assetnfc = null;
	public String agentnameStarted = null;
	public String agentnameEnded = null;
	public ArrayList<String> toAgents = null;
    public MyLocation closedLocation = null;

	/**
	 * Checks the seen, accepted, started, ended and completed times; taskcreated alone does not
	 * count as a log.
	 */
	public boolean hasLogs() {
		return (taskseen!=0 || taskaccepted!=0 || taskstarted!=0 || taskended !=0 || taskcompleted !=0);
	}
	
    /**
     * A record is a task when its answer id is present but blank, such as "" or "  "; a null
     * answid is not a task.
     */
    public boolean isTask() {
		return (getAnswid()!=null && getAnswid().trim().length()==0);
	}
	
	/**
	 * Only the customer id is set; every other field starts as null, zero or false.
	 */
	public CrmInfo(String cust) {
		custid = cust;
	}
	
	public String getCustname() {
		return custname;
	}
	public void setCustname(String custname) {
		this.custname = custname;
	}
	
	private String header = null;
	private long reminder = 0;
	private boolean done = false;
	
	private String meaasge = null;
	private String status = null;
	
	private String timestamp = null;
	private String agentname = null;
	private String agent = null;
	private long llong = 0;
	private String photo = null;
	public String signature = null;
	
	public long getReminder() {
		return reminder;
	}

	public void setReminder(long reminder) {
		this.reminder = reminder;
	}

	public boolean isDone() {
		return done;
	}

	public void setDone(boolean done) {
		this.done = done;
	}

	public String getHeader() {
			return header;
	}
	
	public void setHeader(String header) {
			this.header = header;
	}

	public long getLlong() {
		return llong;
	}

	public void setLlong(long llong) {
		this.llong = llong;
	}

	public String getAgent() {
		return agent;
	}

	public void setAgent(String agent) {
		this.agent = agent;
	}

	public String getPhoto() {
		return photo;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

	public String getAgentname() {
		return agentname;
	}

	public void setAgentname(String agentname) {
		this.agentname = agentname;
	}

	public String getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}

	public String getCustid() {
		return custid;
	}
	public void setCustid(String custid) {
		this.custid = custid;
	}
	public String getQuestid() {
		return questid;
	}
	public void setQuestid(String questid) {
		this.questid = questid;
	}
	public String getAnswid() {
		return answid;
	}
	public void setAnswid(String answid) {
		this.answid = answid;
	}
	public String getMeaasge() {
		return meaasge;
	}
	public void setMeaasge(String meaasge) {
		this.meaasge = meaasge;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	
	/**
	 * Writes 14 fields in a fixed order (answid, questid, agent, agentname, custid, custname,
	 * timestamp, llong, reminder, photo, status, done, header, meaasge), each followed by ';'. A
	 * null string becomes a single space and done becomes 1 or 0, so the field count never
	 * changes. For example, a record with only custid "42" gives " ; ; ; ;42; ; ;0;0; ; ;0; ; ;".
	 * The public task, asset and agent fields are not included.
	 */
	public String getCRMDATA() {
		String str = "";
		if (answid != null)
			str += answid+";";
		else
			str += " ;";
		
		if (questid != null)
			str += questid+";";
		else
			str += " ;";
		
		if (agent != null)
			str += agent+";";
		else
			str += " ;";
		
		if (agentname != null)
			str += agentname+";";
		else
			str += " ;";
		
		if (custid != null)
			str += custid+";";
		else
			str += " ;";
		
		if (custname != null)
			str += custname+";";
		else
			str += " ;";
				
		if (timestamp != null)
			str += timestamp+";";
		else
			str += " ;";
		
		// Zero is written as "0", the same text the value itself would give, so both numeric
		// fields always appear as a number.
		if (llong != 0)
			str += llong+";";
		else
			str += "0;";
		
		if (reminder != 0)
			str += reminder+";";
		else
			str += "0;";
				
		if (photo != null)
			str += photo+";";
		else
			str += " ;";
				
		if (status != null)
			str += status+";";
		else
			str += " ;";
		
		if (done)
			str += "1;";
		else
			str += "0;";
				
		if (header != null)
			str += header+";";
		else
			str += " ;";
		if (meaasge != null)
			str += meaasge+";";
		else
			str += " ;";
		
		return str;
	}	

}
