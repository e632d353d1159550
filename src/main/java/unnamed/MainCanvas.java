/*
 * Drives a browser-style page view on a MIDP Canvas. AppState.currentPage renders page content
 * into the off-screen mapBuffer, and paint copies a window of that buffer to the screen, then
 * draws the cursor, selection frame, scroll bars, status bar, dialogs and panels on top. In
 * viewMode 0 the page fills the screen; in viewMode 2 an upper panel shows a downscaled overview,
 * kept in an extra band of mapBuffer rows, above a lower page window. Keys arrive through the
 * MultiME hooks and __keyPressed, and taps and drags through the pointer methods. Both paths end
 * in handleMove, which moves the cursor, slides the window inside the buffer, or shifts buffer
 * contents with drawTiles and renders only the newly exposed strip. The drawing and updating flags
 * are busy markers shared by the key, pointer, timer and layout paths, and layoutFlags with
 * lockObj serialises relayout after size changes.
 */
package unnamed;

import java.util.Timer;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.Player;

import multime.FakeDisplay;
import multime.FakeMIDlet;
import multime.MultiME;
import multime.misc.PublicKeys;

/**
   This is the Main Canvas. Keyboard, Draw, Resize, Command Bar etc are all handled
   from this class.
*/
public final class MainCanvas extends Canvas implements CommandListener, PublicKeys {
    /**
     * Monitor for relayout: a relayout waits on it while bit 1 of layoutFlags is set, and notifies
     * one waiter when it finishes.
     */
    public static Object lockObj;
    /**
     * Bit flags. Bit 1 makes sizeChanged hand off to a RelayoutThread and makes relayout wait. Bit
     * 2 is set during relayout so initLayout keeps the scroll and cursor position. Bit 4 marks a
     * relayout started by sizeChanged. __keyPressed drops every key while any bit is set.
     */
    public static int layoutFlags;
    /**
     * Running sum of the 1/64-row remainders left when setSelectionSide scales a vertical shift
     * into the overview; once it passes 64, one extra row is shifted. It is cleared on pointer
     * release and key release.
     */
    private static int fracAccum;
    public static boolean suspended;
    /**
     * Set once a pointer moves beyond the drag slop. While it is set in full view, only scroll
     * bars can take focus, and pointerReleased treats the gesture as a drag rather than a tap.
     */
    public static boolean dragging;
    /**
     * True while a press that started in the overview is still held; pointerDragged then recentres
     * or auto-scrolls instead of dragging the page.
     */
    private boolean tapHeld = false;
    /**
     * Direction of the auto-scroll started by a held overview drag: 6 for down, 1 for up, 0 for
     * none. A change of direction first triggers an incremental renderView.
     */
    private int moveYTo = 0;
    /**
     * Set when a drag with a running auto-scroll comes within 11 pixels of the top or bottom edge.
     * After that, a vertical jump of more than 40 pixels in one drag event is handled as a new
     * press.
     */
    private boolean nokiaDrag = false;
    /**
     * True when the last press landed in a soft-key area of the command bar. It widens the drag
     * slop from 2 to 5 pixels, and it lets the release through while a menu is shown.
     */
    private boolean inScrollArea = false;
    /**
     * Scroll bar being dragged. While set, drag events move its thumb and ScreenManager is not
     * asked first; on release its owner gets onIdle.
     */
    public static ScrollBar activeScrollBar;
    /**
     * When true, direction keys first move the cursor and only scroll once it reaches a margin.
     * When false, every move scrolls the page by minStep and leaves the cursor in place.
     */
    private boolean autoScroll = true;
    public static boolean busy;
    /**
     * Counts deferred paints before THJava.start is called. The first pending paint only asks for
     * another repaint; the next one calls start.
     */
    private int paintTicks = 0;
    public boolean scrolling = false;
    /**
     * Time since the previous direction key, scaled per mode. It is compared against 300 ms and
     * repeatThreshold to detect quick repeats.
     */
    private long holdTime = 0L;
    private long lastKeyStamp = 0L;
    private long repeatThreshold = 250L;
    /**
     * Step multiplier for quick repeated direction keys on keyboard devices, kept between 1 and
     * 10; moveStep becomes holdStreak * 18 for such a key.
     */
    private int holdStreak = 1;
    /**
     * Number of quick presses in the current streak; holdStreak starts growing once this passes 3.
     */
    private int holdCount = 0;
    /**
     * Last key action seen by the acceleration logic; a different action restarts the streak.
     */
    private int lastKey = 0;
    private Command selectCmd;
    private Command menuCmd;
    private Command cancelCmd;
    private Command backCmd;
    private Command stopCmd;
    private Command closeCmd;
    private static byte modeCounter;
    static byte modeCount;
    /**
     * Time of the last tap in the overview, used for double-tap detection. 0 means no first tap is
     * pending.
     */
    public static long lastActionTime;
    /**
     * Window for a double tap in the overview, set in the constructor: 300 ms on pointer devices
     * and 500 ms otherwise.
     */
    public static long doubleTapDelay;
    /**
     * Smallest view width for which relayout queues the size commands through
     * ServerSyncThread.appendCommand. Narrower views send them at once, together with an extra
     * <RF> command.
     */
    public static int minPanelWidth;
    /**
     * Marks that the view moved, so handleMove calls updateVisibility on the current video
     * afterwards.
     */
    private boolean resized;
    /**
     * Cleared by initLayout when a buffer that includes the overview band would need more than the
     * runtime's total memory. The buffer then holds only viewHeight rows.
     */
    private boolean fitToScreen;
    public Image splashImage;
    public static int cursorWidth;
    public static int cursorHeight;
    /**
     * 0 shows only the page; 2 shows the overview above the page window, split at splitY. Many
     * checks test viewMode != 0, so any non-zero value takes the split paths there.
     */
    public int viewMode;
    /**
     * Off-screen image of bufWidth by bufHeight pixels. Rows 0 to mapViewH hold the rendered page
     * area; in split mode the panelH rows below that hold the scaled overview. initLayout gives
     * its graphics to AppState, so page rendering draws into it.
     */
    private Image mapBuffer;
    /**
     * Overview scale as a fraction: a page length L becomes L * zoomDen / zoomNum overview pixels,
     * so the start values 2 and 1 halve the page.
     */
    public static int zoomNum;
    public static int zoomDen;
    public int viewWidth;
    public int viewHeight;
    private int bufWidth;
    public int bufHeight;
    public int mapViewW;
    public int mapViewH;
    /**
     * Size of the overview band; initLayout makes panelH about two thirds of the view height.
     */
    private int panelW;
    private int panelH;
    public static int fullWidth;
    /**
     * Page area that the overview band can show: the panel size times zoomNum / zoomDen.
     */
    public int scaledMapW;
    public int scaledMapH;
    /**
     * In split mode the overview fills the rows above splitY, row splitY is the divider line, and
     * the page window is the bottomH rows below it.
     */
    public int splitY;
    public int bottomH;
    /**
     * Top-left corner of the visible window inside the page area of mapBuffer.
     */
    public int scrollX;
    public int scrollY;
    /**
     * Pixels one scroll step moves. Drags set it to the drag distance, held keys let it grow, and
     * pointer and key releases reset it to 6.
     */
    private int minStep;
    /**
     * Largest scrollX and scrollY that keep the window inside the page area of the buffer.
     * initLayout sets mapViewW to the view width, so scrollRangeX is 0 afterwards and horizontal
     * scrolling is done by shifting the buffer.
     */
    private int scrollRangeX;
    private int maxScrollY;
    /**
     * Frame in the overview that marks the page window shown below it, in overview pixels.
     */
    private int selX;
    private int selY;
    private int selW;
    private int selH;
    /**
     * Scratch geometry shared between handleMove, setSelectionSide, renderView and
     * drawTilesRegion; handleMove leaves the shift amount in tmpW or tmpH for setSelectionSide to
     * use.
     */
    private int tmpX;
    private int tmpY;
    private int tmpW;
    private int tmpH;
    /**
     * Negated page position of the overview's top-left corner, so the overview starts at page x
     * -offsetX. prevOffX and prevOffY hold the values at the last renderView, and flushRedraw
     * re-renders when they differ.
     */
    private int offsetX;
    private int offsetY;
    private int prevOffX;
    private int prevOffY;
    /**
     * Largest tile size drawn during one renderView; it is used afterwards as the dirty region
     * that restores the page area.
     */
    private int dirtyW;
    private int dirtyH;
    private static Image cursorImage;
    private static Image cursorImageAlt;
    /**
     * Cursor position relative to the page window: relative to the screen in full view, and
     * relative to the top of the lower panel in split view.
     */
    int cursorMapX;
    int cursorMapY;
    /**
     * Base cursor step in pixels. It starts at 8 and is reset to 18 after each key press and by
     * updateFocus.
     */
    private int moveStep;
    private int lastX;
    private int lastY;
    /**
     * Extra move queued by setPendingMove; __keyPressed runs it after the key's own move and then
     * clears it.
     */
    private int pendingStep;
    private int pendingDir;
    /**
     * Consecutive held moves, capped at 20. Half of it is added to the cursor step, so the step
     * grows by at most 10 pixels.
     */
    private int holdFrames;
    /**
     * Cursor position inside the overview band, computed by updateScrollRegion.
     */
    private int cursorX;
    private int cursorY;
    /**
     * Negated page position of the buffer's top-left: page coordinate = buffer coordinate -
     * scrollOffY. That is why the viewport is always set to (-scrollOffX, -scrollOffY).
     */
    private int scrollOffX;
    public int scrollOffY;
    /**
     * 1 while a widget under the cursor is focused, which draws cursorImageAlt and the selection
     * rectangle; 0 draws cursorImage.
     */
    public static int cursorState;
    public static Widget focused;
    /**
     * Busy markers. drawing is set while buffer content is shifted or re-rendered, and updating
     * while a move runs. Pointer events are dropped, and direction moves are skipped, while either
     * one is set.
     */
    private boolean drawing;
    public boolean updating;
    /**
     * A full re-render of the page area is pending; flushRedraw does it once no move or draw is
     * running.
     */
    public static boolean needsRedraw;
    /**
     * Cleared by renderView while the overview is rebuilt. During that time paint skips the lower
     * panel and handleMove ignores movement keys.
     */
    public static boolean bufferedPaint;
    /**
     * Rows of the status bar that show above the page top when the window is near the start of the
     * page; paint draws the bar shifted so only these rows are visible.
     */
    static int extraScroll;
    /**
     * Set by direction moves. It tells __keyPressed to start key repeat and lets held moves grow
     * the step.
     */
    private boolean hasInput;
    /**
     * Holds the key code passed to the running KeyRepeatTask, not a delay; it is 0 when no repeat
     * runs.
     */
    private int delayMs;
    private Timer timer;
    private KeyRepeatTask scrollTask;
    /**
     * 50 x 50 tile through which drawTiles copies regions within mapBuffer.
     */
    private Image offscreen;
    private Graphics offscreenGfx;
    /**
     * Bit 1 marks that the buffer content was shifted, and bit 2 that the overview was shifted.
     * The next held move consumes the bit for its mode and grows minStep by 2.
     */
    private byte scrollFlags;
    public static ScrollBar vScrollBar;
    public static ScrollBar hScrollBar;
    /**
     * Selects the scroll bar to paint and update: 1 and 3 horizontal, 2 and 4 vertical, 0 none.
     * Values 1 and 2 are painted in full view, 3 and 4 in split view.
     */
    private static int arrowState;
    /**
     * Target of all drawing in rotated mode; paint copies it to the screen turned by 90 degrees.
     */
    public Image tempImage;
    private Graphics curGraphics;
    /**
     * Rotation state recorded at the last relayout.
     */
    private boolean resizeFlag;
    /**
     * Scratch for drawScaledTiles. rowBuffer holds 10 rows of the larger scaled dimension and only
     * ever grows; lineBuffer holds one output line.
     */
    private static int[] rowBuffer;
    private static int rowBufferSize;
    private static int[] lineBuffer;
    private static int lineBufferSize;
    /**
     * Edge weights of the first source column, in 1/64 units. They are set at column 0 and reused
     * as the second sample's weights for every column of the line.
     */
    private static int leftFrac;
    private static int rightFrac;
    /**
     * Set by showDownloadError before it taps at the cursor; the alert appears only if the flag is
     * still set after the tap.
     */
    static boolean downloadCheck;
    /**
     * A press waiting to become a long hold or a short tap. After 800 ms since lastInputTime it
     * counts as long and gives action 34; a release before that gives action 'q'.
     */
    static boolean holdPending;
    private static long lastInputTime;
    /**
     * Optional layer drawn above the page; it gets keys and pointer events before the page does.
     */
    static Overlay overlay;

    static {
        MultiME.classLoaded("cv");
        lockObj = new Object();
        layoutFlags = 0;
        fracAccum = 0;
        suspended = false;
        dragging = false;
        activeScrollBar = null;
        busy = false;
        modeCounter = 0;
        modeCounter = 1;
        modeCounter = 2;
        modeCounter = 3;
        modeCounter = 4;
        modeCount = 3;
        modeCounter = (byte) ((modeCounter = (byte) ((modeCounter = (byte) ((modeCounter = (byte) ((modeCounter = (byte) ((modeCounter = (byte) (++modeCounter + 1)) + 1)) + 1))
                + 1)) + 1)) + 1);
        lastActionTime = 0L;
        doubleTapDelay = 0L;
        minPanelWidth = 0;
        cursorWidth = 10;
        cursorHeight = 14;
        zoomNum = 2;
        zoomDen = 1;
        // Both cursors are 10 by 13 ARGB images with alpha. paint uses cursorImage when nothing is
        // focused and cursorImageAlt over a focused widget.
        cursorImage = Image.createRGBImage(new int[]{-10066330, -16777216, 0, 0, 0, 0, 0, 0, 0, 0, -10066330, -10066330,
                -16777216, 0, 0, 0, 0, 0, 0, 0, -10066330, -1, -10066330, -16777216, 0, 0, 0, 0, 0, 0, -10066330, -1,
                -10066330, -10066330, -16777216, 0, 0, 0, 0, 0, -10066330, -1, -1, -10066330, -10066330, -16777216, 0,
                0, 0, 0, -10066330, -1, -1, -10066330, -10066330, -10066330, -16777216, 0, 0, 0, -10066330, -1, -1, -1,
                -10066330, -10066330, -10066330, -16777216, 0, 0, -10066330, -1, -1, -1, -10066330, -10066330,
                -10066330, -10066330, -16777216, 0, -10066330, -1, -1, -1, -1, -10066330, -16777216, -16777216,
                -16777216, -16777216, -10066330, -1, -1, -16777216, -1, -10066330, -16777216, 0, 0, 0, -10066330, -1,
                -16777216, 0, -10066330, -1, -10066330, -16777216, 0, 0, -10066330, -16777216, 0, 0, -10066330,
                -10066330, -10066330, -16777216, 0, 0, -16777216, 0, 0, 0, 0, -16777216, -16777216, -16777216, 0, 0},
                10, 13, true);
        cursorImageAlt = Image.createRGBImage(new int[]{0, 0, -8947832, -15658735, -8947832, 0, 0, 0, 0, 0, 0, 0, -15658735,
                -2236963, -15658735, 0, 0, 0, 0, 0, 0, 0, -15658735, -1, -15658735, -10066313, -6710870, 0, 0, 0, 0, 0,
                -15658735, -1, -15658735, -1, -16777216, -16777216, -6710870, 0, 0, 0, -15658735, -1, -15658735, -1,
                -16777216, -1, -16777216, -16777216, -11184811, -11184811, -15658735, -1, -15658735, -1, -16777216, -1,
                -5592406, -15658735, -13421773, -1, -15658735, -1, -5592406, -1, -11184811, -1, -1118482, -15658735, 0,
                -13421773, -1, -1, -1, -1, -1, -1, -1118482, -15658735, 0, -11184811, -1, -1, -1, -1, -1, -1, -1118482,
                -15658735, 0, 0, -15658735, -1, -1, -1, -1, -1118482, -3355444, -15658735, 0, 0, -13421773, -5592406,
                -1, -1, -1, -3355444, -15658735, 0, 0, 0, 0, -15658735, -4473925, -4473925, -4473925, -4473925,
                -15658735, 0, 0, 0, 0, -15658735, -15658735, -15658735, -15658735, -15658735, -15658735, 0}, 10, 13,
                true);
        cursorState = 0;
        focused = null;
        needsRedraw = false;
        bufferedPaint = true;
        extraScroll = 0;
        arrowState = 0;
        rowBuffer = null;
        rowBufferSize = 0;
        lineBuffer = null;
        lineBufferSize = 0;
        leftFrac = 0;
        rightFrac = 0;
        downloadCheck = false;
        holdPending = false;
        lastInputTime = 0L;
        overlay = null;
    }

    public final Image getMapBuffer() {
        return mapBuffer;
    }

    /**
     * Sets start values, loads the splash image and picks the double-tap window from pointer
     * support. It switches to full-screen mode unless that is deferred to the first paint, and
     * creates soft-key commands on keyboard or command devices.
     */
    public MainCanvas() {
        new Vector<>();
        resized = false;
        fitToScreen = true;
        splashImage = null;
        // The sizes come from getViewWidth and getViewHeight, so a rotated screen reports them
        // swapped.
        viewWidth = getViewWidth();
        viewHeight = getViewHeight();
        cursorMapX = 0;
        cursorMapY = 0;
        moveStep = 8;
        lastX = 0;
        lastY = 0;
        pendingStep = 0;
        pendingDir = 0;
        holdFrames = 0;
        cursorX = 0;
        cursorY = 0;
        scrollOffX = 0;
        scrollOffY = 0;
        drawing = false;
        updating = false;
        hasInput = false;
        delayMs = 0;
        timer = new Timer();
        scrollTask = null;
        offscreen = Image.createImage(50, 50);
        offscreenGfx = offscreen.getGraphics();
        scrollFlags = 0;
        tempImage = null;
        curGraphics = null;
        resizeFlag = false;
        splashImage = ImageWidget.loadImage("/thsplash.png");
        THJava.noPointer = !hasPointerEvents();
        doubleTapDelay = hasPointerEvents() ? 300L : 500L;
        if (!THJava.deferFullScreen) {
            setFullScreenMode(true);
        }
        if (THJava.keyboardDevice || THJava.commandDevice) {
            backCmd = new Command("Back", 4, 2);
            stopCmd = new Command("Stop", 4, 2);
            closeCmd = new Command("Close (P)", 4, 2);
            // Select is added only on keyboard devices. cancelCmd is created here but is added
            // later, by setSoftKeyLabel, in place of menuCmd.
            selectCmd = new Command("Select", 4, 0);
            if (THJava.keyboardDevice) {
                addCommand(selectCmd);
            }
            menuCmd = new Command("Menu", 4, 1);
            addCommand(menuCmd);
            cancelCmd = new Command("Cancel", 4, 1);
            setCommandListener(this);
            // A keyboard or command device whose screen is at least as wide as it is tall is
            // treated as landscape with a wide keyboard, which enables the letter mappings in
            // mapKeyCode.
            if (getWidth() >= getHeight()) {
                THJava.wideKeyboard = true;
                THJava.landscape = true;
            }
        }
    }

