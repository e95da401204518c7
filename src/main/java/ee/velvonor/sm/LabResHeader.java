/*
 * A serializable record with public string fields for vehicle, driver, signatures, samples and
 * trip. It also holds a creation time in milliseconds taken when the object is built, a send time
 * that starts at 0, and a list of LabResLine rows.
 */
package ee.velvonor.sm;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;

public class LabResHeader implements Serializable {
	/**
	 * This value is kept fixed so that stored objects stay readable after the class is changed.
	 */
	static final long serialVersionUID = -7618060109889382294L;
	
	public String car = null;
	public String trailer = null;
	public String driver = null;
	public String drivername = null;
	public String lab1signature = null;
	public String lab2signature = null;
	public String samples = null;
	public String fcode = null;
	public String trip = null;
	public long created = Calendar.getInstance().getTimeInMillis();
	public ArrayList<LabResLine> lines = new ArrayList<>();
	public long senttime = 0;
	
	public LabResHeader() {
	}
}
