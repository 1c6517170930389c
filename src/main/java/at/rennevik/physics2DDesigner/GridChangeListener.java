/*
 * Reacts to a change event by asking the stored Designer to toggle snapping to the grid, ignoring
 * event details.
 */
package at.rennevik.physics2DDesigner;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

final class GridChangeListener implements ChangeListener {

	private Designer designer;

	GridChangeListener(Designer designer_) {

		designer = designer_;
	}

	public final void stateChanged(final ChangeEvent e) {

		designer.toggleSnapToGrid();
	}
}
