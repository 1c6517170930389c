package at.rennevik.align;

import java.util.Vector;

import at.rennevik.align.util.GridPoint;

/**
 * Holds the sprites, the colliders, the landscape and gravity, and steps them. Velocities are in
 * units per second, gravity in units per second squared (fixed point, 4096 = 1.0, y grows
 * downward). A step applies gravity, lets the colliders advance and iterate until they are done,
 * finds the contacts between sprites (Aligner.alignAt) and against the landscape
 * (Aligner.alignSpriteBase), for every part of a Layout, resolves them with impulses using the
 * landscape material's elasticity and friction, and moves the sprites.
 */
public class World {

	/** Most collider iterations in one step. */
	private static final int ITERATIONS = 10;
	/** Slowest approach, in units per second (fixed point), that bounces. */
	private static final int BOUNCE = 16 << 12;
	/** Passes over the points of one contact. */
	private static final int PASSES = 4;
	/** Overlap, in fixed point, that is left without a push. */
	private static final int SLOP = 64;

	private final Vector sprites = new Vector();
	private final Vector colliders = new Vector();
	private Base base;
	private Material material = new Material();
	private final GridPoint gravity = new GridPoint(0, 400 << 12);

	// scratch points for contact resolution
	private final GridPoint rA = new GridPoint(), rB = new GridPoint();
	private final GridPoint rel = new GridPoint(), impulse = new GridPoint(), tangent = new GridPoint();

	/** Adds a sprite; it gets its position in the world as index. */
	public void add(Sprite s) {
		s.index = sprites.size();
		sprites.addElement(s);
	}

	public void addCollider(Collider c) {
		colliders.addElement(c);
	}

	public final Vector getColliders() {
		return colliders;
	}

	/** Removes the sprites, the colliders and the landscape; gravity stays. */
	public void clear() {
		sprites.removeAllElements();
		colliders.removeAllElements();
		base = null;
	}

	public void setBase(Base base, Material material) {
		this.base = base;
		this.material = material;
	}

	/** Turns gravity upside down. */
	public void invertGravity() {
		gravity.multiply(-1);
	}

	public final GridPoint getGravity() {
		return gravity;
	}

	/**
	 * Advances the world by the given time.
	 */
	public void step(long millis) {
		int factor = (int) ((millis << 12) / 1000);
		for (int i = 0; i < sprites.size(); i++)
			((Sprite) sprites.elementAt(i)).addImpulse(gravity, factor);

		for (int i = 0; i < colliders.size(); i++)
			((Collider) colliders.elementAt(i)).advance(millis);
		boolean done = false;
		for (int n = 0; n < ITERATIONS && !done; n++) {
			done = true;
			for (int i = 0; i < colliders.size(); i++)
				done &= ((Collider) colliders.elementAt(i)).isDone(millis);
		}

		for (int i = 0; i < sprites.size(); i++) {
			Sprite s = (Sprite) sprites.elementAt(i);
			s.flushHits();
			s.reset(factor);
		}
		for (int i = 0; i < sprites.size(); i++) {
			Sprite a = (Sprite) sprites.elementAt(i);
			if (!a.isSolid())
				continue;
			for (int j = i + 1; j < sprites.size(); j++) {
				Sprite b = (Sprite) sprites.elementAt(j);
				if (!b.isSolid() || a.maxX < b.minX || b.maxX < a.minX || a.maxY < b.minY || b.maxY < a.minY)
					continue;
				for (int pa = 0; pa < parts(a); pa++)
					for (int pb = 0; pb < parts(b); pb++) {
						Result r = Aligner.alignAt(a, pa, b, pb);
						if (r != null) {
							a.addHit(r);
							b.addHit(r);
							resolve(r, factor);
						}
					}
			}
			for (int k = 0; base != null && k < base.firstPoints.length; k++) {
				GridPoint p0 = base.firstPoints[k], p1 = base.secondPoints[k];
				if (a.maxX < Math.min(p0.x, p1.x) || a.minX > Math.max(p0.x, p1.x)
						|| a.maxY < Math.min(p0.y, p1.y) || a.minY > Math.max(p0.y, p1.y))
					continue;
				for (int pa = 0; pa < parts(a); pa++) {
					Result r = Aligner.alignSpriteBase(a, pa, base, k);
					if (r != null)
						resolve(r, factor);
				}
			}
		}

		for (int i = 0; i < sprites.size(); i++) {
			Sprite s = (Sprite) sprites.elementAt(i);
			s.move(factor);
			s.applyAccumulatedTorque(4096);
		}
	}

