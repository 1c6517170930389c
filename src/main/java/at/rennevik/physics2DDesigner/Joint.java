package at.rennevik.physics2DDesigner;

import java.awt.Color;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Vector;

import at.rennevik.align.Collider;
import at.rennevik.align.Curve;
import at.rennevik.align.Sprite;
import at.rennevik.align.util.GridPoint;

/**
 * A joint: a rigid bar between two ends. Each end is joined to the body it lies on when a run
 * starts, or pinned to the world where it lies on none; so a joint holds two bodies at a fixed
 * distance, or hangs a body from a fixed point. Its ends are its handles.
 */
public final class Joint extends HandleElement {

	private ElementPainter start, end;
	private final GridPoint startPoint, endPoint;

	public Joint(ElementPainter start, ElementPainter end, int x1, int y1, int x2, int y2) {
		super(new Color(40, 40, 40));
		this.start = start;
		this.end = end;
		startPoint = new GridPoint(x1, y1);
		endPoint = new GridPoint(x2, y2);
	}

	/**
	 * The run's bar: a library Spring of the current length between the copies that the ends lie
	 * on, or resting points for ends on no body. Null when neither end is on a body.
	 */
	public final Collider pick(Sprite[] copies) {
		Sprite a = spriteAt(copies, startPoint, start), b = spriteAt(copies, endPoint, end);
		if (!a.isActive() && !b.isActive())
			return null;
		return new at.rennevik.align.Spring(a, b, a.toLocal(startPoint), b.toLocal(endPoint), -1);
	}

	private static Sprite spriteAt(Sprite[] copies, GridPoint p, ElementPainter body) {
		if (body != null)
			return copies[body.getIndex()];
		for (int i = copies.length - 1; i >= 0; i--)
			if (ElementPainter.contains(copies[i], p))
				return copies[i];
		Sprite pin = new Sprite(-1, 1, new Curve(new GridPoint[] { new GridPoint() }), false);
		pin.setPosition(p);
		return pin;
	}

	public final void draw(Canvas g, Color color, Color highlight) {
		int r = (int) (5 / g.getZoom());
		g.setColor(color);
		g.drawLine(startPoint.x, startPoint.y, endPoint.x, endPoint.y);
		g.drawArc(startPoint.x - r, startPoint.y - r, 2 * r, 2 * r, 0, 360);
		g.drawArc(endPoint.x - r, endPoint.y - r, 2 * r, 2 * r, 0, 360);
	}

	final GridPoint handleAt(Canvas g, GridPoint p) {
		return near(g, p, startPoint) ? startPoint : near(g, p, endPoint) ? endPoint : null;
	}

	public final boolean crosses(Canvas g, GridPoint c1, GridPoint c2) {
		return startPoint.isInRectangle(c1, c2) || endPoint.isInRectangle(c1, c2);
	}

	/** Tag 5, the bodies (-1 for none) and both ends. */
	public final void save(BinaryDataOutputStream out, Vector bodies) {
		try {
			out.write(5);
			out.write(bodies.indexOf(start));
			out.write(bodies.indexOf(end));
			out.writePoint(startPoint);
			out.writePoint(endPoint);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public final String toHaml(Vector bodies) {
		return "%joint{x1: " + DesignDocument.units(startPoint.x) + ", y1: " + DesignDocument.units(startPoint.y)
				+ ", x2: " + DesignDocument.units(endPoint.x) + ", y2: " + DesignDocument.units(endPoint.y) + "}";
	}
}
