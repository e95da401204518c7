/*
 * Shows one two-series pie dataset in a dialog with two tabs, a data table and a chart. The
 * constructor strips the first six characters from the input, reads six header fields, builds the
 * chart through ChartMultiple and then calls getDataView. getDataView re-tokenizes the same stored
 * string and turns each remaining record into a table row through getRow. Both views are handed to
 * a TabHost built in code through PrExistingViewFactory, with the data tab added first. A button
 * row and onClick swap the same two views inside dataPanel.
 */
package ee.velvonor.sm;

import android.app.Dialog;
import android.graphics.Color;
import android.text.Html;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.StringTokenizer;

public class ChartPie2DataDialog extends Dialog implements View.OnClickListener {

	private SalesModule parent = null;
	
	/**
	 * Holds the input minus its first six characters; getDataView parses it again, so the header
	 * fields read here and the tokens skipped there must stay in step.
	 */
	private String data = null;
	private String xLab = null;
	private String yLab1 = null;
	private String yLab2 = null;
	private String ySer1 = null;
	private String ySer2 = null;
	/**
	 * Set to the title followed by the customer name; the chart itself receives the bare custname
	 * parameter.
	 */
	private String custname = null;
	private String title = null;
	
	TableRow buttonRow = null;
	private LinearLayout mainPanel = null;
	private LinearLayout dataPanel  = null;
	private View chartView = null;
	private View dataTableView = null;
	
	private Button okBtn;
	private Button cancelBtn;

