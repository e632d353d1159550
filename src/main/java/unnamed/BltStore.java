package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

import multime.MultiME;

/**
 * Saved pages and the phone's files. A saved page (.blt) is a server answer as it came; it is
 * opened through the same reader as a live one. The choosers show the folder basePath(), where
 * pages are saved too: below a folder come "..", then (folders only) "Save Here" and "Create
 * Folder", then its entries. An instance runs one operation on its own thread: 1 open the chosen
 * folder, 2 open the saved page at the target path, 3 create the folder text in the folder shown,
 * 4 delete the saved page at the target path, 5 send the chosen file for the file field waiting
 * for it (<FO,path>).
 */
final class BltStore extends Thread {
	/** The next answer is saved as a .blt file under basePath() instead of being shown (ServerSyncThread). */
	static boolean enabled;
	/** The folder chooser sets the folder pages are saved in ("Set Folder") instead of saving the page. */
	static boolean choosingFolder;
	static int selectedIndex;
	/** The page widget (a file field) waiting for a chosen file. */
	static Object target;
	/** The target path, the names listed, their mode (0 folders, 1 files too) and the favourite folders. */
	private static String targetPath;
	private static Vector names = new Vector();
	private static byte listMode;
	private static Vector folders;
	private final int operation;
	private final byte mode;
	String text;

	static {
		MultiME.classLoaded("BltStore");
	}

	BltStore(int operation, byte mode) {
		this.operation = operation;
		this.mode = mode;
	}

	/** The folder shown by the choosers, where pages are saved ("/" above the file roots). */
	static String basePath() {
		return FeedStore.basePath;
	}

	/** A saved page's path, or a folder (ending in '/') for the next chooser to show. */
	static void setTarget(String path) {
		targetPath = path;
		// A folder path is also where the next chooser opens.
		if (path.endsWith("/")) {
			FeedStore.basePath = path;
		}
	}

	/** The favourite folders, where a folder set with "Save Here" is kept. */
	static void setTarget(Vector list) {
		folders = list;
	}

	private static FileConnection open(String path) throws IOException {
		return (FileConnection) Connector.open("file://" + path);
	}

	/** Writes the answer to the file at path and keeps it in the saved pages under the current page's title. */
	static void save(byte mode, InputStream in, String path) throws IOException {
		FileConnection file = open(path);
		if (!file.exists()) {
			file.create();
		}
		OutputStream out = file.openOutputStream();
		byte[] buffer = new byte[1024];
		// Copies until end of stream.
		for (int n; (n = in.read(buffer)) > 0;) {
			out.write(buffer, 0, n);
		}
		out.close();
		file.close();
		// Cleared after one save, so only the one answer is saved.
		enabled = false;
		// Saved pages are kept as pairs: the title, then the path. Delete relies on that order.
		FeedStore.savedPages.addElement(AppState.currentPage.title);
		FeedStore.savedPages.addElement(path);
		FeedStore.savePage();
	}

	/** Lists basePath() in a chooser: its sub-folders (mode 0) or its files too (mode 1). */
	static void browse(byte mode) {
		Vector list = new Vector();
		String folder = basePath();
		try {
			// Above the roots there is no "..", and no entry to save or create.
			if (folder.equals("/")) {
				for (Enumeration roots = javax.microedition.io.file.FileSystemRegistry.listRoots(); roots.hasMoreElements();) {
					list.addElement(roots.nextElement());
				}
			} else {
				list.addElement("..");
				if (mode == 0) {
					list.addElement("Save Here");
					list.addElement("Create Folder");
				}
				FileConnection dir = open(folder);
				for (Enumeration e = dir.list(); e.hasMoreElements();) {
					String name = (String) e.nextElement();
					if (mode != 0 || name.endsWith("/")) {
						list.addElement(name);
					}
				}
				dir.close();
			}
		} catch (Exception e) {
		}
		// selectedIndex indexes names, so names must be the list the menu shows.
		names = list;
		listMode = mode;
		String[] items = new String[list.size()];
		list.copyInto(items);
		new FolderMenu(items, folder, 0, mode == 0 ? 20 : 22).showSelect();
	}

	/** Goes into the chosen entry of the list shown (".." goes up) and lists it. */
	static void openFolder() {
		String name = (String) names.elementAt(selectedIndex);
		String folder = basePath();
		if (name.equals("..")) {
			// From "/a/b/" this goes up to "/a/". From a root such as "/r/" it goes to "/", which
			// lists the roots.
			FeedStore.basePath = folder.substring(0, folder.lastIndexOf('/', folder.length() - 2) + 1);
		} else {
			FeedStore.basePath = folder + name;
		}
		browse(listMode);
	}

	/**
	 * Takes the chosen entry: a folder is opened; "Save Here" saves the current page in the folder
	 * shown (the server sends it again), or only keeps that folder when choosing one; a file
	 * becomes the target path.
	 */
	static void finish() {
		String name = (String) names.elementAt(selectedIndex);
		// Cleared first, so only a file chosen now is left as the target.
		targetPath = null;
		// Folders are checked first, so the file chooser can still go into folders.
		if (name.endsWith("/") || name.equals("..")) {
			openFolder();
		} else if (listMode == 1) {
			targetPath = basePath() + name;
		} else if (choosingFolder) {
			if (!folders.contains(basePath())) {
				folders.addElement(basePath());
				AppState.history.favFoldersDirty = true;
			}
			FeedStore.savePage();
		} else {
			// Saving is armed before the request, so the answer it brings is saved instead of
			// shown.
			enabled = true;
			THJava.send(AppState.timestamp() + "<RF>\r\n");
		}
	}

	/** Lists the folder shown again, after a change. */
	static void flush() {
		browse(listMode);
	}

	public final void run() {
		try {
			switch (this.operation) {
			case 1:
				openFolder();
				break;
			case 2:
				FileConnection file = open(targetPath);
				InputStream in = file.openInputStream();
				ServerSync.clientState.readResponse(in, false);
				ServerSync.clientState.applyResponse();
				in.close();
				file.close();
				// Drawn now, as ServerSyncThread draws a live answer when its request ends.
				MainCanvas.needsRedraw = true;
				THJava.midlet.getCanvas().flushBuffer();
				ServerSync.clientState.layoutPending = false;
				THJava.refreshDisplay();
				break;
			case 3:
				open(basePath() + this.text + "/").mkdir();
				flush();
				break;
			case 4:
				FileConnection saved = open(targetPath);
				saved.delete();
				saved.close();
				int at = FeedStore.savedPages.indexOf(targetPath);
				// The path and the title before it are removed together. A path that is not in the
				// list throws here and shows as an error alert.
				FeedStore.savedPages.removeElementAt(at);
				FeedStore.savedPages.removeElementAt(at - 1);
				FeedStore.savePage();
				break;
			case 5:
				// Sends only when the file chooser chose a file for a widget.
				if (target instanceof Widget && this.mode == 1 && targetPath != null) {
					THJava.send(((Widget) target).toMarkup() + "<FO," + targetPath + ">\r\n");
				}
				break;
			}
		} catch (Exception e) {
			AlertHelper.show("Error", e.toString(), 1, 0, 0);
		}
	}

	public static void staticClinitSuperClone() {
		MultiME.classLoaded("BltStore");
		names = new Vector();
	}

	public static void staticSuperCleaningRoutine() {
		target = null;
		names = null;
		folders = null;
	}
}
