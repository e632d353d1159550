/*
 * Serves a page with three images, the middle one not decodable, and waits until the last has been
 * decoded. It then checks the "Enlarge Image" list, opens one entry, and leaves both the image
 * view and the list. Last, it posts a failing image and a good one to a separate renderer to show
 * that decoding continues past the failure.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static unnamed.WebClientDriver.*;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.List;

import org.junit.Test;

/**
 * "Enlarge Image": the page's decodable images listed as "n_WxH" with thumbnails; a pick opens one; Cancel returns.
 * The decoder goes past an image that fails.
 */
public class WebClientImageListTest
{
	@Test
	public void listPickAndCancel() throws Exception
	{
		WebTestServer server = new WebTestServer();
		try
		{
			server.put("/", "<html><body>Pictures <img src=\"/a.png\" alt=\"pic-a\"><img src=\"/bad.png\" alt=\"pic-b\">"
				+ "<img src=\"/c.png\" alt=\"pic-c\"></body></html>");
			server.put("/a.png", 200, png(7, 5), "Content-Type: image/png");
			// The bytes are plain text under an image/png header, so decoding this image fails.
			server.put("/bad.png", 200, "no image".getBytes("UTF-8"), "Content-Type: image/png");
			server.put("/c.png", 200, png(4, 9), "Content-Type: image/png");
			start(server.url("/"));
			DocumentRenderer doc = page("/");
			// images are decoded in page order: once the last is in, the bad one has been tried
			final Object[] last = item(doc, "pic-c");
			waitFor("the images", new Check() { public boolean ok() { return last[3] instanceof Image; } });

			press(WebClient.menuItems[47]);
			waitFor("the image list", new Check() { public boolean ok() { return current() instanceof List; } });
			List list = (List) current();
			// Only two entries appear, and their leading numbers 1 and 3 follow the images' page
			// order, not list order.
			assertEquals(2, list.size());
			assertEquals("1_7x5", list.getString(0));
			assertEquals("3_4x9", list.getString(1));
			// thumbnails: 16 high when portrait, else 16 wide
			assertEquals("15x11 7x16", size(list.getImage(0)) + " " + size(list.getImage(1)));

			// Index 1 is the second entry, the 4x9 image, which then shows at full size.
			select(1);
			waitFor("the image", new Check() { public boolean ok() { return current() instanceof Form; } });
			assertEquals("4x9", size(((ImageItem) ((Form) current()).get(0)).getImage()));
			press(WebClient.buttonLabels[7]);
			waitFor("the page", new Check() { public boolean ok() { return current() == WebClient.homeScreen; } });
			// Returning from the image view leaves the page's dirty flag unset.
			assertFalse(WebClient.homeScreen.page.dirty);

			press(WebClient.menuItems[47]);
			waitFor("the image list", new Check() { public boolean ok() { return current() instanceof List; } });
			// This button leaves the list without a pick.
			press(WebClient.buttonLabels[1]);
			waitFor("the page", new Check() { public boolean ok() { return current() == WebClient.homeScreen; } });

			// an image whose decoding throws is dropped: the decoder goes on to the next one
			RenderContext batch = new RenderContext();
			final DocumentRenderer other = new DocumentRenderer(WebClient.homeScreen);
			other.addImage("later.png".getBytes("UTF-8"), 0, 0, false, -1, null);
			PlatformInfo.get().post(batch.add("broken.png", null), batch, other);
			PlatformInfo.get().post(batch.add("later.png", png(3, 2)), batch, other);
			waitFor("the image after the broken one", new Check() { public boolean ok() { return other.getImage(0) != null; } });
		}
		finally
		{
			server.close();
		}
	}

	/**
	 * A black image of the given size, PNG-encoded in memory.
	 */
	static byte[] png(int width, int height) throws Exception
	{
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", png);
		return png.toByteArray();
	}

	/**
	 * Formats a size as "WxH", the form the list labels and the assertions use.
	 */
	static String size(Image image)
	{
		return image.getWidth() + "x" + image.getHeight();
	}
}
