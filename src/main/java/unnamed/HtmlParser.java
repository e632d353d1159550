package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Hashtable;
import java.util.Stack;
import java.util.Vector;

import javax.microedition.lcdui.Font;

import multime.MultiME;

/**
 * HTML parser — streams an HTML response from the HtmlTokenizer into the
 * DocumentRenderer.
 *
 * Handles headings, paragraphs, divs, spans, table cells, forms (input,
 * select, option, textarea), links, images, horizontal rules, bold text,
 * font tags, meta-refresh tags, the base tag, and CSS from style blocks
 * and inline style attributes.
 */
public final class HtmlParser {

    /** Tokenizer the markup is read from.  Released in release(). */
    HtmlTokenizer tokenizer = new HtmlTokenizer(true);
    /** Screen used for font metrics and repaints.  Released. */
    private HomeScreen canvas = null;
    /** Load request context; holds the CSS class table.  Released. */
    private LoadRequest context = null;

    /** Page layout renderer.  Released in release(). */
    DocumentRenderer renderer = null;
    /** Loader that has to be ready before parsing goes on. */
    AsyncLoader resourceLoader = null;
    /** Image loader thread, created on first use. */
    public AsyncLoader imageLoader = null;
    /** Position of the link with the smallest numeric label, or -1. */
    public int backlink = -1;
    /** Smallest numeric link label seen so far. */
    private int minLinkNumber = 999;

    /** True while the current &lt;select&gt; still has to be added. */
    private boolean selectPending = true;
    /** Current &lt;select&gt; name attribute value. */
    private String selectName = null;
    /** Whether the current select is a multiple-select (multiple="multiple").*/
    private boolean selectMultiple = false;
    /** List of options accumulated inside the current &lt;select&gt; tag.    */
    private Vector selectOptions = null;
    /** True while parsing inside an &lt;option&gt; tag.                      */
    private boolean inOption = false;
    /** Display text of the current &lt;option&gt; tag.                     */
    private String optionDisplay = null;
    /** Value attribute of the current &lt;option&gt; tag.                  */
    private String optionValue = null;
    /** Whether the current option has the "selected" attribute.             */
    private boolean optionSelected = false;
    /** Current link ID (for merged text under &lt;a&gt; tags), or -1.    */
    private int currentLinkId = -1;
    /** Buffers text seen inside &lt;a&gt; tags for link creation.               */
    private StringBuffer linkTextBuf = new StringBuffer();
    /** Base URL for resolving relative links.                              */
    String baseUrl;
    /** Current form ID (index into renderer form table), or -1.            */
    private int currentFormId = -1;
    /** True while inside &lt;textarea&gt;.                                    */
    private boolean inTextarea = false;
    /** Current textarea value (accumulated text).                           */
    private String textareaValue = null;
    /** Current textarea name attribute.                                     */
    private String textareaName = null;
    /** True while inside &lt;title&gt;.                                    */
    private boolean inTitle = false;
    /** True while inside &lt;style&gt;.                                    */
    private boolean inStyleBlock = false;
    /** True while inside &lt;script&gt;.                                   */
    private boolean inScriptBlock = false;
    /** &lt;base href&gt; value for image resolution.                           */
    private String baseHref = "";
    /** Entries collected from meta-refresh tags.                          */
    public Vector metaRefreshUrls = null;
    /** Flags of the current table cell, checked when the &lt;td&gt; ends. */
    public short cellFlags = 0;
    /** Receives the type/value pairs of &lt;ucf&gt; tags.                 */
    public FormFields formFields = null;

    /** Alignment restored after each &lt;div&gt;.                         */
    private int savedAlignment = 0;
    /** Text alignment passed to the renderer (1 = center).                */
    private int alignment = 0;
    /** Background color of the current &lt;div&gt;, or -1.               */
    private int backgroundColor = -1;
    /** Text color of the current &lt;div&gt;, or -1.                     */
    private int fontColor = -1;
    /** Stack of CSS class names active on enclosing links and spans.      */
    private Stack styleClassStack = new Stack<>();
    /** Shared string buffer for accumulating text between element tags.   */
    private StringBuffer textAccum = new StringBuffer();

    /**
     * Compute the current CSS class name from the style class stack,
     * or null if no class is set.
     */
    private String curClass() {
        if (!styleClassStack.empty()) {
            return (String) styleClassStack.peek();
        }
        return null;
    }

    /**
     * Constructor — initializes the parser with the canvas, content loader,
     * load request, navigation state, and renderer.
     *
     * @param canvas          the home screen canvas
     * @param contentLoader   the content loader for external resource fetches
     * @param context         the load request context
     * @param history         the navigation history (unused)
     * @param renderer        the page layout renderer
     */
    public HtmlParser(HomeScreen canvas, AsyncLoader contentLoader, LoadRequest context, NavigationState history, DocumentRenderer renderer) {
        this.canvas = canvas;
        this.resourceLoader = contentLoader;
        this.context = context;
        this.renderer = renderer;
    }

    /**
     * Advance the tokenizer.  If it had a pending token, that token is
     * just consumed; otherwise parsing continues with the next token.
     */
    private void parseNext() {
        // Both branches advance. Only the second one recurses into parseDocument, which reads the
        // element's content until its closing tag (type 3) or the end of the document. Recursion
        // depth therefore follows element nesting.
        if (tokenizer.hasPending()) {
            tokenizer.advance();
        } else {
            tokenizer.advance();
            parseDocument();
        }
    }

