/*
 * Provides a canvas base whose subclasses draw in paintContent through an OffsetGraphics wrapper
 * and receive translated keys and pointer positions through the on* hooks. When rotated is set,
 * paint draws into an off-screen Image with the screen's width and height swapped and blits it
 * through a Sprite transform taken from BrowserConfig.orientation; getWidth, getHeight and
 * mapPointer then report that rotated space. Key events first go to MultiME's global handlers,
 * while the __key methods translate raw codes using key names, a generic code table and game
 * actions before calling the hooks. The buffer and the wrapper are static, so every instance
 * shares them.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import multime.MultiME;
import multime.misc.PublicKeys;

public class BaseCanvas extends Canvas implements PublicKeys {
   protected boolean rotated = false;
   /**
    * The field initializer calls updateTransform, which also assigns transform itself: orientation
    * 0 gives TRANS_ROT90 and any other value gives TRANS_ROT270.
    */
   protected int transform = this.updateTransform();
   /**
    * Holds the screen size captured when the rotated buffer was built, and paint compares it with
    * the current size. Once it is positive, getWidth and getHeight also return it when not
    * rotated.
    */
   private int fixedHeight = 0;
   private int fixedWidth = 0;
   /**
    * A nonzero value makes repaintIfDirty request a repaint, and markDirty ORs a fixed mask into
    * it.
    */
   public int dirtyFlags = 0;
   private static OffsetGraphics sharedGraphics = null;
   private static Image buffer = null;

   private int updateTransform() {
      this.transform = BrowserConfig.orientation == 0 ? Sprite.TRANS_ROT90 : Sprite.TRANS_ROT270;
      return this.transform;
   }

   public void keyPressed(int keyCode) {
      MultiME.globalKeyPressed(this, keyCode);
   }

   public void keyReleased(int keyCode) {
      MultiME.globalKeyReleased(this, keyCode);
   }

   protected void onKeyPressed(int keyCode) {
   }

   protected void onKeyReleased(int keyCode) {
   }

   protected void onKeyRepeated(int keyCode) {
   }

   public int getWidth() {
      if(this.rotated) {
         // The buffer is created as screen height by screen width, so a 240x320 screen gives a
         // 320x240 buffer and getWidth returns 320. Before the buffer exists, the swapped super
         // size is used instead.
         return buffer == null?super.getHeight():buffer.getWidth();
      } else {
         return this.fixedWidth > 0?this.fixedWidth:super.getWidth();
      }
   }

   public int getHeight() {
      if(this.rotated) {
         return buffer == null?super.getWidth():buffer.getHeight();
      } else {
         return this.fixedHeight > 0?this.fixedHeight:super.getHeight();
      }
   }

   /**
    * The next rotated paint sees null and builds a new buffer.
    */
   public static void resetBuffer() {
      buffer = null;
   }

   /**
    * Keeps a single OffsetGraphics and only swaps the Graphics it wraps, so no wrapper is
    * allocated on each paint.
    */
   private static void wrapGraphics(Graphics graphics) {
      if(sharedGraphics == null) {
         sharedGraphics = new OffsetGraphics(graphics);
      } else {
         sharedGraphics.setGraphics(graphics);
      }

   }

   protected void paint(Graphics graphics) {
      // When rotated, the content is drawn into an off-screen buffer that is then blitted through a transformed sprite.
      if(this.rotated) {
         // The transform is refreshed on every paint, so a change to BrowserConfig.orientation
         // takes effect on the next frame.
         this.updateTransform();
         // A size that differs from the one captured at creation means the buffer no longer
         // matches the screen, so it is rebuilt.
         if(buffer != null && (this.fixedHeight != super.getHeight() || this.fixedWidth != super.getWidth())) {
            buffer = null;
         }

         if(buffer == null) {
            try {
               this.fixedHeight = super.getHeight();
               this.fixedWidth = super.getWidth();
               // Width and height are swapped here; the Sprite transform turns the result back to
               // the screen's shape.
               int bufferWidth = this.fixedHeight;
               int bufferHeight = this.fixedWidth;
               // A negative reported size falls back to the current clip's size.
               if(this.fixedWidth < 0) {
                  bufferHeight = graphics.getClipHeight();
               }

               if(this.fixedHeight < 0) {
                  bufferWidth = graphics.getClipWidth();
               }

               buffer = Image.createImage(bufferWidth, bufferHeight);
            } catch (Exception e) {
               ;
            }
         }

         try {
            Graphics bufferGraphics = buffer.getGraphics();
            wrapGraphics(bufferGraphics);
            int width = buffer.getWidth();
            int height = buffer.getHeight();
            bufferGraphics.setClip(0, 0, width, height);

            // Content errors are swallowed, so whatever was drawn is still blitted.
            try {
               this.paintContent(sharedGraphics);
            } catch (Exception e) {
               ;
            }

            // The buffer's height and width give the screen's width and height, which bounds the
            // blit to the visible area.
            graphics.setClip(0, 0, height, width);
            Sprite sprite = new Sprite(buffer);
            sprite.setTransform(this.transform);
            // The transform is applied about a reference pixel at the image origin, and that pixel
            // is placed at the screen origin.
            sprite.defineReferencePixel(0, 0);
            sprite.setPosition(0, 0);
            sprite.paint(graphics);
         } catch (Throwable e) {
            // Any failure in the rotated path drops back to direct unrotated drawing for later
            // paints and discards the buffer.
            this.rotated = false;
            buffer = null;
         }
      } else {
         wrapGraphics(graphics);

         try {
            this.paintContent(sharedGraphics);
         } catch (Exception e) {
            ;
         }
      }

      if(sharedGraphics != null) {
         // Detaches the paint call's Graphics so the shared wrapper does not keep it after paint
         // returns.
         sharedGraphics.setGraphics(null);
      }

   }

   protected void paintContent(OffsetGraphics graphics) {
   }

   public final void markDirty() {
      this.dirtyFlags |= 30;
      try {
         this.repaint();
      } catch (NullPointerException e) {
         // MicroEmulator's event thread can drop its pending paint while a loader thread's repaint
         // merges into it, which throws; asked again, the repaint is queued anew.
         this.repaint();
      }
   }

   public final void repaintIfDirty() {
      if(this.dirtyFlags != 0) {
         this.repaint();
      }

   }

   public final void repaintNow() {
      this.repaint();
   }

   // Maps screen coordinates into the coordinate space of the rotated content.
   private int[] mapPointer(int x, int y) {
      // Example with TRANS_ROT90 on a 240-wide screen: a touch at (40,100) maps to (100,200). With
      // TRANS_ROT270 on a 320-high screen, the same touch maps to (220,40).
      int[] point = new int[2];
      if(this.rotated) {
         if(this.transform == Sprite.TRANS_ROT90) {
            point[0] = y;
            point[1] = super.getWidth() - x;
         } else {
            point[0] = super.getHeight() - y;
            point[1] = x;
         }
      } else {
         point[0] = x;
         point[1] = y;
      }

      return point;
   }

   /**
    * Subclasses override the on* hooks and receive positions already mapped into the rotated
    * space.
    */
   protected void pointerPressed(int x, int y) {
      int[] point = this.mapPointer(x, y);
      this.onPointerPressed(point[0], point[1]);
   }

   protected void pointerReleased(int x, int y) {
      int[] point = this.mapPointer(x, y);
      this.onPointerReleased(point[0], point[1]);
   }

   protected void pointerDragged(int x, int y) {
      int[] point = this.mapPointer(x, y);
      this.onPointerDragged(point[0], point[1]);
   }

   protected void onPointerPressed(int x, int y) {
   }

   protected void onPointerReleased(int x, int y) {
   }

   protected void onPointerDragged(int x, int y) {
   }

   /**
    * Digits, star and pound pass through unchanged. Other codes try the key name, then the generic
    * table, then the game action, and -99999 means "not recognised" at each step. When no game
    * action exists, the raw code is returned.
    */
   private int translateKey(int keyCode) {
      if(!isDigitKey(keyCode)) {
         int result = -99999;
         String keyName = null;

         try {
            // getKeyName may reject unknown codes; the exception is ignored and the name lookup is
            // skipped.
            keyName = this.getKeyName(keyCode);
         } catch (Exception e) {
            ;
         }

         if(keyName != null) {
            result = keyFromName(keyCode, keyName);
            if(result != -99999) {
               return result;
            }
         }

         result = translateGeneric(keyCode);
         if(result != -99999) {
            return result;
         }

         result = this.gameActionFor(keyCode);
         if(result != 0) {
            return result;
         }
      }

      return keyCode;
   }

   // Maps a device-specific key name to a key code; -99999 when the name is not recognised.
   private static int keyFromName(int keyCode, String keyName) {
      if(StringUtil.isEmpty(keyName)) {
         return -99999;
      }

      String name = keyName.toLowerCase();
      if(name.equals("sk2(left)")) {
         return -6;
      } else if(name.equals("sk1(right)")) {
         return -7;
      }

      if(name.indexOf("soft") != -1) {
         // A name with "soft" that ends in '1' or starts with "left" gives -6, unless the raw code
         // is already -7, which is kept. For example, "soft1" pressed with code -7 returns -7.
         if(name.charAt(name.length() - 1) == '1' || name.startsWith("left")) {
            return keyCode != -7?-6:-7;
         }

         // The mirror case: a name ending in '2' or '4' or starting with "right" gives -7, unless
         // the raw code is -6.
         if(name.charAt(name.length() - 1) == '2' || name.startsWith("right") || name.charAt(name.length() - 1) == '4') {
            return keyCode != -6?-7:-6;
         }
      }

      if(name.equals("clear")) {
         return -8;
      } else if(name.equals("select") || name.equals("ok") || name.equals("send") || name.equals("fire") || name.equals("navi-center") || name.equals("start") || name.equals("enter")) {
         // These branches return Canvas game-action constants rather than key codes, so the hooks
         // receive both kinds of value.
         return Canvas.FIRE;
      } else if(name.equals("up") || name.equals("navi-up") || name.equals("up arrow") || name.equals("\u2191")) {
         return Canvas.UP;
      } else if(name.equals("down") || name.equals("navi-down") || name.equals("down arrow") || name.equals("\u2193")) {
         return Canvas.DOWN;
      } else if(name.equals("left") || name.equals("navi-left") || name.equals("left arrow") || name.equals("sideup") || name.equals("\u2190")) {
         return Canvas.LEFT;
      } else if(name.equals("right") || name.equals("navi-right") || name.equals("right arrow") || name.equals("sidedown") || name.equals("\u2192")) {
         return Canvas.RIGHT;
      } else {
         return -99999;
      }
   }

   public static boolean isDigitKey(int keyCode) {
      return keyCode >= Canvas.KEY_NUM0 && keyCode <= Canvas.KEY_NUM9 || keyCode == Canvas.KEY_STAR || keyCode == Canvas.KEY_POUND;
   }

   // Maps the soft-key, select and clear codes used by various handsets onto common codes.
   private static int translateGeneric(int keyCode) {
      // Letter codes a–z and A–Z return unchanged before any other check.
      if((keyCode < 97 || keyCode > 122) && (keyCode < 65 || keyCode > 90)) {
         // In these soft-key modes the code becomes 0, and translateKey passes 0 on as the key.
         if(keyCode == -11 && StringUtil.softKeyMode == 0) {
            return 0;
         } else if(keyCode == -22 && StringUtil.softKeyMode == 2) {
            return 0;
         } else if(keyCode != -6 && keyCode != -21 && keyCode != 21 && keyCode != -202 && keyCode != 57345 && keyCode != 113 && keyCode != 65 && keyCode != 66) {
            if(keyCode != -7 && keyCode != -22 && keyCode != 22 && keyCode != -203 && keyCode != 57346 && keyCode != 68 && keyCode != 67 && keyCode != 112 && keyCode != 106) {
               if(keyCode != -5 && keyCode != -10 && keyCode != -20 && keyCode != 20 && keyCode != 23 && keyCode != -14 && keyCode != -26 && keyCode != -200 && keyCode != 13) {
                  // -8 and 8 become -8; -11 (when softKeyMode is not 0), -16, -19 and -204 become
                  // -10000; anything else is unrecognised. For example, -21 yields -6 and 13
                  // yields FIRE.
                  return keyCode != -8 && keyCode != 8?(keyCode != -11 && keyCode != -16 && keyCode != -19 && keyCode != -204?-99999:-10000):-8;
               } else {
                  return Canvas.FIRE;
               }
            } else {
               return -7;
            }
         } else {
            return -6;
         }
      } else {
         return keyCode;
      }
   }

   private int gameActionFor(int keyCode) {
      // Letters, -8, -11, 33, 63 and 43 to 45 skip the game-action lookup and come back unchanged.
      // For other codes, 0 means no action or a rejected code.
      if((keyCode < 97 || keyCode > 122) && (keyCode < 65 || keyCode > 90) && keyCode != -8 && keyCode != -11 && keyCode != 33 && keyCode != 63 && (keyCode < 43 || keyCode > 45)) {
         int action = 0;

         try {
            action = this.getGameAction(keyCode);
         } catch (Exception e) {
            ;
         }

         return action;
      } else {
         return keyCode;
      }
   }

   /**
    * Repeats the static initializer's work: reports "bp" to MultiME and clears both shared
    * statics.
    */
   public static void staticClinitSuperClone() {
      MultiME.classLoaded("bp");
      sharedGraphics = null;
      buffer = null;
   }

   public void __keyPressed(int keyCode) {
      try {
         // The translated code goes to the hook, and exceptions thrown there are swallowed.
         this.onKeyPressed(this.translateKey(keyCode));
      } catch (Exception e) {
         ;
      }

   }

   public void __keyRepeated(int keyCode) {
      try {
         this.onKeyRepeated(this.translateKey(keyCode));
      } catch (Exception e) {
         ;
      }

   }

   public void __keyReleased(int keyCode) {
      try {
         this.onKeyReleased(this.translateKey(keyCode));
      } catch (Exception e) {
         ;
      }

   }

   /**
    * Clearing the buffer forces the next rotated paint to build a new one.
    */
   public static void staticSuperCleaningRoutine() {
      sharedGraphics = null;
      buffer = null;
   }

   public void keyRepeated(int keyCode) {
      MultiME.globalKeyRepeated(this, keyCode);
   }

   static {
      MultiME.classLoaded("bp");
      sharedGraphics = null;
      buffer = null;
   }
}
