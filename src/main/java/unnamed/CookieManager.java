/*
 * Keeps HTTP cookies in memory for a MIDP HttpConnection client, filed by domain and then by path.
 * storeResponseCookies parses each Set-Cookie header with parseSetCookie and merges the results
 * through addCookies, which replaces cookies of the same name and drops deleted or expired ones.
 * applyCookies sets a Cookie request header built by getCookieHeader. That header holds the
 * unexpired cookies found from the request host up through its parent domains, and from the
 * request path up to "/". Expiry comes from max-age or from a parsed expires date, and either may
 * be absent.
 */
package unnamed;

import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.TimeZone;
import java.util.Vector;

import javax.microedition.io.HttpConnection;

import multime.MultiME;

public final class CookieManager {
    /**
     * Maps a domain string to a Hashtable from path string to a Vector of Cookie.
     */
    private Hashtable cookies = new Hashtable();
    /**
     * Lowercase three-letter month names, indexed like the Calendar month constants (0 is
     * January), so a match gives the value for Calendar.MONTH directly.
     */
    private static String[] monthNames;
   
    public final void clear()
    {
        cookies.clear();
    }

    /**
     * Returns null when no name=value pair other than path, domain, expires, max-age or version is
     * found, or when the domain attribute does not match defaultDomain, the requesting host; only
     * the first such pair becomes the cookie name.
     */
    public static Cookie parseSetCookie(String headerValue, String defaultDomain)
    {
        Cookie cookie = new Cookie();

        // Segments without '=', such as bare flags, are skipped. Example: "id=7; Path=/a;
        // Domain=.b.c" gives name id, value 7, path /a and domain .b.c.
        for (String segment : StringUtil.split(headerValue, ";")) {
            int separatorIndex = segment.indexOf("=");
            if (separatorIndex == -1) {
                continue;
            }

            String key = segment.substring(0, separatorIndex);
            String value = segment.substring(separatorIndex + 1, segment.length());
            
            key   = key  == null ? "" : key.trim();
            value = value == null ? "" : value.trim();

            if (!StringUtil.isEmpty(key)) {
                String lowerKey = key.toLowerCase();
                if ("path".equals(lowerKey)) {
                    cookie.path = value;
                } else if ("domain".equals(lowerKey)) {
                    cookie.domain = value;
                } else if ("expires".equals(lowerKey)) {
                    cookie.expires = parseExpires(value);
                } else if ("max-age".equals(lowerKey)) {
                    int maxAge = StringUtil.parseIntSafe(value);
                    // Zero, negative or unparsable max-age leaves maxAgeExpiry unset.
                    if (maxAge > 0) {
                        // maxAge * 1000L is computed in long, so a large max-age does not overflow
                        // int.
                        cookie.maxAgeExpiry = System.currentTimeMillis() + maxAge * 1000L;
                    }
                } else if (!"version".equals(lowerKey) && StringUtil.isEmpty(cookie.name)) {
                    cookie.name = key;
                    cookie.value = value;
                }
            }
        }
         
        if (StringUtil.isEmpty(cookie.domain)) {
            cookie.domain = defaultDomain;
        } else {
            // A domain attribute must name that host or a domain above it, not a top-level one;
            // else the cookie is refused.
            String domain = (cookie.domain.charAt(0) == '.' ? cookie.domain.substring(1) : cookie.domain).toLowerCase();
            // Trace: with host a.b.c, Domain=.b.c is compared as b.c. The host ends with .b.c and
            // b.c has an inner dot, so the cookie is kept. Domain=c has no dot and is refused.
            String host = defaultDomain.toLowerCase();
            if (!host.equals(domain) && !(host.endsWith("." + domain) && domain.indexOf('.') > 0)) {
                return null;
            }
        }

        if (StringUtil.isEmpty(cookie.path)) {
            cookie.path = "/";
        }

        // No cookie name present, invalid
        if (StringUtil.isEmpty(cookie.name)) {
            return null;
        }

        return cookie;
    }

    /**
     * Removes the cookies of that name on every domain and path.
     */
    public final void remove(final String cookieName) {
        // Visits every path list of every domain. Each list is scanned from its end, so
        // removeElementAt never shifts an unvisited element into the index just checked.
        for (Enumeration domains = cookies.elements(); domains.hasMoreElements();) {
            for (Enumeration paths = ((Hashtable) domains.nextElement()).elements(); paths.hasMoreElements();) {
                Vector cookieList = (Vector) paths.nextElement();
                for (int i = cookieList.size() - 1; i >= 0; i--) {
                    if (((Cookie) cookieList.elementAt(i)).name.equals(cookieName)) {
                        cookieList.removeElementAt(i);
                    }
                }
            }
        }
    }