	public ChartPie2DataDialog(SalesModule parent, String data, String custname) {
		super(parent);
		this.parent = parent;
				
		// After the prefix the fields are pipe-separated: title, x label, two series names, two y
		// labels, two deviation limits, then one record per entry. StringTokenizer skips empty
		// fields, so "a||b" gives two tokens and shifts every later field. nextToken throws
		// NoSuchElementException if any of the first six is missing.
		String s = data.substring(6);
		StringTokenizer st = new StringTokenizer(s, "|");
		title = st.nextToken();
		xLab = st.nextToken();
		ySer1 = st.nextToken();
		ySer2 = st.nextToken();
		yLab1 =  st.nextToken();
		yLab2 =  st.nextToken();
		this.data = s;
		this.custname = title+" "+custname;
		// On tablets the title is wrapped in three nested big tags and rendered through
		// Html.fromHtml to enlarge it.
		if (parent.isTablet)
			setTitle(Html.fromHtml("<big><big><big>"+title+"</big></big></big>"));
		else
			setTitle(title);

		mainPanel = new LinearLayout(parent);
		mainPanel.setVerticalScrollBarEnabled(true);
		mainPanel.setHorizontalScrollBarEnabled(true);
		mainPanel.setOrientation(LinearLayout.VERTICAL);
		mainPanel.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		
		dataPanel  = new LinearLayout(parent);
		dataPanel.setOrientation(LinearLayout.VERTICAL);
        
		try{
			// If building the chart throws, cancel() is called, chartView gets an empty placeholder
			// and construction goes on.
			chartView = new ChartMultiple(s, custname, "pie2").getView(parent);
		}catch(Exception e){
			chartView = new TextView(parent);
			cancel();
		}
		
		// Built only after the header fields are parsed, because getDataView reads xLab, ySer1 and
		// ySer2 for the header row.
		dataTableView = getDataView();

		setContentView(mainPanel);
		TabHost tabs = new TabHost(parent, null);
		tabs.setId(34567888);
		mainPanel.addView(tabs);
		
		LinearLayout ll = new LinearLayout(parent);
		ll.setOrientation(LinearLayout.VERTICAL);
		ll.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));

		HorizontalScrollView sb = new HorizontalScrollView(parent);
		sb.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		sb.setFillViewport(true);
		ll.addView(sb);
		
		TabWidget tabWidget = new TabWidget(parent);
		// TabHost.setup looks up children with the ids android.R.id.tabs and
		// android.R.id.tabcontent, so both must sit under tabs before setup is called.
		tabWidget.setId(android.R.id.tabs);
		sb.addView(tabWidget);
		
		tabs.addView(ll);
		
		FrameLayout tabContent = new FrameLayout(parent);
		tabContent.setId(android.R.id.tabcontent);
		tabContent.setPadding(0, 5, 0, 0);
		ll.addView(tabContent);

		// Must come before any addTab call, since it binds the tab widget and content frame that
		// addTab uses.
		tabs.setup();
	    
		TableLayout bPanel = new TableLayout(parent);
		buttonRow = new TableRow(parent);
		bPanel.addView(buttonRow);
		bPanel.setStretchAllColumns(true);
		bPanel.setOrientation(TableLayout.HORIZONTAL);
		bPanel.setGravity(Gravity.CENTER);

		// Labelled with the data string; in onClick it puts the table into dataPanel, while
		// cancelBtn, labelled graph, puts the chart there.
		okBtn = new Button(parent);
		okBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
		okBtn.setText(R.string.data);
		okBtn.setOnClickListener(this);
		
		cancelBtn = new Button(parent);
		cancelBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
		cancelBtn.setText(R.string.graph);
		cancelBtn.setOnClickListener(this);
		
		buttonRow.addView(okBtn);
		buttonRow.addView(cancelBtn);
		
		
		
		TabHost.TabSpec tspec1 = tabs.newTabSpec("Tab1");
		tspec1.setIndicator(" " + parent.getStringR(R.string.graph), parent.getResources().getDrawable(android.R.drawable.star_on));
		tspec1.setContent(new PrExistingViewFactory(chartView));
		
		TabHost.TabSpec tspec2 = tabs.newTabSpec("Tab2");
		tspec2.setIndicator(" " + parent.getStringR(R.string.data), parent.getResources().getDrawable(android.R.drawable.star_on));
		tspec2.setContent(new PrExistingViewFactory(dataTableView));
		
		// The data tab is added before the graph tab, so it takes index 0 and is the tab shown
		// when the dialog opens.
		tabs.addTab(tspec2);
		tabs.addTab(tspec1);
		
		// Each indicator gets three sevenths of the display width with integer division and a
		// fixed height of 80 pixels. For example, a width of 1080 gives 1080/7 = 154, times 3 =
		// 462. The child indexes follow addTab order.
		tabs.getTabWidget().getChildAt(0).setLayoutParams(new LinearLayout.LayoutParams(parent.getWindowManager().getDefaultDisplay().getWidth()/7*3,80));
		tabs.getTabWidget().getChildAt(1).setLayoutParams(new LinearLayout.LayoutParams(parent.getWindowManager().getDefaultDisplay().getWidth()/7*3,80));
	}

	/**
	 * Builds a table with a header row from xLab and the two series names, then one row per
	 * record, and returns it wrapped in a ScrollView.
	 */
	private View getDataView() {
		TableLayout tab = new TableLayout(parent);
		
		
		TableRow headerRow = getRow(xLab, ySer1,  ySer2, null, null, false, false, false);
		tab.addView(headerRow);
		tab.setStretchAllColumns(true);
		tab.setOrientation(TableLayout.HORIZONTAL);
		tab.setGravity(Gravity.CENTER);
		
		// Skips the six header fields already read in the constructor, then takes the two
		// deviation limits.
		StringTokenizer st = new StringTokenizer(data, "|");
		st.nextToken();
		st.nextToken();
		st.nextToken();
		st.nextToken();
		st.nextToken();
		st.nextToken();
		String dev1 = st.nextToken();
		String dev2 = st.nextToken();
		// cou counts data rows to derive the gray flag; valO1 and valO2 hold the previous record's
		// parsed values for the deviation check.
		int cou = 0;
		
		double valO1 = 0;
		double valO2 = 0;
		while (st.hasMoreTokens()) {
			// Each record has the form label:value1,value2, and hyphens are removed from the
			// label. With no colon, indexOf returns -1 and substring throws; with no comma, the
			// second nextToken throws.
			String asi =  st.nextToken().trim();
			String tiitelS = asi.substring(0, asi.indexOf(":")).trim();
			tiitelS = tiitelS.replaceAll("-", "");
			String ss = asi.substring(asi.indexOf(":")+1).trim();

			StringTokenizer sd = new StringTokenizer(ss, ","); 
			String valY1 = sd.nextToken().trim();
		    String valY2 = sd.nextToken().trim();
 	
	    	// A deviation limit that does not parse stays 0, which turns off highlighting for that
	    	// series.
	    	double devV1 = 0;
	    	double devV2 = 0;
	    	try{
	    		devV1 = Double.parseDouble(dev1);
	    	}catch (Exception e) {
			}
	    	try{
	    		devV2 = Double.parseDouble(dev2);
	    	}catch (Exception e) {
			}
	    	double val1 = 0;
	    	double val2 = 0;
	    	// When a value does not parse, its last character is dropped and parsing is retried:
	    	// "12.5x" fails and "12.5" gives 12.5. The cell still shows the original text. If the
	    	// retry fails too, the exception leaves getDataView and the constructor.
	    	try{
	    		val1 = Double.parseDouble(valY1);
	    	}catch(Exception e){
	    		val1 = Double.parseDouble(valY1.substring(0, valY1.length()-1).trim());
	    	}
	    	
	    	try {
	    		val2 = Double.parseDouble(valY2.trim());
	    	} catch (Exception e) {
	    		val2 = Double.parseDouble(valY2.substring(0, valY2.length()-1).trim());
	    	}
	    	
	    	// values that differ from the previous row by more than the allowed deviation are shown in red
	    	boolean red1 = false;
	    	boolean red2 = false;
	    	// Skipped when the limit or the previous value is 0, so the first record is never red.
	    	// With limit 5, previous 10 and current 17, |17-10| = 7 > 5 and the cell turns red.
	    	if (devV1 != 0 && valO1 != 0 && Math.abs(val1-valO1) > devV1)
	    		red1 = true;
	    	if (devV2 != 0 && valO2 != 0 && Math.abs(val2-valO2) > devV2)
	    		red2 = true;
	    		
	    	
			TableRow row = getRow(tiitelS, valY1, valY2, null, null, Utils.isOdd(cou), red1, red2);
			// Inserting at index 1, just under the header, reverses the order: the last record
			// appears at the top, and each value is compared with the record shown below it.
			tab.addView(row, 1);	
			cou++;		
			valO1 = val1;
			valO2 = val2;
		}

		ScrollView dPanel = new ScrollView(parent);
		dPanel.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		dPanel.setScrollbarFadingEnabled(true);
		dPanel.setHorizontalScrollBarEnabled(true);
		dPanel.addView(tab);
		return dPanel;		
	}

	/**
	 * Adds one TextView per non-null argument, in argument order, all sized with parent.btnFS(20).
	 * gray gives every cell a dark gray background, red1 colours the second cell and red2 the
	 * third. Only the first three cells are centered horizontally.
	 */
	private TableRow getRow(String one, String two, String three, String four, String five, boolean gray, boolean red1, boolean red2) {
		TableRow row = new TableRow(parent);
		row.setPadding(10, 0, 10, 0);
		if (one != null) {
			TextView tv3 = new TextView(parent);
			tv3.setGravity(Gravity.CENTER_HORIZONTAL);
			tv3.setTextSize(parent.btnFS(20));
			tv3.setText(one);
			if (gray)
				tv3.setBackgroundColor(Color.DKGRAY);
			row.addView(tv3);
		}
		if (two != null) {
			TextView tv3 = new TextView(parent);
			tv3.setGravity(Gravity.CENTER_HORIZONTAL);
			tv3.setTextSize(parent.btnFS(20));
			if (red1)
				tv3.setTextColor(Color.RED);
			tv3.setText(two);
			if (gray)
				tv3.setBackgroundColor(Color.DKGRAY);
			row.addView(tv3);
		}
		if (three != null) {
			TextView tv3 = new TextView(parent);
			tv3.setGravity(Gravity.CENTER_HORIZONTAL);
			tv3.setTextSize(parent.btnFS(20));
			tv3.setText(three);
			if (red2)
				tv3.setTextColor(Color.RED);

			if (gray)
				tv3.setBackgroundColor(Color.DKGRAY);
			row.addView(tv3);
		}
		if (four != null) {
			TextView tv3 = new TextView(parent);
			tv3.setTextSize(parent.btnFS(20));
			if (gray)
				tv3.setBackgroundColor(Color.DKGRAY);
			tv3.setText(four);
			row.addView(tv3);
		}
		if (five != null) {
			TextView tv3 = new TextView(parent);
			tv3.setTextSize(parent.btnFS(20));
			tv3.setText(five);
            if (gray)
				tv3.setBackgroundColor(Color.DKGRAY);
			row.addView(tv3);
		}
		return row;
	}	
	
	@Override
	public void onClick(View view) {
		// removeAllViews comes first so dataPanel holds a single view: the table for okBtn or the
		// chart for cancelBtn.
		if (view.equals(okBtn)) {
			dataPanel.removeAllViews();
			dataPanel.addView(dataTableView);
		}
		if (view.equals(cancelBtn)) {
			dataPanel.removeAllViews();
			dataPanel.addView(chartView);
		}
	}
	/**
	 * Returns the same prebuilt view for every tag, so each tab shows the instance built in the
	 * constructor rather than a new one.
	 */
	class PrExistingViewFactory implements TabHost.TabContentFactory {
	    private final View preExisting;
	  
	    protected PrExistingViewFactory(View view) {
	        preExisting = view;
	      }
	    @Override
	    public View createTabContent(String tag) {
	        return preExisting;
	      }
    }
}
