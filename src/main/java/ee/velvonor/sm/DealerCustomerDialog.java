/*
 * Shows a dialog with a spinner of dealer names, a list of the chosen dealer's customers and a
 * close button. The spinner is filled in the order of getDealersPointer, so its selected position
 * indexes the same dealer in that list. generateCustList rebuilds the list from the constructor
 * and again on each spinner selection. Each customer row is looked up in getKliendid by the
 * DealerCustomer ID.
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

import java.util.Enumeration;
import java.util.Iterator;

class DealerCustomerDialog extends Dialog implements android.view.View.OnClickListener, android.widget.AdapterView.OnItemSelectedListener {


	private static final long serialVersionUID = 1L;	
	private Button closeBtn=null;
	private ListView listLV=null;
	private SalesModule conc=null;
	private Spinner chSP=null;
	private MyAdapterSpinner ch=null;
	private MyAdapterProdList list=null;

	public DealerCustomerDialog(SalesModule conc) {
		super(conc);
		if (conc.isTablet) {
			// On tablets the title is wrapped in three big tags so it shows in larger text.
			this.setTitle(Html.fromHtml("<big><big><big>" +conc.getStringR(R.string.dealascust)+"</big></big></big>"));
		} else {
			this.setTitle(conc.getStringR(R.string.dealascust));
		}

		this.conc=conc;
		
		listLV=new ListView(conc);
		listLV.setLayoutParams(new LinearLayout.LayoutParams(conc.getWindowManager().getDefaultDisplay().getWidth(), conc.getWindowManager().getDefaultDisplay().getHeight()/3*2));
		listLV.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		listLV.setClickable(true);
		listLV.setBackgroundColor(Color.WHITE);
		
        LinearLayout panel=new LinearLayout(conc);
        panel.setOrientation(LinearLayout.VERTICAL);
        
        this.setContentView(panel);
        
        TableLayout btnPanel=new TableLayout(conc);
        btnPanel.setStretchAllColumns(true);
        TableRow buttonRow=new TableRow(conc);
        btnPanel.addView(buttonRow);
        closeBtn=new Button(conc);
        closeBtn.setText(conc.getStringR(R.string.close));
        closeBtn.setOnClickListener(this);
        closeBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
        buttonRow.addView(closeBtn);


		listLV=new ListView(conc);
		// This list is as wide as the display and three fifths of its height.
		listLV.setLayoutParams(new LinearLayout.LayoutParams(conc.getWindowManager().getDefaultDisplay().getWidth(), conc.getWindowManager().getDefaultDisplay().getHeight()/5*3));
		listLV.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		listLV.setClickable(true);
		listLV.setBackgroundColor(Color.WHITE);
		
		list=new MyAdapterProdList(conc , R.id.post );
		listLV.setAdapter(list);
		
		
		chSP = new Spinner(conc, Spinner.MODE_DIALOG);
    	ch = new MyAdapterSpinner(conc, android.R.layout.simple_spinner_item, conc.btnFS(18));
    	chSP.setAdapter(ch);
    	chSP.setOnItemSelectedListener(this);

    	// Dealer names are added in list order, which lets generateCustList map a spinner position
    	// back to the same dealer.
    	Iterator enumer = conc.getDealersPointer().iterator();
		while (enumer.hasNext()) {
			Dealer dealer = (Dealer)enumer.next();
			ch.add(dealer.getName());
		}

        TableLayout nPanel=new TableLayout(conc);
        nPanel.setStretchAllColumns(true);
        nPanel.setOrientation(LinearLayout.HORIZONTAL);
        nPanel.setGravity(Gravity.CENTER_HORIZONTAL);
        TableRow tr = new TableRow(conc);

        tr.addView(chSP);	
        
        nPanel.addView(tr);
        panel.addView(nPanel);

        
        panel.addView(listLV);
        panel.addView(btnPanel);
	
 
        
        generateCustList();
	}
	
    /**
     * Clears and refills the list on every call, so repeated calls from the constructor and from
     * selection events don't repeat rows. Nothing changes when there are no dealers. With dealers
     * but no selection yet, position 0 is selected first so get() receives a valid index.
     */
    private void generateCustList() {  	
    	
    	if (chSP.getSelectedItemPosition()==-1) {
    		chSP.setSelection(0);
    	}
    	
    	if (conc.getDealersPointer()!=null && conc.getDealersPointer().size()>0) {
    	Dealer dealer = (Dealer)conc.getDealersPointer().get(chSP.getSelectedItemPosition());
    	Enumeration enumer = dealer.getCusts().elements();

    	
    	
    	list.clear();
		while (enumer.hasMoreElements()) {

			DealerCustomer dea=(DealerCustomer)enumer.nextElement();		
			// DealerCustomers whose ID is not in getKliendid are left out of the list.
			Customer cust = (Customer)conc.getKliendid().get(dea.getID());
			if (cust!=null) {
				String deacode=dea.getDeaCustCode();
				// Row text is '{code} name', then ' [BLOCK!!!] ' when block is '1', then the last
				// block date. For example, block '1' with an empty date gives '{D12} Shop
				// [BLOCK!!!] '.
				String name ="{"+deacode+ "} "+cust.getName();
				String blokk="";
				if (dea.getBlock().equals("1")) {
					blokk=" [BLOCK!!!] ";
				}
				if (dea.getLastBlockdate().trim().length()>0) {
					blokk+=dea.getLastBlockdate();
				}
				(list).add(name.trim()+blokk, 0, 1.0, false, null, -1, null, false, false, null, null, true, null, 0.0, 0.0, false, false, false);
			}
		}
    	}
    }

	

	public void onClick(View view) {
		if (view==closeBtn) {
			// The close button cancels the dialog.
			this.cancel();
		}
	}

	public void onItemSelected(AdapterView<?> adapterview, View view, int i,
			long l) {
		// Each selection rebuilds the list for the newly chosen dealer.
		generateCustList();	
	}

	public void onNothingSelected(AdapterView<?> adapterview) {
		
	}


}
