package unnamed;

import java.util.Vector;

import multime.MultiME;

/**
 * The browser's string helpers.
 */
public final class StringUtil {

    static {
        MultiME.classLoaded("StringUtil");
    }

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    /** True when s holds more than white space. */
    public static boolean hasText(String s) {
        return s != null && s.trim().length() != 0;
    }

    /** Pieces of s between the separators, empty ones included. */
    public static String[] split(String s, String separator) {
        Vector pieces = new Vector();
        int start = 0;
        int end;
        while ((end = s.indexOf(separator, start)) != -1) {
            pieces.addElement(s.substring(start, end));
            start = end + separator.length();
        }
        pieces.addElement(s.substring(start));
        String[] result = new String[pieces.size()];
        pieces.copyInto(result);
        return result;
    }

    /** Decimal value of s, or -1 when s is no number. */
    public static int parseIntSafe(String s) {
        try {
            return Integer.parseInt(s);
        } catch (Exception e) {
            return -1;
        }
    }

    public static void staticClinitSuperClone() {
        MultiME.classLoaded("StringUtil");
    }

    public static void staticSuperCleaningRoutine() {
    }
}
