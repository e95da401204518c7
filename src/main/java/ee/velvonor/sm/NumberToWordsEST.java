package ee.velvonor.sm;

/**
 * Summa sõnadega arvel, eesti keeles: 2345 -> "kaks tuhat kolmsada nelikümmend viis". Tuhat jääb
 * muutumatuks, miljon ja miljard on alates kahest osastavas (kaks miljonit).
 */
public class NumberToWordsEST {
	private static final String[] units = { "", "üks", "kaks", "kolm", "neli", "viis", "kuus", "seitse", "kaheksa", "üheksa" };

	/** Arv sõnadega; unit (nt valuuta), kui antud, tuleb lõppu. */
	public static String convert(long number, String unit) {
		String res = number == 0 ? "null" : "";
		String[][] scales = { { "", "" }, { "tuhat", "tuhat" }, { "miljon", "miljonit" }, { "miljard", "miljardit" },
				{ "triljon", "triljonit" }, { "kvadriljon", "kvadriljonit" }, { "kvintiljon", "kvintiljonit" } };
		for (int i = 0; number > 0; i++, number /= 1000) {
			int n = (int) (number % 1000);
			if (n == 0)
				continue;
			String w = i == 1 && n == 1 ? "tuhat" : (hundreds(n) + " " + scales[i][n == 1 ? 0 : 1]).trim();
			res = w + (res.length() > 0 ? " " + res : "");
		}
		return unit != null ? res + " " + unit : res;
	}

	private static String hundreds(int n) {
		String res = n >= 100 ? (n / 100 == 1 ? "" : units[n / 100]) + "sada" : "";
		n %= 100;
		String rest;
		if (n == 10)
			rest = "kümme";
		else if (n > 10 && n < 20)
			rest = units[n - 10] + "teist";
		else
			rest = (n >= 20 ? units[n / 10] + "kümmend " : "") + units[n % 10];
		return (res + " " + rest).trim();
	}
}
