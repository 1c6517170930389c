package at.rennevik.align;

import at.rennevik.align.util.DataReader;
import at.rennevik.align.util.GridPoint;

import java.util.Vector;

/**
 * A collider that keeps two Sprites at a specific distance to each other.
 * 
 * @see Collider
 */

public class Spring implements Collider {

	private Sprite startNode;
	private Sprite endNode;

	private GridPoint startOffset;
	private GridPoint endOffset;

	private int restLength;

	/**
	 * Strength of the spring. 0 = the spring is corrected iteratively in isDone()
	 */
	protected int strength = 0;

	/**
	 * Optional metadata of the spring
	 */
	protected Loader meta = null;

	// temporary variables used in advance() and isDone()
	private long errorA;
	private long errorB;
	private GridPoint delta = new GridPoint();
	private int deltaLength;
	private GridPoint gradA = new GridPoint();
	private GridPoint gradB = new GridPoint();
	private long stiffness;

	private int correctionSum = 0;

	/**
	 * Creates a new Spring
	 * 
	 * @param startComp
	 *            start node of the spring
	 * @param endComp
	 *            end node of the spring
	 * @param startPos
	 *            offset on the start node
	 * @param endPos
	 *            offset on the end node
	 * @param rest
	 *            length of the spring, negative to use the current distance
	 */

	public Spring(Sprite startComp, Sprite endComp, GridPoint startPos, GridPoint endPos, int rest) {
		// A negative rest measures the current distance. Otherwise whole units are shifted to
		// fixed point, so 3 becomes 12288.
		startNode = startComp;
		endNode = endComp;
		startOffset = startPos;
		endOffset = endPos;
		if (rest < 0)
			updateRest();
		else
			restLength = (int) (((long) rest) << 12);
	}

	/**
	 * Creates a copy of a source spring using the supplied array of sprites.
	 * 
	 * @param c
	 *            source spring.
	 * @param copies
	 *            array of sprites indexed by the original sprites' index, or null to keep the
	 *            original sprites
	 */
	protected Spring(Spring c, Sprite[] copies) {
		if (copies == null) {
			startNode = c.startNode;
			endNode = c.endNode;
		}
		else {
			// copies must be indexed by each sprite's index field. Offsets are copied by value,
			// and step state starts empty.
			this.startNode = copies[c.startNode.index];
			this.endNode = copies[c.endNode.index];
		}
		this.startOffset = new GridPoint(c.startOffset);
		this.endOffset = new GridPoint(c.endOffset);
		this.restLength = c.restLength;
		this.strength = c.strength;
		if (c.meta != null)
			this.meta = c.meta.copy();
	}

	/**
	 * Returns a copy of this spring using the given sprites.
	 */
	@Override
	public Collider pick(Sprite[] copies) {
		return new Spring(this, copies);
	}

	private Spring() {
	}

	public static Spring read(DataReader rdr, Vector sprites, Loader loader) {
		Spring s = new Spring();
		// The node bytes index into sprites. restLength is already in fixed point here, unlike
		// the constructor argument.
		s.startNode = (Sprite) sprites.elementAt(rdr.readByte());
		s.startOffset = rdr.readPoint();
		s.endNode = (Sprite) sprites.elementAt(rdr.readByte());
		s.endOffset = rdr.readPoint();
		s.restLength = rdr.readInt();
		s.strength = rdr.readInt();

		if (rdr.getVersion() > 1792)  {
			// set an identifier string
			String id = rdr.readString();
			// The id is read even without a loader so the stream stays aligned.
			if (loader != null)
				s.meta = loader.loadMeta(id, 4);
		}

		return s;
	}

	protected void updateRest() {
		if (startNode == null || endNode == null)
			return;
		// tmpRestA and tmpRestB are static scratch points shared by all springs. Their values hold
		// only until the next call fills them.
		startNode.transformTo(startOffset, tmpRestA);
		endNode.transformTo(endOffset, tmpRestB);
		GridPoint g = new GridPoint(tmpRestB);
		g.subtract(tmpRestA);
		restLength = g.length();
	}

	/**
	 * Controls how strong the spring pulls its end points together.
	 * 
	 * @param strength
	 *            (<<12)
	 */
	public final void setStrength(int strength) {
		this.strength = strength;
	}

	/**
	 * Returns spring strength
	 * 
	 * @return strength (<<12)
	 */
	public final int getStrength() {
		return strength;
	}

	public final GridPoint getStartPoint() {
		return startNode.toWorld(startOffset);
	}

	public final GridPoint getEndPoint() {
		return endNode.toWorld(endOffset);
	}

	public final GridPoint getStartOffset() {
		return startOffset;
	}

	public final GridPoint getEndOffset() {
		return endOffset;
	}

	public final Sprite getStartNode() {
		return startNode;
	}

	public final Sprite getEndNode() {
		return endNode;
	}

