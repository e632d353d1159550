/*
 * Drives the browser against a local site whose start page holds one link and 80 text lines. It
 * moves the focus onto the link, scrolls by keys and by a pointer drag, and toggles the view mode
 * with 5. It then narrows the emulated display and checks that a page opened afterwards is laid
 * out to the new width.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.ThDriver.*;
import static unnamed.WebClientDriver.waitFor;

import org.junit.Test;
import org.microemu.device.DeviceFactory;
import org.microemu.device.impl.DeviceDisplayImpl;
import org.microemu.device.impl.Rectangle;

import thserver.ThServer;
import unnamed.WebClientDriver.Check;

/** The cursor moves and focuses the widget under it, keys and drags scroll a long page, 5 toggles the overview, a resize lays pages out anew. */
public class ThViewTest
{
	/**
	 * The arrow codes are negative; 53 and 35 are the character codes of '5' and '#'.
	 */
	static final int UP = -1, DOWN = -2, LEFT = -3, KEY_5 = 53, KEY_POUND = 35;

	/** The page row at the top of the screen. */
	static int top()
	{
		// The canvas scroll position less its offset, so 0 means the page top is at the screen
		// top.
		return canvas().scrollY - canvas().scrollOffY;
	}

	@Test
	public void viewsAndScrollsThePage() throws Exception
	{
		WebTestServer site = new WebTestServer();
		StringBuilder html = new StringBuilder("<html><body><a href=\"/wide\">Wide page</a><br>");
		// Eighty lines make the page taller than the screen, so DOWN has something to scroll.
		for (int i = 0; i < 80; i++)
			html.append("line ").append(i).append("<br>");
		site.put("/", html.append("</body></html>").toString());
		site.put("/wide", "<html><body>laid out again</body></html>");
		ThServer server = ThServer.start(80);
		SettingsStore.lastUrl = site.url("/");
		System.setProperty("thjava.detailLevel", "0");
		start("127.0.0.1");
		BrowserPage page = page("/");
		final Widget link = widget(TextButton.class, 0);

		// Stops as soon as the link has focus; after 20 rounds the assertion below fails instead.
		for (int i = 0; i < 20 && MainCanvas.focused != link; i++)
		{
			key(LEFT);
			key(UP);
		}
		assertSame(link, MainCanvas.focused);

		for (int i = 0; i < 60; i++)
			key(DOWN);
		assertTrue("keys scroll down", top() > 0);
		int before = top();
		// The pointer moves up by 100 pixels in two steps, which should shift the page top from
		// where the keys left it.
		canvas().pointerPressed(50, 150);
		canvas().pointerDragged(50, 100);
		canvas().pointerDragged(50, 50);
		canvas().pointerReleased(50, 50);
		assertTrue("a drag scrolls", top() != before);

		// # while an overview render runs (renderView holds bufferedPaint false) is dropped, and 5 still works.
		MainCanvas.bufferedPaint = false;
		key(KEY_POUND);
		MainCanvas.bufferedPaint = true;
		key(KEY_5);
		// One press of 5 gives view mode 2 and a second press gives 0 again, so a dropped # has
		// left the mode unchanged.
		assertEquals(2, canvas().getViewMode());
		key(KEY_5);
		assertEquals(0, canvas().getViewMode());

		// Both the display and its paintable area become 200x240, and sizeChanged is then called
		// by reflection, as the emulator would call it on a real resize.
		DeviceDisplayImpl display = (DeviceDisplayImpl) DeviceFactory.getDevice().getDeviceDisplay();
		display.setDisplayRectangle(new Rectangle(0, 0, 200, 240));
		display.setDisplayPaintable(new Rectangle(0, 0, 200, 240));
		java.lang.reflect.Method resize = javax.microedition.lcdui.Displayable.class.getDeclaredMethod("sizeChanged", javax.microedition.lcdui.Display.class);
		resize.setAccessible(true);
		resize.invoke(canvas(), javax.microedition.lcdui.Display.getDisplay(THJava.midlet));
		assertEquals(200, canvas().viewWidth);
		// Scrolls back to the top so the link, the first TextButton, is on screen for the tap.
		while (top() > 0)
			key(UP);
		tap(widget(TextButton.class, 0), 5, 5);
		// The page opened after the resize takes the new 200-pixel view width.
		assertEquals(200, page("/wide").width);
		server.close();
		site.close();
	}
}
