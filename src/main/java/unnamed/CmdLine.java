package unnamed;

import multime.MultiME;

// the command line the phone started the program with
public class CmdLine
{
  static {
    MultiME.classLoaded("CmdLine");
  }

  // the archive to unpack (system property "cmdline", a path such as "c/x.zip"), or null
  String getcmdline() {
    // This reads the property on each call and gives null when it is not set.
    return System.getProperty("cmdline");
  }

  public static void staticClinitSuperClone() {
    MultiME.classLoaded("CmdLine");
  }

  public static void staticSuperCleaningRoutine() {}
}
