package at.rennevik.physics2DDesigner;

import java.awt.Color;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Vector;

import at.rennevik.align.Collider;
import at.rennevik.align.Sprite;
import at.rennevik.align.World;
import at.rennevik.align.util.DataReader;
import at.rennevik.align.util.GridPoint;

/**
 * A slider: a horizontal rail of the given length (whole units) centred on x, y, with a slide on
 * it. During a run the slide holds the anchor body's point where it was placed; the main
 * controller's slider moves the slide along the rail (setShift). A slider without an anchor holds
 * nothing. The slide is its handle: dragging it moves the rail.
 */
public final class SliderNode extends HandleElement implements Collider {

	private final int length;
	private final GridPoint center;
	private final ElementPainter anchor;
	private final GridPoint local;
	private int shift = 0;
	private SliderNode design = this;
	private Sprite held;

	/** world is the world the slider works in; a run hands the slider its sprites. */
	public SliderNode(int length, int x, int y, ElementPainter anchor, World world) {
		this(length, new GridPoint(x, y), anchor, anchor == null ? null : anchor.toLocal(new GridPoint(x, y)));
	}

	private SliderNode(int length, GridPoint center, ElementPainter anchor, GridPoint local) {
		super(new Color(100, 100, 160));
		this.length = length;
		this.center = center;
		this.anchor = anchor;
		this.local = local;
	}

	public final ElementPainter getAnchor() {
		return anchor;
	}

	/** Moves the slide: -100 to 100 reach the ends of the rail. */
	public final void setShift(int percent) {
		shift = (int) ((long) percent * length * 4096 / 200);
	}

	public final void advance(long millis) {
		GridPoint r = held.getTransform().transform(local);
		GridPoint p = new GridPoint(r);
		p.add(held.getPosition());
		GridPoint[] axes = { new GridPoint(4096, 0), new GridPoint(0, 4096) };
		for (int i = 0; i < 2; i++) {
			GridPoint axis = axes[i];
			long error = (i == 0 ? center.x + design.shift - p.x : center.y - p.y);
			long speed = held.velocityOffset(r).dot(axis);
			long c = r.cross(axis);
			long k = held.getInvMass() + ((held.getInvInertia() * ((c * c) >> 12)) >> 12);
			if (k == 0)
				continue;
			// the point heads for its place at five times its distance per second
			axis.scale(((error * 5 - speed) << 24) / k);
			held.bounceFrom(axis, r);
		}
	}

	public final boolean isDone(long millis) {
		return true;
	}

	public final int getState() {
		return design.shift;
	}

	/** The run's copy: the slide holds the copy of the anchor. Null for a slider without one. */
	public final Collider pick(Sprite[] copies) {
		if (anchor == null)
			return null;
		SliderNode s = new SliderNode(length, center, anchor, local);
		s.design = this;
		s.held = copies[anchor.getIndex()];
		return s;
	}

	public final boolean contains(Sprite other) {
		return held == other;
	}

	public final boolean overlaps(Collider other) {
		return false;
	}

	public final void draw(Canvas g, Color color, Color highlight) {
		int half = length * 2048;
		int r = (int) (5 / g.getZoom());
		int x = center.x + shift;
		g.setColor(color);
		g.drawLine(center.x - half, center.y, center.x + half, center.y);
		g.fillRect(x - r, center.y - r, 2 * r, 2 * r);
		if (anchor != null) {
			GridPoint a = anchor.toWorld(local);
			g.drawLine(x, center.y, a.x, a.y);
		}
	}

	/** The slide is the handle; dragging it moves the rail. */
	final GridPoint handleAt(Canvas g, GridPoint p) {
		return Math.abs(p.x - center.x - shift) <= reach(g) && Math.abs(p.y - center.y) <= reach(g) ? center : null;
	}

	final GridPoint mainHandle() {
		return center;
	}

	public final boolean crosses(Canvas g, GridPoint c1, GridPoint c2) {
		return center.isInRectangle(c1, c2);
	}

	/** Tag 4: length, centre, anchor body (-1 for none) and the point held on it. */
	public final void save(BinaryDataOutputStream out, Vector bodies) {
		try {
			out.write(4);
			out.writeInt(length);
			out.writePoint(center);
			out.write(bodies.indexOf(anchor));
			out.writePoint(local == null ? new GridPoint() : local);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** Reads what save wrote after its tag. */
	static SliderNode read(DataReader in, Vector bodies) {
		int length = in.readInt();
		GridPoint center = in.readPoint();
		int a = in.readByte();
		GridPoint local = in.readPoint();
		return new SliderNode(length, center, a < 0 ? null : (ElementPainter) bodies.get(a), a < 0 ? null : local);
	}

	public final String toHaml(Vector bodies) {
		return "%slider{length: " + length + ", x: " + DesignDocument.units(center.x) + ", y: "
				+ DesignDocument.units(center.y) + ", anchor: " + bodies.indexOf(anchor) + "}";
	}
}
