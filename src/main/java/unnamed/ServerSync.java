package unnamed;

import java.io.IOException;
import java.io.InputStream;

import multime.MultiME;

/**
 * The link to the server and the reader of its answers.
 *
 * An answer is a run of records, read through ZipInflaterStream: enciphered answers (the
 * doorkeeper's over plain HTTP) are TEA blocks throughout, padded to whole blocks after 'X'.
 * Numbers are big-endian; u16/u32/u64 are 2, 4 and 8 bytes; str is a u16 byte count and UTF-8.
 * <pre>
 * 'S' session   str userId, str server (host:port the commands go to)
 * 'I' image     u64 key, u16 width, u16 height, u32 n, n bytes (PNG)
 * 'P' page      u32 id, u16 width, u16 height, str url, str title, then widgets up to 'E';
 *               a widget is one byte and its fields, all places in page pixels (x y w h: u16 each):
 *   'C' colour    u32 rgb: what follows is drawn in it
 *   'R' box       x y w h: filled
 *   'G' triangle  u16 x1 y1 x2 y2 x3 y3: filled
 *   'L' text      x y w h, str text
 *   'B' button    x y w h, str label: a link or a form's button; a tap sends its centre (&lt;mc,...&gt;)
 *   'M' image     x y, u64 key: a tap sends the point tapped (an image map)
 *   'T' field     x y w h, u16 max bytes, u8 flags (1 password, 2 several lines), str text
 *   'D' list      x y w h, u8 dropDown, u16 selected, u16 n, n bytes: the options, each ended by byte -2
 *   'F' file      x y w h, str label: a form's file field; a tap picks a phone file, sent as &lt;FO,path&gt;
 *   'V' video     x y w h, str address: with its play/pause and stop buttons
 *   'E' end of the page
 * 'U' video     str address (rtsp://) of the video asked for with &lt;GV ...&gt;
 * 'A' alert     str title, str text
 * 'K' prompt    u8 type (2 one field, 3 user and password, 4 user, password and domain), str text
 * 'Q' question  str title, str text, u8 password
 * 'N' number    str number of a page's phone link: the dial chooser (Call, Send SMS) opens for it
 * 'Z' the rest of the answer is one zlib stream, whose records go on as above
 * 'X' end of the answer
 * </pre>
 */
final class ServerSync {
	/** A session is open: commands go to baseUrl. */
	static boolean connected;
	/** A page has been shown, so the cursor can move over it. */
	static boolean ready;
	static String baseUrl;
	/** A command made while offline, sent with the next log-in. */
	static String pendingData;
	/**
	 * The reader in use; staticClinitSuperClone replaces it with a new one.
	 */
	static ServerSync clientState;

	boolean backgroundSync;
	/** An answer has been applied and MainCanvas has yet to draw it. */
	boolean layoutPending;
	boolean isFirstPage;
	int retryCount;
	private ZipInflaterStream in;
	private PageLoadThread pageLoad;
	private String videoUrl;
	private String alertTitle;
	private String alertText;
	private int promptType;
	private String promptText;
	private String dialNumber;
	private String questionTitle;
	private String questionText;
	private boolean questionPassword;

	static {
		MultiME.classLoaded("ServerSync");
		// Runs the same reset as a reload, so the static fields and clientState are set from the
		// start.
		ServerSync.staticClinitSuperClone();
	}

	/** The URL of a doorkeeper request of the given mode on host. */
	static String buildUrl(String host, int mode) {
		// e.g. mode 3 ends the URL with ?3%20, %20 being an encoded space.
		return "http://" + host + ":80/cgi-bin/thdoorkeeper?" + mode + "%20";
	}

	/** Commands go to the server at address (host:port) from now on. */
	static void setServer(String address) {
		THJava.server = address;
		// baseUrl always ends with a slash.
		baseUrl = "http://" + address + "/";
		connected = true;
	}

	/** An error alert: its right key opens the error report. */
	static void showError(String title, String message) {
		MainCanvas.clearSplash();
		AlertHelper.show(title, message, "OK", 0, "Report", 'r');
	}

	private int u8() {
		// Masked to 0..255.
		return this.in.readByte() & 0xFF;
	}

