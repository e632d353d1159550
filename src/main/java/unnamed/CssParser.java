/*
 * Turns CSS text into lookup tables of styles. A hand-written scanner reads the string one
 * character at a time into a growing char buffer and classifies tokens, and a recursive-descent
 * parser on top of it builds selectors and declaration lists. parseStylesheet stores each rule's
 * declarations in the shared rules table under keys such as "p", "#id" or ".note", while
 * parseStyleAttribute returns the declarations of one style attribute. Only a few properties are
 * kept, as CssValue objects, and the static lookup methods turn them into RGB ints, border arrays,
 * alignment text or Font size constants. Both public parse methods call beginInput first; rules is
 * created once and kept across calls.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Font;

import multime.MultiME;

public final class CssParser {

	static {
		// Reports the class load to MultiME with the same key that staticClinitSuperClone passes.
		MultiME.classLoaded("co");
	}

	/**
	 * Token types produced by nextToken. Further types appear as bare numbers: 7 '.', 9 '>', 10
	 * '/', 11 '[', 12 ']', 13 '*', 16 ':', 19 string, 20 identifier, 24 integer, 25 "|=", 26 "~=",
	 * 34 number with unit, 42 percentage, 51 url(), 52 name followed by '(' and 54 number with a
	 * fraction.
	 */
	private static final int LEFT_BRACE = 1;
	private static final int RIGHT_BRACE = 2;
	private static final int EQUALS = 3;
	private static final int PLUS = 4;
	private static final int MINUS = 5;
	private static final int COMMA = 6;
	private static final int SEMICOLON = 8;
	private static final int LEFT_PAREN = 14;
	private static final int RIGHT_PAREN = 15;
	private static final int SPACE = 17;
	private static final int COMMENT = 18;
	private static final int CDO = 21;
	private static final int CDC = 22;
	private static final int IMPORTANT = 23;
	private static final int HASH = 27;
	private static final int AT_KEYWORD = 29;
	private static final int EOF = 0;

	/**
	 * Selector kinds; registerSelectors stores a rule only for NODE_ELEMENT, NODE_ID and
	 * NODE_CLASS.
	 */
	private static final short NODE_ELEMENT = 1;
	private static final short NODE_DESCENDANT = 3;
	private static final short NODE_CHILD = 4;
	private static final short NODE_ADJACENT = 5;
	private static final short NODE_ATTRIBUTE = 6;
	private static final short NODE_ID = 7;
	private static final short NODE_CLASS = 8;
	private static final short NODE_PSEUDO = 9;

	/**
	 * Kinds given to CssValue. Most equal the token type they come from (19, 20, 24, 34, 51, 52),
	 * while VALUE_HEX_COLOR has no token of its own, and parseValue stores percentages and
	 * fractions under their token types 42 and 54.
	 */
	private static final short VALUE_IDENT = 20;
	private static final short VALUE_STRING = 19;
	private static final short VALUE_NUMBER = 24;
	private static final short VALUE_HEX_COLOR = 56;
	private static final short VALUE_DIMENSION = 34;
	private static final short VALUE_URL = 51;
	private static final short VALUE_FUNCTION = 52;

	/**
	 * Indexes into the {length, style, color} array that readBorderPart fills for one border side.
	 */
	private static final int BORDER_LENGTH = 0;
	private static final int BORDER_STYLE = 1;
	private static final int BORDER_COLOR = 2;

	/**
	 * dotted and dashed map to BORDER_STYLE_BROKEN, any other identifier to BORDER_STYLE_SOLID.
	 */
	private static final int BORDER_STYLE_SOLID = 1;
	private static final int BORDER_STYLE_BROKEN = 2;

	// Character classes as bit masks over the first 128 characters
	private int[] nameStartChars =
			new int[] { 0, 0, -2013265922, 134217726 };
	private int[] nameChars = new int[] { 0, 67051520, -2013265922, 134217726 };
	private int[] hexDigitChars = new int[] { 0, 67043328, 126, 126 };
	private int[] stringChars = new int[] { 512, -133, -1, Integer.MAX_VALUE };
	private int[] urlChars = new int[] { 0, -902, -1, Integer.MAX_VALUE };

	private Reader reader;
	/**
	 * Lookahead character, already read from reader and appended to buffer; -1 once the input is
	 * exhausted.
	 */
	private int currentChar;
	/**
	 * Holds every character read since the last shiftBuffer, with the lookahead last; token text
	 * is sliced out of it.
	 */
	private char[] buffer = new char[128];
	private int bufferLength;
	private int tokenType;
	/**
	 * tokenStart and tokenEnd bound the last token's text inside buffer; getTokenText copies that
	 * range.
	 */
	private int tokenStart;
	private int tokenEnd;
	/**
	 * Characters at the end of a url token (spaces, closing quote, ')') that tokenEnd cuts off
	 * along with the lookahead; reset at the start of each token.
	 */
	private int pendingSkip;
	/**
	 * token is the parser's current token after comment or space skipping; tokenType is the raw
	 * result of the last nextToken call, which currentToken reads.
	 */
	private int token;
	private String lastName;
	/**
	 * Maps "tag", "#id" or ".class" to that rule's declaration Hashtable; created by the first
	 * beginInput and kept across later parses.
	 */
	Hashtable rules = null;

	/**
	 * Tests c against a bit set held in one long, one bit per code below 33; codes from 33 up are
	 * never whitespace.
	 */
	private static boolean isWhitespace(char c) {
		return c < 33 && (1l << c & 0x100003600l) != 0;
	}

	/**
	 * Looks up bit (c & 31) of word c >> 5 in the mask, e.g. for 'a' (97) word 3, bit 1. Every
	 * character from 128 up counts as a name start, so non-ASCII letters can begin identifiers.
	 */
	private boolean isNameStart(char c) {
		return c < 128 && (nameStartChars[c >> 5] & 1 << (c & 0x1f)) != 0
				|| c >= 128;
	}

	private boolean isNameChar(char c) {
		return c < 128 && (nameChars[c >> 5] & 1 << (c & 0x1f)) != 0
				|| c >= 128;
	}

	/**
	 * Unlike the name tests, no character at or above 128 is a hex digit.
	 */
	private boolean isHexDigit(char c) {
		return c < 128 && (hexDigitChars[c >> 5] & 1 << (c & 0x1f)) != 0;
	}

	private boolean isUrlChar(char c) {
		return c < 128 && (urlChars[c >> 5] & 1 << (c & 0x1f)) != 0 || c >= 128;
	}

	/**
	 * Reads the first character so that currentChar holds a lookahead before the first nextToken
	 * call. bufferLength is left as it is; nextToken measures tokenStart from the end of the
	 * buffer, so earlier content does not enter the new token.
	 */
	private void beginInput(String s) throws IOException {
		if (rules == null)
			rules = new Hashtable();
		reader = new InputStreamReader(new ByteArrayInputStream(s.getBytes()));
		currentChar = readChar();
	}

	/**
	 * Drops the text of the token just read and keeps only its last buffered character, which
	 * while input remains is the lookahead currentChar, at index 0. After scanning "color:" the
	 * buffer "color:" becomes ":". An empty buffer just has its length cleared.
	 */
	private void shiftBuffer() {
		if (bufferLength <= 0) {
			bufferLength = 0;
			return;
		}
		buffer[0] = buffer[bufferLength - 1];
		bufferLength = 1;
	}

	private String getTokenText() {
		return new String(buffer, tokenStart, tokenEnd - tokenStart);
	}

	private int nextToken() {
		pendingSkip = 0;
		tokenStart = bufferLength - 1;
		try {
			switch (currentChar) {
			case -1:
				tokenType = EOF;
				break;
			case 9:
			case 10:
			case 12:
			case 13:
			case 32:
				consumeSpaces();
				tokenType = SPACE;
				break;
			case 34:
				tokenType = scanQuoted(false);
				break;
			case 39:
				tokenType = scanQuoted(true);
				break;
			// '#' followed by a name character gives HASH with the text after '#'; otherwise
			// control falls into the '@' case and then the '!' case, each reading further.
			case 35:
				readChar();
				if (isNameChar((char) currentChar)) {
					tokenStart = bufferLength - 1;
					consumeName();
					tokenType = HASH;
					break;
				}
			case 64:
				readChar();
				if (isNameStart((char) currentChar)) {
					tokenStart = bufferLength - 1;
					consumeName();
					tokenType = AT_KEYWORD;
					break;
				}
			// The do-while in consumeSpaces steps past '!' itself before skipping whitespace, so
			// "! important" is accepted as well as "!important"; the match is case-sensitive.
			case 33:
				consumeSpaces();
				boolean important = (currentChar == 'i'
						&& readChar() == 'm'
						&& readChar() == 'p'
						&& readChar() == 'o'
						&& readChar() == 'r'
						&& readChar() == 't' 
						&& readChar() == 'a' 
						&& readChar() == 'n'
						&& readChar() == 't');
				if(important)
				{
					readChar();
					tokenType = IMPORTANT;
					break;
				}
				// anything else is scanned like a number
			case 48:
			case 49:
			case 50:
			case 51:
			case 52:
			case 53:
			case 54:
			case 55:
			case 56:
			case 57:
				// Reads the remaining digits. A '.' followed by a digit continues in scanNumber as
				// a fraction; anything else goes to scanUnit, which picks 24 for a plain integer,
				// 34 when a name follows and 42 for '%'. Example: "12px" gives 34 with text
				// "12px", and "50%" gives 42 with text "50".
				while (true) {
					int numberType;
					switch (readChar()) {
					case 46: {
						int ch = readChar();
						if (48 <= ch && ch <= 57) {
							numberType = scanNumber();
							break;
						}
					}
					default:
						numberType = scanUnit(true);
						break;
					case 48:
					case 49:
					case 50:
					case 51:
					case 52:
					case 53:
					case 54:
					case 55:
					case 56:
					case 57:
						continue;
					}
					tokenType = numberType;
					break;
				}
				break;
			// '<' must begin "<!--", which gives CDO; "<!-" followed by another character falls
			// into the '-' case.
			case 60:
				readChar();
				requireChar('!');
				readChar();
				requireChar('-');
				readChar();
				if (currentChar == '-') {
					readChar();
					tokenType = CDO;
					break;
				}
			// '-' followed by "->" gives CDC; a lone '-' gives MINUS, which parseValue reads as a
			// sign.
			case 45:
				readChar();
				if (currentChar == '-') {
					readChar();
					requireChar('>');
					readChar();
					tokenType = CDC;
					break;
				}
				tokenType = MINUS;
				break;
			case 40:
				readChar();
				tokenType = LEFT_PAREN;
				break;
			case 41:
				readChar();
				tokenType = RIGHT_PAREN;
				break;
			case 123:
				readChar();
				tokenType = LEFT_BRACE;
				break;
			case 125:
				readChar();
				tokenType = RIGHT_BRACE;
				break;
			case 61:
				readChar();
				tokenType = EQUALS;
				break;
			case 43:
				readChar();
				tokenType = PLUS;
				break;
			case 44:
				readChar();
				tokenType = COMMA;
				break;
			case 47:
				readChar();
				if (currentChar == '*') {
					readChar();
					tokenStart = bufferLength - 1;
					while (true) {
						while (currentChar != -1 && currentChar != '*')
							readChar();
						do {
							readChar();
						} while (currentChar != -1 && currentChar == '*');
						if (currentChar == -1 || currentChar == '/') {
							readChar();
							break;
						}
					}
					tokenType = COMMENT;
					break;
				}
				tokenType = 10;
				break;
			case 59:
				readChar();
				tokenType = SEMICOLON;
				break;
			case 62:
				readChar();
				tokenType = 9;
				break;
			case 91:
				readChar();
				tokenType = 11;
				break;
			case 93:
				readChar();
				tokenType = 12;
				break;
			case 126:
				readChar();
				requireChar('=');
				readChar();
				tokenType = 26;
				break;
			case 42:
				readChar();
				tokenType = 13;
				break;
			case 124:
				readChar();
				requireChar('=');
				readChar();
				tokenType = 25;
				break;
			case 58:
				readChar();
				tokenType = 16;
				break;
			// '.' followed by a digit starts a fraction such as ".5"; otherwise it is type 7, the
			// class-selector dot.
			case 46:
				switch (readChar()) {
				case 48:
				case 49:
				case 50:
				case 51:
				case 52:
				case 53:
				case 54:
				case 55:
				case 56:
				case 57:
					tokenType = scanNumber();
					break;
				default:
					tokenType = 7;
				}
				break;
			// "url(" in any letter case gives a URL token 51. Any other name beginning with u, ur
			// or url is scanned as an identifier, or as a function 52 when '(' follows.
			case 85:
			case 117:
				readChar();
				switch (currentChar) {
				case 82:
				case 114:
					readChar();
					switch (currentChar) {
					case 76:
					case 108:
						readChar();
						switch (currentChar) {
						// Inside url( the text is either a quoted string, whose closing quote and
						// ')' add 2 to pendingSkip, or a run of URL characters, whose ')' adds 1;
						// skipSpaces adds one for each space before ')'. Example: "url( 'a.png' )"
						// gives tokenStart just after the quote, pendingSkip 3 and the text
						// "a.png".
						case 40:
							consumeSpaces();
							switch (currentChar) {
							case 39:
							case 34:
								if (currentChar == '"')
									scanQuoted(false);
								else
									scanQuoted(true);
								pendingSkip += 2;
								skipSpaces();
								requireRightParen();
								readChar();
								tokenType = 51;
								break;
							case 41:
								throw new IllegalStateException("character");
							default:
								if (isUrlChar((char) currentChar)) {
									tokenStart = bufferLength - 1;
									skipUrlChars();
									pendingSkip++;
									skipSpaces();
									requireRightParen();
									readChar();
									tokenType = 51;
									break;
								}
								throw new IllegalStateException("character");
							}
							break;
						default:
							skipNameChars();
							if (currentChar == 40) {
								readChar();
								tokenType = 52;
								break;
							}
							tokenType = 20;
						}
						break;
					default:
						skipNameChars();
						if (currentChar == '(') {
							readChar();
							tokenType = 52;
							break;
						}
						tokenType = 20;
					}
					break;
				default:
					skipNameChars();
					if (currentChar == '(') {
						readChar();
						tokenType = 52;
						break;
					}
					tokenType = 20;
				}
				break;
			// Identifiers may start with a backslash escape or a name-start character; any other
			// character is consumed and rejected. Escapes are stepped over, not decoded, so the
			// token text keeps them as written.
			default:
				if (currentChar == '\\') {
					do {
						readChar();
						consumeEscape();
					} while (currentChar == '\\');
				} else if (!isNameStart((char) currentChar)) {
					readChar();
					throw new IllegalStateException("identifier.character");
				}
				while (currentChar != -1 && isNameChar((char) currentChar)) {
					readChar();
					while (currentChar == '\\') {
						readChar();
						consumeEscape();
					}
				}

				if (currentChar == 40) {
					readChar();
					tokenType = 52;
					break;
				}
				tokenType = 20;
			}
		} catch (IllegalStateException | IOException e) {
		}
		int length = bufferLength;

		int bias = (currentChar == -1 ? 0 : 1);
		switch (tokenType) {
		case COMMENT:
			bias += 2;
			break;
		case 19:
		case 42:
		case 52:
			bias++;
			break;
		}
		tokenEnd = length - (bias + pendingSkip);
		return tokenType;
	}

	/**
	 * Reads nothing; throws IllegalStateException, which nextToken catches, when the lookahead is
	 * not c.
	 */
	private void requireChar(int c) {
		if (currentChar != c)
			throw new IllegalStateException(
					new StringBuffer().append("require char:").append(c)
							.toString());
	}

	private void requireRightParen() {
		if (currentChar == -1)
			throw new IllegalStateException("eof");
		if (currentChar != 41)
			throw new IllegalStateException("character");
	}

	/**
	 * Unlike consumeSpaces, starts with the current character and counts each skipped space in
	 * pendingSkip, so nextToken cuts them off the url text.
	 */
	private void skipSpaces() throws IOException {
		while (currentChar != -1 && isWhitespace((char) currentChar)) {
			pendingSkip++;
			readChar();
		}
	}

	private void skipNameChars() throws IOException {
		while (currentChar != -1 && isNameChar((char) currentChar))
			readChar();
	}

	private void skipUrlChars() throws IOException {
		do
			readChar();
		while (currentChar != -1 && isUrlChar((char) currentChar));
	}

	/**
	 * Always reads at least once, stepping past the character that selected it (a space, '!' or
	 * '(') before skipping whitespace.
	 */
	private void consumeSpaces() throws IOException {
		do
			readChar();
		while (currentChar != -1 && isWhitespace((char) currentChar));
	}

	/**
	 * Reads a name after its first character and steps over backslash escapes; callers have
	 * already checked the first character.
	 */
	private void consumeName() throws IOException {
		do {
			readChar();
			while (currentChar == '\\') {
				readChar();
				consumeEscape();
			}
		} while (currentChar != -1 && isNameChar((char) currentChar));
	}

	/**
	 * Reads a string whose opening quote is currentChar; the text begins after it, and the other
	 * quote kind is an ordinary character. A backslash before a newline or form feed skips just
	 * that character, and other escapes go through consumeEscape. Returns 19 after reading one
	 * character past the closing quote. End of input or a character rejected by isStringChar
	 * throws IOException, which nextToken catches.
	 */
	private int scanQuoted(boolean singleQuoted) throws IOException {
		tokenStart = bufferLength;
		boolean reread = false;
		while (true) {
			// After an escape the char that ends it is already read: it is looked at, not skipped.
			int c = reread ? currentChar : readChar();
			reread = false;
			switch (c) {
			case -1:
				throw new IOException("eof");
			case 34:
				if (singleQuoted)
					continue;
				break;
			case 39:
				if (!singleQuoted)
					continue;
				break;
			case 92:
				switch (readChar()) {
				default:
					consumeEscape();
					reread = true;
				case 10:
				case 12:
					continue;
				}
			default:
				if (!isStringChar((char) currentChar))
					throw new IOException("character");
				continue;
			}
			readChar();
			return 19;
		}
	}

	private boolean isStringChar(char c) {
		return c < 128 && (stringChars[c >> 5] & 1 << (c & 0x1f)) != 0
				|| c >= 128;
	}

	/**
	 * Reads the digits after a decimal point, then lets scanUnit classify what follows; a fraction
	 * with no unit is type 54.
	 */
	private int scanNumber() throws IOException {
		while (true) {
			switch (readChar()) {
			case 48:
			case 49:
			case 50:
			case 51:
			case 52:
			case 53:
			case 54:
			case 55:
			case 56:
			case 57:
				continue;
			}
			break;
		}
		return scanUnit(false);
	}

	/**
	 * '%' gives 42 and a following name gives 34, both consumed; otherwise nothing is read, and
	 * bool picks 24 (integer) or 54 (fraction).
	 */
	private int scanUnit(boolean bool) throws IOException {
		switch (currentChar) {
		case 37:
			readChar();
			return 42;
		default:
			if (currentChar != -1 && isNameStart((char) currentChar)) {
				do
					readChar();
				while (currentChar != -1 && isNameChar((char) currentChar));
				return 34;
			}
			if (bool)
				return 24;
			return 54;
		}
	}

	/**
	 * Called with currentChar on the character after a backslash. A hex escape takes up to six hex
	 * digits and one following whitespace character, so "\41 x" stops on 'x'. Otherwise a
	 * printable or non-ASCII character is read past, and an ASCII control character is left in
	 * place.
	 */
	private void consumeEscape() throws IOException {
		if (isHexDigit((char) currentChar)) {
			for (int i = 0; i < 5; i++) {
				readChar();
				if (!isHexDigit((char) currentChar)) {
					if (isWhitespace((char) currentChar))
						readChar();
					return;
				}
			}
		}
		if ((currentChar < 32 || currentChar > 126) && currentChar < 128)
			return;
		readChar();
		return;
	}

	/**
	 * Stores the character in currentChar as well as returning it, and appends it to buffer, which
	 * grows to 1 + 1.5 times its size when full (128 to 193). End of input returns -1 and appends
	 * nothing, which is why nextToken drops the lookahead bias there.
	 */
	private int readChar() throws IOException {
		currentChar = reader.read();
		if (currentChar == -1)
			return currentChar;
		if (bufferLength == buffer.length) {
			char[] newValue = new char[1 + bufferLength + bufferLength / 2];
			System.arraycopy(buffer, 0, newValue, 0, bufferLength);
			buffer = newValue;
		}
		buffer[bufferLength++] = (char) currentChar;
		return currentChar;
	}

	/**
	 * Parses one selector of a comma-separated group. Tokens that can start a simple selector
	 * ('.', '[', '*', ':', identifier, hash) mean a descendant, while '+' and '>' give adjacent
	 * and child. parseSimpleSelector has already skipped whitespace, so "div p" reaches the loop
	 * with token 20 for "p". Each new Selector takes the one built so far and the next simple one,
	 * so "a b c" is built as (a b), then that with c.
	 */
	private Selector parseSelector() {
		Selector selector = parseSimpleSelector();
		lastName = null;
		while (true) {
			switch (token) {
			case PLUS: {
				advanceSkipSpace();
				Selector next = parseSimpleSelector();
				selector = new Selector(this, selector, next,
						NODE_ADJACENT);
				continue;
			}
			case 7:
			case 11:
			case 13:
			case 16:
			case 20:
			case HASH: {
				Selector next = parseSimpleSelector();
				selector = new Selector(this, selector, next,
						NODE_DESCENDANT);
				continue;
			}
			case 9: {
				advanceSkipSpace();
				Selector next = parseSimpleSelector();
				selector = new Selector(this, selector, next,
						NODE_CHILD);
				continue;
			}
			default:
				return selector;
			}
		}
	}

	/**
	 * '*' and any non-identifier start give an unnamed element selector (""), while an identifier
	 * names it. Each following '.class', '[attr]', ':pseudo' or '#id' replaces the local selector,
	 * so "p.note" returns the one built from "note" with NODE_CLASS. Before returning,
	 * currentToken skips spaces so the caller sees the next meaningful token.
	 */
	private Selector parseSimpleSelector() {
		Selector selector;
		switch (token) {
		case 13:
			advanceSkipComments();
		default:
			selector = new Selector(this, "", NODE_ELEMENT);
			break;
		case 20:
			selector = new Selector(this, getTokenText(), NODE_ELEMENT);
			advanceSkipComments();
			break;
		}
		while (true) {
			switch (token) {
			case 7:
				if (advanceSkipComments() != 20)
					throw new IllegalStateException("identifier");
				String className = getTokenText();
				selector = new Selector(this, className, NODE_CLASS);
				advanceSkipComments();
				continue;
			case 11:
				if (advanceSkipSpace() != 20)
					throw new IllegalStateException("identifier");
				String attribute = getTokenText();
				String value = "";
				// "[name]" has no value; "[name=value]" (or ~=, |=) gives the token after the operator.
				if (advanceSkipSpace() != 12) {
					advanceSkipSpace();
					value = getTokenText();
					advanceSkipSpace();
				}
				selector = new Selector(this, new StringBuffer()
						.append(attribute).append(":").append(value)
						.toString(), NODE_ATTRIBUTE);
				if (token != 12)
					throw new IllegalStateException("right.bracket");
				advanceSkipComments();
				continue;
			case 16:
				advanceSkipSpace();
				String name = getTokenText();
				selector = new Selector(this, name, NODE_PSEUDO);
				advanceSkipComments();
				continue;
			case HASH:
				String id = getTokenText();
				selector = new Selector(this, id, NODE_ID);
				advanceSkipComments();
				continue;
			default:
				currentToken();
				return selector;
			}
		}
	}

	/**
	 * Reads "name: values" pairs separated by ';' into hashtable via storeDeclaration. With
	 * topLevel true it reads a stylesheet rule's block, where '}' ends it and end of input throws;
	 * with false it reads a style attribute, where end of input ends it and '}' throws. A trailing
	 * "!important" is stepped over and not recorded, and any other token throws.
	 */
	private void parseDeclarationList(boolean topLevel, Hashtable hashtable) {
		label43: do {
			for (;;)
				switch (token) {
				default:
					throw new IllegalStateException("identifier");
				case EOF:
					if (topLevel)
						throw new IllegalStateException("eof");
					break label43;
				case SEMICOLON:
					advanceSkipSpace();
					break;
				case 20:
					String name = getTokenText();
					if (advanceSkipSpace() != 16)
						throw new IllegalStateException("colon");
					advanceSkipSpace();
					Vector value = parseValueList(false);
					if (value.size() > 0) {
						if (token == IMPORTANT)
							advanceSkipSpace();
						storeDeclaration(name, value, hashtable);
					}
					break;
				case RIGHT_BRACE:
					if (!topLevel)
						throw new IllegalStateException("eof.expected");
					advanceSkipSpace();
					break label43;
				}
		} while (true);
	}

	/**
	 * Collects values until a terminator: ')' when inParens, otherwise end of input, '}', ';' or
	 * "!important". Commas and '/' only separate and are not stored, so "1px/2px" gives two
	 * values; a separator right before the terminator throws. At least one value is returned,
	 * since the first is read unconditionally.
	 */
	private Vector parseValueList(boolean inParens) {
		Vector v = new Vector();
		v.addElement(parseValue());

		while (true) {
			boolean separated = false;
			switch (token) {
			case COMMA:
				separated = true;
				advanceSkipSpace();
				break;
			case 10:
				separated = true;
				advanceSkipSpace();
				break;
			}
			if (inParens) {
				if (token == RIGHT_PAREN) {
					if (separated)
						throw new IllegalStateException("token");
					return v;
				}
				v.addElement(parseValue());
			} else {
				switch (token) {
				case EOF:
				case RIGHT_BRACE:
				case SEMICOLON:
				case IMPORTANT:
					if (separated)
						throw new IllegalStateException("token");
					return v;
				}
				v.addElement(parseValue());
			}
		}
	}

	/**
	 * A leading '+' or '-' must be followed by a number, dimension, percentage, fraction or
	 * function, else it throws. The minus is prefixed to a plain number's text and applied by
	 * parseSignedInt to 42 and 54; a dimension keeps its scanned text, which does not include the
	 * sign.
	 */
	private CssValue parseValue() {
		boolean positive = true;
		boolean signed = false;
		switch (token) {
		case MINUS:
			positive = false;
		case PLUS:
			advanceSkipComments();
			signed = true;
			break;
		}
		switch (token) {
		case 24:
			String number = getTokenText();
			if (!positive)
				number = new StringBuffer().append("-")
						.append(number).toString();
			advanceSkipSpace();
			return new CssValue(this, VALUE_NUMBER, number);
		case 34:
			String dimension = getTokenText();
			advanceSkipSpace();
			return new CssValue(this, VALUE_DIMENSION, dimension);
		// Percentages and fractions keep their token type as kind, with the integer part as text:
		// "50%" is stored as "50" and "-1.5" as "-1".
		case 42:
		case 54:
			return new CssValue(this, (short) token, String
					.valueOf(parseSignedInt(positive)));
		case 52:
			String function = getTokenText();
			advanceSkipSpace();
			Vector arguments = parseValueList(true);
			if (token != RIGHT_PAREN)
				throw new IllegalStateException("token");
			advanceSkipSpace();
			// rgb() with exactly three arguments becomes a hex color without '#': each argument's
			// text is parsed as an int and combined as red<<16 + green<<8 + blue, then padded to
			// six digits, e.g. rgb(0,0,255) gives 255, "ff", then "0000ff". Any other function
			// keeps only its name and drops the arguments.
			if (function.toLowerCase().equals("rgb")
					&& arguments.size() == 3) {
				int rgb = (Integer
						.parseInt(((CssValue) arguments.elementAt(0)).text) << 16)
						+ (Integer
								.parseInt(((CssValue) arguments.elementAt(1)).text) << 8)
						+ Integer
								.parseInt(((CssValue) arguments.elementAt(2)).text);
				String hex = Integer.toHexString(rgb);
				while (hex.length() < 6)
					hex = "0" + hex;
				return new CssValue(this, VALUE_HEX_COLOR, hex);
			}
			return new CssValue(this, VALUE_FUNCTION, function);
		default:
			if (signed)
				throw new IllegalStateException("token");
			switch (token) {
			case 19:
				String string = getTokenText();
				advanceSkipSpace();
				return new CssValue(this, VALUE_STRING, string);
			case 20:
				String ident = getTokenText();
				advanceSkipSpace();
				return new CssValue(this, VALUE_IDENT, ident);
			case HASH:
				String color = new StringBuffer().append("#")
						.append(getTokenText()).toString();
				advanceSkipSpace();
				return new CssValue(this, VALUE_HEX_COLOR, color);
			case 51:
				String url = getTokenText();
				advanceSkipSpace();
				return new CssValue(this, VALUE_URL, url);
			default:
				throw new IllegalStateException("token");
			}
		}
	}

	/**
	 * Packs a 3- or 6-digit hex color, with or without '#', into 0xRRGGBB; three digits are
	 * doubled, so "#f80" gives 0xff8800. Any other length gives 0, and the loop body returns on
	 * its first pass.
	 */
	private static int parseHexColor(String string) {
		if (string.startsWith("#"))
			string = string.substring(1, string.length());
		int i = 0;
		int length = string.length();
		for (;;)
			switch (length) {
			case 3: {
				int red = hexValue(string.charAt(0));
				i = (red | red << 4) << 16;
				int green = hexValue(string.charAt(1));
				i |= (green | green << 4) << 8;
				int blue = hexValue(string.charAt(2));
				i |= blue | blue << 4;
				return i;
			}

			case 6: {
				int red = hexValue(string.charAt(0));
				red <<= 4;
				red |= hexValue(string.charAt(1));
				i = red << 16;
				int green = hexValue(string.charAt(2));
				green <<= 4;
				green |= hexValue(string.charAt(3));
				i |= green << 8;
				int blue = hexValue(string.charAt(4));
				blue <<= 4;
				blue |= hexValue(string.charAt(5));
				i |= blue;
				return i;
			}

			default:
				return 0;
			}
	}

	/**
	 * Adding 32 (the space character) turns 'A' to 'Z' into lower case; any non-digit is then
	 * counted from 'a', so 'C' gives 12.
	 */
	private static int hexValue(char c) {
		if (c >= 'A' && c <= 'Z')
			c += ' ';
		if (c >= '0' && c <= '9')
			return c - '0';
		return 10 + (c - 'a');
	}

	/**
	 * Advances past SPACE tokens, and the comments that advanceSkipComments skips, so token ends
	 * on the next other token; its one caller ignores the return value.
	 */
	private int currentToken() {
		int tokenType0 = tokenType;
		while (tokenType0 == SPACE) {
			tokenType0 = advanceSkipComments();
		}
		return tokenType0;
	}

	/**
	 * Steps over whitespace, comments and the "<!--" and "-->" markers between statements, and
	 * returns the first other token.
	 */
	private int skipIgnorable() {
		do {
			switch (token) {
			default:
				return token;
			case COMMENT:
			case SPACE:
			case CDO:
			case CDC:
				shiftBuffer();
				advanceSkipComments();
			}
		} while (true);
	}

	/**
	 * Reads the current token's text as a number, applies the sign and moves on; text that fails
	 * to parse gives 0.
	 */
	private int parseSignedInt(boolean positive) {
		int i = positive ? 1 : -1;
		String text = getTokenText();
		advanceSkipSpace();
		try {
			// A fraction keeps its whole part, e.g. "1.5" gives 1.
			return i * (int) Double.parseDouble(text);
		} catch (NumberFormatException e) {
			e.printStackTrace();
			return 0;
		}
	}

	/**
	 * Moves token to the next token that is not a comment but keeps SPACE, which the selector
	 * parser needs in order to see where whitespace ends. shiftBuffer first discards the previous
	 * token's text, and an exception leads to recover.
	 */
	private int advanceSkipComments() {
		try {
			do {
				shiftBuffer();
				token = nextToken();
			} while (token == COMMENT);
			return token;
		} catch (Exception e) {
			e.getMessage();
			recover();
			return token;
		}
	}

	/**
	 * Same as advanceSkipComments but also skips whitespace; an exception is only printed, and
	 * token keeps its last value.
	 */
	private int advanceSkipSpace() {
		try {
			do {
				shiftBuffer();
				token = nextToken();
			} while (token == SPACE || token == COMMENT);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return token;
	}

	private void recover() {
		int nesting = 1;
		while (true) {
			switch (token) {
			case EOF:
				return;
			case SEMICOLON:
				// A ';' outside the skipped block, the '}' that closes that block or a stray '}'
				// ends the skip.
				if (nesting > 1)
					break;
			case RIGHT_BRACE:
				if (--nesting <= 1) {
					advanceSkipSpace();
					return;
				}
				break;
			case LEFT_BRACE:
				nesting++;
				break;
			}
			advanceSkipSpace();
		}
	}

	/**
	 * At-rules are skipped whole by recover; anything else is read as a selector group followed by
	 * a '{' block, and a group without '{' is skipped by recover. The finally block registers the
	 * selectors read so far with the declarations stored so far, and an exception from the rule is
	 * dropped, so the loop goes on from the current token.
	 */
	public final void parseStylesheet(String cssAttr) throws IOException {
		beginInput(cssAttr);
		token = nextToken();
		skipIgnorable();
		for (;;) {
			switch (token) {
			case EOF:
				return;
			case AT_KEYWORD: {
				advanceSkipSpace();
				recover();
			}
				break;
			default: {
				Vector selectors = new Vector();
				Hashtable hashtable = new Hashtable();
				try {
					// Reading selector list, the next one after each ',' (COMMA)
					selectors.addElement(parseSelector());
					while (token == COMMA) {
						advanceSkipSpace();
						selectors.addElement(parseSelector());
					}

					if (token == LEFT_BRACE) {
						advanceSkipSpace();
						parseDeclarationList(true, hashtable);
					} else {
						recover();
						if (token == RIGHT_BRACE)
							advanceSkipSpace();
					}
				} catch (Exception e) {
				} finally {
					registerSelectors(selectors, hashtable);
				}
			}
			}
			skipIgnorable();
		}
	}

	/**
	 * Each selector of kind NODE_ELEMENT, NODE_ID or NODE_CLASS gets the key "name", "#id" or
	 * ".class"; other kinds are not stored. All selectors of one group share the same table, and
	 * Hashtable.put replaces an earlier entry, so "p{color:red} p{font-size:small}" leaves only
	 * font-size for "p".
	 */
	private void registerSelectors(Vector selectors, Hashtable hashtable) {
		int selectorCount = selectors.size();
		for (int i = 0; i < selectorCount; i++) {
			Selector selector = (Selector) selectors.elementAt(i);
			String className = null;
			if (selector.kind == NODE_ELEMENT) {
				className = selector.text;
			} else if (selector.kind == NODE_ID) {
				className = new StringBuffer().append("#").append(selector.text)
						.toString();
			} else if (selector.kind == NODE_CLASS) {
				className = new StringBuffer().append(".").append(
						selector.text).toString();
			}
			if (className != null) {
				rules.put(className, hashtable);
			}
		}
	}

	/**
	 * Keeps a single value only for color, background, background-color, text-align or font-size.
	 * For example, "border: 1px solid #000" is stored as its first value linked on to solid and
	 * #000, while "border: none" (one value) and "color: red blue" are not stored.
	 */
	private static void storeDeclaration(String name, Vector valueList,
			Hashtable declarations) {
		int valueCount = valueList.size();
		if (valueCount == 1) {
			CssValue value = (CssValue) valueList.elementAt(0);
			if ("color".equals(name) || "background".equals(name)
					|| "background-color".equals(name)
					|| "text-align".equals(name)
					|| "font-size".equals(name)) {
				declarations.put(name, value);
			}
		} else {
			// Multiple values are chained; only border declarations are kept
			CssValue value = null;
			CssValue currentValue = null;
			for (int i = 0; i < valueList.size(); i++) {
				CssValue v = (CssValue) valueList.elementAt(i);
				if (value == null) {
					value = v;
				}
				if (currentValue == null) {
					currentValue = v;
				} else {
					currentValue.next = v;
					currentValue = v;
				}
			}
			if (("border".equals(name) || "border-top".equals(name))
					|| "border-bottom".equals(name)) {
				if (value != null) {
					declarations.put(name, value);
				}
			}
		}
	}

	/**
	 * Parses an inline style such as "color:#f00; font-size:small" into a new table; with topLevel
	 * false, end of input ends the list. rules is created if needed but not written.
	 */
	public final Hashtable parseStyleAttribute(String styleAttr)
			throws IOException {
		beginInput(styleAttr);
		Hashtable properties = new Hashtable();
		advanceSkipSpace();
		parseDeclarationList(false, properties);
		return properties;
	}

	/**
	 * For keys 1, 2 and 5, lookupStyleValue returns a one-element int array, whose value this
	 * returns; a null result gives -1.
	 */
	public static int lookupInt(String name, Hashtable rules, int key) {
		Object object = lookupStyleValue(name, rules, key);
		if (object == null)
			return -1;
		return ((int[]) object)[0];
	}

	/**
	 * name is a space-separated list of class names, each looked up as ".name" in order until one
	 * yields a result. propOrdinal 1 gives the color, 2 the background color, 3 the border sides,
	 * 4 the text-align text and 5 the Font size. For 1, 2 and 5 the result is a one-element int
	 * array holding -1 when nothing matched, and for 3 and 4 it is null then. When
	 * StringUtil.hasText rejects name or rules is null, the result is null for every key.
	 */
	static Object lookupStyleValue(String name, Hashtable rules, int propOrdinal) {
		Object o = null;
		int color = -1;
		int fontSize = -1;
		if (StringUtil.hasText(name) && rules != null) {
			String[] strings;
			if (name.indexOf(' ') == -1) {
				strings = new String[] { name };
			} else {
				strings = StringUtil.split(name, " ");
			}
			for (int k = 0; k < strings.length; k++) {
				int found = -1;
				switch (propOrdinal) {
				case 2:
					found = (lookupBackgroundColor(
							new StringBuffer().append('.').append(strings[k])
									.toString(), rules));
					break;
				case 1:
					found = (colorValue(getDeclaredValue(
							new StringBuffer().append('.').append(strings[k])
									.toString(), "color", rules)));
					break;
				case 3: {
					String className = new StringBuffer().append('.')
							.append(strings[k]).toString();
					if (className != null && rules != null
							&& rules.containsKey(className)) {
						Hashtable properties = (Hashtable) rules.get(className);
						// side[0] is the top border and side[1] the bottom, each {length, style,
						// color}; "border" fills both, then border-top or border-bottom override
						// the parts they name. Example: "border:1px solid #000; border-bottom:3px
						// dashed #f00" gives top {1, 1, 0} and bottom {3, 2, 0xff0000}. A class
						// with no border yields zeros and still ends the search.
						int[][] side = { { 0, 0, 0 }, { 0, 0, 0 } };
						if (properties.containsKey("border")) {
							CssValue val = (CssValue) properties.get("border");
							readBorderPart(side[0], val);
							readBorderPart(side[1], val);
						}
						if (properties.containsKey("border-top")) {
							CssValue val = (CssValue) properties.get("border-top");
							readBorderPart(side[0], val);
						}
						if (properties.containsKey("border-bottom")) {
							CssValue val = (CssValue) properties.get("border-bottom");
							readBorderPart(side[1], val);
						}
						o = side;
					} else {
						o = null;
					}
				}
					break;
				case 4: {
					String className = new StringBuffer().append('.')
							.append(strings[k]).toString();
					CssValue value = (getDeclaredValue(className,
							"text-align", rules));
					o = value != null ? value.text : null;
				}
					break;
				case 5: {
					String className = new StringBuffer().append('.')
							.append(strings[k]).toString();
					fontSize = fontSizeKeyword((getDeclaredValue(className,
							"font-size", rules)));
				}
					break;
				}
				// Colors stop at the first class giving a value other than -1, font size at the
				// first known keyword, and border and text-align at the first class that yields an
				// object.
				if ((propOrdinal == 2 || propOrdinal == 1) && found != -1) {
					color = found;
					break;
				}
				if ((propOrdinal != 5 || fontSize == -1) && o == null)
					continue;
				break;
			}
			if (o == null && (propOrdinal == 2 || propOrdinal == 1))
				o = new int[] { color };
			if (o == null && propOrdinal == 5)
				o = new int[] { fontSize };
		}
		return o;
	}

	/**
	 * Walks the value chain, so a later value of the same kind overwrites an earlier one; any
	 * identifier other than dotted or dashed, including none, counts as solid.
	 */
	private static void readBorderPart(int[] side, CssValue first) {
		CssValue cssValue = first;
		while (cssValue != null) {
			switch (cssValue.kind) {
			case VALUE_IDENT:
				if (!("dotted".equals(cssValue.text))
						&& !("dashed".equals(cssValue.text)))
					side[BORDER_STYLE] = BORDER_STYLE_SOLID;
				else
					side[BORDER_STYLE] = BORDER_STYLE_BROKEN;
				break;
			case VALUE_DIMENSION: {
				String text = cssValue.text;
				// Only px lengths count, e.g. "2px" gives 2 and "1.5px" 1. Other units give 0.
				side[BORDER_LENGTH] = (text.endsWith("px") ? (int) (Double
						.parseDouble(text.substring(0, text.length() - 2))) : 0);
			}
				break;
			case VALUE_HEX_COLOR:
				side[BORDER_COLOR] = parseHexColor(cssValue.text);
				break;
			}
			cssValue = cssValue.next;
		}
	}

	/**
	 * background-color takes precedence; "background" is used only when background-color is absent
	 * or not a hex color, and -1 results when neither holds one.
	 */
	public static int lookupBackgroundColor(String name, Hashtable rules) {
		int bgColor = colorValue(getDeclaredValue(name, "background-color",
				rules));
		if (bgColor == -1) {
			bgColor = colorValue(getDeclaredValue(name, "background", rules));
		}
		return bgColor;
	}

	/**
	 * Matches by substring in the order small, medium, large, so "x-small" and "smaller" give
	 * SIZE_SMALL and "xx-large" gives SIZE_LARGE; lengths such as "12px" give -1.
	 */
	public static int fontSizeKeyword(Object val) {
		int i = -1;
		if (val != null) {
			String string = ((CssValue) val).text;
			if (string == null)
				return -1;
			if (string.indexOf("small") != -1)
				i = Font.SIZE_SMALL;
			else if (string.indexOf("medium") != -1)
				i = Font.SIZE_MEDIUM;
			else if (string.indexOf("large") != -1)
				i = Font.SIZE_LARGE;
			return i;
		}
		return i;
	}

	/**
	 * Only hex values, from '#' or rgb(), convert; a named color such as red is an identifier and
	 * gives -1, as does null.
	 */
	public static int colorValue(Object decl) {
		int result = -1;
		if (decl != null && ((CssValue) decl).kind == VALUE_HEX_COLOR)
			result = parseHexColor(((CssValue) decl).text);
		return result;
	}

	/**
	 * Returns null when className has no rule or the rule lacks propName.
	 */
	private static CssValue getDeclaredValue(String className, String propName,
			Hashtable rules) {
		CssValue decl = null;
		if (rules != null && rules.containsKey(className)) {
			Hashtable itemProperties = (Hashtable) rules.get(className);
			if (itemProperties != null && itemProperties.containsKey(propName))
				decl = (CssValue) itemProperties.get(propName);
		}
		return decl;
	}

	/**
	 * Makes the same MultiME.classLoaded call as the static initializer.
	 */
	public static void staticClinitSuperClone() {
		MultiME.classLoaded("co");
	}

	public static void staticSuperCleaningRoutine() {
	}

}
