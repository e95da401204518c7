/*
 * Collects one product's campaign terms for the selected customer: a discount or target price, an
 * amount, start, end and price dates from popup calendars, an optional comment, and a markup that
 * only feeds the VAT-inclusive preview label. The constructor builds every view and fills the
 * discount and markup spinners. afterTextChanged and onItemSelected keep the price and discount
 * fields in step, and the initing and entry flags stop their own text updates from feeding back.
 * Confirming runs saveInfo, which renders the input five ways through the getPeriod methods,
 * appends each rendering to the customer's lists in the custcamp.cam object file and in the
 * parent's custCampHash, and copies the dates to the CustCampDialog. delInfo removes a product's
 * entries from those lists again.
 */
package ee.velvonor.sm;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Locale;
import java.util.StringTokenizer;

/**
 * The dialog is its own listener for both spinners (onItemSelected), for the date buttons and the
 * AP/LP labels (onClick), and for the price and discount fields (afterTextChanged).
 */
public class ProdCampDialog extends Dialog implements android.widget.AdapterView.OnItemSelectedListener ,TextView.OnEditorActionListener,View.OnClickListener,TextWatcher{

	private static final long serialVersionUID = 1L;
	private Button okBtn=null;
	/**
	 * Count of negative-discount entries placed before the header item in discChoice, read from
	 * the negative.discount.max property. It is also the spinner position of that header, so
	 * onItemSelected subtracts it to turn a position into a percentage.
	 */
	public int minusDisc=0;
	int requiredsize=100;
	
	/**
	 * Used by getPrice. It stays 1.0 unless getPriceDivisor replaces it with the product's case
	 * count.
	 */
	private double priceDivisor = 1.0;
	
	private Product prod=null;
	/**
	 * Shared formatter. getNF resets it to four fraction digits without grouping and calcPrice
	 * widens it to six, so a direct use such as getPeriodData2 gets whatever the last of those
	 * calls left.
	 */
	private NumberFormat nf=NumberFormat.getInstance(Locale.ENGLISH);
	private Spinner prodMarkSP=null;
	public Spinner discChoiceSP=null;
	private MyAdapterSpinner prodMark=null;
	private MyAdapterSpinner discChoice=null;
	/**
	 * These three calendars hold the start, end and price dates in selectedDate. The popup writes
	 * into them and every getPeriod method reads them through Utils.getCal.
	 */
	private CalendarView start=null;
	private CalendarView end=null;
	private CalendarView hind=null;
	private TextView priceLabel3=null;
	/**
	 * When checked, the typed amount counts cases, and each getPeriod method multiplies it by the
	 * product's getInCases.
	 */
	private CheckBox kst=null;
	/**
	 * Picks Group instead of Table as the first field of getPeriodData2, and its state is copied
	 * to campdia.payerB on save.
	 */
	public CheckBox payerCB=null;
	private EditText amountField=null;
	private EditText priceField=null;
	private EditText discField=null;
	private TextView etNP=null;
	private TextView etAP=null;
	private TextView etLP=null;
	
	private SalesModule parent=null;
	/**
	 * Stays null until the comment dialog's OK sets it; while it is null every rendering leaves
	 * out the comment line or cell.
	 */
	private String comment=null;
	
	private Button startBtn=null;
	private Button lastPrice=null;
	
	private Button endBtn=null;
	
	private Button hindBtn=null;
	private PopupWindow pw=null;
	private CustCampDialog campdia=null;
	/**
	 * True only while onItemSelected recalculates for the markup spinner, so that getDiscount
	 * derives the discount from the price field instead of the discount field.
	 */
	private boolean prodMarkUsed=false;
	/**
	 * onClick sets one of these three flags per date button so that the popup's day handler can
	 * pick the validation rule for the calendar being edited.
	 */
	private boolean stUsed=false;
	private boolean endUsed=false;
	private boolean hiUsed=false;
	
	private LinearLayout panel=null;
	private CalendarView cv=null;
	/**
	 * True for the whole constructor, so the setText calls made while building do not trigger the
	 * price/discount sync in afterTextChanged.
	 */
	private boolean initing=false;
	/**
	 * Set while a price edit writes the discount field, so the nested afterTextChanged call for
	 * discField skips its branch and does not rewrite the price.
	 */
	private boolean priceBEntered=false;
	/**
	 * Only read by the two-argument calcPrice: while it is false, that method allows six fraction
	 * digits.
	 */
	private boolean priceEntered=false;
	/**
	 * Set while a discount edit writes the price field, so the nested price-field call skips the
	 * price branch.
	 */
	private boolean discEntered=false;
	/**
	 * Lowered whenever the price branch runs and when the discount header is chosen. While it is
	 * true, a price edit does not overwrite the discount field.
	 */
	private boolean dicChUsed=false;

    RelativeLayout imageLayout=null;
    RelativeLayout imageContainer=null;
    ImageView zoom=null;


	/**
	 * The prod parameter shadows the field until setProd copies it, so code before that point
	 * reads the parameter. The views are built in display order: date buttons, NP/AP/LP labels,
	 * discount spinner and field, price and amount fields, optional payer row, markup spinner with
	 * VAT price, buttons, image.
	 */
	public ProdCampDialog(SalesModule parent, Product prod, CustCampDialog campdia,int selected) {
		super(parent);
		this.parent=parent;
		initing=true;
		priceLabel3=new TextView(parent);
		priceLabel3.setText("        ");

		this.campdia=campdia;


		// tsize is the base width for the amount and discount fields. Later checks override
		// earlier ones, for example width 1100 at density 2 gives 150, then 160, then 200. Density
		// above 3 wins over everything with 400.
		int tsize=150;
		if(parent.isTablet){
			tsize=150;
		}
		if(parent.getWindowManager().getDefaultDisplay().getWidth()>590){
			if(parent.getResources().getDisplayMetrics().density==2){
				tsize=150;
			}
		}
		if(parent.getWindowManager().getDefaultDisplay().getWidth()>470){
			if(parent.getResources().getDisplayMetrics().density==1.5){
				tsize=130;
			}
		}
		if (parent.getWindowManager().getDefaultDisplay().getWidth()>700){
			tsize=160;
		}
		if (parent.getWindowManager().getDefaultDisplay().getWidth()>1000){
			tsize=200;
		}
		if (parent.getWindowManager().getDefaultDisplay().getWidth()>1200){
			tsize=300;
		}
		if(parent.isNote){
			tsize=150;
		}
		if(parent.getResources().getDisplayMetrics().density>3){
			tsize=400;
		}
		
		payerCB = new CheckBox(parent); 
		payerCB.setText("Grupp");
		
		kst = new CheckBox(parent); 
		kst.setText(parent.getStringR(R.string.cases));
		
		boolean lpEnable=false;
		// lpEnable records whether the customer has a positive last price; it decides whether the
		// lastPrice button is enabled.
		if(prod!=null){
			CustProd cp=parent.getSelectedCustomer().getCustProd(prod.getID());
			String add="";
			if(cp!=null){
				if(cp.getLastPrice()>0)lpEnable=true;
			}
			String name=prod.getName().trim();
			// That character is turned into a space and trimmed before the name becomes the title.
			name=name.replace('\u00c2', ' ').trim();
			setTitle(add+name);

            // The title view is switched to multi-line so long product names wrap instead of being
            // cut off.
            TextView titleView = (TextView) findViewById(android.R.id.title);

            if(titleView != null) {

                titleView.setSingleLine(false);
            }
		}


        // addImage fills imageLayout and puts it into imageContainer; the container is added at
        // the bottom of the panel.
        imageLayout = new RelativeLayout(parent);
        imageLayout.setGravity(Gravity.CENTER_HORIZONTAL);

        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        imageLayout.setLayoutParams(params);
        imageLayout.setClickable(true);

        imageContainer=new RelativeLayout(parent);
        imageContainer.setGravity(Gravity.CENTER_HORIZONTAL);
        imageContainer.setClickable(true);

		if(prod!=null){
			addImage(prod);
		}
		
		// With this setting the price-date button and the amount field are left out, and the price
		// field sits next to the discount field.
		boolean lessFields=Utils.getSettingStatus("collectcamp.lessfields", parent);
		
		amountField=new EditText(parent);
		amountField.setHint(R.string.amount);
		amountField.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22.0F);
		// Comma and dot are both accepted here; the amount is later parsed with Double.valueOf.
		amountField.setKeyListener(DigitsKeyListener.getInstance("0123456789,.-"));
		amountField.setWidth(parent.btnFS(tsize));
		
