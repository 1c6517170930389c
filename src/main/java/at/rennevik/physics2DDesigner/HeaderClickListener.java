/*
 * When a panel's title label is clicked, expands that panel and makes its parent list select it,
 * which collapses the previous selection.
 */
package at.rennevik.physics2DDesigner;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

final class HeaderClickListener extends MouseAdapter {
    private CollapsiblePanel panel;

    private CollapsiblePanel self;

    HeaderClickListener(CollapsiblePanel panel, CollapsiblePanel self) {
        this.panel = panel;
        this.self = self;
    }

    public final void mouseClicked(MouseEvent e) {
        panel.expand();
        panel.parent.select(self);
    }
}
