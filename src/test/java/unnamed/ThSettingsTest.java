package unnamed;

import static org.junit.Assert.*;
import static unnamed.ThDriver.*;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Arrays;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

import thserver.ThServer;

/**
 * A version-1 settings record (server, detail level, last page) and a favourite in its layout are read and
 * saved again in the current one; the page opened then (a setting changed in the program) is saved at once,
 * so it is the first page after the program is stopped without Close.
 */
public class ThSettingsTest
{
	@Test
	public void version1RecordIsUpgradedAndAChangedSettingSurvives() throws Throwable
	{
		WebTestServer site = site("/", "Home", "First", "/next", "Next", "Second", "/old", "Old", "Third");
		ThServer server = startAt(site, "/");
		THJava.midlet.handleAction(27);

		// Both stores are dropped, so the upgrade reads only the records written here.
		RecordStore.deleteRecordStore("propertiesus");
		RecordStore.deleteRecordStore("History");
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		// The layout written here is an int version, ten fixed bytes, 24 zero bytes, then six UTF
		// strings, the last being the page to open.
		out.writeInt(1);
		out.write(new byte[] {0, 0, 0, 0, 1, 0, 3, 2, 2, 1});
		out.write(new byte[24]);
		// The fifth string is left empty; the settings restored are the user agent, the server and
		// the page.
		for (String s : new String[] {"", "", "agent", "127.0.0.1", "", site.url("/next")})
			out.writeUTF(s);
		write("propertiesus", bytes.toByteArray());
		bytes.reset();
		// The favourite is a title, a URL and an empty string, followed by 11 zero bytes.
		for (String s : new String[] {"Old", site.url("/old"), ""})
			out.writeUTF(s);
		out.write(new byte[11]);
		write("Favorites", bytes.toByteArray());
		// These are cleared so the server and detail level come from the record, not from
		// properties.
		System.clearProperty("thjava.server");
		System.clearProperty("thjava.detailLevel");
		// Each restart runs the named method in a fresh program. The second run follows a stop
		// without Close.
		restart(ThSettingsTest.class, "afterUpgrade");
		restart(ThSettingsTest.class, "afterStop");
		server.close();
		site.close();
	}

	public static void afterUpgrade() throws Exception
	{
		page("/next");
		// resetOnUpgrade is true only in the first run after the upgrade; afterStop checks that it
		// is false.
		assertTrue(Session.current.resetOnUpgrade);
		assertEquals(2, version());
		assertEquals(Arrays.asList("Old"), ThHistoryTest.titles(AppState.history.favorites));
		// Opening the favourite changes the last page, which must be saved at once to be the first
		// page after the stop.
		THJava.midlet.runCommand(141);
		key(-5);
		page("/old");
	}

	public static void afterStop() throws Exception
	{
		page("/old");
		assertFalse(Session.current.resetOnUpgrade);
		assertEquals("agent", SettingsStore.userAgent);
		assertEquals(Arrays.asList("Old"), ThHistoryTest.titles(AppState.history.favorites));
	}

	static void write(String store, byte[] record) throws Exception
	{
		RecordStore rs = RecordStore.openRecordStore(store, true);
		// This is the first record in a new store, so it gets id 1, which version() reads.
		rs.addRecord(record, 0, record.length);
		rs.closeRecordStore();
	}

	static int version() throws Exception
	{
		RecordStore rs = RecordStore.openRecordStore("propertiesus", false);
		// The record starts with the version as a big-endian int.
		int version = new DataInputStream(new java.io.ByteArrayInputStream(rs.getRecord(1))).readInt();
		rs.closeRecordStore();
		return version;
	}
}
