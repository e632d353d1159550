package unnamed;

import static org.junit.Assert.*;
import static unnamed.ThDriver.*;
import static unnamed.WebClientDriver.waitFor;

import java.awt.image.BufferedImage;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.Test;
import org.microemu.device.DeviceFactory;
import org.microemu.device.j2se.J2SEMutableImage;

import thserver.ThServer;
import unnamed.WebClientDriver.Check;

/**
 * While a page loads the progress bar shows over the status bar and its loading mark runs to its end; the clock is
 * on the soft-key bar; the bar hides after.
 */
public class ThProgressTest
{
	/** The colour of the phone's screen at (x, y). */
	static int rgb(int x, int y)
	{
		J2SEMutableImage screen = (J2SEMutableImage) DeviceFactory.getDevice().getDeviceDisplay().getDisplayImage();
		// getRGB returns ARGB; the mask drops the alpha byte so a black pixel compares equal to 0.
		return ((BufferedImage) screen.getImage()).getRGB(x, y) & 0xFFFFFF;
	}

	/** True if the phone's screen is black at (x, y). */
	static boolean black(int x, int y)
	{
		return rgb(x, y) == 0;
	}

	@Test
	public void showsProgressWhileAPageLoads() throws Exception
	{
		// Port 0 takes a free port. The link points here and nothing answers until the test
		// writes, so the page stays loading while the bar is checked.
		ServerSocket slow = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
		WebTestServer site = new WebTestServer();
		site.put("/", "<html><body><a href=\"http://127.0.0.1:" + slow.getLocalPort() + "/slow\">Slow</a></body></html>");
		ThServer server = ThServer.start(80);
		SettingsStore.lastUrl = site.url("/");
		System.setProperty("thjava.detailLevel", "0");
		start("127.0.0.1");
		page("/");
		assertFalse(ProgressBar.visible);

		tap(widget(TextButton.class, 0), 5, 5);
		// The connection is accepted but not answered, which holds the load open until the reply
		// is written below.
		Socket held = slow.accept();
		// The mark counts as having run to its end once its position is at least 4 pixels short of
		// the view width.
		final int end = canvas().viewWidth - 4;
		waitFor("the bar with its mark at the end", new Check() { public boolean ok() {
			boolean mark = false;
			// When the bar is hidden or the mark is short of the end, the loop never runs and the
			// check returns false, so waitFor polls again. The mark's edge is black at its
			// position but not 2 pixels to its left.
			for (int y = 1; ProgressBar.visible && LoadingIndicator.position >= end && y < StatusBar.barHeight; y++)
				mark |= black(LoadingIndicator.position, y) && !black(LoadingIndicator.position - 2, y);
			return mark; } });
		assertTrue("the bar holds its text", black(0, AppState.createFont(2).getHeight() + 5));
		// The loading mark repaints the screen all the while, so a read may come in the middle of a paint.
		waitFor("the clock", new Check() { public boolean ok() {
			boolean clock = false;
			for (int x = CommandBar.clockX; x < CommandBar.clockX + 20; x++)
				for (int y = CommandBar.currentY + 4; y < CommandBar.currentY + CommandBar.height; y++)
					clock |= black(x, y);
			return clock; } });

		OutputStream out = held.getOutputStream();
		out.write("HTTP/1.0 200 OK\r\nContent-Type: text/html\r\n\r\n<html><body>slow page</body></html>".getBytes("UTF-8"));
		// The HTTP/1.0 reply has no Content-Length, so closing the socket is what ends its body.
		held.close();
		page("/slow");
		// Both the flag and the screen must agree: the bar's black pixel at (1, 1) has to be gone.
		waitFor("the bar to hide", new Check() { public boolean ok() { return !ProgressBar.visible && !black(1, 1); } });
		server.close();
		site.close();
		slow.close();
	}
}
