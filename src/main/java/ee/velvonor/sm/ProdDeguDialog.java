/*
 * Builds a dialog that shows a read-only list of text entries and lets the user pick a start date
 * and time, then saves a text record for the selected customer. Pressing the start button puts the
 * date and time pickers in a popup and hides this dialog and the parent's decamp dialog. The
 * popup's OK button writes the chosen moment onto the start button and shows both dialogs again.
 * Pressing enter builds the record in getPeriod and adds it to that customer's Vector in a map.
 * The map is read from and written back to the file custdegu.cam and is also stored in the
 * parent's custDeguHash.
 */
package ee.velvonor.sm;

import android.app.Dialog;
import android.graphics.Color;
import android.text.Html;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TimePicker;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Vector;

public class ProdDeguDialog extends Dialog implements View.OnClickListener {

	private static final long serialVersionUID = 1L;
	
	/**
	 * Divisor for getPrice. It starts at 1 and becomes the case count once getPriceDivisor sees
	 * "pricebycaseamount" set to "true" and a positive case count. The field is never set back to
	 * 1 after that.
	 */
	private double priceDivisor = 1;

	private Product prod = null;
	private Spinner discChoiceSP = null;
	private DatePicker start = null;
	private TimePicker time = null;
	private ListView listLV = null;
	private SalesModule parent = null;
	/**
	 * Text that getPeriod appends after the entries when it is non-null; only setComment assigns
	 * it.
	 */
	private String comment = null;
	private Vector prods = null;
	private Button dismBtn = null;
	/**
	 * The popup currently holding dd. Each press of the start button replaces it, after dismissing
	 * the one before.
	 */
	private PopupWindow pw = null;
	
	private LinearLayout panel = null;
	/**
	 * Holds the date and time pickers. It is never added to panel and is only shown inside the
	 * popup.
	 */
	private LinearLayout dd = null;
	private Button startBtn =null;
	
	public ProdDeguDialog(SalesModule parent, Vector prods) {
		super(parent);
		this.parent = parent;
		this.prods = prods;
		
		if(parent.isTablet)
	        setTitle(Html.fromHtml("<big><big><big>" + parent.getStringR(R.string.collectdegu) + "</big></big></big>"));
	    else
	        this.setTitle(parent.getStringR(R.string.collectdegu));

		if (prod != null)
			setTitle(prod.getName());

		setProd(prod);

		listLV = new ListView(parent);
	    ArrayAdapter<String> l = new ArrayAdapter<String>(parent, android.R.layout.simple_list_item_1);
	      
	    dd = new LinearLayout(parent);   
	    
	    
	    startBtn = new Button(parent);
	    startBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
	    startBtn.setText(parent.getStringR(R.string.start));
	    startBtn.setOnClickListener(this);
	    
	    listLV.setMinimumHeight(150);
		listLV.setMinimumWidth(parent.getWindowManager().getDefaultDisplay().getWidth());
		listLV.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		l.setNotifyOnChange(true);
		listLV.setAdapter(l); 

		discChoiceSP = new Spinner(parent, Spinner.MODE_DIALOG);

		panel = new LinearLayout(parent);
		panel.setOrientation(LinearLayout.VERTICAL);
		this.setContentView(panel);

		final Button okBtn = new Button(parent);
		okBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
		final Button cancelBtn = new Button(parent);
		cancelBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
		cancelBtn.setText(parent.getStringR(R.string.back));
		okBtn.setText(parent.getStringR(R.string.enter));

		TableLayout btnPanel = new TableLayout(parent);
		btnPanel.setPadding(0, 0, 0, 15);
		btnPanel.setStretchAllColumns(true);
		TableRow buttonRow = new TableRow(parent);
		btnPanel.addView(buttonRow);
		buttonRow.addView(okBtn);
		btnPanel.setOrientation(LinearLayout.HORIZONTAL);
		btnPanel.setGravity(Gravity.CENTER_HORIZONTAL);

		buttonRow.addView(cancelBtn);
		final Button comBtn = new Button(parent);
		comBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);

		buttonRow.addView(comBtn);


		panel.addView(btnPanel);
		
		start = new DatePicker(parent);  
		time = new TimePicker(parent); 
		dd.setOrientation(LinearLayout.VERTICAL);
		dd.addView(start);
		dd.addView(time);
		// Each element is cast to String, so a Vector holding any other type throws
		// ClassCastException here.
		for (int i = 0; i < prods.size(); i++) 
			l.add((String)prods.elementAt(i));
		
		// The list is disabled, so the user cannot select anything even though single-choice mode
		// is set. It only shows the entries that getPeriod writes into the record.
		listLV.setEnabled(false);

