package at.rennevik.physics2DDesigner;

import java.awt.Color;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Vector;

import at.rennevik.align.util.GridPoint;

/**
 * A link from a body to a body through an anchor point, with a text (its SpringState) shown at
 * the anchor. An open link runs start - anchor - end; a closed one also joins end and start. It
 * annotates the design and takes no part in a run. The anchor is its handle.
 */
public final class ControllerNode extends HandleElement {

	private final boolean closed;
	private ElementPainter start, end;
	private GridPoint anchor;
	private SpringState data = new SpringState();

	public ControllerNode(boolean closed) {
		super(new Color(60, 60, 60));
		this.closed = closed;
	}

	public final void setStart(ElementPainter start) {
		this.start = start;
	}

	public final ElementPainter getStart() {
		return start;
	}

	public final void setEnd(ElementPainter end) {
		this.end = end;
	}

	public final ElementPainter getEnd() {
		return end;
	}

	public final boolean hasEnd() {
		return end != null;
	}

	public final void setAnchor(GridPoint anchor) {
		this.anchor = new GridPoint(anchor);
	}

	/** Takes the document's default text. */
	public final void applyDefaults(SpringState defaults) {
		data = (SpringState) defaults.copy();
	}

	public final SpringState getData() {
		return data;
	}

	/** Draws the link as it would be with its next point at pt. */
	public final void paintPreview(Canvas g, GridPoint pt) {
		g.setColor(Color.red);
		GridPoint s = start.getPosition();
		if (end == null) {
			g.drawLine(s.x, s.y, pt.x, pt.y);
			return;
		}
		GridPoint e = end.getPosition();
		g.drawLine(s.x, s.y, pt.x, pt.y);
		g.drawLine(pt.x, pt.y, e.x, e.y);
		if (closed)
			g.drawLine(e.x, e.y, s.x, s.y);
	}

	@Override
	public final void drawWithChildren(Canvas g, Color color, Color highlight, boolean ignoreHighlight) {
		draw(g, color, highlight);
		if (ignoreHighlight && highlight != null) {
			start.drawWithChildren(g, highlight, highlight, ignoreHighlight);
			end.drawWithChildren(g, highlight, highlight, ignoreHighlight);
		}
	}

	public final void draw(Canvas g, Color color, Color highlight) {
		GridPoint s = start.getPosition(), e = end.getPosition();
		g.setColor(color);
		g.drawLine(s.x, s.y, anchor.x, anchor.y);
		g.drawLine(anchor.x, anchor.y, e.x, e.y);
		if (closed)
			g.drawLine(e.x, e.y, s.x, s.y);
		double r = 4 / g.getZoom();
		g.drawRect((int) (anchor.x - r), (int) (anchor.y - r), (int) (2 * r), (int) (2 * r));
		g.drawString(data.getText(), (int) (anchor.x + 2 * r), anchor.y);
	}

	final GridPoint handleAt(Canvas g, GridPoint p) {
		return near(g, p, anchor) ? anchor : null;
	}

	final GridPoint mainHandle() {
		return anchor;
	}

	public final boolean crosses(Canvas g, GridPoint c1, GridPoint c2) {
		return anchor.isInRectangle(c1, c2);
	}

	/** Tag 2, closed, start and end body, anchor, text. */
	public final void save(BinaryDataOutputStream out, Vector bodies) {
		try {
			out.write(2);
			out.writeBoolean(closed);
			out.write(bodies.indexOf(start));
			out.write(bodies.indexOf(end));
			out.writePoint(anchor);
			SpringState.save(out, data);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public final String toHaml(Vector bodies) {
		return "%link{start: " + bodies.indexOf(start) + ", end: " + bodies.indexOf(end) + ", anchor_x: "
				+ DesignDocument.units(anchor.x) + ", anchor_y: " + DesignDocument.units(anchor.y) + ", closed: "
				+ closed + ", text: \"" + data.getText().replace("\"", "\\\"") + "\"}";
	}
}
