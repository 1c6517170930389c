package at.rennevik.physics2DDesigner;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Forwards every change event to ControllerEditor.refresh for the editor given at construction,
 * ignoring the event itself.
 */
final class ModelChangeListener implements ChangeListener {
    
    private ControllerEditor model;
    
    ModelChangeListener(ControllerEditor model) {
        this.model = model;
    }

    /**
     * @see javax.swing.event.ChangeListener#stateChanged(javax.swing.event.ChangeEvent)
     */
    @Override
    public final void stateChanged(ChangeEvent event) {
        ControllerEditor.refresh(model);
    }
}
