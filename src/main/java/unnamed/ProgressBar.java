/*
 * Draws a loading bar across the top of the canvas while the static visible flag is set.
 * setPercent turns a percentage into a fill width and a label, and paint draws the border, the
 * fill, a moving marker, the percentage and a "Loading..." caption. Bar height and caption width
 * are measured on the first paint and kept in statics shared by all instances.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import multime.MultiME;

public final class ProgressBar {

	/** Top-edge progress bar with percentage and "Loading..." text. */

	private static short barHeight = 0;
	int barWidth;
	private int fillWidth;
	private String label = "0%";
	static int loadingWidth = 0;
	short extraWidth;
	short percent;
	short paintedPercent;
	public static boolean visible = false;

	public ProgressBar() {
		// The width is read once here, at construction.
		barWidth = THJava.midlet.getCanvas().getViewWidth();
		fillWidth = 0;
	}

	public final void setPercent(int pct) {
		// Values above 100 are capped; 50 on a 240-pixel bar gives fillWidth 120 and label "50%".
		if (pct > 100) {
			pct = 100;
		}

		fillWidth = pct * barWidth / 100;
		label = "" + pct + "%";
		percent = (short) pct;
	}

	public final void paint(Graphics g) {
		if (visible) {
			if (AppState.defaultFont == null) {
				return;
			}

			if (loadingWidth <= 0 && AppState.defaultFont != null) {
				// Font 1 serves views at most 150 pixels tall and font 2 taller ones; the bar
				// height is the font height plus 6.
				BitmapFont barFont = AppState.createFont(THJava.midlet.getCanvas().viewHeight <= 150 ? 1 : 2);
				barHeight = (short) (barFont.getHeight() + 6);
				loadingWidth = barFont.measure(BitmapFont.encode("Loading..."));
			}

			paintedPercent = percent;
			g.setColor(0);
			g.drawRect(0, 0, barWidth - 1, barHeight - 1);
			g.setColor(16777215);
			g.fillRect(1, 1, barWidth - 2, barHeight - 2);
			g.setColor(3368652);
			g.fillRect(1, 1, fillWidth - 2, barHeight - 2);
			// the loading mark ProgressTimerTask moves along the bottom edge
			g.setColor(0);
			g.fillRect(LoadingIndicator.position, barHeight - 3, 4, 2);

			// Draw percentage text on the right
			BitmapFont font = AppState.createFont(THJava.midlet.getCanvas().viewHeight <= 150 ? 1 : 2);
			int textWidth = font.measure(BitmapFont.encode(label));
			int labelStart = barWidth - textWidth;
			int savedClipX = g.getClipX();
			int savedClipY = g.getClipY();
			int savedClipW = g.getClipWidth();
			int savedClipH = g.getClipHeight();

			g.setColor(0);
			font.drawString(g, label, barWidth - textWidth - 10, 3 + font.getBaseline());

			// "Loading..." in white within filled region, in black beyond it
			g.setColor(16777215);
			g.setClip(1, 1, fillWidth - 2, barHeight - 2);
			// Centers the caption in the space left of the label, since subtraction binds before
			// the shift: labelStart 210 and loadingWidth 60 start it at 75, and a caption that
			// does not fit starts at 0.
			int loadingX = labelStart > loadingWidth ? labelStart - loadingWidth >> 1 : 0;
			font.drawString(g, "Loading...", loadingX, 3 + font.getBaseline());

			g.setColor(0);
			g.setClip(fillWidth - 1, 1, barWidth - fillWidth, barHeight - 2);
			font.drawString(g, "Loading...", loadingX, 3 + font.getBaseline());

			g.setClip(savedClipX, savedClipY, savedClipW, savedClipH);
		}
	}
	static {
		MultiME.classLoaded("bk");
		barHeight = 0;
		loadingWidth = 0;
		visible = false;
	}
	public static void staticClinitSuperClone() {
		MultiME.classLoaded("bk");
		barHeight = 0;
		loadingWidth = 0;
		visible = false;
	}
	public static void staticSuperCleaningRoutine() {
		barHeight = 0;
		loadingWidth = 0;
		visible = false;
	}
}
