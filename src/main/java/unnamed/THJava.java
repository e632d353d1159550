package unnamed;

import java.util.Timer;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Image;

import multime.FakeDisplay;
import multime.FakeMIDlet;
import multime.MultiME;

/**
 * The browser whose server lays the pages out. The phone side shows them on MainCanvas and sends the
 * user's clicks, keys and field edits back as text commands, each through a ServerSyncThread. The
 * doorkeeper host is the setting SettingsStore.serverHost; with none stored it comes from the
 * system property "thjava.server" or the JAD/manifest property "THJava-Server", and the log-in's
 * detail level (0: plain HTTP, enciphered) from "thjava.detailLevel".
 */
public class THJava extends FakeMIDlet implements Runnable {
	/** The one running instance; the canvas, status bar and progress bar hang off it. */
	static THJava midlet;
	private MainCanvas canvas;
	ProgressBar popup;
	static StatusBar statusBar;
	/** User id of the session (null until the doorkeeper answers) and the address of its server. */
	static String session;
	static String server;
	static VideoComponent currentVideo;
	static Object downloadTask;
	/** Runs the clock's minute repaints and the loading mark. */
	static Timer timer;

	static boolean ready, keyboardDevice, commandDevice, deferFullScreen, noPointer, wideKeyboard, landscape,
			pagedMode, gameMode, menuShown, inputShown, dialogShown, keyAcceleration, sideKeyDevice,
			usesPlatformKeys, enterIsSelect, centerKeyIsSelect, clearPanelsMode, loadingMode, editingMode,
			menuMode, touchInput, pointerInput, storageEnabled, minimizeOnOpen, fileBrowserEnabled,
			folderSupport, debug, tracing, urlMode, inputMode, formMode, standalone, historyMode, compactMode,
			touchMode, noBar, popupOpen, zoomActive, fileAccess, savePageEnabled, mediaFailed, launchSupported,
			fallbackMode;
	static int historyIndex, closeMode, stackDepth, popupMode, screenLevel, pendingFrames, maxFrames;
	/** Memory kept free beside the page buffer (MainCanvas.initLayout). */
	static long reservedMemory;

	static Command backCommand, cancelCommand, submitCommand, doneCommand, saveCommand, clearCommand,
			createCommand, refreshCommand;

	static {
		MultiME.classLoaded("THJava");
		THJava.staticClinitSuperClone();
	}

	public THJava() {
		// Static helpers reach the canvas and the status bar through this field.
		midlet = this;
	}

	final MainCanvas getCanvas() {
		return this.canvas;
	}

	/** Creates the canvas, the status bar, the soft keys and the progress bar, and shows the splash. */
	protected void startApp() {
		// startApp runs again after a pause. The guard builds everything once; later calls only
		// show the canvas.
		if (this.canvas == null) {
			this.canvas = new MainCanvas();
			statusBar = new StatusBar(this.canvas.getViewWidth());
			new ScreenManager();
			ScreenManager.commandBar.addCommand("Menu", 1, 0);
			this.popup = new ProgressBar();
			timer = new Timer();
			// The first tick falls on a minute boundary: 45000 ms into the minute it comes after
			// 15000 ms, then every 60000 ms.
			timer.schedule(new ClockTask(), 60000 - TextUtils.nowMillis() % 60000, 60000);
			// The log-in runs on its own thread so startApp returns to the platform.
			new Thread(this).start();
		}
		MainCanvas.showScreen(this.canvas);
	}

	protected void pauseApp() {
	}

	protected void destroyApp(boolean unconditional) {
		// Exit (action 27) calls this too, so the settings and changed lists are saved before
		// notifyDestroyed.
		saveStores();
	}

	/**
	 * Loads the settings and the fonts and lays MainCanvas out, once; MainCanvas's paint and the log-in both call it.
	 */
	static synchronized void start() {
		// Synchronized and guarded, so the canvas paint and the log-in thread load the settings
		// only once.
		if (ready) {
			return;
		}
		SettingsStore.loadSettings();
		// All five file features depend on whether the FileConnection version property exists.
		fileAccess = storageEnabled = folderSupport = savePageEnabled = fileBrowserEnabled = System
				.getProperty("microedition.io.file.FileConnection.version") != null;
		// The lists must exist before the upgrade save below, which flushes through them.
		AppState.history = new FeedStore();
		// A version-1 record: the settings and the lists read in its layout are saved in the current one.
		if (Session.current.resetOnUpgrade) {
			AppState.history.historyDirty = AppState.history.favoritesDirty = AppState.history.feedsDirty = true;
			saveStores();
		}
		// The properties are read only when no host is stored, and the detail level only then.
		if (SettingsStore.serverHost == null || SettingsStore.serverHost.length() == 0) {
			String host = System.getProperty("thjava.server");
			SettingsStore.serverHost = host != null ? host : midlet.getAppProperty("THJava-Server");
			String level = System.getProperty("thjava.detailLevel");
			if (level != null) {
				// A value that is not a byte number throws out of start, leaving ready false.
				SettingsStore.detailLevel = Byte.parseByte(level);
			}
		}
		AppState.loadFonts();
		midlet.canvas.initLayout(midlet);
		// Set last, so a start that fails part way is run again in full by the next caller.
		ready = true;
	}

