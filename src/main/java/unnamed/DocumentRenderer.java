package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

import multime.MultiME;

/**
 * Display list of one page: HtmlParser fills it while it reads the markup, layout() breaks it into
 * lines for the screen width and HomeScreen paints the boxes.
 *
 * Each item is an Object[] {int[] attributes, String text, String ref, Object extra}: text is the
 * run's text, a control's value or an image's alt text; ref is an image's URL or a control's name;
 * extra is the loaded Image, a select's options or a text run's CSS class.
 */
public final class DocumentRenderer {
   /**
    * These index the int[14] built by attributes(); a new index needs the array to grow past
    * SOURCE.
    */
   static final int KIND = 0, COLOR = 1, BACKGROUND = 2, SIZE = 3, BOLD = 4, LINK = 5, ALIGN = 6, WIDTH = 7,
         HEIGHT = 8, FORM = 9, CONTROL = 10, CHECKED = 11, MAX_LENGTH = 12, SOURCE = 13;
   /** Item kinds; a block starts or ends a background region on a line of its own. */
   static final int TEXT = 1, BREAK = 2, RULE = 3, IMAGE = 4, INPUT = 5, SPACING = 6, BLOCK = 7;
   /** Control kinds besides the parser's own (0 text, 1 password, 2 checkbox, 3 radio, 4 submit, 5 reset, 18 textarea). */
   static final int FILE = 6, HIDDEN = 7, IMAGE_SUBMIT = 8, SELECT = 9;

   HomeScreen screen;
   Vector items = new Vector();
   /** Targets by link id; null for an image without a link. */
   Vector links = new Vector();
   /** Forms by form id: url = action, kind = 1 for POST, tag = enctype, title = charset. */
   Vector forms = new Vector();
   Hashtable anchors = new Hashtable();
   FormFields fields = new FormFields();
   private String title = null;
   /** True once a link with a target is added. */
   boolean hasLinks = false;
   /** Image items so far, and their images by number as they arrive (null until then or when one fails). */
   int imageCount = 0;
   Image[] imageArray = new Image[0];
   /** Item at the top of the screen (HomeScreen sets it as it paints). */
   int start = 0;
   /** The page source while it is parsed (AsyncLoader): each text run notes where it starts in it (SOURCE), -1 if not found. */
   String source = null;
   private int sourceAt = 0;

   /** Style stack of {kind, value} pairs: kind 1 = style (1 bold), 2 = font size. */
   private Vector styles = new Vector();
   private int color = 0;
   private int blockColor = 0;
   private boolean colorSet = false;
   private int background = -1;

   /** Layout result: {item, x, y, width, height, start, end} per box; end - start chars of a text run. */
   Vector boxes = new Vector();
   int height = 0;

   public DocumentRenderer(HomeScreen screen) {
      this.screen = screen;
   }

   private int[] attributes(int kind) {
      int[] a = new int[14];
      a[KIND] = kind;
      a[COLOR] = this.color;
      a[BACKGROUND] = this.background;
      // -1 marks no link and no form.
      a[LINK] = -1;
      a[FORM] = -1;
      // The stack is walked from the bottom, so the last pushed entry of each kind wins.
      for(int i = 0; i < this.styles.size(); ++i) {
         int[] style = (int[])this.styles.elementAt(i);
         if(style[0] == 1) {
            a[BOLD] = style[1];
         } else {
            a[SIZE] = style[1];
         }
      }

      return a;
   }

   private Object[] add(int[] a, String text, String ref, Object extra) {
      Object[] item = new Object[]{a, text, ref, extra};
      this.items.addElement(item);
      return item;
   }

   static String string(byte[] bytes) {
      if(bytes == null) {
         return null;
      }

      try {
         return new String(bytes, "UTF-8");
      } catch (Exception e) {
         // If UTF-8 is unsupported, the platform default charset is used.
         return new String(bytes);
      }
   }

