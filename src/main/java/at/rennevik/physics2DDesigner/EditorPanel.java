package at.rennevik.physics2DDesigner;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.JButton;
import javax.swing.JPanel;

/**
 * A collapsible panel that edits one kind of element. A subclass takes the elements of its kind
 * in setTarget (calling super.setTarget) and shows their values in refresh; its edits end in
 * fireChanged, which makes them a new state of the document and redraws the canvas. The Reload
 * button shows the target's values again.
 */
public abstract class EditorPanel extends CollapsiblePanel {

	protected final JPanel propertyPanel = new JPanel();
	protected final DesignCanvas canvas;
	/** The element this panel edits, null before it has taken one. */
	SpringElement element;

	public EditorPanel(DesignCanvas canvas) {
		super(null, new Color(210, 215, 225), new Color(230, 235, 245));
		this.canvas = canvas;
		contentPanel.setLayout(new BorderLayout());
		contentPanel.add(propertyPanel, BorderLayout.CENTER);
		JButton reload = new JButton("Reload");
		reload.addActionListener(new EditorActionListener(this));
		contentPanel.add(reload, BorderLayout.SOUTH);
	}

	public void setTarget(SpringElement e) {
		element = e;
	}

	protected abstract void refresh();

	public final void fireChanged() {
		canvas.getModel().commit();
		canvas.getModel().refresh();
	}

	public final void updateView() {
		if (element != null)
			refresh();
		revalidate();
		repaint();
	}
}