    /**
     * Main parsing loop.  Reads tokens from the tokenizer and dispatches
     * them to the renderer until the end of the document or a closing tag
     * is reached.  Token types: 1 = end of document, 2 = opening tag,
     * 3 = closing tag, any other type carries text.
     */
    void parseDocument() {
        StringBuffer text = this.textAccum;
        // textAccum is shared by every nested parseDocument call. The outer level flushes it at
        // each opening tag (below) before recursing, so clearing it here does not drop outer text.
        text.setLength(0);
        boolean done = false;

        do {
            Thread.yield();

            // Stop while the resource loader is not ready.
            if (resourceLoader != null && !resourceLoader.isReady())
                return;

            int type = this.tokenizer.tokenType;

            //====================================
            //	End of document
            //====================================
            if (type == 1) {
                done = true;
                this.finished = true;

            //====================================
            //	Opening tag
            //====================================
            } else if (type == 2) {
                if (text != null && text.length() > 0) {
                    addText(text.toString());
                    text.setLength(0);
                }

                String tag = this.tokenizer.tagName;
                String tagLower = tag.toLowerCase();
                boolean consumed = false;

                if ("form".equals(tagLower)) {
                    // Read form attributes: method, action, charset, enctype
                    String action = "";
                    String method = "";
                    String charset = "";
                    String enctype = "";

                    int attrCount = this.tokenizer.attributeCount;
                    for (int i = 0; i < attrCount; ++i) {
                        String aname = this.tokenizer.attributeName(i);
                        if ("action".equals(aname)) {
                            action = UrlResolver.resolve(this.baseUrl, this.tokenizer.attributeValue(i));
                        } else if ("method".equals(aname)) {
                            method = this.tokenizer.attributeValue(i);
                        } else if ("charset".equals(aname)) {
                            charset = this.tokenizer.attributeValue(i);
                        } else if ("enctype".equals(aname)) {
                            enctype = this.tokenizer.attributeValue(i);
                        }
                    }
                    boolean isPost = "post".equals(method.toLowerCase());
                    // The method is compared in lower case, so "POST" also gives 1. A missing or
                    // other method gives 0.
                    this.currentFormId = this.renderer.addForm(StringUtil.toBytes(action), StringUtil.toBytes(enctype), StringUtil.toBytes(charset), (byte) (isPost ? 1 : 0), (byte) 1);
                } else if ("input".equals(tagLower)) {
                    // Read input attributes: name, value, type, size, maxlength, checked
                    String inputName = "";
                    String inputValue = "";
                    String inputType = "text";
                    // Used as the limit when the tag has no maxlength attribute.
                    int inputMaxLen = 8192;
                    boolean checked = false;

                    String imgSrc = "";
                    int imgWidth = 0;
                    int imgHeight = 0;
                    String imgAlt = "";
                    String id = null;

                    int attrCount3 = this.tokenizer.attributeCount;
                    for (int i = 0; i < attrCount3; ++i) {
                        String aname = this.tokenizer.attributeName(i);
                        if ("name".equals(aname)) {
                            inputName = this.tokenizer.attributeValue(i);
                        } else if ("value".equals(aname)) {
                            inputValue = this.tokenizer.attributeValue(i);
                        } else if ("type".equals(aname)) {
                            inputType = this.tokenizer.attributeValue(i);
                        } else if ("size".equals(aname)) {
                            StringUtil.parseInt(this.tokenizer.attributeValue(i));
                        } else if ("maxlength".equals(aname)) {
                            inputMaxLen = StringUtil.parseInt(this.tokenizer.attributeValue(i));
                        } else if ("checked".equals(aname)) {
                            checked = true;
                        } else if ("id".equals(aname)) {
                            id = this.tokenizer.attributeValue(i);
                        } else if ("src".equals(aname)) {
                            imgSrc = this.tokenizer.attributeValue(i);
                        } else if ("width".equals(aname)) {
                            imgWidth = StringUtil.parseInt(this.tokenizer.attributeValue(i));
                        } else if ("height".equals(aname)) {
                            imgHeight = StringUtil.parseInt(this.tokenizer.attributeValue(i));
                        } else if ("alt".equals(aname)) {
                            imgAlt = this.tokenizer.attributeValue(i);
                        }
                    }
                    byte[] inputNameB = StringUtil.toBytes(inputName);
                    // The id falls back to the name bytes when the tag has no id attribute.
                    byte[] idB = id == null ? inputNameB : StringUtil.toBytes(id);
                    byte[] valueB = StringUtil.toBytes(inputValue);

                    if ("text".equals(inputType) || "password".equals(inputType)) {
                        int inputSubType = 0;
                        if ("password".equals(inputType)) {
                            inputSubType = 1;
                        }
                        // Input subtypes passed to the renderer: 0 text, 1 password, 2 checkbox, 3
                        // radio, 4 submit or button, 5 reset.
                        this.renderer.addTextInput(inputNameB, valueB, idB, 1, -1, inputMaxLen, inputSubType, this.currentFormId, -1, false, false, false);
                    } else if ("checkbox".equals(inputType) || "radio".equals(inputType)) {
                        int inputSubType = 0;
                        if ("checkbox".equals(inputType)) {
                            inputSubType = 2;
                        } else {
                            inputSubType = 3;
                        }
                        this.renderer.addCheckbox(inputNameB, valueB, this.currentFormId, checked, inputSubType, idB, false, false);
                    } else if ("reset".equals(inputType) || "submit".equals(inputType) || "button".equals(inputType)) {
                        int inputSubType = 0;
                        if ("reset".equals(inputType)) {
                            inputSubType = 5;
                        } else {
                            inputSubType = 4;
                        }
                        this.renderer.addButton(inputNameB, valueB, this.currentFormId, inputSubType, idB);
                    } else if ("file".equals(inputType)) {
                        this.renderer.addFileInput(inputNameB, this.currentFormId, idB);
                    } else if ("hidden".equals(inputType)) {
                        this.renderer.addHiddenInput(inputNameB, valueB, this.currentFormId, idB);
                    } else if ("image".equals(inputType)) {
                        String imgResolved = UrlResolver.resolve(this.baseUrl, imgSrc);
                        this.renderer.addImageInput(this.currentFormId, inputNameB, idB, StringUtil.toBytes(imgResolved), StringUtil.toBytes(imgAlt), imgWidth, imgHeight, false);
                        // An empty resolved src is not queued.
                        if (imgResolved != null && imgResolved.length() != 0) {
                            this.loadImage(imgResolved);
                        }
                    } else {
                        // Unknown input types are shown as text fields
                        this.renderer.addTextInput(inputNameB, valueB, idB, 1, -1, inputMaxLen, 0, this.currentFormId, -1, false, false, false);
                    }
                } else if ("br".equals(tagLower)) {
                    this.renderer.lineBreak();
                } else if ("a".equals(tagLower)) {
                    String href = null;
                    String nodeName = null;
                    String iid = null;
                    // Used as the class when the link has no class attribute. An entry is always
                    // pushed, so the pop at the closing tag has something to remove.
                    String classN = "__zoo__";

                    int attrCount4 = this.tokenizer.attributeCount;
                    for (int i = 0; i < attrCount4; ++i) {
                        String aname = this.tokenizer.attributeName(i);
                        if ("href".equals(aname)) {
                            href = UrlResolver.resolve(this.baseUrl, this.tokenizer.attributeValue(i));
                        } else if ("name".equals(aname)) {
                            nodeName = this.tokenizer.attributeValue(i);
                        } else if ("id".equals(aname)) {
                            iid = this.tokenizer.attributeValue(i);
                        } else if ("class".equals(aname)) {
                            classN = this.tokenizer.attributeValue(i);
                        }
                    }
                    // An id attribute takes precedence over name as the anchor; at most one anchor
                    // is added per tag.
                    if (StringUtil.isNotEmpty(iid)) {
                        this.renderer.addAnchor(iid);
                    } else if (StringUtil.isNotEmpty(nodeName)) {
                        this.renderer.addAnchor(nodeName);
                    }
                    this.styleClassStack.push(classN);
                    if (href != null) {
                        // Text buffered for an enclosing link is emitted under that link's id
                        // before the new id replaces it.
                        this.flushText();
                        this.currentLinkId = this.renderer.beginLink(-1, -1, false, false, (byte) 1, StringUtil.toBytes(href));
                    }
                } else if ("img".equals(tagLower)) {
                    // Read image attributes: src, alt
                    int attrCount5 = this.tokenizer.attributeCount;
                    if (attrCount5 > 0) {
                        String resolved = "";
                        int imgWidth = 0;
                        int imgHeight = 0;
                        String imgAlt = "";
                        for (int j = 0; j < attrCount5; ++j) {
                            String aname = this.tokenizer.attributeName(j);
                            if ("src".equals(aname)) {
                                if (this.baseHref != null && this.baseHref.length() > 0) {
                                    // An absolute <base> href replaces the document URL; a relative
                                    // one is inserted after the document URL's last slash.
                                    String base = this.baseUrl;
                                    if (this.baseHref.indexOf("://") < 0) {
                                        int lastSlashIndex = base.lastIndexOf('/');

                                        if (lastSlashIndex > 0) {
                                            base = new StringBuffer().append(base.substring(0, lastSlashIndex + 1)).append(this.baseHref).append(base.substring(lastSlashIndex + 1, base.length())).toString();
                                        }
                                    } else {
                                        base = this.baseHref;
                                    }
                                    resolved = UrlResolver.resolve(base, this.tokenizer.attributeValue(j));
                                } else {
                                    resolved = UrlResolver.resolve(this.baseUrl, this.tokenizer.attributeValue(j));
                                }
                            } else if ("width".equals(aname)) {
                                // width is ignored
                            } else if ("height".equals(aname)) {
                                // height is ignored
                            } else if ("alt".equals(aname)) {
                                imgAlt = this.tokenizer.attributeValue(j);
                            }
                        }
                        if (resolved != null && resolved.length() != 0) {
                            if (BrowserConfig.imageMode == 0) {
                                // Images are not loaded: reserve room for a placeholder or the alt text
                                imgWidth = this.canvas.font.charWidth('\u7f2c') + 2;
                                imgHeight = this.canvas.font.getHeight();
                                if (StringUtil.isNotEmpty(imgAlt)) {
                                    imgWidth = this.canvas.font.stringWidth(imgAlt) + 4;
                                }
                                if (imgWidth > HomeScreen.maxWidth - 2) {
                                    imgWidth = HomeScreen.maxWidth - 2;
                                }
                            }
                            // Inside a link, the image joins that link. Otherwise a one-off image
                            // link labelled "img" is opened and then cleared, so text that follows
                            // is not linked.
                            if (this.currentLinkId != -1) {
                                this.renderer.addImage(StringUtil.toBytes(resolved), imgWidth, imgHeight, false, this.currentLinkId, StringUtil.toBytes(imgAlt));
                            } else {
                                this.currentLinkId = this.renderer.beginImageLink(-1, false, true, (byte) 1, StringUtil.toBytes("img"));
                                this.renderer.addImage(StringUtil.toBytes(resolved), imgWidth, imgHeight, false, this.currentLinkId, StringUtil.toBytes(imgAlt));
                                this.currentLinkId = -1;
                            }
                            // The URL is queued only when images are enabled and a resource loader
                            // exists. With images loaded, width and height stay 0, because the
                            // tag's own size attributes are ignored.
                            if (BrowserConfig.imageMode != 0) {
                                if (resolved != null && resolved.length() != 0) {
                                    if (this.resourceLoader != null) {
                                        this.loadImage(resolved);
                                    }
                                }
                            }
                            this.canvas.refresh();
                        }
                    }
                } else if ("font".equals(tagLower)) {
                    this.handleFont();
                } else if ("select".equals(tagLower)) {
                    this.handleSelect();
                } else if ("option".equals(tagLower)) {
                    this.handleOption();
                } else if ("title".equals(tagLower)) {
                    this.inTitle = true;
                } else if ("style".equals(tagLower)) {
                    this.inStyleBlock = true;
                } else if ("script".equals(tagLower)) {
                    this.inScriptBlock = true;
                } else if ("hr".equals(tagLower)) {
                    this.renderer.addRule();
                } else if ("big".equals(tagLower) || "small".equals(tagLower)) {
                    // no styling
                } else if ("b".equals(tagLower) || "strong".equals(tagLower)) {
                    this.renderer.setStyle(1);
                } else if ("i".equals(tagLower) || "italic".equals(tagLower) || "u".equals(tagLower)) {
                    // no styling
                } else if ("p".equals(tagLower)) {
                    this.renderer.lineBreak();
                } else if ("div".equals(tagLower)) {
                    this.handleDivBlock();
                    // div and span parse their own content and undo their own state, so the
                    // generic parseNext and undo step below must be skipped for them.
                    consumed = true;
                } else if ("span".equals(tagLower)) {
                    this.handleSpan();
                    consumed = true;
                } else if ("base".equals(tagLower)) {
                    this.handleBaseTag();
                } else if ("meta".equals(tagLower)) {
                    this.handleMetaRefresh();
                } else if ("td".equals(tagLower)) {
                    this.handleTableCell();
                } else if ("textarea".equals(tagLower)) {
                    this.startTextarea();
                } else if ("ucf".equals(tagLower)) {
                    this.handleFormValue();
                } else if ("h1".equals(tagLower) || "h2".equals(tagLower) || "h3".equals(tagLower) || "h4".equals(tagLower) || "h5".equals(tagLower) || "h6".equals(tagLower)) {
                    // Heading sizes: h1 and h2 large, h3 and h4 medium, h5 and h6 small. The
                    // matching endStyle is issued when the heading ends.
                    int headingSize = Font.SIZE_SMALL;
                    if ("h1".equals(tagLower) || "h2".equals(tagLower)) {
                        headingSize = Font.SIZE_LARGE;
                    } else if ("h3".equals(tagLower) || "h4".equals(tagLower)) {
                        headingSize = Font.SIZE_MEDIUM;
                    } else if ("h5".equals(tagLower) || "h6".equals(tagLower)) {
                        headingSize = Font.SIZE_SMALL;
                    }
                    this.renderer.setFontSize(headingSize);
                    this.renderer.lineBreak();
                }

                // Unless the handler already parsed the element's content
                // (div, span), parse it now and then undo what the opening
                // tag set up.
                if (!consumed) {
                    // Reads the element's content. The branches below then undo what the opening
                    // tag set, matched by tag name.
                    parseNext();

                    if ("form".equals(tagLower)) {
                        this.currentFormId = -1;
                    } else if ("a".equals(tagLower)) {
                        // flushText tags buffered text with currentLinkId, so the flush has to
                        // happen before the id is cleared.
                        if (this.currentLinkId != -1) {
                            this.flushText();
                            this.currentLinkId = -1;
                        }
                        if (!this.styleClassStack.empty()) {
                            // Every <a> pushed exactly one class entry ("__zoo__" when it has
                            // none), so this pop keeps the stack balanced.
                            this.styleClassStack.pop();
                        }
                    } else if ("font".equals(tagLower)) {
                        this.renderer.clearFont();
                        this.renderer.endStyle();
                    } else if ("select".equals(tagLower)) {
                        // selectPending makes the select be added only once, with every option
                        // collected by the </option> handling.
                        if (this.selectPending) {
                            this.selectPending = false;
                            byte[] sName = StringUtil.toBytes(this.selectName);
                            // The select is given half the screen width, e.g. 120 when maxWidth is
                            // 240.
                            this.renderer.addSelect(sName, sName, this.selectMultiple, false, this.currentFormId, -1, (byte) 0, this.selectOptions, HomeScreen.maxWidth >> 1);
                            this.selectOptions = null;
                        }
                    } else if ("option".equals(tagLower)) {
                        if (this.selectOptions == null) {
                            this.selectOptions = new Vector<>();
                        }
                        // Option entry layout: {display String, value bytes, Boolean selected}.
                        // The display stays null when the option had no text.
                        Object[] optionData = new Object[] {this.optionDisplay, StringUtil.toBytes(this.optionValue), new Boolean(this.optionSelected)};
                        this.selectOptions.addElement(optionData);
                        this.inOption = false;
                        this.optionValue = null;
                        this.optionDisplay = null;
                    } else if ("title".equals(tagLower)) {
                        this.inTitle = false;
                    } else if ("style".equals(tagLower)) {
                        this.inStyleBlock = false;
                    } else if ("script".equals(tagLower)) {
                        this.inScriptBlock = false;
                    } else if ("big".equals(tagLower) || "small".equals(tagLower)) {
                        // nothing to undo
                    } else if ("b".equals(tagLower) || "strong".equals(tagLower)) {
                        this.renderer.endStyle();
                    } else if ("i".equals(tagLower) || "em".equals(tagLower) || "u".equals(tagLower) || "p".equals(tagLower) || "div".equals(tagLower) || "span".equals(tagLower)) {
                        // nothing to undo
                    } else if ("td".equals(tagLower)) {
                        // The cell block is closed only when flag 1 is set in cellFlags.
                        if (StringUtil.hasFlag(this.cellFlags, 1)) {
                            this.renderer.closeBlock(true);
                        }
                    } else if ("textarea".equals(tagLower)) {
                        byte[] nameB = StringUtil.toBytes(this.textareaName);
                        byte[] valB = StringUtil.toBytes(this.textareaValue);
                        if (nameB == null) {
                            nameB = new byte[0];
                        }
                        // The textarea is added only if startTextarea ran. A missing name becomes
                        // an empty byte array, used as both name and id.
                        if (this.inTextarea) {
                            this.renderer.addTextInput(nameB, valB, nameB, 0, 0, -1, 18, this.currentFormId, -1, false, false, false);
                        }
                        this.inTextarea = false;
                        this.textareaValue = null;
                        this.textareaName = null;
                    } else if ("h1".equals(tagLower) || "h2".equals(tagLower) || "h3".equals(tagLower) || "h4".equals(tagLower) || "h5".equals(tagLower) || "h6".equals(tagLower)) {
                        this.renderer.endStyle();
                    }
                }
                if (!this.finished) {
                    this.tokenizer.push(3, "", null);
                    this.tokenizer.advance();
                }

            //====================================
            //	Closing tag
            //====================================
            } else if (type == 3) {
                if (text != null && text.length() > 0) {
                    this.addText(text.toString());
                    text.setLength(0);
                }
                done = true;

            //====================================
            //	Text
            //====================================
            } else {
                // Accumulate text content between tags in the shared
                // textAccum buffer; it is flushed as a single addText call
                // at the next opening or closing tag.
                String nextTxt = this.tokenizer.nextText();

                if (nextTxt != null && nextTxt.length() > 0) {
                    String trimmed = nextTxt.trim();
                    if (trimmed != null && trimmed.length() > 0) {
                        if (type == 4 ||
                            (type == 6 && this.tokenizer.tagName != null)) {
                            if (text == null) {
                                text = new StringBuffer();
                            }
                            // Trimmed pieces are joined with no separator. For example, "  foo "
                            // followed by " bar" gives "foobar". Only type 4, and type 6 while a
                            // tag name is set, are kept; other text tokens are dropped.
                            text.append(trimmed);
                        }
                    }
                }
                this.tokenizer.advance();
            }
        } while (!done && !this.finished);
    }