   public final int addForm(byte[] action, byte[] enctype, byte[] charset, byte post, byte level) {
      PageInfo form = new PageInfo();
      form.url = string(action);
      form.tag = string(enctype);
      form.title = string(charset);
      form.kind = post;
      form.level = level;
      this.forms.addElement(form);
      // The form id is the form's index in forms; controls refer back to it.
      return this.forms.size() - 1;
   }

   private void addControl(int kind, byte[] name, byte[] value, int formId, int width, int height) {
      int[] a = this.attributes(INPUT);
      a[CONTROL] = kind;
      a[FORM] = formId;
      a[WIDTH] = width;
      a[HEIGHT] = height;
      String text = string(value);
      // A missing value becomes "", while the name may stay null.
      this.add(a, text == null ? "" : text, string(name), null);
   }

   public final void addTextInput(byte[] name, byte[] value, byte[] id, int singleLine, int rows, int maxLength, int kind, int formId, int tabIndex, boolean readOnly, boolean disabled, boolean focused) {
      // Text inputs and file inputs take half the widest line.
      this.addControl(kind, name, value, formId, HomeScreen.maxWidth >> 1, 0);
      this.attributesOfLast()[MAX_LENGTH] = maxLength;
   }

   public final void addCheckbox(byte[] name, byte[] value, int formId, boolean checked, int kind, byte[] id, boolean disabled, boolean focused) {
      this.addControl(kind, name, value, formId, 0, 0);
      this.attributesOfLast()[CHECKED] = checked ? 1 : 0;
   }

   public final void addButton(byte[] name, byte[] value, int formId, int kind, byte[] id) {
      this.addControl(kind, name, value, formId, 0, 0);
   }

   public final void addFileInput(byte[] name, int formId, byte[] id) {
      this.addControl(FILE, name, null, formId, HomeScreen.maxWidth >> 1, 0);
   }

   public final void addHiddenInput(byte[] name, byte[] value, int formId, byte[] id) {
      this.addControl(HIDDEN, name, value, formId, 0, 0);
   }

   public final void addImageInput(int formId, byte[] name, byte[] id, byte[] src, byte[] alt, int width, int height, boolean focused) {
      this.addControl(IMAGE_SUBMIT, name, alt, formId, width, height);
      ((Object[])this.items.lastElement())[3] = string(src);
   }

   /** Options are Object[]{String label, byte[] value, Boolean selected}; CHECKED holds the chosen one. */
   public final void addSelect(byte[] name, byte[] id, boolean multiple, boolean disabled, int formId, int size, byte style, Vector options, int width) {
      this.addControl(SELECT, name, null, formId, width, 0);
      Object[] item = (Object[])this.items.lastElement();
      // With no options, CHECKED stays 0. With several selected, the last one wins.
      item[3] = options == null ? new Vector() : options;
      for(int i = 0; options != null && i < options.size(); ++i) {
         if(((Boolean)((Object[])options.elementAt(i))[2]).booleanValue()) {
            ((int[])item[0])[CHECKED] = i;
         }
      }
   }

   private int[] attributesOfLast() {
      return (int[])((Object[])this.items.lastElement())[0];
   }

   public final int beginLink(int tabIndex, int accessKey, boolean b1, boolean b2, byte kind, byte[] href) {
      // An empty href still takes a link id but does not set hasLinks.
      this.hasLinks |= href != null && href.length > 0;
      this.links.addElement(string(href));
      return this.links.size() - 1;
   }

   public final int beginImageLink(int tabIndex, boolean b1, boolean b2, byte kind, byte[] marker) {
      // A null entry keeps link ids and indexes in step.
      this.links.addElement(null);
      return this.links.size() - 1;
   }

   /** Width and height 0 mean: sized when the image arrives. */
   public final synchronized void addImage(byte[] url, int width, int height, boolean b, int linkId, byte[] alt) {
      int[] a = this.attributes(IMAGE);
      a[WIDTH] = width;
      a[HEIGHT] = height;
      a[LINK] = linkId;
      this.add(a, string(alt), string(url), null);
      // The array grows by one per image so index n stays the n-th image item.
      Image[] images = new Image[this.imageCount + 1];
      System.arraycopy(this.imageArray, 0, images, 0, this.imageCount++);
      this.imageArray = images;
   }

