package unnamed;

import multime.MultiME;

/**
 * Start-up check of the stored settings: reads them, and tells whether the start page loads.
 */
public final class ImageCache {

    static {
        MultiME.classLoaded("ImageCache");
    }

    public static void init(WebClient client) {
        // Applies the stored settings at start-up.
        BrowserConfig.applySettings();
    }

    /** True when wanted and a start page is set. */
    public static boolean isEnabled(boolean wanted) {
        // False whenever no start page is set, whatever wanted says.
        return wanted && BrowserConfig.startPage != null;
    }

    public static void staticClinitSuperClone() {
        MultiME.classLoaded("ImageCache");
    }

    public static void staticSuperCleaningRoutine() {
    }
}
