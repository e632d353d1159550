/*
 * Shows a pop-up list of strings as the canvas overlay. It either drops down from a ScrollableList
 * at that list's on-screen position or, in compact mode, appears as a full-width titled menu whose
 * Select runs the task chosen by actionType. A constructor fills the items, then layout sizes the
 * box, works out visibleRows and scrollTop, and makes a ScrollBar only when the items overflow.
 * showMenu or showSelect puts commands on the command bar and installs the menu as
 * MainCanvas.overlay. paint draws it, the key and pointer handlers move selectedIndex and
 * scrollTop, and handleAction runs command ids until the menu is dismissed.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import multime.MultiME;

final class FolderMenu extends Overlay {
    /**
     * Command id that the panel's Cancel (127) puts back as the Menu command; showMenu sets it to
     * 124.
     */
    private int savedCommand = 0;
    /**
     * List this menu drops down from; null in compact mode, where layout and handleAction do not
     * read it.
     */
    private ScrollableList source = null;
    /**
     * Index of the first item drawn; layout and the pointer handlers clamp it to 0 .. items.length
     * - visibleRows.
     */
    private int scrollTop = 0;
    /**
     * Number of whole rows that fit: (height - 2) divided by the line height.
     */
    private int visibleRows = 1;
    private int selectedIndex = 0;
    /**
     * Created by layout only when the items overflow visibleRows; while it is null, dragging is
     * off and the scroll bar is not drawn.
     */
    private ScrollBar scrollBar = null;
    /**
     * True for the titled full-width menu built from a plain array; false for a drop-down over
     * source.
     */
    private boolean compactMode = false;
    private String title = "BOLT";
    /**
     * Chooses what Select (117) does in compact mode; see handleAction.
     */
    private int actionType = 0;
    private String[] items = null;
    /**
     * Bitmap font used for measuring and drawing whenever listFont is null.
     */
    private BitmapFont fallbackFont = null;
    private static Font listFont;
    private static Font titleFont;
    /**
     * Extra argument for some compact actions: an ImageWidget for action 4, and a String passed to
     * SmsComposer.dial for action 30.
     */
    Object payload = null;

    static {
        // Takes the shared system fonts from CommandBar; a null listFont selects the bitmap-font
        // paths in paint, layout and onPointerReleased.
        MultiME.classLoaded("db");
        listFont = CommandBar.listFont;
        titleFont = CommandBar.titleFont;
    }

    /**
     * Copies the list's items and selection, so moving through the menu does not change the list
     * until Select writes the index back.
     */
    FolderMenu(ScrollableList list) {
        this.source = list;
        this.selectedIndex = this.source.selectedIndex;
        this.items = new String[this.source.items.size()];
        this.source.items.copyInto(this.items);
        this.fallbackFont = this.source.renderer;
        // Turns the list's page position into screen coordinates by subtracting the owner's and
        // the canvas's scroll; the top also moves up by one line height.
        this.left = (short)(this.source.left - this.source.owner.getScrollX() - THJava.midlet.getCanvas().scrollX);
        this.top = this.source.top - this.source.owner.getScrollY() - THJava.midlet.getCanvas().scrollY - this.source.renderer.getLineHeight();
        // In view mode 2 the content sits below splitY, so the menu moves down by splitY + 1.
        if (THJava.midlet.getCanvas().viewMode == 2) {
            this.top = this.top + THJava.midlet.getCanvas().splitY + 1;
        }

        this.layout();
    }

    /**
     * The array is kept as given, not copied; index is the starting selection. Fonts are loaded
     * first because layout and paint measure with AppState.titleFont when listFont is null.
     */
    FolderMenu(String[] items, String title, int index, int actionType) {
        this.selectedIndex = index;
        this.compactMode = true;
        this.items = items;
        this.actionType = actionType;
        this.title = title;
        AppState.loadFonts();
        this.fallbackFont = AppState.titleFont;
        this.layout();
    }

    final void showMenu() {
        // Does nothing while a FolderMenu is already the overlay, so menus are not stacked.
        if (MainCanvas.overlay instanceof FolderMenu) return;
        this.savedCommand = 124;
        this.saveState();
        // With no saved items there is nothing for Menu to act on, so Set Folder takes its place.
        if (this.items.length > 0) {
            ScreenManager.commandBar.addCommand("Menu", 124, 0);
            ScreenManager.commandBar.addCommand("Cancel", 2, 1);
        } else {
            ScreenManager.commandBar.addCommand("Set Folder", 126, 0);
            ScreenManager.commandBar.addCommand("Cancel", 2, 1);
        }
        
        THJava.onMenuShown();
        THJava.menuShown = true;
        // Touch and pointer devices lay out the on-screen command bar again for the new commands.
        if (THJava.touchInput || THJava.pointerInput) {
            CommandBar.layout();
        }
        
        // The overlay is installed only after the commands are in place, then the canvas is
        // repainted.
        MainCanvas.overlay = this;
        THJava.midlet.getCanvas().repaint();
    }
    
    /**
     * Like showMenu, but with a single Select command (117) that goes straight to handleAction;
     * savedCommand is left unchanged.
     */
    final void showSelect() {
        if (MainCanvas.overlay instanceof FolderMenu) return;
        this.saveState();
        ScreenManager.commandBar.addCommand("Select", 117, 0);
        ScreenManager.commandBar.addCommand("Cancel", 2, 1);
        THJava.onMenuShown();
        THJava.menuShown = true;
        if (THJava.touchInput || THJava.pointerInput) {
            CommandBar.layout();
        }

        MainCanvas.overlay = this;
        THJava.midlet.getCanvas().repaint();
    }
    
    /**
     * Draws the frame, then the rows from scrollTop, then the scroll bar thumb, and finally
     * restores the caller's font and clip. When the items overflow, a clip leaves a 6-pixel strip
     * on the right for the scroll bar.
     */
    final void paint(Graphics g) {
        int width = this.getWidth();
        int height = this.getHeight();
        if (this.compactMode) {
            // Compact mode fills a header band above top, and a body band from top to the view's
            // bottom, with shaded bars.
            ScreenManager.drawShadedBar(g, 0, 0, width + 5, this.top, 1347522, 14083314, 0, 0, 0, 0, 0);
            ScreenManager.drawShadedBar(g, 0, this.top, width + 5, THJava.midlet.getCanvas().getViewHeight() - this.top, 15775275, 16777215, 0, 0, 0, 0, 0);
            g.setColor(16777215);
            int textX = 5;
            if (FeedStore.mastheadImage != null) {
                g.drawImage(FeedStore.mastheadImage, 5, 0, Graphics.TOP | Graphics.LEFT);
                // The title starts 2 pixels to the right of the masthead image when there is one.
                textX = 5 + (FeedStore.mastheadImage.getWidth() + 2);
            }

            // System fonts are used when listFont is set; otherwise the title is drawn with
            // AppState.iconFont from its baseline.
            if (listFont != null) {
                g.setFont(titleFont);
                g.drawString(this.title, textX, 2, Graphics.TOP | Graphics.LEFT);
            } else {
                AppState.iconFont.drawString(g, this.title, textX, AppState.iconFont.getBaseline() + 2);
            }

            g.setColor(0);
        } else {
            // Drop-down mode: a 3-pixel shadow along the right and bottom edges, then a white box
            // with a black border.
            g.setColor(9418123);
            g.fillRect(this.left + width, this.top + 3, 3, height - 2);
            g.fillRect(this.left + 3, this.top + height, width, 3);
            g.setColor(16777215);
            g.fillRect(this.left, this.top, width, height);
            g.setColor(0);
            g.drawRect(this.left, this.top, width, height);
        }

        int j = this.items.length;
        int scrollWidth = 0;
        if (this.visibleRows < j) {
            scrollWidth = 6;
        }

        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipWidth = g.getClipWidth();
        int clipHeight = g.getClipHeight();
        // Clips to the row area so text and highlight cannot spill over the scroll bar strip.
        g.setClip(this.left, this.top, width - scrollWidth, height);
        int lineHeight;
        int ellipsisWidth;
        if (listFont != null) {
            lineHeight = listFont.getHeight();
            ellipsisWidth = listFont.stringWidth("...");
        } else {
            lineHeight = this.fallbackFont.getLineHeight();
            ellipsisWidth = this.fallbackFont.measure(TextUtils.ellipsis);
        }

        // Rows start one pixel inside the border.
        int x = this.left + 1;
        int y = this.top + 1;
        Font savedFont = g.getFont();
        g.setFont(listFont);

        // Null entries are skipped without taking a row, so y advances only for drawn items.
        for (int i = this.scrollTop; i < j; ++i) {
            String string;
            if ((string = this.items[i]) != null) {
                // The selected row gets a filled highlight and white text; the colour goes back to
                // black after that row.
                if (this.selectedIndex == i) {
                    g.setColor(1001940);
                    g.fillRect(x, y, width - scrollWidth, lineHeight);
                    g.setColor(16777215);
                }

                int dy = lineHeight;
                int ty;
                String ellipsed;
                if (listFont != null) {
                    // Cuts the text to the row width, using the ellipsis width measured above.
                    ellipsed = TextUtils.truncateText(string, width - scrollWidth, listFont, ellipsisWidth);
                    g.drawString(ellipsed, x + 1, y, Graphics.TOP | Graphics.LEFT);
                } else {
                    ellipsed = TextUtils.truncateTextBy(string, width - scrollWidth, this.fallbackFont,
                        ellipsisWidth);
                    // The bitmap font draws from its baseline, so the row top moves down by the
                    // baseline.
                    ty = y + this.fallbackFont.getBaseline();
                    this.fallbackFont.drawString(g, ellipsed, x + 1, ty);
                }

                y += dy;
                if (this.selectedIndex == i) {
                    g.setColor(0);
                }

                // Stops once the next row would start below the box; the clip hides the
                // overflowing part of the last row.
                if (y > this.top + height) {
                    break;
                }
            }
        }

        if (this.visibleRows < j) {
            g.setClip(this.left + width - scrollWidth - 1, this.top, 7, height + 1);
            // Thumb size and offset scale with the visible share: height 100, 5 rows of 20 items
            // and scrollTop 4 give a 25-pixel thumb 20 pixels down.
            int thumbHeight = height * this.visibleRows / j;
            int thumbY = height * this.scrollTop / j;
            this.scrollBar.setThumbBounds(this.left + width - scrollWidth, this.top + thumbY + 1, scrollWidth - 1, thumbHeight);
            this.scrollBar.paintTrack(g, 0, 0);
        }

        g.setFont(savedFont);
        g.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    /**
     * Sizes and places the box, then derives visibleRows, an initial scrollTop and, if needed, the
     * scroll bar; both constructors call it last.
     */
    private void layout() {
        int width = 0;
        int height = 0;
        if (this.compactMode) {
            // Compact menus start 5 pixels from the left, below a title row at least as tall as
            // the masthead image.
            this.left = 5;
            if (listFont != null) {
                this.top = listFont.getHeight() + 1;
            } else {
                this.top = StatusBar.barHeight + 1;
            }

            if (FeedStore.mastheadImage != null && FeedStore.mastheadImage.getHeight() > this.top) {
                this.top = FeedStore.mastheadImage.getHeight();
            }

            width = THJava.midlet.getCanvas().getViewWidth() - 5;
            height = CommandBar.barTop - StatusBar.barHeight - 1;
        } else {
            // Keeps the drop-down below the status bar and at least 5 pixels from the left edge.
            if (this.top < StatusBar.barHeight) {
                this.top = StatusBar.barHeight;
            }

            if (this.left < 5) {
                this.left = 5;
            }

            if (listFont != null) {
                // One line per item plus 5 pixels, capped to the space between the status bar and
                // the command bar.
                height = this.items.length * listFont.getHeight() + 5;
            } else {
                height = this.items.length * this.fallbackFont.getLineHeight() + 5;
            }

            int maxHeight = CommandBar.barTop - StatusBar.barHeight - 5;
            if (height > maxHeight) {
                height = maxHeight;
            }

            // If the box would reach past that limit, it moves up to end 5 pixels above the
            // command bar. With barTop 300, a 20-pixel status bar and ten 16-pixel rows, height is
            // 165 and maxHeight 275, so a top of 150 becomes 130.
            if (this.top + height > maxHeight) {
                this.top = CommandBar.barTop - 5 - height;
            }

            // Starts from the list's width minus its height, then widens to the widest item plus 6
            // pixels, as measured by the list's bitmap font.
            width = this.source.getWidth() - this.source.getHeight();

            int maxWidth;
            for (int i = 0; i < this.items.length; ++i) {
                byte[] bytes = BitmapFont.encode(this.items[i]);
                if ((maxWidth = this.source.renderer.measure(bytes) + 6) > width) {
                    width = maxWidth;
                }
            }

            // Caps the width at the view width minus 10, and slides the box left when its right
            // edge passes that limit.
            maxWidth = THJava.midlet.getCanvas().getViewWidth() - 10;
            if (width > maxWidth) {
                width = maxWidth;
            }

            if (this.left + width > maxWidth) {
                this.left = (short) (THJava.midlet.getCanvas().getViewWidth() - 5 - width);
            }
        }

        this.setWidth(width);
        this.setHeight(height);
        if (listFont != null) {
            this.visibleRows = (height - 2) / listFont.getHeight();
        } else {
            this.visibleRows = (height - 2) / this.fallbackFont.getLineHeight();
        }

        // Starts one row above the selection so the row before it stays visible, then clamps: 20
        // items, 5 rows and selection 18 give 17, pulled back to 15.
        this.scrollTop = this.selectedIndex - 1;
        if (this.scrollTop + this.visibleRows > this.items.length) {
            this.scrollTop = this.items.length - this.visibleRows;
        }

        if (this.scrollTop < 0) {
            this.scrollTop = 0;
        }

        // Only an overflowing list gets a scroll bar, which also keeps count - visibleRows above
        // zero where onPointerDragged divides by it.
        if (this.visibleRows < this.items.length) {
            this.scrollBar = new ScrollBar(this.left + this.getWidth() - 6, this.top + 1, 7, this.getHeight() - 1);
        }
    }

    /**
     * Runs a command id from the command bar, the Menu panel, or a Select key or tap: 2 cancels,
     * 117 selects, 124 opens the Menu panel, 125 deletes, 126 picks a folder and 127 closes the
     * panel.
     */
    final void handleAction(int id) {
        switch (id) {
            case 2:
                THJava.menuShown = false;
                this.dismiss();
                break;
            case 117:
                // Closed first, so that a chooser or alert the choice opens (a folder, Create Folder) stays shown.
                THJava.menuShown = false;
                this.dismiss();
                // In compact mode the selected index goes to the task chosen by actionType; any
                // other actionType only closes the menu.
                if (this.compactMode) {
                    switch (this.actionType) {
                        case 4:
                            if (payload != null) {
                                ImageWidget image = (ImageWidget) payload;
                                int mapWidth = 0;
                                int mapHeight = 0;
                                // Index 1 sends the full canvas size, 2 only the width, 3 only the
                                // height, and any other index sends zeros.
                                if (1 == this.selectedIndex) {
                                    mapWidth = (THJava.midlet.getCanvas()
                                        .getWidth());
                                    mapHeight = (THJava.midlet.getCanvas()
                                        .getHeight());
                                } else if (2 == this.selectedIndex) mapWidth = THJava.midlet.getCanvas().getWidth();
                                else if (3 == this.selectedIndex) mapHeight = (THJava.midlet.getCanvas()
                                    .getHeight());
                                // Reuses the widget's markup from "<mc" on, keeping the comma,
                                // minus its last three characters. So markup "<mc,5,7>\r\n" with
                                // width 240 and height 0 is sent as "<mp,5,7,240,0>\r\n".
                                String string = image.toMarkup();
                                String nums = (string.substring(string.indexOf("<mc,") + 3));
                                THJava.send(("<mp" + (nums.substring(0, nums.length() - 3)) + "," + mapWidth + "," + mapHeight + ">\r\n"));
                            }
                            break;
                        case 30:
                            if (payload != null) {
                                // The second argument is true only for the second item.
                                SmsComposer.dial((String) payload, this.selectedIndex == 1);
                            }
                            break;
                        case 21:
                            if (THJava.storageEnabled && this.items.length > 0) {
                                // The saved pages are FeedStore's "Save Page" list, name and path in turn.
                                BltStore pageOpener = new BltStore(2, (byte) 0);
                                // Item i's path is element 2i + 1, so item 2 opens element 5.
                                BltStore.setTarget((FeedStore.savedPages.elementAt((this.selectedIndex << 1) + 1).toString()));
                                BltStore.selectedIndex = this.selectedIndex;
                                pageOpener.start();
                            }
                            break;
                        case 22:
                            BltStore fileSender = new BltStore(5, (byte) 1);
                            BltStore.selectedIndex = this.selectedIndex;
                            BltStore.finish();
                            fileSender.start();
                            break;
                        case 23:
                            THJava.runAction();
                            break;
                        case 20:
                            if (THJava.storageEnabled) {
                                BltStore.selectedIndex = this.selectedIndex;
                                // Away from the root, item 0 starts BltStore(1, 0) while a folder
                                // is being chosen and calls openFolder otherwise. Item 2 starts a
                                // BackgroundTask, and every other item, including item 0 at the
                                // root, calls finish.
                                if (!BltStore.basePath().equals("/") && this.selectedIndex == 0) {
                                    if (BltStore.choosingFolder) {
                                        new BltStore(1, (byte) 0).start();
                                    } else {
                                        BltStore.openFolder();
                                    }
                                } else if (this.selectedIndex == 2) {
                                    new BackgroundTask(1).start();
                                } else {
                                    BltStore.finish();
                                }
                            }
                            break;
                        case 19:
                            // Items 0 and 4 open OptionsMenu pages; items 1 to 3 request fixed
                            // help pages and return to the canvas, minimizing first when storage
                            // is on and minimizeOnOpen is set.
                            if (0 == this.selectedIndex) {
                                new OptionsMenu(0, this);
                            } else if (1 == this.selectedIndex) {
                                if (THJava.storageEnabled && THJava.minimizeOnOpen) {
                                    THJava.midlet.minimize();
                                }

                                THJava.send(ServerSyncThread.buildRequest("http://app.example/license-agreement.html"));
                                MainCanvas.showScreen(THJava.midlet.getCanvas());
                            } else if (2 == this.selectedIndex) {
                                if (THJava.storageEnabled && THJava.minimizeOnOpen) {
                                    THJava.midlet.minimize();
                                }

                                THJava.send(ServerSyncThread.buildRequest("http://app.example/faq.html"));
                                MainCanvas.showScreen(THJava.midlet.getCanvas());
                            } else if (3 == this.selectedIndex) {
                                if (THJava.storageEnabled && THJava.minimizeOnOpen) {
                                    THJava.midlet.minimize();
                                }

                                THJava.send(ServerSyncThread.buildRequest("http://app.example/support.html"));
                                MainCanvas.showScreen(THJava.midlet.getCanvas());
                            } else if (4 == this.selectedIndex) {
                                new OptionsMenu(1, this);
                            }
                            break;
                    }
                } else if (this.source.selectedIndex != this.selectedIndex) {
                    // Written back before notifying, because the sent message appends
                    // list.selectedIndex.
                    this.source.selectedIndex = (short) this.selectedIndex;
                    ScrollableList list;
                    if ((list = this.source).handler == null) {
                        // Taps wait for the choice's request, as for a button's (TextButton).
                        ServerSyncThread.busy = true;
                        THJava.send(list.toMarkup() + (list.dropDown ? "<dm," : "<lm,") + list.selectedIndex + ">\r\n");
                    } else {
                        list.handler.onAction(list, 0);
                    }

                    // Repaints the list between the owner's beginPress and endPress calls.
                    this.source.owner.beginPress();
                    this.source.paint();
                    this.source.owner.endPress();
                }
                break;
            case 124:
                // Opens a panel offering Select, Delete and Set Folder. The overlay is unset only
                // while the command bar switches to Select (101) and Cancel (127), then set back,
                // so this menu stays under the panel.
                FolderMenu menu = this;
                Panel panel = new Panel(3, 0, CommandBar.menuAnchor, false);
                panel.addOption(117, "Select", 0, null);
                panel.addOption(125, "Delete", 1, null);
                panel.addOption(126, "Set Folder", 2, null);
                MainCanvas.overlay = null;
                ScreenManager.commandBar.addCommand("Select", 101, 0);
                ScreenManager.commandBar.addCommand("Cancel", 127, 1);
                MainCanvas.overlay = menu;
                ScreenManager.showPanel(panel);
                break;
            case 125:
                // Works only with storage on: it removes the selected saved page (path at element
                // 2i + 1) and closes the menu even when the list is empty.
                if (THJava.storageEnabled) {
                    if (this.items.length > 0) {
                        BltStore deleteTask = new BltStore(4, (byte) 0);
                        BltStore.setTarget((FeedStore.savedPages.elementAt((this.selectedIndex << 1)
                                + 1).toString()));
                        BltStore.selectedIndex = this.selectedIndex;
                        deleteTask.start();
                    }

                    THJava.menuShown = false;
                    this.dismiss();
                }
                break;
            case 126:
                if (THJava.storageEnabled) {
                    THJava.menuShown = false;
                    this.dismiss();
                    // Marks the browse as a folder choice, which action 20 reads when item 0 is
                    // selected.
                    BltStore.choosingFolder = true;
                    BltStore.setTarget(AppState.history.favFolders);
                    BltStore.browse((byte) 0);
                }
                break;
            case 127:
                // Cancel in the panel restores the Menu command from savedCommand and the Cancel
                // command, hides the panel and keeps this menu open.
                FolderMenu current = this;
                MainCanvas.overlay = null;
                ScreenManager.commandBar.addCommand("Menu", current.savedCommand, 0);
                ScreenManager.commandBar.addCommand("Cancel", 2, 1);
                MainCanvas.overlay = current;
                ScreenManager.showPanel(null);
                THJava.onMenuRestored();
        }

    }

    /**
     * Moves the selection with wrap-around and keeps it within the visible rows. It always returns
     * true, so no key passes through the open menu.
     */
    final boolean handleKeyEvent(int scanCode, boolean repeat) {
        int action = this.mapKeyCode(scanCode);
        boolean needsRefresh = false;
        boolean keyPressed = false;
        switch (action) {
            case Canvas.UP:
            case Canvas.LEFT:
            case Canvas.KEY_NUM2:
                if (this.selectedIndex > 0) {
                    this.selectedIndex--;
                } else {
                    // Wrapping from the top jumps to the last item and puts it on the bottom row:
                    // 20 items in 5 rows give selection 19 and scrollTop 15.
                    this.selectedIndex = this.items.length - 1;
                    this.scrollTop = Math.max(this.selectedIndex - this.visibleRows + 1, 0);
                }

                // Scrolls up one row when the selection moves above the first visible row.
                if (this.selectedIndex < this.scrollTop && this.scrollTop > 0) {
                    this.scrollTop--;
                }

                needsRefresh = true;
                keyPressed = true;
                break;
            case Canvas.RIGHT:
            case Canvas.DOWN:
            case Canvas.KEY_NUM8:
                if (this.selectedIndex < this.items.length - 1) {
                    this.selectedIndex++;
                } else {
                    // Wrapping from the bottom returns to the first item and the top of the list.
                    this.selectedIndex = 0;
                    this.scrollTop = 0;
                }

                // Scrolls down one row when the selection passes the last visible row.
                if (this.selectedIndex >= this.scrollTop + this.visibleRows) {
                    this.scrollTop++;
                }

                needsRefresh = true;
                keyPressed = true;
            // Down flows into default, which only breaks; other keys change nothing.
            default:
                break;
            // Fire acts as Select and returns at once, skipping the refresh and auto-scroll below.
            case Canvas.FIRE:
                this.handleAction(117);
                return true;
        }

        if (needsRefresh) {
            THJava.onSelectionChanged();
        }

        // On key devices, the first press of a move key starts canvas auto-scroll; repeats do not
        // restart it.
        if (!THJava.touchInput && keyPressed) {
            if (!repeat) {
                THJava.midlet.getCanvas().startAutoScroll(scanCode);
            }
        }

        return true;
    }

    /**
     * Drags the scroll bar thumb. Returns false when there is no scroll bar, so the caller can
     * handle the drag; returns true otherwise.
     */
    final boolean onPointerDragged(int x, int y) {
        if (this.scrollBar != null) {
            // dragY 0 means no drag yet; a drag starts only from a point strictly inside the
            // thumb's bounds.
            if (this.dragY == 0) {
                if (x > this.scrollBar.left && x < this.scrollBar.right
                        && y > this.scrollBar.bounds.top && y < this.scrollBar.bounds.bottom) {
                    this.dragY = y;
                }
            } else {
                int count = this.items.length;
                int diff;
                // Acts only after the pointer moves more than the box height divided by the hidden
                // row count, about one row's worth of scroll.
                if ((diff = Math.abs(this.dragY - y)) > (this.bottom - this.top) / (count - this.visibleRows)) {
                    // drag distance scaled to rows in 1/64 steps; the fraction carries over in dragFraction
                    int length = this.bottom - this.top;
                    int product = diff * count;
                    int shifted = product << 6;
                    // With a 100-pixel box, 20 items and a 7-pixel move: 7 * 20 * 64 / 100 = 89,
                    // which is 1 row with 25/64 carried over.
                    int scaled = shifted / length;
                    int fraction = scaled & 63;
                    this.dragFraction += fraction;
                    int steps = scaled >> 6;
                    // The carried fraction adds one extra row once it passes 64.
                    if (this.dragFraction > 64) {
                        ++steps;
                        this.dragFraction -= 64;
                    }

                    if (y < this.dragY) {
                        this.scrollTop -= steps;
                    } else {
                        this.scrollTop += steps;
                    }

                    // Clamps so the last page stays full and scrollTop stays at or above zero.
                    if (this.scrollTop + this.visibleRows > count) {
                        this.scrollTop = (short) (count - this.visibleRows);
                    }

                    if (this.scrollTop < 0) {
                        this.scrollTop = 0;
                    }

                    // The new point becomes the reference, so the next step measures from this
                    // scroll.
                    this.dragY = y;
                    THJava.midlet.getCanvas().repaint();
                }
            }

            return true;
        } else {
            return false;
        }
    }

    /**
     * Ends any drag, then treats the release either as a page tap in the scroll bar column or as a
     * row tap inside the box.
     */
    final void onPointerReleased(int x, int y) {
        this.dragY = 0;
        if (this.scrollBar != null && x > this.scrollBar.left && x < this.scrollBar.right
                && y > this.top && y < this.bottom) {
            int itemCount = this.items.length;
            // A tap below the thumb pages down and a tap above it pages up, by visibleRows - 1 so
            // one row stays in view; the result is clamped.
            if (y > this.scrollBar.bounds.bottom) {
                this.scrollTop += this.visibleRows - 1;
            } else if (y < this.scrollBar.bounds.top) {
                this.scrollTop -= this.visibleRows - 1;
            }

            if (this.scrollTop + this.visibleRows > itemCount) {
                this.scrollTop = itemCount - this.visibleRows;
            }

            if (this.scrollTop < 0) {
                this.scrollTop = 0;
            }
        } else if (this.contains(x, y)) {
            int index;
            if (listFont != null) {
                // Row from the offset below top: with top 50, 16-pixel rows, scrollTop 3 and y 90,
                // the index is 3 + 40 / 16 = 5.
                index = this.scrollTop + (y - this.top) / listFont.getHeight();
            } else {
                index = this.scrollTop + (y - this.top) / this.fallbackFont.getLineHeight();
            }

            // Taps below the last item select the last item.
            if (index >= this.items.length) {
                index = this.items.length - 1;
            }

            // A tap on the already selected row acts as Select; a tap on another row only moves
            // the highlight.
            if (this.selectedIndex == index) {
                this.handleAction(117);
                return;
            }

            this.selectedIndex = index;
            THJava.onSelectionChanged();
        }

    }

    /**
     * Repeats the static initializer: registers the class and takes the fonts from CommandBar
     * again.
     */
    public static void staticClinitSuperClone() {
        MultiME.classLoaded("db");
        listFont = CommandBar.listFont;
        titleFont = CommandBar.titleFont;
    }

    /**
     * Drops the shared fonts; paint, layout and row taps then use the bitmap-font paths until the
     * fonts are read again.
     */
    public static void staticSuperCleaningRoutine() {
        listFont = null;
        titleFont = null;
    }

}
