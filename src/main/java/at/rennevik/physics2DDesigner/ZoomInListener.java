/*
 * Forwards every action event to the stored Designer to increase the zoom, ignoring the event's
 * contents.
 */
package at.rennevik.physics2DDesigner;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ZoomInListener implements ActionListener {

	private Designer designer;

	ZoomInListener(Designer designer_) {

		designer = designer_;
	}

	public final void actionPerformed(final ActionEvent e) {

		designer.increaseZoom();
	}
}
