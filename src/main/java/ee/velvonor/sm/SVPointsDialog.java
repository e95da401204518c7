/*
 * Shows a dialog where a supervisor scores one product for the selected customer. The score comes
 * from a spinner, a comment is required for low scores, an optional reminder date can be added,
 * and camera photos can be attached. Pressing OK validates the input, then builds a
 * SuperVisorEvalLine in saveInfo and hands it to the SupervisorInfo, the customer and the parent's
 * supervisor maps. When the parent raises its photo-ready flag, a background polling thread posts
 * messages to a static handler, which updates the comment field and ends the supervisor step. The
 * parent and comment field are static, so the handler always acts on the most recently constructed
 * dialog.
 */
package ee.velvonor.sm;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Vector;

import org.json.JSONArray;

public class SVPointsDialog extends Dialog implements AdapterView.OnItemSelectedListener, View.OnClickListener {

	private static final long serialVersionUID = 1L;
	protected static final int SETTEXT = 384;
	protected static final int SAVE = 385;
	/**
	 * Handles messages on the Looper of the thread that initialised this class, so the polling
	 * thread never touches views directly. Any exception, for example when no dialog has been
	 * built yet, is swallowed.
	 */
	static Handler myViewUpdateHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case SETTEXT:
					String oldcomm = comFld.getText().toString();
					if (oldcomm.length() > 0)
						oldcomm = " " + oldcomm;
					if (!oldcomm.contains("PHOTO IN GALLERY"))
						comFld.setText(" ! PHOTO IN GALLERY !" + oldcomm);
					//do not `break` here...
				case SAVE:
					parent.superVisor.end();
					break;
				}
			} catch (Exception c) {

			}
		}
	};
	/**
	 * These are static because the static handler needs them; each new dialog overwrites both.
	 */
	private static SalesModule parent = null;
	private static EditText comFld = null;
	private HashMap custYesnos;
	private HashMap custYesnosAll;
	protected String pictName = null;
	/**
	 * This is the highest score that still requires a comment, computed as 80% of the product's
	 * value points and truncated.
	 */
	private int perc80 = 8;
	private int maxpoints = 0;
	/**
	 * Collects the photo names taken since the last save; saveInfo writes them out as JSON and
	 * then resets this list.
	 */
	ArrayList picturenames = null;
	private ArrayAdapter choice = null;
	private Product prod = null;
	boolean photo = false;
	private String comment = null;
	private String custcomm = null;
	private SupervisorInfo vi = null;
	private LinearLayout nPanel = null;
	private Spinner commentsSP = null;
	private Spinner pointsSP;
	private ArrayAdapter points;
	// reminder
	private Button startBtn = null;
	public CalendarView start = null;
	private PopupWindow pw = null;
	private Button dismBtns = null;
	private Thread photoThread = null;

	/**
	 * Builds the spinner, reminder, comment field and button rows, and clears the parent's
	 * photo-ready flag so an earlier photo cannot trigger the polling thread.
	 */
	public SVPointsDialog(final SalesModule parent, Product prod,
			String custcomm, SupervisorInfo vi) {
		super(parent);
		this.parent = parent;
		this.custcomm = custcomm;
		this.prod = prod;
		this.parent.pictNameForSVReady = false;
		setTitle(parent.getStringR(R.string.valuepoints) + " " + prod.getName());
		nPanel = new LinearLayout(parent);
		((TextView) findViewById(android.R.id.title)).setSingleLine(false);
		comFld = new EditText(parent);
		comFld.setId(19882825 - 1);
		comFld.setEnabled(true);
		comFld.setHint(R.string.comment);
		dismBtns = new Button(parent);
		dismBtns.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
		dismBtns.setText(R.string.ok);
		dismBtns.setOnClickListener(this);
		start = new CalendarView(parent);
		startBtn = new Button(parent);
		startBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
		startBtn.setText(parent.getStringR(R.string.reminder));
		startBtn.setOnClickListener(this);

		// points
		pointsSP = new Spinner(parent, Spinner.MODE_DIALOG);
		// Position 0 holds a header entry and position p holds the score p-1, and getPoints and
		// onItemSelected both rely on that offset.
		points = new MyAdapterSpinner(parent, android.R.layout.simple_spinner_item,parent.btnFS(18));
		pointsSP.setAdapter(points);
		pointsSP.setOnItemSelectedListener(this);
		points.add("* " + parent.getStringR(R.string.valuepoints));
		// For example, with 10 value points perc80 is (int) 8.0 = 8, and the list becomes the
		// header plus "0" to "10".
		perc80 = (int) (((double) prod.valuePoints) * 0.8);
		for (int i = 0; i < (prod.valuePoints + 1); i++)
			points.add(new StringBuffer().append(i).toString());
		LinearLayout panel = new LinearLayout(parent);
		panel.setOrientation(LinearLayout.VERTICAL);
		this.setContentView(panel);
		this.vi = vi;

		Button okBtn = new Button(parent);
		okBtn.setText(parent.getStringR(R.string.ok));
		okBtn.getBackground().setColorFilter(
				new LightingColorFilter(Color.parseColor("#61FF6B"), 0));
		okBtn.setWidth(parent.scale(100));

		Button commBtn = new Button(parent);
		okBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
		commBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
		commBtn.setText(parent.getStringR(R.string.comment));
		commBtn.setEnabled(false);

		ImageButton camBtn = new ImageButton(parent);
		camBtn.setBackgroundColor(Color.TRANSPARENT);
		camBtn.setImageBitmap(Utils.decodeImage(parent.getResources(),
				R.drawable.ic_buttom_camera2, parent.requiredsize));

		TableLayout btnPanel = new TableLayout(parent);
		btnPanel.setStretchAllColumns(true);
		TableRow buttonRow = new TableRow(parent);
		btnPanel.addView(buttonRow);
		btnPanel.setOrientation(LinearLayout.HORIZONTAL);
		btnPanel.setGravity(Gravity.CENTER);
		buttonRow.addView(commBtn);
		buttonRow.addView(okBtn);
		buttonRow.addView(camBtn);
		panel.addView(btnPanel);

		camBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// After the camera call, the name the parent stores for the picture is recorded,
				// and polling starts with save set, so the step ends once the photo is reported
				// ready.
				getConc().getCam("QUEST :" + prod.getName() + " ", "SVQUEST",
						false, false, false, null);
				addPictName(getConc().pictNameForSV);
				pictName = getConc().pictNameForSV;
				startPhotoReadyThread(true);
			}
		});
		commBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				setComm();
			}
		});

		okBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// pictName stays non-null only until the polling thread sees the ready flag. Until
				// then, an existing file in the history folder still adds the gallery marker.
				if (pictName != null) {
					File ff = new File(getConc().appDir
							+ "/images/history/" + pictName);
					if (ff.exists()) {
						String oldcomm = comFld.getText().toString();
						if (oldcomm.length() > 0)
							oldcomm = " " + oldcomm;
						if (!oldcomm.contains("PHOTO IN GALLERY"))
							comFld.setText(" ! PHOTO IN GALLERY !" + oldcomm);
					}

				}
				// A result of -1 means the header entry is still selected, so no score has been
				// chosen.
				int pp = getPoints();
				if (pp == -1) {
					getConc().setStatus(R.string.mustfill);
					return;
				}
				// A score of perc80 or lower requires a comment. With 10 points, a score of 8
				// needs one and 9 does not. A field holding only the gallery marker counts as
				// empty.
				if (pp < perc80 + 1) {
					if (comFld.getText().length() == 0
							|| comFld.getText().toString()
									.equals(" ! PHOTO IN GALLERY !")) {
						comFld.setHint("*");
						getConc().setStatus(R.string.mustfill);
						return;
					}
				}
				// Failures while saving are printed, and the dialog is dismissed either way.
				try {
					saveInfo();
					getConc().superVisor.end();
				} catch (Exception c) {
					c.printStackTrace();
				}
				dismiss();
			}
		});
		TableLayout sPanel = new TableLayout(parent);
		sPanel.setStretchAllColumns(true);
		TableRow tr = new TableRow(parent);
		tr.addView(pointsSP);
		tr.addView(startBtn);
		sPanel.addView(tr);
		nPanel.addView(sPanel);
		panel.addView(nPanel);
		panel.addView(comFld);
		if (photo)
			comFld.setEnabled(false);
		else
			comFld.setEnabled(true);
	}

	/**
	 * Lets the same dialog be reused for another product: it rebuilds the score list, clears the
	 * selection, reminder label and comment, and updates the title. It does not clear
	 * custYesnosAll or picturenames.
	 */
	public void setStuff(Product prod, String custcomm, SupervisorInfo vi) {

		this.custcomm = custcomm;
		this.prod = prod;
		this.vi = vi;

		perc80 = (int) (((double) prod.valuePoints) * 0.8);
		points.clear();
		points.add("* " + parent.getStringR(R.string.valuepoints));
		for(int i = 0; i < (prod.valuePoints + 1); i++) {
			points.add(new StringBuffer().append(i).toString());
		}
		pointsSP.setSelection(0);
		startBtn.setText(parent.getStringR(R.string.reminder));
		comment = null;
		comFld.setHint(R.string.comment);
		comFld.setText("");
		setTitle(parent.getStringR(R.string.valuepoints) + " " + prod.getName());
	}

	/**
	 * Reads the number from the selected entry, or returns -1 while the header at position 0 is
	 * selected.
	 */
	private int getPoints() {
		int res = -1;
		if (pointsSP.getSelectedItemPosition() > 0)
			res = Integer.parseInt(pointsSP.getSelectedItem().toString());
		return res;
	}

	/**
	 * Creates a SupervisorInfo from the agent if none was given, then records the evaluation line
	 * on it, on the customer and in the parent's fill maps. It also stores the score under
	 * customer ID and product ID in the map that is passed to superVisor.setYesnod.
	 */
	private void saveInfo() throws Exception {
		if (vi == null)
			vi = new SupervisorInfo(parent.getAgent(), parent.getAgentname()); // in
																				// case
																				// no
																				// info
																				// is
																				// saved

		Customer cust = parent.getSelectedCustomer();
		int pointsSeleted = getPoints();
		double price = -1;

		// store as Yesnos
		Vector vertu = new Vector();
		// add customer info
		String custagent = null;
		String custagentname = null;
		// Only the customer's first main agent is used. If the name lookup throws, the agent ID is
		// used as the name instead.
		if (cust.getMainAgent() != null && cust.getMainAgent().size() > 0) {
			custagent = cust.getMainAgent().get(0);
			try {
				custagentname = parent.getAgents().get(custagent).getName();
			} catch (Exception c) {
				custagentname = custagent;
			}
		}

		String photo = "";
		if (comFld.getText().toString() != null) {
			String com = "";
			if (comment != null)
				com = " " + comment;

			// The field text comes first, then a space, then the dialog comment with its own
			// leading space. For example, "late" plus "shelf empty" gives "late  shelf empty", and
			// with no dialog comment the result is "late ".
			comment = comFld.getText().toString() + " " + com;
		}
		// The reminder text is appended only when the button label differs from its default
		// "reminder" text.
		if (!startBtn.getText().equals(parent.getStringR(R.string.reminder))) {
			comment += " " + startBtn.getText();
		}
		System.out.println("comm " + comment);
		System.out.println("phota " + photo);

		SuperVisorEvalLine line = new SuperVisorEvalLine((String) cust.getID(),
				Utils.enCode(cust.getName()), prod.getID(),
				Utils.enCode(prod.getName()), price, 0, 0, 0, prod.valuePoints,
				0, 0, 0, 0, true, true, true, true, 0, 0, 0, 0,
				Utils.enCode(custcomm), Utils.enCode(getComment()), custagent,
				Utils.enCode(custagentname), -1, -1, "YESNOFORCE", photo,
				String.valueOf(Calendar.getInstance().getTime().getTime()), 0,
				0, 0);
		line.setBrand(true);
		line.setBestBefore(prod.getGroup());

		// The photo list is written into the line's eval code and then dropped, so the next save
		// starts with no photos.
		if (picturenames != null) {
			String picturesJson = new JSONArray(picturenames).toString();
			line.setEvalCode(picturesJson);
			picturenames = null;
		}

		// The score is kept both as the line's deal number and as the only element of the vector
		// stored for this product.
		if (pointsSeleted > -1) {
			line.setDealNr(pointsSeleted);
			vertu.add(Integer.valueOf(pointsSeleted));
		}

		vi.addSuperVisorEvalLine(line);
		getConc().entered = true;
		cust.addSVLine(line);
		parent.getSelectedCustomer().setSuperVisorFill(false);
		parent.superVisorFill.put((String) cust.getID(), new Date());
		// The key joins the customer ID and the discount group, and the value is the current time
		// in milliseconds.
		if (prod.getDiscgroup() != null)
			parent.superVisorFilledByID.put((String) cust.getID()
					+ prod.getDiscgroup(), (new Date()).getTime());

		// The nested map lives as long as this dialog, so scores for earlier customers and
		// products stay in it across setStuff calls.
		if (custYesnosAll == null)
			custYesnosAll = new HashMap();
		custYesnos = (HashMap) custYesnosAll.get(cust.getID());
		if (custYesnos == null)
			custYesnos = new HashMap();

		custYesnos.put(prod.getID(), vertu);

		custYesnosAll.put(cust.getID(), custYesnos);

		getConc().superVisor.setSaveMemory(true);

		getConc().superVisor.setYesnod(custYesnosAll);
	}

	private void addPictName(String name) {
		if (picturenames == null)
			picturenames = new ArrayList();
		picturenames.add(name);
	}

	/**
	 * Opens a text dialog for the comment. Cancel closes it, and OK stores its text in comment
	 * rather than in the comment field. Both buttons toggle the soft keyboard again, which is also
	 * toggled right after showing.
	 */
	private void setComm() {
		final TextDialog tt = new TextDialog(getPar(), false, false, true, "",
				0, false, false, false);
		Button comOKBtn = tt.getOkBtn();
		Button canCOMBtn = tt.getCanBtn();
		canCOMBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				tt.dismiss();
				Utils.toggleKeyboard(parent);
			}
		});
		comOKBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				tt.remTextChoice();
				setComment(tt.getText());
				tt.dismiss();
				InputMethodManager imm = (InputMethodManager) parent
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
			}
		});
		tt.remInfo();
		tt.show();

		InputMethodManager imm = (InputMethodManager) parent
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
	}

	public SalesModule getPar() {
		return parent;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public SalesModule getConc() {
		return parent;
	}

	private TextDialog getTexdia() {
		return parent.getTexdia();
	}

	@Override
	public void onItemSelected(AdapterView<?> adapterView, View arg1, int arg2,
			long arg3) {
		// A choice other than the first one appends the selected text to the shared text dialog,
		// separated by " | ".
		if (adapterView == commentsSP) {
			if (commentsSP.getSelectedItemPosition() != 0)
				getTexdia().setText(
						getTexdia().getText() + " | "
								+ commentsSP.getSelectedItem());
		}
		
		if (adapterView == pointsSP) {
			if(pointsSP != null && pointsSP.getSelectedItemPosition() != 0) {
				// Position perc80+1 holds the score perc80, so positions up to perc80+1 are
				// exactly the scores the OK check rejects without a comment, and the field shows a
				// "*" hint for them.
				if (pointsSP.getSelectedItemPosition() < perc80 + 2){
					if(comFld != null) comFld.setHint("*");	
				} else {
					comFld.setHint(R.string.comment);
				}
			} else {
				if(comFld != null) comFld.setHint(R.string.comment);
			}
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {
	}

	/**
	 * Polls the parent's photo-ready flag every 500 ms. When the flag is set, the thread clears
	 * it, posts SETTEXT (and SAVE when save is true), and stops itself. Any previous polling
	 * thread is interrupted, so only one runs at a time.
	 */
	protected void startPhotoReadyThread(final boolean save) {
		Thread collectTaskItems = new Thread();
		Runnable rf = new Runnable() {
			@Override
			public void run() {
				try {
					while (true) {
						Thread.sleep(500);
						if (parent.pictNameForSVReady) {
							parent.pictNameForSVReady = false;
							pictName = null;
							Message m = new Message();
							m.what = SETTEXT;
							myViewUpdateHandler.sendMessage(m);
							if (save) {
								Message m2 = new Message();
								m2.what = SAVE;
								myViewUpdateHandler.sendMessage(m2);
								comment = null;
								pictName = null;
							}
							// Setting the interrupt flag makes the next sleep throw
							// InterruptedException, which ends the loop.
							Thread.currentThread().interrupt();
						}
					}
				} catch (InterruptedException e) {
				}
			}
		};
		Thread thr = new Thread(rf);
		if (photoThread != null)
			photoThread.interrupt();
		photoThread = thr;
		thr.start();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Interrupting here stops polling when the dialog is no longer visible.
		if (photoThread != null)
			photoThread.interrupt();
	}

	@Override
	public void onClick(View arg0) {
		if (arg0 == startBtn) {
			initiatePopupWindow(start);
		}
		if (arg0 == dismBtns) {
			// The label takes the first 16 characters of the formatted time read from the start
			// calendar.
			startBtn.setText(parent.getStringR(R.string.start)
					+ " - "
					+ Utils.getYYYYpMMpDDpTimeNiceString(
							new Date(Utils.getLong(start))).substring(0, 16));
			pw.dismiss();
		}
	}

	/**
	 * Builds a fresh calendar in a popup, replacing start. The picked day is written into the
	 * calendar passed in as layout, and the reminder label is read from that same calendar. Any
	 * earlier popup is closed first.
	 */
	private void initiatePopupWindow(final CalendarView layout) {
		try {
			LinearLayout ll = new LinearLayout(parent);
			ll.setOrientation(LinearLayout.VERTICAL);
			start = new CalendarView(parent, null);
			start.setEventHandlerS(new CalendarView.EventHandlerS() {

				@Override
				public void onDayPress(Date date) {
					HashSet<Date> events = new HashSet<Date>();
					events.add(date);
					start.updateCalendar(events);
					date.setHours(0);
					date.setMinutes(0);
					date.setSeconds(0);
					// The chosen date is cut to midnight before it is copied, so the label shows
					// only the day.
					layout.selectedDate.setTime(date);
					startBtn.setText(
							"MEMO - "
									+ Utils.getYYYYpMMpDDString(
											new Date(Utils.getLong(layout)))
									);
					pw.dismiss();
				}
			});
			ll.addView(start);

			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			ll.setLayoutParams(params);
			if (pw != null)
				pw.dismiss();

			pw = new PopupWindow(ll, ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, true);
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}

		try {
			// The popup is centred over the score panel, and a failure to show it is ignored.
			pw.showAtLocation(nPanel, Gravity.CENTER, 0, 0);
		} catch (Exception e) {
		}
	}
}
