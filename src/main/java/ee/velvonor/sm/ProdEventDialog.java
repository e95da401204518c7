/*
 * Builds a dialog where the user chooses an amount from 0 to 500 for a product and can add a
 * comment. The title is the product's trimmed ni text. It is prefixed with the customer's
 * stock-moved-plus value for that product when that value is above zero. The enter button gets no
 * listener here; the caller reaches it through getOkBtn. The comment button opens a fresh
 * TextDialog, and pressing its OK stores the typed text in comment.
 */
package ee.velvonor.sm;

import android.app.Dialog;
import android.text.Html;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

public class ProdEventDialog extends Dialog{
 
	private static final long serialVersionUID = 1L;
	private Button okBtn = null;
	private Toode prod = null;
	public Spinner amountField = null;
	private SalesModule parent = null;
	private String comment = null;
	
	public ProdEventDialog(SalesModule parent, Toode prod) {
		super(parent);
		this.parent = parent;
		// The customer is used only when prod is non-null, and then it must not be null, because
		// getCustProd is called on it directly.
		Customer cust = getParen().getSelectedCustomer();
		if (prod != null) {
			CustProd cp =  cust.getCustProd(prod.ID.toString());
			String add = "";
			// If getStockMovedPluss returns 3, the title reads "3 " followed by the name. A value
			// of zero or below, or no CustProd for this product, leaves the prefix empty.
			if (cp != null&&cp.getStockMovedPluss()>0)
				add = cp.getStockMovedPluss()+" ";
			
		
		
		if(parent.isTablet)
    		setTitle(Html.fromHtml("<big><big><big>"+add+prod.ni.toString().trim()+"</big></big></big>"));
        else
            setTitle(add+prod.ni.toString().trim());
		
		}
		
		amountField = new Spinner(parent, Spinner.MODE_DIALOG);
		ArrayAdapter<String> choi = new MyAdapterSpinner(parent,
				android.R.layout.simple_spinner_item,parent.btnFS(18));
		amountField.setAdapter(choi);
		setProd(prod);

		LinearLayout mainPanel = new LinearLayout(parent);
		mainPanel.setOrientation(LinearLayout.VERTICAL);
		this.setContentView(mainPanel);

		final Button comBtn = new Button(parent);
		comBtn.setText(parent.getStringR(R.string.comment));
		comBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
		comBtn.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				setComm();
			}});
		TableLayout amPanel = new TableLayout(parent);
		amPanel.setStretchAllColumns(true);
		TableRow amountRow = new TableRow(parent); 
		amPanel.addView(amountRow);
		
		// The 501 entries run from "0" to "500", so position i in the spinner holds the text of i.
		for (int i = 0; i < 501; i++) 
			choi.add(i+"");
		
		TextView tw=new TextView(parent);
		tw.setText(parent.getStringR(R.string.amount));
		tw.setGravity(Gravity.CENTER);
		amountRow.addView(tw);
		amountRow.addView(amountField);
		mainPanel.addView(amPanel);
		okBtn = new Button(parent);
		okBtn.setText(parent.getStringR(R.string.enter));
		okBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
		TableLayout btnPanel = new TableLayout(parent);
		btnPanel.setStretchAllColumns(true);		
		
		
		TableRow buttonRow = new TableRow(parent); 
		btnPanel.addView(buttonRow);
		
		btnPanel.setOrientation(LinearLayout.HORIZONTAL);
		btnPanel.setGravity(Gravity.CENTER);
		buttonRow.addView(okBtn);
		buttonRow.addView(comBtn);
		
		mainPanel.addView(btnPanel);
		
		
	}

	/**
	 * The dialog attaches no click listener to this button, so pressing enter does nothing until
	 * the caller sets one.
	 */
	public Button getOkBtn() {
		return okBtn;
	}

	public void setOkBtn(Button okBtn) {
		this.okBtn = okBtn;
	}
	/**
	 * Each press builds a new TextDialog. Cancel closes it and leaves comment unchanged. OK calls
	 * remTextChoice, then reads the text, so the last confirmed text replaces any earlier comment.
	 */
	private void setComm() {
		final TextDialog tt = new TextDialog(parent, false, false, true,
				"", 0, false, false, false);
		Button comOKBtn = tt.getOkBtn();
		comOKBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
		Button canCOMBtn = tt.getCanBtn();
		canCOMBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
		tt.remInfo();
		canCOMBtn.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				tt.dismiss();
				Utils.toggleKeyboard(parent);
				
			}
		});
		comOKBtn
				.setOnClickListener(new android.view.View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						
						tt.remTextChoice();
						setComment(tt.getText());
						tt.dismiss();
						Utils.hideKeyboard(parent);
					}
				});
		tt.show();
		Utils.toggleKeyboard(parent);
	}
	public Toode getProd() {
		return prod;
	}

	public void setProd(Toode prod) {
		this.prod = prod;
	}

	
	 
	public SalesModule getParen() {
		return parent;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}
}
