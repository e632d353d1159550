package unnamed;

import multime.MultiME;

/** Background thread that triggers a relayout at the display's current size. */
final class RelayoutThread extends Thread {

	private MainCanvas canvas = null;

	RelayoutThread(MainCanvas display) {
		canvas = display;
	}

	/**
	 * Reads the size at run time, not at construction, so it uses the current display dimensions.
	 */
	public final void run() {
		canvas.relayout(canvas.getWidth(), canvas.getHeight(), false);
	}
	static {
		MultiME.classLoaded("bi");
	}
	public static void staticClinitSuperClone() {
		MultiME.classLoaded("bi");
	}
	public static void staticSuperCleaningRoutine() {
	}
}
