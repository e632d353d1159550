package unnamed;

import javax.microedition.lcdui.Command;

import multime.MultiME;

/**
 * Command that carries a short id for the handler; default id is -1.
 */
public final class ShortCommand extends Command
{
    short commandId = -1;

    public ShortCommand(String label, short id) {
        // Type 4 is Command.SCREEN, priority 1.
        this(label, id, 4, 1);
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
