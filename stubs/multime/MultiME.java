/*
 * Stand-in for the MultiME runtime: the launcher that runs several MIDlets at once and gives each its
 * own images, resources and record stores. With one program running, each call goes straight to the
 * MIDP call it wraps; the owner names (the calling class's short name) are not needed to keep programs apart.
 */
package multime;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

import multime.misc.PublicKeys;

public class MultiME {
  /** MultiME records loaded classes to clean their statics when a program ends; one program needs no record. */
  public static void classLoaded(String name) {
  }

  public static Image createImage(String path, String owner) throws IOException {
    return Image.createImage(path);
  }

  public static InputStream getResourceAsStream(Class c, String path, String owner) {
    return c.getResourceAsStream(path);
  }

  public static RecordStore openRecordStore(String name, boolean create, String owner) throws RecordStoreException {
    return RecordStore.openRecordStore(name, create);
  }

  public static void deleteRecordStore(String name, String owner) throws RecordStoreException {
    RecordStore.deleteRecordStore(name);
  }

  /** MultiME's own menu sees each command first; true means it took the command. It has no menu here. */
  public static boolean previewCommandAction(CommandListener l, Command c, Displayable d) {
    return false;
  }

  /** MultiME's hot keys see each key first; the key then goes back to the canvas. */
  public static void globalKeyPressed(Canvas c, int keyCode) {
    ((PublicKeys) c).__keyPressed(keyCode);
  }

  public static void globalKeyReleased(Canvas c, int keyCode) {
    ((PublicKeys) c).__keyReleased(keyCode);
  }

  public static void globalKeyRepeated(Canvas c, int keyCode) {
    ((PublicKeys) c).__keyRepeated(keyCode);
  }
}
