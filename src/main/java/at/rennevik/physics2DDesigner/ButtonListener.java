package at.rennevik.physics2DDesigner;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/*
 * Custom listener, updates the controller state on action events.
 */
final class ButtonListener implements ActionListener {

	private MainController panel;

	ButtonListener(MainController aMainController) {

		panel = aMainController;
	}

	/**
	 * The event source is not checked, so every button triggers the same full state update.
	 */
	public final void actionPerformed(final ActionEvent e) {

		panel.updateState();
	}
}
