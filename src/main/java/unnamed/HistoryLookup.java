package unnamed;

import java.util.Vector;

import multime.MultiME;

/** Finds an entry of a FeedStore list by its place. */
final class HistoryLookup {
	static {
		MultiME.classLoaded("HistoryLookup");
	}

	/**
	 * A negative or too large index gives null instead of throwing.
	 */
	static LogEntry find(int index, Vector list) {
		return index >= 0 && index < list.size() ? (LogEntry) list.elementAt(index) : null;
	}

	public static void staticClinitSuperClone() {
		MultiME.classLoaded("HistoryLookup");
	}

	public static void staticSuperCleaningRoutine() {
	}
}
