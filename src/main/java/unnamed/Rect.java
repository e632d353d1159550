/*
 * Holds an axis-aligned rectangle with inclusive edges, so right = left + width - 1 and bottom =
 * top + height - 1. It measures how much of it overlaps another rectangle or a widget.
 */
package unnamed;

import multime.MultiME;

final class Rect {
    /**
     * left and right are shorts, so x values outside the short range wrap around.
     */
    short left;
    int top;
    short right;
    int bottom;

    static {
        MultiME.classLoaded("dc");
    }

    Rect() {
    }

    Rect(Rect rect) {
        this.left = rect.left;
        this.top = rect.top;
        this.right = rect.right;
        this.bottom = rect.bottom;
    }

    Rect(int x, int y, int width, int height) {
        this.left = (short) x;
        this.top = y;
        // A zero width gives right = left - 1, for which getWidth returns 0.
        this.right = (short) (this.left + width - 1);
        this.bottom = this.top + height - 1;
    }

    final void set(int x, int y, int width, int height) {
        this.left = (short) x;
        this.top = y;
        this.right = (short) (this.left + width - 1);
        this.bottom = this.top + height - 1;
    }

    final void setHeight(int height) {
        this.bottom = this.top + height - 1;
    }

    final int getWidth() {
        return this.right - this.left + 1;
    }

    final int getHeight() {
        return this.bottom - this.top + 1;
    }

    /**
     * Overlap area runs from the larger left and top to the smaller right and bottom, giving 0
     * when the two do not overlap; the widget's edges are read the same way.
     */
    final int intersectArea(Widget widget) {
        short maxLeft = this.left >= widget.left ? this.left : widget.left;
        int maxTop = this.top >= widget.top ? this.top : widget.top;
        int overlapWidth = this.right <= widget.right ? this.right - maxLeft + 1 : widget.right - maxLeft + 1;
        int overlapHeight = this.bottom <= widget.bottom ? this.bottom - maxTop + 1 : widget.bottom - maxTop + 1;
        if (overlapWidth > 0 && overlapHeight > 0) {
            return overlapWidth * overlapHeight;
        } else {
            return 0;
        }
    }

    /**
     * Example: (0, 0, 10, 10) against (5, 5, 10, 10) spans 5 to 9 both ways, giving an area of 25.
     */
    final int intersectArea(Rect other) {
        short maxLeft = this.left >= other.left ? this.left : other.left;
        int maxTop = this.top >= other.top ? this.top : other.top;
        int overlapWidth = this.right <= other.right ? this.right - maxLeft + 1 : other.right - maxLeft + 1;
        int overlapHeight = this.bottom <= other.bottom ? this.bottom - maxTop + 1 : other.bottom - maxTop + 1;
        if (overlapWidth > 0 && overlapHeight > 0) {
            return overlapWidth * overlapHeight;
        } else {
            return 0;
        }
    }

    public static void staticClinitSuperClone() {
        MultiME.classLoaded("dc");
    }

    public static void staticSuperCleaningRoutine() {
    }
}