    /**
     * Add text to the renderer.  This is the central text dispatcher —
     * it routes text to style, title, option, textarea, link or body
     * handling based on which state flags are active.
     *
     * @param text the text to add
     */
    private void addText(String text) {
        if (text == null)
            return;
        if (text.length() == 0)
            return;

        String t = text.trim();
        if (t == null)
            return;
        if (t.length() == 0)
            return;

        // The order of checks matters: style and title text return early, and script text is
        // dropped before the option, textarea and body branches.
        if (this.inStyleBlock) {
            // Parse <style> block text into the LoadRequest's CSS class table.
            if (this.context.cssClasses == null) {
                this.context.cssClasses = new Hashtable<>();
            }
            CssParser p = new CssParser();
            // Every style block writes into the same table in the load request, so rules from
            // several blocks accumulate.
            p.rules = this.context.cssClasses;
            try {
                p.parseStylesheet(t);
            } catch (Exception e) {
                // Malformed CSS in a <style> block is non-fatal — continue
            }
            return;
        }
        if (this.inTitle) {
            this.renderer.setTitle(StringUtil.toBytes(t));
            return;
        }
        if (this.inScriptBlock) {
            // Text of <script> blocks is ignored.
        } else if (this.inOption) {
            // Inside <option> — store text as the option label for the
            // upcoming </option> handler to add to selectOptions.
            this.optionDisplay = t;
        } else if (this.inTextarea) {
            // Each call replaces the value, so only the last text run before the closing tag is
            // kept.
            this.textareaValue = t;
        } else {
            // Normal body text.  Inside a <a> tag, accumulate text in
            // linkTextBuf (the link label).  Otherwise route directly to
            // the renderer for layout.
            String textCls = this.curClass();
            // Link text is held back until flushText, so the whole label can be emitted in one
            // call and checked for a numeric value.
            if (this.currentLinkId != -1) {
                this.linkTextBuf.append(t);
            } else {
                this.renderer.appendText(t.toCharArray(), this.currentLinkId, textCls, this.alignment);
            }
            this.canvas.refresh();
        }
    }

