/*
 * Lets the user pick a company from conc.multiComp in a spinner and switches to it on close. The
 * constructor fills the spinner with company names in the map's key iteration order. onClick maps
 * the chosen name back to its Company. If that company's manager differs from the current agent,
 * it clears local data and loads the company's settings after an asynchronous property check.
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
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.Iterator;

class CompanyDialog extends Dialog implements android.view.View.OnClickListener, AdapterView.OnItemSelectedListener {

	private static final long serialVersionUID = 1L;
		
	private SalesModule conc = null;
	private Button closeBtn = null;
	private ListView listLV = null;
 
	private Spinner companySpinner = null;
	private MyAdapterSpinner companyNameAdapter = null;
	private MyAdapterProdList list = null;
	

	
	public CompanyDialog(SalesModule conc) {
		super(conc);
		
		this.conc = conc;

		if (conc.isTablet)
			setTitle(Html.fromHtml("<big><big><big>"+conc.getStringR(R.string.company)+"</big></big></big>"));
		else
			setTitle(conc.getStringR(R.string.company));


		listLV = new ListView(conc);
		listLV.setLayoutParams(new LinearLayout.LayoutParams(conc.getWindowManager().getDefaultDisplay().getWidth(), conc.getWindowManager().getDefaultDisplay().getHeight()/3*2));
		listLV.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		listLV.setClickable(true); 
		listLV.setBackgroundColor(Color.WHITE);
		
		LinearLayout panel = new LinearLayout(conc);
	    panel.setOrientation(LinearLayout.VERTICAL);
	    
	    setContentView(panel);
	    
	    TableLayout btnPanel = new TableLayout(conc);
	    btnPanel.setStretchAllColumns(true);
	    	    
	    TableRow buttonRow = new TableRow(conc);
	    btnPanel.addView(buttonRow);
	    
	    closeBtn = new Button(conc);
		closeBtn.setText(conc.getStringR(R.string.close));
		closeBtn.setOnClickListener(this);
		closeBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
		buttonRow.addView(closeBtn);
		
		listLV = new ListView(conc);
		listLV.setLayoutParams(new LinearLayout.LayoutParams(conc.getWindowManager().getDefaultDisplay().getWidth(), conc.getWindowManager().getDefaultDisplay().getHeight()/5*3));
		listLV.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		listLV.setClickable(true); 
		listLV.setBackgroundColor(Color.WHITE);
		
		list = new MyAdapterProdList(conc, R.id.post);
		listLV.setAdapter(list);
		
		companySpinner = new Spinner(conc, Spinner.MODE_DIALOG);
		companyNameAdapter = new  MyAdapterSpinner(conc, android.R.layout.simple_spinner_item, conc.btnFS(18));
		companySpinner.setAdapter(companyNameAdapter);
		companySpinner.setOnItemSelectedListener(this);
		
		// Only names go into the adapter; onClick recovers the Company by matching the name again.
		for (Iterator enumer = conc.multiComp.keySet().iterator(); enumer.hasNext();) {
			String id = "" + enumer.next();
			Company dealer = (Company)conc.multiComp.get(id);
			companyNameAdapter.add(dealer.getName());
		}		
		TableLayout nPanel = new TableLayout(conc);
		nPanel.setStretchAllColumns(true);
		nPanel.setOrientation(TableLayout.HORIZONTAL);
		nPanel.setGravity(Gravity.CENTER_HORIZONTAL);

		TableRow tr = new TableRow(conc);
		tr.addView(companySpinner);
		nPanel.addView(tr);
		
		panel.addView(nPanel);		
	    panel.addView(btnPanel);
	}
    
	@Override
	public void onClick(View view) {
		if (view == closeBtn) {
 
			// The choice is read from the text of the spinner's selected view, since the selection
			// callbacks are left empty.
			String sel = ""+((TextView)companySpinner.getSelectedView()).getText();
			Company ok = null;
			// Every entry is scanned without breaking, so if two companies share a name the last
			// one in iteration order wins.
			for( Iterator enumer = conc.multiComp.keySet().iterator(); enumer.hasNext();) {
				String id = "" + enumer.next();
				Company dealer = (Company)conc.multiComp.get(id);
				if (dealer.getName().equals(sel)) {
					ok = dealer;
				}
			}
			if (ok != null) {
				// A null manager never equals the agent, so such a company takes the switching
				// branch.
				if (conc.getAgent().equals(ok.manager)) {
					System.out.println("Valitud sama "+ok.getName()+" "+conc.getAgent());
				}else {
					System.out.println("Valitud teine "+ok.getName()+" "+ok.manager+" "+conc.getAgent());
					// Local data is cleared before the property check, whatever its result.
					Utils.cleanAll(conc);
					// Copied into final locals because the anonymous callback can only capture
					// final or effectively final variables.
					final String user = ok.manager;
					final String path = ok.paths;
					System.out.println("propsi laadima "+path+"|"+user);
					NetworkUtils.hasProps(ok.paths, ok.manager, conc, new NetworkUtils.Callback() {
						@Override
						public void onResult(Object result) {
							boolean res = (Boolean)result;
							System.out.println("mix 111 "+res+" ");
							// goForSettings runs only when hasProps reports true; on false no
							// settings are loaded.
							if (res) {
								conc.goForSettings(path, user);
							}
						}
					});
					
				}
			}
			// The dialog is cancelled right away in every case, without waiting for the callback.
			cancel();
			
			
		}	
	}

	/**
	 * Selection changes need no handling because onClick reads the spinner when closing.
	 */
	@Override
	public void onItemSelected(AdapterView<?> parent, 
		View view, int position, long id) {
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}
}
