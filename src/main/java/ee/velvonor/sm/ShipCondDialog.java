/*
 * Shows a dialog whose spinner lists the shipping conditions taken from the parent's condition
 * map, with an OK button that records the chosen one. The constructor adds each map value to the
 * spinner adapter and its key to indexPointer in the same order, so a spinner position maps to a
 * condition key at the same index. OK stores the selected key as the customer's shipping
 * condition, appends the visible label to the customer info text with links added, and closes the
 * dialog.
 */
package ee.velvonor.sm;

import android.app.Dialog;
import android.graphics.Color;
import android.text.Html;
import android.text.util.Linkify;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;

import java.util.Iterator;
import java.util.Vector;

public class ShipCondDialog extends Dialog{

	
	private static final long serialVersionUID = 244750033261173491L;
	/**
	 * Holds condition keys in the same order as the spinner items, so the position of an item is
	 * also the index of its key.
	 */
	private Vector indexPointer= new Vector();
	private Spinner choiceSP=null;	
	private ArrayAdapter choice=null;
	
	public ShipCondDialog(final SalesModule parent){
		super(parent);
		if(parent.isTablet){
			setTitle(Html.fromHtml("<big><big><big>" + parent.getStringR(R.string.shipcondframetitle) + "</big></big></big>" ));
		} else{
			setTitle(parent.getStringR(R.string.shipcondframetitle));
		}
		LinearLayout p=new LinearLayout(parent);	
		p.setOrientation(LinearLayout.VERTICAL);
		setContentView(p);
		choiceSP = new Spinner(parent,Spinner.MODE_DIALOG);
		choice = new MyAdapterSpinner(parent,android.R.layout.simple_spinner_item,parent.btnFS(18));
		choiceSP.setAdapter(choice);
		Button okBtn= new Button(parent);
		okBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
		okBtn.setText(parent.getStringR(R.string.ok));
		okBtn.setWidth(parent.scale(150));
		LinearLayout btnPanel=new LinearLayout(parent);
		btnPanel.addView(okBtn);
		btnPanel.setOrientation(LinearLayout.HORIZONTAL);
		btnPanel.setGravity(Gravity.CENTER);
		okBtn.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				parent.getSelectedCustomer().setShipcond(getSelected());
				parent.cliInfo2.append(parent.addLF(parent.cliInfo2.getText())+parent.getStringR(R.string.shippingcond)+": "+getSelectedItem()+" "+parent.getStringR(R.string.selected));
				LinkifyOwn.addLinks(parent.cliInfo2,Linkify.ALL,parent);
				parent.cliInfo2.setLinkTextColor(Color.parseColor("#1DC8D1"));
				dismiss();
			}
		});

		// Map iteration order decides the spinner order, and keys and labels are added together so
		// the two lists keep matching positions.
		Iterator enumer= parent.getShipCondition().keySet().iterator();
		String key = null;
		while(enumer.hasNext()){
			key=enumer.next().toString();
			choice.add(parent.getShipCondition().get(key).toString());
			indexPointer.addElement(key);
		}
		p.addView(choiceSP);
		p.addView(btnPanel);
	}
	
	/**
	 * Turns the spinner position into a condition key. For example, if the third key added was
	 * "K", selecting the third item returns "K".
	 */
	public String getSelected(){
		return indexPointer.elementAt(choiceSP.getSelectedItemPosition()).toString();
	}

	public String getSelectedItem(){
		// Appending "" turns the selected label into a string, so no selection yields the text
		// "null".
		return choiceSP.getSelectedItem()+"";
	}
	
	public String getSelectedInd(){
		return choiceSP.getSelectedItemPosition()+"";
	}
}
