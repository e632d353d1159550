package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static unnamed.WebClientDriver.*;

import org.junit.Test;

/** A cookie set by a redirect goes with the next request to that site, not to another site. */
public class WebCookieTest
{
	/**
	 * Two servers on different ports show whether a cookie leaks between sites.
	 */
	@Test
	public void cookieGoesBackToItsSiteOnly() throws Exception
	{
		WebTestServer site = new WebTestServer();
		WebTestServer other = new WebTestServer();
		// The cookie comes on a 302 to a relative Location, so it has to be kept across the
		// redirect.
		site.put("/set", 302, new byte[0], "Location: next", "Set-Cookie: sid=42; Path=/");
		site.put("/next", "<html><body>next</body></html>");
		other.put("/other", "<html><body>other</body></html>");
		start(site.url("/set"));
		page("/next");
		// The value is sent back as "name=value;" to the same site.
		assertEquals("sid=42;", site.await("/next", 20000).header("Cookie"));

		// "localhost" gives a different host name as well as a different port from the site.
		open("http://localhost:" + other.port() + "/other");
		page("/other");
		assertNull(other.await("/other", 20000).header("Cookie"));
		site.close();
		other.close();
	}
}
