package at.rennevik.physics2DDesigner;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class InvertGravityListener implements ActionListener {
    private ToolbarPanel owner;

    InvertGravityListener(ToolbarPanel owner) {
        this.owner = owner;
    }

    public final void actionPerformed(ActionEvent e) {
        // Reads the owner's current model on each action and calls invertGravity on its world.
        owner.model.getWorld().invertGravity();
    }
}
