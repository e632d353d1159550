package unnamed;

import multime.MultiME;

/** A check box of a page's form; the page keeps them apart (BrowserPage.checkBoxItems). */
final class CheckBoxItem extends Widget {
	static {
		MultiME.classLoaded("CheckBoxItem");
	}

	/**
	 * This only registers the class; there is no static state to reset.
	 */
	public static void staticClinitSuperClone() {
		MultiME.classLoaded("CheckBoxItem");
	}

	public static void staticSuperCleaningRoutine() {
	}
}
