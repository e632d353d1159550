package unnamed;

import javax.microedition.lcdui.Graphics;

import multime.MultiME;

/**
 * What the THJava browser shows now: the current page, the Graphics of MainCanvas's page buffer that the
 * widgets draw on, the fonts, the clip stack, the command prefix and the traffic counter.
 */
final class AppState {
	static BrowserPage currentPage;
	/** The page of paged mode's overlay; null outside it. */
	static BrowserPage overlayPage;
	/** MainCanvas's page buffer; widgets draw on it at their page place less the owner's scroll. */
	static Graphics graphics;
	static int backgroundColor;
	static FontLoader fonts;
	static BitmapFont defaultFont, bitmapFont, textFont, titleFont, iconFont, inputFont, hintFont, currentFont;
	static FeedStore history;
	static ImageStore imageStore;
	/** Bytes read from the server's answers. */
	static long bytesRead;
	static boolean scrollPageDown;
	static String transcodeNotice;
	/** Set to make a render in progress stop at its next widget. */
	static boolean renderInterrupted;
	private static int[] clips;
	private static int clipDepth;

	static {
		MultiME.classLoaded("AppState");
		// Shares its setup with the reset entry point so that the two cannot drift apart.
		AppState.staticClinitSuperClone();
	}

	static void setGraphics(Graphics g) {
		graphics = g;
		// The clip stack belongs to the previous Graphics, so it starts empty again.
		clipDepth = 0;
	}

	/** Pushes the clip of graphics; restoreClip pops it. */
	static void saveClip() {
		// Four ints a level. The first 16 hold 4 levels, and a fifth push doubles the array to 32.
		if (clipDepth + 4 > clips.length) {
			int[] grown = new int[clips.length * 2];
			System.arraycopy(clips, 0, grown, 0, clips.length);
			clips = grown;
		}
		clips[clipDepth++] = graphics.getClipX();
		clips[clipDepth++] = graphics.getClipY();
		clips[clipDepth++] = graphics.getClipWidth();
		clips[clipDepth++] = graphics.getClipHeight();
	}

	static void restoreClip() {
		// Popping an empty stack does nothing and leaves the clip as it is.
		if (clipDepth >= 4) {
			clipDepth -= 4;
			graphics.setClip(clips[clipDepth], clips[clipDepth + 1], clips[clipDepth + 2], clips[clipDepth + 3]);
		}
	}

	/** The prefix of a command made on the page: the time it was made, as <TS,yyyyMMddHHmmss>. */
	static String timestamp() {
		// The command ends in CRLF, like every other command sent.
		return "<TS," + TextUtils.timestamp() + ">\r\n";
	}

	/** Loads the glyph blocks of the settings' font level and makes the fonts from them. */
	static void loadFonts() {
		fonts = new FontLoader();
		// Font 0 serves text, input and hints alike, so all of these names share one object.
		textFont = defaultFont = bitmapFont = inputFont = hintFont = createFont(0);
		titleFont = iconFont = createFont(1);
	}

	/** A font of the given pixel size; the first loaded one when there is none of that size. */
	static BitmapFont getFont(int size) {
		if (fonts == null) {
			loadFonts();
		}
		// Each call makes a new BitmapFont, which parses the glyph block again.
		return new BitmapFont(fonts, size);
	}

	/** Font 0, 1 or 2 of the settings' level (FontLoader.getFontSize). */
	static BitmapFont createFont(int index) {
		return getFont(FontLoader.getFontSize(SettingsStore.fontLevel, index));
	}

	static void interruptRendering() {
		renderInterrupted = true;
	}

	public static void staticClinitSuperClone() {
		MultiME.classLoaded("AppState");
		backgroundColor = 0xFFFFFF;
		clips = new int[16];
		clipDepth = 0;
		bytesRead = 0L;
		imageStore = new ImageStore();
	}

	public static void staticSuperCleaningRoutine() {
		currentPage = null;
		overlayPage = null;
		graphics = null;
		fonts = null;
		defaultFont = bitmapFont = textFont = titleFont = iconFont = inputFont = hintFont = currentFont = null;
		history = null;
		imageStore = null;
	}
}