	/**
	 * Logs in: the doorkeeper answers with the session and the first page. Started at start-up and
	 * again by a command sent while offline, whose text (ServerSync.pendingData) goes with it.
	 */
	public synchronized void run() {
		// The first log-in lays MainCanvas out once the canvas is shown, at its full size.
		while (!ready && !this.canvas.isShown()) {
			TextUtils.sleepMillis(10);
		}
		start();
		// One log-in at a time; a command sent offline during one finds the session it opened.
		if (ServerSync.connected) {
			return;
		}
		MainCanvas c = this.canvas;
		// Tells the server the buffer and view sizes. A view 240 wide sends TW as 2*240-16 = 464.
		String sizes = "<FF,400," + c.bufHeight + ">\r\n<PN," + c.viewWidth + "," + c.viewHeight + ">\r\n<TW,"
				+ (2 * c.getViewWidth() - 16) + ">\r\n";
		String start = SettingsStore.lastUrl != null && SettingsStore.lastUrl.length() > 0
				? ServerSyncThread.formatUrlTag(SettingsStore.lastUrl) : "";
		// A command held while offline goes instead of the last URL.
		String pending = ServerSync.pendingData != null ? ServerSync.pendingData : start;
		ServerSync.pendingData = null;
		// Set before the request runs, so a second run started meanwhile returns at once.
		ServerSync.connected = true;
		ServerSyncThread login = new ServerSyncThread(sizes + pending);
		login.doorkeeper = true;
		// Runs on this thread, so the session is known when it returns.
		login.run();
		if (session == null) {
			ServerSync.connected = false;
			// What was to go with the log-in waits for the next one.
			ServerSync.pendingData = pending;
		}
		// The splash goes whether or not the log-in succeeded.
		MainCanvas.clearSplash();
	}

	/** Queues one command for the server; it goes out on its own request. */
	static void send(String command) {
		new ServerSyncThread(command).start();
	}

	/** A key or action the server carries out, as the tag <KY,id>. */
	final void sendKey(int id) {
		// Every key command carries the timestamp prefix the server's other tags use.
		send(AppState.timestamp() + "<KY," + id + ">\r\n");
	}

	/**
	 * Carries out an action id: an overlay (a chooser, an alert) takes the ids while it is shown;
	 * else 1 (Menu) opens the main menu, 2 (Cancel), 'a' (close the menu) and '\\' (close the
	 * dialog) close what is open, 6 stops the running request, 27 closes the program, 'r' opens the
	 * error report (an error alert's Report key), 0x85 plays the video the data warning held; the
	 * others (5 Back, 8, 24, 28, 34, 102, 103, 'q') go to the server, which keeps the pages.
	 */
	final void handleAction(int id) {
		// Exit passes the overlay, so 27 always closes the program.
		if (MainCanvas.overlay != null && id != 27) {
			MainCanvas.overlay.handleAction(id);
			return;
		}
		switch (id) {
		case 1:
			// The Menu key: it opens the main menu, or picks the entry selected in it.
			if (ScreenManager.modalPanel != null) {
				ScreenManager.modalPanel.keyPressed(Canvas.FIRE);
			} else {
				ScreenManager.showPanel(menu());
				ScreenManager.commandBar.addCommand("Select", 1, 0);
				ScreenManager.commandBar.addCommand("Cancel", 2, 1);
			}
			break;
		case 2:
		case 'a':
		case '\\':
			if (ScreenManager.modalPanel != null) {
				ScreenManager.showPanel(null);
				ScreenManager.commandBar.addCommand("Menu", 1, 0);
			}
			break;
		case 6:
			if (ServerSyncThread.activeRequest != null) {
				// The running request is only flagged; the progress bar hides even when no request
				// is active.
				ServerSyncThread.activeRequest.cancelled = true;
			}
			ProgressBar.visible = false;
			break;
		case 27:
			this.destroyApp(true);
			this.notifyDestroyed();
			break;
		case 'r':
			// Offline, sending the report logs in again (errorType 2).
			ErrorReportForm.errorType = ServerSync.connected ? 0 : 2;
			MainCanvas.showScreen(new ErrorReportForm().getForm());
			break;
		case 0x85:
			PlayButton.playPendingVideo();
			break;
		default:
			this.sendKey(id);
		}
		// The overlay path returned before this, so only actions handled here repaint.
		this.canvas.repaint();
	}

