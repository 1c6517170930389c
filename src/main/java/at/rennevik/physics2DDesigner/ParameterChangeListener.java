/*
 * Reacts to any change event from the component it is registered on by asking the stored
 * MainController to update its state.
 */
package at.rennevik.physics2DDesigner;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

final class ParameterChangeListener implements ChangeListener {

	private MainController panel;

	ParameterChangeListener(MainController aMainController) {

		panel = aMainController;
	}

	public final void stateChanged(final ChangeEvent e) {

		panel.updateState();
	}
}
