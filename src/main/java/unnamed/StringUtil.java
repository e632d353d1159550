package unnamed;

import java.io.UnsupportedEncodingException;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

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
        // Empty pieces are kept, e.g. "a,,b," split at "," gives "a", "", "b", "". Without a
        // separator the result is s as one piece.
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
        return parseInt(s, -1);
    }

    /** Decimal value of s, or fallback when s is no number. */
    public static int parseInt(String s, int fallback) {
        try {
            // Strict parsing: "12px", " 12" and null all give the fallback.
            return Integer.parseInt(s);
        } catch (Exception e) {
            return fallback;
        }
    }

    /** Images loaded by id (loadImage); released by CleanupThread. */
    static Hashtable cache;
    /** Ids in the order loadImage loaded them. */
    static Vector index;
    /** Which soft key BaseCanvas treats as no key: 0 drops -11, 2 drops -22. */
    static int softKeyMode = 0;

    /** Starts an empty image cache. */
    public static void init() {
        cache = new Hashtable();
        index = new Vector();
    }

    /** Drops every cached image. */
    public static void release(Hashtable images, Vector ids) {
        if (images != null) {
            images.clear();
        }
        if (ids != null) {
            ids.removeAllElements();
        }
    }

    /** The image /id.png of the program's resources, cached; null when there is none. */
    public static Image loadImage(String id) {
        // The cache is made on first use, and again after staticSuperCleaningRoutine has dropped
        // it.
        if (cache == null) {
            init();
        }
        Image image = (Image) cache.get(id);
        if (image == null) {
            try {
                // A failed load is not cached, so every later call tries the resource again.
                image = Image.createImage("/" + id + ".png");
                cache.put(id, image);
                index.addElement(id);
            } catch (Exception e) {
                // no such image: callers keep room for it
            }
        }
        return image;
    }

    /**
     * image scaled to width x height, each pixel taken from the nearest one; a width or height of 0
     * follows the other in the image's proportions. alpha != 0 keeps the image's transparency.
     */
    public static Image scaleImage(Image image, int width, int height, int alpha) {
        int w = image.getWidth();
        int h = image.getHeight();
        // A 200x100 image asked for width 50 and height 0 comes out 50x25. With both 0 it comes
        // out 1 pixel wide and proportionally high.
        width = width > 0 ? width : Math.max(1, w * height / h);
        height = height > 0 ? height : Math.max(1, h * width / w);
        int[] pixels = new int[w * h];
        image.getRGB(pixels, 0, w, 0, 0, w, h);
        int[] scaled = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Source row y*h/height and column x*w/width: halving a 200-pixel width, x 10
                // reads column 20.
                scaled[y * width + x] = pixels[y * h / height * w + x * w / width];
            }
        }
        // With alpha 0 every pixel comes out opaque.
        return Image.createRGBImage(scaled, width, height, alpha != 0);
    }

    public static Font loadFont() {
        return Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
    }

    /** Lines of text no wider than width in font, broken at spaces where possible. */
    public static char[][] wrapText(String text, int width, Font font) {
        Vector lines = new Vector();
        int start = 0;
        int length = text.length();
        while (start < length) {
            // Each line takes at least one character, so a character wider than width still
            // advances the loop.
            int end = start + 1;
            int lastSpace = -1;
            while (end < length && font.substringWidth(text, start, end + 1 - start) <= width) {
                if (text.charAt(end) == ' ') {
                    lastSpace = end;
                }
                end++;
            }
            // A line breaks at its last space only when text remains; the last line is kept whole.
            if (end < length && lastSpace > start) {
                end = lastSpace;
            }
            lines.addElement(text.substring(start, end).trim().toCharArray());
            start = end;
            // Spaces after a break are skipped, so no line starts with one.
            while (start < length && text.charAt(start) == ' ') {
                start++;
            }
        }
        char[][] result = new char[lines.size()][];
        lines.copyInto(result);
        return result;
    }

    /** UTF-8 bytes of s; null for null. */
    public static byte[] toBytes(String s) {
        return s == null ? null : encodeValue(s, "UTF-8");
    }

    /** The bytes of value in charset, UTF-8 when charset is empty or unknown. */
    public static byte[] encodeValue(String value, String charset) {
        try {
            return value.getBytes(isEmpty(charset) ? "UTF-8" : charset);
        } catch (UnsupportedEncodingException e) {
            // An unknown charset retries with null, which selects UTF-8.
            return encodeValue(value, null);
        }
    }

    public static char[] toChars(StringBuffer sb) {
        char[] chars = new char[sb.length()];
        sb.getChars(0, chars.length, chars, 0);
        return chars;
    }

    public static boolean isNotEmpty(String s) {
        return !isEmpty(s);
    }

    public static boolean hasFlag(int value, int flag) {
        return (value & flag) != 0;
    }

    /** True when s is one or more decimal digits. */
    public static boolean isNumeric(String s) {
        if (isEmpty(s)) {
            return false;
        }
        for (int i = 0; i < s.length(); i++) {
            if (s.charAt(i) < '0' || s.charAt(i) > '9') {
                return false;
            }
        }
        return true;
    }

    public static int parseLength(String s) {
        // The lenient parse, so "100%" and "12px" give 100 and 12.
        return parseInt(s);
    }

    /**
     * The number at the start of s: decimal, or hexadecimal after "0x"; what follows it ("100%",
     * "12px") is ignored. 0 when s starts with no digit.
     */
    public static int parseInt(String s) {
        if (s == null) {
            return 0;
        }
        s = s.trim();
        int radix = 10;
        int i = 0;
        if (s.startsWith("0x") || s.startsWith("0X")) {
            radix = 16;
            i = 2;
        }
        // A minus sign is honoured only in decimal, so "0x-5" gives 0.
        boolean negative = radix == 10 && s.startsWith("-");
        if (negative) {
            i = 1;
        }
        int value = 0;
        int digit;
        // Worked: " 0x1F" gives 31 and "-12px" gives -12. Digits beyond the int range wrap around
        // silently.
        while (i < s.length() && (digit = Character.digit(s.charAt(i), radix)) >= 0) {
            value = value * radix + digit;
            i++;
        }
        return negative ? -value : value;
    }

    /** first + separator + second (meta refresh entries are built this way). */
    public static String join(String first, String separator, String second) {
        return first + separator + second;
    }

    public static void staticClinitSuperClone() {
        MultiME.classLoaded("StringUtil");
        // softKeyMode returns to 0, so -11 is again the dropped soft key.
        softKeyMode = 0;
    }

    public static void staticSuperCleaningRoutine() {
        // The next loadImage call starts a new, empty cache.
        cache = null;
        index = null;
    }
}
