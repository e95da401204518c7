/*
 * The dialog is titled with the given text, or the question string when that is null, and stacks
 * the question label, second label, spinner and button row vertically. The spinner is added as a
 * child directly, so it must not already have a parent view. setYesDisabled(true) disables OK.
 */
package ee.velvonor.sm;

import android.app.Dialog;
import android.util.TypedValue;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

/**
 * Dialog that shows the question texts and the caller's spinner above an OK button. Callers attach
 * the OK action through getYesBtn.
 */
public class AskChoiceBox extends Dialog {

    private static final long serialVersionUID = 1L;
	private SalesModule conc=null;
	LinearLayout main;
	TextView questionLabel;
	private TextView secondLabel;
	LinearLayout btnPanel;
	Button yesBtn;
	private Spinner ch=null;
	
	public AskChoiceBox(SalesModule frame,String s,Spinner ch) {

		super(frame);
		
		this.conc = frame;
		this.ch=ch;
		main = new LinearLayout(frame);
		main.setOrientation(LinearLayout.VERTICAL);
		questionLabel = new TextView(frame);
		secondLabel = new TextView(frame);

		btnPanel = new LinearLayout(frame);
		yesBtn = new Button(frame);
		yesBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
		yesBtn.setText(frame.getStringR(R.string.ok));
		if (s!=null) setTitle(s);
		else
			setTitle(frame.getStringR(R.string.question));
		
		setContentView(main);
		main.addView(questionLabel);
		main.addView(secondLabel);
		// addView throws if ch already belongs to another layout.
		main.addView(ch);
		main.addView(btnPanel);
		btnPanel.addView(yesBtn);
			
	}

	public void setText(String text) {
		questionLabel.setText(text);
	}

	
	public void setLabel(String text) {
		setTitle(text);
	}

	public void setYesDisabled(boolean yes) {
		yesBtn.setEnabled(!yes);
	}

	public void setSecondText(String text) {
		secondLabel.setText(text);
	}

	public SalesModule getConc() {
		return conc;
	}

	public Button getYesBtn() {
		return yesBtn;
	}

	/**
	 * Replaces only the field; the button already placed in btnPanel stays on screen.
	 */
	public void setYesBtn(Button yesBtn) {
		this.yesBtn = yesBtn;
	}

	public Spinner getCh() {
		return ch;
	}

	/**
	 * Replaces only the field; the spinner already added to main stays in the layout.
	 */
	public void setCh(Spinner ch) {
		this.ch = ch;
	}
}
