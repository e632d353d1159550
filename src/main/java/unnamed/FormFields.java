package unnamed;

import java.util.Vector;

import multime.MultiME;

/**
 * Type/value pairs of a page's &lt;ucf&gt; tags, kept in the order the parser meets them.
 */
public final class FormFields {
   Vector types = new Vector();
   Vector values = new Vector();

   /**
    * Both vectors grow together, so a type and its value share one index. Neither argument is
    * checked for null.
    */
   public final void add(String type, String value) {
      this.types.addElement(type);
      this.values.addElement(value);
   }

   public static void staticClinitSuperClone() {
      MultiME.classLoaded("FormFields");
   }

   public static void staticSuperCleaningRoutine() {
   }

   static {
      MultiME.classLoaded("FormFields");
   }
}
