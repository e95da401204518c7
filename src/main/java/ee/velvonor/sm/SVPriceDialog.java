/*
 * Builds a dialog where a supervisor records a price check for one product at the selected
 * customer, then turns what was entered into one "PRICE" evaluation line. The constructor lays out
 * the input fields, a unit radio group, an action checkbox and the Comment and OK buttons. Comment
 * opens a text dialog whose result is held in comment. OK runs saveInfo, which reads every field
 * and that comment. The resulting line is added to both the SupervisorInfo and the Customer, and
 * the SalesModule's fill maps are stamped with the current time.
 */
package ee.velvonor.sm;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.text.Html;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Calendar;
import java.util.Date;

public class SVPriceDialog extends Dialog {
	private static final long serialVersionUID = 1L;
	private RadioButton unitDash = null;
	private RadioButton unitGram = null;
	private RadioButton unitLiter = null;
	/**
	 * May arrive as null; saveInfo then creates one for the current agent, and any later save
	 * through this dialog adds to that same object.
	 */
	private SupervisorInfo supervisorInfo = null;
	private Label2Field priceField;
	private Label2Field priceFieldAct;
	private Label2Field amountField;
	private Label2Field brandField;
	private Label2Field producerField;
	private SalesModule parent = null;
	private Product prod = null;
	private CheckBox action = null;
	/**
	 * Stays null until the Comment dialog's OK sets it; saveInfo passes whatever it holds at the
	 * moment OK is pressed.
	 */
	private String comment = null;
	private String custcomm = null;
	public SVPriceDialog(SalesModule parent, Product prod, String custcomm, SupervisorInfo vi) {
		super(parent);	
		this.supervisorInfo = vi;
		priceField = new Label2Field(parent,parent.getStringR(R.string.price),99, 0);
		priceFieldAct = new Label2Field(parent,parent.getStringR(R.string.action)+" "+parent.getStringR(R.string.price),99, 0);
		amountField = new Label2Field(parent,parent.getStringR(R.string.content)+" "+parent.getStringR(R.string.amount),99, 0);
		brandField = new Label2Field(parent,parent.getStringR(R.string.description),InputType.TYPE_CLASS_TEXT,0);
		producerField = new Label2Field(parent,parent.getStringR(R.string.producer),InputType.TYPE_CLASS_TEXT,0);
		action = new CheckBox(parent); 
		this.parent = parent;
		this.custcomm = custcomm;
		this.prod = prod;
		// On tablets the title is wrapped in three big tags to enlarge it. In both cases the title
		// view is then made multi-line so that long product names wrap.
		if (parent.isTablet) this.setTitle(Html.fromHtml("<big><big><big>"+prod.getName()+"</big></big></big>"));
		else this.setTitle(prod.getName());
		((TextView)findViewById(android.R.id.title)).setSingleLine(false);
		LinearLayout panel = new LinearLayout(parent);
		panel.setOrientation(LinearLayout.VERTICAL);
		setContentView(panel);
		final Button okBtn = new Button(parent);
		okBtn.setText(parent.getStringR(R.string.ok));
		okBtn.getBackground().setColorFilter(new LightingColorFilter(Color.parseColor("#61FF6B"), 0));
		okBtn.setWidth(parent.scale(100));
		Button commBtn = new Button(parent);
		okBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP,22);
		commBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP,22);
		commBtn.setText(parent.getStringR(R.string.comment));
		TableLayout btnPanel = new TableLayout(parent); 
		btnPanel.setStretchAllColumns(true);
		TableRow buttonRow = new TableRow(parent);
		btnPanel.addView(buttonRow);
		btnPanel.setOrientation(LinearLayout.HORIZONTAL);
		btnPanel.setGravity(Gravity.CENTER);
		buttonRow.addView(commBtn);
		buttonRow.addView(okBtn);
		panel.addView(btnPanel);
		commBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setComm();
			}
		});
		okBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// If a number field cannot be parsed, a message is shown and the dialog stays open.
				// Other exceptions skip superVisor.end() and print the stack trace, but the dialog
				// still closes.
				try {
					saveInfo();
					getConc().superVisor.end();
				} catch (NumberFormatException e) {
					Toast.makeText(parent, e.getMessage(), Toast.LENGTH_LONG).show();
					return;
				} catch (Exception e) {e.printStackTrace();}
				dismiss();
			}
		});
		LinearLayout ccPanel = new LinearLayout(parent);
		ccPanel.setOrientation(LinearLayout.VERTICAL);
		ccPanel.addView(priceField);
		ccPanel.addView(priceFieldAct);
		ccPanel.addView(brandField);
		ccPanel.addView(producerField);
		ccPanel.addView(amountField);
		TableLayout sPanel = new TableLayout(parent); 
		TextView amountLabel = new TextView(parent);
		amountLabel.setText(R.string.measure);
		amountLabel.setTextSize(getConc().btnFS(20));
		amountLabel.setTextColor(Color.YELLOW);
		RadioGroup cbg = new RadioGroup(parent);
		unitDash = new RadioButton(parent);
		unitDash.setText("-");
		unitGram = new RadioButton(parent);
		unitGram.setText("gramm");
		unitLiter = new RadioButton(parent);
		unitLiter.setText("liter");
		if (parent.isTablet) {
			unitDash.setTextSize(getConc().btnFS(18));
			unitGram.setTextSize(getConc().btnFS(18));
			unitLiter.setTextSize(getConc().btnFS(18));
		}
		cbg.addView(unitDash);
		cbg.addView(unitGram);
		cbg.addView(unitLiter);
		// Dash is checked from the start, so getSelection returns an empty unit unless gram or
		// liter is chosen.
		unitDash.setChecked(true);
		sPanel.addView(amountLabel);
		sPanel.addView(cbg);
		LinearLayout boxP = new LinearLayout(parent); 
		boxP.setGravity(Gravity.CENTER_HORIZONTAL);
		action.setText(parent.getStringR(R.string.action));
		boxP.addView(action);
		panel.addView(ccPanel);
		panel.addView(sPanel);  
		panel.addView(boxP);
    } 

	private void saveInfo() throws Exception {
		// Created here when none was passed in, so the line always has a SupervisorInfo to go
		// into.
		if (supervisorInfo == null) supervisorInfo = new SupervisorInfo(parent.getAgent(),parent.getAgentname()); 
		Customer cust = parent.getSelectedCustomer();
		// -1 marks a field left blank. Each field is parsed only when it is non-empty, with a
		// comma taken as the decimal point, so "12,5" becomes 12.5. Input such as "12a" throws
		// NumberFormatException, which reaches the OK handler.
		double price = -1;
		double priceact = -1;		
		double amount = -1;
		if (amountField.getText().replace(',', '.').length()>0)
			amount = Double.valueOf(amountField.getText().replace(',', '.'));
		if (priceField.getText().replace(',', '.').length()>0)
			price = Double.valueOf(priceField.getText().replace(',', '.'));
		if (priceFieldAct.getText().replace(',', '.').length()>0)
			priceact = Double.valueOf(priceFieldAct.getText().replace(',', '.'));
		// Customer and product names and both comments pass through Utils.enCode, while brand and
		// producer text go in as typed. The unit suffix from getSelection and the current time in
		// epoch milliseconds, as a string, fill the later slots.
		SuperVisorEvalLine line = new SuperVisorEvalLine(
		(String) cust.getID(),
		Utils.enCode(cust.getName()),
		prod.getID(),
		Utils.enCode(prod.getName()),
		price,
		amount,
		priceact,
		0.0,
		0,0,0,0,0,
		action.isChecked(),
		false,
		false,
		false,
		0.0,
		0.0,
		0.0,
		0.0, 
		Utils.enCode(custcomm),Utils.enCode(getComment()),
		brandField.getText(),
		producerField.getText(),
		-1,
		-1,
		"PRICE",
		getSelection(),
		""+Calendar.getInstance().getTime().getTime(),
		-1,
		-1,
		-1);
		// The product group is stored as the line's best-before value.
		line.setBestBefore(prod.getGroup());
		supervisorInfo.addSuperVisorEvalLine(line);   
		// Flags the SalesModule that supervisor data was entered.
		getConc().entered = true;
		cust.addSVLine(line);	
		parent.getSelectedCustomer().setSuperVisorFill(false);
		// Records the fill time by customer ID. If the product has a discount group, a second map
		// is keyed by the customer ID joined to that group and holds epoch milliseconds; for
		// example, "C7" and "G2" give the key "C7G2".
		parent.superVisorFill.put((String) cust.getID(), new Date());
		if (prod.getDiscgroup()!=null)
		parent.superVisorFilledByID.put(((String) cust.getID())+prod.getDiscgroup(), new Date().getTime());		
	}
    
	/**
	 * Maps the checked unit to a suffix: gram gives "gr.", liter gives "lt." and dash gives an
	 * empty string. A RadioGroup allows only one checked button, so the two ifs never both match.
	 */
	private String getSelection(){
		String res="";
		if (unitGram.isChecked()) res="gr.";
		if (unitLiter.isChecked()) res="lt.";
		return res;	
	}
	
    public String getComment() {
		return comment;
	}
	public void setComment(String comment) {
		this.comment = comment;
	}
	
    public SalesModule getConc() {
		return parent;
	}
	
    /**
     * Opens a free-text dialog for the comment. Cancel closes it and toggles the keyboard through
     * Utils, leaving any earlier comment in place.
     */
    private void setComm(){
		final TextDialog textDialog =  new TextDialog(getPar(),false, false,true,"",0,false,false,false);
		final Button comOKBtn = textDialog.getOkBtn();
		final Button canCOMBtn = textDialog.getCanBtn();
		canCOMBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				textDialog.dismiss();
				 Utils.toggleKeyboard(parent);
			}
		});
		comOKBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// remTextChoice runs before the text is read, and the text is then stored so the
				// next saveInfo includes it.
				textDialog.remTextChoice();					
				setComment(textDialog.getText());
				textDialog.dismiss();
				InputMethodManager imm = (InputMethodManager)parent.getSystemService(Context.INPUT_METHOD_SERVICE);
				 imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
			}
		});
		textDialog.remInfo();
		textDialog.show();
		 InputMethodManager imm = (InputMethodManager)parent.getSystemService(Context.INPUT_METHOD_SERVICE);
		 // Forces the soft keyboard open right after show so typing can start at once.
		 imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
	} 
	
	public SalesModule getPar() {
		return parent;
	}


}
