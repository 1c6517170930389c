/*
 * Delegates each action event to the ActionPanel's load method.
 */
package at.rennevik.physics2DDesigner;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class LoadActionListener implements ActionListener {
    private ActionPanel panel;

    LoadActionListener(ActionPanel panel) {
        this.panel = panel;
    }
    public final void actionPerformed(ActionEvent ev) {
        panel.load();
    }
}
