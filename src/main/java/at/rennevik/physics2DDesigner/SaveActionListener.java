/*
 * Delegates each action event to the ActionPanel's save method.
 */
package at.rennevik.physics2DDesigner;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class SaveActionListener implements ActionListener {
    private ActionPanel panel;

    SaveActionListener(ActionPanel panel) {
        this.panel = panel;
    }
    public final void actionPerformed(ActionEvent ev) {
        panel.save();
    }
}
