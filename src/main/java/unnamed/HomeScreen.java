package unnamed;

import java.io.ByteArrayOutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

import multime.MultiME;

/**
 * The browser's main screen: paints the laid-out page, scrolls it, moves the focus over links and
 * form controls, follows links, edits and submits forms, and carries the menu commands.
 */
public final class HomeScreen extends BaseCanvas implements CommandListener {
   /** Whether the start page loads when the browser starts; ImageCache.isEnabled decides on it. */
   public static boolean loadOnStart = true;
   /** Width pages are laid out to. */
   public static int maxWidth = 0;
   /** Bytes received over all connections, added by CountingInputStream. */
   public static long totalBytesRead = 0L;
   /**
    * Named as the boundary in the Content-Type of multipart submissions.
    */
   private static final String BOUNDARY = "----------izQ290kHh6g3Yn2IeyJCoc";
   private static final int LINK_COLOR = 0x0000CC;
   /** Commands of the screens ImageListScreen opens over the page (text box, image list) and of the image view. */
   static final int CMD_SAVE_ALL = 0, CMD_SAVE_SEL = 1, CMD_SAVE_PAGE = 2, CMD_SHARE = 3, CMD_BACK = 4, CMD_CLOSE = 5,
         CMD_PREV = 6, CMD_NEXT = 7, CMD_GOTO = 8, CMD_FIND = 9, CMD_FIND_NEXT = 10, CMD_ZOOM_IN = 11, CMD_ZOOM_OUT = 12,
         CMD_HOME = 13, CMD_HELP = 14, CMD_EXIT = 15, CMD_CANCEL = 16, CMD_OK = 17;
   /** Made with the screen (a Command needs the phone's display). */
   static ShortCommand[] commands = null;

   public Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
   private WebClient client;
   private NavigationState navigation;
   /** The page shown, its laid-out content in page.document. */
   LoadRequest page = null;
   /** The page whose image the image view shows, and which of its images (ImageListScreen sets both). */
   DocumentRenderer lastPage = null;
   short selectedIndex = 0;
   /** The page's text view and image list (menu "Page Contents", "Enlarge Image"). */
   private ImageListScreen contents = new ImageListScreen(this);
   /** Error or result text shown instead of the page, and the progress line at the bottom. */
   String message = null;
   String status = null;
   int scroll = 0;
   /** Index into targets of the focused link or control, -1 for none. */
   int focus = -1;
   /** Items that take the focus (links and visible form controls), in page order. */
   private Vector targets = new Vector();
   private boolean layoutNeeded = false;
   private TextBox editor = null;
   /** The control being edited in the editor, or null when the editor asks for a URL. */
   private Object[] edited = null;
   private ShortCommand okCommand = new ShortCommand(WebClient.inputLabels[0], (short)0, Command.OK, 1);
   private ShortCommand cancelCommand = new ShortCommand(WebClient.inputLabels[1], (short)1, Command.CANCEL, 1);

   public HomeScreen(WebClient client) {
      this.client = client;
      this.navigation = new NavigationState(this);
      commands = commands();
      // Leaves a 2-pixel margin on each side, matching the +2 offset in paintBox. A 240-pixel
      // screen lays out to 236.
      maxWidth = this.getWidth() - 4;
      // Ids are the labels' indices in WebClient.menuItems: Enter URL, Back, Refresh, Test Network, Page Contents,
      // Enlarge Image, Exit.
      short[] ids = new short[]{7, 14, 13, 54, 48, 47};
      for(int i = 0; i < ids.length; ++i) {
         this.addCommand(new ShortCommand(WebClient.menuItems[ids[i]], ids[i]));
      }

      // Traffic is WebClient.dialogTexts[66]: its id is that index, past the menu ids
      this.addCommand(new ShortCommand(WebClient.dialogTexts[66], (short)66));
      this.addCommand(new ShortCommand(WebClient.menuItems[5], (short)5, Command.EXIT, 1));
      this.setCommandListener(this);
   }

   /** Shows the screen, loads the start page if asked, and lets the splash hand over. */
   public final void show(boolean loadStartPage) {
      this.client.display.setCurrent(this);
      if(loadStartPage) {
         this.navigateTo(null, BrowserConfig.startPage, null, 0, null, 0, -1);
      }

      this.client.browserView.setScreenState(99);
   }

