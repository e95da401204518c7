/*
 * Builds a modal dialog for returning or repricing one product for the selected customer. The
 * constructor reads an optional per-group discount limit file and a saved map of each day's used
 * repricing amount, then builds the views: title, optional product picker, reason and
 * original-document spinners, amount rows, the discount and price row, the unit checkbox and the
 * buttons. The dialog is the listener for all of its views, so spinner choices and text edits
 * write into discField, priceField and the manual price fields, and they call calcPrice to update
 * the net price, the total difference and the gross label. Callers read the results through
 * getDiscount, getText2 and getTextInvReturn, record the day's total with saveUsedCredit, and
 * check showDialog to see whether the dialog applies at all.
 */
package ee.velvonor.sm;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.Vector;

public class ProdReturnDialog extends Dialog implements View.OnKeyListener,
		TextWatcher, View.OnClickListener, AdapterView.OnItemSelectedListener, CompoundButton.OnCheckedChangeListener {
	
	private static final long serialVersionUID = 1L;
    public CheckBox innerCB = null;
	EditText textfield = null; 
	private EditText infoFld = null;
	/**
	 * Daily repricing limit from the "repriceinglimit" property; stays null when the property is
	 * absent or does not parse, and -1 means the limit line is not shown.
	 */
	private Double repricelimit = null; 
	private TextView vaheT = null;
	private Spinner reasonCHSP = null;
	private ArrayAdapter reasonCH = null;
	private TextView title = null;
	private ImageButton infoBtn = null;
	/**
	 * Maps a "dd-MM-yyyy" date key to the amount used on that day; it is read from and written to
	 * reprlimitused.hash in the temp directory.
	 */
	public HashMap<String, Double> limitUsed = null;    
	/**
	 * Today's entry from limitUsed, read once in the constructor and subtracted again in the
	 * "Limit available" figure.
	 */
	private double usedtoday = 0;
	boolean invetoryReturn = false;
	/**
	 * Limits read from reprgroups.txt, keyed by product group, type, type2 or "ALL"; the value
	 * becomes maxDiscount, the number of percent items in the discount spinner.
	 */
	private HashMap<String, Double> groupLimits = null;
	/**
	 * With the default of 101 the spinner lists 1% to 101% plus "R%"; any group limit replaces
	 * this and drops "R%".
	 */
	public int maxDiscount = 101;
	public boolean followProcess = false;
	private boolean isReturnMode = false;
	/**
	 * Total price difference, (base price − discounted price) × amount, set by calcPrice and
	 * booked by saveUsedCredit.
	 */
	public double diff = 0;
	/**
	 * Price multiplier: 1, or 1/innerCaseContent while innerCB is checked, so prices are shown per
	 * inner unit.
	 */
	private double kordaja = 1;
	
	private double priceDivisor = 1;              //jagaja
	private Vector pendingItems = new Vector();
	
	private Product prod = null;
	private NumberFormat nf = NumberFormat.getInstance(Locale.ENGLISH);
	private  NumberFormat nf2 = NumberFormat.getInstance(Locale.ENGLISH);
	private ArrayAdapter discChoice = null;
	private Spinner packChoiceSP = null;
	private MyAdapterSpinner packChoice = null;
	private Spinner discChoiceSP = null;
	private boolean priceEntered = false;
	private TextView priceLabel3 = null;
	public EditText priceField = null;
	public EditText priceFieldManu = null;
	public EditText priceDiffFieldManu = null;
	public EditText discField = null;
	private MyAdapterSpinner amChoice = null;
	private Spinner amChoiceSP = null;
	public MyAdapterSpinner retDocChoice = null;
	public Spinner retDocChoiceSP = null;
	private EditText amountField = null;
	private EditText amountMissingField = null;
	private EditText amountDefectiveField = null;
	public String defaultPackName = null;
	private ArrayList retInfo = null; 
	private SalesModule parent = null;
	
	private Customer cust = null;
	private LinearLayout cPanel = null;
	
	/**
	 * Set by a discount or document spinner choice so that the next change to priceFieldManu does
	 * not overwrite discField; afterTextChanged clears both flags after each manual price change.
	 */
	private boolean dicChUsed = false;
	private boolean docChUsed = false;
	
	private Button okBtn = null;
	public Button delBtn = null;
	private Button cancelBtn = null;
	private double prodLastPrice = 0;
	public double lastPrice = 0;
	public boolean repriceonly = false;
	public boolean returnonly = false;
	/**
	 * Whether the dialog applies to this product; it is cleared only when reprgroups.txt has valid
	 * lines and none of them matches the product or "ALL".
	 */
	boolean show = true;
	
	
	
	/**
	 * Steps run in a fixed order: limits and settings, then the views, then setProd, then the
	 * discount items (which depend on maxDiscount), and the title text last, because it needs the
	 * limit line and the price line.
	 */
	public ProdReturnDialog(SalesModule parent, Product prod, boolean returnMode) {
		super(parent);
		this.parent = parent;
		isReturnMode = returnMode;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		cust = parent.getSelectedCustomer();
		// Each line of the file is "key;number"; lines without a semicolon or without exactly two
		// parts are skipped.
		File f =  new File(parent.dirIn+"reprgroups.txt");
		if (f.exists()) {
			groupLimits = new HashMap();
			try {
				String input = Utils.readFile(f, null);
				for (String line : input.split("\\n")) {
					if (line.contains(";")) {
						String[] parts = line.split(";");
						if (parts.length == 2) {
							groupLimits.put(parts[0], Double.parseDouble(parts[1]));
							// groupLimits keeps growing line by line, so once a key for the
							// product's group, type or type2 has been read, every later line sets
							// show to true again; the outcome is true if any key matches.
							boolean grgo = false;
							boolean tygo = false;
							boolean ty2go = false;
							if (prod.getGroup() != null && groupLimits.get(prod.getGroup()) != null) { 
								grgo = true;
							}
							if (prod.getType() != null && groupLimits.get(prod.getType()) != null) {
								tygo = true;
							}
							if (prod.getType2() != null && groupLimits.get(prod.getType2()) != null) {
								ty2go = true;
							}
							show = false;
							if (grgo || tygo || ty2go) {
								show = true;
							}
						}
					}
				}
				// An "ALL" entry makes the dialog apply to every product.
				if (groupLimits.get("ALL") != null){
					show=true;
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		title = new TextView(parent);
		title.setText(parent.getStringR(R.string.discount));
		title.setTextSize(20F);
		title.setPadding(32, 32, 32, 16);
		title.setGravity(Gravity.START);
		title.setSingleLine(false);
		title.setMaxLines(7);
		title.setTextColor(Color.LTGRAY);
		if (parent.isTablet)
			title.setText(Html.fromHtml("<big>"+parent.getStringR(R.string.discount)+"</big>"));
		
		
		// With followProcess the inputs are enabled step by step: reason first, then original
		// document, then amount, then discount and price.
		followProcess = Utils.getSettingStatus("prodreturn.followProcess", parent);
		if ("true".equals(parent.mjProps.getProperty("tagastusMode.inventory")))
			invetoryReturn = true;
		if (parent.props.get("repriceinglimit") != null) {
			try {
				limitUsed = (HashMap<String, Double>)Utils.readObject(parent.tempdir+"reprlimitused.hash");
			} catch (Exception e) {
				e.printStackTrace();
			}
			// A missing or unreadable usage file leaves an empty map, so today counts as 0 used.
			if (limitUsed == null)
				limitUsed = new HashMap<String, Double>();
			try {
				repricelimit = Double.parseDouble(parent.props.get("repriceinglimit")+"");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		infoBtn = new ImageButton(parent);
		infoBtn.getBackground().setColorFilter(new LightingColorFilter(Color.parseColor("#05abf7"), 0));
		infoBtn.setPadding(2, 2, 2, 2);
		infoBtn.setImageBitmap(Utils.decodeImage(parent.getResources(), R.drawable.btn_info_white, 100)); 
		infoBtn.setOnClickListener(this);
		
		String ss = "";
		if (prod != null) {
			Customer cc = parent.getSelectedCustomer();
			// The limit line appears only when repricing. For example, limit 500 and 120.4 used
			// give "Limit: 500 € Used today: 120 € Left: 379 €", because each figure is cut to an
			// int.
			if (!returnMode && repricelimit != null) {
				Date date = new Date() ;
				SimpleDateFormat formatter;            	
				formatter = new SimpleDateFormat("dd-MM-yyyy");
				String formattedDate = formatter.format(date);
				if (limitUsed != null && limitUsed.get(formattedDate) != null)
					usedtoday = limitUsed.get(formattedDate);
				if (repricelimit != null && repricelimit != -1d)
					ss = "Limit: "+repricelimit.intValue()+" \u20ac Used today: "+(int)usedtoday+" \u20ac Left: "+(int)(repricelimit-usedtoday)+" \u20ac <br>"; 
			}
			if (cc != null) {
				// The customer's return data is split on "|" into spinner entries, after the
				// "select original document" prompt at position 0.
				CustProd cp = cc.getCustProd(prod.getID());
				if (cp != null && cp.getLastPrice() > 0)
					ss += "LP: "+parent.cf.format(cp.getLastPrice())+" ";
				if (cp != null && cp.getReturnData() != null) {
					retInfo = new ArrayList();
					retDocChoice = new MyAdapterSpinner(parent,
							android.R.layout.simple_spinner_item, parent.btnFS(22));
					retDocChoiceSP = new Spinner(parent, Spinner.MODE_DIALOG);
					retDocChoiceSP.setAdapter(retDocChoice);
					StringTokenizer st = new StringTokenizer(cp.getReturnData(), "|");
					while (st.hasMoreTokens()) {
						retInfo.add(st.nextToken());
					}
					retDocChoice.add(parent.getString(R.string.selorigdoc));
					retDocChoice.addAll(retInfo);
					retDocChoiceSP.setOnItemSelectedListener(this);	
				} else {
					// With no return data, the customer's recent purchases of this product are
					// used instead, grouped by date in order of first appearance.
					if (cc.getLastThree() != null && cc.getLastThree().size() > 0) {
						boolean hasinfo = false;
						ArrayList lastDates = new ArrayList();
						ArrayList docNums = new ArrayList();
						HashMap dateprod = new HashMap();
						NumberFormat nf = NumberFormat.getInstance();
						nf.setMinimumFractionDigits(0);
						nf.setMaximumFractionDigits(3);

						Iterator enumer = cust.getLastThree().iterator();
		  				while (enumer.hasNext()) {
		  					CustProd cpx = (CustProd)enumer.next();
		  					if (cpx.getProdID().equals(prod.getID())) {
		  						double lastamount = cpx.getLastAmount();
		  						double hind = cpx.getLastPrice();
		  						String lastdatex = cpx.getLastDate();
		  						String doknum = cpx.getPartnerCode();
		  						
				    			if (prod != null) {
				    				if (!lastDates.contains(lastdatex))
				    					lastDates.add(lastdatex);
				    				if (doknum != null && !docNums.contains(doknum))
				    					docNums.add(doknum);
				    				// Each purchase is kept as a Toode whose ko, ea, info and seAm
				    				// fields hold the amount, document code, date and price.
				    				Toode tt = new Toode(prod.getID());
				    				tt.ko = lastamount;
				    				tt.ea = doknum;
				    				tt.info = lastdatex;
				    				tt.seAm = hind;
				    				if (dateprod.get(lastdatex) != null) {
				    					ArrayList pro = (ArrayList)dateprod.get(lastdatex);
				    					pro.add(tt);
				    					dateprod.put(lastdatex, pro);
				    				} else {
				    					ArrayList pro = new ArrayList();
				    					pro.add(tt);
				    					dateprod.put(lastdatex, pro);
				    				}
		  						}
		  					}
		  				}
		  				
						retInfo = new ArrayList();
						Iterator en = lastDates.iterator();
						while (en.hasNext()) {
							String ld = en.next()+"";
							ArrayList vv = (ArrayList)dateprod.get(ld);
							if (vv != null) {
								Iterator eex = vv.iterator();
								while (eex.hasNext()) {
									Toode tt = (Toode)eex.next();
									// Entries read "doc,date,amount,price", and at most three are
									// kept; onItemSelected later takes the first token as the
									// document and the fourth as the price.
									if (tt.ID.equals(prod.getID()) && retInfo.size() < 3) {
										retInfo.add(""+tt.ea+","+ld+","+tt.ko+","+tt.seAm);
										hasinfo = true;
									}
								}
							}
						}
						
						if (hasinfo) {
							retDocChoice = new MyAdapterSpinner(parent,
								android.R.layout.simple_spinner_item, parent.btnFS(22));
							retDocChoiceSP = new Spinner(parent, Spinner.MODE_DIALOG);
							retDocChoiceSP.setAdapter(retDocChoice);
							retDocChoice.add(parent.getString(R.string.selorigdoc));
							retDocChoice.addAll(retInfo);
							retDocChoiceSP.setOnItemSelectedListener(this);
						} 
					}
				}
			} 
			// The normal list price ends the information line whether or not a customer is
			// selected.
			ss += "NP: "+parent.cf.format(prod.getPrice())+" ";
		}		
		
		// This title is replaced at the end of the constructor whenever prod is set.
		if (parent.TRANSA_MODE) {
			title.setText(R.string.confirm);
		}
    	
		okBtn = new Button(parent);
		delBtn = new Button(parent);
		cancelBtn = new Button(parent);
		cancelBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22.0f);
	        
		LinearLayout panel = new LinearLayout(parent);
		panel.setOrientation(LinearLayout.VERTICAL);
		
		setContentView(panel);
		panel.setBackgroundColor(Color.parseColor("#315F52"));
		panel.addView(title);
		

		// The amount field needs both listeners: Enter keys for onKey and text changes for the
		// followProcess gating in afterTextChanged.
		amountField = new EditText(parent);
		amountField.setOnKeyListener(this);
		amountField.addTextChangedListener(this);
		
		amountMissingField = new EditText(parent);
		amountDefectiveField  = new EditText(parent);
		innerCB = new CheckBox(parent);
		innerCB.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16.0f);
		innerCB.setText(parent.getString(R.string.unit)+"  ("+getNF2().format(prod.innerCaseContent)+")");
		innerCB.setOnCheckedChangeListener(this);
		vaheT = new TextView(parent);
		vaheT.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20.0f);
		vaheT.setTextColor(Color.parseColor("#FFC000"));
		
		// Later tests override earlier ones. For example, a 1100 px wide display with density 2
		// gives 150, then 160 (>700), then 200 (>1000); isNote or density above 3 overrides the
		// width tests.
		int tsize = 150;
		if (repricelimit == null || repricelimit == -1d)
			tsize = 150;
		
		if (parent.isTablet)
			tsize = 150;
		if (parent.getWindowManager().getDefaultDisplay().getWidth()  > 590 && parent.getResources().getDisplayMetrics().density == 2)
			tsize = 150;
		if (parent.getWindowManager().getDefaultDisplay().getWidth()  > 470 && parent.getResources().getDisplayMetrics().density == 1.5)
			tsize = 130;
		if (parent.getWindowManager().getDefaultDisplay().getWidth()  > 700)
			tsize = 160;
		if (parent.getWindowManager().getDefaultDisplay().getWidth()  > 1000)
			tsize = 200;
		if (parent.getWindowManager().getDefaultDisplay().getWidth()  > 1200)
			tsize = 300;
		if (parent.isNote)
			tsize = 150;
		if (parent.getResources().getDisplayMetrics().density > 3)
			tsize = 400;
		
		// Line comment field, shown only with "line.comment"; finish3 copies its text to the
		// product.
		textfield = new EditText(parent);
		textfield.setTextSize(parent.btnFS(14));
		textfield.setWidth(parent.btnFS(tsize));
		textfield.setHint(R.string.comment);
		
		
		// In transaction mode the product is picked here. Position 0 is the prompt and position i
		// maps to allProds index i−1, so the amount field and OK stay disabled until a product is
		// picked.
		if (parent.TRANSA_MODE) {
			packChoice = new MyAdapterSpinner(parent, android.R.layout.simple_spinner_item, parent.btnFS(22));
			packChoiceSP = new Spinner(parent, Spinner.MODE_DIALOG);
			packChoiceSP.setAdapter(packChoice);
			packChoiceSP.setOnKeyListener(this);
			packChoice.setBigger(true);
			packChoice.add(parent.getStringR(R.string.product));
			for (int i = 0;i < parent.allProds.size(); i++) {
				String code = parent.allProds.get(i);
				Product prodx = parent.tooted.get(code);
				packChoice.add(prodx.getName());
			}				  	
			packChoiceSP.setOnItemSelectedListener(this);

			amountField.setEnabled(false); 
			amountMissingField.setEnabled(false);
			amountDefectiveField.setEnabled(false); 
			okBtn.setEnabled(false);
			okBtn.setTextColor(Color.GRAY);
			panel.addView(packChoiceSP);
		}

		// cPanel holds the reason spinner, the original-document row and the line comment; it is
		// not added in inventory return mode.
		cPanel = new TableLayout(parent);
		if (!invetoryReturn)
			panel.addView(cPanel);
		
		reasonCH = new MyAdapterSpinner(parent, android.R.layout.simple_spinner_item, parent.btnFS(18));
		reasonCHSP = new Spinner(parent, Spinner.MODE_DIALOG);
		reasonCHSP.setAdapter(reasonCH);
		reasonCHSP.setOnItemSelectedListener(this);
		
		infoFld = new EditText(parent);
		infoFld.setHint(parent.getStringR(R.string.comment));

		
		// The reason spinner is shown when either setting is on, and the free-text infoFld only
		// with "prodreturn.choice".
		if (Utils.getSettingStatus("prodreturn.choice", parent) || 
				Utils.getSettingStatus("prodreturn.choice.inPRD", parent)) {
			
	        TableRow r2 = new TableRow(parent);
	    	r2.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
			
	    	r2.addView(reasonCHSP);
	    	cPanel.addView(r2);
	    	TableRow r3 = new TableRow(parent);
	    	r3.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
	    	if (Utils.getSettingStatus("prodreturn.choice", parent)) {
				panel.addView(infoFld);
	    	}
		}

		TableLayout discPanel = new TableLayout(parent);
		discPanel.setStretchAllColumns(true);
		TableRow disc1Panel = new TableRow(parent);
		
		TableLayout amPanel = new TableLayout(parent);
		panel.addView(amPanel); 
		amPanel.setStretchAllColumns(true);
		
		TableRow am1Panel = new TableRow(parent);
		
		amChoice = new MyAdapterSpinner(parent, android.R.layout.simple_spinner_item, parent.btnFS(22));
		amChoiceSP = new Spinner(parent, Spinner.MODE_DIALOG);
		amChoiceSP.setAdapter(amChoice);
		if (parent.TRANSA_MODE)
			amChoice.setBigger(true);
		amountField.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_CLASS_NUMBER);
		amountMissingField.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_CLASS_NUMBER);
		amountDefectiveField.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_CLASS_NUMBER);
		amChoice.add(parent.getStringR(R.string.amount));
		
        // The bound is exclusive, so the amount spinner offers 1 to 360 (1 to 12 in transaction
        // mode) after the prompt.
        int limit = 361;
        if (parent.TRANSA_MODE)
        	limit = 13;
        for (int i = 1; i < limit; i++) {
          	amChoice.add(i+"");
        }  	
        amountField.setHint(parent.getStringR(R.string.amount));
        amountMissingField.setHint(parent.getStringR(R.string.amount) + " " + parent.getStringR(R.string.lost));
        amountDefectiveField.setHint(parent.getStringR(R.string.amount) + " " + parent.getStringR(R.string.damaged));
        
        amountField.selectAll();
		amChoiceSP.setOnItemSelectedListener(this);
		am1Panel.addView(amountField);
		if (!invetoryReturn)
			am1Panel.addView(amChoiceSP);
		amPanel.addView(am1Panel);
		
		// Inventory return prefills the amount from the two characters after the "Laos:" marker in
		// the last date text, trimmed; "Laos:12 kg" gives "12". If fewer than two characters
		// follow, substring throws and the whole rest is used instead.
		if (invetoryReturn){
			CustProd cp = Utils.getCustProd(prod, parent.getSelectedCustomer());
			if (cp != null){
				String dd = cp.getLastDate();
				if (dd.contains("Laos:")){
					try{
						amountField.setText(dd.substring(dd.indexOf("Laos:")+5,dd.indexOf("Laos:")+7).trim());
				    }catch (Exception e){
				    	amountField.setText(dd.substring(dd.indexOf("Laos:")+5).trim());
				    }
				}
			}		
			TableRow mpPanel = new TableRow(parent);	
				mpPanel.addView(amountMissingField);
				amPanel.addView(mpPanel);	
			TableRow mpPanel2 = new TableRow(parent);	
				mpPanel2.addView(amountDefectiveField);
				amPanel.addView(mpPanel2);
			}
		
		priceLabel3 = new TextView(parent);
		priceLabel3.setText("        ");
		
		TableRow r1 = new TableRow(parent);
    	r1.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
    	r1.addView(priceLabel3);
		
		// Same width rules as the comment field.
		priceField = new EditText(parent);
		tsize = 150;
		if (parent.isTablet)
			tsize = 150;
		if (parent.getWindowManager().getDefaultDisplay().getWidth()  > 590 && parent.getResources().getDisplayMetrics().density == 2)
			tsize = 150;
		if (parent.getWindowManager().getDefaultDisplay().getWidth()  > 470 && parent.getResources().getDisplayMetrics().density == 1.5)
			tsize = 130;
		if (parent.getWindowManager().getDefaultDisplay().getWidth()  > 700)
			tsize = 160;
		if (parent.getWindowManager().getDefaultDisplay().getWidth()  > 1000)
			tsize = 200;
		if (parent.getWindowManager().getDefaultDisplay().getWidth()  > 1200)
			tsize = 300;
		if (parent.isNote)
			tsize = 150;
		if (parent.getResources().getDisplayMetrics().density > 3)
			tsize = 400;
		priceField.setWidth(parent.btnFS(tsize));
		
		// Call-center mode accepts signed values with a comma or dot, and the input passes through
		// DecimalDigitsInputFilter(5, 4).
		if (!parent.isCallCenterMode())
			priceField.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
		else {
			priceField.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL);
			priceField.setKeyListener(DigitsKeyListener.getInstance("0123456789,.-"));
			priceField.setFilters(new InputFilter[]{new DecimalDigitsInputFilter(5, 4)});
			
		}
		if (!parent.isCallCenterMode())
			priceField.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
		
		priceFieldManu = new EditText(parent);
		priceFieldManu.setWidth(75);
		priceFieldManu.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
		// The hint follows "return.manualnewprice", and afterTextChanged uses the same flag to
		// choose between the new-price and old-price discount formulas.
		if ("true".equals(parent.mjProps.getProperty("return.manualnewprice")))
			priceFieldManu.setHint(R.string.pricenew);
		else  
			priceFieldManu.setHint(R.string.priceold);
		priceFieldManu.setOnKeyListener(this);
		
		priceDiffFieldManu = new EditText(parent);
		priceDiffFieldManu.setWidth(75);
		priceDiffFieldManu.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
		priceDiffFieldManu.setHint(R.string.pricediff);
		priceDiffFieldManu.setOnKeyListener(this);
		priceDiffFieldManu.addTextChangedListener(this);
		
		if ("true".equals(parent.mjProps.getProperty("return.manualprice")) ||
        		"true".equals(parent.mjProps.getProperty("return.manualnewprice"))) {
			TableRow mpricePanel = new TableRow(parent);	
			mpricePanel.addView(priceFieldManu);
			amPanel.addView(mpricePanel);
		}
		if ("true".equals(parent.mjProps.getProperty("return.manualdiff"))) {
			TableRow mpricePanel = new TableRow(parent);	
			mpricePanel.addView(priceDiffFieldManu);
			amPanel.addView(mpricePanel);
		}

    	// The discount field reuses tsize from the price width rules, but as raw pixels rather
    	// than through btnFS.
    	discField = new EditText(parent);
    	discField.setWidth(tsize);
		discField.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
    	discField.setOnKeyListener(this);
		discField.setHint("  %");
    	priceField.setOnKeyListener(this);
		
		discChoice = new MyAdapterSpinner(parent, android.R.layout.simple_spinner_item, parent.btnFS(18));
		discChoiceSP = new Spinner(parent, Spinner.MODE_DIALOG);
		discChoiceSP.setAdapter(discChoice);
		discChoiceSP.setOnKeyListener(this);
		discChoice.add(parent.getStringR(R.string.discount));
        // setProd may prefill priceFieldManu; the text listener is added only afterwards, so that
        // prefill does not run the discount recalculation in afterTextChanged.
        setProd(prod);
    
        priceFieldManu.addTextChangedListener(this);
        if ("true".equals(parent.mjProps.getProperty("maxdisc.reprice"))) {
        	try {
        		maxDiscount = Integer.parseInt(parent.mjProps.getProperty("maxdisc.reprice"));
        	} catch (NumberFormatException e) {
        	}
        }
        
        // Precedence is group, then type, then type2, then "ALL"; with a file but no match,
        // maxDiscount is 0 and only the prompt remains. For example, a group limit of 15.0 gives
        // items 1% to 15%.
        if (groupLimits != null) {
        	if (groupLimits.get(prod.getGroup()) != null)
        		maxDiscount = groupLimits.get(prod.getGroup()).intValue();
        	else if (groupLimits.get(prod.getType()) != null)
        		maxDiscount = groupLimits.get(prod.getType()).intValue();
        	else if (groupLimits.get(prod.getType2()) != null)
        		maxDiscount = groupLimits.get(prod.getType2()).intValue();
        	else if (groupLimits.get("ALL") != null)
        		maxDiscount = groupLimits.get("ALL").intValue();
        	else
        		maxDiscount = 0;
        }
        // Position in the spinner equals the percent, because position 0 is the prompt. With maxDiscount =
        // 15 the items are "1%" to "15%" at positions 1 to 15.
        for (int i = 1; i < maxDiscount+1; i++) {
          	discChoice.add(i+"%");
        }
        // "R%" exists only with the default limit, at position 102. onItemSelected turns that
        // position into the discount marker -2.
        if (maxDiscount == 101)
        	discChoice.add("R%");
        discChoiceSP.setOnItemSelectedListener(this);
		disc1Panel.addView(discChoiceSP);
    	discField.getBackground().setColorFilter(new LightingColorFilter(Color.parseColor("#FFBFA2"), 0));
		disc1Panel.addView(discField);
    	priceField.getBackground().setColorFilter(new LightingColorFilter(Color.parseColor("#BCD864"), 0));
    	// The price field starts at the current price, before its text listener is attached, so
    	// this first fill does not clear the manual price fields.
    	if (getProd() != null)
    		priceField.setText(getNF().format(getPrice()*kordaja));
    	priceField.addTextChangedListener(this);
    	disc1Panel.addView(priceField);
    	
		discPanel.addView(disc1Panel);
		// The discount and price row is left out in transaction mode and inventory return mode.
		if (!parent.TRANSA_MODE && !invetoryReturn) 
			panel.addView(discPanel);
        
    	priceLabel3.setTextSize(parent.btnFS(22));
    	priceLabel3.setTextColor(Color.parseColor("#FFC000"));
    	// Gross label: a net price of 10.00 with 20 % VAT shows 12.00.
    	if (getProd() != null) {
    		parent.cf.setMaximumFractionDigits(2);
    		priceLabel3.setText(parent.cf.format(getPrice()*(1+getProd().getVat(cust)/100)));
    	}
		
		LinearLayout lll = new LinearLayout(parent);
		lll.setOrientation(LinearLayout.VERTICAL);
		// The per-unit checkbox only makes sense when an inner case holds more than one unit.
		if (prod.innerCaseContent>1)
			lll.addView(innerCB);
		lll.addView(vaheT); 
		if (!invetoryReturn)
			panel.addView(lll);
		// A view can have only one parent in Android, so the document spinner is detached from any
		// earlier row before it goes into its own row in cPanel.
		if (retInfo != null && retDocChoiceSP != null) {
			if (retDocChoiceSP.getParent() != null) {
				((TableRow)retDocChoiceSP.getParent()).removeView(retDocChoiceSP);
			}
	        TableRow r2 = new TableRow(parent);
	    	r2.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
	    	r2.addView(retDocChoiceSP);
	    	cPanel.addView(r2);
		}	
    	
    	loadReasons();
    	
    	if ("true".equals(parent.mjProps.getProperty("line.comment")))
    		cPanel.addView(textfield);

		okBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22.0f);
		okBtn.setText(parent.getStringR(R.string.enter));
		okBtn.setOnClickListener(this);
		okBtn.setWidth(parent.scale(100));
		
		delBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22.0f);
		delBtn.setText(parent.getStringR(R.string.delete));
		delBtn.setOnClickListener(this);
		delBtn.setWidth(parent.scale(100));
		// The delete button starts disabled; delBtn is public, so callers may enable it.
		delBtn.setEnabled(false);
		
		
		
		cancelBtn.setText(parent.getStringR(R.string.back));
		cancelBtn.setOnClickListener(this);
		cancelBtn.setWidth(parent.scale(100)); 
		
		TableLayout btnPanel = new TableLayout(parent);
		panel.addView(btnPanel);
		btnPanel.setStretchAllColumns(true);
		
        TableRow btn1Panel = new TableRow(parent);

		btn1Panel.addView(infoBtn);   
		btn1Panel.addView(okBtn);
		if (!invetoryReturn)
			btn1Panel.addView(delBtn);
		btn1Panel.addView(cancelBtn); 
		btnPanel.addView(btn1Panel);
		
		if (parent.TRANSA_MODE) {
			cancelBtn.getBackground().setColorFilter(new LightingColorFilter(Color.parseColor("#FAB4B4"), 0));
			cancelBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22.0f);
			
			okBtn.getBackground().setColorFilter(new LightingColorFilter(Color.parseColor("#ABE8A9"), 0));
			okBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22.0f);
			okBtn.setTextColor(Color.LTGRAY);

			Utils.shake(parent, packChoiceSP, 1000L);
		}
		
		// In return mode the discount and manual price inputs are disabled through noDisc(true);
		// the title combines the mode, the product name and the information line.
		if (prod != null) {
			String asi = parent.getStringR(R.string.return1);
			if (!returnMode)
				asi = parent.getStringR(R.string.reprice);
			else
				noDisc(true);
			title.setText(Html.fromHtml("<big><font color='#FFFFFF'>"+asi+" </big><br>"+prod.getName()+"<br>"+ss));
		}
	}	
	
	/**
	 * Stores the line comment on the product with every line break turned into a space, then
	 * clears the field for the next use.
	 */
	void finish3() {	
		getProd().setSelProdinfo(textfield.getText().toString().replaceAll("\\r\\n|\\r|\\n", " "));
		textfield.setText("");
	}
	
	/**
	 * Accepts a comma as the decimal sign; empty or unparsable text gives 0. A value of -2 is the
	 * "R%" marker.
	 */
	public double getDiscount() {
        double retVal = 0.0;
        try {
        	retVal= Double.valueOf(discField.getText().toString().trim().replace(',', '.'));
        } catch (NumberFormatException e) {
        }
        return retVal;
    }
	
	/**
	 * The reason list depends on substrings of the agent e-mail. The first fixed list has no
	 * prompt, which is why getText2 keeps its position 0; other lists start with a prompt entry.
	 */
	public void loadReasons() {
        
		reasonCH.clear();
        if (parent.getAgentEmail().indexOf("miesnieks") != -1) {
        	reasonCH.add("Tuv.termi\ufffda beigas");
      		reasonCH.add("Beidzies termi\ufffd\ufffd");
      		reasonCH.add("Nep.cena pavadz\ufffdm\ufffd");
      		reasonCH.add("Tirdz.veicin\ufffd\ufffdana");
      		reasonCH.add("Br\ufffd\ufffdis");
      		reasonCH.add("RM K\ufffd\ufffdda");
      		reasonCH.add("Cits");
      		reasonCH.add("JGK probl\ufffdmas");
	        reasonCH.add("@Cita Pretenzija");
	        reasonCH.add("@Tr\ufffdkst Svars");
	        reasonCH.add("@Nav Der. Term.");
	        reasonCH.add("@Mark probl\ufffdmas");
	        reasonCH.add("@Pel\ufffdjums");
	        reasonCH.add("@Daudz H2O");
	        reasonCH.add("@Main.Kr\ufffdsu");
	        reasonCH.add("@Sa\ufffdokurojies pr.");
	        reasonCH.add("@Atvak. Iepak.");
	        reasonCH.add("@Pl. Iepakojums");
		} else if (parent.getAgentEmail().indexOf("@atria") != -1 || parent.getAgentEmail().indexOf("@mobile") != -1) {
    		reasonCH.add("Vali Defekt");
      		reasonCH.add("E Etikett puudub");
      		reasonCH.add("E Vale info Etiketil");
      		reasonCH.add("E Triipkood puudu");
      		reasonCH.add("E Realis.aeg puudub");
      		reasonCH.add("K Realis.aja \ufffdletanud");
      		reasonCH.add("K Hapu");
      		reasonCH.add("K Alakaaluline");
      		reasonCH.add("K Vaakumist v\ufffdljas");
      		reasonCH.add("K Real.aeg l\ufffdhike");
      		reasonCH.add("K Kummis");
      		reasonCH.add("K Kest katki");
      		reasonCH.add("K Ebameeldiva l\ufffdhnaga");
      		reasonCH.add("K Hallitanud");
      		reasonCH.add("K Karp katki");
      		reasonCH.add("K Pekine");
      		reasonCH.add("K Tootes v\ufffd\ufffdrkehad");
      		reasonCH.add("K Palju Vedelikku");
      		reasonCH.add("L Kaalu vahe,arvestamatta");
      		reasonCH.add("L puudu,valesti komplekt.-tud");
      		reasonCH.add("L Kastis kauba kogus vale");
      		reasonCH.add("L Kliendini kaup ei j\ufffdudnud");
      		reasonCH.add("L Valesti saadetud kaup");
      		reasonCH.add("L Pakend must");
      		reasonCH.add("M Vale hind");
      		reasonCH.add("M Valesti sisestatud tell.");
      		reasonCH.add("M Kampaania tagastus");

		} else if (parent.getAgentEmail().indexOf("@vici.ee") != -1 || parent.getAgentEmail().indexOf("@mobile") != -1) {
			reasonCH.add("Vali Defekt");
      		reasonCH.add("Praak");
      		reasonCH.add("Parim enne m\ufffd\ufffddas");
      		reasonCH.add("\ufffdmberhindlus");
      		reasonCH.add("Kaup puudu");
      		reasonCH.add("Saadetud vale kaup ");
      		reasonCH.add("Valesti sisestatud tellimus");
      		reasonCH.add("Kampaania tagastus");
      		reasonCH.add("L\ufffdhikese realiseerimisajaga");
		} else { 
			// Server-supplied reasons are listed as "id|name", with reprice reasons when repricing
			// and return reasons when returning.
			if (!isReturnMode && parent.repriceReasons != null && parent.repriceReasons.size() > 0) {
				reasonCH.clear();
				reasonCH.add(parent.getString(R.string.selreason));
				Iterator enumer = parent.repriceReasons.iterator();
		    	while (enumer.hasNext()) {
					Agent aa = (Agent)enumer.next();
					reasonCH.add(aa.getId()+"|"+aa.getName());
				}
			} else if (isReturnMode && parent.returnReasons != null && parent.returnReasons.size() > 0) {
				reasonCH.clear();
				reasonCH.add(parent.getString(R.string.selreason));
				Iterator enumer = parent.returnReasons.iterator();
		    	while (enumer.hasNext()) {
					Agent aa = (Agent)enumer.next();
					reasonCH.add(aa.getId()+"|"+aa.getName());
				}
			} else {
				reasonCH.add(parent.getString(R.string.selreason));
				reasonCH.add(parent.getStringR(R.string.eelnevlepe));
				reasonCH.add(parent.getStringR(R.string.inkasso));
		        reasonCH.add(parent.getStringR(R.string.outofdate));
		        reasonCH.add(parent.getStringR(R.string.backfromfuture));
		        reasonCH.add(parent.getStringR(R.string.backcampaign));
		        reasonCH.add(parent.getStringR(R.string.backpraak));
		        reasonCH.add(parent.getStringR(R.string.change));
		        reasonCH.add(parent.getStringR(R.string.komplviga));
			}
		} 
    }
	
	/**
	 * Enables or disables every input that can change the price, leaving the amount untouched.
	 */
	public void noDisc(boolean bool) {
		if (bool) {
			discField.setEnabled(false);
			discChoiceSP.setEnabled(false);
			priceDiffFieldManu.setEnabled(false);
			priceFieldManu.setEnabled(false);
		} else {
			discField.setEnabled(true);
			discChoiceSP.setEnabled(true);
			priceDiffFieldManu.setEnabled(true);
			priceFieldManu.setEnabled(true);
		}
	}
	
	/**
	 * Like noDisc, but it also covers the original-document spinner and both amount inputs.
	 */
	public void disableAll(boolean bool) {
		if (bool) {
			discField.setEnabled(false);
			retDocChoiceSP.setEnabled(false);
			discChoiceSP.setEnabled(false);
			priceDiffFieldManu.setEnabled(false);
			priceFieldManu.setEnabled(false);
			amountField.setEnabled(false);
			amChoiceSP.setEnabled(false);
		} else{
			discField.setEnabled(true);
			retDocChoiceSP.setEnabled(true);
			discChoiceSP.setEnabled(true);
			priceDiffFieldManu.setEnabled(true);
			priceFieldManu.setEnabled(true);
			amountField.setEnabled(true);
			amChoiceSP.setEnabled(true);
		}
	}
    
    /**
     * Only a positive discount or the "R%" marker -2 is stored on the product, so the product
     * keeps its earlier discount when the entry is 0 or empty.
     */
    private void finish() {
    	if (getDiscount() > 0d || getDiscount() == -2)
    		getProd().setSelDiscount(getDiscount());
		
    	dismiss();
	}
	
	
	/**
	 * Net price = base × (100 − disc)/100. For example, base 10 with 15 % gives 8.5, and an amount
	 * of 4 gives diff = (10 − 8.5) × 4 = 6. With a limit of 50 and 20 used today, a = 44 and the
	 * label shows 24 available. The "R%" marker counts as no discount here.
	 */
	public void calcPrice() {  
		parent.cf.setMaximumFractionDigits(3);
		double disc = getDiscount();
		if (disc == -2)
			disc = 0;
		double vat = 1.0;
		if (getProd() != null)
			vat = 1.0+getProd().getVat(cust)/100;
		double bprice = getPrice();
		double price = bprice/100*(100-disc); 
		NumberFormat nf1 = getNF();
		// getNF hands back the shared formatter, so this fraction setting lasts until the next
		// getNF call resets it.
		if (!priceEntered) {
			nf1.setMaximumFractionDigits(6);
			if (Utils.getSettingStatus("prodreturn.decimal3", parent))
				nf1.setMaximumFractionDigits(3);
		}
		
		// Writing priceField fires afterTextChanged, which empties both manual price fields, so
		// later getPrice calls fall back to the list or customer price.
		priceField.setText(nf1.format(price)+"");
		
		if (lastPrice == 0)
			lastPrice = prod.getPrice();
		try{
			double kogus = Double.parseDouble(getAmountField().getText().toString());
			diff = (bprice - price)*kogus;
			String lisa = "";
			
			// The figure turns red when diff alone exceeds the limit, before today's usage is
			// subtracted.
			if (!returnonly && repricelimit != null && repricelimit > 0) {
				double a = repricelimit-diff;
				String col = "";
				if (a < 0)
					col = "<font color='#FF0000'>";
				
				lisa = "&nbsp;&nbsp;&nbsp; Limit available: "+col+parent.cf.format(a-usedtoday);
			}
			// An empty or unparsable amount throws before this line, so the label keeps its old
			// text.
			vaheT.setText(Html.fromHtml("&nbsp;&nbsp;&nbsp; \u03a3 :"+parent.cf.format(diff)+lisa));
		} catch (Exception e){}
		price = price/100*100*vat;
		if (priceLabel3 != null)
			priceLabel3.setText("  " + parent.cf.format(price));
	}
	
	/**
	 * Returns the discount spinner to its prompt and empties the price and discount fields.
	 */
	public void reset() {
		discChoiceSP.setSelection(0);
		priceField.setText("");
		discField.setText("");
		priceEntered = false;
		
	}
	
	/**
	 * Resets the shared formatter on every call, because calcPrice may have changed its fraction
	 * digits.
	 */
	private NumberFormat getNF() {
		if (Utils.getSettingStatus("prodreturn.decimal3", parent))
			nf.setMaximumFractionDigits(3);
		else 
			nf.setMaximumFractionDigits(4);
		nf.setGroupingUsed(false);
		return nf;
	}
	
	private NumberFormat getNF2() {
		nf2.setMaximumFractionDigits(2);
		nf2.setGroupingUsed(false);
		return nf2;
	}

	/**
	 * Unlike getDiscount, this throws on empty or unparsable text.
	 */
	public double getSelectedDiscount() {
		return Double.valueOf(discField.getText().toString());
	}

	public EditText getAmountField() {
		return amountField;
	}
	
	/**
	 * If several items match, the last one stays selected.
	 */
	public void selectDefautlPack() {
		if (defaultPackName == null || packChoice.getCount() <= 0) {
			return;
		}
    	int count = packChoice.getCount(); 
    	for (int i = 0; i < count; i++) {
    		if (packChoice.getItem(i).equals(defaultPackName)) {
    			packChoiceSP.setSelection(i);
    		}
    	}
	}

	public void setAmountField(EditText amountField) {
		this.amountField = amountField;
	}

	public Button getOkBtn() {
		return okBtn;
	}

	public void setOkBtn(Button okBtn) {
		this.okBtn = okBtn;
	}

	public Product getProd() {
		return prod;
	}
	
	/**
	 * lastPrice first takes the customer's last purchase price, which also prefills the manual
	 * price field when that field is on; a matrix discount other than -1 then replaces it, so a
	 * price of 20 with 10 % gives 18. prod is assigned last, so getProd still returns the previous
	 * product while this runs.
	 */
	public void setProd(Product prod) {
		if (parent.getSelectedCustomer() != null && parent.getSelectedCustomer().getCustProd(prod.getID()) != null){
				lastPrice = parent.getSelectedCustomer().getCustProd(prod.getID()).getLastPrice();
			if ("true".equals(parent.mjProps.getProperty("return.manualprice")) ||
	        	"true".equals(parent.mjProps.getProperty("return.manualnewprice"))) {
	        		prodLastPrice = lastPrice;
	        		priceFieldManu.setText(getNF().format(prodLastPrice));
			}
		}if (parent.getSelectedCustomer() != null){
			double dd = parent.getDiscountFromMatrix(prod, parent.getSelectedCustomer());
			if (dd != -1)
				lastPrice = prod.getPrice()*(100-dd)/100;
		}
		this.prod = prod;
	}
	
	/**
	 * Price source in order of precedence: the manual price field, then priceField minus the diff
	 * field, then the campaign price or the matrix discount for the selected customer, then the
	 * list price divided by getPriceDivisor and scaled by kordaja.
	 */
	public double getPrice() {
		double d;
		if (getProd() == null)
		  d = 0.0;
		else if (priceFieldManu.getText().toString().length() > 0)
			d = Double.parseDouble(priceFieldManu.getText().toString());
		else if (priceDiffFieldManu.getText().toString().length() > 0) {
			float price = (float)(getProd().getPrice() / getPriceDivisor()*kordaja);
			try {
				price = Float.valueOf(priceField.getText().toString());
			} catch (Exception e) {}
			d = price - Double.parseDouble(priceDiffFieldManu.getText().toString());
		} else {
			if (parent.getSelectedCustomer() != null) {
				double dd = parent.getDiscountFromMatrix(prod, parent.getSelectedCustomer());
				
				// For agents whose e-mail contains this substring, a positive customer discount
				// replaces the matrix discount, and a positive campaign price is returned as is,
				// without kordaja.
				if (parent.getEmail().indexOf("orkla") != -1 && parent.getSelectedCustomer().getDiscount() > 0) {
					dd = parent.getSelectedCustomer().getDiscount();
				} 
				if (parent.getEmail().indexOf("orkla") != -1) {
					d = parent.getPriceFromCampaignListsFast(prod, parent.getSelectedCustomer());
					if (d > 0) {
						prod.setSelectedPrice(d);
						return d;
					}
				}
				// The selected price on the product is stored without kordaja, while the returned
				// value includes it.
				if (dd != -1) {
					prod.setSelectedPrice(prod.getPrice()*(100.0-dd)/100);
					return prod.getPrice()*(100.0-dd)/100*kordaja;
				}
			}
			
			d = getProd().getPrice() / getPriceDivisor()*kordaja;
		}	
		return d;		
    }

	/**
	 * Books diff on today's key, adding it when pluss is true and subtracting it otherwise. For
	 * example, 30 stored and a diff of 6 give 36 or 24, and the subtracting case also lowers
	 * usedtoday by 6. The map is then saved so later dialogs see the new total.
	 */
	public void saveUsedCredit(boolean pluss) {
		if (limitUsed == null)
			limitUsed = new HashMap<String, Double>();
		Date date = new Date() ;
		SimpleDateFormat formatter;            	
		formatter = new SimpleDateFormat("dd-MM-yyyy");
		String formattedDate = formatter.format(date);
		Double now = limitUsed.get(formattedDate);
		if (now != null) {
			double di = diff;
			if (!pluss) {
				di = -di;
				usedtoday += di;
			}
			limitUsed.put(formattedDate, now + di);
		} else {
			limitUsed.put(formattedDate, pluss ? diff : -diff);
		}
		try {
			Utils.saveObject(limitUsed, parent.tempdir + "reprlimitused.hash");
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Recomputed on every call. With "pricebycaseamount" on and 12 units in a case, a case price
	 * of 24 becomes 2 per unit.
	 */
	public double getPriceDivisor() {
		priceDivisor = 1;  
		if ("true".equals(parent.getProperties().getProperty("pricebycaseamount")) && getProd().getInCases() > 0)
            priceDivisor = getProd().getInCases();
		return priceDivisor;
	}
	
	public SalesModule getParen() {
		return parent;
	}
	
	
	/**
	 * Enter in the discount field, price field or discount spinner stores the discount and closes
	 * the dialog; returning false lets the view still handle the key.
	 */
	@Override
	public boolean onKey(View view, int keyCode, KeyEvent event) {
		if ((view == discField || view == priceField || view == discChoiceSP) 
				&& event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
			finish();
		}
		return false;
	}

	@Override
	public void afterTextChanged(Editable s) {
		 // A manual price change turns into a discount percent. With the new-price flag, getPrice
		 // returns the typed new price, so 8 against priceField 10 gives 100 − 8/10 × 100 = 20.
		 // Otherwise the typed old price 10 against priceField 8 gives 100 − 8 × 100/10 = 20. Cash
		 // register mode first divides the field price by the VAT factor.
		 if (priceFieldManu != null && s == priceFieldManu.getText()) {
			 float discount = 0;
			 double vat = 1.0;
			 if (getProd() != null)
	   			  vat = 1.0+getProd().getVat(cust)/100;
     		 try {
     			if (priceField != null && priceField.getText().toString().indexOf(",") != -1) {
     				priceField.setText(priceField.getText().toString().replace(',', '.'));
     				priceField.requestFocus();
     			} 
     			float	price = Float.valueOf(priceField.getText().toString());
     			if (getParen().isCashRegisterMode()) 
     				price /= (float) vat;
     		 if ("true".equals(parent.mjProps.getProperty("return.manualnewprice")))
     		     discount = 100-(float)getPrice()/price*100;
     		 else 
     			 discount = 100-price*100/(float)getPrice();
     		 } catch (NumberFormatException e) { 
     		 	
     		 }
     		 	
     		 // A spinner choice has already set discField, so it is kept for this one change.
     		 if (!dicChUsed && !docChUsed) 
     			discField.setText(getNF().format(discount)+"");
     		docChUsed = false;
     		dicChUsed = false;
		 } 
		 // Editing the price directly empties the manual fields, so they no longer override
		 // getPrice.
		 if (priceField != null && s == priceField.getText()) {
			 try {
				 priceDiffFieldManu.setText("");
				 priceFieldManu.setText("");
			 } catch (Exception e) { 
		 	
		 	}
		 }
		 if (amountField != null && s == amountField.getText()) {
			 // When repricing under followProcess, discount and price can be entered only once an
			 // amount is present.
			 if (!isReturnMode && followProcess) {
				 if (amountField.getText().toString().length() > 0) {
					 discField.setEnabled(true);
					 discChoiceSP.setEnabled(true);
					 priceField.setEnabled(true);
				 } else { 
					 if (discField != null)
					 discField.setEnabled(false);
					 if (discChoiceSP != null)
					 discChoiceSP.setEnabled(false);
					 if (priceField != null)
					 priceField.setEnabled(false);
				 }
			 }
		 }
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		
	}

	/**
	 * OK, delete and back all only dismiss the dialog here; the info button opens the product's
	 * order history instead.
	 */
	@Override
	public void onClick(View view) {
		View obj = view;
		if (obj == cancelBtn) {
			dismiss();
		}
		if (obj == okBtn) {
			dismiss();
		}	
		if (obj == delBtn) {
			dismiss();
		}
		
		if (obj == infoBtn) {
			DialogShowers.showProdOrderedHistoryList(prod, false, parent);
		}
				
	}

	@Override
	public void onItemSelected(AdapterView<?> adapterView, View view, int position,
			long l) {
		// Copies the chosen number into the amount field, skipping the prompt entry.
		if (adapterView == amChoiceSP) {
			String hh = ((TextView)amChoiceSP.getSelectedView()).getText().toString();
			if (!hh.equals(parent.getStringR(R.string.amount)))
				amountField.setText(hh);
		} 
		if (adapterView == reasonCHSP && followProcess) {
			// the original-document spinner exists only when return data is known
			if (retDocChoiceSP != null)
				retDocChoiceSP.setEnabled(true);
			
			// Going back to the reason prompt locks the later inputs and clears the amount, so the
			// process restarts from the reason.
			if (position == 0) {
				discField.setEnabled(false);
				if (retDocChoiceSP != null)
					retDocChoiceSP.setEnabled(false);
				discChoiceSP.setEnabled(false);
				priceDiffFieldManu.setEnabled(false);
				priceFieldManu.setEnabled(false);
				amountField.setEnabled(false);
				amChoiceSP.setEnabled(false);
				amChoiceSP.setSelection(0);
				amountField.setText("");
				
			} 
		}
		// The fourth comma token is taken as the price. For example, "D7,x,3.0,4.5" sets
		// priceField to 4.5 and adds "D7:4.5" to the customer's reference information once.
		if (adapterView == retDocChoiceSP) {
			String hh = ((TextView)retDocChoiceSP.getSelectedView()).getText().toString();
			Customer cust =  parent.getSelectedCustomer();
			StringTokenizer st = new StringTokenizer(hh, ",");
			try {
				String di = discField.getText().toString();
				String docnum = st.nextToken();
				st.nextToken();st.nextToken();
				String price = st.nextToken();
				lastPrice = Double.parseDouble(price);
				priceField.setText(price);
				String ref = docnum+":"+price;
    			if (cust.getReferenceInfo() == null || cust.getReferenceInfo().trim().length() <= 0)
	    			cust.setReferenceInfo(ref);
	    		else if (!cust.getReferenceInfo().contains(ref))
	    			cust.setReferenceInfo(cust.getReferenceInfo()+" "+ref);
				// Setting the manual price fires afterTextChanged while docChUsed is still false,
				// which overwrites discField, so the saved discount text is written back
				// afterwards.
				priceFieldManu.setText(price);
				discField.setText(di);
				calcPrice();
				
				docChUsed = true;
			} catch (Exception e) {}
			// Under followProcess the amount can be entered only after a real document is picked;
			// the prompt clears it.
			if (followProcess) {
				if (position > 0) {
					amountField.setEnabled(true);
					amChoiceSP.setEnabled(true);
				} else {
					amountField.setEnabled(false);
					amChoiceSP.setEnabled(false);
					amChoiceSP.setSelection(0);
					amountField.setText("");				
				}
			}
		}
		
		// Position 1 picks allProds index 0; positions above 0 always give an index of 0 or more,
		// so the product is loaded and OK is enabled.
		if (adapterView == packChoiceSP
				) {
			
			if (position > 0) {
				int ind  = position-1;
				
		    	if (ind != -1) {
		    		setProd(parent.getProduct(parent.allProds.get(ind)));
		    		title.setText(getProd().getName());
		    		amountField.setEnabled(true);
		    		okBtn.setEnabled(true);
		    		okBtn.setTextColor(Color.WHITE);
		    		Utils.shake(parent, amChoiceSP, 1000L);
		    	} else {
		    		amountField.setEnabled(false);
		    		okBtn.setEnabled(false);
		    		okBtn.setTextColor(Color.LTGRAY);
		    	}
			}
		}
		
		// For example, position 15 writes "15", and with the default maximum position 102 ("R%")
		// writes -2.
		if (adapterView == discChoiceSP 
				&& discChoiceSP.getSelectedItemPosition() != 0) {
			dicChUsed = true;
			// The spinner position is used as the percent value. The position after the last
			// percent is "R%" and becomes -2.
			discField.setText(discChoiceSP.getSelectedItemPosition()+"");
			if (discChoiceSP.getSelectedItemPosition()==maxDiscount+1)
				discField.setText("-2");
			// A chosen original document reapplies its price in the same way as its own selection
			// does, again saving and restoring the discount text around the manual field update.
			if (retDocChoiceSP != null && retDocChoiceSP.getSelectedItemPosition() > 0) {
				String hh = ((TextView)retDocChoiceSP.getSelectedView()).getText().toString();
				StringTokenizer st = new StringTokenizer(hh, ",");
				try {
					String di = discField.getText().toString();
					String docnum = st.nextToken();
					st.nextToken();st.nextToken();
					String price = st.nextToken();
					lastPrice = Double.parseDouble(price);
					priceField.setText(price);
					String ref = docnum+":"+price;
	    			if (cust.getReferenceInfo() == null || cust.getReferenceInfo().trim().length() <= 0)
		    			cust.setReferenceInfo(ref);
		    		else if (!cust.getReferenceInfo().contains(ref))
		    			cust.setReferenceInfo(cust.getReferenceInfo()+" "+ref);
					priceFieldManu.setText(price);
					discField.setText(di);
					
					docChUsed = true;
				} catch (Exception e) {}
			}
			calcPrice();
		}
  	}

	@Override
	public void onNothingSelected(AdapterView<?> adapterView) {
		
	}
	
	/**
	 * The result reads *reason*"note". Reason position 0 is the prompt and is left out, except in
	 * the first e-mail branch, which has no prompt.
	 */
	public String getText2() {
		String ret = "";
		String hh = ((TextView)reasonCHSP.getSelectedView()).getText().toString();
		// For example, reason "X" at position 2 with the note abc gives *X*"abc".
		if (reasonCHSP.getSelectedItemPosition() > 0 || parent.getAgentEmail().indexOf("miesnieks") != -1) {
			ret = "*"+hh+"*";
		}
		if (infoFld.getText().length() > 0) {
			ret += "\""+infoFld.getText()+"\"";
		}
		return ret;
	}
	
	/**
	 * The second setText replaces the first, so only the total shows: lastPrice 10, kordaja 1,
	 * price 8 and amount 3 give Σ 6. An unparsable field is printed as a stack trace and leaves
	 * the label unchanged.
	 */
	private void changelabel(){
		try{
			double pr = Double.parseDouble(priceField.getText().toString());
			double am = Double.parseDouble(amountField.getText().toString());
			vaheT.setText("    "+getNF2().format(lastPrice*kordaja)+"-"+getNF2().format(pr)+" = "+parent.cf.format(lastPrice*kordaja-pr)
					+" * "+ amountField.getText().toString() + " \u03a3 :"+parent.cf.format((lastPrice*kordaja-pr)*am));
			vaheT.setText(
			"     \u03a3 :"+parent.cf.format((lastPrice*kordaja-pr)*am));
			
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		
		// With six units in an inner case, prices scale by 1/6; calcPrice runs first and
		// changelabel then replaces its label text.
		if (isChecked) {
			kordaja = 1.0/prod.innerCaseContent;
		} else {
			kordaja = 1;
		}
		calcPrice();
		changelabel();
	}

	public String getTextInvReturn() {
		String ret = "";
		String hh = amountMissingField.getText().toString();
		
		if (hh.length() > 0) {
			ret = "*"+hh+"*";
		}
		hh = amountDefectiveField.getText().toString();
		if (hh.length() > 0) {
			ret += "@"+hh+"@";
		}
		return ret;
		
	}
	
	/**
	 * A return-only use always shows the dialog; otherwise the group-limit check in the
	 * constructor decides.
	 */
	public boolean showDialog(){
		return returnonly || show;
	}
	
}
