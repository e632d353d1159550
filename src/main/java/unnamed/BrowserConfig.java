package unnamed;

import multime.MultiME;

/**
 * The browser's settings. The start page and the network test's address are read from the
 * system property or, failing that, from the program's JAD/manifest property:
 * webclient.startPage / WebClient-Start-Page and webclient.testUrl / WebClient-Test-Url.
 */
public final class BrowserConfig {

    static {
        MultiME.classLoaded("BrowserConfig");
    }

    /** 0: the rotated screen turns one way (Sprite transform 5), else the other (6). */
    static int orientation = 0;
    /** 0: no images, their alt text is shown instead. */
    static int imageMode = 1;
    /** Cleared by the splash when text draws slowly. */
    static boolean fastPath = true;
    static String startPage;
    /** Address "Test Network" connects to; the start page when not set. */
    static String testUrl;

    public static void applySettings() {
        startPage = setting("webclient.startPage", "WebClient-Start-Page");
        testUrl = setting("webclient.testUrl", "WebClient-Test-Url");
        if (testUrl == null) {
            testUrl = startPage;
        }
    }

    private static String setting(String property, String appProperty) {
        String value = System.getProperty(property);
        if (StringUtil.isEmpty(value) && WebClient.instance != null) {
            value = WebClient.instance.getAppProperty(appProperty);
        }
        return StringUtil.hasText(value) ? value.trim() : null;
    }

    public static void staticClinitSuperClone() {
        MultiME.classLoaded("BrowserConfig");
        orientation = 0;
        imageMode = 1;
        fastPath = true;
    }

    public static void staticSuperCleaningRoutine() {
        startPage = null;
        testUrl = null;
    }
}