   /** Puts d on the display; this screen comes back laid out again when its page was marked dirty meanwhile. */
   public final void show(Displayable d) {
      // Marks for layout before the screen returns, so the next paint lays the page out to the
      // current width.
      if(d == this && this.page != null && this.page.dirty) {
         this.page.dirty = false;
         this.refresh();
      }

      this.client.display.setCurrent(d);
   }

   /** Runs a browser action: 12 shows image selectedIndex of lastPage at its own size, Back returns to the page. */
   public final void dispatch(int action) {
      if(action == 12 && this.lastPage != null) {
         Form view = new Form(WebClient.dialogTexts[75]);
         view.append(this.lastPage.getImage(this.selectedIndex));
         view.addCommand(commands[CMD_BACK]);
         view.setCommandListener(this);
         this.show(view);
      }

   }

   public final void navigateTo(String referer, String url, byte[] body, int method, String contentType, int mode, int position) {
      LoadRequest request = new LoadRequest(url, method, body, contentType, mode);
      request.position = position;
      this.navigation.open(request);
   }

   public final NavigationState getNavigationState() {
      return this.navigation;
   }

   public final void refresh() {
      this.layoutNeeded = true;
      this.markDirty();
   }

   public final void release() {
      if(this.navigation.loader != null) {
         this.navigation.loader.cancel(true, true);
      }

   }

   /** A page has been parsed: show it from the top. */
   public final synchronized void setDocument(DocumentRenderer document, LoadRequest request) {
      LoadRequest left = this.page;
      request.document = document;
      this.page = request;
      // the page left behind lets its content go
      if(left != null && left != request) {
         left.document = null;
         left.raw = null;
      }

      this.message = null;
      this.scroll = 0;
      // Indices into the old page's targets mean nothing on the new page.
      this.focus = -1;
      this.setTitle(document.title());
      this.refresh();
      // Rebuilds targets at once, so a key pressed before the first paint finds them.
      this.layout();
   }

   /** Shows text instead of the page; the load's status line goes with it. */
   public final void showError(String text) {
      this.status = null;
      this.message = text;
      this.markDirty();
   }

   public final void setStatus(String text) {
      this.status = text;
      this.markDirty();
   }

   protected final void sizeChanged(int width, int height) {
      maxWidth = width - 4;
      this.refresh();
   }

   private synchronized void layout() {
      if(this.layoutNeeded && this.page != null) {
         // Cleared before the work, so every call after this one skips layout until refresh sets
         // the flag again.
         this.layoutNeeded = false;
         this.page.document.layout(maxWidth);
         Vector targets = new Vector();
         int lastLink = -1;
         for(int i = 0; i < this.page.document.boxes.size(); ++i) {
            // A box is {item index, x, y, width, height, text start, text end}. y is in page
            // coordinates.
            int[] box = (int[])this.page.document.boxes.elementAt(i);
            int[] a = this.attributes(box[0]);
            String href = a[DocumentRenderer.LINK] >= 0 ? (String)this.page.document.links.elementAt(a[DocumentRenderer.LINK]) : null;
            // A link wrapped over several consecutive boxes gives one target, its first box. If
            // other content comes between two parts of one link, the link counts twice.
            if(a[DocumentRenderer.KIND] == DocumentRenderer.INPUT || href != null && href.length() > 0 && a[DocumentRenderer.LINK] != lastLink) {
               targets.addElement(box);
               lastLink = a[DocumentRenderer.LINK];
            }
         }

         this.targets = targets;
      }

   }

   private Object[] item(int index) {
      return (Object[])this.page.document.items.elementAt(index);
   }

   private int[] attributes(int index) {
      return (int[])this.item(index)[0];
   }

