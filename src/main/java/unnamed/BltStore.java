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
 * opened through the same reader as a live one. An instance runs one operation on its own thread:
 * 1 open the chosen folder, 2 open the saved page at the target path, 3 create the folder text in
 * the folder shown, 4 delete the target, 5 send the chosen file for the file field waiting for it (<FO,path>).
 */
final class BltStore extends Thread {
	/** Answers are saved as .blt files under basePath() instead of being shown. */
	static boolean enabled;
	static boolean choosingFolder;
	static int selectedIndex;
	/** The page widget (a file field) waiting for a chosen file. */
	static Object target;
	/** The folder shown (a path below the file roots, ending in '/'), the target path and the names listed. */
	private static String folder = "/";
	private static String targetPath;
	private static Vector names = new Vector();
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

	/** The folder pages are saved in. */
	static String basePath() {
		return FeedStore.basePath;
	}

	static void setTarget(String path) {
		targetPath = path;
		if (path.endsWith("/")) {
			folder = path;
		}
	}

	/** The names a folder chooser offers. */
	static void setTarget(Vector list) {
		names = list;
	}

	private static FileConnection open(String path) throws IOException {
		return (FileConnection) Connector.open("file://" + path);
	}

	/** Writes the stream to the file at path. */
	static void save(byte mode, InputStream in, String path) throws IOException {
		FileConnection file = open(path);
		if (!file.exists()) {
			file.create();
		}
		OutputStream out = file.openOutputStream();
		byte[] buffer = new byte[1024];
		for (int n; (n = in.read(buffer)) > 0;) {
			out.write(buffer, 0, n);
		}
		out.close();
		file.close();
	}

	/** Lists the folder shown in a chooser: its sub-folders (mode 0) or its files too (mode 1). */
	static void browse(byte mode) {
		Vector list = new Vector();
		try {
			if (folder.equals("/")) {
				for (Enumeration roots = javax.microedition.io.file.FileSystemRegistry.listRoots(); roots.hasMoreElements();) {
					list.addElement(roots.nextElement());
				}
			} else {
				list.addElement("..");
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
		names = list;
		String[] items = new String[list.size()];
		list.copyInto(items);
		new FolderMenu(items, folder, 0, mode == 0 ? 20 : 22).showSelect();
	}

	/** Goes into the chosen entry of the list shown (".." goes up) and lists it. */
	static void openFolder() {
		String name = (String) names.elementAt(selectedIndex);
		if (name.equals("..")) {
			folder = folder.substring(0, folder.lastIndexOf('/', folder.length() - 2) + 1);
		} else {
			folder = folder + name;
		}
		browse((byte) 0);
	}

	/** The folder shown becomes the one pages are saved in. */
	static void finish() {
		FeedStore.basePath = folder;
	}

	/** Lists the folder shown again, after a change. */
	static void flush() {
		browse((byte) 0);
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
				break;
			case 3:
				open(folder + this.text + "/").mkdir();
				flush();
				break;
			case 4:
				open(targetPath).delete();
				break;
			case 5:
				String name = (String) names.elementAt(selectedIndex);
				if (target instanceof Widget && this.mode == 1) {
					THJava.send(((Widget) target).toMarkup() + "<FO," + folder + name + ">\r\n");
				}
				break;
			}
		} catch (Exception e) {
			AlertHelper.show("Error", e.toString(), 1, 0, 0);
		}
	}

	public static void staticClinitSuperClone() {
		MultiME.classLoaded("BltStore");
		folder = "/";
		names = new Vector();
	}

	public static void staticSuperCleaningRoutine() {
		target = null;
		names = null;
	}
}
