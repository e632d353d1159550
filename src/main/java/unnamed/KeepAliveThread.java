package unnamed;

import multime.MultiME;

/** Moves the progress bar on while a foreground answer is awaited, until stopped. */
final class KeepAliveThread extends Thread {
	boolean stopped;

	static {
		MultiME.classLoaded("KeepAliveThread");
	}

	public final void run() {
		// Sets 10, 20 up to 80: eight steps 300 ms apart, about 2.4 s in all. It never reaches 90.
		for (int percent = 10; !this.stopped && percent < 90; percent += 10) {
			THJava.midlet.setProgress(percent);
			THJava.refreshDisplay();
			TextUtils.sleepMillis(300);
		}
	}

	public static void staticClinitSuperClone() {
		MultiME.classLoaded("KeepAliveThread");
	}

	public static void staticSuperCleaningRoutine() {
	}
}
