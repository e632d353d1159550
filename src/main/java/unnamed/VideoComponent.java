/*
 * Plays a network video inside a page widget, with play, stop and volume bars drawn over it. play
 * starts a RefreshThread. startPlayback stops any other current video, sends a GV request for the
 * stream address and blocks on lock until setUrl, fed with the answer, wakes it; it then builds
 * and starts the Player through createPlayer. While starting, a SpinnerTask runs on a timer every
 * 100 ms, and paint draws its placeholder only while no timer exists. stop tears everything down
 * and releases the video in THJava, while updateVisibility and hideVideo move or hide the
 * direct-video overlay, using isClipped to decide.
 */
package unnamed;

import java.util.Timer;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VideoControl;
import javax.microedition.media.control.VolumeControl;

import multime.FakeDisplay;
import multime.MultiME;

/**
 * Plays one stream in a widget area. Only one instance at a time is THJava.currentVideo. Display,
 * volume and buttons are drawn in paint, and player events are passed back through callSerially.
 */
final class VideoComponent extends Widget implements PlayerListener {
	/**
	 * Created by play and dropped by stop; updateVisibility and hideVideo do nothing while it is
	 * null.
	 */
	RefreshThread pollThread;
	Player player;
	/**
	 * Set at the end of createPlayer; startPlayback builds a new player while it is false.
	 */
	private boolean playerReady;
	private String url;
	Rect displayArea;
	private Rect controlBarArea;
	Rect volumeBarArea;
	VideoControl videoControl;
	private VolumeControl volumeControl;
	PlayButton playButton;
	PlayButton stopButton;
	private Timer timer;
	private SpinnerTask pollTask;
	String label;
	int playbackState;
	/**
	 * Address handed to Manager.createPlayer; setUrl fills in the port for rtsp answers.
	 */
	private String videoUrl;
	private String httpBase;
	/**
	 * Monitor on which startPlayback waits and setUrl notifies.
	 */
	private Object lock;
	boolean hidden;
	/**
	 * Once set, later startPlayback calls skip the server request as long as videoUrl is
	 * non-empty.
	 */
	private boolean rtspStream;
	private boolean overlayHidden;
	/**
	 * True while createPlayer runs; startPlayback, hideVideo and updateVisibility back off
	 * meanwhile.
	 */
	boolean busy;
	private boolean waiting;
	int volume;
	/**
	 * Volume covered by one drawn bar; paint doubles it until the bars fit.
	 */
	int volumeStep;
	private String statusMessage;
	boolean retrying;

	/**
	 * Insets the display area by 4 pixels and puts an 18-pixel control bar above the bottom edge.
	 * Example: at (0,0) with size 100x80, the display is 92x50 at (4,4) and the bar is 92x18 at
	 * (4,58).
	 */
	VideoComponent(int x, int y, int width, int height, String url, Clickable owner) {
		this.lock = new Object();
		this.statusMessage = "Press Play To Start Video";
		// Play/pause, then stop, at the left of the control bar
		this.playButton = new PlayButton(x + 4, y + height - 22, x + 21, y + height - 5, this, owner, true);
		this.stopButton = new PlayButton(x + 24, y + height - 22, x + 41, y + height - 5, this, owner, false);
		setBounds(x, y, width, height);
		this.url = url;
		this.displayArea = new Rect(x + 4, y + 4, width - 8, height - 30);
		this.controlBarArea = new Rect(x + 4, y + height - 22, width - 8, 18);
		this.volumeBarArea = null;
		this.pollThread = null;
		this.owner = owner;
		this.label = "";
		this.playbackState = -1;
		this.timer = null;
		this.videoUrl = "";
		this.httpBase = "";
		this.volume = 0;
		this.volumeStep = 10;
		this.hidden = false;
		this.overlayHidden = false;
		this.busy = false;
		this.rtspStream = false;
		this.retrying = false;
	}

	final void play() {
		if (this.pollThread == null) {
			this.pollThread = new RefreshThread(this);
		}

		this.pollThread.start();
	}

