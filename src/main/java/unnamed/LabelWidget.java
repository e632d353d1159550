/*
 * A label that fills its background, then draws an optional icon and single-line text, truncated
 * to fit and clipped to its box. Text is drawn with either a BitmapFont or a platform Font. The
 * constructor selects the app's default bitmap font, setFontSize swaps in another bitmap size, and
 * useDefaultFont switches to a small proportional system font, clearing the other field.
 * computeSize fits the bounds to the icon and text. Taps go to the listener unless state is 0.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import multime.MultiME;

public final class LabelWidget extends Widget {
	WidgetListener listener;
	private Font font;
	private BitmapFont customFont;
	String text;
	private int textColor;
	private int backgroundColor;
	int centered;
	String hint;
	boolean enabled;
	Image icon;
	String tooltip;
	Style model;
	static LabelWidget current;

	static {
		MultiME.classLoaded("en");
		current = null;
	}

	public LabelWidget(int x, int y, int w, int h, Style style, Clickable owner, String hint, String text, Image icon, boolean enabled, boolean centered) {
		this.left = (short) x;
		this.top = y;
		this.setWidth(w);
		this.setHeight(h);
		this.hint = hint;
		this.text = text;
		this.model = style;
		this.owner = owner;
		this.customFont = AppState.defaultFont;
		this.textColor = 0;
		this.backgroundColor = 0xFFFFFF;
		if (centered) this.centered = 1; else this.centered = 0;
		this.tooltip = "";
		this.icon = icon;
		this.enabled = enabled;
	}

	final void setFontSize(int size) {
		this.customFont = AppState.getFont(size);
		this.font = null;
	}

	final void useDefaultFont() {
		this.font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		this.customFont = null;
	}

	/**
	 * A font must be set, as one of the two branches always measures with it. Example: a 16×16
	 * icon, text 40 wide and font height 12 give 16+4+40+2 = 62 wide and max(16,12)+2 = 18 tall.
	 */
	final void computeSize() {
		int x = this.left;
		int y = this.top;
		int reqWidth = 0;
		int reqHeight = 0;
		if (this.icon != null) {
			// The icon adds its width plus a 4-pixel gap, and the same gap is subtracted again
			// when paint truncates the text.
			reqWidth += this.icon.getWidth() + 4;
			reqHeight = this.icon.getHeight();
		}
		if (this.customFont != null) {
			reqWidth += this.customFont.measure(BitmapFont.encode(this.text)) + 2;
			reqHeight = Math.max(reqHeight, this.customFont.getHeight()) + 2;
		} else {
			reqWidth += this.font.stringWidth(this.text) + 2;
			reqHeight = Math.max(reqHeight, this.font.getHeight()) + 2;
		}
		this.setBounds(x, y, reqWidth, reqHeight);
	}

	final void setTextColor(int color) {
		this.textColor = color;
	}

	final void paint() {
		int x = this.left - this.owner.getScrollX();
		int y = this.top - this.owner.getScrollY();
		BitmapFont cf = this.customFont;
		Font f = this.font;
		AppState.saveClip();
		// The caller's colour is restored at the end, so painting does not leak colour state.
		int prevColor = AppState.graphics.getColor();
		AppState.graphics.setColor(this.backgroundColor);
		AppState.graphics.fillRect(x, y, this.getWidth(), this.getHeight());
		if (f == null) {
			// The bitmap font's clip is extended upward by extraTop and made taller by
			// extraHeight, so glyphs reaching past the box are not cut.
			AppState.graphics.clipRect(x, y - cf.extraTop, this.getWidth(), this.getHeight() + cf.extraHeight);
		} else {
			AppState.graphics.clipRect(x, y, this.getWidth(), this.getHeight());
		}
		if (this.icon != null) {
			// The icon is vertically centred at the left edge, and the text starts after it and
			// the gap.
			AppState.graphics.drawImage(this.icon, x, y + (this.getHeight() >> 1), Graphics.LEFT | Graphics.VCENTER);
			x += this.icon.getWidth() + 4;
		}
		AppState.graphics.setColor(this.textColor);
		if (this.text != null && !"".equals(this.text)) {
			String txt = this.text;
			if (this.customFont != null) {
				// Available text width is the box width, less the icon and gap if present, less 2
				// pixels of padding.
				txt = TextUtils.truncateTextBy(this.text, this.getWidth() - (this.icon != null ? this.icon.getWidth() + 4 : 0) - 2, cf, -1);
				// The bitmap font draws at a baseline, one pixel below the top plus its ascent.
				// The system font below is anchored at the top-left instead.
				cf.drawString(AppState.graphics, txt, x, y + cf.getAscent() + 1);
			} else {
				txt = TextUtils.truncateText(txt, this.getWidth() - (this.icon != null ? this.icon.getWidth() + 4 : 0) - 2, f, -1);
				AppState.graphics.setFont(f);
				AppState.graphics.drawString(txt, x, y, Graphics.LEFT | Graphics.TOP);
			}
		}
		AppState.restoreClip();
		AppState.graphics.setColor(prevColor);
	}

	final boolean onTap(int tx, int ty) {
		// A state of 0 makes the label ignore taps, so they fall through to whatever is checked
		// next.
		if (this.state == 0) return false;
		if (this.contains(tx, ty)) {
			if (this.listener != null) this.listener.onAction(this, 0);
			return true;
		}
		return false;
	}

	public static void staticClinitSuperClone() {
		MultiME.classLoaded("en");
		current = null;
	}

	public static void staticSuperCleaningRoutine() {
		current = null;
	}
}
