package at.rennevik.align;

import at.rennevik.align.util.GridPoint;

/**
 * A contact between two sprites found by Aligner. The axis is a unit vector pointing from
 * spriteB toward spriteA: moving spriteA along it and spriteB against it separates them. The main
 * point and, where two points touch, the alternate point are contact points with their depth
 * along the axis; onFirst tells whether a point lies on spriteA's outline or on spriteB's. A
 * negative depth is a gap that the sprites close within the next step.
 */
public class Result {

	public Sprite spriteA, spriteB;
	public int typeA, typeB;
	public boolean pooled = false;
	public boolean blocked = false;

	public final GridPoint axis = new GridPoint();
	public final GridPoint mainPoint = new GridPoint();
	public final GridPoint altPoint = new GridPoint();
	public int mainDepth, altDepth;
	public boolean mainOnFirst, altOnFirst;
	public boolean hasAlt;

	/**
	 * A contact given by the deepest point of a (on a's outline) and of b (on b's outline): the
	 * axis runs from pb to pa's side, the depth is their distance, the main point is pa.
	 */
	public Result(GridPoint pa, GridPoint pb, Sprite a, Sprite b) {
		GridPoint d = new GridPoint(pb);
		d.subtract(pa);
		init(d, a, 0, b, 0);
		axis.normalize();
		setMain(pa, d.length(), true);
	}

	public Result(GridPoint axis, Sprite a, int ai, Sprite b, int bi) {
		init(axis, a, ai, b, bi);
	}

	public final void init(GridPoint axis, Sprite a, int ai, Sprite b, int bi) {
		this.axis.set(axis);
		spriteA = a;
		typeA = ai;
		spriteB = b;
		typeB = bi;
	}

	public final void setMain(GridPoint point, int depth, boolean onFirst) {
		mainPoint.set(point);
		mainDepth = depth;
		mainOnFirst = onFirst;
	}

	public final void setAlt(GridPoint point, int depth, boolean onFirst) {
		altPoint.set(point);
		altDepth = depth;
		altOnFirst = onFirst;
		hasAlt = true;
	}

	/** Readies a pooled result for use again. */
	public final void reset() {
		pooled = false;
		blocked = false;
		clear();
	}

	/** Forgets the contact points. */
	public final void clear() {
		hasAlt = false;
		mainDepth = altDepth = 0;
	}
}
