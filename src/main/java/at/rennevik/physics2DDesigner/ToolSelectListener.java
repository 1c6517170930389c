/*
 * Holds a tool index, icon and label fixed at construction and passes all three to the Designer's
 * selectTool on each action event. Each tool button therefore needs its own instance of this
 * listener.
 */
package at.rennevik.physics2DDesigner;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;

final class ToolSelectListener implements ActionListener {

	private int index;
	private ImageIcon image;
	private String label;
	private Designer designer;

	ToolSelectListener(Designer designer_, int index_,
			ImageIcon image_, String label_) {

		designer = designer_;
		index = index_;
		image = image_;
		label = label_;
	}

	public final void actionPerformed(final ActionEvent e) {

		designer.selectTool(index, image, label);
	}
}
