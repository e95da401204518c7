/*
 * Spells a number in English words, three digits at a time from the lowest group upwards, each
 * group followed by its scale word, with an optional unit at the end.
 */
package ee.velvonor.sm;

/**
 * Summa sõnadega arvel, inglise keeles: 1234 -> "one thousand two hundred thirty-four".
 */
public class NumbersToWords {
	private static final String[] units = { "", "one", "two", "three", "four", "five", "six", "seven", "eight", "nine", "ten",
			"eleven", "twelve", "thirteen", "fourteen", "fifteen", "sixteen", "seventeen", "eighteen", "nineteen" };
	private static final String[] tens = { "", "", "twenty", "thirty", "forty", "fifty", "sixty", "seventy", "eighty", "ninety" };
	private static final String[] scales = { "", "thousand", "million", "billion", "trillion", "quadrillion", "quintillion" };

	/** Arv sõnadega; unit (nt valuuta), kui antud, tuleb lõppu. */
	public static String convert(long number, String unit) {
		String res = number == 0 ? "zero" : "";
		// Example 1234: the group 234 gives "two hundred thirty-four", then the group 1 gives "one
		// thousand", which goes in front.
		for (int i = 0; number > 0; i++, number /= 1000) {
			int n = (int) (number % 1000);
			if (n > 0)
				res = (hundreds(n) + " " + scales[i]).trim() + (res.length() > 0 ? " " + res : "");
		}
		return unit != null ? res + " " + unit : res;
	}

	private static String hundreds(int n) {
		String res = n >= 100 ? units[n / 100] + " hundred" : "";
		n %= 100;
		// Below 20 the units table holds the word itself; from 20 up it is the tens word and a
		// hyphenated unit, e.g. 45 gives forty-five.
		String rest = n < 20 ? units[n] : tens[n / 10] + (n % 10 > 0 ? "-" + units[n % 10] : "");
		return (res + " " + rest).trim();
	}
}
