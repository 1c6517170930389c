/*
 * Forwards every action event to the stored Designer, asking it to export the current disposition
 * as HAML code.
 */
package at.rennevik.physics2DDesigner;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ExportListener implements ActionListener {

	private Designer designer;

	ExportListener(Designer designer_) {

		designer = designer_;
	}

	public final void actionPerformed(final ActionEvent e) {

		designer.exportCurrentDispositionAsHamlCode();
	}
}
