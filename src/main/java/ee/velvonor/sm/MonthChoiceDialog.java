/*
 * Shows a multiple-choice list of the twelve months and saves the ticked ones as menu-check
 * timestamps. populateList fills the adapter with English month names and, in step, fills longs
 * with the millis of the first of each month. OK calls saveInfo, which turns the ticked rows into
 * a list of millis and writes a short label to the trigger button. It then either gives the list
 * to the CustDetailDialog or stores it on the selected customer and sends it through
 * ReportingService. Afterwards superVisor.end runs, and the dialog closes even if either step
 * throws.
 */
package ee.velvonor.sm;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.text.Html;
import android.util.SparseBooleanArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class   MonthChoiceDialog extends Dialog implements AdapterView.OnItemSelectedListener {


	/**
	 * Position i is the millis of month i, so a ticked list position maps directly to its
	 * timestamp.
	 */
	ArrayList<Long> longs = null;
	private ListView listLV = null;
	private ArrayAdapter list =null;

	private SalesModule parent = null;
	private Button trigger =null;
	
	private Customer   currCust=null;
	private CustDetailDialog   cdet=null;
	public MonthChoiceDialog(final SalesModule parent,Button trigger,CustDetailDialog cdet,Customer curr){
		super(parent);
		this.parent =parent;
		this.trigger =trigger;
		this.currCust =curr;
		this.cdet=cdet;
		// Without cdet, the title names curr, so curr must be non-null in that case.
		if(cdet==null){
			if(parent.isTablet)
				setTitle(Html.fromHtml("<big><big>"+curr.getName()+" "+parent.getStringR(R.string.menucheck)+" "+parent.getStringR(R.string.choose).toLowerCase()+" "+parent.getStringR(R.string.month)+"</big></big>"));
			else
				setTitle(curr.getName()+" "+parent.getStringR(R.string.menucheck)+" "+parent.getStringR(R.string.choose).toLowerCase()+" "+parent.getStringR(R.string.month));
		}else{
			if(parent.isTablet)
				setTitle(Html.fromHtml("<big><big>"+parent.getStringR(R.string.choose)+" "+parent.getStringR(R.string.month)+"</big></big>"));
			else
				setTitle(parent.getStringR(R.string.choose)+" "+parent.getStringR(R.string.month));
			
		}
			
		
		TextView tv = (TextView) findViewById(android.R.id.title);
		tv.setSingleLine(false);
		
		listLV = new ListView(parent);
		list =  new ArrayAdapter ( parent, android.R.layout.simple_list_item_multiple_choice);
		listLV.setAdapter(list);



		LinearLayout panel =new LinearLayout(parent);
		panel.setOrientation(LinearLayout.VERTICAL);
		setContentView(panel);
		Button okBtn = new Button(parent);
		okBtn.setText(parent.getStringR(R.string.ok));
		// The LightingColorFilter multiplies the button background by green with nothing added,
		// tinting it green.
		okBtn.getBackground().setColorFilter(new LightingColorFilter(Color.parseColor("#61FF6B"), 0));
		okBtn.setWidth(parent.scale(100));
		okBtn.setTextSize(
				TypedValue.COMPLEX_UNIT_DIP , 22);
		TableLayout btnPanel = new TableLayout(parent);
		btnPanel.setStretchAllColumns(true);

		TableRow buttonRow =new TableRow(parent);
		btnPanel.addView(buttonRow);
		btnPanel.setOrientation(LinearLayout.HORIZONTAL);
		btnPanel.setGravity(Gravity.CENTER);

		buttonRow.addView(okBtn);
		panel.addView(btnPanel);
		
		
		okBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Exceptions from saving or from superVisor.end are only printed; dismiss still
				// runs.
				try{
				saveInfo();
				getConc().superVisor.end();
				}catch(Exception e1){
					e1.printStackTrace();
				}
				dismiss();
			}
		});

		listLV.setOnItemSelectedListener(this);
		// Multiple-choice mode lets getCheckedItemPositions report every ticked row.
		listLV.setChoiceMode( ListView.CHOICE_MODE_MULTIPLE);
		populateList();
		panel.addView(listLV);
	}



	public void onNothingSelected(AdapterView< ?> arg0) {

	}


	private void populateList(){
		longs = new ArrayList<Long>();

		list.clear();
		listLV.clearChoices();
		// Month names are always US English whatever the device locale, and saveInfo takes their
		// first three letters.
		SimpleDateFormat format = new SimpleDateFormat("MMMM", new Locale("en","US"));
		Calendar month = Calendar.getInstance();
		// This moves to January 1 of the current year but keeps the current time of day, so every
		// stored millis value carries it.
		month.set(Calendar.MONTH, 0);
		month.set(Calendar.DAY_OF_MONTH, 1);
		for(int i = 0;i < 12;i++){
			list.add(format.format(month.getTime()));
			longs.add(month.getTimeInMillis());
			month.add(Calendar.MONTH, 1);
		}
	}

	private void saveInfo() throws Exception{
		Customer cust = parent.getSelectedCustomer();
		String label="CocMenRev: ";
		// The array can hold false entries for rows that were unticked, hence the valueAt check;
		// ticking January and March yields "CocMenRev: Jan.  Mar.  " and two millis values.
		SparseBooleanArray checkedItems = listLV.getCheckedItemPositions();

		ArrayList<Long> vertu =new ArrayList<Long>();
		for(int i=0;i<listLV.getCheckedItemPositions().size();i++){
			String cp=(String)	listLV.getItemAtPosition(checkedItems.keyAt(i));
			boolean isChecked=checkedItems.valueAt(i);
			if(isChecked){
				vertu.add(longs.get(checkedItems.keyAt(i)));
				label=label+ cp.substring(0, 3)+".  ";
			}
		}
		if(trigger!=null)
			trigger.setText(label);
		
		// With cdet the list is only handed over; otherwise it is set on the selected customer,
		// the customer data is flagged as changed, and the list's toString form is URL-encoded and
		// sent.
		if(cdet!=null){
			cdet.menuCheck=vertu;
		}else{
		
			cust.menuCheck = vertu;
			ReportingService serv = parent.getNewServ();
			
			parent.custdataWasChanged=true;
			serv.updateCustomers(
					""+parent.getSelectedCustomer().getID(),
					null,null,null,
					URLEncoder.encode(cust.menuCheck.toString()));
		}
	}

	public SalesModule getPar() {
		return parent;
	}

	public SalesModule getConc() {
		return parent;
	}



	public void onItemSelected(AdapterView <?>  arg0, View  arg1, int  arg2,
			long  arg3) {
		
		
	}

	
}
