package at.rennevik.align;

import at.rennevik.align.util.DataReader;
import at.rennevik.align.util.FixedMath;
import at.rennevik.align.util.GridPoint;
import at.rennevik.align.util.Projector;

import java.util.Vector;

/**
 * A convex polygon defined by a list of control points
 */

public class Curve {

	/**
	 * Centroid of the curve, updated in computeMoments()
	 */
	protected GridPoint centroid = new GridPoint();
	/**
	 * List of control points defining the curve shape
	 */
	protected GridPoint[] controlPoints;

	/**
	 * Number of used entries in pairIndices
	 */
	int pairCount = 0;
	/**
	 * Control point index pairs: pairIndices[i] and pairIndices[i + 1] are the end points of an
	 * edge whose direction differs from all edges stored before. Unused entries are -1.
	 */
	int[] pairIndices; // assigned in computePairs()

	/**
	 * Largest distance of a control point from the origin, in whole units
	 */
	private int maxRadius;
	int radius;
	private int minExtent;
	int maxExtent;

	long area = 0;

	/**
	 * curve mass
	 */
	protected int mass = 0;

	/**
	 * deformation force damping
	 */
	protected int damping = 1024;

	/**
	 * Resolution used to scale the shape spring values
	 */
	int resolution = 4096;

	/**
	 * inverse mass, derived from the resolution
	 */
	long invMass = 1L << 24;

	/**
	 * moment of inertia of the curve shape
	 */
	long inertia = 4096L;

	/**
	 * inverse of the moment of inertia
	 */
	long invInertia = 1L << 24;

	/**
	 * The curve's index in the list of curves, -1 if not in the list
	 */
	int index = -1;

	protected Loader meta = null;

	/**
	 * Fields are read in stream order. Every read must stay in place even when its value is
	 * unused, or all later fields shift.
	 */
	public static Curve load(DataReader rdr, Loader loader) {
		int version = rdr.getVersion();
		// Streams of version 512 or lower carry one extra byte before the point count.
		if (version <= 512)
			rdr.readByte(); // skipped

		int count = rdr.readByte();
		GridPoint[] pts = new GridPoint[count];
		for (int i = 0; i < count; i++)
			pts[i] = rdr.readPoint();

		Curve c = new Curve(pts);
		c.setMass(rdr.readInt());
		c.setDamping(rdr.readInt());
		// Older streams have no resolution field, so the 4096 set by the constructor stays.
		if (version >= 1280) {
			c.setResolution(rdr.readInt());
		}

		if (rdr.getVersion() > 1536) {
			// The id is read even without a loader so the stream stays aligned. Curve metadata is
			// requested with type 2.
			String id = rdr.readString();
			// set an identifier string
			if (loader != null)
				c.meta = loader.loadMeta(id, 2);
		}

		return c;
	}

	/**
	 * Creates a new Curve. Nothing is set up if there are more than 12 points.
	 * 
	 * @param points
	 *            list of control points defining the curve shape
	 */
	public Curve(GridPoint[] points) {

		if (points.length > 12) {
			return;
		}

		// The array is kept, not copied, and relax() moves these points in place.
		controlPoints = points;
		// updateBounds() must run first: setResolution() tests the area it computes, and a zero
		// area keeps the fixed defaults.
		updateBounds();
		setResolution(4096);
	}

	/**
	 * Creates an empty Curve
	 */

	protected Curve() {

	}

	/**
	 * Updates the curve area, control point pairs, maximum radius and maximum extent. An extent is
	 * the distance of two parallel lines touching the shape from opposite sides
	 */
	protected final void updateBounds() {

		computePairs();

		// update shape radius
		maxRadius = 0;
		// maxRadius is in whole units. A length of 5.5 units (22528) becomes 5 and radius 20480,
		// so fractions are dropped.
		for (int i = 0; i < controlPoints.length; i++) {
			GridPoint c = controlPoints[i];
			int r = c.lengthSquaredInt();
			if (r > maxRadius * maxRadius)
				maxRadius = c.length() >> 12;
		}
		// radius must be set before computeMoments(), which uses it for a single point.
		radius = maxRadius << 12;
		computeMoments();

		// rotating calipers test, calculates minimum and maximum shape extent
		minExtent = maxExtent = radius << 1;
		// Stops at the array end or at the first -1 entry written by computePairs().
		for (int i = 0; i < pairIndices.length && pairIndices[i] >= 0; i += 2) {
			GridPoint sidebase = new GridPoint(controlPoints[pairIndices[i]]);
			sidebase.subtract(controlPoints[pairIndices[i + 1]]);
			sidebase.normalize();
			long lowest, highest;
			// The cross product with the unit edge direction is each point's signed distance
			// across that edge. Highest minus lowest is the shape's width perpendicular to the
			// edge.
			long sp = lowest = highest = controlPoints[0].cross(sidebase);
			for (int n = 1; n < controlPoints.length; n++) {
				sp = controlPoints[n].cross(sidebase);
				if (sp < lowest)
					lowest = sp;
				else if (sp > highest)
					highest = sp;
			}
			if (maxExtent < (highest - lowest))
				maxExtent = (int) (highest - lowest);
			if (minExtent > (highest - lowest))
				minExtent = (int) (highest - lowest);

		}
	}

