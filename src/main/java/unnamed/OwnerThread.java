/*
 * A thread holding the PlatformInfo given at construction; run passes it to the static
 * PlatformInfo.start, so that call runs off the creating thread.
 */
package unnamed;

import multime.MultiME;

/** Background thread that passes its owner to PlatformInfo.start. */
final class OwnerThread extends Thread {

	private final PlatformInfo owner;

	OwnerThread(PlatformInfo owner) {
		this.owner = owner;
	}

	public final void run() {
		PlatformInfo.start(owner);
	}
	static {
		MultiME.classLoaded("bo");
	}
	public static void staticClinitSuperClone() {
		MultiME.classLoaded("bo");
	}
	public static void staticSuperCleaningRoutine() {
	}
}
