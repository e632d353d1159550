/*
 * Turns an HTML string into tokens, one per advance() call. setInput resets the scan position and
 * reads the first token. Each later advance() moves pos past the next run of text, tag, comment or
 * declaration. The current token lives in shared fields (tokenType, tagName, the attribute pairs,
 * text) that each advance overwrites, so a reader must take them before it advances again. readTag
 * parses a tag and its attributes, and decode resolves character references in text and attribute
 * values.
 */
package unnamed;

import multime.MultiME;

/**
 * Splits HTML text into the tokens HtmlParser reads: 1 end of document, 2 start tag, 3 end tag,
 * 4 text. Comments and declarations are skipped, entities decoded, attribute names lower-cased.
 * An empty element (br, img, input, hr, meta, base, link or &lt;x/&gt;) gets a synthetic end tag:
 * hasPending() tells so, and the next advance() returns it. The body of &lt;style&gt; and
 * &lt;script&gt; is one text token.
 */
public final class HtmlTokenizer {

    static {
        MultiME.classLoaded("HtmlTokenizer");
    }

    /**
     * Names are wrapped in spaces so that indexOf of " name " matches whole names only: " b " is
     * not found, although "br" contains a b.
     */
    private static final String EMPTY_ELEMENTS = " br img input hr meta base link ";
    /**
     * Pairs of entity name and replacement, which decode scans two slots at a time.
     */
    private static final String[] ENTITIES = {"amp", "&", "lt", "<", "gt", ">", "quot", "\"", "apos", "'",
        "nbsp", " ", "copy", "\u00a9", "reg", "\u00ae"};

    /**
     * Starts as 1 (end of document), so a reader before setInput sees no token, and advance's
     * raw-text check stays off.
     */
    int tokenType = 1;
    String tagName;
    int attributeCount;
    /** Names and values of the current tag's attributes, alternating. */
    private String[] attributes = new String[16];
    private String text;
    /**
     * Set by readTag for a self-closing or empty start tag; the next advance consumes it by
     * turning the same tag into an end tag.
     */
    private boolean pending;
    private final boolean lowerCaseTags;
    private String input = "";
    private int pos;

    /** lowerCaseTags: tag names are handed out in lower case. */
    public HtmlTokenizer(boolean lowerCaseTags) {
        this.lowerCaseTags = lowerCaseTags;
    }

    /** Starts reading html and moves to its first token. */
    public void setInput(String html) {
        input = html;
        pos = 0;
        pending = false;
        advance();
    }

    /** True when the current start tag has its synthetic end tag queued. */
    public boolean hasPending() {
        return pending;
    }

    public String attributeName(int i) {
        return attributes[2 * i];
    }

    public String attributeValue(int i) {
        return attributes[2 * i + 1];
    }

    public String nextText() {
        return text;
    }

    /** Replaces the current token. */
    public void push(int type, String name, String[] attrs) {
        tokenType = type;
        tagName = name;
        // With null attrs the array is kept but the count drops to 0. A passed array is used as it
        // is, with its length halved for the count.
        attributes = attrs == null ? attributes : attrs;
        attributeCount = attrs == null ? 0 : attrs.length / 2;
        pending = false;
    }

    public void advance() {
        text = null;
        if (pending) {
            // The synthetic end tag reuses tagName and does not move pos.
            push(3, tagName, null);
            return;
        }
        // Decided before scanning: after a script or style start tag, everything up to the
        // lower-cased end tag becomes one undecoded text token.
        String rawEnd = tokenType == 2 && ("script".equalsIgnoreCase(tagName) || "style".equalsIgnoreCase(tagName))
            ? "</" + tagName.toLowerCase() : null;
        attributeCount = 0;
        while (true) {
            if (pos >= input.length()) {
                tokenType = 1;
                tagName = null;
                return;
            }
            if (rawEnd != null) {
                // Lower-casing the whole input makes the search case-insensitive. Without an end
                // tag, the rest of the input is the text.
                int end = input.toLowerCase().indexOf(rawEnd, pos);
                end = end < 0 ? input.length() : end;
                text = input.substring(pos, end);
                pos = end;
                tokenType = 4;
                return;
            }
            int lt = input.indexOf('<', pos);
            // lt is -1 when no '<' remains. Any value other than pos means text comes first:
            // "ab<p>" at pos 0 gives text "ab" and leaves pos at 2.
            if (lt != pos) {
                int end = lt < 0 ? input.length() : lt;
                text = decode(input.substring(pos, end));
                pos = end;
                tokenType = 4;
                return;
            }
            // Comments and <! or <? constructs are skipped, and the loop tries again at the new
            // pos. An unclosed one runs to the end of the input.
            if (input.startsWith("<!--", pos)) {
                int end = input.indexOf("-->", pos + 4);
                pos = end < 0 ? input.length() : end + 3;
            } else if (pos + 1 < input.length() && (input.charAt(pos + 1) == '!' || input.charAt(pos + 1) == '?')) {
                int end = input.indexOf('>', pos);
                pos = end < 0 ? input.length() : end + 1;
            } else if (readTag()) {
                return;
            }
        }
    }