   public final void paintContent(OffsetGraphics g) {
      int width = this.getWidth();
      int height = this.getHeight();
      g.setColor(0xFFFFFF);
      g.fillRect(0, 0, width, height);
      this.layout();
      g.setFont(this.font);
      if(this.message != null) {
         g.setColor(0);
         int y = 2;
         String text = this.message;
         // Each newline starts a new paragraph, and each paragraph wraps to maxWidth on its own.
         while(text != null) {
            int end = text.indexOf('\n');
            char[][] lines = StringUtil.wrapText(end < 0 ? text : text.substring(0, end), maxWidth, this.font);
            for(int i = 0; i < lines.length; ++i) {
               g.drawChars(lines[i], 0, lines[i].length, 2, y, Graphics.TOP | Graphics.LEFT);
               y += this.font.getHeight();
            }

            text = end < 0 ? null : text.substring(end + 1);
         }
      } else if(this.page != null) {
         int[] focused = this.focus >= 0 && this.focus < this.targets.size() ? (int[])this.targets.elementAt(this.focus) : null;
         int start = -1;
         for(int i = 0; i < this.page.document.boxes.size(); ++i) {
            int[] box = (int[])this.page.document.boxes.elementAt(i);
            // The test is >=, so a box whose bottom touches the top edge is still painted.
            if(box[2] + box[4] >= this.scroll && box[2] < this.scroll + height) {
               start = start < 0 ? box[0] : start;
               // Highlights every box of the focused link, not only the box that holds the focus.
               this.paintBox(g, box, focused != null && (box[0] == focused[0] || this.attributes(box[0])[DocumentRenderer.LINK] >= 0 && this.attributes(box[0])[DocumentRenderer.LINK] == this.attributes(focused[0])[DocumentRenderer.LINK]));
            }
         }

         // The item index of the first visible box, or 0 when no box is visible.
         this.page.document.start = Math.max(0, start);
      }

      if(this.status != null) {
         // Painted last, so the status bar covers the bottom of the page.
         int top = height - this.font.getHeight() - 2;
         g.setColor(0xDDDDDD);
         g.fillRect(0, top, width, height - top);
         g.setColor(0);
         g.drawString(this.status, 2, top + 1, Graphics.TOP | Graphics.LEFT);
      }

   }

   private void paintBox(OffsetGraphics g, int[] box, boolean focused) {
      Object[] item = this.item(box[0]);
      int[] a = (int[])item[0];
      int x = box[1] + 2;
      int y = box[2] - this.scroll;
      int w = box[3];
      int h = box[4];
      int kind = a[DocumentRenderer.KIND];
      Font font = DocumentRenderer.fontOf(a);
      g.setFont(font);
      if(kind == DocumentRenderer.TEXT) {
         // Text in a link with colour 0 takes the link colour. A set colour is kept.
         int color = a[DocumentRenderer.LINK] >= 0 && a[DocumentRenderer.COLOR] == 0 ? LINK_COLOR : a[DocumentRenderer.COLOR];
         // A background of -1 means the box is not filled.
         if(focused || a[DocumentRenderer.BACKGROUND] != -1) {
            g.setColor(focused ? LINK_COLOR : a[DocumentRenderer.BACKGROUND]);
            g.fillRect(x, y, w, h);
         }

         g.setColor(focused ? 0xFFFFFF : color);
         g.drawString(((String)item[1]).substring(box[5], box[6]), x, y, Graphics.TOP | Graphics.LEFT);
         if(a[DocumentRenderer.LINK] >= 0) {
            g.drawLine(x, y + h - 1, x + w - 1, y + h - 1);
         }
      } else if(kind == DocumentRenderer.RULE || kind == DocumentRenderer.SPACING) {
         g.setColor(kind == DocumentRenderer.RULE ? 0x808080 : a[DocumentRenderer.COLOR]);
         g.fillRect(x, y + (kind == DocumentRenderer.RULE ? 2 : 0), w - 4, kind == DocumentRenderer.RULE ? 1 : h);
      } else if(kind == DocumentRenderer.IMAGE && item[3] != null) {
         g.drawImage((Image)item[3], x, y, Graphics.TOP | Graphics.LEFT);
      } else {
         int control = a[DocumentRenderer.CONTROL];
         String text = (String)item[1];
         if(control == DocumentRenderer.SELECT) {
            Vector options = (Vector)item[3];
            // For a select, CHECKED is the index of the chosen option. With no options the select
            // shows empty.
            text = options.size() > 0 ? (String)((Object[])options.elementAt(a[DocumentRenderer.CHECKED]))[0] : "";
         } else if(control == 1) {
            // One asterisk per character, capped at 16, so the length shows but the text does not.
            text = "****************".substring(0, Math.min(16, text.length()));
         } else if(control == 2 || control == 3) {
            text = a[DocumentRenderer.CHECKED] != 0 ? "x" : "";
         }

         g.setColor(kind == DocumentRenderer.INPUT && control == 4 ? 0xDDDDDD : 0xFFFFFF);
         g.fillRect(x, y, w, h);
         g.setColor(focused ? LINK_COLOR : 0x808080);
         g.drawRect(x, y, w - 1, h - 1);
         g.setColor(0);
         g.drawAlignedText(text == null ? "" : text, x + 2, y + 2, w - 4, h - 4, 1, 1, true, 0);
      }

   }

