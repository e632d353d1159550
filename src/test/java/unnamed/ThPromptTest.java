package unnamed;

import static org.junit.Assert.*;
import static unnamed.ThDriver.*;
import static unnamed.WebClientDriver.waitFor;

import java.io.File;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

import org.junit.Test;

import thserver.ThServer;
import unnamed.WebClientDriver.Check;

/**
 * The log-in over HTTPS (detail level 1), trusting a key store the test makes; then pages that want a log-in:
 * user and password, user, password and domain, each going to the site, and a prompt cancelled; then a page's
 * isindex question: Cancel sends nothing and the keys go to the page again; asked again on Refresh, it stays drawn
 * and its answer, edited, opens the page with the words as the query.
 */
public class ThPromptTest
{
	/** Taps the n-th link, waits for the credentials form and types the fields into it. */
	static void prompt(int link, String... fields) throws Exception
	{
		tap(widget(TextButton.class, link), 5, 5);
		waitFor("the credentials form", new Check() { public boolean ok() { return current() instanceof Form; } });
		Form form = (Form) current();
		// The form's first item is not a field. The typed values fill items 1 to n in order: user,
		// password, then domain.
		assertEquals(fields.length, form.size() - 1);
		for (int i = 0; i < fields.length; i++)
			((TextField) form.get(i + 1)).setString(fields[i]);
	}

	/** Answers the prompt of the n-th link's page, which the site then serves, and goes back to the first page. */
	static void answer(WebTestServer site, int link, String path, String auth, String... fields) throws Exception
	{
		prompt(link, fields);
		// The real page is put before OK, so the request that carries the log-in gets it instead
		// of the 401.
		site.put(path, "<html><body>Welcome <a href=\"/\">Home</a></body></html>");
		press("OK");
		page(path);
		// The header the site saw must be exactly this Basic value. The NTLM challenge on
		// /intranet is also answered with Basic, with the domain sent as well.
		assertEquals(auth, site.await(path, 0).header("Authorization"));
		tap(widget(TextButton.class, 0), 5, 5);
		page("/");
	}

	@Test
	public void logsInOverHttpsAndAnswersPrompts() throws Exception
	{
		// The nanoTime suffix keeps runs from meeting a leftover store; the file is deleted at the
		// end.
		File keys = new File(System.getProperty("java.io.tmpdir"), "thserver" + System.nanoTime() + ".p12");
		assertEquals(0, new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-keystore",
			keys.getPath(), "-storetype", "PKCS12", "-storepass", "secret", "-alias", "th", "-keyalg", "RSA", "-dname",
			"CN=127.0.0.1", "-ext", "SAN=ip:127.0.0.1", "-validity", "2").inheritIO().start().waitFor());
		// These are set before the client's first HTTPS connection, since the default SSL context
		// reads them when it is first made.
		System.setProperty("javax.net.ssl.trustStore", keys.getPath());
		System.setProperty("javax.net.ssl.trustStorePassword", "secret");
		WebTestServer site = new WebTestServer();
		site.put("/", "<html><body><a href=\"/mail\">Mail</a> <a href=\"/intranet\">Intranet</a> "
			+ "<a href=\"/locked\">Locked</a> <a href=\"/harbour\">Harbour</a></body></html>");
		site.put("/mail", 401, new byte[0], "WWW-Authenticate: Basic realm=\"mail\"");
		site.put("/intranet", 401, new byte[0], "WWW-Authenticate: NTLM");
		site.put("/locked", 401, new byte[0], "WWW-Authenticate: Basic realm=\"locked\"");
		ThServer server = ThServer.start(80).https(443, keys.getPath(), "secret");
		SettingsStore.lastUrl = site.url("/");
		// At detail level 1 the log-in goes over HTTPS.
		System.setProperty("thjava.detailLevel", "1");
		start("127.0.0.1");
		page("/");

		answer(site, 0, "/mail", "Basic YW5uOnB3MQ==", "ann", "pw1");
		answer(site, 1, "/intranet", "Basic Y29ycFxib2I6cHcy", "bob", "pw2", "corp");

		// After Cancel the only new request is the first /locked one, which got the 401; Cancel
		// itself sends nothing.
		int asked = site.requests.size();
		prompt(2, "eve", "pw3");
		press("Cancel");
		waitFor("the page again", new Check() { public boolean ok() { return current() == canvas(); } });
		page("/");
		assertEquals("no log-in goes to the site", asked + 1, site.requests.size());

		site.put("/harbour", "<html><body><isindex prompt=\"Which berth?\"></body></html>");
		tap(widget(TextButton.class, 3), 5, 5);
		page("/harbour");
		softKey("Cancel");
		// Cancel on the isindex question leaves no request running and drops the dialog.
		assertNull(ServerSyncThread.activeRequest);
		assertNull(InputDialog.instance);
		// Refresh loads /harbour again, which asks the question again.
		ThMenuTest.menu(2, -1);
		page("/harbour");
		waitFor("the question again", new Check() { public boolean ok() { return InputDialog.instance != null; } });
		// The screen is repainted and flushed twice before reading it, so the dialog is drawn over
		// the page.
		for (int i = 0; i < 2; i++)
		{
			canvas().repaint();
			canvas().serviceRepaints();
		}
		// This point lies inside the dialog's frame above the soft-key bar, so it must not be
		// white.
		assertNotEquals("its frame", 0xFFFFFF, ThProgressTest.rgb(8, CommandBar.barTop - 2 * CommandBar.height - 8));
		// The answer page is put before the key, so the query request gets it.
		site.put("/harbour", "<html><body>Berth 9</body></html>");
		key(-5);
		TextBox box = ThMenuTest.textBox();
		box.setString("Oslo pier 9");
		ThMenuTest.confirm(box, "Save");
		// The spaces in the answer go out as '+' in the query.
		page("/harbour?Oslo+pier+9");
		server.close();
		site.close();
		keys.delete();
	}
}
