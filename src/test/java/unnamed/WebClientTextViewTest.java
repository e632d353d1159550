package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.WebClientDriver.*;

import java.lang.reflect.Method;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

import org.junit.Test;

/**
 * "Page Contents": the page's text in a text box with its commands; Close returns; a text too large is retried.
 * The source view keeps to the same limit.
 */
public class WebClientTextViewTest
{
	@Test
	public void pageTextInTextBox() throws Exception
	{
		WebTestServer server = new WebTestServer();
		try
		{
			server.put("/", "<html><head><title>Text page</title></head><body><p>First line here</p>"
				+ "<p>Second <b>line</b></p></body></html>");
			start(server.url("/"));
			page("/");

			// showNav is set before the box opens, and the command list asserted below depends on
			// it.
			BrowserConfig.showNav = true;
			press(WebClient.menuItems[48]);
			waitFor("the text box", new Check() { public boolean ok() { return current() instanceof TextScreen; } });
			TextScreen box = (TextScreen) current();
			assertEquals("Text page", box.getTitle());
			// Paragraphs become lines and inline tags are dropped, which gives 27 characters in
			// all.
			assertEquals("First line here\nSecond line", box.getString());
			// the box holds text, so the save commands are save-all and save-selection
			assertEquals("[Save, Selected Text, Close, Home, Faq, Exit]", labels(box));

			press(WebClient.menuItems[58]);
			waitFor("the page", new Check() { public boolean ok() { return current() == WebClient.homeScreen; } });

			// a box of 10 characters cannot hold the text: the limits become 5 and the next try shows 5 characters
			BrowserConfig.maxChars = 10;
			press(WebClient.menuItems[48]);
			assertEquals(5, BrowserConfig.pageSize);
			assertEquals(5, BrowserConfig.maxChars);
			assertTrue(current() == WebClient.homeScreen);
			// The retry cuts the text to the new 5-character limit.
			press(WebClient.menuItems[48]);
			waitFor("the text box", new Check() { public boolean ok() { return current() instanceof TextScreen; } });
			assertEquals("First", ((TextScreen) current()).getString());

			// the source view of a page without links is cut to the same limit
			new ImageListScreen(WebClient.homeScreen).showText(WebClient.homeScreen.page, false, true, false);
			// The source, cut to the same 5 characters, is "<html".
			waitFor("the source", new Check() { public boolean ok() { return "<html".equals(((TextScreen) current()).getString()); } });
		}
		finally
		{
			server.close();
		}
	}

	/**
	 * Reads the Displayable's private command list by reflection, in the order the commands were
	 * added.
	 */
	static String labels(Displayable screen) throws Exception
	{
		Method commands = Displayable.class.getDeclaredMethod("getCommands");
		commands.setAccessible(true);
		Vector<String> labels = new Vector<String>();
		for (Object c : (Vector<?>) commands.invoke(screen))
			labels.add(((Command) c).getLabel());
		return labels.toString();
	}
}
