/*
 * Forwards every action event to the stored Designer to start the simulation, ignoring the event's
 * contents.
 */
package at.rennevik.physics2DDesigner;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class StartListener implements ActionListener {

	private Designer designer;

	StartListener(Designer designer_) {

		designer = designer_;
	}

	public final void actionPerformed(final ActionEvent e) {

		designer.startSimulation();
	}
}
