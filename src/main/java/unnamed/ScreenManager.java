package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import multime.MultiME;

/**
 * Global orchestrator for all screen elements including panels and CommandBar.
 * Dispatches painting and input events to the active panel stack.
 */
final class ScreenManager {

	/** Corner inset pattern for the first and last four lines of a shaded bar. */
	private static int[] edgeOffsets;

	/** Current CommandBar instance (left/right soft key bar at the bottom of the screen). */
	public static CommandBar commandBar;

	/** Head of the linked list of panels that are painted on the screen. */
	public static Panel panels;

	/** The panel that receives key and pointer input. */
	public static Panel modalPanel;

	/** Set to 1 once the CommandBar has been created. */
	public static int ready;

	/** Creates the shared CommandBar and marks the manager ready. */
	public ScreenManager() {
		// The bar is created before ready is set, so any code that checks ready can rely on
		// commandBar being non-null.
		commandBar = new CommandBar();
		ScreenManager.ready = 1;
	}

	/** Returns true if a modal panel is currently open on the screen. */
	static final boolean hasModalPanel() {
		if (modalPanel != null) {
			return true;
		}
		return false;
	}

	/**
	 * Shows a panel (or none) and updates the bottom CommandBar.
	 * <p>
	 * When no panel is given, a Close or Back command is added depending on the
	 * application state, unless one of the special modes is active.
	 * @param panel The new panel to display, or null.
	 */
	public static void showPanel(Panel panel) {
		// The new panel becomes both the painted and the input panel
		ScreenManager.modalPanel = ScreenManager.panels = panel;
		// A shown panel starts a new stack: any sub panel chained after it is dropped.
		if (ScreenManager.panels != null) {
			ScreenManager.panels.next = null;
		} else if (THJava.clearPanelsMode) {
			ScreenManager.panels = null;
		} else if (THJava.loadingMode || THJava.editingMode || THJava.menuMode) {
			// No command buttons in these modes
		} else if (THJava.screenLevel == 1) {
			// Commands are only added here, never cleared, so the bar keeps whatever commands it
			// already held.
			ScreenManager.commandBar.addCommand("Close", 27, 1);
		} else if (THJava.historyIndex >= 0 && !ServerSync.clientState.isFirstPage) {
			ScreenManager.commandBar.addCommand("Back", 5, 1);
		}
	}

	/**
	 * Paints the panel list in order, then the CommandBar overlay.
	 * @param g The graphics context to render to.
	 */
	public static void paintPanels(Graphics g) {
		// Paint each panel in the linked list traversal order
		for (Panel currentPanel = ScreenManager.panels; currentPanel != null; currentPanel = currentPanel.next) {
			currentPanel.paint(g);
		}
		// Always draw the bottom CommandBar on top, and the clock on it
		ScreenManager.commandBar.paint(g);
		ClockTask.drawClock(g);
	}

	/**
	 * Handles keypress events, routing them to the CommandBar first, then the modal panel.
	 * <p>
	 * Repaints the canvas when the key was handled.
	 * @param keyCode The key code (positive character or negative action code).
	 * @param canvas The canvas used for game action resolution.
	 * @return true if the event was consumed; always true while a modal panel is open.
	 */
	public static boolean keyPressed(int keyCode, Canvas canvas) {
		boolean handled = false;
		try {
			// First attempt: CommandBar keys get priority
			if (!(handled = ScreenManager.commandBar.handleKey(keyCode)) && ScreenManager.modalPanel != null) {
				// Negative key codes are mapped to game actions
				if (keyCode < 0) {
					// Negative codes are device keys; they reach the panel as game actions, while
					// positive codes pass through as characters.
					handled = ScreenManager.modalPanel.keyPressed(canvas.getGameAction(keyCode));
				} else {
					handled = ScreenManager.modalPanel.keyPressed(keyCode);
				}
			}
		} catch (Exception e) {
			// Swallow unexpected exceptions silently
		}
		// A repaint happens only when some handler consumed the key, not just because a modal
		// panel is open.
		if (handled) {
			THJava.midlet.getCanvas().repaint();
		}
		// While a modal panel is open every key counts as consumed, even one that threw or went
		// unhandled, so nothing underneath sees it.
		if (ScreenManager.modalPanel != null) {
			handled = true;
		}
		return handled;
	}

