/*
 * An input box that draws its bytes in the input bitmap font. It shows them as asterisks when
 * password is set, or line by line when multiline. Tall multiline boxes also get a scroll-bar
 * frame along the bottom and right edges. A tap opens a TextEditScreen unless editorOpen is
 * already set. drawPlaceholder paints a hint over an empty box using the canvas scroll and
 * split-view geometry.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

import multime.MultiME;

public final class TextInputWidget extends Widget {

	int maxLength;
	byte[] bytes;
	boolean editorOpen;
	boolean password = false;
	boolean multiline = false;

	static {
		MultiME.classLoaded("eo");
	}

	TextInputWidget(int x, int y, int w, int h, int maxLen, byte[] data, Clickable owner) {
		this.state = 2;
		this.maxLength = maxLen;
		this.setBounds(x, y, w, h);
		this.bytes = data;
		this.owner = owner;
	}

	final void paint() {
		BitmapFont cf = AppState.inputFont;
		Graphics g = AppState.graphics;
		int x = this.left - this.owner.getScrollX();
		int y = this.top - this.owner.getScrollY();
		int w = this.getWidth();
		int h = this.getHeight();
		int prevColor = g.getColor();
		g.setColor(0xFFFFFF);
		MainCanvas.fillClipped(x, y, w, h, g);
		// The bar is drawn only when the box is taller than 18 pixels. On each edge, two 9-pixel
		// arrows and the 9-pixel corner leave w - 27 or h - 27 for the track.
		if (this.multiline && h > 18) {
			// scroll bar along the bottom and right edges
			g.setColor(0xEEEDE3);
			g.drawRegion(ScrollBar.thumbImage, 0, 0, 9, 9, Sprite.TRANS_NONE, x, y + h - 9, 0);
			MainCanvas.fillClipped(x + 9, y + h - 9, w - 27, 9, g);
			g.drawRegion(ScrollBar.thumbImage, 0, 0, 9, 9, Sprite.TRANS_ROT180, x + w - 18, y + h - 9, 0);
			g.drawRegion(ScrollBar.thumbImage, 0, 0, 9, 9, Sprite.TRANS_ROT90, x + w - 9, y, 0);
			MainCanvas.fillClipped(x + w - 9, y + 9, 9, h - 27, g);
			g.drawRegion(ScrollBar.thumbImage, 0, 0, 9, 9, Sprite.TRANS_ROT270, x + w - 9, y + h - 18, 0);
		}
		g.setColor(0x7F9DB9);
		g.drawRect(x, y, w - 1, h - 1);
		AppState.saveClip();
		if (this.multiline && h > 18) {
			// The clip leaves out the 9-pixel bars, so text does not draw over them.
			g.clipRect(x, y, w - 9, h - 9);
		} else {
			g.clipRect(x, y, w, h);
		}
		g.setColor(0);
		if (!this.multiline) {
			if (!this.password) {
				cf.drawBytes(g, this.bytes, x + 2, y + 1 + cf.getAscent());
			} else {
				// The mask has one asterisk per byte, so its length matches the real content.
				byte[] dots = new byte[this.bytes.length];
				for (int i = 0; i < dots.length; i++) dots[i] = '*';
				cf.drawBytes(g, dots, x + 2, y + 1 + cf.getAscent());
			}
		} else {
			int pos = 0;
			int linesDrawn = 0;
			int maxLines;
			if (h > 18) {
				// Allows about one line per 10 pixels, for example 4 lines for a height of 45. The
				// actual spacing comes from the font's line height.
				maxLines = h / 10;
			} else {
				maxLines = 1;
			}
			for (int lineIdx = 0; lineIdx < maxLines; lineIdx++) {
				int start = pos;
				while (pos < this.bytes.length && this.bytes[pos] != '\n') {
					pos++;
				}
				int len = pos - start;
				int yOff = cf.getLineHeight() * linesDrawn++;
				cf.drawRange(g, this.bytes, start, len, x + 3, y + 1 + yOff + cf.getAscent());
				// Steps past the newline. For "ab\ncd" the second line ends at 5, pos becomes 6
				// and the loop stops. A trailing newline instead draws one more empty line.
				pos++;
				if (pos > this.bytes.length) break;
			}
		}
		AppState.restoreClip();
		g.setColor(prevColor);
	}

	final boolean onTap(int tx, int ty) {
		if (this.contains(tx, ty)) {
			// A tap while the editor is open is consumed, so a second editor is never started.
			if (this.editorOpen) return true;
			this.editorOpen = true;
			new TextEditScreen(this).start();
			return true;
		}
		return false;
	}

	final void drawPlaceholder(Graphics g) {
		if (this.bytes.length == 0) {
			MainCanvas dm = THJava.midlet.getCanvas();
			BitmapFont cf = AppState.hintFont;
			// The placeholder is drawn in canvas coordinates, so the canvas scroll is subtracted
			// as well as the owner's.
			int x = this.left - this.owner.getScrollX() - dm.scrollX;
			int y = this.top - this.owner.getScrollY() - dm.scrollY;
			String msg = "Enter Text Here";
			// In view mode 2 the placeholder is moved below splitY and clipped to the bottom
			// pane's height.
			if (dm.viewMode == 2) {
				y += dm.splitY + 1;
				g.setClip(x, dm.splitY + 1, this.getWidth(), dm.bottomH);
			} else {
				g.setClip(x, 0, this.getWidth(), dm.viewHeight);
			}
			g.setColor(0xFFFFAA);
			g.fillRect(x + 1, y + 1, this.getWidth() - 2, this.getHeight() - 2);
			g.setColor(0xff);
			cf.drawString(g, msg, x + 2, y + 1 + cf.getAscent());
			// Resets the clip to the whole view rather than restoring the previous one.
			g.setClip(0, 0, dm.getViewWidth(), dm.getViewHeight());
		}
	}

	public static void staticClinitSuperClone() {
		MultiME.classLoaded("eo");
	}

	public static void staticSuperCleaningRoutine() {}
}