	final void startPlayback() {
		try {
			// Returns at once outside view mode 0, while createPlayer runs, or when the player is
			// already started.
			if (THJava.midlet.getCanvas().getViewMode() != 0) {
				return;
			}

			if (this.busy) {
				return;
			}

			if (this.player != null && this.player.getState() == Player.STARTED) {
				return;
			}

			if (THJava.currentVideo != null && THJava.currentVideo != this) {
				THJava.currentVideo.stop();
			}

			THJava.currentVideo = this;
			this.statusMessage = "";
			this.startTimer();
			// Ask the server for the stream address until setUrl reports it
			if (!this.rtspStream || "".equals(this.videoUrl)) {
				// waiting stays true until setUrl receives anything other than "started". Each
				// round resends the request and waits for a notify with no timeout; if it is still
				// waiting, it waits up to 5 s more before resending.
				this.waiting = true;
				while (this.waiting) {
					try {
						synchronized(this.lock) {
							// Sent under the lock, so that an answer coming at once still finds the
							// wait.
							THJava.send("<GV " + this.url.length() + " " + this.url + ">\r\n");
							this.lock.wait();
							if (this.waiting) {
								this.lock.wait(5000L);
							}
						}
					} catch (Exception e) {
					}
				}
			}

			if (!this.playerReady || this.player == null) {
				this.createPlayer();
			}

			// Moves the player one step towards prefetched from whatever state it is in, then
			// starts it only when the widget is not partly off screen.
			int state = this.player.getState();
			if (state == Player.CLOSED) {
				this.player.prefetch();
			} else if (state == Player.UNREALIZED) {
				this.player.realize();
			} else if (state == Player.REALIZED) {
				this.player.prefetch();
			}

			if (!this.isClipped()) {
				this.player.start();
			}
		} catch (Exception e) {
			this.cancelTimer();
			this.statusMessage = "Error: " + e.toString();
			this.stop();
			// After a failure, httpBase (once the server has given an address) is handed on so the
			// transcoded HTTP copy can be opened outside the app.
			if (this.httpBase != null && this.httpBase.length() > 0) {
				AppState.transcodeNotice = this.httpBase;
				if (!THJava.launchSupported && !THJava.fallbackMode) {
					AlertHelper.show("BOLT", "BOLT is transcoding the video you selected, please select Launch to play the video in the media player of the device. When you are done viewing the video please use the back key to return to BOLT", 3, 109, 0).rightLabel = "Launch";
				}
			}

			this.statusMessage = "Press Play To Start Video";
		} finally {
			this.cancelTimer();
		}

	}

	/**
	 * Sets busy for its whole run and returns without a player when no address is known. A
	 * MediaException during realize or prefetch is retried, up to three attempts with a 50 ms
	 * pause and a new realize if needed; the last such failure, or any other exception, is thrown.
	 * retrying is true except during the final attempt. Example: failures on the first two tries
	 * and success on the third leave attemptsLeft at 0.
	 */
	private void createPlayer() throws Exception {
		Exception ex = null;

		if (THJava.mediaFailed) {
			throw new Exception("Media exception");
		}

		try {
			this.busy = true;
			this.playerReady = false;
			if (this.videoUrl == null || "".equals(this.videoUrl)) {
				return;
			}

			this.player = Manager.createPlayer(this.videoUrl);
			this.player.addPlayerListener(this);
			int attemptsLeft = 3;
			this.retrying = true;

			// Up to three attempts to prefetch the player
			boolean needRealize = true;
			while (attemptsLeft > 0) {
				--attemptsLeft;
				if (attemptsLeft == 0) {
					this.retrying = false;
				}

				try {
					if (this.player.getState() == Player.UNREALIZED) {
						this.player.realize();
					}

					this.player.prefetch();
				} catch (MediaException e) {
					needRealize = false;
					if (attemptsLeft == 0) {
						throw e;
					}
				} catch (Exception e) {
					this.retrying = false;
					if (attemptsLeft > 0) {
						this.cancelTimer();
						this.stop();
					}
					throw e;
				}

				if (needRealize) {
					break;
				}

				if (this.player.getState() == Player.UNREALIZED) {
					this.player.realize();
				}

				try {
					Thread.sleep(50L);
				} catch (Exception e) {
				}

				needRealize = true;
			}

			// A missing VideoControl is thrown only after the volume setup and the finally block
			// have run.
			this.videoControl = (VideoControl)this.player.getControl("VideoControl");
			if (this.videoControl == null) {
				ex = new Exception("Could not create video control");
			} else {
				this.videoControl.initDisplayMode(VideoControl.USE_DIRECT_VIDEO, THJava.midlet.getCanvas());
				this.videoControl.setDisplayFullScreen(false);
				this.videoControl.setVisible(false);
				// The overlay is placed in screen coordinates, the display area minus the owner's
				// and the canvas's scroll, and stays hidden while the widget is partly off screen.
				this.videoControl.setDisplayLocation(this.displayArea.left - this.owner.getScrollX() - THJava.midlet.getCanvas().scrollX, this.displayArea.top - this.owner.getScrollY() - THJava.midlet.getCanvas().scrollY);
				this.videoControl.setDisplaySize(this.displayArea.getWidth(), this.displayArea.getHeight());
				if (!this.isClipped()) {
					this.videoControl.setVisible(true);
				}
			}

			try {
				this.volumeControl = (VolumeControl)this.player.getControl("VolumeControl");
				// A volume of 0 means unset and becomes 50; stop sets it back to 0.
				if (this.volume == 0) {
					this.volume = 50;
				}

				this.applyVolume();
			} catch (Exception e) {
			}

			this.playerReady = true;
		} finally {
			this.busy = false;
			this.retrying = false;
		}

		if (ex != null) {
			throw ex;
		}
	}

