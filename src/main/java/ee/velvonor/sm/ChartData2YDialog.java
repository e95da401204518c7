/*
 * Shows a two-series comparison of monthly values either as a line chart or as a table, switched
 * by two buttons. The constructor drops the first six characters of the input and splits the rest
 * on "|". It reads the title, an x label (replaced by the localized period string) and two series
 * names; four more header tokens follow, then the data tokens. getDataView turns the data into
 * per-year maps, builds the month table and fills dataX, which the chart constructor needs.
 * onClick swaps either view into dataPanel, which starts with the chart.
 */
package ee.velvonor.sm;

import android.app.Dialog;
import android.graphics.Color;
import android.text.Html;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.TreeMap;

public class ChartData2YDialog extends Dialog implements View.OnClickListener {
    
  /**
   * Maps a year string to a TreeMap from the dash-stripped label to its Double value.
   */
  TreeMap dataT = null;
    
  /**
   * Maps a two-character month key to a "first,second" value string and is handed to
   * ChartMultipleCol.
   */
  TreeMap dataX = null;
    
  private SalesModule parent = null;
  private String data = null;
  private String xLab = null;
  private String ySer1 = null;
  private String ySer2 = null;
  private String title = null;
  
    TableRow buttonRow = null;
    
  private LinearLayout mainPanel = null;
  private LinearLayout dataPanel = null;
  
  private View dc = null;
  private View dat = null;
  
  private Button okBtn,cancelBtn;
    
