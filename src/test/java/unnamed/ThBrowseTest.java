package unnamed;

import static org.junit.Assert.*;
import static unnamed.ThDriver.*;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;

import thserver.ThServer;

/**
 * Log-in and the first page with its text and image; a link, an image-map point and a form button each open the next page;
 * an error status from the server is shown and its connection closed.
 */
public class ThBrowseTest
{
	@Test
	public void logsInAndBrowses() throws Exception
	{
		// Port 0 picks a free loopback port, and nothing is answered until the test writes to the
		// accepted socket.
		final ServerSocket slow = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
		WebTestServer site = new WebTestServer();
		site.put("/red.png", 200, Files.readAllBytes(Paths.get("src/test/resources/red.png")), "Content-Type: image/png");
		site.put("/", "<html><head><title>Home</title></head><body>Hello phone<br><img src=\"red.png\"><br>"
			+ "<a href=\"/next\">Next page</a></body></html>");
		site.put("/next", "<html><head><title>Next</title></head><body><img src=\"red.png\" usemap=\"#m\">"
			+ "<map name=\"m\"><area shape=\"rect\" coords=\"0,0,9,9\" href=\"/left\">"
			+ "<area shape=\"rect\" coords=\"10,0,19,9\" href=\"/right\"></map></body></html>");
		site.put("/right", "<html><body><form action=\"/find\"><input type=\"hidden\" name=\"q\" value=\"x\">"
			+ "<input type=\"submit\" value=\"Go\"></form></body></html>");
		site.put("/find", "<html><body><a href=\"http://127.0.0.1:" + slow.getLocalPort() + "/slow\">Slow</a> "
			+ "<a href=\"/other\">Other</a></body></html>");
		ThServer server = ThServer.start(80);
		// The start page is set before start, so the browser opens on the site's root.
		SettingsStore.lastUrl = site.url("/");
		System.setProperty("thjava.detailLevel", "0");
		start("127.0.0.1");

		BrowserPage page = page("/");
		assertEquals("Home", page.title);
		LabelWidget text = (LabelWidget) widget(LabelWidget.class, 0);
		assertEquals("Hello phone", text.text);
		ImageWidget image = (ImageWidget) widget(ImageWidget.class, 0);
		int[] pixel = new int[1];
		// Page coordinates become map-buffer coordinates by subtracting the scroll; the 0xFFFFFF
		// mask drops the alpha byte.
		canvas().getMapBuffer().getRGB(pixel, 0, 1, image.left + 5 - page.root.getScrollX(), image.top + 5 - page.root.getScrollY(), 1, 1);
		assertEquals(0xFF0000, pixel[0] & 0xFFFFFF);

		// Eight moves of 5 px drag the finger 40 px up, and the release there must not count as a
		// tap on the link.
		drag(widget(TextButton.class, 0), 5, 5, 8);
		assertNull("a drag from a link opens nothing", site.await("/next", 500));
		tap(widget(TextButton.class, 0), 5, 5);
		assertEquals("Next", page("/next").title);
		// x = 15 lies in the second area, 10 to 19, so /right opens rather than /left.
		tap(widget(ImageWidget.class, 0), 15, 5);
		page("/right");
		tap(widget(TextButton.class, 0), 5, 5);
		// The form's hidden field goes in the query, giving /find?q=x.
		page("/find?q=x");
		tap(widget(TextButton.class, 0), 5, 5);
		Socket held = slow.accept();
		tap(widget(TextButton.class, 1), 5, 5);
		OutputStream out = held.getOutputStream();
		out.write("HTTP/1.0 200 OK\r\nContent-Type: text/html\r\n\r\n<html><body>slow page</body></html>".getBytes("UTF-8"));
		held.close();
		page("/slow");
		// After the slow page shows, the site must still not have seen /other.
		assertNull("a tap while a request runs sends nothing", site.await("/other", 500));

		// a session server that answers Refresh with an error: the phone says so and closes its connection
		ServerSocket failing = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
		ServerSync.setServer("127.0.0.1:" + failing.getLocalPort());
		THJava.midlet.runCommand(41);
		Socket request = failing.accept();
		java.io.DataInputStream in = new java.io.DataInputStream(request.getInputStream());
		int length = 0;
		// Header lines are read up to the blank line. The 15 characters of "content-length:" are
		// cut off to get the body length, and the body is read before the reply is written.
		for (String line; !(line = in.readLine()).isEmpty();)
			if (line.toLowerCase().startsWith("content-length:"))
				length = Integer.parseInt(line.substring(15).trim());
		in.readFully(new byte[length]);
		request.getOutputStream().write("HTTP/1.1 503 Busy\r\nContent-Length: 4\r\n\r\nbusy".getBytes("UTF-8"));
		alert("Sorry, due to connectivity problems");
		// A 5-second timeout makes a connection the phone keeps open fail the test instead of
		// hanging; -1 means the phone closed it.
		request.setSoTimeout(5000);
		assertEquals("the phone's connection is closed", -1, in.read());
		failing.close();
		server.close();
		site.close();
		slow.close();
	}
}
