/*
 * When the elasticity slider changes, writes both slider values into the material of the
 * MaterialPanel's target and then notifies listeners.
 */
package at.rennevik.physics2DDesigner;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

final class ElasticityListener implements ChangeListener {
    private MaterialPanel owner;

    ElasticityListener(MaterialPanel owner) {
        this.owner = owner;
    }
    
    public final void stateChanged(ChangeEvent changeEvent) {
        // Does nothing when there is no target, or while refresh is loading values into the
        // sliders.
        if (owner.target != null && ! owner.updating) {
            owner.target.getMaterial().setElasticity(owner.elasticitySlider.getScaledValue());
            owner.target.getMaterial().setFriction(owner.frictionSlider.getScaledValue());
            owner.fireChanged();
        }
    }

}
