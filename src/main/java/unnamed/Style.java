package unnamed;

import multime.MultiME;

/** The server's style of a text widget (LabelWidget keeps it as its model). */
final class Style {
	static {
		MultiME.classLoaded("Style");
	}

	/**
	 * Only registers the class again; Style keeps no static state to reset.
	 */
	public static void staticClinitSuperClone() {
		MultiME.classLoaded("Style");
	}

	public static void staticSuperCleaningRoutine() {
	}
}