	/** The number of parts whose contacts are found: a Layout's profiles, else the one shape. */
	private static int parts(Sprite s) {
		return s.shape instanceof Layout ? ((Layout) s.shape).profiles.length : 1;
	}

	/**
	 * Resolves a contact at its one or two points: stops the approach (bouncing back with the
	 * elasticity when it is fast), takes away sliding speed with the friction, and pushes
	 * overlapping sprites apart. The impulses of two points are found together in a few passes,
	 * neither of them pulling.
	 */
	private void resolve(Result r, int factor) {
		int count = r.hasAlt ? 2 : 1;
		GridPoint[] points = { r.mainPoint, r.altPoint };
		int[] depths = { r.mainDepth, r.altDepth };
		long[] targets = new long[2], totals = new long[2];
		boolean[] touching = new boolean[2];
		for (int i = 0; i < count; i++) {
			long vn = normalSpeed(r, points[i]);
			// A gap that this step does not close needs nothing.
			touching[i] = vn < 0 && (depths[i] >= 0 || ((vn * factor) >> 12) <= depths[i]);
			targets[i] = vn < -BOUNCE ? -((vn * material.getElasticity()) >> 12) : 0;
		}
		for (int pass = 0; pass < PASSES; pass++) {
			for (int i = 0; i < count; i++) {
				if (!touching[i])
					continue;
				long vn = normalSpeed(r, points[i]);
				long k = inverseMass(r.spriteA, r.spriteB, r.axis);
				if (k == 0)
					return;
				long total = Math.max(totals[i] + ((targets[i] - vn) << 24) / k, 0);
				push(r, r.axis, total - totals[i]);
				totals[i] = total;
			}
		}
		for (int i = 0; i < count; i++) {
			if (!touching[i])
				continue;
			normalSpeed(r, points[i]);
			tangent.set(r.axis);
			tangent.perpendicular();
			long kt = inverseMass(r.spriteA, r.spriteB, tangent);
			if (kt != 0) {
				long jt = -(rel.dot(tangent) << 24) / kt;
				long limit = (totals[i] * material.getFriction()) >> 12;
				push(r, tangent, Math.max(-limit, Math.min(limit, jt)));
			}
			long k = inverseMass(r.spriteA, r.spriteB, r.axis);
			// four fifths of the overlap beyond the slop is pushed apart in this step
			if (depths[i] > SLOP && k != 0) {
				impulse.set(r.axis);
				impulse.scale((((long) (depths[i] - SLOP) * 3276 / count >> 12) << 24) / k);
				r.spriteA.applyTorque(impulse, rA);
				impulse.multiply(-1);
				r.spriteB.applyTorque(impulse, rB);
			}
		}
	}

	/**
	 * Sets rA, rB and rel for a contact point and returns the speed at which the sprites
	 * approach there along the axis (negative when they approach).
	 */
	private long normalSpeed(Result r, GridPoint p) {
		rA.setDifference(p, r.spriteA.position);
		rB.setDifference(p, r.spriteB.position);
		rel.set(r.spriteA.velocityOffset(rA));
		rel.subtract(r.spriteB.velocityOffset(rB));
		return rel.dot(r.axis);
	}

	/** Applies the impulse j along the direction d to spriteA and against it to spriteB. */
	private void push(Result r, GridPoint d, long j) {
		impulse.set(d);
		impulse.scale(j);
		r.spriteA.bounceFrom(impulse, rA);
		impulse.multiply(-1);
		r.spriteB.bounceFrom(impulse, rB);
	}

	/** The sum of both sprites' inverse masses seen along the direction d (1 &lt;&lt; 24 scale). */
	private long inverseMass(Sprite a, Sprite b, GridPoint d) {
		long ca = rA.cross(d), cb = rB.cross(d);
		return a.getInvMass() + b.getInvMass() + ((a.getInvInertia() * ((ca * ca) >> 12)) >> 12)
				+ ((b.getInvInertia() * ((cb * cb) >> 12)) >> 12);
	}
}