	final void stop() {
		try {
			// "stop" is no rtsp address and not "started", so setUrl clears waiting and wakes a
			// startPlayback blocked on lock.
			this.setUrl("stop");
			this.busy = false;
			this.cancelTimer();
			if (this.pollThread != null) {
				// Let the poll thread finish, also one whose player was never made
				RefreshThread thread = this.pollThread;
				thread.running = false;
				synchronized(thread.lock) {
					thread.lock.notify();
				}
			}
			if (this.player != null) {
				this.player.close();
			}

			this.volume = 0;
		} catch (Exception e) {
		}

		// Each half swallows its own exceptions, and the fields are cleared afterwards either way.
		try {
			if ("".equals(this.statusMessage)) {
				this.statusMessage = "Press Play To Start Video";
			}

			THJava.releaseVideo();
		} catch (Exception e) {
		}

		this.player = null;
		this.videoControl = null;
		this.volumeControl = null;
		this.pollThread = null;
		this.playerReady = false;
		this.busy = false;
	}

	final void applyVolume() {
		if (this.volumeControl != null) {
			this.volumeControl.setLevel(this.volume);
		}

	}

	public final void playerUpdate(Player player, String event, Object eventData) {
		// Player events are not handled here; each is wrapped in a MediaEventHandler and queued
		// through callSerially.
		FakeDisplay.getDisplay(THJava.midlet).callSerially(new MediaEventHandler(this, event));
	}

	/**
	 * Hides the overlay only when it is not partly clipped, not already hidden and not busy, and a
	 * poll thread and video control exist.
	 */
	public final void hideVideo() {
		if (this.isClipped()) {
			return;
		}

		if (this.hidden) {
			return;
		}

		if (this.busy) {
			return;
		}

		if (this.pollThread != null && this.videoControl != null) {
			try {
				if (this.player != null && this.videoControl != null) {
					this.videoControl.setVisible(false);
					this.hidden = true;
				}
			} catch (Exception e) {
			}

		}
	}

	public final void startTimer() {
		this.cancelTimer();

		try {
			this.timer = new Timer();
			this.pollTask = new SpinnerTask(this);
			// Runs the SpinnerTask now and then every 100 ms until cancelTimer.
			this.timer.schedule(this.pollTask, 0L, 100L);
		} catch (Exception e) {
		}

	}

	public final void cancelTimer() {
		if (this.timer != null) {
			this.timer.cancel();
			this.timer = null;
		}

	}