    /**
     * Flush accumulated linkTextBuf text to the renderer with the
     * current link, CSS class and alignment.
     */
    private final void flushText() {
        if (this.linkTextBuf.length() > 0) {
            char[] textChars = StringUtil.toChars(this.linkTextBuf);
            String textCls = this.curClass();
            this.renderer.appendText(textChars, this.currentLinkId, textCls, this.alignment);

            // Remember the position of the link with the smallest numeric label.
            String linkText = new String(textChars);
            // Only labels that are fully numeric take part; other link text leaves backlink
            // unchanged.
            if (StringUtil.isNumeric(linkText)) {
                int num = StringUtil.parseLength(linkText);
                // Because of "<=", among equal labels the last one wins. For labels "3", "1", "1",
                // backlink is the position of the second "1".
                if (num <= this.minLinkNumber) {
                    this.minLinkNumber = num;
                    this.backlink = this.context.position;
                }
            }

            this.linkTextBuf.setLength(0);
        }
    }

    /**
     * Handle &lt;span&gt; elements — pushes the CSS class name on the
     * style class stack, applies a font size from the class or the
     * inline style, parses the content and reverts both afterwards.
     */
    private void handleSpan() {
        String style = null;
        String tagClass = null;
        int fontSize = -1;

        int attrCount = this.tokenizer.attributeCount;
        for (int i = 0; i < attrCount; ++i) {
            String aname = this.tokenizer.attributeName(i);
            String avalue = this.tokenizer.attributeValue(i);
            if ("class".equals(aname)) {
                tagClass = avalue;
            } else if ("style".equals(aname)) {
                style = avalue;
            }
        }

        if (tagClass != null) {
            this.styleClassStack.push(tagClass);
            // CSS property 5 of the class gives the font size. An inline font-size (below)
            // overrides it.
            int cssFontSize = CssParser.lookupInt(tagClass, this.context.cssClasses, 5);
            if (cssFontSize != -1) {
                fontSize = cssFontSize;
            }
        }

        if (style != null && style.indexOf("font-size") != -1) {
            Hashtable styleMap = new Hashtable();
            CssParser parser = new CssParser();
            try {
                styleMap = parser.parseStyleAttribute(style);
            } catch (Exception e) {
                // CSS parse failure is non-fatal
            }
            // If parsing fails, styleMap is still the empty table created above, so the lookup
            // finds no entry.
            int inlineFontSize = CssParser.fontSizeKeyword(styleMap.get("font-size"));
            if (inlineFontSize != -1) {
                fontSize = inlineFontSize;
            }
        }

        // Only the font size is changed for a span.
        if (fontSize != -1) {
            this.renderer.setFontSize(fontSize);
        }

        this.parseNext();

        // The pop and endStyle mirror the push and setFontSize above; each one runs only if its
        // counterpart ran.
        if (tagClass != null) {
            this.styleClassStack.pop();
        }
        // Revert font size to the parent level
        if (fontSize != -1) {
            this.renderer.endStyle();
        }
    }

