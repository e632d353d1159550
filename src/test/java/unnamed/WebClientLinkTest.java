package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.WebClientDriver.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** Follow a link with the keys, then go back with the menu. */
public class WebClientLinkTest
{
	@Test
	public void followLinkThenBack() throws Exception
	{
		WebTestServer server = new WebTestServer();
		try
		{
			server.put("/one", "<html><body>First page <a href=\"two\">to the second</a></body></html>");
			server.put("/two", "<html><body><h1>Second page</h1></body></html>");
			start(server.url("/one"));
			DocumentRenderer first = page("/one");

			keys(Canvas.DOWN, Canvas.FIRE);
			DocumentRenderer second = page("/two");
			assertTrue(shown(second, item(second, "Second page")));

			press(WebClient.menuItems[14]);
			DocumentRenderer back = page("/one");
			assertTrue(back != second);
			assertTrue(shown(back, item(back, "to the second")));
			assertEquals(first.items.size(), back.items.size());
		}
		finally
		{
			server.close();
		}
	}
}
