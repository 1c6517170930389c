/*
 * Makes the ControllerEditor refresh whenever the observed component reports a state change.
 */
package at.rennevik.physics2DDesigner;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

final class OwnerChangeListener implements ChangeListener {
    private ControllerEditor owner;

    OwnerChangeListener(ControllerEditor owner) {
        this.owner = owner;
    }
    
	public final void stateChanged(ChangeEvent changeEvent) {
        owner.refresh();
    }
}
