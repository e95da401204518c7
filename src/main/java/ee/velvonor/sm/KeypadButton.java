/*
 * Defines the calculator keys. Each key pairs its label text with a category, and KeypadAdapter
 * uses the category to style the key.
 */
package ee.velvonor.sm;

/**
 * Kalkulaatori nupud: tekst nupul ja tüüp (KeypadAdapter valib tüübi järgi tausta).
 */
public enum KeypadButton {
	BACKSPACE("\u2190", KeypadButtonCategory.CLEAR),
	CE("CE", KeypadButtonCategory.CLEAR),
	C("C", KeypadButtonCategory.CLEAR),
	ZERO("0", KeypadButtonCategory.NUMBER),
	ONE("1", KeypadButtonCategory.NUMBER),
	TWO("2", KeypadButtonCategory.NUMBER),
	THREE("3", KeypadButtonCategory.NUMBER),
	FOUR("4", KeypadButtonCategory.NUMBER),
	FIVE("5", KeypadButtonCategory.NUMBER),
	SIX("6", KeypadButtonCategory.NUMBER),
	SEVEN("7", KeypadButtonCategory.NUMBER),
	EIGHT("8", KeypadButtonCategory.NUMBER),
	NINE("9", KeypadButtonCategory.NUMBER),
	PLUS("+", KeypadButtonCategory.OPERATOR),
	MINUS("-", KeypadButtonCategory.OPERATOR),
	MULTIPLY("*", KeypadButtonCategory.OPERATOR),
	DIV("/", KeypadButtonCategory.OPERATOR),
	RECIPROC("1/x", KeypadButtonCategory.OTHER),
	DECIMAL_SEP(".", KeypadButtonCategory.OTHER),
	SIGN("\u00b1", KeypadButtonCategory.OTHER),
	SQRT("\u221a", KeypadButtonCategory.OTHER),
	PERCENT("%", KeypadButtonCategory.OTHER),
	CALCULATE("=", KeypadButtonCategory.RESULT),
	/**
	 * Has an empty label and a category of its own, so a grid position can hold a key that shows
	 * no text.
	 */
	DUMMY("", KeypadButtonCategory.DUMMY);

	/**
	 * The fields are package-visible and final. The category has no getter and is read straight
	 * from the field.
	 */
	final String mText;
	final KeypadButtonCategory mCategory;

	KeypadButton(String text, KeypadButtonCategory category) {
		mText = text;
		mCategory = category;
	}

	public String getText() {
		return mText;
	}
}
