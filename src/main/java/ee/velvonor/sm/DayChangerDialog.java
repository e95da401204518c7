/*
 * Lets the user plan when a customer is called or visited, either as a repeating weekday pattern
 * or as single picked days, and shows the planned days on a calendar. The constructor builds every
 * view and wires the spinners, buttons and calendar back to this object, so onItemSelected,
 * onClick and the calendar handler receive all user actions. Spinner choices build dayString and
 * selectedDate, while calendar presses fill the parallel selectedDays and selectedTypes lists and
 * the optional times in selectedTimes. reseedEvents and addDays rebuild the events map from those
 * picks and from the route JSON grouped by manager in agr, then hand it to the calendar. OK either
 * stores a CallVisit per customer in visit.obj or call.obj, or sends each single day to the
 * reporting service and to Utils.addCalendarEvent.
 */
package ee.velvonor.sm;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.method.ScrollingMovementMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.TimeZone;
import java.util.Vector;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

@SuppressWarnings("serial")
public class DayChangerDialog extends Dialog implements
		AdapterView.OnItemSelectedListener, View.OnClickListener {

	private static final long serialVersionUID = 1L;
	/**
	 * Day marks the calendar shows, keyed by Date: "T" for today, "V" or "C" for a picked visit or
	 * call day, and route marks from addDays. reseedEvents rebuilds it from scratch.
	 */
	private Hashtable<Date, String> events = null;
	/**
	 * Type given to the next pressed day; only contactTypeToggle changes it.
	 */
	private boolean isVisit = true;
	private RadioGroup taskRG = null;
	public RadioButton callRadio = null;
	public RadioButton visitRadio = null;
	private Date selDate = null;
	private CalendarView cv = null;
	public ToggleButton contactTypeToggle = null;
	/**
	 * monthSeason maps a Calendar.MONTH value (0 = January) to an index into rainbow; for example
	 * month 6 gives index 0, R.color.summer.
	 */
	int rainbow[] = {R.color.summer, R.color.fall, R.color.winter, R.color.spring};
	int monthSeason[] = {2, 2, 3, 3, 3, 0, 0, 0, 1, 1, 1, 2};

	private Spinner agentSP = null;
	/**
	 * Manager name from the route list mapped to a Vector of that manager's route JSON objects for
	 * this customer; its keys fill agentSP.
	 */
	private HashMap agr = null;
	/**
	 * selectedDays and selectedTypes are parallel: entry i of selectedTypes is "true" for a visit
	 * or "false" for a call on day i, and both are added to and removed from together.
	 */
	private ArrayList selectedDays = null;
	private ArrayList selectedTypes= null;
	/**
	 * Picked day mapped to "start|end|comment" from the time popup; a day without an entry is sent
	 * with no times.
	 */
	private HashMap selectedTimes = null;
	private boolean ok = false;
	private boolean lonley = false;
	private boolean shedule = false;
	
	private boolean singelDay = false;
	private RelativeLayout mainPanel = null;
	private Spinner dchoiceSP = null;
	private Spinner pchoiceSP = null;
	private Spinner nchoiceSP = null;
	private ArrayAdapter dchoice = null;
	private ArrayAdapter pchoice = null;
	private ArrayAdapter nchoice = null;
	@SuppressWarnings("unused")
	private int year = 0;
	private int month = 0;
	private int day = 0;
	private CheckBox cb = null;
	private CheckBox cb3 = null;
	private CheckBox cb2 = null;
	@SuppressWarnings("unused")
	private ArrayAdapter vs = null;
	private TextView resultTV = null;
	private TableLayout result = null;
	/**
	 * true stores to visit.obj and the customer's day, false to call.obj and the customer's call
	 * day.
	 */
	private boolean mode = true;
	private boolean multimode = true;
	private Customer customer = null;
	/**
	 * Weekday letters from getDay in the order they were chosen, optionally followed by one
	 * week-parity digit from nchoiceSP; a delete resets it to a single space.
	 */
	private String dayString = "";
	private TaskDialog task = null;
	private SalesModule parent = null;

	
	/**
	 * Until date of a repeating plan, from setDate; null when no period was chosen.
	 */
	private Date selectedDate = null;
	private Spinner ch = null;
	/**
	 * OK saves nothing until a spinner choice or a calendar press has set this.
	 */
	private boolean someAction = false;
	public ImageButton taskBtn = null;
	
	/**
	 * When set, OK also stores a visit day built from day, month and year.
	 */
	private boolean dsIsSelected = false;
	private boolean cvIsSelected = false;
	private Button dismBtn2 = null;
	/**
	 * no and no2 stop the start and end time fields from adding their ':' again until the field is
	 * emptied.
	 */
	private boolean no2 = false;
	private boolean no = false;
	private long remlong = 0;
	private TableLayout chPanel = null;
	private Button okBtn = null;
	private Button delBtn = null;
	private ImageButton caleBtn = null;


	/**
	 * Lays out mainPanel as the optional agent spinner on top, then chPanel, then the button row.
	 * lonley, singelDay and shedule decide which controls appear. Of routeList only entries whose
	 * json customer equals this customer's ID are kept.
	 */
	public DayChangerDialog(final SalesModule parent,final boolean mode, final String title,
			final Customer customer, final TaskDialog task,final boolean lonley,
			final boolean singelDay, final boolean shedule, final boolean multimode,
			JSONArray routeList) {
		super(parent);
		if (parent.isTablet) {
			this.setTitle(Html.fromHtml("<big><big>" + title + "</big></big>"));
		} else
			this.setTitle(title);
		this.mainPanel = new RelativeLayout(parent);
		this.mainPanel.setLayoutParams(new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		this.customer = customer;
		this.shedule = shedule;
		this.parent = parent;
		this.task = task;
		this.mode = mode;
		this.multimode = multimode;
		this.selectedDays = new ArrayList();
		this.selectedTypes = new ArrayList();
		this.selectedTimes = new HashMap();
		this.lonley = lonley;
		this.singelDay = singelDay;
		this.setContentView(this.mainPanel);
		boolean agentShown = false;
		agr = new HashMap();
		this.agentSP = new Spinner(parent, Spinner.MODE_DIALOG);
		MyAdapterSpinner managerChoice = new MyAdapterSpinner(parent,
				android.R.layout.simple_spinner_item, parent.btnFS(18));
		this.agentSP.setAdapter(managerChoice);
		// Fixed ID so chPanel can be placed BELOW the spinner.
		this.agentSP.setId(100999);
		// With one route entry or none the agent spinner is never added, so addDays finds no
		// manager and lays no route days.
		if (routeList != null && routeList.size() > 1)
		{
            Iterator itr = routeList.iterator();
            while (itr.hasNext()) {
                JSONObject routeEntry = (JSONObject) itr.next();
                JSONObject json=(JSONObject)routeEntry.get("json");
				String key = (String) json.get("customer");
				// The first entry of a manager adds its name to the spinner; later entries of the
				// same manager join its Vector.
				if (key.equals(customer.getID())) {
					String man = (String) json.get("manager");
					Vector vv = new Vector();
					if (agr.get(man) != null) {
						vv = (Vector) agr.get(man);
					} else
						managerChoice.add(man);
					vv.add(json);
					agr.put(man, vv);
				}
			}
			// The agent spinner is shown only when a manager matched. agentShown then puts chPanel below
			// it instead of at the top.
			if (managerChoice.getCount() > 0) {
				RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(
						LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
				lp1.addRule(RelativeLayout.ALIGN_TOP);
				this.mainPanel.addView(this.agentSP, lp1);
				agentShown = true;
				this.agentSP.setSelection(0);
				
			}
			// A new agent choice reaches onItemSelected, which reseeds events with that manager's
			// route days.
			this.agentSP.setOnItemSelectedListener(this);
		}
		// Today's date; OK uses these for the visit day when dsIsSelected, unless a calendar press
		// has replaced them.
		Calendar c = Calendar.getInstance();
		year = c.get(Calendar.YEAR);
		month = c.get(Calendar.MONTH);
		day = c.get(Calendar.DAY_OF_MONTH);
		
		// The toggle keeps the contacttype text set here until it is first switched, after which
		// it shows textOn or textOff; the day handler reads that text as "no type chosen yet".
		this.contactTypeToggle = new ToggleButton(parent);
		this.contactTypeToggle.setText(R.string.contacttype);
		this.contactTypeToggle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
		this.contactTypeToggle.setTextOff(parent.getStringR(R.string.contactcall));
		this.contactTypeToggle.setTextOn(parent.getStringR(R.string.contactvisit));
		this.contactTypeToggle
				.setOnCheckedChangeListener(new ToggleButton.OnCheckedChangeListener() {

					public void onCheckedChanged(CompoundButton arg0,
							boolean arg1) {
						if (arg1) {
							arg0.setCompoundDrawablesWithIntrinsicBounds(
									R.drawable.btn_car_small, 0, 0, 0);
							isVisit = true;
						} else {
							arg0.setCompoundDrawablesWithIntrinsicBounds(
									R.drawable.btn_call_small, 0, 0, 0);
							isVisit = false;
						}
					}
				});
		this.cv = new CalendarView(parent, null);

		// No day is selected yet, so events holds today and the route days. deleteCallVisit and
		// a change of agentSP reseed through the same method.
		this.reseedEvents();
		// A press does one of three things: in shedule mode it shows that day's scheduled
		// messages, while no contact type is chosen it shakes the toggle, and otherwise it adds or
		// removes the day as a pick.
		this.cv.setEventHandlerS(new CalendarView.EventHandlerS() {
			public void onDayPress(final Date date) {
				if (shedule) {

					String text = Utils.getSheduledMessages(parent, date);
					if (text != null) {
						resultTV.setText(Utils.getDateDDkMMkYYYYStr(date,0)
								+ "\n" + text);
					} else
						resultTV.setText(parent.getStringR(R.string.info) + " " + parent.getStringR(R.string.missing).toLowerCase());
				} else if (contactTypeToggle.getText()
						.equals(parent.getStringR(R.string.contacttype))) {
					Utils.shake(parent, contactTypeToggle, 0);
					parent.setStatus(parent.getStringR(R.string.contacttype) + " ?");
					cv.updateCalendar();
				} else {
					final DateFormat df = SimpleDateFormat.getDateInstance();
					String pre = parent.getString(R.string.callday);
					if (isVisit) {
						pre = parent.getString(R.string.visitday);
					}
					if (date == null) {
						resultTV.setText(pre);
						parent.setStatus(pre);
					} else if (date.getTime() < new Date().getTime()) {
						parent.setStatus(parent.getString(R.string.dateinpast)
								+ " !");
					} else {
						someAction = true;
						setCvIsSelected(true);
						// The pressed Date itself is changed to midnight before it is used as a
						// key in selectedDays, selectedTimes and events.
						date.setHours(0);
						date.setMinutes(0);
						date.setSeconds(0);
						year = date.getYear();
						month = date.getMonth();
						day = date.getDay();
						selDate = date;
						String pre2 = "";
						// Each pick goes on its own line of resultTV.
						if (resultTV.getText().length() > 0)
							pre2 = resultTV.getText() + "\n";
						// A day not yet picked is added; pressing it again takes it out in the
						// branch below.
						if (!selectedDays.contains(date)) {
							selectedDays.add(date);
							selectedTypes.add(isVisit+"");
							resultTV.setText(pre2 + pre + " " + df.format(date));
							scroll();
							parent.setStatus(pre + " " + df.format(date));
							String type = "C";
							if (isVisit)
								type = "V";
							events.put(date, type);
							// addDays runs after the put, so a route day keeps its route mark even
							// where the user has picked it.
							addDays(agr, events);
							cv.updateCalendarHash(events);
							// The time popup opens only when the planner.asktime preference or
							// property is true.
							if (parent.sharedPrefs.getBoolean("planner.asktime",false) || "true".equals(parent.mjProps.getProperty("planner.asktime")))
							{
								Calendar cal = Calendar.getInstance();
								cal.setTime(selDate);
								TextView tw = new TextView(parent);
								ArrayList<String>calendarLines = Utils.readCalendar(parent, cal);
								String text="";
								if (calendarLines!=null && calendarLines.size() > 0)
								{
									// Each calendar line is split at '|': the part of the first
									// token after its first ':' and the third token are shown, the
									// second is skipped. "x:Meeting|a|Room" shows "Meeting" and
									// "Room"; a first token without ':' is shown whole.
									for (int i = 0; i < calendarLines.size(); i++) {
										String line = calendarLines.get(i);
										StringTokenizer st = new StringTokenizer(line, "|");
										if (st.hasMoreElements()) {
											String id = st.nextToken();
											text+= id.substring(id.indexOf(":") +1) +"\n";
										}
										 if (st.hasMoreElements()) {
											 st.nextToken();
										 }
										if (st.hasMoreElements()) {
											text+=  st.nextToken()+ "\n";
										}
									}
								}
								tw.setText(parent.getString(R.string.calend) + " : \n" + text);
								tw.setTextColor(Color.BLACK);
								tw.setTextSize(parent.btnFS(16));
								initiatePopupWindow(tw,selDate);
							}
						} else {
							// types are kept in step with the days by position
							int index = selectedDays.indexOf(date);
							selectedDays.remove(index);
							selectedTypes.remove(index);
							selectedTimes.remove(date);
							String asi = resultTV.getText().toString();
							// The line is found by rebuilding pre plus the date; if the toggle was
							// switched since the day was added, pre differs and the line stays in
							// resultTV.
							if (asi.contains(pre + " " + df.format(date))) {
								asi = Utils.remText(asi,
										pre + " " + df.format(date));
							}
							resultTV.setText(asi);
							scroll();
							// Removing the key also drops any route mark under it, so addDays lays
							// the route days again.
							events.remove(date);
							addDays(agr, events);
							cv.updateCalendarHash(events);
						}
					}
				
				}
			}
		});
		// The radios only matter on OK, where a checked callRadio moves a lonley dialog to call
		// mode; their clicks reach onClick but match none of its buttons.
		this.taskRG = new RadioGroup(parent);
		this.taskRG.setOrientation(RadioGroup.HORIZONTAL);
		this.taskRG.setGravity(Gravity.CENTER);
		visitRadio = new RadioButton(parent);
		visitRadio.setText(parent.getString(R.string.visitday) + " ");
		visitRadio.setOnClickListener(this);
		visitRadio.setTag("1");
		visitRadio.setSelected(true);
		this.taskRG.addView(visitRadio);
		callRadio = new RadioButton(parent);
		callRadio.setText(parent.getString(R.string.callday).toLowerCase() + " ");
		callRadio.setOnClickListener(this);
		callRadio.setTag("2");
		this.taskRG.addView(callRadio);
		chPanel = new TableLayout(parent);
		// The visit/call radio row is shown only for a lonley dialog outside singelDay mode.
		// Checking callRadio switches OK to call mode.
		if (lonley && !singelDay) {
			TableRow  taskRow = new TableRow(parent);
			taskRow.addView(taskRG);
			chPanel.addView(taskRow);
		}
		TableLayout bxPanel = new TableLayout(parent);
		bxPanel.setStretchAllColumns(true);
		bxPanel.setGravity(Gravity.CENTER);
		if (!shedule) {
			TableRow  toggleRow = new TableRow(parent);
			bxPanel.addView(toggleRow);
			toggleRow.addView(contactTypeToggle);
		}
		// In singelDay mode the toggle row and the calendar go into chPanel; otherwise the three
		// spinners go in further down and the calendar is not shown.
		if (singelDay)
			chPanel.addView(bxPanel);
		this.dchoiceSP = new Spinner(parent, Spinner.MODE_DIALOG);
		if (singelDay)
			chPanel.addView(cv);

		Spinner ccSP = new Spinner(parent, Spinner.MODE_DIALOG);
		ArrayAdapter cc1 = new ArrayAdapter(parent,
				android.R.layout.simple_spinner_item);
		cc1.add(parent.getStringR(R.string.selmoves));
		cc1.add(parent.getStringR(R.string.selmoves1));
		cc1.add(parent.getStringR(R.string.selmoves2));
		ccSP.setAdapter(cc1);
		// Positions 1 to 7 are the items mon to sun, which getDay turns into letters; position 8
		// is delete.
		dchoice = new MyAdapterSpinner(parent,
				android.R.layout.simple_spinner_item, parent.btnFS(18));
		dchoice.add(parent.getStringR(R.string.selday));
		dchoice.add(parent.getStringR(R.string.mon));
		dchoice.add(parent.getStringR(R.string.tue));
		dchoice.add(parent.getStringR(R.string.wen));
		dchoice.add(parent.getStringR(R.string.thurs));
		dchoice.add(parent.getStringR(R.string.fri));
		dchoice.add(parent.getStringR(R.string.sat));
		dchoice.add(parent.getStringR(R.string.sun));
		dchoice.add(parent.getStringR(R.string.delete));
		dchoiceSP.setAdapter(dchoice);
		dchoiceSP.setOnItemSelectedListener(this);
		this.pchoiceSP = new Spinner(parent, Spinner.MODE_DIALOG);
		pchoice = new MyAdapterSpinner(parent,
				android.R.layout.simple_spinner_item, parent.btnFS(18));
		// Positions 1 to 4 make setDate add a week, a month, a year or ten years to now.
		pchoice.add(parent.getStringR(R.string.selperiod));
		pchoice.add(parent.getStringR(R.string.week));
		pchoice.add(parent.getStringR(R.string.month));
		pchoice.add(parent.getStringR(R.string.year));
		pchoice.add(parent.getStringR(R.string.forever));
		pchoiceSP.setAdapter(pchoice);
		pchoiceSP.setOnItemSelectedListener(this);
		nchoiceSP = new Spinner(parent, Spinner.MODE_DIALOG);
		nchoice = new MyAdapterSpinner(parent,
				android.R.layout.simple_spinner_item, parent.btnFS(18));
		// Position 0 is the default and adds nothing; positions 1 and 2 append their own digit to
		// dayString.
		nchoice.add(parent.getStringR(R.string.everyweek));
		nchoice.add(parent.getStringR(R.string.paired));
		nchoice.add(parent.getStringR(R.string.nonpaired));
		nchoiceSP.setAdapter(nchoice);
		nchoiceSP.setOnItemSelectedListener(this);
		Calendar calendar = Calendar.getInstance();
		int month = calendar.get(Calendar.MONTH);
		int season = monthSeason[month];
		int color = rainbow[season];
		result = new TableLayout(parent);
		result.setBackgroundColor(color);
		result.setBackgroundColor(Color.DKGRAY);
		result.setPadding(15, 10, 0, 10);
		// Legend for the calendar colours: a swatch beside each label, call first and then visit,
		// with all four cells placed in r1.
		TableRow r1 = new TableRow(parent);
		r1.setPadding(10, 5, 10, 5);
		TextView t11 = new TextView(parent);
		t11.setBackgroundColor(Color.parseColor("#FFC13B"));
		t11.setText("      ");
		t11.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
		TextView t12 = new TextView(parent);
		t12.setBackgroundColor(Color.DKGRAY);
		t12.setTextColor(Color.YELLOW);
		t12.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
		t12.setText("  " + parent.getString(R.string.callday) + "  ");
		r1.addView(t11);
		r1.addView(t12);
		TableRow r2 = new TableRow(parent);
		r2.setPadding(10, 5, 10, 5);
		TextView t21 = new TextView(parent);
		t21.setBackgroundColor(Color.parseColor("#C9f0C8"));
		t21.setText("          ");
		t21.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
		TextView t22 = new TextView(parent);
		t22.setBackgroundColor(Color.DKGRAY);
		t22.setTextColor(Color.YELLOW);
		t22.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
		t22.setText("  " + parent.getString(R.string.visitday));
		r1.addView(t21);
		r1.addView(t22);
		result.addView(r1);
		// One line outside multimode; multimode allows two to three lines that scroll.
		resultTV = new TextView(parent);
		if (!shedule)
		resultTV.setLines(1);
		if (multimode) {
			resultTV.setLines(2);
			resultTV.setMaxLines(3);
			resultTV.setVerticalScrollBarEnabled(true);
			resultTV.setMovementMethod(new ScrollingMovementMethod());
		}
		resultTV.setBackgroundColor(Color.DKGRAY);
		resultTV.setHint(parent.getString(R.string.seldates) + "...");
		resultTV.setHintTextColor(Color.YELLOW);
		resultTV.setTextColor(Color.YELLOW);
		resultTV.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
		resultTV.setPadding(15, 10, 0, 0);
		okBtn = new Button(parent);
		okBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
		okBtn.setText(parent.getStringR(R.string.ok));
		okBtn.setOnClickListener(this);
		delBtn = new Button(parent);
		delBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
		delBtn.setText(parent.getStringR(R.string.delete));
		delBtn.setOnClickListener(this);

		Bitmap bm;
		taskBtn = new ImageButton(this.getPare());
		taskBtn.setOnClickListener(this);
		this.taskBtn.setBackgroundResource(R.drawable.btn_task);
		caleBtn = new ImageButton(parent);
		caleBtn.setFadingEdgeLength(5);
		bm = Utils.decodeImage(parent.getResources(),
				R.drawable.btn_calendar_small, parent.requiredsize);
		caleBtn.setImageBitmap(bm);
		caleBtn.setOnClickListener(this);
		TableLayout b0Panel = new TableLayout(parent);
		b0Panel.setId(92929929);
		b0Panel.setStretchAllColumns(true);
		b0Panel.setGravity(Gravity.CENTER);
		TableRow rr = new TableRow(parent);
		TableLayout bPanel = new TableLayout(parent);
		bPanel.setStretchAllColumns(true);
		bPanel.setGravity(Gravity.CENTER);
		TableRow  buttonRow = new TableRow(parent);
		bPanel.addView(buttonRow);
        // caleBtn and delBtn appear only outside shedule; taskBtn only when the webtasking
        // property is "true".
        if (!shedule) {
        	buttonRow.addView(caleBtn);
        	buttonRow.addView(delBtn);
        }
        buttonRow.addView(okBtn);
        if ("true".equals(parent.mjProps.getProperty("webtasking")))
        buttonRow.addView(taskBtn);
		if (!singelDay) {
			chPanel.addView(dchoiceSP);
			chPanel.addView(pchoiceSP);
			chPanel.addView(nchoiceSP);
		}

		chPanel.addView(resultTV);
		chPanel.addView(result);
		chPanel.setId(900099);
		if (agentShown) {
			RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			lp1.addRule(RelativeLayout.BELOW, this.agentSP.getId());
			this.mainPanel.addView(chPanel, lp1);
		} else {
			RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			lp1.addRule(RelativeLayout.ALIGN_TOP);
			this.mainPanel.addView(chPanel, lp1);
		}
		RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		// bPanel is placed below chPanel by the ID set on it above.
		lp2.addRule(RelativeLayout.BELOW, chPanel.getId());
		this.mainPanel.addView(bPanel, lp2);
	}

	/**
	 * Lays the route days of the manager selected in agentSP over events, for each of that
	 * manager's route JSON objects in agr. Monthly, weekly and single contacts come first, then
	 * the repeating weekday plan from "weeks"; a later put replaces an earlier mark on the same
	 * Date. An error in one route entry ends that entry after a stack trace, and the next entry is
	 * still processed.
	 */
	private void addDays(HashMap agr, Hashtable<Date, String> events) {
		// No selection, or a manager not in agr, gives null and nothing is added.
		Vector vv = (Vector) agr.get(this.agentSP.getSelectedItem());
		if (vv != null)
			for (int o = 0; o < vv.size(); ++o) {
				JSONObject json = (JSONObject) vv.elementAt(o);
				Calendar now = Calendar.getInstance();
				// cycleStart 0 means no cycle start is set; cycleLen defaults to 4 weeks.
				Long cycleStart=parent.sharedPrefs.getLong("routecal.cycleStart", 0);
				Long cycleLen=parent.sharedPrefs.getLong("routecal.cycleLength", 4);
				try {
					JSONArray yksikud = (JSONArray) json.get("monthlyContacts");
					if (yksikud != null) {
                        Iterator itr = yksikud.iterator();
                        while (itr.hasNext()) {
                            JSONObject asi = (JSONObject) itr.next();
							// Mark is "M" plus the first character of contactType.
							String type = "M"
									+ (asi.get("contactType") + "").substring(0,
											1);
							Date dd = Utils.parseJsonDateTime(asi
									.get("contactDate") + "");
							// A monthly contact dated within the last 31 days marks every Date
							// that Utils.getDaysOfMonth returns for it.
							Calendar nn = Calendar.getInstance();
							nn.add(Calendar.DAY_OF_YEAR, -31);
							if (dd.after(nn.getTime())) {
								Date days[] = Utils.getDaysOfMonth(dd);
								for (int i = 0; i < days.length; i++) {
									events.put(days[i], type);
								}
							}
						}
					}
					JSONArray yksikud1 = (JSONArray) json
							.get("weeklyContacts");
					if (yksikud1 != null) {
                        Iterator itr = yksikud1.iterator();
                        while (itr.hasNext()) {
                            JSONObject asi = (JSONObject) itr.next();
							String type = "W"
									+ (asi.get("contactType") + "").substring(0,
											1);
							Date dd = Utils.parseJsonDateTime(asi
									.get("contactDate") + "");
							Calendar nn = Calendar.getInstance();
							nn.setFirstDayOfWeek(Calendar.MONDAY);
							// Weekly contacts look back only 7 days, and their week is taken with
							// Monday as its first day.
							nn.add(Calendar.DAY_OF_YEAR, -7);
							if (dd.after(nn.getTime())) {
								Date days[] = Utils.getDaysOfWeek(dd, nn.getFirstDayOfWeek());
								for (int i = 0; i < days.length; i++)
									events.put(days[i], type);
							}
						}
					}
					JSONArray yksikud2 = (JSONArray) json
							.get("singleContacts");
					if (yksikud2 != null) {
                        Iterator itr = yksikud2.iterator();
                        while (itr.hasNext()) {
                            JSONObject asi = (JSONObject) itr.next();
							String type = (asi.get("contactType") + "")
									.substring(0, 1);
							Date dd = Utils.parseJsonDateTime(asi
									.get("contactDate") + "");
							// Single contacts are marked only when dated after now.
							if (dd.after(now.getTime()))
								events.put(dd, type);
						}
					}
					JSONArray nadal = (JSONArray) json.get("weeks");
					Calendar cc = Calendar.getInstance();
					// Weeks start on Monday, and with at least four days required in the first
					// week, a week belongs to the year that holds most of its days.
					cc.setFirstDayOfWeek(Calendar.MONDAY);
					cc.setMinimalDaysInFirstWeek(4);
					// Week of year modulo 4, so 0 to 3; week 10 gives 10 - 8 = 2.
					int weekjava = cc.get(Calendar.WEEK_OF_YEAR)
							- cc.get(Calendar.WEEK_OF_YEAR) / 4 * 4;
					int week = weekjava;
                    // totalWeeks adds the week count of each year from the start year up to the
                    // year before this one, so counting goes on across a new year. Start in week
                    // 50 of a 52-week year and today in week 3 of the next year give 3 + 52 - 50 +
                    // 1 = 6.
                    if (cycleStart != 0) {
						cc.setTimeInMillis(cycleStart);
                        int totalWeeks = 0;Calendar cal= Calendar.getInstance();
                        cal.setFirstDayOfWeek(Calendar.MONDAY);
                        cal.setMinimalDaysInFirstWeek(4);int weekStart = cc.get(Calendar.WEEK_OF_YEAR);
                        int weekCurrent = cal.get(Calendar.WEEK_OF_YEAR);int diff = cal.get(Calendar.YEAR) - cc.get(Calendar.YEAR);
                        for (int i = 0; i < diff; i++) {totalWeeks += cc.getActualMaximum(Calendar.WEEK_OF_YEAR);cc.add(Calendar.YEAR, 1);}
                        // Cycle week counted from the week of the cycle start, which is week 1.
                        week = weekCurrent + totalWeeks - weekStart + 1;
					}
					// Brings week down into 1 to 4 in steps of 4, so 6 becomes 2; without a cycle
					// start week stays weekjava, 0 to 3.
					if (week > 4)
						for (; week > 4; week -= 4)
							;
					// Covers 35 days from the 1st of this month. In a 30-day month that is up to
					// the 5th of next month.
					Calendar dayCal = Calendar.getInstance();
					dayCal.set(Calendar.DAY_OF_MONTH, 1);
					dayCal.setFirstDayOfWeek(Calendar.MONDAY);
					dayCal.setMinimalDaysInFirstWeek(4);
					// mark the route days of the next 35 days by the week of the cycle
					for (int c = 0; c < 35; c++, dayCal.add(Calendar.DATE, 1)) {
						// The day's own week modulo 4 is shifted by week - weekjava, so today's
						// week lands on the cycle week and later weeks follow it. With cycle week
						// 3 in week 10 the shift is 1, and a day in week 12 gets 0 + 1 = 1.
						int week2 = dayCal.get(Calendar.WEEK_OF_YEAR)
								- dayCal.get(Calendar.WEEK_OF_YEAR) / 4 * 4;
						week2 = week2 + (week - weekjava);
						// The wraps keep week2 in 1 to 4 for every shift in -3 to 4.
						if (week2 > 4)
							week2 = week2 - 4;
						if (week2 < 0)
							week2 = week2 + 4;
						// 0 stands for the fourth week; without a cycle start, a day in week 12
						// gives 0 and so 4.
						if (week2 == 0)
							week2 = 4;
                        // Cycles longer than four weeks are counted in weeks 1 to cycleLen from the
                        // week of the cycle start, or without one from the year's first week.
                        if (cycleLen>4) {
                            // start is the cycle start day at dayCal's time of day, moved back to
                            // the Monday of its week, and weeks are counted from there, giving 1
                            // to cycleLen. Without a cycle start and with cycleLen 6, week 14
                            // gives (14 - 1) % 6 + 1 = 2.
                            Calendar start = (Calendar) dayCal.clone();
                            start.add(Calendar.DATE, -(int) ((dayCal.getTimeInMillis() - cycleStart) / 1000 / 60 / 60 / 24));
                            start.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
                            week2 = (int) ((cycleStart != 0 ? Utils.weeksInPeriod(start, dayCal) : dayCal.get(Calendar.WEEK_OF_YEAR) - 1) % cycleLen) + 1;
                        }
                        // The h-th object of "weeks", counted from 1, holds the plan for cycle
                        // week h; when h equals week2, the first character of that object's entry
                        // for the day's weekday becomes the mark. A missing "weeks" array or a bad
                        // entry is skipped silently for that day.
                        try {
                    		Iterator itr = nadal.iterator();
                    		int h = 1;
                            while (itr.hasNext()) {
                            	JSONObject asi = (JSONObject) itr.next();
								Calendar dayCopy = Calendar.getInstance();
								dayCopy.setTimeInMillis(dayCal.getTimeInMillis());
                                Date sisse = dayCopy.getTime();
								if (week2 == h) {
									if (asi.get("Mon") != null && dayCopy.get(Calendar.DAY_OF_WEEK) == Calendar.MONDAY)
										events.put(sisse, ((String) asi
												.get("Mon")).substring(0, 1));
									if (asi.get("Tue") != null && dayCopy.get(Calendar.DAY_OF_WEEK) == Calendar.TUESDAY)
										events.put(sisse, ((String) asi
												.get("Tue")).substring(0, 1));
									if (asi.get("Wed") != null && dayCopy.get(Calendar.DAY_OF_WEEK) == Calendar.WEDNESDAY)
										events.put(sisse, ((String) asi
												.get("Wed")).substring(0, 1));
									if (asi.get("Thu") != null && dayCopy.get(Calendar.DAY_OF_WEEK) == Calendar.THURSDAY)
										events.put(sisse, ((String) asi
												.get("Thu")).substring(0, 1));
									if (asi.get("Fri") != null && dayCopy.get(Calendar.DAY_OF_WEEK) == Calendar.FRIDAY)
										events.put(sisse, ((String) asi
												.get("Fri")).substring(0, 1));
									if (asi.get("Sat") != null && dayCopy.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY)
										events.put(sisse, ((String) asi
												.get("Sat")).substring(0, 1));
									if (asi.get("Sun") != null && dayCopy.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY)
										events.put(sisse, ((String) asi
												.get("Sun")).substring(0, 1));
								}
								++h;
							}
                        }
                        catch (Exception e) {}
					}
				} catch (Exception x) {
					x.printStackTrace();
				}
			}
	}

	private void scroll() {
	}

	/**
	 * Removes this customer's stored plan from visit.obj in visit mode or call.obj in call mode,
	 * then clears the picked days, their types and times and redraws events from today and the
	 * route days. A missing file counts as an empty map. If reading or saving throws, the trace is
	 * printed and the picks are kept.
	 */
	private void deleteCallVisit() {
		try {
			if (isMode()) {
				HashMap com = (HashMap) Utils.readObject(this.parent
						.getDirIn()
						+ "visit.obj");
				if (com == null)
					com = new HashMap();
				com.remove((String) this.getCustomer().getID());
				Utils.saveObject(com, this.parent.getDirIn()
						+ "visit.obj");
			} else {
				HashMap com = (HashMap) Utils.readObject(this.parent
						.getDirIn()
						+ "call.obj");
				if (com == null)
					com = new HashMap();
				com.remove((String) this.getCustomer().getID());
				Utils.saveObject(com, this.parent.getDirIn()
						+ "call.obj");
			}
			this.selectedDays = new ArrayList();
			this.selectedTypes= new ArrayList();
			this.selectedTimes= new HashMap();
			this.selDate = null;
			this.reseedEvents();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Rebuilds events and hands it to the calendar. Today is always seeded with "T", then each
	 * selected day with "V" or "C" by its type, and the route days of agr are laid over that.
	 */
	private void reseedEvents() {
		this.events = new Hashtable();
		this.events.put(new Date(), "T");
		for (int i = 0; i < this.selectedDays.size(); i++)
			this.events.put((Date) this.selectedDays.get(i),
					"true".equals(this.selectedTypes.get(i)) ? "V" : "C");
		this.addDays(this.agr, this.events);
		this.cv.updateCalendarHash(this.events);
	}

	/**
	 * Until date counted from now by the position of pchoiceSP: 1 adds a week, 2 a month, 3 a year
	 * and 4 ten years, while 0 returns now.
	 */
	private Date setDate() {
		Calendar ret = Calendar.getInstance();
		if (this.pchoiceSP.getSelectedItemPosition() == 1){
			ret.add(Calendar.WEEK_OF_YEAR,
					1);
		}
		if (this.pchoiceSP.getSelectedItemPosition() == 2){
			ret.add(Calendar.MONTH,
					1);
		}
		if (this.pchoiceSP.getSelectedItemPosition() == 3){
			ret.add(Calendar.YEAR,
					1);
		}
		if (this.pchoiceSP.getSelectedItemPosition() == 4){
			ret.add(Calendar.YEAR,
					10);
		}
		return ret.getTime();
	}

	/**
	 * Letter for a dchoiceSP position 1 to 7; any other position gives "". Position 8 also resets
	 * dayString to a single space.
	 */
	private String getDay(final int i) {
		String ret = "";
		if (i == 1)
			ret = "E";
		if (i == 2)
			ret = "T";
		if (i == 3)
			ret = "K";
		if (i == 4)
			ret = "N";
		if (i == 5)
			ret = "R";
		if (i == 6)
			ret = "L";
		if (i == 7)
			ret = "P";
		if (i == 8)
			this.dayString = " ";
		return ret;
	}

	public boolean isOk() {
		return this.ok;
	}

	public Spinner addComponent(final Spinner comp) {
		this.mainPanel.addView((View) comp);
		return comp;
	}

	public Customer getCustomer() {
		return this.customer;
	}

	public void setCustomer(final Customer customer) {
		this.customer = customer;
	}

	public boolean isMode() {
		return this.mode;
	}

	public void setMode(final boolean mode) {
		this.mode = mode;
	}

	public TaskDialog getTask() {
		return this.task;
	}

	public void setTask(final TaskDialog task) {
		this.task = task;
	}

	public Date getSelectedDate() {
		return this.selectedDate;
	}

	public void setSelectedDate(final Date selectedDate) {
		this.selectedDate = selectedDate;
	}

	public boolean isLonley() {
		return this.lonley;
	}

	public void setLonley(final boolean lonley) {
		this.lonley = lonley;
	}

	public SalesModule getPare() {
		return this.parent;
	}

	public void setPare(final SalesModule pare) {
		this.parent = pare;
	}

	public Spinner getCh() {
		return this.ch;
	}

	public void setCh(final Spinner ch) {
		this.ch = ch;
	}

	public CheckBox getCb() {
		return this.cb;
	}

	public void setCb(final CheckBox cb) {
		this.cb = cb;
	}

	/**
	 * Handles agentSP, dchoiceSP, pchoiceSP and nchoiceSP. Each choice except the agent sets
	 * someAction and may add a line to resultTV. Monday, then Wednesday, then nchoice position 1
	 * give dayString "EK1".
	 */
	public void onItemSelected(final AdapterView<?> obj, final View arg1,
			final int arg2, final long arg3) {
		String separator = "\n";
		if (this.resultTV.getText().length() == 0)
			separator = "";
		// A new agent changes the route days, so events is rebuilt.
		if (obj == this.agentSP)
			this.reseedEvents();
		if (obj == this.dchoiceSP) {
			this.someAction = true;
			if (this.dchoiceSP.getSelectedItemPosition() != 0
					&& this.dchoiceSP.getSelectedItemPosition() != 8) {
				this.resultTV.setText(this.resultTV.getText() + separator
						+ this.dchoiceSP.getSelectedItem());
			}
			// Delete resets the plan text; whether getDay then sees position 8 or 0, dayString
			// ends as a single space.
			if (this.dchoiceSP.getSelectedItemPosition() == 8) {
				this.resultTV.setText(this.resultTV.getText() + separator
						+ parent.getStringR(R.string.cusvisdeleted));
				this.dayString = " ";
				this.dchoiceSP.setSelection(0);
			}
			this.dayString += this.getDay(this.dchoiceSP
					.getSelectedItemPosition());
			this.pchoiceSP.setEnabled(true);
		}
		if (obj == this.pchoiceSP) {
			this.someAction = true;
			// A period choice is one-shot: the spinner goes back to 0, and selectedDate keeps the
			// date for OK.
			if (this.pchoiceSP.getSelectedItemPosition() != 0)
				this.selectedDate = null;
			if (this.pchoiceSP.getSelectedItemPosition() != 0
					&& this.pchoiceSP.getSelectedItemPosition() != 5) {
				this.resultTV.setText(this.resultTV.getText() + separator
						+ this.pchoiceSP.getSelectedItem());
			}
				if (this.pchoiceSP.getSelectedItemPosition() != 5
						&& this.pchoiceSP.getSelectedItemPosition() != 0)
			this.selectedDate = this.setDate();
			this.pchoiceSP.setSelection(0);
		}
		if (obj == this.nchoiceSP) {
			this.someAction = true;
			// Parity needs at least one weekday and is accepted once: a dayString whose last
			// character Utils.isNumeric accepts is refused.
			if (this.dayString.trim().length() > 0
					&& !Utils
							.isNumeric(this.dayString.substring(
									this.dayString.length() - 1, this.dayString
											.length()))) {
				if (this.nchoiceSP.getSelectedItemPosition() != 0) {
					this.resultTV.setText(this.resultTV.getText() + separator
							+ this.nchoiceSP.getSelectedItem() + " "
							+ parent.getStringR(R.string.week));
					// The spinner stays disabled until delBtn enables it again.
					this.nchoiceSP.setEnabled(false);
				}
				
				if (this.nchoiceSP.getSelectedItemPosition() != 0)
				this.dayString += this.nchoiceSP.getSelectedItemPosition();
			}
			this.nchoiceSP.setSelection(0);
		}
	}

	public void onNothingSelected(final AdapterView<?> arg0) {
	}

	public TableLayout getChPanel() {
		return this.chPanel;
	}

	public void setChPanel(final TableLayout chPanel) {
		this.chPanel = chPanel;
	}

	public boolean isDsSelected() {
		return this.dsIsSelected;
	}

	public void setDsIsSelected(final boolean dsIsSelected) {
		this.dsIsSelected = dsIsSelected;
	}

	/**
	 * Handles the task, delete, calendar and OK buttons. OK always closes the dialog with cancel,
	 * also when nothing was saved or saving threw.
	 */
	public void onClick(final View arg0) {
		if (arg0 == taskBtn) {
			Customer cust = this.getPare().getSelectedCustomer();
			if (cust != null && !cust.getID().equals("fake"))
				this.getPare().testTask(true, false);
		}
		if (arg0 == delBtn) {
			deleteCallVisit();
			resultTV.setText(getPare().getStringR(R.string.deleted));
			resultTV.scrollTo(0, 0);
			// Delete starts the plan over, so all three spinners are usable again.
			this.dchoiceSP.setEnabled(true);
			this.pchoiceSP.setEnabled(true);
			this.nchoiceSP.setEnabled(true);
			cv.updateCalendar();
		}
		if (arg0 == caleBtn) {
			Utils.selectCalendar(parent);
		}
		if (arg0 == okBtn) {
			try {

				// Without any spinner choice or calendar press OK saves nothing.
				if (this.someAction) {
					if (!this.singelDay) {
						// Once callRadio is checked, this dialog stays in call mode.
						if (this.isLonley() && this.callRadio.isChecked())
							this.setMode(false);
						// Visit mode stores a new CallVisit under the customer's ID in visit.obj,
						// replacing any earlier one, and gives the customer dayString as its day.
						if (isMode()) {
							this.getCustomer().setDay(this.dayString);
							HashMap com = (HashMap) Utils.readObject(this
									.getPare().getDirIn()
									+ "visit.obj");
							if (com == null)
								com = new HashMap();
							CallVisit current = new CallVisit();
							current.setDay(this.dayString);
							current.setUntilDate(this.selectedDate);
							if (this.isDsSelected()) {
								current.setVisitday(new Date(Utils.getLong(
										this.day, this.month, this.year)));
							}
							com.put((String) this.getCustomer().getID(),
									current);
							Utils.saveObject(com, this.getPare().getDirIn()
									+ "visit.obj");
						} else {
							this.getCustomer().setCallDay(this.dayString);
							HashMap com = (HashMap) Utils.readObject(this
									.getPare().getDirIn()
									+ "call.obj");
							if (com == null)
								com = new HashMap();
							CallVisit current = new CallVisit();
							current.setDay(this.dayString);
							current.setUntilDate(this.selectedDate);
							if (this.isDsSelected()) {
								current.setVisitday(new Date(Utils.getLong(
										this.day, this.month, this.year)));
							}
							com.put((String) this.getCustomer().getID(),
									current);
							Utils.saveObject(com, this.getPare().getDirIn()
									+ "call.obj");
						}
						// When the dialog belongs to a task, its list is regenerated.
						if (!this.isLonley())
							this.getTask().genList();
					} else {
						ReportingService serv = this.getPare().getNewServ();
						// The Z is a quoted literal, so the format is set to UTC, as the reader
						// (Utils.parseJsonDateTime) takes it.
						SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
						format.setTimeZone(TimeZone.getTimeZone("UTC"));
						// Single days are sent only once a day has been pressed; each picked day
						// gets a service event and a calendar entry.
						if (this.selDate != null) {
							for (int i = 0; i < selectedDays.size(); i++) {
								Date dd = (Date) selectedDays.get(i);
								String typ =(String) selectedTypes.get(i);
								
								if (typ.equals("true"))
								   typ = parent.getString(R.string.visitday);
								else typ = parent.getString(R.string.callday);
								String type = "Call";								
								if ("true".equals(selectedTypes.get(i)))
								 type = "Visit";
							     Long start=null;
								 Long end=null;
								 String comment=null;
								 // A stored time reads "start|end|comment"; a '|' inside the
								 // comment cuts it at that point. Without an entry start, end and
								 // comment stay null.
								 if (selectedTimes.get(dd) !=null){
								String data =(String)selectedTimes.get(dd);
								StringTokenizer st= new StringTokenizer(data,"|");
								if (st.hasMoreElements()) {
									 start =  Long.parseLong(st.nextToken());
								}
								if (st.hasMoreElements()) {
									 end =  Long.parseLong(st.nextToken());
								}
								
								if (st.hasMoreElements()) {
									 comment =   st.nextToken();
								}
								 }
								 
								Calendar cc = Calendar.getInstance();
								cc.setTime(dd);
								// The picked local midnight is sent as UTC text, so at UTC+2 it
								// reads 22:00 of the day before.
								serv.addNewSingelDayContactEvent(parent.getSelectedCustomer().getID()+"", format.format(dd), type, parent.getAgent());
								
									Utils.addCalendarEvent(cc,
											Utils.firstToUpperCase(typ) + " : \n"
													+ parent.getSelectedCustomer().getName(), comment,  false, parent,start,end);
									
							}
						}
						parent.setStatus(R.string.datasent);
					}
				}
			} catch (Exception e) {e.printStackTrace();

			}
			this.cancel();
		}
	}

	public boolean isNo() {
		return no;
	}

	public void setNo(boolean no) {
		this.no = no;
	}

	public boolean isNo2() {
		return no2;
	}

	public void setNo2(boolean no2) {
		this.no2 = no2;
	}

	/**
	 * Shows a modal popup for the picked day with lay2 on top, then a start and an end time field,
	 * then a comment. Yes stores "start|end|comment" in selectedTimes under selected and adds the
	 * times and comment to the end of resultTV. No stores nothing. Yes stays disabled until the
	 * end field holds a full time after the start.
	 */
	private void initiatePopupWindow(View lay2 ,final Date selected) {
		try {
			LinearLayout ll = new LinearLayout(parent);
			ll.setBackgroundColor(Color.LTGRAY);
			ll.setOrientation(LinearLayout.VERTICAL);
			
			
			if (lay2 != null)
				ll.addView(lay2);
			
			LinearLayout ll2 = new LinearLayout(parent);
			ll2.setBackgroundColor(Color.LTGRAY);
			ll2.setOrientation(LinearLayout.HORIZONTAL);
			ll2.setGravity(Gravity.CENTER_HORIZONTAL);
			ll.addView(ll2);

			LinearLayout ll3 = new LinearLayout(parent);
			ll3.setBackgroundColor(Color.LTGRAY);
			ll3.setOrientation(LinearLayout.VERTICAL);
			ll3.setGravity(Gravity.CENTER_HORIZONTAL);
			EditText ed3 = new EditText(parent);
			ed3.setHint(R.string.comment);
			ed3.setLines(3);
			ed3.setTextColor(Color.BLACK);
			ed3.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
			ll3.addView(ed3);
			ll.addView(ll3);
			final EditText ed = new EditText(parent);
			final EditText ed2 = new EditText(parent);
			
			// Once two characters are typed, a ':' is added and the cursor set after it; no blocks
			// a repeat until the field is emptied. At five characters focus moves to the end
			// field.
			ed2.addTextChangedListener(new TextWatcher() {

				@Override
				public void afterTextChanged(Editable s) {

					if (s.toString().trim().length() == 2 && !no) {
						ed2.setText(ed2.getText().toString() + ":");
						ed2.setSelection(3);
						setNo(true);
					}
					if (s.toString().trim().length() == 0)
						setNo(false);

					if (s.toString().trim().length() == 5) {
						ed.requestFocus();
						ed.setSelection(0);
					}
				}

				@Override
				public void beforeTextChanged(CharSequence arg0, int arg1,
						int arg2, int arg3) {
				}

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
				}
			});
			// accept only input of the form HH:mm
			InputFilter[] timeFilter2 = new InputFilter[1];
			timeFilter2[0] = new InputFilter() {

				@Override
				public CharSequence filter(CharSequence source, int start,
						int end, Spanned dest, int dstart, int dend) {

					// Deletions have an empty source and are always let through.
					if (source.length() == 0) {
						return null;// keep original
					} else {
						// The text the edit would produce is rebuilt from dest and source and
						// checked by position: first hour digit 0 to 2, a digit, ':', a minute
						// digit 0 to 5, a digit. null keeps the edit and "" drops it, so "13:7" is
						// refused because 7 is above 5.
						String result = "";
						result += dest.toString().substring(0, dstart);
						result += source.toString().substring(start, end);
						result += dest.toString().substring(dend, dest.length());
						if (result.length() > 5) {
							return "";
						}
						boolean allowEdit = true;
						char c;
						if (result.length() > 0) {
							c = result.charAt(0);
							allowEdit &= (c >= '0' && c <= '2')
									&& !Character.isLetter(c);
						}
						if (result.length() > 1) {
							c = result.charAt(1);
							allowEdit &= (c >= '0' && c <= '9')
									&& !Character.isLetter(c);
						}
						if (result.length() > 2) {
							c = result.charAt(2);
							allowEdit &= (c == ':') && !Character.isLetter(c);
						}
						if (result.length() > 3) {
							c = result.charAt(3);
							allowEdit &= (c >= '0' && c <= '5')
									&& !Character.isLetter(c);
						}
						if (result.length() > 4) {
							c = result.charAt(4);
							allowEdit &= (c >= '0' && c <= '9')
									&& !Character.isLetter(c);
						}
						return allowEdit ? null : "";
					}
				}
			};
			ed2.setFilters(timeFilter2);
			ed2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
			ed2.setHint("00:00");
			ed2.setTextColor(Color.BLUE);
			ed2.setWidth(300);
			ed2.setGravity(Gravity.CENTER);
			ll2.addView(ed2);
           TextView tw = new TextView(parent);
           tw.setText("  ->  ");
           tw.setTextColor(Color.BLACK);
			tw.setTextSize(parent.btnFS(14));
			ll2.addView(tw);
			// Same HH:mm check for the end field.
			InputFilter[] timeFilter = new InputFilter[1];
			timeFilter[0] = new InputFilter() {

				@Override
				public CharSequence filter(CharSequence source, int start,
						int end, Spanned dest, int dstart, int dend) {

					if (source.length() == 0) {
						return null;// keep original
					} else {
						String result = "";
						result += dest.toString().substring(0, dstart);
						result += source.toString().substring(start, end);
						result += dest.toString().substring(dend, dest.length());
						if (result.length() > 5) {
							return "";
						}
						boolean allowEdit = true;
						char c;
						if (result.length() > 0) {
							c = result.charAt(0);
							allowEdit &= (c >= '0' && c <= '2')
									&& !Character.isLetter(c);
						}
						if (result.length() > 1) {
							c = result.charAt(1);
							allowEdit &= (c >= '0' && c <= '9')
									&& !Character.isLetter(c);
						}
						if (result.length() > 2) {
							c = result.charAt(2);
							allowEdit &= (c == ':') && !Character.isLetter(c);
						}
						if (result.length() > 3) {
							c = result.charAt(3);
							allowEdit &= (c >= '0' && c <= '5')
									&& !Character.isLetter(c);
						}
						if (result.length() > 4) {
							c = result.charAt(4);
							allowEdit &= (c >= '0' && c <= '9')
									&& !Character.isLetter(c);
						}
						return allowEdit ? null : "";
					}
				}
			};
			ed.setFilters(timeFilter);
			ed.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
			ed.setHint("00:00");
			ed.setTextColor(Color.BLUE);
			ed.setWidth(300);
			ed.setGravity(Gravity.CENTER);
			ll2.addView(ed);
			AlertDialog.Builder builder = new AlertDialog.Builder(
					parent);
			builder.setTitle((parent
					.getStringR(R.string.time)));
			// Not cancelable, so only Yes or No close the popup.
			builder.setView(ll).setCancelable(false)
					.setPositiveButton(parent.getStringR(R.string.yes),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									Long alg = Utils.getLong(selected,ed2);
									Long lopp = Utils.getLong(selected,ed);
									String comment = ed3.getText().toString();
									remlong = Utils.getLong(selected,ed);
									// Keyed by the same Date that went into selectedDays, so OK
									// finds these times for that day.
									selectedTimes.put(selected, alg+"|"+lopp+"|"+comment);
									String asi = resultTV.getText().toString();
										resultTV.setText(asi + " ("+   Utils.getTimeStringC(alg).substring(0,4)  + "->"+ Utils.getTimeStringC(lopp).substring(0, 4) + ") " + comment);	
										ll.removeAllViews();
									dialog.dismiss();
								}
							})
					.setNegativeButton(parent.getStringR(R.string.no),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									// No stores no time, so OK sends this day without start, end
									// or comment.
									remlong = 0;
									ll.removeAllViews();
									dialog.dismiss();
								}
							});
			final AlertDialog alert = builder.create();
			alert.show();
			parent.alertButtonsToShape(alert,
					22, 0);
			// Yes starts disabled; only the end field's watcher enables it, and that watcher needs
			// alert, so it is added after create.
			alert.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false );
			ed.addTextChangedListener(new TextWatcher() {

				@Override
				public void afterTextChanged(Editable s) {

					if (s.toString().trim().length() == 2 && !no2) {
						ed.setText(ed.getText().toString() + ":");
						ed.setSelection(3);
						setNo2(true);
					}
					if (s.toString().trim().length() == 0)
						setNo2(false);
					if (s.toString().trim().length() == 5) {
						// Zero-padded HH:mm strings sort like times, so compareTo orders them:
						// "14:00" against "13:30" is positive, and with a complete start the end
						// is cleared and Yes disabled. A start that sorts before the end enables
						// Yes.
						if ((ed2.getText().toString().compareTo(ed.getText().toString()))>=0) {
							if (ed2.getText().toString().length()==5)
							{
								ed.setText("");
								parent.setStatus(R.string.enter);
								alert.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false );
							}
						}
						else 
							alert.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true );
					} else {
						// Any end length other than five keeps Yes disabled.
						alert.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
					}

				}

				@Override
				public void beforeTextChanged(CharSequence arg0, int arg1,
						int arg2, int arg3) {
				}

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
				}

			});
			 // The keyboard opens on the start field, which is filled first.
			 Utils.showVirtualKeyboard(parent,ed2);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public boolean isCvIsSelected() {
		return cvIsSelected;
	}

	public void setCvIsSelected(boolean cvIsSelected) {
		this.cvIsSelected = cvIsSelected;
	}
}
