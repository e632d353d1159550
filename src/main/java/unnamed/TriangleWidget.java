/*
 * A widget that fills either a rectangle or a triangle in the current color, shifted by the
 * owner's scroll offset. The second constructor stores three vertices in place of bounds and marks
 * the widget as a triangle.
 */
package unnamed;

import multime.MultiME;

final class TriangleWidget extends Widget {
	private short x3;
	private int y3;
	private boolean isTriangle;

	TriangleWidget(final int left, final int top, final int width, final int height, final Clickable clickable) {
		this.isTriangle = false;
		this.setBounds(left, top, width, height);
		this.owner = clickable;
	}

	TriangleWidget(final int x1, final int y1, final int x2, final int y2, final int x3, final int y3, final Clickable clickable) {
		this.isTriangle = false;
		// The first two vertices are kept in left/top and right/bottom; x1 and x2 are narrowed to
		// short.
		this.left = (short) x1;
		this.top = y1;
		this.right = (short) x2;
		this.bottom = y2;
		this.x3 = (short) x3;
		this.y3 = y3;
		this.isTriangle = true;
		this.owner = clickable;
	}

	final void paint() {
		if (this.isTriangle) {
			AppState.graphics.fillTriangle(this.left - this.owner.getScrollX(), this.top - this.owner.getScrollY(), this.right - this.owner.getScrollX(), this.bottom - this.owner.getScrollY(), this.x3 - this.owner.getScrollX(), this.y3 - this.owner.getScrollY());
		} else {
			MainCanvas.fillClipped(this.left - this.owner.getScrollX(), this.top - this.owner.getScrollY(), this.getWidth(), this.getHeight(), AppState.graphics);
		}
	}

	public static void staticClinitSuperClone() {
		MultiME.classLoaded("dr");
	}

	public static void staticSuperCleaningRoutine() {
	}

	static {
		MultiME.classLoaded("dr");
	}
}
