/*
 * Lists the given products in a non-cancelable dialog and requires a comment for each one before
 * the dialog closes. A row counts as answered once its product's second name is non-empty, which
 * refreshList shows as a leading check mark. Every gating check reads that mark from the row text.
 * Selecting or clicking a row opens a text prompt, and its OK stores the text in that product and
 * rebuilds the list. The close button runs saveInfo, which queues one JSON message per product,
 * saves it with a dated memo map and dismisses the dialog.
 */
package ee.velvonor.sm;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.Html;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.TreeMap;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

public class DoubleRoutingDialog extends Dialog implements View.OnClickListener,
		AdapterView.OnItemSelectedListener, View.OnKeyListener, AdapterView.OnItemClickListener {
	private static final long serialVersionUID = 1L;

	/**
	 * Read from drmemohash.obj. It is keyed by a day-month-year string, and each value is the
	 * product list saved that day. It stays null after a failed read until saveInfo creates it.
	 */
	private HashMap memo = null;

	public ImageButton infoBtn = null;

	HashMap choices = null;

	private HashMap outs = null;

	private SalesModule conc = null;

	private boolean inventory = false;

	/**
	 * Set by a click or selection, and used both as the product index for the prompt and as the
	 * row that refreshList selects again.
	 */
	private int lastSelectedIndex = 0;

	private boolean simple = true;

	private LinearLayout mainPanel = null;

	private ArrayList prods = null;

	private ListView listLV = null;

	public Spinner choice = null;

	private ArrayAdapter choi = null;

	private Spinner choice2 = null;

	private ArrayAdapter choi2 = null;

	/**
	 * Runs parallel to choi's entries. Position 0 holds a placeholder for the prompt entry, and
	 * each later position holds the quest key shown at that spinner position.
	 */
	private Vector indexPointer = null;

	private ArrayAdapter list = null;

	private Product prod = null;

	private String comment = null;

	private Customer cust = null;

	private boolean saveMemory = false;

	public SupervisorInfo visorList = null;

	public SupervisorInfo photosDone = null;

	private ArrayList memoryvec = null;

	private SuperVisorEvalLine lineRemoved = null;

	private Button btn = null;

	private Button commbtn = null;

	private boolean showProdsOnly = false;

	private boolean showNONProdsOnly = false;

	/**
	 * prods2 is kept by reference, so answers typed here are written into the caller's Product
	 * objects.
	 */
	public DoubleRoutingDialog(final SalesModule conc, final ArrayList prods2) {
		super(conc);
		// Neither the back key nor an outside touch closes the dialog. In this class only saveInfo
		// dismisses it, and only once every row is answered.
		setCancelable(false);
		setCanceledOnTouchOutside(false);

		setConc(conc);
		listLV = new ListView(conc);
		listLV.setOnKeyListener(this);
		this.prods = prods2;

		setList(new MyAdapter2(conc, android.R.layout.simple_spinner_item));
		listLV.setAdapter(list);

		cust = conc.getSelectedCustomer();

		setTitle(Html.fromHtml("<big>!! " + getConc().getStringR(R.string.warning) + " DOUBLE ROUTING !!</big>"));

		infoBtn = new ImageButton(conc);
		infoBtn.setFadingEdgeLength(5);
		infoBtn.setImageBitmap(Utils.decodeImage(conc.getResources(), R.drawable.btn_info_icon, conc.requiredsize));
		infoBtn.setBackgroundColor(Color.BLACK);

		choice = new Spinner(conc, Spinner.MODE_DIALOG);
		choice.setOnItemSelectedListener(this);
		choi = new MyAdapterSpinner(conc,
				android.R.layout.simple_spinner_item, conc.btnFS(18));
		choice.setAdapter(choi);

		choice2 = new Spinner(conc, Spinner.MODE_DIALOG);
		choice2.setOnItemSelectedListener(this);
		choi2 = new MyAdapterSpinner(conc,
				android.R.layout.simple_spinner_item, conc.btnFS(18));
		choice2.setAdapter(choi2);

		if (visorList == null) {
			visorList = new SupervisorInfo(conc.getAgent(), conc
					.getAgentname());
		}

		listLV.setOnItemSelectedListener(this);
		listLV.setOnItemClickListener(this);

		// Integer division comes before the multiply. On a 1280-pixel-high display a tablet list
		// gets 1280/5*4-35 = 989 pixels and a phone list 1280/3*2-35 = 817.
		if (conc.isTablet) {
			listLV
					.setLayoutParams(new ViewGroup.LayoutParams(conc
							.getWindowManager().getDefaultDisplay().getWidth(),
							(conc.getWindowManager().getDefaultDisplay()
									.getHeight() / 5) * 4 - 35));
		} else {
			listLV
					.setLayoutParams(new ViewGroup.LayoutParams(conc
							.getWindowManager().getDefaultDisplay().getWidth(),
							(conc.getWindowManager().getDefaultDisplay()
									.getHeight() / 3) * 2 - 35));
		}

		listLV.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

		mainPanel = new LinearLayout(conc);
		mainPanel.setOrientation(LinearLayout.VERTICAL);
		setContentView(mainPanel);

		TableLayout btnPanel = new TableLayout(conc);
		TableRow row = new TableRow(conc);
		btnPanel.addView(row);
		btnPanel.setStretchAllColumns(true);
		btnPanel.setOrientation(LinearLayout.HORIZONTAL);
		btnPanel.setGravity(Gravity.CENTER);

		btn = new Button(conc);
		btn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
		btn.setText(conc.getStringR(R.string.close));

		commbtn = new Button(conc);
		commbtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
		commbtn.setText(conc.getStringR(R.string.comment));

		infoBtn.setOnClickListener(this);

		row.addView(btn);

		// The info button is placed only in supervisor mode. onClick ignores its clicks.
		if (conc.SUPERVISOR_MODE) {
			row.addView(infoBtn);
		}

		btn.setOnClickListener(this);
		commbtn.setOnClickListener(this);

		memoryvec = (ArrayList) prods2.clone();
		mainPanel.addView(btnPanel);

		// setChoice, run from refreshList below, may remove the spinner again or add it.
		if (conc.questnames != null && conc.questnames.size() > 0) {
			mainPanel.addView(choice);
			choice.setOnItemSelectedListener(this);
		}

		mainPanel.addView(listLV);

		// The list is filled before the memo map is read.
		refreshList(prods2, conc);
		try {
			memo = (HashMap) Utils.readObject(getConc().getDirIn() + "drmemohash.obj");
		} catch (Exception ea) {
			ea.printStackTrace();
		}

	}

	private void showQuest(final int index) {
		try {
			setProd((Product) prods.get(index));

			showTextDialog(prod);

			lineRemoved = null;
		} catch (Exception ea) {
			ea.printStackTrace();
		}
	}

	/**
	 * If a JSON put throws partway through, the dialog stays open and the messages from earlier
	 * products stay queued.
	 */
	public void saveInfo() throws Exception {
		// index of the first line without an answer, or count when all are answered
		int istemp = listLV.getCount();
    	int count = listLV.getCount();
    	for (int pp = 0; pp < count; pp++) {
    		if (!listLV.getItemAtPosition(pp).toString().startsWith("✔ ")) {
    			istemp = pp;
    			break;
    		}
    	}
    	// Example: rows "✔ A", "B", "✔ C" give 1 < 3, so the warning shows and nothing is saved.
    	if (istemp < count){
    		AlertDialog.Builder builder = new AlertDialog.Builder(conc);
    		builder.setTitle(conc.getStringR(R.string.message));
    		builder.setMessage("!!"+ conc.getStringR(R.string.mustfill).replace('*', '!'))
    		.setCancelable(false)
    		.setPositiveButton(conc.getStringR(R.string.ok), new DialogInterface.OnClickListener() {
    		public void onClick(final DialogInterface dialog, final int id) {
    		}
    		});
    		AlertDialog alert = builder.create();
    		alert.show();
    		conc.alertButtonsToShape(alert  ,22,2);
    		return;
    	}
		
		for (int i = 0; i < prods.size(); i++) {
			Product pr = (Product)prods.get(i);
			// restInfo belongs to the module and is created on first use. The whole vector is
			// rewritten to restinfo.obj after each append, so the file also holds entries queued
			// earlier.
			if (conc.restInfo == null) {
				conc.restInfo = new Vector();
			}

			MyJSON myson = new MyJSON();
			myson.setUrl("https://api.sales-service.example/rest/contract/list/");
			myson.postauth = true;
			
			JSONArray array = new JSONArray();
			JSONObject value = new JSONObject();
			value.put("code", Calendar.getInstance().getTimeInMillis()+"");
			value.put("name", "Double Routing");
			value.put("description", "Double Routing MESSAGE :\n"+conc.getAgentname()+" "+Utils.getYYYYpMMpDDpTimeNiceString().replaceAll("_", ":")+"\n\n"+conc.getString(R.string.answer)+": "+pr.getNameSecond());
			value.put("contractType", "MESSAGE");
			
			// The message runs for one day. Calendar.add rolls a start at 10:00 on a month's last
			// day to 10:00 on the next month's first.
			Calendar cal = Calendar.getInstance();
			value.put("starts", cal.getTimeInMillis());
			cal.add(Calendar.DAY_OF_MONTH, 1);
			value.put("ends", cal.getTimeInMillis());
		
			JSONArray arrayx = new JSONArray();
			JSONObject valuex = new JSONObject();
			System.out.println("cust ID "+pr.getID()+" "+pr.getName());
			// The customer code sent is the product's ID, not the selected customer's.
			valuex.put("code", pr.getID());
			arrayx.put(valuex);
			
			value.put("customers", arrayx);
			array.put(value);
			myson.setJson(Utils.deCode(array.toString()));
			conc.restInfo.add(myson);
			
			try {
				Utils.saveObject(conc.restInfo, conc.tempdir + "restinfo.obj");
			} catch (IOException ea) {
				ea.printStackTrace();
			}
		}
		if (memo == null){
			memo = new HashMap();
		}
		// Today's date is the key, so a second save on the same day replaces the earlier list.
		memo.put(Utils.getDateDDkMMkYYYYStr(new Date(), 0), prods);
		try {
			Utils.saveObject(memo, getConc().getDirIn() + "drmemohash.obj");
		} catch (IOException ea) {
			ea.printStackTrace();
		}
		// The dialog closes before the queued messages are sent, and the module sends them
		// asynchronously.
		dismiss();
		conc.sendRestInfoinAsyncTask();
	}

	public void refreshList(final ArrayList prods, final SalesModule conc) {
		cust = conc.getSelectedCustomer();

		list.clear();
		setChoice();

		for (int i = 0; i < prods.size(); i++) {

			Product prod = (Product) prods.get(i);

			String done = "";
			try {

				// Any non-zero length, even spaces only, marks the row. A getter exception is
				// printed and leaves the row unmarked.
				if (prod.getNameSecond() != null
							&& prod.getNameSecond().length() > 0) {
					done = "✔ ";
				}
			} catch (Exception ea) {
				ea.printStackTrace();
			}
			String nimi = prod.getName();

			String add = "";

			// The info is shown only when it has non-space text, and then it is shown untrimmed.
			// Example: an answered "Milk" with info "BP" gives "✔ BP   Milk".
			if (prod.getBackPaymentInfo() != null
					&& prod.getBackPaymentInfo().trim().length() > 0) {
				add = prod.getBackPaymentInfo() + " ";
			}

			if (nimi != null) {
				list.add(done + add + "  " + nimi);
			}
		}

		listLV.setSelection(listLV.getCount() - 1);

		// The module's entered flag is used once and cleared. With 5 rows and lastSelectedIndex 4,
		// the check 5 < 6 holds and index 7 is selected. With 10 rows, index 4 is selected.
		if (getConc().entered) {
			if (listLV.getCount() < (lastSelectedIndex + 2)) {
				listLV.setSelection(lastSelectedIndex + 3);
			} else {
				listLV.setSelection(lastSelectedIndex);
			}
			getConc().entered = false;
		} else {
			listLV.setSelection(lastSelectedIndex);
		}

		setList(list);
	}

	/**
	 * OK stores the text as the second name even when it is empty, which leaves the row
	 * unanswered. Back changes nothing. show() does not wait, so callers go on before the user
	 * answers.
	 */
	private void showTextDialog(final Product prod) {

		final EditText input = new EditText(conc);

		AlertDialog.Builder builder = new AlertDialog.Builder(conc);
		builder.setTitle(conc.getStringR(R.string.enter) + " "
				+ conc.getStringR(R.string.comment));
		builder.setView(input)
				.setCancelable(false)
				.setPositiveButton(conc.getStringR(R.string.ok),
								new DialogInterface.OnClickListener() {
									public void onClick(
											final DialogInterface dialog,
											final int id) {
										prod.setNameSecond(input.getText()
												.toString());
										refreshList(prods, conc);
									}
								})
				.setNegativeButton(conc.getStringR(R.string.back),
								new DialogInterface.OnClickListener() {
									public void onClick(
											final DialogInterface dialog,
											final int id) {
									}
								});

		AlertDialog alert = builder.create();
		alert.show();
		conc.alertButtonsToShape(alert, 22, 0);

	}

	public HashMap getChoices() {
		return choices;
	}

	public void setChoices(final HashMap choices) {
		this.choices = choices;
	}

	public boolean isInventory() {
		return inventory;
	}

	public void setInventory(final boolean inventory) {
		this.inventory = inventory;
	}

	private void setChoice() {
		indexPointer = new Vector();
		choi.clear();
		int has = 0;
		if (conc.questnames != null) {
		choi.add(conc.getStringR(R.string.choose)+":");
		indexPointer.addElement("xxxx");
		// Only the first key met for each display name is kept.
		HashSet check = new HashSet();
		// Sorting on name plus key orders the entries by name. Display cuts at the bar, so
		// "Fruit|K7" shows "Fruit" while indexPointer gets "K7".
		TreeMap sort = new TreeMap();
		for (Iterator it = conc.questnames.keySet().iterator(); it.hasNext();) {
			String key = "" + it.next();
			String name = conc.questnames.get(key).name;
			if (hasKey(key) && !check.contains(name)) {
				check.add(name);
				sort.put(name + "|" + key, key);
				has++;
			}
		}
		for (Iterator it = sort.keySet().iterator(); it.hasNext();) {
			String name = (String) it.next();
			String key = (String) sort.get(name);
			choi.add(name.substring(0,name.indexOf("|")));
			indexPointer.addElement(key);
		}
		}
		// Android throws when a view that already has a parent is added again, so the add is
		// wrapped to let refreshes repeat.
		if (has == 0) {
			mainPanel.removeView(choice);
		} else {
			try {
			mainPanel.addView(choice);
			} catch (Exception eax){
				
			}
		}
	}

	@SuppressWarnings("unchecked")
	private boolean hasKey(final String key) {
		boolean yes = true;
		for (int i = 0; i < prods.size(); i++) {
			Product pr = (Product) prods.get(i);
			if (key != null &&
					((pr.getID().startsWith(key) && !"true".equals(conc.mjProps.getProperty("webquests")))||(pr.getDiscgroup() != null &&pr.getDiscgroup().equals(key)))) {
				return yes;
			}
		}
		yes = false;
		return yes;
	}

	public ListView getListLV() {
		return listLV;
	}

	public void setListLV(final ListView listLV) {
		this.listLV = listLV;
	}

	public boolean isSaveMemory() {
		return saveMemory;
	}

	public boolean isShowNONProdsOnly() {
		return showNONProdsOnly;
	}

	public void setShowNONProdsOnly(final boolean showNONProdsOnly) {
		this.showNONProdsOnly = showNONProdsOnly;
	}

	public boolean isShowProdsOnly() {
		return showProdsOnly;
	}

	public void setShowProdsOnly(final boolean showProdsOnly) {
		this.showProdsOnly = showProdsOnly;
	}

	public ArrayList getProds() {
		return prods;
	}

	public void setProds(final ArrayList prods) {
		this.prods = prods;
		memoryvec = (ArrayList) prods.clone();
	}

	public SalesModule getConc() {
		return conc;
	}

	public void setConc(final SalesModule conc) {
		this.conc = conc;
	}

	public ArrayAdapter getList() {
		return list;
	}

	public void setList(final ArrayAdapter list) {
		this.list = list;
	}

	public boolean isSimple() {
		return simple;
	}

	public void setSimple(final boolean simple) {
		this.simple = simple;
	}

	public Product getProd() {
		return prod;
	}

	public void setProd(final Product prod) {
		this.prod = prod;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(final String comment) {
		this.comment = comment;
	}

	public Customer getCust() {
		return cust;
	}

	public void setCust(final Customer cust) {
		this.cust = cust;
	}

	public HashMap getOuts() {
		return outs;
	}

	public void setOuts(final HashMap outs) {
		this.outs = outs;
	}

	/**
	 * Only the close button acts. If saveInfo throws, the error is printed and the dialog stays
	 * open.
	 */
	public void onClick(View view) {

		if (view == btn) {
			try {
				saveInfo();
			} catch (Exception ea) {
				ea.printStackTrace();
			}
		}
	}

	public void onItemSelected(AdapterView<?> arg0, View arg1, int i, long arg3) {
		if (arg0 == choice || arg0 == choice2) {
			return;
		}
		lastSelectedIndex = i;

    	// Example: if rows 0 and 1 are answered and row 2 is not, selecting 2 opens the prompt and
    	// selecting 3 shows the warning.
    	int count = listLV.getCount();
    	int istemp = count;
    	for (int pp = 0; pp < count; pp++) {
    		if (!listLV.getItemAtPosition(pp).toString().startsWith("✔ ")) {
    			istemp = pp;
    			break;
    		}
    	}
    	if (istemp < lastSelectedIndex){
    		AlertDialog.Builder builder = new AlertDialog.Builder(conc);
    		builder.setTitle(conc.getStringR(R.string.message));
    		builder.setMessage("!!"+ conc.getStringR(R.string.mustfill).replace('*', '!'))
    		.setCancelable(false)
    		.setPositiveButton(conc.getStringR(R.string.ok), new DialogInterface.OnClickListener() {
    		public void onClick(final DialogInterface dialog, final int id) {
    		}
    		});
    		AlertDialog alert = builder.create();
    		alert.show();
    		conc.alertButtonsToShape(alert  ,22,2);
    		return;
    	}
    	
    	
		// When the selected customer's ID is "fake", no prompt opens and the status line asks for
		// a client.
		if (!conc.getSelectedCustomer().getID().equals("fake")) {
			showQuest(lastSelectedIndex);
			// This refresh runs before any answer is given; the prompt's OK refreshes again.
			refreshList(prods, conc);
		} else {
			conc.setStatus(R.string.selectclient);
		}
	}

	public void onNothingSelected(AdapterView <?> arg0) {
		return;
	}

	private void tshow() {
		show();
	}

	public boolean onKey(View v, int keyCode, KeyEvent event) {
		event.getKeyCode();
		return false;
	}

	/**
	 * Records now as the selected customer's review time and saves that map. It then counts marked
	 * rows and rows holding "!!! ". Unless save is set, counts that are both non-zero and
	 * different, such as 3 and 1, show a warning. Otherwise it runs saveInfo, ignoring its
	 * exceptions, and saves both supervisor maps.
	 */
	private void jama(final boolean save) {
		
		
		getConc().managerReview.put(getConc().getSelectedCustomer().getID(), new Date());
    	try {
    		Utils.saveObject(getConc().managerReview, getConc().getDirIn() + "manrewhash.obj");
    	} catch (IOException ea) {
    		ea.printStackTrace();
    	}
		
    	int count = listLV.getCount();
    	int full = 0;
    	int marked = 0;
    	int nonEmpty = 0;
    	for (int i = 0; i < count; i++) {
    		if (list.getItem(i).toString().startsWith("✔")) {
    			full++;
    		}
    		if (list.getItem(i).toString().contains("!!! ")) {
    			marked++;
    		}
    		if (list.getItem(i).toString().trim().length() > 0) {
    			nonEmpty++;
    		}
    	}
    	if (full != marked && full != 0 && marked != 0 && !save) {
    		AlertDialog.Builder builder = new AlertDialog.Builder(conc);
    		builder.setTitle(conc.getStringR(R.string.message));
    		builder.setMessage("!!"+ conc.getStringR(R.string.mustfill).replace('*', '!'))
    		.setCancelable(false)
    		.setPositiveButton(conc.getStringR(R.string.ok), new DialogInterface.OnClickListener() {
    		public void onClick(final DialogInterface dialog, final int id) {
    		}
    		});
    		AlertDialog alert = builder.create();
    		alert.show();
    		conc.alertButtonsToShape(alert  ,22,2);
    	} else {
    		try {
    			saveInfo();
    		} catch (Exception ea) {
    		}
    		try {
    			Utils.saveObject(conc.superVisorFill, conc.dirIn + "supvisfillhash.obj");
    		} catch (IOException ea) {
    			ea.printStackTrace();
    		}
    		try {
    			Utils.saveObject(conc.superVisorFilledByID, conc.getDirIn() + "supvisfillidhash.obj");
    		} catch (IOException ea) {
    			ea.printStackTrace();
    		}
    	}
	}

	/**
	 * This gate matches the mark without its trailing space.
	 */
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,
			long arg3) {
		lastSelectedIndex = position;

    	int count = listLV.getCount();
    	int istemp = count;
    	for (int pp = 0; pp < count; pp++) {
    		if (!listLV.getItemAtPosition(pp).toString().startsWith("✔")) {
    			istemp = pp;
    			break;
    		}
    	}
    	if (istemp < lastSelectedIndex){
    		AlertDialog.Builder builder = new AlertDialog.Builder(conc);
    		builder.setTitle(conc.getStringR(R.string.message));
    		builder.setMessage("!!"+ conc.getStringR(R.string.mustfill).replace('*', '!'))
    		.setCancelable(false)
    		.setPositiveButton(conc.getStringR(R.string.ok), new DialogInterface.OnClickListener() {
    		public void onClick(final DialogInterface dialog, final int id) {
    		}
    		});
    		AlertDialog alert = builder.create();
    		alert.show();
    		conc.alertButtonsToShape(alert  ,22,2);
    		return;
    	}		
    	
		// On an out-of-range index the exception is ignored and prod keeps its previous value.
		try {
			setProd((Product) prods.get(lastSelectedIndex));
		} catch (Exception eax) {
		}
		// The row view is cast to TextView. A white row text, inventory mode or any listed product
		// kind opens the prompt; otherwise the list is only rebuilt.
		if (((TextView) arg1).getCurrentTextColor() == Color.WHITE
				|| isInventory() || getProd().isYesNoList()
				|| getProd().isNumberList() || getProd().isPriceCheck()
				|| getProd().isPhoto() || getProd().isPhotoFast()
				|| getProd().isShareList() || getProd().isTextInfo()) {
			showQuest(lastSelectedIndex);
			if (getProd().isTextInfo()) {
				refreshList(prods, conc);
			}
		} else {
			refreshList(prods, conc);
		}
	}
	
	public void end() {
		refreshList(prods, conc);
	}
}
