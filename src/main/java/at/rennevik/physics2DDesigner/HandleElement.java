package at.rennevik.physics2DDesigner;

import java.awt.Color;
import java.util.Vector;

import at.rennevik.align.util.GridPoint;

/**
 * An element of a design that is dragged by its handle points: a drag moves the handle under
 * the pointer by the pointer's change. A group move (finishDrag with 2) moves the main handle.
 */
abstract class HandleElement implements Connectable {

	private Color color;
	private final Vector listeners = new Vector();
	private GridPoint handle, dragPoint;
	private boolean moved;

	HandleElement(Color color) {
		this.color = color;
	}

	/** The handle under p, or null. */
	abstract GridPoint handleAt(Canvas g, GridPoint p);

	/** The handle that a group move moves; none unless a subclass has one. */
	GridPoint mainHandle() {
		return null;
	}

	/** How far from a point the pointer still hits it: five screen pixels. */
	static double reach(Canvas g) {
		return 5 / (g == null ? 1 / 1024.0 : g.getZoom());
	}

	static boolean near(Canvas g, GridPoint p, GridPoint q) {
		return Math.hypot(p.x - q.x, p.y - q.y) < reach(g);
	}

	public final Color getColor() {
		return color;
	}

	public final void setColor(Color c) {
		color = c;
	}

	public void drawWithChildren(Canvas g, Color color, Color highlight, boolean ignoreHighlight) {
		draw(g, color, highlight);
	}

	/** 2 on a handle, -1 elsewhere. */
	public int hitTest(Canvas g, GridPoint p) {
		return handleAt(g, p) != null ? 2 : -1;
	}

	public final int beginDrag(Canvas g, GridPoint coord, GridPoint pointer) {
		if (handle == null)
			grab(handleAt(g, coord), pointer, false);
		return handle != null ? 2 : -1;
	}

	public final void finishDrag(int hitTest, GridPoint coord, GridPoint newCoord) {
		if (hitTest == 2 && handle == null)
			grab(mainHandle(), newCoord, false);
	}

	/** Starts dragging handle h from the pointer at from; moved tells whether it counts as moved. */
	final void grab(GridPoint h, GridPoint from, boolean moved) {
		handle = h;
		dragPoint = from;
		this.moved = moved;
	}

	public final GridPoint dragTo(GridPoint p) {
		GridPoint delta = new GridPoint(p);
		if (handle != null) {
			delta.subtract(dragPoint);
			handle.add(delta);
			dragPoint = p;
			moved = true;
		}
		return delta;
	}

	public boolean endDrag() {
		boolean result = handle != null && moved;
		handle = null;
		moved = false;
		return result;
	}

	public final boolean isDragging() {
		return handle != null;
	}

	public final void addListener(SpringListener l) {
		listeners.add(l);
	}

	public final void removeListener(SpringListener l) {
		listeners.remove(l);
	}
}