    /**
     * Computes the split geometry, the overview scale sizes and the buffer size, then allocates
     * mapBuffer and gives its graphics to AppState. paint and every move read these values and the
     * buffer, so this must run before them.
     */
    public final void initLayout(FakeMIDlet midlet) {
        // Only devices without a keyboard or command set derive landscape from the current size,
        // and only while not already landscape.
        if (!THJava.keyboardDevice && !THJava.landscape) {
            THJava.landscape = this.getWidth() > this.getHeight();
        }
        viewHeight = getViewHeight();
        viewWidth = getViewWidth();
        fullWidth = viewWidth;
        panelW = viewWidth;
        // Example with viewHeight 320: panelH is 214, and 320 - 1 - 214 = 105 is odd, so panelH
        // becomes 213 to leave an even remainder.
        panelH = viewHeight * 67 / 100;
        if ((viewHeight - 1 - panelH) % 2 == 1) {
            panelH--;
        }
        scaledMapW = panelW * zoomNum / zoomDen;
        scaledMapH = panelH * zoomNum / zoomDen;
        // rowBuffer holds 10 rows of the larger scaled dimension and is reallocated only when that
        // dimension grows.
        if (rowBufferSize < scaledMapW || rowBufferSize < scaledMapH) {
            rowBufferSize = scaledMapW > scaledMapH ? scaledMapW : scaledMapH;
            rowBuffer = new int[10 * rowBufferSize];
        }
        bufWidth = viewWidth;
        // The buffer is the page area plus the overview band below it.
        bufHeight = viewHeight + panelH;
        Runtime rt = Runtime.getRuntime();
        FakeDisplay display = FakeDisplay.getDisplay(midlet);
        int numColors = display.numColors();
        int numAlphaLevels = display.numAlphaLevels();
        int colorBits = 0;
        int alphaBits = 0;
        int mask = 1;
        int bit = 0;
        // highest set bit of the color and alpha counts
        while (mask != 0) {
            if ((mask & numColors) != 0) {
                colorBits = bit;
            }
            if ((mask & numAlphaLevels) != 0) {
                alphaBits = bit;
            }
            mask <<= 1;
            bit++;
        }
        // Bits per pixel rounded up to whole bytes. For example, 65536 colours (highest bit 16)
        // and 256 alpha levels (bit 8) give (8 + 16 + 7) / 8 = 3 bytes.
        int bytesPerPixel = (alphaBits + colorBits + 7) / 8;
        // Estimated buffer memory plus THJava.reservedMemory. The product is computed in int
        // before it is widened to long.
        long neededMemory = bufWidth * bufHeight * bytesPerPixel + THJava.reservedMemory;
        if (neededMemory > rt.totalMemory()) {
            fitToScreen = false;
        }
        // Without the overview band the buffer is only one screen tall.
        if (!fitToScreen) {
            bufHeight = viewHeight;
        }
        // mapViewW equals the view width, so scrollRangeX comes out as 0 here.
        mapViewW = bufWidth;
        scrollRangeX = mapViewW - viewWidth;
        splitY = viewHeight * 67 / 100;
        bottomH = viewHeight - 1 - splitY;
        // Example: viewHeight 320 gives splitY 214 and bottomH 105; that is odd, so bottomH
        // becomes 106 and splitY 213.
        if ((bottomH & 1) == 1) {
            ++bottomH;
            --splitY;
        }
        // Page window size in overview pixels; selH adds zoomNum / 2 before dividing, so it rounds
        // to the nearest pixel.
        selW = viewWidth * zoomDen / zoomNum;
        selH = (bottomH * zoomDen + (zoomNum >> 1)) / zoomNum;
        // computeLimits reads bufHeight, panelH and bottomH, so it must follow their computation
        // above.
        this.computeLimits();
        this.minStep = 6;
        this.mapBuffer = Image.createImage(bufWidth, bufHeight);
        // From here on, page rendering in AppState draws into the new buffer.
        AppState.setGraphics(this.mapBuffer.getGraphics());
        // During relayout (bit 2 set) the old scroll and cursor positions are kept. Otherwise the
        // view starts at the page origin with the cursor in the middle of the screen.
        if ((layoutFlags & 2) != 2) {
            this.scrollX = 0;
            this.scrollY = 0;
            this.selX = 0;
            this.selY = 0;
            this.cursorMapX = viewWidth >> 1;
            this.cursorMapY = this.viewHeight >> 1;
            this.cursorX = 0;
            this.cursorY = 0;
        }
    }

    /**
     * Sets the page-area height and the largest scrollY. Full view uses the whole buffer with a
     * viewHeight window; split view leaves out the panelH band and uses a bottomH window. Example:
     * bufHeight 533, panelH 213 and bottomH 106 give mapViewH 320 and maxScrollY 214.
     */
    private void computeLimits() {
        if (viewMode == 0) {
            mapViewH = bufHeight;
            maxScrollY = mapViewH - viewHeight;
            return;
        }
        mapViewH = bufHeight - panelH;
        maxScrollY = mapViewH - bottomH;
    }

    /**
     * Frames the focused widget on screen at its page position minus its owner's scroll and the
     * canvas scroll. In split view the frame is moved below the divider and clipped to the lower
     * panel. Scroll bars get no frame, the frame is grey while ServerSyncThread is busy, and the
     * clip is reset to the full view afterwards.
     */
    private void drawSelection(Graphics g, Widget item) {
        if (item instanceof ScrollBar) {
            return;
        }
        int rx = item.left - item.owner.getScrollX() - scrollX;
        int ry = item.top - item.owner.getScrollY() - scrollY;
        int clipY = 0;
        int clipW = viewWidth;
        int clipH = viewHeight;
        if (viewMode == 2) {
            ry += splitY + 1;
            clipY = splitY + 1;
            clipH -= clipY;
        }
        if (!ServerSyncThread.busy) {
            g.setColor(0x55CC);
        } else {
            g.setColor(0x444444);
        }
        g.setClip(0, clipY, clipW, clipH);
        g.drawRect(rx - 1, ry - 1, item.getWidth() + 1, item.getHeight());
        g.setClip(0, 0, getViewWidth(), getViewHeight());
    }

    /**
     * In rotated mode everything is drawn into tempImage and copied at the end with transform
     * Sprite.TRANS_ROT90.
     */
    protected final void paint(Graphics g) {
        // paint never creates tempImage; in rotated mode it draws into the image that already
        // exists.
        if (!Rotation.enabled) {
            tempImage = null;
            curGraphics = g;
        } else {
            curGraphics = tempImage.getGraphics();
            curGraphics.setClip(0, 0, tempImage.getWidth(), tempImage.getHeight());
        }
        // While suspended, nothing is drawn.
        if (suspended) {
            return;
        }
        // Full-screen mode that the constructor deferred is switched on at the first paint.
        if (THJava.deferFullScreen) {
            THJava.deferFullScreen = false;
            setFullScreenMode(true);
        }
        // While splashImage is set, only the splash and a loading label are drawn.
        if (splashImage != null) {
            int left = getWidth() >> 1;
            curGraphics.setColor(0xffffff);
            curGraphics.fillRect(0, 0, getViewWidth(), getViewHeight());
            curGraphics.drawImage(splashImage, left, getViewHeight() >> 1, Graphics.HCENTER | Graphics.VCENTER);
            Font f = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
            curGraphics.setFont(f);
            // Shift binds after addition. With height 320 and a 100-pixel splash, (320 + 100) >> 1
            // = 210, and adding 5 puts the label 5 pixels under the centred splash.
            int top = (getHeight() + splashImage.getHeight() >> 1) + 5;
            curGraphics.setColor(0);
            curGraphics.drawString("Loading...", left, top, Graphics.HCENTER | Graphics.TOP);
            return;
        }
        // Touch-only devices wait until THJava.ready is set and the view height is unchanged;
        // keyboard and command devices wait for a session. The first such paint only asks for
        // another repaint; the next resets paintTicks and calls THJava.start.
        if (!THJava.keyboardDevice && !THJava.commandDevice
                ? !THJava.ready || viewHeight != getViewHeight()
                : THJava.session == null) {
            if (paintTicks <= 0) {
                paintTicks++;
                repaint();
                return;
            }
            paintTicks = 0;
            THJava.start();
        }
        paintTicks = 0;
        if (THJava.currentVideo != null && viewMode == 0) {
            THJava.currentVideo.updateVisibility();
        }
        // A pending reset or refresh of the current paged item is applied before drawing.
        // Failures, including running out of memory, are swallowed so painting continues.
        if (THJava.pagedMode) {
            if (PagedItem.current != null) {
                try {
                    if (PagedItem.resetPending) {
                        PagedItem.resetPending = false;
                        PagedItem.current.reset();
                        focused = null;
                        updateFocus(0);
                    }
                    if (PagedItem.refreshPending) {
                        PagedItem.refreshPending = false;
                        PagedItem.current.owner.onIdle();
                    }
                } catch (Exception | OutOfMemoryError e) {}
            }
            // LabelWidget.current follows the focus unless a dialog or game mode is active.
            if (!THJava.dialogShown && !THJava.gameMode) {
                if (focused instanceof LabelWidget) {
                    LabelWidget.current = (LabelWidget) focused;
                } else {
                    LabelWidget.current = null;
                }
            }
        }
        if (viewMode == 0) {
            // Full view: the window at scrollX, scrollY is copied straight from the buffer.
            curGraphics.drawRegion(mapBuffer, scrollX, scrollY, viewWidth, viewHeight, 0, 0, 0, 0);
            // extraScroll is the part of the status bar left above the page top: barHeight minus
            // the page row at the window top. Example: barHeight 20, scrollOffY 0 and scrollY 5
            // give 15; the bar is drawn 5 pixels up, so 15 of its rows show.
            if ((extraScroll = StatusBar.barHeight - (-scrollOffY + scrollY)) > 0) {
                if (THJava.statusBar != null && !ProgressBar.visible) {
                    curGraphics.translate(0, extraScroll - StatusBar.barHeight);
                    THJava.statusBar.paint(curGraphics);
                    curGraphics.translate(0, StatusBar.barHeight - extraScroll);
                }
            } else {
                extraScroll = 0;
            }
            if (arrowState == 1 && hScrollBar != null) {
                hScrollBar.paint(curGraphics);
            } else if (arrowState == 2 && vScrollBar != null) {
                vScrollBar.paint(curGraphics);
            }
            // Cursors are hidden while a menu, input or dialog is up.
            if (!THJava.menuShown && !THJava.inputShown && !THJava.dialogShown) {
                if (cursorState == 1 && focused != null) {
                    try {
                        // Paged items get the cursor but no frame.
                        if (!(focused instanceof PagedItem)) {
                            drawSelection(curGraphics, focused);
                            if (focused.state == 2 && focused instanceof TextInputWidget) {
                                ((TextInputWidget) focused).drawPlaceholder(curGraphics);
                            }
                        }
                        // MIDP Graphics treats anchor 0 as TOP | LEFT.
                        curGraphics.drawRegion(cursorImageAlt, 0, 0, 10, 13, 0, cursorMapX, cursorMapY, 0);
                    } catch (Exception e) {}
                } else {
                    curGraphics.drawRegion(cursorImage, 0, 0, 10, 13, 0, cursorMapX, cursorMapY, 0);
                }
            }
        } else {
            // Split view keeps the extraScroll value last set by a move or by setViewMode.
            if (extraScroll > 0) {
                if (THJava.statusBar != null && !ProgressBar.visible) {
                    curGraphics.translate(0, extraScroll - StatusBar.barHeight);
                    THJava.statusBar.paint(curGraphics);
                    curGraphics.translate(0, StatusBar.barHeight - extraScroll);
                }
            } else {
                extraScroll = 0;
            }
            // scaled overview in the upper panel
            curGraphics.drawRegion(mapBuffer, 0, mapViewH, viewWidth, splitY - extraScroll, 0, 0, extraScroll, 0);
            if (arrowState == 3 && hScrollBar != null) {
                hScrollBar.paint(curGraphics);
            } else if (arrowState == 4 && vScrollBar != null) {
                vScrollBar.paint(curGraphics);
            }
            // Divider line between the overview and the lower page window.
            curGraphics.setColor(0x000000);
            curGraphics.drawLine(0, splitY, viewWidth, splitY);
            // The lower panel is copied only while bufferedPaint is set. While scrolling is set,
            // the window is read barHeight rows lower (clamped to maxScrollY), and scrollY is
            // moved back afterwards (clamped at 0).
            if (bufferedPaint) {
                if (scrolling) {
                    scrollY += StatusBar.barHeight;
                    if (scrollY > maxScrollY) {
                        scrollY = maxScrollY;
                    }
                }
                curGraphics.drawRegion(mapBuffer, scrollX, scrollY, viewWidth, bottomH, 0, 0, splitY + 1, 0);
                if (scrolling) {
                    scrollY -= StatusBar.barHeight;
                    if (scrollY < 0) {
                        scrollY = 0;
                    }
                }
            }
            // Two-colour frame around the lower panel.
            curGraphics.setColor(0xff0000);
            curGraphics.drawRect(0, splitY, viewWidth - 1, bottomH);
            curGraphics.setColor(0xffff00);
            curGraphics.drawRect(1, splitY + 1, viewWidth - 3, bottomH - 2);
            // Two-colour frame in the overview that shows where the lower panel lies.
            if (!THJava.menuShown && !THJava.inputShown && !THJava.dialogShown) {
                curGraphics.setColor(0xff0000);
                curGraphics.drawRect(selX, selY, selW, selH);
                curGraphics.setColor(0xffff00);
                curGraphics.drawRect(selX + 1, selY + 1, selW - 2, selH - 2);
                try {
                    // Each cursor is drawn twice: once at its overview position, and once at its
                    // place in the lower panel, which starts at row splitY + 1.
                    if (cursorState == 0) {
                        curGraphics.drawRegion(cursorImage, 0, 0, 10, 13, 0, cursorX, cursorY,
                                Graphics.TOP | Graphics.LEFT);
                        curGraphics.drawRegion(cursorImage, 0, 0, 10, 13, 0, cursorMapX, cursorMapY + splitY + 1,
                                Graphics.TOP | Graphics.LEFT);
                    } else if (focused != null && !THJava.dialogShown) {
                        drawSelection(curGraphics, focused);
                        if (focused.state == 2 && focused instanceof TextInputWidget) {
                            ((TextInputWidget) focused).drawPlaceholder(curGraphics);
                        }
                        curGraphics.drawRegion(cursorImageAlt, 0, 0, 10, 13, 0, cursorX, cursorY,
                                Graphics.TOP | Graphics.LEFT);
                        curGraphics.drawRegion(cursorImageAlt, 0, 0, 10, 13, 0, cursorMapX, cursorMapY + splitY + 1,
                                Graphics.TOP | Graphics.LEFT);
                    }
                } catch (Exception e) {}
            }
        }
        // The popup, dialogs and panels are drawn above the page, in this order.
        if (THJava.midlet.popup != null) {
            THJava.midlet.popup.paint(curGraphics);
        }
        if ((THJava.menuShown || THJava.inputShown || THJava.dialogShown) && InputDialog.instance != null) {
            try {
                InputDialog.instance.paint(curGraphics);
            } catch (Exception | OutOfMemoryError e) {}
            InputDialog.instance.clearDirty();
        }
        ScreenManager.paintPanels(curGraphics);
        // Panels are painted a second time after the overlay so they stay on top of it.
        if (overlay != null) {
            overlay.paint(curGraphics);
            ScreenManager.paintPanels(curGraphics);
        }
        // Rotated output: the whole temporary image is copied to the screen turned by 90 degrees.
        if (Rotation.enabled) {
            g.drawRegion(tempImage, 0, 0, viewWidth, viewHeight, Sprite.TRANS_ROT90, 0, 0, 0);
        }
    }

    /**
     * Starts key repeat: cancels any running repeat and schedules a new KeyRepeatTask after 600 ms. A new
     * Timer is made each time because a cancelled Timer cannot be reused.
     */
    public final void startAutoScroll(int keyCode) {
        cancelHold();
        // delayMs receives the key code to repeat.
        delayMs = keyCode;
        timer = new Timer();
        // While a menu, input, dialog or overlay is up, the task is built with the extra argument
        // 1000.
        if (!THJava.inputShown && !THJava.menuShown && !THJava.dialogShown && overlay == null) {
            scrollTask = new KeyRepeatTask(this, delayMs);
        } else {
            scrollTask = new KeyRepeatTask(this, 1000, delayMs);
        }
        timer.schedule(scrollTask, 600L);
    }

    /**
     * Ends key repeat, if one is running. When the repeat fired at least once and no input is
     * shown, dispatchKey(0) searches for focus at the final cursor position. The task's keyCode is
     * zeroed so a run already in progress sees no key, and releaseHold settles any pending hold.
     */
    private void stopAutoScroll() {
        if (timer != null && scrollTask != null) {
            delayMs = 0;
            if (scrollTask.fireCount > 0 && !THJava.inputShown) {
                dispatchKey(0);
            }
            timer.cancel();
            scrollTask.keyCode = 0;
            timer = null;
            scrollTask = null;
            releaseHold();
        }
    }

    /**
     * Also clears hasInput, so the last move cannot start a new repeat.
     */
    public final void cancelHold() {
        stopAutoScroll();
        hasInput = false;
    }

