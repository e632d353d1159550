package unnamed;

import java.util.Vector;

import multime.MultiME;

/**
 * The page history of the home screen and the loader of the page being loaded.
 */
public final class NavigationState {

    static {
        MultiME.classLoaded("NavigationState");
    }

    /** Loader of the latest request. */
    AsyncLoader loader;
    /** Loader whose page is on the screen; its page is released when the next one is shown. */
    private AsyncLoader shown;
    private final HomeScreen screen;
    private final Vector history = new Vector();
    private int index = -1;

    public NavigationState(HomeScreen screen) {
        this.screen = screen;
    }

    /** Loads r as a new history entry after the current one (the network test makes none). */
    public synchronized void open(LoadRequest r) {
        if (r.mode != 6) {
            // Drops every entry after the current one, so a new page discards the forward history.
            // For example, size 5 at index 2 becomes size 3, and the new entry lands at 3.
            history.setSize(index + 1);
            history.addElement(r);
            index++;
        }
        load(r);
    }

    /** Loads the entry delta steps from the current one: 0 reloads, -1 back, +1 forward. */
    public synchronized void goTo(int delta) {
        int target = index + delta;
        // A step past either end is ignored, so index and the page being loaded stay unchanged.
        if (target >= 0 && target < history.size()) {
            index = target;
            load(current());
        }
    }

    public synchronized boolean canGoBack() {
        return index > 0;
    }

    private LoadRequest current() {
        return index < 0 ? null : (LoadRequest) history.elementAt(index);
    }

    /**
     * Only called from open and goTo, so always under this object's lock.
     */
    private void load(LoadRequest r) {
        // Only the latest request keeps a running loader, so the previous one is cancelled first.
        if (loader != null) {
            loader.cancel(true, true);
        }
        loader = new AsyncLoader(screen, this, r);
        loader.start();
    }

    /** Called once loader's page is on the screen: the page shown before is released. */
    synchronized void pageShown(AsyncLoader pageLoader) {
        if (shown != null) {
            shown.release();
        }
        shown = pageLoader;
    }

    public static void staticClinitSuperClone() {
        MultiME.classLoaded("NavigationState");
    }

    public static void staticSuperCleaningRoutine() {
    }
}
