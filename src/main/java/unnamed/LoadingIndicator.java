package unnamed;

import multime.MultiME;

/** Where the moving mark of the loading animation is (ProgressTimerTask moves it). */
final class LoadingIndicator {
	static int position;

	static {
		MultiME.classLoaded("LoadingIndicator");
	}

	public static void staticClinitSuperClone() {
		MultiME.classLoaded("LoadingIndicator");
		// Puts the mark back at the start when the statics are set up again.
		position = 0;
	}

	public static void staticSuperCleaningRoutine() {
	}
}
