/*
 * Parses CSS into CssParser's rules, a Hashtable from selector key to a Hashtable of properties,
 * and reads them through the lookup helpers. The cases cover plain values, at-rule blocks,
 * attribute selectors, escaped strings, fractional widths and broken declarations. Each case is
 * followed by a rule that must still be read.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.Hashtable;

import org.junit.Test;

/** Style sheets and inline styles as HtmlParser reads them (J5). */
public class CssParserTest {

    private static Hashtable parse(String css) throws Exception {
        CssParser parser = new CssParser();
        parser.parseStylesheet(css);
        return parser.rules;
    }

    private static int color(Hashtable rules, String key) {
        return CssParser.colorValue(((Hashtable) rules.get(key)).get("color"));
    }

    @Test
    public void sheetAndInlineStylesGiveTheirValues() throws Exception {
        Hashtable rules = parse("/* site */ p { color: #ff0000 }\n"
                + ".a { color: #0f0; background: rgb(0,0,255); font-size: small; text-align: center;"
                + " border: 1px solid #010203; border-bottom: 2px dashed #fff }\n"
                + "#main { background-color: #123456 } .b { font-size: larger }");
        assertEquals(0xff0000, color(rules, "p"));
        // Property indices as used here: 1 color, 2 background, 5 font size, 3 border, 4
        // text-align. A name list finds ".a" even though "x" has no rule.
        assertEquals(0x00ff00, CssParser.lookupInt("x a", rules, 1));
        assertEquals(0x0000ff, CssParser.lookupInt("a", rules, 2));
        assertEquals(8, CssParser.lookupInt("a", rules, 5));
        // In "b a" the .b rule's 16 comes out rather than .a's 8.
        assertEquals(16, CssParser.lookupInt("b a", rules, 5));
        // A selector without the property gives -1.
        assertEquals(-1, CssParser.lookupInt("b", rules, 1));
        assertEquals("center", CssParser.lookupStyleValue("a", rules, 4));
        int[][] border = (int[][]) CssParser.lookupStyleValue("a", rules, 3);
        assertArrayEquals(new int[] { 1, 1, 0x010203 }, border[0]);
        // border-bottom gives the second row with its own width and color; "#fff" expands to
        // 0xffffff.
        assertArrayEquals(new int[] { 2, 2, 0xffffff }, border[1]);
        assertEquals(0x123456, CssParser.lookupBackgroundColor("#main", rules));

        Hashtable inline = new CssParser().parseStyleAttribute("font-size: medium; background-color: #abc");
        assertEquals(0, CssParser.fontSizeKeyword(inline.get("font-size")));
        assertEquals(0xaabbcc, CssParser.colorValue(inline.get("background-color")));
    }

    @Test
    public void rulesAfterAnAtRuleBlockAreKept() throws Exception {
        // The @media block is skipped whole, nested braces included.
        Hashtable rules = parse("@media screen { .m{color:red} } .after{color:#222}");
        assertEquals(0x222222, color(rules, ".after"));
        // @import ends at its ';' and the @font-face block is skipped.
        rules = parse("@import url(x.css); @font-face { font-family: x; src: url(f.ttf) } .c{color:#333}");
        assertEquals(0x333333, color(rules, ".c"));
    }

    @Test
    public void attributeSelectorsKeepTheirGroupAndTheRulesAfter() throws Exception {
        // The attribute selectors neither lose ".field" from its group nor swallow the rule after
        // them.
        Hashtable rules = parse("input[type=text], .field { color: #123456 } a[href] { color: #000 } .after { color: #222 }");
        assertEquals(0x123456, color(rules, ".field"));
        assertEquals(0x222222, color(rules, ".after"));
    }

    @Test
    public void escapedQuoteBeforeTheClosingOneEndsTheString() throws Exception {
        // The escaped quotes inside the string do not end it early.
        Hashtable rules = parse(".q { font-family: \"say \\\"hi\\\"\"; color: #123456 } .b { color: #00f }");
        assertEquals(0x123456, color(rules, ".q"));
        assertEquals(0x0000ff, color(rules, ".b"));
    }

    @Test
    public void fractionalBordersParse() throws Exception {
        Hashtable rules = parse(".t { border: 1.5px solid #010203 }");
        // A width of 1.5px comes out as 1.
        assertArrayEquals(new int[] { 1, 1, 0x010203 }, ((int[][]) CssParser.lookupStyleValue("t", rules, 3))[0]);
    }

    @Test
    public void badInputIsRecoveredFrom() throws Exception {
        // The stray "5px;" and the "h1 !x" selector are dropped without losing ".b"; "x" gets no
        // color.
        Hashtable rules = parse(".a{color:#f00; 5px; background:#fff} h1 !x {color:#00f} .b{color:#111}");
        assertEquals(0xff0000, color(rules, ".a"));
        assertEquals(0x111111, color(rules, ".b"));
        assertEquals(-1, CssParser.lookupInt("x", rules, 1));
    }
}
