package at.rennevik.physics2DDesigner;

import java.awt.Color;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Vector;

import at.rennevik.align.Collider;
import at.rennevik.align.Sprite;
import at.rennevik.align.util.FixedMath;
import at.rennevik.align.util.GridPoint;

/**
 * A check on a body: during a run it holds once the body has turned by more than turn (heading
 * units, 1 &lt;&lt; 24 a radian) or moved farther than distance (fixed point) from where the run
 * started it. While it holds, the body's DocumentFlags are active. It is drawn as a small box on
 * the body, filled while it holds.
 */
public final class CheckNode extends HandleElement implements Collider {

	private final ElementPainter body;
	private final int turn, distance;
	private Sprite watched;
	private GridPoint startPosition;
	private int startHeading;
	private Vector flags = new Vector();
	private boolean holds;

	public CheckNode(ElementPainter body, int turn, int distance) {
		super(new Color(200, 120, 0));
		this.body = body;
		this.turn = turn;
		this.distance = distance;
	}

	public final ElementPainter getBody() {
		return body;
	}

	/** The run's copy of this check, watching the copy of its body and setting the given flags. */
	public final CheckNode watch(Sprite copy, Vector flags) {
		CheckNode c = new CheckNode(body, turn, distance);
		c.watched = copy;
		c.startPosition = new GridPoint(copy.getPosition());
		c.startHeading = copy.getHeading();
		c.flags = flags;
		return c;
	}

	public final void advance(long millis) {
		GridPoint d = new GridPoint(watched.getPosition());
		d.subtract(startPosition);
		int turned = FixedMath.normalizeAngle(watched.getHeading() - startHeading);
		turned = Math.min(turned, FixedMath.TWO_PI - turned);
		holds = d.length() > distance || turned > turn;
		for (int i = 0; i < flags.size(); i++)
			((DocumentFlag) flags.get(i)).setActive(holds);
	}

	public final boolean isDone(long millis) {
		return true;
	}

	public final int getState() {
		return holds ? 1 : 0;
	}

	public final Collider pick(Sprite[] copies) {
		return watch(copies[body.getIndex()], flags);
	}

	public final boolean contains(Sprite other) {
		return watched == other;
	}

	public final boolean overlaps(Collider other) {
		return false;
	}

	public final void draw(Canvas g, Color color, Color highlight) {
		int r = (int) (5 / g.getZoom());
		GridPoint p = body.getPosition();
		g.setColor(color);
		if (holds)
			g.fillRect(p.x - r, p.y - r, 2 * r, 2 * r);
		g.drawRect(p.x - r, p.y - r, 2 * r, 2 * r);
		g.drawLine(p.x - r / 2, p.y, p.x, p.y + r / 2);
		g.drawLine(p.x, p.y + r / 2, p.x + r, p.y - r);
	}

	/** 0 on the box, -1 elsewhere: a check can be selected but not dragged. */
	@Override
	public final int hitTest(Canvas g, GridPoint p) {
		GridPoint b = body.getPosition();
		return Math.abs(p.x - b.x) <= reach(g) && Math.abs(p.y - b.y) <= reach(g) ? 0 : -1;
	}

	final GridPoint handleAt(Canvas g, GridPoint p) {
		return null;
	}

	public final boolean crosses(Canvas g, GridPoint c1, GridPoint c2) {
		return body.getPosition().isInRectangle(c1, c2);
	}

	/** Tag 3, body, turn, distance. */
	public final void save(BinaryDataOutputStream out, Vector bodies) {
		try {
			out.write(3);
			out.write(bodies.indexOf(body));
			out.writeInt(turn);
			out.writeInt(distance);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public final String toHaml(Vector bodies) {
		return "%check{body: " + bodies.indexOf(body) + ", turn: " + turn + ", distance: "
				+ DesignDocument.units(distance) + "}";
	}
}
