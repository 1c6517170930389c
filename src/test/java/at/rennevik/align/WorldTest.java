/*
 * Simulation tests for World that step in 16 ms ticks and check where bodies end up. They cover
 * gravity and its inversion, resting and bouncing on a base segment, and a box pushing a two-part
 * layout compared with one equal box. They also cover a body landing on one part of an inactive
 * layout, two boxes colliding and a rigid spring. Helpers build rectangles in units of U = 4096
 * grid steps and add them as sprites at positions given in units.
 */
package at.rennevik.align;

import static org.junit.jupiter.api.Assertions.*;

import at.rennevik.align.util.GridPoint;
import org.junit.jupiter.api.Test;

class WorldTest {

	static final int U = 4096;

	/** A 10 by 10 box centred at (x, y) units. */
	static Sprite box(World w, int x, int y) {
		return add(w, rect(-5, -5, 5, 5), x, y);
	}

	/** A rectangle from (x0, y0) to (x1, y1) units. */
	static Curve rect(int x0, int y0, int x1, int y1) {
		return new Curve(new GridPoint[] { new GridPoint(x0 * U, y0 * U), new GridPoint(x1 * U, y0 * U),
				new GridPoint(x1 * U, y1 * U), new GridPoint(x0 * U, y1 * U) });
	}

	/** A body of the given shape placed at (x, y) units. */
	static Sprite add(World w, Curve shape, int x, int y) {
		// The sprite gets as many points as the shape has control points.
		Sprite s = new Sprite(-1, shape.getControlPoints().length, shape, true);
		s.setPosition(new GridPoint(x * U, y * U));
		// reset(0) follows setPosition before the world sees the sprite.
		s.reset(0);
		w.add(s);
		return s;
	}

	static void run(World w, int steps) {
		// Each step is 16 ms, so 30 steps are 0.48 s.
		for (int i = 0; i < steps; i++)
			w.step(16);
	}

	@Test
	void gravityPullsDownAndInvertedPullsUp() {
		World w = new World();
		Sprite s = box(w, 0, 0);
		run(w, 30);
		int fallen = s.getPosition().y;
		// From rest, the box must drop more than 40 units in 0.48 s; y grows downward.
		assertTrue(fallen > 40 * U, "fell " + fallen);
		w.invertGravity();
		assertTrue(w.getGravity().y < 0);
		// 90 more steps, 1.44 s with gravity reversed, must turn the fall into a rise.
		run(w, 90);
		assertTrue(s.getVelocity().y < 0);
		assertTrue(s.getPosition().y < fallen);
	}

	/** Drops a box on a segment at y 40; returns the highest point after the first bounce. */
	static int drop(int elasticity) {
		World w = new World();
		Material m = new Material();
		m.setElasticity(elasticity);
		// A flag-2 segment at y 40; a box 10 units high resting on it has its centre at 35.
		w.setBase(new Base(new GridPoint[] { new GridPoint(-100 * U, 40 * U) },
				new GridPoint[] { new GridPoint(100 * U, 40 * U) }, new short[] { 2 }), m);
		Sprite s = box(w, 0, 0);
		int top = Integer.MAX_VALUE;
		boolean bounced = false;
		for (int i = 0; i < 400; i++) {
			w.step(16);
			// At no step may the centre reach 36, a unit below the resting height.
			assertTrue(s.getPosition().y < 36 * U, "fell through at " + i);
			bounced |= s.getVelocity().y < 0;
			// Only steps before the sixtieth, once the box has moved upward, count toward the
			// bounce height; a smaller y is higher.
			if (bounced && i < 60)
				top = Math.min(top, s.getPosition().y);
		}
		// After 400 steps, 6.4 s, the box must be at rest within a quarter unit.
		assertEquals(35 * U, s.getPosition().y, U / 4, "rests on the segment");
		assertEquals(0, s.getVelocity().y, 2 * U);
		return top;
	}

	@Test
	void bodyRestsOnLandscapeAndBouncesWithElasticity() {
		int low = drop(800), high = drop(2500);
		// The more elastic drop must rise at least 5 units higher.
		assertTrue(high < low - 5 * U, high + " should be above " + low);
	}