   public final synchronized void setImage(String url, Image image) {
      // n counts image items before i, so imageArray[n] matches getImage(n). Every image with this
      // URL gets the image.
      for(int i = 0, n = 0; i < this.items.size(); ++i) {
         Object[] item = (Object[])this.items.elementAt(i);
         if(((int[])item[0])[KIND] == IMAGE && url.equals(item[2])) {
            item[3] = image;
            this.imageArray[n] = image;
         }

         n += ((int[])item[0])[KIND] == IMAGE ? 1 : 0;
      }
   }

   /** Image n of the page (in page order) from the display list; null until it arrives or when it failed. */
   public final Image getImage(int n) {
      for(int i = 0; i < this.items.size(); ++i) {
         Object[] item = (Object[])this.items.elementAt(i);
         // The post-decrement reaches 0 exactly at the n-th image item.
         if(((int[])item[0])[KIND] == IMAGE && n-- == 0) {
            return (Image)item[3];
         }
      }

      return null;
   }

   public final void addAnchor(String name) {
      // The anchor points at the index the next item will take.
      this.anchors.put(name, new Integer(this.items.size()));
   }

   public final void appendText(char[] text, int linkId, String cssClass, int align) {
      int[] a = this.attributes(TEXT);
      a[LINK] = linkId;
      a[ALIGN] = align;
      String run = new String(text);
      // The search starts at sourceAt so later runs map to later text. sourceAt only moves
      // forward; a run not found leaves it.
      a[SOURCE] = this.source == null ? -1 : this.source.indexOf(run, this.sourceAt);
      this.sourceAt = Math.max(this.sourceAt, a[SOURCE]);
      this.add(a, run, null, cssClass);
      // Text clears colorSet, so closeBlock resets the colour unless setTextColor came after the
      // last run.
      this.colorSet = false;
   }

   public final void lineBreak() {
      this.add(this.attributes(BREAK), null, null, null);
   }

   public final void addRule() {
      this.add(this.attributes(RULE), null, null, null);
   }

   public final void setTitle(byte[] title) {
      this.title = string(title);
   }

   public final String title() {
      return this.title;
   }

   /** The title ("" for none): as the page gives it, or else on one line (line breaks and tabs as spaces). */
   public final String getText(boolean asGiven) {
      String text = this.title == null ? "" : this.title;
      return asGiven ? text : text.replace('\n', ' ').replace('\r', ' ').replace('\t', ' ');
   }

   /**
    * Strings of doc from item from on: with text, its text runs (a space between runs on a line, a line break at
    * breaks, rules and blocks) until they hold max characters; with offsets, where each text run starts in the
    * page source, in decimal (runs not found there are left out). They are added to into, or to a new Vector when
    * it is null. b1 and b2 are false at every call; nothing here reads them.
    */
   static Vector collect(int from, DocumentRenderer doc, boolean text, int max, Vector into, boolean b1, boolean b2, boolean offsets) {
      Vector strings = into == null ? new Vector() : into;
      int length = 0;
      boolean newLine = true;
      // max is checked before each item, so the last piece may pass it. With max 10, "hello" then
      // " world" gives 11 characters.
      for(int i = Math.max(0, from); i < doc.items.size() && length < max; ++i) {
         Object[] item = (Object[])doc.items.elementAt(i);
         int[] a = (int[])item[0];
         String piece = null;
         if(a[KIND] == TEXT) {
            piece = text ? (newLine ? "" : " ") + item[1] : null;
            newLine = false;
            if(offsets && a[SOURCE] >= 0) {
               strings.addElement(String.valueOf(a[SOURCE]));
            }
         } else if(text && !newLine && (a[KIND] == BREAK || a[KIND] == RULE || a[KIND] == BLOCK)) {
            piece = "\n";
            newLine = true;
         }

         if(piece != null) {
            strings.addElement(piece);
            length += piece.length();
         }
      }

      return strings;
   }

