package unnamed;

import multime.MultiME;

/** One entry of the history, the favourites or the feeds (FeedStore): a page and when it was seen. */
final class LogEntry {
	String title;
	String url;
	/** The icon's resource path. */
	String label;
	/**
	 * This class sets none of its fields, so an entry holds nulls and zeros until its creator
	 * fills it.
	 */
	String extra;
	/** The icon's bytes. */
	byte[] icon;
	long time;
	byte state;

	static {
		MultiME.classLoaded("LogEntry");
	}

	public static void staticClinitSuperClone() {
		MultiME.classLoaded("LogEntry");
	}

	public static void staticSuperCleaningRoutine() {
	}
}
