package at.rennevik.physics2DDesigner;

/**
 * A listener that an element keeps (SpringElement.addListener); nothing in the designer is told
 * through it yet.
 */
public interface SpringListener {
}