    /**
     * Handle &lt;ucf type="..." value="..."&gt; tags — stores the
     * type/value pair in formFields.
     */
    private void handleFormValue() {
        String fieldName = null;
        String fieldValue = null;

        int attrCount = this.tokenizer.attributeCount;

        for (int i = 0; i < attrCount; ++i) {
            String aname = this.tokenizer.attributeName(i);
            String avalue = this.tokenizer.attributeValue(i);
            if ("type".equals(aname)) {
                fieldName = avalue;
            }
            if ("value".equals(aname)) {
                fieldValue = avalue;
            }
        }
        // The pair is stored only when both type and value are present.
        if (fieldName != null && fieldValue != null) {
            this.formFields.add(fieldName, fieldValue);
        }
    }

    /**
     * Handle &lt;textarea&gt; elements — records the name and starts
     * capturing the following text as the textarea value.
     */
    private final void startTextarea() {
        String name = null;

        int attrCount = this.tokenizer.attributeCount;
        for (int i = 0; i < attrCount; ++i) {
            String aname = this.tokenizer.attributeName(i);
            String avalue = this.tokenizer.attributeValue(i);
            if ("name".equals(aname)) {
                name = avalue;
            }
        }
        this.inTextarea = true;
        this.textareaName = name;
    }

    /**
     * Handle &lt;td&gt; elements — parses a #RRGGBB bgcolor (white by
     * default) and passes it to the renderer as the cell background.
     */
    private void handleTableCell() {
        String bgHex = null;
        int attrCount = this.tokenizer.attributeCount;

        for (int i = 0; i < attrCount; ++i) {
            String aname = this.tokenizer.attributeName(i);
            String avalue = this.tokenizer.attributeValue(i);
            if ("bgcolor".equals(aname)) {
                bgHex = avalue;
            }
        }
        // Default is white (0xFFFFFF). Only "#RRGGBB" values are parsed, e.g. "#ff0000" becomes
        // "0xff0000". A value without "#" keeps white.
        int bgcolor = 16777215;

        if (bgHex != null && bgHex.length() > 0) {
            if (bgHex.charAt(0) == '#') {
                bgcolor = StringUtil.parseInt("0x" + bgHex.substring(1, bgHex.length()));
            }
        }

        this.renderer.setBackground(bgcolor, true);
    }