    public final void addCookies(Vector newCookies)
    {
        if (newCookies.size() == 0) {
            return;
        }

        for (int i = 0; i < newCookies.size(); i++)
        {
            final Cookie cookie = (Cookie) newCookies.elementAt(i);
            
            // A "deleted" value, or an expired cookie for a domain that has cookies, is let
            // through, so it can still remove the stored cookie of the same name below.
            if (isUnexpired(cookie) || "deleted".equals(cookie.value) || cookies.containsKey(cookie.domain)) {
                Hashtable pathMap = null;
            
                // An unexpired or deleted cookie for an unknown domain creates that domain's path
                // table here.
                if (cookies.containsKey(cookie.domain)) {
                    pathMap = (Hashtable) cookies.get(cookie.domain);
                } else {
                    pathMap = new Hashtable();
                    cookies.put(cookie.domain, pathMap);
                }
                
                if (pathMap != null) {
                    Vector cookieList = null;
                    if (pathMap.isEmpty() || !pathMap.containsKey(cookie.path)) {
                        cookieList = new Vector();
                        pathMap.put(cookie.path, cookieList);
                    } else {
                        cookieList = (Vector) pathMap.get(cookie.path);
                    }

                    // Only the first stored cookie of the same name is dropped. Because this
                    // method stores at most one cookie per name and path, that keeps names unique
                    // within a path list.
                    for (int j = 0; j < cookieList.size(); j++) {
                        if (((Cookie) cookieList.elementAt(j)).name.equals(cookie.name)) {
                            cookieList.removeElementAt(j);
                            break;
                        }
                    }
                    
                    // Deletion markers and expired cookies stop here, so they only remove. An
                    // expired cookie for an unknown domain was already filtered out above.
                    if (!"deleted".equals(cookie.value) && isUnexpired(cookie)) {
                       cookieList.addElement(cookie);
                    }
                }
            }
        }
    }

    public final String getCookieHeader(final String domain, String path)
    {
        // Returns each matching cookie's toString, appended in collection order: the exact host
        // before its parent domains, and deeper paths before shallower ones. A null or empty path
        // counts as "/", and the result is an empty string when nothing matches.
        Vector matchingCookies = new Vector();

        if (StringUtil.isEmpty(path)) {
            path = "/";
        }

        collectCookies(domain, path, matchingCookies);

        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < matchingCookies.size(); i++) {
            sb.append(((Cookie) matchingCookies.elementAt(i)).toString());
        }

