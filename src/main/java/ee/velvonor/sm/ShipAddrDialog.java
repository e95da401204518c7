/*
 * Shows a dialog for entering a shipping address as four labeled fields for street, city, index
 * and comment, with OK and Clear buttons. OK joins the filled fields with "|", stores the result
 * as the selected customer's logistics value, appends it to the customer info text with links
 * added, and closes the dialog. Key events from the street, city and index fields and the main
 * panel run a check that enables OK only while all three of those fields are non-empty. Clear
 * empties every field and disables OK.
 */
package ee.velvonor.sm;

import android.app.Dialog;
import android.graphics.Color;
import android.text.Html;
import android.text.InputType;
import android.text.util.Linkify;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;

public class ShipAddrDialog extends Dialog implements OnKeyListener {

	
	private static final long serialVersionUID = 1L;
	private LinearLayout btnPanel=null;
	private Label2Field cityFld=null;
	private Label2Field streetFld=null;
	private Label2Field indexFld=null;
	private Label2Field comFld=null;
	private Button clBtn=null;
	private Button okBtn=null;	
	
	/**
	 * The value argument is a string resource id that is appended after the "enter" text in the
	 * title. On tablets the title is wrapped in three big tags to enlarge it.
	 */
	public ShipAddrDialog(final SalesModule conc,int value) {
		super(conc);
		if(conc.isTablet){
			setTitle(Html.fromHtml("<big><big><big>" + conc.getStringR(R.string.enter) +" "+ conc.getString(value)+ "</big></big></big>" ));
		} else{
			setTitle(conc.getStringR(R.string.enter) +" "+conc.getString(value));
		}
		LinearLayout mainPanel = new LinearLayout(conc);
		setContentView(mainPanel);		
		mainPanel.setOrientation(LinearLayout.VERTICAL);		
		btnPanel=new LinearLayout(conc);
		btnPanel.setOrientation(LinearLayout.HORIZONTAL);
		btnPanel.setGravity(Gravity.CENTER);
		
		cityFld=new Label2Field(conc,conc.getStringR(R.string.city),InputType.TYPE_CLASS_TEXT,0);
		streetFld=new Label2Field(conc,conc.getStringR(R.string.street),InputType.TYPE_CLASS_TEXT,0);
		indexFld=new Label2Field(conc,conc.getStringR(R.string.indeks),InputType.TYPE_CLASS_TEXT,0);
		comFld=new Label2Field(conc,conc.getStringR(R.string.comment),InputType.TYPE_CLASS_TEXT,0);
		cityFld.setOnKeyListener(this);
		streetFld.setOnKeyListener(this);
		indexFld.setOnKeyListener(this);
		// The comment field has no key listener, so typing in it never reruns the OK check.
		mainPanel.setOnKeyListener(this);
		
		TableLayout tas = new TableLayout(conc);
		TableRow r2;
		TableRow r4;
		TableRow r6;
		TableRow r8;
		TableLayout pan = new TableLayout(conc);
			r2 = new TableRow(conc);
			r2.addView(streetFld);
		pan.addView(r2);
			r4 = new TableRow(conc);
			r4.addView(cityFld);		
		pan.addView(r4);
			r6 = new TableRow(conc);
			r6.addView(indexFld);		
		pan.addView(r6);
			r8 = new TableRow(conc);
			r8.addView(comFld);		
		pan.addView(r8);
	tas.addView(pan);
	mainPanel.addView(tas);
	
	okBtn= new Button(conc);
	okBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
	okBtn.setText(conc.getStringR(R.string.ok));
	
	clBtn= new Button(conc);
	clBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
	clBtn.setText(conc.getStringR(R.string.clear));
	// OK starts out enabled, so this handler repeats the three-field check itself and simply
	// returns if any required field is empty.
	okBtn.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				if(streetFld.getText().toString().equals("") || cityFld.getText().toString().equals("") || indexFld.getText().toString().equals("")) return;
				conc.getSelectedCustomer().setLogistics(getText());
				// addLF is given the current info text before the new "label: address" line is
				// appended.
				conc.cliInfo2.append(conc.addLF(conc.cliInfo2.getText())+conc.getStringR(R.string.shipaddress)+": "+getText());
				LinkifyOwn.addLinks(conc.cliInfo2,Linkify.ALL,conc);
				conc.cliInfo2.setLinkTextColor(Color.parseColor("#1DC8D1"));
				dismiss();
			}
		}
	);
	clBtn.setOnClickListener(new View.OnClickListener(){
		public void onClick(View v) {
			cityFld.setText("");
			comFld.setText("");
			streetFld.setText("");
			indexFld.setText("");
			// OK stays disabled until a key event on a listened view finds the three required
			// fields filled again.
			okBtn.setEnabled(false);
		}
	}
);
	btnPanel.addView(okBtn);		
	btnPanel.addView(clBtn);
	mainPanel.addView(btnPanel);
	
	cityFld.setOnKeyListener(this);
	streetFld.setOnKeyListener(this);
	indexFld.setOnKeyListener(this);	
	}

	/**
	 * Builds the stored address by putting the street first and adding each later non-empty field
	 * after a "|". For example, street "S", city "C", an empty index and comment "X" give "S|C|X".
	 * If the street is empty, the result starts with "|".
	 */
	public String getText(){
		String ret="";
		if(streetFld.getText().toString().length()>0) ret=streetFld.getText().toString();
		if(cityFld.getText().toString().length()>0) ret=ret+"|"+cityFld.getText().toString();
		if(indexFld.getText().toString().length()>0) ret=ret+"|"+indexFld.getText().toString();
		if(comFld.getText().toString().length()>0) ret=ret+"|"+comFld.getText().toString();
		return ret;	
	}
	
	public void keyTyped(KeyEvent event) {
		System.out.println ("Toimus nupu kuulamine 2");
		checkBtn();
		
	}

	/**
	 * Any one of street, city or index being empty disables OK; the comment field is optional.
	 */
	private void checkBtn() {

		if(streetFld.getText().toString().equals("") || cityFld.getText().toString().equals("") || indexFld.getText().toString().equals("")){
			okBtn.setEnabled(false);
		}
		else{	
		okBtn.setEnabled(true);
		}
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		System.out.println ("Toimus nupu kuulamine");
		checkBtn();
		
		if(v==cityFld){
			// Enter pressed in the city field closes the dialog without saving anything.
			if(event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) dismiss();
			if(event.getKeyCode() == KeyEvent.KEYCODE_ESCAPE) if (cityFld.getText().toString().length()>0) cityFld.setText("");
		}
		// Returning false lets the field go on to handle the key normally.
		return false;
	}

}
