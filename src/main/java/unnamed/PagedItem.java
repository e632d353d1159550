package unnamed;

import multime.MultiME;

/**
 * An item of paged mode: left and right jump to its neighbours. The current one is reset or its
 * container refreshed on MainCanvas's next paint when asked.
 */
final class PagedItem extends Widget {
	static Widget current;
	/**
	 * Both flags are cleared by staticClinitSuperClone.
	 */
	static boolean resetPending;
	static boolean refreshPending;
	Widget leftItem;
	Widget rightItem;

	static {
		MultiME.classLoaded("DisplayManagerStub");
	}

	public static void staticClinitSuperClone() {
		MultiME.classLoaded("DisplayManagerStub");
		current = null;
		resetPending = refreshPending = false;
	}

	public static void staticSuperCleaningRoutine() {
		// Drops only current; the pending flags keep their values.
		current = null;
	}
}
