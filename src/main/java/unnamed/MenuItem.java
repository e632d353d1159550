/*
 * Draws one menu row: an optional icon, an optional shortcut badge, the text, a mark icon when
 * marked and a right arrow when the row opens a sub-panel. For a leaf row, handleKey acts only on
 * FIRE: it closes the panel, may record or send data for certain kinds, then runs the command
 * numbered by kind. For a row with a sub-panel, RIGHT or FIRE makes that panel both the next and
 * the modal panel.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import multime.MultiME;

final class MenuItem
{
    private Image icon;
    private String text;
    private int kind;
    
    private char shortcut = ' ';
    private Panel action = null;
    
    private LogEntry itemData = null;
    private boolean marked = false;
    
    /**
     * Plain row with no icon; a non-null panel gives it a sub-menu arrow.
     */
    public MenuItem(int id, String label, char shortcut, Panel panel)
    {
        this.text = label;
        this.kind = id;
        this.action = panel;
        
        this.icon = null;
        
        this.shortcut = shortcut;
    }
    
    /**
     * The icon is loaded from rssItem.label, falling back to FeedStore.favIcon for any id except
     * 24. rssItem must not be null, since its label is read.
     */
    public MenuItem(int id, String label, LogEntry rssItem, Panel panel, boolean subscribed)
    {
        this.text = label;
        this.kind = id;
        this.action = panel;
        
        Image image = null;
        
        if (rssItem.label != null)
            image = ImageWidget.loadImage(rssItem.label);
        
        if ((image == null && (id != 24)))
            image = FeedStore.favIcon;
        
        this.itemData = rssItem;
        this.icon = image;
        
        this.marked = subscribed;
    }
    
    public final void paint(final int x, final int y, final int width,
                            boolean active, Graphics g)
    {
        int fontColor = 0;
        
        // The highlight is CommandBar.height - 4 tall, and the text on it is white.
        if (active)
        {
            g.setColor(0x171795);
            g.fillRect(x, y, width, CommandBar.height - 4);
            fontColor = 0xffffff;
        }
        
        // iw becomes the text indent: the icon's own width when an icon exists, otherwise
        // CommandBar.iconWidth.
        int iw = CommandBar.iconWidth;
        {
            if (this.icon != null)
            {
                iw = icon.getWidth();
                g.drawImage(this.icon, x + 1, y + CommandBar.iconOffsetY, Graphics.TOP | Graphics.LEFT);
            }
        }
        
        // Shortcut
        if (shortcut != ' ')
        {
            int w = CommandBar.boldFont.charWidth(shortcut) + 2;
            // The badge is the wider of the character width plus 2 and the current indent, and the
            // text is then indented by that width.
            iw = w > iw ? w : iw;
            
            g.setColor(0x171795);
            g.fillRoundRect(x + 1, y, iw, CommandBar.height - 4, 5, 5);
            
            g.setFont(CommandBar.boldFont);
            // Black is drawn one pixel right and down, then white on top, giving a shadow.
            g.setColor(0x000000); g.drawChar(shortcut, x + 1 + (iw >> 1) + 1, y + 1, Graphics.HCENTER | Graphics.TOP);
            g.setColor(0xffffff); g.drawChar(shortcut, x + 1 + (iw >> 1), y, Graphics.HCENTER | Graphics.TOP);
            g.setFont(CommandBar.font);
        }
                
        // Text
        g.setColor(fontColor);
        g.drawString(this.text, 3 + iw + x, y, 0);
        
        // Mark
        if (marked)
        {
            g.drawImage(FeedStore.rssIcon, x + width - 6 - FeedStore.rssIcon.getWidth(), y + CommandBar.iconOffsetY,
                        Graphics.TOP | Graphics.LEFT);
        }
        
        // Sub menu arrow
        if (this.action != null)
        {
            // The arrow is three vertical strokes 5, 3 and 1 pixels tall, forming a right-pointing
            // triangle 10 pixels in from the right edge and centred in the row.
            int starty = y +  ((CommandBar.height - 9) / 2);
            
            int endx = x + width - 10, endy = endx;
            
            g.drawLine(endx, starty, endy, starty + 4);
            g.drawLine(endx + 1, starty + 1, endy + 1, starty + 3);
            g.drawLine(endx + 2, starty + 2, endy + 2, starty + 2);
        }
    }
    
    public final void handleKey(int command)
    {
        if (this.action == null)
        {
            if (command != Canvas.FIRE)
                return;

            // The text is saved as the pending title before showPanel(null) runs, while the modal
            // panel still exists.
            if (kind == 131 && ScreenManager.modalPanel != null)
            {
                FeedStore.pendingTitle = text;
            }
            
            ScreenManager.showPanel(null);
            
            // For kind 35 with item data, a timestamp followed by the item's URL tag is sent
            // before the command runs.
            if (kind == 35 && this.itemData != null)
            {
                if (THJava.debug && THJava.tracing)  THJava.midlet.flush();
                
                THJava.send(new StringBuffer().append(AppState.timestamp()).append(ServerSyncThread.formatUrlTag(this.itemData.url)).toString());
            }
            THJava.midlet.runCommand(this.kind);
            return;
        }
        
        // Keys other than RIGHT and FIRE do nothing on a sub-menu row.
        switch (command)
        {
                
            case Canvas.RIGHT:
            case Canvas.FIRE:
            {
                ScreenManager.panels.next = this.action;
                ScreenManager.modalPanel = this.action;
            }
            break;
        }
    }
    
    static
    {
        MultiME.classLoaded("bb");
    }
    
    public static void staticClinitSuperClone()  {MultiME.classLoaded("bb");}
    public static void staticSuperCleaningRoutine()  {}
}
