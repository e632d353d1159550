package unnamed;

import static org.junit.Assert.assertEquals;
import static unnamed.WebClientDriver.*;

import java.net.InetAddress;
import java.net.ServerSocket;

import org.junit.Test;

/** Cancel on the network test screen restarts the loader and reloads the page once, not on every tick. */
public class WebClientCancelTest
{
	@Test
	public void cancelReloadsOnce() throws Exception
	{
		final WebTestServer server = new WebTestServer();
		// a server that never answers keeps the network test running
		ServerSocket silent = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
		try
		{
			server.put("/start", "<html><body>Start page</body></html>");
			// The test URL is set before start, so the network test waits on the silent socket and
			// never ends by itself.
			System.setProperty("webclient.testUrl", "http://127.0.0.1:" + silent.getLocalPort() + "/");
			start(server.url("/start"));
			page("/start");

			press(WebClient.menuItems[54]);
			waitFor("the network test screen", new Check() { public boolean ok() { return current() instanceof LoadingCanvas; } });
			// Pointer devices take the button; the others take key code -7.
			if (PlatformInfo.hasPointer())
				press(WebClient.buttonLabels[1]);
			else
				((LoadingCanvas) current()).keyPressed(-7);
			// Two loads: the first one and the single reload after Cancel.
			waitFor("the reload", new Check() { public boolean ok() { return loads(server) == 2; } });
			// A second's wait shows that no further tick reloads the page again.
			Thread.sleep(1000);
			assertEquals(2, loads(server));
		}
		finally
		{
			silent.close();
			server.close();
		}
	}

	static int loads(WebTestServer server)
	{
		int n = 0;
		// The server thread adds requests, so the list is read under its lock.
		synchronized (server.requests)
		{
			for (WebTestServer.Request r : server.requests)
				n += r.path.equals("/start") ? 1 : 0;
		}
		return n;
	}
}