    /**
     * Finds the widget under or next to the cursor and sets focused and cursorState. It returns
     * false only when a focused scroll bar used the key for a page scroll, which callers turn into
     * key 0 so that no move follows. It returns true otherwise, including after an exception.
     */
    final boolean updateFocus(int direction) {
        try {
            // In paged mode, left and right on a page item jump to the neighbouring item and put
            // the cursor near its middle.
            if (THJava.pagedMode && MainCanvas.focused != null && MainCanvas.focused instanceof PagedItem) {
                PagedItem item = (PagedItem) MainCanvas.focused;
                if (direction == RIGHT && item.rightItem != null) {
                    setActiveItem(0, item.rightItem, (item.rightItem.getWidth() >> 1) - moveStep, 0);
                    return true;
                }
                if (direction == LEFT && item.leftItem != null) {
                    setActiveItem(0, item.leftItem, (item.leftItem.getWidth() >> 1) + moveStep, 0);
                    return true;
                }
            }
            // Sets moveStep to 18 as a side effect, which also affects later moves.
            moveStep = 18;
            Widget found = null;
            int dx = 0;
            int dy = 0;
            int width;
            int height;
            // Probe rectangles in buffer coordinates, with moveStep 18: LEFT is 18x8 at (x-18, y),
            // RIGHT 18x8 at (x+1, y), UP 24x18 at (x-8, y-18), DOWN 24x18 at (x-8, y+1), and any
            // other direction a 1x1 point.
            if (direction == LEFT) {
                dx = -moveStep;
                width = moveStep;
                height = 8;
            } else if (direction == RIGHT) {
                dx = 1;
                width = moveStep;
                height = 8;
            } else if (direction == UP) {
                dx -= 8;
                dy = -moveStep;
                width = 24;
                height = moveStep;
            } else if (direction == DOWN) {
                dx -= 8;
                dy = 1;
                width = 24;
                height = moveStep;
            } else {
                dx = 0;
                dy = 0;
                width = 1;
                height = 1;
            }
            int x = cursorMapX + scrollX + dx;
            int y = cursorMapY + scrollY + dy;
            Rect area = new Rect(x, y, width, height);
            // A focused scroll bar turns a key along its axis into a page scroll. If that
            // succeeds, no focus search is made.
            if (MainCanvas.focused != null && MainCanvas.focused instanceof ScrollBar) {
                ScrollBar bar = (ScrollBar) MainCanvas.focused;
                if (bar.vertical && (direction == UP || direction == DOWN)) {
                    if (bar.scrollPage(direction == DOWN)) {
                        return false;
                    }
                } else if (!bar.vertical && (direction == LEFT || direction == RIGHT) && bar.scrollPage(direction == RIGHT)) {
                    return false;
                }
            }
            // Keyboard devices search only while autoScroll is on or when the direction is 0.
            if (AppState.currentPage != null && AppState.currentPage.root != null
                    && (autoScroll || direction == 0 || !THJava.keyboardDevice)) {
                found = AppState.currentPage.root.findItem(cursorMapX + scrollX, cursorMapY + scrollY, area, direction);
            }
            // While dragging in full view, only a scroll bar can take focus; otherwise focus is
            // cleared.
            if (found != null && (!dragging || viewMode != 0 || found instanceof ScrollBar)) {
                MainCanvas.focused = found;
                cursorState = 1;
            } else {
                MainCanvas.focused = null;
                cursorState = 0;
            }
        } catch (Exception e) {}
        return true;
    }

    /**
     * Key presses go to MultiME.globalKeyPressed with this canvas and are not handled here;
     * releases and repeats go the same way.
     */
    public void keyPressed(int keyCode) {
        MultiME.globalKeyPressed(this, keyCode);
    }

    public void keyReleased(int keyCode) {
        MultiME.globalKeyReleased(this, keyCode);
    }

    /**
     * Turns a pending press into a long hold once 800 ms have passed since lastInputTime. Key
     * repeat is cancelled and action 34 is sent once, because holdPending is cleared first.
     */
    final void checkHold() {
        if (holdPending && TextUtils.nowMillis() - lastInputTime > 800L) {
            holdPending = false;
            cancelHold();
            THJava.midlet.handleAction(34);
        }
    }

    /**
     * Settles a pending hold when input ends. More than 800 ms since lastInputTime gives action
     * 34, otherwise action 'q'. Example: a press at 1000 ms and a release at 1500 ms is 500 ms, so
     * 'q' is sent.
     */
    private static void releaseHold() {
        if (holdPending) {
            holdPending = false;
            if (TextUtils.nowMillis() - lastInputTime > 800L) {
                THJava.midlet.handleAction(34);
                return;
            }
            THJava.midlet.handleAction('q');
        }
    }

    /**
     * For command devices: 'O' becomes '5', 'P' becomes '*' and space becomes '0'; every other key
     * passes unchanged.
     */
    private static int mapPhoneKey(int key) {
        if (key == 'O') {
            key = '5';
        } else if (key == 'P') {
            key = '*';
        } else if (key == ' ') {
            key = '0';
        }
        return key;
    }

    /**
     * Translates keyboard characters to canvas codes. The first group applies to every keyboard.
     * Keys mapped to themselves still end the chain, so they keep their value and skip the later
     * mappings.
     */
    static int mapKeyCode(int key) {
        if (key == 'q') {
            key = CommandBar.LEFT_KEY;
        } else if (key == 'o') {
            key = CommandBar.RIGHT_KEY;
        } else if (key == '\n') {
            key = Canvas.FIRE;
        } else if (key == '2') {
            key = Canvas.UP;
        } else if (key == '8' || key == ' ') {
            key = Canvas.DOWN;
        } else if (key == '4') {
            key = Canvas.LEFT;
        } else if (key == '6') {
            key = Canvas.RIGHT;
        } else if (key == '0') {
            key = '0';
        } else if (key == '\b') {
            // Backspace becomes 0, which matches no case in handleMove.
            key = 0;
        } else if (!THJava.wideKeyboard) {
            if (key == '5') {
                key = '5';
            } else if (key == '7') {
                key = '7';
            } else if (key == '9') {
                key = '9';
            } else if (key == 'G') {
                key = '5';
            }
        } else if (key == 'p') {
            key = CommandBar.RIGHT_KEY;
        } else if (key == 'd' || key == 'h') {
            key = '5';
        } else if (key == 'a') {
            key = '*';
        } else if (key == 'e') {
            key = Canvas.UP;
        } else if (key == 'x') {
            key = Canvas.DOWN;
        } else if (key == 's') {
            key = Canvas.LEFT;
        } else if (key == 'f') {
            key = Canvas.RIGHT;
        } else if (key == 'w') {
            key = '1';
        } else if (key == 'r' || key == 'u') {
            key = '3';
        } else if (key == 'z' || key == 'v') {
            key = '7';
        } else if (key == 'c' || key == 'n') {
            key = '9';
        } else if (key == 137) {
            key = '0';
        }
        return key;
    }

    /**
     * Routes a key code. ScreenManager gets it first. When a menu, input or dialog is up with an
     * InputDialog and no modal panel, the dialog handles it. Otherwise the overlay gets it, and
     * then it is applied as a move.
     */
    public final void dispatchKey(int keyCode) {
        if (ScreenManager.keyPressed(keyCode, this)) {
            return;
        }
        if (!THJava.inputShown && !THJava.dialogShown && !THJava.menuShown || InputDialog.instance == null
                || ScreenManager.hasModalPanel()) {
            if (overlay != null && overlay.handleKeyEvent(keyCode, true)) {
                return;
            }
            // Focus is cleared before the move and searched again afterwards; key 0 only does the
            // search.
            cursorState = 0;
            focused = null;
            // at the edge of the page: switch back to cursor movement
            if (THJava.keyboardDevice && !autoScroll
                    && (keyCode == LEFT && scrollOffX == 0
                    || keyCode == RIGHT && scrollOffX == viewWidth - AppState.currentPage.width
                    || keyCode == UP && scrollOffY == 0 && scrollY == 0
                    || keyCode == DOWN && (scrollOffY == viewHeight - AppState.currentPage.height + scrollY
                    || scrollOffY == bottomH - AppState.currentPage.height + scrollY))) {
                autoScroll = true;
                holdStreak = 1;
                holdCount = 0;
            }
            if (keyCode == 0) {
                updateFocus(0);
                repaint();
                return;
            }
            // Page row at the window top before the move, used to detect a move that changed
            // nothing.
            int oldTop = -scrollOffY + scrollY;
            int oldCursorY = cursorMapY;
            handleMove(keyCode);
            // In split view, a vertical key that moved neither the window nor the cursor has hit
            // an edge, so pending redraws are flushed and key repeat stops.
            if (viewMode != 0 && (keyCode == UP || keyCode == DOWN) && oldTop == -scrollOffY + scrollY
                    && oldCursorY == cursorMapY) {
                flushRedraw();
                stopAutoScroll();
            }
            return;
        }
        InputDialog.instance.handleKey(keyCode);
    }

    /**
     * Applies one key to the view. Direction keys move the cursor, slide the window inside the
     * buffer, or shift the buffer and render the exposed strip. FIRE activates, and digits, star
     * and pound run actions. updating is held for the duration and cleared at the end; errors mark
     * the whole page area dirty for the next render.
     */
    private void handleMove(int keyCode) {
        try {
            // Movement needs sync ready, a current page, and no renderView in progress. Star and 5
            // skip these checks. Pound comes with updating claimed by __keyPressed, so it lets the
            // flag go when a running renderView drops it.
            if (keyCode != KEY_STAR && keyCode != KEY_NUM5) {
                if (!ServerSync.ready) {
                    updating = false;
                    return;
                }
                if (AppState.currentPage == null) {
                    updating = false;
                    return;
                }
                if (!bufferedPaint) {
                    if (keyCode == KEY_POUND) {
                        updating = false;
                    }
                    return;
                }
            }
            // The cases work on copies of the cursor position, and each direction case writes its
            // own coordinate back at the end.
            int cx = this.cursorMapX;
            int cy = this.cursorMapY;
            // Held-key acceleration: up to 10 extra pixels once holdFrames reaches 20.
            int accel = holdFrames >> 1;
            int viewH;
            // viewH is the height of the page window: the full view, or the lower panel.
            if (viewMode == 0) {
                // A held move that follows a shift grows minStep by 2, up to half the window; for
                // viewHeight 320 that limit is 160.
                if (hasInput && (scrollFlags & 1) == 1) {
                    scrollFlags = 0;
                    if (minStep < viewHeight / 2) {
                        minStep += 2;
                    }
                }
                viewH = viewHeight;
            } else {
                if (hasInput && (scrollFlags & 2) == 2) {
                    scrollFlags = 0;
                    if (minStep < bottomH / 2) {
                        minStep += 2;
                    }
                }
                viewH = bottomH;
            }
            // Without a keyboard, digits 2, 8, 4 and 6 scroll the page with autoScroll off, while
            // game-action arrows move the cursor unless a drag is in progress.
            if (!THJava.keyboardDevice) {
                if (keyCode == KEY_NUM2) {
                    keyCode = UP;
                    autoScroll = false;
                } else if (keyCode == KEY_NUM8) {
                    keyCode = DOWN;
                    autoScroll = false;
                } else if (keyCode == KEY_NUM4) {
                    keyCode = LEFT;
                    autoScroll = false;
                } else if (keyCode == KEY_NUM6) {
                    keyCode = RIGHT;
                    autoScroll = false;
                } else if (dragging) {
                    autoScroll = false;
                } else {
                    autoScroll = true;
                }
            }
            // Without autoScroll, one step is three quarters of the window: 240 of 320 rows.
            if (!autoScroll && !dragging) {
                minStep = viewH - (viewH >> 2);
            }
            switch (keyCode) {
                case UP:
                    {
                        // The margin kept above the cursor is a quarter of the window, but never
                        // more than the cursor's current distance from the top.
                        int margin;
                        if ((margin = viewH >> 2) > cy) {
                            margin = cy;
                        }
                        hasInput = true;
                        // A move that starts while updating is already set returns at once and
                        // leaves the flag to whoever holds it.
                        if (!updating) {
                            updating = true;
                            // First choice: move the cursor while it stays margin rows below the
                            // top. Example: viewH 320 gives margin 80; with a step of 18, a cursor
                            // at 120 moves to 102, while one at 90 scrolls instead.
                            if (autoScroll && cy >= moveStep + accel + margin) {
                                cy -= moveStep + accel;
                            } else if (autoScroll && (scrollOffY == 0 || drawing) && scrollY == 0 && cy > 0) {
                                if ((cy -= moveStep + accel) < 0) {
                                    cy = 0;
                                }
                            } else if (scrollY - scrollOffY > 0) {
                                if (moveStep + accel > minStep && !dragging) {
                                    minStep = moveStep + accel;
                                }
                                resized = true;
                                arrowState = 2;
                                // There are enough rows above the window in the buffer, so the
                                // window slides. With autoScroll, the cursor's distance above the
                                // margin is used up first: step 18, cursor 90 and margin 80 give
                                // an 8-row slide, with the cursor pinned at 80.
                                if (scrollY >= minStep) {
                                    tmpH = minStep;
                                    if (autoScroll) {
                                        tmpH -= cy - margin;
                                        if (tmpH < 0) {
                                            tmpH = 0;
                                        }
                                        cy = margin;
                                    }
                                    scrollY -= tmpH;
                                    if (scrollY > maxScrollY) {
                                        scrollY = maxScrollY;
                                    }
                                } else if (!drawing && scrollOffY != 0) {
                                    drawing = true;
                                    if (autoScroll) {
                                        minStep -= cy - margin;
                                        if (minStep < 0) {
                                            minStep = 0;
                                        }
                                        cy = margin;
                                    }
                                    // tmpH is how far the step reaches past the buffer top.
                                    // Example: maxScrollY 100, scrollY 4, minStep 18 and
                                    // scrollOffY -500 give tmpH 14 and shift 114, so scrollOffY
                                    // becomes -386 and scrollY 100. The page row at the window top
                                    // goes from 504 to 486, exactly 18 up.
                                    tmpH = minStep - scrollY;
                                    int shift = maxScrollY - scrollY + minStep;
                                    // Fewer than minStep page rows are left above, so the buffer
                                    // jumps straight to the page top.
                                    if (scrollY - scrollOffY < minStep) {
                                        scrollY = 0;
                                        shift = -scrollOffY;
                                    } else {
                                        // The shift never goes past the page top.
                                        if (shift + scrollOffY > 0) {
                                            shift = -scrollOffY;
                                        }
                                        scrollY = shift - tmpH;
                                    }
                                    if (shift > 0) {
                                        scrollFlags |= 1;
                                        scrollOffY += shift;
                                        // drawTiles moves the kept rows down by shift; then only
                                        // the top shift rows are marked dirty and rendered at the
                                        // new viewport.
                                        drawTiles(mapBuffer, AppState.graphics, 0, 0, mapViewW, mapViewH - shift, 0, shift);
                                        AppState.currentPage.setDirtyRegion(0, 0, mapViewW, shift);
                                        AppState.currentPage.setViewport(-scrollOffX, -scrollOffY, mapViewW, mapViewH);
                                        AppState.currentPage.render();
                                    }
                                    drawing = false;
                                } else if (scrollY > 0) {
                                    if (autoScroll && (cy -= minStep - scrollY) < 0) {
                                        cy = 0;
                                    }
                                    scrollY = 0;
                                }
                                // In split view, when the window climbs above the overview's top,
                                // the overview is shifted too and setSelectionSide draws its new
                                // strip.
                                if (viewMode != 0 && offsetY < scrollOffY - scrollY) {
                                    scrollFlags |= 2;
                                    tmpH = scrollOffY - scrollY - offsetY;
                                    offsetY += tmpH;
                                    arrowState = 4;
                                    setSelectionSide((byte) 1);
                                }
                                // Near the page top in split view, part of the status bar is
                                // allowed to show above the overview.
                                if (extraScroll != StatusBar.barHeight && viewMode != 0 && -scrollOffY == 0 && scrollY == 0
                                        && -offsetY < StatusBar.barHeight) {
                                    extraScroll = StatusBar.barHeight - -offsetY;
                                }
                                // Moves the scroll bar thumb selected by arrowState to the new
                                // position.
                                updateSprite();
                            }
                            this.cursorMapY = cy;
                            break;
                        }
                        return;
                    }
                // Mirrors the UP case on the x axis, except that the step bound uses moveStep
                // without acceleration.
                case LEFT:
                    {
                        int margin;
                        if ((margin = viewWidth >> 2) > cx) {
                            margin = cx;
                        }
                        hasInput = true;
                        if (!updating) {
                            updating = true;
                            if (autoScroll && cx >= moveStep + accel + margin) {
                                cx -= moveStep + accel;
                            } else if (autoScroll && (scrollOffX == 0 || drawing) && scrollX == 0 && cx > 0) {
                                if ((cx -= moveStep + accel) < 0) {
                                    cx = 0;
                                }
                            } else if (scrollX - scrollOffX > 0) {
                                if (moveStep > minStep && !dragging) {
                                    minStep = moveStep;
                                }
                                arrowState = 1;
                                resized = true;
                                if (scrollX >= minStep) {
                                    tmpW = minStep;
                                    if (autoScroll) {
                                        tmpW -= cx - margin;
                                        cx = margin;
                                    }
                                    scrollX -= tmpW;
                                } else if (!drawing && scrollOffX != 0) {
                                    drawing = true;
                                    if (autoScroll) {
                                        int delta = cx - margin;
                                        if ((cx -= delta) < 0) {
                                            cx = 0;
                                        }
                                        minStep -= delta;
                                    }
                                    tmpW = minStep - scrollX;
                                    int shift = scrollRangeX - scrollX + minStep;
                                    if (scrollX - scrollOffX < minStep) {
                                        scrollX = 0;
                                        shift = -scrollOffX;
                                    } else {
                                        if (shift + scrollOffX > 0) {
                                            if ((cx -= shift + scrollOffX) < 0) {
                                                cx = 0;
                                            }
                                            shift = -scrollOffX;
                                        }
                                        scrollX = shift - tmpW;
                                    }
                                    if (shift > 0) {
                                        scrollFlags |= 1;
                                        scrollOffX += shift;
                                        drawTiles(mapBuffer, AppState.graphics, 0, 0, mapViewW - shift, mapViewH, shift, 0);
                                        AppState.currentPage.setDirtyRegion(0, 0, shift, mapViewH);
                                        AppState.currentPage.setViewport(-scrollOffX, -scrollOffY, mapViewW, mapViewH);
                                        AppState.currentPage.render();
                                    }
                                    drawing = false;
                                } else if (scrollX > 0) {
                                    scrollX = 0;
                                    cx = margin;
                                }
                                if (viewMode != 0 && offsetX < scrollOffX - scrollX) {
                                    scrollFlags |= 2;
                                    tmpW = scrollOffX - scrollX - offsetX;
                                    offsetX += tmpW;
                                    arrowState = 3;
                                    setSelectionSide((byte) 3);
                                }
                                updateSprite();
                            }
                            this.cursorMapX = cx;
                            break;
                        }
                        return;
                    }
                case RIGHT:
                    {
                        // The margin is a quarter of the width, shrunk to the space left beside
                        // the 10-pixel-wide cursor when the cursor is already closer to the edge.
                        int margin = viewWidth >> 2;
                        if (cx > viewWidth - margin) {
                            margin = viewWidth - cx - 10;
                        }
                        hasInput = true;
                        if (!updating) {
                            updating = true;
                            if (autoScroll && cx + 10 + (moveStep + accel) <= viewWidth - margin) {
                                cx += moveStep + accel;
                            } else if (autoScroll && (scrollOffX - scrollX <= viewWidth - AppState.currentPage.width || drawing)
                                    && scrollX == scrollRangeX && cx + 10 < viewWidth) {
                                if ((cx += moveStep + accel) > viewWidth - 10) {
                                    cx = viewWidth - 10;
                                }
                            } else if (scrollX + viewWidth - scrollOffX < AppState.currentPage.width) {
                                if (moveStep > minStep && !dragging) {
                                    minStep = moveStep;
                                }
                                arrowState = 1;
                                resized = true;
                                if (scrollX + minStep <= scrollRangeX) {
                                    tmpW = minStep;
                                    if (autoScroll) {
                                        tmpW -= viewWidth - (cx + 10);
                                        cx = viewWidth - 10 - margin;
                                    }
                                    scrollX += tmpW;
                                } else if (!drawing && mapViewW - scrollOffX != AppState.currentPage.width) {
                                    drawing = true;
                                    if (autoScroll) {
                                        int delta = viewWidth - 10 - margin - cx;
                                        if ((cx += delta) > viewWidth - 10) {
                                            cx = viewWidth - 10;
                                        }
                                        minStep -= delta;
                                    }
                                    int shift = scrollX + minStep;
                                    if (mapViewW - scrollOffX + shift > AppState.currentPage.width) {
                                        shift = AppState.currentPage.width - mapViewW + scrollOffX;
                                        scrollX = scrollX - shift + minStep;
                                        if (scrollX > scrollRangeX) {
                                            scrollX = scrollRangeX;
                                        }
                                    } else {
                                        scrollX = 0;
                                    }
                                    if (shift > 0) {
                                        scrollFlags |= 1;
                                        scrollOffX -= shift;
                                        drawTiles(mapBuffer, AppState.graphics, shift, 0, mapViewW - shift, mapViewH, 0, 0);
                                        AppState.currentPage.setDirtyRegion(mapViewW - shift, 0, shift, mapViewH);
                                        AppState.currentPage.setViewport(-scrollOffX, -scrollOffY, mapViewW, mapViewH);
                                        AppState.currentPage.render();
                                    }
                                    drawing = false;
                                } else if (scrollX < scrollRangeX) {
                                    scrollX = scrollRangeX;
                                    cx = viewWidth - 10 - margin;
                                }
                                // In split view, when the window passes the overview's right edge,
                                // the overview shifts left and its new strip is drawn.
                                if (viewMode != 0 && scrollX + viewWidth - scrollOffX > scaledMapW - offsetX) {
                                    scrollFlags |= 2;
                                    tmpW = scrollX + viewWidth - scrollOffX - scaledMapW + offsetX;
                                    offsetX -= tmpW;
                                    arrowState = 3;
                                    setSelectionSide((byte) 4);
                                }
                                updateSprite();
                            }
                            this.cursorMapX = cx;
                            break;
                        }
                        return;
                    }
                case DOWN:
                    {
                        // 13 is the cursor height. The margin shrinks when the cursor is already
                        // near the bottom.
                        int margin = viewH >> 2;
                        if (cy > viewH - margin) {
                            margin = viewH - cy - 13;
                        }
                        hasInput = true;
                        if (!updating) {
                            updating = true;
                            if (autoScroll && cy + 13 + (moveStep + accel) <= viewH - margin) {
                                cy += moveStep + accel;
                            } else if (autoScroll && (scrollOffY - scrollY <= viewH - AppState.currentPage.height || drawing)
                                    && scrollY == maxScrollY && cy + 13 < viewH) {
                                if ((cy += moveStep + accel) > viewH - 13) {
                                    cy = viewH - 13;
                                }
                            } else if (scrollY + viewH - scrollOffY < AppState.currentPage.height) {
                                if (moveStep + accel > minStep && !dragging) {
                                    minStep = moveStep + accel;
                                }
                                arrowState = 2;
                                resized = true;
                                // The buffer still has rows below the window, so the window slides
                                // down by the part of the step the cursor cannot absorb.
                                if (scrollY + minStep <= maxScrollY) {
                                    tmpH = minStep;
                                    if (autoScroll) {
                                        tmpH -= viewH - margin - (cy + 13);
                                        if (tmpH < 0) {
                                            tmpH = 0;
                                        }
                                        cy = viewH - 13 - margin;
                                    }
                                    scrollY += tmpH;
                                    if (scrollY > maxScrollY) {
                                        scrollY = maxScrollY;
                                    }
                                } else if (!drawing && mapViewH - scrollOffY != AppState.currentPage.height) {
                                    drawing = true;
                                    if (autoScroll) {
                                        int oldY = cy;
                                        cy = viewH - 13 - margin;
                                        if (oldY < cy) {
                                            minStep -= cy - oldY;
                                        }
                                    }
                                    int shift = scrollY + minStep;
                                    if (mapViewH - scrollOffY + shift > AppState.currentPage.height) {
                                        shift = AppState.currentPage.height - mapViewH + scrollOffY;
                                        scrollY = scrollY - shift + minStep;
                                        if (scrollY > maxScrollY) {
                                            scrollY = maxScrollY;
                                        }
                                    } else {
                                        scrollY = 0;
                                    }
                                    scrollFlags |= 1;
                                    scrollOffY -= shift;
                                    drawTiles(mapBuffer, AppState.graphics, 0, shift, mapViewW, mapViewH - shift, 0, 0);
                                    AppState.currentPage.setDirtyRegion(0, mapViewH - shift, mapViewW, shift);
                                    AppState.currentPage.setViewport(-scrollOffX, -scrollOffY, mapViewW, mapViewH);
                                    AppState.currentPage.render();
                                    drawing = false;
                                } else if (scrollY < maxScrollY) {
                                    // The window has reached maxScrollY; the cursor takes the rest
                                    // of the step, stopping 13 rows above the bottom.
                                    if (autoScroll) {
                                        if (viewMode == 0 && extraScroll > 0) {
                                            extraScroll = 0;
                                        }
                                        if ((cy += minStep - (maxScrollY - scrollY)) > viewH - 13) {
                                            cy = viewH - 13;
                                        }
                                    }
                                    scrollY = maxScrollY;
                                }
                                // In split view the visible part of the status bar shrinks as the
                                // window moves toward the overview's bottom.
                                if (extraScroll > 0 && viewMode != 0) {
                                    if (-scrollOffY + scrollY + viewH + offsetY + extraScroll > scaledMapH) {
                                        extraScroll = -scrollOffY + scrollY + viewH + offsetY + extraScroll - scaledMapH;
                                    }
                                    if (extraScroll > 0 && extraScroll < StatusBar.barHeight) {
                                        arrowState = 4;
                                    }
                                }
                                // In split view, when the window passes the overview's bottom, the
                                // overview shifts up and its new strip is drawn.
                                if (viewMode != 0 && scrollY + viewH - scrollOffY > scaledMapH - offsetY) {
                                    extraScroll = 0;
                                    scrollFlags |= 2;
                                    arrowState = 4;
                                    tmpH = scrollY + viewH - scrollOffY - scaledMapH + offsetY;
                                    offsetY -= tmpH;
                                    setSelectionSide((byte) 2);
                                }
                                updateSprite();
                            }
                            this.cursorMapY = cy;
                            break;
                        }
                        return;
                    }
                case FIRE:
                    {
                        // A press taps the focused widget at its centre. With nothing focused, or
                        // with an image widget or scroll bar focused, the page is tapped at the
                        // cursor instead.
                        hasInput = false;
                        // While a move or draw is running, a press is ignored unless it is on a
                        // PlayButton outside play/pause mode.
                        if (updating || drawing) {
                            if (MainCanvas.focused == null || !(MainCanvas.focused instanceof PlayButton)) {
                                return;
                            }
                            PlayButton button = (PlayButton) MainCanvas.focused;
                            if (button.playPause) {
                                return;
                            }
                        }
                        int x = this.cursorMapX + scrollX;
                        int y = this.cursorMapY + scrollY;
                        if (MainCanvas.focused != null && !(MainCanvas.focused instanceof ImageWidget) && !(MainCanvas.focused instanceof ScrollBar)) {
                            int centerX = MainCanvas.focused.left + (MainCanvas.focused.getWidth() >> 1);
                            int centerY = MainCanvas.focused.top + (MainCanvas.focused.getHeight() >> 1);
                            MainCanvas.focused.onTap(centerX, centerY);
                            break;
                        }
                        AppState.currentPage.tapAt(x, y);
                        break;
                    }
                // Action keys are ignored in game mode, and most of them also while the progress
                // bar is visible.
                case KEY_POUND:
                    if (!ProgressBar.visible && !THJava.gameMode) {
                        THJava.midlet.handleAction(102);
                    }
                    break;
                case KEY_STAR:
                    if (!ProgressBar.visible && !THJava.gameMode) {
                        THJava.midlet.handleAction(24);
                    }
                    break;
                case KEY_NUM0:
                    if (!ProgressBar.visible && !THJava.gameMode) {
                        THJava.midlet.handleAction(8);
                    }
                    break;
                case KEY_NUM1:
                    if (!ProgressBar.visible && !THJava.gameMode) {
                        // Key 1 reconnects to THJava.server.
                        ServerSync.setServer(THJava.server);
                    }
                    break;
                case KEY_NUM3:
                    if (!THJava.gameMode) {
                        THJava.midlet.handleAction(28);
                    }
                    break;
                // Key 5 toggles between full view and split view.
                case KEY_NUM5:
                    if (!THJava.gameMode) {
                        if (viewMode == 0) {
                            setViewMode(2);
                            break;
                        }
                        if (viewMode == 2) {
                            setViewMode(0);
                        }
                    }
                    break;
                case KEY_NUM7:
                    if (!ProgressBar.visible && !THJava.pagedMode && viewMode != 2 && !THJava.gameMode) {
                        THJava.midlet.handleAction(103);
                    }
                    break;
                case KEY_NUM9:
                    // Key 9 sends a timestamped <GF> command while fewer than THJava.maxFrames are
                    // pending, but not in paged mode.
                    if (THJava.pendingFrames < THJava.maxFrames && !THJava.pagedMode) {
                        THJava.send(new StringBuffer().append(AppState.timestamp()).append("<GF>\r\n").toString());
                    }
                    break;
                default:
                    break;
            }
            // After any key in split view, the overview cursor and frame follow the new position.
            if (viewMode != 0) {
                updateScrollRegion();
            }
            // key held: accelerate the scroll step
            if (hasInput && holdFrames < 20) {
                // Each held move adds a frame, and minStep is raised to the accelerated step
                // unless a drag sets it.
                holdFrames++;
                if (minStep < moveStep + (holdFrames >> 1) && !dragging) {
                    minStep = moveStep + (holdFrames >> 1);
                }
            }
            // With autoScroll off the cursor stays put while the page scrolls under it, so focus
            // is searched again.
            if (!autoScroll) {
                updateFocus(0);
            }
            if (THJava.currentVideo != null && resized) {
                resized = false;
                THJava.currentVideo.updateVisibility();
            }
            repaint();
        } catch (Exception e) {
            if (AppState.currentPage != null) {
                AppState.currentPage.setDirtyRegion(0, 0, mapViewW, mapViewH);
            }
            AppState.graphics.setClip(0, 0, mapViewW, bufHeight);
            drawing = false;
        } catch (OutOfMemoryError e) {
            THJava.freeMemory();
        }
        // Reached by every path that does not return early.
        updating = false;
    }

