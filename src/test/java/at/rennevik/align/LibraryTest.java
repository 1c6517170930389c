/*
 * Unit tests for the align package's building blocks, with positions given in whole units and
 * scaled by U = 4096 grid steps. Helpers make ten-by-ten boxes and radius-five balls, place them
 * and measure distances between them. The tests cover curve measuring and relaxing, sprite motion
 * and outline transforms, overlap found by Aligner, spring solving, copying through pick, segment
 * intersection and angle wrapping. Most checks allow a small tolerance in grid steps because the
 * library works in integer fixed point.
 */
package at.rennevik.align;

import static org.junit.jupiter.api.Assertions.*;

import at.rennevik.align.util.FixedMath;
import at.rennevik.align.util.GridPoint;
import at.rennevik.align.util.Projector;
import org.junit.jupiter.api.Test;

class LibraryTest {

	/**
	 * Grid steps per unit; every expected position and length below is a multiple of it.
	 */
	private static final int U = 4096;
	private static final int T = FixedMath.TWO_PI;

	private static GridPoint p(double x, double y) {
		// Rounds to the nearest grid step, so p(1.5, -2) is (6144, -8192).
		return new GridPoint((int) Math.round(x * U), (int) Math.round(y * U));
	}

	/** A 10 by 10 box centred on its position, like the designer's Box. */
	private static Sprite box(double x, double y) {
		return place(new Sprite(-1, 4, new Curve(new GridPoint[] { p(-5, -5), p(5, -5), p(5, 5), p(-5, 5) }), true), x, y);
	}

	/** A ball of radius 5. */
	private static Sprite ball(double x, double y) {
		return place(new Sprite(-1, 1, new Curve(new GridPoint[] { p(0, 5) }), true), x, y);
	}

	private static Sprite place(Sprite s, double x, double y) {
		s.setPosition(p(x, y));
		// Every placement calls reset(0) after setPosition, before the sprite is used.
		s.reset(0);
		return s;
	}

	private static void near(GridPoint expected, GridPoint actual, int tolerance) {
		assertEquals(expected.x, actual.x, tolerance, "x");
		assertEquals(expected.y, actual.y, tolerance, "y");
	}

	private static int distance(Sprite a, Sprite b) {
		// Copies b's position so that subtracting a's leaves b's own point untouched.
		GridPoint d = new GridPoint(b.getPosition());
		d.subtract(a.getPosition());
		return d.length();
	}

	@Test
	void curveMeasuresAndRelaxesAnOffCentrePolygon() {
		// base 12, height 12, centroid at (10, 20)
		Curve t = new Curve(new GridPoint[] { p(10, 12), p(16, 24), p(4, 24) });
		// Area is expected as 72 units times U, not U squared, within 4 grid steps.
		assertEquals(72 * U, t.area, 4);
		near(p(10, 20), t.centroid, 4);
		// The radius is compared exactly with 28 whole units although the point lies about 28.8
		// away, so the test expects a whole-unit radius.
		assertEquals(28 * U, t.getRadius()); // farthest point (16, 24) is 28.8 units away

		// Relax shifts the points so the centroid lands at the origin: (10, 12) minus (10, 20)
		// gives (0, -8), now the farthest point at 8 units, while (16, 24) sits only about 7.2
		// away.
		t.relax();
		near(new GridPoint(), t.centroid, 4);
		near(p(0, -8), t.getControlPoints()[0], 4);
		assertEquals(72 * U, t.area, 4);
		assertEquals(8 * U, t.getRadius());

		Curve circle = new Curve(new GridPoint[] { p(3, 4) });
		assertEquals(5 * U, circle.getRadius());
		// A one-point curve is a circle through that point, radius 5, with area pi times 25 units,
		// scaled by U, within 40 steps.
		assertEquals(Math.PI * 25 * U, circle.area, 40);

		// points on one line enclose no area: the fixed defaults, and relax leaves them be
		Curve line = new Curve(new GridPoint[] { p(0, 2), p(4, 2), p(8, 2) });
		line.relax();
		assertEquals(0, line.area);
		assertEquals(0, line.invInertia);
		// The middle point stays exactly at (4, 2), because relax moves nothing when the area is
		// zero.
		near(p(4, 2), line.getControlPoints()[1], 0);
	}

