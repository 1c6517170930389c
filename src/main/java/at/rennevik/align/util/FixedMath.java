package at.rennevik.align.util;

/**
 * Fixed point helpers (4096 = 1.0). Angles (Sprite headings) count 1 &lt;&lt; 24 per radian, the
 * scale in which Sprite's angular speed is kept, so a full turn is TWO_PI.
 */
public final class FixedMath {

	/** A full turn in heading units: 2 * pi * 2^24. */
	public static final int TWO_PI = 105414357;

	private FixedMath() {
	}

	/** The product of two fixed point values. */
	public static int multiply(int a, int b) {
		return (int) (((long) a * b) >> 12);
	}

	/** Brings an angle into 0 .. TWO_PI - 1. */
	public static int normalizeAngle(int angle) {
		angle %= TWO_PI;
		return angle < 0 ? angle + TWO_PI : angle;
	}

	/**
	 * Rounds a fixed point coordinate to the nearest whole unit, keeping fixed point: the ends of
	 * a new joint lie on whole units.
	 */
	public static int scale(int value) {
		return (int) Math.round(value / 4096.0) << 12;
	}
}