    /**
     * Jumps so that page position newX, newY starts the buffer, clamped so the buffer does not run
     * past the page end. Example: page height 2000, mapViewH 534, viewHeight 320 and newY 2000
     * give scrollOffY -1466 and scrollY first 534, then 214, which shows the last 320 rows.
     */
    public final void scrollTo(int newX, int newY) {
        // Each axis jumps only when the page is larger than the view along that axis.
        if (AppState.currentPage.height - viewHeight > 0) {
            if (newY > AppState.currentPage.height - mapViewH) {
                scrollOffY = -(AppState.currentPage.height - mapViewH);
                scrollY = newY + scrollOffY;
                if (scrollY + viewHeight > mapViewH) {
                    scrollY -= scrollY + viewHeight - mapViewH;
                }
            } else {
                scrollOffY = -newY;
                scrollY = 0;
            }
        }
        if (AppState.currentPage.width - viewWidth > 0) {
            if (newX > AppState.currentPage.width - mapViewW) {
                scrollOffX = -(AppState.currentPage.width - mapViewW);
                scrollX = 0;
            } else {
                scrollOffX = -newX;
                scrollX = 0;
            }
        }
        AppState.currentPage.setViewport(-scrollOffX, -scrollOffY, mapViewW, mapViewH);
        // Rendering is skipped while ServerSyncThread is busy.
        if (!ServerSyncThread.busy) {
            AppState.currentPage.render();
        }
        // In split view, setViewMode(2) re-centres the window and the overview on the new
        // position.
        if (viewMode != 0) {
            setViewMode(2);
        }
    }

    // Downscales a region of the image into the overview, averaging source pixels per output pixel.
    private static void drawScaledTiles(Image image, Graphics g, int srcX, int srcY, int srcW, int srcH, int dstX,
            int dstY, int lineLength, int maxHeight, int den, int num) {
        // lineBuffer grows to the line length and is kept for later calls.
        if (lineLength > lineBufferSize) {
            lineBuffer = new int[lineLength];
            lineBufferSize = lineLength;
        }
        int row = 0;
        int widthFixed;
        // Works in fixed point with 6 fraction bits, where 64 is one pixel. outWidth is srcW * den
        // / num rounded up, and step is num / den source pixels per output pixel; with den 1 and
        // num 2, step is 128, which is two source pixels.
        int outWidth = (widthFixed = (srcW * den << 6) / num) >> 6;
        if ((widthFixed & 0x3f) > 0) {
            outWidth++;
        }
        int step = (num << 6) / den;
        int rowsPerLine = (den + num) / den;
        try {
            int srcPos = srcY * den;
            int endY = maxHeight + dstY;
            // Stops after srcH source rows or maxHeight output lines. Each pass reads rowsPerLine
            // + 1 rows starting at srcY + row into rowBuffer, with stride srcW.
            for (int sy = 0; sy < srcH << 6 && dstY < endY; sy += step) {
                image.getRGB(rowBuffer, 0, srcW, srcX, srcY + row, srcW, rowsPerLine + 1);
                int col = 0;
                int sx = 0;
                while (col < outWidth) {
                    int dir;
                    // The last column samples leftward (dir -1), so its reads stay inside the row.
                    if (col == outWidth - 1) {
                        dir = -1;
                    } else {
                        dir = 1;
                    }
                    // first and last are the source columns the output pixel covers. leadWeight is
                    // the covered part of the first column; tailWeight is the covered part of the
                    // last, or 64 when the span ends exactly on a pixel.
                    int first = sx >> 6;
                    int endFixed;
                    int last = (endFixed = sx + (num << 6) / den) >> 6;
                    int leadWeight = 64 - (sx - (first << 6));
                    int tailWeight;
                    if ((tailWeight = endFixed - (last << 6)) == 0) {
                        tailWeight = 64;
                    }
                    if (first == 0) {
                        leftFrac = leadWeight;
                        rightFrac = tailWeight;
                    }
                    if (tailWeight < 64) {
                        last++;
                    }
                    int span;
                    int half;
                    // The samples form a cross: one run along row half of the block, and one run
                    // down its middle column. Inner samples count 64 each, 128 per loop step.
                    int middle = (half = (span = last - first) >> 1) * srcW;
                    int rowOffset = srcW;
                    int pixelA = rowBuffer[first + middle];
                    int pixelB = rowBuffer[first + dir * half];
                    int red = (((0xff0000 & pixelA) >> 16) * leadWeight >> 6) + (((0xff0000 & pixelB) >> 16) * leftFrac >> 6);
                    int green = (((0xff00 & pixelA) >> 8) * leadWeight >> 6) + (((0xff00 & pixelB) >> 8) * leftFrac >> 6);
                    int blue = ((0xff & pixelA) * leadWeight >> 6) + ((0xff & pixelB) * leftFrac >> 6);
                    int weight = leadWeight + leftFrac;
                    int k;
                    for (k = 1; k < span - 1; k++) {
                        int rowPixel = rowBuffer[first + middle + dir * k];
                        int colPixel = rowBuffer[first + rowOffset + dir * half];
                        red = red + ((0xff0000 & rowPixel) >> 16) + ((0xff0000 & colPixel) >> 16);
                        green = green + ((0xff00 & rowPixel) >> 8) + ((0xff00 & colPixel) >> 8);
                        blue = blue + (0xff & rowPixel) + (0xff & colPixel);
                        weight += 128;
                        rowOffset += srcW;
                    }
                    int rowPixel = rowBuffer[first + middle + dir * k];
                    int colPixel = rowBuffer[first + rowOffset + dir * half];
                    int redSum = red + (((0xff0000 & rowPixel) >> 16) * tailWeight >> 6) + (((0xff0000 & colPixel) >> 16) * rightFrac >> 6);
                    int greenSum = green + (((0xff00 & rowPixel) >> 8) * tailWeight >> 6) + (((0xff00 & colPixel) >> 8) * rightFrac >> 6);
                    int blueSum = blue + ((0xff & rowPixel) * tailWeight >> 6) + ((0xff & colPixel) * rightFrac >> 6);
                    int total = weight + (tailWeight + rightFrac);
                    // Weighted average packed as RGB without alpha. Example with den 1 and num 2
                    // at column 0: all weights are 64, the samples are row 1 col 0, row 0 col 1
                    // and row 1 col 1 twice, the total weight is 256, and the result is their
                    // plain average.
                    lineBuffer[col] = (((redSum << 6) / total & 0xff) << 16) + (((greenSum << 6) / total & 0xff) << 8)
                            + ((blueSum << 6) / total & 0xff);
                    col++;
                    sx += step;
                }
                // Writes the line, and writes it again while the output position still maps to the
                // same source row.
                do {
                    g.drawRGB(lineBuffer, 0, outWidth, dstX, dstY, outWidth, 1, false);
                    dstY++;
                    srcPos += num;
                } while (row == srcPos / den - srcY);
                row = sy >> 6;
            }
            return;
        } catch (Exception e) {
            return;
        }
    }

