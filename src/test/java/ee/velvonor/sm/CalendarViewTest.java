/*
 * Builds a real Activity under Robolectric and drives CalendarView only through its child views.
 * The title must equal the current month formatted as "MMMM yyyy", the next button must page it
 * one month on, and a click on the grid cell dated the 15th must reach the handler given to
 * setEventHandlerS, which stores the date in pressed. A calendar made with the three-argument
 * constructor and false must never call the handler, so pressed stays null.
 */
package ee.velvonor.sm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.GridView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The month calendar: it shows the month, pages months, and reports a pressed day. */
@RunWith(RobolectricTestRunner.class)
public class CalendarViewTest {

	private Activity a;
	/**
	 * JUnit makes a new test instance for each test, so this starts null in each one and is set
	 * only by the handler.
	 */
	private Date pressed;

	@Before
	public void setUp() {
		// setup() takes the activity through create, start and resume, so the views get a context
		// that is attached to a window.
		a = Robolectric.buildActivity(Activity.class).setup().get();
	}

	/** Presses the 15th of the shown month. */
	private void press15(CalendarView cv) {
		GridView grid = (GridView) cv.findViewById(R.id.calendar_grid);
		// The grid always holds 42 cells, so it shows more days than one month has and the loop
		// must find the day by its date.
		assertEquals(42, grid.getCount());
		// If no cell is dated 15, nothing is clicked and the caller's assertions on pressed fail.
		for (int i = 0; i < grid.getCount(); i++) {
			Date d = (Date) grid.getItemAtPosition(i);
			if (d.getDate() == 15) {
				// There is no row view to pass, so null stands in for it; the position and the id
				// are both the cell index.
				grid.performItemClick(null, i, i);
				return;
			}
		}
	}

	@Test
	public void showsMonthAndReportsPickedDay() {
		CalendarView cv = new CalendarView(a, null);
		cv.setEventHandlerS(new CalendarView.EventHandlerS() {
			public void onDayPress(Date date) {
				pressed = date;
			}
		});
		TextView title = (TextView) cv.findViewById(R.id.calendar_date_display);
		Calendar next = Calendar.getInstance();
		assertEquals(new SimpleDateFormat("MMMM yyyy").format(next.getTime()), title.getText().toString());
		cv.findViewById(R.id.calendar_next_button).performClick();
		next.add(Calendar.MONTH, 1);
		assertEquals(new SimpleDateFormat("MMMM yyyy").format(next.getTime()), title.getText().toString());
		press15(cv);
		assertEquals(15, pressed.getDate());
		assertEquals(next.get(Calendar.MONTH), pressed.getMonth());
		// The 15th of next month is always later than now, so this confirms that the date reported
		// is the paged month's and not the current one.
		assertTrue(pressed.after(new Date()));
	}

	@Test
	public void viewOnlyCalendarReportsNothing() {
		CalendarView cv = new CalendarView(a, null, false);
		cv.setEventHandlerS(new CalendarView.EventHandlerS() {
			public void onDayPress(Date date) {
				pressed = date;
			}
		});
		press15(cv);
		// The cell was clicked, but a view-only calendar must not forward it to the handler.
		assertNull(pressed);
	}
}
