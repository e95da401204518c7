/*
 * Dialog for entering the amount of one product on an order line, with optional discount, price,
 * markup, action and reason choices. The constructor builds the layout from SalesModule
 * preferences and properties, then calls setProd, which retitles the dialog, re-enables the price
 * fields and recomputes price and labels through calcPrice. Edits are kept in step: choosing a
 * discount rewrites priceField, and each priceField change rewrites discField through
 * afterTextChanged, with dicChUsed stopping that loop once. The amount field also accepts
 * shorthand such as "3+" or "2/", which afterTextChanged expands using case sizes. The static
 * amountField and parent are shared with the static handler, which waitForWild uses to focus the
 * amount field after a delay; reset clears the dialog before reuse, and setActChoice and
 * setReaChoice add their spinners to cPanel on demand.
 */
package ee.velvonor.sm;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.os.Handler;
import android.os.Message;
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
import android.view.inputmethod.EditorInfo;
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

import java.text.NumberFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Locale;
import java.util.Vector;

/**
 * One instance is its own listener for clicks (cancel, stairs and keypad buttons), spinner
 * selections, the checkbox, priceField text changes and, in call-center mode, key events on the
 * amount field.
 */
public class ProdAmountChangeDialog extends Dialog implements TextWatcher,View.OnClickListener,AdapterView.OnItemSelectedListener ,CompoundButton.OnCheckedChangeListener,View.OnKeyListener{
  /**
   * Message code the handler reacts to; waitForWild sends the literal 5203, so the two values must
   * stay equal.
   */
  protected static final int GETFOCUS = 5203;
/**
 * Static, so it exists before any dialog; the no-argument Handler binds to the looper of the
 * thread that first initializes this class, and it reaches the field only through the static
 * amountField.
 */
static Handler myViewUpdateHandler = new Handler() {
      public void handleMessage(Message msg) {
          try {
            switch (msg.what) {
              case GETFOCUS:
                // Focus is requested once now, and again from touch in a posted Runnable so the
                // second request runs after the current message has been handled.
                amountField.requestFocus();
                amountField.post(new Runnable(){

                  @Override
                  public void run() {
                    amountField.requestFocusFromTouch();
                  }});
                   break;

              default:
                    break;
            }
          } catch (Exception e) {}
      }
  };
  private static final long serialVersionUID = 1L;
  /**
   * Static and shared by every instance: each constructor replaces it, so the handler always
   * targets the field of the dialog built or set last.
   */
  public static EditText amountField = null;
  /**
   * Also static; set by each constructor and returned by getParen.
   */
  private static SalesModule parent = null;
  private ImageButton stairsBtn= null;
    /**
     * Stays -1 unless the warn.amount property parses as an int in the constructor.
     */
    public int warnAmount = -1;
    private LinearLayout panel = null;
    private EditText textfield = null;
    /**
     * Set from the amountbox.shopversion preference; it swaps the amount spinner for oosCB, hides
     * the discount row, enlarges the price labels, shows the campaign price and leaves VAT out of
     * calcPrice.
     */
    public boolean shopVersion = false;
    /**
     * Most recent delay thread from waitForWild; it is interrupted when a newer call starts.
     */
    private Thread thr = null;
    boolean hasReasons = false;
    /**
     * Starts at 1; getPriceDivisor overwrites it with the case count and keeps that value for
     * later calls.
     */
    private double priceDivisor = 1;
    /**
     * ActionLine objects in the same order as their actChoice entries, so spinner position p maps
     * to index p-1, because "-act-" sits at position 0.
     */
    private Vector als = new Vector();
    /**
     * Each Agent added to reaChoice is appended here in the same order, after the "-rea-" header.
     */
    private Vector rea = new Vector();
    private Product prod = null;
    private NumberFormat nf = NumberFormat.getInstance(Locale.ENGLISH);
    private ArrayAdapter prodMark = null;
    private Spinner prodMarkSP = null;
    private ArrayAdapter discChoice = null;
    private Spinner discChoiceSP = null;
    
    /**
     * Set once an action price has been put into priceField; while it is false, calcPrice formats
     * the price with up to 6 fraction digits.
     */
    private boolean priceEntered = false;
    private ArrayAdapter actChoice = null;
    private Spinner actChoiceSP = null;
    private ArrayAdapter reaChoice = null;
    private Spinner reaChoiceSP = null;
    
