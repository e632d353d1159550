package unnamed;

import java.util.Vector;

import multime.MultiME;

/** The images of the pages shown, found by key (ImageWidget). */
final class ImageStore {
	final Vector entries = new Vector();

	static {
		MultiME.classLoaded("ImageStore");
	}

	/** Drops the decoded images; their bytes stay, so they are decoded again when drawn. */
	final void freeMemory() {
		// Every entry must be an ImageData, or the cast throws ClassCastException.
		for (int i = 0; i < this.entries.size(); i++) {
			((ImageData) this.entries.elementAt(i)).image = null;
		}
	}

	public static void staticClinitSuperClone() {
		MultiME.classLoaded("ImageStore");
	}

	public static void staticSuperCleaningRoutine() {
	}
}
