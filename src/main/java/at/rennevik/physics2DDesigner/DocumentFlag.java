package at.rennevik.physics2DDesigner;

import java.awt.Color;

/**
 * A mark on a body of the document. While it is active (a CheckNode of the body sets it when its
 * check holds) the canvas paints the body in the flag's colour.
 */
public final class DocumentFlag {

	private boolean active;
	private Color color = new Color(230, 40, 40, 180);

	public DocumentFlag(boolean active) {
		this.active = active;
	}

	public final boolean isActive() {
		return active;
	}

	public final void setActive(boolean active) {
		this.active = active;
	}

	public final Color getColor() {
		return color;
	}
}
