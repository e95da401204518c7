/*
 * Builds a dialog that shows a customer's recent delivery history as a grid, with one header cell
 * per delivery date and, for each product, one quantity cell per date. The constructor lays out
 * the fixed views and then calls genInfo, which groups the customer's last-delivery records by
 * date and by document number. genInfo fills the product grid, registers each product row for the
 * search filter, and builds a clickable invoice text. Clicking a header panel swaps the grid for
 * that text and back. Clicking a document number in the text offers to copy that document's
 * products into the current order.
 */
package ee.velvonor.sm;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.BackgroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.TreeMap;

/**
 * Acts as its own click listener for both header panels, so one onClick handles the toggle no
 * matter which panel was tapped.
 */
public class LastThreeDialog extends Dialog implements View.OnClickListener{
    private static final long serialVersionUID = 1L;

    /**
     * Read once in the constructor from the shared preferences. It selects the light or dark
     * colour set for every view built afterwards, so changing the preference has no effect on a
     * dialog already open.
     */
    boolean nightMode = false;
    /**
     * Holds the invoice text produced by getInvoiceText. It is never part of the layout until
     * onClick swaps it into src in place of clay.
     */
    private TextView textV;
    private LinearLayout mainPanel;
    private LinearLayout linear = null;
    private ScrollView clay = null;
    private ScrollView src;
    /**
     * Receives the single header row of date cells in genInfo. btnPanel2 stays empty but takes the
     * same listener, so it acts as a second toggle area.
     */
    private TableLayout btnPanel = null;
    private TableLayout btnPanel2 = null;
    private EditText searchField = null;
    /**
     * Filled by genInfo with one entry per product that got a table, in display order.
     * filterProducts walks this list and never touches linear directly.
     */
    private ArrayList<ProductRowHolder> productRows = new ArrayList<ProductRowHolder>();

    /**
     * Pairs a product's name view with its quantity table so the filter can hide or show both
     * together. The name is lowercased and trimmed once here, so matching is case-insensitive
     * without redoing the work on each keystroke.
     */
    private static class ProductRowHolder {
        String productName;
        View nameLayout;
        View dataLayout;
        ProductRowHolder(String productName, View nameLayout, View dataLayout) {
            this.productName = productName.toLowerCase().trim();
            this.nameLayout = nameLayout;
            this.dataLayout = dataLayout;
        }
    }

