/*
 * Holds a response document's track id, document type, iln, newer flag, receive time and file name
 * as plain settable fields. Nothing is computed or checked, so each field stays null, or false for
 * the flag, until it is set.
 */
package ee.velvonor.sm;

public class ResponseDoc {
	private String trackid=null;
	private String doctype=null;
	private String iln=null;
	/**
	 * Exposed through isNewer and setNewer rather than a get-prefixed pair.
	 */
	private boolean isNewer=false;
	private String receiveTime=null;
	private String fileName=null;
	
	public String getTrackid() {
		return trackid;
	}
	public void setTrackid(String trackid) {
		this.trackid = trackid;
	}
	public String getDoctype() {
		return doctype;
	}
	public void setDoctype(String doctype) {
		this.doctype = doctype;
	}
	public boolean isNewer() {
		return isNewer;
	}
	public void setNewer(boolean isNewer) {
		this.isNewer = isNewer;
	}
	public String getIln() {
		return iln;
	}
	public void setIln(String iln) {
		this.iln = iln;
	}
	public String getReceiveTime() {
		return receiveTime;
	}
	public void setReceiveTime(String receiveTime) {
		this.receiveTime = receiveTime;
	}
	public String getFileName() {
		return fileName;
	}
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
}
