/*
 * A binary tree of widgets split by height, used to narrow down which widgets fall in a region.
 * build halves a node at mid-height until its list is small, its area is short, or the tree is
 * deep, and each leaf keeps its widget list. collect gathers the leaf nodes themselves whose
 * bounds overlap a region. The caller then scans those leaves' items, and the same widget may
 * appear in more than one leaf.
 */
package unnamed;

import java.util.Vector;

import multime.MultiME;

final class SpatialNode {

	private Rect bounds;
	private int depth = 0;
	private boolean leaf = false;
	Vector items;
	private SpatialNode left;
	private SpatialNode right;

	static {
		MultiME.classLoaded("el");
	}

	public SpatialNode(int level) {
		this.depth = level;
	}

	final void build(Rect bounds, Vector items) {
		this.bounds = bounds;
		// A node is a leaf when it has fewer than 64 widgets, is under 64 pixels tall, or is
		// deeper than 8. The depth test keeps leaves at depth 9 or less.
		if (items.size() < 64 || (bounds.getHeight() < 64) || (this.depth > 8)) {
			this.leaf = true;
			this.items = items;
			// The leaf keeps the vector it is given, not a copy, and trims that vector's capacity.
			this.items.trimToSize();
		} else {
			// split horizontally at the middle; widgets crossing the line go to both halves
			this.left = new SpatialNode(this.depth + 1);
			this.right = new SpatialNode(this.depth + 1);
			Vector leftItems = new Vector();
			Vector rightItems = new Vector();
			int splitY = bounds.top + (bounds.getHeight() / 2);
			Rect leftBounds = new Rect(bounds);
			Rect rightBounds = new Rect(bounds);
			leftBounds.bottom = splitY;
			rightBounds.top = splitY;
			for (int i = 0; i < items.size(); i++) {
				Widget w = (Widget) items.elementAt(i);
				// The tests overlap on purpose: with splitY 200, a widget spanning 190–210, or one
				// touching 200, goes into both halves.
				if (w.top <= splitY) leftItems.addElement(w);
				if (w.bottom >= splitY) rightItems.addElement(w);
			}
			this.left.build(leftBounds, leftItems);
			this.right.build(rightBounds, rightItems);
		}
	}

	final void collect(Rect region, Vector results) {
		// A subtree whose bounds give zero intersection area with the region is skipped entirely.
		if (region.intersectArea(this.bounds) == 0) return;
		if (this.leaf) {
			results.addElement(this);
		} else {
			if (this.left != null) this.left.collect(region, results);
			if (this.right != null) this.right.collect(region, results);
		}
	}

	public static void staticClinitSuperClone() {
		MultiME.classLoaded("el");
	}

	public static void staticSuperCleaningRoutine() {}
}
