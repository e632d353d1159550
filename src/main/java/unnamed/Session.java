package unnamed;

import multime.MultiME;

/** What a version-1 settings record asks of the session after the upgrade. */
final class Session {
	static Session current;
	boolean resetOnUpgrade;
	boolean clearOnUpgrade;
	boolean notifyOnUpgrade;

	static {
		// Registers the class, then creates the shared Session; all three flags start false.
		MultiME.classLoaded("Session");
		current = new Session();
	}

	/**
	 * Repeats the static initializer, so the program starts again with a fresh Session and no
	 * upgrade request.
	 */
	public static void staticClinitSuperClone() {
		MultiME.classLoaded("Session");
		current = new Session();
	}

	public static void staticSuperCleaningRoutine() {
		current = null;
	}
}
