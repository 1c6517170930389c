package at.rennevik.align;

/**
 * Surface of the landscape: elasticity (share of the approach speed given back in a bounce) and
 * friction (share of the sliding speed taken away), both in fixed point, 0 to 4096.
 */
public class Material {

	private int elasticity = 1229;
	private int friction = 2048;

	public final int getElasticity() {
		return elasticity;
	}

	public final void setElasticity(int elasticity) {
		this.elasticity = elasticity;
	}

	public final int getFriction() {
		return friction;
	}

	public final void setFriction(int friction) {
		this.friction = friction;
	}
}
