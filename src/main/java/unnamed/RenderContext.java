package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Image;

import multime.MultiME;

/**
 * The images of one page fetched for decoding: QueueWorker has item i decoded by prepare(i).
 * Flag 2 marks the batch cancelled (the page was left).
 */
final class RenderContext {

    static {
        MultiME.classLoaded("RenderContext");
    }

    /**
     * Flag 2 means the batch is cancelled; the flags are set outside this class.
     */
    int flags;
    private final Vector urls = new Vector();
    private final Vector data = new Vector();

    /** Adds the fetched bytes of url; returns the item number. */
    synchronized int add(String url, byte[] bytes) {
        urls.addElement(url);
        data.addElement(bytes);
        // Item numbers are Vector indexes from 0 up. Items are never removed, so a number stays
        // valid.
        return urls.size() - 1;
    }

    /** Decodes item i: {url, Image}, the Image null when the bytes are no image; its bytes are dropped. */
    synchronized Object prepare(int i) {
        byte[] bytes = (byte[]) data.elementAt(i);
        // Cleared before decoding so the bytes can be freed. An item may be prepared only once,
        // because its bytes are gone after that.
        data.setElementAt(null, i);
        Image image = null;
        try {
            image = Image.createImage(bytes, 0, bytes.length);
        } catch (IllegalArgumentException e) {
            // not an image the phone decodes: the page keeps its placeholder
        }
        return new Object[] {urls.elementAt(i), image};
    }

    public static void staticClinitSuperClone() {
        MultiME.classLoaded("RenderContext");
    }

    public static void staticSuperCleaningRoutine() {
    }
}
