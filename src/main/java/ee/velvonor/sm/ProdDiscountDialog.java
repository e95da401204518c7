/*
 * Builds a dialog that sets a discount percent or a unit price for one product line of the
 * selected customer, keeps the two inputs in step and writes the accepted values back to the
 * Product. The constructor creates every widget once and ends by calling setProd. setProd loads
 * the product, optional history and the discount list through setStuff, and setActChoice, when
 * called, fills the action spinner. Every text, key, item, seek bar and checkbox listener is this
 * same object, and the initing, priceEntered, discEntered, priceBEntered and dicChUsed flags stop
 * one field's programmatic update from echoing back into the other. finish checks the discount
 * against customer, product and group limits before storing it on the Product and hiding the
 * dialog.
 */
package ee.velvonor.sm;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.InputType;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Locale;
import java.util.Vector;

public class ProdDiscountDialog extends Dialog implements View.OnKeyListener, TextWatcher, View.OnClickListener, AdapterView.OnItemSelectedListener, SeekBar.OnSeekBarChangeListener, CompoundButton.OnCheckedChangeListener {

	private static final long serialVersionUID = 1L;

	/**
	 * While true, afterTextChanged ignores every edit. The constructor, setProd and setStuff raise
	 * it around their own writes to the fields so those writes do not recompute the other field.
	 */
	boolean initing = true;
	private TableLayout discPanel = null;
	/**
	 * Number of negative entries at the head of the discount spinner, read from
	 * negative.discount.max in setStuff. onItemSelected subtracts it from a spinner position to
	 * get the percent, so with 3 the positions 0 to 2 hold -3% to -1% and position 3 holds the
	 * label.
	 */
	public int minusDisc = 0;

	/**
	 * Amount required by the selected action line. onItemSelected raises the product's selected
	 * amount to this value when it is lower.
	 */
	double kogusAL = 0D;

	private TableRow btn1Panel = null;

	/**
	 * Base price passed to setProd. getPrice divides it by the case divisor, and setLabel derives
	 * minprice from it.
	 */
	private double priceuus = 0;
	/**
	 * Lowest accepted price, or 0 or below for none. It comes from the setProd argument (-1 from
	 * the constructor), is overridden by the product's own minimum, and is recomputed by setLabel
	 * whenever a maximum discount applies.
	 */
	private double minprice = 0;
	private CheckBox typeCB = null;

	/**
	 * Lowest listed action price. setActChoice starts it at the sentinel 999999 when the product
	 * has actions, and setStuff replaces that sentinel with the lowest of list, customer and
	 * campaign price. setLabel shows it only between 0 and 99999.
	 */
	private double alMinPrice = 0;

	private double priceDivisor = 1D;

	/**
	 * Action lines listed in actChoice, in the same order. Spinner position p maps to element p-1
	 * because position 0 holds the "-act-" header.
	 */
	private Vector als = new Vector();
	private Product prod = null;
	private double amount = 0;
	private NumberFormat nf = NumberFormat.getInstance(Locale.ENGLISH);

	private ArrayAdapter prodMark = null;
	private Spinner prodMarkSP = null;
	private MyAdapterSpinner discChoice = null;
	public Spinner discChoiceSP = null;
	/**
	 * Set when a key reaches the price field or an action price is written into it. calcPrice
	 * keeps 4 fraction digits when it is set and 6 otherwise, and finish clears it after applying
	 * an action.
	 */
	private boolean priceEntered = false;
	/**
	 * True while the discount branch of afterTextChanged writes priceField, so the price branch
	 * does not turn that write back into a discount.
	 */
	private boolean discEntered = false;
	private ArrayAdapter actChoice = null;
	private Spinner actChoiceSP = null;
	private ArrayAdapter freeChoice = null;

	private CheckBox giveMax = null;
	private CheckBox noDiscAtAll = null;
	private CheckBox salesItem = null;

	private Spinner freeChoiceSP = null;

	private ArrayAdapter textChoice = null;
	private Spinner textChoiceSP = null;

	private EditText textfield = null;

	private TextView priceLabel3 = null;
	private TextView discLabel3 = null;
	public EditText priceField = null;
	public EditText discField = null;
	private EditText fixPriceField = null;

	private Customer cust = null;

	private SalesModule parent = null;
	private LinearLayout cPanel = null;

	/**
	 * Set by a discount spinner selection. The discount branch of afterTextChanged skips the
	 * resulting write, and the price branch leaves discField alone once and then clears the flag.
	 */
	private boolean dicChUsed = false;
	private Button okBtn = null;
	private Button cancelBtn = null;
	private Button lastpriceBtn = null;
	private Button lastdiscBtn = null;

	private SeekBar markupSeek = null;

	/**
	 * Customer-product record that supplies the last price and last discount for the two buttons
	 * and the title. When setProd receives null, it tries to build one from history files.
	 */
	private CustProd cp = null;

	/**
	 * Last discount given to setProd. setLabel shows it in the title after "ld:" when it is
	 * positive.
	 */
	private double ld = 0;

	/**
	 * True while the price branch of afterTextChanged writes discField, so the discount branch
	 * does not rewrite the price in turn.
	 */
	private boolean priceBEntered = false;

	/**
	 * Rebuilt by setActChoice with every action line that passes the customer filters, before the
	 * end time is checked.
	 */
	private ArrayList<ActionLine> currentActions = null;
	/**
	 * Markup percent from the seek bar after the getProgress mapping. typeUP true applies it as
	 * markup (times (100+prog)/100); false applies it as margin (divided by (100-prog)/100).
	 */
	int prog = 0;
	boolean typeUP = true;

