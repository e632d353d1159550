package unnamed;

import static org.junit.Assert.*;
import static unnamed.ThDriver.*;
import static unnamed.WebClientDriver.waitFor;

import javax.microedition.lcdui.TextBox;

import org.junit.Test;

import thserver.ThServer;
import unnamed.WebClientDriver.Check;

/**
 * "Send SMS" in the dial chooser: the text typed goes to the number through the phone's SMS connection and "Message
 * Sent" shows; a number the connection cannot open gives "Failed to send SMS.".
 */
public class ThSmsTest
{
	/** Picks "Send SMS" for number in the dial chooser, types text, sends it and waits for the alert. */
	static void sms(String number, String text, String alert) throws Exception
	{
		FolderMenu chooser = new FolderMenu(new String[] {"Call", "Send SMS"}, "Dial", 0, 30);
		chooser.payload = number;
		chooser.showSelect();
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
		ThServer server = ThServer.start(80);
		System.setProperty("thjava.detailLevel", "0");
		start("127.0.0.1");
		page("about:home");
		sms("5550101", "Running late", "Message Sent");
		assertArrayEquals(new String[] {"5550101", "Running late"}, org.microemu.cldc.sms.Connection.sent.get(0));
		AlertHelper.current.onKeyRepeat(0);
		sms("call me", "Hello", "Failed to send SMS.");
		assertEquals(1, org.microemu.cldc.sms.Connection.sent.size());
		server.close();
	}
}