	@Test
	void movedAndTurnedSpriteCarriesItsOutline() {
		Sprite s = box(100, 50);
		// Points and edges are read before the move, so the checks below also cover values read
		// again after it.
		s.getPoints();
		s.getEdges();
		s.getVelocity().set(8 * U, -4 * U);
		s.speed = -T / 6; // the heading rises by 60 degrees a second
		// Half a second (U / 2): velocity (8, -4) moves the centre by (4, -2) to (104, 48), and
		// the heading comes out at pi / 6, 30 degrees.
		s.move(U / 2);

		near(p(104, 48), s.getPosition(), 0);
		// Dividing by 2^24 turns the heading into radians.
		double a = s.getHeading() / 16777216.0;
		assertEquals(Math.PI / 6, a, 1e-6);
		double cos = Math.cos(a), sin = Math.sin(a);
		GridPoint[] local = s.getShape().getControlPoints();
		GridPoint[] pts = s.getPoints();
		for (int i = 0; i < 4; i++) {
			GridPoint q = local[i];
			// Expected world point: local (x, y) turned as (x cos + y sin, -x sin + y cos),
			// divided by U into units and added to the centre (104, 48).
			GridPoint w = p(104 + (q.x * cos + q.y * sin) / U, 48 + (-q.x * sin + q.y * cos) / U);
			near(w, pts[i], 3);
			near(w, s.toWorld(q), 3);
		}
		GridPoint[] edges = s.getEdges();
		// A box yields two edge normals, one for each pair of parallel sides.
		assertEquals(2, edges.length);
		for (GridPoint e : edges) {
			assertEquals(U, e.length(), 2);
			boolean normalOfASide = false;
			for (int i = 0; i < 4; i++) {
				GridPoint side = new GridPoint(pts[(i + 1) % 4]);
				side.subtract(pts[i]);
				// A normal perpendicular to a side gives a dot product near zero; the bound of 16
				// allows for rounding.
				normalOfASide |= Math.abs(side.dot(e)) < 16;
			}
			assertTrue(normalOfASide, "edge normal follows the heading");
		}
	}

	@Test
	void alignerFindsOverlapAxisAndDepth() {
		// Balls 8 apart with radius 5 overlap by 2; the axis (U, 0) points from the second sprite
		// toward the first.
		expectContact(ball(8, 0), ball(0, 0), U, 0, 2 * U);
		// Boxes 8 apart overlap by 10 - 8 = 2 in x; the first lies to the left, so the axis is
		// (-U, 0).
		expectContact(box(0, 0), box(8, 1), -U, 0, 2 * U);
		// The box's bottom at y 5 and the ball's top at 7 - 5 = 2 overlap by 3; the axis (0, -U)
		// points from the ball toward the box.
		expectContact(box(0, 0), ball(1, 7), 0, -U, 3 * U);

		// Each pair is just out of reach: 11 > 10, 12 > 10, and the ball's top at 6 lies past the
		// box's bottom at 5.
		assertNull(Aligner.align(ball(11, 0), ball(0, 0)));
		assertNull(Aligner.align(box(0, 0), box(12, 1)));
		assertNull(Aligner.align(box(0, 0), ball(1, 11)));

		// A box mostly above a segment that keeps bodies below it (flag 1) lies 9 deep, whichever
		// sprite's edge gave the axis of the contact found before.
		Sprite turned = box(0, 0);
		turned.setHeading(T / 8);
		// At an eighth turn the box reaches 5 times sqrt 2, about 7.07 units to the right, past
		// the other box's left side at 6, so the depth is about 1.07.
		expectContact(turned, box(11, 0), -U, 0, (int) ((5 * Math.sqrt(2) - 6) * U));
		Base below = new Base(new GridPoint[] { p(-100, 40) }, new GridPoint[] { p(100, 40) }, new short[] { 1 });
		// The box spans y 31 to 41; to lie below y 40 its top must travel 40 - 31 = 9.
		Result r = Aligner.alignSpriteBase(box(3, 36), 0, below, 0);
		assertEquals(9 * U, r.mainDepth, 64);
		assertEquals(9 * U, r.altDepth, 64);
	}

	private static void expectContact(Sprite a, Sprite b, int ax, int ay, int depth) {
		Result r = Aligner.align(a, b);
		assertNotNull(r);
		assertSame(a, r.spriteA);
		assertSame(b, r.spriteB);
		near(new GridPoint(ax, ay), r.axis, 2);
		// Depths are checked within 64 grid steps, a sixty-fourth of a unit.
		assertEquals(depth, r.mainDepth, 64);
		if (r.hasAlt)
			assertEquals(depth, r.altDepth, 64);
	}

