package unnamed;

import static org.junit.Assert.*;
import static unnamed.ThDriver.*;
import static unnamed.WebClientDriver.waitFor;

import java.nio.file.Files;
import java.nio.file.Paths;

import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

import org.junit.Test;

import thserver.ThServer;
import unnamed.WebClientDriver.Check;

/**
 * Soft keys and the menu, Enter URL, a page's text, password and list fields, the image-size and About
 * choosers, and stacked alerts.
 */
public class ThMenuTest
{
	/**
	 * Key codes as the phone sends them.
	 */
	static final int SOFT_LEFT = -6, SOFT_RIGHT = -7, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5;

	static String right()
	{
		return ScreenManager.commandBar.rightLabel;
	}

	/** Opens the main menu and runs its entry at index; a sub-menu index follows as sub. */
	static void menu(int index, int sub)
	{
		key(SOFT_LEFT);
		for (int i = 0; i < index; i++)
			key(DOWN);
		if (sub >= 0)
		{
			key(RIGHT);
			for (int i = 0; i < sub; i++)
				key(DOWN);
		}
		key(FIRE);
	}

	static TextBox textBox() throws Exception
	{
		waitFor("a text box", new Check() { public boolean ok() { return current() instanceof TextBox; } });
		return (TextBox) current();
	}

	/** Presses the box's command and waits for the page to be shown again. */
	static void confirm(TextBox box, String label) throws Exception
	{
		WebClientDriver.press(box, label);
		waitFor("the canvas", new Check() { public boolean ok() { return current() == canvas(); } });
	}

	/** Whether a pixel of the list box on the page buffer has the colour of its selection. */
	static boolean showsSelection(ScrollableList list)
	{
		int w = list.getWidth(), h = list.getHeight();
		int[] rgb = new int[w * h];
		canvas().getMapBuffer().getRGB(rgb, 0, w, list.left - list.owner.getScrollX(), list.top - list.owner.getScrollY(), w, h);
		for (int c : rgb)
			if ((c & 0xFFFFFF) == 0x316AC5)
				return true;
		return false;
	}

