/*
 * Lets the user pick a product group and shows that group's plan, plan done with percentage, bonus
 * and bonus done. The constructor builds the layout top-down: a close-button row, then the group
 * spinner, then the value grid that initLabels builds. The spinner is filled with a prompt entry
 * followed by group names in sorted-key order, and each key goes into indexPointer so that spinner
 * position n maps to indexPointer entry n-1. Every selection calls showPlanBonus, which looks the
 * key up in conc.pb and writes into the four value labels held as fields.
 */
package ee.velvonor.sm;

import android.app.Dialog;
import android.graphics.Color;
import android.text.Html;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.text.NumberFormat;
import java.util.Enumeration;
import java.util.Vector;

public class PlanBonusDialog extends Dialog implements View.OnClickListener, AdapterView.OnItemSelectedListener{
	private static final long serialVersionUID = 1L;
	/**
	 * Product-group keys in the same order as the spinner's group names; the prompt at position 0
	 * has no key, so the group at position 3 is entry 2.
	 */
	private Vector indexPointer=new Vector();
	private Spinner	choiceSP			=null;
	private SalesModule  conc			= null;
	private LinearLayout panel=null;
	private TextView     label1=null;
	private Button closeBtn=null;
	private MyAdapterSpinner choice=null;
	private TextView     label2=null;
	private TextView     label3=null;
	private TextView     label4=null;
	
