package unnamed;

import static org.junit.Assert.*;
import static unnamed.ThDriver.*;
import static unnamed.WebClientDriver.waitFor;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

import org.junit.Test;

import thserver.ThServer;
import unnamed.WebClientDriver.Check;

/**
 * An error alert's Report key opens the error report. Offline, the report waits for the log-in, even past one that
 * fails, and goes out with it, as does an address opened after it; online it goes out at once. The server gets the name, contact and text typed.
 */
public class ThReportTest
{
	/** Picks Report on the error alert, types the three fields and sends the report. */
	static void report(String name, String contact, String text) throws Exception
	{
		alert("Sorry, due to connectivity problems");
		softKey("Report");
		waitFor("the error report", new Check() { public boolean ok() { return current() instanceof Form; } });
		// Items 0, 2 and 3 take the name, contact and text; item 1 is left as it is.
		Form form = (Form) current();
		((TextField) form.get(0)).setString(name);
		((TextField) form.get(2)).setString(contact);
		((TextField) form.get(3)).setString(text);
		press("Send Now");
	}

	static void received(final ThServer server, String start) throws Exception
	{
		waitFor("the report", new Check() { public boolean ok() { return !server.reports.isEmpty(); } });
		// Only the first report is checked; on failure the message shows the whole report.
		assertTrue(server.reports.get(0), server.reports.get(0).startsWith(start));
	}

	@Test
	public void sendsReportsOfflineAndOnline() throws Exception
	{
		System.setProperty("thjava.detailLevel", "0");
		start("127.0.0.1");
		// The alert shows while the failed log-in still counts as connected; a user reads it first.
		waitFor("the log-in to fail", new Check() { public boolean ok() {
			return AlertHelper.current != null && !ServerSync.connected; } });
		report("Ann", "555 0101", "no page");
		waitFor("the log-in to fail again", new Check() { public boolean ok() {
			// pendingData not null means the report is held for the next log-in.
			return !ServerSync.connected && !ProgressBar.visible && ServerSync.pendingData != null; } });
		// Every alert is dismissed, so the next command is not left behind one.
		while (AlertHelper.current != null)
			AlertHelper.current.handleAction(0);
		// An address opened offline is queued after the report, not in its place.
		WebTestServer site = site("/", "Later", "opened after the log-in");
		THJava.midlet.runCommand(40);
		waitFor("the URL box", new Check() { public boolean ok() { return current() instanceof TextBox; } });
		((TextBox) current()).setString(site.url("/"));
		press("Save");
		waitFor("the log-in to fail again", new Check() { public boolean ok() {
			// indexOf > 0, not >= 0: the URL must come after the queued report, not at its start.
			return !ServerSync.connected && AlertHelper.current != null && ServerSync.pendingData != null
				&& ServerSync.pendingData.indexOf("<url") > 0; } });
		while (AlertHelper.current != null)
			AlertHelper.current.handleAction(0);
		// The server starts only now, so the held report goes out on the next log-in.
		ThServer server = ThServer.start(80);
		canvas().__keyPressed('*');
		// A report held offline carries ERRORTYPE 2; the one sent online below carries 0.
		received(server, "NAME: Ann^PHONENUMBER / EMAIL:555 0101^OTHERS:no page^ERRORTYPE:2^");
		page(site.url("/"));
		site.close();

		server.close();
		// With the server closed, the next log-in fails and raises the alert that offers Report.
		canvas().__keyPressed('*');
		alert("Sorry, due to connectivity problems");
		// The server is back before Report, so this report goes out at once.
		server = ThServer.start(80);
		report("Bob", "bob@example.org", "lost");
		received(server, "NAME: Bob^PHONENUMBER / EMAIL:bob@example.org^OTHERS:lost^ERRORTYPE:0^");
		server.close();
	}
}