	/**
	 * centers a curve object on its own centroid
	 */
	public void relax() {
		// Fewer than three points enclose no area. Below, area must also be nonzero, since it is a
		// divisor.
		if (controlPoints.length < 3 || area == 0)
			return;
		// calculate centroid
		long cx = 0;
		long cy = 0;
		for (int a = 0, b = controlPoints.length - 1; a < controlPoints.length; b = a++) {
			long cross = controlPoints[a].cross(controlPoints[b]);
			// Polygon centroid is the sum of (pa + pb) * cross(pa, pb) over 6 * area. The >>12
			// here and the <<12 before the division keep the fixed-point scale.
			cx += (cross * (controlPoints[a].x + controlPoints[b].x)) >> 12;
			cy += (cross * (controlPoints[a].y + controlPoints[b].y)) >> 12;
		}
		cx = (cx << 12) / (area * 6);
		cy = (cy << 12) / (area * 6);
		// apply offset
		for (int i = 0; i < controlPoints.length; i++)
			controlPoints[i].subtract(new GridPoint((int) cx, (int) cy));
		// Pairs, extents and moments depend on the moved points, so all are rebuilt. The centroid
		// then ends near zero.
		updateBounds();
	}

	/**
	 * 
	 * @return array with control points currently applied to the curve
	 */
	public final GridPoint[] getControlPoints() {
		return controlPoints;
	}

	/**
	 * Returns the squared maximum radius in whole units
	 * 
	 * @return maxRadius*maxRadius
	 */
	public final int getRadiusSq() {
		return maxRadius * maxRadius;
	}

	/**
	 * Returns the largest control point distance from the origin, rounded down to whole units
	 * 
	 * @return radius
	 */
	public final int getRadius() {
		// This is maxRadius shifted left by 12, so the low 12 bits are always zero, unlike
		// getRadiusSq(), which is in whole units.
		return radius;
	}

	/**
	 * Determines the index pairs of all edges with distinct directions, used by the rotating
	 * calipers test
	 */
	void computePairs() {
		// One point has no edges. Two points give two opposite edges, and only the first is kept.
		if (controlPoints.length == 1) {
			pairIndices = new int[0];
			pairCount = 0;
			return;
		}
		// Each edge adds at most one pair, so two slots per point always suffice.
		pairIndices = new int[controlPoints.length << 1];
		Vector directions = new Vector(); // the distinct edge directions found so far
		GridPoint v;
		for (int a = 0, b = controlPoints.length - 1; a < controlPoints.length; b = a++) {

			// make a vector that represents the edge of the hull with its angle
			v = new GridPoint(controlPoints[a]);
			v.subtract(controlPoints[b]);
			v.normalize();

			boolean used = true;
			for (int i = 0; i < directions.size(); i++) {
				// The absolute value treats opposite edges as one direction, and only nearly
				// parallel edges exceed 4088. A rectangle keeps 2 of its 4 edges.
				if (Math.abs(v.dot(((GridPoint) directions.elementAt(i)))) > 4088) {
					used = false;
					break;
				}
			}
			if (used) {
				// The k-th distinct direction goes to slots 2k and 2k+1.
				pairIndices[directions.size() << 1] = a;
				pairIndices[(directions.size() << 1) + 1] = b;
				directions.addElement(v);
			}
		}
		pairCount = directions.size() << 1;
		// The -1 entries mark the end for the loop in updateBounds().
		for (int i = directions.size() << 1; i < pairIndices.length; i++) {
			pairIndices[i] = -1;
		}
	}

	/**
	 * Sets the curve damping value.
	 * 
	 * @param damping
	 *            damping value
	 */
	public final void setDamping(int damping) {
		this.damping = damping;
	}

	/**
	 * Returns damping factor of the curve
	 * 
	 * @return int damping
	 */
	public final int getDamping() {
		return damping;
	}

	/**
	 * Sets the curve mass.
	 * 
	 * @param mass
	 *            curve mass
	 */
	public final void setMass(int mass) {
		this.mass = mass;
	}