	public PlanBonusDialog(SalesModule parent) {
		super(parent);
		setConc(parent);
		label1 = new TextView(parent);
		label2 = new TextView(parent);
		label3 = new TextView(parent);
		label4 = new TextView(parent);
		choiceSP   = new Spinner(parent, Spinner.MODE_DIALOG);
		choice     = new MyAdapterSpinner(conc, android.R.layout.simple_spinner_item , conc.btnFS(18));
		choiceSP.setAdapter(choice);
		// On tablets the title is wrapped in three nested big tags to enlarge it; other devices
		// get plain text.
		if (parent.isTablet) setTitle(Html.fromHtml("<big><big><big>"+parent.getStringR(R.string.planbonus)+"</big></big></big>"));
			else setTitle(parent.getStringR(R.string.planbonus));
		panel = new LinearLayout(parent);
		panel.setOrientation(LinearLayout.VERTICAL);
		this.setContentView(panel);
	    
		// This row is added to the panel first, so the close button sits above the spinner and the
		// grid.
		TableLayout btnPanel = new TableLayout(conc);
		btnPanel.setStretchAllColumns(true);
		TableRow buttonRow=new TableRow(conc);
		btnPanel.addView(buttonRow);
	    Button closeBtn = new Button(conc);		
		closeBtn.setText(conc.getStringR(R.string.close));				
		closeBtn.setOnClickListener(this);	
		closeBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP,22);
		buttonRow.addView(closeBtn);
		panel.addView(btnPanel);
		Enumeration enumer = parent.getProdGroups().getSortedKeys();
		// The prompt is added before any group, which is what makes position 0 the "select" entry
		// that showPlanBonus skips.
		choice.add(parent.getStringR(R.string.selprodgroup));
		Object key;
		while (enumer.hasMoreElements()){
			key=enumer.nextElement();
			// Key and name are added in the same step so that indexPointer and the adapter stay
			// aligned one-for-one after the prompt.
			indexPointer.addElement(key);
			choice.add((String)parent.getProdGroups().get(key));
		}
		TableLayout nPanel =  new TableLayout(parent);
		nPanel.setStretchAllColumns(true);
		nPanel.setOrientation(LinearLayout.HORIZONTAL);
		nPanel.setGravity(Gravity.CENTER_HORIZONTAL);
		TableRow tr=new TableRow(parent);
		tr.addView(getChoice());
		nPanel.addView(tr);
		panel.addView(nPanel);
		getChoice().setOnItemSelectedListener(this);
		// The grid is appended after the spinner row. With position 0 selected, the first
		// showPlanBonus call returns at once, so the labels start empty.
		initLabels();
		showPlanBonus();
	}
	
	/**
	 * Maps the spinner position back to a group key and fills the labels from that group's
	 * PlanBonusLine; the result is written to the label fields, not returned.
	 */
	private void showPlanBonus(){
		int selected = getChoice().getSelectedItemPosition();
		try{
			// position 0 is the "select product group" prompt, groups start at 1
			if (selected<=0) return;
			// If the group has no line, the labels are cleared.
			PlanBonusLine line = getConc().pb.getLine((String)indexPointer.elementAt(selected-1));
			double percent=0;
			double done=0;
			if (line!=null){
				try{
					// Example: plan 2000 and done 1500 give 1500/2000*100 = 75. Double division by
					// a plan of 0 does not throw; it yields Infinity, or NaN when done is also 0.
					percent = line.getPlanDone() / line.getPlan()*100;
					done = line.getPlanDone();
				} catch (Exception e) {}	
				NumberFormat vv = NumberFormat.getNumberInstance();
				// Both numbers are rounded to whole units for display, so a percent of 66.67 shows
				// as 67 and done is grouped per the default locale.
				vv.setMaximumFractionDigits(0);
				String per = vv.format(percent);
				String lin = vv.format(done);
				System.out.println(line);
				// Plan and both bonus values are concatenated as raw doubles rather than
				// formatted, so 2000 shows as "2000.0".
				label1.setText(line.getPlan()+"");
				label2.setText(lin+"("+per+"%)");
				label3.setText(line.getBonus()+"");
				label4.setText(line.getBonusDone()+"");
			} else {
				label1.setText("");
				label2.setText("");
				label3.setText("");
				label4.setText("");
			}
		} catch (Exception e) {}				
	}
	
	/**
	 * Gives the four value labels a common size and red background, pairs each with a caption in
	 * its own table row (plan, plan done, bonus, bonus done), and appends the table under the
	 * spinner.
	 */
	private void initLabels(){
		label1.setTextSize(conc.btnFS(16));
		label2.setTextSize(conc.btnFS(16));
		label4.setTextSize(conc.btnFS(16));
		label3.setTextSize(conc.btnFS(16));
		label1.setBackgroundColor(Color.RED);
		label2.setBackgroundColor(Color.RED);
		label3.setBackgroundColor(Color.RED);
		label4.setBackgroundColor(Color.RED);

		TextView l1=new TextView(conc);
		l1.setText(conc.getStringR(R.string.planmoney));
		TextView l2=new TextView(conc);
		l2.setText(conc.getStringR(R.string.plandone));
		TextView l3=new TextView(conc);
		l3.setText(conc.getStringR(R.string.bonuspos));
		TextView l4=new TextView(conc);
		l4.setText(conc.getStringR(R.string.bonusdone));
		l1.setTextSize(conc.btnFS(16));
		l2.setTextSize(conc.btnFS(16));
		l4.setTextSize(conc.btnFS(16));
		l3.setTextSize(conc.btnFS(16));
		
		TableLayout gridPanel  = new TableLayout(conc);
		gridPanel.setStretchAllColumns(true);
		TableRow r1=new TableRow(conc);
		TableRow r2=new TableRow(conc);
		TableRow r3=new TableRow(conc);
		TableRow r4=new TableRow(conc);
		gridPanel.addView(r1); gridPanel.addView(r2);
		gridPanel.addView(r3); gridPanel.addView(r4);
		r1.addView(l1); r1.addView(label1);
		r2.addView(l2); r2.addView(label2);
		r3.addView(l3); r3.addView(label3);
		r4.addView(l4); r4.addView(label4);

		getPanel().addView(gridPanel);			

	}
	
	private Spinner getChoice() {
		return choiceSP;
	}

	public SalesModule getConc() {
		return conc;
	}

	private void setConc(SalesModule aConc) {
		this.conc = aConc;
	}

	private LinearLayout getPanel() {
		return panel;
	}

	/**
	 * The only registered click source is the close button, so any click cancels the dialog.
	 */
	public void onClick(View arg0) {
		cancel();		
	}

	/**
	 * Every selection, including a return to the prompt, reruns showPlanBonus; for the prompt it
	 * returns early and the labels keep their last values.
	 */
	public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,long arg3) {
		showPlanBonus();
	}

	public void onNothingSelected(AdapterView<?> arg0) {
		
	}

}