	@Test
	void flagZeroSegmentFarFromTheOriginHoldsABoxAndABall() {
		World w = new World();
		w.setBase(new Base(new GridPoint[] { new GridPoint(-100 * U, 300 * U) },
				new GridPoint[] { new GridPoint(100 * U, 300 * U) }, new short[] { 0 }), new Material());
		Sprite box = box(w, -20, 280);
		// A one-point curve makes a ball of radius 5, so it also rests with its centre at 295.
		Sprite ball = add(w, new Curve(new GridPoint[] { new GridPoint(0, 5 * U) }), 20, 280);
		run(w, 200);
		assertEquals(295 * U, box.getPosition().y, U / 4, "box rests on the segment");
		assertEquals(295 * U, ball.getPosition().y, U / 4, "ball rests on the segment");
	}

	/** Pushes the target with a box moving right into its left side above its middle. */
	static Sprite pushed(Curve target) {
		World w = new World();
		w.getGravity().set(0, 0);
		Sprite t = add(w, target, 0, 0);
		// The pusher spans x -21 to -11 and y 3 to 13, a unit left of the target's side, with its
		// centre at y 8 rather than the target's middle at 5, so the hit also turns the target.
		box(w, -16, 8).getVelocity().set(50 * U, 0);
		run(w, 20);
		return t;
	}

	@Test
	void layoutMovesAndTurnsAsTheShapeOfItsParts() {
		// Two 10 by 10 parts side by side cover the same 20 by 10 area as the single rectangle
		// below, so both must move and turn alike within 2 percent.
		Sprite layout = pushed(new Layout(new Curve[] { rect(-10, 0, 0, 10), rect(0, 0, 10, 10) }));
		Sprite box = pushed(rect(-10, 0, 10, 10));
		assertTrue(box.getVelocity().x > 5 * U && box.speed != 0, "the box is pushed and turned");
		assertEquals(box.getVelocity().x, layout.getVelocity().x, box.getVelocity().x / 50);
		assertEquals(box.getVelocity().y, layout.getVelocity().y, box.getVelocity().x / 50);
		assertEquals(box.speed, layout.speed, Math.abs(box.speed) / 50);
	}

	@Test
	void bodyLandsOnTheSecondPartOfALayout() {
		World w = new World();
		// The parts span x -30 to -20 and 20 to 30 with their tops at y 100; the box at x 25 falls
		// onto the second part.
		Sprite ledge = add(w, new Layout(new Curve[] { rect(-30, 0, -20, 10), rect(20, 0, 30, 10) }), 0, 100);
		// The inactive layout must not move; its y stays at exactly 100.
		ledge.setActive(false);
		Sprite s = box(w, 25, 80);
		run(w, 200);
		assertEquals(95 * U, s.getPosition().y, U / 4, "rests on part 1");
		assertEquals(0, ledge.getPosition().y - 100 * U);
	}

	@Test
	void bodiesCollideAndPart() {
		World w = new World();
		w.getGravity().set(0, 0);
		Sprite a = box(w, -20, 0), b = box(w, 20, 0);
		a.getVelocity().set(100 * U, 0);
		b.getVelocity().set(-100 * U, 0);
		for (int i = 0; i < 60; i++) {
			w.step(16);
			// Boxes 10 wide whose centres stay more than 9 units apart overlap by at most one
			// unit.
			assertTrue(b.getPosition().x - a.getPosition().x > 9 * U, "passing through at " + i);
		}
		assertTrue(a.getVelocity().x < 0 && b.getVelocity().x > 0);
	}

	@Test
	void rigidSpringKeepsItsLength() {
		World w = new World();
		w.getGravity().set(0, 0);
		Sprite a = box(w, 0, 0), b = box(w, 20, 0);
		Spring s = new Spring(a, b, new GridPoint(), new GridPoint(), -1);
		w.addCollider(s);
		assertEquals(20 * U, s.getLength(), 2);
		// b is pushed away, sideways too, from a place 5 units beyond the spring's length
		b.getPosition().x += 5 * U;
		b.reset(0);
		b.getVelocity().set(200 * U, 50 * U);
		run(w, 120);
		GridPoint d = new GridPoint(b.getPosition());
		d.subtract(a.getPosition());
		// After 120 steps, 1.92 s, the distance must be within half a unit of 20.
		assertEquals(20 * U, d.length(), U / 2);
		assertTrue(a.getVelocity().x > 0, "a is pulled along");
	}
}
