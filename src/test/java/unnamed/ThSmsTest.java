package unnamed;

import static org.junit.Assert.*;
import static unnamed.ThDriver.*;
import static unnamed.WebClientDriver.waitFor;

import javax.microedition.lcdui.TextBox;

import org.junit.Test;

import thserver.ThServer;
import unnamed.WebClientDriver.Check;

/**
 * A page's phone link opens the dial chooser; "Send SMS" there: the text typed goes to the number through the phone's SMS connection and "Message
 * Sent" shows and the connection is closed; a number the connection cannot open gives "Failed to send SMS.".
 */
public class ThSmsTest
{
	/** Taps the page's n-th phone link, picks "Send SMS" in the dial chooser, types text, sends it and waits for the alert. */
	static void sms(int n, String text, String alert) throws Exception
	{
		tap(widget(TextButton.class, n), 3, 3);
		waitFor("the dial chooser", new Check() { public boolean ok() {
			// No request may be running, so the chooser is not replaced while keys go to it.
			return MainCanvas.overlay instanceof FolderMenu && ServerSyncThread.activeRequest == null; } });
		assertEquals("the chooser can be left", "Cancel", ScreenManager.commandBar.rightLabel);
		// One step down, then the left soft key picks "Send SMS".
		canvas().__keyPressed(-2);
		canvas().__keyPressed(CommandBar.LEFT_KEY);
		waitFor("the message box", new Check() { public boolean ok() { return current() instanceof TextBox; } });
		((TextBox) current()).setString(text);
		press("Send");
		assertEquals(alert, alert(alert));
	}

	@Test
	public void sendsAnSms() throws Exception
	{
		WebTestServer site = site("/", "Phones", "<a href=\"tel:5550101\">Office</a><br><a href=\"tel:call me\">Bad</a>");
		ThServer server = startAt(site, "/");
		sms(0, "Running late", "Message Sent");
		// Each sent entry is the number, then the text.
		assertArrayEquals(new String[] {"5550101", "Running late"}, org.microemu.cldc.sms.Connection.sent.get(0));
		// The open count back at 0 shows the connection was closed after sending.
		waitFor("the SMS connection closed", new Check() { public boolean ok() { return org.microemu.cldc.sms.Connection.open == 0; } });
		// The alert is dismissed first, or the next tap goes to it.
		AlertHelper.current.handleAction(0);
		sms(1, "Hello", "Failed to send SMS.");
		// Still one: a number that cannot be opened sends nothing.
		assertEquals(1, org.microemu.cldc.sms.Connection.sent.size());
		server.close();
		site.close();
	}
}
