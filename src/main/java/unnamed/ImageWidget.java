/*
 * Shows an image that is either passed in directly or looked up by a long id in the shared image
 * store on the first paint that finds it. paint sizes the widget to the image unless it is tiled,
 * and decodes the bytes into an Image cached on the ImageData. It then either scales the image and
 * draws it once, or repeats it across the part of the widget inside the owner's bounds. onTap
 * either opens a download-size menu, when MainCanvas.downloadCheck is set, or highlights the
 * widget and sends its markup. While ServerSyncThread.busy is set, taps are consumed and ignored.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import multime.MultiME;

final class ImageWidget extends Widget {
	private long key;
	private ImageData imageData;
	private boolean resolved = false;
	boolean tiled = false;
	boolean highlighted = false;

	static {
		MultiME.classLoaded("em");
	}

	/**
	 * Size stays unset until paint finds the matching entry in the image store.
	 */
	ImageWidget(int left, int top, long key, Clickable owner) {
		this.reset();
		this.key = key;
		this.left = (short) left;
		this.top = top;
		this.owner = owner;
	}

	/**
	 * The data must not be null, since its width and height are read at once.
	 */
	ImageWidget(int left, int top, ImageData data, Clickable owner) {
		this.reset();
		this.left = (short) left;
		this.top = top;
		this.imageData = data;
		this.resolved = true;
		this.setWidth(this.imageData.width);
		this.setHeight(this.imageData.height);
		this.owner = owner;
	}

	final void paint() {
		Graphics g = AppState.graphics;
		if (!this.resolved) {
			ImageStore store = AppState.imageStore;
			int size = store.entries.size();
			ImageData found = null;
			// the search stops at the first empty slot
			for (int i = 0; i < size; i++) {
				ImageData entry = (ImageData) store.entries.elementAt(i);
				// A null entry or one with id 0 ends the search, so any entries after it are never
				// checked.
				if (entry == null || entry.id == 0L) break;
				if (entry.id == this.key) {
					found = entry;
					break;
				}
			}
			this.imageData = found;
			// resolved stays false here, so the lookup is retried on every paint until the entry
			// appears.
			if (this.imageData == null) return;
			if (!this.tiled) {
				this.setWidth(this.imageData.width);
				this.setHeight(this.imageData.height);
			}
			this.resolved = true;
			// On the paint that first resolves the image, drawing is skipped if the widget's
			// unscrolled rect lies wholly outside the owner's bounds.
			if (this.top > this.owner.bounds.bottom || 
				this.bottom < this.owner.bounds.top || 
				this.left > this.owner.bounds.right || 
				this.right < this.owner.bounds.left) return;
		} else if (this.imageData == null) {
			return;
		}
		Image img = decodeImage(this.imageData);
		if (!this.tiled) {
			try {
				// The image is scaled again on every paint. On OutOfMemoryError the assignment
				// never happens, so the unscaled image is drawn.
				img = THJava.scaleImage(img, this.getWidth(), this.getHeight());
			} catch (OutOfMemoryError e) { }
		}
		if (img != null) {
			int ox = this.owner.getScrollX();
			int oy = this.owner.getScrollY();
			if (!this.tiled) {
				g.drawImage(img, this.left - ox, this.top - oy, 0);
			} else {
				int iw = img.getWidth();
				int ih = img.getHeight();
				// A zero-sized image would cause a division by zero in the tile ranges below.
				if (iw == 0 || ih == 0) return;
				Rect clip = this.owner.bounds;
				// A copy of the owner's bounds is narrowed to the widget's rect, giving the
				// visible area to tile.
				Rect rc = new Rect(clip);
				if (rc.top < this.top) rc.top = this.top;
				if (rc.bottom > this.bottom) rc.bottom = this.bottom;
				if (rc.left < this.left) rc.left = this.left;
				if (rc.right > this.right) rc.right = this.right;
				// Tile index ranges cover the visible area. For example, top 100, tile height 30
				// and visible rows 160–200 give jStart 2 and jEnd 3, so rows are drawn at 160 and
				// 190.
				int jStart = (rc.top - this.top) / ih;
				int jEnd = (rc.bottom - this.top) / ih;
				int iStart = (rc.left - this.left) / iw;
				int iEnd = (rc.right - this.left) / iw;
				AppState.saveClip();
				// The clip keeps the last, partial tiles from spilling past the widget.
				g.clipRect(this.left - ox, this.top - oy, this.getWidth(), this.getHeight());
				for (int j = jStart; j <= jEnd; j++) {
					int dy = this.top + j * ih;
					for (int i = iStart; i <= iEnd; i++) {
						int dx = this.left + i * iw;
						g.drawImage(img, dx - ox, dy - oy, Graphics.TOP | Graphics.LEFT);
					}
				}
				AppState.restoreClip();
			}
		}
	}

	final boolean onTap(int tx, int ty) {
		if (this.imageData == null) return false;
		if (this.contains(tx, ty)) {
			if (ServerSyncThread.busy) return true;
			if (MainCanvas.downloadCheck) {
				MainCanvas.downloadCheck = false;
				if (this.imageData == null) return true;
				if (ServerSyncThread.busy) return true;
				FolderMenu menu = new FolderMenu(new String[]{"Actual Size", "Fit to Screen", "Fit to Width", "Fit to Height"}, "Download Image", 0, 4);
				menu.payload = this;
				menu.showSelect();
			} else {
				int sx = this.left - this.owner.getScrollX();
				int sy = this.top - this.owner.getScrollY();
				drawSelection(AppState.graphics, sx, sy, this.getWidth(), this.getHeight());
				// Set before sending, so later taps on image widgets are ignored until it is
				// cleared.
				ServerSyncThread.busy = true;
				// the bounds are collapsed to the tapped point while the link is built
				short savedLeft = this.left; short savedRight = this.right;
				int savedTop = this.top; int savedBottom = this.bottom;
				// The widget's bounds are set to the tap point only for the toMarkup call and
				// restored right after.
				this.left = this.right = (short) tx;
				this.top = this.bottom = ty;
				THJava.send(this.toMarkup());
				this.left = savedLeft; this.top = savedTop; this.right = savedRight; this.bottom = savedBottom;
			}
			return true;
		}
		return false;
	}

	static void drawSelection(Graphics g, int x, int y, int w, int h) {
		g.setColor(0xFFFF00);
		// w - 1 and h - 1 keep the frame inside w by h pixels. The dotted black stroke over solid
		// yellow gives a two-colour frame.
		g.drawRect(x, y, w - 1, h - 1);
		g.setColor(0);
		g.setStrokeStyle(Graphics.DOTTED);
		g.drawRect(x, y, w - 1, h - 1);
		g.setStrokeStyle(Graphics.SOLID);
	}

	private static Image decodeImage(ImageData data) {
		Image img = null;
		// Bytes are decoded at most once on success, and the result is cached in data.image. With
		// no bytes, null is returned and nothing is cached.
		if (data.image == null) {
			if (data.bytes != null) {
				try {
					try {
						img = Image.createImage(data.bytes, 0, data.bytes.length);
					} catch (OutOfMemoryError e) {
						// After an OutOfMemoryError the store frees memory and decoding is tried
						// once more. That retry returns null instead of throwing, and a null
						// result is cached, so the next paint tries again.
						AppState.imageStore.freeMemory();
						img = createImageFromBytes(data.bytes);
					}
				} catch (Exception e) { }
				data.image = img;
			}
		} else {
			img = data.image;
		}
		return img;
	}

	/**
	 * Returns null if MultiME fails to load the path.
	 */
	public static Image loadImage(String path) {
		Image img = null;
		try {
			img = MultiME.createImage(path, "em");
		} catch (Exception e) { }
		return img;
	}

	public static Image createImageFromBytes(byte[] data) {
		Image img = null;
		try {
			img = Image.createImage(data, 0, data.length);
		} catch (Exception e) { } catch (OutOfMemoryError e) { }
		return img;
	}

	public static void staticClinitSuperClone() {
		MultiME.classLoaded("em");
	}

	public static void staticSuperCleaningRoutine() {}
}
