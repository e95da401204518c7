/*
 * Checks the English, Estonian and Lithuanian number-to-words converters. A null second argument
 * gives the words alone, and in the English case a non-null one is appended after them, as in five
 * EUR. Each language is walked through zero, teens, tens, hundreds, thousands and millions. The
 * checks include the forms the large units take after a number: Estonian miljon becomes miljonit
 * after three, and the Lithuanian thousand changes form with the number in front of it.
 */
package ee.velvonor.sm;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Invoice sums in words: units, teens, tens, hundreds, thousands and the cents range (0-99). */
public class NumbersToWordsTest {

	@Test
	public void english() {
		// In English, hundreds and thousands are joined without 'and', and a ten joins its unit
		// with a hyphen, e.g. 2345 gives two thousand three hundred forty-five. 1000010 shows that
		// an empty thousands group is left out.
		assertEquals("zero", NumbersToWords.convert(0, null));
		assertEquals("seven", NumbersToWords.convert(7, null));
		assertEquals("thirteen", NumbersToWords.convert(13, null));
		assertEquals("ninety-nine", NumbersToWords.convert(99, null));
		assertEquals("one hundred five", NumbersToWords.convert(105, null));
		assertEquals("two thousand three hundred forty-five", NumbersToWords.convert(2345, null));
		assertEquals("one million ten", NumbersToWords.convert(1000010, null));
		assertEquals("five EUR", NumbersToWords.convert(5, "EUR"));
	}

	@Test
	public void estonian() {
		// Estonian leaves out 'üks' before sada and tuhat (100 is sada, 1001 is tuhat üks) but
		// keeps it before miljon.
		assertEquals("null", NumberToWordsEST.convert(0, null));
		assertEquals("kümme", NumberToWordsEST.convert(10, null));
		assertEquals("üksteist", NumberToWordsEST.convert(11, null));
		assertEquals("kakskümmend üks", NumberToWordsEST.convert(21, null));
		assertEquals("sada", NumberToWordsEST.convert(100, null));
		assertEquals("kakssada viisteist", NumberToWordsEST.convert(215, null));
		assertEquals("tuhat üks", NumberToWordsEST.convert(1001, null));
		assertEquals("kaks tuhat kolmsada nelikümmend viis", NumberToWordsEST.convert(2345, null));
		assertEquals("üks miljon", NumberToWordsEST.convert(1000000, null));
		assertEquals("kolm miljonit", NumberToWordsEST.convert(3000000, null));
	}

	@Test
	public void lithuanian() {
		// In Lithuanian, 100 is šimtas without a leading one, while 300 takes the plural šimtai.
		assertEquals("nulis", NumbersToWordsLIT.convert(0, null));
		assertEquals("vienuolika", NumbersToWordsLIT.convert(11, null));
		assertEquals("dvidešimt vienas", NumbersToWordsLIT.convert(21, null));
		assertEquals("šimtas", NumbersToWordsLIT.convert(100, null));
		assertEquals("trys šimtai keturiasdešimt", NumbersToWordsLIT.convert(340, null));
		// the thousand's form follows the number: 1/21 -> tūkstantis, 2-9 -> tūkstančiai, 10-20/x0 -> tūkstančių
		assertEquals("tūkstantis", NumbersToWordsLIT.convert(1000, null));
		assertEquals("dvidešimt vienas tūkstantis", NumbersToWordsLIT.convert(21000, null));
		assertEquals("du tūkstančiai penki", NumbersToWordsLIT.convert(2005, null));
		assertEquals("dvylika tūkstančių", NumbersToWordsLIT.convert(12000, null));
		assertEquals("trisdešimt tūkstančių", NumbersToWordsLIT.convert(30000, null));
		assertEquals("du milijonai", NumbersToWordsLIT.convert(2000000, null));
	}
}
