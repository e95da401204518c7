/*
 * Shows and schedules delayed contacts for customers. conc.delaysRunning maps a customer id to a
 * due time in epoch milliseconds, stored as a string. Picking a delay in the spinner stores now
 * plus that delay for the current customer, saves the map to delays.obj and rebuilds the list. The
 * delete button removes the checked customers and saves after each one. refList rebuilds the list
 * rows together with onlist and then tells the module to refresh its delay button.
 */
package ee.velvonor.sm;

import android.app.Dialog;
import android.graphics.Color;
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
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextClock;
import android.widget.Toast;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

public class DelayContactDialog extends Dialog implements AdapterView.OnItemSelectedListener 
{
	private static final long serialVersionUID = 1L;
	/**
	 * Replaced by a new ListView on every refList call, which also clears its checked rows.
	 */
	private ListView listView = null;
	private Spinner chSP = null;
	private ArrayAdapter listAdapter = null;
	private ArrayAdapter choiceAdapter = null;
	private SalesModule conc = null;
	/**
	 * Spinner position p maps to delays index p-1.
	 */
	private Vector delays = null;
	private Button delBtn = null;
	/**
	 * Customer ids in the same order as the list rows, so a checked row position maps back to its
	 * customer.
	 */
	private Vector onlist = null;
	private LinearLayout panel = null;

	
	public DelayContactDialog(final SalesModule conc1) 
	{
		super(conc1);
		this.conc = conc1;
		// Created here if absent, so the put and remove calls below never see a null map.
		if(conc.delaysRunning == null)
			conc.delaysRunning = new HashMap();

		if(conc.isTablet)
			setTitle(Html.fromHtml("<big><big> " + conc.getSelectedCustomer().getName().replaceAll("_", " ") + "</big></big>"));
		else
			setTitle(conc.getStringR(R.string.info) + " " + conc.getSelectedCustomer().getName().replaceAll("_", " "));
	    panel = new LinearLayout(conc);
	    setContentView(panel);
	    panel.setOrientation(LinearLayout.VERTICAL);
		 TableLayout buttonPanel = new TableLayout(conc);
		 buttonPanel.setStretchAllColumns(true);
		 TableRow buttonRow = new TableRow(conc);
		 buttonPanel.addView(buttonRow);
		 buttonPanel.setGravity(Gravity.CENTER_HORIZONTAL);
		 panel.addView(buttonPanel);
		 Button closeBtn = new Button(conc);
		 closeBtn.setText(conc.getStringR(R.string.close));
		 delBtn = new Button(conc);
		 delBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP	, 22);
		 closeBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP	, 22);
	     delBtn.setText(conc.getStringR(R.string.delete));	 
	     closeBtn.setOnClickListener(new View.OnClickListener() 
		 {
			@Override
			public void onClick(final View arg0) 
			{
				dismiss();
			}
		 });
	     delBtn.setOnClickListener(new View.OnClickListener() 
		 {
			@Override
			public void onClick(final View arg0) 
			{
				delSelected();
			}
		 });
	     buttonRow.addView(delBtn);
	     buttonRow.addView(closeBtn);
	     TableLayout nxPanel = new TableLayout(conc);
	     nxPanel.setStretchAllColumns(true);
	     nxPanel.setGravity(Gravity.CENTER_HORIZONTAL);
	     TableRow nPanel = new TableRow(conc);
	     nxPanel.addView(nPanel);
	     choiceAdapter = new MyAdapterSpinner(conc,
					android.R.layout.simple_spinner_item,conc.btnFS(18));
	     chSP =  new Spinner(conc, Spinner.MODE_DIALOG);
	     chSP.setAdapter(choiceAdapter);
	     // Position 0 is the prompt entry, and onItemSelected ignores it, so an initial selection
	     // event schedules nothing.
	     chSP.setOnItemSelectedListener(this);
	     TextClock tc = new TextClock(conc);
         tc.setTextColor(Color.GREEN);
	     tc.setTextSize(conc.btnFS(14));
	     LinearLayout clockPanel = new LinearLayout(conc);
	     clockPanel.addView(tc);
	     clockPanel.setGravity(Gravity.CENTER);
	     nPanel.addView(clockPanel);
	     nPanel.addView(chSP);
	     nPanel.setGravity(Gravity.CENTER_HORIZONTAL);
	     // delays holds the milliseconds for each spinner entry after the first
	     delays = new Vector();
	     choiceAdapter.add(conc.getString(R.string.delaycont));
	     choiceAdapter.add("1 min");delays.addElement("60000");
	     choiceAdapter.add("5 min");delays.addElement("300000");
	     choiceAdapter.add("10 min");delays.addElement("600000");
	     choiceAdapter.add("15 min");delays.addElement("900000");
	     choiceAdapter.add("20 min");delays.addElement("1200000");
	     choiceAdapter.add("30 min");delays.addElement("1800000");
	     choiceAdapter.add("45 min");delays.addElement("2700000");
	     choiceAdapter.add("1 h");delays.addElement("3600000");
	     choiceAdapter.add("1.5 h");delays.addElement("5400000");
	     choiceAdapter.add("2 h");delays.addElement("7200000");
	     choiceAdapter.add("3 h");delays.addElement("10800000");
	     choiceAdapter.add("4 h");delays.addElement("14400000");
	     panel.addView(nxPanel);
	     listAdapter = new MyAdapter3(conc,
	 		    android.R.layout.simple_spinner_item, conc.btnFS(14), false);
	     listView = new ListView(conc);
	     listView.setBackgroundColor(Color.LTGRAY);
	     listView.setClickable(true); 
	     listView.setCacheColorHint(0);
		 listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		 listView.setAdapter(listAdapter);
		 panel.addView(listView);
		 onlist = new Vector();
		 // Fills the list from any delays already in the map when the dialog opens.
		 refList();
	}
	private void delSelected()
	{
    	// choices belongs to the list view in place when the loop starts. refList swaps in a new
    	// view, so later passes still read these original checks.
    	final SparseBooleanArray choices = listView
		.getCheckedItemPositions();
		if(choices == null)
			return;
		// highest positions first, so refList() does not shift the ones still to remove
		for (int i = choices.size() - 1; i >= 0; i--)
		{
			if(!choices.valueAt(i))
				continue;
			try
			{
				final int lastFirst = choices.keyAt(i);
				String custid = (String)onlist.elementAt(lastFirst);
			    conc.delaysRunning.remove(custid);
				refList();
			}
			catch(Exception ss)
			{
				ss.printStackTrace();
				// A failed lookup or removal skips the save for that row only.
				continue;
			}
			try
			{
				// The map is saved after each removed customer, not once at the end.
				Utils.saveObject(conc.delaysRunning, conc.getDirIn() + "delays.obj");
			}
			catch(Exception e)
			{
				e.printStackTrace();
				Toast.makeText(conc, e.toString(), Toast.LENGTH_LONG).show();
			}
		}
    }

	/**
	 * Builds a fresh ListView each time instead of reusing the old one, so no stale checks
	 * survive.
	 */
	private void refList()
	{
		listAdapter.clear();
			panel.removeView(listView);
	     listView = new ListView(conc);
	     listView.setBackgroundColor(Color.LTGRAY);
	     listView.setClickable(true); 
	     listView.setCacheColorHint(0);
		 listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		 listView.setAdapter(listAdapter);
		 panel.addView(listView);
		 onlist.removeAllElements();
		 if(conc.delaysRunning != null && conc.delaysRunning.size() > 0)
		 {
			Iterator keyIter = conc.delaysRunning.keySet().iterator();
			while(keyIter.hasNext())
			{
			   String custid = (String)keyIter.next();
			   Customer cc = (Customer) conc.kliendid.get(custid);
			   // Ids without a matching customer in conc.kliendid get no row and no onlist entry,
			   // which keeps rows and onlist aligned.
			   if(cc != null)
			   {
				   String dueTime = (String) conc.delaysRunning.get(custid);
				   // Keeps the first five characters of the formatted local due time, followed by
				   // the name with underscores shown as spaces.
				   listAdapter.add(Utils.getTimeStringLOC(Long.parseLong(dueTime)).substring(0,5) + " " + cc.getName().replaceAll("_"," "));
				   onlist.addElement(custid);
			   }
			}
		 }
		 // Runs after every rebuild so the module's delay button matches the map.
		 conc.refDelayButton();
	}
	@Override
	public void onItemSelected(final AdapterView<?> parent, final View view, final int position, final long id) 
	{
		if(chSP.getSelectedItemPosition() - 1 != -1)
		{
			// Choosing "15 min" at position 4 reads delays index 3, "900000", so the due time is
			// now + 900000 ms.
			long dueTime = new Date().getTime() + Long.parseLong((String)delays.elementAt(chSP.getSelectedItemPosition()- 1));
	     	// Keyed by the current customer, so a second choice replaces that customer's due time
	     	// instead of adding another entry.
	     	conc.delaysRunning.put(conc.custID, "" + dueTime);
	    	try
			{
				Utils.saveObject(conc.delaysRunning, conc.dirIn + "delays.obj");
			}catch(Exception e)
			{
				// On a save failure the in-memory map keeps the new entry and the list still
				// refreshes.
				e.printStackTrace();
				Toast.makeText(conc, e.toString(), Toast.LENGTH_LONG).show();
			}
    		refList();
		}
	}
	@Override
	public void onNothingSelected(final AdapterView<?> arg0) 
	{
	}
	

}