    // Shifts the overview by one side and redraws the newly exposed strip.
    private void setSelectionSide(byte side) {
        // Sides are 1 up, 2 down, 3 left and 4 right, matching the handleMove cases that call it.
        // The first switch finds the page strip newly exposed, using the shift amount handleMove
        // left in tmpH or tmpW.
        if (viewMode != 0) {
            int dstX = 0;
            int dstY = 0;
            switch (side) {
                case 1:
                    tmpX = offsetX - scrollOffX;
                    tmpY = scrollY - scrollOffY + offsetY;
                    tmpW = mapViewW;
                    break;
                case 2:
                    tmpW = mapViewW;
                    tmpX = offsetX - scrollOffX;
                    tmpY = scrollY + bottomH - tmpH - scrollOffY + offsetY;
                    break;
                case 3:
                    tmpX = scrollX - scrollOffX + offsetX;
                    tmpY = offsetY - scrollOffY;
                    tmpH = mapViewH;
                    break;
                case 4:
                    tmpH = mapViewH;
                    tmpX = scrollX + viewWidth - tmpW - scrollOffX + offsetX;
                    tmpY = offsetY - scrollOffY;
                    break;
                default:
                    break;
            }
            // The strip is clipped at the buffer's top and left edges.
            if (tmpX < 0) {
                tmpW += tmpX;
                tmpX = 0;
            }
            if (tmpY < 0) {
                tmpH += tmpY;
                tmpY = 0;
            }
            int fromX = 0;
            int fromY = 0;
            int toX = 0;
            int toY = 0;
            int width = 0;
            int height = 0;
            switch (side) {
                case 1:
                    {
                        toX = 0;
                        fromY = 0;
                        fromX = 0;
                        int rowsFixed;
                        // Example: tmpH 7 at half scale gives 224/64, so 3 rows with 32/64 left
                        // over. fracAccum collects these remainders and adds a row once it exceeds
                        // 64, for example on the third such move. At least one row is always
                        // shifted.
                        int rows = (rowsFixed = (tmpH * zoomDen << 6) / zoomNum) >> 6;
                        if ((fracAccum += rowsFixed & 0x3f) > 64) {
                            rows++;
                            fracAccum -= 64;
                        }
                        if (rows == 0) {
                            rows = 1;
                        }
                        // Moving up pushes the band content down by rows; the rows above it
                        // receive the new strip.
                        height = panelH - rows;
                        toY = panelH - height;
                        width = panelW;
                        dstX = tmpX * zoomDen / zoomNum;
                        break;
                    }
                case 2:
                    {
                        int rowsFixed;
                        int rows = (rowsFixed = (tmpH * zoomDen << 6) / zoomNum) >> 6;
                        if ((fracAccum += rowsFixed & 0x3f) > 64) {
                            rows++;
                            fracAccum -= 64;
                        }
                        if (rows == 0) {
                            rows = 1;
                        }
                        // Moving down pushes the band content up; the rows at the bottom receive
                        // the new strip.
                        height = panelH - rows;
                        toY = 0;
                        toX = 0;
                        fromX = 0;
                        dstY = height;
                        fromY = panelH - height;
                        width = panelW;
                        dstX = tmpX * zoomDen / zoomNum;
                        break;
                    }
                case 3:
                    {
                        int cols;
                        // Horizontal shifts drop the remainder; no fraction is carried between
                        // moves.
                        if ((cols = tmpW * zoomDen / zoomNum) == 0) {
                            cols = 1;
                        }
                        width = panelW - cols;
                        toY = 0;
                        fromY = 0;
                        fromX = 0;
                        toX = panelW - width;
                        height = panelH;
                        dstY = tmpY * zoomDen / zoomNum;
                        break;
                    }
                case 4:
                    {
                        int cols;
                        if ((cols = tmpW * zoomDen / zoomNum) == 0) {
                            cols = 1;
                        }
                        width = panelW - cols;
                        toY = 0;
                        toX = 0;
                        fromY = 0;
                        dstX = width;
                        fromX = panelW - width;
                        height = panelH;
                        dstY = tmpY * zoomDen / zoomNum;
                        break;
                    }
                default:
                    break;
            }
            // The band content is moved with drawTiles, and the uncovered part is cleared to the
            // background colour.
            if (fromX != toX || fromY != toY) {
                drawTiles(mapBuffer, AppState.graphics, fromX, fromY + mapViewH, width, height, toX, toY + mapViewH);
                AppState.graphics.setColor(AppState.backgroundColor);
                switch (side) {
                    case 1:
                        fillClipped(0, mapViewH, width, panelH - height, AppState.graphics);
                        break;
                    case 2:
                        fillClipped(0, height + mapViewH, width, panelH - height, AppState.graphics);
                        break;
                    case 3:
                        fillClipped(0, mapViewH, panelW - width, height, AppState.graphics);
                        break;
                    case 4:
                        fillClipped(width, mapViewH, panelW - width, height, AppState.graphics);
                        break;
                    default:
                        break;
                }
            }
            // The page strip is scaled into the cleared part of the band.
            drawScaledTiles(mapBuffer, AppState.graphics, tmpX + scrollOffX - offsetX, tmpY + scrollOffY - offsetY,
                    tmpW, tmpH, dstX, dstY + mapViewH, panelW, panelH, zoomDen, zoomNum);
        }
    }

    /**
     * Taps the page at the cursor with downloadCheck set; if the tap leaves the flag set, an alert
     * asks for an image under the cursor. The flag is cleared either way.
     */
    public final void showDownloadError() {
        downloadCheck = true;
        if (AppState.currentPage != null) {
            AppState.currentPage.tapAt(this.cursorMapX + this.scrollX, this.cursorMapY + this.scrollY);
        }
        if (downloadCheck) {
            AlertHelper.show("Error", "You must first position the cursor over an Image to download!", 1, 0, 0);
        }
        downloadCheck = false;
    }

    public final void deactivateCursor() {
        if (viewMode != 0) {
            setViewMode(0);
        }
    }

    /**
     * Focuses item and moves the cursor relative to it: axis 0 sets x, 1 sets y and 2 sets both,
     * with offset added to x and target to y. The position is computed like drawSelection's, using
     * the scroll of the canvas returned by THJava.midlet.getCanvas().
     */
    public final void setActiveItem(int axis, Widget item, int offset, int target) {
        MainCanvas.focused = item;
        cursorState = 1;
        if (MainCanvas.focused != null) {
            int x = MainCanvas.focused.left - MainCanvas.focused.owner.getScrollX() - THJava.midlet.getCanvas().scrollX + offset;
            int y = MainCanvas.focused.top - MainCanvas.focused.owner.getScrollY() - THJava.midlet.getCanvas().scrollY + target;
            if (axis == 0) {
                this.cursorMapX = x;
            }
            if (axis == 1) {
                this.cursorMapY = y;
            }
            if (axis == 2) {
                this.cursorMapX = x;
                this.cursorMapY = y;
            }
        }
    }

    /**
     * Picks the overview scale from the page width in tenths of the view width. Example: view 240
     * and page 600 give ratio 25, so zoomNum 600 and zoomDen 240 make a 240-wide panel cover
     * exactly the page width. Pages more than 8 times wider use 1/8; other pages use 10/15.
     */
    public final void updateZoom() {
        if (AppState.currentPage != null) {
            if (AppState.currentPage.width > viewWidth) {
                int ratio;
                if ((ratio = AppState.currentPage.width * 10 / viewWidth) > 80) {
                    zoomDen = 1;
                    zoomNum = 8;
                } else if (ratio >= 15) {
                    zoomDen = viewWidth;
                    zoomNum = AppState.currentPage.width;
                } else {
                    zoomDen = 10;
                    zoomNum = 15;
                }
            } else {
                zoomDen = 10;
                zoomNum = 15;
            }
            scaledMapW = panelW * zoomNum / zoomDen;
            scaledMapH = panelH * zoomNum / zoomDen;
            // Grows rowBuffer and recomputes the selection frame, as initLayout does.
            if (rowBufferSize < scaledMapW || rowBufferSize < scaledMapH) {
                rowBufferSize = scaledMapW > scaledMapH ? scaledMapW : scaledMapH;
                rowBuffer = new int[10 * rowBufferSize];
            }
            selW = viewWidth * zoomDen / zoomNum;
            selH = (bottomH * zoomDen + (zoomNum >> 1)) / zoomNum;
        }
        if (viewMode != 0) {
            updateScrollRegion();
        }
    }

    /**
     * Switches between full view (0) and split view (2) and moves the buffer, cursor and scroll
     * bars so the cursor stays on its page row. targetY holds that row in page coordinates,
     * adjusted by the status bar height. Paged mode makes this a no-op.
     */
    public final void setViewMode(int targetMode) {
        if (THJava.pagedMode) {
            return;
        }
        arrowState = 0;
        int cx = 0;
        int cy = 0;
        int refresh = 0;
        int targetY = 0;
        int sX = this.scrollX;
        int sY = this.scrollY;
        if (targetMode == 2 && THJava.currentVideo != null) {
            THJava.currentVideo.hideVideo();
        }
        switch (this.viewMode) {
            case 0:
                cx = cursorMapX;
                cy = cursorMapY;
                targetY = this.scrollY - scrollOffY + cursorMapY - StatusBar.barHeight;
                if (targetMode != 0) {
                    refresh = 1;
                    if (AppState.currentPage != null) {
                        // The scroll bars are resized to fit the overview area.
                        vScrollBar.setHeight(splitY);
                        vScrollBar.setThumbSize(scaledMapH * splitY / (AppState.currentPage.height - StatusBar.barHeight));
                        hScrollBar.top = splitY - 6;
                        hScrollBar.setHeight(6);
                        hScrollBar.bounds.top = splitY - 6;
                        hScrollBar.bounds.setHeight(6);
                        hScrollBar.setThumbSize(scaledMapW * viewWidth / AppState.currentPage.width);
                    }
                    // Status bar rows still showing are added to the window position.
                    if (StatusBar.barHeight - (-scrollOffY + this.scrollY) > 0) {
                        sY += StatusBar.barHeight - (-scrollOffY + this.scrollY);
                    }
                    // With the band in use, the page area shrinks by panelH. If the cursor's row
                    // plus half a lower panel would fall into the band, the buffer shifts up by
                    // the overflow, or by a whole panelH when it even passes the old buffer end.
                    if (cy + sY + (bottomH >> 1) + 1 > mapViewH - panelH) {
                        if (cy + sY + (bottomH >> 1) + 1 > mapViewH) {
                            int top = sY + StatusBar.barHeight;
                            drawTiles(mapBuffer, AppState.graphics, 0, panelH, mapViewW, mapViewH - panelH, 0, 0);
                            sY = top - panelH;
                            scrollOffY -= panelH;
                        } else {
                            int shift = cy + sY + (bottomH >> 1) + 1 - (mapViewH - panelH);
                            drawTiles(mapBuffer, AppState.graphics, 0, shift, mapViewW, mapViewH - panelH, 0, 0);
                            sY -= shift;
                            scrollOffY -= shift;
                            targetY += StatusBar.barHeight;
                        }
                    }
                    if (sY < 0) {
                        cy += sY;
                        sY = 0;
                    }
                    if (AppState.currentPage != null) {
                        AppState.currentPage.setDirtyRegion(0, 0, panelW, panelH);
                        AppState.currentPage.setViewport(-scrollOffX, -scrollOffY, panelW, panelH);
                    }
                    // The band is cleared here; renderView fills it later.
                    AppState.graphics.setColor(AppState.backgroundColor);
                    fillClipped(0, bufHeight - panelH, panelW, panelH, AppState.graphics);
                }
                break;
            case 2:
                targetY = this.scrollY - scrollOffY + cursorMapY + StatusBar.barHeight;
                if (targetMode == 0) {
                    cx = cursorMapX;
                    cy = cursorMapY;
                    break;
                }
                // Staying in split view, as scrollTo does, puts the cursor in the middle of the
                // lower panel.
                cx = viewWidth >> 1;
                cy = bottomH >> 1;
                break;
            default:
                break;
        }
        // Returning to full view: a page that fits in the buffer is shown from its top, and a
        // buffer that runs past the page end is pulled back. The cursor moves by the same amount,
        // then the window scrolls so the 13-row cursor stays visible.
        if (AppState.currentPage != null && targetMode == 0) {
            if (AppState.currentPage.height <= bufHeight) {
                cy += sY - scrollOffY;
                scrollOffY = 0;
                sY = 0;
            } else if (-scrollOffY > AppState.currentPage.height - bufHeight) {
                cy += -AppState.currentPage.height + bufHeight - scrollOffY;
                scrollOffY = bufHeight - AppState.currentPage.height;
            }
            if (cy + 13 > viewHeight) {
                sY = cy + 13 - viewHeight;
                cy -= sY;
            }
        }
        // The mode is set before computeLimits so the limits follow the new mode.
        this.viewMode = targetMode;
        if (AppState.currentPage != null) {
            AppState.currentPage.resetLayout();
        }
        this.computeLimits();
        this.scrollX = sX;
        this.scrollY = sY;
        if (this.scrollY < 0) {
            this.scrollY = 0;
        }
        switch (this.viewMode) {
            case 0:
                cursorMapX = cx;
                cursorMapY = cy;
                // Window positions past the new limits are clamped, and the cursor absorbs the
                // difference.
                if (-this.scrollX + scrollRangeX < 0) {
                    cursorMapX -= scrollRangeX - this.scrollX;
                    this.scrollX = scrollRangeX;
                }
                if (-this.scrollY + maxScrollY < 0) {
                    cursorMapY -= maxScrollY - this.scrollY;
                    this.scrollY = maxScrollY;
                }
                cursorMapY = targetY + scrollOffY - this.scrollY;
                if (cursorMapY < 0) {
                    cursorMapY = 0;
                }
                if (AppState.currentPage != null) {
                    vScrollBar.setHeight(this.viewHeight);
                    vScrollBar.setThumbSize(this.viewHeight * this.viewHeight / AppState.currentPage.height);
                    hScrollBar.top = this.viewHeight - 6;
                    hScrollBar.setHeight(6);
                    hScrollBar.bounds.top = this.viewHeight - 6;
                    hScrollBar.bounds.setHeight(6);
                    hScrollBar.setThumbSize(viewWidth * viewWidth / AppState.currentPage.width);
                }
                break;
            case 2:
                {
                    // The window is centred on the cursor inside the page area. offsetX and
                    // offsetY then move just enough to keep the window inside the scaledMapW by
                    // scaledMapH area the overview covers.
                    if (cx + this.scrollX > mapViewW - (viewWidth >> 1)) {
                        this.scrollX = scrollRangeX;
                    } else if (cx > viewWidth >> 1) {
                        this.scrollX += cx - (viewWidth >> 1);
                    }
                    if (-offsetX > this.scrollX - scrollOffX) {
                        offsetX = scrollOffX - this.scrollX;
                    } else if (viewWidth + this.scrollX - scrollOffX > scaledMapW - offsetX) {
                        offsetX = scrollOffX - viewWidth - this.scrollX + scaledMapW;
                    }
                    if (cy + this.scrollY > mapViewH - (bottomH >> 1)) {
                        this.scrollY = maxScrollY;
                    } else if (cy > bottomH >> 1) {
                        this.scrollY += cy - (bottomH >> 1);
                    }
                    if (-offsetY > this.scrollY - scrollOffY) {
                        offsetY = scrollOffY - this.scrollY;
                    } else if (bottomH + this.scrollY - scrollOffY > scaledMapH - offsetY) {
                        offsetY = scrollOffY - bottomH - this.scrollY + scaledMapH;
                    }
                    // During a draw, the overview position is recorded as already rendered.
                    if (drawing) {
                        prevOffX = offsetX;
                        prevOffY = offsetY;
                    }
                    cursorMapY = targetY + scrollOffY - this.scrollY;
                    if (cursorMapY < 0) {
                        cursorMapY = 0;
                    }
                    if (cursorMapY > bottomH - 13) {
                        cursorMapY = bottomH - 13;
                    }
                    // When the overview's top is within the status bar height of the page top,
                    // part of the bar shows above it.
                    if (-scrollOffY + this.scrollY - offsetY < StatusBar.barHeight) {
                        extraScroll = StatusBar.barHeight - (-scrollOffY + this.scrollY - offsetY);
                    } else {
                        extraScroll = 0;
                    }
                    updateScrollRegion();
                    updateFocus(0);
                    break;
                }
            default:
                break;
        }
        // Full view renders now. During a draw the render is deferred through needsRedraw.
        // Entering split view from full view rebuilds the overview with renderView, with scrolling
        // set so paint reads the lower panel shifted in the meantime.
        if (AppState.currentPage != null) {
            AppState.currentPage.setViewport(-scrollOffX, -scrollOffY, mapViewW, mapViewH);
            AppState.currentPage.setDirtyRegion(0, 0, mapViewW, mapViewH);
            if (!drawing && this.viewMode == 0) {
                drawing = true;
                AppState.currentPage.render();
                drawing = false;
                return;
            }
            if (drawing) {
                needsRedraw = true;
                return;
            }
            if (!drawing && refresh != 0) {
                scrolling = true;
                renderView(false);
            }
        }
    }

    public final int getMoveStep() {
        return moveStep;
    }

    public final void setMoveStep(int value) {
        moveStep = value;
    }

    public final void setPendingMove(int step, int direction) {
        this.pendingStep = step;
        this.pendingDir = direction;
    }

    /**
     * Restores the step used after each key press.
     */
    public final void resetMoveStep() {
        moveStep = 18;
    }

    // Places the overview cursor and the selection frame in the upper panel.
    private void updateScrollRegion() {
        if (!bufferedPaint) {
            return;
        }
        if (viewMode != 2) {
            return;
        }
        int cx = this.cursorMapX;
        int cy;
        if ((cy = (cursorMapY + scrollY - scrollOffY + offsetY) * zoomDen / zoomNum + extraScroll) < 0) {
            cy = 0;
        } else if (cy + 13 > panelH) {
            cy = panelH - 13;
        }
        if (splitY > panelH) {
            cy = panelH - 13;
        }
        cursorY = cy;
        if (cursorY < extraScroll) {
            cursorY = extraScroll;
        }
        int x;
        if ((x = (cx + scrollX - scrollOffX + offsetX) * zoomDen / zoomNum) < 0) {
            x = 0;
        } else if (x + 10 > panelW) {
            x = panelW - 10;
        } else if (fullWidth < panelW && x + 10 > fullWidth) {
            x = fullWidth - 10;
        }
        if (viewWidth > panelW) {
            x = panelW - 10;
        }
        cursorX = x;
        int boxW = selW;
        // The frame is one row taller than selH.
        int boxH = selH + 1;
        int y;
        if ((y = (scrollY - scrollOffY + offsetY) * zoomDen / zoomNum + extraScroll) < 0) {
            y = 0;
        } else if (y + boxH > panelH) {
            y = panelH - boxH;
        }
        if (splitY > panelH) {
            y = panelH - boxH;
        }
        selY = y;
        int boxX;
        if ((boxX = (scrollX - scrollOffX + offsetX) * zoomDen / zoomNum) < 0) {
            boxX = 0;
        } else if (boxX + boxW > panelW) {
            boxX = panelW - boxW;
        } else if (fullWidth < panelW && boxX + boxW > fullWidth) {
            boxX = fullWidth - boxW;
        }
        if (viewWidth > panelW) {
            boxX = panelW - boxW;
        }
        selX = boxX;
    }

    /**
     * Returns to the page origin and clears all scroll and overview offsets. The page area is
     * cleared only when the page is smaller than the buffer, but the band is always cleared.
     * Everything is marked dirty, but nothing is rendered here.
     */
    public final void resetView() {
        if (AppState.currentPage == null) {
            return;
        }
        scrollOffX = 0;
        scrollOffY = 0;
        scrollX = 0;
        scrollY = 0;
        arrowState = 0;
        selY = 0;
        selX = 0;
        cursorY = 0;
        cursorX = 0;
        offsetY = 0;
        offsetX = 0;
        prevOffY = 0;
        prevOffX = 0;
        AppState.currentPage.setViewport(0, 0, mapViewW, mapViewH);
        AppState.currentPage.setDirtyRegion(0, 0, mapViewW, mapViewH);
        if (AppState.currentPage.width < mapViewW || AppState.currentPage.height < mapViewH) {
            AppState.graphics.setColor(AppState.backgroundColor);
            fillClipped(0, 0, mapViewW, mapViewH, AppState.graphics);
        }
        AppState.graphics.setColor(AppState.backgroundColor);
        fillClipped(0, mapViewH, scaledMapW, scaledMapH, AppState.graphics);
        if (viewMode != 0) {
            updateScrollRegion();
        }
    }

