package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static unnamed.WebClientDriver.*;

import org.junit.Test;

/**
 * A missing page, a cut-off answer, a page nested past the stack and a refused connection show error texts, not a
 * hang; the status line goes with each, and the next page still loads.
 */
public class WebErrorTest
{
	@Test
	public void errorsShowTheirTexts() throws Exception
	{
		WebTestServer server = new WebTestServer();
		server.put("/", "<html><body>home</body></html>");
		// The chunk announces 0x40 = 64 bytes but only 6 follow before the server closes, so the
		// body is cut off.
		server.putRaw("/cut", "HTTP/1.1 200 OK\r\nContent-Type: text/html\r\nTransfer-Encoding: chunked\r\n\r\n40\r\n<html>");
		StringBuilder deep = new StringBuilder();
		// 100000 open tags nest deeper than the page stack can hold.
		for (int i = 0; i < 100000; i++)
			deep.append("<b>");
		server.put("/deep", deep.toString());
		start(server.url("/"));
		page("/");

		open(server.url("/missing"));
		// Each wait asks for a message other than the last one, because the old text stays on the
		// screen between loads.
		String missing = message(null);
		assertTrue(missing, missing.startsWith(WebClient.pageErrorTexts[0] + "\n" + WebClient.pageErrorTexts[1] + "404\n"));

		open(server.url("/cut"));
		String cut = message(missing);
		assertTrue(cut, cut.startsWith(WebClient.pageErrorTexts[0] + "\n" + WebClient.pageErrorTexts[1]));

		open(server.url("/deep"));
		assertEquals(WebClient.errorTexts[0], message(cut));

		WebTestServer gone = new WebTestServer();
		// The server is closed before use, so its port refuses the connection.
		gone.close();
		open(gone.url("/"));
		assertTrue(message(WebClient.errorTexts[0]).startsWith(WebClient.pageErrorTexts[0]));

		server.put("/next", "<html><body>next</body></html>");
		open(server.url("/next"));
		page("/next");
		// A good load clears the previous error message.
		assertNull(WebClient.homeScreen.message);
		server.close();
	}

	/** Waits for a message other than old on the home screen. */
	private static String message(final String old) throws Exception
	{
		waitFor("a new message", new Check() { public boolean ok() {
			String m = WebClient.homeScreen.message;
			return m != null && !m.equals(old) && current() == WebClient.homeScreen; } });
		// No status line is left once the message is up.
		assertNull(WebClient.homeScreen.status);
		return WebClient.homeScreen.message;
	}
}
