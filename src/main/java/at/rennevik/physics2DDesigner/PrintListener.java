/*
 * Forwards every action event to the Designer given at construction by calling its print method,
 * ignoring the event.
 */
package at.rennevik.physics2DDesigner;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class PrintListener implements ActionListener {

	private Designer designer;

	PrintListener(Designer designer_) {

		designer = designer_;
	}

	public final void actionPerformed(final ActionEvent e) {

		designer.print();
	}
}
