/*
 * A Serializable holder for one day's mileage. Its fields are set and read only through plain
 * getters and setters.
 */
package ee.velvonor.sm;

import java.io.Serializable;
import java.util.Calendar;

/**
 * Ühe päeva auto läbisõit: näidu algus ja lõpp, nende ajad, isiklikud km ja märkus.
 */
public class MilageLine implements Serializable {
	/**
	 * The fixed version number keeps saved lines readable.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * The odometer readings at the start and end of the day. Nothing here checks how the two
	 * relate.
	 */
	private int start;
	private int end;
	private int own;
	/**
	 * Both times are null until they are set.
	 */
	private Calendar startCal;
	private Calendar endCal;
	private String memo;

	public int getStart() { return start; }
	public void setStart(int start) { this.start = start; }
	public int getEnd() { return end; }
	public void setEnd(int end) { this.end = end; }
	public int getOwn() { return own; }
	public void setOwn(int own) { this.own = own; }
	public Calendar getStartCal() { return startCal; }
	public void setStartCal(Calendar startCal) { this.startCal = startCal; }
	public Calendar getEndCal() { return endCal; }
	public void setEndCal(Calendar endCal) { this.endCal = endCal; }
	public String getMemo() { return memo; }
	public void setMemo(String memo) { this.memo = memo; }
}
