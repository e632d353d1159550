package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import multime.MultiME;

/**
 * Bitmap font drawn from a FontLoader glyph block; text is UTF-8 bytes or a String, y is the baseline.
 * Block layout (all bytes): id (the pixel size), cell height, ascent (cell top to baseline), first char
 * code, glyph count n; then n records of 5 bytes: advance width, ink box left, top, right, bottom (signed;
 * x from the pen position, y from the cell top, right and bottom exclusive); then the n bitmaps in the same
 * order, each (bottom - top) rows of ((right - left + 7) / 8) bytes, 1 bit a pixel, high bit leftmost.
 * A char outside the block draws as '?' (as a box if the block lacks '?'). Without a block, the phone's
 * small font draws everything.
 */
final class BitmapFont {
	/** Pixels glyphs reach above the cell top; extraHeight adds these and the pixels below the cell. */
	public int extraTop;
	public int extraHeight;

	private byte[] data;
	private GlyphMetrics[] glyphs;
	private GlyphMetrics missing;
	private int first;
	private int height;
	private int ascent;
	private Font fallback;

	static {
		MultiME.classLoaded("BitmapFont");
	}

	BitmapFont(FontLoader loader, int size) {
		loader.selectFont(size);
		byte[] b = loader.glyphData;
		// A block too short for its 5-byte header makes the font draw with the phone's small font.
		if (b == null || b.length < 5) {
			this.fallback = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
			this.height = this.fallback.getHeight();
			this.ascent = this.fallback.getBaselinePosition();
			return;
		}
		this.data = b;
		// Header bytes are read unsigned. The ink box bytes below stay signed, so they can lie
		// left of the pen or above the cell.
		this.height = b[1] & 0xFF;
		this.ascent = b[2] & 0xFF;
		this.first = b[3] & 0xFF;
		int n = b[4] & 0xFF;
		this.glyphs = new GlyphMetrics[n];
		int p = 5;
		int offset = 5 + n * 5;
		int minTop = 0;
		int maxBottom = this.height;
		for (int i = 0; i < n; ++i, p += 5) {
			GlyphMetrics m = new GlyphMetrics(this);
			m.width = (short) (b[p] & 0xFF);
			m.left = b[p + 1];
			m.top = b[p + 2];
			m.right = b[p + 3];
			m.bottom = b[p + 4];
			m.offset = offset;
			if (m.right > m.left && m.bottom > m.top) {
				// Kind 1 has a bitmap; kind 0 (a space) has none.
				m.kind = 1;
				// Bitmap bytes are rows times ((width + 7) / 8). A 10 by 12 box takes 2 * 12 = 24
				// bytes.
				offset += ((m.right - m.left + 7) >> 3) * (m.bottom - m.top);
				minTop = Math.min(minTop, m.top);
				maxBottom = Math.max(maxBottom, m.bottom);
			}
			this.glyphs[i] = m;
		}
		this.extraTop = -minTop;
		// For example, height 12, highest top -2 and lowest bottom 14 give extraTop 2 and
		// extraHeight 2 + 14 - 12 = 4.
		this.extraHeight = -minTop + maxBottom - this.height;
		int q = '?' - this.first;
		if (q >= 0 && q < n) {
			this.missing = this.glyphs[q];
		} else {
			// Kind 2 draws the outline of its ink box.
			this.missing = new GlyphMetrics(this);
			// For example, height 12 gives an 8 px advance, with a box from x 1 to 7 and from y 1
			// to the baseline.
			this.missing.width = (short) ((this.height >> 1) + 2);
			this.missing.left = 1;
			this.missing.top = 1;
			this.missing.right = (short) (this.missing.width - 1);
			this.missing.bottom = (short) this.ascent;
			this.missing.kind = 2;
		}
	}

	/** String to UTF-8 bytes. */
	static byte[] encode(String s) {
		if (s == null) {
			return new byte[0];
		}
		int len = s.length();
		// Three bytes per UTF-16 char is enough. A surrogate pair is two chars but needs only 4
		// bytes. A lone surrogate is written as 3 bytes.
		byte[] out = new byte[len * 3];
		int n = 0;
		for (int i = 0; i < len; ++i) {
			int c = s.charAt(i);
			if (c >= 0xD800 && c < 0xDC00 && i + 1 < len && s.charAt(i + 1) >= 0xDC00 && s.charAt(i + 1) < 0xE000) {
				// U+1F600 comes in as D83D DE00: 0x10000 + (0x3D << 10) + 0x200.
				c = 0x10000 + ((c - 0xD800) << 10) + (s.charAt(++i) - 0xDC00);
			}
			if (c < 0x80) {
				out[n++] = (byte) c;
			} else if (c < 0x800) {
				out[n++] = (byte) (0xC0 | c >> 6);
				out[n++] = (byte) (0x80 | c & 0x3F);
			} else if (c < 0x10000) {
				out[n++] = (byte) (0xE0 | c >> 12);
				out[n++] = (byte) (0x80 | c >> 6 & 0x3F);
				out[n++] = (byte) (0x80 | c & 0x3F);
			} else {
				out[n++] = (byte) (0xF0 | c >> 18);
				out[n++] = (byte) (0x80 | c >> 12 & 0x3F);
				out[n++] = (byte) (0x80 | c >> 6 & 0x3F);
				out[n++] = (byte) (0x80 | c & 0x3F);
			}
		}
		byte[] b = new byte[n];
		System.arraycopy(out, 0, b, 0, n);
		return b;
	}

