/*
 * Wraps a MIDP Graphics so callers can draw relative to originX and originY, which coordinate
 * methods such as drawLine, fillRect and setClip add before calling the Graphics. It keeps one
 * saved slot for color, stroke and font, and one for the clip, so nested saves overwrite each
 * other. On top of the plain wrappers it draws aligned single-line text, gradients built from
 * horizontal lines, beveled borders and striped rectangles, with blendColor interpolating between
 * colors.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import multime.MultiME;

public final class OffsetGraphics
{
    public Graphics graphics;

    private int savedColor;
    private int savedStrokeStyle;

    private int savedClipX;
    private int savedClipY;
    private int savedClipWidth;
    private int savedClipHeight;

    private Font savedFont;

    public int originX;

    public int originY;

    public OffsetGraphics(Graphics g) {
        savedColor = 0;
        savedStrokeStyle = 0;
        savedClipX = 0;
        savedClipY = 0;
        savedClipWidth = 0;
        savedClipHeight = 0;
        savedFont = Font.getDefaultFont();
        originY = 0;
        originX = 0;

        graphics = g;
    }

    public final void setGraphics(Graphics g) {
        graphics = g;
        // Resets the origin, so offsets set for the previous Graphics do not carry over.
        originX = (originY = 0);
    }

    public final void saveState() {
        savedColor = graphics.getColor();
        savedStrokeStyle = graphics.getStrokeStyle();
        savedFont = graphics.getFont();
    }
    public final void restoreState() {
        graphics.setColor(savedColor);
        graphics.setStrokeStyle(savedStrokeStyle);
        graphics.setFont(savedFont);
    }

    public final void saveClip() {
        savedClipX = graphics.getClipX();
        savedClipY = graphics.getClipY();
        savedClipWidth = graphics.getClipWidth();
        savedClipHeight = graphics.getClipHeight();
    }

    /**
     * Restores the values read from the Graphics by saveClip as they are, with no origin added.
     */
    public final void restoreClip() {
        graphics.setClip(savedClipX, savedClipY, savedClipWidth, savedClipHeight);
    }

    public final void setOrigin(int x, int y) {
        originX = x;
        originY = y;
    }
    
    public final void setColor(int rgb) {
        graphics.setColor(rgb);
    }
        
    public final void setStrokeStyle(int style) {
        graphics.setStrokeStyle(style);
    }
      
    public final void setFont(Font font) {
        graphics.setFont(font);
    }

    /**
     * Only the position is shifted by the origin; width and height pass through unchanged.
     */
    public final void setClip(int x, int y, int width, int height) {
        graphics.setClip(x + originX, y + originY, width, height);
    }
    
    public final void drawLine(int x1, int y1, int x2, int y2) {
        graphics.drawLine(x1 + originX, y1 + originY, x2 + originX, y2 + originY);
    }

    public final void fillRect(int x, int y, int width, int height) {
        graphics.fillRect(x + originX, y + originY, width, height);
    }

    public final void drawRect(int x, int y, int width, int height) {
        graphics.drawRect(x + originX, y + originY, width, height);
    }

    public final void drawChars(char[] data, int offset, int length, int x, int y, int anchor) {
        graphics.drawChars(data, offset, length, x + originX, y + originY, Graphics.TOP | Graphics.LEFT);
    }

    public final void drawString(String string, int x, int y, int anchor) {
        graphics.drawString(string, x + originX, y + originY, Graphics.TOP | Graphics.LEFT);
    }

    public final void drawText(final String text, final int x, final int y, final int width, final int height, final int halign, final int valign) {
        drawText(text, x, y, width, height, halign, valign, true);
    }

    public final void drawText(final String text, final int x, final int y, final int width, final int height, final int halign, final int valign, final boolean usingGfx) {
        drawAlignedText(text, x, y, width, height, halign, valign, usingGfx, 0); 
    }
    
    /**
     * halign 2 centers and 3 right-aligns, and any other value left-aligns. valign 2 centers and 3
     * bottom-aligns, and any other value top-aligns. With usingGfx true the clip and the text go
     * through the origin-adjusted wrappers; otherwise they go straight to the Graphics. A non-zero
     * originless skips saving, setting and restoring the clip.
     */
    public final void drawAlignedText(final String text, final int x, final int y, final int width, final int height, int halign, int valign, final boolean usingGfx, final int originless)
    {
        final Font font = graphics.getFont();
        int textWidth, textHeight;

        if (originless == 0) {
            // This saveClip overwrites any clip a caller saved earlier. The clip starts 2 pixels
            // above y and spans height + 2 rows.
            saveClip();
            if (usingGfx) {
                setClip(x, y - 2, width, height + 2);
            } else {
                graphics.setClip(x, y - 2, width, height + 2);
            }
        }

        textWidth  = font.stringWidth(text);
        textHeight = font.getHeight();

        // Text at least as wide as the box is forced left-aligned, so it starts at x and the clip
        // cuts it on the right.
        if (textWidth >= width) {
            halign = 1;
        }

        // Text at least as tall as the box is forced to valign 3. Its offset is then 0 for an
        // exact fit, or comes from the overflow branch below when the text is taller.
        if (textHeight >= height) {
            valign = 3;
        }

        int tx = x;
        int ty = y;
        int offset, yOffset;

        // Horizontal
        if (halign == 2) {
            // Example: width 100 and text width 40 give 30 when centered, or 60 when
            // right-aligned.
            offset = (width - textWidth) >> 1;
        } else if (halign == 3) {
            offset = width - textWidth;
        } else {
            offset = 0;
        }
                
        tx += offset > 0 ? offset : 0;
    
        // Taller text is raised by half the overflow, at least 1 pixel. Example: height 10 and
        // text 14 give yOffset -2, and with the +1 below ty is y - 1.
        if (height - textHeight < 0) {
            offset = textHeight - height;
            yOffset = -(offset >> 1 == 0 ? 1 : offset >> 1);
        } else {
            yOffset = 0;
        }
    
        if ((height - textHeight) >= 0) {
            if (valign == 2) {
                // Parsed as (height - textHeight) >> 1. Example: height 20 and text 12 give 4, so
                // ty is y + 5. A gap under 2 rounds to 0 and is raised to 1.
                yOffset = height - textHeight >> 1;
                yOffset = yOffset == 0 ? 1 : yOffset;
            }

            if (valign == 3) {
                yOffset = height - textHeight;
            }
        }
            
        ty += yOffset + 1;

        if (usingGfx) {
            drawString(text, tx, ty, Graphics.TOP | Graphics.LEFT);
        } else {
            graphics.drawString(text, tx, ty, Graphics.TOP | Graphics.LEFT);
        }
        
        if (originless == 0) {
            restoreClip();
        }
    }

    public final void drawImage(Image image, int x, int y, int anchor) {
        graphics.drawImage(image, x + originX, y + originY, anchor);
    }

    public final void fillTriangle(int x1, int y1, int x2, int y2, int x3, int y3) {
        graphics.fillTriangle(x1 + originX, y1 + originY, x2 + originX, y2 + originY, x3 + originX, y3 + originY);
    } 
    
    /**
     * Interpolates each channel as c1 + delta * step / total using integer division, then packs
     * the result as 0xRRGGBB. Each sum is computed before its shift. When step % total exceeds
     * half of total, step is raised by one, pulling later steps toward the second color. Example,
     * red going from 0 to 255 with total 5: steps 1, 2, 3 and 4 give 51, 102, 204 and 255.
     */
    private static int blendColor(final int r1, final int g1, final int b1, final int r2, final int g2, final int b2, int step, final int total)
    {
        int rstep = 0;
        int deltaRed = r2 - r1;
        int deltaGreen = g2 - g1;
        int deltaBlue = b2 - b1;

        rstep = step % total;
        if (rstep > total >> 1) {
            step++;
        }

        return r1 + deltaRed * step / total << 16 | g1 + deltaGreen * step / total << 8 | b1 + deltaBlue * step / total;
    }

    /**
     * Draws one horizontal line per step, moving down one row each time. Each line is width + 1
     * pixels long, since drawLine includes both ends. Line i uses step i + 1 of steps + 1, so the
     * first line is already one step from rgb1. The last line reaches rgb2 only when rounding
     * lifts it, as it does with steps 4. saveState and restoreState keep the caller's color.
     */
    public final void drawGradient(final int rgb1, final int rgb2, int x, int y, final int width, final int steps, final int originless, final boolean usingGfx)
    {
        saveState();
        
        int r2 = rgb2 >> 16 & 0xFF;
        int g2 = rgb2 >>  8 & 0xFF;
        int b2 = rgb2 & 0xFF;
        int r1 = rgb1 >> 16 & 0xFF;
        int g1 = rgb1 >>  8 & 0xFF;
        int b1 = rgb1 & 0xFF;

        for (int i = 0; i < steps; i++) {
            setColor(blendColor(r1, g1, b1, r2, g2, b2, i + 1, steps + 1));

            // Drawn without the origin offset
            graphics.drawLine(x, y, x + width, y);

            y++;
        }

        restoreState();
    }

    // Draws a beveled rectangle border
    public final void drawBevel(int x, int y, int width, int height, int[] colors, int[] shadows, boolean usingGfx)
    {
        // depth is colors.length, and shadows needs at least as many entries. Ring i is inset i
        // pixels on every side: its top and left edges take colors[i], its bottom and right edges
        // take shadows[i], and its top-right and bottom-left corner pixels take the midpoint of
        // the two.
        final int depth = colors.length;
        int shadeColor = 0;
        int color = graphics.getColor();

        final int right = x + width - 1;
        final int bottom = y + height - 1;

        for (int i = 0; i < depth; i++)
        {
            // Top-left edge
            setColor(colors[i]);
            drawLine(x + i, y + i, right - i, y + i);
            drawLine(x + i, y + i, x + i, bottom - i);

            shadeColor = shadows[i];
            setColor(shadeColor);

            // Bottom-right edge
            int innerX = x + 1;
            // Starting one pixel in makes the bottom edge skip the left edge's last pixel and the
            // right edge skip the top edge's last pixel. Those two pixels get the blended color
            // below.
            int innerY = y + 1;
            drawLine(innerX + i, bottom - i, right - i, bottom - i);
            drawLine(right - i, innerY + i, right - i, bottom - i);

            // Corner pixels in a blend of both colors
            shadeColor = blendColor(shadeColor >> 16 & 0xFF, shadeColor >>  8 & 0xFF, shadeColor & 0xFF, colors[i] >> 16  & 0xFF, colors[i] >>  8 & 0xFF, colors[i] & 0xFF, 5, 10);
            // Step 5 of 10 is the exact midpoint, because 5 is not above half of 10 and so is not
            // rounded up.
            setColor(shadeColor);
            drawLine(right - i, y + i, right - i, y + i);
            drawLine(x + i, bottom - i, x + i, bottom - i);
        }

        // Restores the color read at the start; stroke and font are not touched.
        setColor(color);
    }

    public final void drawStripedRect(int[] colors, int x, int y, int width, int height, boolean usingGfx)
    {
        int length = colors.length;
        int previousColor = 0;
        // colors must be non-empty, because a zero length makes height / length throw
        // ArithmeticException. The remainder goes to the first band: height 10 with 3 colors gives
        // bands of 4, 3 and 3 rows.
        int thisHeight = height / length;
        int mod = height % length;
        int result = 0;

        // Save the current color
        previousColor = graphics.getColor();

        for (int i = 0; i < length; i++) {
            result = i == 0 ? thisHeight + mod : thisHeight;
            
            setColor(colors[i]);
            if (usingGfx) {
                fillRect(x, y, width, result);
            } else {
                graphics.fillRect(x, y, width, result);
            }
            y += result;
        }

        setColor(previousColor);
    }

	public static void staticClinitSuperClone() {
		MultiME.classLoaded("bw");
	}

	public static void staticSuperCleaningRoutine() {
	}

	static {
		MultiME.classLoaded("bw");
	}
}