	@Test
	void springsHoldAndPullTheirSprites() {
		Sprite a = ball(0, 0), b = ball(10, 0);
		a.getVelocity().set(-4 * U, 3 * U);
		b.getVelocity().set(4 * U, 3 * U);
		Spring rigid = new Spring(a, b, new GridPoint(), new GridPoint(), -1);
		assertEquals(10 * U, rigid.getLength());
		for (int round = 0; round < 5; round++) {
			rigid.advance(16);
			// The empty loop calls isDone up to ten times and stops as soon as it returns true.
			for (int n = 0; n < 10 && !rigid.isDone(16); n++)
				;
			// 16 * U / 1000 is 65 in integer division, about 16 ms when U stands for a second, as
			// in the U / 2 move above.
			a.move(16 * U / 1000);
			b.move(16 * U / 1000);
		}
		// The spring cancels the difference in x velocity, leaves the shared y velocity of 3U
		// alone and keeps the distance within 1/64 unit.
		assertEquals(0, b.getVelocity().x - a.getVelocity().x, 8);
		assertEquals(3 * U, a.getVelocity().y, 8);
		assertEquals(3 * U, b.getVelocity().y, 8);
		assertEquals(10 * U, distance(a, b), U / 64);

		Sprite c = ball(0, 0), d = ball(12, 0);
		Spring pull = new Spring(c, d, new GridPoint(), new GridPoint(), 10);
		pull.setStrength(U);
		pull.advance(16);
		assertTrue(pull.isDone(16));
		assertTrue(c.getVelocity().x > 0 && d.getVelocity().x < 0, "pulled toward each other");
		// Equal balls get equal and opposite pushes, so their x velocities sum to exactly zero.
		assertEquals(0, c.getVelocity().x + d.getVelocity().x);
		c.move(16 * U / 1000);
		d.move(16 * U / 1000);
		assertTrue(distance(c, d) < 12 * U);

		// sprites made with an index are told apart by it: a second spring on the same ends overlaps
		Curve dot = new Curve(new GridPoint[] { p(0, 5) });
		// Both sprites share one curve; only their indices 0 and 1 tell them apart.
		Sprite e = new Sprite(0, 1, dot, true), f = new Sprite(1, 1, dot, true);
		assertTrue(new Spring(e, f, p(1, 0), p(0, 0), 10).overlaps(new Spring(e, f, p(1, 0), p(0, 0), 10)));
		// Swapping start and end gives no overlap, so the ends are compared in order.
		assertFalse(new Spring(f, e, p(1, 0), p(0, 0), 10).overlaps(new Spring(e, f, p(1, 0), p(0, 0), 10)));
	}

	@Test
	void copiesAndPickedSpringMoveOnTheirOwn() {
		Sprite a = box(0, 0), b = ball(20, 0);
		World w = new World();
		w.add(a);
		w.add(b);
		Spring s = new Spring(a, b, p(5, 0), new GridPoint(), -1);
		Sprite[] copies = { a.copy(), b.copy() };
		// pick rebuilds the spring on the sprites in copies, here index 0 in place of a and 1 in
		// place of b.
		Spring sc = (Spring) s.pick(copies);
		assertSame(copies[0], sc.getStartNode());
		assertSame(copies[1], sc.getEndNode());
		assertEquals(s.getLength(), sc.getLength());
		near(s.getStartPoint(), sc.getStartPoint(), 0);

		copies[0].getVelocity().set(0, 10 * U);
		copies[0].speed = -T / 4;
		// One second (U) at velocity (0, 10) takes the copy to (0, 10), and the quarter-turn speed
		// turns it, so the start point must follow both.
		copies[0].move(U);
		copies[1].getVelocity().set(5 * U, 0);
		sc.advance(16);
		sc.isDone(16);

		near(p(0, 10), copies[0].getPosition(), 0);
		near(copies[0].toWorld(p(5, 0)), sc.getStartPoint(), 0);
		// The originals and the first spring must stay exactly as they were.
		near(p(0, 0), a.getPosition(), 0);
		assertEquals(0, a.getHeading());
		near(new GridPoint(), a.getVelocity(), 0);
		near(new GridPoint(), b.getVelocity(), 0);
		near(p(5, 0), s.getStartPoint(), 0);
		near(p(20, 0), s.getEndPoint(), 0);
	}

	@Test
	void segmentIntersection() {
		GridPoint out = new GridPoint();
		assertTrue(GridPoint.intersect(p(0, 0), p(4, 4), p(0, 4), p(4, 0), out));
		near(p(2, 2), out, 0);
		assertFalse(GridPoint.intersect(p(0, 0), p(1, 1), p(0, 4), p(4, 0), out), "lines cross beyond an end");
		assertFalse(GridPoint.intersect(p(0, 0), p(4, 0), p(0, 1), p(4, 1), out), "parallel");
	}

	@Test
	void angleWrappingAndInverseRotation() {
		// normalizeAngle wraps into the range 0 to T: T + 5 gives 5, -5 gives T - 5, and -T gives
		// 0.
		assertEquals(5, FixedMath.normalizeAngle(T + 5));
		assertEquals(T - 5, FixedMath.normalizeAngle(-5));
		assertEquals(0, FixedMath.normalizeAngle(-T));

		Projector r = Projector.rotation(T / 7);
		GridPoint q = r.transform(p(3, -2));
		r.invert();
		// Inverting the rotation and applying it to the turned point gives back (3, -2) within 3
		// steps.
		near(p(3, -2), r.transform(q), 3);

		Sprite s = box(7, 9);
		s.setHeading(T / 5);
		near(p(1, 2), s.toLocal(s.toWorld(p(1, 2))), 3);
	}
}
