package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.WebClientDriver.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** Follow a link with the keys, then go back with the menu. */
public class WebClientLinkTest
{
	/**
	 * The link sits 30 lines down, so reaching it needs scrolling.
	 */
	@Test
	public void followLinkThenBack() throws Exception
	{
		WebTestServer server = new WebTestServer();
		try
		{
			String lines = "";
			for (int i = 0; i < 30; i++)
				lines += "<br>Line " + i;
			server.put("/one", "<html><body>First page" + lines + " <a href=\"two\">to the second</a></body></html>");
			server.put("/two", "<html><body><h1>Second page</h1></body></html>");
			start(server.url("/one"));
			DocumentRenderer first = page("/one");

			// the link is below the first screen: the down key scrolls until it can take the focus
			HomeScreen screen = WebClient.homeScreen;
			// Pressing stops at 30 times, so a link that never takes the focus fails the assertion
			// instead of looping forever.
			for (int i = 0; i < 30 && screen.focus < 0; i++)
				keys(Canvas.DOWN);
			assertTrue(screen.scroll > 0);
			keys(Canvas.FIRE);
			DocumentRenderer second = page("/two");
			assertTrue(shown(second, item(second, "Second page")));

			press(WebClient.menuItems[14]);
			DocumentRenderer back = page("/one");
			// Going back builds a new renderer rather than showing the second page's renderer
			// again.
			assertTrue(back != second);
			assertTrue(shown(back, item(back, "to the second")));
			// The reload of /one gives as many items as the first load.
			assertEquals(first.items.size(), back.items.size());
		}
		finally
		{
			server.close();
		}
	}
}
