package at.rennevik.physics2DDesigner;

/**
 * A listener that an element keeps in its list (SpringElement.addListener and removeListener);
 * the interface declares no methods.
 */
public interface SpringListener {
}
