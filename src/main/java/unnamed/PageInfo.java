/*
 * Holds one page's data in package-visible fields (title, url, kind and level bytes, a tag and
 * five string arrays) and only reports its class load to MultiME.
 */
package unnamed;

import multime.MultiME;

public final class PageInfo {
   String title = null;
   String url = null;
   byte kind = 0;
   String[] labels = null;
   String[] values = null;
   String[] keys = null;
   String[] items = null;
   String[] hints = null;
   byte level = 0;
   String tag = null;

   public static void staticClinitSuperClone() {
      MultiME.classLoaded("br");
   }

   public static void staticSuperCleaningRoutine() {
   }

   static {
      MultiME.classLoaded("br");
   }
}
