package at.rennevik.physics2DDesigner;

import at.rennevik.align.Curve;
import at.rennevik.align.util.GridPoint;

/**
 * A shape that a body can have, offered by name in the tool bar. Placing a body makes it from
 * the shape (ElementPainter copies it).
 */
public final class SolidFactory extends Curve {

	private final String name;

	private SolidFactory(String name, int[] xy) {
		super(points(xy));
		this.name = name;
	}

	private static GridPoint[] points(int[] xy) {
		GridPoint[] p = new GridPoint[xy.length / 2];
		for (int i = 0; i < p.length; i++)
			p[i] = new GridPoint(xy[2 * i] << 12, xy[2 * i + 1] << 12);
		return p;
	}

	/** The shapes on offer: box, plank, triangle, hexagon and ball (sizes in whole units). */
	public static SolidFactory[] all() {
		return new SolidFactory[] {
				new SolidFactory("Box", new int[] { -5, -5, 5, -5, 5, 5, -5, 5 }),
				new SolidFactory("Plank", new int[] { -20, -2, 20, -2, 20, 2, -20, 2 }),
				new SolidFactory("Triangle", new int[] { 0, -6, 6, 4, -6, 4 }),
				new SolidFactory("Hexagon", new int[] { -3, -5, 3, -5, 6, 0, 3, 5, -3, 5, -6, 0 }),
				new SolidFactory("Ball", new int[] { 0, 5 }) };
	}

	public final String toString() {
		return name;
	}
}
