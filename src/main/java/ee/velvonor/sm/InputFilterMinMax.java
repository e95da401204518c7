package ee.velvonor.sm;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Keeps a whole number field between min and max: an edit giving a number outside the range, or
 * no number, is refused. Emptying the field is allowed.
 */
public class InputFilterMinMax implements InputFilter {

	private int min, max;

	public InputFilterMinMax(String min, String max) {
		this.min = Integer.parseInt(min);
		this.max = Integer.parseInt(max);
	}

	public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
		String result = dest.subSequence(0, dstart).toString() + source.subSequence(start, end) + dest.subSequence(dend, dest.length());
		if (result.length() == 0) return null;
		try {
			int input = Integer.parseInt(result);
			if (input >= min && input <= max) return null;
		} catch (NumberFormatException nfe) {
		}
		return "";
	}
}
