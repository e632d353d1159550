/*
 * Gives CookieManager a dynamic-proxy HttpConnection. Its header rows act as a response's fields,
 * and the request properties set on it are caught in a Hashtable. The Cookie value sent for a host
 * and path is checked after storing, removing, expiring and clearing.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Hashtable;

import javax.microedition.io.HttpConnection;

import org.junit.Test;

/** Cookies of a response stored, then sent with later requests (J6). */
public class CookieManagerTest {

    /** A connection that answers with these header lines and records the request properties set. */
    private static HttpConnection connection(final String[][] headers, final Hashtable sent) {
        return (HttpConnection) Proxy.newProxyInstance(HttpConnection.class.getClassLoader(),
                new Class[] { HttpConnection.class }, new InvocationHandler() {
                    public Object invoke(Object proxy, Method m, Object[] args) {
                        if (m.getName().equals("setRequestProperty")) {
                            // Records each property set; a second one under the same key replaces
                            // the first.
                            sent.put(args[0], args[1]);
                            return null;
                        }
                        // Any other call is treated as an indexed header lookup:
                        // getHeaderFieldKey(i) gives the row's name, any other method its value,
                        // and an index past the rows gives null.
                        int i = ((Integer) args[0]).intValue();
                        return i < headers.length ? headers[i][m.getName().equals("getHeaderFieldKey") ? 0 : 1] : null;
                    }
                });
    }

    private static String cookieHeader(CookieManager jar, String domain, String path) {
        Hashtable sent = new Hashtable();
        // With no header rows, the connection only records what applyCookies sets, so no Cookie
        // property gives null.
        jar.applyCookies(domain, path, connection(new String[0][], sent));
        return (String) sent.get("Cookie");
    }

    @Test
    public void responseCookiesAreSentToMatchingRequests() {
        CookieManager jar = new CookieManager();
        jar.storeResponseCookies("www.example.com", "/shop/cart", connection(new String[][] {
                { "Content-Type", "text/html" },
                { "Set-Cookie", "sid=abc; path=/shop; domain=.example.com; HttpOnly" },
                { "set-cookie", "lang=en" },
                { "Set-Cookie", "old=1; expires=Wed, 01 Jan 2003 00:00:00 GMT" },
                { "Set-Cookie", "month=2; max-age=2592000" },
                { "Set-Cookie", "later=3; path=/; expires=Fri, 01 Jan 2100 00:00:00 GMT" },
                // refused: their domains are not the host's
                { "Set-Cookie", "ad=4; domain=.example.org" },
                { "Set-Cookie", "all=5; domain=.com" } }, null));

        // lang, month and later come first, then sid; old with its past expiry and both
        // foreign-domain cookies are absent.
        assertEquals("lang=en; month=2; later=3; sid=abc; ", cookieHeader(jar, "www.example.com", "/shop/cart"));
        // Only sid, set for .example.com, reaches another host of that domain.
        assertEquals("sid=abc; ", cookieHeader(jar, "shop.example.com", "/shop"));
        // A path outside /shop leaves out sid.
        assertEquals("lang=en; month=2; later=3; ", cookieHeader(jar, "www.example.com", "/blog"));
        assertNull(cookieHeader(jar, "www.example.org", "/shop"));

        jar.remove("month");
        assertEquals("lang=en; later=3; ", cookieHeader(jar, "www.example.com", "/"));
        // a cookie set again with an expiry in the past is deleted
        jar.storeResponseCookies("www.example.com", "/", connection(new String[][] {
                { "Set-Cookie", "lang=; expires=Thu, 01 Jan 1970 00:00:00 GMT" } }, null));
        // A past expiry on a stored name removes lang.
        assertEquals("later=3; ", cookieHeader(jar, "www.example.com", "/"));
        jar.clear();
        assertNull(cookieHeader(jar, "www.example.com", "/shop"));
    }
}
