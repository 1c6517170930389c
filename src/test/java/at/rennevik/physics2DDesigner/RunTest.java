/*
 * Tests the run lifecycle of DesignDocument: startRun creates simulation copies that getCopy
 * returns, each step(16) advances them, and stopRun drops the copies and leaves the designed
 * bodies as they were. The helpers place bodies at whole units of U, run a number of steps, and
 * measure distances between points. The tests cover springs and a landscape, sliders, joints,
 * check nodes with flags, and the gravity, slide and pause controls of MainController.
 */
package at.rennevik.physics2DDesigner;

import static org.junit.jupiter.api.Assertions.*;

import at.rennevik.align.Sprite;
import at.rennevik.align.util.GridPoint;
import org.junit.jupiter.api.Test;

class RunTest {

	/**
	 * One unit is 4096 grid steps, so body(d, 30, 0) sits at x 122880.
	 */
	static final int U = 4096;

	static ElementPainter body(DesignDocument d, int x, int y) {
		ElementPainter b = new ElementPainter(x * U, y * U, SolidFactory.all()[0], true);
		d.addBody(b);
		return b;
	}

	static void run(DesignDocument d, int steps) {
		for (int i = 0; i < steps; i++)
			d.step(16);
	}

	static int dist(GridPoint p, GridPoint q) {
		GridPoint d = new GridPoint(p);
		d.subtract(q);
		return d.length();
	}

	@Test
	void runMovesCopiesAndStopGivesTheDesignBack() {
		DesignDocument d = new DesignDocument();
		ElementPainter a = body(d, 0, 0), b = body(d, 30, 0);
		Spring s = new Spring();
		s.attachStart(a, new GridPoint(0, 0));
		s.attachEnd(b, new GridPoint(30 * U, 0));
		// The rest length is taken from the bodies' current distance of 30 units, so the spring
		// holds that distance during the run.
		s.updateRest();
		d.addElement(s);
		d.getMainNode().addPoint(new GridPoint(-100 * U, 40 * U));
		d.getMainNode().addPoint(new GridPoint(100 * U, 40 * U));
		d.startRun();
		assertNotNull(d.getCopy(a));
		run(d, 150);
		Sprite ca = d.getCopy(a), cb = d.getCopy(b);
		// The landscape lies at y 40, and each body settles 5 units above it within half a unit.
		assertEquals(35 * U, ca.getPosition().y, U / 2, "landed on the landscape");
		assertEquals(35 * U, cb.getPosition().y, U / 2);
		assertEquals(30 * U, dist(ca.getPosition(), cb.getPosition()), U / 2, "the spring holds");
		// The design body does not move while its copy runs.
		assertEquals(0, a.getPosition().y);
		d.stopRun();
		assertNull(d.getCopy(a));
		assertEquals(0, a.getPosition().y);
		assertEquals(30 * U, b.getPosition().x);
		assertEquals(30 * U, s.getLength(), 2);
	}

	@Test
	void slidersJointsAndChecksTakePart() {
		DesignDocument d = new DesignDocument();
		ElementPainter held = body(d, 0, 0), hung = body(d, 100, 0), watched = body(d, 200, 0);
		d.addConstraint(new SliderNode(500, 0, -5 * U, held, d.getWorld()));
		d.addJoint(new Joint(null, null, 100 * U, 0, 130 * U, -20 * U));
		d.addElement(new CheckNode(watched, 16777216, 409600));
		DocumentFlag flag = new DocumentFlag(false);
		d.addFlag(flag, watched);
		d.startRun();
		GridPoint pin = new GridPoint(130 * U, -20 * U);
		int length = dist(hung.getPosition(), pin);
		run(d, 20);
		// The message states the rule: the flag stays inactive while the watched body has moved
		// less than 100 units.
		assertFalse(flag.isActive(), "moved less than 100 units");
		run(d, 100);
		assertEquals(-5 * U, d.getCopy(held).toWorld(new GridPoint(0, -5 * U)).y, U, "the slide holds");
		assertEquals(length, dist(d.getCopy(hung).getPosition(), pin), U, "hangs at the joint's length");
		assertTrue(flag.isActive(), "fell more than 100 units");
		d.stopRun();
		// Stopping the run clears the flag as well.
		assertFalse(flag.isActive());
	}

	@Test
	void sliderAndJointOnNoBodyHoldNothing() {
		DesignDocument d = new DesignDocument();
		ElementPainter b = body(d, 0, 0);
		d.addConstraint(new SliderNode(500, 0, -50 * U, null, d.getWorld()));
		d.addJoint(new Joint(null, null, 50 * U, 0, 80 * U, 0));
		d.startRun();
		// With a null body and null joint ends, no collider is added to the world.
		assertEquals(0, d.getWorld().getColliders().size());
		run(d, 30);
		// Nothing holds the body, so after 30 steps it has dropped more than 40 units.
		assertTrue(d.getCopy(b).getPosition().y > 40 * U, "falls freely");
	}

	@Test
	void mainControllerSetsGravityPausesAndSlides() {
		DesignDocument d = new DesignDocument();
		ElementPainter held = body(d, 0, 0);
		SliderNode slider = new SliderNode(500, 0, -5 * U, held, d.getWorld());
		d.addConstraint(slider);
		MainController c = new MainController(d);
		c.gravity.setValue(800);
		// A gravity slider value v gives gravity y = v * U.
		assertEquals(800 * U, d.getWorld().getGravity().y);
		d.getWorld().invertGravity();
		c.gravity.setValue(200);
		// The slider sets only the magnitude and keeps the inverted sign.
		assertEquals(-200 * U, d.getWorld().getGravity().y, "stays inverted");
		// Gravity is turned back downward before the run.
		d.getWorld().invertGravity();

		d.startRun();
		Sprite copy = d.getCopy(held);
		c.slides.setValue(100);
		// A slides value of 100 sets the slider state to 250 units.
		assertEquals(250 * U, slider.getState());
		run(d, 150);
		GridPoint top = copy.toWorld(new GridPoint(0, -5 * U));
		assertEquals(250 * U, top.x, U, "the slide carries the body");
		assertEquals(-5 * U, top.y, U);
		// While paused, steps leave the copy in place, even after gravity changes.
		c.pause.doClick();
		c.gravity.setValue(400);
		GridPoint at = new GridPoint(copy.getPosition());
		run(d, 20);
		assertEquals(at.x, copy.getPosition().x);
		assertEquals(at.y, copy.getPosition().y);
		// A second click resumes the run, so the copy moves again.
		c.pause.doClick();
		run(d, 20);
		assertNotEquals(at.y, copy.getPosition().y);
	}
}
