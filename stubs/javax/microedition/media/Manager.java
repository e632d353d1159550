/*
 * Stand-in for JSR-135's Manager, with the one member the project calls. MicroEmulator 2.0.4's own createPlayer(String)
 * gives null for every address; this class of the same name must come before its jar on the class path (target/classes
 * first), as the SMS connection stand-in does. An rtsp:// address gets the RtspPlayer stand-in; any other, as
 * MicroEmulator's, no player.
 */
package javax.microedition.media;

import java.io.IOException;

public final class Manager {
  /**
   * Gives null where JSR-135 throws MediaException.
   */
  public static Player createPlayer(String locator) throws IOException, MediaException {
    return locator.startsWith("rtsp://") ? new RtspPlayer(locator) : null;
  }
}
