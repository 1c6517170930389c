/*
 * Reacts to each action event by asking the owning EditorPanel to rebuild its view through
 * updateView.
 */
package at.rennevik.physics2DDesigner;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class EditorActionListener implements ActionListener {
    private EditorPanel owner;

    EditorActionListener(EditorPanel owner) {
        this.owner = owner;
    }
    public final void actionPerformed(ActionEvent e) {
        owner.updateView();
    }
}
