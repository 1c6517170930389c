package at.rennevik.align;

import at.rennevik.align.util.GridPoint;

/**
 * A curve made of part curves. profiles[i] owns the control points starts[i] .. starts[i+1] - 1
 * and the edges ends[i] .. ends[i+1] - 1; starts and ends have one entry more than profiles.
 * <p>
 * The parts lie in the layout's own coordinates. Together they give the layout its area, mass,
 * centroid and turning inertia, as Curve gives them for one polygon; like a new Curve, a layout
 * starts at resolution 4096.
 */
public class Layout extends Curve {

	public final Curve[] profiles;
	public final int[] starts;
	public final int[] ends;

	public Layout(Curve[] parts) {
		profiles = parts;
		starts = new int[parts.length + 1];
		ends = new int[parts.length + 1];
		for (int i = 0; i < parts.length; i++) {
			starts[i + 1] = starts[i] + parts[i].controlPoints.length;
			ends[i + 1] = ends[i] + parts[i].pairCount / 2;
		}
		controlPoints = new GridPoint[starts[parts.length]];
		pairIndices = new int[ends[parts.length] * 2];
		for (int i = 0; i < parts.length; i++) {
			System.arraycopy(parts[i].controlPoints, 0, controlPoints, starts[i], parts[i].controlPoints.length);
			for (int j = 0; j < parts[i].pairCount; j++)
				pairIndices[ends[i] * 2 + j] = parts[i].pairIndices[j] + starts[i];
			mass += parts[i].mass;
			area += parts[i].area;
			radius = Math.max(radius, parts[i].radius);
			maxExtent = Math.max(maxExtent, parts[i].maxExtent);
		}
		pairCount = pairIndices.length;
		setResolution(4096);
	}

	/**
	 * The centroid is the parts' centroids weighted by their areas. Each part's inertia per area
	 * and resolution is its second moment about the origin per area plus its squared centroid
	 * distance (Curve.computeMoments), so the parts' second moments are summed and the layout's
	 * inertia is built from them as for one polygon.
	 */
	void computeMoments() {
		long cx = 0, cy = 0, moment = 0;
		for (int i = 0; i < profiles.length; i++) {
			Curve p = profiles[i];
			cx += p.area * p.centroid.x;
			cy += p.area * p.centroid.y;
			moment += p.area * (((p.inertia << 12) / p.resolution) - p.centroid.lengthSquared());
		}
		centroid.set((int) (cx / area), (int) (cy / area));
		inertia = ((moment / area) * resolution >> 12) + ((long) resolution * centroid.lengthSquared() >> 12);
		invInertia = inertia == 0 ? Integer.MAX_VALUE : (0x1000000L << 12) / inertia;
	}
}