	/**
	 * Prepares a simulation step. With a positive strength the end nodes are pushed here.
	 * 
	 * @param deltaMillis
	 *            time since last check
	 */
	@Override
	public final void advance(long deltaMillis) {
		startNode.transformTo(startOffset, tmpRestA);
		endNode.transformTo(endOffset, tmpRestB);
		delta.setDifference(tmpRestB, tmpRestA);
		deltaLength = delta.length();
		// A zero distance has no direction, so no step state is updated.
		if (deltaLength == 0)
			return;
		startNode.getTransform().transform(startOffset, gradA);
		endNode.getTransform().transform(endOffset, gradB);

		delta.divide(deltaLength); // normalize

		// components of the offsets perpendicular to the spring direction
		errorA = -delta.cross(gradA);
		errorB = -delta.cross(gradB);

		// stiffness for this spring
		int stiffnessA = (int) ((startNode.getInvInertia() * ((errorA * errorA) >> 12)) >> 12);
		int stiffnessB = (int) ((endNode.getInvInertia() * ((errorB * errorB) >> 12)) >> 12);

		// This sums the terms of both ends. isDone() divides by it and returns early when it is
		// zero.
		stiffness = (startNode.getInvMass() + stiffnessA + endNode.getInvMass() + stiffnessB);

		if (strength > 0) {
			int separation = restLength - deltaLength;
			// deltaMillis must be nonzero. With strength 4096, a stretch of one unit (separation
			// -4096) and 16 ms, push is 1048576, pulling the start toward the end.
			int push = -(int) ((((long) strength * separation) << 12) / deltaMillis >> 12);
			tmpA.set(delta);
			tmpA.scale((long) push);
			// push startNode
			startNode.bounceFrom(tmpA, gradA);
			// push endNode
			tmpA.multiply(-1);
			endNode.bounceFrom(tmpA, gradB);
		}
	}

	/**
	 * Performs one correction iteration.
	 * 
	 * @param deltaMillis
	 *            time since last check
	 * @return true if no further iteration is needed
	 */
	@Override
	public final boolean isDone(long deltaMillis) {
		// Positive strength is handled fully in advance(), and zero stiffness would be a divisor
		// below.
		if (strength > 0 || stiffness == 0) { // nothing to calculate, or separation already
			// performed within advance()
			return true;
		}

		long dForceA = (startNode.velocity.dot(delta) - ((startNode.speed * errorA) >> 24));
		long dForceB = (endNode.velocity.dot(delta) - ((endNode.speed * errorB) >> 24));

		long effectiveSpringV = dForceA + (-dForceB);

		// This is the velocity error plus a quarter (1024 of 4096) of the length error over the
		// elapsed time. Dividing by stiffness gives the correction.
		long factor = (effectiveSpringV + ((1024L * (restLength - deltaLength) >> 12) * 1000 / deltaMillis));
		int iterationForceMagnitude = -(int) ((factor << 24) / stiffness);

		// push startNode
		tmpA.set(delta);
		tmpA.scale((long) iterationForceMagnitude);
		startNode.bounceFrom(tmpA, gradA);

		// push endNode
		tmpA.multiply(-1);
		endNode.bounceFrom(tmpA, gradB);

		// This is the running sum reported by getState(). Iteration stops once a correction is
		// below 16, 1/256 of a unit.
		correctionSum += iterationForceMagnitude;

		// done once the correction is small
		if (Math.abs(iterationForceMagnitude) < (1 << 12) >> 8)
			return true;

		return false;
	}

	/**
	 * Returns the equilibrium length of the spring.
	 * 
	 * @return restLength
	 */
	public final int getLength() {
		return restLength;
	}

	/**
	 * Returns the sum of the corrections applied by isDone()
	 * 
	 * @return correctionSum
	 */
	@Override
	public final int getState() {
		return correctionSum;
	}

	/**
	 * Determines whether a spring is connected to a given sprite
	 * 
	 * @param target
	 *            target sprite
	 * @return true if spring is connected to parameter sprite
	 */
	@Override
	public final boolean contains(Sprite target) {
		return (startNode == target) || (endNode == target);
	}

	/**
	 * Checks whether a collider is a spring with the same Sprites and offsets as this spring.
	 * 
	 * @param c
	 *            collider to test.
	 * @return true if c connects the same nodes at the same offsets
	 */
	@Override
	public final boolean overlaps(Collider c) {
		// Direction matters: a spring with swapped ends does not overlap. Nodes are compared with
		// isSameTarget() and offsets by value.
		if ((c instanceof Spring) && ((Spring) c).startNode.isSameTarget(startNode) && ((Spring) c).endNode.isSameTarget(endNode) && ((Spring) c).startOffset.x == startOffset.x && ((Spring) c).startOffset.y == startOffset.y &&  ((Spring) c).endOffset.x == endOffset.x && ((Spring) c).endOffset.y == endOffset.y) {
			return true;
		}
		return false;
	}

	/**
	 * This scratch point is shared by all springs. advance() and isDone() pass it to bounceFrom()
	 * and then change it.
	 */
	static private GridPoint tmpA = new GridPoint();
	static private GridPoint tmpRestA = new GridPoint();
	static private GridPoint tmpRestB = new GridPoint();

	protected final void setStartNode(Sprite s) {
		startNode = s;
	}

	protected final void setEndNode(Sprite e) {
		endNode = e;
	}

	protected final void setStartOffset(GridPoint p) {
		// The start node must be set first, since the offset is converted with its toLocal().
		startOffset = startNode.toLocal(p);
	}

	protected final void setEndOffset(GridPoint p) {
		endOffset = endNode.toLocal(p);
	}

	public final Loader getMetaData() {
		return meta;
	}
}