    /**
     * Handle &lt;meta http-equiv="refresh" content="N;url=..."&gt;
     * elements — resolves the URL and adds an entry to metaRefreshUrls.
     */
    private void handleMetaRefresh() {
        String httpEquiv = null;
        String content = null;

        int attrCount = this.tokenizer.attributeCount;
        for (int i = 0; i < attrCount; ++i) {
            String aname = this.tokenizer.attributeName(i);
            String avalue = this.tokenizer.attributeValue(i);
            if ("http-equiv".equals(aname)) {
                httpEquiv = avalue;
            } else if ("content".equals(aname)) {
                content = avalue;
            }
        }

        if ("refresh".equals(httpEquiv) && content != null) {
            if (this.metaRefreshUrls == null) {
                this.metaRefreshUrls = new Vector<>();
            }
            // Take the URL part after ";url=" (or after "N;" if url= is missing)
            // and resolve it against the loader's base URL.
            String urlValue = null;
            int semicolonPos = content.indexOf(';');
            if (semicolonPos != -1) {
                int urlIdx = content.indexOf(";url=");
                // Example: content "5;url=/next" becomes "5;" followed by "/next" resolved against
                // the loader's base URL. The ";url=" match is case-sensitive, so "5;URL=x" falls
                // back to the text after the semicolon, "URL=x".
                int urlStart = urlIdx >= 0 ? urlIdx + 5 : semicolonPos + 1;
                int contentLen = content.length();
                urlValue = content.substring(urlStart, contentLen);
                urlValue = content.substring(0, semicolonPos + 1) + UrlResolver.resolve(this.resourceLoader.baseUrl, urlValue);
            } else {
                urlValue = StringUtil.join(content, ";", this.resourceLoader.baseUrl);
            }
            // Stored entries have the form "refresh|" followed by the URL value built above.
            String entry = StringUtil.join(httpEquiv, "|", urlValue);
            this.metaRefreshUrls.addElement(entry);
        }
    }

