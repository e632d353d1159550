package unnamed;

import static org.junit.Assert.*;
import static unnamed.ThDriver.*;
import static unnamed.WebClientDriver.waitFor;

import java.io.File;
import java.lang.reflect.Method;

import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;

import org.junit.Test;

import thserver.ThServer;
import unnamed.WebClientDriver.Check;

/**
 * Save Page: a folder is created in the folder chooser and the page saved in it; with the server stopped the
 * saved page opens from Saved Pages; its Menu's Delete removes it; Set Folder keeps the folder among the favourites.
 */
public class ThSavedPageTest
{
	@Test
	public void pageSavedInANewFolderOpensWithoutTheServer() throws Exception
	{
		WebTestServer site = site("/", "Home", "Hello phone<br><a href=\"/next\">Next</a>", "/next", "Next", "Second");
		ThServer server = startAt(site, "/");

		THJava.midlet.runCommand(142);
		key(-5); // c/
		key(-2, -2, -5); // Create Folder
		waitFor("the Create Folder box", new Check() { public boolean ok() { return current() instanceof TextBox; } });
		TextBox box = (TextBox) current();
		box.setString("Pages");
		// getCommandListener is not public on Displayable, so it is reached by reflection to fire
		// the box's create command.
		Method listener = Displayable.class.getDeclaredMethod("getCommandListener");
		listener.setAccessible(true);
		((CommandListener) listener.invoke(box)).commandAction(THJava.createCommand, box);
		// The emulator keeps the phone's c root under user.home, so the new folder shows up here.
		final File folder = new File(System.getProperty("user.home"), ".microemulator/filesystem/c/Pages");
		waitFor("the new folder listed", new Check() { public boolean ok() {
			// Both the directory on disk and the chooser back on screen are needed before keys
			// move in it.
			return folder.isDirectory() && MainCanvas.overlay instanceof FolderMenu; } });
		key(-2, -2, -2, -5); // Pages/
		key(-2, -5); // Save Here
		waitFor("the page saved", new Check() { public boolean ok() {
			// savedPages holds the title, then the file's path. The check also waits for no
			// request to be running.
			return folder.list().length == 1 && FeedStore.savedPages.size() == 2 && ServerSyncThread.activeRequest == null; } });
		assertEquals("Home", FeedStore.savedPages.elementAt(0));
		// The file name is the client's choice, so it is read back from the folder.
		assertEquals("/c/Pages/" + folder.list()[0], FeedStore.savedPages.elementAt(1));
		tap(widget(TextButton.class, 0), 5, 5);
		page("/next");
		// The server is stopped before opening, so the page must come from the saved file.
		server.close();

		THJava.midlet.runCommand(143);
		key(-5);
		assertEquals("Home", page("/").title);
		assertEquals("Hello phone", ((LabelWidget) widget(LabelWidget.class, 0)).text);

		THJava.midlet.runCommand(143);
		key(-6); // Menu
		key(-2, -5); // Delete
		waitFor("the saved page deleted", new Check() { public boolean ok() {
			// Delete must remove both the file and its entry in the list.
			return folder.list().length == 0 && FeedStore.savedPages.isEmpty(); } });
		THJava.midlet.runCommand(143);
		key(-6, -2, -5); // Set Folder, Save Here
		// The folder is kept with its trailing slash.
		assertEquals("[/c/Pages/]", AppState.history.favFolders.toString());
		site.close();
	}
}
