package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.TextBox;

import multime.MultiME;

/**
 * Calls or texts a number the page offered (the dial chooser); the text is typed in a box and sent
 * by SmsSender. The forms use it as their item listener.
 */
final class SmsComposer implements CommandListener, ItemStateListener {
	static SmsComposer instance;
	private final String number;
	private final TextBox box;
	private final Command send = new Command("Send", Command.OK, 1);
	private final Command cancel = new Command("Cancel", Command.CANCEL, 1);

	static {
		MultiME.classLoaded("SmsComposer");
		// The shared instance has no number and so no text box; dial builds a new composer for
		// each message.
		instance = new SmsComposer(null);
	}

	private SmsComposer(String number) {
		this.number = number;
		// Only a composer with a number gets a box, titled with the number, holding at most 160
		// characters of any input.
		this.box = number == null ? null : new TextBox("SMS " + number, "", 160, 0);
	}

	/** sms: type a message to the number; else call it. */
	static void dial(String number, boolean sms) {
		if (!sms) {
			try {
				THJava.midlet.platformRequest("tel:" + number);
			} catch (Exception e) {
				// A call that cannot be started is reported in an alert and nothing else happens.
				AlertHelper.show("Error", e.toString(), 1, 0, 0);
			}
			return;
		}
		SmsComposer composer = new SmsComposer(number);
		composer.box.addCommand(composer.send);
		composer.box.addCommand(composer.cancel);
		composer.box.setCommandListener(composer);
		MainCanvas.showScreen(composer.box);
	}

	public final void commandAction(Command c, Displayable d) {
		// Both commands return to the canvas first. Only Send starts a thread, so the network send
		// never runs on the UI thread.
		MainCanvas.showScreen(THJava.midlet.getCanvas());
		if (c == this.send) {
			new Thread(new SmsSender(this.number, this.box.getString())).start();
		}
	}

	/** A form's field changed: the form is shown again with it. */
	public final void itemStateChanged(Item item) {
		THJava.refreshDisplay();
	}

	public static void staticClinitSuperClone() {
		MultiME.classLoaded("SmsComposer");
		instance = new SmsComposer(null);
	}

	public static void staticSuperCleaningRoutine() {
		instance = null;
	}
}
