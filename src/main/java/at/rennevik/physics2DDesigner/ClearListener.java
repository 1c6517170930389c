/*
 * Forwards every action event to the Designer given at construction by calling its clear method,
 * ignoring the event itself.
 */
package at.rennevik.physics2DDesigner;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ClearListener implements ActionListener {

	private Designer designer;

	ClearListener(Designer designer_) {

		designer = designer_;
	}

	public final void actionPerformed(final ActionEvent e) {

		designer.clear();
	}
}
