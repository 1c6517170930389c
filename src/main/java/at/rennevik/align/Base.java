package at.rennevik.align;

import java.util.HashMap;

import at.rennevik.align.util.GridPoint;

/**
 * The static landscape: segments firstPoints[i] to secondPoints[i]. flags[i] picks the side a
 * sprite is kept on: 0 the side that Aligner finds from GridPoint.isOnSide, 1 and 2 one fixed side
 * each. A Base keeps the last contact of each sprite and segment; checkHit makes that slot the one
 * that setResult then fills.
 */
public class Base {

	public final GridPoint[] firstPoints;
	public final GridPoint[] secondPoints;
	public final short[] flags;

	/** An inactive sprite standing for the landscape in a contact: impulses do not move it. */
	private final Sprite other = new Sprite(-1, 1, new Curve(new GridPoint[] { new GridPoint() }), false);

	private final HashMap<Sprite, Result[]> results = new HashMap<Sprite, Result[]>();
	private Result[] slots;
	private int slot;

	public Base(GridPoint[] firstPoints, GridPoint[] secondPoints, short[] flags) {
		this.firstPoints = firstPoints;
		this.secondPoints = secondPoints;
		this.flags = flags;
	}

	public final Sprite getOther() {
		return other;
	}

	public final Result checkHit(Sprite sprite, int i, int segment) {
		slots = results.get(sprite);
		if (slots == null)
			results.put(sprite, slots = new Result[firstPoints.length]);
		slot = segment;
		return slots[segment];
	}

	public final void setResult(Result r) {
		slots[slot] = r;
	}
}
