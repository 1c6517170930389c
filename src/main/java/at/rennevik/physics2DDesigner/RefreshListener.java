package at.rennevik.physics2DDesigner;

/**
 * Told after every edit on the canvas.
 */
public interface RefreshListener {
	void refresh();
}
