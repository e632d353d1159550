/*
 * Serves a form with a file field and a submit button, starts THJava, and creates note.txt in the
 * root of the emulated c drive under the temporary user.home that start sets. Picking the file
 * through FolderMenu with key codes stores its path, and submitting must request /sent with
 * f=/c/note.txt URL-encoded.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.ThDriver.*;
import static unnamed.WebClientDriver.waitFor;

import java.io.File;

import org.junit.Test;

import thserver.ThServer;
import unnamed.WebClientDriver.Check;

/** A page's file field: a tap picks one of the phone's files, whose path goes with the form. */
public class ThFileFieldTest
{
	@Test
	public void picksAPhoneFile() throws Exception
	{
		WebTestServer site = site("/", "Upload", "<form action=\"/sent\"><input type=\"file\" name=\"f\"><input type=\"submit\" value=\"Send\"></form>",
			"/sent", "Sent", "sent");
		ThServer server = startAt(site, "/");
		new File(System.getProperty("user.home"), ".microemulator/filesystem/c/note.txt").createNewFile();
		// The file field is the first TextButton and the submit button the second.
		Widget send = widget(TextButton.class, 1);
		tap(widget(TextButton.class, 0), 5, 5);
		assertTrue(MainCanvas.overlay instanceof FolderMenu);
		key(-5); // c/
		waitFor("the files of c/", new Check() { public boolean ok() { return MainCanvas.overlay instanceof FolderMenu; } });
		key(-2, -5); // "..", note.txt
		// Submitting is safe only when no BltStore thread runs, the menu is closed and no request
		// is active, so the picked path has already gone.
		waitFor("the file's path sent", new Check() { public boolean ok() {
			for (Thread t : Thread.getAllStackTraces().keySet())
				if (t instanceof BltStore)
					return false;
			return MainCanvas.overlay == null && ServerSyncThread.activeRequest == null; } });
		tap(send, 5, 5);
		page("/sent?f=%2Fc%2Fnote.txt");
		server.close();
		site.close();
	}
}