	private int u16() {
		// Big-endian: bytes 0x01 0x02 give 258. Java evaluates the left operand first, so the byte
		// read first is the high one.
		return this.u8() << 8 | this.u8();
	}

	private int u32() {
		return this.u16() << 16 | this.u16();
	}

	private long u64() {
		// The low half is masked because u32 returns an int, which is negative when its top bit is
		// set; unmasked, it would sign-extend over the high half.
		return (long) this.u32() << 32 | this.u32() & 0xFFFFFFFFL;
	}

	private byte[] bytes(int n) {
		byte[] b = new byte[n];
		this.in.read(b);
		return b;
	}

	private String str() {
		return BitmapFont.bytesToText(this.bytes(this.u16()));
	}

	/** Reads one answer; applyResponse then shows what it holds. */
	final void readResponse(InputStream stream, boolean enciphered) throws IOException {
		// A new stream for each answer, so cipher and inflate state never carry over.
		this.in = new ZipInflaterStream(stream);
		if (enciphered) {
			this.in.enableCipher();
		}
		// Any tag other than the listed ones ends the read with IOException, and fields read up to
		// then stay set.
		for (int tag; (tag = this.u8()) != 'X';) {
			switch (tag) {
			case 'S':
				THJava.session = this.str();
				setServer(this.str());
				// A new session has no history: its first page takes index -1.
				THJava.historyIndex = -2;
				break;
			case 'I':
				ImageData image = new ImageData();
				image.id = this.u64();
				image.width = this.u16();
				image.height = this.u16();
				image.bytes = this.bytes(this.u32());
				// The newest image goes first in the store.
				AppState.imageStore.entries.insertElementAt(image, 0);
				break;
			case 'P':
				this.readPage();
				break;
			case 'U':
				this.videoUrl = this.str();
				break;
			case 'A':
				this.alertTitle = this.str();
				this.alertText = this.str();
				break;
			case 'N':
				this.dialNumber = this.str();
				break;
			case 'K':
				this.promptType = this.u8();
				this.promptText = this.str();
				break;
			case 'Q':
				this.questionTitle = this.str();
				this.questionText = this.str();
				this.questionPassword = this.u8() != 0;
				break;
			case 'Z':
				// From here on every read returns inflated bytes.
				this.in.startInflating();
				this.in.start();
				break;
			default:
				throw new IOException("answer record " + tag);
			}
		}
	}

	private void readPage() {
		int id = this.u32();
		int width = this.u16();
		int height = this.u16();
		PageLoadThread load = new PageLoadThread(width, height);
		BrowserPage page = load.page;
		page.id = id;
		page.url = this.str();
		page.title = this.str();
		Clickable root = load.getCanvas();
		root.pageId = id;
		// 'C', 'M' and 'G' have layouts of their own; every other tag starts with x y w h.
		for (int tag; (tag = this.u8()) != 'E';) {
			if (tag == 'C') {
				load.addItem(new ColorWidget(this.u32()));
			} else if (tag == 'M') {
				// Java evaluates arguments left to right, so the reads follow the stream order x,
				// y, key; the same holds for the triangle's six points.
				load.addItem(new ImageWidget(this.u16(), this.u16(), this.u64(), root));
			} else if (tag == 'G') {
				load.addItem(new TriangleWidget(this.u16(), this.u16(), this.u16(), this.u16(), this.u16(), this.u16(), root));
			} else {
				int x = this.u16();
				int y = this.u16();
				int w = this.u16();
				int h = this.u16();
				if (tag == 'R') {
					// An 'R' box is drawn by TriangleWidget's four-argument form.
					load.addItem(new TriangleWidget(x, y, w, h, root));
				} else if (tag == 'L') {
					load.addItem(new LabelWidget(x, y, w, h, null, root, null, this.str(), null, true, false));
				} else if (tag == 'B' || tag == 'F') {
					// Buttons and file fields share one widget type, and focused tells them apart.
					TextButton button = new TextButton(x, y, w, h, this.bytes(this.u16()), root);
					button.focused = tag == 'F';
					load.addItem(button);
				} else if (tag == 'T') {
					// The u16 read here is the maximum byte count, read before the flags as the
					// format orders.
					TextInputWidget field = new TextInputWidget(x, y, w, h, this.u16(), null, root);
					int flags = this.u8();
					field.password = (flags & 1) != 0;
					field.multiline = (flags & 2) != 0;
					field.bytes = this.bytes(this.u16());
					load.addItem(field);
				} else if (tag == 'D') {
					boolean dropDown = this.u8() != 0;
					int selected = this.u16();
					// The option bytes are read last, after dropDown and selected, matching the
					// stream order.
					load.addItem(new ScrollableList(x, y, w, h, this.bytes(this.u16()), selected, root, dropDown));
				} else if (tag == 'V') {
					VideoComponent video = new VideoComponent(x, y, w, h, this.str(), root);
					load.addItem(video);
					// Its two buttons are added as separate page items, right after the video.
					load.addItem(video.playButton);
					load.addItem(video.stopButton);
				} else {
					// This is unchecked, unlike the IOException thrown for an unknown record.
					throw new IllegalArgumentException("page widget " + tag);
				}
			}
		}
		// Kept for applyResponse; a second 'P' in the same answer replaces it.
		this.pageLoad = load;
	}