	/** UTF-8 bytes to String; a malformed byte becomes U+FFFD. */
	static String bytesToText(byte[] b) {
		if (b == null) {
			return "";
		}
		StringBuffer sb = new StringBuffer(b.length);
		for (int i = 0; i < b.length;) {
			int n = seqLength(b, i, b.length);
			int c = codeAt(b, i, n);
			if (c >= 0x10000) {
				sb.append((char) (0xD800 + ((c - 0x10000) >> 10)));
				sb.append((char) (0xDC00 + (c & 0x3FF)));
			} else {
				sb.append((char) c);
			}
			i += n;
		}
		return sb.toString();
	}

	/** Length of the UTF-8 sequence at b[i], ending before end; 1 for a malformed or cut one. */
	private static int seqLength(byte[] b, int i, int end) {
		int c = b[i] & 0xFF;
		// Continuation bytes, the overlong leads 0xC0 and 0xC1, and leads from 0xF5 up cannot
		// start a sequence.
		int n = c < 0x80 ? 1 : c < 0xC2 ? 0 : c < 0xE0 ? 2 : c < 0xF0 ? 3 : c < 0xF5 ? 4 : 0;
		// A sequence that runs past end, or that has a bad continuation byte, counts as 1 byte, so
		// decoding moves on one byte at a time.
		if (n == 0 || i + n > end) {
			return 1;
		}
		for (int k = 1; k < n; ++k) {
			if ((b[i + k] & 0xC0) != 0x80) {
				return 1;
			}
		}
		return n;
	}

	/** Code point of the n-byte sequence at b[i]; U+FFFD for a lone byte above 0x7F. */
	private static int codeAt(byte[] b, int i, int n) {
		int c = b[i] & 0xFF;
		if (n == 1) {
			return c < 0x80 ? c : 0xFFFD;
		}
		// Keeps the lead's payload bits: 0x1F for 2 bytes, 0x0F for 3, 0x07 for 4. For example, C3
		// A9 gives (0x03 << 6) | 0x29 = 0xE9.
		c &= 0x7F >> n;
		for (int k = 1; k < n; ++k) {
			c = c << 6 | (b[i + k] & 0x3F);
		}
		return c;
	}

	private GlyphMetrics glyph(int c) {
		int i = c - this.first;
		return i >= 0 && i < this.glyphs.length ? this.glyphs[i] : this.missing;
	}

	/** Width of the chars of s from i (a surrogate pair counts as one char), given its length n. */
	private int charWidth(String s, int i, int n) {
		if (this.fallback != null) {
			return this.fallback.substringWidth(s, i, n);
		}
		// A surrogate pair always measures, and draws, as the missing glyph.
		return n == 2 ? this.missing.width : this.glyph(s.charAt(i)).width;
	}

	/** 2 for a surrogate pair at i, else 1. */
	private static int charLength(String s, int i) {
		char c = s.charAt(i);
		return c >= 0xD800 && c < 0xDC00 && i + 1 < s.length() && s.charAt(i + 1) >= 0xDC00 && s.charAt(i + 1) < 0xE000 ? 2 : 1;
	}

	/** Pixel width of UTF-8 text. */
	int measure(byte[] text) {
		if (text == null) {
			return 0;
		}
		if (this.fallback != null) {
			return this.fallback.stringWidth(bytesToText(text));
		}
		int w = 0;
		for (int i = 0; i < text.length;) {
			int n = seqLength(text, i, text.length);
			w += this.glyph(codeAt(text, i, n)).width;
			i += n;
		}
		return w;
	}

	/** Pixel width of a String. */
	int stringWidth(String s) {
		if (s == null) {
			return 0;
		}
		if (this.fallback != null) {
			return this.fallback.stringWidth(s);
		}
		int w = 0;
		for (int i = 0; i < s.length();) {
			int n = charLength(s, i);
			w += this.charWidth(s, i, n);
			i += n;
		}
		return w;
	}

