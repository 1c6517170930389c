/*
 * Forwards every action event to the Designer given at construction by calling its undo method,
 * ignoring the event.
 */
package at.rennevik.physics2DDesigner;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class UndoListener implements ActionListener {

	private Designer designer;

	UndoListener(Designer designer_) {

		designer = designer_;
	}

	public final void actionPerformed(final ActionEvent e) {

		designer.undo();
	}
}
