/*
 * Editor-side spring that extends the align spring with attachment flags, endpoint dragging, a
 * display color, and save and HAML export. Each end moves through its offset: beginDrag picks an
 * end near the pointer, dragTo shifts it by the pointer's movement since the last call, and
 * endDrag clears the drag and reports whether anything moved. finishDrag instead marks both ends
 * dragged, so the whole spring follows the pointer. Every constructor takes the next color from a
 * six-entry palette through a counter shared by all instances.
 */
package at.rennevik.physics2DDesigner;

import java.awt.Color;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Vector;

import at.rennevik.align.Collider;
import at.rennevik.align.Sprite;
import at.rennevik.align.util.GridPoint;

public final class Spring extends at.rennevik.align.Spring implements
		Connectable {

	/**
	 * Set by attachStart; nothing here clears it again, so isFullyAttached stays true once both
	 * ends were attached.
	 */
	private boolean startAttached;
	private boolean endAttached;
	private boolean startDragged;
	private boolean endDragged;
	/**
	 * Pointer position at the last drag step; dragTo measures the next movement from it.
	 */
	private GridPoint dragPoint;
	/**
	 * Set by dragTo, read and cleared by endDrag.
	 */
	private boolean moved;
	private Color color;

	/**
	 * Shared by all Spring instances; each constructor reads it and then advances it modulo the
	 * palette length, so the seventh spring created gets palette[0] again.
	 */
	private static int colorIndex = 0;
	private static final Color[] palette = new Color[] {
			new Color(140, 0, 0),
			new Color(140, 140, 0),
			new Color(0, 140, 0),
			new Color(0, 140, 140),
			new Color(0, 0, 140),
			new Color(140, 0, 140) };

	private Vector listeners = new Vector();

	public Spring() {

		super(null, null, null, null, 0);
		startAttached = false;
		endAttached = false;
		startDragged = false;
		endDragged = false;
		moved = false;
		meta = new SpringState();

		color = palette[colorIndex];
		colorIndex = (colorIndex + 1) % palette.length;
	}

	protected Spring(at.rennevik.align.Spring spring,
			Sprite[] map) {

		super(spring, null);
		startAttached = false;
		endAttached = false;
		startDragged = false;
		endDragged = false;
		moved = false;

		color = palette[colorIndex];
		colorIndex = (colorIndex + 1) % palette.length;

		// The base copy may already supply state, so a fresh SpringState is made only when it left
		// none.
		if (meta == null)
			meta = new SpringState();
	}

	private Spring(Spring spring,
			Sprite[] map) {

		super(spring, map);
		startAttached = false;
		endAttached = false;
		startDragged = false;
		endDragged = false;
		moved = false;
		// Takes the result of meta.copy() instead of sharing the source's state object.
		meta = spring.meta.copy();

		color = palette[colorIndex];
		colorIndex = (colorIndex + 1) % palette.length;
	}

	public final Collider pick(Sprite[] map) {

		Spring copy;
		(copy = new Spring(this, map)).color = color;
		return copy;
	}

	public final Color getColor() {

		return color;
	}

	public final void setColor(final Color c) {

		color = c;
	}

	public final void attachStart(Sprite newStart, GridPoint coord) {

		setStartNode(newStart);
		setStartOffset(coord);
		startAttached = true;
	}

	public final void attachEnd(Sprite newEnd, GridPoint newEndOffset) {

		setEndNode(newEnd);
		setEndOffset(newEndOffset);
		endAttached = true;
	}

	public final void updateRest() {

		super.updateRest();
	}

	public final boolean isFullyAttached() {

		if (startAttached && endAttached)
			return true;
		return false;
	}

	/**
	 * Draws the spring; only when ignoreHighlight is set and a highlight color is given, it also
	 * redraws each attached node that is an ElementPainter entirely in the highlight color.
	 */
	public final void drawWithChildren(Canvas g, Color color,
			Color highlight, boolean ignoreHighlight) {

		draw(g, color, highlight);
		if (ignoreHighlight && highlight != null) {
			if (getStartNode() instanceof ElementPainter)
				((ElementPainter) getStartNode()).drawWithChildren(g,
						highlight, highlight, ignoreHighlight);
			if (getEndNode() instanceof ElementPainter)
				((ElementPainter) getEndNode()).drawWithChildren(g,
						highlight, highlight, ignoreHighlight);
		}
	}

	public final void draw(Canvas g, Color color, Color highlight) {

		// Handle circles stay 10 screen pixels across at any zoom: at zoom 2 the arc is 5 units
		// wide and starts 2.5 units before the point, truncated to int.
		final GridPoint offset = new GridPoint(getStartPoint());
		double zoom = g.getZoom();
		g.setColor((startDragged) ? Color.red : Color.black);
		g.drawArc((int) (offset.x - 5. / zoom), (int) (offset.y - 5. / zoom),
				(int) (10. / zoom), (int) (10. / zoom), 0, 360);

		GridPoint end = new GridPoint(getEndPoint());
		g.setColor((endDragged) ? Color.red : Color.black);
		g.drawArc((int) (end.x - 5. / zoom), (int) (end.y - 5. / zoom),
				(int) (10. / zoom), (int) (10. / zoom), 0, 360);

		g.setColor(color);
		g.drawLine(offset.x, offset.y, end.x, end.y);
	}

	public final void drawAttachments(Canvas g,
			GridPoint coord) {

		g.setColor(Color.red);
		// Red guide lines run from each attached end to coord; an end with no node draws nothing.
		if (getStartNode() != null) {
			GridPoint anchor = new GridPoint(getStartPoint());
			g.drawLine(anchor.x, anchor.y, coord.x, coord.y);
		}
		if (getEndNode() != null) {
			GridPoint anchor = new GridPoint(getEndPoint());
			g.drawLine(anchor.x, anchor.y, coord.x, coord.y);
		}
	}

	private static boolean isNear(Canvas panel, GridPoint point,
			GridPoint target) {

		double zoom = panel.getZoom();
		final GridPoint diff = new GridPoint(point);
		diff.subtract(target);
		// The radius shrinks in canvas units as the zoom grows: at zoom 2 a point counts as near
		// only when it is under 2.5 units away.
		if (diff.length() < 5. / zoom)
			return true;
		return false;
	}

	public final int hitTest(Canvas panel, GridPoint coord) {

		// Both ends report the same code 2, so the result does not say which end was hit; a miss
		// gives -1.
		if (isNear(panel, getStartPoint(), coord))
			return 2;
		if (isNear(panel, getEndPoint(), coord))
			return 2;
		return -1;
	}

	/**
	 * Only the endpoints are tested, so a spring whose line passes through the rectangle with both
	 * ends outside returns false.
	 */
	public final boolean crosses(Canvas panel, GridPoint corner1, GridPoint corner2) {

		if (getStartPoint().isInRectangle(corner1, corner2))
			return true;
		if (getEndPoint().isInRectangle(corner1, corner2))
			return true;
		return false;
	}

	public final GridPoint dragTo(GridPoint pointer) {

		if (startDragged) {

			// Movement since the last step is added to the dragged end; for example, dragPoint
			// (10,10) and pointer (13,12) give a delta of (3,2).
			GridPoint delta = new GridPoint(pointer);
			delta.subtract(dragPoint);
			GridPoint start = getStartPoint();
			start.add(delta);
			setStartOffset(start);
		}
		if (endDragged) {

			GridPoint delta = new GridPoint(pointer);
			delta.subtract(dragPoint);
			GridPoint end = new GridPoint(getEndPoint());
			end.add(delta);
			setEndOffset(end);
		}
		// Storing the pointer makes each later call move the end only by the distance since the
		// previous call.
		if (startDragged || endDragged) {
			updateRest();
			dragPoint = pointer;
		}
		// moved is set even when no end is dragged, but endDrag reports it only while a drag is
		// active; the returned point is always a fresh default GridPoint.
		moved = true;
		return new GridPoint();
	}

	public final int beginDrag(Canvas panel, GridPoint coord,
			GridPoint pointer) {

		// A drag already in progress keeps its end, and the call just reports a hit again.
		if (startDragged || endDragged)
			return 2;
		// The start is checked first, so when both ends are near coord the start wins; the chosen
		// end jumps to pointer before the drag begins.
		if (isNear(panel, getStartPoint(), coord)) {
			startDragged = true;
			setStartOffset(pointer);
			dragPoint = pointer;
			return 2;
		}
		if (isNear(panel, getEndPoint(), coord)) {
			endDragged = true;
			setEndOffset(pointer);
			dragPoint = pointer;
			return 2;
		}
		return -1;
	}

	public final void finishDrag(int hitTest, GridPoint coord,
			GridPoint newCoord) {

		// Runs only for hit code 2 with no drag active: both ends shift by newCoord minus coord,
		// so coord (0,0) and newCoord (4,1) move each end by (4,1), and both stay marked so dragTo
		// then moves the whole spring.
		if (hitTest == 2 && !isDragging()) {
			startDragged = true;
			endDragged = true;
			GridPoint start = getStartPoint();
			start.add(newCoord);
			start.subtract(coord);
			GridPoint end = getEndPoint();
			end.add(newCoord);
			end.subtract(coord);
			setStartOffset(start);
			setEndOffset(end);
			dragPoint = newCoord;
		}
	}

	public final boolean endDrag() {

		// Computed before the flags are cleared, because isDragging reads them.
		boolean wasMoved = isDragging() && moved;
		startDragged = false;
		endDragged = false;
		dragPoint = new GridPoint();
		moved = false;
		return wasMoved;
	}

	public final boolean isDragging() {

		return startDragged | endDragged;
	}

	public final void addListener(SpringListener l) {

		listeners.add(l);
	}

	public final void removeListener(SpringListener l) {

		listeners.remove(l);
	}

	public final void advance(float factor) {

		// The factor becomes a truncated integer multiplier: factor 0.5 gives 2048 and factor
		// 0.0001 gives 0.
		int scaled = (int) (factor * 4096);
		getStartOffset().multiply(scaled);
		getEndOffset().multiply(scaled);
		updateRest();
	}

	public final void save(BinaryDataOutputStream out, Vector sprites) {

		try {
			// Record order: tag 1, start node index, start offset, end node index, end offset,
			// rest length, strength, then state. A node missing from sprites is written as index -1.
			out.write(1);
			out.write(sprites.indexOf(getStartNode()));
			out.writePoint(getStartOffset());
			out.write(sprites.indexOf(getEndNode()));
			out.writePoint(getEndOffset());
			out.writeInt(getLength());
			out.writeInt(strength);
			SpringState.save(out, (SpringState) meta);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public final String toHaml(Vector sprites) {

		// Node indices come from sprites and are -1 when a node is absent; only double quotes in
		// the text are escaped, so a"b is written as a\"b.
		return "%spring{start: " + sprites.indexOf(getStartNode()) + ", end: "
				+ sprites.indexOf(getEndNode()) + ", length: "
				+ DesignDocument.units(getLength()) + ", text: \""
				+ ((SpringState) meta).getText().replace("\"", "\\\"") + "\"}";
	}

	public final String toString() {

		// Both nodes must be set, because an unattached end makes getIndex fail on null.
		return "Spring (" + getStartNode().getIndex() + " - "
				+ getEndNode().getIndex() + ")";
	}

}
