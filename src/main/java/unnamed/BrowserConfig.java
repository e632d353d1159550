package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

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
    /**
     * The page text view's limits (ImageListScreen): characters of text shown, and the most its text box
     * may hold; both halved and saved when a text box cannot hold its text.
     */
    static int pageSize = 4096;
    static int maxChars = 4096;
    /**
     * The text view's options, all off: initial capitals, predictive input, the whole text with paging,
     * the source from a page's first to its last link, and the save/share, find and zoom commands.
     */
    static boolean wrapOn, noBreaks, trimOn, linkMode, showNav, showExtra, showHist, showBook;
    /** The image list takes the page's images from its image array rather than from its display list. */
    static boolean useCache;
    private static final String STORE = "WebClientSettings";

    public static void applySettings() {
        startPage = setting("webclient.startPage", "WebClient-Start-Page");
        testUrl = setting("webclient.testUrl", "WebClient-Test-Url");
        // With neither setting given, both the start page and the test address stay null.
        if (testUrl == null) {
            testUrl = startPage;
        }
        try {
            RecordStore store = MultiME.openRecordStore(STORE, false, "BrowserConfig");
            // Record 1 holds two ints, the page size then the character limit, in the order
            // saveSettings writes them. When the record cannot be read, the catch below leaves the
            // defaults.
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
            pageSize = in.readInt();
            maxChars = in.readInt();
            store.closeRecordStore();
        } catch (Exception e) {
            // nothing saved yet: the defaults hold
        }
    }

    /** Writes the text view's limits to out, or when out is null to the record store applySettings reads. */
    public static void saveSettings(DataOutputStream out) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            // A caller's stream gets only the two ints and nothing is stored. With no stream they
            // are gathered here first and written as one record.
            DataOutputStream data = out == null ? new DataOutputStream(bytes) : out;
            data.writeInt(pageSize);
            data.writeInt(maxChars);
            if (out == null) {
                RecordStore store = MultiME.openRecordStore(STORE, true, "BrowserConfig");
                byte[] record = bytes.toByteArray();
                // The first add creates record 1, which applySettings reads. Later saves overwrite
                // that record rather than adding more.
                if (store.getNumRecords() == 0) {
                    store.addRecord(record, 0, record.length);
                } else {
                    store.setRecord(1, record, 0, record.length);
                }
                store.closeRecordStore();
            }
        } catch (Exception e) {
            // not saved: the limits hold until the program ends
        }
    }

    private static String setting(String property, String appProperty) {
        String value = System.getProperty(property);
        // The application property is asked only when the system property is empty and the MIDlet
        // instance exists.
        if (StringUtil.isEmpty(value) && WebClient.instance != null) {
            value = WebClient.instance.getAppProperty(appProperty);
        }
        // The value is trimmed. A value StringUtil.hasText rejects becomes null, so callers test
        // for null only.
        return StringUtil.hasText(value) ? value.trim() : null;
    }

    /**
     * These resets must match the field initializers. startPage and testUrl are not reset here;
     * staticSuperCleaningRoutine clears them.
     */
    public static void staticClinitSuperClone() {
        MultiME.classLoaded("BrowserConfig");
        orientation = 0;
        imageMode = 1;
        fastPath = true;
        pageSize = 4096;
        maxChars = 4096;
        wrapOn = noBreaks = trimOn = linkMode = showNav = showExtra = showHist = showBook = useCache = false;
    }

    public static void staticSuperCleaningRoutine() {
        startPage = null;
        testUrl = null;
    }
}
