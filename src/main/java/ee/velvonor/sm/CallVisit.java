/*
 * Holds a customer's changed visit or call day as a serializable record: the day value, the date
 * the change holds until, and the visit date. It has only field accessors and no logic.
 */
package ee.velvonor.sm;

import java.io.Serializable;
import java.util.Date;

/**
 * Kliendi muudetud külastus- või helistamispäev, kehtib kuni untilDate.
 */
public class CallVisit implements Serializable {
	private static final long serialVersionUID = 1L;
	private String day;
	private Date untilDate;
	private Date visitday;

	public void setDay(String day) { this.day = day; }
	public Date getUntilDate() { return untilDate; }
	public void setUntilDate(Date untilDate) { this.untilDate = untilDate; }
	public Date getVisitday() { return visitday; }
	public void setVisitday(Date visitday) { this.visitday = visitday; }
}
