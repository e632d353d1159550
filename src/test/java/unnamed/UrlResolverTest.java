/*
 * Resolves relative links against a base that has a port, a query and a fragment. Each pair gives
 * input then expected result, and the last check uses a base with no path.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Links made absolute against the page address. */
public class UrlResolverTest
{
	@Test
	public void resolves()
	{
		String base = "http://h:1/a/b/c.html?q#f";
		// A blank link gives an empty string, and ".." segments that climb past the root stop at
		// the root, so "../../../e" becomes /e.
		String[] cases = {"d.html", "http://h:1/a/b/d.html", "../d", "http://h:1/a/d", "./", "http://h:1/a/b/",
			"/x/./y/../z?k=/1", "http://h:1/x/z?k=/1", "//other/p", "http://other/p", "?n", "http://h:1/a/b/c.html?n",
			"#t", "http://h:1/a/b/c.html?q#t", " ", "", "mailto:x@y", "mailto:x@y", "../../../e", "http://h:1/e"};
		for (int i = 0; i < cases.length; i += 2)
			assertEquals(cases[i], cases[i + 1], UrlResolver.resolve(base, cases[i]));
		assertEquals("http://h/p", UrlResolver.resolve("http://h", "p"));
	}
}
