/*
 * Base rectangle for page widgets, held as inclusive left, top, right and bottom edges, with paint
 * and onTap left empty for subclasses. toMarkup formats the widget's centre as an mc record
 * relative to its owner's origin and status bar.
 */
package unnamed;

import multime.MultiME;

class Widget {
	Clickable owner;
	byte state;
	short left;
	int top;
	short right;
	int bottom;

	Widget() {
		this.state = 0;
	}

	/**
	 * right and bottom become -1, so getWidth and getHeight return 0.
	 */
	final void reset() {
		this.left = 0;
		this.top = 0;
		this.right = -1;
		this.bottom = -1;
	}

	/**
	 * Edges are inclusive, and left and right are narrowed to short. Example: x 10 and width 5
	 * give right 14 and getWidth 5.
	 */
	final void setBounds(int x, int y, int width, int height) {
		this.left = (short)x;
		this.top = y;
		this.right = (short)(this.left + width - 1);
		this.bottom = this.top + height - 1;
	}

	final void setWidth(int width) {
		this.right = (short)(this.left + width - 1);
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

	void paint() {
	}

	boolean onTap(int rx, int ry) {
		return false;
	}

	final String toMarkup() {
		int oy = this.owner.originY - (this.owner.statusBarVisible == 0 ? 0 : StatusBar.barHeight);
		return AppState.timestamp() + "<mc," + ((this.left + this.right >> 1) - this.owner.originX) + "," + ((this.top + this.bottom >> 1) - StatusBar.barHeight - oy) + "," + this.owner.originX + "," + oy + "," + this.owner.pageId + ">\r\n";
	}

	final boolean contains(int rx, int ry) {
		return !(rx < this.left || rx > this.right || ry < this.top || ry > this.bottom);
	}

	static {
		MultiME.classLoaded("ct");
	}

	public static void staticClinitSuperClone() {
		MultiME.classLoaded("ct");
	}

	public static void staticSuperCleaningRoutine() {
	}
}
