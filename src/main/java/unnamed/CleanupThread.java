/*
 * A thread whose run passes StringUtil's cache and index to StringUtil.release, then nulls both
 * shared fields; the constructor ignores its owner argument.
 */
package unnamed;

import multime.MultiME;

/** Background thread that releases the StringUtil cache. */
final class CleanupThread extends Thread {

	CleanupThread(PlatformInfo owner) {
	}

	public final void run() {
		StringUtil.release(StringUtil.cache, StringUtil.index);
		StringUtil.cache = null;
		StringUtil.index = null;
	}
	static {
		MultiME.classLoaded("bn");
	}
	public static void staticClinitSuperClone() {
		MultiME.classLoaded("bn");
	}
	public static void staticSuperCleaningRoutine() {
	}
}