	@Test
	public void menusChoosersAndTextEntry() throws Exception
	{
		WebTestServer site = new WebTestServer();
		site.put("/red.png", 200, Files.readAllBytes(Paths.get("src/test/resources/red.png")), "Content-Type: image/png");
		site.put("/", "<html><head><title>Home</title></head><body><a href=\"/form\">Form</a><br><img src=\"red.png\"></body></html>");
		site.put("/form", "<html><body><form action=\"/sent\"><input type=\"text\" name=\"t\" value=\"old\"><br>"
			+ "<input type=\"password\" name=\"p\"><br><select name=\"d\"><option>a</option><option></option><option>c</option></select><br>"
			+ "<select name=\"l\" size=\"3\"><option>x</option><option>y</option></select><br><input type=\"submit\" value=\"Send\"></form></body></html>");
		StringBuilder sent = new StringBuilder("<html><body>sent<br><select name=\"s\" size=\"3\">");
		for (int i = 1; i <= 12; i++)
			sent.append(i == 12 ? "<option selected>" : "<option>").append("choice ").append(i).append("</option>");
		site.put("/sent", sent.append("</select></body></html>").toString());
		site.put("/faq.html", "<html><head><title>FAQ</title></head><body>questions</body></html>");
		// Set before ThServer starts, so About's entries on app.example load from the test site,
		// e.g. /faq.html.
		System.setProperty("thserver.alias", "app.example=" + site.url(""));
		ThServer server = ThServer.start(80);
		SettingsStore.lastUrl = site.url("/");
		System.setProperty("thjava.detailLevel", "0");
		start("127.0.0.1");
		page("/");

		// Soft keys: Close on the first page, Back after a link; Back goes back; Cancel under the menu.
		assertEquals("Close", right());
		tap(widget(TextButton.class, 0), 5, 5);
		page("/form");
		assertEquals("Back", right());
		key(SOFT_RIGHT);
		page("/");
		assertEquals("Close", right());
		key(SOFT_LEFT);
		assertNotNull(ScreenManager.modalPanel);
		assertEquals("Cancel", right());
		// Four Downs reach index 4, Tools.
		key(DOWN);
		key(DOWN);
		key(DOWN);
		key(DOWN);
		key(RIGHT);
		assertSame("Tools opens its sub-menu", ScreenManager.panels.next, ScreenManager.modalPanel);
		key(LEFT);
		assertSame(ScreenManager.panels, ScreenManager.modalPanel);
		key(SOFT_RIGHT);
		assertNull(ScreenManager.modalPanel);

		// Enter URL: an empty entry changes nothing, a typed address loads.
		menu(0, -1);
		TextBox box = textBox();
		box.setString("");
		confirm(box, "Save");
		// Nothing loads after an empty entry, so there is nothing to wait for; the 300 ms sleep
		// gives a stray load time to show.
		Thread.sleep(300);
		assertTrue(AppState.currentPage.url.endsWith("/"));
		menu(0, -1);
		box = textBox();
		box.setString(site.url("/form"));
		confirm(box, "Save");
		page("/form");

		// Fields: the text is shown and sent, the password's is not shown, the list choices keep their index.
		TextInputWidget text = (TextInputWidget) widget(TextInputWidget.class, 0);
		tap(text, 5, 5);
		box = textBox();
		box.setString("new text");
		confirm(box, "Save");
		assertEquals("new text", BitmapFont.bytesToText(text.bytes));
		tap(text, 5, 5);
		box = textBox();
		// Done with the text unchanged.
		confirm(box, "Done");
		tap(widget(TextInputWidget.class, 1), 5, 5);
		box = textBox();
		assertTrue(box.getTitle(), (box.getConstraints() & TextField.PASSWORD) != 0);
		box.setString("secret");
		confirm(box, "Save");
		// Each field change is sent to the server; the next step waits for that send to finish.
		waitFor("the password sent", new Check() { public boolean ok() { return !ServerSyncThread.busy; } });
		ScrollableList drop = (ScrollableList) widget(ScrollableList.class, 0);
		tap(drop, 5, 5);
		assertTrue(MainCanvas.overlay instanceof FolderMenu);
		// Two Downs from "a" pass the empty option to "c", index 2, which is sent as d=c.
		key(DOWN);
		key(DOWN);
		key(SOFT_LEFT);
		assertEquals(2, drop.selectedIndex);
		waitFor("the choice sent", new Check() { public boolean ok() { return !ServerSyncThread.busy; } });
		ScrollableList list = (ScrollableList) widget(ScrollableList.class, 1);
		assertFalse(list.dropDown);
		tap(list, 5, 5);
		// One Down from x picks y.
		key(DOWN);
		key(SOFT_LEFT);
		waitFor("the choice sent", new Check() { public boolean ok() { return !ServerSyncThread.busy; } });
		tap(widget(TextButton.class, 0), 5, 5);
		page("/sent?t=new+text&p=secret&d=c&l=y");
		// The /sent list shows 3 of 12 choices, and the selected one is the 12th.
		assertTrue("a list box wider than tall shows its selected last choice", showsSelection((ScrollableList) widget(ScrollableList.class, 0)));

		// The image-size chooser sends the size chosen; About opens its entries' pages.
		key(SOFT_RIGHT);
		page("/form");
		key(SOFT_RIGHT);
		page("/");
		ImageWidget image = (ImageWidget) widget(ImageWidget.class, 0);
		tap(image, 3, 3);
		// The tap on the image sends a click, which has to finish before the menu opens.
		waitFor("the tap's click sent", new Check() { public boolean ok() { return !ServerSyncThread.busy && ServerSyncThread.activeRequest == null; } });
		menu(4, 0);
		assertTrue(MainCanvas.overlay instanceof FolderMenu);
		key(DOWN);
		key(DOWN);
		// Two Downs pick the third size; that page's image is as wide as the canvas.
		key(SOFT_LEFT);
		waitFor("the image page", new Check() { public boolean ok() { return "Image".equals(AppState.currentPage.title) && ServerSyncThread.activeRequest == null; } });
		assertEquals(canvas().getWidth(), widget(ImageWidget.class, 0).getWidth());
		menu(4, 2);
		key(DOWN);
		key(DOWN);
		key(SOFT_LEFT);
		assertEquals("FAQ", page("/faq.html").title);
		menu(4, 2);
		// Four Downs reach About's fifth entry, which shows the version alert.
		key(DOWN, DOWN, DOWN, DOWN, SOFT_LEFT);
		assertEquals("THJava 1.0", alert("THJava"));
		key(FIRE);

		// Alerts: a second stacks on the first, and each is dismissed in turn.
		canvas().showDownloadError();
		AlertHelper first = AlertHelper.current;
		canvas().showDownloadError();
		assertNotSame(first, AlertHelper.current);
		key(FIRE);
		// Dismissing the second alert shows the first again.
		assertSame(first, MainCanvas.overlay);
		key(FIRE);
		assertNull(MainCanvas.overlay);
		assertNull(AlertHelper.current);
		// Text rules: a newline after a wrapped word still breaks there; hours come first from 60 minutes on.
		javax.microedition.lcdui.Font font = CommandBar.font;
		// One pixel narrower than "aaaa bbbbbb" forces a wrap after "aaaa "; the newline still
		// breaks after "bbbbbb".
		assertEquals("[aaaa , bbbbbb, cc dd ee]", TextUtils.wrapText("aaaa bbbbbb\ncc dd ee", font.stringWidth("aaaa bbbbbb") - 1, font, null).toString());
		// 3600000 ms is 60 minutes, which shows as "1 hr 0 min"; 125 minutes shows as "2 hrs 5
		// mins".
		assertEquals("1 hr 0 min", TextUtils.formatTime(System.currentTimeMillis() - 3600000L, 3));
		assertEquals("2 hrs 5 mins", TextUtils.formatTime(System.currentTimeMillis() - 125 * 60000L, 3));
		server.close();
		site.close();
	}
}
