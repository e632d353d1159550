/*
 * Steps one HtmlTokenizer through a document, checking tokenType (2 start tag, 3 end tag, 4 text,
 * 1 after the last token) against the tag name or text.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Tokens as HtmlParser consumes them. */
public class HtmlTokenizerTest
{
	private HtmlTokenizer t = new HtmlTokenizer(true);

	private void next(int type, String name)
	{
		t.advance();
		assertEquals(type, t.tokenType);
		assertEquals(name, type == 4 ? t.nextText() : t.tagName);
	}

	@Test
	public void tokens()
	{
		// setInput already makes the first token current; the doctype and the comment holding <p>
		// give none.
		t.setInput("<!DOCTYPE html><!-- <p> --><P Class=x CHECKED>a &amp; b&#65;&#x42;&bogus;<br/>"
			+ "<style>p{}<b></style><img src='i.png' alt=\"1 > 0\"></img><a href=/x/y>x</a>");
		assertEquals(2, t.tokenType);
		assertEquals("p", t.tagName);
		assertEquals(2, t.attributeCount);
		assertEquals("class", t.attributeName(0));
		assertEquals("x", t.attributeValue(0));
		assertEquals("checked", t.attributeName(1));
		assertNull(t.attributeValue(1));
		assertFalse(t.hasPending());
		next(4, "a & bAB&bogus;");
		next(2, "br");
		assertTrue(t.hasPending());
		next(3, "br");
		next(2, "style");
		next(4, "p{}<b>");
		next(3, "style");
		next(2, "img");
		assertEquals("1 > 0", t.attributeValue(1));
		assertTrue(t.hasPending());
		next(3, "img");
		next(2, "a");
		assertEquals("/x/y", t.attributeValue(0));
		// push makes the given token current at once, and the next advance still yields the link
		// text.
		t.push(3, "", null);
		assertEquals(3, t.tokenType);
		next(4, "x");
		next(3, "a");
		next(1, null);
	}
}
