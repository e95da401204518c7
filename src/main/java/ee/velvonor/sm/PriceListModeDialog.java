/*
 * Lists the price-list modes from parent.getPriceListModes() in a spinner, with their keys kept in
 * indexPointer at the same positions. On OK, a key equal to "true" switches the selected customer
 * to the second price list. For any chosen mode, its label is appended to parent.cliInfo2, links
 * are re-detected and coloured, and the dialog closes. With no selection it just closes.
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

public class PriceListModeDialog extends Dialog{
	private static final long serialVersionUID = 1L;
	/**
	 * Keys in adapter order; there is no prompt entry, so spinner position i maps straight to
	 * entry i.
	 */
	private Vector indexPointer=new Vector();
	private Spinner	choiceSP			=null;
	
	public PriceListModeDialog(final SalesModule parent){
		super(parent);
		setTitle( parent.getStringR(R.string.pricelistmode));
		if (parent.isTablet) setTitle(Html.fromHtml("<big><big><big>"+parent.getStringR(R.string.pricelistmode)+"</big></big></big>"));
		else setTitle(parent.getStringR(R.string.pricelistmode));
		LinearLayout 	panel = new LinearLayout(parent);
		panel.setOrientation(LinearLayout.VERTICAL);
		setContentView(panel);
		choiceSP   = new Spinner(parent, Spinner.MODE_DIALOG);
		
		ArrayAdapter choice=null;
		choice     = new MyAdapterSpinner(parent, android.R.layout.simple_spinner_item, parent.btnFS(18));
		choiceSP.setAdapter(choice);
	    Button okBtn = new Button(parent);
	    okBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP,22);
		okBtn.setText(parent.getStringR(R.string.ok));
		okBtn.setWidth(parent.scale(150));
		LinearLayout   btnPanel = new LinearLayout(parent);
		btnPanel.addView(okBtn);
		
		btnPanel.setGravity(Gravity.CENTER_HORIZONTAL);
		okBtn.setOnClickListener(new View.OnClickListener(){
			public void onClick(View clickView){ 
				String modeKey=getSelected();
				if (modeKey==null){
					dismiss();
					return;
				}
				// Only the exact key "true" changes the customer; other keys just append their
				// label and never reset the flag to false.
				if ("true".equals(modeKey)){
					parent.getSelectedCustomer().setUseSecondPricelist(true);
					parent.cliInfo2.append(parent.addLF(parent.cliInfo2.getText())+getSelectedItem());
				}
					else{
						parent.cliInfo2.append(parent.addLF(parent.cliInfo2.getText())+getSelectedItem());
					}
				
				// Links are detected again over the whole text after the append, then given a
				// fixed colour.
				LinkifyOwn.addLinks(parent.cliInfo2,Linkify.ALL,parent);				
				parent.cliInfo2.setLinkTextColor(Color.parseColor("#1DC8D1"));
				dismiss();
			}
		});
		
		if (parent.getPriceListModes()!=null){
			// The spinner order is whatever the map's key iteration yields; the label and key are
			// added together to keep positions aligned.
			Iterator enumer = parent.getPriceListModes().keySet().iterator();
			while (enumer.hasNext()) {
				String key = enumer.next().toString();
				choice.add(parent.getPriceListModes().get(key).toString());
				indexPointer.addElement(key);
			}			
		}
		
		panel.addView(choiceSP);
		panel.addView(btnPanel);
	
	}

	
	public String getSelected(){
		// With no modes the spinner has no selection, and null is returned.
		int pos=choiceSP.getSelectedItemPosition();
		// Also covers -1, the position a spinner reports when it has no selection.
		if (pos<0 || pos>=indexPointer.size()) return null;
		return 	indexPointer.elementAt(pos).toString();		
	}
	
	/**
	 * In the OK path this runs only after getSelected returned a key, so a selected item exists.
	 */
	public String getSelectedItem(){
		return 	choiceSP.getSelectedItem().toString();		
	}	
	
}
