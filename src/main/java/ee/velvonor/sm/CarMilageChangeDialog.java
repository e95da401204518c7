/*
 * Shows a dialog listing the last 91 days of car mileage records, newest first, and lets the user
 * edit the entry for any day. The constructor builds the close button and the list, reads the
 * optional bookerperiod property, then calls genList. genList loads the mileage map and fills the
 * visible rows together with a parallel vector of date keys. Tapping a row passes its key to
 * showItem, which opens an editor dialog. The editor's enter button updates the shared map and
 * line field, writes that day's entry to a file and calls genList again to refresh the rows; the
 * spinner's three period choices also rerun genList through onItemSelected.
 */
package ee.velvonor.sm;

import android.app.Dialog;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Vector;

public class CarMilageChangeDialog extends Dialog implements View.OnClickListener, AdapterView.OnItemSelectedListener, AdapterView.OnItemClickListener {
	
    private static final long serialVersionUID = 1L;
    private ListView taLV = null;
    /**
     * Date keys, one per list row in the same order as ta, so a clicked row position indexes
     * straight into it.
     */
    private Vector vec = new Vector();
    private Spinner chSP = null;
    private ArrayAdapter ch = null;
    private ArrayAdapter ta = null;
    private SalesModule conc = null;
    /**
     * Map from date key to MilageLine, reloaded on every genList call and updated in place by the
     * editor's enter button.
     */
    private HashMap milage = null;
    /**
     * Entry being edited. showItem resets it on each call and the enter listener reads the field
     * at click time, so it refers to the most recently opened day.
     */
    private MilageLine line = null;
    private Button closeBtn = null;
    /**
     * Day of month the booking period starts on, read from the bookerperiod property; 0 means the
     * property is absent and the period starts on the 1st.
     */
    private int bookerperiod = 0;

    public CarMilageChangeDialog(SalesModule parent) {
	super(parent);
	conc = parent;

	setTitle(conc.getStringR(R.string.changes));

	LinearLayout mainPanel = new LinearLayout(parent);
	mainPanel.setOrientation(LinearLayout.VERTICAL);
	setContentView(mainPanel);

	closeBtn = new Button(parent);
	closeBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
	closeBtn.setText(parent.getStringR(R.string.close));
	closeBtn.setOnClickListener(this);

	// A non-numeric property makes parseInt throw, and the constructor then fails.
	if (conc.mjProps.getProperty("bookerperiod") != null)
	    bookerperiod = Integer.parseInt(conc.mjProps.getProperty("bookerperiod"));

	TableLayout nPanel = new TableLayout(conc);
	nPanel.setStretchAllColumns(true);
	TableRow row = new TableRow(parent);
	nPanel.addView(row);
	row.addView(closeBtn);

	chSP = new Spinner(conc, Spinner.MODE_DIALOG);
	ch = new MyAdapterSpinner(conc, android.R.layout.simple_spinner_item, conc.btnFS(18));
	chSP.setAdapter(ch);

	TextView lab = new TextView(conc);
	lab.setText(parent.getStringR(R.string.choose));

	ch.add(parent.getStringR(R.string.thisw) + " " + parent.getStringR(R.string.month));
	ch.add(parent.getStringR(R.string.last) + " " + parent.getStringR(R.string.month));
	ch.add(parent.getStringR(R.string.prelast) + " " + parent.getStringR(R.string.month));

	mainPanel.addView(nPanel);

	nPanel.setGravity(Gravity.CENTER_HORIZONTAL);

	chSP.setOnItemSelectedListener(this);

	taLV = new ListView(conc);
	taLV.setMinimumHeight(100);
	taLV.setMinimumWidth(200);

	ta = new ArrayAdapter(parent, android.R.layout.simple_list_item_1);
	taLV.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

	taLV.setAdapter(ta);

	mainPanel.addView(taLV);
	taLV.setOnItemClickListener(this);

	// Called last because it reads the spinner selection and clears ta, both of which are built
	// above.
	genList();

    }