    /**
     * Synchronized on the canvas, as renderView is, so the two never run at once. needsRedraw
     * widens the render to the whole page area but is not cleared here; flushRedraw clears it.
     * Errors are swallowed.
     */
    public final synchronized void flushBuffer() {
        try {
            if (AppState.currentPage == null) {
                return;
            }
            if (needsRedraw) {
                AppState.currentPage.setViewport(-scrollOffX, -scrollOffY, mapViewW, mapViewH);
                AppState.currentPage.setDirtyRegion(0, 0, mapViewW, mapViewH);
            }
            AppState.currentPage.render();
            return;
        } catch (Exception e) {
            return;
        }
    }

    public final int getViewMode() {
        return viewMode;
    }

    /**
     * Applies a tap at a screen point: action 2 is a release, and 1 is a position update during a
     * scroll-bar drag. ScreenManager gets the point first unless a scroll bar is being dragged.
     * Nothing happens while a move or draw runs, and the overlay takes only releases.
     */
    private void handleTap(int x, int y, int action) {
        if (activeScrollBar == null && ScreenManager.pointerEvent(x, y, dragging)) {
            return;
        }
        if (!updating && !drawing) {
            if (overlay != null) {
                overlay.onPointerReleased(x, y);
                return;
            }
            this.cursorMapX = x;
            this.cursorMapY = y;
            // A release in the overview recentres there. A second tap within doubleTapDelay
            // toggles the view mode through key 5.
            if (viewMode != 0 && y <= panelH) {
                if (action == 2 && !updating && !drawing) {
                    centerOn(x, y);
                    long now;
                    // second tap within the delay toggles the view mode
                    if ((now = TextUtils.nowMillis()) - lastActionTime < doubleTapDelay) {
                        handleMove(KEY_NUM5);
                        lastActionTime = 0L;
                    } else {
                        lastActionTime = now;
                    }
                    updateFocus(0);
                    repaint();
                }
            } else {
                updateFocus(0);
                // In the lower panel, y becomes relative to its top, panelH + 1 rows lower, and
                // the cursor is clamped so the 10 x 13 cursor stays inside the window.
                if (viewMode != 0 && y > panelH) {
                    this.cursorMapY -= panelH + 1;
                }
                if (this.cursorMapX < 0) {
                    this.cursorMapX = 0;
                } else if (this.cursorMapX + 10 > viewWidth) {
                    this.cursorMapX = viewWidth - 10;
                }
                if (this.cursorMapY < 0) {
                    this.cursorMapY = 0;
                } else if (viewMode == 0 && this.cursorMapY + 13 > viewHeight) {
                    this.cursorMapY = viewHeight - 13;
                } else if (viewMode == 2 && this.cursorMapY + 13 > bottomH) {
                    this.cursorMapY = bottomH - 13;
                }
                // A release in the page window presses FIRE at the cursor.
                if ((viewMode == 0 || y > panelH) && action == 2) {
                    handleMove(FIRE);
                    return;
                }
            }
            return;
        }
    }

    /**
     * Turns an overview point into a page position and moves the buffer so that position lands in
     * the middle of the lower panel, then renders. drawing and updating are held for the duration.
     */
    private void centerOn(int x, int y) {
        drawing = true;
        updating = true;
        int mapW = AppState.currentPage.width > scaledMapW ? scaledMapW : AppState.currentPage.width;
        int cx;
        // Example: viewWidth 240, half scale, offsetX 0, with page and band wide enough. x 100
        // gives cx 200 and scrollOffX = 120 - 200 = -80, so page column 200 sits at screen column
        // 120. Near the left end the buffer aligns with the overview's left edge; near the right
        // end, with its right edge.
        if ((cx = x * zoomNum / zoomDen) < 0) {
            cx = 0;
        } else if (cx > mapW - 10) {
            cx = mapW - 10;
        }
        if (cx + 10 < viewWidth >> 1) {
            scrollOffX = offsetX;
        } else if (cx + 10 + (viewWidth >> 1) < mapW) {
            scrollOffX = (viewWidth >> 1) + offsetX - cx;
        } else {
            scrollOffX = offsetX - mapW + viewWidth;
        }
        if (scrollOffX > 0) {
            scrollOffX = 0;
        }
        cursorMapX = cx + scrollOffX - offsetX;
        scrollX = 0;
        int cy;
        if ((cy = (y - extraScroll) * zoomNum / zoomDen) < 0) {
            cy = 0;
        } else if (cy > scaledMapH - 13) {
            cy = scaledMapH - 13;
        }
        if (cy + 13 < bottomH >> 1) {
            scrollOffY = offsetY;
        } else if (cy + 13 + (bottomH >> 1) < scaledMapH) {
            scrollOffY = (bottomH >> 1) + offsetY - cy;
        } else {
            scrollOffY = offsetY - scaledMapH + bottomH;
        }
        if (scrollOffY > 0) {
            scrollOffY = 0;
        }
        // The status bar rows are added back. The buffer is then kept from running past the page
        // end, and the leftover goes into scrollY.
        scrollOffY += extraScroll;
        if (scrollOffY < mapViewH - AppState.currentPage.height) {
            scrollY = mapViewH - AppState.currentPage.height - scrollOffY;
            scrollOffY = mapViewH - AppState.currentPage.height;
        } else {
            scrollY = 0;
        }
        if (scrollOffY > 0) {
            scrollOffY = 0;
        }
        cursorMapY = cy - scrollY + scrollOffY - offsetY - extraScroll;
        updateScrollRegion();
        if (cursorMapY < 0) {
            cursorMapY = 0;
        }
        AppState.currentPage.setViewport(-scrollOffX, -scrollOffY, mapViewW, mapViewH);
        AppState.currentPage.setDirtyRegion(0, 0, mapViewW, mapViewH);
        AppState.currentPage.render();
        drawing = false;
        updating = false;
    }

    /**
     * True when value lies within range of number on either side; for example (10, 13, 2) gives
     * false.
     */
    private static boolean withinRange(int value, int number, int range) {
        if (value - number <= range && number - value <= range) {
            return true;
        }
        return false;
    }

    /**
     * Turns pointer movement into page drags, scroll-bar drags or overview navigation. Events are
     * dropped while a move or draw runs.
     */
    protected final void pointerDragged(int x, int y) {
        int rawX = x;
        int rawY = y;
        if (!updating && !drawing) {
            // Rotated screen: (x, y) becomes (y, width - 1 - x), matching the rotated drawing.
            if (Rotation.enabled) {
                x = y;
                y = getWidth() - 1 - rawX;
            }
            if (overlay != null && overlay.onPointerDragged(x, y)) {
                return;
            }
            if (ScreenManager.pointerPressed(x, y)) {
                return;
            }
            // After an edge hit, a vertical jump of more than 40 pixels restarts the gesture as a
            // press at the raw point.
            if (nokiaDrag && !withinRange(y, this.lastY, 40) && dragging) {
                pointerPressed(rawX, rawY);
                return;
            }
            // A drag starts once the point leaves a slop square of 2 pixels around the last point,
            // or 5 in a soft-key area; a modal panel blocks it. In full view, handleTap runs at
            // the start point with dragging already set.
            if (!dragging) {
                int slop = 2;
                if (inScrollArea) {
                    slop += 3;
                }
                if (!withinRange(y, this.lastY, slop) || !withinRange(x, lastX, slop)) {
                    if (ScreenManager.modalPanel != null) {
                        return;
                    }
                    if (viewMode == 0) {
                        dragging = true;
                        handleTap(x, y, 2);
                    }
                    dragging = true;
                    moveYTo = 0;
                }
            }
            // During a scroll-bar drag, the cursor follows the finger and the thumb follows the
            // cursor.
            if (activeScrollBar != null) {
                handleTap(x, y, 1);
                int thumbX = cursorMapX + scrollX;
                y = cursorMapY + scrollY;
                activeScrollBar.moveThumb(thumbX, y);
                repaint();
            } else if (dragging && (!withinRange(y, this.lastY, 2) || !withinRange(x, lastX, 2)) && !busy
                    && overlay == null) {
                stopAutoScroll();
                int dx = lastX - x;
                int dy = this.lastY - y;
                this.lastY = y;
                lastX = x;
                minStep = 6;
                holdFrames = 0;
                hasInput = false;
                autoScroll = false;
                if (viewMode == 0) {
                    if (dy > 0) {
                        minStep = dy;
                        handleMove(DOWN);
                    } else if (dy < 0) {
                        minStep = -dy;
                        handleMove(UP);
                    }
                    minStep = 6;
                    holdFrames = 0;
                    hasInput = false;
                    autoScroll = false;
                    if (dx > 0) {
                        minStep = dx;
                        handleMove(RIGHT);
                    } else if (dx < 0) {
                        minStep = -dx;
                        handleMove(LEFT);
                    }
                } else if (tapHeld) {
                    // Below the divider: auto-scroll down, with a step equal to the distance below
                    // splitY.
                    if (y > splitY) {
                        if (moveYTo == 1) {
                            moveYTo = 0;
                            renderView(true);
                        }
                        minStep = y - splitY;
                        startAutoScroll(DOWN);
                        handleMove(DOWN);
                        moveYTo = 6;
                    } else {
                        // In the overview: recentre, and if the selection frame is within 50 rows
                        // of the band top, auto-scroll up by the difference. Coming from a
                        // downward scroll, or moving while an earlier auto-scroll ran, first
                        // brings the overview up to date.
                        if (moveYTo == 6 || moveYTo != 0 && (dx != 0 || selY >= 50)) {
                            moveYTo = 0;
                            renderView(true);
                        }
                        centerOn(x, y);
                        updateFocus(0);
                        if (selY < 50) {
                            minStep = 50 - selY;
                            startAutoScroll(UP);
                            handleMove(UP);
                            moveYTo = 1;
                        }
                    }
                }
            }
            // With an auto-scroll running, nearing the top or bottom edge flushes redraws and arms
            // the nokiaDrag jump check.
            if ((y < 11 || y > viewHeight - 11) && moveYTo != 0) {
                flushRedraw();
                nokiaDrag = true;
            }
            THJava.refreshDisplay();
            return;
        }
    }

    /**
     * Starts a gesture: ends key repeat and records the press point and time. Presses are dropped
     * while a move or draw runs.
     */
    protected final void pointerPressed(int x, int y) {
        if (!updating && !drawing) {
            stopAutoScroll();
            tapHeld = false;
            lastInputTime = TextUtils.nowMillis();
            // Rotated screen: lastX briefly holds the raw x while the axes are swapped.
            if (Rotation.enabled) {
                lastX = x;
                x = y;
                y = getWidth() - 1 - lastX;
            }
            arrowState = 0;
            lastX = x;
            this.lastY = y;
            nokiaDrag = false;
            // The soft-key areas are the command bar row's left part and its right part; the right
            // part's width depends on whether the right label is empty.
            if (y >= CommandBar.barTop && (x < CommandBar.leftWidth || x >= CommandBar.screenWidth
                    - (ScreenManager.commandBar.rightLabel.equals("") ? ScreenManager.commandBar.rightWidth : CommandBar.leftWidth))) {
                inScrollArea = true;
            } else {
                inScrollArea = false;
                // While a menu is shown on a pointer device, only presses in the soft-key areas
                // continue.
                if (THJava.menuShown && !THJava.noPointer) {
                    return;
                }
            }
            if (ScreenManager.pointerEvent(x, y, true)) {
                return;
            }
            // A press in the overview recentres at once, with the plain cursor.
            if (viewMode != 0 && y < splitY && ScreenManager.modalPanel == null && overlay == null && !THJava.gameMode
                    && !THJava.inputShown && !THJava.dialogShown) {
                tapHeld = true;
                centerOn(x, y);
                cursorState = 0;
                repaint();
            }
            return;
        }
    }

    /**
     * Ends a gesture. A tap, a scroll-bar drag or a press under a modal panel is applied through
     * handleTap as a release; lastInputTime is restored afterwards so releaseHold measures from
     * the press. All drag and step state is then reset and pending redraws are flushed.
     */
    protected final void pointerReleased(int x, int y) {
        if (!inScrollArea && THJava.menuShown && !THJava.noPointer) {
            return;
        }
        stopAutoScroll();
        tapHeld = false;
        if (Rotation.enabled) {
            int temp = x;
            x = y;
            y = getWidth() - 1 - temp;
        }
        // A drag cancels a pending double tap.
        if (dragging) {
            lastActionTime = 0L;
        }
        if (!dragging || activeScrollBar != null || ScreenManager.modalPanel != null) {
            dragging = false;
            long time = lastInputTime;
            handleTap(x, y, 2);
            lastInputTime = time;
            if (activeScrollBar != null) {
                activeScrollBar.owner.onIdle();
            }
        }
        fracAccum = 0;
        minStep = 6;
        holdFrames = 0;
        hasInput = false;
        dragging = false;
        autoScroll = true;
        activeScrollBar = null;
        flushRedraw();
        releaseHold();
        THJava.refreshDisplay();
    }

    // Redraws what a finished drag or key repeat left stale, waiting briefly for a running draw.
    private void flushRedraw() {
        // If the overview moved since the last renderView, it is brought up incrementally. The
        // loop waits up to 20 times 50 ms, one second, for the busy flags to clear and gives up
        // silently.
        if (ServerSync.ready && viewMode != 0 && (offsetX != prevOffX || offsetY != prevOffY)) {
            for (int attempts = 0; attempts < 20; attempts++) {
                if (!updating && !drawing) {
                    try {
                        updating = true;
                        renderView(true);
                    } catch (Exception e) {
                        AppState.currentPage.setDirtyRegion(0, 0, mapViewW, mapViewH);
                        AppState.graphics.setClip(0, 0, mapViewW, bufHeight);
                    }
                    updating = false;
                    repaint();
                    return;
                }
                TextUtils.sleepMillis(50);
            }
            return;
        }
        // Otherwise a pending full render is done the same way.
        if (needsRedraw) {
            for (int attempts = 0; needsRedraw && attempts < 20; attempts++) {
                if (!updating && !drawing) {
                    try {
                        drawing = true;
                        AppState.currentPage.setViewport(-scrollOffX, -scrollOffY, mapViewW, mapViewH);
                        AppState.currentPage.setDirtyRegion(0, 0, mapViewW, mapViewH);
                        AppState.currentPage.render();
                        needsRedraw = false;
                    } catch (Exception e) {
                        AppState.currentPage.setDirtyRegion(0, 0, mapViewW, mapViewH);
                        AppState.graphics.setClip(0, 0, mapViewW, bufHeight);
                    }
                    drawing = false;
                    repaint();
                    return;
                }
                TextUtils.sleepMillis(50);
            }
        }
    }

    /**
     * With bit 1 of layoutFlags set, relayout is handed to a new RelayoutThread. Otherwise bit 4
     * is set around a direct relayout, so it can tell that the call came from a size change.
     */
    protected final void sizeChanged(int width, int height) {
        if ((layoutFlags & 1) == 1) {
            new RelayoutThread(this).start();
            return;
        }
        layoutFlags |= 4;
        relayout(width, height, false);
        layoutFlags &= ~4;
    }