	/** Number of leading chars of s that fit in width pixels; s.length() if all fit. */
	int findBreak(String s, int width) {
		if (s == null) {
			return 0;
		}
		int w = 0;
		for (int i = 0; i < s.length();) {
			int n = charLength(s, i);
			w += this.charWidth(s, i, n);
			if (w > width) {
				// The char that overflows is not counted, so this can return 0. A surrogate pair
				// is never split.
				return i;
			}
			i += n;
		}
		return s.length();
	}

	int getHeight() {
		return this.height;
	}

	int getLineHeight() {
		// 1 px of spacing between lines.
		return this.height + 1;
	}

	/** Pixels from the cell top to the baseline. */
	int getBaseline() {
		return this.ascent;
	}

	int getAscent() {
		return this.ascent;
	}

	void drawString(Graphics g, String s, int x, int baseY) {
		if (s == null) {
			return;
		}
		if (this.fallback != null) {
			this.drawFallback(g, s, x, baseY);
			return;
		}
		int top = baseY - this.ascent;
		int clipLeft = g.getClipX();
		int clipRight = clipLeft + g.getClipWidth();
		for (int i = 0; i < s.length();) {
			int n = charLength(s, i);
			GlyphMetrics m = n == 2 ? this.missing : this.glyph(s.charAt(i));
			// Glyphs wholly outside the clip's columns are skipped, but the pen still advances
			// past them.
			if (x + m.right > clipLeft && x + m.left < clipRight) {
				this.drawGlyph(g, m, x, top);
			}
			x += m.width;
			i += n;
		}
	}

	void drawBytes(Graphics g, byte[] text, int x, int baseY) {
		if (text != null) {
			this.drawRange(g, text, 0, text.length, x, baseY);
		}
	}

	/** Draws len bytes of UTF-8 text from off. */
	void drawRange(Graphics g, byte[] text, int off, int len, int x, int baseY) {
		int end = off + len;
		if (this.fallback != null) {
			// The fallback font needs a String, so the range is copied and decoded.
			byte[] part = new byte[len];
			System.arraycopy(text, off, part, 0, len);
			this.drawFallback(g, bytesToText(part), x, baseY);
			return;
		}
		int top = baseY - this.ascent;
		int clipLeft = g.getClipX();
		int clipRight = clipLeft + g.getClipWidth();
		for (int i = off; i < end;) {
			// Bounded by end, so a sequence never reads past the range.
			int n = seqLength(text, i, end);
			GlyphMetrics m = this.glyph(codeAt(text, i, n));
			if (x + m.right > clipLeft && x + m.left < clipRight) {
				this.drawGlyph(g, m, x, top);
			}
			x += m.width;
			i += n;
		}
	}

	/** Fills the glyph's set pixels, a fillRect per horizontal run; top is the cell top. */
	private void drawGlyph(Graphics g, GlyphMetrics m, int x, int top) {
		int x0 = x + m.left;
		int y = top + m.top;
		int w = m.right - m.left;
		int h = m.bottom - m.top;
		if (m.kind == 2) {
			g.fillRect(x0, y, w, 1);
			g.fillRect(x0, y + h - 1, w, 1);
			g.fillRect(x0, y, 1, h);
			g.fillRect(x0 + w - 1, y, 1, h);
			return;
		}
		if (m.kind != 1) {
			return;
		}
		byte[] b = this.data;
		int rowBytes = (w + 7) >> 3;
		int p = m.offset;
		for (int r = 0; r < h; ++r, ++y, p += rowBytes) {
			int run = -1;
			// c goes one past the last column so that a run touching the right edge is still
			// drawn.
			for (int c = 0; c <= w; ++c) {
				// Column 10, for example, is byte 1 of the row under mask 0x80 >> 2 = 0x20.
				if (c < w && (b[p + (c >> 3)] & (0x80 >> (c & 7))) != 0) {
					if (run < 0) {
						run = c;
					}
				} else if (run >= 0) {
					g.fillRect(x0 + run, y, c - run, 1);
					run = -1;
				}
			}
		}
	}

	/** Draws with the phone's small font; g's own font is put back after. */
	private void drawFallback(Graphics g, String s, int x, int baseY) {
		Font f = g.getFont();
		g.setFont(this.fallback);
		g.drawString(s, x, baseY, Graphics.LEFT | Graphics.BASELINE);
		g.setFont(f);
	}

	public static void staticClinitSuperClone() {
		MultiME.classLoaded("BitmapFont");
	}

	public static void staticSuperCleaningRoutine() {
	}
}
