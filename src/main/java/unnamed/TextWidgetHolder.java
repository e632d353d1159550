package unnamed;

import multime.MultiME;

/**
 * The address box's drop-down of earlier entries: mode 0 opens the selectedIndex-th entry of the
 * list dropDown.kind names (0 history, 1 feeds, 2 favourites).
 */
final class TextWidgetHolder {
	static TextWidgetHolder current;
	TextWidgetHolder dropDown;
	int mode;
	int kind;
	/**
	 * Read only when mode is 0, as an index into the list that dropDown.kind names.
	 */
	int selectedIndex;

	static {
		MultiME.classLoaded("TextWidgetHolder");
	}

	public static void staticClinitSuperClone() {
		MultiME.classLoaded("TextWidgetHolder");
	}

	public static void staticSuperCleaningRoutine() {
		// Clears the static reference so the holder it pointed to can be collected.
		current = null;
	}
}
