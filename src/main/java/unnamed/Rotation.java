package unnamed;

import multime.MultiME;

/** Rotated mode: MainCanvas then draws into its tempImage and shows it turned by 90 degrees. */
final class Rotation {
	/**
	 * Off by default; staticClinitSuperClone turns it off again.
	 */
	static boolean enabled;

	static {
		MultiME.classLoaded("FloatingWindowThread");
	}

	public static void staticClinitSuperClone() {
		MultiME.classLoaded("FloatingWindowThread");
		enabled = false;
	}

	public static void staticSuperCleaningRoutine() {
	}
}
