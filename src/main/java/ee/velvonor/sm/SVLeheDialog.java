/*
 * Shows a dialog that records one supervisor evaluation line for a product of the currently
 * selected customer. The constructor builds the widgets once: a quantity field with a "Multi"
 * checkbox, four week-share percentage fields with amount labels above them, three day spinners, a
 * date picker and a second checkbox, and setStuff resets them so the dialog can be reused for
 * another product. Checking "Multi" enables the week fields and fills a 40/30/20/10 split; later
 * edits to those fields pass through afterTextChanged into calc100, while the noch flag blocks
 * that path during programmatic clearing. The OK button checks the entries with is100 and isDAYS,
 * then saveInfo builds a SuperVisorEvalLine, adds it to the SupervisorInfo and the customer, and
 * updates the parent's maps before the dialog closes.
 */
package ee.velvonor.sm;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

/**
 * Acts as the TextWatcher for the four week fields and as the checked-change listener for both
 * checkboxes; its own onClick appends a button's trimmed text to the quantity field.
 */
public class SVLeheDialog extends Dialog  implements View.OnClickListener, AdapterView.OnItemSelectedListener, CompoundButton.OnCheckedChangeListener, TextWatcher{

	private static final long serialVersionUID = 1L;

	private LinearLayout zPanel=null;
	private LinearLayout dPanel=null;
	private LinearLayout panel=null;
	public boolean isoos=false;
	public boolean isins=false;
	private DatePicker start=null;

	private SupervisorInfo vi=null;
	private boolean saveDeal=false;
	/**
	 * While false, afterTextChanged ignores edits, so clearing the week fields in onCheckedChanged
	 * does not start calc100 refills; each clearing block sets it back to true when it finishes.
	 */
	private boolean noch=true;
	/**
	 * Receives the same option strings as the four spinner adapters, in the same order, so a
	 * spinner position maps to the same string here.
	 */
	private Vector indexPointer=new Vector();

	/**
	 * In saveInfo the selected strings of choiceSP, choiceSP1, choiceSP2 and choiceSP3 become
	 * action1Eval, action2Eval, actionTotalEval and custEval; isDAYS pairs choiceSP1 to choiceSP3
	 * with week fields 2 to 4.
	 */
	private Spinner choiceSP;
	private ArrayAdapter choice;
	private Spinner choiceSP1;
	private ArrayAdapter choice1;
	private Spinner choiceSP2;
	private ArrayAdapter choice2;
	private Spinner choiceSP3;
	private ArrayAdapter choice3;

	/**
	 * priceField holds the total quantity; priceField1 to priceField4 hold percentage shares for
	 * weeks 1 to 4, which is100 parses as int and saveInfo truncates to int.
	 */
	private EditText priceField;
    private EditText priceField1;
    private EditText priceField2;
    private EditText priceField3;
    private EditText priceField4;

	/**
	 * amLab1 to amLab4 show each week's share of the quantity, computed as (int)(percent ×
	 * quantity).
	 */
	private TextView amountLabel;
	private TextView amLab1;
	private TextView amLab2;
	private TextView amLab3;
	private TextView amLab4;
	private CheckBox campaign;
	private CheckBox outbabe;
	/**
	 * Filled from the TextDialog opened by setComm, passed through Utils.enCode when saved, and
	 * reset to null by setStuff.
	 */
	private String comment;
	private String custcomm;

	private SalesModule parent;
	private Product prod;