	/**
	 * Forwards a pointer press to the panels, the sub panel first.
	 * @param px Pointer X.
	 * @param py Pointer Y.
	 * @return true if the event was consumed.
	 */
	static boolean pointerPressed(int px, int py) {
		if (ScreenManager.modalPanel != null) {
			boolean handled = false;
			// The sub panel chained after the head gets the first chance; the head panel only sees
			// presses it ignored.
			if (ScreenManager.panels.next != null) {
				handled = ScreenManager.panels.next.pointerPressed(px, py);
			}
			if (!handled) {
				handled = ScreenManager.panels.pointerPressed(px, py);
			}
			return handled;
		}
		return false;
	}

	/**
	 * Handles a pointer event. A press in the CommandBar area triggers the left or
	 * right soft command; other presses go to the panels. When release is set the
	 * event is only forwarded to the modal panel.
	 * @param px Pointer X.
	 * @param py Pointer Y.
	 * @param release True for pointer release (not press).
	 * @return true if the event was consumed.
	 */
	public static boolean pointerEvent(int px, int py, boolean release) {
		boolean handled = false;
		try {
			if (!release) {
				// --- PRESS EVENT ---
				if (py >= CommandBar.barTop) {
					// Remember the bar position of the press
					CommandBar.pressedTop = CommandBar.barTop;
					THJava.beginSoftBarPress();
					// If press is in the left area
					if (ScreenManager.commandBar.leftLabel != null && px < CommandBar.leftWidth) {
						handled = ScreenManager.commandBar.handleKey(CommandBar.LEFT_KEY);
					} else if (ScreenManager.commandBar.rightLabel != null && px >= CommandBar.screenWidth - ((ScreenManager.commandBar.rightLabel.equals("")) ? ScreenManager.commandBar.rightWidth : CommandBar.leftWidth)) {
						// In the right area (its width depends on whether the right label is empty)
						handled = ScreenManager.commandBar.handleKey(CommandBar.RIGHT_KEY);
					}
					if (false == handled && ScreenManager.modalPanel == null) {
						THJava.handleSoftBarTap();
					}
					// Every press inside the bar area is consumed, whether or not a command fired.
					handled = true;
				} else if (ScreenManager.modalPanel != null) {
					// Panel press — check subpanel first, then main panel
					if (ScreenManager.panels.next != null) {
						handled = ScreenManager.panels.next.pointerEvent(px, py, release);
					}
					if (!handled) {
						// A press that the sub panel did not take closes it before the main panel
						// handles the press.
						ScreenManager.panels.next = null;
						handled = ScreenManager.panels.pointerEvent(px, py, release);
					}
				}
				// If a modal is open and nobody handled the press, treat it like the right key
				if (ScreenManager.modalPanel != null && !handled) {
					handled = ScreenManager.commandBar.handleKey(CommandBar.RIGHT_KEY);
				}
			} else if (ScreenManager.modalPanel != null) {
				// --- RELEASE EVENT — forward to modal only ---
				ScreenManager.modalPanel.pointerEvent(px, py, release);
			}
			if (handled) {
				THJava.midlet.getCanvas().repaint();
			}
		} catch (OutOfMemoryError e) {
			// Only OutOfMemoryError is caught here; other exceptions propagate to the caller.
			THJava.freeMemory();
		}
		return handled;
	}

