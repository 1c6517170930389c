/*
 * Holds the Designer passed at construction and calls its redo method on every action event,
 * regardless of the event's source.
 */
package at.rennevik.physics2DDesigner;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/*
 * Custom Button-Listener for the Redo-Button.
 */
final class RedoListener implements ActionListener {

	private Designer designer;

	RedoListener(Designer designer_) {

		designer = designer_;
	}

	public final void actionPerformed(final ActionEvent e) {

		designer.redo();
	}
}
