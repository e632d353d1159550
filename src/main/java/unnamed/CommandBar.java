package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import multime.MultiME;

/**
 * The soft-key bar at the bottom of the screen: a left and a right label, each with the action id
 * THJava.handleAction carries out when its key or its part of the bar is pressed. Its fonts and
 * row metrics serve the menu panels too.
 */
final class CommandBar {
	/** The soft keys' key codes. */
	static int LEFT_KEY, RIGHT_KEY;
	static int barTop, pressedTop, leftWidth, screenWidth, menuAnchor;
	/** Height of a bar or menu row, the icon's place in a row and the standard icon width. */
	static int height, iconOffsetY, iconWidth;
	static Font font, boldFont, listFont, titleFont;
	/** Where the bar is drawn now and where it rests; the clock sits at clockX. */
	static int currentY, shownY, clockX;
	String leftLabel = "";
	String rightLabel = "";
	int rightWidth;
	private int leftId;
	private int rightId;

	static {
		MultiME.classLoaded("CommandBar");
		// This sets fonts and height before any instance's layout reads them.
		CommandBar.staticClinitSuperClone();
	}

	CommandBar() {
		layout();
	}

	/** Places the bar at the bottom of MainCanvas's view. */
	static void layout() {
		MainCanvas canvas = THJava.midlet.getCanvas();
		screenWidth = canvas.getViewWidth();
		// The bar rests height pixels above the bottom, so height must be set before layout runs.
		barTop = shownY = currentY = canvas.getViewHeight() - height;
		menuAnchor = barTop - 1;
		leftWidth = screenWidth / 3;
		// The clock is centred on the width of a sample "00:00".
		clockX = screenWidth / 2 - font.stringWidth("00:00") / 2;
	}

	/** Sets the label and action id of one side (0 left, 1 right); an empty or null label hides it. */
	final void addCommand(String label, int id, int side) {
		if (label == null) {
			label = "";
		}
		if (side == 0) {
			this.leftLabel = label;
			this.leftId = id;
		} else {
			this.rightLabel = label;
			this.rightId = id;
			// Only the right side's width is kept, its text plus 8 pixels.
			this.rightWidth = font.stringWidth(label) + 8;
		}
	}

	final int getCommandId(int side) {
		return side == 0 ? this.leftId : this.rightId;
	}

	/**
	 * A soft key carries out its side's action, or is OK or Cancel of the question shown (InputDialog); other
	 * keys are not the bar's.
	 */
	final boolean handleKey(int keyCode) {
		// Keys other than the soft keys give null, and a soft key whose side has no label is
		// refused too.
		String label = keyCode == LEFT_KEY ? this.leftLabel : keyCode == RIGHT_KEY ? this.rightLabel : null;
		if (label == null || label.length() == 0) {
			return false;
		} else if (THJava.inputShown && InputDialog.instance != null) {
			return InputDialog.instance.handleKey(keyCode);
		}
		THJava.midlet.handleAction(this.getCommandId(keyCode == LEFT_KEY ? 0 : 1));
		return true;
	}

	final void paint(Graphics g) {
		boolean left = this.leftLabel.length() > 0;
		boolean right = this.rightLabel.length() > 0;
		if (!left && !right) {
			return;
		}
		// The clip ends at the bar's resting bottom, so while currentY lies lower the bar is cut
		// there.
		g.setClip(0, 0, screenWidth, barTop + height);
		g.setColor(0x171795);
		g.fillRect(0, currentY, screenWidth, height);
		g.setColor(0xFFFFFF);
		g.setFont(boldFont);
		if (left) {
			g.drawString(this.leftLabel, 4, currentY + 2, Graphics.LEFT | Graphics.TOP);
		}
		if (right) {
			g.drawString(this.rightLabel, screenWidth - 4, currentY + 2, Graphics.RIGHT | Graphics.TOP);
		}
	}

	public static void staticClinitSuperClone() {
		MultiME.classLoaded("CommandBar");
		LEFT_KEY = -6;
		RIGHT_KEY = -7;
		font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		boldFont = listFont = titleFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
		// Labels are drawn 2 pixels below the top, so 4 leaves 2 above and below the text.
		height = font.getHeight() + 4;
		iconOffsetY = 2;
		iconWidth = 16;
	}

	public static void staticSuperCleaningRoutine() {
		// Fonts are null afterwards: staticClinitSuperClone must run before layout or paint.
		font = boldFont = listFont = titleFont = null;
	}
}
