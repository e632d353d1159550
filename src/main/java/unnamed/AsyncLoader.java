package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

import multime.MultiME;

/**
 * Loads over HTTP. Page mode fetches one LoadRequest (GET or POST, cookies in and out, redirects
 * followed), parses it into a DocumentRenderer and hands that to the home screen; errors show
 * WebClient's error texts instead. Image mode fetches the queued image addresses of a page and has
 * PlatformInfo's worker decode them into the page. Mode 6 is the network test (HostCheckThread).
 */
public final class AsyncLoader extends Thread {

    static {
        MultiME.classLoaded("AsyncLoader");
    }

    /** The cookies of every site, kept while the program runs. */
    static CookieManager cookies = new CookieManager();
    /** Address the pending network test connects to. */
    private static String checkUrl;

    /** Address the page came from, after redirects: the base of its links. */
    String baseUrl;
    /** Raised by each cancel; a result of an older generation is dropped. */
    short generation;
    /** Body of the request being sent; CloseThread closes it. */
    DataOutputStream output;
    /** 1 once CloseThread closed output, 0 when that failed, -1 before. */
    int closeStatus = -1;

    private HomeScreen screen;
    private NavigationState nav;
    private LoadRequest request;
    private volatile boolean ready;
    private HtmlParser parser;
    /** Image mode: the page, the queued addresses (null ends the queue), the fetched batch. */
    private DocumentRenderer doc;
    private Vector urls;
    private RenderContext images;

    public AsyncLoader(HomeScreen screen, NavigationState nav, LoadRequest request) {
        this.screen = screen;
        this.nav = nav;
        this.request = request;
    }

    public AsyncLoader(LoadRequest request, DocumentRenderer doc) {
        this.request = request;
        this.doc = doc;
        urls = new Vector();
        images = new RenderContext();
    }

    /** True once the whole page is read and not cancelled since: the parser goes on only then. */
    public boolean isReady() {
        return ready;
    }

    /** Image mode: fetches url when the ones before it are done; null ends the queue. */
    public void queue(String url) {
        synchronized (urls) {
            urls.addElement(url);
            urls.notify();
        }
    }

    /** cancel: the running load stops and its result is dropped; closeOutput: a request body being sent is closed. */
    public void cancel(boolean cancel, boolean closeOutput) {
        if (cancel) {
            // Only equality with a saved copy is tested, so a result begun before any number of
            // cancels is dropped.
            generation++;
            ready = false;
            if (images != null) {
                // Flag 2 stops the image thread after its current fetch. The null wakes it if it
                // is waiting on an empty queue.
                images.flags |= 2;
                queue(null);
            }
        }
        if (closeOutput && output != null) {
            new CloseThread(this).start();
        }
    }

    /** Drops the page this loader made, with its images. */
    void release() {
        // Taken and cleared first, so a second release finds null and does nothing.
        HtmlParser page = parser;
        parser = null;
        if (page != null) {
            if (page.imageLoader != null) {
                page.imageLoader.cancel(true, false);
            }
            page.release();
        }
    }

    /** True when the network test has an address to check. */
    static boolean shouldCheck() {
        return checkUrl != null;
    }

    /** The network test: connects to the set address and reports whether a server answered. */
    static void checkHost() {
        String url = checkUrl;
        // Cleared before connecting, so shouldCheck is false while this test runs.
        checkUrl = null;
        boolean ok = false;
        LoadingCanvas view = WebClient.instance.browserView;
        view.setScreenState(20);
        HttpConnection c = null;
        try {
            c = (HttpConnection) Connector.open(url);
            view.setScreenState(21);
            // Any response code means a server answered, even an error code.
            ok = c.getResponseCode() > 0;
            view.setScreenState(22);
        } catch (Exception e) {
            // no server: the test fails
        } finally {
            close(c);
        }
        view.setScreenState(23);
        view.setScreenState(99);
        WebClient.homeScreen.showError(ok ? WebClient.dialogTexts[6] : WebClient.settingsTexts[10]);
    }

    public void run() {
        if (doc != null) {
            loadImages();
        } else if (request.mode == 6) {
            checkUrl = BrowserConfig.testUrl;
            if (checkUrl == null) {
                // Made non-null so that shouldCheck reports a pending test.
                checkUrl = "";
            }
            new HostCheckThread().start();
        } else {
            loadPage();
        }
    }

