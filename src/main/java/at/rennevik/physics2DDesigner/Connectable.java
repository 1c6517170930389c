package at.rennevik.physics2DDesigner;

import java.util.Vector;

import at.rennevik.align.util.GridPoint;

/**
 * An element of a design: drawn, hit and dragged as a SpringElement, found by a selection
 * rectangle, saved and exported. bodies is the document's list of bodies, by which an element
 * names the bodies it joins.
 */
public interface Connectable extends SpringElement {
	boolean crosses(Canvas panel, GridPoint corner1, GridPoint corner2);
	void save(BinaryDataOutputStream out, Vector bodies);
	String toHaml(Vector bodies);
}
