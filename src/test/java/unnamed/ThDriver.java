package unnamed;

import static unnamed.WebClientDriver.waitFor;

import java.io.File;
import java.nio.file.Files;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import unnamed.WebClientDriver.Check;

/** Starts THJava as the phone does, its doorkeeper host a setting, and drives it as a user would. */
public class ThDriver
{
	/** The phone: JSR-75 files, record stores kept in files under user.home (so a restart finds them). */
	static final String[] ARGS = {"--usesystemclassloader", "--rms", "file", "--impl", "org.microemu.cldc.file.FileSystem",
		"unnamed.THJava", "--propertiesjad", "src/main/resources/THJava.jad"};

	/** Starts the browser with its own phone files; the doorkeeper host is the setting thjava.server. */
	public static void start(String host) throws Exception
	{
		// A fresh home for each start, so no files or record stores remain from another test.
		File home = Files.createTempDirectory("thjava").toFile();
		// The c folder must exist for the JSR-75 file system to list c/.
		new File(home, ".microemulator/filesystem/c").mkdirs();
		// Set before Headless.main, because the emulator's files and record stores live under
		// user.home.
		System.setProperty("user.home", home.getPath());
		System.setProperty("thjava.server", host);
		org.microemu.app.Headless.main(ARGS);
		// The canvas being current means the MIDlet has started.
		waitFor("the canvas", new Check() { public boolean ok() { return current() == canvas(); } });
	}

	public static Displayable current()
	{
		return Display.getDisplay(THJava.midlet).getCurrent();
	}

	public static MainCanvas canvas()
	{
		return THJava.midlet.getCanvas();
	}

	/** The n-th widget of the given class on the current page, in drawing order. */
	public static Widget widget(Class<?> type, int n)
	{
		// Searches only the root's own items, counting each match from 0.
		java.util.Vector items = AppState.currentPage.root.items;
		for (int i = 0; i < items.size(); i++)
			if (type.isInstance(items.elementAt(i)) && n-- == 0)
				return (Widget) items.elementAt(i);
		throw new AssertionError("no " + type.getSimpleName());
	}

	/** Presses and releases each key in turn, as a finger does. */
	public static void key(int... codes)
	{
		for (int code : codes)
		{
			canvas().__keyPressed(code);
			canvas().__keyReleased(code);
		}
	}

	/** Taps the screen at (dx, dy) inside the widget, as a finger does: press, then release. */
	public static void tap(Widget w, int dx, int dy)
	{
		drag(w, dx, dy, 0);
	}

	/** Drags a finger from (dx, dy) inside the widget 5 px up per move, and lifts it. */
	public static void drag(Widget w, int dx, int dy, int moves)
	{
		// Screen point: the widget's page position minus the owner's and the canvas's scroll, plus
		// the offset.
		int x = w.left - w.owner.getScrollX() - canvas().scrollX + dx;
		int y = w.top - w.owner.getScrollY() - canvas().scrollY + dy;
		canvas().pointerPressed(x, y);
		for (int i = 1; i <= moves; i++)
			canvas().pointerDragged(x, y - 5 * i);
		canvas().pointerReleased(x, y - 5 * moves);
	}

	/** Waits for an alert whose text starts with text; returns its whole text. */
	public static String alert(final String text) throws Exception
	{
		waitFor("alert " + text, new Check() { public boolean ok() throws Exception {
			return AlertHelper.current != null && text(AlertHelper.current).startsWith(text); } });
		return text(AlertHelper.current);
	}

	static String text(AlertHelper alert) throws Exception
	{
		// Read by reflection; setAccessible lets the field be read whatever its access.
		java.lang.reflect.Field f = AlertHelper.class.getDeclaredField("text");
		f.setAccessible(true);
		return (String) f.get(alert);
	}

