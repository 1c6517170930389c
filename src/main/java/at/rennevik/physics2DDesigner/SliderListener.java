/*
 * Reruns the MainController's constraint execution on every change event from the slider it is
 * attached to.
 */
package at.rennevik.physics2DDesigner;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

final class SliderListener implements ChangeListener {
    private MainController owner;

    SliderListener(MainController owner) {
        this.owner = owner;
    }

	public final void stateChanged(ChangeEvent e) {
        owner.executeConstraints();
    }
}
