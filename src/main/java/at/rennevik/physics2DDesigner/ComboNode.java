package at.rennevik.physics2DDesigner;

import java.awt.Color;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Vector;

import at.rennevik.align.Base;
import at.rennevik.align.Material;
import at.rennevik.align.MaterialHolder;
import at.rennevik.align.util.GridPoint;

/**
 * The landscape: a line through points kept in order of x, with the material of its surface.
 * Its segments are the world's Base; bodies stay on its upper side. A point is dragged by its
 * handle; the line itself can be selected but not dragged.
 */
public final class ComboNode extends HandleElement implements MaterialHolder {

	private final Vector points = new Vector();
	private final Material material = new Material();

	public ComboNode() {
		super(new Color(90, 140, 60));
	}

	public final Material getMaterial() {
		return material;
	}

	/** Adds a point where its x belongs. */
	public final void addPoint(GridPoint p) {
		int i = 0;
		while (i < points.size() && ((GridPoint) points.get(i)).x <= p.x)
			i++;
		points.insertElementAt(p, i);
	}

	/** Kind 1 adds a point at p; the landscape knows no other kind. */
	public final void transform(GridPoint p, GridPoint old, short kind) {
		if (kind == 1)
			addPoint(p);
	}

	/** Starts dragging the point at oldPos, just added, so that the pointer places it. */
	public final void connect(GridPoint p, GridPoint oldPos) {
		int i = indexOf(oldPos);
		if (i < 0)
			return;
		grab((GridPoint) points.get(i), new GridPoint(p), true);
	}

	private int indexOf(GridPoint p) {
		for (int i = 0; i < points.size(); i++)
			if (((GridPoint) points.get(i)).x == p.x && ((GridPoint) points.get(i)).y == p.y)
				return i;
		return -1;
	}

	/** Removes the point under p; the line stays when there is none. */
	public final void removeAt(Canvas g, GridPoint p) {
		points.remove(handleAt(g, p));
	}

	final GridPoint handleAt(Canvas g, GridPoint p) {
		for (int i = 0; i < points.size(); i++)
			if (near(g, p, (GridPoint) points.get(i)))
				return (GridPoint) points.get(i);
		return null;
	}

	/** The segments between neighbouring points, kept on their upper side. */
	public final Base toBase() {
		int n = Math.max(points.size() - 1, 0);
		GridPoint[] first = new GridPoint[n], second = new GridPoint[n];
		short[] flags = new short[n];
		for (int i = 0; i < n; i++) {
			first[i] = (GridPoint) points.get(i);
			second[i] = (GridPoint) points.get(i + 1);
			flags[i] = 2;
		}
		return new Base(first, second, flags);
	}

	public final void draw(Canvas g, Color color, Color highlight) {
		double r = 4 / g.getZoom();
		g.setColor(color);
		for (int i = 0; i + 1 < points.size(); i++) {
			GridPoint a = (GridPoint) points.get(i), b = (GridPoint) points.get(i + 1);
			g.drawLine(a.x, a.y, b.x, b.y);
		}
		if (highlight != null)
			g.setColor(highlight);
		for (int i = 0; i < points.size(); i++) {
			GridPoint a = (GridPoint) points.get(i);
			g.drawRect((int) (a.x - r), (int) (a.y - r), (int) (2 * r), (int) (2 * r));
		}
	}

	/** 2 on a point, 0 on the line, -1 elsewhere. */
	@Override
	public final int hitTest(Canvas g, GridPoint p) {
		if (handleAt(g, p) != null)
			return 2;
		for (int i = 0; i + 1 < points.size(); i++) {
			GridPoint a = (GridPoint) points.get(i), b = (GridPoint) points.get(i + 1);
			double ex = b.x - a.x, ey = b.y - a.y;
			double t = Math.max(0, Math.min(1, ((p.x - a.x) * ex + (p.y - a.y) * ey) / (ex * ex + ey * ey)));
			if (Math.hypot(a.x + t * ex - p.x, a.y + t * ey - p.y) < reach(g))
				return 0;
		}
		return -1;
	}

	public final boolean crosses(Canvas g, GridPoint c1, GridPoint c2) {
		for (int i = 0; i < points.size(); i++)
			if (((GridPoint) points.get(i)).isInRectangle(c1, c2))
				return true;
		return false;
	}

	/** Ends a drag and puts the moved point back in order of x. */
	@Override
	public final boolean endDrag() {
		for (int i = 0; i + 1 < points.size(); i++) {
			if (((GridPoint) points.get(i)).x > ((GridPoint) points.get(i + 1)).x) {
				addPoint((GridPoint) points.remove(i + 1));
				i = -1;
			}
		}
		return super.endDrag();
	}

	/** Writes the points and the material. */
	public final void save(BinaryDataOutputStream out, Vector bodies) {
		try {
			out.writeInt(points.size());
			for (int i = 0; i < points.size(); i++)
				out.writePoint((GridPoint) points.get(i));
			out.writeInt(material.getElasticity());
			out.writeInt(material.getFriction());
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public final String toHaml(Vector bodies) {
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < points.size(); i++) {
			GridPoint p = (GridPoint) points.get(i);
			s.append(i > 0 ? " " : "").append(DesignDocument.units(p.x)).append(',').append(DesignDocument.units(p.y));
		}
		return "%landscape{points: \"" + s + "\", elasticity: " + DesignDocument.units(material.getElasticity())
				+ ", friction: " + DesignDocument.units(material.getFriction()) + "}";
	}
}
