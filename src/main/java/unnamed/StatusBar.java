/*
 * Paints a full-width bar at the top of the screen: a base fill, two slanted gradient bands and an
 * optional image, rendered once into cachedBar, then a label and icons laid out according to
 * global mode flags. barHeight is static, shared by all instances and set by the last constructor;
 * setText supplies the label used when the page has no title.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import multime.MultiME;

public final class StatusBar extends Widget
{

	 static int barHeight;

	 private String text;

	 private BitmapFont font;

	static {
		MultiME.classLoaded("be");
		barHeight = 0;
	}

	public StatusBar(int width) {
		owner = null;
		font = AppState.createFont(THJava.midlet.getCanvas().viewHeight <= 160?1:2);
		// font height 14 gives 20, height 18 gives 22.
		barHeight = Math.max(font.getHeight() + 4, 20);
		setBounds(0, 0, width, 0 + StatusBar.barHeight);
		text = "";
	}
	
	private Image icon;
	
	Image cachedBar = null;

	final void paint(Graphics g) {
		int _x = left;
		int _y = top;
		int _barWidth = getWidth();
		Font oldFont = g.getFont();
		int oldColor = g.getColor();
		
		try
		{
			// The background (base colour, two gradient bands, spiral image) is rendered once and cached
			if (cachedBar == null)
			{
				int w = getWidth();
				int h = getHeight();
			
				Image spiral = null;
			
				try
				{ 
					spiral = MultiME.createImage("/spiral.png", "be");
				}
				catch (Exception ex) {  }
	
				// Sized at the first paint and never rebuilt afterwards.
				cachedBar = Image.createImage(w, h);
				Graphics graphics = cachedBar.getGraphics();
				graphics.setColor(0x23, 0x46, 0x6c);
				graphics.fillRect(0, 0, w, h);
				// With width 240 and no image, one band starts at 80 spanning 120, the other at
				// 160 spanning 80.
				int adj = w;
				if (spiral != null) adj -= spiral.getWidth();
				drawGradient(graphics, (adj / 3), top,  adj >> 1, h, 10, 60, 30);
				drawGradient(graphics, (adj << 1) / 3, top,  adj - ((adj << 1) / 3), h, 10, 100, 0);
				if (spiral != null) graphics.drawImage(spiral, right - spiral.getWidth(), top, Graphics.TOP|Graphics.LEFT);
			}
			if (cachedBar != null)
			{
				g.drawImage(cachedBar, left, top, Graphics.TOP|Graphics.LEFT);
			}
		
			g.setColor(0xFFFFFF);
		
			// Layouts: compact mode shows only the kind-2 label; the normal bar shows page icon,
			// title and up to two 20-pixel slots for pop-up mode and a sync with no download task;
			// otherwise a drawn label and masthead.
			if (THJava.compactMode && (THJava.touchMode || !THJava.noBar))
			{
				drawLabel(g, left, top + 2, THJava.midlet.getCanvas().viewHeight, 2);
				return;
			}
			else if (!THJava.noBar && (!THJava.touchMode || GameState.activeTab == null || GameState.activeTab.state != 0))
			{
				boolean workingLb = false, pulsing = false;
			
				if (THJava.downloadTask == null && ServerSyncThread.busy)
				{
					workingLb = true;
					_barWidth -= 20;
				}
				if (THJava.popupMode > 0)
				{
					pulsing = true;
					_barWidth -= 20;
				}
				drawIcon(g, _x + 2, _y, 1);
				_x += 20;
				// Width 240 with both slots gives a title from 20 to 200, pop-up icon at 202 and
				// sync icon at 222.
				drawLabel(g, _x, _y + 2, _barWidth - _x, 1);
				_x += _barWidth - _x;
				if (pulsing)
				{
					drawIcon(g, _x + 2, _y, 2);
					_x += 20;
				}
				if (workingLb)
				{
					drawIcon(g, _x + 2, _y, 3);
				}
			}
			else
			{
				drawLabel(g, left + 2, top + 2, _barWidth - 22, 0);
				drawIcon(g, (left + _barWidth) - 30, _y + 2, 0);
			}
		}
		catch (Exception ex) { }
		finally
		{
			g.setFont(oldFont);
			g.setColor(oldColor);
		}
	}

	final void setText(String str) {
		text = str;
	}

	/**
	 * colour 100 over base 35 at alpha 128 gives (35*128 + 100*128) >> 8 = 67.
	 */
	private static int blend(int color, int base, int alpha)
	{
		return 0xff & (base * (256 - alpha) + color * alpha >> 8);
	}

	/**
	 * Fixed point with 6 fractional bits. Colour drifts down the rows; within a row alpha falls
	 * from startAlpha toward endAlpha, blending each pixel over 35,70,108, the cachedBar fill.
	 * Rows shift left by slant over the height. w and h must be non-zero.
	 */
	private static void drawGradient(Graphics g, int x, int y, int w, int h, int slant, int startAlpha, int endAlpha) {
		int alpha = startAlpha << 6;
		int alphaStep = (startAlpha - endAlpha << 6) / w;
		int startCol = 0;
		int startRow = 0;
		int redStep = 13056 / h;
		int greenStep = 7104 / h;
		int blueStep = -4416 / h;
		int red = 45 << 6;
		int green = 91 << 6;
		int blue = 117 << 6;
		if (20 > w)
			slant = w >> 1;
		int slantStep = (slant << 6) / h;
		g.setColor(0xff0000);
		for (int row = 0; row < h; row++) {
			g.setColor(red >> 6, green >> 6, blue >> 6);
			int px = (x + slant) - (row * slantStep >> 6);
			for (int col = 0; col < w; col++) {
				alpha -= alphaStep;
				g.setColor(blend(red >> 6, 35, alpha >> 6), blend(green >> 6, 70, alpha >> 6), blend(blue >> 6, 108, alpha >> 6));
				g.drawLine(px, y + row, px, y + row);
				px++;
			}
			alpha = startAlpha << 6;
			red += redStep;
			green += greenStep;
			blue += blueStep;
		}
	}

	private void drawLabel(Graphics g, int x, int y, int width, int kind) {
		String string = "none";
		BitmapFont font = this.font;
		switch (kind) {
		case 0: {
			// Letter shapes drawn from rectangles
			int iconX = x;
			Graphics canvas = g;
			canvas.setColor(16777215);
			int iconY = (getHeight() - 10) >> 1;
			canvas.drawRect(iconX, iconY, 7, 5);
			canvas.drawRect(iconX + 1, iconY + 1, 5, 3);
			canvas.drawRect(iconX, iconY + 4, 9, 5);
			canvas.drawRect(iconX + 1, iconY + 5, 7, 3);
			iconX += 12;
			canvas.drawRect(iconX, iconY, 9, 9);
			canvas.drawRect(iconX + 1, iconY + 1, 7, 7);
			iconX += 12;
			canvas.fillRect(iconX, iconY, 2, 10);
			canvas.fillRect(iconX + 2, iconY + 8, 5, 2);
			iconX += 6;
			canvas.fillRect(iconX, iconY, 10, 2);
			canvas.fillRect(iconX + 4, iconY + 2, 2, 8);
			return;
		}
		case 1:
			if (AppState.currentPage != null)
				string = AppState.currentPage.title;
			if (string == null || string.equals("") || string.equals("none"))
				if (!"".equals(text))
					string = text;
				else
					string = "BOLT";
			if (THJava.popupMode == 1)
				string = "Pop-Up: " + string;
			break;
		case 2:
			string = "URL";
			break;
		default:
			string = "BOLT";
			break;
		}

		string = TextUtils.truncateTextBy(string, width, font, -1);
		int textWidth = font.measure(BitmapFont.encode(string));
		// Centres the title on the bar when possible: x 20, width 220, bar 240, text 100 give 60 -
		// 10 = 50, so text spans 70 to 170.
		if (kind == 1) {
			int halfBar = getWidth() >> 1;
			int center;
			if ((center = x + (width >> 1)) > halfBar) {
				if (((width - textWidth) >> 1) - (center - halfBar) >= 0)
					x += ((width - textWidth) >> 1) - (center - halfBar);
			} else
				x += (width - textWidth) >> 1;
		} else
			x += (width - textWidth) >> 1;
		font.drawString(g, string, x, y + font.getBaseline());
	}

	/**
	 * A missing page icon falls back to favIconAlt; icons shorter than barHeight are centred, 16
	 * in 20 moving down 2.
	 */
	private void drawIcon(Graphics graphics, int x, int y, int kind)
	{
		this.icon = null;
		switch (kind)
		{
		case 0:
			graphics.drawImage(FeedStore.mastheadBorder, x -3, y + FeedStore.mastheadImage.getHeight() + 3 - FeedStore.mastheadBorder.getHeight(), 0);
			this.icon = FeedStore.mastheadImage;
			break;

		case 1:
			if (AppState.currentPage != null)
				this.icon = ImageWidget.loadImage(AppState.currentPage.iconPath);
			break;

		case 2:
			this.icon = ImageWidget.loadImage("/popup.png");
			break;

		case 3:
			this.icon = FeedStore.rssIcon;
			break;
		}
		if (this.icon == null && kind == 1)
			this.icon = FeedStore.favIconAlt;
		if (this.icon != null)
		{
			if(this.icon.getHeight() < StatusBar.barHeight)
				y += StatusBar.barHeight - this.icon.getHeight() >> 1;
			try
			{
				graphics.drawImage(this.icon, x, y, 0);
			}
			catch (Exception ex) {  }
		}
	}




	public static void staticClinitSuperClone() {
		MultiME.classLoaded("be");
		StatusBar.barHeight = 0;
	}

	public static void staticSuperCleaningRoutine() {
		StatusBar.barHeight = 0;
	}
}
