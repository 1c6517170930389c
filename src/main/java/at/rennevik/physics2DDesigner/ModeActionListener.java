/*
 * Switches the owning toolbar to mode 6 on each action event by calling setMode.
 */
package at.rennevik.physics2DDesigner;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ModeActionListener implements ActionListener {
    private ToolbarPanel owner;

    ModeActionListener(ToolbarPanel owner) {
        this.owner = owner;
    }

    public final void actionPerformed(ActionEvent e) {
        owner.setMode(6);
    }
}
