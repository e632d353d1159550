package unnamed;

import multime.MultiME;

/** The About chooser's own entries: 0 General (the settings in use), 1 About (the program). */
final class OptionsMenu {
	static {
		MultiME.classLoaded("OptionsMenu");
	}

	OptionsMenu(int kind, FolderMenu menu) {
		menu.dismiss();
		// Any kind other than 0 shows the About alert.
		if (kind == 0) {
			// The text is built once from the current values, so the alert does not follow later
			// changes.
			AlertHelper.show("General", "Server: " + SettingsStore.serverHost + "\nUser: " + THJava.session, 1, 0, 0);
		} else {
			AlertHelper.show("About", THJava.midlet.getAppProperty("MIDlet-Name") + " " + THJava.midlet.getAppProperty("MIDlet-Version"), 1, 0, 0);
		}
	}

	public static void staticClinitSuperClone() {
		MultiME.classLoaded("OptionsMenu");
	}

	public static void staticSuperCleaningRoutine() {
	}
}
