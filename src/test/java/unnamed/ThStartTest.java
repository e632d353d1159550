package unnamed;

import static org.junit.Assert.*;
import static unnamed.ThDriver.*;
import static unnamed.WebClientDriver.waitFor;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.Test;

import unnamed.WebClientDriver.Check;

/**
 * With its server down THJava's log-in ends in the connectivity error, shown in place of the splash; after a
 * command logs in again, a server answering 500 gives the plain error text.
 */
public class ThStartTest
{
	/** The alert comes before the failed log-in ends. */
	static final Check OFFLINE = new Check() { public boolean ok() { return !ServerSync.connected; } };

	@Test
	public void errorsShowTheirTexts() throws Exception
	{
		System.setProperty("thjava.detailLevel", "0");
		start("127.0.0.1");
		// Only this prefix is matched; the text goes on with the exception's class name.
		alert("Sorry, due to connectivity problems, the last command could not be completed. java.net.");
		assertSame(canvas(), current());
		// The alert takes the splash's place, and the splash image is released.
		assertNull(canvas().splashImage);
		waitFor("the log-in to end offline", OFFLINE);

		// Port 80 is where the client logs in, the same port ThServer uses elsewhere.
		final ServerSocket server = new ServerSocket(80, 5, InetAddress.getByName("127.0.0.1"));
		new Thread() { public void run() {
			try
			{
				Socket s = server.accept();
				InputStream in = s.getInputStream();
				// The reply waits for the request's bytes, so it is not written before the client
				// sends.
				while (in.available() == 0)
					Thread.sleep(10);
				OutputStream out = s.getOutputStream();
				out.write("HTTP/1.0 500 Server Error\r\nContent-Length: 0\r\n\r\n".getBytes("US-ASCII"));
				s.close();
			}
			catch (Exception e)
			{
			}
		} }.start();
		canvas().__keyPressed(-5);
		// -5 dismisses the alert before '*' logs in again.
		assertNull(AlertHelper.current);
		canvas().__keyPressed('*');
		// On a 500 the text ends after "completed. " with nothing added, unlike the connection
		// error above.
		assertEquals("Sorry, due to connectivity problems, the last command could not be completed. ",
			alert("Sorry, due to connectivity problems, the last command could not be completed. "));
		waitFor("the log-in to end offline", OFFLINE);
		server.close();
	}
}
