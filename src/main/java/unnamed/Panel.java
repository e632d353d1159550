package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import multime.MultiME;

/**
 * A menu panel: a column of MenuItems above the soft-key bar, one of them selected. A sub-menu is
 * chained through next and painted after it. A list longer than the screen shows the rows that fit,
 * from first, and moves them along with the selection.
 */
final class Panel {
	Panel next;
	private final MenuItem[] items;
	private final int x;
	private final int bottom;
	private final boolean right;
	private int selected;
	private int first;

	static {
		MultiME.classLoaded("Panel");
	}

	/** count items, at x, ending at the row bottom (usually CommandBar.menuAnchor), on the right side if right. */
	Panel(int count, int x, int bottom, boolean right) {
		// Slots are filled by position through addOption and addEntry. A slot left unfilled stays
		// null and is skipped both when painting and on fire.
		this.items = new MenuItem[count];
		this.x = x;
		this.bottom = bottom;
		this.right = right;
	}

	final void addOption(int kind, String label, int position, Panel subMenu) {
		this.items[position] = new MenuItem(kind, label, ' ', subMenu);
	}

	/** An entry of a list (the favourites) as a row; its kind runs with the entry's URL sent. */
	final void addEntry(int kind, LogEntry entry, int position) {
		this.items[position] = new MenuItem(kind, entry.title, entry, null, false);
	}

	private int width() {
		// Two thirds of the screen, e.g. 240 gives 160.
		return CommandBar.screenWidth * 2 / 3;
	}

	/** The rows shown: all, or as many as fit above bottom. */
	private int rows() {
		// e.g. bottom 200 and rows 20 high: at most 10 rows, however many items there are.
		return Math.min(this.items.length, this.bottom / CommandBar.height);
	}

	private int top() {
		// The panel grows upwards from bottom; 10 rows of 20 ending at 200 give top 0.
		return this.bottom - this.rows() * CommandBar.height;
	}

	private int left() {
		// On the right side, x is the gap from the right edge of the screen.
		return this.right ? CommandBar.screenWidth - this.width() - this.x : this.x;
	}

	final void paint(Graphics g) {
		int top = this.top();
		g.setColor(0xFFFFFF);
		g.fillRect(this.left(), top, this.width(), this.bottom - top);
		g.setColor(0);
		g.drawRect(this.left(), top, this.width() - 1, this.bottom - top - 1);
		g.setFont(CommandBar.font);
		// first + rows() never passes items.length, because keyPressed keeps first in range.
		for (int i = this.first; i < this.first + this.rows(); i++) {
			if (this.items[i] != null) {
				int y = top + (i - this.first) * CommandBar.height + 2;
				this.items[i].paint(this.left() + 2, y, this.width() - 4, i == this.selected, g);
			}
		}
	}

	/** Up and down move the selection; fire and right (8, 5) go to the selected item; left closes a sub-menu. */
	final boolean keyPressed(int action) {
		if (this.items.length == 0) {
			// An empty list (no favourites yet) has nothing to select.
			return false;
		} else if (action == Canvas.LEFT && ScreenManager.panels != this) {
			// Left in a sub-menu drops the chain below the top panel and makes that panel modal
			// again.
			ScreenManager.panels.next = null;
			ScreenManager.modalPanel = ScreenManager.panels;
		} else if (action == Canvas.UP) {
			// Wraps, so up from 0 goes to the last item; adding the length first keeps the left
			// operand non-negative.
			this.selected = (this.selected + this.items.length - 1) % this.items.length;
		} else if (action == Canvas.DOWN) {
			this.selected = (this.selected + 1) % this.items.length;
		} else if (action == Canvas.FIRE || action == Canvas.RIGHT) {
			if (this.items[this.selected] != null) {
				this.items[this.selected].handleKey(action);
			}
		} else {
			return false;
		}
		// Moves the window just enough to keep selected in view. With 5 rows, first 0 and selected
		// 7, first becomes 3; selecting 2 then gives first 2.
		this.first = Math.min(this.selected, Math.max(this.first, this.selected - this.rows() + 1));
		return true;
	}

	/** A drag over the panel selects the row under it. */
	final boolean pointerPressed(int px, int py) {
		// Division rounds toward zero, so a point just above top also gives row 0; the py < top
		// test rejects it.
		int row = (py - this.top()) / CommandBar.height;
		if (px < this.left() || px >= this.left() + this.width() || py < this.top() || row >= this.rows()) {
			return false;
		}
		this.selected = this.first + row;
		return true;
	}

	/** A tap on a row selects it and runs it. */
	final boolean pointerEvent(int px, int py, boolean down) {
		if (!this.pointerPressed(px, py)) {
			return false;
		}
		if (!down) {
			// A press only selects; the item runs on release.
			this.keyPressed(Canvas.FIRE);
		}
		return true;
	}

	public static void staticClinitSuperClone() {
		MultiME.classLoaded("Panel");
	}

	public static void staticSuperCleaningRoutine() {
	}
}
