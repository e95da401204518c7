package ee.velvonor.sm;

import android.content.Context;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A list row of MyAdapterCheck: a check box and a text. Ticking the box sets the row's model
 * (CheckBoxifiedText) checked or unchecked.
 */
public class CheckBoxifiedTextView extends LinearLayout {

	private TextView mText;
	private CheckBox mCheckBox;
	private CheckBoxifiedText mCheckBoxText;
	private boolean setting = false;

	public CheckBoxifiedTextView(Context context, CheckBoxifiedText aCheckBoxifiedText) {
		super(context);
		setOrientation(HORIZONTAL);
		mCheckBoxText = aCheckBoxifiedText;
		mCheckBox = new CheckBox(context);
		mCheckBox.setPadding(0, 0, 20, 0);
		mCheckBox.setChecked(aCheckBoxifiedText.getChecked());
		mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (!setting) mCheckBoxText.setChecked(isChecked);
			}
		});
		addView(mCheckBox, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		mText = new TextView(context);
		mText.setText(aCheckBoxifiedText.getText());
		addView(mText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	}

	public void setText(String words) {
		mText.setText(words);
	}

	/** Binds a (reused) row to the model it now shows: the box shows its state and ticking sets it. */
	public void setCheckBoxState(CheckBoxifiedText aCheckBoxifiedText) {
		mCheckBoxText = aCheckBoxifiedText;
		setting = true;
		mCheckBox.setChecked(aCheckBoxifiedText.getChecked());
		setting = false;
	}
}
