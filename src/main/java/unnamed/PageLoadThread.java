/*
 * Sets up a new BrowserPage for a page load. The constructor records the page and view mode being
 * left, makes sure the app is started and the fonts are loaded, and fills a LogEntry with address,
 * title, icon and time. It then starts the page with a background Clickable, a white fill and a
 * frame. Widgets are added later through addItem, and getCanvas returns the page's root; both fall
 * back to doing nothing, or returning null, when the constructor left page null.
 */
package unnamed;

import multime.MultiME;

public final class PageLoadThread extends Thread {
    BrowserPage lastPage = null;
    int displayMode;
    BrowserPage page = null;
    LogEntry pageState;

    static {
        MultiME.classLoaded("da");
    }

    PageLoadThread(int pageWidth, int pageHeight) {
        lastPage = AppState.currentPage;
        this.displayMode = THJava.midlet.getCanvas().viewMode;
        this.pageState = new LogEntry();
        if (!THJava.ready) {
            THJava.start();
        }

        // Fonts are loaded at font level 1 when any of the three is missing, and the user's
        // fontLevel and soundEnabled are put back on both paths. If canLoad(1) refuses, the
        // constructor returns with page still null.
        if (AppState.textFont == null || AppState.titleFont == null || AppState.iconFont == null) {
            byte savedFontLevel = SettingsStore.fontLevel;
            boolean savedSound = SettingsStore.soundEnabled;
            SettingsStore.fontLevel = 1;
            if (!THJava.canLoad(1)) {
                SettingsStore.fontLevel = savedFontLevel;
                SettingsStore.soundEnabled = savedSound;
                return;
            }

            AppState.loadFonts();
            SettingsStore.fontLevel = savedFontLevel;
            SettingsStore.soundEnabled = savedSound;
        }

        MainCanvas.extraScroll = 0;
        MainCanvas.focused = null;
        THJava.midlet.getCanvas().setPendingMove(0, 0);
        LogEntry hl;
        // In history mode, the entry selected in the current mode-0 drop-down is looked up in
        // history, favorites or feeds by the drop-down's kind (0, 2 or 1). With no such drop-down,
        // the entry is blank and stamped with the current time.
        if (THJava.historyMode) {
            if (TextWidgetHolder.current != null && TextWidgetHolder.current.mode == 0) {
                hl = null;
                if (TextWidgetHolder.current.dropDown.kind == 0) {
                    hl = HistoryLookup.find(TextWidgetHolder.current.selectedIndex, AppState.history.history);
                } else if (TextWidgetHolder.current.dropDown.kind == 2) {
                    hl = HistoryLookup.find(TextWidgetHolder.current.selectedIndex, AppState.history.favorites);
                } else if (TextWidgetHolder.current.dropDown.kind == 1) {
                    hl = HistoryLookup.find(TextWidgetHolder.current.selectedIndex, AppState.history.feeds);
                }

                if (hl != null) {
                    this.pageState.title = hl.title;
                    this.pageState.url = hl.url;
                    this.pageState.icon = hl.icon;
                    this.pageState.time = hl.time;
                }
            } else {
                this.pageState.url = "";
                this.pageState.title = "";
                this.pageState.icon = null;
                this.pageState.time = TextUtils.nowMillis();
            }
        } else if (AppState.currentPage != null) {
            this.pageState.url = AppState.currentPage.url;
            this.pageState.title = AppState.currentPage.title;
            this.pageState.icon = AppState.currentPage.favIconImage;
            this.pageState.time = TextUtils.nowMillis();
        }

        AppState.currentFont = AppState.titleFont;
        this.page = new BrowserPage();
        int dispWidth = THJava.midlet.getCanvas().getWidth();
        int dispHeight = THJava.midlet.getCanvas().getHeight();
        if (this.pageState != null) {
            this.page.url = this.pageState.url;
            this.page.title = this.pageState.title;
            this.page.favIconImage = this.pageState.icon;
        }

        this.page.width = pageWidth;
        this.page.height = pageHeight;
        Clickable background;
        (background = new Clickable(0, 0, 0, dispWidth, dispHeight, pageWidth, pageHeight, 0)).style = 1;
        this.page.addItem(background);
        ColorWidget fill = new ColorWidget(16777215);
        this.page.addItem(fill);
        TriangleWidget frame = new TriangleWidget(0, 0, pageWidth, pageHeight, background);
        this.page.addItem(frame);
    }

    final void addItem(Widget item) {
        if (this.page != null) {
            // Check boxes are also listed in checkBoxItems, in addition to the page's general item
            // list.
            if (item instanceof CheckBoxItem) {
                this.page.checkBoxItems.addElement(item);
            }

            this.page.addItem(item);
        }
    }

    final Clickable getCanvas() {
        return this.page != null ? this.page.root : null;
    }

    public static void staticClinitSuperClone() {
        MultiME.classLoaded("da");
    }

    public static void staticSuperCleaningRoutine() {
    }
}
