/*
 * Shows a dialog where one product's brand figures are entered for the customer selected in the
 * host SalesModule. Each measure has an own-count spinner, an all-count spinner and, for some
 * measures, a direct percentage spinner. onItemSelected turns each pick into a percentage field
 * and a label text, either by dividing own by all or by reading the chosen percentage. The OK
 * button runs saveInfo, which reads the spinners and builds a new SuperVisorEvalLine. That line is
 * added to the SupervisorInfo, to the customer and to the host's fill maps, and the
 * SuperVisorDialog list is then refreshed. setStuff lets the same dialog be reused for another
 * product by swapping the inputs and resetting the spinners.
 */
package ee.velvonor.sm;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.text.Html;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Date;

/**
 * In every spinner except custEvalSP, position 0 holds a caption or zero entry that the
 * calculations and saveInfo treat as "nothing chosen".
 */
public class SVBrandDialog extends Dialog implements OnClickListener, OnItemSelectedListener {

	private static final long serialVersionUID = 1L;
	private Spinner amountCHSP = null;
	private Spinner coldOwnSP = null;
	private Spinner coldAllSP = null;
	private Spinner coldPerSP = null;
	/**
	 * Adapters are kept as fields so onItemSelected can tell which spinner fired by comparing the
	 * event's adapter by reference.
	 */
	private ArrayAdapter amountCH = null;
	private ArrayAdapter coldOwn = null;
	private ArrayAdapter coldAll = null;
	private ArrayAdapter coldPer = null;
	private TextView allLabel = null;
	private TextView restLabel = null;
	private TextView strangerLabel = null;
	private TextView coldLabel = null;
	private TextView amountLabel = null;
	private TextView pallLabel = null;
	private TextView shelfLabel = null;
	private TextView evalActLabel = null;
	private TextView custEvalLabel = null;
	private Spinner evalAct1SP = null;
	private Spinner evalAct2SP = null;
	private Spinner evalActAllSP = null;
	private Spinner custEvalSP = null;
	private Spinner allOwnSP = null;
	private Spinner allPerSP = null;
	private Spinner allAllSP = null;
	private Spinner shelfOwnSP = null;
	private Spinner shelfPerSP = null;
	private Spinner shelfAllSP = null;
	private Spinner pallOwnSP = null;
	private Spinner pallPerSP = null;
	private Spinner pallAllSP = null;
	private Spinner restOwnSP = null;
	private Spinner restPerSP = null;
	private Spinner restAllSP = null;
	private ArrayAdapter evalAct1 = null;
	private ArrayAdapter evalAct2 = null;
	private ArrayAdapter evalActAll = null;
	private ArrayAdapter custEval = null;
	private ArrayAdapter allOwn = null;
	private ArrayAdapter allPer = null;
	private ArrayAdapter allAll = null;
	private ArrayAdapter shelfOwn = null;
	private ArrayAdapter shelfPer = null;
	private ArrayAdapter shelfAll = null;
	private ArrayAdapter pallOwn = null;
	private ArrayAdapter pallPer = null;
	private ArrayAdapter pallAll = null;
	private ArrayAdapter restOwn = null;
	private ArrayAdapter restPer = null;
	private ArrayAdapter restAll = null;
	/**
	 * Host activity, used for strings, sizes, the selected customer, the agent lookup and the fill
	 * maps written on save.
	 */
	private SalesModule parent = null;
	/**
	 * mustbe and ideal are only passed through into the saved line.
	 */
	private int mustbe = 0;
	private int ideal = 0;
	private Product prod = null;
	/**
	 * comment is set through the comment dialog and encoded on save; custcomm comes from the
	 * caller and is stored as given.
	 */
	private String comment = null;
	private String custcomm = null;
	/**
	 * Percentage results: prefilled from line, recomputed from own/all picks or set from the
	 * percentage spinners, and truncated to int in saveInfo.
	 */
	private double shelfres = 0d;
	private double coldres = 0d;
	private double restres = 0d;
	private double pallres = 0d;
	private double amount = 0d;
	private double allres = 0d;
	private double evalact1 = 0d;
	private double evalact2 = 0d;
	private double evalactall = 0d;
	private double custeval = 0d;
	/**
	 * Receives the saved line; saveInfo creates one for the current agent if it is null.
	 */
	private SupervisorInfo vi = null;
	private SuperVisorDialog sv = null;
	/**
	 * An earlier evaluation used only to prefill the labels; saveInfo always builds a new line
	 * instead of changing this one.
	 */
	private SuperVisorEvalLine line = null;
	public SVBrandDialog(final SalesModule parent, final Product prod, final int mustbe, final int ideal, final String custcomm,
			final SuperVisorEvalLine line, final SupervisorInfo vi, final SuperVisorDialog sv) {
		super(parent);
		this.parent = parent;
		this.vi = vi;
		this.sv = sv;
		this.prod = prod;
		this.custcomm = custcomm;
		this.mustbe = mustbe;
		this.ideal = ideal;
		this.line = line;
		// Lets a long product name plus suffix wrap in the title instead of being cut to one line.
		TextView title = (TextView) findViewById(android.R.id.title);
		title.setSingleLine(false);
		// Tablets get the title wrapped in three big tags so the HTML renders it larger.
		if (parent.isTablet)
		setTitle(Html.fromHtml("<big><big><big>"+prod.getName()+" "+parent.getStringR(R.string.branddata)+"</big></big></big>"));
		else
			setTitle(prod.getName()+" "+parent.getStringR(R.string.branddata));
		final LinearLayout content = new LinearLayout(parent);
		content.setOrientation(LinearLayout.VERTICAL);
		this.setContentView(content);
		// MODE_DIALOG makes each spinner open its long value list as a popup dialog rather than a
		// dropdown.
		amountCHSP = new Spinner(parent, Spinner.MODE_DIALOG);
		coldOwnSP = new Spinner(parent, Spinner.MODE_DIALOG);
		coldAllSP = new Spinner(parent, Spinner.MODE_DIALOG);
		coldPerSP = new Spinner(parent, Spinner.MODE_DIALOG);
		amountCH = new MyAdapterSpinner(parent, android.R.layout.simple_spinner_item, parent.btnFS(18));
		coldOwn = new MyAdapterSpinner(parent, android.R.layout.simple_spinner_item, parent.btnFS(18));
		coldAll = new MyAdapterSpinner(parent, android.R.layout.simple_spinner_item, parent.btnFS(18));
		coldPer = new MyAdapterSpinner(parent, android.R.layout.simple_spinner_item, parent.btnFS(18));
		amountCHSP.setAdapter(amountCH);
		coldOwnSP.setAdapter(coldOwn);
		coldAllSP.setAdapter(coldAll);
		coldPerSP.setAdapter(coldPer);
		allLabel = new TextView(parent);
		restLabel = new TextView(parent);
		strangerLabel = new TextView(parent);
		coldLabel = new TextView(parent);
		amountLabel = new TextView(parent);
		pallLabel = new TextView(parent);
		shelfLabel= new TextView(parent);
		evalActLabel = new TextView(parent);
		custEvalLabel = new TextView(parent);
		evalAct1 = new MyAdapterSpinner(parent, android.R.layout.simple_spinner_item, parent.btnFS(18));
		evalAct2 = new MyAdapterSpinner(parent, android.R.layout.simple_spinner_item, parent.btnFS(18));
		evalActAll = new MyAdapterSpinner(parent, android.R.layout.simple_spinner_item, parent.btnFS(18));
		custEval = new MyAdapterSpinner(parent, android.R.layout.simple_spinner_item, parent.btnFS(18));
		allOwn = new MyAdapterSpinner(parent, android.R.layout.simple_spinner_item, parent.btnFS(18));
		allPer = new MyAdapterSpinner(parent, android.R.layout.simple_spinner_item, parent.btnFS(18));
		allAll = new MyAdapterSpinner(parent, android.R.layout.simple_spinner_item, parent.btnFS(18));
		shelfOwn = new MyAdapterSpinner(parent, android.R.layout.simple_spinner_item, parent.btnFS(18));
		shelfPer = new MyAdapterSpinner(parent, android.R.layout.simple_spinner_item, parent.btnFS(18));
		shelfAll = new MyAdapterSpinner(parent, android.R.layout.simple_spinner_item, parent.btnFS(18));
		pallOwn = new MyAdapterSpinner(parent, android.R.layout.simple_spinner_item, parent.btnFS(18));
		pallPer = new MyAdapterSpinner(parent, android.R.layout.simple_spinner_item, parent.btnFS(18));
		pallAll = new MyAdapterSpinner(parent, android.R.layout.simple_spinner_item, parent.btnFS(18));
		restOwn = new MyAdapterSpinner(parent, android.R.layout.simple_spinner_item, parent.btnFS(18));
		restPer = new MyAdapterSpinner(parent, android.R.layout.simple_spinner_item, parent.btnFS(18));
		restAll = new MyAdapterSpinner(parent, android.R.layout.simple_spinner_item, parent.btnFS(18));
		evalAct1SP = new Spinner(parent, Spinner.MODE_DIALOG);
		evalAct1SP.setAdapter(evalAct1);
		evalAct2SP = new Spinner(parent, Spinner.MODE_DIALOG);
		evalAct2SP.setAdapter(evalAct2);
		evalActAllSP = new Spinner(parent, Spinner.MODE_DIALOG);
		evalActAllSP.setAdapter(evalActAll);
		custEvalSP = new Spinner(parent, Spinner.MODE_DIALOG);
		custEvalSP.setAdapter(custEval);
		allOwnSP = new Spinner(parent, Spinner.MODE_DIALOG);
		allOwnSP.setAdapter(allOwn);
		allPerSP = new Spinner(parent, Spinner.MODE_DIALOG);
		allPerSP.setAdapter(allPer);
		allAllSP = new Spinner(parent, Spinner.MODE_DIALOG);
		allAllSP.setAdapter(allAll);
		shelfOwnSP = new Spinner(parent, Spinner.MODE_DIALOG);
		shelfOwnSP.setAdapter(shelfOwn);
		shelfPerSP = new Spinner(parent, Spinner.MODE_DIALOG);
		shelfPerSP.setAdapter(shelfPer);
		shelfAllSP = new Spinner(parent, Spinner.MODE_DIALOG);
		shelfAllSP.setAdapter(shelfAll);
		pallOwnSP = new Spinner(parent, Spinner.MODE_DIALOG);
		pallOwnSP.setAdapter(pallOwn);
		pallPerSP = new Spinner(parent, Spinner.MODE_DIALOG);
		pallPerSP.setAdapter(pallPer);
		pallAllSP = new Spinner(parent, Spinner.MODE_DIALOG);
		pallAllSP.setAdapter(pallAll);
		restOwnSP = new Spinner(parent, Spinner.MODE_DIALOG);
		restOwnSP.setAdapter(restOwn);
		restPerSP = new Spinner(parent, Spinner.MODE_DIALOG);
		restPerSP.setAdapter(restPer);
		restAllSP = new Spinner(parent, Spinner.MODE_DIALOG);
		restAllSP.setAdapter(restAll);
		
		// Must run after every label and adapter above exists, because it writes text to the
		// labels and items to the adapters.
		initLabelsAndChoices();
		final Button okBtn = new Button(parent);
		okBtn.setText(parent.getStringR(R.string.ok));
		// A LightingColorFilter with multiplier and zero add tints the default button background
		// toward the given colour.
		okBtn.getBackground().setColorFilter(new LightingColorFilter(Color.parseColor("#61FF6B"), 0));
		okBtn.setWidth(parent.scale(100));
		final Button commBtn = new Button(parent);
		okBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
		commBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
		commBtn.setText(parent.getStringR(R.string.comment));

		final TableLayout btnPanel = new TableLayout(parent);
		btnPanel.setStretchAllColumns(true);
		final TableRow buttonRow = new TableRow(parent);
		btnPanel.addView(buttonRow);
		btnPanel.setOrientation(LinearLayout.HORIZONTAL);
		btnPanel.setGravity(Gravity.CENTER);
		buttonRow.addView(commBtn);
		buttonRow.addView(okBtn);
		// The button panel is added to the vertical layout before the rows, so the buttons sit
		// above the inputs.
		content.addView(btnPanel);
		commBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				setComm();
				
			}
		});
		okBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The keyboard is hidden before saving because the comment dialog may have forced
				// it open.
				Utils.hideKeyboard(getConc());
				// If saveInfo throws, superVisor.end() is skipped, only a stack trace is printed,
				// and the dialog still closes.
				try
				{
					saveInfo();
					getConc().superVisor.end();
				}
				catch(Exception ee)
				{
					ee.printStackTrace();
				}
				dismiss();	
				
			}
		});
		
		// One listener serves all these spinners; onItemSelected decides by adapter or spinner
		// identity which field to update.
		restPerSP.setOnItemSelectedListener(this);
		pallPerSP.setOnItemSelectedListener(this);
		shelfPerSP.setOnItemSelectedListener(this);
		coldPerSP.setOnItemSelectedListener(this);
		allPerSP.setOnItemSelectedListener(this);
		pallOwnSP.setOnItemSelectedListener(this);
		allOwnSP.setOnItemSelectedListener(this);
		restOwnSP.setOnItemSelectedListener(this);
		coldOwnSP.setOnItemSelectedListener(this);
		shelfOwnSP.setOnItemSelectedListener(this);
		allAllSP.setOnItemSelectedListener(this);
		pallAllSP.setOnItemSelectedListener(this);
		restAllSP.setOnItemSelectedListener(this);
		coldAllSP.setOnItemSelectedListener(this);
		shelfAllSP.setOnItemSelectedListener(this);
		final TableLayout rows = new TableLayout(parent);
		final TableRow amountRow = new TableRow(parent);
		final LinearLayout row1 = new LinearLayout(parent);
		row1.addView(amountLabel);
		row1.addView(amountCHSP);
		row1.addView(custEvalLabel);
		row1.addView(custEvalSP);
		amountRow.addView(row1);
		
		final TableRow shelfRow = new TableRow(parent);
		final LinearLayout row2 = new LinearLayout(parent);
		row2.addView(shelfLabel);
		row2.addView(shelfOwnSP);
		row2.addView(shelfAllSP);
		row2.addView(shelfPerSP);
		shelfRow.addView(row2);
		
		final TableRow pallRow = new TableRow(parent);
		final LinearLayout row3 = new LinearLayout(parent);
		row3.addView(pallLabel);
		row3.addView(pallOwnSP);
		row3.addView(pallAllSP);
		row3.addView(pallPerSP);
		pallRow.addView(row3);
		
		final LinearLayout row9 = new LinearLayout(parent);
		row9.addView(coldLabel);
		row9.addView(coldOwnSP);
		row9.addView(coldAllSP);
		row9.addView(coldPerSP);
		
		final LinearLayout row6 = new LinearLayout(parent);
		row6.addView(restLabel);
		final LinearLayout row5 = new LinearLayout(parent);
		row5.addView(restOwnSP);
		row5.addView(restAllSP);
		row5.addView(restPerSP);
		row6.addView(row5);
		
		final LinearLayout row4 = new LinearLayout(parent);
		row4.addView(allLabel);
		final LinearLayout row7 = new LinearLayout(parent);
		row7.addView(allOwnSP);
		row7.addView(allAllSP);
		row7.addView(allPerSP);
		row4.addView(row7);
		
		final TableRow evalRow = new TableRow(parent);
		final LinearLayout row8 = new LinearLayout(parent);
		row8.addView(evalActLabel);
		row8.addView(evalAct1SP);
		row8.addView(evalAct2SP);
		row8.addView(evalActAllSP);
		evalRow.addView(row8);
		
		// Rows appear as amount with overall evaluation, then SKU, then facing, then the action
		// evaluations.
		rows.addView(amountRow);
		rows.addView(shelfRow);
		rows.addView(pallRow);
		rows.addView(evalRow);
		
		content.addView(rows);
	}
	
	private void initLabelsAndChoices()
	{
		// With an earlier line, the stored values are copied into the fields and shown in the
		// labels as raw doubles, for example "SKU 12.5 %".
		if (line!=null)
		{
			shelfres = line.getPercentageFromShelfCategory();
			coldres = line.getPercentageFromColdCategory();
			restres = line.getPercentageFromRestCategory();
			pallres = line.getPercentageFromPallCategory();
			amount = line.getAmount();
			allres = line.getPercentageFromTotalCategory();
			evalact1 = line.getAction1Eval();
			evalact2 = line.getAction2Eval();
			evalactall = line.getActionTotalEval();
			custeval = line.getCustEval();
			
			amountLabel.setText(parent.getStringR(R.string.amount)+" "+amount);
			shelfLabel.setText("SKU "+shelfres+" %");
			coldLabel.setText(" cold "+coldres+" %");
			evalActLabel.setText(parent.getStringR(R.string.action)+" "+evalact1+" "+evalact2+" "+evalactall);
			pallLabel.setText(" Facing "+pallres+" %");
			restLabel.setText(" rest "+restres+" %");
			custEvalLabel.setText(parent.getStringR(R.string.overalleval)+" "+custeval);
			
		}
		else
		{
			shelfLabel.setText("SKU");
			allLabel.setText(" All Total");
			amountLabel.setText(parent.getStringR(R.string.amount));
			coldLabel.setText(" cold");
			evalActLabel.setText(parent.getStringR(R.string.action));
			pallLabel.setText(" Facing");
			restLabel.setText(" rest");
			custEvalLabel.setText(parent.getStringR(R.string.overalleval));
		}
		
		strangerLabel.setText("partner");
		
		// Caption entries go in first so they take position 0 in each list.
		pallAll.add(parent.getStringR(R.string.all));
		pallOwn.add(parent.getStringR(R.string.own));
		restAll.add(parent.getStringR(R.string.all));
		restOwn.add(parent.getStringR(R.string.own));
		coldAll.add(parent.getStringR(R.string.all));
		coldOwn.add(parent.getStringR(R.string.own));
		shelfAll.add(parent.getStringR(R.string.all));
		shelfOwn.add(parent.getStringR(R.string.own));
			allAll.add(parent.getStringR(R.string.all));
			allOwn.add(parent.getStringR(R.string.own));
		
		evalAct1.add("Act1");
		evalAct2.add("Act2");
		evalActAll.add("ActA");
		
		int i;
		// For amountCH, position 0 is the value "0", so the position equals the amount it shows.
		amountCH.add("0");

		
		// Adds 1 to 500, so these lists have 501 items and, after the caption, position n shows n.
		for(i=1; i<501; i++)
				{
					amountCH.add(i+"");
					restAll.add(i+"");
					restOwn.add(i+"");
					coldAll.add(i+"");
					coldOwn.add(i+"");
						allOwn.add(i+"");
						allAll.add(i+"");
				}
		
		// ii runs 0 to 6, giving 0.0, 0.5 and so on up to 3.0 at positions 1 to 7 after the
		// caption.
		for (double ii = 0; ii<7; ii++)
		{
			evalAct1.add((ii/2d)+"");
			evalAct2.add((ii/2d)+"");
			evalActAll.add((ii/2d)+"");
		}
		
		// 31 values 0.0 to 6.0 in steps of 0.2, with no caption, so position 0 is a real 0.0;
		// saveInfo skips it and leaves custeval unchanged.
		for (double ii = 0; ii<31; ii++)
		{
			custEval.add((ii/5d)+"");
		}
		// "%" is the caption, then 10% to 100%; onItemSelected drops the last character to parse
		// the number, for example "30%" to 30.0.
		restPer.add("%");
		coldPer.add("%");
		shelfPer.add("%");
		pallPer.add("%");
		allPer.add("%");
		for(i=1; i<11; i++)
		{
			restPer.add((i*10)+"%");
			coldPer.add((i*10)+"%");
			shelfPer.add((i*10)+"%");
			pallPer.add((i*10)+"%");
			allPer.add((i*10)+"%");
		}
		// Halves 0.5 to 14.5 fill positions 1 to 29, so the integers that follow start at position
		// 30 with "15".
		for(double i2=1; i2<30; i2++)
		{
			pallAll.add((i2/2d)+"");
			pallOwn.add((i2/2d)+"");
		}
		for(i=15; i<500; i++)
		{
			pallAll.add(i+"");
			pallOwn.add(i+"");
		}
		// Quarters 0.25 to 9.75 fill positions 1 to 39 before the half steps from 10.0.
		for(double i2=1; i2<40; i2++)
		{

			shelfAll.add((i2/4d)+"");
			shelfOwn.add((i2/4d)+"");
			
		}
		// 10.0 to 19.5 in steps of 0.5.
		for(i=20; i<40; i++)
		{

			shelfAll.add((i/2d)+"");
			shelfOwn.add((i/2d)+"");
			
		}
		// Integers 20 to 499 follow the half steps, so the last shelf entry is 499.
		for(i=20; i<500; i++)
		{
			shelfAll.add(i+"");
			shelfOwn.add(i+"");
		}
		
	}

	public void setStuff(final Product prod, final int mustbe, final int ideal, final String custcomm, 
			final SuperVisorEvalLine line, final SupervisorInfo vi)
	{
		// Reuses the built dialog for another product: swaps inputs, zeroes the entered values and
		// returns every spinner to position 0, so saveInfo ignores them unless they are picked
		// again.
		this.vi = vi;
		this.prod = prod;
		this.custcomm = custcomm;
		this.mustbe = mustbe;
		this.ideal = ideal;
		this.line = line;
		amount = 0d;
		evalact1 = 0d;
		evalact2 = 0d;
		evalactall = 0d;
		custeval = 0d;
		restres = 0d;
		coldres = 0d;
		allAllSP.setSelection(0);
		allOwnSP.setSelection(0);
		allPerSP.setSelection(0);
		amountCHSP.setSelection(0);
		coldAllSP.setSelection(0);;
		coldOwnSP.setSelection(0);
		coldPerSP.setSelection(0);
		custEvalSP.setSelection(0);
		evalAct1SP.setSelection(0);
		evalAct2SP.setSelection(0);
		evalActAllSP.setSelection(0);
		shelfPerSP.setSelection(0);
		shelfOwnSP.setSelection(0);
		shelfAllSP.setSelection(0);
		allAllSP.setSelection(0);
		pallPerSP.setSelection(0);
		pallAllSP.setSelection(0);
		pallOwnSP.setSelection(0);
		restOwnSP.setSelection(0);
		restAllSP.setSelection(0);
		restPerSP.setSelection(0);
		
	}
	
	private void calcAll()
	{
		final int selPos = allOwnSP.getSelectedItemPosition();
		final int selPos2 = allAllSP.getSelectedItemPosition();
		double res = 0d;
		if (selPos != 0 && selPos2!=0)
		res = ((Double.valueOf(allOwnSP.getSelectedItem()
				.toString())).doubleValue() / (Double.valueOf(allAllSP
				.getSelectedItem().toString())).doubleValue()) * 100d;
		shelfres = res;
		allLabel.setText(" All Total "+getConc().getNF().format(res)+"%");
	}

	private void setComm() {
		TextDialog tt = new TextDialog(getPar(), false, false, true, "", 0,
				false, false, false);
		Button comOKBtn = tt.getOkBtn();
		Button canCOMBtn = tt.getCanBtn();

		canCOMBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tt.dismiss();
				Utils.toggleKeyboard(parent);

			}
		});

		comOKBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tt.remTextChoice();
				setComment(tt.getText());
				tt.dismiss();
				InputMethodManager mgr = (InputMethodManager) parent
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				mgr.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);

			}
		});
		tt.remInfo();
		tt.show();
		InputMethodManager mgr = (InputMethodManager) parent
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		mgr.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
	}

	private void calcPall()
	{
		// Own share of all as a percentage, for example own 3 and all 12 give 25.0; every
		// non-caption entry is positive, so the divisor is never zero.
		final int selPos = pallOwnSP.getSelectedItemPosition();
		final int selPos2 = pallAllSP.getSelectedItemPosition();
		double res = 0d;
		if (selPos != 0 && selPos2!=0)
		res = ((Double.valueOf(pallOwnSP.getSelectedItem()
				.toString())).doubleValue() / (Double.valueOf(pallAllSP
				.getSelectedItem().toString())).doubleValue()) * 100d;
		// Overwrites any value set from pallPerSP, so whichever spinner was changed last decides
		// the saved facing figure.
		pallres = res;
		pallLabel.setText(" Facing "+getConc().getNF().format(res)+"%");
	}
	
	private void calcRest()
	{
		// Same own/all ratio as calcPall, written to restres with the " pall&rest " label.
		final int selPos = restOwnSP.getSelectedItemPosition();
		final int selPos2 = restAllSP.getSelectedItemPosition();
		double res = 0d;
		if (selPos != 0 && selPos2!=0)
		res = ((Double.valueOf(restOwnSP.getSelectedItem()
				.toString())).doubleValue() / (Double.valueOf(restAllSP
				.getSelectedItem().toString())).doubleValue()) * 100d;
		restres = res;
		restLabel.setText(" pall&rest "+getConc().getNF().format(res)+"%");
	}
	
	private void calcCold()
	{
		// Same own/all ratio, written to coldres; for example own 5 and all 20 give 25.0.
		final int selPos = coldOwnSP.getSelectedItemPosition();
		final int selPos2 = coldAllSP.getSelectedItemPosition();
		double res = 0d;
		if (selPos != 0 && selPos2!=0)
		res = ((Double.valueOf(coldOwnSP.getSelectedItem()
				.toString())).doubleValue() / (Double.valueOf(coldAllSP
				.getSelectedItem().toString())).doubleValue()) * 100d;
		coldres = res;
		coldLabel.setText(" shelf&cold "+getConc().getNF().format(res)+"%");
	}
	
	private void calcShelf()
	{
		// Same own/all ratio for the SKU spinners, which allow quarter steps, so own 0.5 and all 2
		// give 25.0.
		final int selPos = shelfOwnSP.getSelectedItemPosition();
		final int selPos2 = shelfAllSP.getSelectedItemPosition();
		double res = 0d;
		if (selPos != 0 && selPos2!=0)
		res = ((Double.valueOf(shelfOwnSP.getSelectedItem()
				.toString())).doubleValue() / (Double.valueOf(shelfAllSP
				.getSelectedItem().toString())).doubleValue()) * 100d;
		
		shelfres = res;
		shelfLabel.setText("SKU "+getConc().getNF().format(res)+"%");
	}
	
	private void saveInfo() throws Exception
	{
		
		// Falls back to a new SupervisorInfo for the current agent when the caller passed none.
		if (vi==null)
		{
			vi = new SupervisorInfo(parent.getAgent(), parent.getAgentname());
		}
		final Customer cust = parent.getSelectedCustomer();
		double grtot = 0d;
		// Each value is read only when its spinner is off the caption entry; otherwise the local
		// stays 0 or the field keeps its earlier value.
		if (allOwnSP.getSelectedItemPosition()!=0)
			grtot = Double.valueOf(allOwnSP.getSelectedItem().toString());
		
		if (evalAct1SP.getSelectedItemPosition()!=0)
		{
			// Any comma decimal separator is turned into a point before Double.valueOf parses the
			// item text.
			evalact1 = Double.valueOf(evalAct1SP.getSelectedItem().toString().replace(',', '.'));
		}
		double shown = 0d;
		// shown takes the own SKU count, pals the own facing count and grtot the own total count,
		// not their ratios.
		if (shelfOwnSP.getSelectedItemPosition()!=0)
			shown = Double.valueOf(shelfOwnSP.getSelectedItem().toString().replace(',','.'));
		
		if (evalAct2SP.getSelectedItemPosition()!=0)
		{
			evalact2 = Double.valueOf(evalAct2SP.getSelectedItem().toString().replace(',', '.'));
		}	
				
		if (evalActAllSP.getSelectedItemPosition()!=0)
		{
			evalactall = Double.valueOf(evalActAllSP.getSelectedItem().toString().replace(',', '.'));
		}
		if (custEvalSP.getSelectedItemPosition()!=0)
		{
			custeval = Double.valueOf(custEvalSP.getSelectedItem().toString().replace(',', '.'));
		}
		
		double pals = 0d;
		if (pallOwnSP.getSelectedItemPosition()!=0)
			pals = Double.valueOf(pallOwnSP.getSelectedItem().toString().replace(',', '.'));
		
		if (amountCHSP.getSelectedItemPosition()!=0)
			amount = Double.valueOf(amountCHSP.getSelectedItem().toString().replace(',', '.'));
		
		String custagent = null;
		String custagentname = null;
		// Only the customer's first main agent is used; without one, agent and name stay null.
		if (cust.getMainAgent() != null && cust.getMainAgent().size()>0) {
			custagent = cust.getMainAgent().get(0);
				// Any failure looking up the agent, such as no entry for the code, falls back to
				// showing the code as the name.
				try {
					custagentname = parent.getAgents().get(custagent).getName();
				} catch (Exception e) {
					custagentname = custagent;
				}
		}
		// Milliseconds since the epoch, as a decimal string, serve as the line's time stamp.
		final String time = Calendar.getInstance().getTime().getTime()+"";
		// Percentages and counts pass through getInt, which drops their fractions; names, comment
		// and agent fields are encoded with Utils.enCode, while custcomm is passed as given.
		final SuperVisorEvalLine line = new SuperVisorEvalLine((String) cust.getID(), Utils.enCode(cust.getName()), prod.getID(), Utils.enCode(prod.getName()), 0d, amount, grtot, 
				getInt(shown), getInt(allres), getInt(coldres),
				getInt(pallres), getInt(shelfres), getInt(pals), false, false, true, false,
				evalact1, evalact2, evalactall, custeval, custcomm, Utils.enCode(getComment()),
				Utils.enCode(custagent), Utils.enCode(custagentname), mustbe, ideal, "BRAND", null,time, -1,-1,-1);
		line.setBestBefore(prod.getGroup());
		
		// The same line object is attached to both the SupervisorInfo and the customer.
		vi.addSuperVisorEvalLine(line);
		getConc().entered = true;
		cust.addSVLine(line);
		parent.getSelectedCustomer().setSuperVisorFill(false);
		// The key joins customer ID and discount group as strings, for example "C1" and "G2" give
		// "C1G2", mapped to the current time in milliseconds.
		if (prod.getDiscgroup() != null) {
			parent.superVisorFilledByID.put((String) cust.getID() + prod.getDiscgroup(), new Date().getTime());
		}
		
		parent.superVisorFill.put((String) cust.getID(), new Date());
		// Refreshing the parent list runs last, after every map and object above holds the new
		// line.
		sv.refreshList(sv.getProds(), parent);
		

	}
	
	// Drops the fractional part by cutting the decimal string at the point.
	private int getInt(final double valu)
	{
		// For example 33.33 becomes "33.33", then "33", then 33; the largest ratio here is 499 /
		// 0.25 * 100 = 199600, below the point where Double.toString switches to exponent form, so
		// a '.' is always present.
		String val = valu+"";
		val = val.substring(0, val.indexOf("."));
		return Integer.parseInt(val);
	}

	/**
	 * The buttons use their own anonymous listeners set in the constructor; this interface method
	 * does nothing.
	 */
	@Override
	public void onClick(final View v)
	{

	}
	/**
	 * getConc and getPar both return the same host activity.
	 */
	public SalesModule getConc() {
		return parent;
	}
	public String getComment() {
		return comment;
	}
	public void setComment(String comment) {
		this.comment = comment;
	}
	public SalesModule getPar() {
		return parent;
	}
	/**
	 * Replaces the host used for later lookups and saves; views already built keep the context
	 * they were created with.
	 */
	public void setParent(SalesModule parent) {
		this.parent = parent;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int pos,
			long id) {
		// The parameter parent shadows the field: here it is the spinner that fired, matched
		// either through its adapter or directly by reference.
		final Object adapter = parent.getAdapter();
		if (adapter==pallPer)
		{
			try
			{
				if (pallPerSP.getSelectedItemPosition()!=0)
				{
					// Strips the trailing '%' from the chosen item, so "70%" becomes 70.0, which
					// then replaces any ratio computed from the own/all facing spinners.
					double res = 	Double.valueOf(pallPerSP
							.getSelectedItem().toString().substring(0, pallPerSP
							.getSelectedItem().toString().length()-1));
					pallLabel.setText(" Facing "+getConc().getNF().format(res)+"%");
					pallres = res;
				}
				else
				{
					pallLabel.setText(" Facing ");
					pallres = 0d;
				}
			}
			catch (Exception ee)
			{
				ee.printStackTrace();
			}
		}
		if (parent==pallPerSP)
		{
			try
			{
				if (pallPerSP.getSelectedItemPosition()!=0)
				{
					double res = 	Double.valueOf(pallPerSP
							.getSelectedItem().toString().substring(0, pallPerSP
							.getSelectedItem().toString().length()-1));
					pallLabel.setText(" Facing "+getConc().getNF().format(res)+"%");
					pallres = res;
				}
				else
				{
					pallLabel.setText(" Facing ");
					pallres = 0d;
				}
			}
			catch (Exception ee)
			{
				ee.printStackTrace();
			}
		}
		// A change to the own or all facing count recomputes the ratio and overwrites a percentage
		// chosen from pallPerSP.
		if (adapter==pallAll)
		{
			calcPall();
		}
		if (adapter==pallOwn)
		{
			calcPall();
		}
		if (adapter==shelfOwn)
		{
			calcShelf();
		}
		if (adapter==shelfAll)
		{
			calcShelf();
		}
		if (adapter==coldOwn)
		{
			calcCold();
		}
		if (adapter==coldAll)
		{
			calcCold();
		}
		// Needs no try block, since every non-caption coldPer item is a fixed "n%" text that
		// always parses.
		if (adapter==coldPer)
		{
			if (coldPerSP.getSelectedItemPosition()!=0)
			{
				double res = 	Double.valueOf(coldPerSP
						.getSelectedItem().toString().substring(0, coldPerSP
						.getSelectedItem().toString().length()-1));
				coldLabel.setText(" shelf&cold "+getConc().getNF().format(res)+"%");
				coldres = res;
			}
			else
			{
				coldLabel.setText(" shelf&cold ");
				coldres = 0d;
			}
		}
		// Sets shelfres directly from the SKU percentage spinner, replacing the last own/all
		// result until the counts change again.
		if (parent==shelfPerSP)
		{
			try
			{
				if (shelfPerSP.getSelectedItemPosition()!=0)
				{
					double res = 	Double.valueOf(shelfPerSP
							.getSelectedItem().toString().substring(0, shelfPerSP
							.getSelectedItem().toString().length()-1));
					shelfLabel.setText("SKU "+getConc().getNF().format(res)+"%");
					shelfres = res;
				}
				else
				{
					shelfLabel.setText("SKU ");
					shelfres = 0d;
				}
			}
			catch (Exception ee)
			{
				ee.printStackTrace();
			}
		}
		// Sets restres from the chosen percentage; position 0 clears it to 0 and leaves the label
		// without a number.
		if (parent==restPerSP)
		{
			try
			{
				if (restPerSP.getSelectedItemPosition()!=0)
				{
					double res = 	Double.valueOf(restPerSP
							.getSelectedItem().toString().substring(0, restPerSP
							.getSelectedItem().toString().length()-1));
					restLabel.setText(" pall&rest "+getConc().getNF().format(res)+"%");
					restres = res;
				}
				else
				{
					restLabel.setText(" pall&rest ");
					restres = 0d;
				}
			}
			catch (Exception ee)
			{
				ee.printStackTrace();
			}
		}
		
	}

	/**
	 * No state changes when a spinner loses its selection; the fields keep their last values.
	 */
	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		
		
	}
}
