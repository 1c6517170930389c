/*
 * Forwards every action event to the Designer given at construction by calling its apply method,
 * ignoring the event's contents.
 */
package at.rennevik.physics2DDesigner;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ApplyListener implements ActionListener {

	private Designer designer;

	ApplyListener(Designer designer_) {

		designer = designer_;
	}

	public final void actionPerformed(final ActionEvent e) {

		designer.apply();
	}
}
