package ee.velvonor.sm;

import android.text.InputFilter;
import android.text.Spanned;

import java.util.regex.Pattern;

/**
 * Lets a number field hold at most digitsBefore digits before the decimal separator (point or
 * comma) and digitsAfter after it. An edit that would break this is refused.
 */
public class DecimalDigitsInputFilter implements InputFilter {

	private Pattern mPattern;

	public DecimalDigitsInputFilter(int digitsBefore, int digitsAfter) {
		mPattern = Pattern.compile("-?[0-9]{0," + digitsBefore + "}([.,][0-9]{0," + digitsAfter + "})?");
	}

	public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
		String result = dest.subSequence(0, dstart).toString() + source.subSequence(start, end) + dest.subSequence(dend, dest.length());
		if (mPattern.matcher(result).matches()) return null;
		return "";
	}
}