	/**
	 * Creates the widgets, wires every listener to this object and lays out the three blocks: the
	 * discount row, the markup panel and the buttons. It then runs setProd with zero price and no
	 * history, so the fields are filled before initing is cleared.
	 */
	public ProdDiscountDialog(SalesModule parent, Product prod) {
		super(parent);
		this.parent = parent;
		if (parent.isTablet) {
			// On tablets the title is enlarged with nested big tags. A given product then replaces
			// the title with its name.
			setTitle(Html.fromHtml("<big><big><big>"+parent.getStringR(R.string.discount)+"</big></big></big>"));
		} else {
			setTitle(parent.getStringR(R.string.discount));

		}
		if (prod != null) {
			setTitle(prod.getName());
		}
		LinearLayout panel = new LinearLayout(parent);
		panel.setOrientation(LinearLayout.VERTICAL);
		setContentView(panel);

		cust = parent.getSelectedCustomer();

		discPanel = new TableLayout(parent);
		discPanel.setOrientation(LinearLayout.HORIZONTAL);
		discPanel.setGravity(Gravity.CENTER_HORIZONTAL);

		prodMark = new MyAdapterSpinner(parent,
				android.R.layout.simple_spinner_item, parent.btnFS(18));
		prodMarkSP = new Spinner(parent, Spinner.MODE_DIALOG); 
		prodMarkSP.setAdapter(prodMark);

		markupSeek = new SeekBar(parent);
		markupSeek.setOnSeekBarChangeListener(this);

		actChoice = new MyAdapterSpinner(parent,
				android.R.layout.simple_spinner_item, parent.btnFS(18));
		actChoiceSP = new Spinner(parent, Spinner.MODE_DIALOG);
		actChoiceSP.setAdapter(actChoice);

		textChoice = new MyAdapterSpinner(parent,
				android.R.layout.simple_spinner_item, parent.btnFS(18));
		textChoiceSP = new Spinner(parent, Spinner.MODE_DIALOG);
		textChoiceSP.setAdapter(textChoice);

		freeChoice = new MyAdapterSpinner(parent, android.R.layout.simple_spinner_item, parent.btnFS(18));
		freeChoiceSP = new Spinner(parent, Spinner.MODE_DIALOG);
		freeChoiceSP.setAdapter(freeChoice);

		giveMax = new CheckBox(parent);

		noDiscAtAll = new CheckBox(parent);
		noDiscAtAll.setText(parent.getStringR(R.string.no).toUpperCase()+" "+parent.getStringR(R.string.discount));
		noDiscAtAll.setOnCheckedChangeListener(this);

		salesItem = new CheckBox(parent);
		salesItem.setText("Müük");
		salesItem.setOnCheckedChangeListener(this);

		freeChoice.add("Zallah");
		// One leading entry followed by 1 to 240. onItemSelected divides the position by 10, so
		// position 15 yields a 1.5 discount.
		for (int i = 1; i < 241; i++) {
			freeChoice.add(i+"");
		}

		priceLabel3 = new TextView(parent);
		priceLabel3.setText("        ");

		discLabel3 = new TextView(parent);
		discLabel3.setText("     0% ");

		priceField = new EditText(parent); 

		SpannableString text = new SpannableString(priceField.getText());
		priceField.setText(text, TextView.BufferType.SPANNABLE);

		// Later matching conditions override earlier ones, so the last match wins. For example,
		// width 1100 at density 2 ends at 190, and any density above 3 ends at 400. The value is
		// scaled by btnFS before use.
		int tsize = 150;
		if (parent.isTablet) {
			tsize = 150;
		}

		if  (parent.getWindowManager().getDefaultDisplay().getWidth() > 590 
				&& parent.getResources().getDisplayMetrics().density == 2) {
			tsize = 150;
		}
		if  (parent.getWindowManager().getDefaultDisplay().getWidth() > 470 
				&& parent.getResources().getDisplayMetrics().density == 1.5) {
			tsize = 130;
		}
		if  (parent.getWindowManager().getDefaultDisplay().getWidth() > 700 ) {
			tsize = 160;
		}
		if  (parent.getWindowManager().getDefaultDisplay().getWidth() > 1000 ) {
			tsize = 190;
		}
		if  (parent.getWindowManager().getDefaultDisplay().getWidth() > 1200 ) {
			tsize = 300;
		}

		if (parent.isNote) {
			tsize = 150;
		}

		if (parent.getResources().getDisplayMetrics().density > 3) {
			tsize = 400;
		}

		priceField.setWidth(parent.btnFS(tsize)); 

		// In call-center mode the price may be signed and limited to digits, comma, dot and minus,
		// and a DecimalDigitsInputFilter is added. Otherwise it is a plain unsigned decimal field.
		if (!parent.isCallCenterMode()) {
			priceField.setInputType( InputType.TYPE_CLASS_NUMBER |
					InputType.TYPE_NUMBER_FLAG_DECIMAL);
		} else {
			priceField.setInputType(InputType.TYPE_CLASS_NUMBER |
					InputType.TYPE_NUMBER_FLAG_DECIMAL |
					InputType.TYPE_NUMBER_FLAG_SIGNED);
			priceField.setKeyListener(DigitsKeyListener.getInstance("0123456789,.-"));
			priceField.setFilters(new InputFilter[] {new DecimalDigitsInputFilter(5,4)});
		}

		priceField.addTextChangedListener(this);
		discField = new EditText(parent);
		discField.setWidth(parent.btnFS(tsize)); 
		if (!parent.isCallCenterMode()) {
			discField.setInputType( InputType.TYPE_CLASS_NUMBER |
					InputType.TYPE_NUMBER_FLAG_DECIMAL);
		}
		discField.setOnKeyListener(this);
		discField.addTextChangedListener(this);

		textfield = new EditText(parent);
		textfield.setTextSize(parent.btnFS(14));
		textfield.setWidth(parent.btnFS(tsize)); 
		textfield.setHint(R.string.comment);

		fixPriceField = new EditText(parent);
		fixPriceField.setWidth(parent.btnFS(tsize)); 

		if (!parent.isCallCenterMode()) {
			fixPriceField.setInputType( InputType.TYPE_CLASS_NUMBER |
					InputType.TYPE_NUMBER_FLAG_DECIMAL);
		}
		// A LightingColorFilter with zero add multiplies the default background by the given
		// color, which tints each input differently.
		fixPriceField.getBackground().setColorFilter(
				new LightingColorFilter(Color.parseColor("#CCEBFF"), 0x000000));

		// Text sizes are set only when btnFS scales, that is when it does not return 1 for 1.
		if (parent.btnFS(1) != 1) {
			priceField.setTextSize(parent.btnFS(14));
			discField.setTextSize(parent.btnFS(14));
		}

		priceField.setOnKeyListener(this);
		priceField.addTextChangedListener(this);

		discChoice = new MyAdapterSpinner(parent, android.R.layout.simple_spinner_item, parent.btnFS(14));
		discChoiceSP = new Spinner(parent, Spinner.MODE_DIALOG);
		discChoiceSP.setAdapter(discChoice);
		discChoiceSP.setOnKeyListener(this);

		// The initial list is the label, then 1% to 100%, then "R%", so position i means i% while
		// minusDisc is 0. setStuff rebuilds it without "R%". The label is swapped for a short
		// fixed text when it contains a certain substring.
		String ale = parent.getStringR(R.string.discount);
		if (ale.contains("llahindlus")) ale = "Alla%";
		discChoice.add(ale);
		for (int i = 1; i < 101; i++) {
			discChoice.add(i + "%");
		}
		discChoice.add("R%");

		actChoiceSP.setOnItemSelectedListener(this);
		discChoiceSP.setOnItemSelectedListener(this);
		freeChoiceSP.setOnItemSelectedListener(this);
		textChoiceSP.setOnItemSelectedListener(this);
		constrProdMark();
		prodMarkSP.setOnItemSelectedListener(this);
		discField.getBackground().setColorFilter(
				new LightingColorFilter(Color.parseColor("#FFBFA2"), 0x000000));
		discField.setHint("  %");

		priceField.getBackground().setColorFilter(
				new LightingColorFilter(Color.parseColor("#BCD864"), 0x000000));

		TableRow tr1 = new TableRow(parent);

		tr1.addView(discChoiceSP);
		tr1.addView(discField);
		tr1.addView(priceField);

		discPanel.addView(tr1);

		panel.addView(discPanel);

		priceLabel3.setTextSize(parent.btnFS(22));
		priceLabel3.setTextColor(Color.parseColor("#FFC000"));


		discLabel3.setTextSize(parent.btnFS(22));
		discLabel3.setTextColor(Color.parseColor("#FFC000"));

		LinearLayout addPanel = new LinearLayout(parent);
		addPanel.setBackgroundColor(Color.parseColor("#315F52"));
		addPanel.setOrientation(LinearLayout.VERTICAL);
		addPanel.setBackgroundDrawable(parent.getResources().getDrawable(R.drawable.bordergreen));

		cPanel = new TableLayout(parent);
		cPanel.setBackgroundColor(Color.parseColor("#315F52"));
		cPanel.setBackgroundDrawable(parent.getResources().getDrawable(R.drawable.bordergreen));

		typeCB = new CheckBox(parent);

		typeCB.setText(parent.getString(R.string.markup)+"  ");
		typeCB.setTextColor(Color.parseColor("#FFC000"));
		typeCB.setOnCheckedChangeListener(this);
		TableRow r1 = new TableRow(parent);
		r1.setBackgroundColor(Color.parseColor("#315F52"));
		r1.setGravity(Gravity.CENTER);
		r1.addView(typeCB);
		r1.addView(discLabel3);
		r1.addView(fixPriceField);
		r1.addView(priceLabel3);


		cPanel.addView(r1);

		actChoiceSP.setEnabled(false);
		// Optional rows join cPanel only when their property is "true". The free choice spinner is
		// added only for an account email containing the given text.
		if (parent.getEmail() != null && parent.getEmail().indexOf("prike") != -1)
			cPanel.addView(freeChoiceSP);
		if ("true".equals(parent.mjProps.getProperty("line.comment")))
			cPanel.addView(textfield);


		if ("true".equals(parent.mjProps.getProperty("no.disc.choice")))
			cPanel.addView(noDiscAtAll);

		if ("true".equals(parent.mjProps.getProperty("salesitem.cb")))
			cPanel.addView(salesItem);

		markupSeek.setPadding(5,10,50,10);
		markupSeek.setBackgroundColor(Color.parseColor("#315F52"));
		addPanel.addView(markupSeek);
		addPanel.addView(cPanel);


		// markup panel is shown unless disabled in settings
		if (!Utils.getSettingStatus("proddisc.nomarkup", parent)) {
			panel.addView(addPanel);
		}


		// Button text is slightly smaller at density 4.
		int tt = 22;
		if (parent.getResources().getDisplayMetrics().density == 4) {
			tt = 19;
		}
		okBtn = new Button(parent);
		okBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, tt);
		okBtn.setText(parent.getStringR(R.string.enter));
		okBtn.setOnClickListener(this);
		okBtn.setWidth(100);