    /**
     * Rebuilds the layout after a size or rotation change while holding lockObj, then tells the
     * server the new sizes and keeps the cursor on the same page position. Errors anywhere are
     * swallowed.
     */
    public final void relayout(int width, int height, boolean isStartup) {
        try {
            synchronized (lockObj) {
                // Bit 2 stays set for the whole relayout; the call waits while bit 1 is set.
                if (((layoutFlags |= 2) & 1) == 1) {
                    lockObj.wait();
                }
                boolean inputSuspended = false;
                String prevText = "";
                try {
                    if (THJava.session != null) {
                        boolean changed = false;
                        boolean skip = false;
                        // Calls that do not come from sizeChanged count as a change; from
                        // sizeChanged, only a width change does.
                        if ((layoutFlags & 4) != 4) {
                            changed = true;
                        } else {
                            if (viewWidth != width) {
                                changed = true;
                            }
                            // nothing to do when hidden or the size did not really change
                            skip = !resizeFlag
                                    ? !changed && (FakeDisplay.getDisplay(THJava.midlet).getCurrent() != THJava.midlet.getCanvas()
                                    || viewHeight == height)
                                    : viewHeight == width
                                    && FakeDisplay.getDisplay(THJava.midlet).getCurrent() != THJava.midlet.getCanvas()
                                    || viewWidth == height;
                        }
                        if (!skip) {
                            try {
                                // When the canvas already has the requested size in rotated mode,
                                // rotation is switched off, the temporary image dropped and 50000
                                // bytes of reservedMemory given back.
                                if (resizeFlag && getHeight() == height && getWidth() == width
                                        && (getViewWidth() == viewWidth || getWidth() == viewWidth)) {
                                    Rotation.enabled = false;
                                    tempImage = null;
                                    THJava.reservedMemory -= 50000;
                                }
                                resizeFlag = Rotation.enabled;
                                THJava.midlet.handleAction(2);
                                if (THJava.currentVideo != null) {
                                    THJava.currentVideo.hideVideo();
                                }
                                CommandBar.layout();
                                String platform;
                                // After startup, the landscape flag is reset unless the platform
                                // string contains the given text.
                                if ((platform = System.getProperty("microedition.platform")) != null
                                        && platform.toLowerCase().indexOf("intent jte") == -1 && !isStartup) {
                                    THJava.landscape = false;
                                }
                                initLayout(THJava.midlet);
                                // A height-only change in split view re-renders the overview.
                                if (!changed && viewMode != 0) {
                                    updateScrollRegion();
                                    renderView(false);
                                }
                                // Text in an open input dialog is saved here and restored in the
                                // finally block, even if the rest fails.
                                if (THJava.inputShown && InputDialog.instance != null) {
                                    prevText = InputDialog.instance.getText();
                                    THJava.suspendInput(0);
                                    inputSuspended = true;
                                }
                                if (!changed && !THJava.midlet.getCanvas().updating) {
                                    MainCanvas canvas = THJava.midlet.getCanvas();
                                    canvas.drawing = true;
                                    THJava.midlet.getCanvas().flushBuffer();
                                    THJava.midlet.getCanvas().drawing = false;
                                }
                                if (changed) {
                                    THJava.midlet.popup.barWidth = getViewWidth();
                                    THJava.statusBar.setWidth(getViewWidth());
                                    THJava.statusBar.cachedBar = null;
                                }
                                // On a width change, open menus, dialogs and game mode are closed;
                                // game mode returns to its saved page.
                                if (changed) {
                                    if (THJava.menuShown) {
                                        THJava.midlet.handleAction('a');
                                    }
                                    if (THJava.dialogShown) {
                                        THJava.midlet.handleAction('\\');
                                    }
                                    if (THJava.gameMode) {
                                        if (GameState.saved != null) {
                                            AppState.currentPage = GameState.saved.snapshot.document;
                                            GameState.saved.close();
                                            GameState.saved = null;
                                        }
                                        THJava.gameMode = false;
                                        THJava.restoreView();
                                    }
                                    // The current alert is dismissed along with all others and
                                    // shown again on a new thread after relayout.
                                    AlertHelper pendingAlert = AlertHelper.current;
                                    AlertHelper.dismissAll();
                                    // The scroll bars are dropped; setupMapHelper builds new ones
                                    // for the new size.
                                    hScrollBar = null;
                                    vScrollBar = null;
                                    if (ServerSync.connected) {
                                        // Example: view width 240 gives textWidth 464.
                                        int textWidth = 2 * getViewWidth() - 16;
                                        String s = new StringBuffer().append("<FF,400,").append(bufHeight)
                                                .append(">\r\n").append("<PN,").append(viewWidth).append(",").append(viewHeight)
                                                .append(">\r\n").append("<TW,").append(textWidth).append(">\r\n").toString();
                                        // Older size commands are removed first, so only the
                                        // latest sizes stay pending.
                                        ServerSyncThread.removeCommandTag("<FF,");
                                        ServerSyncThread.removeCommandTag("<PN,");
                                        ServerSyncThread.removeCommandTag("<TW,");
                                        if (minPanelWidth <= viewWidth) {
                                            ServerSyncThread.appendCommand(s);
                                        } else {
                                            THJava.send(new StringBuffer().append(s).append("<RF>\r\n").toString());
                                        }
                                        if (THJava.pagedMode) {
                                            if (THJava.server != null) {
                                                ServerSync.setServer(THJava.server);
                                            }
                                            if (AppState.overlayPage != null) {
                                                setupMapHelper(AppState.overlayPage, mapBuffer.getWidth(), mapBuffer.getHeight());
                                            }
                                        } else {
                                            setupMapHelper(AppState.currentPage, mapBuffer.getWidth(), mapBuffer.getHeight());
                                            // Keeps the cursor on its page position: the buffer is
                                            // pulled back inside the page width, then panned
                                            // vertically until the old cursor row shows again.
                                            int curX = cursorMapX - scrollOffX;
                                            if (-scrollOffX + mapViewW > AppState.currentPage.width) {
                                                scrollOffX = -(AppState.currentPage.width - mapViewW);
                                                cursorMapX = curX + scrollOffX;
                                            }
                                            if (cursorMapX > viewWidth) {
                                                scrollOffX -= cursorMapX + 10 - viewWidth;
                                                cursorMapX = viewWidth - 10;
                                            }
                                            int curY = cursorMapY - scrollOffY + scrollY;
                                            if (cursorMapY > viewHeight) {
                                                cursorMapY = viewHeight - 13;
                                            }
                                            if (-scrollOffY + scrollY + cursorMapY < curY) {
                                                int pan;
                                                if ((pan = curY + scrollOffY - scrollY - cursorMapY) <= maxScrollY - scrollY) {
                                                    scrollY += pan;
                                                } else {
                                                    scrollOffY -= pan + scrollY - maxScrollY;
                                                    scrollY = maxScrollY;
                                                }
                                            }
                                            if (-scrollOffY + mapViewH > AppState.currentPage.height) {
                                                int oldOffY = scrollOffY;
                                                scrollY = maxScrollY;
                                                scrollOffY = -(AppState.currentPage.height - mapViewH);
                                                cursorMapY += scrollOffY - oldOffY;
                                            }
                                            if (cursorMapY > viewHeight) {
                                                cursorMapY = viewHeight - 13;
                                            }
                                            // A full render into the new buffer is forced.
                                            needsRedraw = true;
                                            MainCanvas canvas = THJava.midlet.getCanvas();
                                            canvas.drawing = true;
                                            THJava.midlet.getCanvas().flushBuffer();
                                            THJava.midlet.getCanvas().drawing = false;
                                            if (viewMode != 0) {
                                                updateScrollRegion();
                                                renderView(false);
                                            }
                                        }
                                    } else if (THJava.pagedMode && THJava.server != null) {
                                        ServerSync.setServer(THJava.server);
                                    }
                                    repaint();
                                    if (pendingAlert != null) {
                                        new Thread(pendingAlert).start();
                                    }
                                }
                            } catch (Exception e) {}
                        }
                    }
                } finally {
                    if (inputSuspended) {
                        THJava.resumeInput(0);
                        if (InputDialog.instance != null) {
                            InputDialog.instance.setText(prevText);
                        }
                    }
                }
                // Clears bits 2 and 4, keeps bit 1, and wakes one waiter.
                layoutFlags &= 1;
                lockObj.notify();
            }
            return;
        } catch (Exception e) {
            return;
        }
    }

    /**
     * Lays out the page root at the buffer size and creates 6-pixel scroll bars along the view
     * edges, or along the overview edges in split view, then updates the zoom. A null page is
     * ignored.
     */
    private void setupMapHelper(BrowserPage page, int width, int height) {
        if (page == null) {
            return;
        }
        page.root.setWidth(width);
        page.root.setHeight(height);
        page.root.layout();
        if (THJava.midlet.getCanvas().viewMode == 0) {
            hScrollBar = new ScrollBar(0, viewHeight - 6, viewWidth, 6, page.root, false, true);
            vScrollBar = new ScrollBar(viewWidth - 6, 0, 6, viewHeight, page.root, true, true);
        } else {
            hScrollBar = new ScrollBar(0, splitY - 6, viewWidth, 6, page.root, false, true);
            (vScrollBar = new ScrollBar(viewWidth - 6, 0, 6, splitY, page.root, true, true))
                    .setThumbSize(scaledMapH * splitY / page.height);
            hScrollBar.setThumbSize(scaledMapW * viewWidth / page.width);
        }
        THJava.midlet.getCanvas().updateZoom();
    }

    public final void setDrawing(boolean value) {
        this.drawing = value;
    }

    public final boolean isDrawing() {
        return drawing;
    }

    public final void setUpdating(boolean value) {
        this.updating = value;
    }

    // Copies a region within the same image in 50x50 blocks through the offscreen tile,
    // walking in the direction that keeps overlapping source pixels intact.
    private void drawTiles(Image src, Graphics dst, int srcX, int srcY, int width, int height, int dstX, int dstY) {
        if (srcX == dstX && srcY == dstY) {
            return;
        }
        int stepX = 50;
        int stepY = 50;
        int blockH = 50;
        int sx = srcX;
        int dx = dstX;
        int rowWidth = width;
        // Copies blocks from the far end when moving right or down, so overlapping source blocks
        // are read before they are overwritten. Start positions sit one step before the first
        // block. Example with srcX 0, dstX 30, width 120: blocks start at 70 and 20, then a
        // 20-wide block at 0, covering 0 to 120.
        if (srcX < dstX) {
            stepX = -50;
            sx += width;
            dx += width;
        } else {
            sx -= 50;
            dx -= 50;
        }
        if (srcY < dstY) {
            stepY = -50;
            srcY += height;
            dstY += height;
        } else {
            srcY -= 50;
            dstY -= 50;
        }
        for (; height > 0; height -= blockH) {
            // A short final block moves by its own size when walking backward, and by a full step
            // when walking forward.
            if (height < blockH) {
                blockH = height;
                if (stepY < 0) {
                    srcY -= blockH;
                    dstY -= blockH;
                } else {
                    srcY += stepY;
                    dstY += stepY;
                }
            } else {
                srcY += stepY;
                dstY += stepY;
            }
            int blockW = 50;
            int tileSrcX = sx;
            int tileDstX = dx;
            for (int remaining = rowWidth; remaining > 0; remaining -= blockW) {
                if (remaining < blockW) {
                    blockW = remaining;
                    if (stepX < 0) {
                        tileSrcX -= blockW;
                        tileDstX -= blockW;
                    } else {
                        tileSrcX += stepX;
                        tileDstX += stepX;
                    }
                } else {
                    tileSrcX += stepX;
                    tileDstX += stepX;
                }
                // Each block goes through the offscreen tile, so the source is read completely
                // before the destination is written.
                offscreenGfx.drawRegion(src, tileSrcX, srcY, blockW, blockH, 0, 0, 0, 0);
                dst.drawRegion(offscreen, 0, 0, blockW, blockH, 0, tileDstX, dstY, 0);
            }
        }
    }

    /**
     * Rebuilds the overview band while holding the canvas lock. Incremental mode draws only the
     * strip revealed since prevOffX and prevOffY; full mode clears the band and draws the whole
     * covered area. bufferedPaint stays false throughout, so paint and movement leave the buffer
     * alone.
     */
    public final void renderView(boolean incremental) {
        synchronized (this) {
            drawing = true;
            THJava.refreshDisplay();
            bufferedPaint = false;
            dirtyW = 0;
            dirtyH = 0;
            // Only a move along one axis is handled incrementally. The strip is drawn in one or
            // two pieces, depending on where the buffer's rendered rows lie relative to the
            // overview.
            if (incremental) {
                int x = offsetX;
                int y = offsetY;
                if (prevOffY == offsetY) {
                    int span;
                    if (prevOffX < offsetX) {
                        span = offsetX - prevOffX;
                    } else {
                        span = prevOffX - offsetX;
                    }
                    if (span > scaledMapW) {
                        span = scaledMapW;
                    }
                    if (prevOffX > offsetX) {
                        x -= scaledMapW - span;
                    }
                    if (scrollOffY >= offsetY) {
                        drawTilesRegion(x, scrollOffY - mapViewH, span, scaledMapH - offsetY - (mapViewH - scrollOffY));
                    } else if (mapViewH - scrollOffY >= scaledMapH - offsetY) {
                        drawTilesRegion(x, y, span, offsetY - scrollOffY);
                    } else {
                        drawTilesRegion(x, y, span, offsetY - scrollOffY);
                        drawTilesRegion(x, scrollOffY - mapViewH, span, scaledMapH - offsetY - (mapViewH - scrollOffY));
                    }
                } else if (prevOffX == offsetX) {
                    int span;
                    if (prevOffY < offsetY) {
                        span = offsetY - prevOffY;
                    } else {
                        span = prevOffY - offsetY;
                    }
                    if (span > scaledMapH) {
                        span = scaledMapH;
                    }
                    if (prevOffY > offsetY) {
                        y -= scaledMapH - span;
                    }
                    if (scrollOffX >= offsetX) {
                        tmpW = scaledMapW - offsetX - (mapViewW - scrollOffX);
                        if (tmpW + mapViewW - scrollOffX > AppState.currentPage.width) {
                            tmpW = AppState.currentPage.width + scrollOffX - mapViewW;
                        }
                        drawTilesRegion(scrollOffX - mapViewW, y, tmpW, span);
                    } else if (mapViewW - scrollOffX >= scaledMapW - offsetX) {
                        drawTilesRegion(x, y, offsetX - scrollOffX, span);
                    } else {
                        drawTilesRegion(x, y, offsetX - scrollOffX, span);
                        tmpW = scaledMapW - offsetX - (mapViewW - scrollOffX);
                        if (tmpW + mapViewW - scrollOffX > AppState.currentPage.width) {
                            tmpW = AppState.currentPage.width + scrollOffX - mapViewW;
                        }
                        drawTilesRegion(scrollOffX - mapViewW, y, tmpW, span);
                    }
                }
            } else {
                // Full mode: the band is cleared, and the drawn area is limited to the page size.
                AppState.graphics.setColor(AppState.backgroundColor);
                fillClipped(0, bufHeight - panelH, panelW, panelH, AppState.graphics);
                if (scaledMapW - offsetX > AppState.currentPage.width) {
                    tmpW = AppState.currentPage.width + offsetX;
                } else {
                    tmpW = scaledMapW;
                }
                if (scaledMapH - offsetY > AppState.currentPage.height) {
                    tmpH = AppState.currentPage.height + offsetY;
                } else {
                    tmpH = scaledMapH;
                }
                drawTilesRegion(offsetX, offsetY, tmpW, tmpH);
            }
            // drawTilesRegion rendered other page parts into the page area, so the area it used is
            // re-rendered at the real viewport.
            AppState.currentPage.setDirtyRegion(0, 0, dirtyW, dirtyH);
            AppState.currentPage.setViewport(-scrollOffX, -scrollOffY, mapViewW, mapViewH);
            AppState.currentPage.render();
            scrolling = false;
            prevOffX = offsetX;
            prevOffY = offsetY;
            bufferedPaint = true;
            drawing = false;
        }
    }

    // Renders a page region screen by screen and scales each piece into the overview.
    private void drawTilesRegion(int x, int y, int width, int height) {
        // Renders the region one screen-sized tile at a time into the page area by moving the
        // viewport, then scales each tile into the band. The real buffer offsets are saved and
        // restored afterwards.
        int dx = offsetX - x;
        int dy = offsetY - y;
        int savedOffX = this.scrollOffX;
        int savedOffY = this.scrollOffY;
        this.scrollOffX = offsetX;
        this.scrollOffY = offsetY;
        int stepX = -mapViewW;
        int stepY = -mapViewH;
        int scaledStepY = -(mapViewH * zoomDen / zoomNum);
        int scaledStepXFixed;
        // The scaled tile width rounds up any 1/64 remainder, so neighbouring scaled tiles do not
        // leave gaps.
        int scaledStepX = -((scaledStepXFixed = (mapViewW * zoomDen << 6) / zoomNum) >> 6);
        if ((scaledStepXFixed & 0x3f) > 0) {
            scaledStepX--;
        }
        int baseOffY = this.scrollOffY;
        // Example: width 500 with mapViewW 240 gives 3 columns. The first one drawn is the
        // rightmost, 500 - 2 * 240 = 20 wide, and the others are full width.
        int cols = (width + mapViewW - 1) / mapViewW;
        int rows = (height + mapViewH - 1) / mapViewH;
        int destX = (dx + mapViewW * (cols - 1)) * zoomDen / zoomNum;
        this.scrollOffX -= dx + mapViewW * (cols - 1);
        int destYStart = (dy + mapViewH * (rows - 1)) * zoomDen / zoomNum;
        int startOffY = baseOffY - (dy + mapViewH * (rows - 1));
        tmpW = width - (cols - 1) * mapViewW;
        int lastRowH = height - (rows - 1) * mapViewH;
        for (; cols > 0; cols--) {
            if (tmpW > dirtyW) {
                dirtyW = tmpW;
            }
            int row = rows;
            tmpH = lastRowH;
            int destY = destYStart;
            this.scrollOffY = startOffY;
            for (; row > 0; row--) {
                if (tmpH > dirtyH) {
                    dirtyH = tmpH;
                }
                // Only the tile's part of the page area is rendered before it is scaled.
                AppState.currentPage.setDirtyRegion(0, 0, tmpW, tmpH);
                AppState.currentPage.setViewport(-this.scrollOffX, -this.scrollOffY, mapViewW, mapViewH);
                AppState.currentPage.render();
                drawScaledTiles(mapBuffer, AppState.graphics, 0, 0, tmpW, tmpH, destX, destY + mapViewH, panelW,
                        panelH, zoomDen, zoomNum);
                // The display refreshes after each tile, so progress shows on screen.
                THJava.refreshDisplay();
                destY += scaledStepY;
                this.scrollOffY -= stepY;
                tmpH = mapViewH;
            }
            if ((destX += scaledStepX) < 0) {
                destX = 0;
            }
            this.scrollOffX -= stepX;
            tmpW = mapViewW;
        }
        this.scrollOffX = savedOffX;
        this.scrollOffY = savedOffY;
    }

    /**
     * Tells an open input dialog that the canvas was hidden.
     */
    protected final void hideNotify() {
        if (THJava.inputShown && InputDialog.instance != null) {
            InputDialog.instance.onHide();
        }
    }

    // Moves the thumb of the active scroll bar to the current scroll position.
    private void updateSprite() {
        if (arrowState == 0) {
            return;
        }
        ScrollBar scrollBar;
        if (arrowState % 2 == 1) {
            scrollBar = MainCanvas.hScrollBar;
        } else {
            scrollBar = vScrollBar;
        }
        int tx;
        int ty;
        if (THJava.midlet.getCanvas().viewMode == 0) {
            tx = scrollX - scrollOffX;
            ty = scrollY - scrollOffY;
        } else {
            tx = -offsetX;
            ty = -offsetY;
        }
        if (scrollBar.vertical) {
            scrollBar.bounds.top = scrollBar.top + ty * scrollBar.getHeight() / AppState.currentPage.root.contentHeight;
            scrollBar.bounds.bottom = scrollBar.bounds.top + scrollBar.thumbSize - 1;
            return;
        }
        scrollBar.bounds.left = (short) (scrollBar.left + tx * scrollBar.getWidth() / AppState.currentPage.root.contentWidth);
        scrollBar.bounds.right = (short) (scrollBar.bounds.left + scrollBar.thumbSize - 1);
    }

    /**
     * Clips the rectangle to the graphics clip before filling it. An edge that ends up at zero or
     * less makes fillRect draw nothing.
     */
    public static void fillClipped(int x, int y, int width, int height, Graphics g) {
        if (x < g.getClipX()) {
            width -= g.getClipX() - x;
            x = g.getClipX();
        }
        if (y < g.getClipY()) {
            height -= g.getClipY() - y;
            y = g.getClipY();
        }
        if (x + width > g.getClipX() + g.getClipWidth()) {
            width = g.getClipX() + g.getClipWidth() - x;
        }
        if (y + height > g.getClipY() + g.getClipHeight()) {
            height = g.getClipY() + g.getClipHeight() - y;
        }
        g.fillRect(x, y, width, height);
    }

    public final synchronized void onIdle() {}

    /**
     * "Menu" and "Cancel" swap the left soft-key command. Any other label removes back, stop and
     * close, then adds the matching one; an unknown label leaves none of them. The "Close" label
     * adds the command titled "Close (P)".
     */
    public final void setSoftKeyLabel(String label) {
        if (label.equals("Menu") || label.equals("Cancel")) {
            if (0 == label.compareTo("Menu")) {
                removeCommand(cancelCmd);
                addCommand(menuCmd);
                return;
            }
            if (0 == label.compareTo("Cancel")) {
                removeCommand(menuCmd);
                addCommand(cancelCmd);
            }
        } else {
            removeCommand(this.backCmd);
            removeCommand(this.closeCmd);
            removeCommand(this.stopCmd);
            if (label.equals("Back")) {
                addCommand(this.backCmd);
            } else if (label.equals("Stop")) {
                addCommand(this.stopCmd);
            } else if (label.equals("Close")) {
                addCommand(this.closeCmd);
            }
        }
    }

    /**
     * MultiME.previewCommandAction gets the command first. Back, stop and close become actions 5,
     * 6 and 27, while Select, Menu and Cancel are fed to __keyPressed as key 10 and the left and
     * right soft keys.
     */
    public final void commandAction(Command c, Displayable d) {
        if (!MultiME.previewCommandAction(this, c, d)) {
            lastInputTime = TextUtils.nowMillis();
            if (THJava.keyboardDevice || THJava.commandDevice) {
                if (c == this.backCmd) {
                    THJava.midlet.handleAction(5);
                } else if (c == this.stopCmd) {
                    THJava.midlet.handleAction(6);
                } else if (c == this.closeCmd) {
                    THJava.midlet.handleAction(27);
                } else if (c == selectCmd) {
                    __keyPressed(10);
                } else if (c == menuCmd) {
                    __keyPressed(CommandBar.LEFT_KEY);
                } else if (c == this.cancelCmd) {
                    __keyPressed(CommandBar.RIGHT_KEY);
                }
                releaseHold();
            }
        }
    }

