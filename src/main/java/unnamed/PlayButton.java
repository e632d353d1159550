package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Player;

import multime.MultiME;

/**
 * A widget button that is visually rendered as a "play"/"pause" icon
 * on a themed background. Toggles between playing and paused states, and coordinates
 * with the VideoComponent's playback thread.
 */
public final class PlayButton extends Widget {
	/** Reference to the VideoComponent that this button controls. */
	private VideoComponent vid;
	/** Whether the button is currently drawn pressed. */
	private boolean pressed;
	/** Internal playback state. State 0 = show PLAY triangle, state 1 = show PAUSE bars. */
	private int playState = 0;
	/** VideoComponent that is about to be started on user confirmation. */
	private static VideoComponent pendingVideo;
	/** Whether this button represents Play/Pause toggle (true) or just stop (false). */
	public boolean playPause;

	/**
	 * Starts the pending video and clears it.
	 */
	public static void playPendingVideo() {
		// Throws if no video is pending; callers must only use this after the warning alert has
		// set one.
		PlayButton.pendingVideo.play();
		PlayButton.pendingVideo = null;
	}

	/**
	 * Constructs a PlayButton widget bound to a specific VideoComponent.
	 * @param left Left boundary of the button area.
	 * @param top Top boundary of the button area.
	 * @param right Right boundary.
	 * @param bottom Bottom boundary.
	 * @param vid The VideoComponent to control (play/pause).
	 * @param owner The parent Clickable (e.g. Panel).
	 * @param playPause If true, toggle between PLAY/PAUSE; if false, only stop.
	 */
	public PlayButton(final int left, final int top, final int right, final int bottom, final VideoComponent vid, final Clickable owner, final boolean playPause) {
		this.pressed = false;
		this.setBounds(left, top, right - left + 1, bottom - top + 1);
		this.vid = vid;
		this.owner = owner;
		this.playPause = playPause;
		this.state = 1;
	}

	/**
	 * Paints the play/pause button with a themed background and icon.
	 * <p>
	 * If playPause is true and playState=0: draws a filled triangle (PLAY icon).
	 * If playPause is true and playState=1: draws two rectangular bars (PAUSE icon).
	 * If playPause is false: draws a filled square (STOP icon).
	 */
	final void paint() {
		Graphics g = AppState.graphics;
		TextButton.drawFrame(this.left - this.owner.getScrollX(), this.top - this.owner.getScrollY(), this.getWidth(), this.getHeight(), this.pressed);
		int midX = (this.left + this.right >> 1) - this.owner.getScrollX();
		int midY = (this.top + this.bottom >> 1) - this.owner.getScrollY();
		g.setColor(0);
		if (this.playPause) {
			if (this.playState == 0) {
				// PLAY icon: right-pointing triangle
				g.fillTriangle(midX - 4, midY - 4, midX - 4, midY + 4, midX + 4, midY);
			} else {
				// PAUSE icon: two vertical bars
				g.fillRect(midX - 5, midY - 4, 4, 8);
				g.fillRect(midX + 1, midY - 4, 4, 8);
			}
		} else {
			// Solid square
			g.fillRect(midX - 4, midY - 4, 8, 8);
		}
	}

	/**
	 * Handles tap/click events. If playPause mode:
	 * - If currently playing, stops and pauses the video.
	 * - If currently paused, either starts playback or prompts for bandwidth confirmation.
	 * If playPause is false, just stops the video and notifies the owner.
	 * @param x Click X coordinate.
	 * @param y Click Y coordinate.
	 * @return true if the click was within bounds and consumed.
	 */
	final boolean onTap(final int x, final int y) {
		if (this.contains(x, y)) {
			this.pressed = true;       // Draw pressed state immediately
			this.owner.beginPress();    // Notify parent of press start
			this.paint();               // Repaint with pressed visual
			THJava.refreshDisplay();
			if (this.playPause) {
				if (this.playState == 1) {
					// Currently PLAYING: stop it
					RefreshThread rt = this.vid.pollThread;
					// The lock keeps the poll thread from touching the player while it is being
					// stopped.
					synchronized (rt.lock) {
						VideoComponent target = rt.target;
						// Stops only when the player is idle and its state is 400, the MMAPI
						// STARTED value.
						if (target.player != null && !target.busy && target.player.getState() == Player.STARTED) {
							try {
								target.player.stop();
							} catch (Exception ex) {
								// Ignored
							}
						}
					}
					// playbackState records the state: 0 playing, 1 paused, 2 stopped.
					this.vid.playbackState = 1; // mark as paused
				} else {
					// Currently PAUSED: play or request confirmation
					if (this.vid.isClipped()) {
						// Scroll so that the video is centred in the view
						int xOff = this.vid.left - (THJava.midlet.getCanvas().viewWidth - this.vid.getWidth() >> 1);
						int yOff = this.vid.top - (THJava.midlet.getCanvas().viewHeight - this.vid.getHeight() >> 1);
						THJava.midlet.getCanvas().scrollTo(xOff, yOff);
					}
					if (this.vid.pollThread == null) {
						// Video loop not started yet — check the data warning flag
						// Bit 2 of sortOrder turns off the data warning.
						if ((SettingsStore.sortOrder & 2) == 2) {
							// Warning disabled: start immediately
							this.vid.play();
						} else {
							// Show the data usage warning first
							PlayButton.pendingVideo = this.vid;
							// The alert confirmation command is expected to call playPendingVideo
							// to start playback.
							int ok = 0x85;
							AlertHelper.show("BOLT", "This is a data-intensive operation. We recommend that you consider upgrading to an unlimited data plan before watching videos on your mobile phone.", "OK", ok, "", 0);
						}
					} else {
						// Video loop already running: resume it
						RefreshThread rt = this.vid.pollThread;
						synchronized (rt.lock) {
							// A paused poll thread is waiting on this lock; notify wakes it to
							// resume playback.
							rt.lock.notify();
						}
					}
					this.vid.playbackState = 0; // mark as playing
				}
				this.pressed = false;
				this.paint();
				THJava.refreshDisplay();
				this.owner.endPress();
			} else {
				// Not in play/pause mode: just stop the video
				this.vid.stop();
				this.pressed = false;
				this.paint();
				this.owner.endPress();
				this.vid.playbackState = 2; // mark as stopped
			}
			return true;
		}
		return false;
	}

	/**
	 * Sets the internal state of the button (0 = PLAY, 1 = PAUSE).
	 * @param state The new state to render.
	 */
	public final void setState(final int state) {
		this.playState = state;
	}

	public static void staticClinitSuperClone() {
		MultiME.classLoaded("dt");
		PlayButton.pendingVideo = null;
	}

	public static void staticSuperCleaningRoutine() {
		PlayButton.pendingVideo = null;
	}

	static {
		MultiME.classLoaded("dt");
		PlayButton.pendingVideo = null;
	}
}
