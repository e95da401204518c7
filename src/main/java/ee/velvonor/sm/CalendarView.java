/*
 * Fills a grid of 42 day cells, starting on the locale's first weekday on or before the first of
 * the shown month, and rebuilds it on every update. currentDate holds the shown month and is moved
 * by the prev/next buttons. events and codes persist between updates, so updateCalendar() and
 * updateCalendarHash redraw with the last stored sets. Each rebuild makes a new CalendarAdapter,
 * whose getView styles a cell in order: event highlight, then code colour, then out-of-month grey
 * or today's style.
 */
package ee.velvonor.sm;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;

/**
 * A month of days (R.layout.control_calendar) with buttons for the month before and after. Days
 * in events are shown bold on a light background; days with a route code (updateCalendarHash) get
 * the code's colour: C call, V visit, W.. weekly, M.. monthly, T today. A pressed day goes to the
 * EventHandlerS, with the time of day of the moment the view was made. selectedDate is the date
 * the caller keeps with the view; the view itself does not change it.
 */
public class CalendarView extends LinearLayout {

	public interface EventHandlerS {
		void onDayPress(Date date);
	}

	/**
	 * Six rows of seven days fit any month: a 31-day month whose first day is the last weekday
	 * needs 6 + 31 = 37 cells.
	 */
	private static final int DAYS_COUNT = 42;
	// Header colour by season, as in CustomerRouteDialog: January gives winter.
	private static final int[] rainbow = { R.color.summer, R.color.fall, R.color.winter, R.color.spring };
	/**
	 * Indexed by Calendar.MONTH and used as an index into rainbow. For example, month 5 (June)
	 * gives 0, which is summer, and month 11 gives 2, which is winter.
	 */
	private static final int[] monthSeason = { 2, 2, 3, 3, 3, 0, 0, 0, 1, 1, 1, 2 };

	public Calendar selectedDate = Calendar.getInstance();
	/**
	 * The time of day in currentDate is carried into every cell, and its day of month is ignored
	 * because updateCalendar sets day 1 on a clone.
	 */
	private Calendar currentDate = Calendar.getInstance();
	private String dateFormat = "MMMM yyyy";
	private boolean selectable = true;
	private EventHandlerS eventHandler = null;
	/**
	 * Both stay null until set, and null means no highlight of that kind.
	 */
	private HashSet<Date> events = null;
	private Hashtable<Date, String> codes = null;

	private LinearLayout header;
	private View btnPrev, btnNext;
	private TextView txtDate;
	private GridView grid;

	public CalendarView(Context context) {
		this(context, null, true);
	}

	public CalendarView(Context context, AttributeSet attrs) {
		this(context, attrs, true);
	}

