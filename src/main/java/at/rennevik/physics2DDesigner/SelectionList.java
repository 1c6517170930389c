package at.rennevik.physics2DDesigner;

import java.util.List;
import java.util.Vector;

/**
 * The selected elements and the current one among them. In single selection a newly selected
 * element replaces the others; otherwise it is added. Selecting null clears the list. The cursor
 * mode and the allowed transforms (a bit set, 31 for all) are kept for the elements' sake.
 */
public final class SelectionList {

	private final Vector elements = new Vector();
	private SpringElement current;
	private boolean singleSelection = true;
	private int mode = 0;
	private int allowedTransforms = 31;

	public final void select(SpringElement e) {
		if (e == null || singleSelection)
			elements.clear();
		if (e != null && !elements.contains(e))
			elements.add(e);
		current = e;
	}

	public final SpringElement getCurrent() {
		return current;
	}

	public final void setCurrent(SpringElement e) {
		current = e;
	}

	public final List getElements() {
		return elements;
	}

	public final boolean contains(SpringElement e) {
		return elements.contains(e);
	}

	public final void setMode(int mode) {
		this.mode = mode;
	}

	public final void setSingleSelection(boolean single) {
		singleSelection = single;
	}

	public final void setAllowedTransforms(int transforms) {
		allowedTransforms = transforms;
	}
}
