/*
 * Stand-in for a phone's player of rtsp:// video streams, which MicroEmulator lacks; the Manager stand-in beside it
 * makes one for an rtsp:// address. realize() connects to the stream's host and port (554 unless given) and fails, as a
 * phone's player does, when nothing answers there. The player then goes through its states and tells its
 * listeners as a phone's does, and plays nothing: its VideoControl only keeps where the picture would be.
 */
package javax.microedition.media;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Vector;

import javax.microedition.media.control.VideoControl;
import javax.microedition.media.control.VolumeControl;

public final class RtspPlayer implements Player {
  private final String locator;
  private int state = UNREALIZED;
  private long mediaTime, startedAt;
  private final Vector<PlayerListener> listeners = new Vector<>();
  private final Video video = new Video();
  private final Volume volume = new Volume();

  RtspPlayer(String locator) {
    this.locator = locator;
  }

  public void realize() throws MediaException {
    if (state == CLOSED) throw new IllegalStateException("closed");
    if (state != UNREALIZED) return;
    String host = locator.substring("rtsp://".length());
    host = host.indexOf('/') < 0 ? host : host.substring(0, host.indexOf('/'));
    int colon = host.lastIndexOf(':');
    try (Socket s = new Socket()) {
      s.connect(new InetSocketAddress(colon < 0 ? host : host.substring(0, colon),
          colon < 0 ? 554 : Integer.parseInt(host.substring(colon + 1))), 2000);
    } catch (IOException | RuntimeException e) {
      throw new MediaException("Cannot open " + locator + ": " + e);
    }
    state = REALIZED;
  }

  public void prefetch() throws MediaException {
    realize();
    if (state == REALIZED) state = PREFETCHED;
  }

  public void start() throws MediaException {
    prefetch();
    if (state != PREFETCHED) return;
    state = STARTED;
    startedAt = System.currentTimeMillis();
    tell(PlayerListener.STARTED, Long.valueOf(mediaTime));
  }

  public void stop() {
    if (state != STARTED) return;
    mediaTime = getMediaTime();
    state = PREFETCHED;
    tell(PlayerListener.STOPPED, Long.valueOf(mediaTime));
  }

  public void deallocate() {
    stop();
    if (state == PREFETCHED) state = REALIZED;
  }

  public void close() {
    if (state == CLOSED) return;
    deallocate();
    state = CLOSED;
    tell(PlayerListener.CLOSED, null);
  }

  private void tell(String event, Object data) {
    for (PlayerListener l : new Vector<>(listeners)) l.playerUpdate(this, event, data);
  }

  /**
   * JSR-135 throws IllegalStateException here when the player is unrealized or closed; this sets
   * the time in any state.
   */
  public long setMediaTime(long now) {
    mediaTime = Math.max(0, now);
    startedAt = System.currentTimeMillis();
    return mediaTime;
  }

  /** Microseconds played: the time spent started. */
  public long getMediaTime() {
    return state == STARTED ? mediaTime + (System.currentTimeMillis() - startedAt) * 1000 : mediaTime;
  }

  public int getState() {
    return state;
  }

  /** A live stream has no known length. */
  public long getDuration() {
    return TIME_UNKNOWN;
  }

  /** The phones' streaming format. */
  public String getContentType() {
    return "video/3gpp";
  }

  /** A stream plays once; the count is only checked as the API says. */
  public void setLoopCount(int count) {
    if (count == 0) throw new IllegalArgumentException("loop count 0");
    if (state == STARTED) throw new IllegalStateException("started");
  }

  public void addPlayerListener(PlayerListener l) {
    if (l != null) listeners.add(l);
  }

  public void removePlayerListener(PlayerListener l) {
    listeners.remove(l);
  }

  /**
   * Given in every state here; JSR-135 throws IllegalStateException before realize and after
   * close.
   */
  public Control[] getControls() {
    return new Control[] {video, volume};
  }

  public Control getControl(String type) {
    return type.endsWith("VideoControl") ? video : type.endsWith("VolumeControl") ? volume : null;
  }

  /** Where the picture would be drawn; nothing is. */
  static final class Video implements VideoControl {
    int mode, x, y, width, height;
    boolean fullScreen, visible;

    /** USE_DIRECT_VIDEO draws on the canvas given, so there is no item to return. */
    public Object initDisplayMode(int mode, Object arg) {
      this.mode = mode;
      return null;
    }

    public void setDisplayFullScreen(boolean fullScreen) {
      this.fullScreen = fullScreen;
    }

    public void setVisible(boolean visible) {
      this.visible = visible;
    }

    public void setDisplayLocation(int x, int y) {
      this.x = x;
      this.y = y;
    }

    public void setDisplaySize(int width, int height) {
      this.width = width;
      this.height = height;
    }
  }

  /**
   * Unlike JSR-135, a change of level or mute posts no VOLUME_CHANGED event to the listeners.
   */
  static final class Volume implements VolumeControl {
    int level = 100;
    boolean muted;

    public void setMute(boolean mute) {
      muted = mute;
    }

    public boolean isMuted() {
      return muted;
    }

    public int setLevel(int level) {
      return this.level = Math.max(0, Math.min(100, level));
    }

    public int getLevel() {
      return level;
    }
  }
}
