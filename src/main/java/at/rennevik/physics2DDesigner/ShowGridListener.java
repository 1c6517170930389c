/*
 * Forwards every action event to the stored Designer's showGrid method, ignoring the event's
 * source and contents.
 */
package at.rennevik.physics2DDesigner;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ShowGridListener implements ActionListener {

	private Designer designer;

	ShowGridListener(Designer designer_) {

		designer = designer_;
	}

	public final void actionPerformed(final ActionEvent e) {

		designer.showGrid();
	}
}
