/*
 * Shows a customer search dialog over the sales module. The constructor copies the rows of a given
 * list view into parallel vectors of cleaned names, addresses and customer ids, then builds a
 * search field, an agent spinner (supervisor mode only), a result list and buttons. Each keystroke
 * blocks the field and starts a debounce timer plus a polling thread; once the timer clears the
 * block, the poller posts a message and the handler rebuilds the result list on the UI thread
 * through refList. Clicking a row, or pressing Enter when one row is left, loads that customer
 * into the parent and closes the dialog; with the routing checkbox ticked, rows are multi-selected
 * instead and the select button stores them as today's route.
 */
package ee.velvonor.sm;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.TimeZone;
import java.util.Vector;

public class CustomerSearchDialog
extends Dialog 
implements View.OnKeyListener,
View.OnClickListener, AdapterView.OnItemClickListener,
CompoundButton.OnCheckedChangeListener, AdapterView.OnItemSelectedListener {
	
	/**
	 * Message code that makes the handler focus the list, toggle the soft keyboard and then focus
	 * the search field; posted once by refDelay.
	 */
	protected static final int GUIUPDATEIDENTIFIER = 0x101;
	/**
	 * Message code that makes the handler rerun refList; posted by the polling threads started in
	 * makeSearch.
	 */
	protected static final int REFLIST = 0x353;
	private static final long serialVersionUID = 1L;
	/**
	 * parent, otsi and curListLV are static, so they are shared by every instance and overwritten
	 * by each new dialog and by the setters.
	 */
	private static SalesModule parent = null;
	private static EditText otsi = null;
	private static ListView curListLV = null;
	/**
	 * Holds one customer id per row of curList, in row order, so a clicked position n maps to
	 * custIds.get(n); refList replaces it on each rebuild.
	 */
	private Vector custIds = null;
	private Spinner choice = null;
	private ArrayList allCusts = null;
	/**
	 * Parallel to the spinner entries: position 0 holds an empty string for "choose", position 1
	 * the ".xxx" pseudo-agent for "all", and later positions hold Agent objects.
	 */
	private Vector indexPointer = new Vector();
	/**
	 * Set on every keystroke and cleared by the waitForWild timer; read by the poller threads from
	 * makeSearch.
	 */
	private boolean otsiFieldIsBlocked = false;
	private Thread thr2 = null;
	/**
	 * allCodes and allAddresses are built once in the constructor, and index k pairs with allCusts
	 * index k.
	 */
	private Vector allCodes = null;
	private Vector allAddresses = null;
	
	@Override
	public void onItemSelected(AdapterView<?> adapterView, View view, int position,
			long id) {
		// Choosing an agent reruns the filter, which reads the spinner position.
		refList();
	}

	@Override
	public void onNothingSelected(AdapterView<?> adapterView) {
	}
	
	/**
	 * Rows of listlv from position 1 onward are paired with allCusts entries from index 0 onward.
	 */
	public CustomerSearchDialog(final SalesModule parent, final ListView listlv,
			boolean button, final HistoryFrame his, final ArrayList allCusts) {
		super(parent);
		this.his = his;
		CustomerSearchDialog.parent = parent;
		this.allCusts = allCusts;
		listLV = listlv;
		// choice stays null outside supervisor mode, and refList checks for that before filtering
		// by agent.
		if (parent.SUPERVISOR_MODE) {
			choice = new Spinner(parent, Spinner.MODE_DIALOG);
			choice.setOnItemSelectedListener(this);
			ArrayAdapter<String> choi = new MyAdapterSpinner(parent,
					android.R.layout.simple_spinner_item,
					parent.btnFS(18));
			choice.setAdapter(choi);
			choi.add(parent.getStringR(R.string.choose));
			indexPointer.addElement("");
			int select = 0;
			int sel = 0;
			HashMap agents = parent.getAgents();
			if (agents != null) {
				choi.add(parent.getStringR(R.string.all));
				indexPointer.addElement(new Agent(".xxx", parent
						.getStringR(R.string.all)));
				// Uses the sorted agentvec when present, otherwise the values of parent.agents in
				// the map's own order.
				Iterator enumer;
				if (parent.agentvec != null)
					enumer = Utils.sortAgentArrayList(parent.agentvec)
							.iterator();
				else
					enumer = parent.agents.values().iterator();
				while (enumer.hasNext()) {
					Agent agent = (Agent) enumer.next();
					// Agents already in indexPointer (by equals) are skipped, so each agent
					// appears in the spinner once.
					if (!indexPointer.contains(agent)){
						if (parent.agentIsSelectable && !parent.SUPERVISOR_MODE) {
							if (parent.mainagents.contains(agent.getId())) {
								select += 1;
								choi.add(agent.getName());
								indexPointer.addElement(agent);
								if (parent.selMan != null && parent.selMan
										.equals(agent.getId()))
									sel = select;
							}
						} else {
							select += 1;
							choi.add(agent.getName());
							indexPointer.addElement(agent);
							if (parent.selMan != null && parent.selMan
									.equals(agent.getId()))
								sel = select;
						}
					}
				}
			}
			// select counts only the agents added, but "choose" and "all" come first, hence the
			// +1: the first added agent has select 1 and sits at position 2. A sel of 0 means no
			// match, and the spinner stays on "choose".
			if (sel != 0)
				choice.setSelection(sel + 1);
		}
		custIds = new Vector();
		String tit = parent.getStringR(R.string.custsearch);
		if (parent.TRANSA_MODE)
			tit = parent.getStringR(R.string.podsearch);
		if (parent.isTablet) {
			setTitle(Html.fromHtml("<big><big><big>" + tit + "</big></big></big>"));
		}
		else {
			setTitle(tit);	
		}		
		list = new MyAdapterSpinner(parent,
				android.R.layout.simple_spinner_item, 
				parent.btnFS(18));
		curListLV = new ListView(parent);
		curListLV.setId(18288383);
		// Row text size is 22, or 16 when the "custlist.smaller" setting is on.
		int size = 22;
		if (Utils.getSettingStatus("custlist.smaller", parent)) {
			size = 16;
		}
		curList = new MyAdapterCustSearch(parent, R.layout.list_icon_2textv, size, parent.isTablet);
		curListLV.setAdapter(curList);
		curListLV.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		curListLV.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		allCodes = new Vector();
		allAddresses = new Vector();
		// Position 0 of listLV is skipped, so row i reads allCusts entry i-1.
		for (int i = 1; i < listLV.getCount(); i++) {
			boolean cut = false;
			String text = "" + listLV.getItemAtPosition(i).toString();
			if (cut)
				text = text.substring(0, text.length() - 3);
			// When "*=*" occurs anywhere in the text, the last three characters are cut.
			if (text.indexOf("*=*") != -1) {
				text = text.substring(0, text.length() - 3);
			}
			text = text.replaceAll("_", " ");
			String custid = null;
			int namelen = 0;
			String address = "";
			try {
				custid = (String) allCusts.get(i-1);
				Customer cust = (Customer) parent.kliendid.get(custid);
				// The name goes through Utils.remText with "." four times before it is stored in
				// allCodes.
				text = Utils.remText(Utils.remText(Utils.remText(Utils.remText(text, "."), "."), "."), ".");
				allCodes.add(text);
				namelen = cust.namelen;
				address = Utils.cleanLitLatEst(cust.getAddress());
				address = address.replaceAll("_", " ");
				address = Utils.remText(Utils.remText(Utils.remText(Utils.remText(address, "."), "."), "."), ".");
				// Hide the address when it is too short or already part of the name
				if (address.length() > 10) {
					if (Utils.cleanLitLatEst(text).toLowerCase()
							.contains(address.substring(0, 10).toLowerCase()))
						address = "";
				} else
					address = "";
				// The visit code is appended even when the address was blanked, so the address
				// column can show only the code in parentheses.
				if (cust.agentVisitCode != null) address += " (" + cust.agentVisitCode + ")";
				allAddresses.add(address);
			} catch (Exception errr) {
				// Pads allAddresses so it stays as long as allCodes; if the failure came before
				// allCodes.add, neither vector grows.
				errr.printStackTrace();
				if (allAddresses.size() < allCodes.size())
					allAddresses.add("");
			}
			curList.add(Utils.cleanLitLatEst(text), custid,
					Utils.cleanLitLatEst(address), namelen, 0);
			// One id is added for every row given to curList, which keeps custIds aligned with row
			// positions.
			custIds.add((String) allCusts.get(i-1));
		}
		curListLV.setOnItemClickListener(this);
		otsi = new EditText(parent);
		otsi.setWidth(parent.getWindowManager().getDefaultDisplay().getWidth());
		otsi.setSingleLine();
		otsi.setOnKeyListener(this);
		mainPanel = new RelativeLayout(parent);
		mainPanel.setId(122950);
		mainPanel.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		// The RelativeLayout rules below refer to child ids, so topPanel, selCB and btnPanel get
		// their ids before the rules that use them.
		setContentView(mainPanel);
		LinearLayout topPanel = new LinearLayout(parent);
		topPanel.setOrientation(LinearLayout.VERTICAL);
		if (parent.SUPERVISOR_MODE)
			topPanel.addView(choice);
		topPanel.addView(otsi);
		topPanel.setId(122951);
		caBtn = new Button(parent);
		caBtn.setText(parent.getStringR(R.string.close));
		caBtn.setWidth(parent.scale(100));
		caBtn.setOnClickListener(this);
		selBtn = new Button(parent);
		selBtn.setEnabled(false);
		selBtn.setOnClickListener(this);
		caBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
		selBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
		selBtn.setText(parent.getStringR(R.string.choose));
		selCB = new CheckBox(parent);
		selCB.setId(394848);
		selCB.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
		selCB.setText(R.string.createrouting);
		selCB.setOnCheckedChangeListener(this);
		TableLayout btnPanel = new TableLayout(parent);
		btnPanel.setStretchAllColumns(true);
		btnPanel.setId(122952);
		TableRow buttonRow = new TableRow(parent);
		buttonRow.setWeightSum(2);
		btnPanel.addView(buttonRow); 
		btnPanel.setOrientation(TableLayout.HORIZONTAL);
		btnPanel.setGravity(Gravity.CENTER);
		RelativeLayout.LayoutParams lp1 = null;
		RelativeLayout.LayoutParams lp2 = null;
		RelativeLayout.LayoutParams lp4 = null;
		RelativeLayout.LayoutParams lp5 = null;
		RelativeLayout.LayoutParams lp3 = null;
		// The select button and the routing checkbox appear only when useDay is off or consoleMode
		// is on; the same condition below decides whether the list sits directly above the buttons
		// or above the checkbox.
		if ((!parent.useDay) || (parent.consoleMode))
			buttonRow.addView(selBtn);
		buttonRow.addView(caBtn);
		caBtn.setOnClickListener(this);
		selBtn.setOnClickListener(this);
		lp1 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		lp1.addRule(RelativeLayout.ALIGN_TOP);
		mainPanel.addView(topPanel, lp1);
		if ((parent.useDay) && (!parent.consoleMode)) {
			lp5 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			lp5.addRule(RelativeLayout.BELOW, topPanel.getId());
			lp5.addRule(RelativeLayout.ABOVE, btnPanel.getId());
			mainPanel.addView(curListLV, lp5);
		} else {
			lp2 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			lp2.addRule(RelativeLayout.BELOW, topPanel.getId());
			lp2.addRule(RelativeLayout.ABOVE, selCB.getId());
			mainPanel.addView(curListLV, lp2);
			lp3 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			lp3.addRule(RelativeLayout.ABOVE, btnPanel.getId());
			mainPanel.addView(selCB, lp3);
		}
		lp4 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		lp4.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		mainPanel.addView(btnPanel, lp4);
		// The list gets focus first; refDelay later moves it to the search field and opens the
		// keyboard.
		curListLV.requestFocus();
		otsi.addTextChangedListener(new TextWatcher() {

			public void afterTextChanged(Editable e) {
			}

			public void beforeTextChanged(CharSequence cs, int start,
					int count, int after) {
			}

			public void onTextChanged(CharSequence cs, int start, int before,
					int count) {
				// Each change blocks the field and restarts a 300 ms timer, and makeSearch waits
				// for the block to clear. The list is rebuilt only after typing pauses, so keys at
				// 0 ms and 200 ms trigger one rebuild at about 500 ms or up to 200 ms later.
				otsiFieldIsBlocked = true;
				waitForWild(300);
				makeSearch(0);
			}
		});
		// Schedules the focus and keyboard change 400 ms from now; the thread is kept in thr so a
		// selection can interrupt it.
		refDelay();
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// The watcher is already attached, so restoring the previous search text here also runs a
		// filter. Skipped when the property "cust.nosearch.memory" is "true".
		if (parent.custSearchString != null && !"true".equals(parent.mjProps.getProperty("cust.nosearch.memory")))
			otsi.setText(parent.custSearchString);
	}

	private HistoryFrame his = null;
	private RelativeLayout mainPanel = null;
	private ListView listLV = null;
	private MyAdapterCustSearch curList = null;
	private ArrayAdapter<?> list = null;
	private Button caBtn = null;
	private Button selBtn = null;
	private CheckBox selCB = null;
	
	// Keeps the search field blocked until typing has paused for the given time
	public void waitForWild(final long wait){
		// Interrupting the previous timer makes it end in the catch without clearing the flag, so
		// only the newest timer can unblock the field.
		if (thr2 != null)
			thr2.interrupt();
		Runnable rf = new Runnable() {
			public void run() {
				try {
					Thread.sleep(wait);
					otsiFieldIsBlocked = false;
					Thread.currentThread().interrupt();
				} catch (InterruptedException e) {
					// ok, do nothing
				}
			}
		};
		thr2 = new Thread(rf);
		thr2.start();
	}
	
	private void makeSearch(final int code) {
		Runnable rf = new Runnable() {
			public void run() {
				try {
					// Polls every 200 ms and posts REFLIST instead of calling refList, because
					// refList changes views and must run on the handler's thread.
					while (otsiFieldIsBlocked) {
						Thread.sleep(200);
						if (!otsiFieldIsBlocked) {
							Message m = new Message();
							m.what = REFLIST;
							myViewUpdateHandler.sendMessage(m);
						}
					}
					Thread.currentThread().interrupt();
				} catch (InterruptedException e) {
					// ok, do nothing
				}
			}
		};
		Thread thr = new Thread(rf);
		thr.start();
	}
	
	@SuppressWarnings("unused")
	private void refList() {
		// Splits the search text at its first space into term1 and term2; a "." then takes over
		// the split. Example: "ab.cd ef" splits to "ab.cd" and "ef" at the space, then to "ab" and
		// "cd ef" at the dot.
		String term1 = otsi.getText().toString();
		int splitAt;
		String term2 = null;
		int tSize = otsi.getText().toString().length();
		if (term1.length() != 0) {
			splitAt = otsi.getText().toString().indexOf(" ");
			if (splitAt != -1) {
				term1 = otsi.getText().toString().substring(0, splitAt);
				term2 = otsi.getText().toString().substring(splitAt + 1);
			}
			splitAt = otsi.getText().toString().indexOf(".");
			if (splitAt != -1) {
				term1 = otsi.getText().toString().substring(0, splitAt);
				term2 = otsi.getText().toString().substring(splitAt + 1);
			}
		}
		// A search text of one or two characters leaves the current list as it is.
		if (tSize <= 2 && tSize > 0) {
		} else {
			curList.clear();
			curList.clearData();
			custIds = new Vector();
			// Index i of allCodes and allAddresses is read against allCusts index i, which relies
			// on one allCodes entry per allCusts entry in list order.
			for (int i = 0; i < allCodes.size(); i++) {
				boolean cut = false;
				String text = "" + allCodes.elementAt(i);
				String aadr = "";
				try {
					aadr = "" + allAddresses.elementAt(i);
				} catch (Exception e){}
				String address = "";
				String nimi;
				if (cut)
					nimi = Utils.cleanLitLatEst(text.substring(0, text
							.length() - 3));
				else
					nimi = Utils.cleanLitLatEst(text);
				if (nimi.indexOf("*=*") != -1)
					nimi = nimi.substring(0, nimi.length() - 3);
				String custid = null;
				Customer cust = null;
				int namelen = 0;
				try {
					custid = (String) allCusts.get(i);
					cust = (Customer) parent.kliendid.get(custid);
					namelen = cust.namelen;
					address = Utils.cleanLitLatEst(cust.getAddress());
					// Only one leading and one trailing dot are stripped from the address shown in
					// the row.
					if (address.startsWith("."))
						address = address.substring(1);
					if (address.endsWith("."))
						address = address.substring(0, address.length() - 1);
					if (cust.getAddress().length() > 10) {
						if (nimi.toLowerCase().contains(address.substring(0, 10).toLowerCase())) {
						}
					}
				} catch (Exception err) {
				}
				boolean goes = true;
				// Entries with no id, or with the id "fake", are never listed.
				if (custid == null || custid.equals("fake"))
					goes = false;
				else {
					// Positions 0 ("choose") and 1 ("all") do not filter. A later position also
					// stores that agent's id in parent.selMan, and customers whose main agent is
					// null still pass.
					if (choice != null && choice.getSelectedItemPosition() > 1) {
						parent.selMan = ((Agent) indexPointer
								.elementAt(choice.getSelectedItemPosition())).getId();
						if (cust != null && cust.getMainAgent() != null && !cust.getMainAgent().contains(parent.selMan)) {
							goes = false;
						}
					}
				}
				if (goes) {
					// True when neither the name nor the stored address matches a single term:
					// that is the case when a second term exists, or term1 is not contained in the
					// name after two Utils.remText passes with a space and also not in the
					// address. Example: "tal" against "Tallinna Kauplus" matches the name, so this
					// test fails and the row is added in the final else.
					if (((term1.length() <= 2 && term1.length() != 0)
							|| term2 != null || !Utils.remText(
							Utils.remText(nimi, " "), " ").toLowerCase()
							.contains(term1.toLowerCase()))
							&& (aadr == null || aadr.equals("")
									|| term1.length() == 0
									|| term2 != null
									|| !Utils.remText(
											Utils.remText(aadr, " "), " ")
											.toLowerCase().contains(
													term1.toLowerCase()))) {
						// Two-term match: both terms must occur in the name, or both in the
						// address, in either order. Example: "kau tal" keeps "Tallinna Kauplus".
						if ((term1.length() > 1
								&& term2 != null
								&& nimi.toLowerCase().contains(
										term2.toLowerCase()) && nimi.toLowerCase().contains(
												term1.toLowerCase()))
								|| (aadr != null
										&& !aadr.equals("")
										&& term1.length() != 0
										&& term2 != null
										&& aadr.toLowerCase().contains(
												term2.toLowerCase()) && aadr.toLowerCase().contains(
														term1.toLowerCase()))) {
							curList.add(nimi, null, address, namelen, 0);
							try {
								custIds.add(custid);
							} catch (Exception e) {
							}
						} else if (otsi.getText().length() == 0) {
							curList.add(nimi, null, address, namelen, 0);
							try {
								custIds.add(custid);
							} catch (Exception e) {
							}
							otsi.setBackgroundColor(Color.WHITE);
						}
					} else {
						// Single-term matches carry the customer id into the adapter; two-term
						// matches above pass null, but custIds still gets the id.
						curList
								.add(nimi, custid, address, namelen, 0);
						try {
							custIds.add(custid);
						} catch (Exception e) {
						}
					}
				}
			}
			// Colors the search field from the trimmed, escaped text length: one color when the
			// text is non-empty and nothing matched, white when the text is empty, and fixed
			// colors for lengths 1 to 4 and for longer text when rows remain.
			String asi = Utils.escapeSpace(otsi.getText().toString().trim());
			if (asi.length() != 0 && curList.isEmpty())
				otsi.setBackgroundColor(Color.parseColor("#D16587"));
			else if (asi.length() == 0 && !curList.isEmpty())
				otsi.setBackgroundColor(Color.WHITE);
			else if (asi.length() == 1 && !curList.isEmpty())
				otsi.setBackgroundColor(Color.parseColor("#E5FFA3"));
			else if (asi.length() == 2 && !curList.isEmpty())
				otsi.setBackgroundColor(Color.parseColor("#B3FF71"));
			else if (asi.length() == 3 && !curList.isEmpty())
				otsi.setBackgroundColor(Color.parseColor("#81FF3F"));
			else if (asi.length() == 4 && !curList.isEmpty())
				otsi.setBackgroundColor(Color.parseColor("#31C000"));
			else if (asi.length() > 4 && !curList.isEmpty())
				otsi.setBackgroundColor(Color.parseColor("#099800"));
		}
	}
	
	/**
	 * The Handler is created in a field initializer with no Looper argument, so it runs on the
	 * thread that constructs the dialog; the worker threads only post messages to it.
	 */
	private Handler myViewUpdateHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GUIUPDATEIDENTIFIER:
				curListLV.requestFocus();
				((InputMethodManager) parent
						.getSystemService(Context.INPUT_METHOD_SERVICE))
						.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
				otsi.requestFocus();
				break;
			case REFLIST:
				refList();
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	private Thread thr = null;

	public void refDelay() {
		Runnable rf = new Runnable() {
			public void run() {
				try {
					Thread.sleep(400);
					Message m = new Message();
					m.what = GUIUPDATEIDENTIFIER;
					myViewUpdateHandler.sendMessage(m);
				} catch (InterruptedException ie) {
				}
			}
		};
		thr = new Thread(rf);
		thr.start();
	}

	public SalesModule getParen() {
		return parent;
	}

	public void setParent(SalesModule parent) {
		CustomerSearchDialog.parent = parent;
	}

	public EditText getOtsi() {
		return otsi;
	}

	public void setOtsi(EditText otsi) {
		CustomerSearchDialog.otsi = otsi;
	}

	public ListView getCurListLV() {
		return curListLV;
	}

	public void setCurList(ListView curList) {
		CustomerSearchDialog.curListLV = curList;
	}

	public Thread getThr() {
		return thr;
	}

	public void setThr(Thread thr) {
		this.thr = thr;
	}

	public void onItemClick(AdapterView<?> adapterView, View view, int n, long id) {
		if(adapterView == curListLV) {
			// With the routing checkbox off, a click picks one customer. The search text is stored
			// so the next dialog can restore it, the customer is loaded by id, and the dialog
			// closes.
			if (!selCB.isChecked()) {
				thr.interrupt();
				parent.custSearchString = otsi.getText().toString();
				try{
					getParen().custLoadFoundCustomerCode("" + custIds.get(n));
				}catch (Exception e){
					getParen().custLoadFoundCustomerSTR(
							((TextView) view.findViewById(R.id.listiheader)).getText().toString());
				}
				((InputMethodManager) parent.getSystemService(
						Context.INPUT_METHOD_SERVICE)).toggleSoftInput(
								InputMethodManager.SHOW_FORCED, 0);
				if (his != null)
					his.makeSend();
				dismiss();
			} else {
				// With routing on, the click changes the adapter's selection, and the select
				// button stays enabled only while at least one position is selected.
				selBtn.setEnabled(true);
				curList.setSelectedItem(n);
				if (curList.mSelectedPosition != null && curList.mSelectedPosition.size() > 0) {
					selBtn.setEnabled(true);
				} else {
					selBtn.setEnabled(false);
				}
			}
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onClick(View v) {
		// Each selected position indexes custIds. The customer's day is set to today's day, and
		// its id is added to the route; in consoleMode or with restRoute, a "Visit" event with the
		// current UTC time is also sent. A failure for one customer is printed, and the loop goes
		// on.
		if (v == selBtn) {
			HashMap routeByDate = new HashMap();
			Vector userRoute = new Vector();
			if (curList.mSelectedPosition != null && curList.mSelectedPosition.size() > 0) {
				Iterator itera = curList.mSelectedPosition.iterator();
				while (itera.hasNext()) {
					int i = (Integer) itera.next();
					((Customer) parent.kliendid.get(custIds.elementAt(i))).setDay(
						Utils.getDayFromDate(new Date()));
					userRoute.add(custIds.elementAt(i));
					try {
						if (parent.consoleMode || parent.restRoute) {
							ReportingService serv = parent.getNewServ();
							SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
							format.setTimeZone(TimeZone.getTimeZone("UTC"));
							serv.addNewSingelDayContactEvent("" + custIds.elementAt(i),
								format.format(new Date()),
									"Visit", parent.getAgent());
							parent.setStatus(R.string.datasent);
						}
					} catch (Exception r) { r.printStackTrace(); }
				}
			}
			try {
				// The route is saved under today's date string even when nothing was selected,
				// replacing the file with a map of that single date.
				routeByDate.put(Utils.getDateDDkMMkYYYYStr(
						Calendar.getInstance(), 0), userRoute);
				Utils.saveObject(routeByDate, parent.tempdir + "userRoute.del");
			} catch (Exception k) { k.printStackTrace(); }
			parent.showUnvisitedClients(false, null, false, null);
			dismiss();
		}
		if (v == caBtn) dismiss();
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// Enter in the search field acts only when exactly one row is left; the row is read from
		// the list's first child view.
		if (v == otsi) if (keyCode == KeyEvent.KEYCODE_ENTER)
			if (curListLV.getCount() == 1) {
				thr.interrupt();
				TextView tv;
				try{
					tv = (TextView) curListLV.getChildAt(0);
				} catch (Exception cc) {
					tv = (TextView) ((LinearLayout) curListLV
							.getChildAt(0)).findViewById(R.id.listiheader);
				}
				if (tv != null) {
					getParen().custLoadFoundCustomerSTR(tv.getText().toString());
					((InputMethodManager) parent.getSystemService(
							Context.INPUT_METHOD_SERVICE)).toggleSoftInput(
									InputMethodManager.SHOW_FORCED, 0);
					dismiss();
				}
			}
		// Returns false in every case, so the key event still goes on to the field's default
		// handling.
		return false;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Ticking the checkbox allows several rows to be selected. Unticking it goes back to
		// single choice, disables the select button and rebuilds the list.
		if (isChecked) {
			curListLV.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		} else {
			selBtn.setEnabled(false);
			curListLV.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
			refList();
		}
	}
}
