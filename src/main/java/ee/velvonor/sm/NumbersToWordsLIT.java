/*
 * Spells a number in Lithuanian words, three digits at a time from the lowest group upwards,
 * choosing the form of each scale word from the group's value.
 */
package ee.velvonor.sm;

/**
 * Summa sõnadega arvel, leedu keeles: 2345 -> "du tūkstančiai trys šimtai keturiasdešimt penki".
 * Tuhande, miljoni ja miljardi vorm sõltub arvust: 1, 21 -> tūkstantis; 2-9, 22 -> tūkstančiai;
 * 10-20, 30 -> tūkstančių.
 */
public class NumbersToWordsLIT {
	private static final String[] units = { "", "vienas", "du", "trys", "keturi", "penki", "šeši", "septyni", "aštuoni", "devyni",
			"dešimt", "vienuolika", "dvylika", "trylika", "keturiolika", "penkiolika", "šešiolika", "septyniolika", "aštuoniolika",
			"devyniolika" };
	private static final String[] tens = { "", "", "dvidešimt", "trisdešimt", "keturiasdešimt", "penkiasdešimt", "šešiasdešimt",
			"septyniasdešimt", "aštuoniasdešimt", "devyniasdešimt" };
	private static final String[][] scales = { { "", "", "" }, { "tūkstantis", "tūkstančiai", "tūkstančių" },
			{ "milijonas", "milijonai", "milijonų" }, { "milijardas", "milijardai", "milijardų" },
			{ "trilijonas", "trilijonai", "trilijonų" }, { "kvadrilijonas", "kvadrilijonai", "kvadrilijonų" },
			{ "kvintilijonas", "kvintilijonai", "kvintilijonų" } };

	/** Arv sõnadega; unit (nt valuuta), kui antud, tuleb lõppu. */
	public static String convert(long number, String unit) {
		String res = number == 0 ? "nulis" : "";
		for (int i = 0; number > 0; i++, number /= 1000) {
			int n = (int) (number % 1000);
			if (n == 0)
				continue;
			// Form 2 (tūkstančių) for groups ending in 0 or in 11-19, form 0 for those ending in
			// 1, else form 1: 21 gives 0, 12 and 111 give 2, 22 gives 1.
			int form = n % 10 == 0 || (n % 100 > 10 && n % 100 < 20) ? 2 : n % 10 == 1 ? 0 : 1;
			// A group of exactly 1 above the units is the scale word alone, so 1000 is
			// "tūkstantis" without "vienas".
			String w = n == 1 && i > 0 ? scales[i][0] : (hundreds(n) + " " + scales[i][form]).trim();
			res = w + (res.length() > 0 ? " " + res : "");
		}
		return unit != null ? res + " " + unit : res;
	}

	private static String hundreds(int n) {
		// 100-199 take the singular "šimtas" with no number word before it; from 200 up it is the
		// number word and "šimtai".
		String res = n >= 200 ? units[n / 100] + " šimtai" : n >= 100 ? "šimtas" : "";
		n %= 100;
		String rest = n < 20 ? units[n] : tens[n / 10] + (n % 10 > 0 ? " " + units[n % 10] : "");
		return (res + " " + rest).trim();
	}
}
