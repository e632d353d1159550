package unnamed;

import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.Ticker;

import multime.MultiME;

/**
 * The text box of the page's text view (ImageListScreen): no larger than the smaller of the size and
 * the limit it is given. The text boxes share their latest text as content.
 */
public final class TextScreen extends TextBox {

    static {
        MultiME.classLoaded("TextScreen");
    }

    /** Size of the latest text box, as the phone gave it. */
    static int maxSize = 0;
    /** Text of the latest text box ("" for none). */
    static String content = "";

    public TextScreen(String title, String text, int size, int limit, int constraints, Ticker ticker) {
        // The box's size is the smaller of size and limit.
        super(title, text, Math.min(size, limit), constraints);
        setTicker(ticker);
        // The phone may allow less than was asked, so maxSize records what it gave.
        maxSize = getMaxSize();
        // A null text is stored as "", so content is never null after construction.
        content = text == null ? "" : text;
    }

    /** Puts text in the box; IllegalArgumentException when the box cannot hold it. */
    public void setText(String text) {
        // When setString throws, content keeps the old text because the next line is never
        // reached.
        setString(text);
        content = text;
    }

    public static void staticClinitSuperClone() {
        MultiME.classLoaded("TextScreen");
        maxSize = 0;
        content = "";
    }

    public static void staticSuperCleaningRoutine() {
        content = null;
    }
}