   protected final void onKeyPressed(int keyCode) {
      if(keyCode == Canvas.UP || keyCode == Canvas.DOWN) {
         this.moveFocus(keyCode == Canvas.UP ? -1 : 1);
      } else if(keyCode == Canvas.LEFT || keyCode == Canvas.RIGHT) {
         this.scrollBy(keyCode == Canvas.LEFT ? -this.getHeight() : this.getHeight());
      } else if(keyCode == Canvas.FIRE) {
         this.activate();
      }

   }

   private void scrollBy(int delta) {
      if(this.page != null) {
         // The highest value is the page height less the screen height, plus 4. A 1000-pixel page
         // on a 300-pixel screen stops at 704. A page shorter than the screen stays at 0.
         this.scroll = Math.max(0, Math.min(this.scroll + delta, this.page.document.height - this.getHeight() + 4));
         this.markDirty();
      }

   }

   private boolean visible(int target) {
      int[] box = (int[])this.targets.elementAt(target);
      // Counts only a box that fits entirely on screen.
      return box[2] >= this.scroll && box[2] + box[4] <= this.scroll + this.getHeight();
   }

   /** Moves to the next link or control if it is on screen, else scrolls half a screen towards it. */
   private void moveFocus(int step) {
      if(this.page == null || this.message != null) {
         return;
      }

      this.layout();
      int next = this.focus + step;
      if(next >= 0 && next < this.targets.size() && this.visible(next)) {
         this.focus = next;
      } else {
         // Half a screen, for example 160 pixels on a 320-pixel screen. At either end of targets
         // this only scrolls, and focus stays where it is.
         this.scrollBy(step * (this.getHeight() >> 1));
         if(next >= 0 && next < this.targets.size() && this.visible(next)) {
            this.focus = next;
         }
      }

      this.markDirty();
   }

   /** Select: follows the focused link, toggles or edits the focused control, or submits its form. */
   private void activate() {
      if(this.page == null || this.message != null || this.focus < 0 || this.focus >= this.targets.size()) {
         return;
      }

      Object[] item = this.item(((int[])this.targets.elementAt(this.focus))[0]);
      int[] a = (int[])item[0];
      int control = a[DocumentRenderer.CONTROL];
      if(a[DocumentRenderer.KIND] != DocumentRenderer.INPUT) {
         // Only links and inputs become targets, so a target that is not an input has a valid LINK
         // index.
         this.navigateTo(this.page.url, (String)this.page.document.links.elementAt(a[DocumentRenderer.LINK]), null, 0, null, 0, -1);
      } else if(control == 2) {
         a[DocumentRenderer.CHECKED] = 1 - a[DocumentRenderer.CHECKED];
      } else if(control == 3) {
         for(int i = 0; i < this.page.document.items.size(); ++i) {
            int[] other = this.attributes(i);
            // Clears every radio of this form with the same name, itself included, before setting
            // it. An unnamed radio clears nothing.
            if(other[DocumentRenderer.CONTROL] == 3 && other[DocumentRenderer.FORM] == a[DocumentRenderer.FORM] && item[2] != null && item[2].equals(this.item(i)[2])) {
               other[DocumentRenderer.CHECKED] = 0;
            }
         }

         a[DocumentRenderer.CHECKED] = 1;
      } else if(control == 4 || control == DocumentRenderer.IMAGE_SUBMIT) {
         this.submit(a[DocumentRenderer.FORM], item);
      } else if(control == DocumentRenderer.SELECT) {
         // Steps to the next option and wraps after the last. The max guards against division by
         // zero on an empty list.
         a[DocumentRenderer.CHECKED] = (a[DocumentRenderer.CHECKED] + 1) % Math.max(1, ((Vector)item[3]).size());
      } else if(control != 5) {
         this.edit(item, (String)item[2], (String)item[1], a[DocumentRenderer.MAX_LENGTH], control == 1 ? TextField.PASSWORD : TextField.ANY);
      }

      this.markDirty();
   }

   /** Opens a TextBox on a control's value, or on a URL to load when item is null. */
   private void edit(Object[] item, String title, String value, int maxLength, int constraints) {
      value = value == null ? "" : value;
      // Capacity never drops below the value's length, since a TextBox rejects text longer than
      // its maximum size. A limit of 0 or less becomes 8192.
      this.editor = new TextBox(title, value, Math.max(maxLength > 0 ? maxLength : 8192, value.length()), constraints);
      this.edited = item;
      this.editor.addCommand(this.okCommand);
      this.editor.addCommand(this.cancelCommand);
      this.editor.setCommandListener(this);
      this.client.display.setCurrent(this.editor);
   }

