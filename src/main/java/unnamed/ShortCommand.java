/*
 * A MIDP Command that also carries a short commandId. The two-argument constructor makes it an OK
 * command with priority 1.
 */
package unnamed;

import javax.microedition.lcdui.Command;

import multime.MultiME;

public final class ShortCommand extends Command
{
    /**
     * -1 only until a constructor runs, since both constructors set it.
     */
    short commandId = -1;

    public ShortCommand(String label, short id) {
        this(label, id, Command.OK, 1);
    }

    public ShortCommand(String label, short id, int type, int priority) {
        super(label, type, priority);
        commandId = id;
    }

  public static void staticClinitSuperClone() {
    MultiME.classLoaded ("bv");
  }

  public static void staticSuperCleaningRoutine() {
  }

  static {
    MultiME.classLoaded ("bv");
  }
}
