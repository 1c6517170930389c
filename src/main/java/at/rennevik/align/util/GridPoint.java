package at.rennevik.align.util;

/**
 * A point or vector in fixed point (4096 = 1.0). Products of two fixed values (dot, cross,
 * scale) are shifted back by 12 bits. A unit vector has length 4096.
 * <p>
 * A point used as a separation axis also carries an offset, the penetration depth along it
 * (setOffset). clear() resets only that offset, never x and y.
 */
public class GridPoint {

	public int x, y;

	private long offset = 0;

	public GridPoint() {
	}

	public GridPoint(int x, int y) {
		this.x = x;
		this.y = y;
	}

	public GridPoint(GridPoint p) {
		this(p.x, p.y);
	}

	public final void set(int x, int y) {
		this.x = x;
		this.y = y;
	}

	public final void set(GridPoint p) {
		x = p.x;
		y = p.y;
	}

	public final void add(GridPoint p) {
		x += p.x;
		y += p.y;
	}

	public final void subtract(GridPoint p) {
		x -= p.x;
		y -= p.y;
	}

	/** Sets this point to a - b. */
	public final void setDifference(GridPoint a, GridPoint b) {
		x = a.x - b.x;
		y = a.y - b.y;
	}

	/** Multiplies by a plain integer factor. */
	public final void multiply(int f) {
		x *= f;
		y *= f;
	}

	/**
	 * Scales down by a plain integer: the sum of two points scaled by 2 is their midpoint. The
	 * fixed point form is scale(long).
	 */
	public final void scale(int f) {
		x /= f;
		y /= f;
	}

	/** Multiplies by a fixed point factor (4096 = 1.0). */
	public final void scale(long f) {
		x = (int) ((x * f) >> 12);
		y = (int) ((y * f) >> 12);
	}

	/** Adds v * f, f in fixed point (4096 = 1.0). */
	public final void addScaled(GridPoint v, long f) {
		x += (int) ((v.x * f) >> 12);
		y += (int) ((v.y * f) >> 12);
	}

	/** Adds v * f, f in the 1 &lt;&lt; 24 scale of Curve.invMass and invInertia. */
	public final void addMultiplied(GridPoint v, long f) {
		x += (int) ((v.x * f) >> 24);
		y += (int) ((v.y * f) >> 24);
	}

	/** Turns a vector of the known length len into a unit vector (length 4096). */
	public final void divide(int len) {
		x = (int) (((long) x << 12) / len);
		y = (int) (((long) y << 12) / len);
	}

	public final long dot(GridPoint p) {
		return ((long) x * p.x + (long) y * p.y) >> 12;
	}

	/** Cross product as used by Curve and Sprite: y * p.x - x * p.y, in fixed point. */
	public final long cross(GridPoint p) {
		return ((long) y * p.x - (long) x * p.y) >> 12;
	}

	/**
	 * Turns this offset into the velocity that the angular speed w (1 &lt;&lt; 24 scale) gives a
	 * point at it: (-w * y, w * x).
	 */
	public final void crossScalar(long w) {
		int nx = (int) (-(y * w) >> 24);
		y = (int) ((x * w) >> 24);
		x = nx;
	}

	/** Turns the vector by a right angle: (x, y) becomes (-y, x). */
	public final void perpendicular() {
		int t = x;
		x = -y;
		y = t;
	}

	/** Scales to length 4096; a zero vector stays zero. */
	public final void normalize() {
		int len = length();
		if (len != 0)
			divide(len);
	}

	public final int length() {
		return (int) Math.sqrt((double) x * x + (double) y * y);
	}

	/** Squared length in fixed point. */
	public final long lengthSquared() {
		return ((long) x * x + (long) y * y) >> 12;
	}

	/** Squared length in whole units. */
	public final int lengthSquaredInt() {
		return (int) (((long) x * x + (long) y * y) >> 24);
	}

	/** The length of the vector in whole units. */
	public final int norm() {
		return length() >> 12;
	}

	/** True if this point lies on the left of the line from p0 to p1, or on it. */
	public final boolean isOnSide(GridPoint p0, GridPoint p1) {
		long c = (long) (p1.x - p0.x) * (y - p0.y) - (long) (p1.y - p0.y) * (x - p0.x);
		return c <= 0;
	}

	/** True if this point lies in the rectangle spanned by two corners in any order. */
	public final boolean isInRectangle(GridPoint c1, GridPoint c2) {
		return x >= Math.min(c1.x, c2.x) && x <= Math.max(c1.x, c2.x) && y >= Math.min(c1.y, c2.y)
				&& y <= Math.max(c1.y, c2.y);
	}

	/**
	 * Intersects the segments a-b and c-d. On a hit the point is written to out.
	 * 
	 * @return true if the segments cross
	 */
	public static boolean intersect(GridPoint a, GridPoint b, GridPoint c, GridPoint d, GridPoint out) {
		double rx = b.x - a.x, ry = b.y - a.y, sx = d.x - c.x, sy = d.y - c.y;
		double den = rx * sy - ry * sx;
		if (den == 0)
			return false;
		double qx = c.x - a.x, qy = c.y - a.y;
		double t = (qx * sy - qy * sx) / den;
		double u = (qx * ry - qy * rx) / den;
		if (t < 0 || t > 1 || u < 0 || u > 1)
			return false;
		out.set((int) Math.round(a.x + t * rx), (int) Math.round(a.y + t * ry));
		return true;
	}

	/** Sets the depth carried by an axis. */
	public final void setOffset(long offset) {
		this.offset = offset;
	}

	/** Resets the depth carried by an axis; x and y stay. */
	public final void clear() {
		offset = 0;
	}

}
