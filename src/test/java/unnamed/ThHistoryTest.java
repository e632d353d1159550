package unnamed;

import static org.junit.Assert.*;
import static unnamed.ThDriver.*;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.Arrays;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

import thserver.ThServer;

/**
 * The pages visited and a favourite survive a restart: the history newest first, one entry per URL, a damaged
 * record left out; the favourite opens from its menu and marks no other page read; an entry of a history longer
 * than the screen opens: Down moves the rows along with the selection, and a tap on the last row shown opens it.
 */
public class ThHistoryTest
{
	@Test
	public void historyAndFavouriteSurviveARestart() throws Throwable
	{
		WebTestServer site = site("/", "Home", "<a href=\"/next\">Next page</a>", "/next", "Next", "Second", "/later",
			"Later", "Third");
		ThServer server = startAt(site, "/");
		tap(widget(TextButton.class, 0), 5, 5);
		page("/next");
		THJava.midlet.runCommand(140);
		THJava.midlet.handleAction(5);
		page("/");
		THJava.midlet.handleAction(27);

		// false: the store must already exist from the visits above.
		RecordStore history = RecordStore.openRecordStore("History", false);
		byte[] damaged = entry("Damaged", site.url("/damaged"));
		// Cut 6 bytes short, so the record lacks its last fields and must be left out when loaded.
		history.addRecord(damaged, 0, damaged.length - 6);
		// Thirteen distinct URLs, so each becomes its own entry: 2 visited + 13 = 15 after the
		// restart, without the damaged one.
		for (int i = 0; i < 13; i++)
		{
			byte[] later = entry("Later", site.url("/later?" + i));
			history.addRecord(later, 0, later.length);
		}
		history.closeRecordStore();
		// Runs afterRestart in a fresh program on the same files and record stores.
		restart(ThHistoryTest.class, "afterRestart");
		server.close();
		site.close();
	}

	public static void afterRestart() throws Exception
	{
		page("/");
		assertEquals(15, AppState.history.history.size());
		assertEquals(Arrays.asList("Home", "Next", "Later"), titles(AppState.history.history).subList(0, 3));
		assertEquals(Arrays.asList("Next"), titles(AppState.history.favorites));
		THJava.midlet.runCommand(141);
		assertEquals("Cancel", ScreenManager.commandBar.rightLabel);
		key(CommandBar.RIGHT_KEY);
		assertNull(ScreenManager.modalPanel);
		THJava.midlet.runCommand(141);
		key(-5);
		page("/next");
		assertEquals(Arrays.asList("Next", "Home", "Later"), titles(AppState.history.history).subList(0, 3));
		// Opening the favourite leaves Home's state at 0.
		assertEquals(0, ((LogEntry) AppState.history.history.elementAt(1)).state);
		// Menu > Storage > History: 15 rows, 12 shown; 13 Downs bring the 14th entry to the last row shown.
		ThMenuTest.menu(5, 2);
		for (int i = 0; i < 13; i++)
			key(-2);
		String url = ((LogEntry) AppState.history.history.elementAt(13)).url;
		// The middle of the last row shown.
		canvas().pointerPressed(20, CommandBar.menuAnchor - CommandBar.height / 2);
		canvas().pointerReleased(20, CommandBar.menuAnchor - CommandBar.height / 2);
		page(url.substring(url.lastIndexOf('/')));
	}

	static java.util.List<String> titles(java.util.Vector list)
	{
		java.util.List<String> titles = new java.util.ArrayList<String>();
		for (int i = 0; i < list.size(); i++)
			titles.add(((LogEntry) list.elementAt(i)).title);
		return titles;
	}

	/** A history record as FeedStore writes it. */
	static byte[] entry(String title, String url) throws Exception
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeUTF(title);
		out.writeUTF(url);
		out.writeUTF("");
		out.writeUTF("");
		// The remaining fields as FeedStore writes them; the int at the end is the hash of title
		// and url ORed together.
		out.writeShort(0);
		out.writeLong(1L);
		out.writeByte(0);
		out.writeInt(title.hashCode() | url.hashCode());
		return bytes.toByteArray();
	}
}
