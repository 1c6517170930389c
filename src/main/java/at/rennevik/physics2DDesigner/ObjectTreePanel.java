package at.rennevik.physics2DDesigner;

import javax.swing.JLabel;

/**
 * The list of editor panels beside the canvas. editNode hands the selected element to every
 * panel, shows the panels that take it and expands the first of them.
 */
public final class ObjectTreePanel extends CollapsibleList {

	private final EditorPanel[] panels;

	public ObjectTreePanel(DesignDocument model, DesignCanvas context) {
		super(model, context);
		toolBar.add(new JLabel("Properties"));
		panels = new EditorPanel[] { new MaterialPanel(context), new TextPropertyPanel(context),
				new ControllerEditor(context) };
		String[] titles = { "Landscape material", "Link text", "Body" };
		for (int i = 0; i < panels.length; i++) {
			panels[i].titleLabel.setText(titles[i]);
			panels[i].parent = this;
			addItem(panels[i]);
			panels[i].setVisible(false);
		}
	}

	public final void editNode(SpringElement e) {
		CollapsiblePanel first = null;
		for (int i = 0; i < panels.length; i++) {
			panels[i].setTarget(e);
			boolean shown = e != null && panels[i].element == e;
			panels[i].setVisible(shown);
			if (shown && first == null)
				first = panels[i];
		}
		select(first);
		validate();
		repaint();
	}
}