    /**
     * Handle &lt;div&gt; blocks with CSS class, id and inline style.
     *
     * Text color, background color, spacing, alignment and font size come
     * from the CSS class; an "#id" rule can set the background color and
     * an inline style can set background color and font size.  The content
     * is parsed in between and the saved state is restored afterwards.
     */
    private void handleDivBlock() {
        String classValue = null;
        String inlineStyle = null;
        String idAttr = null;

        int attrCount = this.tokenizer.attributeCount;
        for (int i = 0; i < attrCount; ++i) {
            String aname = this.tokenizer.attributeName(i);
            String avalue = this.tokenizer.attributeValue(i);
            if ("style".equals(aname)) {
                inlineStyle = avalue;
            } else if ("class".equals(aname)) {
                classValue = avalue;
            } else if ("id".equals(aname)) {
                idAttr = avalue;
            }
        }

        int[][] divSpacing = null;  // [0] applied before the content, [1] after it
        // Alignment, background and text color are saved here and restored after the content, so a
        // div's styles do not leak to the siblings that follow it.
        int savedAlign = this.savedAlignment;
        int prevAlign = this.alignment;
        int prevBg = this.backgroundColor;
        int prevFontColor = this.fontColor;
        int divFontSize = -1;

        if (classValue != null) {
            int classFontColor = CssParser.lookupInt(classValue, this.context.cssClasses, 1);
            if (classFontColor != -1) {
                this.fontColor = classFontColor;
            }

            int classBg = CssParser.lookupInt(classValue, this.context.cssClasses, 2);
            if (classBg != -1) {
                this.backgroundColor = classBg;
            }

            divSpacing = (int[][]) CssParser.lookupStyleValue(classValue, this.context.cssClasses, 3);
            String classAlign = (String) CssParser.lookupStyleValue(classValue, this.context.cssClasses, 4);
            divFontSize = CssParser.lookupInt(classValue, this.context.cssClasses, 5);

            if ("center".equals(classAlign)) {
                this.alignment = 1;
            }
        }

        int idBg;
        // Background precedence follows the order of assignment: inline style, then the "#id"
        // rule, then the class.
        if (idAttr != null && (idBg = CssParser.lookupBackgroundColor("#" + idAttr, this.context.cssClasses)) != -1) {
            this.backgroundColor = idBg;
        }

        if (inlineStyle != null && (inlineStyle.indexOf("background-color") != -1 || inlineStyle.indexOf("font-size") != -1)) {
            CssParser parser = new CssParser();
            try {
                Hashtable styleMap = parser.parseStyleAttribute(inlineStyle);
                int inlineBg = CssParser.colorValue(styleMap.get("background-color"));
                int inlineFontSize = CssParser.fontSizeKeyword(styleMap.get("font-size"));
                if (inlineFontSize != -1) {
                    divFontSize = inlineFontSize;
                }
                if (inlineBg != -1) {
                    this.backgroundColor = inlineBg;
                }
            } catch (Exception e) {
                // CSS parse failure is non-fatal
            }
        }

        // Spacing is applied only when the first value of its row is non-zero. Row 0 comes before
        // the content and row 1 after it.
        if (divSpacing != null && divSpacing[0][0] != 0) {
            this.renderer.addSpacing(divSpacing[0][0], divSpacing[0][1], divSpacing[0][2]);
        }

        if (divFontSize != -1) {
            this.renderer.setFontSize(divFontSize);
        }

        if (this.fontColor != -1) {
            this.renderer.setTextColor(this.fontColor);
        }

        // The background is always set, even to -1 when no rule gave a color.
        this.renderer.setBackground(this.backgroundColor, true);
        this.renderer.lineBreak();
        this.parseNext();  // parse div's contents
        this.savedAlignment = savedAlign;
        this.alignment = prevAlign;
        this.backgroundColor = prevBg;
        this.fontColor = prevFontColor;

        // The outer text color is restored only if the outer level had one set; -1 leaves the
        // renderer's color as it is.
        if (this.fontColor != -1) {
            this.renderer.setTextColor(this.fontColor);
        }

        this.renderer.closeBlock(true);

        // endStyle is balanced against the setFontSize call above, which ran only for a font size
        // other than -1.
        if (divFontSize != -1) {
            this.renderer.endStyle();
        }

        if (divSpacing != null && divSpacing[1][0] != 0) {
            this.renderer.addSpacing(divSpacing[1][0], divSpacing[1][1], divSpacing[1][2]);
        }
    }

    /**
     * Handle &lt;base href="..."&gt; elements — stores the base href
     * used for resolving image sources.
     */
    private void handleBaseTag() {
        int attrCount = this.tokenizer.attributeCount;
        for (int i = 0; i < attrCount; ++i) {
            String aname = this.tokenizer.attributeName(i);
            String avalue = this.tokenizer.attributeValue(i);
            if ("href".equals(aname)) {
                // An empty href is stored as "", which turns off base handling for img sources.
                this.baseHref = avalue != null && avalue.length() != 0 ? avalue : "";
            }
        }
    }

    /**
     * Handle &lt;option&gt; elements inside a &lt;select&gt;.
     *
     * Reads the value and selected attributes, sets inOption flags on
     * so subsequent text is captured as the option label by addText.
     */
    private void handleOption() {
        String value = "";
        this.inOption = true;
        boolean selected = false;

        int attrCount = this.tokenizer.attributeCount;

        for (int i = 0; i < attrCount; ++i) {
            String aname = this.tokenizer.attributeName(i);
            String avalue = this.tokenizer.attributeValue(i);
            if ("value".equals(aname)) {
                value = avalue;
            } else if ("selected".equals(aname)) {
                selected = true;
            }
        }
        this.optionValue = value;
        this.optionSelected = selected;
    }

    /**
     * Handle &lt;select&gt; element tags.
     *
     * Marks the select as pending and reads its name and multiple
     * attributes.  The select is added to the renderer when the
     * element ends, once all options are known.
     */
    private void handleSelect() {
        int attrCount = this.tokenizer.attributeCount;
        this.selectPending = true;
        if (attrCount <= 0) {
            this.selectName = "emptyName";
            return;
        }
        String name = "";
        boolean multiple = false;

        for (int i = 0; i < attrCount; ++i) {
            String aname = this.tokenizer.attributeName(i);
            if ("name".equals(aname)) {
                name = this.tokenizer.attributeValue(i);
            } else if ("multiple".equals(aname)) {
                String mval = this.tokenizer.attributeValue(i);
                if (mval != null) {
                    String mvalLower = mval.toLowerCase();
                    // A value-less multiple attribute means true. Otherwise only "true" or
                    // "multiple", in any case, enable it; multiple="" gives false.
                    multiple = "true".equals(mvalLower) || "multiple".equals(mvalLower);
                } else {
                    multiple = true;
                }
            }
        }

        this.selectName = name != null ? name : "";
        this.selectMultiple = multiple;
    }

