/*
 * Widget whose paint only sets the shared graphics color to the value given at construction, so
 * drawing that follows uses it.
 */
package unnamed;

import multime.MultiME;

final class ColorWidget extends Widget  {
	private int color;

    ColorWidget(final int color) {
        this.color = color;
        this.reset();        
    }
    
    final void paint() {
        AppState.graphics.setColor(this.color);
    }
	public static void staticClinitSuperClone() {
		MultiME.classLoaded("ds");
	}
	public static void staticSuperCleaningRoutine() {
	}
	static {
		MultiME.classLoaded("ds");
	}
}
