/*
 * Declares the color, painting, hit-testing, dragging and listener-registration operations of an
 * element edited on a Canvas.
 */
package at.rennevik.physics2DDesigner;

import java.awt.Color;

import at.rennevik.align.util.GridPoint;

public interface SpringElement

{
	Color getColor();
	void setColor(Color c);
	void drawWithChildren(Canvas g, Color color, Color highlight, boolean ignoreHighlight);
	void draw(Canvas g, Color color, Color highlight);
	/**
	 * Returns an int code; Spring, for example, answers 2 for a hit and -1 for a miss.
	 */
	int hitTest(Canvas panel, GridPoint coord);
	int beginDrag(Canvas panel, GridPoint coord, GridPoint dragPoint);
	void finishDrag(int hitTest, GridPoint coord, GridPoint newCoord);
	boolean isDragging();
	boolean endDrag();
	GridPoint dragTo(GridPoint newCoord);
	void addListener(SpringListener springListener);
	void removeListener(SpringListener springListener);
}
