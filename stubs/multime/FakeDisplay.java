/*
 * Stand-in for the MultiME runtime's FakeDisplay: the display a program sees. Under MultiME several
 * programs share one screen; here each call goes straight to the MIDlet's own Display.
 */
package multime;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

public class FakeDisplay {
  private final Display display;

  private FakeDisplay(Display display) {
    this.display = display;
  }

  public static FakeDisplay getDisplay(FakeMIDlet midlet) {
    return new FakeDisplay(Display.getDisplay(midlet));
  }

  public void setCurrent(Displayable d) {
    display.setCurrent(d);
  }

  public Displayable getCurrent() {
    return display.getCurrent();
  }

  public void callSerially(Runnable r) {
    display.callSerially(r);
  }

  public int numColors() {
    return display.numColors();
  }

  public int numAlphaLevels() {
    return display.numAlphaLevels();
  }
}
