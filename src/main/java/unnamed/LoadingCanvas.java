/*
 * Shows a loading screen for WebClient with a logo, a rotating tip text, a status line chosen by
 * screenState, a six-dot animation and, without a pointer, a drawn cancel label. The constructor
 * makes the canvas current and starts a thread in run, which marks it dirty about every 300 ms.
 * Once setScreenState sets state 99, the thread switches the display to WebClient.homeScreen and
 * ends. A cancel request sets pendingAction to -1, which the thread turns into a loader cancel and
 * a return to navigation state 0. On every exit the thread sets client.menuOnly and drops fonts,
 * command and logo.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import multime.FakeDisplay;
import multime.MultiME;

public final class LoadingCanvas extends BaseCanvas implements Runnable, CommandListener {
   private WebClient client = null;
   private FakeDisplay display = null;
   private int viewWidth = 0;
   private int viewHeight = 0;
   /**
    * Values this class reads are 1, 2, 3, 20 to 23, 50, 51 and 99; 99 ends the loading thread.
    */
   private int screenState = 0;
   /**
    * Top-left of the drawn cancel label, recorded by paintContent for pointerPressed. Both stay 0
    * until the first paint without a pointer.
    */
   private int softKeyX = 0;
   private int softKeyY = 0;
   /**
    * Time of the last tip change; paintContent moves to the next tip once more than 3000 ms have
    * passed.
    */
   private long lastTickTime = System.currentTimeMillis();
   /**
    * Cycles through the startup texts at indexes 12 to 16.
    */
   private int tipIndex = 12;
   private int dotIndex = 0;
   private Font textFont = null;
   /**
    * A value of -1 means cancel was requested, and run resets it to 0 after acting on it.
    */
   byte pendingAction = 0;
   private Command cancelCommand;
   /**
    * With these defaults the glyph timing test in paintContent is off. It runs once, after
    * slowLoad is set and fallbackShown is cleared.
    */
   boolean slowLoad = false;
   boolean fallbackShown = true;
   private boolean standalone = false;
   /**
    * Makes the standalone navigation in showNotify happen only on the first show.
    */
   private boolean notified;
   private Font smallFont;
   private int lineHeight;
   private Image logo = null;

   public LoadingCanvas(WebClient client) {
      this(client, false);
   }

   public LoadingCanvas(WebClient client, boolean standalone) {
      this.cancelCommand = new Command(WebClient.buttonLabels[1], Command.CANCEL, 0);
      this.notified = false;
      this.smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
      this.lineHeight = 0;
      // Standalone screens skip StringUtil.init.
      if(!standalone) {
         StringUtil.init();
      }

      this.client = client;
      this.display = client.display;
      this.standalone = standalone;
      this.notified = false;

      try {
         // Full-screen mode is used only on devices without a pointer, and a device that rejects
         // it keeps the normal screen.
         if(!PlatformInfo.hasPointer()) {
            this.setFullScreenMode(true);
         }
      } catch (Throwable e) {
         ;
      }

      // The line height is the small font's height plus 2. If that font is 9 px or less, the large
      // font's height plus 1 is used instead; for example, a 14 px large font gives 15.
      this.lineHeight = this.smallFont.getHeight() + 2;
      if(this.smallFont.getHeight() <= 9) {
         this.lineHeight = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE).getHeight() + 1;
      }

      this.display.setCurrent(this);
      this.viewWidth = this.getWidth();
      this.viewHeight = this.getHeight();
      this.textFont = StringUtil.loadFont();
      this.logo = StringUtil.loadImage("30");
      // Pointer devices get a Command for cancel, and devices without one get the label drawn in
      // paintContent.
      if(PlatformInfo.hasPointer()) {
         this.addCommand(this.cancelCommand);
         this.setCommandListener(this);
      }

      // Queues the first frame before the loader thread starts.
      this.markDirty();
      (new Thread(this)).start();
   }

   protected final void showNotify() {
      if(this.standalone && !this.notified) {
         // Runs only once per canvas, guarded by notified.
         WebClient.homeScreen.navigateTo(null, "portal.example", null, 0, null, 6, -1);
         this.notified = true;
      }

   }

   protected final void sizeChanged(int width, int height) {
      this.viewWidth = width;
      this.viewHeight = height;
   }

   public final void commandAction(Command command, Displayable displayable) {
      // If MultiME's preview handles the command, it is not treated as a cancel.
      if(!MultiME.previewCommandAction(this, command, displayable) && this.cancelCommand == command) {
         this.pendingAction = -1;
      }

   }

   public final void onKeyPressed(int keyCode) {
      // Right-softkey codes cancel only on devices without a pointer; pointer devices use
      // cancelCommand instead.
      if((keyCode == -7 || keyCode == -22 || keyCode == 22 || keyCode == 67 || keyCode == 68 || keyCode == 106 || keyCode == -203 || keyCode == 112 || keyCode == 57346) && !PlatformInfo.hasPointer()) {
         this.pendingAction = -1;
      }

      // Any key press also repaints, whether or not it cancels.
      this.repaint();
   }

   protected final void pointerPressed(int x, int y) {
      // Overrides BaseCanvas.pointerPressed, so coordinates are not rotated and onPointerPressed
      // is not called. Before the first paint the bounds are 0, so any press with x and y above 0
      // cancels.
      if(x > this.softKeyX && y > this.softKeyY && !PlatformInfo.hasPointer()) {
         this.pendingAction = -1;
      }

   }

   public final void paintContent(OffsetGraphics graphics) {
      try {
         // Size is re-read on every frame, which overrides the values stored by sizeChanged.
         this.viewWidth = this.getWidth();
         this.viewHeight = this.getHeight();
         // Times drawing a screen full of CJK glyphs once; if it is too slow the fast-path setting is switched off.
         if(this.slowLoad && !this.fallbackShown && !this.standalone) {
            graphics.setFont(this.textFont);
            int charWidth = this.textFont.stringWidth("\u5668");
            int charHeight = this.textFont.getHeight();
            int width = this.getWidth();
            int height = this.getHeight();
            // A 240x320 screen with a 12x16 glyph gives 20 columns and 20 rows, so 400 glyphs are
            // drawn.
            int columns = width / charWidth;
            int rows = height / charHeight;
            char[] line = new char[columns];
            // Yields before starting the clock so other threads' pending work is less likely to
            // count toward the measured time.
            Thread.yield();
            long startTime = System.currentTimeMillis();
            int y = 0;
            char glyph = '\u4f60';

            for(int row = 0; row < rows; row++) {
               for(int column = 0; column < line.length; column++) {
                  glyph = (char)(glyph + 2);
                  line[column] = glyph;
               }

               graphics.drawString(String.valueOf(line), 0, y, Graphics.TOP | Graphics.LEFT);
               y += charHeight;
            }

            // Drawing that takes more than 280 ms turns off BrowserConfig.fastPath and reapplies
            // the settings.
            if(System.currentTimeMillis() - startTime > 280L) {
               BrowserConfig.fastPath = false;
               BrowserConfig.applySettings();
            }

            // Marks the test done so it runs at most once.
            this.fallbackShown = true;
         }

         graphics.setColor(1052946);
         // The background fill also covers the test glyphs drawn above.
         graphics.fillRect(0, 0, this.viewWidth, this.viewHeight);
         int rowHeight = this.lineHeight;
         // Margins are 1/32 of each dimension; for example, a 240-wide view gives marginX 7 and
         // textWidth 226.
         int marginX = this.viewWidth >> 5;
         int marginY = this.viewHeight >> 5;
         int textWidth = this.viewWidth - (marginX << 1);
         // Without a pointer, a row plus 8 px is kept free at the bottom for the cancel label.
         int areaHeight = PlatformInfo.hasPointer()?this.viewHeight:this.viewHeight - rowHeight - 8;
         int maxLines = this.viewWidth > 144?2:3;
         long now;
         if((now = System.currentTimeMillis()) - this.lastTickTime > 3000L) {
            ++this.tipIndex;
            // Past 16 the tip index wraps back to 12.
            this.tipIndex = this.tipIndex > 16?12:this.tipIndex;
            this.lastTickTime = now;
         }

         char[][] lines = StringUtil.wrapText(WebClient.startupTexts[this.tipIndex], textWidth, this.smallFont);
         if(this.logo == null) {
            this.logo = StringUtil.loadImage("30");
         }

         // A missing logo is laid out as if it were 50x50.
         int logoWidth = this.logo != null?this.logo.getWidth():50;
         int logoHeight = this.logo != null?this.logo.getHeight():50;
         int x = this.viewWidth - logoWidth >> 1;
         int logoY;
         // The logo sits in the space left after the logo itself, the margins, the text rows and
         // 11 px, capped at two fifths of textWidth. For example, 320 high with a pointer,
         // lineHeight 15, marginY 10, a 50 px logo and 2 lines gives 164, which is capped to 90
         // when textWidth is 226.
         if((logoY = areaHeight - (logoHeight + marginY * 5 + rowHeight * (maxLines + 1) + 11)) > (textWidth << 1) / 5) {
            logoY = (textWidth << 1) / 5;
         }

         int lineCount = maxLines;
         // When there is no room, the logo is pinned at 4 px and only two tip lines are shown.
         if(logoY <= 2) {
            logoY = 4;
            lineCount = 2;
         }

         if(this.logo != null) {
            graphics.drawImage(this.logo, x, logoY, Graphics.TOP | Graphics.LEFT);
         }

         // In the example above, text starts at 90 + 50 + 10 + 5 = 155.
         int textY = logoY + logoHeight + marginY + (marginY >> 1);
         graphics.setFont(this.smallFont);
         graphics.setColor(8092798);
         int count = lines.length > lineCount?lineCount:lines.length;

         for(int index = 0; index < count; ++index) {
            // Each tip line is centered on its own width.
            x = this.viewWidth - this.smallFont.charsWidth(lines[index], 0, lines[index].length) >> 1;
            graphics.drawChars(lines[index], 0, lines[index].length, x, textY + rowHeight * index, Graphics.TOP | Graphics.LEFT);
         }

         int state = this.screenState;
         String prefix = this.standalone?"":WebClient.startupTexts[0];
         String status = prefix;
         // A pending cancel replaces the state text entirely; unlisted states such as 0 show only
         // the prefix.
         if(this.pendingAction == -1) {
            status = WebClient.startupTexts[7];
         } else {
            switch(state) {
            case 1:
               status = prefix + WebClient.startupTexts[1];
               break;
            case 2:
               status = prefix + WebClient.startupTexts[2];
               break;
            case 3:
               status = prefix + WebClient.startupTexts[3];
               break;
            case 20:
            case 21:
            case 22:
            case 23:
               // States 20 to 23 show counters [1] to [4].
               status = prefix + WebClient.startupTexts[8] + "[" + (state - 19) + "]";
               break;
            case 50:
               status = prefix + WebClient.startupTexts[4];
               break;
            case 51:
               status = prefix + WebClient.startupTexts[5];
               break;
            case 99:
               status = prefix + (this.standalone?WebClient.startupTexts[11]:WebClient.startupTexts[6]);
            }
         }

         int statusX = this.viewWidth - this.smallFont.stringWidth(status) >> 1;
         int statusY = textY + rowHeight * lineCount + marginY;
         graphics.setColor(3695745);
         graphics.drawString(status, statusX, statusY, Graphics.TOP | Graphics.LEFT);
         // Six dots placed 11 px apart span 66 px, and that span is centered.
         int dotsX = this.viewWidth - 66 >> 1;
         int dotsY = statusY + (rowHeight + marginY);

         for(int dot = 0; dot < 6; ++dot) {
            // The active dot is filled and ringed by three nested outlines in successively darker
            // colors.
            if(dot == this.dotIndex) {
               graphics.setColor(1276913);
               graphics.fillRect(dotsX + dot * 11, dotsY, 5, 5);
               graphics.setColor(1194859);
               graphics.drawRect(dotsX + dot * 11 - 1, dotsY - 1, 6, 6);
               graphics.setColor(1123903);
               graphics.drawRect(dotsX + dot * 11 - 2, dotsY - 2, 8, 8);
               graphics.setColor(1121321);
               graphics.drawRect(dotsX + dot * 11 - 3, dotsY - 3, 10, 10);
            } else {
               graphics.setColor(12105912);
               graphics.fillRect(dotsX + dot * 11, dotsY, 5, 5);
            }
         }

         // The dot advances once per paint, so the animation speed follows the repaint rate.
         this.dotIndex = ++this.dotIndex % 6;
         if(!PlatformInfo.hasPointer()) {
            // Places the label at the bottom-right with an 8 px inset, and pointerPressed uses
            // this position for hit-testing.
            this.softKeyX = this.viewWidth - this.smallFont.stringWidth(WebClient.buttonLabels[1]) - 8;
            this.softKeyY = this.viewHeight - this.lineHeight - 8;
            graphics.setColor(8092798);
            graphics.drawString(WebClient.buttonLabels[1], this.softKeyX, this.softKeyY, Graphics.TOP | Graphics.LEFT);
         }
      } catch (Exception e) {
         ;
      }

   }

   public final synchronized void setScreenState(int state) {
      this.screenState = state;
      // serviceRepaints makes the new state visible before the caller goes on.
      this.markDirty();
      this.serviceRepaints();
   }

   public final void run() {
      try {
         while(true) {
            Thread.sleep(300L);
            if(this.screenState == 99) {
               this.markDirty();
               if(this.standalone) {
                  // Holds the final frame for 1 s when standalone and 300 ms otherwise before
                  // leaving the loading screen.
                  Thread.sleep(1000L);
               } else {
                  Thread.sleep(300L);
               }

               this.display.setCurrent(WebClient.homeScreen);
               // Returning still runs the finally block, so resources are released on this path
               // too.
               return;
            }

            this.markDirty();

            try {
               // A cancel request restarts the loader and goes to navigation state 0 once.
               if(this.pendingAction == -1 && WebClient.homeScreen != null) {
                  NavigationState navigation;
                  // pendingAction is cleared only when a loader exists, so without one the cancel
                  // is tried again on each pass.
                  if((navigation = WebClient.homeScreen.getNavigationState()) != null && navigation.loader != null) {
                     navigation.loader.cancel(true, true);
                     navigation.goTo(0);
                     this.pendingAction = 0;
                  }
               }
            } catch (Exception e) {
               ;
            }
         }
      } catch (Throwable e) {
         // On any failure, including an interrupted sleep, the home screen is shown if it exists.
         // Otherwise the thread waits 10 s and sets whatever homeScreen holds at that point.
         try {
            if(WebClient.homeScreen != null) {
               this.display.setCurrent(WebClient.homeScreen);
            } else {
               Thread.sleep(10000L);
               this.display.setCurrent(WebClient.homeScreen);
            }
         } catch (Exception e2) {
            ;
         }
      } finally {
         // Runs on every exit from the thread.
         this.client.menuOnly = true;
         this.releaseResources();
      }

   }

   public final void releaseResources() {
      // paintContent reloads a null logo but not the fonts.
      this.textFont = null;
      this.smallFont = null;
      this.cancelCommand = null;
      this.logo = null;
   }

   public static void staticClinitSuperClone() {
      // Reports "bq" to MultiME, as the static initializer does.
      MultiME.classLoaded("bq");
   }

   public static void staticSuperCleaningRoutine() {
   }

   static {
      MultiME.classLoaded("bq");
   }
}
