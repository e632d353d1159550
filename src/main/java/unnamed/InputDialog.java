package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import multime.MultiME;

/**
 * A question the server asks over the page: a title and one text field. Fire opens the phone's
 * editor on it (TextEditScreen); submit sends the text back as <IQ,bytes,text>.
 */
final class InputDialog {
	static InputDialog instance;
	/** The text last submitted. */
	static String lastText;
	private final String title;
	final TextInputWidget textField;
	String value;
	int selection = -1;

	static {
		MultiME.classLoaded("InputDialog");
	}

	InputDialog(String title, String text, boolean password) {
		this.title = title;
		this.textField = new TextInputWidget(0, 0, 0, 0, 2048, BitmapFont.encode(text), null);
		this.textField.password = password;
		// The newest dialog becomes instance. MainCanvas sends keys and paints to it while an
		// input screen shows.
		instance = this;
		THJava.inputShown = true;
	}

	final String getText() {
		return BitmapFont.bytesToText(this.textField.bytes);
	}

	final void setText(String text) {
		this.textField.bytes = BitmapFont.encode(text);
	}

	final boolean isPassword() {
		return this.textField.password;
	}

	/** Nothing to clear: the dialog is drawn on each paint while shown. */
	final void clearDirty() {
	}

	/** Closes the dialog first, so that the request always carries the page's <url> (ServerSyncThread). */
	final void submit() {
		// Taken before close. The length goes out in hex: 26 bytes are sent as "1a".
		byte[] bytes = this.textField.bytes;
		this.close(true);
		THJava.send(AppState.timestamp() + "<IQ," + Integer.toHexString(bytes.length) + "," + this.getText() + ">\r\n");
	}

	final void cancel() {
		this.close(false);
	}

	/** Takes the dialog off the page, the main screen's keys back; submitted says whether its text is sent. */
	final void close(boolean submitted) {
		// Closing a dialog that is no longer the current one leaves the newer dialog in place.
		if (instance == this) {
			instance = null;
		}
		THJava.inputShown = false;
		ScreenManager.showPanel(null);
		// Puts "Menu" back. paint adds OK and Cancel on every paint while the dialog shows.
		ScreenManager.commandBar.addCommand("Menu", 1, 0);
		THJava.refreshDisplay();
	}

	/** Fire edits the text; the soft keys submit or cancel. */
	final boolean handleKey(int keyCode) {
		if (keyCode == CommandBar.LEFT_KEY) {
			this.submit();
		} else if (keyCode == CommandBar.RIGHT_KEY) {
			this.cancel();
		} else if (Overlay.mapKeyCode(keyCode) == Canvas.FIRE) {
			THJava.urlMode = false;
			THJava.inputMode = true;
			new TextEditScreen().start();
		} else {
			// Unhandled keys return false, so MainCanvas starts no key repeat for them.
			return false;
		}
		return true;
	}

	final boolean isRepeatable(int keyCode) {
		// Dialog keys never auto-repeat.
		return false;
	}

	/** The canvas was hidden (the editor is shown): the dialog is drawn again on its next paint. */
	final void onHide() {
	}

	/** Drawn on each paint of MainCanvas while shown, over the page. */
	final void paint(Graphics g) {
		int width = CommandBar.screenWidth - 16;
		int line = CommandBar.height;
		// The box is three lines high and ends 8 px above the bar. With 20 px lines and the bar at
		// 300, it covers rows 232 to 291.
		int top = CommandBar.barTop - 3 * line - 8;
		g.setClip(0, 0, CommandBar.screenWidth, CommandBar.barTop);
		g.setColor(0xFFFFFF);
		g.fillRect(8, top, width, 3 * line);
		g.setColor(0x171795);
		g.drawRect(8, top, width - 1, 3 * line - 1);
		g.setFont(CommandBar.boldFont);
		g.drawString(this.title, 12, top + 2, Graphics.LEFT | Graphics.TOP);
		g.setColor(0);
		g.setFont(CommandBar.font);
		String text = this.getText();
		if (this.isPassword()) {
			// One '*' per character: the length of a password shows, but not its text.
			text = new String(new char[text.length()]).replace('\0', '*');
		}
		g.drawString(text, 12, top + line + 4, Graphics.LEFT | Graphics.TOP);
		ScreenManager.commandBar.addCommand("OK", 0, 0);
		ScreenManager.commandBar.addCommand("Cancel", 0, 1);
	}

	public static void staticClinitSuperClone() {
		MultiME.classLoaded("InputDialog");
		// Resets as on a fresh class load, dropping any dialog still set.
		instance = null;
		lastText = null;
	}

	public static void staticSuperCleaningRoutine() {
		instance = null;
	}
}