	/**
	 * prod must not be null because its name is read for the title; vi may be null, in which case
	 * saveInfo creates a SupervisorInfo on first save.
	 */
	public SVLeheDialog(final SalesModule parent, Product prod,String custcomm, SupervisorInfo vi)  {
		super(parent);

		this.vi=vi;
		choiceSP=new Spinner(parent,Spinner.MODE_DIALOG);
		choice=new MyAdapterSpinner(parent,android.R.layout.simple_spinner_item,parent.btnFS(16));
		choiceSP.setAdapter(choice);
		((TextView)this.findViewById(android.R.id.title)).setSingleLine(false);

		choiceSP1=new Spinner(parent,Spinner.MODE_DIALOG);
		choice1=new MyAdapterSpinner(parent,android.R.layout.simple_spinner_item,parent.btnFS(16));
		choiceSP2=new Spinner(parent,Spinner.MODE_DIALOG);
		choice2=new MyAdapterSpinner(parent,android.R.layout.simple_spinner_item,parent.btnFS(16));
		choiceSP3=new Spinner(parent,Spinner.MODE_DIALOG);
		choice3=new MyAdapterSpinner(parent,android.R.layout.simple_spinner_item,parent.btnFS(16));

		choiceSP1.setAdapter(choice1);
		choiceSP2.setAdapter(choice2);
		choiceSP3.setAdapter(choice3);
		start=new DatePicker(parent);

        // The picker starts on today's date at 12:00:00.000, and setStuff applies the same start
        // date when the dialog is reused.
        Calendar cal=Calendar.getInstance();

        cal.set(Calendar.MILLISECOND, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.HOUR_OF_DAY, 12);

        Utils.setPickerToCal(cal,start,null);
        
		priceField=new EditText(parent);
		priceField.setHint(parent.getStringR(R.string.amount));
		// The decimal flag allows a fractional quantity; saveInfo and calc100 turn a comma into a
		// period before parsing.
		priceField.setInputType(InputType.TYPE_CLASS_NUMBER|InputType.TYPE_NUMBER_FLAG_DECIMAL);
        priceField1=new EditText(parent);
        priceField1.setHint("1w");
        priceField1.setInputType(InputType.TYPE_CLASS_NUMBER|InputType.TYPE_NUMBER_FLAG_DECIMAL);
        priceField2=new EditText(parent);
        priceField2.setHint("2w");
        priceField2.setInputType(InputType.TYPE_CLASS_NUMBER|InputType.TYPE_NUMBER_FLAG_DECIMAL);
        priceField3=new EditText(parent);
        priceField3.setHint("3w");
        priceField3.setInputType(InputType.TYPE_CLASS_NUMBER|InputType.TYPE_NUMBER_FLAG_DECIMAL);
        priceField4=new EditText(parent);
        priceField4.setHint("4w");
        priceField4.setInputType(InputType.TYPE_CLASS_NUMBER|InputType.TYPE_NUMBER_FLAG_DECIMAL);
		amountLabel=new TextView(parent);
        // Only the week fields get the watcher, so changing the total quantity later does not
        // recompute the amount labels.
        priceField1.addTextChangedListener(this);
        priceField2.addTextChangedListener(this);
        priceField3.addTextChangedListener(this);
        priceField4.addTextChangedListener(this);

        amLab1=new TextView(parent);
		amLab1.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
		amLab2=new TextView(parent);
		amLab2.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
		amLab3=new TextView(parent);
		amLab3.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
		amLab4=new TextView(parent);
		amLab4.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        // The week fields and all spinners start disabled and are enabled only when "Multi" is
        // checked while a quantity is present.
        priceField1.setEnabled(false);
        priceField2.setEnabled(false);
        priceField3.setEnabled(false);
        priceField4.setEnabled(false);
        choiceSP.setEnabled(false);
        choiceSP1.setEnabled(false);
        choiceSP2.setEnabled(false);
        choiceSP3.setEnabled(false);
		campaign=new CheckBox(parent);
		campaign.setText("Multi");
		campaign.setOnCheckedChangeListener(this);
		outbabe=new CheckBox(parent);
		outbabe.setText("Eemalda jaotusest");
		outbabe.setOnCheckedChangeListener(this);
		comment=null;
		this.custcomm=null;
		this.parent=parent;	
		this.custcomm=custcomm;
		this.prod=prod;

		// On tablets the title is wrapped in two HTML big tags, enlarging it two steps.
		if (parent.isTablet) {
			setTitle(Html.fromHtml("<big><big>"+prod.getName()+"</big></big>"));
	    } else {
			setTitle(prod.getName());
	    }

		panel=new LinearLayout(parent);
	    panel.setOrientation(LinearLayout.VERTICAL);
	    
	    setContentView(panel);

		amountLabel.setText(parent.getStringR(R.string.day));
		amountLabel.setTextSize(parent.btnFS(parent.scale(16)));

		String curr=parent.getCf().format(0);
		// Takes the last three characters of the formatted zero, trimmed; substring needs a
		// formatted string of at least three characters, or it throws
		// StringIndexOutOfBoundsException.
		String jahi=curr.substring(curr.length()-3, curr.length()).trim();
		Button okBtn=new Button(parent);
		okBtn.setText(parent.getStringR(R.string.ok));
		// The lighting filter multiplies the background's channels by the given colour and adds
		// nothing, tinting the OK button green.
		okBtn.getBackground().setColorFilter(new LightingColorFilter(Color.parseColor("#61FF6B"), 0x00000000));
		okBtn.setWidth(parent.scale(100));

        Button commBtn=new Button(parent);

        okBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP,22);
        commBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP,22);

        commBtn.setText(parent.getStringR(R.string.comment));

	    TableLayout btnPanel=new TableLayout(parent);
	    btnPanel.setStretchAllColumns(true);
		TableRow buttonRow=new TableRow(parent);
		btnPanel.addView(buttonRow);
		btnPanel.setOrientation(LinearLayout.HORIZONTAL);
		btnPanel.setGravity(Gravity.CENTER);

        buttonRow.addView(commBtn);
        buttonRow.addView(okBtn);
        // The button row is added to the panel first, so the buttons sit above all input rows.
        panel.addView(btnPanel);
	    commBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				setComm();
			}});


		okBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {

				// Checks run in a fixed order: empty quantity, then the percentage total, then the
				// day choices; the first failure returns and leaves the dialog open, and any
				// exception is printed without dismissing.
				try{
					// An empty quantity is accepted only when the second checkbox is ticked;
					// otherwise the click is ignored without a status message.
					if (priceField.getText().length()<=0 && !outbabe.isChecked())
						return;
					if (!is100()) {
						getPar().setStatus("Kokku peab 100% olema !");
						return;
					}
					if (!isDAYS()) {
						getPar().setStatus("P\ufffdevad vali !");
					    return;}


					// saveInfo runs first so the new line is already attached to the customer and
					// the parent maps before the parent saves its supervisor data and refreshes
					// the product list.
					saveInfo();
					getConc().superVisor.saveInfo();
					getConc().prodList.updateList();

					dismiss();

				} catch (Exception e) {e.printStackTrace();}
			}
		});

		// The option list 0, 1, 2, 3, 4, 5, 7, 10, 14 is added to every adapter and to
		// indexPointer in lockstep; position 0 holds "0", which isDAYS treats as no day chosen,
		// and position 6 holds "7".
		choice.add("0");choice1.add("0");choice2.add("0");choice3.add("0");indexPointer.addElement("0");
		choice.add("1");choice1.add("1");choice2.add("1");choice3.add("1");indexPointer.addElement("1");
		choice.add("2");choice1.add("2");choice2.add("2");choice3.add("2");indexPointer.addElement("2");
		choice.add("3");choice1.add("3");choice2.add("3");choice3.add("3");indexPointer.addElement("3");
		choice.add("4");choice1.add("4");choice2.add("4");choice3.add("4");indexPointer.addElement("4");
		choice.add("5");choice1.add("5");choice2.add("5");choice3.add("5");indexPointer.addElement("5");
		choice.add("7");choice1.add("7");choice2.add("7");choice3.add("7");indexPointer.addElement("7");		
		choice.add("10");choice1.add("10");choice2.add("10");choice3.add("10");indexPointer.addElement("10");
		choice.add("14");choice1.add("14");choice2.add("14");choice3.add("14");indexPointer.addElement("14");

		// Panel order below the buttons: quantity with "Multi", then amount labels above week
		// fields, then day spinners, then date picker with the second checkbox.
		TableLayout ccPanel=new TableLayout(parent);
		TableRow cc1Panel=new TableRow(parent);
		ccPanel.setStretchAllColumns(true);
		cc1Panel.addView(priceField);
		cc1Panel.addView(campaign);

		ccPanel.addView(cc1Panel);
		panel.addView(ccPanel);

		TableLayout cePanel=new TableLayout(parent);
		cePanel.setStretchAllColumns(true);
		TableRow nsPanel=new TableRow(parent);
		nsPanel.addView(amLab1);
		nsPanel.addView(amLab2);
		nsPanel.addView(amLab3);
		nsPanel.addView(amLab4);
		cePanel.addView(nsPanel);

		TableRow nwPanel=new TableRow(parent);
		nwPanel.addView(priceField1);
		nwPanel.addView(priceField2);
		nwPanel.addView(priceField3);
		nwPanel.addView(priceField4);
		cePanel.addView(nwPanel);

		panel.addView(cePanel);

		TableLayout nPanel=new TableLayout(parent);
        nPanel.setStretchAllColumns(true);

		TableRow n1Panel=new TableRow(parent);
		TextField dummy=new TextField(parent);
		dummy.setText("      ");
		n1Panel.addView(choiceSP1);
		n1Panel.addView(choiceSP2);
		n1Panel.addView(choiceSP3);
		nPanel.addView(n1Panel);

        TableRow n2Panel=new TableRow(parent);
        TableRow n3Panel=new TableRow(parent);

		zPanel=new LinearLayout(parent);
	    zPanel.setOrientation(LinearLayout.VERTICAL);
	    zPanel.addView(start);
        zPanel.addView(outbabe);
		panel.addView(nPanel);
		panel.addView(zPanel);
	    dPanel=new LinearLayout(parent);
	    dPanel.setOrientation(LinearLayout.VERTICAL);
	}
	
	
	private TextDialog getTexdia() {
		return parent.getTexdia();
	}
	public boolean isIsins() {
		return isins;
	}

	public void setIsins(boolean isins) {
		this.isins = isins;
	}

	public boolean isIsoos() {
		return isoos;
	}

	public void setIsoos(boolean isoos) {
		this.isoos = isoos;
	}

	/**
	 * Weeks 2 to 4 each pass when their share is empty or their spinner is past position 0; week 1
	 * has no day check. Example: priceField2 "30" with choiceSP1 at position 0 returns false.
	 */
	private boolean isDAYS() {
		System.out.println(priceField2.getText() + " " + choiceSP1.getSelectedItemPosition());
		System.out.println(priceField3.getText() + " " + choiceSP2.getSelectedItemPosition());
		System.out.println(priceField4.getText() + " " + choiceSP3.getSelectedItemPosition());
return ((priceField2.getText().toString().length()<=0 || choiceSP1.getSelectedItemPosition()!=0) &&
	      (priceField3.getText().toString().length()<=0 || choiceSP2.getSelectedItemPosition()!=0) &&
	      (priceField4.getText().toString().length()<=0 || choiceSP3.getSelectedItemPosition()!=0));
	}
	
	/**
	 * A value that is empty or not a whole number, such as "12.5", counts as 0. The check accepts
	 * a total of exactly 100 or 0, so 40+30+20+10 passes and an unused split also passes.
	 */
	private boolean is100() {
		int i1=0;try{i1=Integer.parseInt(priceField1.getText().toString());}catch (Exception e) {}
		int i2=0;try{i2=Integer.parseInt(priceField2.getText().toString());}catch (Exception e) {}
		int i3=0;try{i3=Integer.parseInt(priceField3.getText().toString());}catch (Exception e) {}
		int i4=0;try{i4=Integer.parseInt(priceField4.getText().toString());}catch (Exception e) {}		
		
		return (i1+i2+i3+i4==100) || (i1+i2+i3+i4==0);
	}
	
	/**
	 * Requires parent.getSelectedCustomer() to be non-null. Each empty field leaves its value at
	 * -1, and each spinner value is parsed from its selected string.
	 */
	public void saveInfo() throws Exception{

		if (vi==null) {
			vi=new SupervisorInfo(parent.getAgent(),parent.getAgentname());
		}
		Customer cust=parent.getSelectedCustomer();

		double price=-1;
		double price1=-1;
		double price2=-1;
		double price3=-1;
		double price4=-1;
		double action1Eval=-1;
		double action2Eval=-1;
		double actionTotalEval=-1;
		double custEval=-1;

		// A spinner value that fails to parse is printed and keeps -1, so saving continues.
		try{
		action1Eval=Double.valueOf((choiceSP.getSelectedItem().toString()));
		} catch (Exception e) { e.printStackTrace(); }
		try{
			action2Eval=Double.valueOf((choiceSP1.getSelectedItem().toString()));
		} catch (Exception e) { e.printStackTrace();}
		try{
			actionTotalEval=Double.valueOf((choiceSP2.getSelectedItem().toString()));
		} catch (Exception e) { e.printStackTrace();}
		try{
			custEval=Double.valueOf((choiceSP3.getSelectedItem().toString()));
		} catch (Exception e) { e.printStackTrace();}
		// Unlike the spinners, text that is not a number throws NumberFormatException out of
		// saveInfo; the OK handler catches it and the dialog stays open.
		if (priceField.getText().toString().replace(',','.').length()>0)
			price=Double.valueOf((priceField.getText().toString().replace(',','.')));
		if (priceField1.getText().toString().replace(',','.').length()>0)
			price1=Double.valueOf((priceField1.getText().toString().replace(',','.')));
		if (priceField2.getText().toString().replace(',','.').length()>0)
			price2=Double.valueOf((priceField2.getText().toString().replace(',','.')));
		if (priceField3.getText().toString().replace(',','.').length()>0)
			price3=Double.valueOf((priceField3.getText().toString().replace(',','.')));
		if (priceField4.getText().toString().replace(',','.').length()>0)
			price4=Double.valueOf((priceField4.getText().toString().replace(',','.')));

		String custagent=null;String custagentname=null;

		// With no main agent both custagent and custagentname stay null; otherwise the first main
		// agent is used, and if its name lookup fails the agent id is used as the name.
		if (cust.getMainAgent()==null||(cust.getMainAgent().size()<=0)) {

		} else {
			custagent=cust.getMainAgent().get(0);
			try {custagentname=parent.getAgents().get(custagent).getName();
			} catch (Exception e) {
				custagentname=custagent;
			}
		}

		int res3=666;
		double number=0;
		String aeg="";
		
		// only a future date is stored
		java.util.Date ss=Utils.getCal(start).getTime();
		if (ss.after(new java.util.Date()))
			aeg=""+Utils.getCal(start).getTime().getTime();

		// The customer name, product name and comment go through Utils.enCode, but custcomm is
		// passed as given; the creation time is the current epoch milliseconds as text.
		SuperVisorEvalLine line=new SuperVisorEvalLine(
				(String)cust.getID(),
				Utils.enCode(cust.getName()),
				this.prod.getID(),
				Utils.enCode(this.prod.getName()),
				price,
				number,
				(int)price1,
				(int)price2,
				(int)price3,
				(int)price4,
				0,
				0,
				0,
				campaign.isChecked(),
				outbabe.isChecked(),
				false,
				false,
				action1Eval,
				action2Eval,
				actionTotalEval,
				custEval,
				custcomm,
				Utils.enCode(getComment()),
				custagent,
				custagentname,
				-1,-1,"RAUTA",aeg,""+Calendar.getInstance().getTime().getTime(),
				0,
				0,res3);
		line.setBestBefore(this.prod.getGroup());
		vi.addSuperVisorEvalLine(line);

		// The same line object is added to both vi and the customer's list.
		getConc().entered=true;
		cust.addSVLine(line);
		parent.getSelectedCustomer().setSuperVisorFill(false);
		// The filled-by-ID map is keyed by customer id concatenated with the discount group and
		// stores epoch milliseconds; it is skipped when the product has no discount group.
		if (this.prod.getDiscgroup()!=null)
			parent.superVisorFilledByID.put((String)cust.getID()+this.prod.getDiscgroup(), new java.util.Date().getTime());

    	parent.superVisorFill.put((String)cust.getID(),new java.util.Date());
	}
	
	/**
	 * Prepares the dialog for another product. setChecked(false) triggers onCheckedChanged only
	 * when a box was checked: unchecking "Multi" clears and disables the week fields and spinners,
	 * and unchecking the second box re-enables the quantity field it had disabled.
	 */
	public void setStuff(Product prod,
						 String custcomm, SupervisorInfo vi) {

	if (parent.isTablet) {
			setTitle(Html.fromHtml("<big><big>"+prod.getName()+"</big></big>"));
	    } else {
			setTitle(prod.getName());
	    }
		this.custcomm=custcomm;
		this.prod=prod;
		this.vi=vi;
		comment=null;
		priceField.setText("");
		
		campaign.setChecked(false);
		outbabe.setChecked(false);
		choiceSP.setSelection(0);
		Calendar cal=Calendar.getInstance();

        cal.set(Calendar.MILLISECOND, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.HOUR_OF_DAY, 12);

        Utils.setPickerToCal(cal,start,null);
	}


	public String getComment() {
		return comment;
	}


	public void setComment(String comment) {
		this.comment = comment;
	}

	/**
	 * A new TextDialog is built on each call. OK stores its text through setComment and cancel
	 * keeps the previous comment; both paths dismiss it and toggle the keyboard again.
	 */
	private void setComm() {

		final TextDialog tt = new TextDialog(getPar(), false, false, true, "", 0, false, false, false);
		Button comOKBtn=tt.getOkBtn();
		Button canCOMBtn=tt.getCanBtn();
		canCOMBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tt.dismiss();
				Utils.toggleKeyboard(SVLeheDialog.this.parent);
			}
		});
		comOKBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tt.remTextChoice();
				setComment(tt.getText());
				tt.dismiss();
				InputMethodManager inputMgr = (InputMethodManager) parent.getSystemService(
						Activity.INPUT_METHOD_SERVICE);

				inputMgr.toggleSoftInput(InputMethodManager.HIDE_NOT_ALWAYS, 0);
			}
		});

		tt.remInfo();
		tt.show();

		InputMethodManager inputMgr = (InputMethodManager) parent.getSystemService(
				Activity.INPUT_METHOD_SERVICE);

		// Toggled right after showing so the soft keyboard appears for typing.
		inputMgr.toggleSoftInput(InputMethodManager.HIDE_NOT_ALWAYS, 0);

	}


	public SalesModule getPar() {
		return parent;
	}
	
	/**
	 * Returns the same object as getPar.
	 */
	public SalesModule getConc() {
		return parent;
	}

	public boolean isSaveDeal() {
		return saveDeal;
	}

	public void setSaveDeal(boolean saveDeal) {
		this.saveDeal = saveDeal;
	}

	@Override
	public void onClick(View view) {

		Button b = (Button)view;
		String buttonText = b.getText().toString().trim();

		if (!buttonText.equals("C")) {
			priceField.setText(priceField.getText()+buttonText);
		} else {
			priceField.setText("");
		}

	}

	@Override
	public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
			long arg3) {

	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {

	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Without a quantity the box is unchecked again; that setChecked(false) re-enters this
		// listener through the unchecked branch, which clears and disables everything.
		if (buttonView==campaign) {
			if (campaign.isChecked()) {
				if (priceField.getText().toString().length()==0) {
					getPar().setStatus("Sisesta Kogus !");
					campaign.setChecked(false);
				} else {
                    priceField1.setEnabled(true);
                    priceField2.setEnabled(true);
                    priceField3.setEnabled(true);
                    priceField4.setEnabled(true);
                    choiceSP.setEnabled(true);
                    choiceSP1.setEnabled(true);
                    choiceSP2.setEnabled(true);
                    choiceSP3.setEnabled(true);
                    if (priceField.getText().toString().length()>0) {
						double asi=Double.valueOf((priceField.getText().toString().replace(',', '.')));
                        // With noch true each write runs calc100: writing week 2 makes calc100(2)
                        // put 70 into week 1. Writing weeks 4, 3, 2, 1 in that order lets the
                        // final 40 replace it. Example quantity 25: labels 10, 7, 5, 2.
                        priceField4.setText(""+10);
                        priceField3.setText(""+20);
                        priceField2.setText(""+30);
                        priceField1.setText(""+40);
                        amLab1.setText(""+((int)(0.4*asi)));
                        amLab2.setText(""+((int)(0.3*asi)));
                        amLab3.setText(""+((int)(0.2*asi)));
                        amLab4.setText(""+((int)(0.1*asi)));
					}
				}
			} else {
				// suppress the text watcher while the fields are cleared
				noch=false;
				choiceSP3.setSelection(0);
				choiceSP2.setSelection(0);
				choiceSP1.setSelection(0);
				choiceSP.setSelection(0);
                priceField1.setText("");
                priceField2.setText("");
                priceField3.setText("");
				priceField4.setText("");
                amLab1.setText("");
                amLab2.setText("");
                amLab3.setText("");
				amLab4.setText("");
                priceField1.setEnabled(false);
                priceField2.setEnabled(false);
                priceField3.setEnabled(false);
                priceField4.setEnabled(false);
                choiceSP.setEnabled(false);
                choiceSP1.setEnabled(false);
                choiceSP2.setEnabled(false);
                choiceSP3.setEnabled(false);
				noch=true;
			}
		}
		// Checking clears the split and the quantity, disables the quantity field and unchecks
		// "Multi"; unchecking only re-enables the quantity field, and the week fields stay
		// disabled until "Multi" is checked again.
		if (buttonView==outbabe) {
			// suppress the text watcher while the fields are cleared
			noch=false;
			if (outbabe.isChecked()) {
				choiceSP3.setSelection(0);
				choiceSP2.setSelection(0);
				choiceSP1.setSelection(0);
				choiceSP.setSelection(0);
                priceField1.setText("");
                priceField2.setText("");
                priceField3.setText("");
                priceField4.setText("");

                priceField.setText("");
                priceField1.setEnabled(false);
                priceField2.setEnabled(false);
                priceField3.setEnabled(false);
                priceField4.setEnabled(false);
                choiceSP.setEnabled(false);
                choiceSP1.setEnabled(false);
                choiceSP2.setEnabled(false);
                choiceSP3.setEnabled(false);
                priceField.setEnabled(false);
				campaign.setChecked(false);
			} else {
				priceField.setEnabled(true);
			}
			noch=true;
		}
	}
/**
 * v is the number of the week field just edited, and hetkel is assigned only when v is 4. Writes
 * made here run afterTextChanged again, so writing week 2 triggers calc100(2), whose week-1 result
 * is then replaced. calc100(1) changes nothing, and non-empty edits to weeks 3 and 4 leave the
 * other weeks as they are, leaving the total for is100 to check.
 */
private void calc100(int v) {
	int hetkel=0;double asi=0;
	try{asi=Double.valueOf((priceField.getText().toString().replace(',', '.')));}catch (Exception e) {}
	// When week 4 is empty or parses to 0, weeks 1 to 3 become 50/30/20 and the week-4 label
	// clears; with quantity 25 the labels read 12, 7, 5.
	if (v==4) {
		if (priceField4.getText().toString().length()>0) {
			try{hetkel=(int)Double.parseDouble(priceField4.getText().toString().replace(',', '.'));}catch (Exception e) {}
		} else {
			priceField3.setText(""+20);
			priceField2.setText(""+30);
			priceField1.setText(""+50);
			amLab1.setText(""+((int)(0.5*asi)));
			amLab2.setText(""+((int)(0.3*asi)));
			amLab3.setText(""+((int)(0.2*asi)));
			amLab4.setText("");
		}
        if (hetkel==0) {
            priceField3.setText(""+20);
            priceField2.setText(""+30);
            priceField1.setText(""+50);
            amLab1.setText(""+((int)(0.5*asi)));
            amLab2.setText(""+((int)(0.3*asi)));
            amLab3.setText(""+((int)(0.2*asi)));
            amLab4.setText("");
		}
	}
	// When week 3 is emptied, weeks 1 and 2 become 70/30 and only their labels keep amounts.
	if (v==3) {
		if (hetkel==0) {
			if (priceField3.getText().toString().length()>0) {

			} else {
				priceField2.setText("" + 30);
				priceField1.setText("" + 70);
				amLab1.setText(""+((int)(0.7*asi)));
				amLab2.setText(""+((int)(0.3*asi)));
				amLab3.setText("");
				amLab4.setText("");
			}
		} else {
			if (priceField3.getText().toString().length()>0) {

			} else {
				priceField4.setText("" + 20);
				priceField2.setText("" + 30);
				priceField1.setText("" + 50);
				amLab1.setText(""+((int)(0.5*asi)));
				amLab2.setText(""+((int)(0.3*asi)));
				amLab3.setText("");
				amLab4.setText(""+((int)(0.2*asi)));
			}
		}
	}
	// A non-empty week 2 sets week 1 to the remainder: week 2 "45" with quantity 25 gives week 1
	// 55 and labels 13 and 11. An empty week 2 puts 100 into week 1 with the whole quantity as its
	// label.
	if (v==2) {
		if (hetkel==0) {
			if (priceField2.getText().toString().length()>0) {
				int p2=0;try{p2=(int)Double.parseDouble(priceField2.getText().toString().replace(',', '.'));}catch (Exception e) {}
				int uu=100-p2;
				priceField1.setText(""+uu);
				amLab1.setText(""+((int)(uu*asi/100)));
				amLab2.setText(""+((int)(p2*asi/100)));
				amLab3.setText("");
				amLab4.setText("");
			} else {
				priceField1.setText(""+100);
				amLab2.setText("");
				amLab3.setText("");
				amLab4.setText("");
				amLab1.setText(""+((int)(1*asi)));
			}
		} else {
			if (priceField2.getText().toString().length()>0) {
			} else {
				priceField4.setText(""+20);
				priceField2.setText(""+30);
				priceField1.setText(""+50);
				amLab1.setText(""+((int)(0.5*asi)));
				amLab2.setText(""+((int)(0.3*asi)));
				amLab3.setText("");
				amLab4.setText(""+((int)(0.2*asi)));
			}
		}
	}

}

	@Override
	public void afterTextChanged(Editable editable) {

		if (noch) {
			if (priceField.getText().toString().length() > 0)	{
				if (editable == priceField1.getText()) calc100(1);
				if (editable == priceField2.getText()) calc100(2);
				if (editable == priceField3.getText()) calc100(3);
				if (editable == priceField4.getText()) calc100(4);
			}
		}

	}

	@Override
	public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

	}

	@Override
	public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

	}

	
}
