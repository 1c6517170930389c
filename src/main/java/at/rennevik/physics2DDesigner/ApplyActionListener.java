/*
 * Forwards each action event to the owning ActionPanel's apply, passing a fresh DocumentFlag
 * constructed with false.
 */
package at.rennevik.physics2DDesigner;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ApplyActionListener implements ActionListener {
    private ActionPanel owner;

    ApplyActionListener(ActionPanel owner) {
        this.owner = owner;
    }

    public final void actionPerformed(ActionEvent ev) {
        owner.apply(new DocumentFlag(false));
    }
}