  public ChartData2YDialog(SalesModule parent, String data, String custname) {
    super(parent);
    this.parent = parent;
        
    // Throws if data is shorter than six characters; the stored data and the chart both use this
    // shortened string.
    String s = data.substring(6);
    StringTokenizer st = new StringTokenizer(s,"|");        
        
    title = st.nextToken();
    xLab = st.nextToken();
    // The x label token is read only to advance the tokenizer; the shown label always comes from
    // resources.
    xLab = parent.getString(R.string.period);
    ySer1 = st.nextToken();
    ySer2 =st.nextToken();
        
    this.data = s;
        
    if (parent.isTablet)
      setTitle(Html.fromHtml("<big><big>"+title+" "+custname+"</big></big>"));
    else
      setTitle(title+" "+custname);
    

    mainPanel = new LinearLayout(parent);
    mainPanel.setVerticalScrollBarEnabled(true);
    mainPanel.setHorizontalScrollBarEnabled(true);

    mainPanel.setOrientation(LinearLayout.VERTICAL);
    mainPanel.setLayoutParams(new ViewGroup.LayoutParams(
                                                         ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
    
    
    dataPanel = new LinearLayout(parent);
    dataPanel.setOrientation(LinearLayout.VERTICAL);
    dataPanel.setLayoutParams(new ViewGroup.LayoutParams(
                                                         ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));

    
    // Must run before the chart is built, because getDataView is what creates and fills dataX.
    dat = getDataView();
    
    try {
	// If the chart cannot be built the dialog is cancelled and dc stays null, so the graph button
	// then leaves dataPanel empty.
	dc = new ChartMultipleCol(s, "", "line", dataX, parent.getResources().getDisplayMetrics()).getView(parent);
	 
		 
    } catch (Exception ee) {
    	cancel();
    }
        
    if (dc != null)
      dataPanel.addView(dc);	
    
    
    this.setContentView(mainPanel);

    TableLayout bPanel = new TableLayout(parent);
    buttonRow = new TableRow(parent);
        
    bPanel.addView(buttonRow);   

    bPanel.setStretchAllColumns(true);
    
    bPanel.setOrientation(LinearLayout.HORIZONTAL);
    
    bPanel.setLayoutParams(new ViewGroup.LayoutParams(
                                                       ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
    bPanel.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
    
    
    okBtn = new Button(parent);

    okBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
    okBtn.setText(parent.getStringR(R.string.data).toLowerCase());
    okBtn.setOnClickListener(this);
    
    
    cancelBtn = new Button(parent);

    cancelBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
    cancelBtn.setText(parent.getStringR(R.string.graph).toLowerCase());
    cancelBtn.setOnClickListener(this);
    
    buttonRow.addView(okBtn);
    buttonRow.addView(cancelBtn);
    
    // Buttons sit above dataPanel, so switching views does not move them.
    mainPanel.addView(bPanel);
    	
    mainPanel.addView(dataPanel);
        
    
  }
    
  private View getDataView() {
	double val1;
    String valY1;
	dataT = new TreeMap();
	dataX = new TreeMap();
	
	TableLayout tab = new TableLayout(parent);
	// getRow tries to parse the first cell as a month number; the x label fails that parse and
	// stays as text.
	TableRow headerRow = getRow(xLab, ySer1,ySer2, null,null, false, false, false);
				
	tab.addView(headerRow);   
	tab.setStretchAllColumns(true);
	tab.setOrientation(LinearLayout.HORIZONTAL);
	tab.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);

	StringTokenizer st = new StringTokenizer(data,"|");
        
	// skip the header tokens
	st.nextToken();
	st.nextToken();
	st.nextToken();
	st.nextToken();
	st.nextToken();
	st.nextToken();
	st.nextToken();
	st.nextToken();
	
	TreeMap months = new TreeMap();
		
	System.out.println("data "+data+" "+xLab+" "+ySer1+" "+ 
				 ySer2);
				
	String asi,tiitelS,month,year;
		
	while (st.hasMoreTokens()) {
	    asi = st.nextToken().trim();
	    // For a token shaped like "YYYY-MM: 1234,5", the label becomes "YYYYMM", the month is its
	    // last two characters and the year is its first four. A token without ":" throws, and that
	    // exception is not caught here.
	    tiitelS = asi.substring(0,asi.indexOf(":")).trim();
	    tiitelS = tiitelS.replaceAll("-","");		
	    month = tiitelS.substring(tiitelS.length()-2);
	    year = tiitelS.substring(0,4);
            
	    if (months.get(month) == null)
		months.put(month,month);
            
	    // A decimal comma becomes a dot. If parsing still fails, the last character is dropped and
	    // parsing is retried once, for example "12.5%" becomes 12.5.
	    valY1 = asi.substring(asi.indexOf(":")+1).replace(',','.').trim();
	    try {
		val1 = Double.parseDouble(valY1);
	    } catch (Exception ee) {
		val1 = Double.parseDouble(valY1.substring(0,valY1.length()-1).trim());
	    }
            
	    // Reuses the year's existing map so that every month of a year lands in one map.
	    TreeMap dd = new TreeMap();
            
	    if (dataT.get(year) != null)
		dd = (TreeMap)dataT.get(year);
            
	    dd.put(tiitelS,new Double(val1));
            
	    dataT.put(year,dd);
            
	}		
	// Month keys are two-character strings, so TreeMap order matches calendar order.
	Iterator iteram = months.keySet().iterator();
	String key,keyx,keym;
	double a1,a2;
	TreeMap sisu;
	double myyk;
	while (iteram.hasNext()) {
	    keym = ""+iteram.next();
	    Iterator itera = dataT.keySet().iterator();
		    
	    a1 = 0.0;
	    a2 = 0.0;
		    
	    while (itera.hasNext()) {
		key = ""+itera.next();
		sisu = (TreeMap)dataT.get(key);
		Iterator iterax = sisu.keySet().iterator();
		while (iterax.hasNext()) {
		    keyx = ""+iterax.next();
		    myyk = Double.parseDouble(""+sisu.get(keyx));
			
		    // Matches the entries whose label ends with this month in each year.
		    if (keyx.endsWith(keym)) {
				
			// The value for the year equal to ySer1 goes to a2, shown in the second column. A
			// value from any other year goes to a1; if there are several other years, the last one
			// in ascending order wins. A missing value stays 0.0.
			if (key.equals(ySer1))
			    a2 = myyk;
			else 
			    a1 = myyk;
			    
		    }
		}
	    }
       	    dataX.put(keym,a2+","+a1);
	    // Inserting at index 1, just below the header, puts later months above earlier ones. The
	    // gray flag depends on the child count before the insert, which alternates the row
	    // shading.
	    tab.addView(getRow(keym,""+a2,""+a1, null,null, Utils.isOdd(tab.getChildCount()), false, false),1);
	}
        
	// The table is wrapped in a ScrollView so that long month lists can scroll inside dataPanel.
	ScrollView dPanel = new ScrollView(parent);
	dPanel.setLayoutParams(new ViewGroup.LayoutParams(
						      ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
	dPanel.setScrollbarFadingEnabled(true);
	dPanel.setHorizontalScrollBarEnabled(true);
	dPanel.addView(tab);
		    	
	return dPanel;
	
    }
    
    /**
     * Builds one table row with up to five text cells and skips any cell whose text is null; this
     * class passes only three cells and never sets the red flags.
     */
    private TableRow getRow(String one, String two, String three, String four, String five, boolean gray, boolean red1, boolean red2) {
	TableRow row = new TableRow(parent);
	row.setPadding(10, 0, 10, 0);
	
	if (one != null) {
 	    TextView tv3 = new TextView(parent);
 	    tv3.setGravity(Gravity.CENTER_HORIZONTAL);
 	    tv3.setTextSize(parent.btnFS(20));
                    
 	    try {
 		// A numeric first cell such as "03" is shown as Utils.theMonth(2); text that is not a
 		// number is left as it is.
 		one = ""+Utils.theMonth(Integer.parseInt(one)-1);
 	    } catch (Exception pp) {}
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
    
    /**
     * removeAllViews must come before addView, because Android throws if a view that already has a
     * parent is added again, and dat and dc are reused on every switch.
     */
    public void onClick(View view) {
	if (view.equals(okBtn)) {
	   	dataPanel.removeAllViews();
		dataPanel.addView(dat);
	}
	if (view.equals(cancelBtn)) {
		dataPanel.removeAllViews();
		if (dc != null)
			dataPanel.addView(dc);
	}
    }
    
}
