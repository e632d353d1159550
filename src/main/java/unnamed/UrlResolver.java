/*
 * Makes a reference absolute against a base address using string positions only. A reference with
 * its own scheme passes through; a network-path, fragment, query or relative reference is joined
 * to the matching part of the base. The joined path then loses its "." and ".." segments.
 */
package unnamed;

import java.util.Vector;

import multime.MultiME;

/**
 * Makes the links of a page absolute against the page's address (RFC 3986 section 5.2).
 */
public final class UrlResolver {

    static {
        MultiME.classLoaded("UrlResolver");
    }

    /** ref made absolute against base; "" for an empty reference. */
    public static String resolve(String base, String ref) {
        if (ref == null || (ref = ref.trim()).length() == 0) {
            return "";
        }
        int colon = ref.indexOf(':');
        // A colon before any '/', '?' or '#' marks a scheme: in "mailto:x" the colon is at 6 and
        // no delimiter gives 8 > 6, so it is returned; in "a/b:c" the '/' comes first, so it is
        // relative.
        if (base == null || colon > 0 && endOf(ref, "/?#", 0) > colon) {
            return ref;
        }
        int hash = base.indexOf('#');
        if (hash >= 0) {
            base = base.substring(0, hash);
        }
        int schemeEnd = base.indexOf("://");
        if (ref.startsWith("//")) {
            return base.substring(0, schemeEnd + 1) + ref;
        }
        int pathStart = endOf(base, "/?", schemeEnd < 0 ? 0 : schemeEnd + 3);
        int queryStart = endOf(base, "?", pathStart);
        if (ref.charAt(0) == '#') {
            return base + ref;
        }
        String basePath = base.substring(pathStart, queryStart);
        if (ref.charAt(0) == '?') {
            return base.substring(0, queryStart) + ref;
        }
        if (ref.charAt(0) != '/') {
            // Merges with the base path up to its last '/'; an empty base path gives no prefix, so
            // the leading slash is added here.
            ref = basePath.substring(0, basePath.lastIndexOf('/') + 1) + ref;
            if (ref.charAt(0) != '/') {
                ref = "/" + ref;
            }
        }
        int refPathEnd = endOf(ref, "?#", 0);
        return base.substring(0, pathStart) + removeDots(ref.substring(0, refPathEnd)) + ref.substring(refPathEnd);
    }

    /** Position of the first of chars in s at or after from; s.length() when there is none. */
    private static int endOf(String s, String chars, int from) {
        for (int i = from; i < s.length(); i++) {
            if (chars.indexOf(s.charAt(i)) >= 0) {
                return i;
            }
        }
        return s.length();
    }

    /** The path without its "." and ".." segments. */
    private static String removeDots(String path) {
        Vector segments = new Vector();
        String[] parts = StringUtil.split(path.substring(1), "/");
        for (int i = 0; i < parts.length; i++) {
            boolean last = i == parts.length - 1;
            // ".." drops the last kept segment but never goes above the root. As the final segment
            // it, like ".", leaves a trailing slash, so "/a/b/.." gives "/a/".
            if ("..".equals(parts[i])) {
                if (segments.size() > 0) {
                    segments.removeElementAt(segments.size() - 1);
                }
                if (last) {
                    segments.addElement("");
                }
            } else if (".".equals(parts[i])) {
                if (last) {
                    segments.addElement("");
                }
            } else {
                segments.addElement(parts[i]);
            }
        }
        StringBuffer result = new StringBuffer();
        for (int i = 0; i < segments.size(); i++) {
            result.append('/').append(segments.elementAt(i));
        }
        return result.length() == 0 ? "/" : result.toString();
    }

    public static void staticClinitSuperClone() {
        MultiME.classLoaded("UrlResolver");
    }

    public static void staticSuperCleaningRoutine() {
    }
}
