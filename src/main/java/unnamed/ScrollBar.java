/*
 * Draws and drives a scroll bar for an owning Clickable: a track with a thumb whose rectangle is
 * held in bounds and, in the non-compact style, a 9-pixel button at each end. Taps reach onTap,
 * which pages from the end buttons or jumps the thumb toward the tapped point. Drags reach
 * moveThumb, which turns pointer motion into taps just past the thumb's edge. Each scroll ends in
 * applyScroll, which shifts the owner, sets the shared Clickable.dirty flag and repaints.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import multime.MultiME;

final class ScrollBar extends Widget
{
	/**
	 * Thumb rectangle; setThumbBounds shows its right and bottom edges are inclusive.
	 */
	Rect bounds;

	boolean vertical;

	/**
	 * Thumb length along the track, used by scrollPage to place the trailing edge.
	 */
	int thumbSize = 0;

	/**
	 * Last pointer position seen in a drag; moveThumb measures motion from here.
	 */
	private int anchorX = 0;
	private int anchorY = 0;

	/**
	 * Sprite transform codes passed to drawRegion so one 9x9 image serves both end buttons: 5 and
	 * 6 rotate it 90 and 270 degrees for a vertical bar, 0 and 3 leave it or turn it 180 degrees
	 * for a horizontal one.
	 */
	private int leftIconX;
	private int rightIconX;

	private boolean compact = false;

	/**
	 * The H images are 5x1 strips for vertical tracks and the V images 1x5 for horizontal ones;
	 * paintTrack repeats them one pixel at a time.
	 */
	private static Image trackShadowH;
	private static Image trackShadowV;

	private static Image trackLightH;
	private static Image trackLightV;

	static Image thumbImage;

	static
	{
		MultiME.classLoaded("bf");
		int arrows[] =
		{
			0x666666, 0x666666, 0x666666, 0x666666, 0x666666, 0x666666, 0x666666, 0x666666, 0x666666,
			0x666666, 0xbacbf4, 0xbacbf4, 0xbacbf4, 0xbacbf4, 0xbacbf4, 0xbacbf4, 0xbacbf4, 0x666666,
			0x666666, 0xbacbf4, 0xbacbf4, 0xbacbf4, 0xbacbf4, 0, 0xbacbf4, 0xbacbf4, 0x666666, 0x666666,
			0xbacbf4, 0xbacbf4, 0xbacbf4, 0, 0, 0xbacbf4, 0xbacbf4, 0x666666, 0x666666, 0xbacbf4, 0xbacbf4, 0,
			0, 0, 0xbacbf4, 0xbacbf4, 0x666666, 0x666666, 0xbacbf4, 0xbacbf4, 0xbacbf4, 0, 0, 0xbacbf4,
			0xbacbf4, 0x666666, 0x666666, 0xbacbf4, 0xbacbf4, 0xbacbf4, 0xbacbf4, 0, 0xbacbf4, 0xbacbf4,
			0x666666, 0x666666, 0xbacbf4, 0xbacbf4, 0xbacbf4, 0xbacbf4, 0xbacbf4, 0xbacbf4, 0xbacbf4,
			0x666666, 0x666666, 0x666666, 0x666666, 0x666666, 0x666666, 0x666666, 0x666666, 0x666666,
			0x666666
		};


		int vTrackShade[] = { 0x9cc0, 0x8bb9, 0x60a6, 0xd589d, 0xd539c };
		int hTrackShade[] = { 0x9cc0, 0x8bb9, 0x60a6, 0xd589d, 0xd539c };

		int vTrackHi[] = { 0x9c9b9b, 0xe4e2e2, 0xffffff, 0xaba9a8, 0x838181 };
		int hTrackHi[] = { 0x9c9b9b, 0xe4e2e2, 0xffffff, 0xaba9a8, 0x838181 };

		trackShadowH = Image.createRGBImage(vTrackShade, 5, 1, false);
		trackShadowV = Image.createRGBImage(hTrackShade, 1, 5, false);

		trackLightH = Image.createRGBImage(vTrackHi, 5, 1, false);
		trackLightV = Image.createRGBImage(hTrackHi, 1, 5, false);

		thumbImage = Image.createRGBImage(arrows, 9, 9, false);
	}

	ScrollBar(int x, int y, int w, int h, Clickable parent, boolean vertical, boolean compact)
	{
		state = 1;
		this.compact = compact;
		setBounds(x, y, w, h);
		this.owner = parent;
		bounds = new Rect();
		this.vertical = vertical;
		// Non-compact bars reserve 9 pixels at each end, so the thumb starts 9 below the top and
		// its length is the free track scaled by height over contentHeight: height 100 and
		// contentHeight 400 give 82 * 100 / 400 = 20. contentHeight must be non-zero.
		if (vertical)
		{
			bounds.left = left;
			bounds.top = top;
			bounds.right = right;

			if (!compact)
			{
				bounds.top += 9;

				leftIconX = 5;
				rightIconX = 6;
			}

			h = getHeight();
			bounds.bottom = bounds.top + (h - (compact? 0 : 18)) * h  / this.owner.contentHeight - 1;

			setThumbSize(bounds.getHeight());
		}
		else
		{
			bounds.top = top;
			bounds.bottom = bottom;

			bounds.left = left;

			if (!compact)
			{
				bounds.left += 9;

				leftIconX = 0;
				rightIconX = 3;
			}
			w = getWidth();
			bounds.right = (short) ((bounds.left - 1 + (w - (compact? 0 : 18)) * w / this.owner.contentWidth));

			this.thumbSize = bounds.getWidth();
		}
	}

	/**
	 * Compact bar with an empty thumb, placed later through setThumbBounds; owner stays null,
	 * which moveThumb and paint check but onTap's scrolling paths and scrollPage dereference.
	 */
	ScrollBar(int x, int y, int w, int h)
	{
		state = 1;
		compact = true;
		setBounds(x, y, w, h);
		bounds = new Rect();
		thumbSize = bounds.getWidth();
	}

	/**
	 * x 10 with w 5 gives left 10 and right 14.
	 */
	final void setThumbBounds(int x, int y, int w, int h)
	{
		bounds.left = (short) x;
		bounds.top = y;
		bounds.right = (short) (bounds.left + w - 1);
		bounds.bottom = bounds.top + h - 1;
	}

	/**
	 * The point is shifted into content coordinates and ignored within 9 pixels of either end. The
	 * thumb's leading edge is pushed by the motion since the anchor, which advances by the same
	 * amount, so the point lands just outside the thumb and onTap treats it as a jump: anchorY 50,
	 * pointer 58 and bottom 70 send y 78, moving the thumb 8.
	 */
	final void moveThumb(int dx, int dy)
	{
		int sx = 0, sy = 0;
		
		if (owner != null && owner.parent != null)
			sx = owner.parent.getScrollX();
		if (owner != null && owner.parent != null)
			sy = owner.parent.getScrollY();
		dx += sx;
		dy += sy;

		if (vertical)
		{
			if (dy < top + 9 || dy > bottom - 9) return;
			sx = anchorX;
			if (anchorY < dy)
			{
				sy = bounds.bottom + (dy - anchorY);
				anchorY += sy - bounds.bottom;
			}
			else
			{
				sy = bounds.top + (dy - anchorY);
				anchorY += sy - bounds.top;
			}
		}
		else
		{
			if (dx < left + 9 || dx > right - 9) return;
			sy = anchorY;
			if (anchorX < dx)
			{
				sx = bounds.right + (dx - anchorX);
				anchorX += sx - bounds.right;
			}
			else
			{
				sx = bounds.left + (dx - anchorX);
				anchorX += sx - bounds.left;
			}
		}
		onTap(sx, sy);
	}

	/**
	 * Returns true for any point in the bar. The top-left 9x9 corner pages back and the
	 * bottom-right one pages forward in either orientation; a point strictly inside the thumb does
	 * nothing; elsewhere the thumb's nearer edge moves to the point.
	 */
	final boolean onTap(int x, int y)
	{
		if (this.contains(x, y))
		{
			int dx = 0, dy = 0, delta = 0;
			
			if (x < left + 9 && y < top +9)
			{
				scrollPage(false);
			}
			else if (x > right - 9 && x < right && y > bottom - 9 && y < bottom)
			{
				scrollPage(true);
			}
			else if (x > bounds.left && x < bounds.right && y > bounds.top && y < bounds.bottom)
			{
				// tap on the thumb itself: nothing to scroll
			}
			else
			{
				if (vertical)
				{
					if (y < bounds.top)
					{
						delta = y - bounds.top;
					}
					else if (y > bounds.bottom)
					{
						delta = y - bounds.bottom;
					}

					if (delta != 0)
					{
						// Thumb travel maps to content travel as hidden content over free track:
						// contentHeight 400, height 100, thumb 20 and 18 pixels of buttons turn
						// delta 8 into 300 * 8 / 62 = 38. The divisor is zero when the thumb fills
						// its track.
						dy = ((owner.contentHeight - getHeight()) * delta) / ((getHeight() - bounds.getHeight() - (compact ? 0 : 18)));
						bounds.top += delta;
						bounds.bottom += delta;
					}
				}
				else
				{
					if (x < bounds.left)
					{
						delta = x - bounds.left;
					}
					else if (x > bounds.right)
					{
						delta = x - bounds.right;
					}

					if (delta != 0)
					{
						dx = ((owner.contentWidth - getWidth()) * delta) / (getWidth() - bounds.getWidth() - (compact ? 0 : 18));
						bounds.left += delta;
						bounds.right += delta;
					}
				}
				if (delta != 0)
					applyScroll(dx, dy);
				}
				// Any hit during a drag claims the shared MainCanvas.activeScrollBar slot if free
				// and records the anchor moveThumb measures from.
				if (MainCanvas.dragging && MainCanvas.activeScrollBar == null)
				{
					MainCanvas.activeScrollBar = this;
					anchorX = x;
					anchorY = y;
				}

			return true;
		}
		return false;
	}
	
	/**
	 * Moves 10 pixels or the smaller remaining distance and returns whether it moved. Forward
	 * needs content longer than the owner's visible extent; backward needs oldScroll above zero.
	 */
	final boolean scrollPage(boolean down)
	{
		boolean should = false;
		int amount = 10;
		
		int oldScroll = 0;
		
		if (vertical)
			oldScroll = owner.bounds.top - owner.top;
		else
			oldScroll = owner.bounds.left - owner.left;

		if (down)
		{
			int current = 0;
			int limit = 0;
			
			if (vertical)
			{
				current = owner.contentHeight;
				limit = owner.bounds.bottom - owner.top;
			}
			else
			{
				current = owner.contentWidth;
				limit = owner.bounds.right - owner.left;
			}
			
			if (current > limit)
			{
				// contentHeight 405 against a limit of 400 gives a step of 5.
				if (current - limit < 10)
					amount = current - limit;
				should = true;
			}
		}
		else if (oldScroll > 0)
		{
			if (oldScroll < 10)
				amount = oldScroll;

			should = true;
			amount = -amount;
		}
		if (should)
		{
			int dx = 0, dy = 0;
			
			if (vertical)
			{
				dy = amount;
				// Placed from the new scroll position rather than shifted: with free track 62,
				// hidden span 300 and a first step of 10, 62 * 10 / 300 = 2 pixels past the
				// button.
				bounds.top = top + (compact ? 0 : 9) + ((getHeight() - bounds.getHeight() - (compact ? 0 : 18)) * (oldScroll + dy)) / (owner.contentHeight - getHeight());
				bounds.bottom = bounds.top + thumbSize;
			}
			else
			{
				dx = amount;
				bounds.left = (short) (left + (compact ? 0 : 9) + ((getWidth() - bounds.getWidth() - (compact ? 0 : 18)) * (oldScroll + dx)) / (owner.contentWidth - getWidth()));
				bounds.right = (short) (bounds.left + thumbSize);
			}
			applyScroll(dx, dy);
			return true;
		}		return false;
	}

	private void applyScroll(int dx, int dy)
	{
		owner.scrollBy(dx, dy);
		Clickable.dirty = true;
		owner.repaint();
	}

	/**
	 * Draws nothing; pages once in the direction of the shared AppState.scrollPageDown flag.
	 */
	final void paint()
	{
		boolean down = AppState.scrollPageDown;
		
		scrollPage(down);
	}


	/**
	 * The parent's scroll is subtracted from every position, undoing the offset moveThumb adds to
	 * pointer input.
	 */
	final void paint(Graphics g)
	{
		int sx = 0;
		int sy = 0;
		
		if (owner != null && owner.parent != null)
			sx = owner.parent.getScrollX();
		if (owner != null && owner.parent != null)
			sy = owner.parent.getScrollY();

		if (compact)
		{
			paintTrack(g, sx, sy);
			return;
		}
		g.setColor(0xEEEDE3);
		MainCanvas.fillClipped(left - sx, top - sy, getWidth(), getHeight(), g);
		g.drawRegion(ScrollBar.thumbImage, 0, 0, 9, 9, leftIconX, left - sx, top - sy, 0);

		g.setColor(0xbacbf4);
		MainCanvas.fillClipped(bounds.left - sx, bounds.top - sy + 1, bounds.getWidth(), bounds.getHeight() - 1, g);
		g.setColor(0x666666);
		g.drawRect(bounds.left - sx, bounds.top - sy + 1, bounds.getWidth() - 1, bounds.getHeight() - 2);

		g.drawRegion(ScrollBar.thumbImage, 0, 0, 9, 9, rightIconX, right - sx - 8, bottom - sy - 8, 0);
	}

	/**
	 * Orientation comes from shape, wider than tall meaning horizontal, not from the vertical
	 * flag. After a one-pixel edge line, the track is drawn pixel by pixel: light strip, line at
	 * the thumb's start, shadow strip, line at its end, light strip. ul and dr stay 0: no
	 * transform, top-left anchor.
	 */
	final void paintTrack(Graphics g, int sx, int sy)
	{
		int x2;
		int drawEnd;
		int x1;
		int drawStart;
		int y2;
		int drawEnd2;
		int y1;

		int ul = 0;
		int dr = 0;

		g.setColor(0x151515);

		if(getWidth() > getHeight())
		{
			MainCanvas.fillClipped(left - sx, top - sy, getWidth(), 1, g);
			drawEnd = (x1 = left - sx) + getWidth();
			drawEnd2 = (x2 = bounds.left - sx) + bounds.getWidth() - 1;
			drawStart = top - sy + 1;

			for (; x1 < x2; x1++)
			{
				g.drawRegion(ScrollBar.trackLightV, 0, 0, 1, 5, ul, x1, drawStart, dr);
			}

			g.setColor(0xd529c);
			g.drawLine(x2, drawStart, x2, drawStart+4);
			x2 ++;

			for (; x2 < drawEnd2;x2++)
			{
				g.drawRegion(ScrollBar.trackShadowV, 0, 0, 1, 5, ul, x2, drawStart, dr);
			}

			g.drawLine(drawEnd2, drawStart, drawEnd2, drawStart+4);

			drawEnd2 ++;

			for (; drawEnd2 < drawEnd; drawEnd2++)
			{
				g.drawRegion(ScrollBar.trackLightV, 0, 0, 1, 5, ul, drawEnd2, drawStart, dr);
			}
		}
		else
		{
			MainCanvas.fillClipped(left - sx, top - sy, 1, getHeight(), g);
			drawEnd = (y1 = top - sy) + getHeight();
			drawEnd2 = (y2 = bounds.top - sy) + bounds.getHeight();
			drawStart = left - sx + 1;

			for (; y1 < y2; y1++)
			{
				g.drawRegion(ScrollBar.trackLightH, 0, 0, 5, 1, ul, drawStart, y1, dr);
			}

			g.setColor(0xd529c);
			g.drawLine(drawStart, y2, drawStart+4, y2);
			y2 ++;
			

			for (; y2 < drawEnd2 - 1; y2++)
			{
				g.drawRegion(ScrollBar.trackShadowH, 0, 0, 5, 1, ul, drawStart, y2, dr);
			}
			g.drawLine(drawStart, drawEnd2-1, drawStart+4, drawEnd2-1);

			for (; drawEnd2 < drawEnd; drawEnd2++)
			{
				g.drawRegion(ScrollBar.trackLightH, 0, 0, 5, 1, ul, drawStart, drawEnd2, dr);
			}
		}
	}

	/**
	 * Enforces a 6-pixel minimum and moves only bounds.bottom to match, which suits the vertical
	 * constructor that calls it.
	 */
	public final void setThumbSize(int size)
	{
		if (size >= 6)
		{
			thumbSize = size;
			return;
		}
		else
		{
			thumbSize = 6;
			bounds.bottom = bounds.top + thumbSize;
		}
	}
	
	public static void staticClinitSuperClone()
	{
		MultiME.classLoaded("bf");
		int arrows[] =
		{
			0x666666, 0x666666, 0x666666, 0x666666, 0x666666, 0x666666, 0x666666, 0x666666, 0x666666,
			0x666666, 0xbacbf4, 0xbacbf4, 0xbacbf4, 0xbacbf4, 0xbacbf4, 0xbacbf4, 0xbacbf4, 0x666666,
			0x666666, 0xbacbf4, 0xbacbf4, 0xbacbf4, 0xbacbf4, 0, 0xbacbf4, 0xbacbf4, 0x666666, 0x666666,
			0xbacbf4, 0xbacbf4, 0xbacbf4, 0, 0, 0xbacbf4, 0xbacbf4, 0x666666, 0x666666, 0xbacbf4, 0xbacbf4, 0,
			0, 0, 0xbacbf4, 0xbacbf4, 0x666666, 0x666666, 0xbacbf4, 0xbacbf4, 0xbacbf4, 0, 0, 0xbacbf4,
			0xbacbf4, 0x666666, 0x666666, 0xbacbf4, 0xbacbf4, 0xbacbf4, 0xbacbf4, 0, 0xbacbf4, 0xbacbf4,
			0x666666, 0x666666, 0xbacbf4, 0xbacbf4, 0xbacbf4, 0xbacbf4, 0xbacbf4, 0xbacbf4, 0xbacbf4,
			0x666666, 0x666666, 0x666666, 0x666666, 0x666666, 0x666666, 0x666666, 0x666666, 0x666666,
			0x666666
		};
		
		
		int vTrackShade[] = { 0x9cc0, 0x8bb9, 0x60a6, 0xd589d, 0xd539c };
		int hTrackShade[] = { 0x9cc0, 0x8bb9, 0x60a6, 0xd589d, 0xd539c };
		
		int vTrackHi[] = { 0x9c9b9b, 0xe4e2e2, 0xffffff, 0xaba9a8, 0x838181 };
		int hTrackHi[] = { 0x9c9b9b, 0xe4e2e2, 0xffffff, 0xaba9a8, 0x838181 };
		
		trackShadowH = Image.createRGBImage(vTrackShade, 5, 1, false);
		trackShadowV = Image.createRGBImage(hTrackShade, 1, 5, false);
		
		trackLightH = Image.createRGBImage(vTrackHi, 5, 1, false);
		trackLightV = Image.createRGBImage(hTrackHi, 1, 5, false);
		
		thumbImage = Image.createRGBImage(arrows, 9, 9, false);
	}
	
	/**
	 * thumbImage is kept; staticClinitSuperClone must run again before a compact bar is painted.
	 */
	public static void staticSuperCleaningRoutine()
	{
		trackShadowH = null;
		trackShadowV = null;
		trackLightH = null;
		trackLightV = null;
	}
}
