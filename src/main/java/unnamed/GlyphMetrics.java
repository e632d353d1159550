package unnamed;

import multime.MultiME;

/**
 * Plain per-glyph record; the BitmapFont argument to the constructor is not stored.
 */
final class GlyphMetrics {
	public int offset;
	public short width;
	public short left;
	public short top;
	public short right;
	public short bottom;
	public byte kind;

	private GlyphMetrics() {}

	GlyphMetrics(BitmapFont textFont) {
		this();
	}


	public static void staticClinitSuperClone() {
		MultiME.classLoaded("do");
	}

	public static void staticSuperCleaningRoutine() {
	}

	static {
		MultiME.classLoaded("do");
	}
}
