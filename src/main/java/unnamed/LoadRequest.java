package unnamed;

import java.util.Hashtable;

import multime.MultiME;

/**
 * One page request: address, method (0 GET, 1 POST), body and its type, the load mode (6 = the
 * network test), the page's CSS rules and the position the screen keeps for it. While the home
 * screen shows it, it is the page: its laid-out content, its source and the text view's state.
 */
public final class LoadRequest {

    static {
        MultiME.classLoaded("LoadRequest");
    }

    String url;
    int method;
    byte[] body;
    String contentType;
    int mode;
    /** CSS rules of the page's style blocks, made by HtmlParser on the first one. */
    Hashtable cssClasses;
    /**
     * -1 while no position is kept.
     */
    int position = -1;
    /** The page's content while it is shown (HomeScreen.setDocument). */
    DocumentRenderer document;
    /** The page's source as received (AsyncLoader). */
    char[] raw;
    /** The text view's title, and where its source view starts in raw (-1: from the start). */
    String text;
    int offset;
    /** Set when a screen over the page may have left it stale: the home screen lays it out again on return. */
    boolean dirty;

    public LoadRequest(String url, int method, byte[] body, String contentType, int mode) {
        this.url = url;
        this.method = method;
        this.body = body;
        this.contentType = contentType;
        this.mode = mode;
    }

    /** Where the page's first link starts in raw: its "<a" tag; 0 when there is none. */
    int findOffset() {
        String source = new String(raw).toLowerCase();
        // Only "<a" followed by whitespace or a control character counts, so "<abbr" and a bare
        // "<a>" are passed over. The search ignores case.
        for (int i = source.indexOf("<a"); i >= 0 && i + 2 < source.length(); i = source.indexOf("<a", i + 2)) {
            if (source.charAt(i + 2) <= ' ') {
                return i;
            }
        }
        return 0;
    }

    /** Where the page's last link ends in raw, after its "</a>", when that is past offset; else raw's length. */
    int endOffset() {
        int end = new String(raw).toLowerCase().lastIndexOf("</a>");
        // With no "</a>", lastIndexOf gives -1, which is below any offset of 0 or more, so the
        // whole length is used. A "</a>" at 500 gives 504.
        return end < offset ? raw.length : end + 4;
    }

    public static void staticClinitSuperClone() {
        MultiME.classLoaded("LoadRequest");
    }

    public static void staticSuperCleaningRoutine() {
    }
}
