package ee.velvonor.sm;

/**
 * Kalkulaatori nuppude tüübid
 * 
 * 
 * 
 */
public enum KeypadButtonCategory {
	/**
	 * Picks the button background in KeypadAdapter; DUMMY also marks blank, non-clickable cells.
	 */
	MEMORYBUFFER, /* Mälu */
	NUMBER, /* Numbrid */
	OPERATOR, /* Tehted */
	DUMMY, /* Ruum */
	CLEAR, /* Puhastamine */
	RESULT, /* Tulemused */
	OTHER /* Muu */
}
