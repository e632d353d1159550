package unnamed;

import multime.MultiME;

/** Game mode's saved state: the page shown before it (snapshot.document) and the active tab. */
final class GameState {
	static GameState saved;
	static Widget activeTab;
	GameState snapshot;
	BrowserPage document;

	static {
		MultiME.classLoaded("GameState");
	}

	/**
	 * Drops both references so the page kept for game mode can be collected. The static fields
	 * stay set.
	 */
	final void close() {
		this.snapshot = null;
		this.document = null;
	}

	public static void staticClinitSuperClone() {
		MultiME.classLoaded("GameState");
	}

	public static void staticSuperCleaningRoutine() {
		saved = null;
		activeTab = null;
	}
}
