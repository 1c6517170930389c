/*
 * Forwards every action event to the stored Designer to decrease the zoom, ignoring the event's
 * contents.
 */
package at.rennevik.physics2DDesigner;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ZoomOutListener implements ActionListener {

	private Designer designer;

	ZoomOutListener(Designer designer_) {

		designer = designer_;
	}

	public final void actionPerformed(final ActionEvent e) {

		designer.decreaseZoom();
	}
}
