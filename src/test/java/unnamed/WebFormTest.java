/*
 * Drives two forms on one page with key presses and checks what the local server receives. The
 * first is a urlencoded POST whose value holds a space and an entity. The second, reached after
 * going back, is a multipart upload whose file field names a file written into the emulator's
 * filesystem folder. await returns the newest matching request, so each check reads the body as it
 * was sent.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.WebClientDriver.*;

import java.io.File;
import java.io.FileOutputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.TextBox;

import org.junit.Test;

/** A form sent by POST and a multipart upload of a phone file reach the server; a hidden field's path is sent as text. */
public class WebFormTest
{
	@Test
	public void postAndUploadReachTheServer() throws Exception
	{
		WebTestServer server = new WebTestServer();
		server.put("/form", "<html><body>"
			+ "<form action=\"/post\" method=\"POST\"><input type=hidden name=p value=\"x y&amp;\"><input type=submit value=Post></form>"
			+ "<form action=\"up\" method=post enctype=\"multipart/form-data\"><input type=hidden name=k value=v>"
			+ "<input type=hidden name=next value=\"/done\"><input type=file name=f><input type=submit value=Send></form></body></html>");
		server.put("/post", "<html><body>done</body></html>");
		server.put("/up", "<html><body>done</body></html>");
		File home = start(server.url("/form"));
		// The host folder "c" under the emulator home is what the client sees as /c, so the path
		// typed later is /c/up.txt.
		FileOutputStream file = new FileOutputStream(new File(home, ".microemulator/filesystem/c/up.txt"));
		file.write("file body\n".getBytes("UTF-8"));
		file.close();

		final DocumentRenderer form = page("/form");
		// DOWN moves the focus to the Post button and FIRE submits it; the hidden field takes no
		// focus.
		keys(Canvas.DOWN, Canvas.FIRE);
		WebTestServer.Request post = server.await("/post", 20000);
		assertEquals("POST", post.method);
		assertEquals("application/x-www-form-urlencoded", post.header("Content-Type"));
		// The value "x y&amp;" decodes to "x y&", which encodes as x+y%26.
		assertEquals("p=x+y%26", post.bodyText());

		page("/post");
		press(WebClient.menuItems[14]);
		// The wait needs a new document whose URL ends in /form, not the old one, so the form page
		// was loaded again.
		waitFor("form again", new Check() { public boolean ok() { return WebClient.homeScreen.page.document != form && WebClient.homeScreen.page.url.endsWith("/form"); } });
		// Two DOWNs reach the file input, and FIRE on it opens a TextBox for the file name.
		keys(Canvas.DOWN, Canvas.DOWN, Canvas.FIRE);
		waitFor("file name editor", new Check() { public boolean ok() { return current() instanceof TextBox; } });
		((TextBox) current()).setString("/c/up.txt");
		// inputLabels[0] confirms the editor, then DOWN and FIRE press Send.
		press(WebClient.inputLabels[0]);
		keys(Canvas.DOWN, Canvas.FIRE);
		WebTestServer.Request up = server.await("/up", 20000);
		// The boundary is fixed, so the whole multipart body can be compared byte for byte.
		assertEquals("multipart/form-data; boundary=----------izQ290kHh6g3Yn2IeyJCoc", up.header("Content-Type"));
		assertEquals("------------izQ290kHh6g3Yn2IeyJCoc\r\nContent-Disposition: form-data; name=\"k\"\r\n\r\nv\r\n"
			// only a file field's value is read as a phone file; a hidden path is sent as text
			+ "------------izQ290kHh6g3Yn2IeyJCoc\r\nContent-Disposition: form-data; name=\"next\"\r\n\r\n/done\r\n"
			+ "------------izQ290kHh6g3Yn2IeyJCoc\r\nContent-Disposition: form-data; name=\"f\"; filename=\"/c/up.txt\"\r\n"
			+ "Content-Type: application/octet-stream\r\n\r\nfile body\n\r\n------------izQ290kHh6g3Yn2IeyJCoc--\r\n", up.bodyText());
		server.close();
	}
}
