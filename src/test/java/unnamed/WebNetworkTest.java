package unnamed;

import static org.junit.Assert.assertEquals;
import static unnamed.WebClientDriver.*;

import org.junit.Test;

/** "Test Network" reports a reachable server, then the same one stopped as unreachable. */
public class WebNetworkTest
{
	@Test
	public void reportsReachableAndUnreachable() throws Exception
	{
		WebTestServer server = new WebTestServer();
		server.put("/", "<html><body>home</body></html>");
		server.put("/check", "<html><body>up</body></html>");
		// This is set before start so that "Test Network" checks this server's /check.
		System.setProperty("webclient.testUrl", server.url("/check"));
		start(server.url("/"));
		page("/");

		press(WebClient.menuItems[54]);
		result(WebClient.dialogTexts[6]);
		// A short wait is enough, since the result shown already means the request was made.
		assertEquals("/check", server.await("/check", 1000).path);

		// Once the server is closed, the same URL is unreachable.
		server.close();
		press(WebClient.menuItems[54]);
		result(WebClient.settingsTexts[10]);
	}

	/** Waits until the test has handed back to the home screen with this result. */
	private static void result(final String text) throws Exception
	{
		waitFor(text, new Check() { public boolean ok() {
			return current() == WebClient.homeScreen && text.equals(WebClient.homeScreen.message); } });
	}
}
