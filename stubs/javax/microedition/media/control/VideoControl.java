/*
 * Stand-in for JSR-135's VideoControl, which MicroEmulator 2.0.4 lacks: the control a video player
 * hands out to place its picture on a canvas. Only the members the THJava browser calls.
 */
package javax.microedition.media.control;

import javax.microedition.media.Control;

public interface VideoControl extends Control {
  int USE_DIRECT_VIDEO = 1;

  Object initDisplayMode(int mode, Object arg);

  void setDisplayFullScreen(boolean fullScreen);

  void setVisible(boolean visible);

  void setDisplayLocation(int x, int y);

  void setDisplaySize(int width, int height);
}
