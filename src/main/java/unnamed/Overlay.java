/*
 * Full-screen widget layered over the current screen, serving as the base for overlays such as
 * AlertHelper. saveState suspends the screen, keeps the previously active overlay as parent and
 * snapshots both soft keys; dismiss restores them and returns the canvas to the parent or the
 * screen. The input hooks here ignore events, and mapKeyCode turns raw key codes into game
 * actions.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import multime.MultiME;

class Overlay extends Widget {

    Overlay parent;
    int savedLeftId;
    int savedRightId;
    String savedLeftLabel;
    String savedRightLabel;
    public int dragY;
    public int dragFraction;

    static {
        MultiME.classLoaded("eq");
    }

    {
        parent = null;
        savedLeftId = 0;
        savedRightId = 0;
        savedLeftLabel = null;
        savedRightLabel = null;
        dragY = 0;
        dragFraction = 0;
    }

    /**
     * Bounds start at the origin and take the canvas view size, so the overlay covers the whole
     * visible area.
     */
    Overlay() {
        setBounds(0, 0, THJava.midlet.getCanvas().getViewWidth(), THJava.midlet.getCanvas().getViewHeight());
    }

    void paint(Graphics g) {
    }

    /**
     * Returns a game action where one applies, else the raw code; the two select rules at the end
     * override both.
     */
    static int mapKeyCode(int keyCode) {
        int mapped = 0;
        try {
            if (THJava.usesPlatformKeys) {
                if (keyCode == -8) {
                    mapped = Canvas.FIRE;
                } else {
                    mapped = MainCanvas.mapKeyCode(keyCode);
                }
            } else {
                // Digit, star and pound keys stay raw: for KEY_NUM5 mapped stays 0 and the method
                // returns 53.
                if (keyCode >= Canvas.KEY_NUM0 && keyCode <= Canvas.KEY_NUM9 || keyCode == Canvas.KEY_STAR || keyCode == Canvas.KEY_POUND) {
                    mapped = 0;
                } else {
                    mapped = THJava.midlet.getCanvas().getGameAction(keyCode);
                }
            }
        } catch (IllegalArgumentException illegalargumentexception) {
        }
        // Also reached with 0 when getGameAction throws IllegalArgumentException for a code the
        // canvas does not know.
        if (mapped == 0) {
            mapped = keyCode;
        }
        // Codes 10 and 13, line feed and carriage return, count as select only when the platform
        // key path is off.
        if (THJava.enterIsSelect && !THJava.usesPlatformKeys && (keyCode == 10 || keyCode == 13)) {
            mapped = Canvas.FIRE;
        }
        if (THJava.centerKeyIsSelect && keyCode == -5) {
            mapped = Canvas.FIRE;
        }
        return mapped;
    }

    boolean handleKeyEvent(int keyCode, boolean pressed) {
        return false;
    }

    void handleAction(int id) {
    }

    boolean onPointerDragged(int x, int y) {
        return false;
    }

    void onPointerReleased(int x, int y) {
        dragY = 0;
    }

    /**
     * Undoes saveState: gives focus back to the parent widget, or resumes the screen if there
     * is none, and puts back the saved soft-key labels.
     */
    final void dismiss() {
        MainCanvas.overlay = null;
        // Moves AlertHelper.current to its parent, unwinding nested alerts one level per dismiss.
        if (this instanceof AlertHelper) {
            AlertHelper.current = (AlertHelper) AlertHelper.current.parent;
        }
        if (savedLeftLabel != null) {
            ScreenManager.commandBar.addCommand(savedLeftLabel, savedLeftId, 0);
        }
        if (savedRightLabel != null) {
            ScreenManager.commandBar.addCommand(savedRightLabel, savedRightId, 1);
        }
        if (parent == null) {
            THJava.resumeScreen();
        } else {
            MainCanvas.overlay = parent;
        }
        if (THJava.usesPlatformKeys || THJava.centerKeyIsSelect) {
            CommandBar.layout();
        }
        THJava.midlet.getCanvas().repaint();
    }

    /**
     * Snapshots whatever the command bar shows at call time, so it must run before this overlay
     * sets its own soft keys.
     */
    final void saveState() {
        THJava.suspendScreen();
        parent = MainCanvas.overlay;
        MainCanvas.overlay = null;
        savedLeftLabel = ScreenManager.commandBar.leftLabel;
        savedRightLabel = ScreenManager.commandBar.rightLabel;
        savedLeftId = ScreenManager.commandBar.getCommandId(0);
        savedRightId = ScreenManager.commandBar.getCommandId(1);
    }

    public static void staticClinitSuperClone() {
        MultiME.classLoaded("eq");
    }

    public static void staticSuperCleaningRoutine() {
    }
}