	/**
	 * True when the widget overlaps the view only in part: some overlap, but equal to neither the
	 * whole view nor the whole widget. Example: in a 240x320 view, a 100x80 widget at x 0, y 280
	 * overlaps 100x40 = 4000, which is neither 76800 nor 8000, so it is clipped; at y 400 the
	 * overlap is 0 and it is not.
	 */
	public final boolean isClipped() {
		Rect displayRect = new Rect(0, 0, THJava.midlet.getCanvas().viewWidth, THJava.midlet.getCanvas().viewHeight);
		int x = this.left - this.owner.getScrollX() - THJava.midlet.getCanvas().scrollX;
		int y = this.top - this.owner.getScrollY() - THJava.midlet.getCanvas().scrollY;
		Rect partialVideoRect = new Rect(x, y, this.getWidth(), this.getHeight());
		int videoIntersectArea = displayRect.intersectArea(partialVideoRect);
		int displayArea = displayRect.getWidth() * displayRect.getHeight();
		int videoArea = partialVideoRect.getWidth() * partialVideoRect.getHeight();
		return videoIntersectArea > 0 && videoIntersectArea != displayArea && videoIntersectArea != videoArea;
	}

	public final synchronized void updateVisibility() {
		try {
			if (this.pollThread == null) {
				return;
			}

			if (this.videoControl == null) {
				return;
			}

			if (THJava.midlet.getCanvas().getViewMode() != 0) {
				return;
			}

			if (this.busy) {
				return;
			}

			// While it is partly clipped, the overlay is hidden once and left so; otherwise it is
			// hidden, moved to the scrolled position, shown again and overlayHidden is cleared.
			if (this.isClipped()) {
				if (!this.overlayHidden) {
					this.overlayHidden = true;
					this.videoControl.setVisible(false);
				}

				return;
			}

			this.videoControl.setVisible(false);
			this.videoControl.setDisplayLocation(this.displayArea.left - this.owner.getScrollX() - THJava.midlet.getCanvas().scrollX, this.displayArea.top - this.owner.getScrollY() - THJava.midlet.getCanvas().scrollY);
			this.videoControl.setVisible(true);
			this.overlayHidden = false;
		} catch (Exception e) {
		}

	}

	public final void setUrl(String url) {
		String host = null;
		String rtspUrl = null;
		String file = null;
		int n = 0;
		if (url != null && !"".equals(url)) {
			if (url.toLowerCase().startsWith("rtsp://")) {
				n = url.indexOf("|");
				if (n != -1) {
					this.videoUrl = url.substring(0, n);
				} else {
					this.videoUrl = url;
				}

				// Build the HTTP fallback address next to the RTSP one
				this.httpBase = "http://";
				host = "rtsp://";
				n = this.videoUrl.substring(7).lastIndexOf(':');
				if (n < 0) {
					// The host ends at the first '/' after the scheme; the default port goes there.
					n = this.videoUrl.indexOf(47, 7);
					this.httpBase = this.httpBase + this.videoUrl.substring(7, n);
					host = host + this.videoUrl.substring(7, n);
					rtspUrl = host + ":554" + this.videoUrl.substring(n);
					file = "/video/" + this.videoUrl.substring(this.videoUrl.lastIndexOf(47) + 1);
				} else {
					this.httpBase = this.httpBase + this.videoUrl.substring(7, n + 7);
					rtspUrl = this.videoUrl;
					n = this.videoUrl.lastIndexOf(47);
					file = "/video/" + this.videoUrl.substring(n + 1);
				}

				this.httpBase = this.httpBase + file;
				this.videoUrl = rtspUrl;
				this.rtspStream = true;
				this.waiting = false;
			}

			// Only the answer "started" keeps startPlayback waiting; any other answer, including
			// an rtsp address, ends its loop.
			this.waiting = url.toLowerCase().equals("started");
		} else {
			this.waiting = false;
		}

		synchronized(this.lock) {
			this.lock.notifyAll();
		}
	}