   /** Encodes the form's fields (the pressed button's among them) and loads its action. */
   private void submit(int formId, Object[] submitter) {
      // Controls outside any form carry -1, and submitting them does nothing.
      if(formId < 0) {
         return;
      }

      PageInfo form = (PageInfo)this.page.document.forms.elementAt(formId);
      Vector keys = new Vector();
      Vector values = new Vector();
      // Indexed by key position. There are never more keys than items, so the array cannot
      // overflow.
      boolean[] files = new boolean[this.page.document.items.size()];
      for(int i = 0; i < this.page.document.items.size(); ++i) {
         Object[] item = this.item(i);
         int[] a = (int[])item[0];
         int control = a[DocumentRenderer.CONTROL];
         String value = (String)item[1];
         // Skips unnamed fields, unchecked boxes and radios, submit buttons other than the pressed
         // one, image buttons, and control 5.
         if(a[DocumentRenderer.KIND] != DocumentRenderer.INPUT || a[DocumentRenderer.FORM] != formId || StringUtil.isEmpty((String)item[2])
               || (control == 2 || control == 3) && a[DocumentRenderer.CHECKED] == 0 || control == 4 && item != submitter
               || control == 5 || control == DocumentRenderer.IMAGE_SUBMIT) {
            continue;
         }

         if(control == DocumentRenderer.SELECT) {
            Vector options = (Vector)item[3];
            if(options.size() == 0) {
               continue;
            }

            Object[] option = (Object[])options.elementAt(a[DocumentRenderer.CHECKED]);
            byte[] bytes = (byte[])option[1];
            // An option with stored value bytes sends them decoded. Otherwise it sends its shown
            // text.
            value = bytes == null || bytes.length == 0 ? (String)option[0] : DocumentRenderer.string(bytes);
         } else if((control == 2 || control == 3) && StringUtil.isEmpty(value)) {
            // A checked box without a value sends "on", as HTML forms do.
            value = "on";
         }

         files[keys.size()] = control == DocumentRenderer.FILE;
         keys.addElement(item[2]);
         values.addElement(value == null ? "" : value);
      }

      form.keys = new String[keys.size()];
      form.values = new String[keys.size()];
      keys.copyInto(form.keys);
      values.copyInto(form.values);
      // A form without an action submits to the page's own URL.
      String action = StringUtil.isEmpty(form.url) ? this.page.url : form.url;
      // Kind 1 is sent with method 1 (a body). The multipart check ignores case.
      if(form.kind == 1 && form.tag != null && form.tag.toLowerCase().startsWith("multipart/form-data")) {
         ByteArrayOutputStream out = new ByteArrayOutputStream();
         // A null result shows an error, and nothing is sent.
         if(HtmlParser.writeMultipartForm(form.keys, form.values, files, form.title, out) == null) {
            this.showError(WebClient.errorTexts[0]);
            return;
         }
         this.navigateTo(this.page.url, action, out.toByteArray(), 1, "multipart/form-data; boundary=" + BOUNDARY, 0, -1);
         return;
      }

      StringBuffer query = new StringBuffer();
      for(int i = 0; i < form.keys.length; ++i) {
         query.append(i > 0 ? "&" : "");
         encode(query, form.keys[i], form.title);
         query.append('=');
         encode(query, form.values[i], form.title);
      }

      if(form.kind == 1) {
         this.navigateTo(this.page.url, action, query.toString().getBytes(), 1, "application/x-www-form-urlencoded", 0, -1);
      } else {
         // A GET replaces any query already in the action. "a.cgi?x=1" with q=2 gives "a.cgi?q=2".
         int mark = action.indexOf('?');
         this.navigateTo(this.page.url, (mark < 0 ? action : action.substring(0, mark)) + "?" + query, null, 0, null, 0, -1);
      }

   }

   /** Appends the value's bytes in the form's charset, URL-encoded. */
   private static void encode(StringBuffer out, String value, String charset) {
      byte[] bytes = StringUtil.encodeValue(value, charset);
      for(int i = 0; i < bytes.length; ++i) {
         // The mask undoes Java's signed bytes. Without it, c >> 4 would be negative and charAt
         // would throw.
         int c = bytes[i] & 0xFF;
         // Letters, digits and -_.* go through as they are. A space becomes '+', and any other
         // byte becomes %XX in upper case, so '/' gives "%2F".
         if(c >= 'a' && c <= 'z' || c >= 'A' && c <= 'Z' || c >= '0' && c <= '9' || "-_.*".indexOf(c) >= 0) {
            out.append((char)c);
         } else if(c == ' ') {
            out.append('+');
         } else {
            out.append('%').append("0123456789ABCDEF".charAt(c >> 4)).append("0123456789ABCDEF".charAt(c & 15));
         }
      }

   }

