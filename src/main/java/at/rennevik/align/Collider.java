/*
 * Declares the contract for colliders, which advance over time, report completion, and test
 * sprites and other colliders for containment or overlap.
 */
package at.rennevik.align;

/**
 * The collider interface.
 */
public interface Collider {
    public void advance(long millis);
    public boolean isDone(long millis);
    public int getState();
    public Collider pick(Sprite[] others);
    public boolean contains(Sprite other);
    public boolean overlaps(Collider other);
}
