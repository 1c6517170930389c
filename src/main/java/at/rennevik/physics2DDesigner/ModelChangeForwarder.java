/*
 * On every Swing change event it calls the static ControllerEditor.refresh for the editor given at
 * construction; the event itself is never read.
 */
package at.rennevik.physics2DDesigner;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

final class ModelChangeForwarder implements ChangeListener {
    
    private ControllerEditor editor;
    
    ModelChangeForwarder(ControllerEditor editor) {
        this.editor = editor;
    }

    /**
     * @see javax.swing.event.ChangeListener#stateChanged(javax.swing.event.ChangeEvent)
     */
    @Override
    public final void stateChanged(ChangeEvent event) {
        ControllerEditor.refresh(editor);
    }
}
