package at.rennevik.align;

import at.rennevik.align.util.GridPoint;

/**
 * A curve made of part curves. profiles[i] owns the control points starts[i] .. starts[i+1] - 1
 * and the edges ends[i] .. ends[i+1] - 1; starts and ends have one entry more than profiles.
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
	}
}