    @SuppressWarnings("unchecked")
    private void genList() {
	// sel is the month offset of the chosen period: 0, -1 or -2, and it is printed below.
	int sel = 0;
	Calendar cal = Calendar.getInstance();
	cal.setFirstDayOfWeek(Calendar.MONDAY);
	cal.set(Calendar.HOUR_OF_DAY, 0);
	cal.set(Calendar.MINUTE, 0);
	System.out.println("asi " + chSP.getSelectedItemPosition());

	// Position 0 picks the current period. With bookerperiod 15, today being the 20th gives the
	// 15th of this month, and today being the 10th gives the 15th of last month; without
	// bookerperiod it is the 1st of this month.
	if (chSP.getSelectedItemPosition() == 0) {
	    if (bookerperiod != 0) {
		if (cal.get(Calendar.DAY_OF_MONTH) > bookerperiod) {
		    cal.set(Calendar.DAY_OF_MONTH, bookerperiod);
		} else {
		    cal.set(Calendar.DAY_OF_MONTH, bookerperiod);
		    cal.add(Calendar.MONTH, -1);
		}
		cal.set(Calendar.DAY_OF_MONTH, bookerperiod);
	    } else {
		cal.set(Calendar.DAY_OF_MONTH, 1);
	    }
	} else {
	    // Position 1 goes back one more month: with bookerperiod 15 and today the 20th, the 15th
	    // is set and one month is subtracted, giving the 15th of last month.
	    if (chSP.getSelectedItemPosition() == 1) {
		if (bookerperiod != 0) {
		    if (cal.get(Calendar.DAY_OF_MONTH) > bookerperiod) {
			cal.set(Calendar.DAY_OF_MONTH, bookerperiod);
		    } else {
			cal.set(Calendar.DAY_OF_MONTH, bookerperiod);
			cal.add(Calendar.MONTH, -2);
		    }
		    cal.set(Calendar.DAY_OF_MONTH, bookerperiod);
		} else {
		    cal.set(Calendar.DAY_OF_MONTH, 1);
		}
		cal.add(Calendar.MONTH, -1);
		sel = -1;
	    } else {
		// Position 2 subtracts two months after picking the day; without bookerperiod this is the
		// 1st of the month two back.
		if (chSP.getSelectedItemPosition() == 2) {
		    if (bookerperiod != 0) {
			if (cal.get(Calendar.DAY_OF_MONTH) > bookerperiod) {
			    cal.set(Calendar.DAY_OF_MONTH, bookerperiod);
			    cal.add(Calendar.MONTH, -1);
			} else {
			    cal.set(Calendar.DAY_OF_MONTH, bookerperiod);
			}
			cal.set(Calendar.DAY_OF_MONTH, bookerperiod);
		    } else {
			cal.set(Calendar.DAY_OF_MONTH, 1);
		    }
		    cal.add(Calendar.MONTH, -2);
		    sel = -2;
		}
	    }

	}
	try {
	    // Any exception here, from loading or from building rows, is printed and leaves the list
	    // filled only as far as it got.
	    milage = Utils.loadMilage(conc);
	    System.out.println("olen gen list sel " + sel);
	    Calendar day = Calendar.getInstance();

	    int today = day.get(Calendar.DAY_OF_MONTH);
	    day.get(Calendar.DAY_OF_MONTH);

	    // Both are cleared together so rows and keys stay aligned.
	    ta.clear();
	    vec.removeAllElements();

	    // list the last 91 days, newest first
	    for (int i = today; i < today + 91; i++) {
		String asi = "";
		// Days with no stored entry still get a row showing only the date.
		if (milage.get(getDateStr(day.getTime())) != null) {
		    MilageLine ml = (MilageLine) milage.get(getDateStr(day.getTime()));
		    String oma = "";
		    if (ml.getOwn() > 0) {
			oma = "o:" + ml.getOwn();
		    }
		    String st = "";
		    if (ml.getStart() > 0) {
			st = "st:" + ml.getStart() + " ";
		    }
		    String en = "";
		    if (ml.getEnd() > 0) {
			en = "end:" + ml.getEnd() + " ";
		    }
		    String ls = "";
		    // ls is the distance driven, so start 1200 and end 1350 give "st:1200 end:1350 ls:150
		    // ". Zero values count as unset and are left out.
		    if (ml.getEnd() > 0 && ml.getStart() > 0) {
			ls = "ls:" + (ml.getEnd() - ml.getStart()) + " ";
		    }
		    asi = st + en + ls + oma;
		}
		ta.add(getDate2Str(day.getTime()) + " " + asi);
		// Uses the same key format as the map lookup above, so onItemClick hands showItem a key
		// that finds this day's entry.
		vec.addElement(getDateStr(day.getTime()));
		// i only counts the rows. The listed dates come from stepping day back one day each pass.
		day.add(Calendar.DAY_OF_YEAR, -1);
	    }

	} catch (Exception e) {
	    e.printStackTrace();
	}

    }

