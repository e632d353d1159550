package unnamed;

import javax.microedition.lcdui.Image;

import multime.MultiME;

/** An image the server sent: its key, size and bytes, and the decoded image once drawn. */
final class ImageData {
	long id;
	int width;
	int height;
	byte[] bytes;
	/**
	 * Null until drawn, and null again after ImageStore.freeMemory. The bytes stay so it can be
	 * decoded again.
	 */
	Image image;

	static {
		MultiME.classLoaded("ImageData");
	}

	public static void staticClinitSuperClone() {
		MultiME.classLoaded("ImageData");
	}

	public static void staticSuperCleaningRoutine() {
	}
}