    private TextView priceLabel3 = null;
    private TextView priceLabel4 = null;
    public EditText priceField = null;
    public EditText discField = null;
    private ArrayAdapter amChoice = null;
    public CheckBox oosCB = null;
    private Spinner amChoiceSP = null;
    private String lisatext = null;
    private TableLayout cPanel = null;
    /**
     * Set by a discount spinner selection so that the next priceField change keeps the chosen
     * percentage instead of recomputing discField; afterTextChanged clears it after one price
     * change.
     */
    private boolean dicChUsed = false;
	private Button okBtn = null;
	private Button cancelBtn = null;
	private OrderLine line = null;
	/**
	 * While true, the "/" shorthand and the "+", "=" and "-" steps use getInCases; when false,
	 * they use getOptAmountInUnits where that is positive.
	 */
	private boolean cases = true;

    
    /**
     * prod must be non-null: getMaxDiscount and setProd dereference it without a prior check. line
     * may be null, in which case no amount, discount or comment is prefilled.
     */
    public ProdAmountChangeDialog(SalesModule parent, Product prod, OrderLine line) {
        super(parent);
        this.parent = parent;
        // Looks up the dialog's built-in title view so that long product titles can wrap onto
        // several lines.
        TextView tv = (TextView) findViewById(android.R.id.title);
        tv.setSingleLine(false);
        setLine(line);
        if(parent.sharedPrefs.getBoolean("amountbox.shopversion", false)){
        	shopVersion = true;
        }
        // Placeholder title; when prod is set it is replaced by the product name, prefixed with
        // "(max:N)" when the measure is positive, and setProd later retitles once more.
        setTitle(R.string.discount);
        if(prod!=null){
        	if(prod.getMeasure()>0){
        		setTitle(Html.fromHtml("<big><big>(max:"+((int)prod.getMeasure())+")"+prod.getName()+"</big></big>"));
        	}else{
        		setTitle(prod.getName());
        	}
        }
        panel = new LinearLayout(parent);
        panel.setOrientation(LinearLayout.VERTICAL);
        setContentView(panel);
        panel.setBackgroundColor(Color.parseColor("#315F52"));
        LinearLayout discPanel = new LinearLayout(parent);
        discPanel.setOrientation(LinearLayout.HORIZONTAL);
        prodMark = new MyAdapterSpinner(parent, android.R.layout.simple_spinner_item, parent.btnFS(18));
        prodMarkSP = new Spinner(parent, Spinner.MODE_DIALOG);
        prodMarkSP.setAdapter(prodMark);
        oosCB = new CheckBox(parent);
        oosCB.setText(R.string.missing);
        oosCB.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
        oosCB.setTextColor(Color.parseColor("#F79F81"));
        oosCB.setOnCheckedChangeListener(this);
        TableLayout amPanel = new TableLayout(parent);
        amPanel.setStretchAllColumns(true);
        amChoice = new MyAdapterSpinner(parent, android.R.layout.simple_spinner_item, parent.btnFS(24));
        amChoiceSP = new Spinner(parent, Spinner.MODE_DIALOG);
        amChoiceSP.setAdapter(amChoice);
        stairsBtn = new ImageButton(parent);
        stairsBtn.setFadingEdgeLength(5);
        stairsBtn.setImageBitmap(Utils.decodeImage(parent.getResources(), R.drawable.btn_stairs, 100));
        stairsBtn.setOnClickListener(this);
        // Position 0 holds the "amount" label and positions 1 to 359 hold the matching numbers;
        // onItemSelected ignores the label by comparing its text.
        amChoice.add(parent.getStringR(R.string.amount));
        for (int i = 1; i < 360; i++) {
        	amChoice.add(i + "");
        }
        amountField = new EditText(parent);
        amountField.setInputType(EditorInfo.TYPE_CLASS_PHONE);
        if(shopVersion)amountField.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 30);
        amountField.setHint(parent.getStringR(R.string.amount));
        amountField.selectAll();
        // In call-center mode onKey handles Enter and delete on this field; otherwise the editor
        // action listener below confirms on Done or Enter.
        if(parent.isCallCenterMode()){
        	amountField.setOnKeyListener(this);
        }
        if(!parent.isCallCenterMode())amountField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
				// Only the key press confirms, not its release.
				if (actionId == EditorInfo.IME_ACTION_DONE
					    ||
				    (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN))
				{
				  okBtn.performClick();
				  handled = true;
				}
				
