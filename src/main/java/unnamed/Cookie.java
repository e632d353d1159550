package unnamed;

import multime.MultiME;

/**
 * One stored cookie. expires and maxAgeExpiry are times in milliseconds, 0 for none.
 */
final class Cookie {
    String name;
    String value;
    String domain;
    String path;
    long expires;
    long maxAgeExpiry;

    /**
     * The "name=value; " piece of a Cookie header, separator included: the manager joins the
     * pieces with nothing between them.
     */
    public String toString() {
        // The value is neither quoted nor escaped. Every piece ends in "; ", so a joined header
        // ends in "; " too.
        return name + "=" + value + "; ";
    }

    public static void staticClinitSuperClone() {
        MultiME.classLoaded("Cookie");
    }

    public static void staticSuperCleaningRoutine() {
    }

    static {
        MultiME.classLoaded("Cookie");
    }
}