	/** Waits until the page whose URL ends with urlEnd is shown and drawn. */
	public static BrowserPage page(final String urlEnd) throws Exception
	{
		waitFor("page " + urlEnd, new Check() { public boolean ok() {
			BrowserPage p = AppState.currentPage;
			// A matching URL is not enough: the splash has to be gone and no request busy or
			// active, or the page may still be loading.
			return p != null && p.url.endsWith(urlEnd) && canvas().splashImage == null && !ServerSyncThread.busy
				&& ServerSyncThread.activeRequest == null; } });
		return AppState.currentPage;
	}

	/**
	 * Starts THJava again as a phone does, with no static left from the last run: a new program (its classes
	 * and the emulator's loaded anew) on the same phone files and record stores; then runs the static method
	 * then of the test class in it. Close the running program first for a clean exit.
	 */
	public static void restart(Class<?> test, String then) throws Throwable
	{
		// Under Surefire the test class path is in surefire.test.class.path; otherwise
		// java.class.path is used.
		String[] path = System.getProperty("surefire.test.class.path", System.getProperty("java.class.path"))
			.split(File.pathSeparator);
		java.net.URL[] urls = new java.net.URL[path.length];
		for (int i = 0; i < path.length; i++)
			urls[i] = new File(path[i]).toURI().toURL();
		// The parent skips the system loader, so the app and emulator classes load again with
		// fresh statics.
		ClassLoader fresh = new java.net.URLClassLoader(urls, ClassLoader.getSystemClassLoader().getParent());
		try
		{
			// The cast passes ARGS as the single String[] argument instead of spreading it as
			// varargs.
			fresh.loadClass("org.microemu.app.Headless").getMethod("main", String[].class).invoke(null, (Object) ARGS);
			// Calls the fresh loader's own ThDriver. It waits only, because start would give the
			// new run a new home and lose the files.
			fresh.loadClass(ThDriver.class.getName()).getMethod("waitForCanvas").invoke(null);
			fresh.loadClass(test.getName()).getMethod(then).invoke(null);
		}
		catch (java.lang.reflect.InvocationTargetException e)
		{
			// Unwraps the reflective call, so the test's own assertion error is what gets
			// reported.
			throw e.getCause();
		}
	}

	public static void waitForCanvas() throws Exception
	{
		waitFor("the canvas", new Check() { public boolean ok() { return current() == canvas(); } });
	}

	/** A web site of pages given as path, title, body, ... */
	public static WebTestServer site(String... pages) throws Exception
	{
		WebTestServer site = new WebTestServer();
		// The arguments come in threes; a count that is not a multiple of 3 overruns the array.
		for (int i = 0; i < pages.length; i += 3)
			site.put(pages[i], "<html><head><title>" + pages[i + 1] + "</title></head><body>" + pages[i + 2] + "</body></html>");
		return site;
	}

	/** Starts the server stand-in on port 80, then THJava (plain-HTTP log-in) on the first page, and waits for it. */
	public static thserver.ThServer startAt(WebTestServer site, String path) throws Exception
	{
		thserver.ThServer server = thserver.ThServer.start(80);
		SettingsStore.lastUrl = site.url(path);
		System.setProperty("thjava.detailLevel", "0");
		start("127.0.0.1");
		page(path);
		return server;
	}

	/** Picks the command with this label on the screen shown, as its soft keys do. */
	public static void press(String label) throws Exception
	{
		WebClientDriver.press(current(), label);
	}

	/** Presses the soft key labelled label once the bar shows it (an alert puts its labels there when drawn). */
	public static void softKey(final String label) throws Exception
	{
		waitFor("the soft key " + label, new Check() { public boolean ok() {
			return ScreenManager.commandBar.leftLabel.equals(label) || ScreenManager.commandBar.rightLabel.equals(label); } });
		// Presses the key under whichever side shows label, without releasing it.
		canvas().__keyPressed(ScreenManager.commandBar.leftLabel.equals(label) ? CommandBar.LEFT_KEY : CommandBar.RIGHT_KEY);
	}
}
