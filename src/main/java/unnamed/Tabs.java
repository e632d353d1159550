package unnamed;

import multime.MultiME;

/**
 * The browser's tab set. Only BaseHandler names the type; the browser shows one page at a time.
 */
public final class Tabs {
   /**
    * Registers the class with MultiME again, as the static block does on first load.
    */
   public static void staticClinitSuperClone() {
      MultiME.classLoaded("Tabs");
   }

   public static void staticSuperCleaningRoutine() {
   }

   static {
      MultiME.classLoaded("Tabs");
   }
}
