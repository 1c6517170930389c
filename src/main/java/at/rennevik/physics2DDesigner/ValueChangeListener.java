/*
 * Reacts to any change event by asking the stored MainController to update its state, ignoring the
 * event's details.
 */
package at.rennevik.physics2DDesigner;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

final class ValueChangeListener implements ChangeListener {

	private MainController panel;

	ValueChangeListener(MainController aMainController) {

		panel = aMainController;
	}

	public final void stateChanged(final ChangeEvent e) {

		panel.updateState();
	}
}