   /** The item delta items on from item start, not before the first. */
   static int offsetOf(int start, int delta) {
      return Math.max(0, start + delta);
   }

   /** A border of the given thickness and colour between blocks, drawn solid whatever its style. */
   public final void addSpacing(int length, int style, int color) {
      int[] a = this.attributes(SPACING);
      a[HEIGHT] = length;
      a[COLOR] = color;
      this.add(a, null, null, null);
   }

   /** Starts a block with this background (-1 = none); clearFont returns to the colour in force here. */
   public final void setBackground(int rgb, boolean newLine) {
      this.background = rgb;
      // This is the colour clearFont returns to inside this block.
      this.blockColor = this.color;
      this.add(this.attributes(BLOCK), null, null, null);
   }

   /** Ends the block: no background; the colour returns to the default unless it was just set again. */
   public final void closeBlock(boolean newLine) {
      this.background = -1;
      if(!this.colorSet) {
         // 0 is the default text colour.
         this.color = 0;
      }

      this.blockColor = this.color;
      this.add(this.attributes(BLOCK), null, null, null);
   }

   public final void setStyle(int style) {
      this.styles.addElement(new int[]{1, style});
   }

   public final void setFontSize(int size) {
      this.styles.addElement(new int[]{2, size});
   }

   public final void endStyle() {
      // Popping an empty stack does nothing.
      if(this.styles.size() > 0) {
         this.styles.removeElementAt(this.styles.size() - 1);
      }

   }

   public final void clearFont() {
      this.color = this.blockColor;
   }

   public final void setTextColor(int rgb) {
      this.color = rgb;
      this.colorSet = true;
   }

   /** The parser is done with the list: drops its style state and the source, the items stay for the screen. */
   public final void dispose() {
      this.styles.removeAllElements();
      this.source = null;
   }

   static Font fontOf(int[] a) {
      // SIZE is a Font size constant. An item with no size pushed holds 0, which is
      // Font.SIZE_MEDIUM. BOLD 1 means bold.
      return Font.getFont(Font.FACE_SYSTEM, a[BOLD] == 1 ? Font.STYLE_BOLD : Font.STYLE_PLAIN, a[SIZE]);
   }

   /** Size of a control, an image or its placeholder. */
   private static int[] sizeOf(Object[] item, Font font) {
      int[] a = (int[])item[0];
      int width = a[WIDTH];
      int height = a[HEIGHT];
      int control = a[CONTROL];
      // A loaded image's own size wins over the declared one.
      if(a[KIND] == IMAGE && item[3] != null) {
         width = ((Image)item[3]).getWidth();
         height = ((Image)item[3]).getHeight();
      } else if(a[KIND] == IMAGE || control == IMAGE_SUBMIT) {
         if(width <= 0 || height <= 0) {
            // The placeholder is the alt text's width plus 4, or 12 pixels without alt text, one
            // line high.
            width = item[1] != null && ((String)item[1]).length() > 0 ? font.stringWidth((String)item[1]) + 4 : 12;
            height = font.getHeight();
         }
      } else if(control == 2 || control == 3) {
         // Checkboxes and radios are squares 2 pixels less than the line height.
         width = height = font.getHeight() - 2;
      } else if(control == 4 || control == 5) {
         // Submit and reset are as wide as their text plus 8.
         width = font.stringWidth((String)item[1]) + 8;
      }

      // Every input except an image submit gets a fixed height, the font height plus 4.
      if(a[KIND] == INPUT && control != IMAGE_SUBMIT) {
         height = font.getHeight() + 4;
      }

      return new int[]{width, height};
   }

