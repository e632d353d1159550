package unnamed;

import multime.MultiME;

/**
 * One selector of a CSS rule. A simple selector keeps its kind (element, id, class, attribute,
 * pseudo) and text; a combinator selector keeps only its combinator code as its kind, so the
 * parser registers no rule for it.
 */
final class Selector {

	static {
		MultiME.classLoaded("Selector");
	}

	short kind;
	String text;

	/**
	 * parser is not stored.
	 */
	Selector(CssParser parser, String text, short kind) {
		this.text = text;
		this.kind = kind;
	}

	/**
	 * left and right are not kept, and text stays null.
	 */
	Selector(CssParser parser, Selector left, Selector right, short combinator) {
		this.kind = combinator;
	}

	public static void staticClinitSuperClone() {
		MultiME.classLoaded("Selector");
	}

	public static void staticSuperCleaningRoutine() {
	}
}
