/*
 * A TimerTask that animates eight small bars in a row, centred in the owner VideoComponent's
 * display area, after the owner's scroll offset is applied. On frame 0 it clears the area and
 * draws all bars in the base color. Each run then repaints the bar at the current frame in a
 * second color and refreshes the display. Since highlighted bars are not reset until frame 0 comes
 * round again, they fill in left to right across one cycle of eight runs.
 */
package unnamed;

import java.util.TimerTask;

import javax.microedition.lcdui.Graphics;

import multime.MultiME;

final class SpinnerTask extends TimerTask {
	private final VideoComponent owner;
	private int frame;

	SpinnerTask(VideoComponent owner) {
		this.owner = owner;
		this.frame = 0;
	}

	public final void run() {
		Graphics gfx = AppState.graphics;
		int topX = this.owner.displayArea.left - this.owner.owner.getScrollX();
		int topY = this.owner.displayArea.top - this.owner.owner.getScrollY();
		int right = topX + this.owner.displayArea.getWidth() - 1;
		int bottom = topY + this.owner.displayArea.getHeight() - 1;
		// Midpoints use the inclusive right and bottom edges.
		int midX = topX + right >> 1;
		int midY = topY + bottom >> 1;
		if (this.frame == 0) {
			gfx.setColor(0);
			MainCanvas.fillClipped(topX, topY, this.owner.displayArea.getWidth(), this.owner.displayArea.getHeight(), gfx);
			gfx.setColor(10079487);
			for (int k = 0; k < 8; ++k) {
				if (k == 3) {
					// Bars are 4 wide and placed every 6 pixels: bar 3 spans midX-5 to midX-2, and
					// bar 4 spans midX+1 to midX+4.
					MainCanvas.fillClipped(midX - 5, midY - 4, 4, 8, gfx);
					continue;
				}
				if (k == 4) {
					MainCanvas.fillClipped(midX + 1, midY - 4, 4, 8, gfx);
					continue;
				}
				if (k < 3) {
					// Left bars: k=0 starts at midX-23 and k=2 at midX-11.
					MainCanvas.fillClipped(midX - ((4 - k) * 6 - 1), midY - 4, 4, 8, gfx);
					continue;
				}
				if (k < 8) {
					// Right bars: k=5 starts at midX+7 and k=7 at midX+19.
					MainCanvas.fillClipped(midX + ((k - 4) * 6 + 1), midY - 4, 4, 8, gfx);
				}
			}
		}
		gfx.setColor(16777215);
		if (this.frame == 3) {
			MainCanvas.fillClipped(midX - 5, midY - 4, 4, 8, gfx);
		} else if (this.frame == 4) {
			MainCanvas.fillClipped(midX + 1, midY - 4, 4, 8, gfx);
		} else if (this.frame < 3) {
			MainCanvas.fillClipped(midX - ((4 - this.frame) * 6 - 1), midY - 4, 4, 8, gfx);
		} else if (this.frame < 8) {
			MainCanvas.fillClipped(midX + ((this.frame - 4) * 6 + 1), midY - 4, 4, 8, gfx);
		}
		// Wraps 7 back to 0 with the mask.
		this.frame = this.frame + 1 & 7;
		THJava.refreshDisplay();
	}

	public static void staticClinitSuperClone() {
		MultiME.classLoaded("dp");
	}

	public static void staticSuperCleaningRoutine() {
	}

	static {
		MultiME.classLoaded("dp");
	}
}