	/**
	 * Fills a bar with a linear gradient from startColor to endColor. The first
	 * and last four lines are inset by the pattern {4, 2, 1, 1} to round the corners.
	 * Colors are interpolated in 6-bit fixed point.
	 * @param g Target graphics.
	 * @param x Left edge.
	 * @param y Top edge.
	 * @param width Bar width.
	 * @param height Bar height.
	 * @param startColor RGB color at the start of the gradient.
	 * @param endColor RGB color at the end of the gradient.
	 * @param startInset Scale of the corner inset on the start side.
	 * @param endInset Scale of the corner inset on the end side.
	 * @param unusedComp1 Unused.
	 * @param unusedComp2 Unused.
	 * @param colorType 1 = vertical lines along the width; otherwise horizontal lines
	 *            (the gradient spans the height only when 0).
	 */
	public static void drawShadedBar(Graphics g, int x, int y, int width, int height, int startColor, int endColor, int startInset, int endInset, int unusedComp1, int unusedComp2, int colorType) {
		// colorType 1 uses the width as the span; any value other than 0 or 1 still draws rows but
		// interpolates over the width.
		int len = (colorType == 0) ? height : width;
		// Skip if the span is zero pixels long
		if (len == 0) {
			return;
		}
		// Start color components and their 6-bit fixed-point accumulators
		int r = (startColor >> 16 & 0xFF);
		int g2 = (startColor >> 8 & 0xFF);
		int b = (startColor & 0xFF);
		// Accumulators keep 6 fractional bits, so 200 becomes 12800 and the drawn value is acc >>
		// 6.
		int dr = r << 6, dg = g2 << 6, db = b << 6;
		// End color components
		int r2 = (endColor >> 16 & 0xFF);
		int g3 = (endColor >> 8 & 0xFF);
		int b2 = (endColor & 0xFF);
		// Direction flags: 1 = ascending interpolation, -1 = descending
		int di = 1, dj = 1, dk = 1;
		// Order each channel ascending and remember the direction
		if (r > r2) {
			di = -1;
			int temp = r;
			r = r2;
			r2 = temp;
		}
		if (g2 > g3) {
			dj = -1;
			int temp = g2;
			g2 = g3;
			g3 = temp;
		}
		if (b > b2) {
			dk = -1;
			int temp = b;
			b = b2;
			b2 = temp;
		}
		// Compute 6-bit fixed-point per-line increments for each channel
		int iDiv6Fix = ((r2 - r << 6) / len);
		int jDiv6Fix = ((g3 - g2 << 6) / len);
		int kDiv6Fix = ((b2 - b << 6) / len);
		// Scale by direction sign
		int iDir = di * iDiv6Fix;
		int jDir = dj * jDiv6Fix;
		int kDir = dk * kDiv6Fix;
		int t = 0;
		if (colorType == 1) {
			// --- Vertical lines ---

			// First four columns, top inset by the edge pattern
			for (t = 0; t < 4; ++t) {
				g.setColor(dr >> 6, dg >> 6, db >> 6);
				g.drawLine(x + t, y + edgeOffsets[t] * startInset, x + t, y + height - 1);
				dr += iDir;
				dg += jDir;
				db += kDir;
			}
			// Main fill: full height at interpolated color, no edge offset
			while (t < len - 4) {
				g.setColor(dr >> 6, dg >> 6, db >> 6);
				g.drawLine(x + t, y, x + t, y + height - 1);
				dr += iDir;
				dg += jDir;
				db += kDir;
				++t;
			}
			// Last four columns: mirrored inset
			for (int u = 3; u >= 0; --u, ++t) {
				if (t >= len) {
					break;
				}
				g.setColor(dr >> 6, dg >> 6, db >> 6);
				g.drawLine(x + t, y + edgeOffsets[u] * endInset, x + t, y + height - 1);
				dr += iDir;
				dg += jDir;
				db += kDir;
			}
		} else {
			// --- Horizontal lines ---

			// First four rows, inset on both sides by the edge pattern
			for (t = 0; t < 4; ++t) {
				g.setColor(dr >> 6, dg >> 6, db >> 6);
				g.drawLine(x + edgeOffsets[t] * startInset, y + t, x + width - 1 - edgeOffsets[t] * endInset, y + t);
				dr += iDir;
				dg += jDir;
				db += kDir;
			}
			// Main fill: full width rows
			while (t < len - 4) {
				g.setColor(dr >> 6, dg >> 6, db >> 6);
				g.drawLine(x, y + t, x + width - 1, y + t);
				dr += iDir;
				dg += jDir;
				db += kDir;
				++t;
			}
			// Last four rows: full width
			for (int v = 3; v >= 0; --v, ++t) {
				if (t >= len) {
					break;
				}
				g.setColor(dr >> 6, dg >> 6, db >> 6);
				g.drawLine(x, y + t, x + width - 1, y + t);
				dr += iDir;
				dg += jDir;
				db += kDir;
			}
		}
	}

	public static void staticClinitSuperClone() {
		MultiME.classLoaded("dn");
		// The inset pattern must have four entries, because the edge loops index it 0..3 directly.
		edgeOffsets = new int[] { 4, 2, 1, 1 };
		commandBar = null;
		panels = null;
		modalPanel = null;
		ready = 0;
	}

	public static void staticSuperCleaningRoutine() {
		commandBar = null;
		panels = null;
		modalPanel = null;
		ready = 0;
	}

	static {
		MultiME.classLoaded("dn");
		edgeOffsets = new int[] { 4, 2, 1, 1 };
		commandBar = null;
		panels = null;
		modalPanel = null;
		ready = 0;
	}
}