		priceField=new EditText(parent);
		priceField.getBackground().setColorFilter(new LightingColorFilter(Color.parseColor("#BCD864"), 0));
		priceField.setKeyListener(DigitsKeyListener.getInstance("0123456789,.-"));
		priceField.setFilters(new InputFilter[]{new DecimalDigitsInputFilter(5, 4)});
	    // The price and discount fields both report to this dialog's afterTextChanged, which tells
	    // them apart by comparing the Editable.
	    priceField.addTextChangedListener(this);
		priceField.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22.0F);
		
		discField=new EditText(parent);
		discField.getBackground().setColorFilter(new LightingColorFilter(Color.parseColor("#FFBFA2"), 0));
		discField.setHint("  %");
		discField.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22.0F);
		discField.setKeyListener(DigitsKeyListener.getInstance("0123456789,.-"));
		discField.setWidth(parent.btnFS(tsize));
		discField.addTextChangedListener(this);
		
		if(prod!=null){
			// setProd must run before getPrice and the other getProd users further down.
			setProd(prod);
		}

		prodMarkSP=new Spinner(parent,Spinner.MODE_DIALOG);
		// The markup spinner's position is read directly as the markup percent by getMarkup.
		prodMark = new MyAdapterSpinner(parent, android.R.layout.simple_spinner_item,parent.btnFS(16));
		prodMarkSP.setAdapter(prodMark);
		prodMark.setTS(14);
		
		discChoiceSP=new Spinner(parent,Spinner.MODE_DIALOG);
		discChoice = new MyAdapterSpinner(parent, android.R.layout.simple_spinner_item,parent.btnFS(18));
		discChoiceSP.setAdapter(discChoice);

		panel=new LinearLayout(parent);
		panel.setOrientation(LinearLayout.VERTICAL);
		setContentView(panel);

		//Discount panel
		start=new CalendarView(parent);
		end=new CalendarView(parent);
		hind=new CalendarView(parent);

		// These labels are replaced with the label plus the chosen date by the popup handler and
		// by setButtonTexts.
		startBtn=new Button(parent);
		startBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22.0F);
		startBtn.setText(parent.getStringR((R.string.start)));
		
		endBtn=new Button(parent);
		endBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22.0F);
		endBtn.setText(parent.getStringR((R.string.end)));
		
		hindBtn=new Button(parent);
		hindBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22.0F);
		hindBtn.setText(parent.getStringR((R.string.price)));
		hindBtn.setOnClickListener(this);
		
		endBtn.setOnClickListener(this);		
		startBtn.setOnClickListener(this);
		
		lastPrice=new Button(parent);
		lastPrice.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22.0F);
		lastPrice.setText(parent.getString(R.string.lastprice));
		lastPrice.setOnClickListener(this);
		lastPrice.setEnabled(lpEnable);

		//show comment dialog
		Button comBtn = new Button(parent);
		comBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22.0F);
		// The comment button shows only the first three characters of the localized word followed
		// by a dot.
		comBtn.setText(parent.getStringR((R.string.comment)).subSequence(0, 3)+".");
		comBtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				setComm();
			}			
		});

		LinearLayout discPanel=new LinearLayout(parent);
		discPanel.setOrientation(LinearLayout.VERTICAL);

		TableLayout btnp=new TableLayout(parent);
		btnp.setPadding(0, 0, 0, 5);
		btnp.setGravity(Gravity.CENTER_HORIZONTAL);
        btnp.setStretchAllColumns(true);
        btnp.setWeightSum(3);
        
		TableRow algus = new TableRow(parent);

		algus.addView(startBtn);
		algus.addView(endBtn);
		
		// The price-date button is shown only without lessFields, although hind is still saved in
		// every rendering.
		if(!lessFields)algus.addView(hindBtn);

		btnp.addView(algus);
		
		discPanel.addView(btnp);

		//normal, campaign and last price labels
		double price=0;
		if(prod!=null){
			price=prod.getPrice();
		}		
		TableLayout btnp2=new TableLayout(parent);
		btnp2.setPadding(0, 0, 0, 5);
		btnp2.setGravity(Gravity.CENTER_HORIZONTAL);
        btnp2.setStretchAllColumns(true);
        btnp2.setWeightSum(3);
        
        TableRow algus2 = new TableRow(parent);
		etNP=new TextView(parent);
		etNP.setText(" NP:"+parent.cf.format(price));
		etNP.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 21.0F);
		etNP.setTextColor(Color.LTGRAY);
		etNP.setTypeface(null, Typeface.BOLD);
		etNP.setPadding(0, 15, 0, 15);
		etAP=new TextView(parent);
		etAP.setPadding(0, 15, 0, 15);
		// The campaign price is shown, and made clickable, only when it is positive and below the
		// normal price; onClick then copies it into the price field.
		double ap=parent.getPriceFromCampaignListsFast(prod,parent.getSelectedCustomer());
		if(ap<price&&ap>0){
			etAP.setText(" AP:"+parent.cf.format(ap));
			etAP.setOnClickListener(this);
		}
		else{
			etAP.setText(" AP: Na.");
		}
		etAP.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 21.0F);
		etAP.setTextColor(Color.parseColor("#43a321"));
		etAP.setTypeface(null, Typeface.BOLD);
		
		// The LP label is clickable even when it reads Na., in which case onClick only posts a
		// missing-price status.
		CustProd cp=parent.getSelectedCustomer().getCustProd(prod.getID());
		etLP=new TextView(parent);
		etLP.setPadding(0, 15, 0, 15);
		etLP.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 21.0F);
		if(cp!=null){
			if(cp.getLastPrice()>0)
				etLP.setText(" LP:"+parent.cf.format(cp.getLastPrice()));
			else
				etLP.setText(" LP: Na.");
		}else{
			etLP.setText(" LP: Na.");
		}
		etLP.setTextColor(Color.parseColor("#fa7f28"));
		etLP.setTypeface(null, Typeface.BOLD);
		etLP.setOnClickListener(this);

		algus2.addView(etNP);
		algus2.addView(etAP);
		algus2.addView(etLP);
		
		btnp2.addView(algus2);
				
		discPanel.addView(btnp2);
		
		discChoice.clear();
		// By default the spinner offers 1 to 100 percent. A positive maximum discount limits it,
		// for example 30 gives elsms 31 and entries 1% to 30%.
		int elsms=101;
		double margin=0;
		minusDisc=0;
		if(prod.getMaxDiscount()>0){
			elsms=(int) prod.getMaxDiscount()+1;
			discChoice.setTS(10);
		}else{
			discChoice.setTS(14);
		}
		
		if(prod!=null){
			if(prod.getCostPrice()>0){
				// Margin percent at full price, e.g. price 10 and cost 6 give 40. It stays 0
				// without a cost price, and then no entry gets a margin annotation.
				margin=((price-prod.getCostPrice())/price)*100;
			}
		}	
		
		// A missing or unparsable property leaves minusDisc at 0, so no negative entries are
		// added.
		if(parent.getProperties().getProperty("negative.discount.max")!=null){
			try{
				minusDisc = Integer.parseInt(parent.getProperties().getProperty("negative.discount.max"));
			}catch(Exception e){}
		}
		int i;
		if(minusDisc>0){
			// Negative entries run from -minusDisc up to -1, so with minusDisc 5 positions 0 to 4
			// hold -5% to -1% and the header lands at position 5.
			for(i=minusDisc;i>0;i--){
				String add="";
				if(margin > 0){
					// Each annotation shows the margin and price at the raised price, e.g. -10% on
					// price 10 with cost 6 gives price 11 and margin 45%.
					margin=(((i+100)*price/100.0-prod.getCostPrice())/((i+100)*price/100.0)*100);
					add="(*"+(int)margin+"%)" + parent.cf.format((i+100)*price/100.0).replaceAll("EUR", "\u20ac");
				}
				discChoice.add(-i+"%"+add);
			}
		}	
		discChoice.add(parent.getStringR(R.string.discount));
		// Margin is recomputed per entry, and the margin > 0 test uses the new value. With price
		// 10 and cost 6, 40% shows (*0%) at price 6, and every deeper discount then shows no
		// annotation.
		for(i=1;i<elsms;i++){
			String add="";
			if(margin > 0){
				margin=(((100-i)*price/100.0-prod.getCostPrice())/((100-i)*price/100.0)*100);
				add="(*"+(int)margin+"%)" + parent.cf.format((100-i)*price/100.0).replaceAll("EUR", "\u20ac");
			}
			String grd="";
			// The product's greendisc percent is flagged with a leading exclamation mark in its
			// entry.
			if(prod.greendisc>0)
			if( i == prod.greendisc){
				grd="!";
			}
			discChoice.add(grd+i+"%"+add);
		}	

		discChoiceSP.setOnItemSelectedListener(this);
			
		TableLayout dCPan=new TableLayout(parent);
		dCPan.setOrientation(LinearLayout.HORIZONTAL);
		dCPan.setGravity(Gravity.CENTER_HORIZONTAL);

		TableRow keskel = new TableRow(parent);
        
		keskel.addView(discChoiceSP);
	
		discField.getBackground().setColorFilter(new LightingColorFilter(Color.parseColor("#FFBFA2"), 0));
		keskel.addView(discField);
		
		dCPan.addView(keskel);
		
		discPanel.addView(dCPan);

		priceField.getBackground().setColorFilter(new LightingColorFilter(Color.parseColor("#BCD864"), 0));	
		// The price field starts with the per-unit price from getPrice, formatted by getNF with
		// four fraction digits.
		if(getProd()!=null)priceField.setText(getNF().format(getPrice()));

		TableLayout prPan=new TableLayout(parent);
		prPan.setStretchAllColumns(true);
		TableRow allp = new TableRow(parent);
		if(!lessFields){
			allp.addView(priceField);
			allp.addView(amountField);
			prPan.addView(allp);
			discPanel.addView(prPan);
		}else{
			keskel.addView(priceField);
		}
		// The cases checkbox starts checked whenever the product has a case count; without one it
		// is disabled and stays unchecked.
		if(prod.getInCases()>0){
			kst.setChecked(true);
		}else{
			kst.setEnabled(false);
		}
				
		panel.addView(discPanel);

		priceLabel3.setTextColor(Color.RED);
		priceLabel3.setPadding(15,0,0,0);
		priceLabel3.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 32.0F);		
		// The label shows the per-unit price including VAT, e.g. 10 at 20% VAT shows 12.
		if(getProd()!=null)priceLabel3.setText(parent.cf.format(getPrice()*(1.0+getProd().getVat(null)/100.0)));
		TableRow.LayoutParams params2 = new TableRow.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
		priceLabel3.setLayoutParams(params2);
		prodMarkSP.setLayoutParams(params2);
		constrProdMark();

		prodMarkSP.setOnItemSelectedListener(this);	
		
		if(Utils.getSettingStatus("prodcamp.payercb", parent)==true){
			TableLayout cqPanel=new TableLayout(parent);
			cqPanel.setStretchAllColumns(true);
			TableRow allaq = new TableRow(parent);
			cqPanel.setGravity(Gravity.CENTER_HORIZONTAL);
		    allaq.addView(payerCB);
		    cqPanel.addView(allaq);
		    panel.addView(cqPanel);
		}
		
		TableLayout cPanel=new TableLayout(parent);
		cPanel.setStretchAllColumns(true);
		TableRow alla = new TableRow(parent);
		cPanel.setGravity(Gravity.CENTER_HORIZONTAL);
		
	    alla.addView(prodMarkSP);
	    alla.addView(priceLabel3);
	    cPanel.addView(alla);
	    panel.addView(cPanel);
	    
	    okBtn = new Button(parent);
		okBtn.setText(parent.getStringR(R.string.enter));
		okBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22.0F);
		// OK stays disabled until afterTextChanged handles a price or discount edit; choosing the
		// discount header disables it again.
		okBtn.setEnabled(false);
		Button cancelBtn = new Button(parent);
		cancelBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22.0F);
		cancelBtn.setText(parent.getStringR(R.string.back));
		
		TableLayout btnPanel=new TableLayout(parent);
		btnPanel.setPadding(0, 10, 0, 0);
		btnPanel.setOrientation(LinearLayout.HORIZONTAL);
		btnPanel.setGravity(Gravity.CENTER_HORIZONTAL);
		TableRow btns = new TableRow(parent);
		btnPanel.addView(btns);
		btnPanel.setStretchAllColumns(true);	    
		
		btns.addView(okBtn);
		btns.addView(cancelBtn);		
		btns.addView(comBtn);
		panel.addView(btnPanel);
		panel.addView(imageContainer);
		
		okBtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// A discount above a positive maximum asks for confirmation first; at or below it,
				// or with no maximum, the product is saved at once.
				if(getProd().getMaxDiscount()>0&&getProd().getMaxDiscount()<getDiscount()){
					 AlertDialog.Builder builder = new AlertDialog.Builder(getParen());
					 builder.setTitle(getParen().getStringR(R.string.discwarning));
					 builder
							   .setMessage(getParen().getStringR(R.string.allowed)+" "+getProd().getMaxDiscount()+"%")
							   .setCancelable(false)
							   .setPositiveButton(getParen().getStringR(R.string.yes), new DialogInterface.OnClickListener() {
							       @Override
							       public void onClick(DialogInterface dialog, int id) {
								       try {
										// The name is added to campdia.prods before saveInfo,
										// which merges that list into the stored prods list.
										campdia.prods.add(prod.getName());
										saveInfo();
										campdia.refreshList(campdia.currsearch);
									} catch (Exception e) {
										e.printStackTrace();
									}
								        dismiss();
							       }
							   })
							   .setNegativeButton(getParen().getStringR(R.string.no), new DialogInterface.OnClickListener() {
							       @Override
							       public void onClick(DialogInterface dialog, int id) {
							            // No closes only the confirmation, and the campaign dialog
							            // stays open for editing.
							            dialog.cancel();
							       }
							   });
					 builder.create().show();					 
				}else{
					// Save errors are only printed, and the dialog is dismissed either way.
					try {
						campdia.prods.add(prod.getName());
						saveInfo();
						campdia.refreshList(campdia.currsearch);
					} catch (Exception e) {
						e.printStackTrace();
					}
					dismiss();
				}
			}
		});
		cancelBtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Outside manager mode, going back also hides the product list's pad.
				if(!getParen().isManagerMode()){
					getParen().getProdList().pad.hide();
				}
				dismiss();
			}			
		});
		// reset runs while initing is still true, so clearing the fields does not trigger the sync
		// in afterTextChanged.
		reset();
		initing=false;
	}

	/**
	 * Writes the date under a button label only for calendars not set to today, unless show forces
	 * all three.
	 */
	public void setButtonTexts(boolean show){

		String btnstr="";
		if(!Utils.isSameDay(Utils.getCal(start).getTimeInMillis())||show){
			btnstr=parent.getStringR(R.string.start)+"\n";
			btnstr=btnstr+Utils.getDateDDpMMpYYYYStr(Utils.getCal(start),0);
			startBtn.setText(btnstr);
		}
		if(!Utils.isSameDay(Utils.getCal(hind).getTimeInMillis())||show){
			btnstr=parent.getStringR(R.string.price)+"\n";
			btnstr=btnstr+Utils.getDateDDpMMpYYYYStr(Utils.getCal(hind),0);
			hindBtn.setText(btnstr);
		}
		if(!Utils.isSameDay(Utils.getCal(end).getTimeInMillis())||show){
			btnstr=parent.getStringR(R.string.end)+"\n";
			btnstr=btnstr+Utils.getDateDDpMMpYYYYStr(Utils.getCal(end),0);
			endBtn.setText(btnstr);
		}

	}

	/**
	 * Opens a TextDialog for the comment. OK stores its text in comment and toggles the soft
	 * keyboard; cancel only dismisses and toggles the keyboard through Utils.
	 */
	private void setComm() {
		
		TextDialog tt = new TextDialog(getParen(), false, false, true, "", 0, false, false, false);
		Button comOKBtn = tt.getOkBtn();
		Button canCOMBtn = tt.getCanBtn();
		
		canCOMBtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				tt.dismiss();
				Utils.toggleKeyboard(parent);
			}			
		});
		
		comOKBtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				tt.remTextChoice();
				setComment(tt.getText());
				tt.dismiss();
				((InputMethodManager)parent.getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);								
			}			
		});
		
		tt.remInfo();
		tt.show();
		((InputMethodManager)parent.getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);				
	}

	/**
	 * The file holds a Hashtable keyed by customer ID. Each value is a Hashtable of lists (text,
	 * text2, data, data2, html, prods), and this method appends one entry per list for the current
	 * input. Read or write failures propagate to the OK handler.
	 */
	private void saveInfo() throws Exception {
		String file=getParen().getDirIn()+"custcamp.cam";
		// A missing store (null from readObject) starts a new table, and a customer without
		// entries gets a new inner table.
		Hashtable collected=(Hashtable) Utils.readObject(file);
		if(collected==null){
			collected=new Hashtable();
		}
		Customer cust=getParen().getSelectedCustomer();
		Hashtable data;
		if(collected.get(cust.getID())==null){
			data=new Hashtable();
		}else{
			data=(Hashtable) collected.get(cust.getID());
		}

		//text
		ArrayList tx=new ArrayList();
		if(data.get("text")!=null){
			tx=(ArrayList) data.get("text");
		}
		// The five lists are appended in step, so their entries at the same index describe the
		// same campaign line.
		tx.add(getPeriod());
		data.put("text", tx);
		//text2
		ArrayList tx2=new ArrayList();
		if(data.get("text2")!=null){
			tx2=(ArrayList) data.get("text2");
		}
		tx2.add(getPeriodInfo());
		data.put("text2", tx2);
		//data
		ArrayList tx3=new ArrayList();
		if(data.get("data")!=null){
			tx3=(ArrayList) data.get("data");
		}
		tx3.add(getPeriodData());
		data.put("data", tx3);
		//data2
		ArrayList tx4=new ArrayList();
		if(data.get("data2")!=null){
			tx4=(ArrayList) data.get("data2");
		}
		tx4.add(getPeriodData2());
		data.put("data2", tx4);
		//html
		ArrayList th=new ArrayList();
		if(data.get("html")!=null){
			th=(ArrayList) data.get("html");
		}
		th.add(getPeriodHtml());
		data.put("html", th);
		//txp
		ArrayList txp=new ArrayList();
		if(data.get("prods")!=null){
			txp=(ArrayList) data.get("prods");
		}
		// Names from campdia.prods are merged in, skipping null, blank and duplicate names, so
		// saving the same product again adds no second prods entry.
		for(int i=0;i<campdia.prods.size();i++){
			String prodName=(String)campdia.prods.get(i);
			if(prodName!=null){
				if(prodName.trim().length()>0){
					if(!txp.contains(prodName))txp.add(prodName);
				}
			}
		}
		if(!txp.contains(prod.getName()))txp.add(prod.getName());
		data.put("prods", txp);
		
		collected.put(cust.getID(), data);
		// The parent's in-memory custCampHash gets the same inner table before the whole table is
		// written back to the file.
		getParen().custCampHash.put(cust.getID(),data);
		Utils.saveObject(collected, file);
		// The dialog's calendars and group flag are handed to campdia, so its next product starts
		// from these dates.
		campdia.start=start;
		campdia.end=end;
		campdia.hind=hind;
		campdia.payerB=payerCB.isChecked();
	}

	/**
	 * Builds the indented multi-line text block. Each line is left out when it carries nothing: a
	 * start that Utils.isPreviousDay flags, an end or price date equal to today, a zero amount, a
	 * zero price or a zero discount.
	 */
	public String getPeriodInfo() {
		String res;

		double kogus=0;
		double price=getProd().getPrice();
		
    	// Only a positive discount lowers the price, e.g. 10 at 15% gives 8.5. A negative one
    	// leaves the price unchanged in this method.
    	if(getDiscount()>0){
    		price=price*(1.0-getDiscount()/100.0);
    	}
    	
		String amount="\t";
		// With the cases box checked the amount is counted in units, e.g. 3 cases of 12 gives 36.
		// An empty field keeps kogus at 0, so the amount line is dropped.
		if(amountField.getText().length()>0){
			kogus=Double.valueOf(amountField.getText().toString());
			if(kst.isChecked()){
				kogus=kogus*getProd().getInCases();
			}
			amount=kogus+" "+getProd().getUnit();
		}
		
		String name=parent.getStringR(R.string.product).toUpperCase()+": "+getProd().getID();
		name=name+" "+Utils.filter(getProd().getName().trim());
		res = "\n"+name+"\n";
		
		//Alguskuupäev (välja arvatud eile ja enne eile)
		if(!Utils.isPreviousDay(Utils.getCal(start).getTimeInMillis())){
			res=res+"\t"+getParen().getStringR(R.string.start)+": "+Utils.getDateDDpMMpYYYYStr(Utils.getCal(start),0)+"\n";
		}
		//Lõppkuupäev (välja arvatud tänane)
		if(!Utils.isSameDay(Utils.getCal(end).getTimeInMillis())){
			res=res+"\t"+getParen().getStringR(R.string.end)+": "+Utils.getDateDDpMMpYYYYStr(Utils.getCal(end),0)+"\n";
		}				
		//Kogus (kui kogus on null, siis rida jätta)
		if(kogus!=0){
			res=res+"\t"+getParen().getStringR(R.string.amount)+": "+amount+"\n";
		}
		
		//Hinna kuupäev (kui on tänane, siis rida jätta välja)
		if(!Utils.isSameDay(Utils.getCal(hind).getTimeInMillis())){
			res=res+"\t"+getParen().getStringR(R.string.pricelistmode)+": "+Utils.getDateDDpMMpYYYYStr(Utils.getCal(hind),0)+"\n";			
		}
		
		//Hind (kui hind on null, siis rida jätta välja)
		if(price!=0){
			// The condition checks the discounted price, but the line prints the undiscounted list
			// price; the discounted one appears in brackets on the discount line.
			res=res+"\t"+getParen().getStringR(R.string.price)+": "+parent.getCf().format(getProd().getPrice())+"\n";			
		}
		
		//Soodustus (kui soodustus on null, siis rida jätta välja)
		if(getDiscount()!=0){
			res=res+"\t"+getParen().getStringR(R.string.action)+": "+"["+parent.getCf().format(price)+"]"+" (-"+getDiscount()+")%"+"\n";			
		}
		res=res+"\n";
		String period=res;		
		//Kommentaar (kommentaar)
		if(getComment()!=null){
			period=period+getParen().getStringR(R.string.comment)+": "+getComment()+"\n";
		}
		return period;
	}
	
	/**
	 * Builds a header line and one tab-separated value row, which show start, end, amount, price
	 * date, list price, discounted price with discount, and a price adjusted by the customer's
	 * discount when that discount is positive. A planning block is added for accounts whose email
	 * contains the given text.
	 */
	public String getPeriod() {
		String res;
		String name;
		double kogus=0;
		double price=getProd().getPrice();
		
    	if(getDiscount()>0){
    		price=price*(1.0-getDiscount()/100.0);
    	}
    	
		String amount="\t";
		if(amountField.getText().length()>0){
			kogus=Double.valueOf(amountField.getText().toString());
			if(kst.isChecked()){
				kogus=kogus*getProd().getInCases();
			}
			amount=kogus+" "+getProd().getUnit();
		}
		
		name=parent.getStringR(R.string.product).toUpperCase()+": "+getProd().getID();
		name=name+" "+Utils.filter(getProd().getName().trim());
		
		String enn="";
		String hin="";
		String today="";
		String sta;

		sta=Utils.getDateDDpMMpYYYYStr(Utils.getCal(start),0);
		// A start date of today is flagged with " !!! " after the date, while end and price dates
		// equal to today stay blank.
		if(Utils.isSameDay(Utils.getCal(start).getTimeInMillis())){
			today=" !!! ";
		}
		//Lõppkuupäev (välja arvatud tänane)
		if(!Utils.isSameDay(Utils.getCal(end).getTimeInMillis())){
			enn=Utils.getDateDDpMMpYYYYStr(Utils.getCal(end),0);			
		}				
		//Hinna kuupäev (kui on tänane, siis rida jätta välja)
		if(!Utils.isSameDay(Utils.getCal(hind).getTimeInMillis())){
			hin=Utils.getDateDDpMMpYYYYStr(Utils.getCal(hind),0);
		}
		
		res = "\n"+name+"\n";
		res=res+" "+Utils.ensureLen(parent.getStringR(R.string.start),10)+"\t"+Utils.ensureLen(parent.getStringR(R.string.end),10)+"\t\t"+parent.getStringR(R.string.amount).toUpperCase()+"\t"+parent.getStringR(R.string.pricelistmode)+"\t"+parent.getStringR(R.string.action)+" "+parent.getStringR(R.string.price);
		if(parent.getSelectedCustomer().getDiscount()>0){
			res=res+"\t"+parent.getStringR(R.string.price); 
		}
		res=res+"\n";
		res = res+" "+sta+today+"\t"+enn+"\t"+amount+"\t"+hin+"\t"+parent.getCf().format(getProd().getPrice())+"\t"+" ["+parent.getCf().format(price)+"("+"-"+getDiscount()+"%)]"+"  "; 
		
		if(parent.getSelectedCustomer().getDiscount()>0){
			// The extra column scales the discounted price back up by the customer discount, e.g.
			// 9 with a 10% customer discount shows 10.
			res = res+parent.getCf().format(price/((100.0-parent.getSelectedCustomer().getDiscount())/100.0))+"\n";
		}		
		res=res+"\n";
		String period=res;
		//Kommentaar (kommentaar)
		if(getComment()!=null){
			period=period+getParen().getStringR(R.string.comment)+": "+getComment()+"\n";
		}

        if(parent.getEmail().indexOf("customer.example")!=-1){
            String plan="";
            // Whole weeks between the stored start and end values, rounded down. One to four weeks
            // get a plan, and any other count leaves plan empty, so the length check below adds
            // nothing.
            int weeks=(int)((Utils.getLong(end)-Utils.getLong(start))/(1000*60*60*24*7));
            String stplan="\n\t"+parent.getStringR(R.string.planltr).toUpperCase()+"\n";
            Calendar cal=Calendar.getInstance();
            cal.setTime(new Date(Utils.getLong(start)));
            // The plan splits amount times getInunit over the weeks starting at the start week.
            // Two weeks split 60/40, three split 50/25/25, four split 35/25/25/15, e.g. 100 at 0.5
            // over four weeks gives 17.5, 12.5, 12.5 and 7.5 kg.
            if(weeks==1)plan="\t"+parent.getStringR(R.string.week)+" no."+cal.get(Calendar.WEEK_OF_YEAR)+"\n\t"+parent.getNF().format(prod.getInunit()*kogus)+" kg.";
            if(weeks==2)plan="\t"+parent.getStringR(R.string.week)+" no."+cal.get(Calendar.WEEK_OF_YEAR)+"\t"
                    +parent.getStringR(R.string.week)+" no."+(cal.get(Calendar.WEEK_OF_YEAR)+1)+"\n\t"
                    +parent.getNF().format(prod.getInunit()*kogus*0.6)+" kg.\t\t"
                    +parent.getNF().format(prod.getInunit()*kogus*0.4)+" kg.";
            if(weeks==3){
                plan="\t"+parent.getStringR(R.string.week)+" no."+cal.get(Calendar.WEEK_OF_YEAR)+"\t";
                plan=plan+parent.getStringR(R.string.week)+" no."+(cal.get(Calendar.WEEK_OF_YEAR)+1)+"\t";
                plan=plan+parent.getStringR(R.string.week)+" no."+(cal.get(Calendar.WEEK_OF_YEAR)+2)+"\n\t";
                plan=plan+parent.getNF().format(prod.getInunit()*kogus/2)+" kg.\t\t";
                plan=plan+parent.getNF().format(prod.getInunit()*kogus/4)+" kg.\t\t";
                plan=plan+parent.getNF().format(prod.getInunit()*kogus/4)+" kg.\n";
            }
            if(weeks==4){
                plan="\t"+parent.getStringR(R.string.week)+" no."+cal.get(Calendar.WEEK_OF_YEAR)+"\t";
                plan=plan+parent.getStringR(R.string.week)+" no."+(cal.get(Calendar.WEEK_OF_YEAR)+1)+"\t";
                plan=plan+parent.getStringR(R.string.week)+" no."+(cal.get(Calendar.WEEK_OF_YEAR)+2)+"\t";
                plan=plan+parent.getStringR(R.string.week)+" no."+(cal.get(Calendar.WEEK_OF_YEAR)+3)+"\n\t";
                plan=plan+parent.getNF().format(prod.getInunit()*kogus*0.35)+" kg.\t\t";
                plan=plan+parent.getNF().format(prod.getInunit()*kogus*0.25)+" kg.\t\t";
                plan=plan+parent.getNF().format(prod.getInunit()*kogus*0.25)+" kg.\t\t";
                plan=plan+parent.getNF().format(prod.getInunit()*kogus*0.15)+" kg.";

            }
            if(plan.length()>1)plan=stplan+plan;
            period=period+plan;
        }
		
		return period;
	}
	/**
	 * Returns two HTML table rows followed by a spacer cell. The first row holds EAN, ID, name,
	 * amount, unit, list price, discount and discounted price; the second holds the three dates
	 * and the comment. The tab-separated res text built first is not part of the result.
	 */
	public String getPeriodHtml() {

		double kogus=0;
		double price=getProd().getPrice();
		
    	if(getDiscount()>0){
    		price=price*(1.0-getDiscount()/100.0);
    	}
    	
		String amount="\t";
		if(amountField.getText().length()>0){
			kogus=Double.valueOf(amountField.getText().toString());
			if(kst.isChecked()){
				kogus=kogus*getProd().getInCases();
			}
			amount=kogus+" "+getProd().getUnit();
		}
		
		String name=parent.getStringR(R.string.product).toUpperCase()+": "+getProd().getID();
		name=name+" "+Utils.filter(getProd().getName().trim());
		String res;
		res = "\n"+name+"\n";
		res = res+"\t"+getParen().getStringR(R.string.start)+"\t\t"+getParen().getStringR(R.string.end)+"\t\t"+getParen().getStringR(R.string.amount).toUpperCase()+"\t\t"+getParen().getStringR(R.string.pricelistmode)+"\t"+getParen().getStringR(R.string.action)+" "+getParen().getStringR(R.string.price); 
		if(parent.getSelectedCustomer().getDiscount()>0){
			res=res+"\t"+getParen().getStringR(R.string.price); 
		}
		res=res+"\n";
		
		res = res+"\t"+Utils.getDateDDpMMpYYYYStr(Utils.getCal(start),0)+"\t\t"+Utils.getDateDDpMMpYYYYStr(Utils.getCal(end),0)+"\t\t"+amount+"\t\t"+Utils.getDateDDpMMpYYYYStr(Utils.getCal(hind),0)+"\t"+parent.getCf().format(getProd().getPrice())+"\t"+" ["+parent.getCf().format(price)+"] "+"(-"+getDiscount()+")%"; 
		if(parent.getSelectedCustomer().getDiscount()>0){
			res = res+parent.getCf().format(price/((100.0-parent.getSelectedCustomer().getDiscount())/100.0))+"\n";
		}		
		res=res+"\n";
		String com="";
		if(getComment()!=null){
			com=getComment();
		}
		// The name cell passes the filtered name through Utils.remText together with the product
		// ID.
		String asi="<tr>\n"+
"<td align=\"center\" class=\"text2\">"+getProd().getEAN()+"</td>"+
"<td align=\"center\" class=\"text2\">"+getProd().getID()+"</td>"+
"<td class=\"text\" >"+Utils.remText(Utils.filter(getProd().getName()),getProd().getID())+"</td>"+
"<td class=\"text2\" >"+kogus+"</td>"+
"<td class=\"text2\" >"+getProd().getUnit()+"</td>"+
"<td class=\"text\">"+parent.getCf().format(getProd().getPrice())+"</td>"+
"<td class=\"text2\" align=\"center\">"+getDiscount()+"</td>"+
"<td class=\"text2\" align=\"center\">"+parent.getCf().format(price)+"</td>"+
"<td class=\"text2\" align=\"center\"></td></tr>";
		asi+="\n<tr>"+
			 "<td align=\"center\" class=\"text2\"  colspan=\"4\">"+
		     getParen().getStringR(R.string.start)+" "+Utils.getDateDDpMMpYYYYStr(Utils.getCal(start),0)+" "+getParen().getStringR(R.string.end)+" "+Utils.getDateDDpMMpYYYYStr(Utils.getCal(end),0)+" "+getParen().getStringR(R.string.price)+" "+Utils.getDateDDpMMpYYYYStr(Utils.getCal(hind),0)+
		     "</td>"+
			 "<td align=\"center\" class=\"text2\" colspan=\"5\" >"+com+"</td></tr>"+
	         "<td bgcolor=\"#FFFFFF\" style=\"line-height:10px;\" colspan=9>&nbsp;</td>";
		// The three calendar times in milliseconds are appended between the markers xxxx and yyyy,
		// separated by semicolons. They are left out if the markup already contains xxxx, for
		// example inside the name or comment.
		if(!asi.contains("xxxx"))asi=asi+"xxxx"+Utils.getCal(start).getTimeInMillis()+";"+Utils.getCal(end).getTimeInMillis()+";"+Utils.getCal(hind).getTimeInMillis()+"yyyy";
		
		return asi;
	}
	/**
	 * Builds one semicolon-separated record: Table or Group, customer ID, product ID, name, start,
	 * end, discounted price and discount percent with decimal commas, and the comment with line
	 * breaks turned into spaces.
	 */
	public String getPeriodData2() {

		double kogus=0;
		double price=getProd().getPrice();
		// Unlike the text renderings, any nonzero discount is applied here, so -5% on 10 gives
		// 10.5.
		if(getDiscount()!=0){
			price=price*(1.0-getDiscount()/100.0);
		}
		if(amountField.getText().length()>0){
			kogus=Double.valueOf(amountField.getText().toString());
			if(kst.isChecked()){
				kogus=kogus*getProd().getInCases();
			}
		}
			
		String res;
		String endDate=Utils.getDateDDkMMkYYYYStr(Utils.getCal(end),0);
		String com="";
		if(getComment()!=null){
			com=getComment();
		}
		String dd="Table";
		if(payerCB.isChecked()==true){
			dd="Group";
		}
		res= 
		dd+";"+
		getParen().getSelectedCustomer().getID()+";"+
		getProd().getID()+";"+
		getProd().getName()+";"+			
		Utils.getDateDDkMMkYYYYStr(Utils.getCal(start),0)+";"+
		endDate+";"+
		nf.format(price).replace('.', ',')+";"+
		nf.format(getDiscount()).replace('.', ',')+"%;"+
		com.replaceAll("\\r\\n|\\r|\\n", " ");
		return res;
	}
	
	/**
	 * Builds a semicolon record of raw values: customer ID, product ID, unit amount, list price,
	 * discounted price, discount, the start, end and price-date milliseconds, and the comment as
	 * typed.
	 */
	public String getPeriodData() {

		double kogus=0;
		double price=getProd().getPrice();
		if(getDiscount()!=0){
			price=price*(1.0-getDiscount()/100.0);
		}
		if(amountField.getText().length()>0){
			kogus=Double.valueOf(amountField.getText().toString());
			if(kst.isChecked()){
				kogus=kogus*getProd().getInCases();
			}
		}
		String com="";
		if(getComment()!=null){
			com=getComment();
		}
		String res;
		res=(String) parent.getSelectedCustomer().getID();
		res=res+";"+getProd().getID()+";"+kogus;
		
		res=res+";"+getProd().getPrice()+";"+price+";"+getDiscount()+";"+Utils.getCal(start).getTimeInMillis()+";"+Utils.getCal(end).getTimeInMillis()+";"+Utils.getCal(hind).getTimeInMillis()+";"+com;
		return res;
	}
	
	/**
	 * Reads the discount field, accepting a decimal comma, and yields 0 when it does not parse.
	 * While prodMarkUsed is set it instead derives the discount from the price field, e.g. price 8
	 * against a per-unit price of 10 gives 20.
	 */
	public double getDiscount() {
		double retVal = 0.0D;
		try {
			retVal = Double.valueOf(discField.getText().toString().trim().replace(',', '.'));
		} catch (NumberFormatException e) {
		}		
		if(prodMarkUsed){
			try {
				float price = Float.valueOf(priceField.getText().toString());
				retVal = 100.0F - (price * 100.0F) / (float)getPrice();
			} catch (Exception e) {
			}
		}
		
		return retVal;
	}
	
	/**
	 * The spinner position is the markup percent: the header at position 0 means no markup, and
	 * position i means i%.
	 */
	public double getMarkup() {
		double retVal = 0.0D;
		try {
			retVal = Double.valueOf(prodMarkSP.getSelectedItemPosition()+"");
		} catch (NumberFormatException e) {
		}		
		return retVal;
	}	
	
	/**
	 * Writes the discounted per-unit price into the price field and the VAT-inclusive price with
	 * markup into priceLabel3. For example, price 10, discount 20, markup 10 and VAT 20 give 8 in
	 * the field and 10.56 in the label.
	 */
	private void calcPrice(){
		double price=getPrice()/100.0*(100-getDiscount());
		NumberFormat nf =getNF();
		// Raising the shared formatter to six digits lasts until the next getNF call resets it to
		// four.
		nf.setMaximumFractionDigits(6);
		priceField.setText(nf.format(price));
		double vat = 1.0 + prod.getVat(null) / 100.0; 
		price = price/100.0*(getMarkup()+100)*vat;
		if( priceLabel3 != null)
				priceLabel3.setText( parent.cf.format(price));
	}
	
	/**
	 * The header entry sits at position 0, so entry i reads "i %" and is 1 to 100.
	 */
	private void constrProdMark(){
		prodMark.add(parent.getString(R.string.markup)+"% "+parent.getString(R.string.vatincl));
		for (int i=1; i<101;i++){
			prodMark.add(i+" %");
		}
	}

	/**
	 * Only the discount spinner and the price and discount fields are cleared; the dates, amount
	 * and comment keep their values.
	 */
	public void reset(){
		discChoiceSP.setSelection(0);
		discField.setText("");
		priceField.setText("");
		discField.setText("");
	}
	
	/**
	 * The formatter's settings are reset on every call because calcPrice changes the digit count
	 * on the same instance.
	 */
	private NumberFormat getNF() {
		nf.setMaximumFractionDigits(4);
		nf.setGroupingUsed(false);
		return nf;
	}

	/**
	 * Unlike getDiscount, this parses the raw text, so an empty field or a decimal comma throws
	 * NumberFormatException to the caller.
	 */
	public double getSelectedDiscount() {
		return Double.valueOf(discField.getText().toString());
	}
	
	public Product getProd() {
		return prod;
	}
	public void setProd(Product prod) {
		this.prod = prod;
	}	
	/**
	 * All price and discount arithmetic in this dialog works on this per-unit value rather than
	 * the stored product price.
	 */
	public double getPrice() {
		return (getProd().getPrice() / getPriceDivisor());
	}
	public double getPriceDivisor(){
		// With pricebycaseamount the product price is a case price and is divided down to one
		// unit, e.g. 24 with 12 per case gives 2. The value is stored in priceDivisor and kept for later
		// calls.
		if("true".equals(parent.getProperties().getProperty("pricebycaseamount"))){
			// A case count of zero or less leaves the divisor at whatever it held before.
			if(getProd().getInCases()>0){
				priceDivisor=getProd().getInCases();			
			}
		}		
		return priceDivisor;
	}
	public SalesModule getParen() {
		return parent;
	}
	public CalendarView getEnd() {
		return end;
	}
	public void setEnd(CalendarView end) {
		this.end = end;
	}
	public void setHind(CalendarView hind){
		this.hind=hind;
	}
	public CalendarView getStart() {
		return start;
	}
	public void setStart(CalendarView start) {
		this.start = start;
	}
	
	public String getComment() {
		return comment;
	}
	public void setComment(String comment) {
		this.comment = comment;
	}	
	
	/**
	 * The markup spinner only refreshes the price label; the price is kept because getDiscount
	 * reads it back from the price field while prodMarkUsed is set.
	 */
	@Override
	public void onItemSelected(AdapterView<?> adapterView, View view, int position,
			long id) {
		if(adapterView==prodMarkSP){
			prodMarkUsed=true;
			calcPrice();
			prodMarkUsed=false;
		}
		if(adapterView==discChoiceSP){
		 	// Position minusDisc is the header. Other positions map to position minus minusDisc,
		 	// e.g. with minusDisc 5 position 0 gives -5 and position 7 gives 2.
		 	if(discChoiceSP.getSelectedItemPosition()==minusDisc+0){
		 		discField.setText("");
		 		okBtn.setEnabled(false);
		 		dicChUsed=false;
			}else{
				discField.setText(""+(discChoiceSP.getSelectedItemPosition()-minusDisc));
				// Position 101 writes -2 instead, a value the two-argument calcPrice treats as
				// zero discount.
				if(discChoiceSP.getSelectedItemPosition()==101){
					discField.setText("-2");
				}
				calcPrice();
			}
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> adapterView) {
	}

	/**
	 * Converts commas in the price to dots, derives the discount as 100 minus price times 100 over
	 * the per-unit price, and writes it to the discount field. A price that does not parse writes
	 * 0. Returning false leaves the default editor action to run.
	 */
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		
		float discount = 0.0F;
		try {
			if(priceField.getText().toString().indexOf(",")!=-1){
				priceField.setText(priceField.getText().toString().replace(',', '.'));								
				priceField.requestFocus();
			}
			float price = Float.valueOf(priceField.getText().toString());
			discount = 100.0F - price * 100.0F / (float)getPrice();
		} catch (NumberFormatException e) {
		}		
		discField.setText(getNF().format(discount)+"");

		return false;
	}

	/**
	 * Shows a fresh CalendarView in a focusable popup centred over the panel. A day press stores
	 * the date in the given calendar, checks it against the rule for the button that opened the
	 * popup, and on success refreshes the labels and closes the popup.
	 */
	private void initiatePopupWindow(final CalendarView layout) {		
        try {
                LinearLayout ll = new LinearLayout(parent);
                ll.setOrientation(LinearLayout.VERTICAL);
                cv=new CalendarView(parent, null);
                cv.setEventHandlerS(new CalendarView.EventHandlerS() {			
    				@Override
    				public void onDayPress(Date date) {
    					HashSet<Date> events=new HashSet<Date>();
    					events.add(date);
    					cv.updateCalendar(events);
    					// The picked date is set to 00:00:01, one second after todayStart's
    					// 00:00:00, so picking today passes the before-today checks whatever
    					// milliseconds either Date holds.
    					date.setHours(0);
    					date.setMinutes(0);
    					date.setSeconds(1);
    					Date todayStart=new Date();
    					todayStart.setHours(0);
    					todayStart.setMinutes(0);
    					todayStart.setSeconds(0);
    					// The date is stored in the target calendar before the checks. An early
    					// return restores the previous date, posts a status and leaves the popup open.
    					final long prevMillis = layout.selectedDate.getTimeInMillis();
    					layout.selectedDate.setTime(date);
						// A start date must not be before today.
						if(stUsed){
							if(date.before(todayStart)){
								layout.selectedDate.setTimeInMillis(prevMillis);
								parent.setStatus(parent.getStringR(R.string.dateinpast));
								return;
							}							
						}
						// A price date must not be before today or later than the start date, e.g.
						// start on the 10th and price date on the 12th is rejected.
						if(hiUsed){
							if(todayStart.after(hind.selectedDate.getTime())){
								layout.selectedDate.setTimeInMillis(prevMillis);
								parent.setStatus(parent.getStringR(R.string.dateinpast));
								return;							
							}
							if(date.after(start.selectedDate.getTime())){
								layout.selectedDate.setTimeInMillis(prevMillis);
								parent.setStatus(parent.getStringR(R.string.checktime));
								return;								
							}							
						}
						// An end date before the start date is rejected.
						if(endUsed){
							if(end.selectedDate.getTime().before(start.selectedDate.getTime())){
								layout.selectedDate.setTimeInMillis(prevMillis);
								parent.setStatus(parent.getStringR(R.string.checktime));
								return;								
							}
						}
						String btnstr;
						// The edited calendar's label is always refreshed; the other two are
						// refreshed depending on Utils.isPreviousDay.
						if(stUsed||!Utils.isPreviousDay(Utils.getCal(start).getTimeInMillis())){
							btnstr=parent.getStringR(R.string.start)+"\n";
							btnstr=btnstr+Utils.getDateDDpMMpYYYYStr(Utils.getCal(start),0);
							startBtn.setText(btnstr);
						}
						if(hiUsed||!Utils.isPreviousDay(Utils.getCal(hind).getTimeInMillis())){
							btnstr=parent.getStringR(R.string.price)+"\n";
							btnstr=btnstr+Utils.getDateDDpMMpYYYYStr(Utils.getCal(hind),0);
							hindBtn.setText(btnstr);
						}
						if(endUsed||!Utils.isPreviousDay(Utils.getCal(end).getTimeInMillis())){
							btnstr=parent.getStringR(R.string.end)+"\n";
							btnstr=btnstr+Utils.getDateDDpMMpYYYYStr(Utils.getCal(end),0);
							endBtn.setText(btnstr);
						}
						// After a valid pick both the parent's cCcamp and this dialog are shown
						// again before the popup closes.
						parent.cCcamp.show();
						getThis().show();
						pw.dismiss();
    				}				
                });
                ll.addView(cv);
                ViewGroup.LayoutParams params= new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                ll.setLayoutParams(params);
                ll.setOrientation(LinearLayout.VERTICAL);
                // Any popup still open is closed before it is replaced, so only one calendar popup
                // exists at a time.
                if(pw!=null)pw.dismiss();
                pw = new PopupWindow(ll, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        }catch (Exception e) {
                e.printStackTrace();
                return;
        }
        // Failures when showing the popup are ignored, and the dialog stays as it was.
        try{
        	pw.showAtLocation(panel, Gravity.CENTER, 0, 0);
        }catch (Exception e) {
        }
	}
	/**
	 * Inside the anonymous day handler this refers to the handler, so the handler calls this
	 * method to show the dialog.
	 */
	private ProdCampDialog getThis() {
		return this;
	}
	@Override
	public void onClick(View view) {		
		if(view==endBtn){
			// The flags are set after the popup is created, but before any day press can read
			// them.
			initiatePopupWindow(end);
			endUsed=true;
			stUsed=false;
			hiUsed=false;
		}
		if(view==startBtn){
			initiatePopupWindow(start);
			endUsed=false;
			stUsed=true;
			hiUsed=false;
		}
		if(view==hindBtn){
			initiatePopupWindow(hind);
			endUsed=false;
			stUsed=false;
			hiUsed=true;
		}
		// A positive last price is copied into the price field, whose watcher then recomputes the
		// discount. Otherwise only a missing-price status is posted.
		if((view==lastPrice)||(view==etLP)){
			CustProd cp=parent.getSelectedCustomer().getCustProd(prod.getID());
			if(cp!=null){
				if(cp.getLastPrice()>0){
					priceField.setText(""+cp.getLastPrice());
					parent.setStatusYellow("LP: "+cp.getLastPrice(),true);
				}else{
					parent.setStatus(parent.getString(R.string.price)+" "+parent.getString(R.string.missing).toLowerCase());
				}
			}else{
				parent.setStatus(parent.getString(R.string.price)+" "+parent.getString(R.string.missing).toLowerCase());
			}
		}
		// The campaign price is rechecked against the product's stored price before it is copied
		// into the price field.
		if((view==etAP)){
			double ap=parent.getPriceFromCampaignListsFast(prod,parent.getSelectedCustomer());
			if(ap<prod.getPrice()&&ap>0){
				priceField.setText(""+ap);
				parent.setStatusYellow("AP: "+ap,true);
			}
		}
	}
    /**
     * For each of the five lists, removes only the first entry that mentions the product and
     * writes the table back. The prods list is not changed.
     */
    public void delInfo(Product prod) {
        String file=getParen().getDirIn()+"custcamp.cam";
		Hashtable collected=null;
		// A read failure is printed and treated as an empty table, which is then saved under the
		// customer.
		try {
			collected = (Hashtable) Utils.readObject(file);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if(collected==null){
			collected=new Hashtable();
		}
		Customer cust=getParen().getSelectedCustomer();
		Hashtable data;
		if(collected.get(cust.getID())==null){
			data=new Hashtable();
		}else{
			data=(Hashtable) collected.get(cust.getID());
		}

		//text
		ArrayList tx=new ArrayList();
		if(data.get("text")!=null){
			tx=(ArrayList) data.get("text");
		}
		if(tx.size()>0){
			for(int u=0;u<tx.size();u++){
				String tt=""+tx.get(u);
				// The text list needs the ID followed by a space, as in the product line of
				// getPeriod; the other lists match the bare ID as a substring.
				if(tt.contains(prod.getID()+" ")){
					tx.remove(u);
					break;
				}
			}
		}
		data.put("text", tx);
		ArrayList tx2=new ArrayList();
		if(data.get("text2")!=null){
			tx2=(ArrayList) data.get("text2");
		}
		if(tx2.size()>0){
			for(int u=0;u<tx2.size();u++){
				String tt=""+tx2.get(u);
				if(tt.contains(prod.getID())){
					tx2.remove(u);
					break;
				}
			}
		}
		data.put("text2", tx2);
		//data
		ArrayList tx3=new ArrayList();
		if(data.get("data")!=null){
			tx3=(ArrayList) data.get("data");
		}
		if(tx3.size()>0){
			for(int u=0;u<tx3.size();u++){
				String tt=""+tx3.get(u);
				if(tt.contains(prod.getID())){
					tx3.remove(u);
					break;
				}
			}
		}
		data.put("data", tx3);
		//data2
		ArrayList tx4=new ArrayList();
		if(data.get("data2")!=null){
			tx4=(ArrayList) data.get("data2");
		}
		if(tx4.size()>0){
			for(int u=0;u<tx4.size();u++){
				String tt=""+tx4.get(u);
				if(tt.contains(prod.getID())){
					tx4.remove(u);
					break;
				}
			}
		}
		data.put("data2", tx4);
		//html
		ArrayList th=new ArrayList();
		if(data.get("html")!=null){
			th=(ArrayList) data.get("html");
		}
		if(th.size()>0){
			for(int u=0;u<th.size();u++){
				String tt=""+th.get(u);
				if(tt.contains(prod.getID()+"")){
					th.remove(u);
					break;
				}
			}
		}
		data.put("html", th);
		
		collected.put(cust.getID(), data);
		getParen().custCampHash.put(cust.getID(),data);
		try {
			Utils.saveObject(collected, file);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Keeps the price and discount fields in step: a price edit writes the matching discount, and
	 * a discount edit writes the matching price. Each branch raises its flag while writing the
	 * other field, so the nested call that setText triggers skips the reverse update. Either
	 * branch enables OK.
	 */
	@Override
	public void afterTextChanged(Editable s) {
		if(!initing){
			float price;
			float discount=0.0F;
			double vat = 1;
			if (s == priceField.getEditableText() && !discEntered) {
				priceBEntered = true;
				try {
					// A comma is replaced by the reformatted number with a trailing dot, e.g. "8,"
					// becomes "8.", so the user can keep typing decimals. This setText re-enters
					// the method for the same field.
					if(priceField.getText().toString().indexOf(",")!=-1){
						double pr = Double.valueOf(priceField.getText().toString().replace(',', '.'));						
						SpannableString text = new SpannableString(getNF().format(pr)+".");
						priceField.setText(text, TextView.BufferType.SPANNABLE);
					}
					price = Float.valueOf(priceField.getText().toString());
					if(parent.isCashRegisterMode() || parent.isShowPriceWhitVat()){
						price=price/(float)vat;
					}
					// The discount follows from the typed price, e.g. 8 against a per-unit price
					// of 10 gives 20.
					discount = 100.0F - (100.0F * price / (float) getPrice());
				} catch (Exception e) {
				}
				if(!dicChUsed && !discEntered){
					// A per-unit price of 0 makes the quotient infinite, and the discount is then
					// written as 0.
					if(discount==Double.POSITIVE_INFINITY||discount==Double.NEGATIVE_INFINITY){
						discount = 0F;
					}
					discField.setText(getNF().format(discount) + "");
				}
				dicChUsed=false;
				priceBEntered=false;
				// With false, the two-argument calcPrice only sets parent.cf to three fraction
				// digits; the price field keeps what was typed.
				calcPrice(false,"pealeTeksti");
				okBtn.setEnabled(true);
			}
			if (s == discField.getEditableText() && !dicChUsed && !priceBEntered) {
				discEntered = true;
				float disc;
				if(discField.getText().toString().indexOf(",")!=-1){
					SpannableString text = new SpannableString(discField.getText().toString().replace(',', '.'));
					discField.setText(text, TextView.BufferType.SPANNABLE);
				}				
				try {
					disc = Float.parseFloat(discField.getText().toString());
					float hind;
					// The price follows from the discount, e.g. 10% of a per-unit price of 12.5
					// gives 11.25.
					hind=(float)getPrice()*(100.0F - disc)/100.0F;
					if(parent.isShowPriceWhitVat()){
						hind=hind*(float)vat;
					}
					SpannableString text = new SpannableString(getNF().format(hind));
					priceField.setText(text, TextView.BufferType.SPANNABLE);
					discField.requestFocus();
				} catch (Exception e1) {
					// An empty discount field restores the full per-unit price; other unparsable
					// text leaves the price field unchanged.
					if(discField.getText().toString().length()==0){
						float hind;
						hind=(float)getPrice();
						if(parent.isShowPriceWhitVat()){
							hind=hind*(float)vat;
						}
						SpannableString text = new SpannableString(getNF().format(hind));
						priceField.setText(text, TextView.BufferType.SPANNABLE);
					}
				}
				discEntered = false;
				okBtn.setEnabled(true);
			}
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

    /**
     * Looks for the product image under the app's image folder as ID.jpg, then ID.png, with
     * slashes in the ID replaced by underscores. The image is scaled to the screen and placed in
     * imageContainer.
     */
    private void addImage(Product prod) {
        if(prod!=null){
            File imgFile = new File(parent.appDir+"/image/"+prod.getID().replace('/', '_')+".jpg");
            if(!imgFile.exists()){
                imgFile = new File(parent.appDir+"/image/"+prod.getID().replace('/', '_')+".png");
            }

            // When no local file exists and webimages is enabled, the name comes from the photo
            // ID. Two parts separated by "|" are joined without it, e.g. "a|b.jpg" gives "ab.jpg",
            // and a name without ".jpg" gets it appended.
            if(prod.getPhotoid()!=null){
                if(!imgFile.exists()){
                    if ("true".equals(parent.mjProps.getProperty("webimages"))) {
                        String pname=prod.getPhotoid();
                        if(pname.indexOf("|")!=-1){
                            StringTokenizer st = new StringTokenizer(pname, "|") ;
                            pname = st.nextToken();
                            pname = pname+st.nextToken();

                        }else{
                            if(pname.toLowerCase().indexOf(".jpg")==-1){
                                pname+=".jpg";
                            }
                        }
                        imgFile = new File(parent.appDir + "/image/"+pname);
                    }
                }
            }
            // The previous image is removed first, so the container never holds more than one
            // image.
            imageLayout.removeAllViews();
            imageContainer.removeView(imageLayout);

            if(imgFile.exists()){
                String path=imgFile.getAbsolutePath();
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inSampleSize = 1;
                options.inPurgeable = true;
                Bitmap bm = null;
                try{
                    bm = BitmapFactory.decodeFile(path, options);
                }catch(Exception e) {

                }
                if (bm != null) {
                    int imageHeight = options.outHeight;
                    int imageWidth = options.outWidth;

                    // scale factor from the screen size relative to the image's shorter side
                    double koef;
                    // For a portrait image 600x900 on a 1080-wide screen the factor is 1.8. One
                    // third of each side scaled by it gives 360x540, because the integer division
                    // by 3 happens first.
                    if(imageHeight-imageWidth>0){
                        koef = (1.0*parent.getWindowManager().getDefaultDisplay().getWidth())/(1.0*imageWidth);
                    }else{
                        koef = (1.0*parent.getWindowManager().getDefaultDisplay().getHeight())/(1.0*imageHeight);
                    }

                    imageHeight=(int) (imageHeight/3*koef);
                    imageWidth=(int) (imageWidth/3*koef);
                    zoom = new ImageView(parent);
                    zoom.setImageBitmap(bm);
                    // Large factors shrink the size by 10% steps until 2.5 times the height fits
                    // the screen, e.g. 540 on a 1200-high screen goes to 486, then 437.
                    if(koef>1.5){
                        while((int)(2.5*imageHeight)>parent.getWindowManager().getDefaultDisplay().getHeight()){
                            imageHeight=(int)(imageHeight*0.9);
                            imageWidth=(int)(imageWidth*0.9);
                        }
                    }
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(imageWidth, imageHeight);
                    zoom.setLayoutParams(params);
                    imageLayout.addView(zoom);
                    imageContainer.addView(imageLayout);
                }
            }

        }
    }

    @Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}
	
	/**
	 * Computes the price from the discount and, when the parent shows prices with VAT, adds the
	 * customer's VAT rate. It writes the result to the price field only when hindyle is true; kust
	 * is not read.
	 */
	private void calcPrice(boolean hindyle,String kust) {
		parent.cf.setMaximumFractionDigits(3);
		double disc = getDiscount();
		// The marker value -2 from the discount spinner counts as no discount here.
		if(disc==-2){
			disc=0;
		}
		double price=0;
		
		double vat = 1; 
		if(getProd()!=null)
			if(parent.isShowPriceWhitVat()){
				vat = 1.0 + getProd().getVat(parent.getSelectedCustomer()) / 100.0; 
			}
		price = getPrice()/100.0*(100-disc);
		NumberFormat nf =getNF();
		if(!priceEntered){
			nf.setMaximumFractionDigits(6);
		}
		if(hindyle){
			price=price*vat;
			try{	
				SpannableString text = new SpannableString(nf.format(price)+"");
				priceField.setText(text, TextView.BufferType.SPANNABLE);
			}catch(Exception e){

			}
		}
	}
	
}
