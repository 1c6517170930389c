package at.rennevik.physics2DDesigner;

import java.awt.Color;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Vector;

import at.rennevik.align.Curve;
import at.rennevik.align.Sprite;
import at.rennevik.align.util.GridPoint;

/**
 * A body of the design: a Sprite that draws itself, answers hit tests and is moved by dragging
 * it. Each body gets its own copy of the shape it is made from, centred on its centroid, so the
 * body's position is its centre.
 */
public final class ElementPainter extends Sprite implements Connectable {

	private Color color = new Color(120, 170, 230);
	private final Vector listeners = new Vector();
	private boolean dragging, moved;
	private GridPoint dragPoint = new GridPoint();

	public ElementPainter(int x, int y, Curve shape, boolean visible) {
		super(-1, shape.getControlPoints().length, copyOf(shape), visible);
		setPosition(new GridPoint(x, y));
	}

	/** A body with the state of a sprite read from a saved design. */
	public ElementPainter(Sprite s) {
		super(s);
	}

	private static Curve copyOf(Curve shape) {
		GridPoint[] points = new GridPoint[shape.getControlPoints().length];
		for (int i = 0; i < points.length; i++)
			points[i] = new GridPoint(shape.getControlPoints()[i]);
		Curve c = new Curve(points);
		c.relax();
		c.setMass(shape.getMass());
		c.setDamping(shape.getDamping());
		c.setResolution(shape.getResolution());
		return c;
	}

	/** Sets the index that a run's copies are looked up by. */
	final void setIndex(int index) {
		this.index = index;
	}

	public final Color getColor() {
		return color;
	}

	public final void setColor(Color c) {
		color = c;
	}

	public final void drawWithChildren(Canvas g, Color color, Color highlight, boolean ignoreHighlight) {
		draw(g, color, highlight);
	}

	public final void draw(Canvas g, Color fill, Color outline) {
		paint(g, this, fill, outline);
	}

	/** Draws a sprite's outline filled with fill, and outlined unless outline is null. */
	static void paint(Canvas g, Sprite s, Color fill, Color outline) {
		GridPoint[] pts = s.getPoints();
		GridPoint p = s.getPosition();
		if (pts.length == 1) {
			int r = s.getShape().getRadius();
			g.setColor(fill);
			g.fillArc(p.x - r, p.y - r, 2 * r, 2 * r, 0, 360);
			if (outline != null) {
				g.setColor(outline);
				g.drawArc(p.x - r, p.y - r, 2 * r, 2 * r, 0, 360);
				// a spoke shows how the ball has turned
				g.drawLine(p.x, p.y, pts[0].x, pts[0].y);
			}
			return;
		}
		int[] xs = new int[pts.length], ys = new int[pts.length];
		for (int i = 0; i < pts.length; i++) {
			xs[i] = pts[i].x;
			ys[i] = pts[i].y;
		}
		g.setColor(fill);
		g.fillPolygon(xs, ys, pts.length);
		if (outline != null) {
			g.setColor(outline);
			g.drawPolygon(xs, ys, pts.length);
		}
	}

	/** True if p lies on or inside the sprite's outline. */
	static boolean contains(Sprite s, GridPoint p) {
		GridPoint[] pts = s.getPoints();
		if (pts.length == 1) {
			GridPoint d = new GridPoint(p);
			d.subtract(s.getPosition());
			return d.length() <= s.getShape().getRadius();
		}
		boolean inside = false;
		for (int i = 0, j = pts.length - 1; i < pts.length; j = i++) {
			if ((pts[i].y > p.y) != (pts[j].y > p.y)
					&& p.x < (long) (pts[j].x - pts[i].x) * (p.y - pts[i].y) / (pts[j].y - pts[i].y) + pts[i].x)
				inside = !inside;
		}
		return inside;
	}

	/** The point of the outline nearest to p. */
	public final GridPoint closestPoint(GridPoint p) {
		GridPoint[] pts = getPoints();
		if (pts.length == 1) {
			GridPoint d = new GridPoint(p);
			d.subtract(position);
			d.normalize();
			d.scale((long) shape.getRadius());
			d.add(position);
			return d;
		}
		GridPoint best = null;
		double bestDist = Double.MAX_VALUE;
		for (int i = 0, j = pts.length - 1; i < pts.length; j = i++) {
			double ex = pts[i].x - pts[j].x, ey = pts[i].y - pts[j].y;
			double t = ((p.x - pts[j].x) * ex + (p.y - pts[j].y) * ey) / (ex * ex + ey * ey);
			t = Math.max(0, Math.min(1, t));
			GridPoint q = new GridPoint((int) (pts[j].x + t * ex), (int) (pts[j].y + t * ey));
			double dist = Math.hypot(q.x - p.x, q.y - p.y);
			if (dist < bestDist) {
				bestDist = dist;
				best = q;
			}
		}
		return best;
	}

	public final int hitTest(Canvas panel, GridPoint coord) {
		return contains(this, coord) ? 2 : -1;
	}

	public final boolean crosses(Canvas panel, GridPoint corner1, GridPoint corner2) {
		return position.isInRectangle(corner1, corner2);
	}

	public final int beginDrag(Canvas panel, GridPoint coord, GridPoint pointer) {
		if (dragging)
			return 2;
		if (!contains(this, coord))
			return -1;
		finishDrag(2, coord, pointer);
		return 2;
	}

	/** A hit of 2 starts moving the body from newCoord on. */
	public final void finishDrag(int hitTest, GridPoint coord, GridPoint newCoord) {
		if (hitTest == 2 && !dragging) {
			dragging = true;
			dragPoint = newCoord;
		}
	}

	/** Moves the body by the pointer's change since the last call. */
	public final GridPoint dragTo(GridPoint newCoord) {
		GridPoint delta = new GridPoint(newCoord);
		delta.subtract(dragPoint);
		if (dragging) {
			position.add(delta);
			reset(0);
			dragPoint = newCoord;
			moved = true;
		}
		return delta;
	}

	public final boolean endDrag() {
		boolean result = dragging && moved;
		dragging = false;
		moved = false;
		return result;
	}

	public final boolean isDragging() {
		return dragging;
	}

	public final void addListener(SpringListener l) {
		listeners.add(l);
	}

	public final void removeListener(SpringListener l) {
		listeners.remove(l);
	}

	/** Writes the body as Sprite.read reads it; shapes are named by their index. */
	public final void save(BinaryDataOutputStream out, Vector bodies) {
		try {
			out.writePoint(position);
			out.writePoint(velocity);
			out.writeInt(heading);
			out.writeInt(speed);
			out.write(shape.getIndex());
			out.write((isActive() ? 1 : 0) | (isRotatable() ? 2 : 0) | (isSolid() ? 0 : 4) | (isVisible() ? 0 : 8));
			out.writeInt(getFlags());
			out.writeUTF("");
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public final String toHaml(Vector bodies) {
		StringBuilder points = new StringBuilder();
		GridPoint[] pts = shape.getControlPoints();
		for (int i = 0; i < pts.length; i++)
			points.append(i > 0 ? " " : "").append(DesignDocument.units(pts[i].x)).append(',').append(DesignDocument.units(pts[i].y));
		return "%body{index: " + bodies.indexOf(this) + ", x: " + DesignDocument.units(position.x) + ", y: "
				+ DesignDocument.units(position.y) + ", heading: " + heading + ", points: \"" + points + "\"}";
	}
}
