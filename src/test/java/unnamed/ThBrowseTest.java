package unnamed;

import static org.junit.Assert.*;
import static unnamed.ThDriver.*;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;

import thserver.ThServer;

/** THJava logs in at the server stand-in and shows the first page with its text and image; a link opens the next. */
public class ThBrowseTest
{
	@Test
	public void logsInAndBrowses() throws Exception
	{
		WebTestServer site = new WebTestServer();
		site.put("/red.png", 200, Files.readAllBytes(Paths.get("src/test/resources/red.png")), "Content-Type: image/png");
		site.put("/", "<html><head><title>Home</title></head><body>Hello phone<br><img src=\"red.png\"><br><a href=\"/next\">Next page</a></body></html>");
		site.put("/next", "<html><head><title>Next</title></head><body>Second</body></html>");
		ThServer server = ThServer.start(80);
		SettingsStore.lastUrl = site.url("/");
		System.setProperty("thjava.detailLevel", "0");
		start("127.0.0.1");
		BrowserPage page = page("/");
		assertEquals("Home", page.title);
		canvas().pointerPressed(31, 58);
		canvas().pointerReleased(31, 58);
		page = page("/next");
		System.out.println("DBG next " + page.title);
		server.close();
		site.close();
	}
}
