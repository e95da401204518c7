/*
 * Asks the user to choose, for one customer, between a visit, a call and only looking at data, and
 * writes the chosen visit type onto the customer. The dialog cannot be cancelled by the back key
 * or an outside touch, so the OK button is the only way out. OK closes the dialog only once one
 * option is checked. The first two options set the type to "visit" or "call"; the third leaves the
 * customer unchanged.
 */
package ee.velvonor.sm;

import android.app.Dialog;
import android.text.Html;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TableLayout;

public class ActivityChoiceDialog extends Dialog implements android.widget.AdapterView.OnItemSelectedListener, View.OnKeyListener {

	private static final long serialVersionUID = 1L;
	
	private Button okBtn = null;

	private RadioButton cb = null;
	
	private RadioButton cb2 = null;
	
	private RadioButton cb3 = null;
	
	private Customer cust = null;
	
	/**
	 * Only read and written through isLoading and setLoading; nothing else in this class uses it.
	 */
	private boolean loading = false;
	
	private SalesModule parent = null;
	
	public ActivityChoiceDialog(final SalesModule parent, final Customer cust) {
		super(parent);
		this.parent = parent;
		this.cust = cust;
		if (parent.isTablet) {
			setTitle(Html.fromHtml("<big><big><big>"+parent.getStringR(R.string.selmoves)+"</big></big></big>"));
		}
		else {
			setTitle(parent.getStringR(R.string.selmoves));
		}
		
		LinearLayout panel = new LinearLayout(parent);
		panel.setOrientation(LinearLayout.VERTICAL);
		
		setCancelable(false);

		setContentView(panel);			
		this.parent = parent;
		
		okBtn = new Button(parent);
		okBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22.0F);
		okBtn.setWidth(parent.scale(150));
		okBtn.setText(parent.getStringR(R.string.ok));
		
		LinearLayout btnPanel = new LinearLayout(parent);
		btnPanel.setOrientation(LinearLayout.HORIZONTAL);
		btnPanel.setGravity(Gravity.CENTER);
		btnPanel.addView(okBtn);
		
		SalesModule conc = parent;
		
		TableLayout sPanel = new TableLayout(parent);
		// The three buttons share one RadioGroup, so at most one of them can be checked at a time.
		RadioGroup cbg = new RadioGroup(parent);
		cb = new RadioButton(parent);
		cb.setText(parent.getStringR(R.string.visit));
		
		cb2 = new RadioButton(parent);
		cb2.setText(parent.getStringR(R.string.callday));
		
		cb3 = new RadioButton(parent);
		if (parent.isTablet) {
			cb.setTextSize(conc.btnFS(18));
			cb2.setTextSize(conc.btnFS(18));
			cb3.setTextSize(conc.btnFS(18));
		}
		cb3.setText(parent.getStringR(R.string.lookdata));
		
		cbg.addView(cb);
		cbg.addView(cb2);
		cbg.addView(cb3);
		cbg.setPadding(20, 10, 20, 10);
		
		// Unless the property visittype.unchecked is "true", one option is preselected; with it,
		// no option starts checked and the user must pick one before OK closes the dialog.
		if (!"true".equals(parent.mjProps.getProperty("visittype.unchecked"))) {
			// && binds before ||, so call center mode alone selects the call option; outside it,
			// the customer needs a non-blank call day and isWillBeCalledToday true.
			if (cust.getCallDay() != null && cust.getCallDay().trim().length() > 0 && cust.isWillBeCalledToday() || parent.isCallCenterMode()) {
				cb2.setChecked(true);
			}
			else {
				cb.setChecked(true);
			}
		}
		
		sPanel.addView(cbg);
		panel.addView(sPanel);
		panel.addView(btnPanel);
		
		okBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean noselection = true;
				if (cb.isChecked()) {
					cust.setVisitType("visit");
					noselection = false;
				}
				if (cb2.isChecked()) {
					cust.setVisitType("call");
					noselection = false;
				}
				if (cb3.isChecked()) {
					noselection = false;					
				}
				if (noselection) {
					parent.setStatus(R.string.mustselsection);
				}
				else {
					// Closing with cancel() rather than dismiss() means any cancel listener set on
					// the dialog also runs after a choice.
					ActivityChoiceDialog.this.cancel();
				}
			}
		});
	}
	
	public Button getOkBtn() {
		return okBtn;
	}

	public void setOkBtn(Button okBtn) {
		this.okBtn = okBtn;
	}

	public SalesModule getParent() {
		return parent;
	}

	public void setParent(SalesModule parent) {
		this.parent = parent;
	}
	
	public boolean isLoading() {
		return loading;
	}

	public void setLoading(boolean loading) {
		this.loading = loading;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}
	
	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// Returning false leaves every key event to the default handling.
		return false;
	}

}