	/**
	 * The main menu: Enter URL, Back, Refresh, Home, a Tools sub-menu (Download Image, Overview,
	 * About), a Storage sub-menu (Add Favourite, Favourites, History, Save Page, Saved Pages) and
	 * Exit; the kinds are what runCommand carries out.
	 */
	private static Panel menu() {
		// The first argument matches the number of options added after it; each option's third
		// argument is its position.
		Panel tools = new Panel(3, 0, CommandBar.menuAnchor, true);
		tools.addOption(43, "Download Image", 0, null);
		tools.addOption(44, "Overview", 1, null);
		tools.addOption(19, "About", 2, null);
		Panel storage = new Panel(5, 0, CommandBar.menuAnchor, true);
		storage.addOption(140, "Add Favourite", 0, null);
		storage.addOption(141, "Favourites", 1, null);
		storage.addOption(144, "History", 2, null);
		storage.addOption(142, "Save Page", 3, null);
		storage.addOption(143, "Saved Pages", 4, null);
		Panel menu = new Panel(7, 0, CommandBar.menuAnchor, false);
		menu.addOption(40, "Enter URL", 0, null);
		menu.addOption(5, "Back", 1, null);
		menu.addOption(41, "Refresh", 2, null);
		menu.addOption(42, "Home", 3, null);
		// Kind 0 entries open their sub-panel instead of running a command.
		menu.addOption(0, "Tools", 4, tools);
		menu.addOption(0, "Storage", 5, storage);
		menu.addOption(27, "Exit", 6, null);
		return menu;
	}

	/**
	 * Runs a menu entry's kind; the others are action ids. 35 is an entry of the favourites or the
	 * history (its URL is sent), 140 adds the page to the favourites, 141 lists them, 144 lists the
	 * history, 142 saves the page, 143 lists the saved pages.
	 */
	final void runCommand(int kind) {
		// The Menu soft key comes back first; the list entries replace it with Select and Cancel
		// below.
		ScreenManager.commandBar.addCommand("Menu", 1, 0);
		FeedStore lists = AppState.history;
		BrowserPage page = AppState.currentPage;
		switch (kind) {
		case 40:
			new TextEditScreen().start();
			break;
		case 41:
			send(AppState.timestamp() + "<RF>\r\n");
			break;
		case 42:
			send(ServerSyncThread.buildRequest(""));
			break;
		case 43:
			this.canvas.showDownloadError();
			break;
		case 44:
			// Overview switches between modes 0 and 2; any mode other than 0 returns to 0.
			this.canvas.setViewMode(this.canvas.getViewMode() == 0 ? 2 : 0);
			break;
		case 19:
			new FolderMenu(SettingsStore.aboutMenuItems, "About", 0, 19).showSelect();
			break;
		case 35:
			lists.markFeedRead(SettingsStore.lastUrl);
			break;
		case 140:
			if (page != null) {
				lists.addFavorite(page.title, page.url, page.favIconImage, false);
				// The favourites are written at once, not only at exit.
				lists.flushFavorites();
			}
			break;
		case 141:
		case 144:
			Vector entries = kind == 141 ? lists.favorites : lists.history;
			Panel panel = new Panel(entries.size(), 0, CommandBar.menuAnchor, false);
			for (int i = 0; i < entries.size(); i++) {
				// Each entry runs kind 35, with its index as position.
				panel.addEntry(35, (LogEntry) entries.elementAt(i), i);
			}
			ScreenManager.showPanel(panel);
			ScreenManager.commandBar.addCommand("Select", 1, 0);
			ScreenManager.commandBar.addCommand("Cancel", 2, 1);
			break;
		case 142:
			BltStore.choosingFolder = false;
			BltStore.browse((byte) 0);
			break;
		case 143:
			// The saved pages are pairs with the title at even indexes; an odd last element is
			// left out.
			String[] titles = new String[FeedStore.savedPages.size() / 2];
			for (int i = 0; i < titles.length; i++) {
				titles[i] = (String) FeedStore.savedPages.elementAt(2 * i);
			}
			new FolderMenu(titles, "Saved Pages", 0, 21).showMenu();
			break;
		default:
			this.handleAction(kind);
		}
	}