	/**
	 * The placeholder, made of the frame, display area, status text and control bar, is drawn only
	 * while no timer runs; volume bars and buttons are drawn on every call.
	 */
	public final synchronized void paint() {
		Graphics g = AppState.graphics;
		int x = this.left - this.owner.getScrollX();
		int y = this.top - this.owner.getScrollY();
		int w = this.getWidth();
		int h = this.getHeight();
		if (this.timer == null) {
			g.setColor(12632256);
			MainCanvas.fillClipped(x, y, w, h, g);
			g.setColor(0);
			MainCanvas.fillClipped(this.displayArea.left - this.owner.getScrollX(), this.displayArea.top - this.owner.getScrollY(), this.displayArea.getWidth(), this.displayArea.getHeight(), g);
			if (!"".equals(this.statusMessage)) {
				Font statusMessageFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
				int dw = statusMessageFont.stringWidth(this.statusMessage);
				// If the bold text is too wide, it is shortened with the plain font.
				if (this.displayArea.getWidth() < dw) {
					statusMessageFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
					this.statusMessage = TextUtils.truncateText(this.statusMessage, this.displayArea.getWidth(), statusMessageFont, -1);
					dw = statusMessageFont.stringWidth(this.statusMessage);
				}

				if (this.displayArea.getWidth() >= dw) {
					// Centred with a halving shift. Example: a 92-wide area with 60-wide text
					// starts 16 pixels in.
					int dx = this.displayArea.left - this.owner.getScrollX() + (this.displayArea.getWidth() - dw >> 1);
					int dy = this.displayArea.top - this.owner.getScrollY() + (this.displayArea.getHeight() - statusMessageFont.getHeight() >> 1);
					g.setFont(statusMessageFont);
					g.setColor(255);
					g.drawString(this.statusMessage, dx, dy, Graphics.LEFT | Graphics.TOP);
				}
			}

			g.setColor(65535);
			MainCanvas.fillClipped(this.controlBarArea.left - this.owner.getScrollX(), this.controlBarArea.top - this.owner.getScrollY(), this.controlBarArea.getWidth(), this.controlBarArea.getHeight(), g);
		}

		Graphics g1 = AppState.graphics;
		if (this.volumeBarArea != null && g1 != null) {
			int dx = this.volumeBarArea.left - this.owner.getScrollX();
			int dy = this.volumeBarArea.top - this.owner.getScrollY();
			w = this.volumeBarArea.getWidth();
			h = this.volumeBarArea.getHeight();
			g1.setColor(16053488);
			MainCanvas.fillClipped(dx, dy, w, h, g1);
			if (this.volumeStep == 0) {
				this.volumeStep = 10;
			}

			// Widen the step until all bars fit into the area
			int steps;
			int wh;
			// Each bar takes 4 pixels, so the bars need steps*4 within w-4. Example: with w 30,
			// step 10 needs 40 > 26, and step 20 gives 5 bars in 20.
			while ((wh = (steps = 100 / this.volumeStep) << 2) > w - 4) {
				this.volumeStep <<= 1;
			}

			int sx = dx + (w - wh >> 1);
			g1.setColor(14078149);

			for (int i = 0; i < steps; i++) {
				// Bar i is 3 wide and h - steps - 2 + i tall, with its bottom 2 pixels above the
				// area's bottom, so the bars rise from left to right; volume/volumeStep of them
				// are then filled.
				g1.drawRect(sx + (i << 2), dy + h - (h - steps - 2 + i) - 2, 3, h - steps - 2 + i);
			}

			g1.setColor(0);

			for (int i = 0; i < this.volume / this.volumeStep; i++) {
				MainCanvas.fillClipped(sx + (i << 2), dy + h - (h - steps - 2 + i) - 2, 3, h - steps - 2 + i, g1);
			}
		}

		if (this.playButton != null) {
			this.playButton.paint();
		}

		if (this.stopButton != null) {
			this.stopButton.paint();
		}

	}

	static {
		// Loading the class and staticClinitSuperClone report the class to MultiME;
		// staticSuperCleaningRoutine has nothing to reset.
		MultiME.classLoaded("cs");
	}

	public static void staticClinitSuperClone() {
		MultiME.classLoaded("cs");
	}

	public static void staticSuperCleaningRoutine() {
	}
}
