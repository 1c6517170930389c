/*
 * Forwards every action event to the stored Designer to stop the simulation, ignoring the event's
 * contents.
 */
package at.rennevik.physics2DDesigner;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class StopListener implements ActionListener {

	private Designer designer;

	StopListener(Designer designer_) {

		designer = designer_;
	}

	public final void actionPerformed(final ActionEvent e) {

		designer.stopSimulation();
	}
}
