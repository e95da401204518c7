package ee.velvonor.sm;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Keeps a decimal number field between min and max (a comma counts as the decimal point): an edit
 * giving a number outside the range, or no number, is refused. Emptying the field is allowed.
 */
public class InputFilterMinMaxDouble implements InputFilter {

	private double min, max;

	public InputFilterMinMaxDouble(double min, double max) {
		this.min = min;
		this.max = max;
	}

	public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
		String result = dest.subSequence(0, dstart).toString() + source.subSequence(start, end) + dest.subSequence(dend, dest.length());
		if (result.length() == 0) return null;
		try {
			double input = Double.parseDouble(result.replace(',', '.'));
			if (input >= min && input <= max) return null;
		} catch (NumberFormatException nfe) {
		}
		return "";
	}
}
