package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import multime.MultiME;

/**
 * A page the server laid out: its size, address and title, and its widgets in drawing order under
 * the root container. MainCanvas shows it through a viewport: buffer pixel (x, y) is page pixel
 * (viewportX + x, viewportY + y); render() draws the dirty part of the buffer.
 */
final class BrowserPage {
	int id;
	int width;
	int height;
	String url;
	String title;
	/** The page's icon: bytes from the history entry, or a resource path for the status bar. */
	byte[] favIconImage;
	String iconPath;
	Clickable root;
	Vector checkBoxItems = new Vector();
	private int dirtyX;
	private int dirtyY;
	private int dirtyRight;
	private int dirtyBottom;

	static {
		MultiME.classLoaded("BrowserPage");
	}

	/** The first container becomes the root; every other widget goes into it, in drawing order. */
	final void addItem(Widget item) {
		// Only the first container becomes the root, and it is not put in its own items. Later
		// containers are ordinary items.
		if (this.root == null && item instanceof Clickable) {
			this.root = (Clickable) item;
			return;
		}
		// An owner that is already set is kept.
		if (item.owner == null) {
			item.owner = this.root;
		}
		this.root.items.addElement(item);
	}

	final void setViewport(int x, int y, int width, int height) {
		this.root.bounds.set(x, y, width, height);
	}

	/** Adds the rectangle (buffer coordinates) to what the next render draws. */
	final void setDirtyRegion(int x, int y, int width, int height) {
		// An empty region (right not past left, or bottom not past top) is replaced rather than
		// merged. After a render, a new (0, 0, 5, 5) gives just that rectangle, not one stretched
		// to the old stale corner.
		if (this.dirtyRight <= this.dirtyX || this.dirtyBottom <= this.dirtyY) {
			this.dirtyX = x;
			this.dirtyY = y;
			this.dirtyRight = x + width;
			this.dirtyBottom = y + height;
			return;
		}
		this.dirtyX = Math.min(this.dirtyX, x);
		this.dirtyY = Math.min(this.dirtyY, y);
		this.dirtyRight = Math.max(this.dirtyRight, x + width);
		this.dirtyBottom = Math.max(this.dirtyBottom, y + height);
	}

	/** Draws the dirty region into the page buffer, inside the viewport, and clears it. */
	final void render() {
		Graphics g = AppState.graphics;
		Rect view = this.root.bounds;
		// The dirty region is cut to the viewport's size. With a viewport 240 wide and dirtyRight
		// 300, drawing stops at 240.
		int right = Math.min(this.dirtyRight, view.getWidth());
		int bottom = Math.min(this.dirtyBottom, view.getHeight());
		if (right <= this.dirtyX || bottom <= this.dirtyY) {
			return;
		}
		AppState.renderInterrupted = false;
		AppState.saveClip();
		g.setClip(this.dirtyX, this.dirtyY, right - this.dirtyX, bottom - this.dirtyY);
		g.setColor(AppState.backgroundColor);
		// The whole page is filled, shifted by the scroll; the clip limits it to the dirty part.
		MainCanvas.fillClipped(-view.left, -view.top, this.width, this.height, g);
		// Painting stops as soon as a widget sets renderInterrupted.
		for (int i = 0; i < this.root.items.size() && !AppState.renderInterrupted; i++) {
			((Widget) this.root.items.elementAt(i)).paint();
		}
		AppState.restoreClip();
		// This marks the region empty, even after an interrupted paint, so the next setDirtyRegion
		// starts afresh.
		this.dirtyRight = this.dirtyX;
	}

	/**
	 * A tap at a buffer point goes to the topmost widget there that takes it; while dragging, only
	 * a scroll bar takes it.
	 */
	final void tapAt(int x, int y) {
		// Buffer coordinates become page coordinates by adding the scroll.
		int px = x + this.root.getScrollX();
		int py = y + this.root.getScrollY();
		// The last item is drawn on top, so the search runs backwards.
		for (int i = this.root.items.size() - 1; i >= 0; i--) {
			Widget w = (Widget) this.root.items.elementAt(i);
			if ((!MainCanvas.dragging || w instanceof ScrollBar) && w.onTap(px, py)) {
				return;
			}
		}
	}

	/** After a view-mode change the whole viewport is drawn again. */
	final void resetLayout() {
		this.setDirtyRegion(0, 0, this.root.bounds.getWidth(), this.root.bounds.getHeight());
	}

	/** After a request: the page is drawn again and shown. */
	final void refresh() {
		this.root.repaint();
	}

	public static void staticClinitSuperClone() {
		MultiME.classLoaded("BrowserPage");
	}

	public static void staticSuperCleaningRoutine() {
	}
}