	/** Shows what the last answer held: its page, the video address, an alert, a question. */
	final void applyResponse() {
		if (this.pageLoad != null) {
			// The page's place in the session's history: a newer page (a larger id) is one step
			// on, an older one (Back) one step back.
			BrowserPage old = AppState.currentPage;
			int id = this.pageLoad.page.id;
			// After 'S' sets -2, the first page gets -1 and counts as first, and the next newer
			// page gets 0. A page with the same id keeps its index.
			THJava.historyIndex += old == null || id > old.id ? 1 : id < old.id ? -1 : 0;
			this.isFirstPage = THJava.historyIndex < 0;
			THJava.screenLevel = this.isFirstPage ? 1 : 2;
			AppState.currentPage = this.pageLoad.page;
			AppState.history.addHistory(this.pageLoad.page.title, this.pageLoad.page.url, null, this.pageLoad.page.favIconImage);
			// Cleared so a later call does not apply the same page twice.
			this.pageLoad = null;
			ready = true;
			MainCanvas canvas = THJava.midlet.getCanvas();
			// MainCanvas is laid out for the new page (its buffer, its scroll bars) with painting held.
			MainCanvas.suspended = true;
			canvas.relayout(canvas.getWidth(), canvas.getHeight(), true);
			canvas.resetView();
			MainCanvas.suspended = false;
			this.layoutPending = true;
			MainCanvas.clearSplash();
		}
		// A video address with no current video is dropped, and the address is cleared either way.
		if (this.videoUrl != null && THJava.currentVideo != null) {
			THJava.currentVideo.setUrl(this.videoUrl);
		}
		this.videoUrl = null;
		if (this.alertTitle != null) {
			AlertHelper.show(this.alertTitle, this.alertText, 1, 0, 0);
			// Each message is shown once: its field is cleared once it has been shown.
			this.alertTitle = null;
		}
		if (this.questionTitle != null) {
			new InputDialog(this.questionTitle, this.questionText, this.questionPassword);
			this.questionTitle = null;
		}
	}

	/** The answer's credentials prompt and dial chooser, once its request has put the main screen back. */
	final void showPrompt() {
		if (this.promptText != null) {
			new CredentialsForm(this.promptType, BitmapFont.encode(this.promptText));
			this.promptText = null;
		}
		if (this.dialNumber != null) {
			FolderMenu chooser = new FolderMenu(new String[] {"Call", "Send SMS"}, this.dialNumber, 0, 30);
			// payload carries the number to whichever action is chosen.
			chooser.payload = this.dialNumber;
			chooser.showSelect();
			this.dialNumber = null;
		}
	}

	public static void staticClinitSuperClone() {
		MultiME.classLoaded("ServerSync");
		connected = false;
		ready = false;
		baseUrl = null;
		pendingData = null;
		clientState = new ServerSync();
	}

	public static void staticSuperCleaningRoutine() {
		clientState = null;
	}
}