   public final void commandAction(Command command, Displayable displayable) {
      // A true result means MultiME has handled the command, and nothing more runs.
      if(MultiME.previewCommandAction(this, command, displayable)) {
         return;
      }

      // The editor's commands come first. Any command but OK closes the editor and discards the
      // text.
      if(displayable == this.editor) {
         if(command == this.okCommand) {
            if(this.edited != null) {
               // Stores the text as the control's value. The refresh below lays the page out again
               // with it.
               this.edited[1] = this.editor.getString();
            } else {
               this.navigateTo(null, this.editor.getString(), null, 0, null, 0, -1);
            }
         }

         this.editor = null;
         this.edited = null;
         this.client.display.setCurrent(this);
         this.refresh();
         return;
      }

      switch(((ShortCommand)command).commandId) {
      case 5:
         this.client.destroyApp(true);
         this.client.notifyDestroyed();
         break;
      case 7:
         this.edit(null, WebClient.dialogTexts[2], this.page != null ? this.page.url : "http://", 1024, TextField.URL);
         break;
      case 13:
         this.navigation.goTo(0);
         break;
      case 14:
         // Back does nothing when there is no earlier entry.
         if(this.navigation.canGoBack()) {
            this.navigation.goTo(-1);
         }
         break;
      case 54:
         this.client.browserView = new LoadingCanvas(this.client, true);
         break;
      case 48:
         this.contents.showText(this.page, true, false, false);
         break;
      case 47:
         this.contents.showImages();
         break;
      case 66:
         this.show(new Alert(WebClient.dialogTexts[21], String.valueOf(totalBytesRead), null, AlertType.INFO));
         break;
      // Close, Back, Cancel and OK of the screens over the page all carry id 58 and return here.
      case 58:
         this.show(this);
         break;
      case 6:
         this.show(this);
         this.navigateTo(null, BrowserConfig.startPage, null, 0, null, 0, -1);
         break;
      case 12:
         StringBuffer tips = new StringBuffer();
         // The tips are startupTexts 12 to 16, one per line.
         for(int i = 12; i <= 16; ++i) {
            tips.append(WebClient.startupTexts[i]).append('\n');
         }

         this.show(new Alert(WebClient.dialogTexts[85], tips.toString(), null, AlertType.INFO));
      }

   }

   /**
    * The commands by CMD_*, labelled from WebClient's tables. Their ids are menu ids as in the constructor: Close (58)
    * returns to the page, and so do Back, Cancel and OK, which carry its id; Home (6) loads the start page, Faq (12)
    * shows the tips, Exit (5) ends. The others (-1) come only with text view settings nothing turns on.
    */
   private static ShortCommand[] commands() {
      String[] m = WebClient.menuItems;
      String[] b = WebClient.buttonLabels;
      String[] labels = new String[]{WebClient.dialogTexts[80], m[36], m[16], WebClient.dialogTexts[26], b[7], m[58], m[25], m[24], m[30], m[46], b[3], m[62], m[64], m[6], m[12], m[5], b[1], b[5]};
      short[] ids = new short[]{-1, -1, -1, -1, 58, 58, -1, -1, -1, -1, -1, -1, -1, 6, 12, 5, 58, 58};
      ShortCommand[] commands = new ShortCommand[labels.length];
      for(int i = 0; i < labels.length; ++i) {
         // Back, Exit, Cancel and OK get their own command types so the phone can place them. All
         // others are SCREEN.
         int type = i == CMD_BACK ? Command.BACK : i == CMD_EXIT ? Command.EXIT : i == CMD_CANCEL ? Command.CANCEL : i == CMD_OK ? Command.OK : Command.SCREEN;
         commands[i] = new ShortCommand(labels[i], ids[i], type, 1);
      }

      return commands;
   }

   public static void staticClinitSuperClone() {
      MultiME.classLoaded("HomeScreen");
      // Puts every static back to its declared starting value.
      loadOnStart = true;
      maxWidth = 0;
      totalBytesRead = 0L;
      commands = null;
   }

   public static void staticSuperCleaningRoutine() {
      commands = null;
   }

   static {
      MultiME.classLoaded("HomeScreen");
   }
}
