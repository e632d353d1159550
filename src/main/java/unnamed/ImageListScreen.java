/*
 * Builds two screens for the owning HomeScreen. One shows a page's text, either rendered from its
 * document or cut from its raw bytes, with commands chosen by BrowserConfig flags. The other is a
 * list of image thumbnails. Commands from the text screen go to the owner, while list commands
 * come back to this class. Choosing a thumbnail parses its image number back out of the label into
 * owner.selectedIndex and dispatches event 12.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;

import multime.MultiME;

public final class ImageListScreen implements CommandListener
{
    private HomeScreen owner;
    public TextScreen textBox;
    
    public List imageList;
    
    public ImageListScreen(HomeScreen owner) { this.owner = owner; }
    
    /**
     * With type false the text comes from DocumentRenderer.collect. With type true it is a slice
     * of page.raw, chosen by first and by whether the document has links.
     */
    public final void showText(LoadRequest page, boolean view, boolean type, boolean first)
    {
        if (page != null && page.document != null)
        {
            owner.refresh();
            page.text = page.document.getText(false);
            int pageSize = BrowserConfig.pageSize;
            int flags = 0;
            // With wrapOn false and noBreaks true, no modifier is set.
            if (BrowserConfig.wrapOn)      flags = TextField.INITIAL_CAPS_SENTENCE;
            if (!BrowserConfig.noBreaks)   flags |= TextField.NON_PREDICTIVE;
            
            // The screen starts with page.text, and most branches below replace it with setText.
            this.textBox = new TextScreen(page.text, null, pageSize,
                                          BrowserConfig.maxChars,  flags, null);
            
            if (!type)
            {
                Vector vector;
                int size;
                // In view mode collection starts at 0 with no length limit; otherwise it starts at
                // the document's start offset and is limited to pageSize.
                if ((vector = DocumentRenderer.collect(view ? 0 : DocumentRenderer.offsetOf(page.document.start, 0), page.document,
                                              true, view ? Integer.MAX_VALUE : pageSize, null, false, false, false)) == null
                    || (size = vector.size()) < 0)
                    return;
                
                StringBuffer buffer = new StringBuffer(0);
                for (int i = 0; i < size; i++)
                    buffer.append((String) vector.elementAt(i));
                
                // Text is cut to pageSize unless view mode and trimOn are both set. For example,
                // with pageSize 2000, a 2500-character text keeps its first 2000 characters.
                if ((!view || !BrowserConfig.trimOn) && buffer.length() > pageSize)
                    buffer.setLength(pageSize);
                
                try
                {
                    textBox.setText(buffer.toString());
                }
                catch (Throwable e)
                {
                    // the text was too large: halve the limits
                    BrowserConfig.maxChars = BrowserConfig.pageSize = TextScreen.maxSize >> 1;
                    // The return comes before any command is added or the screen is shown.
                    BrowserConfig.saveSettings(null);
                    return;
                }
            }
            else
            {
                // Collected only for the first showing of a document without links; otherwise it
                // stays null.
                Vector first_vec = page.document.hasLinks || !first ? null :
                                        DocumentRenderer.collect(DocumentRenderer.offsetOf(page.document.start, 0), page.document,
                                                               false, Integer.MAX_VALUE, null, false, false, true);
                
                // A single collected string is parsed as a byte offset into raw. Up to maxChars
                // bytes are shown from there; for example, raw length 500, offset 100 and maxChars
                // 1000 give 400 bytes.
                if (!page.document.hasLinks && first && first_vec != null && first_vec.size() == 1)
                {
                    page.offset = Integer.valueOf((String) first_vec.elementAt(0));
                    textBox.setText(new String(page.raw, page.offset,
                                               (page.raw.length > (page.offset + BrowserConfig.maxChars) ?
                            BrowserConfig.maxChars : (page.raw.length - page.offset))
                    ));
                }
                else if (page.document.hasLinks && BrowserConfig.linkMode)
                {
                    // In link mode the slice runs from findOffset to endOffset, capped at
                    // maxChars.
                    page.offset = page.findOffset();
                    textBox.setText(new String(page.raw, page.offset,
                                               (page.endOffset() - page.offset > BrowserConfig.maxChars ?
                            BrowserConfig.maxChars : page.endOffset() - page.offset)));
                }
                else
                {
                    if (page.document.hasLinks && first)
                    {
                        // On the first showing of a linked page, the slice runs from findOffset to
                        // the end of raw, capped at maxChars.
                        page.offset = page.findOffset();
                        textBox.setText(new String(page.raw, page.offset,
                                                   ((page.raw.length > (page.offset + BrowserConfig.maxChars)) ?
                                BrowserConfig.maxChars : (page.raw.length - page.offset))));
                    }
                    else if (page.raw != null) { page.offset = -1; textBox.setText(new String(page.raw, 0,
                                                   (page.raw.length > BrowserConfig.maxChars ? BrowserConfig.maxChars : page.raw.length))); }
                }
            }
            
            if (BrowserConfig.showNav)
            {
                // A non-empty TextScreen.content offers both save-all and save-selection;
                // otherwise only save-page is offered.
                if (TextScreen.content.length() != 0)
                {
                    textBox.addCommand(HomeScreen.commands[HomeScreen.CMD_SAVE_ALL]);
                    this.textBox.addCommand(HomeScreen.commands[HomeScreen.CMD_SAVE_SEL]);
                }
                else
                    this.textBox.addCommand(HomeScreen.commands[HomeScreen.CMD_SAVE_PAGE]);
                
                if (BrowserConfig.showExtra)
                    this.textBox.addCommand(HomeScreen.commands[HomeScreen.CMD_SHARE]);
            }
                
            // Raw text gets Back and rendered text gets Close.
            if (type) textBox.addCommand(HomeScreen.commands[HomeScreen.CMD_BACK]);
            else this.textBox.addCommand(HomeScreen.commands[HomeScreen.CMD_CLOSE]);

            // Paging commands appear only in the one case where the text was not cut to pageSize.
            if (view && BrowserConfig.trimOn)
            {
                textBox.addCommand(HomeScreen.commands[HomeScreen.CMD_PREV]);
                textBox.addCommand(HomeScreen.commands[HomeScreen.CMD_NEXT]);
                textBox.addCommand(HomeScreen.commands[HomeScreen.CMD_GOTO]);
            }
            
            if (BrowserConfig.showHist)
            {
                textBox.addCommand(HomeScreen.commands[HomeScreen.CMD_FIND]);
                textBox.addCommand(HomeScreen.commands[HomeScreen.CMD_FIND_NEXT]);
            }
            
            if (BrowserConfig.showBook)
            {
                textBox.addCommand(HomeScreen.commands[HomeScreen.CMD_ZOOM_IN]);
                textBox.addCommand(HomeScreen.commands[HomeScreen.CMD_ZOOM_OUT]);
            }
            
            textBox.addCommand(HomeScreen.commands[HomeScreen.CMD_HOME]);
            textBox.addCommand(HomeScreen.commands[HomeScreen.CMD_HELP]);
            textBox.addCommand(HomeScreen.commands[HomeScreen.CMD_EXIT]);
            
            // The owner, not this class, handles text screen commands.
            this.textBox.setCommandListener(owner);
            
            owner.show(this.textBox);
            owner.show(this.textBox);
        }
    }
    
    public final void showImages()
    {
        if (owner.page == null || owner.page.document == null)                return;
        
        // Any throwable from building the list, OutOfMemoryError included, reaches the closing
        // catch, which shows error text 4 for out-of-memory and 0 otherwise.
        try
        {
            int imageCount = owner.page.document.imageCount;
            
            Image[] images = new Image[imageCount];
            String[] labels = new String[imageCount];
            int count = 0;
            StringBuffer buffer = new StringBuffer(0);
            
            // A failing image is skipped, so count can be lower than imageCount and list positions stop
            // matching image numbers; the label carries the real number.
            for (int i = 0; i < imageCount; i++)
                try
                {
                    // With useCache the preloaded array is read; otherwise each image is fetched
                    // with getImage.
                    Image image = BrowserConfig.useCache ?
                                  owner.page.document.imageArray[i] : owner.page.document.getImage(i);
                    
                    if (image != null)
                    {
                        int width = image.getWidth(), height = image.getHeight();

                        Image scaleImage;
                        // Taller-than-wide images pass 16. Others pass height*16/width; for
                        // example, 64 wide by 32 high gives 8. A zero width throws
                        // ArithmeticException, which the inner catch turns into a skipped image.
                        if (height > width)
                            scaleImage = StringUtil.scaleImage(image, 0, 16, 0);
                        else
                            scaleImage = StringUtil.scaleImage(image, 0, (height << 4) / width, 0);
                        images[count] = scaleImage;
                        
                        buffer.setLength(0);
                        
                        // "<number>_<width>x<height>"; the number is parsed back on selection
                        labels[count] = buffer.append(i + 1).append('_').append(width)
                                               .append('x').append(height).toString();
                        ++count;
                    }
                }
                catch (Exception e) { }
            
            // With no usable image, nothing is shown and the method just returns.
            if (count > 0)
            {
                this.imageList = new List(WebClient.resString(197), List.IMPLICIT);
                
                for (int i = 0; i < count; i++)
                    imageList.append(labels[i], images[i]);
                
                this.imageList.setSelectCommand(List.SELECT_COMMAND);
                this.imageList.addCommand(HomeScreen.commands[HomeScreen.CMD_CANCEL]);
                this.imageList.setCommandListener(this);
                
                owner.show(this.imageList);
            }
            return;
        }
        catch (Throwable e) { owner.showError(WebClient.errorTexts[e instanceof OutOfMemoryError ? 4 : 0]); }
    }
    
    /**
     * Both the Cancel button and list selections on imageList arrive here.
     */
    public final void commandAction(Command command, Displayable d)
    {
        // MultiME may consume the command first, in which case nothing else runs.
        if (MultiME.previewCommandAction(this, command, d))
            return;
        // Cancel drops the list and shows the owner. There is no return, but Cancel matches
        // neither select command below.
        if (command == HomeScreen.commands[HomeScreen.CMD_CANCEL])
        {
            this.imageList = null;
            owner.show(owner);
        }
        if (d instanceof List)
        {
            // getSelectedIndex returns -1 when nothing is selected, and the string then stays
            // empty.
            short selectedIndex = (short) ((List)(d)).getSelectedIndex();
            String string = "";
            if (selectedIndex != -1)
                string = ((List)(d)).getString(selectedIndex);

            if (command == List.SELECT_COMMAND || command == HomeScreen.commands[HomeScreen.CMD_OK])
            {
                // Only selections made on the image list are acted on.
                if (d != this.imageList)
                    return;
                // Takes the number before the first '_' in the label and makes it zero-based,
                // e.g. "3_64x32" gives 2.
                owner.selectedIndex = (short) (StringUtil.parseInt(string.substring(0, string.indexOf('_')), 1) - 1);

                if (owner.page != null)
                {
                    // The current document is kept as lastPage and the page is marked dirty before
                    // dispatch 12 runs.
                    owner.lastPage = owner.page.document;
                    owner.page.dirty = true;
                    owner.dispatch(12);
                }
            }
        }
    }
    
    static
    {
        MultiME.classLoaded("b");
    }
    
    /**
     * Repeats the static initializer's call.
     */
    public static void staticClinitSuperClone() { MultiME.classLoaded("b"); }
    public static void staticSuperCleaningRoutine() { }
}
