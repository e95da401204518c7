/*
 * Decodes an integer bit mask into week-rule flags and decides whether a task shows in a given
 * week. The constructor reads bits 1, 2, 4, 8, 16 and 32 into separate flags. hasToShow then
 * applies only the first set flag, in that order.
 */
package ee.velvonor.sm;

import java.util.Date;

import org.joda.time.DateTime;

public class TaskDayParser {

	private boolean even = false;
	private boolean odd = false;

	private boolean firstWeek = false;
	private boolean secondWeek = false;
	private boolean thirdWeek = false;
	private boolean forthWeek = false;
	private boolean pc;

	public TaskDayParser(int i) {
		if ((i & 1) == 1) {
			even = true;
		}
		if ((i & 2) /2 == 1) {
			odd = true;
		}
		if ((i & 4) /4 == 1) {
			firstWeek = true;
		}
		if ((i & 8) /8 == 1) {
			secondWeek= true;
		}
		if ((i & 16) /16 == 1) {
			thirdWeek = true;
		}
		if ((i & 32) /32 == 1) {
			forthWeek = true;
		}
	}

	private boolean isEven() {
		return even;
	}

	public boolean isOdd() {
		return odd;
	}

	public boolean isFirstWeek() {
		return firstWeek;
	}

	public boolean isSecondWeek() {
		return secondWeek;
	}

	public boolean isThirdWeek() {
		return thirdWeek;
	}

	public boolean isForthWeek() {
		return forthWeek;
	}
	
	public boolean hasToShow(Date date,boolean web,int weekint) {
		return hasToShow(new DateTime(date.getTime()),web,weekint);

	}
	
	public boolean hasToShow(DateTime cal,boolean web,int weekint) {
		// A weekint other than -1 replaces the calendar week only for the even and odd rules,
		// because the other rules call getWeekNum, which reads cal. With no flag set the chain
		// ends in true, so mask 0 never shows.
		int week = cal.getWeekOfWeekyear();
		if (weekint != -1) {
			week = weekint; 
		}
		// true when the task must be hidden for this week
		boolean res = 
			isEven() ? !Utils.isEven(week) :
			isOdd() ? !Utils.isOdd(week) : 
			isFirstWeek() ? getWeekNum(cal,web) != 1 :
			isSecondWeek() ? getWeekNum(cal,web) != 2 :
			isThirdWeek() ? getWeekNum(cal,web) != 3 :
			! isForthWeek() || (getWeekNum(cal,web) != 4 && getWeekNum(cal,web) != 0);
		return !res;
	}

	private int getWeekNum(DateTime cal,boolean web) {		
		int week = cal.getWeekOfWeekyear();
		// Week modulo 4: week 5 gives 1 and week 8 gives 0, so the fourth-week rule matches weeks
		// 4, 8 and 12 through the 0 case.
		return week - 4*(week / 4);
	}
}
