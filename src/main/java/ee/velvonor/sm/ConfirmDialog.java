/*
 * Shows a caller-supplied view above an OK button, in a dialog sized to part of the screen, with a
 * back button that callers can add or remove. Clicking OK, or pressing any key while either button
 * has focus, cancels the dialog.
 */
package ee.velvonor.sm;

import android.app.Dialog;
import android.text.Editable;
import android.text.Html;
import android.text.method.KeyListener;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;

public class ConfirmDialog extends Dialog implements View.OnClickListener, KeyListener {

	private static final long serialVersionUID = 1L;	
	TableRow buttonRow = null;
	private LinearLayout mainPanel = null;

	public Button okBtn;
	public Button cancelBtn;


	ConfirmDialog(SalesModule parent, View message, String title) {
		super(parent);

		if (parent.isTablet)
			setTitle(Html.fromHtml("<big><big><big>"+title+"</big></big></big>"));
		else
			setTitle(title);


		mainPanel = new LinearLayout(parent);
		mainPanel.setOrientation(LinearLayout.VERTICAL);
		// Integer division keeps whole pixels. A 1080 by 1920 display gives 1080/5*4 = 864 wide
		// and 1920/4*3 = 1440 high, and the message view gets the same size.
		mainPanel.setLayoutParams(new LayoutParams(parent.getWindowManager().getDefaultDisplay().getWidth()/5*4, parent.getWindowManager().getDefaultDisplay().getHeight()/4*3));

		message.setLayoutParams(new LayoutParams(parent.getWindowManager().getDefaultDisplay().getWidth()/5*4, parent.getWindowManager().getDefaultDisplay().getHeight()/4*3));

		setContentView(mainPanel);

		TableLayout bPanel = new TableLayout(parent);
		buttonRow = new TableRow(parent);
		bPanel.addView(buttonRow);
		bPanel.setStretchAllColumns(true);
	   	bPanel.setOrientation(TableLayout.HORIZONTAL);
	   	bPanel.setGravity(Gravity.CENTER);

		LinearLayout uusPanel = new LinearLayout(parent);
		uusPanel.addView(bPanel);

		okBtn = new Button(parent);
		okBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
		okBtn.setWidth(parent.scale(100));
		okBtn.setText(parent.getStringR(R.string.ok));
		okBtn.setOnClickListener(this);

		// Created here but only placed in the row by addCancelBtn; onClick reacts only to okBtn.
		cancelBtn = new Button(parent);
		cancelBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
		cancelBtn.setText(parent.getStringR(R.string.back)); 
		cancelBtn.setOnClickListener(this);

		buttonRow.addView(okBtn);
		okBtn.setKeyListener(this);
		cancelBtn.setKeyListener(this);


	    mainPanel.addView(message);
	    mainPanel.addView(uusPanel);

	}
	
	/**
	 * Call at most once before remCancelBtn, since adding a view that already has a parent throws
	 * IllegalStateException.
	 */
	public void addCancelBtn() {
		buttonRow.addView(cancelBtn);
	}	
	public void remCancelBtn() {
		buttonRow.removeView(cancelBtn);
	}
	@Override
	public void onClick(View view) {
		if (view == okBtn) {
			cancel();
		}
	}

	@Override
	public void clearMetaKeyState(View view, Editable content, int states) {
	}

	@Override
	public int getInputType() {
		return 0;
	}

	// any key pressed on a button closes the dialog
	@Override
	public boolean onKeyDown(View view, Editable text, int keyCode, KeyEvent event) {
		// Returning false leaves the key event unconsumed, so default handling still runs.
		cancel();
		return false;
	}

	@Override
	public boolean onKeyOther(View view, Editable text, KeyEvent event) {
		return false;
	}

	@Override
	public boolean onKeyUp(View view, Editable text, int keyCode, KeyEvent event) {
		return false;
	}
}