    /**
    * Creates a new LastThree view.
    */
    public LastThreeDialog(final SalesModule conc) {

        super(conc);

        // The selected customer must be non-null, because its name is read straight away for the
        // title.
        final Customer cust =  conc.getSelectedCustomer();
		nightMode = conc.sharedPrefs.getBoolean("nightMode", false);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

        TextView title = new TextView(conc);
        // Underscores in the stored customer name are shown as spaces.
        title.setText(conc.getStringR(R.string.deliveryhistory) + " \n" + cust.getName().replaceAll("_", " "));
        title.setTextSize(18);
        title.setPadding(30, 30, 30, 20);
        title.setGravity(Gravity.START);
        title.setSingleLine(false);
        title.setMaxLines(2);

		textV = new TextView(conc);
		textV.setTextSize(conc.btnFS(16));
		textV.setGravity(Gravity.LEFT);
		textV.setTextColor(Color.parseColor("#ed908e"));

		mainPanel = new LinearLayout(conc);
		mainPanel.setOrientation(LinearLayout.VERTICAL);

		// Children are added after the panel is set as content view. Their order (title, search,
		// btnPanel, btnPanel2, src) is the on-screen order from top to bottom.
		setContentView(mainPanel);
        mainPanel.addView(title);

        // Search field
        searchField = new EditText(conc);
        searchField.setHint(R.string.prodsearch);
        searchField.setTextSize(16);
        searchField.setSingleLine(true);
        searchField.setPadding(20, 15, 20, 15);
        if (!nightMode) {
            searchField.setBackgroundColor(Color.parseColor("#F0F0F0"));
            searchField.setTextColor(Color.BLACK);
            searchField.setHintTextColor(Color.GRAY);
        } else {
            searchField.setBackgroundColor(Color.parseColor("#2A2A2A"));
            searchField.setTextColor(Color.WHITE);
            searchField.setHintTextColor(Color.LTGRAY);
        }
        // Only onTextChanged is used, so the grid is filtered on every keystroke, including
        // deletions.
        searchField.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                filterProducts(s.toString());
            }
            public void afterTextChanged(Editable s) {}
        });
        mainPanel.addView(searchField);

		btnPanel = new TableLayout(conc);
		btnPanel.setOrientation(LinearLayout.HORIZONTAL);
		btnPanel.setGravity(Gravity.CENTER);
		btnPanel.setStretchAllColumns(true);
		btnPanel.setOnClickListener(this);
		mainPanel.addView(btnPanel);

		btnPanel2 = new TableLayout(conc);
		btnPanel2.setOrientation(LinearLayout.HORIZONTAL);
		btnPanel2.setGravity(Gravity.CENTER);
		btnPanel2.setStretchAllColumns(true);
		mainPanel.addView(btnPanel2);
        btnPanel2.setOnClickListener(this);

		// Nesting is src > clay > linear. onClick swaps clay out of src, so clay must remain src's
		// only child for the toggle to work.
		src = new ScrollView(conc);
		linear = new LinearLayout(conc);
		linear.setOrientation(LinearLayout.VERTICAL);
        linear.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, conc.scaley(300)));
		TextView ta = new TextView(conc);
        if (!nightMode) {
			ta.setBackgroundColor(Color.WHITE);
		}
		ta.setTextColor(Color.parseColor("#FFC000"));
		ta.setMovementMethod(LinkMovementMethod.getInstance());
		ta.setTextSize(conc.btnFS(20));
		ta.setGravity(Gravity.LEFT);
		clay = new ScrollView(conc);
        if (!nightMode) {
            clay.setBackgroundColor(Color.WHITE);
        }
		clay.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, conc.scaley(300)));
		clay.setScrollbarFadingEnabled(true);
		clay.addView(linear);
        // The outer scroll view takes the full display width and three quarters of the height
        // minus 50 pixels, computed in integer steps. For example, a height of 1920 gives 1920/4 =
        // 480, then 480*3 = 1440, then 1440 - 50 = 1390.
        src.setLayoutParams(new ViewGroup.LayoutParams(conc.getWindowManager().getDefaultDisplay().getWidth(), (conc.getWindowManager().getDefaultDisplay().getHeight()/4*3)-50));
		src.addView(clay);
		mainPanel.addView(src);
		// Must run after clay and linear exist, because genInfo adds every product row to linear
		// and the header row to btnPanel.
		genInfo(cust, ta, conc);
	}

    /**
     * Shows rows whose cleaned name contains the typed text, ignoring case and surrounding spaces.
     * An empty or all-space query shows every row. For example, the query "Mi " becomes "mi",
     * which matches "milk" but not "bread".
     */
    private void filterProducts(String text) {
        text = text.toLowerCase().trim();
        for (ProductRowHolder row : productRows) {
            if (text.isEmpty() || row.productName.contains(text)) {
                row.nameLayout.setVisibility(View.VISIBLE);
                row.dataLayout.setVisibility(View.VISIBLE);
            } else {
                row.nameLayout.setVisibility(View.GONE);
                row.dataLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Builds the whole grid and the invoice text in two passes. The first pass groups the
     * customer's last-delivery records. The second pass draws one header cell per distinct date
     * and one row per catalogue product. The ta argument is not read here.
     */
    private void genInfo(Customer cust, TextView ta, final SalesModule conc){
    	// lastDates and docNums keep first-seen order without duplicates. dateprod and dokprod map
    	// each date and each document number to the records that carry it. prods collects distinct
    	// product IDs for the fallback branch.
    	ArrayList<String> lastDates = new ArrayList();
    	TreeMap<String, String> colors = new TreeMap();
    	ArrayList<String> docNums = new ArrayList();
		HashMap<String, ArrayList<Toode>> dateprod = new HashMap<String, ArrayList<Toode>>();
		final HashMap<String, ArrayList<Toode>> dokprod = new HashMap<String, ArrayList<Toode>>();
    	ArrayList<String> prods = new ArrayList();
		// Quantities are shown with at most three decimals and no forced decimals: 2.0 prints as
		// "2" and 1.23456 as "1.235". The separators follow the device locale.
		NumberFormat nf = NumberFormat.getInstance();
		nf.setMinimumFractionDigits(0);
		nf.setMaximumFractionDigits(3);
    	// When the customer has no last-delivery list, nothing is built. textV then stays empty,
    	// and the toggle in onClick never fires.
    	if (cust.getLastThree() != null){
    		String date;
    		for (Iterator enumer = cust.getLastThree().iterator(); enumer.hasNext();)  {
    			CustProd cp = (CustProd)enumer.next();
    			Product prod = conc.getProduct(cp.getProdID());
    			double lastamount = cp.getLastAmount();
    			double amountmin = cp.getStockMovedMinus();
    			double hind = cp.getLastPrice();
    			String lastdate = cp.getLastDate();
    			String doknum = cp.getPartnerCode();
    			String color = cp.getSoldString();
    			// Records whose product is no longer in the catalogue are dropped completely. They
    			// affect no date, document, or total.
    			if (prod != null){
    				// The colour marker is stored only when a date is first seen, so later records
    				// for the same date cannot change it.
    				if (!lastDates.contains(lastdate)){
    					lastDates.add(lastdate);
    	    			if (color != null){
    	    				colors.put(lastdate, color);
    	    			}
    				}
        			if (doknum!=null && !docNums.contains(doknum)){
        				docNums.add(doknum);
        			}
        			// Each record is copied into a Toode. ko receives the last amount, ea the
        			// document number, info the date, and seAm the last price. loc receives the
        			// minus stock movement as text, which is later parsed back to detect negative
        			// values.
        			Toode tt = new Toode(prod.getID());
        			tt.ko = lastamount;
        			tt.ea = doknum;
        			tt.info = lastdate;
        			tt.seAm = hind;
        			tt.loc = ""+amountmin;
        			if (!prods.contains(cp.getProdID())){
    	    			prods.add(cp.getProdID());
        			}
        			// Every date added to lastDates also gets a list here. This is why later
        			// lookups by date never need a null check.
        			if (dateprod.get(lastdate) != null){
        				ArrayList pro = (ArrayList)dateprod.get(lastdate);
        				pro.add(tt);
        				dateprod.put(lastdate, pro);
        			}else{
        				ArrayList pro = new ArrayList();
        				pro.add(tt);
        				dateprod.put(lastdate, pro);
        			}
        			// Records without a document number appear in the grid but not in the invoice
        			// text, and they cannot be copied.
        			if (doknum!=null){
            			if (dokprod.get(doknum) != null){
            				ArrayList pro = (ArrayList)dokprod.get(doknum);
            				pro.add(tt);
            				dokprod.put(doknum, pro);
            			}else{
            				ArrayList pro = new ArrayList();
            				pro.add(tt);
            				dokprod.put(doknum, pro);
            			}
        			}
        			// Becomes true as soon as one record has a known product. isHasinfo exposes
        			// this flag to callers.
        			hasinfo = true;
    			}
    		}
            // A single header row holds all date cells. It is added to btnPanel only after the
            // loop, so it appears even when it is empty.
            TableRow tbr = new TableRow(conc);
            tbr.setGravity(Gravity.CENTER_HORIZONTAL);
    		int count = 0;
    		for (Iterator enumer = lastDates.iterator(); enumer.hasNext();){
    			date = (String) enumer.next();
    			String dateKey = date;
    			// A date in the form dd-mm-yyyy becomes two lines, "dd-mm" and "yyyy", and the
    			// dashes then turn into dots. Other formats only have their dashes replaced. The
    			// unchanged dateKey is still used for the colour lookup.
    			if (date != null && date.length() >= 10) {
    				// split dd-mm-yyyy into two lines
    				if (date.charAt(2) == '-' && date.charAt(5) == '-') {
						date = date.substring(0, 5) + "\n" + date.substring(6);
	    			}
    			}
    			date = date.replace('-', '.');

    	    	TextView tw = new TextView(conc);
    	    	tw.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
    	    	if (conc.isTablet) {
					tw.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
				}
    	    	tw.setGravity(Gravity.CENTER);
    			tw.setSingleLine(false);
    			tw.setMaxLines(2);
    			tw.setText(date);
    			tw.setTypeface(tw.getTypeface(), Typeface.BOLD);
                tw.setPadding(10, 12, 10, 12);
                if (!nightMode) {
                    tw.setBackgroundResource(R.drawable.row_border);
                    tw.setTextColor(Color.parseColor("#271f8f"));
                } else {
                    tw.setBackgroundResource(R.drawable.row_bordernight);
                    tw.setTextColor(Color.parseColor("#8EEBEC"));
                }
                // A "green" or "red" marker for the date overrides the default header text colour.
                // Any other value leaves the default colour.
                if (colors.get(dateKey) != null) {
                    if (colors.get(dateKey).equals("green")) {
                        tw.setTextColor(Color.parseColor("#4CA65A"));
                    }
                    if (colors.get(dateKey).equals("red")) {
                        tw.setTextColor(Color.parseColor("#BD1518"));
                    }
                }

    			// Phones get header cells for the first seven dates only, while tablets get one
    			// for every date. The product rows below always add one cell per date.
    			if (conc.isTablet()) {
					tbr.addView(tw);
				} else if (count < 7) {
					tbr.addView(tw);
				}
    			count++;
    		}

    		btnPanel.addView(tbr);

    		// When the customer has a product list, rows follow that list and use the styled
    		// cells. Otherwise the else branch draws plainer rows from the IDs collected in prods.
    		if (cust.getProducts(conc) != null && cust.getProducts(conc).size() > 0){
                HashSet<String> names = new HashSet<String>();
    			for (Iterator enumer = cust.getProducts(conc).iterator(); enumer.hasNext();)  {
    				CustProd cp = (CustProd)enumer.next();
	    			Product prod = conc.getProduct(cp.getProdID());
					// Set when the product appears under any date. Only such products get a
					// visible name and a row of cells.
					boolean onyldse = false;
					if (prod != null){
						for (Iterator enumer2 = lastDates.iterator(); enumer2.hasNext();)  {
							date = (String) enumer2.next();
							ArrayList<Toode> as = dateprod.get(date);
							for (Iterator enumer3 = as.iterator(); enumer3.hasNext();)  {
	        					Toode tt = (Toode)enumer3.next();
								if (tt.ID.equals(prod.getID())){
									onyldse = true;
								}
							}
						}
		    	    	LinearLayout ll = new LinearLayout(conc);
        		    	tbr.setGravity(Gravity.CENTER_HORIZONTAL);
		    	    	TextView tw = new TextView(conc);
		    	    	tw.setGravity(Gravity.BOTTOM | Gravity.LEFT);
                        int size = 20;
                        if (Utils.getSettingStatus("custlist.smaller", conc)) {
                            size = 16;
                        }
                        tw.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
                        // Fixes the row height at three times the text size in pixels, so names
                        // that wrap keep a consistent height.
                        tw.setHeight((int)tw.getTextSize()*3);
                        if (!nightMode) {
                            tw.setBackgroundColor(Color.WHITE);
                            tw.setTextColor(Color.DKGRAY);
                        } else {
                            tw.setTextColor(Color.parseColor("#ed908e"));
                        }
		    	    	// The same cleanup runs in the fallback branch and in getInvoiceText. It drops a
		    	    	// leading "t ", everything from the first "<", and a short trailing
		    	    	// parenthesis, and must stay identical in all three places or the filter
		    	    	// and the invoice text will show different names.
		    	    	String name = prod.getName();
		    	    	if (name.startsWith("t ")){
		    	    		name = name.substring(2);
		    	    	}
		    	    	if (name.contains("<")){
		    	    		name = name.substring(0, name.indexOf("<"));
		    	    	}

                        // Cuts a trailing parenthesis group only for products packed more than one
                        // per case, and only when the last ")" is fewer than 12 characters after
                        // the last "(".
                        if (prod.getInCases() > 1.0 && name.contains("(")) {
                            try {
                                if (name.lastIndexOf(")") - name.lastIndexOf("(") < 12) {
                                    name = name.substring(0, name.lastIndexOf("("));
                                }
                            } catch (Exception e) {}
                        }
                        // Everything from the last "[" onward is dropped.
                        if (name.contains("[")) {
                            name = name.substring(0, name.lastIndexOf("["));
                        }

                        String fullText = Invoice.filter(name.replaceAll(" ", " "));
                        String code = prod.getID();
                        // Highlighting applies only when the product ID appears in the filtered
                        // name. It marks the first occurrence only.
                        if (code != null && !code.isEmpty() && fullText.contains(code)) {
                            SpannableString spannable = new SpannableString(fullText);

                            int startIdx = fullText.indexOf(code);
                            int endIdx = startIdx + code.length();

                            // Make whole code bold
                            spannable.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), startIdx, endIdx, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                            // Make whole code 20% larger
                            spannable.setSpan(new RelativeSizeSpan(1.20f), startIdx, endIdx, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                            // Add light blue background if product is fixed for customer
                            if (cust.hasFixedProduct(prod)) {
                                int bgColor;
                                if (!nightMode) {
                                    bgColor = Color.parseColor("#E3F2FD"); // Light mode: Light blue
                                } else {
                                    bgColor = Color.parseColor("#1A237E"); // Night mode: Dark blue
                                }
                                // The fixed-product background runs from the start of the name
                                // through the end of the code, not just over the code.
                                spannable.setSpan(new BackgroundColorSpan(bgColor), 0, endIdx, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            }

                            tw.setText(spannable);
                        } else {
                            tw.setText(fullText);
                        }
	
		    	    	TableLayout tl = new TableLayout(conc);
		    	    	tl.setStretchAllColumns(true);
		    	    	TableRow tr;
		    	    	boolean netu;
		    	    	String kog;
		    	    	// Deduplicates by cleaned name. A second product whose name cleans to the
		    	    	// same text gets no visible name or cells, yet the code below still adds
		    	    	// an empty table and registers it for filtering.
		    	    	if (onyldse && !names.contains(name)){// kui vähemalt üks on mida näidata
		    	    		netu = true;
		    	    		names.add(name);

			    	    	ll.addView(tw);
			    	    	linear.addView(ll);

		    	    		tr = new TableRow(conc);
		    				tr.setGravity(Gravity.CENTER_HORIZONTAL);
			    			for (Iterator enumer2 = lastDates.iterator(); enumer2.hasNext();)  {
			    				date = (String) enumer2.next();
			    				// netu is reset for each date, so each date gets exactly one cell.
			    				// If several records share a product and a date, only the first
			    				// one is shown.
			    				netu = true;

			    				ArrayList<Toode> as = dateprod.get(date);
			    				for (Iterator enumer3 = as.iterator(); enumer3.hasNext();)  {
            			    	    boolean mred = false;
			        				Toode tt = (Toode)enumer3.next();
			    					if (netu && tt.ID.equals(prod.getID())){
			    				    	TextView td = new TextView(conc);
			    				    	td.setGravity(Gravity.CENTER_HORIZONTAL);
			    				    	td.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
			    				    	// The quantity may get the negative movement appended. For
			    				    	// example, ko 5 with loc "-2.0" parses to -2 and shows
			    				    	// "5/-2", and mred becomes true. A non-numeric loc is
			    				    	// ignored.
			    				    	kog = nf.format(tt.ko);
			    				    	if (tt.loc != null){
			    				    		try{
                                                    int ii = (int)Double.parseDouble(""+tt.loc);
			    				    			if (ii < 0){
			    				    				mred = true;
			        				    			kog += "/"+ii;
			    				    			}
			    				    		}catch(Exception e){
			    				    		}
			    				    	}
			    				    	// A single-character value such as "5" is padded to " 5"
			    				    	// to keep the cells visually aligned.
			    				    	if (kog.length() == 1){
			    				    		kog = " "+kog;
			    				    	}
			    				    	td.setText(kog);
                                        td.setBackgroundResource(R.drawable.row_border);
                                        if (!nightMode) {
                                            td.setBackgroundColor(Color.WHITE);
                                            td.setTextColor(Color.DKGRAY);
                                            td.setBackgroundResource(R.drawable.row_border);
                                        } else {
                                            td.setBackgroundResource(R.drawable.row_bordernight);
                                        }

                                        // A green marker always turns the cell green and bold. A
                                        // red marker colours the cell only when this record had a
                                        // negative movement.
                                        if (colors.get(date) != null) {
                                            if (colors.get(date).equals("green")) {
                                                td.setTextColor(Color.parseColor("#4CA65A"));
                                                td.setTypeface(td.getTypeface(),Typeface.BOLD);
                                            }
                                            if (colors.get(date).equals("red") && mred) {
                                                td.setTextColor(Color.parseColor("#BD1518"));
                                                td.setTypeface(td.getTypeface(),Typeface.BOLD);
                                            }
                                        }
				    			    	tr.addView(td);
				    			    	netu = false;
			    					}
			    				}
                                // A date on which this product was not delivered gets a zero cell.
                                // This keeps every row with one cell per date, in the same order
                                // as lastDates.
                                if (netu) {
                                    TextView td = new TextView(conc);
                                    td.setGravity(Gravity.CENTER_HORIZONTAL);
                                    td.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
                                    td.setText(" " + nf.format(0));
                                    if (!nightMode) {
                                        td.setBackgroundColor(Color.WHITE);
                                        td.setTextColor(Color.DKGRAY);
                                        td.setBackgroundResource(R.drawable.row_border);
                                    } else {
                                        td.setBackgroundResource(R.drawable.row_bordernight);
                                    }
                                    if (colors.get(date) != null) {
                                        if (colors.get(date).equals("green")) {
                                            td.setTextColor(Color.parseColor("#4CA65A"));
                                            td.setTypeface(td.getTypeface(),Typeface.BOLD);
                                        }
                                    }
                                    tr.addView(td);
                                }
			    			}
                            // A blank cell closes every visible row.
                            TextView td = new TextView(conc);
                            td.setGravity(Gravity.CENTER_HORIZONTAL);
                            td.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
                            td.setText(" ");
				    	    tr.addView(td);
			    			tl.addView(tr);
		    	    	}
		    	    	tl.setOrientation(LinearLayout.HORIZONTAL);
		    	    	tl.setGravity(Gravity.CENTER);

		    	    	linear.addView(tl);
                        // Every catalogue product with a known Product is registered for
                        // filtering, including those without history, whose table is empty.
                        productRows.add(new ProductRowHolder(name, ll, tl));
					}
    			}

    		}else{
	    		// Fallback rows use the raw double for quantities (for example "2.0") and show "0"
	    		// where a date has no record.
	    		for (Iterator enumer = prods.iterator(); enumer.hasNext();)  {
	    			Product prod = conc.getProduct((String)enumer.next());

		    	    LinearLayout ll = new LinearLayout(conc);
		    	    TextView tw = new TextView(conc);
        		    	tw.setTextSize(conc.btnFS(18));

        		    	tw.setTextColor(Color.parseColor("#ed908e"));
		    	    	String name = prod.getName();
		    	    	if (name.startsWith("t ")){
		    	    		name = name.substring(2);
		    	    	}
		    	    	if (name.contains("<")){
		    	    		name = name.substring(0, name.indexOf("<"));
		    	    	}
                        if (prod.getInCases() > 1.0 && name.contains("(")) {
                            try {
                                if (name.lastIndexOf(")") - name.lastIndexOf("(") < 12) {
                                    name = name.substring(0, name.lastIndexOf("("));
                                }
                            } catch (Exception e) {}
                        }
                        if (name.contains("[")) {
                            name = name.substring(0, name.lastIndexOf("["));
                        }
		    	    	tw.setText(Invoice.filter(name));
		    	    	ll.addView(tw);
		    	    	linear.addView(ll);

		    	    	TableLayout tl = new TableLayout(conc);

	    				TableRow tr = new TableRow(conc);
	    				boolean netu = true;
		    			for (Iterator enumer2 = lastDates.iterator(); enumer2.hasNext();)  {
		    				date = (String) enumer2.next();
		    				netu = true;

		    				ArrayList<Toode> as = dateprod.get(date);
		    				for (Iterator enumer3 = as.iterator(); enumer3.hasNext();)  {
		        				Toode tt = (Toode)enumer3.next();
		    					if (netu && tt.ID.equals(prod.getID())){
		    				    	TextView td = new TextView(conc);
		    				    	td.setGravity(Gravity.TOP);
		    				    	td.setTextSize(conc.btnFS(16));
		    				    	td.setText("    "+tt.ko+"\t");
		    				    	tr.addView(td);
		    				    	netu = false;
		    					}
		    				}
		    				if (netu){
		    			    	TextView td = new TextView(conc);
		    			    	td.setGravity(Gravity.TOP);
		    			    	td.setTextSize(conc.btnFS(16));
		    			    	td.setText("      0\t");
		    			    	tr.addView(td);
		    				}
		    			}
		    			tl.addView(tr);

		    			tl.setOrientation(LinearLayout.HORIZONTAL);
		    	    	tl.setGravity(Gravity.CENTER);
		    	    	linear.addView(tl);
                        productRows.add(new ProductRowHolder(name, ll, tl));
	    			}
	    		}
	    		// Built only when at least one record had a document number. Otherwise the toggle
	    		// stays disabled.
	    		if (docNums.size() > 0) {
                    textV.setText(getInvoiceText(dokprod, prods, conc, docNums));

                    if (!nightMode) {
                        textV.setBackgroundColor(Color.WHITE);
                        textV.setTextColor(Color.parseColor("#271f8f"));
                    } else {
                        textV.setTextColor(Color.parseColor("#8EEBEC"));
                    }

                    // Each document number in the text becomes a clickable span that opens the
                    // copy question for that document.
                    for (Iterator en = docNums.iterator(); en.hasNext(); ) {
                        final String docnum = "" + en.next();
                        Utils.clickify(textV, docnum, new ClickSpan.OnClickListener() {
                            public void onClick() {
                                copyOrder(docnum, conc, dokprod);
                            }
                        });
                    }
                }
    		}
    }

    /**
     * Asks for confirmation, then inserts each product of the chosen document into the current
     * order with its last quantity.
     */
    private void copyOrder (final String docnum, final SalesModule parent, final HashMap dokprod) {
        System.out.println(docnum);
        AlertDialog.Builder builder = new AlertDialog.Builder(parent);
        builder.setTitle(parent.getStringR(R.string.question));
        builder.setView(parent.getAlertView(parent.getStringR(R.string.copy) + " " + docnum, Gravity.CENTER_HORIZONTAL))
                .setCancelable(false)
                .setPositiveButton(parent.getStringR(R.string.yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // The map is raw-typed here; its values are the Toode lists built in
                        // genInfo.
                        ArrayList<Toode> products = (ArrayList)dokprod.get(docnum);
                        if (products != null) {
                            for (Toode tt : products) {
                                // Only products still present in the parent's product map are
                                // inserted. Each insert is followed by a list refresh, a status
                                // message, and a dismiss call on this dialog.
                                if (parent.getTooted().get(tt.ID) != null) {
                                    parent.getOrder().insert(parent.getSelectedCustomer(), "" + tt.ID, "", tt.ko, 0.0, 0, null, 0.0, null, 0.0, 0.0, 0.0, 0.0, 0.0, 0, 0, "","","",0, null, null, null);
                                    parent.refOrdCustList();
                                    parent.setStatus("Order created!");
                                    LastThreeDialog.this.dismiss();
                                }
                            }
                        }
                    }
                })
                .setNegativeButton(parent.getStringR(R.string.no), new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        dialog.dismiss();
                    }
                });
        AlertDialog alertDialog = builder.create();
        // Any failure to show the alert is swallowed. Button styling is applied after the attempt
        // in either case.
        try { alertDialog.show(); } catch (Exception e) {}
        parent.alertButtonsToShape(alertDialog, 22, 0);
    }

	/**
	 * Builds one text block per document number, in first-seen order, separated by blank lines.
	 */
	private String getInvoiceText(HashMap dokprod, ArrayList prods, SalesModule conc, ArrayList docNums)
	{
		String res = "";
		for (Iterator en = docNums.iterator(); en.hasNext();)  {
			// Every entry in docNums was added to dokprod together with at least one record, so vv
			// is never empty.
			ArrayList<Toode> vv = ((ArrayList)dokprod.get((String)en.next()));

            boolean first = true;
			double sum = 0;
            for (Iterator ex = vv.iterator(); ex.hasNext();)  {
				Toode tt = (Toode) ex.next();
				// The total is price times quantity over the document. For example, 4 × 2.5 plus 2
				// × 3.0 gives 16. The total is shown only when positive, with decimals truncated
				// by the int cast.
				sum += tt.seAm*tt.ko;
			}
			String sutxt = ""; 
			if (sum > 0) {
				sutxt = "\n"+conc.getString(R.string.sum)+" "+(int)sum+" eur";
			}
			for (Iterator ex = vv.iterator(); ex.hasNext();)  {
				Toode tt = (Toode) ex.next();
				String price = "";  
				if (tt.seAm > 0) {
					price = " ("+conc.getCf().format(tt.seAm)+")";
				}
				if (first) {
					// The header takes the document number and date from the first record, since
					// all records in the list share the document number.
					res += "\n\n\n"+conc.getString(R.string.invoicenr)+" : "+tt.ea+"\n"+Utils.firstToUpperCase(conc.getString(R.string.date))+" : "+tt.info+sutxt;
					first = false;
				}
				Product prod = conc.getProduct(""+tt.ID);
		    	String name = prod.getName();
		    	if (name.startsWith("t ")){
		    		name = name.substring(2);
		    	}
		    	if (name.contains("<")){
		    		name = name.substring(0, name.indexOf("<"));
		    	}

                if (prod.getInCases() > 1.0 && name.contains("(")) {
                    try {
                        if (name.lastIndexOf(")") - name.lastIndexOf("(") < 12) {
                            name = name.substring(0, name.lastIndexOf("("));
                        }
                    } catch (Exception e) {}
                }
                if (name.contains("[")) {
                    name = name.substring(0, name.lastIndexOf("["));
                }

				if (prod != null){
					String kog = "";
	    			if (tt.loc != null){
	    				try{
		    			    int ii = (int)Double.parseDouble(""+tt.loc);
	    					if (ii < 0){
		    					kog += "/"+ii;
	    					}
	    				}catch(Exception e){
	    				}
	    			}
					// Each product line is the truncated quantity plus any negative movement, then
					// the name and the price. For example, ko 3.7 and loc "-1" give "[3/-1]  name
					// (price)".
					res+="\n["+(int)tt.ko+kog+"]  "+name+price;
				}
			}
		}
		return res;
	}

	/**
	* Returns hasinfo.
	* @return boolean
	*/
	public boolean isHasinfo(){
		return hasinfo;
	}
	/**
	* Sets hasinfo.
	* @param hasinfo The hasinfo to set
	*/
	public void setHasinfo(boolean hasinfo){
		this.hasinfo = hasinfo;
	}

    /**
     * Set by genInfo when any record had a known product. Also writable through setHasinfo.
     */
    private boolean hasinfo = false;
    /**
     * Toggles between the product table and the invoice text.
     */
    public void onClick(View v) {
        // Toggles only when the invoice text has more than two characters, i.e. once getInvoiceText has
        // produced something.
        if(textV.getText().length() > 2){
            // Swaps the single child of src, and hides the search field while the invoice text is
            // shown, because the filter only affects the grid.
            if(showingProducts){
                src.removeView(clay);
                src.addView(textV);
                if (searchField != null) searchField.setVisibility(View.GONE);
                showingProducts = false;
            }else{
                src.removeView(textV);
                src.addView(clay);
                if (searchField != null) searchField.setVisibility(View.VISIBLE);
                showingProducts = true;
            }
        }
    }

    /**
     * Starts true because the constructor places clay inside src. It must stay in step with src's
     * actual child.
     */
    boolean showingProducts = true;

}
