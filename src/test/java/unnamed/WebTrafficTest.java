/*
 * Checks that HomeScreen's static byte counter grows by exactly a page's size and that the traffic
 * alert shows at least that much. It then checks that CountingInputStream counts single-byte and
 * block reads alike. Both tests compare against a snapshot because the counter is static and
 * shared.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.WebClientDriver.*;

import java.io.ByteArrayInputStream;

import javax.microedition.lcdui.Alert;

import org.junit.Test;

/** The traffic count grows by the bytes received, and "Traffic" shows it. */
public class WebTrafficTest
{
	@Test
	public void pageAddsItsBytes() throws Exception
	{
		WebTestServer server = new WebTestServer();
		server.put("/", "<html><body>home</body></html>");
		StringBuilder big = new StringBuilder("<html><body>");
		for (int i = 0; i < 500; i++)
			big.append("<p>line ").append(i).append("</p>\n");
		// The page is ASCII, so html.length() equals the UTF-8 body bytes served; the test expects
		// the growth to be exactly the body.
		String html = big.append("</body></html>").toString();
		server.put("/big", html);
		start(server.url("/"));
		page("/");
		long before = HomeScreen.totalBytesRead;

		open(server.url("/big"));
		page("/big");
		assertEquals(html.length(), HomeScreen.totalBytesRead - before);

		press(WebClient.dialogTexts[66]);
		waitFor("the traffic alert", new Check() { public boolean ok() { return current() instanceof Alert; } });
		Alert shown = (Alert) current();
		assertEquals(WebClient.dialogTexts[21], shown.getTitle());
		// The alert's total may include earlier pages, so only a lower bound is checked.
		assertTrue(shown.getString(), Long.parseLong(shown.getString()) >= html.length());
		press("OK");
		// Dismissing the alert must return to the same page.
		page("/big");
		server.close();
	}

	/** Bytes read one by one and then in blocks all count. */
	@Test
	public void mixedReadsAllCount() throws Exception
	{
		long before = HomeScreen.totalBytesRead;
		CountingInputStream in = new CountingInputStream(new ByteArrayInputStream(new byte[1000]));
		in.read();
		// The request is 2000 bytes but only 999 remain, so the total counted must be 1 + 999 =
		// 1000.
		in.read(new byte[2000], 0, 2000);
		in.close();
		assertEquals(1000, HomeScreen.totalBytesRead - before);
	}
}
