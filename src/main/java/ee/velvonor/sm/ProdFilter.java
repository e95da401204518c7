/*
 * Builds and runs the product-filter dialog of the sales screen: a multi-choice list of main
 * product groups, an optional list of second-level groups, and spinners for sort order, a filter
 * category, product types and group initials. Each row is a GroupItem whose checked flag holds the
 * selection, not the ListView's position-based choices, so the selection survives list rebuilds
 * and search filtering. Spinner changes copy the checked rows into groupSelected and
 * groupSecondSelected and then ask SalesModule to re-filter, while the OK button copies them and
 * closes the dialog. Clearing sets a one-shot flag that genGroups and genGroupsSecond read while
 * they rebuild the rows.
 */
package ee.velvonor.sm;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.text.Html;
import android.util.SparseBooleanArray;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

public class ProdFilter extends Dialog implements View.OnClickListener, AdapterView.OnItemSelectedListener,
		AdapterView.OnItemLongClickListener {
	private final static long serialVersionUID = 1L;

	private SearchView searchView = null;
	/**
	 * Ids of the main groups that were checked in groupList when genGroups last ran;
	 * genGroupsSecond reads it to narrow the second list in tree mode.
	 */
	HashSet checkedMainIds = new HashSet();
	public String alterID = null;
	private HashSet selectedGroups = new HashSet();
	private HashSet selectedGroupsSecond = new HashSet();
	private SalesModule conc = null;
	/**
	 * When false, getGroups and getGroupsSecond skip reading the lists and return the sets they
	 * last held, for example one stored through setGroups.
	 */
	public boolean showthis = true;
	private CheckBox allProd = null;
	/**
	 * Set true on every sort, filter or type spinner change; other code can read it with
	 * isSpinnerChanged and reset it with setSpinnerChanged.
	 */
	private boolean SpinnerChanged = true;
	/**
	 * Initial-letter spinner; its first entry is blank and onItemSelected ignores position 0.
	 */
	private Spinner selSimGroupsSP = null;
	public SparseBooleanArray mainidx = null;
	public SparseBooleanArray secidx = null;

	private Spinner selSort = null;
	private Spinner selFilter = null;
	private Spinner selType = null;
	private Spinner selType2 = null;
	private Spinner selTypeSimi = null;
	/**
	 * True hides the row of filter and type spinners; set from the removeSecLine preference or the
	 * filter.choice.remove setting.
	 */
	private boolean removeSecondLine = false;

	private Button okBtn = null;
	private ListView groupListLV = null;
	private ListView groupSecondListLV = null;
	public ArrayAdapter<GroupItem> groupList = null;
	public ArrayAdapter<GroupItem> groupSecondList = null;
	/** Every row of groupList, also the ones a search hides from it. */
	Vector groupItems = new Vector();
	/**
	 * Checked main-group rows as of the last setSelects or setHetkelValikud call, including rows
	 * that a search hides.
	 */
	private Vector groupSelected = new Vector();
	/**
	 * Checked second-list rows as of the last setSelects or setHetkelValikud call.
	 */
	private Vector groupSecondSelected = new Vector();
	/**
	 * True after a long click has narrowed the second list to subgroups of the checked main
	 * groups; a sort change sets it back to false.
	 */
	public boolean secListFiltered = false;

	/**
	 * In fast mode a single tap on a group row applies the selection and closes the dialog, and
	 * clear applies the emptied selection at once.
	 */
	private boolean fast = false;
	public Button clrBtn = null;
	/**
	 * One-shot flag set by clear: the next genGroups or genGroupsSecond builds every row unchecked
	 * and then sets it back to false.
	 */
	boolean clear = false;

	/**
	 * Builds the whole layout in one pass: search box, main list, a button row with OK, Clear,
	 * sort and letter spinners, the filter and type spinner row, then the second list. The
	 * deprecation warning covers Html.fromHtml and the Display width and height calls.
	 */
	@SuppressWarnings("deprecation")
	public ProdFilter(SalesModule conc) {
		super(conc);
		this.conc = conc;

		selSort = new Spinner(conc, Spinner.MODE_DIALOG);
		selFilter = new Spinner(conc, Spinner.MODE_DIALOG);
		selType = new Spinner(conc, Spinner.MODE_DIALOG);
		selType2 = new Spinner(conc, Spinner.MODE_DIALOG);
		selTypeSimi = new Spinner(conc, Spinner.MODE_DIALOG);
		allProd = new CheckBox(conc);
		allProd.setText(conc.getStringR(R.string.showall));

		final LinearLayout mPanel = new LinearLayout(conc);
		setContentView(mPanel);
		mPanel.setFocusable(true);
		mPanel.setFocusableInTouchMode(true);
		setContentView(mPanel);
		// On show, focus goes to the panel rather than the search box, so the soft keyboard stays
		// closed, together with the SOFT_INPUT_STATE_ALWAYS_HIDDEN mode set further down.
		this.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialog) {
				mPanel.requestFocus();
				searchView.clearFocus();

			}
		});

		// Either the preference or the setting is enough to hide the spinner row; the setting is
		// only consulted when the preference is false.
		removeSecondLine = conc.sharedPrefs.getBoolean("removeSecLine", false);

		if (!removeSecondLine) {
			removeSecondLine = Utils.getSettingStatus("filter.choice.remove",
					conc);
		}

		// The stored proportion is compared with the lowercased text of three string resources,
		// giving propStatus 1, 2 or 3; a missing or unmatched value leaves 0, which later means
		// equal heights.
		String proportsioon = conc.sharedPrefs.getString("grListProportion",
				null);
		int propStatus = 0;

		if (proportsioon != null
				&& proportsioon.equals(conc
						.getStringR(R.string.grListProportion1).toLowerCase()
								+ "")) {
			propStatus = 1;
		}
		if (proportsioon != null
				&& proportsioon.equals(conc
						.getStringR(R.string.grListProportion2).toLowerCase()
								+ "")) {
			propStatus = 2;
		}
		if (proportsioon != null
				&& proportsioon.equals(conc
						.getStringR(R.string.grListProportion3).toLowerCase()
								+ "")) {
			propStatus = 3;
		}

		mPanel.setOrientation(LinearLayout.VERTICAL);

		if (conc.isTablet) {
			// Tablets get the title wrapped in three nested big tags to enlarge it.
			setTitle(Html.fromHtml("<big><big><big>"
					+ conc.getStringR(R.string.prodfilter)
					+ "</big></big></big>"));
		} else {
			setTitle(conc.getStringR(R.string.prodfilter));
		}
		selSimGroupsSP = new Spinner(conc, Spinner.MODE_DIALOG);
		groupListLV = new ListView(conc);
		groupListLV.setBackgroundColor(Color.WHITE);
		groupSecondListLV = new ListView(conc);
		groupSecondListLV.setBackgroundColor(Color.WHITE);

		groupList = new MyAdapterProdGroup(conc,
				android.R.layout.select_dialog_multichoice, conc.btnFS(14));
		groupSecondList = new MyAdapterProdGroup(conc,
				android.R.layout.select_dialog_multichoice, conc.btnFS(14));
		groupListLV.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		groupSecondListLV.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		// Tablet: the second list gets the full display width and a third of the display height.
		if (conc.isTablet) {
			groupSecondListLV.setLayoutParams(
					new ViewGroup.LayoutParams(conc.getWindowManager().getDefaultDisplay().getWidth(),
							conc.getWindowManager().getDefaultDisplay().getHeight() / 3));
		}
		else {
			// Phone: the height is display height / devide + 50 pixels, because the division binds
			// first. On a 1280-pixel display that is 1280 / 4 + 50 = 370, or 1280 / 3 + 50 = 476
			// when the spinner row is hidden.
			int devide = 4;
			if (conc.isSmall) {
				devide = 5;
			}
			if (removeSecondLine) {
				devide = 3;
				if (conc.isSmall) {
					devide = 4;
				}
			}
			groupSecondListLV.setLayoutParams(new ViewGroup.LayoutParams(conc.getWindowManager().getDefaultDisplay().getWidth(),
					conc.getWindowManager().getDefaultDisplay().getHeight() / devide+50));
		}
		
		TableLayout s1Panel = new TableLayout(conc);
		TableRow buttonRow = new TableRow(conc);
		s1Panel.setStretchAllColumns(true);
		s1Panel.addView(buttonRow);
		LinearLayout s2Panel = new LinearLayout(conc);
		okBtn = new Button(conc);
		okBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
		okBtn.setText("OK");
		okBtn.setOnClickListener(this);
		okBtn.setWidth(conc.scale(90));
		buttonRow.addView(okBtn);
		clrBtn = new Button(conc);
		clrBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
		clrBtn.setText(conc.getStringR(R.string.clear));
		clrBtn.setOnClickListener(this);

		// Filter spinner: position 0 is a label, then entries are appended only when SalesModule
		// reports matching products or settings, so the position of any one entry changes with the
		// data.
		MyAdapterSpinner spinnerArrayAdapter = new MyAdapterSpinner(
				conc, android.R.layout.simple_spinner_item, conc.btnFS(18));
		spinnerArrayAdapter.add(conc.getStringR(R.string.filter));
		spinnerArrayAdapter.setBigger(true);
		spinnerArrayAdapter.add(">0");
		spinnerArrayAdapter.add("<=0");
		// The marked entry is left out only when the account email contains the given marker text.
		if (conc.getEmail() == null
				|| conc.getEmail().indexOf("baltaburadd") == -1) {
			spinnerArrayAdapter.add(conc.getStringR(R.string.marked));
		}
		spinnerArrayAdapter.add(conc.getStringR(R.string.action) + ".");
		// The photo entry appears when an image directory is configured or either web photo
		// property is true.
		if (conc.getProperties().getProperty("imagedir") != null
				|| "true"
						.equals(conc.mjProps.getProperty("webimages")) || "true"
								.equals(conc.mjProps.getProperty("web.photosync"))) {
			spinnerArrayAdapter
			.add(Utils.firstToUpperCase(conc.getStringR(R.string.foto)));
		}
		if (conc.hasProdsOUT) {
			spinnerArrayAdapter.add("OUT");
		}
		if (conc.hasProdsNEW || conc.hasProdsLineInfo || conc.addNewBtnStart) {
			spinnerArrayAdapter.add("NEW");
		}
		if (conc.hasProdsDISC) {
			spinnerArrayAdapter.add(conc.getStringR(R.string.discount));
		}
		if (conc.hasProdsDISCQ) {
			spinnerArrayAdapter.add("Q " + conc.getStringR(R.string.discount));
		}
		if (conc.hasProdsTOP) {
			spinnerArrayAdapter.add("TOP");
		}
		if (conc.hasProdsExtra) {
			spinnerArrayAdapter.add("EXTRA");
		}
		if (conc.hasProdsChrist) {
			spinnerArrayAdapter.add("SANTA");
		}
		if (conc.isFixedAssort || conc.SUPERVISOR_MODE) {
			spinnerArrayAdapter.add("!!!");
		}
		if (conc.hasProdsGiftPack) {
			spinnerArrayAdapter.add("GPack");
		}
		if (conc.hasProdsSmall) {
			String n = "SMALL";
			if (Utils.getSettingStatus("horeca.virtualgroup", conc)) {
				n = "HORECA";
			}
			spinnerArrayAdapter.add(n);
		}
		if (conc.hasProdsLineInfo) {
			spinnerArrayAdapter.add("EXTRAINFO");
		}
		if (conc.isFixedAssort) {
			spinnerArrayAdapter.add("OOSPRODS");
		}
		if (conc.maxdiscounts != null) {
			spinnerArrayAdapter.add("AP%");
		}
		if (conc.hasProdsINFO) {
			spinnerArrayAdapter.add(conc.getStringR(R.string.info));

		}
		// REPRICEPRODS depends on a reprgroups.txt file existing in the input directory at the
		// moment the dialog is built.
		if ((new File(conc.dirIn + "reprgroups.txt")).exists()) {
			spinnerArrayAdapter.add("REPRICEPRODS");
		}
		selFilter.setAdapter(spinnerArrayAdapter);

		// Each type spinner gets a leading label entry and then the types sorted
		// case-insensitively; Collections.sort orders the list returned by getProdTypes in place.
		// The adapter is set only when there are types, and the simi and type2 blocks below work
		// the same way.
		if (conc.getProdTypes() != null && conc.getProdTypes().size() > 0) {
			MyAdapterSpinner typArrayAdapter = new MyAdapterSpinner(
					conc, android.R.layout.simple_spinner_item,
					conc.btnFS(18));
			selType.setAdapter(typArrayAdapter);
			typArrayAdapter.setBigger(true);
			typArrayAdapter.add("type");
			ArrayList<String> itemList = conc.getProdTypes();
			Collections.sort(itemList, new Comparator<String>() {
				@Override
				public int compare(String item, String t1) {
					return item.compareToIgnoreCase(t1);
				}
			});

			for (int i = 0; i < itemList.size(); i++) {
				typArrayAdapter.add(itemList.get(i));
			}
		}

		if (conc.getProdTypesSimi() != null
				&& conc.getProdTypesSimi().size() > 0) {
			MyAdapterSpinner typArrayAdapter = new MyAdapterSpinner(
					conc, android.R.layout.simple_spinner_item,
					conc.btnFS(18));
			selTypeSimi.setAdapter(typArrayAdapter);
			typArrayAdapter.setBigger(true);
			typArrayAdapter.add("simi");
			ArrayList<String> itemList = conc.getProdTypesSimi();
			Collections.sort(itemList, new Comparator<String>() {
				@Override
				public int compare(String item, String t1) {
					return item.compareToIgnoreCase(t1);
				}
			});

			for (int i = 0; i < itemList.size(); i++) {
				typArrayAdapter.add(itemList.get(i));
			}
		}

		if (conc.getProdTypes2() != null && conc.getProdTypes2().size() > 0) {
			MyAdapterSpinner typArrayAdapter = new MyAdapterSpinner(
					conc, android.R.layout.simple_spinner_item,
					conc.btnFS(18));
			selType2.setAdapter(typArrayAdapter);
			typArrayAdapter.setBigger(true);
			typArrayAdapter.add("type2");
			ArrayList<String> itemList = conc.getProdTypes2();
			Collections.sort(itemList, new Comparator<String>() {
				@Override
				public int compare(String item, String t1) {
					return item.compareToIgnoreCase(t1);
				}
			});

			for (int i = 0; i < itemList.size(); i++) {
				typArrayAdapter.add(itemList.get(i));
			}
		}

		// Sort spinner: position 0 is the sort-order label, position 1 the all entry.
		MyAdapterSpinner selArrayAdapter = new MyAdapterSpinner(
				conc, android.R.layout.simple_spinner_item, conc.btnFS(18));
		selArrayAdapter.add(Utils.firstToUpperCase(conc
				.getStringR(R.string.sortim)));
		selArrayAdapter.add(conc.getStringR(R.string.all));
		selArrayAdapter.setBigger(true);
		selSort.setAdapter(selArrayAdapter);
		buttonRow.addView(clrBtn);
		// The letter spinner starts with a blank entry and the entries 1 and 2; in tree mode group
		// initials are appended below.
		MyAdapterSpinner simArrayAdapter = new MyAdapterSpinner(
				conc, android.R.layout.simple_spinner_item, conc.btnFS(18));
		simArrayAdapter.setBigger(true);
		simArrayAdapter.add("");
		simArrayAdapter.add("1");
		simArrayAdapter.add("2");
		selSimGroupsSP.setAdapter(simArrayAdapter);
		buttonRow.addView(selSort);

		// With a height of 0, each list's height comes from its weight: it gets that share of the
		// panel height left over after the other children.
		int ekraaniLaius = conc.getWindowManager().getDefaultDisplay().getWidth();
		float mainWeight = 0;
		float secondWeight = 0;

		// Two lists split the height only when there is more than one second group and
		// remove.grupp2 is off: propStatus 2 gives 0.8 to the main list, 1 gives 0.8 to the second
		// list, anything else 0.5 each. The outcome is saved as the issecondgr preference.
		if (conc.getProdGroupsSecond().size() > 1 && !Utils.getSettingStatus("remove.grupp2", conc)) {
			if (propStatus == 2) {
				mainWeight = 0.8f;
				secondWeight = 0.2f;
			}
			else if (propStatus == 1) {
				mainWeight = 0.2f;
				secondWeight = 0.8f;
			}
			else { // mõlemad yhepalju
				mainWeight = 0.5f;
				secondWeight = 0.5f;
			}

			groupListLV.setLayoutParams(new LinearLayout.LayoutParams(ekraaniLaius, 0, mainWeight));
			groupSecondListLV.setLayoutParams(new LinearLayout.LayoutParams(ekraaniLaius, 0, secondWeight));

			SharedPreferences.Editor editor = conc.sharedPrefs.edit();
			editor.putBoolean("issecondgr", true);
			editor.commit();
		}
		else {
			// Otherwise the main list takes all the leftover height and the second list only wraps
			// its content.
			groupListLV.setLayoutParams(new LinearLayout.LayoutParams(ekraaniLaius, 0, 1));
			groupSecondListLV
			.setLayoutParams(new LinearLayout.LayoutParams(ekraaniLaius, LinearLayout.LayoutParams.WRAP_CONTENT));

			SharedPreferences.Editor editor = conc.sharedPrefs.edit();
			editor.putBoolean("issecondgr", false);
			editor.commit();

		}

		groupListLV.requestLayout();
		groupSecondListLV.requestLayout();

		// In tree mode the distinct first letters of group names are gathered in a Hashtable used
		// as a set; the letter spinner is added only when there are more than 30 of them, and
		// Hashtable iteration leaves the letter order unspecified.
		if (conc.isTreeGroup()) {
			Hashtable tree = new Hashtable();
			ProdGroups pg = conc.getProdGroups();
			Enumeration enumer = pg.getSortedKeys();
			while (enumer.hasMoreElements()) {
				String id = (String) enumer.nextElement();
				String name = (String) pg.get(id);
				String firstLetter = name.substring(0, 1);
				tree.put(firstLetter, firstLetter);
			}
			if (tree.size() > 30) {
				Iterator codes = tree.values().iterator();
				while (codes.hasNext()) {
					simArrayAdapter.add((String) codes.next());
				}
				selSimGroupsSP.setOnItemSelectedListener(this);
				buttonRow.addView(selSimGroupsSP);
			}
		}

		groupListLV.setCacheColorHint(Color.parseColor("#00000000"));
		groupSecondListLV.setCacheColorHint(Color.parseColor("#00000000"));
		// A tap copies the ListView's new checked state into the row's GroupItem, because ListView
		// choices are kept by position and positions shift when the list is filtered or rebuilt.
		// In fast mode the tap instead applies the current flags through setSelects and closes the
		// dialog.
		groupSecondListLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				if (fast) {
					setSelects(false);
					cancel();
				}
				else {

					boolean isChecked = groupSecondListLV.isItemChecked(arg2);
					GroupItem item = (GroupItem) groupSecondListLV.getItemAtPosition(arg2);
					if (item != null) {
						item.checked = isChecked;
					}
					groupSecondList.notifyDataSetChanged();
				}
			}
		});

		// Same tap handling for the main list.
		groupListLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				if (fast) {
					setSelects(false);
					cancel();
				}
				else {
					boolean isChecked = groupListLV.isItemChecked(arg2);
					GroupItem item = (GroupItem) groupListLV.getItemAtPosition(arg2);
					if (item != null) {
						item.checked = isChecked;
					}
					groupList.notifyDataSetChanged();
				}
			}
		});

		// The search box is always created because onShow and clear use it, but it is added to the
		// panel only when there are more than 30 main groups.
		searchView = new SearchView(conc);
		searchView.setQueryHint(" ");
		searchView.setBackgroundColor(Color.LTGRAY);
		searchView.setIconifiedByDefault(true);
		searchView.setIconified(false);
		searchView.clearFocus();
		if (conc.getProdGroups() != null && conc.getProdGroups().size() > 30) {
			mPanel.addView(searchView);
		}

		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			public boolean onQueryTextSubmit(String query) {
				// DO NOTHING
				return false;
			}

			// Each keystroke filters groupList by the typed text and an empty query lifts the
			// filter; rows the filter hides drop out of the adapter's getCount and getItem until
			// it is lifted.
			public boolean onQueryTextChange(String newText) {
				if (newText == null || newText.length() == 0) {
					groupList.getFilter().filter(null);
				}
				else {
					groupList.getFilter().filter(newText);
				}

				return true;
			}
		});

		// Rows are generated before the adapter is attached, and the empty filter makes every row
		// visible.
		genGroups(conc.getProdGroups());
		groupListLV.setAdapter(groupList);
		groupListLV.setTextFilterEnabled(true);
		groupList.getFilter().filter("");
		groupList.notifyDataSetChanged();
		groupListLV.invalidateViews();
		mPanel.addView(groupListLV);
		mPanel.addView(s1Panel);

		s2Panel.addView(selFilter);
		// Type spinners join the second row only when they have entries; type2 can also be turned
		// off with the prodfilter.notype2 setting.
		if (conc.getProdTypes() != null && conc.getProdTypes().size() > 0) {
			s2Panel.addView(selType);
		}
		if (conc.getProdTypes2() != null && conc.getProdTypes2().size() > 0 && !Utils.getSettingStatus("prodfilter.notype2", conc)) {
			s2Panel.addView(selType2);
		}
		if (conc.getProdTypesSimi() != null
				&& conc.getProdTypesSimi().size() > 0) {
			s2Panel.addView(selTypeSimi);
		}

		if (!removeSecondLine) {
			mPanel.addView(s2Panel);
		}
		// With second groups present, a long click on a main row narrows the second list; the
		// second list itself is added unless the remove.grupp2 property is true.
		if (conc.getProdGroupsSecond().size() > 0) {
			groupListLV.setOnItemLongClickListener(this);

			if (!"true".equals(conc.mjProps.getProperty("remove.grupp2"))) {
				genGroupsSecond(conc.getProdGroupsSecond());
				groupSecondListLV.setAdapter(groupSecondList);
				mPanel.addView(groupSecondListLV);
			}
		}

		selSort.setOnItemSelectedListener(this);
		selFilter.setOnItemSelectedListener(this);
		selType.setOnItemSelectedListener(this);
		selType2.setOnItemSelectedListener(this);
		selTypeSimi.setOnItemSelectedListener(this);
	}

	/**
	 * Returns the filter spinner to its label, except in fast mode, where the current filter is
	 * kept.
	 */
	private void deselFilter() {
		if (!fast) {
			getSelFilter().setSelection(0);
		}
	}
	/**
	 * Returns the type spinner to its label when the selected customer has no product type and
	 * leaveType is off, or whenever reset is true; any exception is ignored.
	 */
	private void deselType(boolean reset) {
		try {
			if (conc.getSelectedCustomer().productType == null && !conc.sharedPrefs.getBoolean("leaveType", false)) {
				getSelType().setSelection(0);
			}
			if (reset) {
				getSelType().setSelection(0);
			}
		} catch (Exception s) {

		}
	}
	/**
	 * Returns the spinner to its label entry; any exception is ignored, as in deselTypeSimi.
	 */
	private void deselType2() {
		try {
			getSelType2().setSelection(0);
		} catch (Exception s) {

		}
	}
	private void deselTypeSimi() {
		try {
			getSelTypeSimi().setSelection(0);
		} catch (Exception s) {

		}
	}

	/**
	 * Unchecks everything, then checks every main group whose name starts with the chosen initial,
	 * scrolling to each match in turn, so the list ends at the last match.
	 */
	protected void selGroups(int selectedIndex) {
		int i = 0;
		ProdGroups pg = conc.getProdGroups();
		
		deselectAll(true);//eslmiselt pane abdukaks maha
		
		Enumeration enumer = pg.getSortedKeys();
		while (enumer.hasMoreElements()) {
			String id = (String) enumer.nextElement();
			String name = (String) pg.get(id);
			try {
				// Spinner position p arrives here as p - 1, so position p checks every group whose
				// name starts with the text of the spinner entry at p. Position 2 checks names starting with
				// "2". Rows are addressed by their index in sorted-key order, so this relies on
				// groupList holding the groups in that order.
				if (name != null && name.length() > 0 && name.substring(0, 1).equals(String.valueOf(selSimGroupsSP.getItemAtPosition(selectedIndex + 1)))) {
					groupListLV.setSelection(i);
					GroupItem item = groupList.getItem(i);
					if (item != null) {
						item.checked = true;
					}

				}
			} catch (Exception s) {
				s.printStackTrace();
			}
			i++;
		}
		groupList.notifyDataSetChanged();
	}

	/**
	 * Rebuilds the main list from pg while keeping checked state by id: it collects the ids of
	 * checked rows the adapter currently exposes into checkedMainIds, then creates fresh rows
	 * labelled name {count}, for example Drinks {12}, checked when their id was collected and the
	 * clear flag is not set.
	 */
	public void genGroups(ProdGroups pg) {
		checkedMainIds = new HashSet();
		for (int i = 0; i < groupList.getCount(); i++) {
			try {
				GroupItem item = groupList.getItem(i);
				if (item != null) {
					if (item.checked) {
						checkedMainIds.add(item.id);
					}
				}
			} catch (Exception s) {
				s.printStackTrace();
			}
		}

		// The adapter and groupItems are emptied and refilled together, so groupItems holds the
		// same GroupItem objects as the rows generated here.
		groupList.clear();
		groupItems.clear();
		Enumeration enumer = pg.getSortedKeys();
		while (enumer.hasMoreElements()) {
			String id = (String) enumer.nextElement();
			String name = (String) pg.get(id);
			Integer count = pg.getProdCount(id);

			GroupItem item = new GroupItem(id,
					name + " {" + count + "}");
			item.checked = checkedMainIds.contains(id);
			if (clear) {
				item.checked = false;
			}
			groupList.add(item);
			groupItems.addElement(item);
		}
		// Resetting the flag here limits a clear request to one rebuild; genGroupsSecond consumes
		// it the same way.
		clear = false;
		groupList.getFilter().filter("");

		groupList.notifyDataSetChanged();
	}

	/**
	 * Rebuilds the second list like genGroups does, then refTreeSecond replaces the rows with
	 * fresh ones from the sorted second groups, and in tree mode, when main groups were checked,
	 * genTreeSecond narrows them to those groups' subgroups.
	 */
	public void genGroupsSecond(ProdGroups pg) {
		HashSet checkedIds = new HashSet();
		for (int i = 0; i < groupSecondList.getCount(); i++) {
			try {
				GroupItem item = groupSecondList.getItem(i);
				if (item != null) {
					if (item.checked) {
						checkedIds.add(item.id);
					}
				}
			} catch (Exception s) {
				s.printStackTrace();
			}
		}

		groupSecondList.clear();
		Enumeration enumer = pg.getSortedKeys();
		while (enumer.hasMoreElements()) {
			String id = (String) enumer.nextElement();
			String name = (String) pg.get(id);
			Integer count = pg.getProdCount(id);

			GroupItem item = new GroupItem(id,
					name + " {" + count + "}");
			item.checked = checkedIds.contains(id);
			if (clear) {
				item.checked = false;
			}
			groupSecondList.add(item);
		}
		clear = false;

		groupSecondList.notifyDataSetChanged();
		refTreeSecond();
		if (conc.isTreeGroup() && checkedMainIds.size() > 0) {
			genTreeSecond(checkedMainIds);
		}
	}

	/**
	 * Snapshots the checked rows of both lists into groupSelected and groupSecondSelected without
	 * notifying the product list; the sort spinner calls it before asking SalesModule to
	 * re-filter.
	 */
	public void setHetkelValikud() {
		if (groupListLV != null) {
			groupSelected.clear();
			try {
				for (int i = 0; i < groupList.getCount(); i++) {
					GroupItem item = groupList.getItem(i);
					if (item != null) {
						if (item.checked) {
							groupSelected.addElement(item);
						}
					}
				}
				// Adds the checked rows that a search currently hides from groupList.
				selectHiddenChecked(false);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (groupSecondListLV != null) {
			groupSecondSelected.clear();
			try {
				for (int i = 0; i < groupSecondList.getCount(); i++) {
					GroupItem item = groupSecondList.getItem(i);
					if (item != null) {
						if (item.checked) {
							groupSecondSelected.addElement(item);
						}
					}
				}
			} catch (Exception s) {
				s.printStackTrace();
			}
		}
	}

	/**
	 * Adds to groupSelected the checked groups that a search hides from groupList; with
	 * changebtnColor each is also passed to the product list, as setSelects does.
	 */
	private void selectHiddenChecked(boolean changebtnColor) {
		// contains compares GroupItem references, since GroupItem does not override equals, so a
		// row already taken from groupList is not added a second time.
		for (int i = 0; i < groupItems.size(); i++) {
			GroupItem item = (GroupItem) groupItems.elementAt(i);
			if (item.checked && !groupSelected.contains(item)) {
				groupSelected.addElement(item);
				if (changebtnColor) {
					conc.prodList.changeColorAndScroll(item.id);
				}
			}
		}
	}

	/** Adds to selectedGroups the ids of the checked groups that a search hides from groupList. */
	private void addHiddenCheckedIds() {
		// The ids go into a HashSet, so ids already added from the visible rows are not
		// duplicated.
		for (int i = 0; i < groupItems.size(); i++) {
			if (((GroupItem) groupItems.elementAt(i)).checked) {
				selectedGroups.add(((GroupItem) groupItems.elementAt(i)).id);
			}
		}
	}

	/**
	 * Works like setHetkelValikud, but with changebtnColor each checked main id is also passed to
	 * changeColorAndScroll and each checked second id to changeColorAndScroll2 on the product
	 * list.
	 */
	public void setSelects(boolean changebtnColor) {
		if (groupListLV != null) {
			groupSelected.clear();
			for (int i = 0; i < groupList.getCount(); i++) {
				try {
					GroupItem item = groupList.getItem(i);
					if (item != null) {
						if (item.checked) {
							groupSelected.addElement(item);
							if (changebtnColor) {
								conc.prodList.changeColorAndScroll(item.id);
							}
						}
					}
				} catch (Exception ss) {
					ss.printStackTrace();
				}
			}
			selectHiddenChecked(changebtnColor);
		}
		if (groupSecondListLV != null) {
			groupSecondSelected.clear();
			HashSet secondIds = new HashSet();
			for (int i = 0; i < groupSecondList.getCount(); i++) {
				try {
					GroupItem item = groupSecondList.getItem(i);
					if (item != null) {
						if (item.checked) {
							groupSecondSelected.addElement(item);
							secondIds.add(item.id);
							if (changebtnColor) {
								conc.prodList.changeColorAndScroll2(item.id);
							}
						}
					}
				} catch (Exception s) {
					s.printStackTrace();
				}
			}
		}
	}

	/**
	 * Replaces the second list with subgroups of the given main groups: a second group matches
	 * when the first i characters of its id equal the main id. With i = 2, main id 12 picks second
	 * ids 1201 and 12 but not 1301. Rows come out grouped by main id in HashSet iteration order,
	 * all unchecked.
	 */
	public void genTreeSecond(HashSet mainIds) {
		groupSecondList.clear();
		int i = 1;
		// The groupint property wins; otherwise the groupint preference is used when above 1, else
		// 1. A property that is not a number makes Integer.parseInt throw.
		if (conc.getProperties().getProperty("groupint") != null) {
			i = Integer.parseInt(conc.getProperties().getProperty("groupint"));
		}
		else {
			if (conc.sharedPrefs.getLong("groupint", 1) > 1) {
				i = (int) conc.sharedPrefs.getLong("groupint", 1);
			}
		}

		Iterator enu = mainIds.iterator();
		while (enu.hasNext()) {
			String mainID = (String) enu.next();
			ProdGroups pg = conc.getSortedMainSecond();
			if (pg == null) {
				pg = conc.getProdGroupsSecond();
			}
			Enumeration enumer = pg.getSortedKeys();
			while (enumer.hasMoreElements()) {
				String id = (String) enumer.nextElement();
				String name = (String) pg.get(id);
				Integer count = pg.getProdCount(id);
				// Ids shorter than the prefix length cannot match and are skipped.
				if (id.length() >= i) {
					String id2 = id.substring(0, i);
					if (id2.equals(mainID)) {
						groupSecondList.add(new GroupItem(id,
								name + " {" + count + "}"));
					}
				}
			}
		}
		groupSecondList.notifyDataSetChanged();
	}

	/**
	 * Restores the full second list: clears the ListView's choices and fills new rows from
	 * getSortedMainSecond, or from getProdGroupsSecond when that is null.
	 */
	public void refTreeSecond() {
		groupSecondListLV.clearChoices();
		groupSecondList.clear();
		ProdGroups pg = conc.getSortedMainSecond();
		if (pg == null) {
			pg = conc.getProdGroupsSecond();
		}
		Enumeration enumer = pg.getSortedKeys();
		while (enumer.hasMoreElements()) {
			String id = (String) enumer.nextElement();
			String name = (String) pg.get(id);
			Integer count = pg.getProdCount(id);
			groupSecondList.add(new GroupItem(id,
					name + " {" + count + "}"));
		}
		groupSecondList.notifyDataSetChanged();
	}

	public CheckBox getAllProd() {
		return allProd;
	}

	public Spinner selSort() {
		return selSort;
	}

	public Spinner selFilter() {
		return selFilter;
	}

	/**
	 * Does nothing unless reset is true. Unchecks every visible row of both lists, then
	 * regenerates both from the sorted groups, falling back to the unsorted ones; since genGroups
	 * keeps state only from checked rows and none are left, the rows come back unchecked.
	 */
	public void deselectAll(boolean reset) {
		if (reset) {
			groupListLV.clearChoices();
			GroupItem item = null;
			for (int i = 0; i < groupList.getCount(); i++) {
				item = groupList.getItem(i);
				if (item != null) {
					item.checked = false;
				}
			}
			if (conc.getSortedMain() != null) {
				genGroups(conc.getSortedMain());
			}
			else {
				genGroups(conc.getProdGroups());
			}
			groupList.notifyDataSetChanged();

			if (conc.getProdGroupsSecond().size() > 0) {
				groupSecondListLV.clearChoices();
				for (int i = 0; i < groupSecondList.getCount(); i++) {
					item = groupSecondList.getItem(i);
					if (item != null) {
						item.checked = false;
					}
				}
				if (conc.getSortedMainSecond() != null) {
					genGroupsSecond(conc.getSortedMainSecond());
				}
				else {
					genGroupsSecond(conc.getProdGroupsSecond());
				}
				groupSecondList.notifyDataSetChanged();
			}
			groupListLV.invalidateViews();
			groupSecondListLV.invalidateViews();
		}
	}

	/**
	 * Clears only the ListView's position-based choices; the GroupItem flags keep their values.
	 */
	public void deselectSecondAll() {
		if (conc.getProdGroupsSecond().size() > 0) {
			groupSecondListLV.clearChoices();
		}
	}

	/**
	 * Only returns the letter spinner to its blank first entry, which onItemSelected ignores; no
	 * row's checked flag changes.
	 */
	public void selectAll() {
		if (selSimGroupsSP.getCount() > 0) {
			selSimGroupsSP.setSelection(0);
		}
	}

	public void setGroups(HashSet vec) {
		selectedGroups = vec;
	}

	/**
	 * Returns the ids of all checked main groups, whether visible or hidden by a search, and also
	 * checks the row at position asi and adds its id; an out-of-range position is caught and only
	 * printed. When showthis is false the stored set comes back unchanged.
	 */
	public HashSet getGroups(int asi) {
		if (showthis) {
			selectedGroups = new HashSet();
			for (int i = 0; i < groupList.getCount(); i++) {
				try {
					GroupItem item = groupList.getItem(i);
					if (item != null) {
						if (item.checked) {
							selectedGroups.add(item.id);
						}
					}
				} catch (Exception ss) {
					ss.printStackTrace();
				}
			}
			addHiddenCheckedIds();
			try {
				GroupItem item = groupList.getItem(asi);
				if (item != null) {
					item.checked = true;
					selectedGroups.add(item.id);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return selectedGroups;
	}

	/**
	 * Same collection as getGroups(int), without checking an extra row.
	 */
	public HashSet getGroups() {
		if (showthis) {
			selectedGroups = new HashSet();
			for (int i = 0; i < groupList.getCount(); i++) {
				try {
					GroupItem item = groupList.getItem(i);
					if (item != null) {
						if (item.checked) {
							selectedGroups.add(item.id);
						}
					}

				} catch (Exception ss) {
					ss.printStackTrace();
				}
			}
			addHiddenCheckedIds();
		}
		return selectedGroups;
	}

	/**
	 * Collects the ids of checked second-list rows into a new set; when showthis is false the
	 * previous set is returned.
	 */
	public HashSet getGroupsSecond() {
		String kood;
		if (showthis) {
			selectedGroupsSecond = new HashSet();
			try {
				for (int i = 0; i < groupSecondList.getCount(); i++) {
					try {
						GroupItem item = groupSecondList.getItem(i);
						if (item != null) {
							if (item.checked) {
								kood = item.id;
								if (!selectedGroupsSecond.contains(kood)) {
									selectedGroupsSecond.add(item.id);
								}
							}
						}

					} catch (Exception ss) {
						ss.printStackTrace();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return selectedGroupsSecond;
	}

	public ListView getGroupList() {
		return groupListLV;
	}

	public ListView getGroupListSecond() {
		return groupSecondListLV;
	}

	public Spinner getSelType2() {
		return selType2;
	}

	public void setSelType2(Spinner selType2) {
		this.selType2 = selType2;
	}

	public Vector getGroupSelected() {
		return groupSelected;
	}

	public void setGroupSelected(Vector groupSelected) {
		this.groupSelected = groupSelected;
	}

	public Vector getGroupSecondSelected() {
		return groupSecondSelected;
	}

	public void setGroupSecondSelected(Vector groupSecondSelected) {
		this.groupSecondSelected = groupSecondSelected;
	}

	public Spinner getSelSort() {
		return selSort;
	}

	public void setSelSort(Spinner selSort) {
		this.selSort = selSort;
	}

	public boolean isSpinnerChanged() {
		return SpinnerChanged;
	}

	public void setSpinnerChanged(boolean SpinnerChanged) {
		this.SpinnerChanged = SpinnerChanged;
	}

	public SalesModule getConc() {
		return conc;
	}

	public void setConc(SalesModule conc) {
		this.conc = conc;
	}

	public SparseBooleanArray getMainidx() {
		return mainidx;
	}

	public void setMainidx(SparseBooleanArray sparseBooleanArray) {
		this.mainidx = sparseBooleanArray;
	}

	public SparseBooleanArray getSecidx() {
		return secidx;
	}

	public void setSecidx(SparseBooleanArray secidx) {
		this.secidx = secidx;
	}

	public Spinner getSelFilter() {
		return selFilter;
	}

	public void setSelFilter(Spinner selFilter) {
		this.selFilter = selFilter;
	}

	public boolean isFast() {
		return fast;
	}

	public void setFast(boolean fast) {
		this.fast = fast;
	}

	public Spinner getSelType() {
		return selType;
	}

	public void setSelType(Spinner selType) {
		this.selType = selType;
	}

	/**
	 * Sets the clear flag before deselectAll so the regenerated rows start unchecked, resets the
	 * filter and type spinners, restores the full second list and empties the search text without
	 * submitting it, which through the query listener lifts the list filter if there was text. In
	 * fast mode the emptied selection is applied and passed to the product list straight away.
	 */
	public void clear(Boolean resetgroups) {
		clear = true;
		deselectAll(resetgroups);
		deselFilter();
		deselType(resetgroups);
		deselType2();
		deselTypeSimi();
		refTreeSecond();

		searchView.setQuery("", false);
		if (fast) {
			setSelects(true);
		}
	}

	/**
	 * OK copies the checked rows and closes the dialog without passing them to the product list;
	 * Clear resets groups, spinners and search.
	 */
	public void onClick(View arg0) {
		if (arg0 == okBtn) {
			setSelects(false);
			cancel();
		}
		if (arg0 == clrBtn) {
			clear(true);
		}
	}

	/**
	 * The sort spinner snapshots the rows through setHetkelValikud and resets secListFiltered; the
	 * filter and type spinners snapshot through setSelects. Both then ask SalesModule to re-filter
	 * for the selected customer.
	 */
	public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		if (arg0.equals(selSort)) {
			setHetkelValikud();
			setSpinnerChanged(true);
			getConc().manageProdFilter(getConc().getSelectedCustomer());
			secListFiltered = false;
		}
		if (arg0.equals(selType) || arg0.equals(selType2) || arg0.equals(selTypeSimi) || arg0.equals(selFilter)) {
			setSelects(false);
			setSpinnerChanged(true);
			getConc().manageProdFilter(getConc().getSelectedCustomer());
		}
		// Position 0 is the blank entry, so only a real letter is passed on, shifted down by one
		// as selGroups expects.
		if (arg0 == selSimGroupsSP && selSimGroupsSP.getSelectedItemPosition() != 0) {
			selGroups(selSimGroupsSP.getSelectedItemPosition() - 1);
		}

		// These branches react to the group lists, which the constructor does not register with
		// this listener.
		if (arg0 == groupListLV && fast) {
			setSelects(false);
			dismiss();
		}
		if (arg0 == groupListLV || arg0 == groupSecondListLV) {
			clrBtn.setText(getConc().getStringR(R.string.clear));
		}
	}

	public void onNothingSelected(AdapterView<?> arg0) {
	}

	/**
	 * One list row: id is the group key, text the label name {count} that toString returns, and
	 * checked the selection state, which stays with the row when ListView positions change.
	 */
	class GroupItem {

		public boolean checked;
		public String text;
		public String id;

		public GroupItem(String id, String text) {
			this.id = id;
			this.text = text;
		}

		@Override
		public String toString() {
			return text;
		}
	}

	/**
	 * Registered on the main list: getGroups(arg2) checks the main row at that position and
	 * collects all checked main ids, then genTreeSecond narrows the second list to their
	 * subgroups. Returning false leaves the long press unconsumed.
	 */
	@Override
	public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		GroupItem item = (GroupItem) groupSecondListLV.getItemAtPosition(arg2);
		if (item != null) {
			item.checked = true;
		}
		groupSecondList.notifyDataSetChanged();
		genTreeSecond(getGroups(arg2));
		secListFiltered = true;
		return false;
	}

	public Spinner getSelTypeSimi() {
		return selTypeSimi;
	}

	public void setSelTypeSimi(Spinner selTypeSimi) {
		this.selTypeSimi = selTypeSimi;
	}
}
