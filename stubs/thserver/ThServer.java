/*
 * Stand-in for the THJava browser's layout server, which is not available. The doorkeeper
 * (/cgi-bin/thdoorkeeper?3%20, TEA-enciphered both ways; over HTTPS ?0%20, plain) logs a user in and names this
 * same server as the session address; session requests (POST /) carry the user's clicks, field edits, list
 * choices and keys. Pages on 127.0.0.1 or localhost and local files are fetched and laid out by a tiny layout of
 * its own (no CSS) into the answer records that unnamed.ServerSync reads. A page that wants a log-in (HTTP 401)
 * becomes a credentials prompt; a <video> a video widget, whose stream (asked with <GV ...>) is the page's own
 * rtsp:// address; an <isindex> a question, whose answer (<IQ,hex,text>) opens the page with the words as its
 * query; error reports are kept in reports. Listens on 127.0.0.1 only.
 */
package thserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.Adler32;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class ThServer implements HttpHandler {
  static final int MARGIN = 4, CHAR_W = 6, LINE_H = 16, TOP = 20, BOTTOM = 20, CTRL_H = 18;
  static final int DELTA = 0x9E3779B9, K0 = 0x01020304, K1 = 0x05060708;
  static final String HOME = "about:home", SPACES = " \t\r\n\f";
  static final String HOME_HTML = "<title>THJava server stand-in</title><h1>THJava server stand-in</h1>"
      + "<p>The server stand-in is running. Enter URL opens a page (on 127.0.0.1, or a file).";
  static final Pattern ATTR = Pattern.compile("([^\\s=/>]+)(?:\\s*=\\s*(\"[^\"]*\"|'[^']*'|[^\\s>]+))?");
  static final String BREAKS = "/?(p|div|h[1-6]|li|tr|ul|ol|dl|dt|dd|table|form|hr|center|blockquote|pre)";

  private final HttpServer http;
  private HttpServer secure;
  private final int port;
  /** The error reports received, as sent: "NAME: ...^PHONENUMBER / EMAIL:...^OTHERS:...". */
  public final List<String> reports = new Vector<>();
  private final Map<String, User> users = new HashMap<>();
  private int userCount, pageCount;
  private long imageCount;

  /**
   * One user's session: the pages shown (the last is on screen), the field or list clicked last, the page that
   * asked for credentials and the Authorization given for it, the video address asked for.
   */
  static final class User {
    int width = 240;
    final List<Page> history = new ArrayList<>();
    final Map<Integer, Page> pages = new HashMap<>();
    Item clicked;
    Page asked;
    String auth, video;
  }

  /**
   * A laid-out page (question: its <isindex>'s prompt), or (alert != null) a fetch that failed, or (prompt 3: user,
   * 4: also domain) one wanting a log-in.
   */
  static final class Page {
    int id, width, height, prompt;
    String url, title, alert, dial, question;
    final List<Item> items = new ArrayList<>();
    final Map<String, List<Item>> maps = new HashMap<>();
  }

  /** 'L' text, 'B' link or button, 'M' image, 'T' field, 'D' list, 'F' file field, 'V' video; 'H' a hidden value, 'A' a map's area. */
  static final class Item {
    char kind;
    int x, y, w, h, flags, selected;
    String text = "", href, name, value, map;
    Form form;
    long key;
    byte[] png;
    final List<String> options = new ArrayList<>(), values = new ArrayList<>();
  }

  static final class Form {
    String action;
    final List<Item> fields = new ArrayList<>();
  }

  private ThServer(int port) throws IOException {
    this.port = port;
    http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
    http.createContext("/", this);
    http.start();
  }

  /** Starts the server on 127.0.0.1:port. */
  public static ThServer start(int port) throws IOException {
    return new ThServer(port);
  }

  /** Also answers HTTPS on 127.0.0.1:port, with the key and certificate of a PKCS12 key store. */
  public ThServer https(int port, String keyStore, String password) throws Exception {
    KeyStore keys = KeyStore.getInstance("PKCS12");
    try (FileInputStream in = new FileInputStream(keyStore)) {
      keys.load(in, password.toCharArray());
    }
    KeyManagerFactory km = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
    km.init(keys, password.toCharArray());
    SSLContext tls = SSLContext.getInstance("TLS");
    tls.init(km.getKeyManagers(), null, null);
    HttpsServer s = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
    s.setHttpsConfigurator(new HttpsConfigurator(tls));
    s.createContext("/", this);
    s.start();
    secure = s;
    return this;
  }

  public void close() {
    http.stop(0);
    if (secure != null) secure.stop(0);
  }

  /** Arguments: the HTTP port, then optionally the HTTPS port, a PKCS12 key store and its password. */
  public static void main(String[] args) throws Exception {
    ThServer server = start(Integer.parseInt(args[0]));
    if (args.length > 3) server.https(Integer.parseInt(args[1]), args[2], args[3]);
    Object forever = new Object();
    synchronized (forever) {
      while (true) forever.wait();
    }
  }

  // ---- HTTP and TEA ----

  public void handle(HttpExchange ex) throws IOException {
    try {
      byte[] body = readAll(ex.getRequestBody());
      String query = ex.getRequestURI().getQuery();
      boolean door = ex.getRequestURI().getPath().equals("/cgi-bin/thdoorkeeper");
      boolean tea = door && query != null && query.trim().equals("3");
      if (tea) tea(body, false);
      int len = body.length;
      if (len > 0 && (body[len - 1] & 0xFF) < len) len -= (body[len - 1] & 0xFF) + 1;
      byte[] answer;
      synchronized (this) {
        answer = answer(parse(body, len), door);
      }
      if (tea && answer.length % 8 != 0) {
        byte[] padded = new byte[(answer.length + 7) / 8 * 8];
        System.arraycopy(answer, 0, padded, 0, answer.length);
        answer = padded;
      }
      if (tea) tea(answer, true);
      ex.sendResponseHeaders(200, answer.length == 0 ? -1 : answer.length);
      ex.getResponseBody().write(answer);
    } catch (Exception e) {
      e.printStackTrace();
      ex.sendResponseHeaders(500, -1);
    } finally {
      ex.close();
    }
  }

  static byte[] readAll(InputStream in) throws IOException {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    byte[] buf = new byte[4096];
    for (int n; (n = in.read(buf)) > 0;) out.write(buf, 0, n);
    in.close();
    return out.toByteArray();
  }

  /** TEA in place over the whole 8-byte blocks, each two little-endian words. */
  static void tea(byte[] b, boolean encrypt) {
    for (int off = 0; off + 8 <= b.length; off += 8) {
      int v0 = le(b, off), v1 = le(b, off + 4), sum = encrypt ? 0 : DELTA * 32;
      for (int i = 0; i < 32; i++) {
        if (encrypt) {
          sum += DELTA;
          v0 += ((v1 << 4) + K0) ^ (v1 + sum) ^ ((v1 >>> 5) + K1);
          v1 += ((v0 << 4) + K0) ^ (v0 + sum) ^ ((v0 >>> 5) + K1);
        } else {
          v1 -= ((v0 << 4) + K0) ^ (v0 + sum) ^ ((v0 >>> 5) + K1);
          v0 -= ((v1 << 4) + K0) ^ (v1 + sum) ^ ((v1 >>> 5) + K1);
          sum -= DELTA;
        }
      }
      for (int i = 0; i < 4; i++) {
        b[off + i] = (byte) (v0 >>> 8 * i);
        b[off + 4 + i] = (byte) (v1 >>> 8 * i);
      }
    }
  }

  static int le(byte[] b, int off) {
    return b[off] & 0xFF | (b[off + 1] & 0xFF) << 8 | (b[off + 2] & 0xFF) << 16 | (b[off + 3] & 0xFF) << 24;
  }

  // ---- requests ----

  /**
   * Splits the request into tags {name, argument}, each ended by ">\r\n"; other text ("null") is skipped.
   * A <tf,hex,text> takes exactly hex bytes of text, which may hold ',', '>' and line ends. Text ended by
   * ">\r\n" with no '<' before it is a record whose opener the client leaves blank (an error report, an
   * answer to credentials): its name is "".
   */
  static List<String[]> parse(byte[] b, int len) throws IOException {
    List<String[]> tags = new ArrayList<>();
    for (int i = 0, end; i < len; i = end + 3) {
      int open = i;
      while (open < len && b[open] != '<') open++;
      if ((end = find(b, i, len)) < 0) break;
      if (end < open) {
        tags.add(new String[] {"", new String(b, i, end - i, "UTF-8")});
        continue;
      }
      i = open;
      String head = new String(b, i + 1, end - i - 1, "UTF-8");
      int k = 0;
      while (k < head.length() && head.charAt(k) != ',' && head.charAt(k) != ' ') k++;
      String name = head.substring(0, k), arg = k < head.length() ? head.substring(k + 1) : "";
      int comma = head.indexOf(',', k + 1);
      if (name.equals("tf") && comma > 0) {
        int start = i + 1 + head.substring(0, comma + 1).getBytes("UTF-8").length;
        int n = number(head.substring(k + 1, comma), 16, -1);
        if (n >= 0 && find(b, start + n, len) == start + n) {
          end = start + n;
        } else {
          for (int j = len - 3; j > end; j--) {
            if (find(b, j, j + 3) == j) {
              end = j;
              break;
            }
          }
        }
        arg = new String(b, start, end - start, "UTF-8");
      }
      tags.add(new String[] {name, arg});
    }
    return tags;
  }

  /** Where the next ">\r\n" at or after from (before len) starts, or -1. */
  static int find(byte[] b, int from, int len) {
    for (int j = from; j + 2 < len; j++) {
      if (b[j] == '>' && b[j + 1] == '\r' && b[j + 2] == '\n') return j;
    }
    return -1;
  }

  static int number(String s, int radix, int otherwise) {
    try {
      return Integer.parseInt(s.trim(), radix);
    } catch (NumberFormatException e) {
      return otherwise;
    }
  }

  /**
   * Applies a request and builds its answer, empty when there is nothing to show. A doorkeeper request from
   * an unknown user logs in; one from a known user (a password field's edit) is applied as a session request.
   * An error report is kept whoever sends it.
   */
  private byte[] answer(List<String[]> tags, boolean door) throws IOException {
    for (String[] tag : tags) {
      if (tag[0].isEmpty() && tag[1].startsWith("NAME: ")) reports.add(tag[1]);
    }
    String id = !tags.isEmpty() && tags.get(0)[0].equals("UI") ? tags.get(0)[1] : "null";
    User user = users.get(id);
    boolean login = user == null;
    if (login && !door) return new byte[0];
    if (login) users.put(id = "u" + ++userCount, user = new User());
    Page show = apply(user, tags);
    if (login && show == null) show = open(user, HOME);
    if (show == null && user.video == null) return new byte[0];
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    DataOutputStream out = new DataOutputStream(bytes);
    if (login) {
      out.write('S');
      str(out, id);
      str(out, "127.0.0.1:" + port);
    }
    if (user.video != null) {
      out.write('U');
      str(out, user.video);
      user.video = null;
    }
    if (show == null) {
      out.write('X');
      return bytes.toByteArray();
    }
    if (show.dial != null) {
      out.write('N');
      str(out, show.dial);
      out.write('X');
      return bytes.toByteArray();
    }
    if (show.alert != null) {
      out.write('A');
      str(out, "Error");
      str(out, show.alert);
      out.write('X');
      return bytes.toByteArray();
    }
    if (show.prompt != 0) {
      out.write('K');
      out.write(show.prompt);
      str(out, "Log in to " + show.url);
      out.write('X');
      return bytes.toByteArray();
    }
    if (show.question != null) {
      out.write('Q');
      str(out, show.question);
      str(out, "");
      out.write(0);
    }
    for (Item it : show.items) {
      if (it.kind != 'M') continue;
      out.write('I');
      out.writeLong(it.key);
      out.writeShort(it.w);
      out.writeShort(it.h);
      out.writeInt(it.png.length);
      out.write(it.png);
    }
    if (!door) out.write('Z');
    out.write(door ? page(show) : zlib(page(show)));
    return bytes.toByteArray();
  }

  /**
   * Carries out the tags in order; returns the last page to show, or null. Credentials ("hex,user|password" or
   * "hex,user|password|domain", hex their length) count only in the request after the prompt. The <url> of the
   * page a question's answer went to is not opened again over the answer.
   */
  private Page apply(User user, List<String[]> tags) throws IOException {
    Page show = null, asked = user.asked;
    String answered = null;
    user.asked = null;
    for (String[] tag : tags) {
      String name = tag[0], arg = tag[1];
      String[] a = arg.split(",");
      Page current = user.history.isEmpty() ? null : user.history.get(user.history.size() - 1);
      Item clicked = user.clicked;
      int comma = arg.indexOf(',');
      boolean counted = comma > 0 && number(arg.substring(0, comma), 16, -1) == arg.length() - comma - 1;
      if (name.isEmpty() && asked != null && counted) {
        String[] c = arg.substring(comma + 1).split("\\|", -1);
        String login = (c.length > 2 ? c[2] + "\\" : "") + c[0] + ":" + (c.length > 1 ? c[1] : "");
        user.auth = "Basic " + base64(login.getBytes(StandardCharsets.UTF_8));
        show = open(user, asked.url);
      } else if (name.equals("GV")) {
        // The stream of a page's video: the real server's would be its own; here the page's rtsp:// address.
        user.video = arg.substring(arg.indexOf(' ') + 1);
      } else if (name.equals("PN") && number(a[0], 10, 0) > 0) {
        user.width = number(a[0], 10, 0);
      } else if (name.equals("IQ") && comma > 0 && current != null) {
        // as a browser answers <isindex>: the page's address, its query the words
        answered = current.url;
        String words = URLEncoder.encode(arg.substring(comma + 1), "UTF-8");
        show = open(user, current.url.replaceFirst("[?#].*", "") + "?" + words);
      } else if (name.equals("url") && !arg.equals("null") && !arg.equals(answered)) {
        show = open(user, arg.length() > 0 ? arg : HOME);
      } else if (name.equals("mp") && a.length >= 7) {
        // the image chooser: the image clicked, alone, at the size chosen (0: its own, or in proportion)
        Page p = user.pages.get(number(a[4], 10, -1));
        Item it = p == null ? null : hit(p.items, number(a[0], 10, 0) + number(a[2], 10, 0), number(a[1], 10, 0) + TOP + number(a[3], 10, 0));
        if (it != null && it.kind == 'M') show = sized(user, it, number(a[5], 10, 0), number(a[6], 10, 0));
      } else if (name.equals("mc") && a.length >= 5) {
        // cy is the widget's centre less the status bar (20 px); ox, oy are the page origin (0 so far)
        Page p = user.pages.get(number(a[4], 10, -1));
        int x = number(a[0], 10, 0) + number(a[2], 10, 0), y = number(a[1], 10, 0) + TOP + number(a[3], 10, 0);
        Item it = p == null ? null : hit(p.items, x, y);
        user.clicked = it != null && (it.kind == 'T' || it.kind == 'D' || it.kind == 'F') ? it : null;
        if (it != null && it.kind == 'M' && it.map != null) it = hit(p.maps.get(it.map), x - it.x, y - it.y);
        if (it != null && it.href != null && it.href.startsWith("tel:")) {
          show = new Page();
          show.dial = it.href.substring(4);
        } else if (it != null && it.href != null) {
          show = open(user, it.href);
        } else if (it != null && it.kind == 'B' && it.form != null) {
          show = submit(user, it);
        }
      } else if (name.equals("FO") && clicked != null && clicked.kind == 'F') {
        clicked.value = arg;
      } else if (name.equals("tf") && clicked != null && clicked.kind == 'T') {
        clicked.text = arg;
      } else if (name.matches("dm|lm") && clicked != null && clicked.kind == 'D') {
        int i = number(arg, 10, -1);
        if (i >= 0 && i < clicked.options.size()) clicked.selected = i;
      } else if (name.equals("KY") && arg.trim().equals("5") && user.history.size() > 1) {
        user.history.remove(user.history.size() - 1);
        show = user.history.get(user.history.size() - 1);
      } else if (name.equals("RF") && current != null && current.width == user.width) {
        show = current;
      } else if (name.equals("RF") && current != null) {
        user.history.remove(user.history.size() - 1);
        show = open(user, current.url);
        if (show.alert != null) user.history.add(current);
      }
    }
    return show;
  }

  /** A page showing the image alone at width x height; a 0 follows the other in proportion, both 0 its own size. */
  private Page sized(User user, Item image, int width, int height) {
    Page page = new Page();
    Item it = new Item();
    it.kind = 'M';
    it.png = image.png;
    it.key = ++imageCount;
    it.w = width > 0 ? width : height > 0 ? image.w * height / image.h : image.w;
    it.h = height > 0 ? height : width > 0 ? image.h * width / image.w : image.h;
    it.x = MARGIN;
    it.y = TOP + MARGIN;
    page.items.add(it);
    page.url = user.history.get(user.history.size() - 1).url;
    page.title = "Image";
    page.width = Math.max(user.width, it.w + 2 * MARGIN);
    page.height = it.y + it.h + MARGIN + BOTTOM;
    page.id = ++pageCount;
    user.history.add(page);
    user.pages.put(page.id, page);
    return page;
  }

  /** The clickable item holding (x, y), the last laid out first. */
  static Item hit(List<Item> items, int x, int y) {
    for (int i = items == null ? -1 : items.size() - 1; i >= 0; i--) {
      Item it = items.get(i);
      if (it.kind != 'L' && x >= it.x && x < it.x + it.w && y >= it.y && y < it.y + it.h) return it;
    }
    return null;
  }

  /** Sends a form by GET: its fields' current values, then the clicked button's own. */
  private Page submit(User user, Item button) {
    StringBuilder q = new StringBuilder();
    List<Item> fields = new ArrayList<>(button.form.fields);
    fields.add(button);
    for (Item f : fields) {
      String v = f.kind == 'T' ? f.text : f.kind == 'D' ? (f.options.isEmpty() ? null : f.values.get(f.selected)) : f.value;
      if (f.name == null || v == null) continue;
      try {
        q.append(q.length() > 0 ? "&" : "").append(URLEncoder.encode(f.name, "UTF-8")).append('=');
        q.append(URLEncoder.encode(v, "UTF-8"));
      } catch (IOException e) {
        throw new RuntimeException(e);
      }
    }
    String action = button.form.action;
    int cut = action.indexOf('?') >= 0 ? action.indexOf('?') : action.indexOf('#');
    return open(user, (cut >= 0 ? action.substring(0, cut) : action) + "?" + q);
  }

  // ---- pages ----

  /** Fetches and lays out a page and puts it on the user's history; a failure gives an alert instead. */
  private Page open(User user, String address) {
    Page page = new Page();
    try {
      if (address.equals(HOME)) {
        lay(page, user.width, HOME_HTML, null);
      } else {
        URL[] url = {address.startsWith("/") ? new File(address).toURI().toURL() : new URL(alias(address))};
        byte[] data = fetch(url, user.auth);
        lay(page, user.width, new String(data, "UTF-8"), url[0]);
      }
    } catch (Exception e) {
      page.alert = e.getMessage() != null ? e.getMessage() : e.toString();
      if (page.alert.startsWith("HTTP 401")) {
        page.prompt = page.alert.matches("HTTP 401 (NTLM|Negotiate).*") ? 4 : 3;
        page.alert = null;
        page.url = address;
        user.asked = page;
      }
      return page;
    }
    page.id = ++pageCount;
    user.history.add(page);
    user.pages.put(page.id, page);
    return page;
  }

  /**
   * The program's own pages name a host of their own (the About entries' app.example): the setting
   * thserver.alias, "host=http://127.0.0.1:port", fetches them from a site on this machine instead.
   */
  static String alias(String address) {
    String alias = System.getProperty("thserver.alias");
    int eq = alias == null ? -1 : alias.indexOf('=');
    String from = eq < 0 ? null : "http://" + alias.substring(0, eq);
    return from != null && (address.startsWith(from + "/") || address.equals(from)) ? alias.substring(eq + 1) + address.substring(from.length()) : address;
  }

  /**
   * Reads a page or an image: a file, or HTTP on 127.0.0.1 or localhost, with the Authorization auth unless it is
   * null; url[0] becomes the final URL. A failure's message is what the client's alert says; a 401's names the
   * site's WWW-Authenticate.
   */
  static byte[] fetch(URL[] url, String auth) throws Exception {
    if (url[0].getProtocol().equals("file")) {
      File f = new File(url[0].toURI().getPath());
      if (!f.isFile()) throw new IOException("No such file: " + f);
      return readAll(new FileInputStream(f));
    }
    String host = url[0].getHost();
    if (!url[0].getProtocol().equals("http") || !host.equals("127.0.0.1") && !host.equals("localhost")) {
      throw new IOException("Only pages on 127.0.0.1 are laid out here");
    }
    HttpURLConnection c = (HttpURLConnection) url[0].openConnection();
    c.setConnectTimeout(10000);
    c.setReadTimeout(30000);
    if (auth != null) c.setRequestProperty("Authorization", auth);
    int code = c.getResponseCode();
    if (code != 200) {
      c.disconnect();
      throw new IOException("HTTP " + code + (code == 401 ? " " + c.getHeaderField("WWW-Authenticate") : ""));
    }
    url[0] = c.getURL();
    return readAll(c.getInputStream());
  }

  private void lay(Page page, int width, String html, URL base) {
    Layout l = new Layout();
    page.url = base == null ? HOME : base.toString();
    page.width = l.width = width;
    l.page = page;
    l.base = base;
    l.run(html);
    l.breakLine(false);
    page.title = l.title != null ? l.title.trim() : page.url;
    page.height = l.bottom + MARGIN + BOTTOM;
  }

  /** The layout: words flow and wrap in lines of LINE_H; controls and images sit in the lines. */
  final class Layout {
    Page page;
    URL base;
    int width, x = MARGIN, y = TOP + MARGIN, lineH, bottom = TOP + MARGIN, pieceX;
    boolean space;
    StringBuilder piece = new StringBuilder(), capture;
    String href, title, map, captureFor;
    Form form;
    Item select, control;

    void run(String html) {
      for (int i = 0, n = html.length(); i < n;) {
        char next = i + 1 < n ? html.charAt(i + 1) : ' ';
        if (html.startsWith("<!--", i)) {
          int e = html.indexOf("-->", i + 4);
          i = e < 0 ? n : e + 3;
        } else if (html.charAt(i) == '<' && (Character.isLetter(next) || "/!?".indexOf(next) >= 0)) {
          int j = i + 1;
          for (char quote = 0; j < n && (quote != 0 || html.charAt(j) != '>'); j++) {
            char d = html.charAt(j);
            quote = quote != 0 ? (d == quote ? 0 : quote) : (d == '"' || d == '\'' ? d : 0);
          }
          String inner = html.substring(i + 1, Math.min(j, n));
          i = j + 1;
          int k = 1;
          while (k < inner.length() && SPACES.indexOf(inner.charAt(k)) < 0 && inner.charAt(k) != '/') k++;
          String name = inner.substring(0, Math.min(k, inner.length())).toLowerCase();
          Map<String, String> attrs = new HashMap<>();
          for (Matcher m = ATTR.matcher(inner.substring(Math.min(k, inner.length()))); m.find();) {
            String v = m.group(2) == null ? "" : m.group(2);
            if (v.length() >= 2 && (v.charAt(0) == '"' || v.charAt(0) == '\'')) v = v.substring(1, v.length() - 1);
            attrs.put(m.group(1).toLowerCase(), decode(v));
          }
          if (name.equals("script") || name.equals("style")) {
            int e = html.toLowerCase().indexOf("</" + name, i);
            i = e < 0 ? n : e;
          } else {
            tag(name, attrs);
          }
        } else {
          int e = html.indexOf('<', i + 1);
          text(decode(html.substring(i, e = e < 0 ? n : e)));
          i = e;
        }
      }
    }

    void text(String s) {
      if (capture != null) {
        capture.append(s);
        return;
      }
      for (int i = 0, j, n = s.length(); i < n; i = j) {
        for (j = i; j < n && SPACES.indexOf(s.charAt(j)) < 0;) j++;
        if (j > i) word(s.substring(i, j));
        if (j < n) space = true;
        j = Math.max(j, i + 1);
      }
    }

    void word(String w) {
      int sw = space && x > MARGIN ? CHAR_W : 0, ww = w.length() * CHAR_W;
      space = false;
      if (x + sw + ww > width - MARGIN && x > MARGIN) {
        breakLine(false);
        sw = 0;
      }
      if (piece.length() == 0) pieceX = x + sw;
      if (piece.length() > 0 && sw > 0) piece.append(' ');
      piece.append(w);
      x += sw + ww;
    }

    /** Ends the text piece of the line: an 'L', or a 'B' inside a link. */
    void flush() {
      if (piece.length() == 0) return;
      Item it = new Item();
      it.kind = href != null ? 'B' : 'L';
      it.href = href;
      it.text = piece.toString().replace('\u00a0', ' ');
      piece.setLength(0);
      it.x = pieceX;
      it.y = y;
      it.w = x - pieceX;
      it.h = LINE_H;
      add(it);
    }

    void add(Item it) {
      page.items.add(it);
      lineH = Math.max(lineH, it.h);
      bottom = Math.max(bottom, it.y + it.h);
    }

    /** Puts a control or an image of w x h on the line, wrapping first if it does not fit. */
    void place(Item it, int w, int h) {
      flush();
      if (space && x > MARGIN) x += CHAR_W;
      space = false;
      if (x + w > width - MARGIN && x > MARGIN) breakLine(false);
      it.x = x;
      it.y = y;
      it.w = w;
      it.h = h;
      x += w;
      add(it);
    }

    void breakLine(boolean force) {
      flush();
      if (x > MARGIN || lineH > 0 || force) y += lineH > 0 ? lineH : LINE_H;
      bottom = Math.max(bottom, y);
      x = MARGIN;
      lineH = 0;
      space = false;
    }

    /** A button's width for a label. */
    int buttonW(String label) {
      return Math.min(width - 2 * MARGIN, label.length() * CHAR_W + 12);
    }

    void tag(String name, Map<String, String> a) {
      if (captureFor != null) {
        // title, textarea, button and option gather their text up to their end
        if (!name.equals("/" + captureFor) && !(captureFor.equals("option") && name.matches("option|/select"))) return;
        String text = capture.toString(), what = captureFor;
        capture = null;
        captureFor = null;
        if (what.equals("title") && title == null) {
          title = text;
        } else if (what.equals("textarea")) {
          control.text = text.replaceFirst("^\r?\n", "");
          place(control, control.w, control.h);
        } else if (what.equals("button")) {
          control.text = collapse(text);
          place(control, buttonW(control.text), CTRL_H);
        } else if (what.equals("option")) {
          select.options.set(select.options.size() - 1, collapse(text));
        }
      }
      if (name.equals("br")) breakLine(true);
      if (name.matches(BREAKS)) breakLine(false);
      if (name.equals("option") && select != null) {
        select.options.add("");
        select.values.add(a.get("value"));
        if (a.containsKey("selected")) select.selected = select.options.size() - 1;
        capture("option");
      } else if (name.equals("/select") && select != null) {
        int longest = 0;
        for (int i = 0; i < select.options.size(); i++) {
          longest = Math.max(longest, select.options.get(i).length());
          if (select.values.get(i) == null) select.values.set(i, select.options.get(i));
        }
        place(select, Math.min(width - 2 * MARGIN, Math.max(40, longest * CHAR_W + 24)), select.flags == 1 ? 3 * LINE_H : CTRL_H);
        select = null;
      } else if (name.matches("title|button|textarea")) {
        control = name.equals("title") ? null : field(name.equals("button") ? 'B' : 'T', 2, a);
        if (name.equals("button") && !"submit".equalsIgnoreCase(a.containsKey("type") ? a.get("type") : "submit")) {
          control.form = null;
        } else if (name.equals("textarea")) {
          control.w = Math.min(width - 2 * MARGIN, 8 * number(String.valueOf(a.get("cols")), 10, 20));
          control.h = 48;
        }
        capture(name);
      } else if (name.equals("a")) {
        flush();
        href = a.containsKey("href") ? resolve(a.get("href")) : null;
      } else if (name.equals("/a")) {
        flush();
        href = null;
      } else if (name.equals("img")) {
        image(a);
      } else if (name.equals("video") && a.containsKey("src")) {
        // the picture, then the control bar of 30 px
        Item it = new Item();
        it.kind = 'V';
        it.text = resolve(a.get("src"));
        place(it, Math.min(width - 2 * MARGIN, number(String.valueOf(a.get("width")), 10, 176)),
            number(String.valueOf(a.get("height")), 10, 144) + 30);
      } else if (name.equals("map")) {
        map = a.get("name");
      } else if (name.equals("area") && map != null && a.containsKey("href")) {
        area(a);
      } else if (name.equals("form")) {
        form = new Form();
        String action = a.get("action");
        form.action = action == null || action.length() == 0 ? page.url : resolve(action);
      } else if (name.equals("/form")) {
        form = null;
      } else if (name.equals("select")) {
        // a list box (size above 1) is flagged 1 and shows three rows; else a drop-down
        select = field('D', number(String.valueOf(a.get("size")), 10, 1) > 1 ? 1 : 0, a);
      } else if (name.equals("input")) {
        input(a);
      } else if (name.equals("isindex")) {
        page.question = a.containsKey("prompt") ? a.get("prompt") : "Enter search keywords:";
      }
    }

    void capture(String forTag) {
      capture = new StringBuilder();
      captureFor = forTag;
    }

    /** A control of the current form: fields go into its list; a button ('B') keeps its name and value. */
    Item field(char kind, int flags, Map<String, String> a) {
      Item it = new Item();
      it.kind = kind;
      it.flags = flags;
      it.name = a.get("name");
      it.value = a.get("value");
      it.form = form;
      if (form != null && kind != 'B') form.fields.add(it);
      return it;
    }

    void input(Map<String, String> a) {
      String type = a.containsKey("type") ? a.get("type").toLowerCase() : "text";
      String value = a.containsKey("value") ? a.get("value") : "";
      if (type.matches("text|password|email|search|url|tel|number")) {
        Item it = field('T', type.equals("password") ? 1 : 0, a);
        it.text = value;
        int size = number(String.valueOf(a.get("size")), 10, 0);
        place(it, Math.min(width - 2 * MARGIN, size > 0 ? 8 * size : 120), CTRL_H);
      } else if (type.equals("hidden") || type.matches("checkbox|radio") && a.containsKey("checked")) {
        field('H', 0, a).value = a.containsKey("value") ? value : "on";
      } else if (type.equals("file")) {
        Item it = field('F', 0, a);
        it.text = "Browse...";
        place(it, buttonW(it.text), CTRL_H);
      } else if (type.equals("submit")) {
        Item it = field('B', 0, a);
        it.text = a.containsKey("value") ? value : "Submit";
        place(it, buttonW(it.text), CTRL_H);
      }
    }

    /** An image (PNG), sized by its attributes or its header; in a link, or with an image map. */
    void image(Map<String, String> a) {
      Item it = new Item();
      it.kind = 'M';
      it.href = href;
      String usemap = a.get("usemap");
      it.map = usemap == null ? null : usemap.substring(usemap.startsWith("#") ? 1 : 0);
      int w = number(String.valueOf(a.get("width")).replace("px", ""), 10, 0);
      int h = number(String.valueOf(a.get("height")).replace("px", ""), 10, 0);
      try {
        it.png = fetch(new URL[] {new URL(base, a.get("src"))}, null);
        boolean png = it.png.length >= 24 && it.png[1] == 'P' && it.png[12] == 'I' && it.png[13] == 'H';
        int pw = png ? be(it.png, 16) : 0, ph = png ? be(it.png, 20) : 0;
        if (w <= 0 && h <= 0) {
          w = pw;
          h = ph;
        } else if (w <= 0 || h <= 0) {
          w = w > 0 ? w : ph > 0 ? pw * h / ph : 0;
          h = h > 0 ? h : pw > 0 ? ph * w / pw : 0;
        }
      } catch (Exception e) {
        w = 0;
      }
      if (w <= 0 || h <= 0) {
        if (a.containsKey("alt")) text(" " + a.get("alt") + " ");
        return;
      }
      it.key = ++imageCount;
      place(it, w, h);
    }

    /** An area of the current map: the box holding its coordinates (a rect's corners, a polygon's points). */
    void area(Map<String, String> a) {
      Item it = new Item();
      it.kind = 'A';
      it.href = resolve(a.get("href"));
      String[] c = String.valueOf(a.get("coords")).split("\\s*,\\s*");
      int x1 = Integer.MAX_VALUE, y1 = Integer.MAX_VALUE, x2 = -1, y2 = -1;
      for (int i = 0; i + 1 < c.length; i += 2) {
        x1 = Math.min(x1, number(c[i], 10, 0));
        x2 = Math.max(x2, number(c[i], 10, 0));
        y1 = Math.min(y1, number(c[i + 1], 10, 0));
        y2 = Math.max(y2, number(c[i + 1], 10, 0));
      }
      if (x2 < 0) return;
      it.x = x1;
      it.y = y1;
      it.w = x2 - x1 + 1;
      it.h = y2 - y1 + 1;
      if (!page.maps.containsKey(map)) page.maps.put(map, new ArrayList<Item>());
      page.maps.get(map).add(it);
    }

    String resolve(String ref) {
      try {
        return base == null ? ref : new URL(base, ref.trim()).toString();
      } catch (IOException e) {
        return ref;
      }
    }
  }

  static int be(byte[] b, int off) {
    return (b[off] & 0xFF) << 24 | (b[off + 1] & 0xFF) << 16 | (b[off + 2] & 0xFF) << 8 | b[off + 3] & 0xFF;
  }

  static String base64(byte[] b) {
    String digits = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";
    StringBuilder s = new StringBuilder();
    for (int i = 0; i < b.length; i += 3) {
      int n = (b[i] & 0xFF) << 16 | (i + 1 < b.length ? (b[i + 1] & 0xFF) << 8 : 0) | (i + 2 < b.length ? b[i + 2] & 0xFF : 0);
      for (int k = 0; k < 4; k++) s.append(i + k - 1 < b.length ? digits.charAt(n >> 18 - 6 * k & 63) : '=');
    }
    return s.toString();
  }

  static String collapse(String s) {
    return s.replaceAll("[ \\t\\r\\n\\f]+", " ").trim().replace('\u00a0', ' ');
  }

  /** Decodes &amp; &lt; &gt; &quot; &apos; &nbsp; (kept as U+00A0 until drawn) and numeric references. */
  static String decode(String s) {
    if (s.indexOf('&') < 0) return s;
    StringBuilder out = new StringBuilder();
    String[] names = {"amp", "lt", "gt", "quot", "apos", "nbsp"};
    for (int i = 0; i < s.length(); i++) {
      int semi = s.indexOf(';', i), cp = -1;
      String e = s.charAt(i) == '&' && semi > i && semi - i < 10 ? s.substring(i + 1, semi) : "";
      for (int k = 0; k < names.length; k++) {
        if (e.equals(names[k])) cp = "&<>\"'\u00a0".charAt(k);
      }
      if (e.startsWith("#")) cp = e.matches("#[xX].*") ? number(e.substring(2), 16, -1) : number(e.substring(1), 10, -1);
      if (cp >= 0 && cp <= Character.MAX_CODE_POINT) {
        out.appendCodePoint(cp);
        i = semi;
      } else {
        out.append(s.charAt(i));
      }
    }
    return out.toString();
  }

  // ---- answer records ----

  static void str(DataOutputStream out, String s) throws IOException {
    byte[] b = s.getBytes("UTF-8");
    out.writeShort(b.length);
    out.write(b);
  }

  /** The 'P' record of a page, with its fields' current values, then the final 'X'. */
  static byte[] page(Page p) throws IOException {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    DataOutputStream out = new DataOutputStream(bytes);
    out.write('P');
    out.writeInt(p.id);
    out.writeShort(p.width);
    out.writeShort(p.height);
    str(out, p.url);
    str(out, p.title);
    out.write('C');
    out.writeInt(0x000000);
    for (Item it : p.items) {
      out.write(it.kind);
      out.writeShort(it.x);
      out.writeShort(it.y);
      if (it.kind == 'M') {
        out.writeLong(it.key);
        continue;
      }
      out.writeShort(it.w);
      out.writeShort(it.h);
      if (it.kind == 'T') {
        out.writeShort(256);
        out.write(it.flags);
      }
      if (it.kind != 'D') {
        str(out, it.text);
        continue;
      }
      ByteArrayOutputStream options = new ByteArrayOutputStream();
      for (String o : it.options) {
        options.write(o.getBytes("UTF-8"));
        options.write(0xFE);
      }
      out.write(it.flags == 1 ? 0 : 1);
      out.writeShort(it.selected);
      out.writeShort(options.size());
      options.writeTo(out);
    }
    out.write('E');
    out.write('X');
    return bytes.toByteArray();
  }

  /**
   * One zlib stream of one fixed-Huffman block of literals: no back-references and no stored block, which
   * the client's inflater cannot take (java.util.zip.Deflater, even HUFFMAN_ONLY, stores incompressible data).
   */
  static byte[] zlib(byte[] data) {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    out.write(0x78);
    out.write(0x01);
    long bits = 3; // BFINAL 1, BTYPE 01 (fixed Huffman)
    int count = 3;
    for (int i = 0; i <= data.length; i++) {
      int v = i < data.length ? data[i] & 0xFF : 256, code = v < 144 ? 0x30 + v : v < 256 ? 0x190 + v - 144 : 0;
      int len = v < 144 ? 8 : v < 256 ? 9 : 7;
      for (int k = len - 1; k >= 0; k--) bits |= (long) (code >> k & 1) << count++; // Huffman codes go MSB first
      for (; count >= 8; count -= 8, bits >>>= 8) out.write((int) bits);
    }
    if (count > 0) out.write((int) bits);
    Adler32 adler = new Adler32();
    adler.update(data);
    for (int k = 24; k >= 0; k -= 8) out.write((int) (adler.getValue() >> k));
    return out.toByteArray();
  }
}
