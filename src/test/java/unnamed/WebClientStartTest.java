/*
 * Starts the client on a one-page server and checks three things: the splash hands over to the
 * home screen, a pause and resume keeps the same rendered document, and the menu's exit item ends
 * the MIDlet.
 */
package unnamed;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static unnamed.WebClientDriver.*;

import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

/** Start: the splash hands over to the home screen with the start page; pause/resume shows it again; Exit ends. */
public class WebClientStartTest
{
	@Test
	public void startShowsStartPageThenPauseResumeAndExit() throws Exception
	{
		WebTestServer server = new WebTestServer();
		try
		{
			server.put("/start", "<html><body><p>Welcome home</p></body></html>");
			start(server.url("/start"));
			final WebClient client = WebClient.instance;
			// Checked before page() waits, while the loading canvas is still the view.
			assertTrue(client.browserView instanceof LoadingCanvas);
			DocumentRenderer doc = page("/start");
			assertTrue(shown(doc, item(doc, "Welcome home")));
			waitFor("the splash to hand over", new Check() { public boolean ok() { return client.menuOnly; } });

			// MicroEmulator's access object calls the lifecycle methods directly; assertSame
			// proves resume reuses the document rather than reloading it.
			MIDletAccess access = MIDletBridge.getMIDletAccess(client);
			access.pauseApp();
			access.startApp();
			assertSame(doc, page("/start"));

			press(WebClient.menuItems[5]);
			waitFor("the program to end", new Check() { public boolean ok() {
				return MIDletBridge.getCurrentMIDlet() != client; } });
		}
		finally
		{
			server.close();
		}
	}
}