        return sb.toString();
    }

    private void collectCookies(final String domain, final String path, final Vector matchingCookies)
    {
        if (cookies.isEmpty()) {
            return;
        }

        Hashtable domainMap = null;
        if ((domainMap = (Hashtable) cookies.get(domain)) != null && !domainMap.isEmpty()) {
            collectFromDomain(domain, path, matchingCookies, domainMap);
        }
    
        // Each round strips the first label: a.b.c looks up a.b.c, then .b.c, then .c, and stops
        // when no dot follows the leading one. A leading dot is skipped when searching, so .b.c
        // yields .c rather than itself.
        int dotIdx = 0;
        
        if (domain.length() > 0 && domain.charAt(0) == '.') {
            dotIdx = 1;
        }
            
        if ((dotIdx = domain.indexOf('.', dotIdx)) != -1) {
            collectCookies(domain.substring(dotIdx, domain.length()), path, matchingCookies);
        }
    }

    private void collectFromDomain(final String domain, final String path, final Vector matchingCookies, final Hashtable domainMap)
    {
        // Each call matches only the exact path key. Expired cookies are left out of the result
        // but stay stored.
        if (domainMap.containsKey(path)) {
            Vector cookieList = (Vector) domainMap.get(path);
            for (int i = 0; i < cookieList.size(); i++) {
                if (isUnexpired((Cookie)cookieList.elementAt(i))) {
                   matchingCookies.addElement(cookieList.elementAt(i));
                }
            }
        }

        // Also check parent path
        int slashIndex;
        // Trace: /app/x matches /app/x, then /app, then / where recursion stops. A path with no
        // slash stops after its own lookup.
        if (!path.equals("/") && path.length() > 1 && (slashIndex = path.lastIndexOf('/')) != -1) {
            collectFromDomain(domain, slashIndex == 0 ? "/" : path.substring(0, slashIndex), matchingCookies, domainMap);
        }
    }

    public final void storeResponseCookies(final String domain, final String path, final HttpConnection conn)
    {
        Vector newCookies = new Vector();

        try {
            // Only header indices 0 to 15 are inspected. getHeaderFieldKey gives null past the
            // last header, which the null check skips.
            for (int i = 0; i < 16; i++) {
                String headerName = conn.getHeaderFieldKey(i);

                if (headerName != null && headerName.length() != 0 && "set-cookie".equals(headerName.toLowerCase())) {
                    String headerValue = conn.getHeaderField(i);
                    Cookie cookie;

                    if ((cookie = parseSetCookie(headerValue, domain)) != null) {
                       newCookies.addElement(cookie);
                    }
                }
            }

            // Merging happens after the loop, so an exception while reading headers discards every
            // cookie parsed in this call.
            addCookies(newCookies);
        } catch (Throwable t) {
            // Errors are ignored
        }
    }

    public final void applyCookies(final String domain, final String path, HttpConnection conn)
    {
        try {
            final String cookieHeader = getCookieHeader(domain, path);
            if (cookieHeader != null && cookieHeader.length() != 0) {
                // setRequestProperty needs the connection still in its setup state, so this must
                // run before the request is sent. A failure is swallowed and no header is set.
                conn.setRequestProperty("Cookie", cookieHeader);
            }
        } catch (Throwable t) {
            // Errors are ignored
        }
    }

    private static long parseExpires(String expires)
    {
        try {
            // Reads a date shaped like "Www, DD Mmm YYYY HH:MM:SS GMT" in GMT and returns epoch
            // milliseconds. Any failure returns 0, which isUnexpired treats as no expiry.
            Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));

            // Fails when there is no comma after the weekday
            int commaIndex = expires.indexOf(',');
            expires.substring(0, commaIndex);

            // Field widths are derived from the position of the first space
            int dayEnd = commaIndex + expires.indexOf(' ');
            // Trace for that shape: the comma is at 3 and the first space at 4, so the day is
            // chars 5-6, the month 8-10 and the year 12-15. The hour runs from 17 up to the first
            // colon at 19, the minute is 20-21 and the second 23-24.
            int day = Integer.parseInt(expires.substring(commaIndex + 2, dayEnd));
            int monthStart = dayEnd + 1;
            int monthEnd = monthStart + expires.indexOf(' ');
            String month = expires.substring(monthStart, monthEnd - 1);

            int hdrMon = -1;
            int i;
            for (i = 0; i < monthNames.length; i++) {
                if (month.toLowerCase().equals(monthNames[i])) {
                    hdrMon = i;
                    break;
                }
            }
            
            // An unrecognised month name falls back to the current month of a default-time-zone
            // calendar instead of failing.
            if (hdrMon == -1) {
                hdrMon = Calendar.getInstance().get(Calendar.MONTH);
            }

            int yearEnd = monthEnd + expires.indexOf(' ');
            int year = Integer.parseInt(expires.substring(monthEnd, yearEnd));
            int colonIndex = expires.indexOf(':');
            int hour = Integer.parseInt(expires.substring(yearEnd + 1, colonIndex));
            int minuteStart = colonIndex + 1;
            int minute = Integer.parseInt(expires.substring(minuteStart, minuteStart + 2));
            int secondStart = minuteStart + 3;
            int second = Integer.parseInt(expires.substring(secondStart, secondStart + 2));

            cal.set(Calendar.DAY_OF_MONTH, day);
            cal.set(Calendar.MONTH, hdrMon);
            cal.set(Calendar.YEAR, year);
            cal.set(Calendar.HOUR_OF_DAY, hour);
            cal.set(Calendar.MINUTE, minute);
            cal.set(Calendar.SECOND, second);
            Date expiresDate = cal.getTime();
            return expiresDate.getTime();
        } catch (Throwable t) {
            // Malformed date
        }
                            
        return 0L;
    }

    private static boolean isUnexpired(Cookie cookie)
    {
        // A limit of 0 or less counts as unset. A cookie stays valid up to and including its
        // expiry millisecond, and passing either limit makes it expired.
        final long now = System.currentTimeMillis();

        if (cookie.maxAgeExpiry > 0 && (now - cookie.maxAgeExpiry) > 0) {
            return false;
        }

        if (cookie.expires > 0 && (now - cookie.expires) > 0) {
            return false;
        }

        return true;
    }

  public static void staticClinitSuperClone()
  {
    // Repeats the static initializer's work, including resetting monthNames to the same table.
    MultiME.classLoaded ("bu");
    monthNames = (new String[] {
      "jan", "feb", "mar", "apr", "may", "jun", "jul", "aug", "sep", "oct", 
      "nov", "dec" });
  }

  public static void staticSuperCleaningRoutine()
  {
  }

  static {
    MultiME.classLoaded ("bu");
    monthNames = new String[] {
      "jan", "feb", "mar", "apr", "may", "jun", "jul", "aug", "sep", "oct", 
      "nov", "dec" };
  }
}
