package unnamed;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static unnamed.ThDriver.*;

import org.junit.Test;

/** With its server down, THJava's log-in ends in the connectivity error, shown over the canvas in place of the splash. */
public class ThStartTest
{
	@Test
	public void serverDownShowsTheError() throws Exception
	{
		start("127.0.0.1");
		alert("Sorry, due to connectivity problems, the last command could not be completed.");
		assertSame(canvas(), current());
		assertNull(canvas().splashImage);
		assertFalse(ServerSync.connected);
	}
}
