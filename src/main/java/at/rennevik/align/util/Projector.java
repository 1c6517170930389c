package at.rennevik.align.util;

/**
 * A 2x2 rotation matrix in fixed point (4096 = 1.0). The rotation for a heading h turns a point
 * (x, y) into (x cos h + y sin h, -x sin h + y cos h), so a heading that falls with a positive
 * angular speed turns points the way GridPoint.crossScalar moves them.
 */
public final class Projector {

	private int m00 = 4096, m01 = 0, m10 = 0, m11 = 4096;

	public Projector() {
	}

	public static Projector rotation(int heading) {
		Projector p = new Projector();
		p.setRotation(heading);
		return p;
	}

	public void setRotation(int heading) {
		double a = heading / 16777216.0;
		int c = (int) Math.round(Math.cos(a) * 4096);
		int s = (int) Math.round(Math.sin(a) * 4096);
		m00 = c;
		m01 = s;
		m10 = -s;
		m11 = c;
	}

	/** Turns the matrix into its inverse; for a rotation that is its transpose. */
	public void invert() {
		int t = m01;
		m01 = m10;
		m10 = t;
	}

	public GridPoint transform(GridPoint in) {
		GridPoint out = new GridPoint();
		transform(in, out);
		return out;
	}

	/** Writes the transformed point to out; in and out may be the same point. */
	public void transform(GridPoint in, GridPoint out) {
		int x = (int) (((long) m00 * in.x + (long) m01 * in.y) >> 12);
		int y = (int) (((long) m10 * in.x + (long) m11 * in.y) >> 12);
		out.set(x, y);
	}
}
