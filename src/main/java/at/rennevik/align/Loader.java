/*
 * Supplies metadata objects that curves and springs look up by identifier string and copy.
 */
package at.rennevik.align;

public interface Loader {
	/**
	 * Curves pass type 2 and springs pass type 4.
	 */
	public Loader loadMeta(String id, int type);
	/**
	 * Called when a spring with metadata is copied.
	 */
	public Loader copy();
}
