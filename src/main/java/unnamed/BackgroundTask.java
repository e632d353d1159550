package unnamed;

import multime.MultiME;

/** Opens the folder chooser's "Create Folder" box (TextEditScreen(int)) off the key thread. */
final class BackgroundTask extends Thread {
	private final int action;

	static {
		MultiME.classLoaded("BackgroundTask");
	}

	BackgroundTask(int action) {
		this.action = action;
	}

	public final void run() {
		// action goes to TextEditScreen unchanged.
		new TextEditScreen(this.action).start();
	}

	public static void staticClinitSuperClone() {
		MultiME.classLoaded("BackgroundTask");
	}

	public static void staticSuperCleaningRoutine() {
	}
}