	/** Shows the progress bar at 0 and runs the loading mark along it from its start. */
	final void showProgress() {
		this.popup.setPercent(0);
		ProgressBar.visible = true;
		LoadingIndicator.position = 0;
		ProgressTimerTask.running = true;
		// Delay 0: the mark starts moving at once and runs while running stays true.
		timer.schedule(new ProgressTimerTask(), 0);
	}

	final void setProgress(int percent) {
		this.popup.setPercent(percent);
	}

	/** Shows what was drawn into the page buffer now. */
	static void refreshDisplay() {
		if (midlet != null && midlet.canvas != null) {
			midlet.canvas.repaint();
			midlet.canvas.serviceRepaints();
		}
	}

	/** An Overlay takes the keys while the screen below is suspended. */
	static void suspendScreen() {
		dialogShown = true;
	}

	static void resumeScreen() {
		dialogShown = false;
		refreshDisplay();
	}

	/** The input screen is hidden while MainCanvas lays itself out again, and shown after. */
	static void suspendInput(int level) {
		inputShown = false;
	}

	static void resumeInput(int level) {
		inputShown = true;
	}

	/** Back from game mode: the page is drawn again from the top. */
	static void restoreView() {
		MainCanvas.needsRedraw = true;
		midlet.canvas.resetView();
		midlet.canvas.flushBuffer();
	}

	/** A menu or chooser hides the video, which would draw over it, until it closes. */
	static void onMenuShown() {
		if (currentVideo != null) {
			currentVideo.hideVideo();
		}
	}

	static void onMenuRestored() {
		if (currentVideo != null) {
			currentVideo.updateVisibility();
		}
	}

	static void onSelectionChanged() {
		refreshDisplay();
	}

	static void beginSoftBarPress() {
		refreshDisplay();
	}

	static void handleSoftBarTap() {
		refreshDisplay();
	}

	/** A chooser's own action (type 23) is carried out by the server. */
	static void runAction() {
		midlet.sendKey(23);
	}

	/** The choice made in an input dialog goes back as <IQ,index>. */
	static void selectIndex(int index) {
		send(AppState.timestamp() + "<IQ," + index + ">\r\n");
	}

	static void stopProgressTimer() {
		ProgressTimerTask.running = false;
	}

	/** Sends the queued commands now. */
	final void flush() {
		send("");
	}

	/** Puts the program in the background, as a phone's task switch does. */
	final void minimize() {
		// A current displayable of null sends the program to the background.
		FakeDisplay.getDisplay(this).setCurrent(null);
	}

	/** Drops the cached images and the video player so a page can be laid out again. */
	static void freeMemory() {
		if (AppState.imageStore != null) {
			AppState.imageStore.freeMemory();
		}
		releaseVideo();
		System.gc();
	}

	static void releaseVideo() {
		currentVideo = null;
	}

	/** The image at width x height (ImageWidget); one of that size already is kept as it is. */
	static Image scaleImage(Image src, int width, int height) {
		// Flag 1 keeps the source image's transparency.
		return src.getWidth() == width && src.getHeight() == height ? src : StringUtil.scaleImage(src, width, height, 1);
	}

	/** Fonts need about 20 KB of free memory a level. */
	static boolean canLoad(int level) {
		// Worked: level 3 needs more than 60000 bytes free.
		return Runtime.getRuntime().freeMemory() > level * 20000L;
	}

	/** Saves the settings and the lists that changed. */
	static void saveStores() {
		SettingsStore.saveSettings();
		// Before start no lists exist, yet the settings are still saved.
		if (AppState.history != null) {
			AppState.history.flushHistory();
			AppState.history.flushFavorites();
			AppState.history.flushFeeds();
			AppState.history.flushFavFolders();
		}
	}

	public static void staticClinitSuperClone() {
		MultiME.classLoaded("THJava");
		ready = false;
		session = null;
		server = null;
		// -1 means no history position; one frame and 100000 bytes of reserve are the starting
		// limits.
		historyIndex = -1;
		maxFrames = 1;
		reservedMemory = 100000L;
		backCommand = new Command("Back", Command.BACK, 1);
		cancelCommand = new Command("Cancel", Command.CANCEL, 1);
		submitCommand = new Command("OK", Command.OK, 1);
		doneCommand = new Command("Done", Command.OK, 2);
		saveCommand = new Command("Save", Command.OK, 1);
		clearCommand = new Command("Clear", Command.SCREEN, 3);
		createCommand = new Command("Create", Command.OK, 1);
		refreshCommand = new Command("Refresh", Command.SCREEN, 2);
	}

	public static void staticSuperCleaningRoutine() {
		midlet = null;
		statusBar = null;
		timer = null;
		currentVideo = null;
		session = null;
		server = null;
	}
}