    /**
     * Builds the key form of a date, used both for map lookups and for the per-day file name.
     */
    private String getDateStr(Date dat) {
	Calendar cal = Calendar.getInstance();
	cal.setTime(dat);
	return Utils.getDateDDpMMpYYYYStr(cal, 0);
    }

    /**
     * Builds the row label: the day name, then the day and month padded to two digits, then the
     * year. For example, day 5 in month index 2 gives "05.03." before the year.
     */
    private String getDate2Str(Date dat) {
	StringBuffer sb = new StringBuffer();
	Calendar cal = Calendar.getInstance();
	cal.setTime(dat);
	String day = String.valueOf(cal.get(Calendar.DAY_OF_MONTH));
	sb.append(Utils.getDayName(conc, dat) + " ");
	if (day.length() == 1) {
	    sb.append("0");
	}
	sb.append(day);
	String month = String.valueOf(cal.get(Calendar.MONTH) + 1);
	if (month.length() == 1) {
	    month = "0" + month;
	}
	sb.append("." + month);
	sb.append("." + cal.get(Calendar.YEAR));
	return sb.toString();
    }

    /**
     * Opens an editor dialog for one date key, prefilled from its stored entry; any error while
     * building it is passed to showError.
     */
    private void showItem(String date) {

	try {
	    EditText kmField = new EditText(conc);
	    EditText kmFieldEnd = new EditText(conc);
	    EditText kmOwn = new EditText(conc);
	    EditText memo = new EditText(conc);
	    try {
		kmField.setWidth(conc.getWindowManager().getDefaultDisplay().getWidth());
		kmFieldEnd.setWidth(conc.getWindowManager().getDefaultDisplay().getWidth());
		kmOwn.setWidth(conc.getWindowManager().getDefaultDisplay().getWidth());
		memo.setWidth(conc.getWindowManager().getDefaultDisplay().getWidth());

		LinearLayout xPanel = new LinearLayout(conc);
		xPanel.setOrientation(LinearLayout.VERTICAL);

		final Dialog dia = new Dialog(conc);
		dia.setTitle(conc.getStringR(R.string.change));
		LinearLayout panelz = new LinearLayout(conc);
		panelz.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		panelz.setOrientation(LinearLayout.VERTICAL);
		dia.setContentView(panelz);

		// Zero values are shown as empty fields so that the hint appears instead.
		line = null;
		if (milage.containsKey(date)) {
		    line = (MilageLine) milage.get(date);
		    if (line.getOwn() > 0) {
			kmOwn.setText(line.getOwn() + "");
		    }
		    if (line.getStart() > 0) {
			kmField.setText(line.getStart() + "");
		    }
		    if (line.getEnd() > 0) {
			kmFieldEnd.setText(line.getEnd() + "");
		    }
		    if (line.getMemo() != null) {
			memo.setText(line.getMemo() + "");
		    }
		}

		Button okBtn = new Button(conc);
		okBtn.setText(conc.getStringR(R.string.enter));
		okBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
		okBtn.setWidth(conc.scale(150));
		okBtn.setOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View v) {

			// A day with no entry gets a new line with both timestamps set to now.
			if (line == null) {
			    line = new MilageLine();
			    line.setStartCal(Calendar.getInstance());
			    line.setEndCal(Calendar.getInstance());
			}
			try {
			    // An unparseable value clears the field and returns before anything is saved,
			    // leaving the editor open for correction.
			    if (kmField.getText().toString().trim().length() > 0) {
				line.setStart(Integer.parseInt(kmField.getText().toString().trim()));
				if (line.getStartCal() == null) {
				    line.setStartCal(Calendar.getInstance());
				}
			    }
			} catch (Exception eyy) {
			    eyy.printStackTrace();
			    kmField.setText("");
			    return;
			}
			try {
			    if (kmFieldEnd.getText().toString().trim().length() > 0) {
				line.setEnd(Integer.parseInt(kmFieldEnd.getText().toString().trim()));
				if (line.getEndCal() == null) {
				    line.setEndCal(Calendar.getInstance());
				}
			    }
			} catch (Exception e1) {
			    kmFieldEnd.setText(""); // ei luba 12ab+c
			    return;
			}
			try {
			    // An empty own field stores 0.
			    if (kmOwn.getText().toString().trim().length() > 0) {
				String own = kmOwn.getText().toString().trim();
				if ("".equals(own)) {
				    own = "0";
				}
				line.setOwn(Integer.parseInt(own));
			    } else {
				line.setOwn(0);
			    }
			    // The memo is only stored when it is longer than one trimmed character, so a blank
			    // or one-character memo leaves the earlier memo in place.
			    if (memo.getText().toString().trim().length() > 1) {
				line.setMemo(memo.getText().toString());
			    }
			} catch (Exception e1) {
			    kmOwn.setText("0"); // ei luba 12ab+c
			    return;
			}

			// Replaces the day's entry in the shared map before it is handed on and written.
			milage.remove(date);
			milage.remove(line);
			milage.put(date, line);

			conc.addMilageToRest(line);

			// Each save writes a map holding this single date-to-line entry to its own file, named
			// after the date, in tempdir.
			HashMap dayEntry = new HashMap();
			dayEntry.put(date, line);
			try {
			    ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream(conc.tempdir + date + ".milage"));
			    oos.writeObject(dayEntry);
			    oos.close();
			    // The list is refreshed only after a successful write; on failure the error is
			    // shown and the editor still closes.
			    genList();
			} catch (Exception e2) {
			    conc.showError(e2);
			}

			dia.dismiss();
		    }
		});

		LinearLayout sPanel = new LinearLayout(conc);
		sPanel.setGravity(Gravity.CENTER_HORIZONTAL);
		sPanel.addView(okBtn);

		TextView label = new TextView(conc);
		label.setTextSize(conc.btnFS(conc.scale(10)));
		label.setText(conc.getStringR(R.string.enter) + " " + conc.getStringR(R.string.carmilage) + conc.getStringR(R.string.start));

		TextView label2 = new TextView(conc);
		TextView label3 = new TextView(conc);
		TextView label4 = new TextView(conc);

		label2.setText(conc.getStringR(R.string.enter) + " " + conc.getStringR(R.string.carmilage) + conc.getStringR(R.string.end));

		label3.setText(conc.getStringR(R.string.enter) + " " + conc.getStringR(R.string.own).toUpperCase() + " " + conc.getStringR(R.string.milage2));

		label4.setText(conc.getStringR(R.string.enter) + " " + conc.getStringR(R.string.comment).toUpperCase());

		LinearLayout qPanel = new LinearLayout(conc);
		LinearLayout zPanel = new LinearLayout(conc);
		LinearLayout wPanel = new LinearLayout(conc);
		LinearLayout yPanel = new LinearLayout(conc);

		kmField.setHint(label.getText().toString());
		kmField.setInputType(InputType.TYPE_CLASS_NUMBER);
		qPanel.addView(kmField);
		memo.setHint(label4.getText().toString());
		yPanel.addView(memo);

		kmOwn.setHint(label3.getText().toString());
		kmOwn.setInputType(InputType.TYPE_CLASS_NUMBER);
		zPanel.addView(kmOwn);

		kmFieldEnd.setHint(label2.getText().toString());
		kmFieldEnd.setInputType(InputType.TYPE_CLASS_NUMBER);
		wPanel.addView(kmFieldEnd);

		LinearLayout nPanel = new LinearLayout(conc);

		xPanel.addView(qPanel);
		xPanel.addView(wPanel);
		xPanel.addView(zPanel);
		xPanel.addView(yPanel);

		panelz.addView(sPanel);
		panelz.addView(xPanel);
		panelz.addView(nPanel);

		dia.show();
	    } catch (Exception e) {
		conc.showError(e);
		kmField.setText("");
	    }
	} catch (Exception e2) {
	    conc.showError(e2);
	}
    }

    @Override
    public void onClick(View view) {
	if (view == closeBtn) {
	    dismiss();
	}
    }

    @Override
    public void onItemSelected(AdapterView<?> _chh, View view, int position, long id) {
	// Only the spinner triggers a rebuild of the list.
	if (_chh == chSP) {
	    genList();
	}
    }

    @Override
    public void onNothingSelected(AdapterView<?> arg0) {
    }

    @Override
    public void onItemClick(AdapterView<?> _form, View arg1, int position, long id) {
	// position matches the vec index because genList fills ta and vec in the same order.
	showItem((String) vec.elementAt(position));
    }
}