    private void loadPage() {
        short gen = generation;
        HttpConnection c = null;
        try {
            // An address without a scheme is taken as http.
            String url = request.url.indexOf("://") < 0 ? "http://" + request.url : request.url;
            screen.setStatus(WebClient.loadingTexts[0]);
            c = connect(url, request.method, request.body, request.contentType, gen);
            // At most 5 redirects are followed. A sixth 3xx, or one without Location, is read as
            // the page, since its code is below 400.
            for (int redirects = 0; c.getResponseCode() / 100 == 3 && c.getHeaderField("Location") != null && redirects < 5; redirects++) {
                url = UrlResolver.resolve(url, c.getHeaderField("Location"));
                close(c);
                c = connect(url, 0, null, null, gen);
                // the history entry becomes the page redirected to, fetched by GET
                request.url = url;
                request.method = 0;
                request.body = null;
                request.contentType = null;
            }
            int code = c.getResponseCode();
            if (code >= 400) {
                if (gen == generation) {
                    screen.showError(pageError(String.valueOf(code)));
                }
                return;
            }
            screen.setStatus(WebClient.loadingTexts[1]);
            byte[] body = read(c);
            String type = c.getType();
            // The index comes from the lower-cased copy. Both copies have the same length, so it
            // fits the original, which keeps the charset name's case.
            int charset = type == null ? -1 : type.toLowerCase().indexOf("charset=");
            String html;
            try {
                html = new String(body, charset < 0 ? "UTF-8" : type.substring(charset + 8).trim());
            } catch (IOException e) {
                html = new String(body, "UTF-8");
            }
            close(c);
            c = null;
            // A cancel during the fetch drops the result before any parsing is done.
            if (gen != generation) {
                return;
            }
            baseUrl = url;
            // Set before parsing: a cancel clears it, and the loop below then stops.
            ready = true;
            request.cssClasses = null;
            DocumentRenderer page = new DocumentRenderer(screen);
            page.source = html;
            parser = new HtmlParser(screen, this, request, nav, page);
            parser.baseUrl = url;
            parser.formFields = page.fields;
            // a table cell's block (and its background) ends with the cell
            parser.cellFlags = 1;
            parser.tokenizer.setInput(html);
            parser.parseDocument();
            // a stray end tag at the top ends parseDocument early: go on after it
            while (ready && parser.tokenizer.tokenType == 3) {
                parser.tokenizer.advance();
                parser.parseDocument();
            }
            if (parser.imageLoader != null) {
                // The null ends the image queue after every image the page queued.
                parser.imageLoader.queue(null);
            }
            if (gen == generation) {
                request.raw = html.toCharArray();
                screen.setStatus(null);
                screen.setDocument(page, request);
                nav.pageShown(this);
            }
        } catch (IOException e) {
            if (gen == generation) {
                screen.showError(pageError(e.getMessage()));
            }
        } catch (OutOfMemoryError e) {
            // Dropped before the error is shown, so the half-built page can be freed.
            parser = null;
            if (gen == generation) {
                screen.showError(WebClient.errorTexts[4]);
            }
        } catch (Throwable e) {
            if (gen == generation) {
                screen.showError(WebClient.errorTexts[0]);
            }
        } finally {
            close(c);
        }
    }

    /** The page error text with the error code and the steps to try. */
    private static String pageError(String code) {
        String[] t = WebClient.pageErrorTexts;
        // The texts go in the order 0, 1 with the code, 5, 2, 3, 4. For example, code 404 follows
        // t[1].
        return t[0] + "\n" + t[1] + code + "\n" + t[5] + "\n" + t[2] + "\n" + t[3] + "\n" + t[4];
    }

    /** Opens url with the site's cookies, sends body (POST when method is 1), stores the answer's cookies. */
    private HttpConnection connect(String url, int method, byte[] body, String contentType, short gen) throws IOException {
        HttpConnection c = (HttpConnection) Connector.open(url);
        String host = c.getHost();
        String path = c.getFile();
        cookies.applyCookies(host, path, c);
        if (method == 1) {
            c.setRequestMethod(HttpConnection.POST);
            if (contentType != null) {
                c.setRequestProperty("Content-Type", contentType);
            }
            // Reset before the stream opens, so a status left from an earlier POST cannot end the
            // wait.
            closeStatus = -1;
            output = c.openDataOutputStream();
            output.write(body == null ? new byte[0] : body);
            // The close runs on its own thread. The poll below gives it up when the load is
            // cancelled, which leaves closeStatus at -1.
            new CloseThread(this).start();
            while (closeStatus == -1 && gen == generation) {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    // checks again
                }
            }
            if (closeStatus != 1) {
                throw new IOException("POST");
            }
        }
        // Sends the request and reads the answer, so its Set-Cookie headers exist before they are
        // stored.
        c.getResponseCode();
        cookies.storeResponseCookies(host, path, c);
        return c;
    }

    /** The whole body of c, counted into the traffic figure. */
    private static byte[] read(HttpConnection c) throws IOException {
        InputStream in = new CountingInputStream(c.openInputStream());
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int n;
            // Stops at end of stream (-1). Every byte read is counted by CountingInputStream.
            while ((n = in.read(buffer, 0, buffer.length)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    private static void close(HttpConnection c) {
        try {
            if (c != null) {
                c.close();
            }
        } catch (IOException e) {
            // already closed
        }
    }

    private void loadImages() {
        while (true) {
            String url;
            synchronized (urls) {
                while (urls.isEmpty()) {
                    try {
                        urls.wait();
                    } catch (InterruptedException e) {
                        // waits again
                    }
                }
                url = (String) urls.elementAt(0);
                urls.removeElementAt(0);
            }
            // A null queued by cancel, or by the page at its end, stops this thread. Flag 2 also
            // stops it before the next fetch.
            if (url == null || StringUtil.hasFlag(images.flags, 2)) {
                return;
            }
            HttpConnection c = null;
            try {
                c = connect(url, 0, null, null, generation);
                if (c.getResponseCode() == HttpConnection.HTTP_OK) {
                    byte[] bytes = read(c);
                    // Only a 200 answer is handed on for decoding. The worker puts the image into
                    // doc.
                    PlatformInfo.get().post(images.add(url, bytes), images, doc);
                }
            } catch (Exception e) {
                // the image stays a placeholder
            } finally {
                close(c);
            }
        }
    }

    public static void staticClinitSuperClone() {
        MultiME.classLoaded("AsyncLoader");
        cookies = new CookieManager();
    }

    public static void staticSuperCleaningRoutine() {
        cookies = null;
        checkUrl = null;
    }
}
