/*
 * Mirrors the text area of a TextPropertyPanel into its target's data on every document edit and
 * fires the panel's change notification.
 */
package at.rennevik.physics2DDesigner;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

final class TextDocumentListener implements DocumentListener {
    private TextPropertyPanel owner;

    TextDocumentListener(TextPropertyPanel owner) {
        this.owner = owner;
    }

    
    public final void removeUpdate(DocumentEvent e) {
        // Insertions, removals and attribute changes all copy the whole text rather than only the
        // edited range; nothing is written when there is no target or while refresh runs.
        if (owner.target != null && !owner.updating) {
        	owner.target.getData().setText(owner.textArea.getText());
        	owner.fireChanged();
        }
    }
    
    public final void insertUpdate(DocumentEvent e) {
        if (owner.target != null && !owner.updating) {
        	owner.target.getData().setText(owner.textArea.getText());
        	owner.fireChanged();
        }
    }
    
    public final void changedUpdate(DocumentEvent e) {
        if (owner.target != null && !owner.updating) {
        	owner.target.getData().setText(owner.textArea.getText());
        	owner.fireChanged();
        }
    }

}