		cancelBtn = new Button(parent);
		cancelBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, tt);
		cancelBtn.setText(parent.getStringR(R.string.back));
		cancelBtn.setOnClickListener(this);
		cancelBtn.setWidth(100);

		lastpriceBtn = new Button(parent);
		lastpriceBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, tt);
		lastpriceBtn.setText(parent.getStringR(R.string.lastprice));
		lastpriceBtn.setOnClickListener(this);

		lastdiscBtn = new Button(parent);
		lastdiscBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, tt);
		lastdiscBtn.setText(parent.getStringR(R.string.lastdiscount));
		lastdiscBtn.setOnClickListener(this);



		TableLayout btnPanel = new TableLayout(parent);
		panel.addView(btnPanel);
		btnPanel.setStretchAllColumns(true);

		btn1Panel = new TableRow(parent);
		btn1Panel.addView(okBtn);
		btn1Panel.addView(cancelBtn);
		if ("true".equals(parent.mjProps.getProperty("lastdisc.btn")))
			btn1Panel.addView(lastdiscBtn);
		else
			btn1Panel.addView(lastpriceBtn);

		btnPanel.addView(btn1Panel);
		// setProd raises initing itself, and initing is cleared only after it so the fields start
		// quiet.
		setProd(prod , 0, null, 0, 0, -1);
		initing = false; 
	}

	/**
	 * Requires a non-null product. Rebuilds the text choices and the discount list with margin
	 * notes for this price, writes the price field and label, settles the alMinPrice sentinel and
	 * refreshes the title through setLabel.
	 */
	public void setStuff(double price) {

		textChoice.clear();
		if (parent.texts != null
				&& parent.texts.get("prodtext") != null) {
			try {
				// addView throws IllegalStateException when the view already has a parent. The
				// empty catch lets repeat calls leave the spinner where it is.
				cPanel.addView(textChoiceSP);
			} catch (Exception e) {

			}

			textChoice.add(parent.getString(R.string.choose));
			java.util.Vector vv = (java.util.Vector) parent.texts.get("prodtext");
			Iterator itera = vv.iterator();
			while (itera.hasNext()) {
				Object txt = itera.next();
				textChoice.add(txt);
			}
		} else {
			try {
				cPanel.removeView(textChoiceSP);
			} catch (Exception e) { }
		}


		discChoice.clear();
		// A positive maximum shortens the list. For example, 12.5 gives (int)12.5+1 = 13, so
		// entries run 1% to 12%. Without a maximum the list runs 1% to 100%.
		int discListEnd = 101;

		double margin = 0d;
		double maxdisc = prod.getMaxDiscount();
		// When maxdiscounts is loaded, the product's promo discount replaces its own maximum, even
		// if that is zero.
		if (parent.maxdiscounts != null) {
			maxdisc = prod.applyPromoDisc;
		}

		if (maxdisc > 0) {
			discListEnd = (int) maxdisc+1;
			discChoice.setTS(10);
		} else {
			discChoice.setTS(14);
		}
		double cost = prod.getCostPrice();
		// A product margin overrides cost. For example, margin 25 on price 10 gives cost 7.5 and
		// margin (10-7.5)/10*100 = 25.
		if (prod.getMargin() > 0) cost = (100-prod.getMargin())*price/100;
		if (cost > 0) {
			margin = (price-cost)/price*100;
		}
		double margsum = price-cost;

		DecimalFormat cfl = parent.cf;
		if (Utils.getSettingStatus("discbox.disc.round2", parent)) {
			cfl = parent.cfsum;
		}

		if (parent.getProperties().getProperty("negative.discount.max") != null) {
			try {
				// A value that fails to parse leaves minusDisc at its previous value.
				minusDisc = Integer.parseInt(parent.getProperties().getProperty("negative.discount.max"));
			} catch (Exception e) {

			}
		}
		if (minusDisc > 0) {
			// Counts down so the list reads from -minusDisc% up to -1%, which puts the label at
			// position minusDisc.
			for (int i=minusDisc; i > 0; i--) {
				String pr = "";
				if (discListEnd < 90 && Utils.getSettingStatus("discbox.std", parent)) {	
					pr = " ("+cfl.format((i+100)*price/100)+") ";
				}
				String add = "";
				if (margin > 0) {
					// Each entry shows the margin left after the surcharge. For price 10, cost 7.5
					// and -5%, the price becomes 10.5, the margin 28%, and the remaining sum
					// 2.5-(10-10.5) = 3.0, per kg when a box gross weight exists.
					margin = (((i+100)*price/100) - cost) / ((i+100)*price/100) * 100;
					double remainingMargin = margsum - (price - ((i+100)*price)/100);
					String yhik = "";
					if (prod.getBoxbrutto() > 0) {
						remainingMargin = remainingMargin/prod.getBoxbrutto();
						yhik = "/kg";
					}
					add = "[*"+(int)margin+"% "+cfl.format(remainingMargin).replaceAll("EUR","€")+yhik+"] ";
				}
				discChoice.add((-i)+"%"+add+pr);
			}
		}
		String ale = parent.getStringR(R.string.discount);
		if (ale.contains("llahindlus")) ale = "Alla%";
		discChoice.add(ale);

		// margin is overwritten at each step. Once it falls to zero or below, every later entry
		// loses its note. For price 10 and cost 7.5 at 10%: price 9, margin 16%, remaining 2.5-1 =
		// 1.5.
		for (int i = 1; i < discListEnd; i++) {
			String add = "";
			if (margin > 0) {
				margin = (((100-i)*price/100) - cost) / ((100-i)*price/100) * 100;
				double remainingMargin = margsum - (price - ((100-i)*price)/100);
				String yhik = "";
				if (prod.getBoxbrutto() > 0) {
					remainingMargin = remainingMargin/prod.getBoxbrutto();
					yhik = "/kg";
				}
				add = "[*"+(int)margin+"% "+cfl.format(remainingMargin).replaceAll("EUR","€")+yhik+"]";
			}
			String pr = "";
			// The resulting price appears in brackets only for shortened lists (maximum under 89)
			// with discbox.std on.
			if (discListEnd < 90 && Utils.getSettingStatus("discbox.std", parent)) {	
				pr = " ("+cfl.format((100-i)*price/100)+")";
			}
			String grd = "";
			// "!" marks the entry equal to greendisc, and " Rec!" marks the entry equal to a
			// parseable suggested discount. A non-numeric suggestion is ignored.
			if (prod.greendisc > 0 && i == prod.greendisc) grd = "!"; 
			if (prod.suggAle != null) {
				try {
					Double al = Double.parseDouble(prod.suggAle);
					if (al > 0 && i == al) {
						add += " Rec!";
					}
				} catch (Exception e) { }
			}
			discChoice.add(grd+i + "%"+add+pr);
		}

		// With add.100, a shortened list also gets a trailing "100%". onItemSelected matches it by
		// text because its position does not map to 100.
		if (discListEnd < 90 && "true".equals(parent.getProperties().getProperty("add.100"))) {
			discChoice.add("100%");
		}
		initing = true;
		// Both branches put a VAT-inclusive price in the label. With VAT display on, the field
		// gets the gross price too. For price 10 at 20% VAT, the field shows 12 instead of 10.
		if (parent.isShowPriceWhitVat()) {
			double vat = 1+prod.getVat(cust)/100;
			price = price*vat;
			priceLabel3.setText(parent.cf.format(price));

		} else {
			double vat = 1+prod.getVat(cust)/100;
			priceLabel3.setText(parent.cf.format(price*vat));
		}

		SpannableString text = new SpannableString(getNF().format(price));
		priceField.setText(text, TextView.BufferType.SPANNABLE);

		// Changes the parent's shared formatter, which calcPrice later sets to 3 digits.
		parent.cf.setMaximumFractionDigits(2);

		double dprice = parent.getPriceFromCampaignListsFast(getProd(), parent.getSelectedCustomer());
		double discpr = parent.getPriceValue(getProd(), parent.getSelectedCustomer(), false, false);

		// The sentinel means actions exist. It becomes the lowest of the list price, the customer
		// price and the campaign price, where -1 means no campaign price.
		if (alMinPrice == 999999 ) {
			alMinPrice = getProd().getPrice();
			if (discpr < alMinPrice) alMinPrice = discpr;
			if (dprice != -1 && dprice < alMinPrice) alMinPrice = dprice;
		}
		setLabel();
		initing = false; 
	}

	/**
	 * Prefixes the product name in the title with hints: selected amount, max and min, last price
	 * or partner code, "rek:" text, action minimum, last discount, and a leading suggested
	 * discount.
	 */
	private void setLabel() {


		String am = "";

		double vat = 1;

		if (parent.isShowPriceWhitVat()) {
			vat += prod.getVat(cust)/100;
		}

		if (prod.getSelectedAmount() > 0) {
			am = "'"+prod.getSelectedAmount()+"' ";
		}
		double maxdisc = prod.getMaxDiscount();
		if (parent.maxdiscounts != null) {
			maxdisc = prod.applyPromoDisc;
		}

		if (maxdisc > 0) {
			am += "max:"+Utils.Round((float) maxdisc, 1)+"% ";
			am += "min:"+parent.cf.format((prod.getPrice()*(100-maxdisc)/100))+" ";
			// minprice is recomputed from priceuus, so priceuus 20 with maximum 15 gives 17. The
			// "min:" text before it uses the product's list price instead.
			minprice = priceuus*(100-maxdisc)/100;
		}
		if (minprice > 0 && maxdisc < 1) {
			am += "min:"+parent.cf.format(minprice)+" ";
		}
		if (cp != null) {
			if (cp.getPartnerCode() != null && cp.getPartnerCode().startsWith("lp1:")) {
				am += cp.getPartnerCode()+" ";
			} else if (cp.getLastPrice() > 0) {
				// vat here is 1 unless VAT display is on, so the last price is shown in the same
				// basis as the fields.
				am += "lp:"+parent.cf.format(cp.getLastPrice()*vat)+" ";
			}
			if (cp.getLastDate().contains("rek")) {
				am += "rek:"+cp.getLastDate().substring(cp.getLastDate().indexOf("rek:") + 4)+" ";
			}
		}

		// The action minimum is shown only when no other "min:" is present and the product itself
		// has no maximum of 1 or more.
		if (alMinPrice > 0 && alMinPrice < 99999 && !am.contains("min:") && 
				prod.getMaxDiscount() < 1) am += "min:"+parent.cf.format(alMinPrice)+" ";
		if (ld > 0) am += "ld:"+parent.getNF().format(ld)+"% ";
		if (prod.suggAle != null && prod.suggAle.trim().length() > 0) {
			am = "Rec:"+prod.suggAle+" "+am;
		}
		try {
			setTitle(am + prod.getName());
		} catch (Exception e) {

		}
	}

	/**
	 * Reads discField with a comma accepted as decimal separator. Empty or unparseable text gives
	 * 0, and the no-discount checkbox overrides everything with -3.
	 */
	public double getDiscount() {
		double retVal = 0.0;
		try {
			retVal = Double.valueOf(discField.getText().toString()
					.trim().replace(',', '.'));
		} catch (NumberFormatException nfe) {
		}
		if (noDiscAtAll.isChecked()) retVal = -3;
		return retVal;
	}

	/**
	 * Returns the markup percent. This works because constrProdMark puts "i %" at position i, with
	 * the label at 0.
	 */
	public double getMarkup() {
		double retVal = 0.0;
		try {
			retVal = Double.valueOf(prodMarkSP.getSelectedItemPosition() + "")
					.doubleValue();
		} catch (NumberFormatException nfe) {
		}
		return retVal;
	}

	private void finish2() {
		// Stores the chosen predefined text as the product's info. onClick calls this only when
		// position 0, the choose header, is not selected.
		getProd().setSelProdinfo(textChoiceSP.getSelectedItem()+"");
	}

	private void finish3() {
		// Line breaks become spaces so the comment stays a single line.
		getProd().setSelProdinfo(textfield.getText().toString().replaceAll("\\r\\n|\\r|\\n"," "));

		if (parent.isPilot()) {
			getProd().setPartii(textfield.getText().toString().replaceAll("\\r\\n|\\r|\\n"," "));
		}
		textfield.setText("");

		// When discounts are disabled (property or product maximum -1), a comment alone completes
		// the entry, so the dialog hides here.
		if ("-1".equals(parent.getProperties().getProperty("maxdiscount")) || getProd().getMaxDiscount() == -1) {
			Toast msg = Toast.makeText(parent, getParen()
					.getStringR(R.string.commentadded), Toast.LENGTH_LONG);
			msg.setGravity(Gravity.CENTER, msg.getXOffset() / 2, msg.getYOffset() / 2);
			msg.show();

			hide();
		}
	}

	/**
	 * Runs the limit checks in order. Each failing check shows a toast and returns with the dialog
	 * still open. Then it stores discount, price and action on the Product, possibly after asking
	 * for a comment, hides the dialog and updates the product list.
	 */
	private void finish() {
		boolean check = true;
		// With nomaxdisc.onactionline and listed actions, the customer, product and action-amount
		// checks below are skipped.
		if ("true".equals(parent.mjProps.getProperty("nomaxdisc.onactionline"))
				&& actChoiceSP.getCount() > 0) {
			check = false;
		}

		// A customer maximum of 1 or below 0 is not checked, and 100% is always exempt. A 0.15
		// margin applies, so a limit of 10 accepts 10.1 and refuses 10.2. This branch stores
		// nothing.
		if (check && parent.getSelectedCustomer().getMaxdisc() != 1 && parent.getSelectedCustomer().getMaxdisc() > -1
				&& (parent.getSelectedCustomer().getMaxdisc()+.15) < getDiscount() && getDiscount() != 100) {
			Toast msg = Toast.makeText(parent, getParen()
					.getStringR(R.string.pricewarning) + "\n" + getParen().getStringR(R.string.allowed)+" "+parent.getSelectedCustomer().getMaxdisc()+"%", Toast.LENGTH_LONG);
			msg.setGravity(Gravity.CENTER, msg.getXOffset() / 2, msg.getYOffset() / 2);
			msg.show();
		} else {
			// A customer maximum of exactly 100 skips every product-level check below.
			if (check && parent.getSelectedCustomer().getMaxdisc() != 100) {
				double maxdisc = getProd().getMaxDiscount();
				if (prod.hasApplyPromo) {
					maxdisc = prod.applyPromoDisc;
				}
				// Uses the same 0.15 margin, checked against the promo discount when the product
				// has one.
				if (maxdisc > 0 && (maxdisc+.15) < getDiscount() && getDiscount() != 100) {
					Toast msg = Toast.makeText(parent, getParen()
							.getStringR(R.string.discwarning)+ "\n" + getParen().getStringR(R.string.allowed)+" "+maxdisc+"%", Toast.LENGTH_LONG);
					msg.setGravity(Gravity.CENTER, msg.getXOffset() / 2, msg.getYOffset() / 2);
					msg.show();
					return;
				} else if (maxdisc > 0 && "true".equals(parent.mjProps.getProperty("disc.nomax.special")) && Utils.prodHasSpecialPrice(getParen(), getProd(),parent.getSelectedCustomer())) {
					Toast msg = Toast.makeText(parent, getParen()
							.getStringR(R.string.nodisc), Toast.LENGTH_LONG);
					msg.setGravity(Gravity.CENTER, msg.getXOffset() / 2, msg.getYOffset() / 2);
					msg.show();
					return;

				}
				System.out.println("Cust min 3");
				// Half-cent margin: minimum 5.00 accepts 4.996 and refuses 4.99. This check is
				// skipped in bigger.disc.addcomment mode, where low prices get a comment instead.
				if (minprice > 0 && (minprice-.005) > getSelectedPrice() && getDiscount() != 100
						&& !Utils.getSettingStatus("bigger.disc.addcomment", getParen())) {
					Toast msg = Toast.makeText(parent, getParen()
							.getStringR(R.string.pricewarning) + "\n" + getParen().getStringR(R.string.allowed)+" "+getParen().cf.format(minprice), Toast.LENGTH_LONG);
					msg.setGravity(Gravity.CENTER, msg.getXOffset() / 2, msg.getYOffset() / 2);
					msg.show();
					// With allow.minpricesales the warning is shown but the entry continues.
					if ("true".equals(parent.mjProps.getProperty("allow.minpricesales"))) {

					} else {
						return;
					}
				}
				// In comment mode without bigger.disc.allowed, every submission that reaches this
				// point is refused unless the customer maximum is 1.
				if (parent.getSelectedCustomer().getMaxdisc() != 1 && !"true".equals(parent.mjProps.getProperty("bigger.disc.allowed")) 
						&& ("true".equals(parent.mjProps.getProperty("bigger.disc.addcomment"))
								|| parent.sharedPrefs.getBoolean("bigger.disc.addcomment", false))) { 
					Toast msg = Toast.makeText(parent, getParen()
							.getStringR(R.string.discount) + " "+getParen().getStringR(R.string.notallowed).toLowerCase(), Toast.LENGTH_LONG);
					msg.setGravity(Gravity.CENTER, msg.getXOffset() / 2, msg.getYOffset() / 2);
					msg.show();
					return;
				} else if (getProd().getMaxDiscount() == -1 && parent.maxdiscounts == null && 
						!(actChoiceSP.getCount() > 0 && actChoiceSP.getSelectedItemPosition() > 0)) {
					Toast msg = Toast.makeText(parent, getParen()
							.getStringR(R.string.nodisc), Toast.LENGTH_LONG);
					msg.setGravity(Gravity.CENTER, msg.getXOffset() / 2, msg.getYOffset() / 2);
					msg.show();
					return;
				} else if (actChoiceSP.getCount() > 0) {
					// Only the first listed action is checked. When it carries a discount tied to
					// an amount above 1, the selected amount must reach that amount.
					ActionLine al = (ActionLine) als.elementAt(0);
					if (check && al.discount > 0 && al.getAmount() > 1 && 
							maxdisc > 1 && prod.getSelectedAmount() < al.getAmount()) {
						Toast msg = Toast.makeText(parent, getParen()
								.getStringR(R.string.discount) + " "+getParen().getStringR(R.string.notallowed).toLowerCase(), Toast.LENGTH_LONG);
						msg.setGravity(Gravity.CENTER, msg.getXOffset() / 2, msg.getYOffset() / 2);
						msg.show();
						return;
					}
				}
			}

			if ("true".equals(parent.mjProps.getProperty("discount.autokeyboard"))) {
				Utils.toggleKeyboard(parent);
			}

			// Group limits have no tolerance. Customers named with the "HRC" prefix use that key's
			// per-group table. Others use DataHelper's maximum, falling back to the "MUU" table
			// when that is not positive.
			String grupp = getProd().getGroup();
			String nimi = parent.getSelectedCustomer().getName();

			if (nimi.startsWith("HRC")) {
				Hashtable groupMaxDiscs = (Hashtable) parent.maxdiscounts.get("HRC");
				if (groupMaxDiscs != null) {
					String disc = (String) groupMaxDiscs.get(grupp);
					if (disc != null) {
						double discD = Double.valueOf(disc);
						if (discD < getDiscount()) {
							Toast msg = Toast.makeText(parent, getParen()
									.getStringR(R.string.allowed) + " " + disc+"%", Toast.LENGTH_LONG);
							msg.setGravity(Gravity.CENTER, msg.getXOffset() / 2, msg.getYOffset() / 2);
							msg.show();
							return;
						}
					}
				}
			} else if (parent.maxdiscounts != null) {
				double maxdisc = DataHelper.getMaxDiscount(prod, parent);

				if (maxdisc > 0) {
					if (maxdisc < getDiscount()) {
						Toast msg = Toast.makeText(parent, getParen()
								.getStringR(R.string.allowed)  + " " + maxdisc+"%", Toast.LENGTH_LONG);
						msg.setGravity(Gravity.CENTER, msg.getXOffset() / 2, msg.getYOffset() / 2);
						msg.show();
						return;
					}
				} else {
					Hashtable groupMaxDiscs = (Hashtable) parent.maxdiscounts.get("MUU");
					if (groupMaxDiscs != null) {
						String disc = (String) groupMaxDiscs.get(grupp);
						if (disc != null) {
							double discD = Double.valueOf(disc);
							if (discD < getDiscount()) {
								Toast msg = Toast.makeText(parent, getParen()
										.getStringR(R.string.allowed) + " " + disc+"%", Toast.LENGTH_LONG);
								msg.setGravity(Gravity.CENTER, msg.getXOffset() / 2, msg.getYOffset() / 2);
								msg.show();
								return;
							}
						}
					}
				}
			}

			// Comment mode. A price below the action minimum, below the product minimum, or below
			// list price for a customer with maximum 1 and no action needs a typed comment before
			// it is stored.
			if ("true".equals(parent.mjProps.getProperty("bigger.disc.addcomment"))
					|| parent.sharedPrefs.getBoolean("bigger.disc.addcomment", false)) { 
				// Compared net of VAT, since the field holds a gross price when VAT display is on.
				double pr = getSelectedPrice();
				double vat = 1;
				if (getProd() != null && parent.isShowPriceWhitVat()) {
					vat += getProd().getVat(cust)/100;
					pr = getSelectedPrice()/vat;
				}

				if (alMinPrice > 0) {
					parent.setStatus(parent.getStringR(R.string.enter) + " " + pr + " -> " + alMinPrice);
				}

				boolean actch = false;
				if (actChoiceSP.getCount() > 0 && actChoiceSP.getSelectedItemPosition() > 0) {
					actch = true;
				}
				if ( 	(alMinPrice != 999999 && pr < alMinPrice ) 	|| 
						(getProd().getMinprice() > 0 && getProd().getMinprice() > pr)
						|| (parent.getSelectedCustomer().getMaxdisc() == 1 && getProd().getPrice() > pr && !actch))
				{
					// Builds the comment prompt. Its positive button stays disabled until more
					// than two non-blank characters are typed.
					final EditText tf = new EditText(parent);
					AlertDialog.Builder builder = new AlertDialog.Builder(parent);
					builder.setTitle(parent.getStringR(R.string.enter)  + " "
							+ parent.getStringR(R.string.comment));
					builder.setView(tf)
					.setCancelable(false)
					.setPositiveButton(parent.getStringR(R.string.ok),
							new DialogInterface.OnClickListener() {
						public void onClick(
								DialogInterface dialog, int id) {

							// A comment that is too short resets the selection to discount -1 and
							// price 0 instead of storing it.
							if (tf.getText().toString().length() > 1) {

								getProd().setSelProdinfo(tf.getText().toString().replaceAll("\\r\\n|\\r|\\n"," "));
								getProd().setSelDiscount(getDiscount());
								// Stored prices are always net: with VAT display on, the field
								// value is divided by 1 plus the VAT rate.
								double vat = 1;
								try {
									if (getProd() != null && parent.isShowPriceWhitVat()) {
										vat += getProd().getVat(cust)/100;
										getProd().setSelectedPrice(getSelectedPrice()/vat);
									} else {
										getProd().setSelectedPrice(getSelectedPrice());
									}
								} catch (Exception e) {

								}

								if (getDiscount() > 0 || "true".equals(parent.getProperties().getProperty("discount.negative"))
										|| getDiscount() == -2 || getDiscount() == -3) {

									getProd().setSelDiscount(getDiscount());
									vat = 1;
									try {
										if (getProd() != null && parent.isShowPriceWhitVat()) {
											vat += getProd().getVat(cust)/100;
											getProd().setSelectedPrice(getSelectedPrice()/vat);
										} else {
											getProd().setSelectedPrice(getSelectedPrice());
										}
									} catch (Exception e) {

									}

								}

								// An action price equal to the field value is stored exactly as
								// the action's, and the action id is recorded.
								if (actChoiceSP.getCount() > 0 && actChoiceSP.getSelectedItemPosition() > 0) {
									ActionLine al = (ActionLine) als.elementAt(actChoiceSP.getSelectedItemPosition()-1);
									if (al.getPrice() > 0  && al.getPrice() == getSelectedPrice()) {
										getProd().setSelectedPrice(al.getPrice());
									}
									getProd().setSelectedAction(al.getId());
									priceEntered = false;
								}
								hide();

								// A stock of -1 disables the stock warning.
								if (!getParen().isManagerMode() && getProd().getStock() != -1 && amount > getProd().getStock()) {
									Toast toast = Toast.makeText(parent, parent.getStringR(R.string.stock1) + " " + getProd().getStock(), Toast.LENGTH_LONG);
									Toaster.yellowText(toast);
									toast.show();
								}

								if (amount > 0) {
									getParen().prodList.updateList();
									getParen().manageProdList();

									if (parent.isCallCenterMode()) {
										getParen().prodField.setText("");
									}

								}
							} else {
								parent.setStatus(
										parent.getStringR(R.string.enter)
										+ " " + parent.getStringR(R.string.comment));
								getProd().setSelDiscount(-1);
								getProd().setSelectedPrice(0);
							}
						}
					}).setNegativeButton(parent.getStringR(R.string.back),
							new DialogInterface.OnClickListener() {
						// Backing out clears the selection and removes this product's line from
						// the customer's order.
						public void onClick(
								DialogInterface dialog, int id) {
							getProd().setSelDiscount(-1);
							getProd().setSelectedPrice(0);
							getProd().setSelectedAmount(0);
							getParen().getOrder().removeLine(getParen().custID, prod.getID());
							getParen().prodList.updateList();

							if (parent.isCallCenterMode()) {
								getParen().prodField.setText("");
							}

						}
					});
					final AlertDialog aas = builder.create();
					try {
						aas.show();
						// Buttons exist only after show, so disabling must follow it. The try
						// keeps a failed styling from stopping the watcher setup below.
						aas.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
						getParen().alertButtonsToShape(aas, 22, 0);
					} catch (Exception e) {

					}
					tf.addTextChangedListener(new TextWatcher() {

						public void afterTextChanged(Editable s) {
							if (s.toString().trim().length() > 2) {
								aas.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
							} else {
								aas.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
							}
						}
						public void beforeTextChanged(CharSequence s, int start,int count, int after) {
						}

						public void onTextChanged(CharSequence s, int start,int before, int count) {
						}
					});

				} else {
					// A product without a list price takes the typed price as both list and
					// selected price.
					if (getProd().getPrice() == 0 && getSelectedPrice() > 0) {
						getProd().setPrice(getSelectedPrice());
						getProd().setSelectedPrice(getSelectedPrice());
					}
					// A zero discount stores nothing unless negatives are allowed. The markers -2
					// (R%) and -3 (no discount) are stored as they are.
					if (getDiscount() > 0 || "true".equals(parent.getProperties().getProperty("discount.negative"))
							|| getDiscount() == -2 || getDiscount() == -3) {
						getProd().setSelDiscount(getDiscount());
						vat = 1;
						try {
							if (getProd() != null && parent.isShowPriceWhitVat()) {
								vat += getProd().getVat(cust)/100;
								getProd().setSelectedPrice(getSelectedPrice()/vat);
							} else {
								getProd().setSelectedPrice(getSelectedPrice());
							}
						} catch (Exception e) {

						}
					}
					if (actChoiceSP.getCount() > 0 && actChoiceSP.getSelectedItemPosition() > 0) {
						ActionLine al = (ActionLine) als.elementAt(actChoiceSP.getSelectedItemPosition()-1);
						if (al.getPrice() > 0 && al.getPrice() == getSelectedPrice()) {
							getProd().setSelectedPrice(al.getPrice());
						}
						getProd().setSelectedAction(al.getId());
						priceEntered = false;
					}
					hide();
					if (!getParen().isManagerMode()) {

						// When no amount is selected yet, the parent's pad is shown to enter one;
						// otherwise only the list is refreshed.
						if (prod.getSelectedAmount() < 1) {
							getParen().getProdList().pad.show();
						} else {
							getParen().prodList.updateList();
						}

						if (parent.isCallCenterMode()) {
							getParen().prodField.setText("");
						}

						if (getProd().getStock() != -1 && amount > getProd().getStock()) {
							Toast toast = Toast.makeText(parent, parent.getStringR(R.string.stock1) + " " + getProd().getStock(), Toast.LENGTH_LONG);
							Toaster.yellowText(toast);
							toast.show();
						}
					}
				}
			} else {
				if (getProd().getPrice() == 0 && getSelectedPrice() > 0) {
					getProd().setPrice(getSelectedPrice());
					getProd().setSelectedPrice(getSelectedPrice());
				}

				if (getDiscount() > 0 || "true".equals(parent.getProperties().getProperty("discount.negative"))
						|| getDiscount() == -2 || getDiscount() == -3) {
					getProd().setSelDiscount(getDiscount());
					// Only this path records the product's promo code as its action.
					if (getProd().hasApplyPromo) {
						getProd().setSelectedAction(getProd().applyPromoCode);
					}
					double vat = 1;
					try {
						if (getProd() != null && parent.isShowPriceWhitVat()) {
							vat += getProd().getVat(cust)/100;
							getProd().setSelectedPrice(getSelectedPrice()/vat);
						} else {
							getProd().setSelectedPrice(getSelectedPrice());
						}
					} catch (Exception e) {

					}
				}

				if (actChoiceSP.getCount() > 0 && actChoiceSP.getSelectedItemPosition() > 0) {
					ActionLine al = (ActionLine) als.elementAt(actChoiceSP.getSelectedItemPosition()-1);

					if (al.getPrice() > 0 && al.getPrice() == getSelectedPrice() ) {
						getProd().setSelectedPrice(al.getPrice());
					}

					getProd().setSelectedAction(al.getId());
					priceEntered = false;
				}
				hide();
				if (!getParen().isManagerMode()) {

					if (prod.getSelectedAmount() < 1) {
						getParen().getProdList().pad.show();
					} else {
						getParen().prodList.updateList();
					}

					if (parent.isCallCenterMode()) {
						getParen().prodField.setText("");
					}

					if (prod.getStock() != -1 && amount > prod.getStock()) {
						Toast toast = Toast.makeText(parent, parent.getStringR(R.string.stock1) + " " + prod.getStock(), Toast.LENGTH_LONG);
						Toaster.yellowText(toast);
						toast.show();
					}
				}


			}
			// Reached only by paths that did not return early.
			freeChoiceSP.setSelection(0);
		}
	}

	/**
	 * Derives the price from getPrice and the discount. With hindyle true it writes the field and
	 * the label. With a seek bar markup it shows the marked-up label instead. For base 20, 10% and
	 * 20% VAT shown, the field shows 21.6 and the label 21.6.
	 */
	private void calcPrice(boolean hindyle, String kust) {
		parent.cf.setMaximumFractionDigits(3);

		double disc = getDiscount();

		// -2 is a selection marker from the discount spinner and -3 marks no discount at all.
		// Neither is a rate, so both price as no discount.
		if (disc == -2 || disc == -3) disc = 0;
		double vat = 1;
		if (getProd() != null && parent.isShowPriceWhitVat()) {
			vat += getProd().getVat(cust)/100;
		}
		double price = (getPrice()/100*(100-disc)) ;

		NumberFormat nf = getNF();
		// getNF resets the digits to 4 on every call, so this 6-digit override lasts only until
		// the next getNF call.
		if (!priceEntered) {
			nf.setMaximumFractionDigits(6);
		}

		if (hindyle) {
			price = price * vat;
			try {
				SpannableString text = new SpannableString(nf.format(price)+"");
				priceField.setText(text, TextView.BufferType.SPANNABLE);
			} catch (Exception e) {

			}
			// The label is always gross: VAT is added here only when the field is net.
			vat = 1;
			if (getProd() != null && !parent.isShowPriceWhitVat()) {
				vat += getProd().getVat(cust)/100;
			}
			if (prog == 0 && priceLabel3 != null) 
				priceLabel3.setText("  "+parent.cf.format(price*vat));
		}

		if (prog > 0 && priceLabel3 != null) {
			price = getSelectedPrice();
			if (getProd() != null && !parent.isShowPriceWhitVat()) {
				vat = 1+getProd().getVat(cust)/100;
			}

			// prog 20 on price 10 gives 12 as markup, or 10/0.8 = 12.5 as margin, plus VAT when
			// the field is net.
			double ale = (100+Double.valueOf(prog))/100;
			if (!typeUP) ale = 1/((100-Double.valueOf(prog))/100);

			priceLabel3.setText("  "+parent.cf.format(price*ale*vat));
		}
	}


	/**
	 * Position i holds "i %", which getMarkup relies on to read the percent.
	 */
	private void constrProdMark() {
		prodMark.add(parent.getStringR(R.string.selmarkup));
		for (int i = 1; i < 101; i++) {
			prodMark.add(i + " %");
		}
	}


	public void resetdisc() {
		discField.setText("");
	}

	/**
	 * Returns every input to its default, removes the action spinner, re-enables controls that
	 * setProd or onItemSelected disabled, and drops the history record.
	 */
	public void reset() {
		discChoiceSP.setSelection(0);
		discField.setText("");
		priceField.setText("");
		freeChoiceSP.setSelection(0);
		textChoiceSP.setSelection(0);
		actChoice.clear();

		actChoiceSP.setEnabled(false);
		cPanel.removeView(actChoiceSP);
		priceEntered = false;
		markupSeek.setProgress(0);
		fixPriceField.setText("");
		if (textfield != null)
			textfield.setText("");


		lastpriceBtn.setEnabled(true);
		lastdiscBtn.setEnabled(true);
		discChoiceSP.setEnabled(true);
		priceField.setEnabled(true);
		discField.setEnabled(true);

		cp = null;
	}

	/**
	 * Requires a non-null product. Lists each current action that applies to the selected
	 * customer, under a "-act-" header, and tracks their lowest price in alMinPrice.
	 */
	public void setActChoice(Product pr, double price) {

		long now = new Date().getTime();
		boolean first = true;
		cPanel.removeView(actChoiceSP);
		alMinPrice = 0;
		currentActions = new ArrayList<ActionLine>();
		try {
			actChoiceSP.setSelection(0);
		} catch (Exception e) {

		}
		double vat = 1;

		if (pr != null && parent.isShowPriceWhitVat()) {
			vat += pr.getVat(cust)/100;
		}
		als = new Vector();
		boolean ok = false;
		if (pr.getProdActions() != null) {
			alMinPrice = 999999;
			// This local shadows the cust field with the currently selected customer.
			Customer cust = parent.getSelectedCustomer();
			Enumeration<ActionLine> enumer = pr.getProdActions().elements();
			while (enumer.hasMoreElements()) {
				ActionLine al = enumer.nextElement();
				boolean applies = true;

				// The group filter passes when the action's group text occurs in the customer's
				// group or type.
				if (al.getActGroup() != null && al.getActGroup().trim().length() > 0) {
					applies = false;
					if ((cust.getGroup() != null && cust.getGroup().indexOf(al.getActGroup()) != -1) 
							|| (cust.getType() != null && cust.getType().indexOf(al.getActGroup()) != -1))
						applies = true;
				}
				// When custid is set, it resets applies and alone decides, matching either the
				// customer ID or the payer.
				if (al.custid != null && al.custid.trim().length() > 0) {
					applies = false;
					if ((cust.getID() != null && cust.getID().equals(al.custid)) 
							|| (cust.getPayer() != null && cust.getPayer().equals(al.custid)))
						applies = true;
				}

				if (applies) {
					currentActions.add(al);
					// An end of 0 means open-ended. Lines whose nonzero end has passed are not
					// listed.
					if (al.getEnd() != 0 && al.getEnd() > now) {
						ok = true;
						if (first) {
							actChoice.add("-act-");
							first = false;
						}
						als.addElement(al);
						if (al.getPrice() < alMinPrice) alMinPrice = al.getPrice();
						String am = "";
						if ((int)al.getAmount() > 0) {
							am = ((int)al.getAmount())+"";
						}
						if (al.bonusamount > 0) {
							actChoice.add(al.getId()+" BONUS : " + (int)al.getAmount() +" -> " + (int)al.bonusamount);
						} else if (al.discount > 0) {
							actChoice.add(al.getId()+" Discount : " + (int)al.getAmount() +" -> -" + (int)al.discount+"%");
						} else {

							nf.setMaximumFractionDigits(2);
							// Shows id, amount and name, the price with VAT rounded to 4 places,
							// and the percent below the given price. For example, action 17
							// against price 20 shows 15.
							actChoice.add(al.getId()+"|"+(am+" "+al.getName()).trim() + "|" + Utils.Round((float) (al.getPrice()*vat), 4) + "|"+ " (" + nf.format(100 - (al.getPrice()/price)*100) + "%) ");
						}
					} else if (al.getEnd() == 0){ 
						ok = true;
						if (first) {
							actChoice.add("-act-");
							first = false;
						}
						als.addElement(al);
						if (al.getPrice() < alMinPrice) alMinPrice = al.getPrice();
						String am = "";
						if ((int)al.getAmount() > 0) {
							am = ((int)al.getAmount())+"";
						}
						if (al.bonusamount > 0) {
							actChoice.add(al.getId()+" BONUS : " + (int)al.getAmount() +" -> " + (int)al.bonusamount);
						} else if (al.discount > 0) {
							actChoice.add(al.getId()+" Discount : " + (int)al.getAmount() +" -> -" + (int)al.discount+"%");
						} else {
							nf.setMaximumFractionDigits(2);
							actChoice.add(al.getId()+"|"+(am+" "+al.getName()).trim() + "|" + Utils.Round((float) (al.getPrice()*vat), 4) + "|"+ " (" + nf.format(100 - (al.getPrice()/price)*100) + "%) ");
						}
					}
				}
			}
			if (ok) {
				actChoiceSP.setEnabled(true);
				cPanel.addView(actChoiceSP);
				actChoiceSP.setSelection(0);
			}
			// With discbox.onlyone, a campaign price below list price disables the action choice.
			if ("true".equals(parent.mjProps.getProperty("discbox.onlyone"))) {
				parent.getPriceValue(pr, parent.getSelectedCustomer(), true, false);
				double pro = parent.getPriceFromCampaignListsFast(pr, parent.getSelectedCustomer());
				if (pro != -1 && pro < pr.getPrice()) {
					actChoiceSP.setEnabled(false);
				}
			}
		}
	}

	/**
	 * Resets the shared formatter to 4 fraction digits without grouping, so output such as 1234.5
	 * never contains separators.
	 */
	private NumberFormat getNF() { 
		nf.setMaximumFractionDigits(4);
		nf.setGroupingUsed(false);
		return nf;
	}

	/**
	 * Unlike getDiscount, this maps no comma and catches no parse failure.
	 */
	public double getSelectedDiscount() {
		return Double.valueOf(discField.getText().toString()).doubleValue();
	}

	public Product getProd() {
		return prod;
	}

	/**
	 * Loads a product into the dialog and stores the price, history, last discount, amount and
	 * minimum. It then refreshes the lists, buttons and locks.
	 */
	public void setProd(Product  prod, double price, CustProd cp, double lastDiscount, double amount, double minprice) {
		initing = true;

		this.prod = prod; 
		this.amount = amount;
		this.ld = lastDiscount;
		this.cp = cp;
		priceuus = price;
		this.minprice = minprice;
		alMinPrice = 0;

		if (noDiscAtAll != null) noDiscAtAll.setChecked(false);

		// With a null product only the null-guarded steps run. That is what lets it be called
		// before any widget exists.
		if (cp == null) {
			String[] names = new String[6];
			names[0] = getParen().historyDir+Utils.escapeFileName(getParen().custID)+".1.txt";
			names[1] = getParen().historyDir+Utils.escapeFileName(getParen().custID)+".2.txt";
			names[2] = getParen().historyDir+Utils.escapeFileName(getParen().custID)+".3.txt";
			names[3] = getParen().historyDir+Utils.escapeFileName(getParen().custID)+".4.txt";
			names[4] = getParen().historyDir+Utils.escapeFileName(getParen().custID)+".5.txt";
			names[5] = getParen().historyDir+Utils.escapeFileName(getParen().custID)+".6.txt";

			// Scans six numbered history files for the customer. Each line for this product with a
			// positive discount builds a record whose last price is the discounted one, for
			// example 20 at 10% gives 18. Later matches overwrite earlier ones.
			for(int i = 0; i < names.length; i++) {
				if (new File(names[i]).exists()) {
					History his = null;
					try {
						his = (History) Utils.readObject(names[i], getParen().historyDir);
					} catch (Exception e) {e.printStackTrace(); }
					if (his != null) {
						if (his.getLines().size() != 0) {
							for (int j = 0; j < his.getLines().size(); j++) {
								OrderLine ol = (OrderLine) his.getLines().get(j);
								if (ol.getProduct() != null && prod != null && ol.getProduct().equals(prod.getID())) {
									double pr = ol.getPrice();
									double dis = ol.getDiscount();
									if (dis > 0) {
										this.cp = new CustProd(his.getCustID(), ol.getProduct(), ol.getLastAmount(), 0, 0,
												"10", (100-dis)*pr/100, ol.getAmount(), 0, null, 0,  null, dis, null);
									}
								}
							}
						}
					}
				}
			}
		}

		try {
			double d =  prod.getMaxDiscount();

			if (d == 0 && parent.maxdiscounts != null) {
				d = prod.applyPromoDisc;
			}

			// A fractional maximum such as 12.5 labels giveMax "Max :12.5%". The try also absorbs
			// a null product.
			if (d > 0 && (d-((int)d)) != 0) 
				giveMax.setText("Max :"+nf.format(d)+"%");
		} catch (Exception e) {

		}

		if (prod != null && (prod.getMinprice() > 0)) {
			this.minprice = prod.getMinprice();
		}
		if (prod != null) {
			setStuff(price);
			if (prod.getMargin() != 0)
				discChoice.setPerc((int) prod.getMargin());
		}

		// Each button is enabled only when the record holds a positive value. With no record the
		// buttons keep their state.
		if (cp != null) {
			if (cp.getLastPrice() > 0) {
				lastpriceBtn.setEnabled(true);
			} else {
				lastpriceBtn.setEnabled(false);
			}
			if (cp.lastDiscount > 0) {
				lastdiscBtn.setEnabled(true);
			} else {
				lastdiscBtn.setEnabled(false);
			}
		}

		Double maxdisc = new Double(0);

		if (prod != null) {
			maxdisc = prod.getMaxDiscount();
			if (parent.maxdiscounts != null) {
				maxdisc = DataHelper.getMaxDiscount(prod, parent);
			}
		}

		// With maxdiscount "0" and a product maximum of -1, every price and discount input is
		// locked.
		if (prod != null && "0".equals(parent.mjProps.getProperty("maxdiscount"))  && maxdisc == -1) {
			lastpriceBtn.setEnabled(false);
			lastdiscBtn.setEnabled(false);
			discChoiceSP.setEnabled(false);
			priceField.setEnabled(false);
			discField.setEnabled(false);

		}

	}

	/**
	 * Empty text or a comma decimal gives 0.
	 */
	public double getSelectedPrice() {
		double d = 0;
		try {
			d = Double.parseDouble(priceField.getText() + "");
		} catch (Exception e) {

		}

		return d;
	}

	public double getPrice() {
		// The price is per unit of priceDivisor. For example, 24 with 12 in a case gives 2. priceDivisor starts at 1
		// and keeps the last case count assigned.
		return getProd() == null ? 0 : priceuus/getPriceDivisor();
	}

	/**
	 * The case count is used only with pricebycaseamount and a positive count. Otherwise the
	 * previous divisor is returned.
	 */
	public double getPriceDivisor() {
		if ("true".equals(parent.getProperties().getProperty("pricebycaseamount")) && getProd().getInCases() > 0) {
			priceDivisor = getProd().getInCases();
		}
		return priceDivisor;
	}

	public SalesModule getParen() {
		return parent;
	}

	public boolean onKey(View view, int keyCode, KeyEvent event) {
		// The Enter key submits from either input or the discount spinner.
		// Returning false lets the key go on to the view.
		if ((view == discField || view == priceField || view == discChoiceSP) && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			finish();
		}

		// Any key on the price field, Enter included, marks the price as typed.
		if (view == priceField) {
			priceEntered = true;
		}
		return false;
	}

	/**
	 * Keeps the discount and the price consistent. A price edit recomputes the discount against
	 * getPrice, and a discount edit recomputes the price. Each branch's guard flags stop the other
	 * branch from reacting to its write.
	 */
	public void afterTextChanged(Editable globala) {
		if (!initing) {
			
			
			float discount = 0;
			double vat=1;
			if (getProd() != null) {
				vat += getProd().getVat(cust)/100;
			}
			
			if (globala == priceField.getEditableText() && !discEntered) {
				
				priceBEntered = true;
			
				try {
					// A comma entry is parsed and rewritten in dot form before the float parse.
					if (priceField.getText().toString().indexOf(",") != -1) {
						double pr = Double.valueOf(priceField.getText().toString().replace(',', '.'));
						SpannableString text = new SpannableString(getNF().format(pr)+".");
						priceField.setText(text, TextView.BufferType.SPANNABLE);
					}
					float price = Float.valueOf(priceField.getText().toString());

					// The field holds a gross price in cash register mode or with VAT display, so
					// VAT is removed first.
					if (getParen().isCashRegisterMode() || (parent.isShowPriceWhitVat())) {

						price = price / (float) vat;
					}
					// For base 20 and net price 18, the discount is 100-100*18/20 = 10.
					discount = 100 - 100 * price / (float) getPrice();
				} catch (Exception e) {
				}
				if (!dicChUsed && !discEntered) {
					// A zero base price yields infinity, which is shown as 0.
					if (discount == java.lang.Float.POSITIVE_INFINITY || discount == java.lang.Float.NEGATIVE_INFINITY ) discount = 0;
					discField.setText(getNF().format(discount) + "");

				}

				dicChUsed = false;
				priceBEntered = false;

				calcPrice(false, "pealeTeksti");
			}
			if (globala == discField.getEditableText() && !dicChUsed && !priceBEntered) {
				discEntered = true;
				if (discField.getText().toString().indexOf(",") != -1){
					SpannableString text = new SpannableString(discField.getText().toString().replace(',', '.'));
					discField.setText(text, TextView.BufferType.SPANNABLE);
				}	
				try {
					float disc = Float.parseFloat(discField.getText().toString());
					// For base 20 and 10%, the price is 18, or 21.6 when 20% VAT is displayed.
					float hind = (float) getPrice() * (100 - disc) / 100;

					if (parent.isShowPriceWhitVat())
						hind *= (float) vat;	//Prices in box are whit vat 
					SpannableString text = new SpannableString(getNF().format(hind));
					priceField.setText(text, TextView.BufferType.SPANNABLE);
					discField.requestFocus();
				} catch (Exception e) {
					// An empty discount field restores the full price.
					if (discField.getText().toString().length() == 0) {
						float hind = (float) getPrice();
						if (parent.isShowPriceWhitVat())
							hind *= (float) vat;
						SpannableString text = new SpannableString(getNF().format(hind));
						priceField.setText(text, TextView.BufferType.SPANNABLE);
					}
				}

				discEntered = false;
			}
		}
	}

	public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

	}

	public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

	}

	/**
	 * Same as the cancel button: show the pad outside manager mode, toggle the keyboard if
	 * configured, then dismiss.
	 */
	@Override
	public void onBackPressed() {
		if (!getParen().isManagerMode()) {
			getParen().getProdList().pad.show();
		}
		if ("true".equals(parent.mjProps.getProperty("discount.autokeyboard"))) {
			Utils.toggleKeyboard(parent);
		}
		dismiss();  
	}

	public void onClick(View clicked) {
		if (clicked == cancelBtn) {
			if (!getParen().isManagerMode()) {
				getParen().getProdList().pad.show();
			}
			if ("true".equals(parent.mjProps.getProperty("discount.autokeyboard"))) {
				Utils.toggleKeyboard(parent);
			}
			dismiss();
		}
		if (clicked == lastpriceBtn) {
			try {
				// Writing the last price lets afterTextChanged derive the matching discount. It is
				// converted to gross when VAT is displayed.
				if (cp != null && cp.getLastPrice() > 0) {
					double price = cp.getLastPrice();

					if (parent.isShowPriceWhitVat()) {
						double vat = 1+prod.getVat(cust)/100;
						price = price*vat;
					} 
					priceField.setText(price + "");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (clicked == lastdiscBtn) {
			try {
				if (cp != null && cp.lastDiscount > 0) {
					discField.setText(cp.lastDiscount + "");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (clicked == okBtn) {
			boolean finish = true;
			try {
				// A non-numeric price or discount blocks finish. The text comment steps still run
				// before that check.
				if (priceField.getText() + "" != "" 
						&& priceField.getText().toString().length() > 0) {
					if (!Utils.isNumeric(priceField.getText() + "")) finish = false;
				}
				if (discField.getText() + "" != "" 
						&& discField.getText().toString().length() > 0) {
					if (!Utils.isNumeric(discField.getText() + "")) finish = false;
				}

				if (textChoiceSP.getSelectedItemPosition() != 0) {
					finish2();
				}
				if (textfield.getText().toString().length() > 0) {
					finish3();
				}
			} catch (Exception e) {

			}
			if (finish) {
				finish();
			}
		}
	}

	public void onItemSelected(AdapterView<?> adapterView, View arg1, int arg2,long id) {

		if (adapterView == prodMarkSP) {
			calcPrice(true, "prodMark");
		}

		// Position p sets a discount of p/10 and marks the product with pl 99. Position 0 resets
		// pl to 0.
		if (adapterView == freeChoiceSP) {
			if (freeChoiceSP.getSelectedItemPosition() != 0) {
				double disc = freeChoiceSP.getSelectedItemPosition()/10.0;
				discField.setText(disc+"");
				prod.setPl(99);
				calcPrice(true, "freeCH");
			} else {
				prod.setPl(0);
				calcPrice(true, "freeCH2");
			}

		}
		if (adapterView == actChoiceSP) {
			if (actChoiceSP.getSelectedItemPosition() != 0) {
				// With discbox.onlyone, choosing an action locks manual price and discount entry.
				if ("true".equals(parent.mjProps.getProperty("discbox.onlyone"))) {
					discField.setText("");
					lastpriceBtn.setEnabled(false);
					lastdiscBtn.setEnabled(false);
					discChoiceSP.setSelection(0);
					discChoiceSP.setEnabled(false);
					priceField.setEnabled(false);
					discField.setEnabled(false);
				}

				String actionText = actChoiceSP.getSelectedItem().toString();

				ActionLine al = (ActionLine) als.elementAt(actChoiceSP.getSelectedItemPosition()-1);
				boolean raiseAmount = true;
				// discbox.actnoamchang keeps the selected amount unchanged.
				if ("true".equals(parent.mjProps.getProperty("discbox.actnoamchang"))) {
					raiseAmount = false; 
				}
				if (al.getAmount() > 0 && raiseAmount) {
					kogusAL = al.getAmount();
					if (getProd().getSelectedAmount() < kogusAL) {
						getProd().setSelectedAmount(kogusAL);
						parent.setStatus(parent.getStringR(R.string.changes)+" : "+parent.getStringR(R.string.amount) + " -> " + kogusAL + "(" + getProd().getUnit() + ")");
					}
				}

				// Writing the discount runs the discount branch, which sets the price and clears
				// discEntered. Setting it afterwards leaves it true, so later price edits do not
				// recompute the discount until the discount branch runs again.
				if (al.discount > 0) {
					SpannableString text = new SpannableString(al.discount+"");
					discField.setText(text, TextView.BufferType.SPANNABLE);
					discEntered = true;
					try {

						double price = getProd().getPrice();
						double disc = al.discount;

						if (!parent.isShowPriceWhitVat()) {
							if (!typeUP) {
								double ale = 1/((100-getMarkup())/100);
								// For price 20, 10% and no markup, the label shows 18 times 1 plus
								// the VAT rate. Markup or margin from prodMark is applied as in
								// calcPrice.
								price = price/100*(100-disc)*ale*(1+getProd().getVat(cust)/100);
							} else {
								price = price/100*(100-disc)*(100+getMarkup())/100*(1+getProd().getVat(cust)/100);
							}
						} else { 
							if (!typeUP) {
								double ale = 1/((100-getMarkup())/100);
								price = price/100*(100-disc)*ale;
							} else {
								price = price/100*(100-disc)*(100+getMarkup())/100;
							}

						}
						if (priceLabel3 != null) 
							priceLabel3.setText("  "+parent.cf.format(price));
					} catch (Exception e) {

					}
				} else if (!actionText.contains("BONUS")) { 
					// A price action writes its price into the field, converted to gross when VAT
					// is displayed, and marks it as typed.
					if (al.getPrice() > 0) {
						double price = al.getPrice();

						if (parent.isShowPriceWhitVat()) {
							price = price*(1+getProd().getVat(cust)/100);
						}
						SpannableString text = new SpannableString(price+"");
						priceField.setText(text, TextView.BufferType.SPANNABLE);
						priceEntered = true;

						try {
							price = al.getPrice();
							if (!parent.isShowPriceWhitVat()) {
								price = (100+getMarkup())*price/100*(1+getProd().getVat(cust)/100);
							} else {
								price = (100+getMarkup())*price/100;
							}
							if (priceLabel3 != null) 
								priceLabel3.setText("  "+parent.cf.format(price));
						} catch (Exception e) {

						}
					}
				}
			}
		}

		if (adapterView == discChoiceSP) {
			dicChUsed = true;
			// The label entry at position minusDisc clears the discount. Otherwise the percent is
			// position minus minusDisc: with 3 negatives, position 0 gives -3 and position 5 gives
			// 2.
			if (discChoiceSP.getSelectedItemPosition() == minusDisc+0) {
				discField.setText("");

				calcPrice(true, "discCH0");
			} else {

				discField.setText((discChoiceSP.getSelectedItemPosition()-minusDisc) + "");
				// A trailing "100%" in a shortened list sits right after the last percent, so the
				// offset gives the wrong value. For example, a maximum of 20 maps it to 20, and
				// this text check sets 100.
				if (discChoiceSP.getSelectedItem().toString().equals("100%")) 
					discField.setText("100");

				// The "R%" entry always writes -2. This happens after the offset mapping and the
				// "100%" check, and only the list built by the constructor has that entry.
				// calcPrice treats -2 as no discount, and finish still stores it as the selected
				// discount.
				if (discChoiceSP.getSelectedItem().toString().equals("R%")) 
					discField.setText("-2");

				calcPrice(true, "discCH999");
			}

		}
	}

	/**
	 * Maps the 0 to 100 seek position to a wider range chosen by the dicountwindow preference
	 * (default 290). Each later step overrides the earlier one. With 290, 60 gives 70, 80 gives
	 * 140 and 100 gives 290. With 500, 100 gives 500. With 150, the result is capped at 150. With
	 * 50, the result is halved. Other values pass through unchanged.
	 */
	private int getProgress(int pro) {
		int res = pro;
		int sel = Integer.parseInt(parent.sharedPrefs.getString("dicountwindow", "290"));

		if (sel == 290) {
			if (pro > 50) res = (pro-50)*2+50;
			if (pro > 70) res = (pro-70)*5+90;
			if (pro > 90) res = (pro-90)*10+190;  

		} else if (sel == 500) {
			if (pro > 40) res = (pro-40)*2+40;
			if (pro > 60) res = (pro-60)*5+80;
			if (pro > 80) res = (pro-80)*20+100;  
		} else if (sel == 150) {
			if (pro > 60) res = (pro-60)*2+60;
			if (pro > 85) {
				res = (pro-85)*5+100;
				if (res > 150) res = 150;
			}  
		} else if (sel == 50) {
			res = pro/2;
		} 
		return res;
	}


	public void onNothingSelected(AdapterView<?> arg0) {

	}

	/**
	 * Updates the markup label from the field price. When a numeric fixed price is entered, it
	 * derives the discount that reaches it instead.
	 */
	public void onProgressChanged(SeekBar markupSeek, int progress, boolean fromUser) {
		try {
			prog = getProgress(progress);
			discLabel3.setText(prog+"%  ");
			double price = getSelectedPrice();

			double ale = (100-Double.valueOf(prog))/100;

			if (!parent.isShowPriceWhitVat()) {
				if (!typeUP) {
					price = price/ale*(1+getProd().getVat(cust)/100);
				} else {
					price = (prog+100)*price/100*(1+getProd().getVat(cust)/100);
				}
			} else { 
				if (!typeUP) {
					price = price/ale;
				} else {
					price = (prog+100)*price/100;
				}
			}
			if (fixPriceField.getText().length() > 0 && Utils.isNumeric(fixPriceField.getText().toString())) {
				discField.setText("");
				if (priceLabel3 != null) 
					priceLabel3.setText("  "+fixPriceField.getText().toString());

				// Fixed price 24 at 20% VAT is 20 net, and with prog 25 it is 20/1.25 = 16.
				// Against list price 20, the discount is (1-16/20)*100 = 20. Writing it updates
				// the price field through the watcher.
				double pr = (Double.parseDouble(fixPriceField.getText()+"")/(1+prod.getVat(cust)/100));

				pr = pr / (1+(prog)/100d);

				double disc = (1-(pr/prod.getPrice()))*100;

				discField.setText(getNF().format(disc));
				priceLabel3.setText("  "+parent.cf.format(Double.parseDouble(fixPriceField.getText()+"")));
			} else {
				if (priceLabel3 != null) 
					priceLabel3.setText("  "+parent.cf.format(price));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void onStartTrackingTouch(SeekBar markupSeek) {
	}

	public void onStopTrackingTouch(SeekBar arg0) {
	}

	/**
	 * Three checkboxes use this listener: the markup type box, the sales item box and, in the last
	 * branch, the no-discount box.
	 */
	public void onCheckedChanged(CompoundButton button, boolean ischecked) {
		if (button == typeCB) {
			if (ischecked) {
				typeCB.setText(parent.getString(R.string.margin2)+"  ");
				typeUP = false;
				calcPrice(false, "check True");
			} else {
				typeCB.setText(parent.getString(R.string.markup)+"  ");
				typeUP = true; 
				calcPrice(false, "check False");
			}
		} else if (button == salesItem) {
			if (ischecked) {
				// The sales item box marks the product with pl 33, and clearing it resets pl to 0.
				prod.setPl(33);
			} else {
				prod.setPl(0);
			}
		} else {
			// No discount locks the inputs, writes the full price (gross when VAT is displayed)
			// and records -3, which getDiscount also returns while checked. Unchecking unlocks the
			// inputs and restores the full price.
			if (ischecked) {
				discField.setText("");
				discField.setEnabled(false);
				priceField.setText((parent.isShowPriceWhitVat() ? getPrice()*(1+getProd().getVat(cust)/100) : getPrice())+"");
				priceField.setEnabled(false);
				actChoiceSP.setEnabled(false); 
				actChoiceSP.setSelection(0);
				discChoiceSP.setEnabled(false);
				discChoiceSP.setSelection(0);
				getProd().setSelDiscount(-3);
			} else {
				discField.setEnabled(true);
				discField.setText("");
				priceField.setText((parent.isShowPriceWhitVat() ? getPrice()*(1+getProd().getVat(cust)/100) : getPrice())+"");
				priceField.setEnabled(true);		
				actChoiceSP.setEnabled(true);
				discChoiceSP.setEnabled(true);
			}
		}
	}
}