    /**
     * Handle &lt;font&gt; tags by setting the renderer's text color and size.
     *
     * Only #RRGGBB colors are parsed (black otherwise).
     * Size is mapped: size > 4 → 16, else 8.
     */
    private void handleFont() {
        String colorHex = null;
        String sizeStr = null;

        int attrCount = this.tokenizer.attributeCount;
        for (int i = 0; i < attrCount; ++i) {
            String aname = this.tokenizer.attributeName(i);
            if ("color".equals(aname)) {
                colorHex = this.tokenizer.attributeValue(i);
            }
            if ("size".equals(aname)) {
                sizeStr = this.tokenizer.attributeValue(i);
            }
        }
        // Default is black. The size defaults to 1 (small); only values above 4 give a large font.
        // The closing tag undoes both through clearFont and endStyle.
        int resolvedColor = 0;

        if (StringUtil.isNotEmpty(colorHex) && colorHex.charAt(0) == '#') {
            resolvedColor = StringUtil.parseInt("0x" + colorHex.substring(1, colorHex.length()));
        }
        this.renderer.setTextColor(resolvedColor);
        int fontSize = 1;
        if (StringUtil.isNotEmpty(sizeStr)) {
            fontSize = StringUtil.parseInt(sizeStr);
        }
        this.renderer.setFontSize(fontSize > 4 ? Font.SIZE_LARGE : Font.SIZE_SMALL);
    }

    /**
     * Load an image via the async image loader.
     * Creates the loader lazily on first use and queues the URL.
     */
    private void loadImage(String url) {
        if (BrowserConfig.imageMode == 0) {
            return;
        }
        // A single loader thread is created and started on first use, then reused for every later
        // image.
        if (this.imageLoader == null) {
            this.imageLoader = new AsyncLoader(this.context, this.renderer);
            this.imageLoader.start();
        }
        this.imageLoader.queue(url);
    }

    /**
     * Frees the renderer, the tokenizer and all other references.
     */
    public final void release() {
        baseHref = null;
        canvas = null;
        // After release, every reference is null and the parser cannot be used again.
        if (this.renderer != null) {
            this.renderer.dispose();
            this.renderer = null;
        }
        if (tokenizer != null) {
            tokenizer.close();
            tokenizer = null;
        }
        textareaName = null;
        textareaValue = null;
        selectName = null;
        formFields = null;
        context = null;
        selectOptions = null;
        optionValue = null;
        optionDisplay = null;
        metaRefreshUrls = null;
        imageLoader = null;
        if (styleClassStack != null) {
            styleClassStack.removeAllElements();
        }
        styleClassStack = null;
        baseUrl = null;
        if (this.textAccum != null) {
            this.textAccum.setLength(0);
        }
        this.textAccum = null;
        if (this.linkTextBuf != null) {
            this.linkTextBuf.setLength(0);
        }
        this.linkTextBuf = null;
    }

    /** True once the end of the document has been reached. */
    private boolean finished = false;

    /**
     * Write a multipart/form-data body for the given fields to out.
     *
     * Fields without a name and the field "clientAction" are skipped.
     * The value of a file field (fileFields[i] true) that starts with "/"
     * and does not end with "/" is treated as a local file path and sent
     * as a file part with Content-Type image/jpeg (for .jpg) or
     * application/octet-stream.
     *
     * @return an empty array, or null when the body could not be written
     */
    public static final byte[] writeMultipartForm(String[] answerKeys, String[] answerValues, boolean[] fileFields, String charset, OutputStream out) {

        final String MULTIPART_BOUNDARY = "----------izQ290kHh6g3Yn2IeyJCoc";

        // The answer arrays are read in parallel by index, so fileFields must be at least as long
        // as answerKeys. The body goes to out. The return value only signals success (empty array)
        // or an IOException (null).
        try {
            int i = 0;
            while (i < answerKeys.length) {

                String fldName  = answerKeys[i];
                String fldValue = answerValues[i];

                if (fldName == null || fldName.length() == 0) { i = i + 1; continue; }
                if (fldValue == null) { fldValue = ""; }
                if ("clientAction".equals(fldName)) { i = i + 1; continue; }

                // A file part is used only for a flagged field whose value starts with "/" and
                // does not end with "/". Every other value is sent as a regular text part.
                if (fldValue != null && fileFields[i] && fldValue.startsWith("/") && !fldValue.endsWith("/")) {    // file upload (value is an absolute file path)

                  if (StringUtil.isEmpty(fldValue)) { i = i + 1; continue; }

                  StringBuffer fileHeader = new StringBuffer();
                  fileHeader.append("--").append(MULTIPART_BOUNDARY).append("\r\n");
                  fileHeader.append("Content-Disposition: form-data; name=\"").append(fldName).append("\";");
                  fileHeader.append(" filename=\"").append(fldValue).append("\"").append("\r\n");

                  if (fldValue.toLowerCase().endsWith(".jpg")) { fileHeader.append("Content-Type: image/jpeg").append("\r\n"); }
                  else                                         { fileHeader.append("Content-Type: application/octet-stream").append("\r\n"); }

                  fileHeader.append("\r\n");
                  // Headers are written with the platform's default encoding; only field values go
                  // through the given charset.
                  out.write(fileHeader.toString().getBytes());
                  StreamCopier.copyFile(fldValue, out);
                  out.write("\r\n".getBytes());

                } else {                                                                                            // regular form field handling

                  ByteArrayOutputStream content = new ByteArrayOutputStream();

                  StringBuffer header = new StringBuffer();
                  header.append("--").append(MULTIPART_BOUNDARY).append("\r\n");
                  header.append("Content-Disposition: form-data; name=\"").append(fldName).append("\"");
                  header.append("\r\n"+"\r\n");
                  content.write(header.toString().getBytes());

                  content.write(StringUtil.encodeValue(fldValue, charset));
                  content.write("\r\n".getBytes());

                  out.write(content.toByteArray());

                }

                i = i + 1;

            }
            // Closing delimiter: "--" + boundary + "--\r\n", written after all parts, including
            // when every field was skipped.
            out.write("--".getBytes());
            out.write(MULTIPART_BOUNDARY.getBytes());
            out.write("--\r\n".getBytes());
        } catch (IOException ioe) { return null; }
        return new byte[0];
    }

    static {
        MultiME.classLoaded("cb");
    }

    public static void staticClinitSuperClone() {
        MultiME.classLoaded("cb");
    }

    public static void staticSuperCleaningRoutine() {}

}
