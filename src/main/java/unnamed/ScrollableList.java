/*
 * A widget that holds a list of strings parsed from a byte array and draws it in one of two ways:
 * as an open list box scrolled so the selected row stays in view, or as a closed drop-down field
 * showing only the selected item beside an arrow button. Text is drawn with the system font when
 * one is set and with the shared bitmap font otherwise, which also changes how fills and text
 * positions are computed. A tap inside the bounds, when no drag or server request is in progress,
 * opens a FolderMenu on this list to choose an item.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import multime.MultiME;

public final class ScrollableList extends Widget
{
    Vector items;
    WidgetListener handler;
    /**
     * Index into items; the drop-down view reads the item at this index whenever the list is
     * non-empty, so it must be in range then.
     */
    short selectedIndex;
    boolean dropDown;
    byte focusState;
    BitmapFont renderer;
    Font font;

    static {
        MultiME.classLoaded("eg");
    }
    
    /**
     * The owner supplies the scroll offsets used by paint; font starts null, so text is drawn with
     * the bitmap font until a font is set.
     */
    public ScrollableList(final int x, final int y, final int width, final int height, final byte[] itemData, final int selected, final Clickable owner, final boolean dropDown) {
        this.items = new Vector();
        this.renderer = AppState.bitmapFont;
        this.font = null;
        this.dropDown = dropDown;
        if (itemData != null) {
            this.parseItems(itemData);
        }
        setBounds(x, y, width, height);
        this.selectedIndex = (short)selected;
        super.owner = owner;
        super.state = 1;
        this.handler = null;
        this.font = null;
        this.focusState = -1;
    }
    
    // items are UTF-8 strings separated by the byte -2
    private void parseItems(final byte[] itemData) {
        int start = 0;
        // Each -2 byte ends one item, so bytes after the last separator are not added and two
        // separators in a row add an empty string; for example {'a', -2, -2, 'b'} gives "a" and
        // "", and 'b' is left out.
        for (int i = 0; i < itemData.length; ++i) {
            if (itemData[i] == -2) {
                String item = "";
                if (i > start) {
                    try {
                        item = new String(itemData, start, i - start, "UTF-8");
                    }
                    catch (Exception ex) {}
                }
                this.items.addElement(item);
                start = i + 1;
            }
        }
    }
    
    final void paint() {
        final Graphics g = AppState.graphics;
        final BitmapFont bitmapFont = AppState.bitmapFont;
        // Widget coordinates are turned into screen coordinates by subtracting the owner's scroll
        // offsets.
        final int x = super.left - super.owner.getScrollX();
        final int y = super.top - super.owner.getScrollY();
        final int width = super.getWidth();
        final int height = super.getHeight();
        // The caller's colour is kept and put back at the end of paint.
        final int color = g.getColor();
        if (this.font != null) {
            g.setFont(this.font);
        }
        if (!this.dropDown) {
            g.setColor(16777215);
            if (this.font != null) {
                g.fillRect(x, y, width, height);
            }
            else {
                MainCanvas.fillClipped(x, y, width, height, g);
            }
            g.setColor(8363449);
            g.drawRect(x, y, width - 1, height - 1);
            g.setColor(16185078);
            AppState.saveClip();
            g.clipRect(x, y, width, height);
            final int size = this.items.size();
            final int visibleRows = height / bitmapFont.getLineHeight();
            int first = 0;
            if (this.selectedIndex >= visibleRows) {
                // With 10 rows visible and item 14 selected, first = 14 - 10 + 5 + 1 = 10, so rows
                // 10 to 19 are shown and the selection sits at row 4; if only 12 items exist, the
                // clamp below moves first to 2.
                first = this.selectedIndex - visibleRows + visibleRows / 2 + 1;
            }
            // Clamp: first is at most size - rows, and the later check keeps it from going below 0.
            if (first + visibleRows > size) {
                first = size - visibleRows;
            }
            if (first < 0) {
                first = 0;
            }
            int row = 0;
            // The loop runs to the end of the list; rows below the box are cut off by the clip
            // rectangle set above.
            for (int index = first; index < size; ++index, ++row) {
                final String item = (String)this.items.elementAt(index);
                int textColor = 0;
                final int rowOffset = row * bitmapFont.getLineHeight();
                if (this.selectedIndex == index) {
                    g.setColor(3238597);
                    if (this.font != null) {
                        // The highlight is 9 pixels high with the system font, but one pixel
                        // taller than a bitmap-font line otherwise.
                        g.fillRect(x + 1, y + 1 + rowOffset, width - 3, 9);
                    }
                    else {
                        MainCanvas.fillClipped(x + 1, y + 1 + rowOffset, width - 3, bitmapFont.getLineHeight() + 1, g);
                    }
                    textColor = 16777215;
                }
                g.setColor(textColor);
                if (this.font != null) {
                    g.drawString(item, x + 3, y + 1 + rowOffset, Graphics.TOP | Graphics.LEFT);
                }
                else {
                    // The bitmap font is positioned by its baseline, so the baseline offset is
                    // added, while the system font is anchored at its top-left corner.
                    bitmapFont.drawString(g, item, x + 3, y + 1 + rowOffset + bitmapFont.getBaseline());
                }
            }
            AppState.restoreClip();
        }
        else {
            // An empty list shows a single space instead of reading items.
            final String s = (this.items.size() > 0) ? ((String)this.items.elementAt(this.selectedIndex)) : " ";
            g.setColor(16777215);
            if (this.font != null) {
                g.fillRect(x, y, width, height);
            }
            else {
                MainCanvas.fillClipped(x, y, width, height, g);
            }
            g.setColor(8363449);
            g.drawRect(x, y, width - 1, height - 1);
            // The button is a square of side height at the right edge, separated from the text
            // area by this vertical line.
            g.drawLine(x + width - height, y, x + width - height, y + height - 1);
            g.setColor(12241908);
            ScreenManager.drawShadedBar(g, x + width - height + 1, y + 1, height - 2, height - 2, -3947581, -11842738, 0, 0, 0, 0, 0);
            // drop-down arrow
            final int arrowX = x + width - height + 1 + (height - 2 - 7 >> 1);
            final int arrowY = y + 1 + (height - 2 - 1 >> 1);
            g.setColor(0);
            // A black triangle with rows 7, 5, 3 and 1 pixels wide, then the same shape in white
            // two pixels higher, drawn over its top rows.
            g.drawLine(arrowX, arrowY, arrowX + 6, arrowY);
            g.drawLine(arrowX + 1, arrowY + 1, arrowX + 5, arrowY + 1);
            g.drawLine(arrowX + 2, arrowY + 2, arrowX + 4, arrowY + 2);
            g.drawLine(arrowX + 3, arrowY + 3, arrowX + 3, arrowY + 3);
            g.setColor(16777215);
            g.drawLine(arrowX, arrowY - 2, arrowX + 6, arrowY - 2);
            g.drawLine(arrowX + 1, arrowY - 1, arrowX + 5, arrowY - 1);
            g.drawLine(arrowX + 2, arrowY, arrowX + 4, arrowY);
            g.drawLine(arrowX + 3, arrowY + 1, arrowX + 3, arrowY + 1);
            AppState.saveClip();
            // The clip stops at the button square, so a long item is cut off before it reaches the
            // arrow.
            g.clipRect(x, y, width - height, height);
            g.setColor(0);
            if (this.font != null) {
                g.drawString(s, x + 2, y + 1, Graphics.TOP | Graphics.LEFT);
            }
            else {
                bitmapFont.drawString(g, s, x + 2, y + 1 + bitmapFont.getBaseline());
            }
            AppState.restoreClip();
        }
        g.setColor(color);
    }
    
    @Override
    final boolean onTap(final int x, final int y) {
        // While a server request is busy, the tap is consumed and nothing opens.
        if (ServerSyncThread.busy) {
            return true;
        }
        if (!MainCanvas.dragging && this.contains(x, y)) {
            new FolderMenu(this).showSelect();
            return true;
        }
        return false;
    }

    public static void staticClinitSuperClone() {
        MultiME.classLoaded("eg");
    }

    public static void staticSuperCleaningRoutine() {}
}
