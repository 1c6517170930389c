package at.rennevik.physics2DDesigner;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ResetActionListener2 implements ActionListener {
    private ToolbarPanel owner;

    ResetActionListener2(ToolbarPanel owner) {
        this.owner = owner;
    }

    public final void actionPerformed(ActionEvent e) {
        // Reads the owner's current model on each action and calls invertG on its world.
        owner.model.getWorld().invertG();
    }
}
