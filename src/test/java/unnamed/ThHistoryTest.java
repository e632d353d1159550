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
 * record left out; the favourite opens from its menu and marks no other page read; a history entry opens.
 */
public class ThHistoryTest
{
	@Test
	public void historyAndFavouriteSurviveARestart() throws Throwable
	{
		WebTestServer site = site("/", "Home", "<a href=\"/next\">Next page</a>", "/next", "Next", "Second");
		ThServer server = startAt(site, "/");
		tap(widget(TextButton.class, 0), 5, 5);
		page("/next");
		THJava.midlet.runCommand(140);
		THJava.midlet.handleAction(5);
		page("/");
		THJava.midlet.handleAction(27);

		RecordStore history = RecordStore.openRecordStore("History", false);
		byte[] damaged = entry("Damaged", site.url("/damaged"));
		history.addRecord(damaged, 0, damaged.length - 6);
		byte[] later = entry("Later", site.url("/later"));
		history.addRecord(later, 0, later.length);
		history.closeRecordStore();
		restart(ThHistoryTest.class, "afterRestart");
		server.close();
		site.close();
	}

	public static void afterRestart() throws Exception
	{
		page("/");
		assertEquals(Arrays.asList("Home", "Next", "Later"), titles(AppState.history.history));
		assertEquals(Arrays.asList("Next"), titles(AppState.history.favorites));
		THJava.midlet.runCommand(141);
		assertEquals("Cancel", ScreenManager.commandBar.rightLabel);
		key(CommandBar.RIGHT_KEY);
		assertNull(ScreenManager.modalPanel);
		THJava.midlet.runCommand(141);
		key(-5);
		page("/next");
		assertEquals(Arrays.asList("Next", "Home", "Later"), titles(AppState.history.history));
		assertEquals(0, ((LogEntry) AppState.history.history.elementAt(1)).state);
		// Menu > Storage > History lists the pages newest first; the second opens.
		ThMenuTest.menu(5, 2);
		key(-2, -5);
		page("/");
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
		out.writeShort(0);
		out.writeLong(1L);
		out.writeByte(0);
		out.writeInt(title.hashCode() | url.hashCode());
		return bytes.toByteArray();
	}
}