	/**
	 * Gets the curve mass.
	 * 
	 * @return mass
	 */
	public final int getMass() {
		return mass;
	}

	/**
	 * Sets the resolution and recalculates the spring values
	 * 
	 * @param resolution
	 */
	public final void setResolution(int resolution) {
		// no area: the spring values are set to fixed defaults
		if (area == 0) {
			// On this path the resolution field keeps its old value and computeMoments() is not
			// called.
			inertia = 0x1000001L;
			invMass = 0L;
			invInertia = 0L;
			return;
		}
		// resolution must be nonzero. The inverse mass is 2^36 / resolution, so 4096 gives 2^24,
		// the field default.
		this.resolution = resolution;

		// inverse mass derived from the resolution
		invMass = (0x1000000L << 12) / resolution;

		computeMoments();
	}

	/**
	 * Gets the resolution
	 * 
	 * @return resolution
	 */
	public final int getResolution() {
		return resolution;
	}

	/**
	 * Gets the curve index in the list, -1 if not in a list
	 * 
	 * @return index
	 */
	public final int getIndex() {
		return index;
	}

	void computeMoments() {
		area = 0;
		inertia = 0;
		// For a single point, the area is radius squared times an 8.24 fixed-point constant, and
		// the inertia uses half the resolution.
		if (controlPoints.length == 1) {
			area = (52707178L * FixedMath.multiply(radius, radius)) >> 24;
			inertia = (int) (((long) (resolution / 2) * radius * radius) >> 24);
		} else if (controlPoints.length > 2) {
			for (int a = 0; a < controlPoints.length; a++) {
				GridPoint p0 = controlPoints[a];
				GridPoint p1 = controlPoints[(a + 1 >= controlPoints.length) ? 0 : a + 1];
				long edge = p1.cross(p0);
				// The shoelace area is positive only for counterclockwise points, and each edge
				// term is truncated by the halving.
				area += edge / 2;

				// calculate moment of inertia, Ixx+Iyy is ok as long as it
				// is used for this purpose only, do not use the sum as is
				long X0 = p0.x, Y0 = p0.y;
				long X1 = p1.x, Y1 = p1.y;
				// These are per-edge terms of the polygon's second moment about the origin, (x0^2
				// + x0*x1 + x1^2) / 12, in fixed point.
				long a2 = (int) ((X0 * X0 + X1 * X0 + X1 * X1) / 12 >> 12);
				long b2 = (int) ((Y0 * Y0 + Y1 * Y0 + Y1 * Y1) / 12 >> 12);
				inertia += ((edge * (a2 + b2)) >> 12);
			}
			// This needs a nonzero area. The result is inertia per area, scaled by resolution.
			if (area != 0)
				inertia = (((inertia << 12) / area) * resolution) >> 12;
		}
		// A negative area, as from clockwise points, also leaves the centroid at zero.
		if (area > 0) {
			long cx = 0;
			long cy = 0;

			for (int a = 0, b = controlPoints.length - 1; a < controlPoints.length; b = a++) {
				long cross = controlPoints[a].cross(controlPoints[b]);
				cx += (cross * (controlPoints[a].x + controlPoints[b].x)) >> 12;
				cy += (cross * (controlPoints[a].y + controlPoints[b].y)) >> 12;
			}
			cx = (cx << 12) / (area * 6);
			cy = (cy << 12) / (area * 6);

			centroid.set((int) cx, (int) cy);
		}
		else
			centroid.set(0, 0);
		// Adds resolution times the squared centroid distance, so off-center shapes gain inertia.
		inertia += ((long) resolution * centroid.lengthSquared()) >> 12;
		// Two points give zero area and inertia, which ends here with invInertia Integer.MAX_VALUE.
		if (inertia == 0) {
			invInertia = Integer.MAX_VALUE;
		} else {
			// This is 2^36 / inertia, so an inertia of 4096 gives 2^24, matching the defaults.
			invInertia = (0x1000000L << 12) / inertia;
		}

	}

	/**
	 * projects the curve with a projector and adds an offset. The length of the output array must
	 * be at least the number of control points.
	 * 
	 * @param offset
	 * @param proj
	 */
	protected final void projectTo(GridPoint offset, Projector proj, GridPoint[] out) {
		// A too short array is left untouched without error. Its entries must already exist, since
		// project() writes into them.
		if (out.length < controlPoints.length)
			return;
		for (int i = 0; i < controlPoints.length; i++) {
			proj.transform(controlPoints[i], out[i]);
			out[i].add(offset);
		}
	}

	public final Loader getMeta() {
		return meta;
	}
}
