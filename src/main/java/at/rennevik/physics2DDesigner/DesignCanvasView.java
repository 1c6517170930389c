package at.rennevik.physics2DDesigner;

/**
 * A view of a DesignDocument: told when the design changes and when a run moves on.
 */
public interface DesignCanvasView {
	void onModelChanged(DesignDocument model);
	void onStateChanged();
}
