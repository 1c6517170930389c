/*
 * Forwards every action event to the stored Designer to toggle snapping to the grid, ignoring
 * event details.
 */
package at.rennevik.physics2DDesigner;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ToggleGridListener implements ActionListener {

	private Designer designer;

	ToggleGridListener(Designer designer_) {

		designer = designer_;
	}

	public final void actionPerformed(final ActionEvent e) {

		designer.toggleSnapToGrid();
	}
}
