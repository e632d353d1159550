package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import multime.MultiME;

/**
 * An alert drawn over the page. Alerts stack: a new one keeps the one under it as its parent, and
 * dismissing it shows the parent again. Its soft keys carry the alert's command ids.
 */
final class AlertHelper extends Overlay implements Runnable {
	static AlertHelper current;
	private final String title;
	private final String text;
	String leftLabel;
	String rightLabel;
	private final int leftCommand;
	private final int rightCommand;

	static {
		MultiME.classLoaded("AlertHelper");
	}

	private AlertHelper(String title, String text, String leftLabel, int leftCommand, String rightLabel, int rightCommand) {
		this.title = title;
		this.text = text;
		this.leftLabel = leftLabel;
		this.leftCommand = leftCommand;
		this.rightLabel = rightLabel;
		this.rightCommand = rightCommand;
		// Thread.run() runs this alert's run() on the calling thread, so the alert is already on
		// top when the constructor returns.
		new Thread(this).run();
	}

	/** kind 1: one "OK" key with command; kind 3: also a right key with rightCommand, whose label the caller sets. */
	static AlertHelper show(String title, String text, int kind, int command, int rightCommand) {
		return new AlertHelper(title, text, "OK", command, "", rightCommand);
	}

	static AlertHelper show(String title, String text, String leftLabel, int leftCommand, String rightLabel, int rightCommand) {
		return new AlertHelper(title, text, leftLabel, leftCommand, rightLabel, rightCommand);
	}

	/** Dismisses every alert shown. */
	static void dismissAll() {
		while (current != null) {
			current.dismiss();
		}
	}

	/** Shows this alert on top. */
	public final void run() {
		this.saveState();
		MainCanvas.overlay = this;
		current = this;
		THJava.refreshDisplay();
	}

	/** Any action dismisses the alert; its own soft keys' commands are then carried out. */
	final void handleAction(int command) {
		// Dismissed before the command runs, so the command sees the page or alert that was under
		// this one. Command 0 means none.
		this.dismiss();
		if (command != 0 && (command == this.leftCommand || command == this.rightCommand)) {
			THJava.midlet.handleAction(command);
		}
	}

	final boolean handleKeyEvent(int keyCode, boolean repeat) {
		if (mapKeyCode(keyCode) == Canvas.FIRE) {
			this.handleAction(this.leftCommand);
			return true;
		}
		return false;
	}

	final void paint(Graphics g) {
		// Both soft keys are added again on every paint.
		ScreenManager.commandBar.addCommand(this.leftLabel, this.leftCommand, 0);
		ScreenManager.commandBar.addCommand(this.rightLabel, this.rightCommand, 1);
		Font font = CommandBar.font;
		// The box leaves 8 px on each side. The text starts at x 12, so it wraps 8 px narrower
		// than the box.
		int width = this.getWidth() - 16;
		Vector lines = TextUtils.wrapText(this.text, width - 8, font, null);
		int line = font.getHeight();
		// One line more than the text for the title, plus 12 px. For example, 3 lines of a 14 px
		// font give 4 * 14 + 12 = 68.
		int height = (lines.size() + 1) * line + 12;
		// Centred in the space above the command bar.
		int top = (CommandBar.barTop - height) / 2;
		g.setClip(0, 0, this.getWidth(), this.getHeight());
		g.setColor(0xFFFFFF);
		g.fillRect(8, top, width, height);
		g.setColor(0x171795);
		g.fillRect(8, top, width, line + 4);
		g.drawRect(8, top, width - 1, height - 1);
		g.setFont(CommandBar.boldFont);
		g.setColor(0xFFFFFF);
		g.drawString(this.title, 12, top + 2, Graphics.LEFT | Graphics.TOP);
		g.setFont(font);
		g.setColor(0);
		for (int i = 0; i < lines.size(); i++) {
			// Text starts one line plus 8 px below the box top. That is under the title bar, which
			// is line + 4 tall.
			g.drawString((String) lines.elementAt(i), 12, top + 8 + (i + 1) * line, Graphics.LEFT | Graphics.TOP);
		}
	}

	public static void staticClinitSuperClone() {
		MultiME.classLoaded("AlertHelper");
		current = null;
	}

	public static void staticSuperCleaningRoutine() {
		current = null;
	}
}
