/*
 * Shows one customer's route schedule in a calendar dialog. Route entries whose customer field
 * equals the customer's ID are grouped by their manager field, with one spinner item per manager,
 * and addDays turns the selected manager's entries into a date-to-code table for CalendarView.
 * Each spinner selection rebuilds that table from an empty one holding only today's "T" mark. A
 * fixed legend and a back button sit below the calendar. The cycle start and length come from the
 * parent's shared preferences on every addDays call, so changes there show on the next selection.
 */
package ee.velvonor.sm;

import android.app.Dialog;
import android.graphics.Color;
import android.text.Html;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class CustomerRouteDialog extends Dialog implements View.OnClickListener, AdapterView.OnItemSelectedListener {
	private static final long serialVersionUID = 1L;

	private CalendarView cv = null;
	private Customer cust = null;
	int[] rainbow = {R.color.summer, R.color.fall,R.color.winter, R.color.spring};
	int[] monthSeason = {
	           2, 2, 3, 3, 3, 0, 0, 0, 1, 1, 1, 2
	    };

	private Spinner agentSP = null;
	private LinearLayout mainPanel = null;
	/**
	 * Maps each manager name to a Vector of that manager's route JSON objects for this customer.
	 * It is filled once in the constructor and read by addDays on every selection.
	 */
	private HashMap agr = null;
	private TableLayout result = null;
	private SalesModule parent = null;
	private Spinner ch = null;
	private Button cancelBtn;


	public CustomerRouteDialog(SalesModule parent, String title, Customer customer, JSONArray r) {
		super(parent);
		if(parent.isTablet)setTitle(Html.fromHtml("<big><big>"+title+"</big></big>"));
		else setTitle(title);
		cust = customer;
		this.parent = parent;
		mainPanel = new LinearLayout(parent);
		this.setContentView(mainPanel);
		mainPanel.setOrientation(LinearLayout.VERTICAL);
		cv = new CalendarView(parent, null,false);
		agr = new HashMap();
		agentSP = new Spinner(parent,Spinner.MODE_DIALOG);
		MyAdapterSpinner cc = new MyAdapterSpinner(parent, android.R.layout.simple_spinner_item, parent.btnFS(18));
		agentSP.setAdapter(cc);
		
		// Entries keep their input order within each manager, and a manager is added to the
		// spinner only on first appearance, so spinner order follows first appearance in r.
		if(r.size()>0){
			Iterator<JSONObject> ik = r.iterator();
			while (ik.hasNext()) {
				JSONObject e = ik.next();
				JSONObject json = (JSONObject)e.get("json");
				String key = (String)json.get("customer");
				if(key.equals(customer.getID())){	
					String man = (String)json.get("manager");
					Vector vv = new Vector();
					if(agr.get(man)!=null){
						vv = (Vector)agr.get(man);
					}else{
						cc.add(man);
					}
					vv.add(json);
					agr.put(man, vv);
				}
			}
			// With no matching entries the spinner stays out of the layout and has no selected
			// item, so addDays finds nothing in agr and only today's mark is shown.
			if(cc.getCount()>0)mainPanel.addView(agentSP);
			agentSP.setOnItemSelectedListener(this);
		}

		// Keys are dates and values are short codes; a later put with an equal Date replaces the
		// earlier code.
		Hashtable<Date, String> events = new Hashtable();
		events.put(new Date(), "T");
		addDays(agr,  events);
		cv.updateCalendarHash(events);
		mainPanel.addView(cv);

		int j = Calendar.getInstance().get(Calendar.MONTH);
		int x =  monthSeason[j];
		final int color = rainbow[x];
		 result = new TableLayout(parent);
		result.setBackgroundColor(color);
		result.setBackgroundColor(0xff444444);
		result.setPadding(15, 10, 0, 10);
		TableRow r1 = new TableRow(parent);
		r1.setPadding(10, 5, 10, 5);
		TextView t11 = new TextView(parent);
		t11.setBackgroundColor((0xFFFFC13B));
		t11.setText("      ");
		t11.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18.0f);
		TextView t12 = new TextView(parent);
		t12.setBackgroundColor(0xff444444);
		r1.addView(t11);
		r1.addView(t12);
		t12.setTextColor(Color.YELLOW);
		t12.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18.0f);
		t12.setText("  "+parent.getString(R.string.callday));
		TableRow r2 = new TableRow(parent);
		r2.setPadding(10, 5, 10, 5);
		TextView t21 = new TextView(parent);
		t21.setBackgroundColor((0xFFC9f0C8));
		t21.setText("          ");
		t21.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18.0f);//visitday
		TextView t22 = new TextView(parent);
		t22.setBackgroundColor(0xff444444);
		r2.addView(t21);
		r2.addView(t22);
		t22.setTextColor(Color.YELLOW);
		t22.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18.0f);
		t22.setText("  "+parent.getString(R.string.visitday));
		TableRow r3 = new TableRow(parent);
		r3.setPadding(10, 5, 10, 5);
		TextView t31 = new TextView(parent);
		t31.setBackgroundColor((0xFFFFCFC4));
		t31.setText("          ");
		t31.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18.0f);
		TextView t32 = new TextView(parent);
		t32.setBackgroundColor(0xff444444);
		r3.addView(t31);
		r3.addView(t32);
		t32.setTextColor(Color.YELLOW);
		t32.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18.0f);
		t32.setText("  "+Utils.firstToUpperCase(parent.getString(R.string.week)));
		
		TableRow r4 = new TableRow(parent);
		r4.setPadding(10, 5, 10, 5);
		TextView t41 = new TextView(parent);
		t41.setBackgroundColor((0xFFc4d7ff));
		t41.setText("          ");
		t41.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18.0f);
		TextView t42 = new TextView(parent);
		t42.setBackgroundColor(0xff444444);
		r4.addView(t41);
		r4.addView(t42);
		t42.setTextColor(Color.YELLOW);
		t42.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18.0f);
		t42.setText("  "+Utils.firstToUpperCase(parent.getString(R.string.monthly)));
		// Legend rows are added in the order visit day, call day, week, month, whatever order they
		// were built in.
		result.addView(r2);
		result.addView(r1);
		result.addView(r3);
		result.addView(r4);
		

		cancelBtn = new Button(parent);
		cancelBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
		cancelBtn.setText(parent.getStringR(R.string.back));
		cancelBtn.setOnClickListener(this);
		TableLayout p = new TableLayout(parent);
		p.setStretchAllColumns(true);
		p.setGravity(Gravity.CENTER);
		TableRow buttonRow = new TableRow(parent);
		p.addView(buttonRow);
		buttonRow.addView(cancelBtn);
		mainPanel.addView(result);
		mainPanel.addView(p);
	}

	/**
	 * Appends below whatever the panel already holds, so after construction the component lands
	 * under the back button.
	 */
	public Spinner addComponent(Spinner comp) {
		mainPanel.addView(comp);
		return comp;
	}

	private void addDays(HashMap agr, Hashtable events) {

		System.out.println("jsonw aija "+agentSP+" "+agr);
		// The lookup uses the spinner's current item, so the marks depend on which manager is
		// selected, not on agr alone.
		Vector vv = (Vector)agr.get(agentSP.getSelectedItem());
		if(vv==null)return;
		for(int o=0;o<vv.size();o++){
		JSONObject json = (JSONObject)vv.elementAt(o);
		Calendar now = Calendar.getInstance();
		Long cycleStart = parent.sharedPrefs.getLong("routecal.cycleStart", 0);
		Long cycleLen = parent.sharedPrefs.getLong("routecal.cycleLength", 4);
		// Each entry has its own try, so an exception drops the rest of that entry's marks but
		// keeps those already put and goes on with the next entry.
		try {
				JSONArray yksikud = (JSONArray) json.get("monthlyContacts");
				Iterator<JSONObject> ik;
				if(yksikud!=null)for (ik = yksikud.iterator(); ik.hasNext();) {
					JSONObject asi = ik.next();
					// A monthly contact dated within the last 31 days marks every date
					// Utils.getDaysOfMonth returns for it with "M" plus the first character of its
					// type.
					String type = "M"+(""+asi.get("contactType")).substring(0,1);
					Date dd = Utils.parseJsonDateTime(""+asi.get("contactDate"));
					Calendar cutoff = Calendar.getInstance();
					cutoff.add(Calendar.DAY_OF_YEAR, -31);
					if(dd.after(cutoff.getTime())){
						Date[] days = Utils.getDaysOfMonth(dd);
						for(int i = 0; i< days.length;i++){
							events.put(days[i], type);
						}
					}
				}
				yksikud = (JSONArray) json.get("weeklyContacts");
				if(yksikud!=null)for (ik = yksikud.iterator(); ik.hasNext();) {
					JSONObject asi = ik.next();
					// Weekly contacts work the same way with a 7-day cutoff and "W", marking the
					// dates of the contact's Monday-first week.
					String type = "W"+(""+asi.get("contactType")).substring(0,1);
					Date dd = Utils.parseJsonDateTime(""+asi.get("contactDate"));
					Calendar cutoff = Calendar.getInstance();
					cutoff.setFirstDayOfWeek(Calendar.MONDAY);
					cutoff.add(Calendar.DAY_OF_YEAR, -7);
					if(dd.after(cutoff.getTime())){
						Date[] days = Utils.getDaysOfWeek(dd,cutoff.getFirstDayOfWeek());
						for(int i = 0; i< days.length;i++){
							events.put(days[i], type);
						}
					}
				}

				yksikud = (JSONArray) json.get("singleContacts");
				if(yksikud!=null)for (ik = yksikud.iterator(); ik.hasNext();) {
					JSONObject asi = ik.next();
					// Single contacts mark only their own date, and only when it lies after the
					// current moment.
					String type = (""+asi.get("contactType")).substring(0,1);
					Date dd = Utils.parseJsonDateTime(""+asi.get("contactDate"));
					if(dd.after(now.getTime())){
						events.put(dd, type);
					}
				}
				System.out.println("evants "+events.toString());
				// Position h (counted from 1) in this array holds the weekday codes for week h of
				// the route cycle.
				JSONArray nadal = (JSONArray) json.get("weeks");
				Calendar cc = Calendar.getInstance();
				// Weeks start on Monday, and week 1 of the year is the first week with at least
				// four of its days in that year.
				cc.setFirstDayOfWeek(Calendar.MONDAY);
				cc.setMinimalDaysInFirstWeek(4);
				// position of the current week within the 4-week route cycle
				int weekjava = cc.get(Calendar.WEEK_OF_YEAR);
				// Takes the week number modulo 4. For example, week 10 gives t 2 and r 8, leaving
				// 2, while weeks divisible by four give 0.
				int t = weekjava/4;
				int r = t * 4;
				weekjava -=r;
				int week = weekjava;
				int deltaYears = 0, totalWeeks;
				if(cycleStart != 0){
					cc.setTimeInMillis(cycleStart);
					Calendar cal = Calendar.getInstance();
					cal.setFirstDayOfWeek(Calendar.MONDAY);
					cal.setMinimalDaysInFirstWeek(4);
					int weekStart = cc.get(Calendar.WEEK_OF_YEAR);
					int weekCurrent = cal.get(Calendar.WEEK_OF_YEAR);
					int year = cal.get(Calendar.YEAR) - cc.get(Calendar.YEAR);
					deltaYears=0;
					// Adds the number of weeks in each year from the start year up to the current
					// one. For example, a start in week 50 of a 52-week year and now week 2 of the
					// next year give 2 + 52 - 50 + 1 = 5, which the loop below turns into 1.
					for(int i=0;i < year;i++){
						totalWeeks = cc.getActualMaximum(Calendar.WEEK_OF_YEAR);
						deltaYears +=totalWeeks;
						cc.add(Calendar.YEAR,1);
					}
					// Cycle week counted from the week of the cycle start, which is week 1.
					week = weekCurrent + deltaYears - weekStart + 1;
				}
				// Brings the cycle week into 1..4; a value of 0 or below passes through unchanged.
				if(week > 4){
					while (week > 4) {
						week -=4;
					}
				}
				// Walks 35 days starting on the 1st of the current month; the add runs before
				// the first read, so the walk starts from the day before.
				Calendar day = Calendar.getInstance();
				day.set(Calendar.DATE, 0);
				day.setFirstDayOfWeek(Calendar.MONDAY);
				day.setMinimalDaysInFirstWeek(4);
				for(int c=0;c<35;c++){
					day.add(Calendar.DATE, 1);
					int weeknow = day.get(Calendar.WEEK_OF_YEAR);
					int t2 = day.get(Calendar.WEEK_OF_YEAR);
					int tt0 = t2/4;
					int tt = tt0 * 4;
					// The day's own week modulo 4, shifted by the offset between the cycle week
					// and the current week's plain modulo. For example, a day in week 13 gives 1,
					// and with week 3 and weekjava 2 that becomes 2. For a week between 0 and 4
					// the three checks fold the value into 1..4.
					int weekn = weeknow - tt;
					weekn += week - weekjava;
					if(weekn > 4)weekn -= 4;
					if(weekn < 0)weekn += 4;
					if(weekn == 0 )weekn = 4;
					// When the cycle is longer than four weeks, the position is counted in
					// 1..cycleLen from the week of the cycle start, or without one from the
					// year's first week. For example, the 7th week of a 6-week cycle gives 1.
					if(cycleLen > 4){
						Calendar start = (Calendar) day.clone();
						// Steps back by the whole days since cycleStart, with the division
						// dropping any partial day, then moves to Monday of that week. This
						// Monday-first week comes from the clone of day, and the result is used
						// only when cycleStart is set.
						start.add(Calendar.DATE, -(int) ((day.getTimeInMillis() - cycleStart)/1000/60/60/24));
						start.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
						weekn = (int) ((cycleStart != 0 ? Utils.weeksInPeriod(start, day) : weeknow - 1) % cycleLen) + 1;
					}
					// Only the entry at position weekn contributes, and only through the key for
					// the day's weekday, storing its first character. A weekn beyond the array's
					// length marks nothing.
					int h = 1;
					for (ik = nadal.iterator(); ik.hasNext();) {
						JSONObject asi = ik.next();
						Calendar dayCopy = Calendar.getInstance();
						dayCopy.setTimeInMillis(day.getTimeInMillis());
						Date sisse = dayCopy.getTime();
						if(weekn==h){
							// Route codes are put after the contact lists, so on an equal Date key
							// they replace a contact's code.
							if(asi.get("Mon")!=null && dayCopy.get(Calendar.DAY_OF_WEEK)==Calendar.MONDAY)events.put(sisse, ((String)asi.get("Mon")).substring(0,1));
							if(asi.get("Tue")!=null && dayCopy.get(Calendar.DAY_OF_WEEK)==Calendar.TUESDAY)events.put(sisse, ((String)asi.get("Tue")).substring(0,1));
							if(asi.get("Wed")!=null && dayCopy.get(Calendar.DAY_OF_WEEK)==Calendar.WEDNESDAY)events.put(sisse, ((String)asi.get("Wed")).substring(0,1));
							if(asi.get("Thu")!=null && dayCopy.get(Calendar.DAY_OF_WEEK)==Calendar.THURSDAY)events.put(sisse, ((String)asi.get("Thu")).substring(0,1));
							if(asi.get("Fri")!=null && dayCopy.get(Calendar.DAY_OF_WEEK)==Calendar.FRIDAY)events.put(sisse, ((String)asi.get("Fri")).substring(0,1));
							if(asi.get("Sat")!=null && dayCopy.get(Calendar.DAY_OF_WEEK)==Calendar.SATURDAY)events.put(sisse, ((String)asi.get("Sat")).substring(0,1));
							if(asi.get("Sun")!=null && dayCopy.get(Calendar.DAY_OF_WEEK)==Calendar.SUNDAY)events.put(sisse, ((String)asi.get("Sun")).substring(0,1));

						}
						h++;
					}
				}

		} catch (Exception h) {
			h.printStackTrace();
		}
		}

	}

	public SalesModule getPare() {
		return parent;
	}

	/**
	 * Replacing the parent changes which shared preferences the next addDays call reads.
	 */
	public void setPare(SalesModule pare) {
		this.parent = pare;
	}

	public Spinner getCh() {
		return ch;
	}

	public void setCh(Spinner ch) {
		this.ch = ch;
	}

	public void onClick(View button) {
		// Only the back button is handled; cancelling closes the dialog.
		if (button == cancelBtn) {
			this.cancel();
		}

	}

	public void onItemSelected(android.widget.AdapterView<?> parent, View view, int position,
			long id) {
		
		// Starts from a fresh table rather than the shown one, so marks from the previously
		// selected manager do not carry over.
		Hashtable<Date, String> events = new Hashtable();
		events.put(new Date(), "T");
		addDays(agr,  events);
		cv.updateCalendarHash(events);
	}

	public void onNothingSelected(AdapterView<?> arg0) {
	}

}
