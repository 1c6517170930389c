/*
 * Closing proceeds only when the designer's confirmClose returns true: the frame is then disposed
 * and the JVM exits with status 0. Otherwise the handler returns and nothing else happens.
 */
package at.rennevik.physics2DDesigner;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;

/*
 * Handles the event, that the applications window will be closed.
 */
final class WindowCloseListener extends WindowAdapter {

	private Designer designer;
	private JFrame window;

	WindowCloseListener(final Designer designer_, final JFrame w) {

		designer = designer_;
		window = w;
	}

	public final void windowClosing(final WindowEvent e) {

		if (!designer.confirmClose())
			return;
		window.dispose();
		System.exit(0);
	}
}