	/** selectable false shows the month only; pressed days are not reported. */
	public CalendarView(Context context, AttributeSet attrs, boolean selectable) {
		super(context, attrs);
		this.selectable = selectable;
		if (attrs != null) {
			TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.CalendarView);
			if (ta.getString(R.styleable.CalendarView_dateFormat) != null) dateFormat = ta.getString(R.styleable.CalendarView_dateFormat);
			ta.recycle();
		}
		LayoutInflater.from(context).inflate(R.layout.control_calendar, this);
		header = (LinearLayout) findViewById(R.id.calendar_header);
		btnPrev = findViewById(R.id.calendar_prev_button);
		btnNext = findViewById(R.id.calendar_next_button);
		txtDate = (TextView) findViewById(R.id.calendar_date_display);
		grid = (GridView) findViewById(R.id.calendar_grid);
		// Week day names in the order of the locale's week.
		String[] names = new DateFormatSymbols().getShortWeekdays();
		// getShortWeekdays is 1-based with Sunday at 1. With Monday first (2), i=0 gives
		// (2-1+0)%7+1 = 2, Monday, and i=6 gives (1+6)%7+1 = 1, Sunday.
		for (int i = 0; i < 7 && i < header.getChildCount(); i++) {
			((TextView) header.getChildAt(i)).setText(names[(currentDate.getFirstDayOfWeek() - 1 + i) % 7 + 1]);
		}
		btnPrev.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Month steps change only currentDate, and Calendar.add rolls the year, so January
				// minus one gives December of the year before.
				currentDate.add(Calendar.MONTH, -1);
				updateCalendar();
			}
		});
		btnNext.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				currentDate.add(Calendar.MONTH, 1);
				updateCalendar();
			}
		});
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> view, View cell, int position, long id) {
				// Nothing is reported when the view is not selectable or has no handler. The
				// handler gets a new Date with the cell's time, not the adapter's own item.
				if (eventHandler != null && CalendarView.this.selectable)
					eventHandler.onDayPress(new Date(((Date) view.getItemAtPosition(position)).getTime()));
			}
		});
		// Fills the grid before the view is shown, with no events or codes yet.
		updateCalendar();
	}

	public void setEventHandlerS(EventHandlerS eventHandler) {
		this.eventHandler = eventHandler;
	}

	public void updateCalendar() {
		// Passes the stored set back in, so a month change keeps the highlighted days.
		updateCalendar(events);
	}

	public void updateCalendarHash(Hashtable<Date, String> codes) {
		// The new map replaces any earlier one, and the stored events stay as they are.
		this.codes = codes;
		updateCalendar(events);
	}

	public void updateCalendar(HashSet<Date> events) {
		// The set is stored even when null, which also clears the bold days for later redraws.
		this.events = events;
		ArrayList<Date> cells = new ArrayList<Date>();
		Calendar calendar = (Calendar) currentDate.clone();
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		// Counts the leading days from the month before. For example, if the first falls on a
		// Wednesday (4) and Monday (2) is first, (4-2+7)%7 = 2 cells come before it.
		int monthBeginningCell = (calendar.get(Calendar.DAY_OF_WEEK) - calendar.getFirstDayOfWeek() + 7) % 7;
		calendar.add(Calendar.DAY_OF_MONTH, -monthBeginningCell);
		while (cells.size() < DAYS_COUNT) {
			cells.add(calendar.getTime());
			calendar.add(Calendar.DAY_OF_MONTH, 1);
		}
		// A new adapter is made on each call, so no cell state carries over from the previous
		// month.
		grid.setAdapter(new CalendarAdapter(getContext(), cells));
		txtDate.setText(new SimpleDateFormat(dateFormat).format(currentDate.getTime()));
		header.setBackgroundColor(getResources().getColor(rainbow[monthSeason[currentDate.get(Calendar.MONTH)]]));
	}

	/**
	 * Compares day, month and year through the Date getters in the default time zone, so differing
	 * times of day still match.
	 */
	private static boolean sameDay(Date a, Date b) {
		return a.getDate() == b.getDate() && a.getMonth() == b.getMonth() && a.getYear() == b.getYear();
	}

	private class CalendarAdapter extends ArrayAdapter<Date> {

		CalendarAdapter(Context context, ArrayList<Date> days) {
			super(context, R.layout.control_calendar_day, days);
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			Date date = getItem(position);
			Date today = new Date();
			// A recycled cell keeps the styling of the day it showed before, so the next three
			// lines reset typeface, colour and background before any highlight is applied.
			TextView tv = (TextView) (view != null ? view : LayoutInflater.from(getContext()).inflate(R.layout.control_calendar_day, parent, false));
			tv.setTypeface(null, Typeface.NORMAL);
			tv.setTextColor(Color.BLACK);
			tv.setBackgroundColor(Color.TRANSPARENT);
			// Each cell scans every event. A match makes the day bold on a pale yellow background.
			if (events != null) {
				for (Iterator<Date> it = events.iterator(); it.hasNext();) {
					if (sameDay(it.next(), date)) {
						tv.setTypeface(null, Typeface.BOLD);
						tv.setBackgroundColor(0xFFFFF3B0);
					}
				}
			}
			if (codes != null) {
				for (Iterator<Date> it = codes.keySet().iterator(); it.hasNext();) {
					Date d = it.next();
					// A code colour replaces the event background but keeps the bold type.
					if (sameDay(d, date)) tv.setBackgroundColor(codeColor(codes.get(d)));
				}
			}
			// Date.getYear counts from 1900, hence the -1900 to compare with Calendar.YEAR. Days
			// outside the shown month are greyed, and only days inside it can get today's style.
			if (date.getMonth() != currentDate.get(Calendar.MONTH) || date.getYear() != currentDate.get(Calendar.YEAR) - 1900) {
				tv.setTextColor(getResources().getColor(R.color.greyed_out));
			} else if (sameDay(date, today)) {
				tv.setTypeface(null, Typeface.BOLD);
				tv.setTextColor(getResources().getColor(R.color.today));
			}
			tv.setText(String.valueOf(date.getDate()));
			return tv;
		}
	}

	/** Colours of the route legend in CustomerRouteDialog. */
	private int codeColor(String code) {
		// Only the first letter decides the colour. A code starting with any other letter, T
		// included, sets a transparent background, which also clears an event's yellow.
		if (code.startsWith("W")) return 0xFFFFCFC4;
		if (code.startsWith("M")) return 0xFFC4D7FF;
		if (code.startsWith("V")) return 0xFFC9F0C8;
		if (code.startsWith("C")) return 0xFFFFC13B;
		return Color.TRANSPARENT;
	}
}
