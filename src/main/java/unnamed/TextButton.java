/*
 * A button with a byte-string label centred in its bounds. The label is drawn with the shared
 * bitmap font unless a device Font is set. drawFrame is static and PlayButton uses it as well. On
 * a tap, a focused button opens the file browser when that is enabled. Otherwise, while
 * ServerSyncThread.busy is set, the tap is consumed without action. If not busy, the button draws
 * itself pressed, then either calls its listener or sends its markup and sets busy, and finally
 * redraws unpressed.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import multime.MultiME;

final class TextButton extends Widget {
	private byte[] text;
	private boolean pressed = false;
	boolean focused;
	private int textWidth;
	WidgetListener listener = null;
	Font font;

	TextButton(int left, int top, int width, int height, final byte[] text, final Clickable clickable) {
		this.text = text;
		// Measured once with the default bitmap font; paint remeasures it when a Font is set.
		this.textWidth = AppState.defaultFont.measure(this.text);
		this.setBounds(left, top, width, height);
		this.owner = clickable;
		this.state = 1;
		this.font = null;
	}

	/**
	 * Unpressed: a light fill with darker lines on the bottom and right, inset by 2. Pressed: a
	 * darker fill with lines on the top and left, inset by 1.
	 */
	static final void drawFrame(final int x, final int y, final int width, final int height, final boolean pressed) {
		final Graphics graphics = AppState.graphics;
		if (!pressed) {
			graphics.setColor(16053488);
			MainCanvas.fillClipped(x, y, width, height, graphics);
			graphics.setColor(14078149);
			graphics.drawLine(x + 2, y + height - 2, x + width - 2, y + height - 2);
			graphics.drawLine(x + width - 2, y + 2, x + width - 2, y + height - 2);
		} else {
			graphics.setColor(12500153);
			MainCanvas.fillClipped(x, y, width, height, graphics);
			graphics.setColor(8684417);
			graphics.drawLine(x + 1, y + 1, x + width - 3, y + 1);
			graphics.drawLine(x + 1, y + 1, x + 1, y + height - 3);
		}
	}

	final void paint() {
		final Graphics graphics = AppState.graphics;
		final BitmapFont font = AppState.defaultFont;
		String text = null;
		int textHeight = font.getHeight();
		if (this.font != null) {
			text = new String(this.text);
			this.textWidth = this.font.stringWidth(text);
			textHeight = this.font.getHeight();
		}
		final int x = this.left - this.owner.getScrollX();
		final int y = this.top - this.owner.getScrollY();
		final int width = this.getWidth();
		final int height = this.getHeight();
		final int color = graphics.getColor();
		drawFrame(x, y, width, height, this.pressed);
		graphics.setColor(15476);
		graphics.drawRect(x, y, width - 1, height - 1);
		// For example, width 60 and textWidth 20 give x+21.
		final int textX = x + 1 + (width - this.textWidth >> 1);
		final int textY = y + (height - textHeight >> 1);
		graphics.setColor(0);
		if (this.font != null) {
			graphics.setFont(this.font);
			graphics.drawString(text, textX, textY, Graphics.TOP | Graphics.LEFT);
		} else {
			// The bitmap font is drawn at a baseline y, so its baseline is added to the
			// top-aligned y.
			font.drawBytes(graphics, this.text, textX, textY + font.getBaseline());
		}
		// Restores the color the caller had set.
		graphics.setColor(color);
	}

	final boolean onTap(final int x, final int y) {
		// A focused button (a file field) opens the file browser when that is enabled.
		if (this.focused && THJava.fileBrowserEnabled && this.contains(x, y)) {
			BltStore.setTarget("/");
			BltStore.target = this;
			BltStore.browse((byte) 1);
			return true;
		}
		if (this.contains(x, y)) {
			if (ServerSyncThread.busy) {
				// The tap is still reported as consumed while busy.
				return true;
			}
			this.pressed = true;
			this.owner.beginPress();
			this.paint();
			THJava.refreshDisplay();
			if (this.listener != null) {
				this.listener.onAction(this, 0);
			} else {
				// Busy is set before sending, so taps that follow are consumed without action
				// while the flag stays set.
				ServerSyncThread.busy = true;
				THJava.send(this.toMarkup());
			}
			this.pressed = false;
			this.paint();
			this.owner.endPress();
			return true;
		}
		return false;
	}

	public static void staticClinitSuperClone() {
		MultiME.classLoaded("dq");
	}

	public static void staticSuperCleaningRoutine() {
	}

	static {
		MultiME.classLoaded("dq");
	}
}
