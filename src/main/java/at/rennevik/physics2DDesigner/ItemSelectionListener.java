/*
 * Hands the element selector's current item to setCreateElement on every item event, including
 * deselection events.
 */
package at.rennevik.physics2DDesigner;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

final class ItemSelectionListener implements ItemListener {
    private ToolbarPanel owner;

    ItemSelectionListener(ToolbarPanel owner) {
        this.owner = owner;
    }

    public final void itemStateChanged(ItemEvent e) {
        owner.setCreateElement(owner.elementSelect.getSelectedItem());
    }
}
