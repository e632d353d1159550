package unnamed;

import multime.MultiME;

/**
 * One value of a CSS declaration: its kind (the matching token code, or 56 for a hex color) and
 * text. The values of a multi-value declaration are chained through next.
 */
final class CssValue {

	static {
		MultiME.classLoaded("CssValue");
	}

	short kind;
	String text;
	CssValue next;

	/**
	 * The parser is not kept. next stays null until the caller links the following value.
	 */
	CssValue(CssParser parser, short kind, String text) {
		this.kind = kind;
		this.text = text;
	}

	public static void staticClinitSuperClone() {
		MultiME.classLoaded("CssValue");
	}

	public static void staticSuperCleaningRoutine() {
	}
}
