package unnamed;

import static org.junit.Assert.*;
import static unnamed.ThDriver.*;
import static unnamed.WebClientDriver.waitFor;

import java.net.InetAddress;
import java.net.ServerSocket;

import javax.microedition.media.Player;

import org.junit.Test;

import thserver.ThServer;
import unnamed.WebClientDriver.Check;

/**
 * A page's video plays once the data warning is taken, pauses, resumes and stops, each shown on its play button; a
 * stream nobody serves fails back to "Press Play To Start Video", which a narrow video still draws, and no video
 * thread is left waiting.
 */
public class ThVideoTest
{
	/** Waits for the video's player to reach state (0: none) with the event label, and no thread left if none. */
	static void state(final VideoComponent video, final int state, final String label) throws Exception
	{
		waitFor("player " + state + " " + label, new Check() { public boolean ok() {
			Player p = video.player;
			boolean loop = false;
			// Any live RefreshThread counts as a video thread left running.
			for (Thread t : Thread.getAllStackTraces().keySet())
				loop |= t instanceof RefreshThread && t.isAlive();
			// State 0 stands for "no player", and it holds only once no RefreshThread is alive.
			return (p == null ? state == 0 && !loop : p.getState() == state) && label.equals(video.label); } });
	}

	/** The colours of a w x h box at page point (x, y) of the page buffer. */
	static int[] pixels(int x, int y, int w, int h)
	{
		int[] rgb = new int[w * h];
		Clickable root = AppState.currentPage.root;
		// Page coordinates become buffer coordinates by subtracting the root's scroll.
		canvas().getMapBuffer().getRGB(rgb, 0, w, x - root.getScrollX(), y - root.getScrollY(), w, h);
		return rgb;
	}

	/** Waits for the play button to show the pause bars (pause) or the play triangle: black where a bar is or not. */
	static void icon(final PlayButton play, final boolean pause) throws Exception
	{
		waitFor(pause ? "pause bars" : "play triangle", new Check() { public boolean ok() {
			// Parsed as (pixel == 0) == pause: black at this point means the pause bars, not black
			// means the triangle.
			return (pixels(play.left + 12, play.top + 6, 1, 1)[0] & 0xFFFFFF) == 0 == pause; } });
	}

	@Test
	public void playsPausesResumesAndStops() throws Exception
	{
		// A free port that the first video's rtsp address points to.
		ServerSocket stream = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
		WebTestServer site = new WebTestServer();
		site.put("/", "<html><body><video src=\"rtsp://127.0.0.1:" + stream.getLocalPort() + "/clip.3gp\" width=\"120\" "
			+ "height=\"60\"></video> <video src=\"rtsp://127.0.0.1/v/gone.3gp\" width=\"80\" height=\"60\"></video>"
			+ "</body></html>");
		ThServer server = ThServer.start(80);
		SettingsStore.lastUrl = site.url("/");
		System.setProperty("thjava.detailLevel", "0");
		start("127.0.0.1");
		page("/");
		VideoComponent video = (VideoComponent) widget(VideoComponent.class, 0);
		PlayButton play = (PlayButton) widget(PlayButton.class, 0);

		tap(play, 5, 5);
		// The data warning comes before any player starts; OK accepts it.
		alert("This is a data-intensive operation.");
		softKey("OK");
		state(video, Player.STARTED, "started");
		icon(play, true);
		tap(play, 5, 5);
		state(video, Player.PREFETCHED, "stopped");
		icon(play, false);
		tap(play, 5, 5);
		state(video, Player.STARTED, "started");
		// Playing the second video closes the first one's player and leaves no thread.
		tap(widget(PlayButton.class, 1), 5, 5);
		state(video, 0, "closed");
		icon(play, false);

		final VideoComponent gone = (VideoComponent) widget(VideoComponent.class, 1);
		boolean drawn = false;
		// The 72x60 box lies inside the narrow 80x60 video. Any pure blue pixel means its status
		// text is drawn.
		for (int rgb : pixels(gone.displayArea.left, gone.displayArea.top, 72, 60))
			drawn |= (rgb & 0xFFFFFF) == 0x0000FF;
		assertTrue("the status text is drawn, shortened", drawn);
		tap(widget(PlayButton.class, 2), 5, 5);
		softKey("OK");
		waitFor("the transcoding alert", new Check() { public boolean ok() throws Exception {
			return AlertHelper.current != null && text(AlertHelper.current).contains(" is transcoding the video"); } });
		state(gone, 0, "closed");
		// statusMessage is private, so it is read by reflection.
		final java.lang.reflect.Field status = VideoComponent.class.getDeclaredField("statusMessage");
		status.setAccessible(true);
		waitFor("the status put back after the alert", new Check() { public boolean ok() throws Exception {
			return ((String) status.get(gone)).startsWith("Press Play To"); } }); // drawn, the narrow video's is shortened
		assertEquals("http://127.0.0.1/video/gone.3gp", AppState.transcodeNotice);
		server.close();
		site.close();
		stream.close();
	}
}
