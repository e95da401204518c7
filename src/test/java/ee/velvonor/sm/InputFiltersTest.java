/*
 * Runs each number-field filter on insertions at the end of existing text, and on one deletion,
 * checking which edits pass and which are replaced by an empty string.
 */
package ee.velvonor.sm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.text.InputFilter;
import android.text.SpannedString;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The number fields' input filters: which typed text they let in. */
@RunWith(RobolectricTestRunner.class)
public class InputFiltersTest {

	/** Appends typed to the field text old through the filter; null means accepted. */
	private static CharSequence type(InputFilter f, String old, String typed) {
		// dstart and dend both equal old's length, so the edit is a pure insertion at the end with
		// the whole typed string as source.
		return f.filter(typed, 0, typed.length(), new SpannedString(old), old.length(), old.length());
	}

	@Test
	public void decimalDigitsLimitsBothSides() {
		// With (5, 2), "12345" plus ".6" passes, while a sixth integer digit or a third decimal is
		// refused; the comma in "12,3" also counts as the separator.
		InputFilter f = new DecimalDigitsInputFilter(5, 2);
		assertNull(type(f, "12345", ".6"));
		assertNull(type(f, "12,3", "4"));
		assertEquals("", type(f, "12345", "6"));
		assertEquals("", type(f, "1.25", "1"));
		assertEquals("", type(f, "1", "a"));
	}

	@Test
	public void minMaxKeepsWholeNumbersInRange() {
		InputFilter month = new InputFilterMinMax("1", "12");
		assertNull(type(month, "1", "2"));
		assertEquals("", type(month, "1", "3"));
		assertEquals("", type(month, "", "0"));
		assertEquals("", type(month, "", "x"));
		// emptying the field is allowed
		assertNull(new InputFilterMinMax("1", "12").filter("", 0, 0, new SpannedString("7"), 0, 1));
	}

	@Test
	public void minMaxDoubleTakesDecimalComma() {
		InputFilter f = new InputFilterMinMaxDouble(0.0, 1000.0);
		assertNull(type(f, "999", ",5"));
		assertEquals("", type(f, "1000", "1"));
		assertEquals("", type(f, "", "-"));
	}
}
