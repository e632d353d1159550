package unnamed;

import java.util.Hashtable;

import multime.MultiME;

/**
 * One page request: address, method (0 GET, 1 POST), body and its type, the load mode (6 = the
 * network test), the page's CSS rules and the position the screen keeps for it.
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
    int position = -1;

    public LoadRequest(String url, int method, byte[] body, String contentType, int mode) {
        this.url = url;
        this.method = method;
        this.body = body;
        this.contentType = contentType;
        this.mode = mode;
    }

    public static void staticClinitSuperClone() {
        MultiME.classLoaded("LoadRequest");
    }

    public static void staticSuperCleaningRoutine() {
    }
}