    /** Reads the tag at pos; false when it is to be skipped (the end tag of an empty element). */
    private boolean readTag() {
        int p = pos + 1;
        boolean end = p < input.length() && input.charAt(p) == '/';
        if (end) {
            p++;
        }
        int nameStart = p;
        while (p < input.length() && " \t\r\n/>".indexOf(input.charAt(p)) < 0) {
            p++;
        }
        char first = p == nameStart ? ' ' : input.charAt(nameStart);
        // A tag must start with a letter. "<>" or "< 3" instead gives text from the '<' up to the
        // next '<'.
        if (!Character.isLowerCase(first) && !Character.isUpperCase(first)) {
            // "<" not starting a tag is text
            int next = input.indexOf('<', pos + 1);
            next = next < 0 ? input.length() : next;
            text = decode(input.substring(pos, next));
            pos = next;
            tokenType = 4;
            return true;
        }
        String name = input.substring(nameStart, p);
        // Only the handed-out name follows lowerCaseTags; the empty-element lookup lower-cases
        // name itself.
        tagName = lowerCaseTags ? name.toLowerCase() : name;
        tokenType = end ? 3 : 2;
        while (true) {
            // Every character up to and including space, control characters among them, is skipped
            // between attributes.
            while (p < input.length() && input.charAt(p) <= ' ') {
                p++;
            }
            if (p >= input.length()) {
                break;
            }
            char c = input.charAt(p);
            if (c == '>') {
                p++;
                break;
            }
            if (c == '/') {
                // A slash anywhere among a start tag's attributes marks it self-closing; in an end
                // tag it is skipped.
                pending = !end;
                p++;
                continue;
            }
            int a = p;
            while (p < input.length() && " \t\r\n=/>".indexOf(input.charAt(p)) < 0) {
                p++;
            }
            String attrName = input.substring(a, p).toLowerCase();
            // An attribute without '=' keeps a null value and is never decoded.
            String value = null;
            int q = p;
            while (q < input.length() && input.charAt(q) <= ' ') {
                q++;
            }
            if (q < input.length() && input.charAt(q) == '=') {
                q++;
                while (q < input.length() && input.charAt(q) <= ' ') {
                    q++;
                }
                int valueEnd;
                if (q < input.length() && (input.charAt(q) == '"' || input.charAt(q) == '\'')) {
                    // A quoted value runs to the same quote character; an unclosed one takes the
                    // rest of the input.
                    valueEnd = input.indexOf(input.charAt(q), q + 1);
                    valueEnd = valueEnd < 0 ? input.length() : valueEnd;
                    value = input.substring(q + 1, valueEnd);
                    p = Math.min(valueEnd + 1, input.length());
                } else {
                    valueEnd = q;
                    // An unquoted value ends only at whitespace or '>', so a '/' stays in it:
                    // href=a/b gives "a/b".
                    while (valueEnd < input.length() && " \t\r\n>".indexOf(input.charAt(valueEnd)) < 0) {
                        valueEnd++;
                    }
                    value = input.substring(q, valueEnd);
                    p = valueEnd;
                }
                value = decode(value);
            }
            // The attributes of an end tag are parsed only to move past them.
            if (!end) {
                addAttribute(attrName, value);
            }
        }
        pos = p;
        // "<BR>" gives name "BR", which is tested as " br " and found.
        boolean empty = EMPTY_ELEMENTS.indexOf(" " + name.toLowerCase() + " ") >= 0;
        if (end) {
            return !empty;
        }
        // A slash seen earlier, or an empty element name, queues the synthetic end tag.
        pending = pending || empty;
        return true;
    }

    private void addAttribute(String name, String value) {
        // With 16 slots holding 8 pairs, the ninth attribute doubles the array to 32.
        if (2 * attributeCount + 2 > attributes.length) {
            String[] bigger = new String[attributes.length * 2];
            System.arraycopy(attributes, 0, bigger, 0, attributes.length);
            attributes = bigger;
        }
        attributes[2 * attributeCount] = name;
        attributes[2 * attributeCount + 1] = value;
        attributeCount++;
    }

    /** s with its character references (&amp;amp; &amp;#65; &amp;#x41;) replaced. */
    private static String decode(String s) {
        int amp = s.indexOf('&');
        if (amp < 0) {
            return s;
        }
        StringBuffer result = new StringBuffer(s.substring(0, amp));
        while (amp < s.length()) {
            char c = s.charAt(amp);
            int semi = c == '&' ? s.indexOf(';', amp) : -1;
            String replacement = null;
            // Only the first ';' after the '&' counts, and semi - amp < 10 allows 1 to 8
            // characters between them.
            if (semi > amp + 1 && semi - amp < 10) {
                String name = s.substring(amp + 1, semi);
                // "&#65;" parses decimal 65 and "&#x41;" parses hex 41; both give 'A'. Larger
                // numbers are cut to a char.
                if (name.charAt(0) == '#') {
                    boolean hex = name.length() > 1 && (name.charAt(1) == 'x' || name.charAt(1) == 'X');
                    try {
                        replacement = String.valueOf((char) Integer.parseInt(name.substring(hex ? 2 : 1), hex ? 16 : 10));
                    } catch (NumberFormatException e) {
                        // not a number: kept as written
                    }
                }
                // The match is case-sensitive, and a name starting with '#' never matches, so a
                // numeric replacement stands.
                for (int i = 0; i < ENTITIES.length; i += 2) {
                    if (ENTITIES[i].equals(name)) {
                        replacement = ENTITIES[i + 1];
                    }
                }
            }
            if (replacement != null) {
                result.append(replacement);
                amp = semi + 1;
            } else {
                // A '&' that starts no known reference is copied as one character, so "&foo;" is
                // kept as written.
                result.append(c);
                amp++;
            }
        }
        return result.toString();
    }

    /**
     * Empties the input and puts the token back to end of document; the attribute array keeps its
     * size.
     */
    public void close() {
        input = "";
        pos = 0;
        tokenType = 1;
        tagName = null;
        attributeCount = 0;
        text = null;
    }

    public static void staticClinitSuperClone() {
        MultiME.classLoaded("HtmlTokenizer");
    }

    public static void staticSuperCleaningRoutine() {
    }
}
