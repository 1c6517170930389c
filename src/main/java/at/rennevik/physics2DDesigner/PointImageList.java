/*
 * Keeps a curve list together with a parallel vector of images, one slot per curve, addressed by
 * the curve's index. Adding a curve appends an empty slot, setImage fills it and getImage reads it
 * through a sprite's shape. Removing a curve drops both entries and renumbers the curves that
 * follow; simpleCount tracks how many curves are not Layout.
 */
package at.rennevik.physics2DDesigner;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.util.Vector;

import at.rennevik.align.Layout;
import at.rennevik.align.Curve;
import at.rennevik.align.CurveList;
import at.rennevik.align.Sprite;

public final class PointImageList extends CurveList {

	/**
	 * Entry i holds the image for entry i of items; add and remove keep both vectors the same
	 * length.
	 */
	private Vector images = new Vector();

	/**
	 * Counts the curves added that are not Layout.
	 */
	private int simpleCount = 0;

	public PointImageList() {
	}

	private PointImageList(CurveList other) {
		super(other);
		// A PointImageList source passes its image references along without duplicating the
		// images; any other list gets one null slot per item so the sizes still match.
		if (other instanceof PointImageList) {
			for (int i = 0; i < ((PointImageList) other).images.size(); i++)
				images.addElement(((PointImageList) other).images.elementAt(i));
		} else {
			for (int i = 0; i < items.size(); i++)
				images.addElement(null);
		}
	}

	public final CurveList copy() {
		return new PointImageList(this);
	}

	public final void add(Curve p) {
		addCurve(p, null);
	}

	public final void addAll(Vector curves) {
		for (int i = 0; i < curves.size(); i++) {
			addCurve((Curve) curves.get(i), null);
		}
	}

	private void addCurve(Curve p, Image image) {
		super.add(p);
		// Must be mirrored by the decrement in removeCurve to keep simpleCount right.
		if (!(p instanceof Layout))
			simpleCount++;
		images.addElement(null);
	}

	public final void setImage(BufferedImage image, Curve p) {
		int index;
		// An index past the end of images is ignored without error.
		if ((index = p.getIndex()) < images.size())
			images.setElementAt(image, index);
	}

	public final BufferedImage getImage(Sprite p) {
		return (BufferedImage) images.elementAt(p.getShape().getIndex());
	}

	public final void removeCurve(Curve p) {
		int index = -1;
		// Lookup is by reference identity, and p must be in the list, since an index of -1 would
		// reach remove.
		for (int i = 0; i < items.size(); i++)
			if (items.elementAt(i) == p) {
				index = i;
				break;
			}
		if (!(p instanceof Layout))
			simpleCount--;
		items.remove(index);
		images.remove(index);
		// Items after the removed one shift down by one, so their stored indexes are refreshed to
		// keep getImage lookups aligned.
		for (int j = index; j < items.size(); j++)
			updateIndex(j);
	}
}