   /** Breaks the items into lines no wider than width: word wrap for text, boxes for the rest. */
   public final synchronized void layout(int width) {
      Vector boxes = new Vector();
      Vector line = new Vector();
      Font plain = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
      int x = 0;
      int y = 0;

      // One extra pass with no item acts as a final break, so the last line is placed.
      for(int i = 0; i <= this.items.size(); ++i) {
         Object[] item = i < this.items.size() ? (Object[])this.items.elementAt(i) : null;
         int[] a = item == null ? null : (int[])item[0];
         int kind = a == null ? BREAK : a[KIND];
         Font font = a == null ? plain : fontOf(a);
         if(kind == BREAK || kind == BLOCK || kind == RULE || kind == SPACING) {
            y = this.endLine(line, boxes, y, width);
            // A break on an empty line adds half a line of space; after content it only ends the
            // line.
            if(kind == BREAK && x == 0) {
               y += plain.getHeight() >> 1;
            } else if(kind == RULE) {
               // A rule is a full-width box 5 pixels high; start and end stay 0.
               boxes.addElement(new int[]{i, 0, y, width, 5, 0, 0});
               y += 5;
            } else if(kind == SPACING) {
               boxes.addElement(new int[]{i, 0, y, width, a[HEIGHT], 0, 0});
               y += a[HEIGHT];
            }

            x = 0;
         } else if(kind == TEXT) {
            String text = (String)item[1];
            int space = font.charWidth(' ');
            int start = 0;
            // Words split at single spaces. Two spaces in a row give an empty word, which still
            // gets a gap.
            while(start < text.length()) {
               int end = text.indexOf(' ', start);
               end = end < 0 ? text.length() : end;
               int wordWidth = font.substringWidth(text, start, end - start);
               int gap = x > 0 ? space : 0;
               // A word wider than the line on an empty line is placed anyway and overflows.
               if(x > 0 && x + gap + wordWidth > width) {
                  y = this.endLine(line, boxes, y, width);
                  x = gap = 0;
               }

               // y is set later by endLine.
               line.addElement(new int[]{i, x + gap, 0, wordWidth, font.getHeight(), start, end});
               x += gap + wordWidth;
               // Adding 1 skips the space that ended the word.
               start = end + 1;
            }
         } else if(a[CONTROL] != HIDDEN) {
            int[] size = sizeOf(item, font);
            // Controls on a line sit 2 pixels apart.
            int gap = x > 0 ? 2 : 0;
            if(x > 0 && x + gap + size[0] > width) {
               y = this.endLine(line, boxes, y, width);
               x = gap = 0;
            }

            line.addElement(new int[]{i, x + gap, 0, size[0], size[1], 0, 0});
            x += gap + size[0];
         }
      }

      // The new boxes replace the old only once the layout is complete.
      this.boxes = boxes;
      this.height = y;
   }

   /** Places the boxes of one line under y, bottom-aligned and centred if their text asks; returns the next y. */
   private int endLine(Vector line, Vector boxes, int y, int width) {
      int lineHeight = 0;
      int right = 0;
      for(int i = 0; i < line.size(); ++i) {
         int[] box = (int[])line.elementAt(i);
         lineHeight = Math.max(lineHeight, box[4]);
         // Boxes are in x order, so the last one gives the line's right edge.
         right = box[1] + box[3];
      }

      int shift = 0;
      // The first box's item decides the whole line; ALIGN 1 centres it.
      if(line.size() > 0 && ((int[])((Object[])this.items.elementAt(((int[])line.elementAt(0))[0]))[0])[ALIGN] == 1) {
         // With width 240 and right 100, every box shifts by 70.
         shift = (width - right) >> 1;
      }

      for(int i = 0; i < line.size(); ++i) {
         int[] box = (int[])line.elementAt(i);
         box[1] += shift;
         // Boxes are bottom-aligned: a box 10 high on a 16-high line is placed 6 below the line's
         // top.
         box[2] = y + lineHeight - box[4];
         boxes.addElement(box);
      }

      line.removeAllElements();
      // An empty line leaves y unchanged.
      return y + lineHeight;
   }

   public static void staticClinitSuperClone() {
      MultiME.classLoaded("DocumentRenderer");
   }

   public static void staticSuperCleaningRoutine() {
   }

   static {
      MultiME.classLoaded("DocumentRenderer");
   }
}
