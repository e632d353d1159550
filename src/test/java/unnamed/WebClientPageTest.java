/*
 * Loads a styled page from the local test server after a plain start page, then checks that its
 * title, CSS class rules, a table cell's bgcolor and an image reach the renderer. Each page
 * element is an Object array read through the driver's attribute helper. The image is fetched
 * after the page itself, so its item and then its layout box are polled until they change instead
 * of being asserted at once.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.WebClientDriver.*;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

import org.junit.Test;

/** Open a typed URL: text, CSS colour and size, a table cell colour and an image appear. */
public class WebClientPageTest
{
	/**
	 * The rules .red, .big and .box are expected to apply; the vendor property in the inline style
	 * and the href-less anchor are there to prove that later text such as "After all" still
	 * renders.
	 */
	static final String PAGE = "<html><head><title>Styled</title><style>.red{color:#cc0000} .big{font-size:large}"
		+ " .box{background-color:#00ff00}</style></head><body>"
		+ "<div class=\"red\">Red text</div><span class=\"big\">Big words</span>"
		+ "<div id=\"plain\" class=\"box\">Boxed text</div>"
		+ "<span style=\"-webkit-x:1; font-size:small\">Odd style</span><a name=\"here\">Just an anchor</a>"
		+ "<table><tr><td bgcolor=\"#ffff00\">Yellow cell</td></tr></table>"
		+ "<img src=\"/pic.png\" alt=\"picture\"><p>After all</p></body></html>";

	@Test
	public void typedUrlShowsStyledPage() throws Exception
	{
		WebTestServer server = new WebTestServer();
		try
		{
			server.put("/", "<html><body>Start</body></html>");
			server.put("/styled", PAGE);
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			// The PNG is built on the fly at 7 by 5 pixels; the 7 is the value the final box check
			// waits for.
			ImageIO.write(new BufferedImage(7, 5, BufferedImage.TYPE_INT_RGB), "png", png);
			server.put("/pic.png", 200, png.toByteArray(), "Content-Type: image/png");
			// page("/") waits for the start page, so the typed URL below replaces a loaded page.
			start(server.url("/"));
			page("/");

			open(server.url("/styled"));
			final DocumentRenderer doc = page("/styled");

			assertEquals("Styled", doc.title());
			assertEquals(0xcc0000, attribute(item(doc, "Red text"), DocumentRenderer.COLOR));
			assertEquals(Font.SIZE_LARGE, attribute(item(doc, "Big words"), DocumentRenderer.SIZE));
			// a div with an id but no #id rule keeps its class background
			assertEquals(0x00ff00, attribute(item(doc, "Boxed text"), DocumentRenderer.BACKGROUND));
			assertEquals(0xffff00, attribute(item(doc, "Yellow cell"), DocumentRenderer.BACKGROUND));
			// an inline style the CSS parser rejects, and a named anchor, do not spoil the page
			assertTrue(shown(doc, item(doc, "After all")));
			// The anchor carries only a name, so its LINK attribute stays -1.
			assertEquals(-1, attribute(item(doc, "Just an anchor"), DocumentRenderer.LINK));

			final Object[] image = item(doc, "picture");
			// Slot 3 of the item becomes an Image once the separate fetch finishes, and slot 2 is
			// checked against the src path.
			waitFor("the image", new Check() { public boolean ok() { return image[3] instanceof Image; } });
			assertTrue(image[2].toString().endsWith("/pic.png"));
			// Each poll repaints so the renderer lays the page out again; the box settles only
			// after the decoded image is known.
			waitFor("the image laid out", new Check() { public boolean ok() {
				WebClient.homeScreen.repaint();
				return findBox(doc, image)[3] == 7; } });
		}
		finally
		{
			server.close();
		}
	}

	/**
	 * Box slot 0 indexes doc.items, and the match is by identity with the item array, not equals.
	 */
	static int[] findBox(DocumentRenderer doc, Object[] item)
	{
		for (int i = 0; i < doc.boxes.size(); i++)
		{
			int[] box = (int[]) doc.boxes.elementAt(i);
			if (doc.items.elementAt(box[0]) == item)
				return box;
		}
		// With no match a zeroed box comes back, so the poll keeps waiting instead of failing on
		// null.
		return new int[4];
	}
}