		comBtn.setText(parent.getStringR(R.string.comment));
		comBtn.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Clears and shows the parent's shared text dialog, then closes this one.
				setComm();
				dismiss();
			}
		});
		LinearLayout discPanel = new LinearLayout(parent);
		discPanel.setOrientation(LinearLayout.VERTICAL);
		
		discPanel.addView(startBtn);	
		discPanel.addView(listLV);
		
		panel.addView(discPanel);
		
		// A save failure is shown to the user and the dialog stays open.
		okBtn.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View arg0) {

				try {
					saveInfo();
				} catch (Exception e1) {
					e1.printStackTrace();
					Toast.makeText(parent, String.valueOf(e1), Toast.LENGTH_LONG).show();
					return;
				}
				dismiss();
			}
		});

		cancelBtn.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				getParen().isManagerMode();
				dismiss();
				
			}
		});
}

	private void setComm() {
		getParen().getTexdia().setText("");
		getParen().getTexdia().show();
	}

	private void saveInfo() throws Exception {

		// The whole map is loaded, changed and written back on each save. If readObject yields
		// null, the map starts empty.
		String file = getParen().getDirIn() + "custdegu.cam";
		@SuppressWarnings("unchecked")
		HashMap<String, Vector> collected = (HashMap<String, Vector>) Utils.readObject(file);
		if(collected == null)
			collected = new HashMap<String, Vector>();
		// Needs a selected customer, because getID is called on it without a null check.
		Customer cust = getParen().getSelectedCustomer();
		Vector<String> vec = null;
		if(collected.get(cust.getID())==null)
			vec = new Vector<String>();
		else
			vec = collected.get(cust.getID());
		// A period text identical to one already stored for this customer is not added again.
		// getPeriod reads the pickers on each call, so both calls return the same text.
		if (!vec.contains(getPeriod()))
			vec.addElement(getPeriod());
		collected.put((String) cust.getID(),vec);
		// Keeps the parent's in-memory map in step with the file, so it does not have to be read
		// again.
		getParen().custDeguHash.put(cust.getID(),vec);
		Utils.saveObject(collected, file);
	}

	public String getPeriod()
	{	
		// Each entry is passed through Utils.filter and ends with a newline. For entries "a" and
		// "b", res is "a\nb\n". These lines come after the start line and a blank line.
		String res = "";
		for(int i = 0; i < prods.size(); i++)
			 res = res + Utils.filter((String)prods.elementAt(i)) + "\n";
		String period = getParen().getStringR(R.string.start) + " : "+ Utils.getDateDDpMMpYYYYStr (Utils.getCal(start),0 )+ " " + Utils.getTime(time) + "         " + "\n\n" + res;
		if(getComment() != null)
			period = period + getParen().getStringR(R.string.comment) + ": " + getComment() + "\n";
		return period;
	}

	public void reset() {
		discChoiceSP.setSelection(0);
	}

	public Product getProd() {
		return prod;
	}
	public void setProd(Product prod) {
		this.prod = prod;
	}
	/**
	 * Needs a product to be set. For example, with a price of 12 and pricebycaseamount "true" on a
	 * product with 6 in a case, it returns 12 / 6 = 2.
	 */
	public double getPrice() {
		return getProd().getPrice()/getPriceDivisor();
	}
	public double getPriceDivisor() {
		// The property must equal "true" exactly, since equals is case-sensitive.
		if ("true".equals(parent.getProperties().getProperty("pricebycaseamount"))&&getProd()
		.getInCases() > 0) {
			priceDivisor = getProd().getInCases();
		}
		return priceDivisor;
	}
	public SalesModule getParen() {
		return parent;
	}
	private void initiatePopupWindow(View layout) {
		
		try {
		
		LinearLayout ll = new LinearLayout(parent);

		ll.setBackgroundColor(Color.LTGRAY);
		ll.setOrientation(LinearLayout.VERTICAL);
		dismBtn = new Button(parent);
		dismBtn.setText(R.string.ok);
		dismBtn.setOnClickListener(this);
		
		// A view may have only one parent, and dd stays attached to the previous popup's layout.
		// Without detaching it first, addView would throw when the popup is opened a second time.
		if (layout.getParent() != null)
			((ViewGroup) layout.getParent()).removeView(layout);
		ll.addView(layout);
		ll.addView(dismBtn);
		
		if(pw!=null)
		{
			pw.dismiss();
			
		}
		// Passing true as the last argument makes the popup focusable, so it takes input away from
		// the dialogs beneath it.
		pw = new PopupWindow(
				ll, 
				LinearLayout.LayoutParams.WRAP_CONTENT,  
				LinearLayout.LayoutParams.WRAP_CONTENT, 
				true);
		} catch (Exception e) {
			// If building the popup fails, the stack trace is printed and nothing is hidden or
			// shown.
			e.printStackTrace();
			return;
		}
		try {
			 // Both dialogs are hidden before the popup is shown centred over panel. Any exception
			 // in this step is ignored, which can leave the dialogs hidden.
			 this.hide();
			 getParen().decamp.hide();
		pw.showAtLocation(panel, Gravity.CENTER, 0, 0);}
		catch(Exception e)
		{;}
	}
	
	public DatePicker getStart() {
		return start;
	}

	public void setStart(DatePicker start) {
		this.start = start;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}
	@Override
	public void onClick(View arg0) {
		// Copies the picked date and time into the start button's label, shows both dialogs again
		// and closes the popup.
		if(arg0 == dismBtn) {
			startBtn.setText(parent.getStringR(R.string.start)+"\n"+Utils.getDateDDpMMpYYYYStr (Utils.getCal(start),0 ) + " " + Utils.getTime(time) );
			getParen().decamp.show();
			this.show();
			pw.dismiss();
		}
		if(arg0 == startBtn) 
			initiatePopupWindow(dd);
		
	}

}
