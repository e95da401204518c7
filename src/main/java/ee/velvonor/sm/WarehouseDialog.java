/*
 * Shows a dialog where the user picks a warehouse for the selected customer from the module's
 * dealer list, with the customer's current warehouse preselected. indexPointer is kept parallel to
 * the spinner: position 0 holds "00" for the prompt entry, and each later position holds the id of
 * the dealer whose name sits at the same spinner position. On OK, the chosen id is stored on the
 * customer and a line naming it is appended to the customer info text. The dialog then closes.
 */
package ee.velvonor.sm;

import android.app.Dialog;
import android.graphics.Color;
import android.text.Html;
import android.text.util.Linkify;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;

import java.util.Iterator;
import java.util.Vector;

public class WarehouseDialog extends Dialog implements  android.view.View.OnClickListener  {
	private static final long serialVersionUID = 1L;
	/**
	 * Spinner position to dealer id; it must gain exactly one element for every adapter entry or
	 * onClick will read the wrong id.
	 */
	private Vector indexPointer = new Vector();
	private SalesModule conc=null;
	private Spinner choiceSP = null;
	
    public WarehouseDialog(SalesModule parent) {
    	super(parent); conc=parent;
    	
    	if (conc.isTablet)
    	  setTitle(Html.fromHtml("<big><big><big>"+conc.getStringR(R.string.selware)+"</big></big></big>"));
    	else
    	  setTitle(conc.getStringR(R.string.selware));
    	
	    LinearLayout panel = new LinearLayout(parent);
	    panel.setOrientation(LinearLayout.VERTICAL);
	    setContentView(panel);
	    Button okBtn = new Button(parent); 
	    okBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP,22);
	    okBtn.setText(parent.getStringR(R.string.ok));
	    okBtn.setWidth(parent.scale(150));
	    LinearLayout btnPanel = new LinearLayout(parent); 
	    btnPanel.setGravity(Gravity.CENTER_HORIZONTAL);
	    btnPanel.addView(okBtn);
		    
	    choiceSP = new Spinner(parent,Spinner.MODE_DIALOG);
	    
	    ArrayAdapter<String> choice = new MyAdapterSpinner(parent,android.R.layout.simple_spinner_item, parent.btnFS(18));
	    
	    choiceSP.setAdapter(choice);
	   
	    String defaultWare = null;
	    
	    if (parent.getSelectedCustomer()!=null) defaultWare= parent.getSelectedCustomer().getWare();
	    Iterator enumer = parent.getWarePointer().iterator();
		int num=0,pos=0;
		String name = null;
		// Sentinel id paired with the prompt entry added next; onClick treats it as "nothing
		// chosen".
		indexPointer.addElement("00");
		choice.add(parent.getStringR(R.string.choose));
		while (enumer.hasNext() ) {
			Dealer dealer = (Dealer)enumer.next();
			// Preselection example: if the customer's ware matches the third dealer (num = 2), pos
			// becomes 3. If several dealers share that id, the last one wins.
			if (defaultWare != null) {
			   // the spinner's first entry is the "choose" prompt
			   if (dealer.getId().equals(defaultWare)) {name=dealer.getName(); pos=num+1;}
			}
			indexPointer.addElement(dealer.getId());
			choice.add(dealer.getName());
			num++;
		}
		
		// name stays null when there is no default ware or no dealer matched, so the spinner then
		// stays on the prompt.
		if (name != null) choiceSP.setSelection(pos);
		
		panel.addView(choiceSP);
	    okBtn.setOnClickListener(this);
	    
	    panel.addView(btnPanel);
    }
    
    @Override
	public void onClick(View v) {
            
        // The selected position indexes straight into the parallel vector, so the prompt gives
        // "00".
        String ware = (String)indexPointer.elementAt(choiceSP.getSelectedItemPosition()); 
                
        if (!ware.equals("00")) {
          // Expects a customer to be selected; the chosen id is written onto that customer.
          conc.getSelectedCustomer().setWare(ware);
          // addLF is applied to the current text before the new "selected warehouse" line is added
          // to it.
          conc.cliInfo2.append(conc.addLF(conc.cliInfo2.getText())+conc.getStringR(R.string.selware)+" "+choiceSP.getSelectedItem().toString());
        
          // Links are re-applied after the append so that the new text is covered too.
          LinkifyOwn.addLinks(conc.cliInfo2, Linkify.ALL,conc);
          
          conc.cliInfo2.setLinkTextColor( Color.parseColor("#1DC8D1"));
          // The minimum order sum check runs again now that the warehouse has changed.
          Utils.isMinOrdSumOk(conc);
          
        } else
          conc.showToast(conc.getStringR(R.string.choosennot));
        
        dismiss();
    	
}

	 

}