				return handled;
			}
		});
        // Any line break in the amount, for example from a scanner or keyboard Enter, is stripped
        // and the OK button is clicked.
        amountField.addTextChangedListener(new android.text.TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				System.out.println("OnChanged "+s.toString());
				// a typed line break confirms the dialog
				if (s.toString().contains("\n"))
				{
					String cleaned = s.toString().replace("\n", "");
					// Re-setting the text calls this watcher again, but the cleaned text has no
					// line break, so it does not loop.
					amountField.setText(cleaned);
					amountField.setSelection(cleaned.length());
					// The click is posted so that it runs after this watcher and the setText above
					// have finished, and it sees the cleaned amount.
					okBtn.post(new Runnable() { 
				        public void run() { 
				        	okBtn.performClick();
				        } 
				    });
				}
				
			}
		});
        amChoiceSP.setOnItemSelectedListener(this);
        TableRow tr11 = new TableRow(parent);
        tr11.addView(amountField);
        amPanel.addView(tr11);
        // The second amount row exists only outside call-center mode: it holds the amount spinner,
        // or oosCB in the shop version, plus the stairs button when hasOptimumAmounts is set.
        if(!parent.isCallCenterMode()){
	        TableRow tr12 = new TableRow(parent);
	        if (!shopVersion)tr12.addView(amChoiceSP);
	        else tr12.addView(oosCB);
	        if (parent.sharedPrefs.getBoolean("hasOptimumAmounts", false)){
		        tr12.addView(stairsBtn);
	        }
	        amPanel.addView(tr12);
        }
        panel.addView(amPanel);
        textfield = new EditText(parent);
        textfield.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        textfield.setHint(R.string.comment);
        actChoice = new MyAdapterSpinner(parent, android.R.layout.simple_spinner_item, parent.btnFS(18));
        actChoiceSP = new Spinner(parent, Spinner.MODE_DIALOG);
        actChoiceSP.setAdapter(actChoice);
        reaChoice = new MyAdapterSpinner(parent, android.R.layout.simple_spinner_item, parent.btnFS(18));
        reaChoiceSP = new Spinner(parent, Spinner.MODE_DIALOG);
        reaChoiceSP.setAdapter(reaChoice);
        priceLabel3 = new TextView(parent);
        priceLabel3.setText("        ");
        priceLabel4 = new TextView(parent);
        priceLabel4.setText("        ");
        priceField = new EditText(parent);
        // One fifth of the display width in pixels, used as the field width; a 1080-pixel-wide
        // display gives 216.
        int tsize = parent.getWindowManager().getDefaultDisplay().getWidth() / 5;
        amountField.setSelectAllOnFocus(true);
        priceField.setWidth(tsize);
        // Call-center mode also allows a minus sign, accepts only digits, comma, period and minus,
        // and adds a DecimalDigitsInputFilter.
        if (!parent.isCallCenterMode()){
        	priceField.setInputType(EditorInfo.TYPE_CLASS_NUMBER | EditorInfo.TYPE_NUMBER_FLAG_DECIMAL);
        }else{
        	priceField.setInputType(EditorInfo.TYPE_CLASS_NUMBER | EditorInfo.TYPE_NUMBER_FLAG_SIGNED | EditorInfo.TYPE_NUMBER_FLAG_DECIMAL);
        	priceField.setKeyListener(DigitsKeyListener.getInstance("0123456789,.-"));
        	priceField.setFilters(new InputFilter[] {  new DecimalDigitsInputFilter(5,2) });  


        }
        discField = new EditText(parent);
        discField.setWidth(tsize);
        discField.setInputType(EditorInfo.TYPE_CLASS_NUMBER | EditorInfo.TYPE_NUMBER_FLAG_DECIMAL);
        if (parent.btnFS(1) != 1) {
        	amountField.setWidth(tsize);
        	priceField.setTextSize(parent.btnFS(14));
        	discField.setTextSize(parent.btnFS(14));
        	amountField.setTextSize(parent.btnFS(14));
        }
        if (parent.showRoom||parent.isCallCenterMode()) {
        	amountField.setTextSize(parent.btnFS(24));
        	amountField.setWidth(parent.btnFS(tsize));
        }
        // An existing discount is shown only when it is positive; zero leaves the field empty for
        // the hint.
        if(line != null && line.getDiscount() > 0){
        	discField.setText(line.getDiscount()+"");
        }
        if(line != null){
    	// With convert.unit set, the text before its first "|" is compared with the product unit:
    	// for "box|x" that is "box", and a matching unit with inunit above 1 empties the field.
    	// Without the property, the line amount is copied. A value with no "|" makes substring
    	// throw, and the exception is swallowed.
    	try{
    		if(parent.mjProps.getProperty("convert.unit") != null){
    			String mis = parent.mjProps.getProperty("convert.unit");
    			mis.substring(mis.indexOf("|") + 1);
    			mis = mis.substring(0, mis.indexOf("|"));
    			if(prod.getUnit()!=null&&prod.getUnit().equals(mis)&&prod.getInunit()>1){
    				amountField.setText("");
    			}
    		}else amountField.setText(line.getAmount()+"");
    	}catch(Exception e) {
    	}
        }
	    try {
	    	// A "partii" extra on the line prefills the comment field; any failure leaves it
	    	// empty.
	    	if(line != null && line.getExtras() != null && line.getExtras().get("partii") != null){
		    	textfield.setText(""+line.getExtras().get("partii"));
	    	}
	    } 
	    catch(Exception e) {
	    }
    	// From here on, every setText on priceField (the initial price, calcPrice, an action
    	// choice) rewrites discField through afterTextChanged.
    	priceField.addTextChangedListener(this);
        discChoice = new MyAdapterSpinner(parent, android.R.layout.simple_spinner_item, parent.btnFS(18));
        discChoiceSP = new Spinner(parent, Spinner.MODE_DIALOG);
        discChoiceSP.setAdapter(discChoice);
        discChoice.add(parent.getStringR(R.string.discount));
        // The default 101 gives the label, then 1% to 100%, then "R%" at position 101, which
        // onItemSelected turns into -2. A maximum discount of 30 lists 1% to 29% and locks price
        // and discount editing.
        int disc = 101;
        if (prod.getMaxDiscount() > 0) {
        	disc = (int) prod.getMaxDiscount();
        	System.out.println("Max disc " + disc);
        	priceField.setEnabled(false);
        	discField.setEnabled(false);
        }
        
        for (int i = 1; i < disc; i++) {
            discChoice.add(i + "" + "%");
        }
        if (disc > 0) discChoice.add("R%");
        
        try{
	        // A customer order holding this product on two lines gets no discount spinner; any
	        // exception here, such as a null line, is ignored.
	        if(parent.getOrder().getOrderForCustomer(line.getCustID()).hasTwoSameProducts(prod)){
	        	discChoiceSP.setEnabled(false);
	        }
        }catch(Exception e) {
        	
        }
        // allow.anyprice re-enables both fields even when a maximum discount disabled them.
        if("true".equals(parent.getProperties().getProperty("allow.anyprice"))){
        	priceField.setEnabled(true);
        	discField.setEnabled(true);
        }
        actChoiceSP.setOnItemSelectedListener(this);
        reaChoiceSP.setOnItemSelectedListener(this);
        discChoiceSP.setOnItemSelectedListener(this);
        // Fills the markup spinner so that position n holds "n %", which getMarkup relies on.
        constrProdMark();
        prodMarkSP.setOnItemSelectedListener(this);
        discPanel.addView(discChoiceSP);
        // LightingColorFilter with add 0 multiplies the field background by this colour, tinting
        // the discount field; the price field below gets a different tint the same way.
        discField.getBackground().setColorFilter(new LightingColorFilter(Color.parseColor("#FFBFA2"), 0));
        discPanel.addView(discField);
        TextView tw = new TextView(parent);
        tw.setText("% ");
        discPanel.addView(tw);
        priceField.getBackground().setColorFilter(new LightingColorFilter(Color.parseColor("#BCD864"), 0));
        // Writing the price fires afterTextChanged, so discField receives the discount derived
        // from it: for getPrice 10 and text "10", the result is 100 - 100*10/10 = 0.
        if (getProd() != null) {
            priceField.setText(getNF().format(getPrice()));
        }
        discPanel.addView(priceField);
        if(!parent.showRoom&&!shopVersion)panel.addView(discPanel);
        if(shopVersion){
            priceLabel3.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 42);
            priceLabel4.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 42);
        }else{
            priceLabel3.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 26);
            priceLabel4.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 26);	
        }
        
        priceLabel3.setTextColor(Color.parseColor("#FFC000"));
        priceLabel3.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER);
        priceLabel4.setTextColor(Color.parseColor("#5FB404"));
        priceLabel4.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER);
        if (getProd() != null) {
        	// The stock suffix appears only for positive stock, for example " [5 kg]".
        	String stock="";
        	if(getProd().getStock() > 0){
        		stock = " ["+getProd().getStock()+" "+getProd().getUnit()+"]"; 
        	}
        	parent.cf.setMaximumFractionDigits(2);
            if(shopVersion){
                priceLabel3.setText(parent.cf.format(getPrice())+stock);
                double pr = getCampPrice();
                if (pr > 0) {
                	priceLabel4.setText(""+parent.cf.format(pr));
                }else{
                	priceLabel4.setText("         ");
                }
            }else{
            	// Outside the shop version the label shows the price with VAT added: 10 at VAT 20
            	// becomes 12.
            	priceLabel3.setText(parent.cf.format(getPrice() * (1 + getProd().getVat(null) / 100))+stock);
            }
        }
        cPanel = new TableLayout(parent);
        cPanel.setStretchAllColumns(true);
        TableRow r1 = new TableRow(parent);
        r1.setGravity(Gravity.CENTER);
        // The markup spinner appears only in normal mode; the shop version shows the campaign
        // price label in front of the price instead.
        if(!parent.showRoom&&!parent.isCallCenterMode()&&!shopVersion)r1.addView(prodMarkSP);
        if(shopVersion)r1.addView(priceLabel4);
        r1.addView(priceLabel3);
        cPanel.addView(r1);
        // The action and reason spinners start disabled and outside cPanel; setActChoice and
        // setReaChoice enable them and add them.
        actChoiceSP.setEnabled(false);
        reaChoiceSP.setEnabled(false);
        panel.addView(cPanel);
        if ("true".equals(parent.mjProps.getProperty("line.comment"))) panel.addView(textfield);
        
        // No click listener is attached to okBtn in this class; the editor action, the line-break
        // watcher and onKey all go through performClick, so one listener attached by the caller
        // serves every path.
        okBtn = new Button(parent);
        okBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
        okBtn.setText(parent.getStringR(R.string.enter));
        okBtn.setTextColor(Color.BLACK);
        cancelBtn = new Button(parent);
        cancelBtn.setText(parent.getStringR(R.string.back));
        cancelBtn.setOnClickListener(this);
        cancelBtn.setTextColor(Color.BLACK);
        cancelBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
        if(parent.showRoom){
        	cancelBtn.setBackgroundColor(Color.parseColor("#FAB4B4"));
        	cancelBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
        	okBtn.setBackgroundColor(Color.parseColor("#ABE8A9"));
        	okBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
        }
    	TableLayout btnPanel = new TableLayout(parent);
    	panel.addView(btnPanel);
        btnPanel.setStretchAllColumns(true);
    	TableRow btn1Panel = new TableRow(parent);
    	btn1Panel.addView(cancelBtn);
    	btn1Panel.addView(okBtn);
	    btnPanel.addView(btn1Panel);
    	// A value that does not parse as an int leaves warnAmount at -1 and prints the stack
    	// trace.
    	if(parent.getProperties().getProperty("warn.amount") != null){
	    	try{
	    		warnAmount = Integer.parseInt(parent.getProperties().getProperty("warn.amount")+"");
	    	}catch(Exception e){e.printStackTrace();}
    	}
        // setProd must run after all widgets exist, because it touches oosCB, the spinners, the
        // fields and, through calcPrice, the price labels.
        setProd(prod);
        setLine(line);
    	// With specialprice.nodiscount, discount and price editing are locked when a customer
    	// price lookup differs from the product price, when getPriceFromLongListsFast gives 0, or
    	// when no price lists are loaded. A product at 10 with 9 in currentPrices gets locked.
    	if("true".equals(parent.getProperties().getProperty("specialprice.nodiscount"))){
    		if(parent.prodList!=null && parent.prodList.currentPrices!=null){
    			double pr = parent.getPriceValue(prod, parent.getSelectedCustomer(), false, false);
    			double pr1 = 0;
    			try{
    				pr1 = Double.parseDouble(parent.prodList.currentPrices.get(prod.getID())+"");
    			}catch(Exception e){}
    			double pr2 = 0;
    			try{
        			pr2 = Double.parseDouble(parent.prodList.currentAlePrices.get(prod.getID())+"");
    			}catch(Exception e){}
    			double pr3 = parent.getPriceFromLongListsFast(prod, parent.getSelectedCustomer());
    			if((pr >0 && prod.getPrice()!= pr)||(pr1 >0 && prod.getPrice()!= pr1)
    					||(pr3==0)
    					||(pr2 >0 && prod.getPrice()!= pr2)){
    				discChoiceSP.setEnabled(false);
    				discChoice.clear();
    				discField.setEnabled(false);
    				priceField.setEnabled(false);
    			}
    		}else{
				discChoiceSP.setEnabled(false);
				discChoice.clear();
				discField.setEnabled(false);
				priceField.setEnabled(false);
    		}
    	}
    }
    /**
     * Reads discField with the comma turned into a period, so "12,5" gives 12.5; empty or
     * unparsable text gives 0. Used by calcPrice.
     */
    public double getDiscount() {
        double retVal = 0;
        try {
        	if (discField != null && discField.getText() != null) {
            	retVal = Double.valueOf(discField.getText().toString().trim().replace(',', '.'));
            }
        } catch (Exception e) {
        }
        return retVal;
    }
    /**
     * The selected spinner position is the markup percent, because position n holds "n %". The
     * label at position 0 and no selection (-1) both give 0.
     */
    public double getMarkup() {
        double retVal = 0;
        try {
        	if (prodMarkSP != null)
            retVal = Double.valueOf(prodMarkSP.getSelectedItemPosition()+"");
        	if(retVal==-1)retVal = 0;
        } catch (NumberFormatException e) {}
        return retVal;
    }
    
    /**
     * Rewrites priceField with the discounted price and refreshes the price labels. In showroom
     * mode it only calls getPriceValue and leaves priceField unchanged. getProd must be non-null,
     * since the stock check dereferences it.
     */
    private void calcPrice() {
        parent.cf.setMaximumFractionDigits(3);
        if(parent.showRoom){
        	parent.getPriceValue(prod, parent.getSelectedCustomer(), false, true);
    	} else {
	        double disc = getDiscount();
	        // -2 stands for the "R%" choice and is priced as no discount.
	        if (disc == -2) {
	            disc = 0;
	        }
	        double vat = 1;
	        if (getProd() != null && !shopVersion) {
	            vat += getProd().getVat(null) / 100;
	        }
	        // A price of 10 with a discount of 15 gives 10/100*85 = 8.5. Setting it on priceField
	        // fires afterTextChanged, which recomputes discField unless dicChUsed is set.
	        double price = getPrice() / 100 * (100 - disc);
	        NumberFormat nf1 = getNF();
	        // getNF resets the maximum to 4 on each call, so the 6 digits apply only to this
	        // format call and only before an action price is entered.
	        if (!(priceEntered == true)) {
	        	nf1.setMaximumFractionDigits(6);
	        }
	        if (priceField != null) {
	        	priceField.setText(nf1.format(price)+"");	
	        }
	        double d = price / 100 * (100 + getMarkup()) * vat;
    	}
        String stock="";
    	if(getProd().getStock() > 0){
    		stock = " ["+getProd().getStock()+" "+getProd().getUnit()+"]"; 
    	}
        if(shopVersion){
            priceLabel3.setText(parent.cf.format(getPrice())+stock);
            double pr = getCampPrice();
            if (pr > 0) {
            	priceLabel4.setText(""+parent.cf.format(pr));
            }else{
            	priceLabel4.setText("         ");
            }
        }else{
        	priceLabel3.setText(parent.cf.format(getPrice() * (1 + getProd().getVat(null) / 100))+stock);
        }
    }
    /**
     * Position 0 is the "select markup" label and position n is "n %" for n from 1 to 100, so
     * position equals percent.
     */
    private void constrProdMark() {
    	prodMark.add(parent.getStringR(R.string.selmarkup));
    	for (int i = 1; i < 101; i++) {
    		prodMark.add(i + "" + " "+"%");
    	}
    }
    /**
     * Inserts the keypad as the fourth child of panel, so panel must already have at least three
     * children. Input type TYPE_NULL keeps the soft keyboard from opening for the three fields.
     */
    public void addPad() {
        panel.addView(getPad(), 3);
        amountField.setInputType(InputType.TYPE_NULL);
        discField.setInputType(InputType.TYPE_NULL);
        priceField.setInputType(InputType.TYPE_NULL);
    }
    /**
     * Builds a keypad with digits 1 to 9 in three rows and ".", "0" and "C" in the fourth. Every
     * button goes to onClick, which trims the padded label and types it into the focused field, or
     * clears the field on "C".
     */
    public View getPad() {
        TableLayout p1 = new TableLayout(parent);
        p1.setStretchAllColumns(true);
        TableRow r1 = new TableRow(parent);
        TableRow r2 = new TableRow(parent);
        TableRow r3 = new TableRow(parent);
        TableRow r4 = new TableRow(parent);
        p1.addView(r1);
        p1.addView(r2);
        p1.addView(r3);
        p1.addView(r4);
        Button d = new Button(parent);
        d.setText("   .   ");
        d.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
        for (int i = 1; i < 11; i++) {
            Button b = new Button(parent);
            b.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
            b.setText(" ");
            b.setOnClickListener(this);
            if (i < 10) {
                b.setText("   " + String.valueOf(i) + "   ");
                if (i < 4) {
                    r1.addView(b);
                }
                if (i > 3 && i < 7) {
                    r2.addView(b);
                }
                if (i > 6 && i < 10) {
                    r3.addView(b);
                }
            } else if (i == 10){
                b.setText("   0   ");
                r4.addView(d);
                r4.addView(b);
            }
        }
        d.setOnClickListener(this);
        Button v = new Button(parent);
        v.setText("   C   ");
        v.setTextColor(Color.RED);
        v.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
        v.setOnClickListener(this);
        r4.addView(v);
        r1.setGravity(Gravity.CENTER_HORIZONTAL);
        r2.setGravity(Gravity.CENTER_HORIZONTAL);
        r3.setGravity(Gravity.CENTER_HORIZONTAL);
        r4.setGravity(Gravity.CENTER_HORIZONTAL);
        return p1;
    }
    /**
     * Prepares the dialog for reuse with customer custid: it clears the comment, price, discount,
     * spinners, the action and reason lists, priceEntered and the amount, and retitles from prod.
     */
    public void reset(String custid) {
        textfield.setText("");
        if (prod != null) {
        	boolean twolines = parent.getOrder().getOrderForCustomer(custid).hasTwoSameProducts(prod);
        	if(twolines){
        		discChoiceSP.setEnabled(false);
        	}
        	String unit = prod.getUnit();
        	if(unit==null){
            	unit = "";
            }else{
            	unit =unit+" ";
            }
        	if(prod!=null){
            	if(prod.getInCases()>0){
            		// The title shows cases and optimum units, for example unit "pcs", 12 per case
            		// and 6 units giving "pcs (12:6)Name"; without the optimum it gives "pcs (12)
            		// Name", and without cases "(max:N)" when the measure is positive.
            		if(prod.getOptAmountInUnits()!=-1){
            			setTitle(Html.fromHtml("<big><big>" + unit + "(" + ((int)prod.getInCases()) + ":"+((int)prod.getOptAmountInUnits())
                        + ")"+prod.getName()+"</big></big>"));
            		}else{
                			setTitle(Html.fromHtml("<big><big>" + unit + "(" + ((int)prod.getInCases()) +")"
                        + " "+prod.getName()+"</big></big>"));
            		}
            	}else{
            		if(prod.getMeasure()>0){
            			setTitle(Html.fromHtml("<big><big>" + unit + "(max:"+((int)prod.getMeasure())
                            + ")"+prod.getName()+"</big></big>"));
                		}else
                			setTitle(Html.fromHtml("<big><big>" + unit + prod.getName()+"</big></big>"));
            	}
        	}
        }

        if(discChoiceSP!=null)discChoiceSP.setSelection(0);
        // Clearing priceField fires afterTextChanged, which writes "0" into discField; discField
        // is cleared afterwards so the dialog ends with it empty.
        priceField.setText("");
        if(discField!=null)discField.setText("");
        if(amChoiceSP != null){
            amChoiceSP.setSelection(0);
            actChoice.clear();
            actChoiceSP.setEnabled(false);
            cPanel.removeView(actChoiceSP);
            reaChoice.clear();
            reaChoiceSP.setEnabled(false);
            cPanel.removeView(reaChoiceSP);
        }
        if(actChoiceSP!=null){
        	actChoiceSP.setSelection(0);
            actChoice.clear();
        }
        priceEntered = false;
        amountField.setText("");
    }
    /**
     * After sleeping wait milliseconds, the thread posts a GETFOCUS message so that the handler
     * focuses the static amountField. Interrupting the previous thread makes its sleep throw, so
     * only the latest pending call delivers; waitForWild(300) focuses about 300 ms after the last
     * call.
     */
    public void waitForWild(final long wait) {
        if (thr != null) {
            thr.interrupt();
        }
        Runnable rf = new Runnable() {
            public void run() {
                try {
                    Thread.sleep(wait);
                    Message m = new Message();
                    m.what = 5203;
                    myViewUpdateHandler.sendMessage(m);
                    Thread.currentThread().interrupt();
                } catch (InterruptedException e) {
                }
            }
        };
        thr = new Thread(rf);
        try {
            thr.start();
        } catch (Exception e) {
        }
    }
    /**
     * Rebuilds the action list for pr: an action is listed when its end is 0 or lies in the
     * future, and expired ones are skipped. Entries read "id|name|price", which onItemSelected
     * splits; the spinner is enabled and added only when at least one action is listed.
     */
    public void setActChoice(Product pr) {
        long now = new Date().getTime();
        boolean first = true;
        // Removing the spinner first keeps a later addView from adding it to cPanel twice.
        cPanel.removeView(actChoiceSP);
        actChoice.clear();
        als = new Vector();
        boolean ok = false;
        if (pr.getProdActions() != null) {
            Enumeration enumer = pr.getProdActions().elements();
            while (enumer.hasMoreElements()) {
        	ActionLine al = (ActionLine) enumer.nextElement();
        	if (al.getEnd()!=0&&al.getEnd() > now) {
        	    ok = true;
        	    if (first == true) {
        		actChoice.add("-act-");
        		first = false;
        	    }
        		als.addElement(al);
         		actChoice.add(al.getId()+"|"+al.getName()+"|"+al.getPrice());
        	} else if (al.getEnd()==0){
            	    ok = true;
            	    if (first == true) {
            		actChoice.add("-act-");
            		first = false;
            	    }
            		als.addElement(al);
             		actChoice.add(al.getId()+"|"+al.getName()+"|"+al.getPrice());
        	}
            }
            if (ok) {
        	actChoiceSP.setEnabled(true);
        	cPanel.addView(actChoiceSP);
            }
        }
    }
    
	/**
	 * Appends the "-rea-" header and one "id|name" entry per Agent, and sets hasReasons once any
	 * reason is added. rea is replaced here, while the reaChoice entries are cleared by reset. A
	 * non-null but empty vector still enables and shows the spinner.
	 */
	public void setReaChoice(Vector reasons) {
        boolean first = true;
        cPanel.removeView(reaChoiceSP);
        rea=new Vector();
        if (reasons != null) {
            Enumeration enumer = reasons.elements();
            while (enumer.hasMoreElements()) {
            	Agent aa = (Agent) enumer.nextElement();
        	    if (first == true) {
        	    	reaChoice.add("-rea-");
        		first = false;
        	    }
        		rea.addElement(aa);
        		reaChoice.add(aa.getId()+"|"+aa.getName());
        		hasReasons=true;
            }
        	reaChoiceSP.setEnabled(true);
        	cPanel.addView(reaChoiceSP);
        }
    }
    /**
     * Reconfigures the shared English-locale format on every call: at most 4 fraction digits, no
     * grouping and a period as separator, so 1234.56789 gives "1234.5679".
     */
    private NumberFormat getNF() {
        nf.setMaximumFractionDigits(4);
        nf.setGroupingUsed(false);
        return nf;
    }
    /**
     * Unlike getDiscount, it neither trims nor turns a comma into a period, so "12,5" fails,
     * prints a stack trace and gives 0; empty text gives 0.
     */
    public double getSelectedDiscount() {
        double res = 0;
        try {
        	if (discField != null) {
	            if (discField.getText().toString().length() > 0) {
	                res = Double.valueOf(discField.getText().toString());
	            }
        	}
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }
    public String getLisatext() {
        return lisatext;
    }
    /**
     * Returns -1 when the entered price equals the product's base price exactly, 0 when the field
     * is empty or unparsable, and otherwise the entered value. The comparison uses
     * getProd().getPrice() without the divisor, so with a base of 24 and a divisor of 12, "2"
     * returns 2.
     */
    public double getSelectedPrice() {
        double rea = 0;
        if (priceField != null && priceField.getText().length() > 0) {
            try {
                rea = Double.parseDouble(priceField.getText().toString());
                if (rea == getProd().getPrice()) rea = -1;
            } catch (Exception e) {}
        }
        return rea;
    }
    public void setLisatext(String lisatext) {
        this.lisatext = lisatext;
    }
    /**
     * @return the amountField
     */
    public EditText getAmountField() {
    	
        return amountField;
    }
    /**
     * Returns null rather than an empty string when no comment was typed.
     */
    public String getLineComment(){
    	return (textfield.getText().toString().length()>0?textfield.getText().toString():null);
    }
    /**
     * @return the amount entered in amountField
     */
    public double getAmount() {
        double rea = 0;
        if (amountField != null && amountField.getText().length() > 0) {
            try {
                // A comma is read as a decimal point, so "12,5" gives 12.5; empty or unparsable
                // text gives 0.
                rea = Double.parseDouble(amountField.getText().toString().replace(',', '.').replaceAll(".,", "."));
            } catch (Exception e) {}
        }
        return rea;
    }
    /**
     * @param amountField the amountField to set
     */
    public void setAmountField(EditText amountField) {
        // Writes the static field, so it also retargets the focus handler for every instance.
        this.amountField = amountField;
    }
	public Button getOkBtn() {
		return okBtn;
	}
	/**
	 * The new button is not placed in the layout; it only replaces the reference that the confirm
	 * paths call performClick on.
	 */
	public void setOkBtn(Button okBtn) {
		this.okBtn = okBtn;
	}
	public OrderLine getLine() {
		return line;
	}
	public void setLine(OrderLine line) {
		this.line = line;
	}
	public Product getProd() {
		return prod;
	}
	/**
	 * prod must be non-null, because getUnit is called before the null check. The method unchecks
	 * oosCB, retitles, re-enables the discount and price controls, recalculates, then reapplies
	 * the specialprice.nodiscount locks.
	 */
	public void setProd(Product prod) {
		oosCB.setChecked(false);
		this.prod = prod;
    	String unit = prod.getUnit();
    	if(unit==null){
        	unit = "";
        }else{
        	unit =unit+" ";
        }
    	if(prod!=null){
        	if(prod.getInCases()>0){
        		if(prod.getOptAmountInUnits()!=-1){
        			setTitle(Html.fromHtml("<big><big>" + unit + "(" + ((int)prod.getInCases()) + ":"+((int)prod.getOptAmountInUnits())
                    + ")"+prod.getName()+"</big></big>"));
        		}else{
        			setTitle(Html.fromHtml("<big><big>" + unit + "(" + ((int)prod.getInCases()) +")"
                    + " "+prod.getName()+"</big></big>"));
        		}
        	}else{
        		if(prod.getMeasure()>0){
        			setTitle(Html.fromHtml("<big>" + unit + " (max:"+((int)prod.getMeasure())
                            + ") "+prod.getName()+"</big>"));
        		}else
        			setTitle(Html.fromHtml("<big><big>" + unit + prod.getName()+"</big></big>"));
        	}
    	}
        discChoiceSP.setEnabled(true);
        discField.setEnabled(true);
        priceField.setEnabled(true);
        calcPrice();
        if("true".equals(parent.getProperties().getProperty("specialprice.nodiscount"))){
        	
    		if(parent.prodList!=null && parent.prodList.currentPrices!=null){
    			double pr = parent.getPriceValue(prod, parent.getSelectedCustomer(), false, false);
    			double pr1 = 0;
    			try{
    				pr1 = Double.parseDouble(parent.prodList.currentPrices.get(prod.getID())+"");
    			}catch(Exception e){}
    			double pr2 = 0;
    			try{
        			pr2 = Double.parseDouble(parent.prodList.currentAlePrices.get(prod.getID())+"");
    			}catch(Exception e){}
    			double pr3 = parent.getPriceFromLongListsFast(prod, parent.getSelectedCustomer());
    			if((pr >0 && prod.getPrice()!= pr)||(pr1 >0 && prod.getPrice()!= pr1)
    					||(pr3==0)
    					||(pr2 >0 && prod.getPrice()!= pr2)){
    				discChoiceSP.setEnabled(false);
    				discChoice.clear();
    				discField.setEnabled(false);
    				priceField.setEnabled(false);
    			}
    			// Here editing is also locked when no customer is selected, when there is no line,
    			// or when the line belongs to another customer.
    			if(parent.getSelectedCustomer()==null||line==null||!parent.getSelectedCustomer().getID().equals(line.getCustID())){
    				discChoiceSP.setEnabled(false);
    				discChoice.clear();
    				discField.setEnabled(false);
    				priceField.setEnabled(false);
    			}
    		}else{
				discChoiceSP.setEnabled(false);
				discChoice.clear();
				discField.setEnabled(false);
				priceField.setEnabled(false);
    		}
    	}
	}
	public double getPrice() {
		if ( getProd() == null) {
			return 0;
		}
		// Call-center mode uses the customer price. Otherwise the base price is divided by getPriceDivisor,
		// so 24 per case of 12 gives 2 per unit.
		if(parent.isCallCenterMode())return parent.getPriceValue(getProd(), parent.getSelectedCustomer(), false, true);
		return getProd().getPrice() / getPriceDivisor();
	}
	/**
	 * Scans every campaign of the selected customer and returns the last positive campaign-line
	 * price whose licode equals the product ID, or 0 when none matches. A selected customer must
	 * exist.
	 */
	public double getCampPrice() {
		double pr =0;
		if(parent.getSelectedCustomer().campInff!=null){
			for(int e = 0; e < parent.getSelectedCustomer().campInff.size();e++){
				CampaignInfo camp = parent.getSelectedCustomer().campInff.get(e);
				if(camp.lines!=null){
					for(int w = 0; w < camp.lines.size();w++){
						CampaignLine cl = camp.lines.get(w);
						if(cl.licode.equals(prod.getID())){
							if(cl.price>0)pr = cl.price;
						}
					}
				}
			}
		}
		return pr;
	}
	/**
	 * Parses as float and then widens, so "0.1" gives 0.10000000149011612; a comma or empty text
	 * gives -1.
	 */
	public double getPriceF() {
		double d = -1;
		try{
			d  = Float.valueOf(priceField.getText().toString());
		}catch(Exception e){}
		return d;
	}
	public double getPriceDivisor() {
		// The case size applies only with pricebycaseamount. priceDivisor keeps the last value set, so a
		// later product without a case size reuses it.
		if("true".equals(parent.getProperties().getProperty("pricebycaseamount"))){
			if(getProd().getInCases()>0){
				priceDivisor = getProd().getInCases();
			}
		}
		return priceDivisor;
	}
	public SalesModule getParen() {
		return parent;
	}
	 /**
	  * Outside call-center mode Enter key events are consumed here and not dispatched further, so
	  * confirming relies on the IME Done action or the line-break watcher; in call-center mode
	  * they pass on to onKey.
	  */
	 public boolean dispatchKeyEvent(KeyEvent event) {
		  if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER&&!parent.isCallCenterMode()) {
		   return true ;
		  }
		  else {
		   return super.dispatchKeyEvent(event);
		  }
		 }
	/**
	 * Registered on amountField only in call-center mode. A key-down Enter clicks OK, and key-down
	 * delete or an unknown key clears the whole amount. Returning true consumes every key event
	 * sent to the view, including digits.
	 */
	public boolean onKey(View view, int keyCode, KeyEvent event) {
		System.out.println("KE "+event.getKeyCode()+" "+event.getDisplayLabel()+" "+(event.getAction()==KeyEvent.ACTION_DOWN));
		if(parent.isCallCenterMode()){
			if((view == amountField||view == discChoiceSP)&&event.getKeyCode()==KeyEvent.KEYCODE_ENTER&&event.getAction()==KeyEvent.ACTION_DOWN){
				try{
				okBtn.performClick();
				}catch(Exception e){}
			}
			if((view == amountField||view == discChoiceSP)&&event.getKeyCode()==KeyEvent.KEYCODE_DEL&&event.getAction()==KeyEvent.ACTION_DOWN){
				try{
					amountField.setText("");
					}catch(Exception e){}
			}
			if((view == amountField||view == discChoiceSP)&&event.getKeyCode()==KeyEvent.KEYCODE_UNKNOWN&&event.getAction()==KeyEvent.ACTION_DOWN){
				try{
					amountField.setText("");
					}catch(Exception e){}
			}
		}
		return true;
	}
	/**
	 * Handles both watched fields, telling them apart by comparing the Editable with each field's
	 * own.
	 */
	@Override
	public void afterTextChanged(Editable text) {
		String asi = text.toString();
		// Expands amount shorthand with un as the step. With 12 per case, "3+" and "3=" give
		// "15.0", "20-" gives "8", "5-" gives an empty field, and "2/" gives "24". "N.." divides
		// by the measure and rounds, so "3.." with a measure of 2 gives 2. Each check sees asi as
		// changed by the checks before it.
		if(text == amountField.getEditableText()){
			double un = prod.getInCases();
			if(!cases && prod.getOptAmountInUnits()>0){
				un = prod.getOptAmountInUnits();
			}
			// The regex "." matches any character, so "1.,5" becomes "1.5".
			if(asi.contains(".,")){
				asi = asi.replaceAll(".,",".");
				amountField.setText(asi+"");
				amountField.setSelection(amountField.getText().length());
			}
			if(asi.contains("+")){
				asi = asi.replace('+',' ').trim();
				if(un>0){
					double amount = 0;
					try{
						amount = Double.parseDouble(asi);
					}catch(Exception e){}
					amount = amount + un;
					amountField.setText(amount+"");
				}				
			}
			if(asi.contains("=")){
				asi = asi.replace('=',' ').trim();
				if(un>0){
					double amount = 0;
					try{
						amount = Double.parseDouble(asi);
					}catch(Exception e){}
					amount = amount + un;
					amountField.setText(amount+"");
				}				
			}
			if(asi.contains("-")){
				asi = asi.replace('-',' ').trim();
				if(un>0){
					double amount = 0;
					try{
						amount = Double.parseDouble(asi);
					}catch(Exception e){}
					if(amount>-1){
						amount = amount - un;
					}
					// A negative result is clamped to 0 and shown as an empty field.
					if(amount<0)amount=0;
					if(amount==0){
						asi = "";
					}else
					asi = ((int)amount)+"";
					amountField.setText(asi);
				}				
			}
			if(asi.endsWith("..")){
				asi = asi.substring(0,asi.length()-2);
				double amount = 0;
				try{
					amount = Double.parseDouble(asi);
				}catch(Exception e){}
				if(prod.getMeasure()>0){
					if(amount>-1&&prod.getMeasure()>0){
						amount = amount / prod.getMeasure();
					}
					if(amount==0){
						asi = "";
					}else{
						asi = ((int)(amount+0.5))+"";
					}
				}
				amountField.setText(asi);
			}
			if(asi.contains("/")){
				asi = asi.replace('/',' ').trim();
				double amount = 0;
				try{
					amount = Double.parseDouble(asi);
				}catch(Exception e){}
				if(cases){
					if(amount>-1 && prod.getInCases()>0){
						amount = amount * prod.getInCases();
					}
					if(amount==0){
						asi = "";
					}else{
						asi = ((int)amount)+"";
					}
				}else{
					if(amount>-1 && prod.getOptAmountInUnits()>0){
						amount = amount * prod.getOptAmountInUnits();
					}
					if(amount==0){
						asi = "";
					}else{
						asi = ((int)amount)+"";
					}
				}
				amountField.setText(asi);
			}
		}
		// Derives the discount from a typed price: getPrice 10 and text "8.5" give 15. In
		// cash-register mode the typed price includes VAT, so 12 at VAT 20 becomes 10 and the
		// discount 0. Unparsable text writes a discount of 0.
		if(text == priceField.getEditableText()){
			float discount = 0;
			double vat = 1;
			if (getProd() != null) {
				vat += getProd().getVat(null) / 100;
			}
			try {
				if(priceField.getText().toString().indexOf(",")!=-1){
					// Setting the text calls this watcher again with the period already in place;
					// both passes then read the same text.
					priceField.setText(priceField.getText().toString().replace(',','.'));
					priceField.requestFocus();					
				}
				float price = Float.valueOf(priceField.getText().toString());
				if(getParen().isCashRegisterMode())price = price / (float) vat;
				discount = 100 - 100 * price / (float) getPrice();
			} catch (NumberFormatException e) {
				
			}
			// Skipped once after a discount spinner choice so that the chosen percentage is kept;
			// the flag is then cleared.
			if (!dicChUsed) discField.setText(getNF().format(discount) + "");
			dicChUsed = false;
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
	 * Cancel clears barcodeMode, refreshes the product list in the shop version and dismisses. The
	 * stairs button adds the optimum amount when it is above 1, otherwise 1, and stamps the select
	 * time. Any other button is a keypad key, typed into the focused field.
	 */
	@Override
	public void onClick(View view) {
		View clicked = view;
        if (clicked==cancelBtn){
            	parent.barcodeMode=false;
            	if(shopVersion)parent.prodList.updateList();
            	dismiss();
            }else if (clicked==stairsBtn){
        		if(prod.getOptAmountInUnits()>1){
        			amountField.setText((getAmount()+prod.getOptAmountInUnits())+"");
        		}else{
        			amountField.setText((getAmount()+1)+"");
        		}
        		prod.setSelectTime(Calendar.getInstance().getTime().getTime());
            }else{
		EditText asi = getActiveComp();
		String ll = ((Button) view).getText().toString().trim();
			if (!ll.equals("C")) {
				int start = asi.getSelectionStart();
				int end = asi.getSelectionEnd();
				int length = asi.getText().length();
				// When the whole text is selected, as it is after amountField gains focus, the key
				// replaces it; otherwise the label is appended at the end, not at the cursor.
				boolean isAllSelected = start == 0 && end == length;
				if (isAllSelected) {
					asi.setText(ll);
				}else{
					asi.setText(asi.getText()+ll);
				}
		    } 
			else {
				asi.setText("");
		    }
        }		
	}
	/**
	 * Checks focus in the order price, amount, discount, and returns null when none of them has
	 * focus.
	 */
	private EditText getActiveComp() {
		return priceField.hasFocus()?priceField:
			amountField.hasFocus()?amountField:
			discField.hasFocus()?discField:null;
	}
	 /**
	  * The amount choice copies its number into amountField unless the label is selected. A markup
	  * change recalculates the price. An action entry "A7|Spring|9.5" sets action "A7" on the
	  * product, puts "9.5" into priceField and sets priceEntered.
	  */
	 @Override
	 public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
       	String hh;
         if(adapterView==amChoiceSP){
             hh = ((TextView) amChoiceSP.getSelectedView()).getText().toString();
             if(!hh.equals(parent.getStringR(R.string.amount))){
            	 amountField.setText(hh);
             }
         }
         if(adapterView==prodMarkSP){
        	 calcPrice();
         }
     	 if(adapterView==actChoiceSP&&actChoiceSP.getSelectedItemPosition()!=0){
     		String item = actChoiceSP.getSelectedItem().toString();
     		if(item.indexOf("|")!=-1){
     		getProd().setSelectedAction(item.substring(0,item.indexOf("|")));
     		item = item.substring(item.indexOf("|")+1);
     		}
     		if(item.indexOf("|")!=-1){
     		item = item.substring(item.indexOf("|")+1);
     		}
     		priceField.setText(item+"");
         	priceEntered = true;
         }
         if(adapterView==discChoiceSP){
        	 // Set even for the label at position 0, so the next price change after that leaves
        	 // discField alone.
        	 dicChUsed = true;
     		if(discChoiceSP.getSelectedItemPosition()!=0){
     		discField.setText(discChoiceSP.getSelectedItemPosition()+"");
     		// Position 101 is "R%" in the default list, stored as -2, which calcPrice prices as no
     		// discount.
     		if(discChoiceSP.getSelectedItemPosition()==101){
     			discField.setText("-2");
     		}
     		calcPrice();
     		}
         }

    	 if(adapterView==reaChoiceSP){
    		 // With reasons shown, OK stays disabled until a real reason is chosen rather than the
    		 // "-rea-" header.
    		 if(reaChoiceSP.getSelectedItemPosition()==0){
      			okBtn.setEnabled(false);
    		 }else{
    			okBtn.setEnabled(true); 
    		 }
      	 }
     }
	@Override
	public void onNothingSelected(AdapterView<?> adapterView) {
		
	}
	/**
	 * Shows oosCB in red while it is checked and in its original colour otherwise.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if(!buttonView.isChecked()){
			buttonView.setTextColor(Color.parseColor("#F79F81"));
		}else{
			buttonView.setTextColor(Color.RED);
		}
	}
}
