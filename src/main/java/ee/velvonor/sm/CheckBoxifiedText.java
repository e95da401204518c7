/*
 * Pairs a text label with a checked flag; instances sort by their text in String order.
 */
package ee.velvonor.sm;

public class CheckBoxifiedText implements Comparable<CheckBoxifiedText> {
	
	private String mText = "";
	private boolean mChecked;

	public CheckBoxifiedText(String text, boolean checked) {
		mText = text;
		mChecked = checked;
	}
	
	public void setChecked(boolean value) {
		mChecked = value;
	}
	
	public boolean getChecked() {
		return mChecked;
	}

	public String getText() {
		return mText;
	}
	
	public void setText(String text) {
		mText = text;
	}

	@Override
	public int compareTo(CheckBoxifiedText other) {
		// Throws IllegalArgumentException when this text is null; a null text on the other item
		// makes String.compareTo throw NullPointerException.
		if(mText != null)
			return mText.compareTo(other.getText()); 
		else 
			throw new IllegalArgumentException();
	}
}
