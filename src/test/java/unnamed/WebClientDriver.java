package unnamed;

import static org.junit.Assert.fail;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextBox;

/** Starts WebClient as the phone does and drives it through its own handlers, as a user would. */
public class WebClientDriver
{
	public interface Check { boolean ok() throws Exception; }

	/** Starts the browser with its own phone files (returned) and the given start page (a setting, not code). */
	public static File start(String startPage) throws Exception
	{
		File home = Files.createTempDirectory("webclient").toFile();
		new File(home, ".microemulator/filesystem/c").mkdirs();
		new File(home, ".microemulator/filesystem/e").mkdirs();
		System.setProperty("user.home", home.getPath());
		System.setProperty("webclient.startPage", startPage);
		org.microemu.app.Headless.main(new String[] {"--usesystemclassloader", "--impl",
			"org.microemu.cldc.file.FileSystem", "unnamed.WebClient"});
		return home;
	}

	public static Displayable current()
	{
		return Display.getDisplay(WebClient.instance).getCurrent();
	}

	public static void waitFor(String what, Check check) throws Exception
	{
		long end = System.currentTimeMillis() + 30000;
		while (!check.ok())
		{
			if (System.currentTimeMillis() > end)
				fail("timed out waiting for " + what);
			Thread.sleep(20);
		}
	}

	/** Waits until the home screen is current and shows the page whose URL ends with urlEnd. */
	public static DocumentRenderer page(final String urlEnd) throws Exception
	{
		final HomeScreen screen = WebClient.homeScreen;
		waitFor("page " + urlEnd, new Check() { public boolean ok() {
			synchronized (screen) // setDocument lays the page out under this lock
			{
				return current() == screen && screen.page != null && screen.page.url.endsWith(urlEnd);
			}
		} });
		return screen.page.document;
	}

	/** The display list item (Object[] {int[] attributes, text, ref, extra}) whose text contains text. */
	public static Object[] item(DocumentRenderer doc, String text)
	{
		for (int i = 0; i < doc.items.size(); i++)
		{
			Object[] item = (Object[]) doc.items.elementAt(i);
			if (item[1] != null && ((String) item[1]).contains(text))
				return item;
		}
		fail("no item " + text);
		return null;
	}

	public static int attribute(Object[] item, int which)
	{
		return ((int[]) item[0])[which];
	}

	/** True if layout placed the item on a line. */
	public static boolean shown(DocumentRenderer doc, Object[] item)
	{
		for (int i = 0; i < doc.boxes.size(); i++)
			if (doc.items.elementAt(((int[]) doc.boxes.elementAt(i))[0]) == item)
				return true;
		return false;
	}

	/** Presses the key of a game action (Canvas.UP, DOWN, FIRE, ...) on the home screen, one after another. */
	public static void keys(int... gameActions)
	{
		BaseCanvas screen = WebClient.homeScreen;
		for (int action : gameActions)
			screen.keyPressed(screen.getKeyCode(action));
	}

	/** Picks the command with this label on the current screen, as the soft keys or the menu do. */
	public static void press(String label) throws Exception
	{
		press(current(), label);
	}

	public static void press(Displayable screen, String label) throws Exception
	{
		Method commands = Displayable.class.getDeclaredMethod("getCommands");
		Method listener = Displayable.class.getDeclaredMethod("getCommandListener");
		commands.setAccessible(true);
		listener.setAccessible(true);
		for (Object c : (Vector<?>) commands.invoke(screen))
			if (((Command) c).getLabel().equals(label))
			{
				((CommandListener) listener.invoke(screen)).commandAction((Command) c, screen);
				return;
			}
		fail("no command " + label + " on " + screen);
	}

	/** Selects entry index of the current List and fires its select command, as the select key does. */
	public static void select(int index) throws Exception
	{
		List list = (List) current();
		Method listener = Displayable.class.getDeclaredMethod("getCommandListener");
		listener.setAccessible(true);
		list.setSelectedIndex(index, true);
		((CommandListener) listener.invoke(list)).commandAction(List.SELECT_COMMAND, list);
	}

	/** Types a URL into "Enter URL" and confirms it. */
	public static void open(String url) throws Exception
	{
		press(WebClient.menuItems[7]);
		waitFor("the URL box", new Check() { public boolean ok() { return current() instanceof TextBox; } });
		((TextBox) current()).setString(url);
		press(WebClient.inputLabels[0]);
	}
}
