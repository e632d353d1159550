package unnamed;

import java.util.Vector;

import multime.MultiME;

/**
 * A scrolling container of widgets: the root of a page. Its widgets are kept in drawing order and
 * placed in page coordinates; bounds is the part of its content shown now, so a widget draws at
 * its place less getScrollX/getScrollY.
 */
class Clickable extends Widget {
	/** Set when a scroll has changed what the page shows. */
	static boolean dirty;
	Clickable parent;
	int pageId;
	int originX;
	int originY;
	int statusBarVisible;
	int contentWidth;
	int contentHeight;
	int style;
	Rect bounds;
	final Vector items = new Vector();

	static {
		MultiME.classLoaded("Clickable");
	}

	Clickable(int pageId, int x, int y, int width, int height, int contentWidth, int contentHeight, int statusBarVisible) {
		this.pageId = pageId;
		this.setBounds(x, y, width, height);
		this.contentWidth = contentWidth;
		this.contentHeight = contentHeight;
		this.statusBarVisible = statusBarVisible;
		this.bounds = new Rect(x, y, width, height);
	}

	final int getScrollX() {
		// The scroll is the shown part's offset inside the container. With left 0 and bounds.left
		// 40, getScrollX is 40.
		return this.bounds.left - this.left;
	}

	final int getScrollY() {
		return this.bounds.top - this.top;
	}

	/** The shown part takes the container's size, at the same scroll. */
	final void layout() {
		this.bounds.set(this.bounds.left, this.bounds.top, this.getWidth(), this.getHeight());
	}

	/** Scrolls by dx, dy within the content. */
	final void scrollBy(int dx, int dy) {
		// The scroll is kept between 0 and content size less view size. With content 500 and width
		// 240, a scroll of 250 plus 50 stops at 260. Content narrower than the view gives 0.
		int x = Math.max(0, Math.min(this.getScrollX() + dx, this.contentWidth - this.getWidth()));
		int y = Math.max(0, Math.min(this.getScrollY() + dy, this.contentHeight - this.getHeight()));
		// Only the shown part moves; its size is kept.
		this.bounds.set(this.left + x, this.top + y, this.bounds.getWidth(), this.bounds.getHeight());
	}

	/** Draws the page again and shows it. */
	final void repaint() {
		MainCanvas canvas = THJava.midlet.getCanvas();
		MainCanvas.needsRedraw = true;
		canvas.flushBuffer();
		canvas.repaint();
	}

	final void onIdle() {
		this.repaint();
	}

	/** One widget is drawn alone, between these two, onto the page buffer inside its page area. */
	final void beginPress() {
		AppState.saveClip();
		MainCanvas canvas = THJava.midlet.getCanvas();
		// The clip is the map view from the buffer origin, so a widget drawn alone cannot spill
		// past its page area.
		AppState.graphics.setClip(0, 0, canvas.mapViewW, canvas.mapViewH);
	}

	final void endPress() {
		AppState.restoreClip();
		THJava.refreshDisplay();
	}

	/**
	 * The topmost widget that takes taps inside box (buffer coordinates), or with direction 0 the
	 * one under the point (x, y); null when there is none.
	 */
	final Widget findItem(int x, int y, Rect box, int direction) {
		int sx = this.getScrollX();
		int sy = this.getScrollY();
		for (int i = this.items.size() - 1; i >= 0; i--) {
			Widget w = (Widget) this.items.elementAt(i);
			// Colour and triangle widgets, nested containers and labels in state 0 never take
			// taps.
			if (w instanceof ColorWidget || w instanceof TriangleWidget || w instanceof Clickable
					|| w instanceof LabelWidget && w.state == 0) {
				continue;
			}
			// Both tests move the buffer point or box into page coordinates. Edges that only touch
			// count as overlap.
			if (direction == 0 ? w.contains(x + sx, y + sy)
					: w.left <= box.right + sx && w.right >= box.left + sx && w.top <= box.bottom + sy && w.bottom >= box.top + sy) {
				return w;
			}
		}
		return null;
	}

	public static void staticClinitSuperClone() {
		MultiME.classLoaded("Clickable");
		dirty = false;
	}

	public static void staticSuperCleaningRoutine() {
	}
}
