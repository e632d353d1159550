/*
 * Keeps browsing history, favorites, RSS feeds, favorite folder names and saved page paths in
 * memory and mirrors them into RMS record stores. The constructor fills each list through
 * loadList, which turns records back into LogEntry objects with deserialize or into plain strings.
 * Mutators such as addHistory, addFavorite, markFeedRead and setFeedState change a list and set
 * its dirty flag. The flush methods then write a dirty list back through saveList and serialize.
 * Saving deletes and recreates a store so its record IDs restart at 1, which loading relies on.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import multime.MultiME;

public final class FeedStore {

	/** Persists history, favorites, and feeds to RMS. */

	Vector history = new Vector();

	/** Favorite sites as LogEntry records. */
	Vector favorites = new Vector();

	/** RSS feed records as LogEntry. */
	Vector feeds = new Vector();

	/**
	 * Each flag makes the matching flush method rewrite its store; the mutators set them and a
	 * load or save clears them.
	 */
	boolean historyDirty = false;
	boolean favoritesDirty = false;
	boolean feedsDirty = false;
	boolean favFoldersDirty = false;

	static javax.microedition.lcdui.Image favIcon = null;
	static javax.microedition.lcdui.Image rssIcon = null;
	/** Shares the favorites image with favIcon. */
	static javax.microedition.lcdui.Image favIconAlt = null;
	/** Top header bar snippet. */
	static javax.microedition.lcdui.Image mastheadImage = null;
	static javax.microedition.lcdui.Image mastheadBorder = null;
	static javax.microedition.lcdui.Image tabIcon = null;
	/**
	 * Written as the first record of the Save Page store and restored from it; the records after
	 * it are savedPages.
	 */
	public static String basePath = "/";
	public static Vector savedPages = new Vector();
	/**
	 * When false, the constructor skips loading and marks every list dirty, so the next flushes
	 * replace the stored lists with the in-memory ones.
	 */
	public static boolean loadOnStart = true;

	Vector favFolders = new Vector();

	public static String pendingTitle = "";
	/**
	 * folderNames and folderValues are parallel arrays filled by addFolderPair; only the first
	 * folderCount slots are in use.
	 */
	public String[] folderNames;
	public String[] folderValues;
	public int folderCount;
	/**
	 * Set by markFeedRead when no feed has the URL; cleared by clearFolderPairs.
	 */
	public boolean pendingFeed;

	FeedStore() {
		if (loadOnStart) {
			// restore all lists from storage
			loadList("History", history, false);
			historyDirty = false;
			loadList("Favorites", favorites, false);
			favoritesDirty = false;
			// Folder pairs are reset before the feeds are read, which also clears pendingFeed.
			clearFolderPairs();
			loadList("Feeds", feeds, false);
			feedsDirty = false;
			loadList("FavFolders", favFolders, false);
			favFoldersDirty = false;
		} else {
			// not loaded yet - mark dirty
			historyDirty = true;
			favoritesDirty = true;
			feedsDirty = true;
			favFoldersDirty = true;
		}
		// Saved pages are read whenever the feature is on, even when loadOnStart skipped the other
		// lists.
		if (THJava.savePageEnabled) {
			loadList("Save Page", savedPages, true);
		}
	}

	/**
	 * Loads a record store into the given Vector.
	 *
	 * @param storeName
	 *            RMS store name
	 * @param target
	 *            destination vector
	 * @param isString
	 *            true to read the Save Page string format instead of LogEntry objects
	 */
	private static void loadList(String storeName, Vector target, boolean isString) {
		RecordStore rs = null;
		try {
			// Opening with create set to true makes a missing store come back empty instead of
			// failing, so a first run loads nothing.
			rs = MultiME.openRecordStore(storeName, true, "bh");
			int recordCount = rs.getNumRecords();
			if (!isString) {
				for (int i = 0; i < recordCount; i++) {
					// RMS record IDs start at 1; reading IDs 1 to count assumes no gaps, which
					// holds because saveList recreates the store each time.
					byte[] raw = rs.getRecord(i + 1);
					// FavFolders records are raw string bytes; every other store holds serialized
					// LogEntry records, and ones that fail to decode are skipped.
					if (storeName.equals("FavFolders")) {
						target.addElement(new String(raw));
					} else {
						LogEntry entry = deserialize(raw);
						if (entry != null && entry.url != null && entry.title != null) {
							target.addElement(entry);
						}
					}
				}
			} else if (THJava.savePageEnabled) {
				// Save Page format: first record is the base path
				int start = 0;
				// An empty store leaves basePath unchanged.
				if (start < recordCount) {
					byte[] path = rs.getRecord(1);
					basePath = new String(path);
					start++;
				}
				for (int i = start; i < recordCount; i++) {
					byte[] bytes = rs.getRecord(i + 1);
					target.addElement(new String(bytes));
				}
			}
		} catch (Exception ignored) {
		}
		// Any failure above stops the load but keeps the elements already added; closing is done
		// separately so a failed close is ignored too.
		try {
			if (rs != null) {
				rs.closeRecordStore();
			}
		} catch (Exception ignored) {
		}
	}

	public final void addHistory(String title, String url, String label, byte[] icon) {
		// History is marked dirty even when the URL is empty and nothing is added.
		historyDirty = true;
		if (url == null || url.length() == 0) {
			return;
		}
		if (title.length() == 0 && url != null) {
			title = url;
		}
		// Long titles are cut to 253 chars plus "...", 256 in all; a 300-char title becomes 256
		// chars.
		if (title.length() > 256) {
			title = title.substring(0, 253) + "...";
		}
		int count = history.size();
		int i = 0;
		LogEntry entry;
		(entry = new LogEntry()).title = title;
		entry.url = url;
		entry.label = label;
		entry.icon = icon;
		entry.time = TextUtils.nowMillis();

		try {
			// A URL already in history is not duplicated: its old entry is removed and the new one
			// goes to the front with the new time, label and icon.
			for (i = 0; i < count; i++) {
				LogEntry existing = (LogEntry) history.elementAt(i);
				// existing.url is not null here because addHistory rejects null or empty URLs and
				// loadList drops entries without one.
				if (existing.url.equals(url)) {
					history.removeElementAt(i);
					history.insertElementAt(entry, 0);
					return;
				}
			}

			if (i >= count) {
				// Estimate memory usage of current entries.
				int memUsed = (title != null ? title.length() : 0) + (url != null ? url.length() : 0) + (label != null ? label.length() : 0) + (icon != null ? icon.length : 0);
				memUsed += totalSize();

				// Trim oldest entries until usage is at most 8192.
				for (; memUsed > 8192 && count > 0; count = history.size()) {
					LogEntry oldest = (LogEntry) history.elementAt(count - 1);
					memUsed -= entrySize(oldest);
					history.removeElementAt(count - 1);
				}

				// The new entry is inserted even if it alone exceeds the limit, since the loop
				// also stops once history is empty.
				history.insertElementAt(entry, 0);
			}

		} catch (Exception ignored) {
		}
	}

	/** Rough memory estimate for a LogEntry. */
	private static int entrySize(LogEntry entry) {
		// Each string counts its char length, a missing field counts 2, and 9 is added per entry;
		// title "News", a 20-char URL, no label and no icon give 4+20+2+2+9=37.
		return (entry.title != null ? entry.title.length() : 2) + (entry.url != null ? entry.url.length() : 2) + (entry.label != null ? entry.label.length() : 2) + (entry.icon != null ? entry.icon.length : 2) + 9;
	}

	/** Total memory usage across all history entries. */
	private int totalSize() {
		int total = 0;
		int count = history.size();

		for (int i = 0; i < count; i++) {
			LogEntry e = (LogEntry) history.elementAt(i);
			total += entrySize(e);
		}

		return total;
	}

	public final void flushHistory() {
		if (historyDirty) {
			saveList("History", history, false);
			historyDirty = false;
		}

	}

	public static void savePage() {
		// Writes the Save Page store every time; saved pages have no dirty flag.
		saveList("Save Page", savedPages, true);
	}

	/**
	 * Saves a Vector to RMS, replacing existing data.
	 *
	 * @param storeName
	 *            record store name
	 * @param source
	 *            vector to persist
	 * @param asString
	 *            true for raw strings, false for LogEntry objects
	 */
	private static synchronized void saveList(String storeName, Vector source, boolean asString) {
		// The old store is deleted first so the saved list replaces it completely and record IDs
		// restart at 1; a failed delete, as for a missing store, is ignored. The method is
		// synchronized on the class, so two saves cannot interleave their delete and writes.
		try {
			MultiME.deleteRecordStore(storeName, "bh");
		} catch (Exception ignored) {
		}

		// An empty LogEntry or folder list leaves no store at all; loadList later recreates it
		// empty.
		if (source.size() == 0 && !asString) {
			return;
		}

		RecordStore rs = null;

		try {
			rs = MultiME.openRecordStore(storeName, true, "bh");
			int count = source.size();

			if (!asString) {
				// Store LogEntry objects as serialized bytes, folder names as text.
				for (int i = 0; i < count; i++) {
					if (storeName.equals("FavFolders")) {
						// Folder names are plain strings.
						String folder = (String) source.elementAt(i);
						byte[] folderBytes = folder.getBytes();
						rs.addRecord(folderBytes, 0, folderBytes.length);
					} else {
						// LogEntry objects with icon data.
						byte[] data = serialize((LogEntry) source.elementAt(i));
						rs.addRecord(data, 0, data.length);
					}
				}
			} else if (THJava.savePageEnabled) {
				// The Save Page store starts with basePath even when savedPages is empty, matching
				// what loadList expects.
				byte[] basePathBytes = basePath.getBytes();
				rs.addRecord(basePathBytes, 0, basePathBytes.length);
				for (int i = 0; i < count; i++) {
					// Elements are written through toString, so each is stored as its string form.
					byte[] path = source.elementAt(i).toString().getBytes();
					rs.addRecord(path, 0, path.length);
				}
			}
		} catch (Exception ignored) {
		}

		// A failure part way keeps the records written so far; the store is still closed.
		try {
			if (rs != null) {
				rs.closeRecordStore();
			}
		} catch (Exception ignored) {
		}
	}

	public final void addFavorite(String title, String url, byte[] icon, boolean encoded) {
		favoritesDirty = true;
		final LogEntry entry;
		(entry = new LogEntry()).title = title;
		entry.url = url;
		entry.icon = icon;
		entry.time = TextUtils.nowMillis();
		// Favorites are appended with no duplicate check and no label.
		favorites.addElement(entry);
	}

	public final void flushFavorites() {
		if (favoritesDirty) {
			saveList("Favorites", favorites, false);
			favoritesDirty = false;
		}

	}

	public final void flushFavFolders() {
		if (favFoldersDirty) {
			saveList("FavFolders", favFolders, false);
			favFoldersDirty = false;
		}

	}

	public final void flushFeeds() {
		if (feedsDirty) {
			saveList("Feeds", feeds, false);
		}

		// Unlike the other flushes, the flag is cleared whether or not a save ran.
		feedsDirty = false;
	}

	/** Marks the history entry of feedUrl read, and the feed of that URL (pendingFeed when none is). */
	public final void markFeedRead(String feedUrl) {
		// Every history entry with the URL is set to state 1, not just the first.
		for (int i = 0; i < history.size(); i++) {
			LogEntry entry = (LogEntry) history.elementAt(i);
			if (feedUrl.equals(entry.url)) {
				entry.state = 1;
				historyDirty = true;
			}
		}
		int count = feeds.size();

		// Only the first matching feed is updated: its time is set to now and its state to 0.
		for (int i = 0; i < count; i++) {
			LogEntry feed = (LogEntry) feeds.elementAt(i);
			if (feedUrl.equals(feed.url)) {
				feed.time = TextUtils.nowMillis();
				feed.state = 0;
				feedsDirty = true;
				return;
			}
		}

		// Reached only when no feed has the URL.
		pendingFeed = true;
	}

	public final void addFolderPair(String folder, String url) {
		// The arrays start at 3 slots and grow by 3 when full; the fourth pair finds folderCount 3
		// equal to length 3 and copies into arrays of 6.
		if (folderNames == null) {
			folderNames = new String[3];
			folderValues = new String[3];
		} else if (folderCount == folderNames.length) {
			String[] tmpN = new String[folderCount + 3];
			String[] tmpV = new String[folderCount + 3];

			for (int i = 0; i < folderCount; i++) {
				tmpN[i] = folderNames[i];
				tmpV[i] = folderValues[i];
			}

			folderNames = tmpN;
			folderValues = tmpV;
		}

		folderNames[folderCount] = folder;
		folderValues[folderCount++] = url;
	}

	public final void clearFolderPairs() {
		folderNames = null;
		folderValues = null;
		folderCount = 0;
		pendingFeed = false;
	}

	public final void setFeedState(String feedUrl, int newState) {
		int count = feeds.size();

		// Only the first matching feed changes and the state is cast to a byte; an unknown URL
		// changes nothing and leaves feedsDirty as it was.
		for (int i = 0; i < count; i++) {
			LogEntry feed = (LogEntry) feeds.elementAt(i);
			if (feedUrl.equals(feed.url)) {
				feed.state = (byte) newState;
				feedsDirty = true;
				return;
			}
		}

	}

	/** Serializes a LogEntry to bytes: title, url, label, extra, icon, time, state, hash. */
	private static byte[] serialize(LogEntry entry) {
		byte[] serialized = null;

		try {
			ByteArrayOutputStream outBytes = new ByteArrayOutputStream(256);
			DataOutputStream output = new DataOutputStream(outBytes);
			// Record layout: four UTF strings with null written as empty, a short icon length (0
			// for none) followed by the icon bytes, the long time, the state byte and an int check
			// value.
			output.writeUTF(entry.title != null ? entry.title : "");
			output.writeUTF(entry.url != null ? entry.url : "");
			output.writeUTF(entry.label != null ? entry.label : "");
			output.writeUTF(entry.extra != null ? entry.extra : "");
			if (entry.icon == null) {
				output.writeShort(0);
			} else {
				output.writeShort(entry.icon.length);
				output.write(entry.icon);
			}

			output.writeLong(entry.time);
			output.writeByte(entry.state);
			// The check value ORs the hash codes of title and url; deserialize recomputes it the
			// same way.
			int checksum = entry.title != null ? entry.title.hashCode() : 0;
			checksum |= entry.url != null ? entry.url.hashCode() : 0;
			output.writeInt(checksum);
			output.flush();
			serialized = outBytes.toByteArray();
			output.close();
		} catch (Exception ignored) {
		}

		return serialized;
	}

	/** Deserializes a LogEntry. Returns null on checksum mismatch or a record cut short. */
	private static LogEntry deserialize(byte[] raw) {
		// Records of 8 bytes or fewer are rejected; a null array passes this test but fails inside
		// the try and also yields null.
		if (raw != null && raw.length <= 8) {
			return null;
		} else {
			LogEntry entry = new LogEntry();

			try {
			DataInputStream input = new DataInputStream(new ByteArrayInputStream(raw));
			entry.title = input.readUTF();
			entry.url = input.readUTF();
			entry.label = input.readUTF();
			// With SettingsStore.legacyFormat set, records carry neither the extra string nor the
			// check value, and extra becomes empty.
			if (!SettingsStore.legacyFormat) {
				entry.extra = input.readUTF();
			} else {
				entry.extra = "";
			}

			short iconLen;
			// A zero or negative length means no icon and leaves entry.icon null.
			if ((iconLen = input.readShort()) > 0) {
				entry.icon = new byte[iconLen];
				input.read(entry.icon);
			}

			entry.time = input.readLong();
			entry.state = input.readByte();
			if (!SettingsStore.legacyFormat) {
				int checksum = entry.title != null ? entry.title.hashCode() : 0;
				checksum |= entry.url != null ? entry.url.hashCode() : 0;
				// A stored check value that differs from the recomputed one discards the record.
				if (input.readInt() != checksum) {
					input.close();
					return null;
				}
			}

			input.close();
			} catch (Exception damaged) {
				// Any read error, such as a record ending early, returns null rather than a
				// partial entry.
				return null;
			}

			return entry;
		}
	}
	static {
		// Loads the shared icons once per class load; favIconAlt refers to the same image object
		// as favIcon.
		MultiME.classLoaded("bh");
		rssIcon = ImageWidget.loadImage("/rss.png");
		favIcon = ImageWidget.loadImage("/fav.png");
		favIconAlt = favIcon;
		mastheadImage = ImageWidget.loadImage("/masthead.png");
		mastheadBorder = ImageWidget.loadImage("/mhboarder.png");
		tabIcon = ImageWidget.loadImage("/tf.png");
	}
	/**
	 * Restores every static field to its initial value and reloads the images, repeating the field
	 * initializers and the static block.
	 */
	public static void staticClinitSuperClone() {
		MultiME.classLoaded("bh");
		basePath = "/";
		savedPages = new Vector();
		loadOnStart = true;
		favIcon = null;
		rssIcon = null;
		favIconAlt = null;
		mastheadImage = null;
		mastheadBorder = null;
		tabIcon = null;
		pendingTitle = "";
		rssIcon = ImageWidget.loadImage("/rss.png");
		favIcon = ImageWidget.loadImage("/fav.png");
		favIconAlt = favIcon;
		mastheadImage = ImageWidget.loadImage("/masthead.png");
		mastheadBorder = ImageWidget.loadImage("/mhboarder.png");
		tabIcon = ImageWidget.loadImage("/tf.png");
	}
	/**
	 * Clears the statics; with loadOnStart false, a FeedStore built afterwards skips loading the
	 * four lists and marks them all dirty.
	 */
	public static void staticSuperCleaningRoutine() {
		basePath = null;
		savedPages = null;
		loadOnStart = false;
		favIcon = null;
		rssIcon = null;
		favIconAlt = null;
		mastheadImage = null;
		mastheadBorder = null;
		tabIcon = null;
		pendingTitle = null;
	}
}
