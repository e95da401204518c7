/*
 * A holder for one parsed line, filled through setters. Of its fields, only the client id can be
 * read back through a method.
 */
package ee.velvonor.sm;

/**
 * One line of managerdata.txt: client;date;sum;line count;text;lattitude;longitude. Loader keeps
 * the lines in sm.managerData, a list per client id.
 */
public class ManagerData {
	private String clientID = null;
	/**
	 * The date is kept as text, just as it was read.
	 */
	private String date = null;
	/**
	 * Sum, line count and both coordinates stay 0 until they are set.
	 */
	private double sum = 0;
	private int lineCount = 0;
	private String text = null;
	private double lattitude = 0;
	private double longitude = 0;

	public String getClientID() {
		return clientID;
	}

	public void setClientID(String clientID) {
		this.clientID = clientID;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public void setSum(double sum) {
		this.sum = sum;
	}

	public void setLineCount(int lineCount) {
		this.lineCount = lineCount;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setLattitude(double lattitude) {
		this.lattitude = lattitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}
}
