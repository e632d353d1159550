/*
 * Callback that TextButton calls on a tap, passing itself and 0.
 */
package unnamed;

public interface WidgetListener {
	void onAction(Widget source, int animation);
}
