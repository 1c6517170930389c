package at.rennevik.align;

import java.util.Vector;

/**
 * A list of curves. Each added curve gets its position in the list as index.
 */
public class CurveList {

	/**
	 * Each curve's index equals its position here, and -1 means it is not in a list.
	 */
	protected Vector items = new Vector();

	public CurveList() {
	}

	/**
	 * Creates a new CurveList holding the same curves
	 * 
	 * @param c
	 *            original CurveList
	 */
	public CurveList(CurveList c) {
		// This is a shallow copy: the curves are shared and keep the indices they already have.
		for (int i = 0; i < c.items.size(); i++)
			items.addElement(c.items.elementAt(i));
	}

	/**
	 * creates a copy of the curve list
	 * 
	 * @return new CurveList
	 */
	public CurveList copy() {
		return new CurveList(this);
	}

	/**
	 * Adds a curve to the list, unless it already has an index
	 * 
	 * @param newItem
	 */
	public void add(Curve newItem) {
		// A curve already indexed, here or in another list, is ignored.
		if (newItem.index >= 0)
			return;
		newItem.index = items.size();
		items.addElement(newItem);
	}

	public void addAll(Vector v) {
		for (int i=0;i< v.size();i++) {
			// Every element must be a Curve.
			Curve c = (Curve)v.elementAt(i);
			if (c.index >= 0)
				continue;
			c.index = items.size();
			items.addElement(c);
		}
	}
	/**
	 * Restores index equals position for the curve now in that slot.
	 */
	protected final void updateIndex(int index) {
		// sets the stored curve's index to its position in the list
		((Curve) items.elementAt(index)).index = index;
	}

	/**
	 * The Curves in this list.
	 * 
	 * @return items
	 */
	public final Vector getItems() {
		return items;
	}

}
