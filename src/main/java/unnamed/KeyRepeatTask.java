package unnamed;

import java.util.TimerTask;

import multime.MultiME;

/** Key repeat: once started it hands the held key to MainCanvas.dispatchKey until keyCode is cleared. */
final class KeyRepeatTask extends TimerTask {
	private final MainCanvas canvas;
	private final int interval;
	int keyCode;
	int fireCount;

	static {
		MultiME.classLoaded("Task");
	}

	KeyRepeatTask(MainCanvas canvas, int keyCode) {
		this(canvas, 100, keyCode);
	}

	/** interval: the milliseconds between repeats (longer under a dialog or menu). */
	KeyRepeatTask(MainCanvas canvas, int interval, int keyCode) {
		this.canvas = canvas;
		this.interval = interval;
		this.keyCode = keyCode;
	}

	public final void run() {
		// One timer run loops on its own thread until stopAutoScroll sets keyCode to 0. Cancelling
		// the Timer does not end a run already in progress.
		while (this.keyCode != 0) {
			this.fireCount++;
			this.canvas.checkHold();
			this.canvas.dispatchKey(this.keyCode);
			TextUtils.sleepMillis(this.interval);
		}
	}

	public static void staticClinitSuperClone() {
		MultiME.classLoaded("Task");
	}

	public static void staticSuperCleaningRoutine() {
	}
}
