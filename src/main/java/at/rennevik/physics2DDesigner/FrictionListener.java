/*
 * When the friction slider changes, copies both the elasticity and friction slider values into the
 * target's material and fires the panel's change notification.
 */
package at.rennevik.physics2DDesigner;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

final class FrictionListener implements ChangeListener {
    private MaterialPanel owner;

    FrictionListener(MaterialPanel owner) {
        this.owner = owner;
    }

	public final void stateChanged(ChangeEvent changeEvent) {
        // The updating flag stops the values that refresh sets from being written back.
        if (owner.target != null && ! owner.updating) {
            owner.target.getMaterial().setElasticity(owner.elasticitySlider.getScaledValue());
            owner.target.getMaterial().setFriction(owner.frictionSlider.getScaledValue());
            owner.fireChanged();
        }
    }
}
