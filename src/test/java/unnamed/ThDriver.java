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
	/** Starts the browser with its own phone files; the doorkeeper host is the setting thjava.server. */
	public static void start(String host) throws Exception
	{
		File home = Files.createTempDirectory("thjava").toFile();
		new File(home, ".microemulator/filesystem/c").mkdirs();
		System.setProperty("user.home", home.getPath());
		System.setProperty("thjava.server", host);
		org.microemu.app.Headless.main(new String[] {"--usesystemclassloader", "--impl",
			"org.microemu.cldc.file.FileSystem", "unnamed.THJava"});
	}

	public static Displayable current()
	{
		return Display.getDisplay(THJava.midlet).getCurrent();
	}

	public static cv canvas()
	{
		return THJava.midlet.getCanvas();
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
		java.lang.reflect.Field f = AlertHelper.class.getDeclaredField("text");
		f.setAccessible(true);
		return (String) f.get(alert);
	}

	/** Waits until the page whose URL ends with urlEnd is shown and drawn. */
	public static BrowserPage page(final String urlEnd) throws Exception
	{
		waitFor("page " + urlEnd, new Check() { public boolean ok() {
			BrowserPage p = AppState.currentPage;
			return p != null && p.url.endsWith(urlEnd) && canvas().splashImage == null && !ServerSyncThread.busy
				&& ServerSyncThread.activeRequest == null; } });
		return AppState.currentPage;
	}
}