    static void showScreen(Displayable d) {
        FakeDisplay.getDisplay(THJava.midlet).setCurrent(d);
    }

    /**
     * Drops the splash image and refreshes the display, but only if a splash was showing.
     */
    static void clearSplash() {
        MainCanvas canvas;
        if ((canvas = THJava.midlet.getCanvas()).splashImage != null) {
            canvas.splashImage = null;
            THJava.refreshDisplay();
        }
    }

    final void holdInput() {
        hasInput = true;
    }

    /**
     * View sizes swap width and height while rotation is on.
     */
    public final int getViewHeight() {
        if (Rotation.enabled) {
            return getWidth();
        }
        return getHeight();
    }

    public final int getViewWidth() {
        if (Rotation.enabled) {
            return getHeight();
        }
        return getWidth();
    }

    /**
     * Repeats the static initializer's assignments, rebuilding lockObj and both cursor images.
     */
    public static void staticClinitSuperClone() {
        MultiME.classLoaded("cv");
        lockObj = new Object();
        layoutFlags = 0;
        fracAccum = 0;
        suspended = false;
        dragging = false;
        activeScrollBar = null;
        busy = false;
        modeCounter = 0;
        modeCounter = 1;
        modeCounter = 2;
        modeCounter = 3;
        modeCounter = 4;
        modeCount = 3;
        modeCounter = (byte) ((modeCounter = (byte) ((modeCounter = (byte) ((modeCounter = (byte) ((modeCounter = (byte) ((modeCounter = (byte) (++modeCounter + 1)) + 1)) + 1))
                + 1)) + 1)) + 1);
        lastActionTime = 0L;
        doubleTapDelay = 0L;
        minPanelWidth = 0;
        cursorWidth = 10;
        cursorHeight = 14;
        zoomNum = 2;
        zoomDen = 1;
        cursorImage = Image.createRGBImage(new int[]{-10066330, -16777216, 0, 0, 0, 0, 0, 0, 0, 0, -10066330, -10066330,
                -16777216, 0, 0, 0, 0, 0, 0, 0, -10066330, -1, -10066330, -16777216, 0, 0, 0, 0, 0, 0, -10066330, -1,
                -10066330, -10066330, -16777216, 0, 0, 0, 0, 0, -10066330, -1, -1, -10066330, -10066330, -16777216, 0,
                0, 0, 0, -10066330, -1, -1, -10066330, -10066330, -10066330, -16777216, 0, 0, 0, -10066330, -1, -1, -1,
                -10066330, -10066330, -10066330, -16777216, 0, 0, -10066330, -1, -1, -1, -10066330, -10066330,
                -10066330, -10066330, -16777216, 0, -10066330, -1, -1, -1, -1, -10066330, -16777216, -16777216,
                -16777216, -16777216, -10066330, -1, -1, -16777216, -1, -10066330, -16777216, 0, 0, 0, -10066330, -1,
                -16777216, 0, -10066330, -1, -10066330, -16777216, 0, 0, -10066330, -16777216, 0, 0, -10066330,
                -10066330, -10066330, -16777216, 0, 0, -16777216, 0, 0, 0, 0, -16777216, -16777216, -16777216, 0, 0},
                10, 13, true);
        cursorImageAlt = Image.createRGBImage(new int[]{0, 0, -8947832, -15658735, -8947832, 0, 0, 0, 0, 0, 0, 0, -15658735,
                -2236963, -15658735, 0, 0, 0, 0, 0, 0, 0, -15658735, -1, -15658735, -10066313, -6710870, 0, 0, 0, 0, 0,
                -15658735, -1, -15658735, -1, -16777216, -16777216, -6710870, 0, 0, 0, -15658735, -1, -15658735, -1,
                -16777216, -1, -16777216, -16777216, -11184811, -11184811, -15658735, -1, -15658735, -1, -16777216, -1,
                -5592406, -15658735, -13421773, -1, -15658735, -1, -5592406, -1, -11184811, -1, -1118482, -15658735, 0,
                -13421773, -1, -1, -1, -1, -1, -1, -1118482, -15658735, 0, -11184811, -1, -1, -1, -1, -1, -1, -1118482,
                -15658735, 0, 0, -15658735, -1, -1, -1, -1, -1118482, -3355444, -15658735, 0, 0, -13421773, -5592406,
                -1, -1, -1, -3355444, -15658735, 0, 0, 0, 0, -15658735, -4473925, -4473925, -4473925, -4473925,
                -15658735, 0, 0, 0, 0, -15658735, -15658735, -15658735, -15658735, -15658735, -15658735, 0}, 10, 13,
                true);
        cursorState = 0;
        focused = null;
        needsRedraw = false;
        bufferedPaint = true;
        extraScroll = 0;
        arrowState = 0;
        rowBuffer = null;
        rowBufferSize = 0;
        lineBuffer = null;
        lineBufferSize = 0;
        leftFrac = 0;
        rightFrac = 0;
        downloadCheck = false;
        holdPending = false;
        lastInputTime = 0L;
        overlay = null;
    }

    /**
     * Main key handler. It rotates and maps the key code, tracks the repeat streak, gives the key
     * to panels, overlay, dialogs and video controls in turn, and otherwise turns it into one or
     * more handleMove calls, starting key repeat if a move is held.
     */
    public void __keyPressed(int keyCode) {
        if (Rotation.enabled) {
            // rotated screen: turn the direction keys with it
            boolean remapped = false;
            // Digits turn a quarter step, 2 to 4, 4 to 8, 8 to 6 and 6 to 2, unless a dialog is
            // up; game actions turn the same way.
            if (!THJava.inputShown && !THJava.dialogShown && !THJava.menuShown) {
                if (keyCode == KEY_NUM2) {
                    keyCode = KEY_NUM4;
                    remapped = true;
                } else if (keyCode == KEY_NUM4) {
                    keyCode = KEY_NUM8;
                    remapped = true;
                } else if (keyCode == KEY_NUM8) {
                    keyCode = KEY_NUM6;
                    remapped = true;
                } else if (keyCode == KEY_NUM6) {
                    keyCode = KEY_NUM2;
                    remapped = true;
                }
            }
            if (!remapped) {
                int gameAction;
                if (keyCode < 0) {
                    gameAction = getGameAction(keyCode);
                } else {
                    gameAction = keyCode;
                }
                if (gameAction == UP) {
                    keyCode = LEFT;
                } else if (gameAction == DOWN) {
                    keyCode = RIGHT;
                } else if (gameAction == LEFT) {
                    keyCode = DOWN;
                } else if (gameAction == RIGHT) {
                    keyCode = UP;
                }
            }
        }
        // Keys are dropped while any layout flag is set.
        if (layoutFlags > 0) {
            return;
        }
        arrowState = 0;
        int rawKey = keyCode;
        lastInputTime = TextUtils.nowMillis();
        if (THJava.ready) {
            // A new key ends running repeat when a move is held or a dialog is up.
            if (hasInput || THJava.inputShown || THJava.dialogShown) {
                stopAutoScroll();
            }
            // On command devices key 0 is ignored.
            if (THJava.commandDevice && keyCode == 0) {
                return;
            }
            if (THJava.keyAcceleration) {
                int action = keyCode;
                if (keyCode < 0) {
                    action = getGameAction(keyCode);
                }
                if (action != UP && action != DOWN && action != LEFT && action != RIGHT) {
                    holdStreak = 1;
                    holdCount = 0;
                    autoScroll = false;
                    lastKey = action;
                } else {
                    // quick repeats of the same direction speed up the movement
                    holdTime = TextUtils.nowMillis() - lastKeyStamp;
                    // lastKeyStamp becomes now. Example in full view: DOWN pressed 200 ms apart
                    // gives holdTime 200, below 250, so holdCount counts 1, 2, 3, 4, and on the
                    // fourth quick press holdStreak becomes 2.
                    lastKeyStamp += holdTime;
                    autoScroll = true;
                    if (viewMode == 2) {
                        holdTime = holdTime * 3L / 5L;
                        if (holdCount < 1) {
                            holdCount = 1;
                        }
                    } else if (action == UP) {
                        holdTime = (holdTime << 2) / 5L;
                    }
                    // Slower presses within 300 ms step the streak down, or cut it back to 2. The
                    // streak stays between 1 and 10.
                    if (holdTime <= 300L && lastKey == action) {
                        if (holdTime < this.repeatThreshold) {
                            holdCount++;
                            if (holdCount > 3) {
                                holdStreak++;
                            }
                        } else if (holdStreak > 2) {
                            holdStreak = 2;
                            holdCount = 2;
                        } else {
                            holdStreak--;
                            holdCount--;
                        }
                        if (holdStreak > 10) {
                            holdStreak = 10;
                            holdCount = 12;
                        } else if (holdStreak < 1) {
                            holdStreak = 1;
                            if (holdCount < 0) {
                                holdCount = 0;
                            }
                        }
                    } else {
                        holdStreak = 1;
                        holdCount = 0;
                        lastKey = action;
                    }
                }
            }
            // Keyboard devices map their characters and, like dispatchKey, switch autoScroll back
            // on at a page edge.
            if (THJava.keyboardDevice && !THJava.inputShown && !THJava.dialogShown && !THJava.menuShown
                    && AppState.currentPage != null) {
                keyCode = mapKeyCode(keyCode);
                if (!autoScroll && (keyCode == LEFT && scrollOffX == 0
                        || keyCode == RIGHT && scrollOffX == viewWidth - AppState.currentPage.width
                        || keyCode == UP && scrollOffY == 0 && this.scrollY == 0
                        || keyCode == DOWN && (scrollOffY == this.viewHeight - AppState.currentPage.height + this.scrollY
                        || scrollOffY == bottomH - AppState.currentPage.height + this.scrollY))) {
                    autoScroll = true;
                    holdStreak = 1;
                    holdCount = 0;
                }
            } else {
                // Command devices use mapPhoneKey when no dialog is up. Other devices turn 10 and
                // 13 into FIRE, except touch-only devices in portrait.
                keyCode = THJava.commandDevice && !THJava.inputShown && !THJava.dialogShown && !THJava.menuShown
                        ? mapPhoneKey(keyCode)
                        : !THJava.keyboardDevice && !THJava.commandDevice && !THJava.landscape
                        || keyCode != 10 && keyCode != 13 ? keyCode : FIRE;
            }
            // A key consumed by ScreenManager still starts key repeat while a move is held.
            if (ScreenManager.keyPressed(keyCode, this)) {
                if (hasInput) {
                    try {
                        if (keyCode < 0) {
                            startAutoScroll(getGameAction(keyCode));
                            return;
                        }
                        startAutoScroll(keyCode);
                        return;
                    } catch (Exception e) {
                        return;
                    }
                }
                return;
            }
            // The overlay sees the key before mapping.
            if (overlay != null && overlay.handleKeyEvent(rawKey, false)) {
                return;
            }
            // While the splash shows, keys do nothing.
            if (splashImage != null) {
                return;
            }
            if (THJava.inputShown || THJava.dialogShown || THJava.menuShown) {
                try {
                    // In dialogs, FIRE is handed back as the raw key on keyboard, command and
                    // landscape devices. Keys the dialog accepts and reports as repeatable start
                    // key repeat.
                    int key = !THJava.keyboardDevice && !THJava.commandDevice && !THJava.landscape || keyCode != FIRE
                            ? keyCode : rawKey;
                    if (InputDialog.instance != null && InputDialog.instance.handleKey(key)
                            && InputDialog.instance.isRepeatable(key)) {
                        startAutoScroll(key);
                    }
                    return;
                } catch (Exception e) {
                    return;
                }
            }
            if (THJava.currentVideo != null) {
                VideoComponent audio = THJava.currentVideo;
                boolean handled = false;
                // keys 1 and 0 change the volume while a player is running
                if (audio.player != null && audio.player.getState() == Player.STARTED) {
                    if (KEY_NUM1 == rawKey) {
                        // Volume stays within 0..100; a step
                        // that would leave that range is skipped, but the key is still consumed.
                        if (audio.volume + audio.volumeStep <= 100) {
                            audio.volume += audio.volumeStep;
                            audio.applyVolume();
                        }
                        handled = true;
                    } else if (KEY_NUM0 == rawKey) {
                        if (audio.volume - audio.volumeStep >= 0) {
                            audio.volume -= audio.volumeStep;
                            audio.applyVolume();
                        }
                        handled = true;
                    }
                }
                if (handled) {
                    THJava.refreshDisplay();
                }
                if (handled) {
                    return;
                }
            }
            // Negative codes are hardware keys turned into game actions. A focused scroll bar that
            // pages turns the move into 0.
            if (keyCode < 0) {
                int gameAction = getGameAction(keyCode);
                if (viewMode != 1 && (gameAction == UP || gameAction == DOWN || gameAction == LEFT || gameAction == RIGHT)
                        && !updateFocus(gameAction)) {
                    gameAction = 0;
                }
                handleMove(gameAction);
                if (pendingStep > 0) {
                    minStep = 6;
                    moveStep = pendingStep;
                    handleMove(pendingDir);
                }
                if (hasInput) {
                    startAutoScroll(gameAction);
                }
                moveStep = 18;
                setPendingMove(0, 0);
                return;
            }
            // Star, pound and 5 claim updating, waiting up to 20 times 50 ms; if it stays taken,
            // the key is dropped. handleMove clears the flag again.
            if (keyCode == KEY_STAR || keyCode == KEY_POUND || keyCode == KEY_NUM5) {
                int attempts;
                for (attempts = 0; attempts < 20; attempts++) {
                    if (!updating) {
                        updating = true;
                        break;
                    }
                    TextUtils.sleepMillis(50);
                }
                if (attempts == 20) {
                    return;
                }
            }
            // Focus is checked only on the first press of a streak.
            if (viewMode != 1 && (keyCode == UP || keyCode == DOWN || keyCode == LEFT || keyCode == RIGHT) && holdStreak == 1
                    && !updateFocus(keyCode)) {
                keyCode = 0;
            }
            if (THJava.keyboardDevice) {
                if (keyCode != 'T' && keyCode != 't') {
                    if (keyCode != 'B' && keyCode != 'b') {
                        // Within a streak the step is holdStreak * 18, so streak 3 moves 54
                        // pixels, and focus is searched again after the move.
                        if (holdStreak == 1) {
                            handleMove(keyCode);
                        } else {
                            moveStep = holdStreak * 18;
                            handleMove(keyCode);
                            updateFocus(0);
                        }
                    } else if (scrollOffY != -(AppState.currentPage.height - mapViewH)) {
                        // jump to the bottom of the page
                        scrollTo(0, AppState.currentPage.height);
                        if (viewMode != 0) {
                            renderView(false);
                        }
                    }
                } else if (scrollOffY != 0) {
                    // jump to the top of the page
                    scrollTo(0, 0);
                    if (viewMode != 0) {
                        renderView(false);
                    }
                }
            } else {
                handleMove(keyCode);
            }
            // A queued pending move runs after the key's own move with a 6-pixel minimum step,
            // then the step resets to 18.
            if (pendingStep > 0) {
                minStep = 6;
                moveStep = pendingStep;
                handleMove(pendingDir);
            }
            if (hasInput) {
                startAutoScroll(keyCode);
            }
            moveStep = 18;
            setPendingMove(0, 0);
        }
    }

    /**
     * Repeats are passed to MultiME.globalKeyRepeated; __keyRepeated does nothing.
     */
    public void keyRepeated(int keyCode) {
        MultiME.globalKeyRepeated(this, keyCode);
    }

    public void __keyRepeated(int keyCode) {}

    public void __keyReleased(int keyCode) {
        // Mapping here only affects the escape check below. It applies when no dialog is up, and
        // on keyboard devices only outside a streak.
        if (!THJava.inputShown && !THJava.dialogShown && !THJava.menuShown && keyCode >= 0
                && (holdStreak == 1 || !THJava.keyboardDevice)) {
            if (THJava.keyboardDevice) {
                keyCode = mapKeyCode(keyCode);
            }
            if (THJava.commandDevice) {
                keyCode = mapPhoneKey(keyCode);
            }
        }
        // Release ends repeat, flushes pending redraws, resets the step and settles a pending
        // hold.
        cancelHold();
        flushRedraw();
        fracAccum = 0;
        minStep = 6;
        holdFrames = 0;
        hasInput = false;
        releaseHold();
        // Escape on a keyboard, or -11 on side-key devices, runs the right soft-key command. It
        // runs the left one instead when an alert overlay has an empty right label. In a dialog,
        // action 92 runs; action 5 becomes 113.
        if (THJava.keyboardDevice && keyCode == 27 || THJava.sideKeyDevice && keyCode == -11) {
            int action;
            if (!THJava.inputShown && !THJava.dialogShown || ScreenManager.modalPanel != null) {
                if (overlay != null && overlay instanceof AlertHelper && ScreenManager.commandBar.rightLabel.length() <= 0) {
                    action = ScreenManager.commandBar.getCommandId(0);
                } else {
                    action = ScreenManager.commandBar.getCommandId(1);
                }
            } else {
                action = 92;
            }
            if (action == 5) {
                action = 113;
            }
            THJava.midlet.handleAction(action);
            repaint();
        }
        // Frees memory when free memory drops below THJava.reservedMemory on non-keyboard devices,
        // but only while not syncing.
        if (ServerSync.clientState != null && !ServerSyncThread.busy && !THJava.keyboardDevice
                && THJava.reservedMemory > Runtime.getRuntime().freeMemory()) {
            THJava.freeMemory();
        }
        // Keyboard devices stamp the release, so the next holdTime measures from release to press.
        if (THJava.keyboardDevice) {
            lastKeyStamp = TextUtils.nowMillis();
        }
    }

    /**
     * Resets all statics to zero or null. zoomNum and zoomDen become 0 and lockObj null, so
     * staticClinitSuperClone must run before any layout, scaling or relayout uses them again.
     */
    public static void staticSuperCleaningRoutine() {
        lockObj = null;
        layoutFlags = 0;
        fracAccum = 0;
        suspended = false;
        dragging = false;
        activeScrollBar = null;
        busy = false;
        modeCounter = 0;
        lastActionTime = 0L;
        doubleTapDelay = 0L;
        minPanelWidth = 0;
        cursorWidth = 0;
        cursorHeight = 0;
        zoomNum = 0;
        zoomDen = 0;
        fullWidth = 0;
        cursorState = 0;
        focused = null;
        needsRedraw = false;
        bufferedPaint = false;
        extraScroll = 0;
        vScrollBar = null;
        hScrollBar = null;
        arrowState = 0;
        rowBuffer = null;
        rowBufferSize = 0;
        lineBuffer = null;
        lineBufferSize = 0;
        leftFrac = 0;
        rightFrac = 0;
        downloadCheck = false;
        holdPending = false;
        lastInputTime = 0L;
        overlay = null;
    }
}
