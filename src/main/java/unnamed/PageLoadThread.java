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

    PageLoadThread(int contentWidth, int contentHeight) {
        lastPage = AppState.owner;
        this.displayMode = THJava.midlet.getDisplay().detailLevel;
        this.pageState = new LogEntry();
        if (!THJava.initialized) {
            THJava.initialize();
        }

        if (AppState.textFont == null || AppState.titleFont == null || AppState.iconFont == null) {
            byte savedDifficulty = SettingsStore.difficulty;
            boolean savedSound = SettingsStore.soundEnabled;
            SettingsStore.difficulty = 1;
            if (!THJava.canLoad(1)) {
                SettingsStore.difficulty = savedDifficulty;
                SettingsStore.soundEnabled = savedSound;
                return;
            }

            AppState.loadFonts();
            SettingsStore.difficulty = savedDifficulty;
            SettingsStore.soundEnabled = savedSound;
        }

        DisplayManager.position = 0;
        DisplayManager.payload = null;
        THJava.midlet.getDisplay().setPosition(0);
        LogEntry hl;
        if (THJava.historyMode) {
            if (TextWidgetHolder.current != null && TextWidgetHolder.current.mode == 0) {
                hl = null;
                if (TextWidgetHolder.current.dropDown.kind == 0) {
                    hl = HistoryLookup.find(TextWidgetHolder.current.selectedIndex, AppState.history.visited);
                } else if (TextWidgetHolder.current.dropDown.kind == 2) {
                    hl = HistoryLookup.find(TextWidgetHolder.current.selectedIndex, AppState.history.bookmarked);
                } else if (TextWidgetHolder.current.dropDown.kind == 1) {
                    hl = HistoryLookup.find(TextWidgetHolder.current.selectedIndex, AppState.history.searched);
                }

                if (hl != null) {
                    this.pageState.title = hl.title;
                    this.pageState.url = hl.url;
                    this.pageState.icon = hl.icon;
                    this.pageState.timestamp = hl.timestamp;
                }
            } else {
                this.pageState.url = "";
                this.pageState.title = "";
                this.pageState.icon = null;
                this.pageState.timestamp = TextUtils.nowMillis();
            }
        } else if (AppState.owner != null) {
            this.pageState.url = AppState.owner.folderName;
            this.pageState.title = AppState.owner.pageTitle;
            this.pageState.icon = AppState.owner.favIconImage;
            this.pageState.timestamp = TextUtils.nowMillis();
        }

        AppState.activeFolder = AppState.titleFont;
        this.page = new BrowserPage();
        int dispWidth = THJava.midlet.getDisplay().getCanvas().getWidth();
        int dispHeight = THJava.midlet.getDisplay().getCanvas().getHeight();
        int pageWidth = contentWidth;
        int pageHeight = contentHeight;
        if (this.pageState != null) {
            this.page.folderName = this.pageState.url;
            this.page.pageTitle = this.pageState.title;
            this.page.favIconImage = this.pageState.icon;
        }

        this.page.displayMode = pageWidth;
        this.page.pageState = pageHeight;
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
            if (item instanceof CheckBoxItem) {
                this.page.checkBoxItems.addElement(item);
            }

            this.page.addItem(item);
        }
    }

    final Clickable getCanvas() {
        return this.page != null ? this.page.canvas : null;
    }

    public static void staticClinitSuperClone() {
        MultiME.classLoaded("da");
    }

    public static void staticSuperCleaningRoutine() {
    }
}
