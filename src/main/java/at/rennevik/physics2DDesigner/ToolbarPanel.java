package at.rennevik.physics2DDesigner;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * The body tools: the shapes a new body can have (choosing one makes the canvas place such bodies
 * where it is clicked), the hand tool (mode 6, in which dragging pans) and a button that turns
 * gravity upside down.
 */
public final class ToolbarPanel extends JPanel {

	final JComboBox elementSelect = new JComboBox(SolidFactory.all());
	DesignDocument model;
	private final DesignCanvas canvas;

	public ToolbarPanel(DesignCanvas canvas) {
		this.canvas = canvas;
		model = canvas.getModel();
		elementSelect.setSelectedIndex(-1);
		elementSelect.addItemListener(new ItemSelectionListener(this));
		add(new JLabel("Body:"));
		add(elementSelect);
		JButton hand = new JButton("Hand");
		hand.addActionListener(new ModeActionListener(this));
		add(hand);
		JButton invert = new JButton("Invert gravity");
		invert.addActionListener(new InvertGravityListener(this));
		add(invert);
	}

	/** Puts the canvas in mode 4 with the chosen shape. */
	public final void setCreateElement(Object shape) {
		if (!(shape instanceof SolidFactory))
			return;
		canvas.setMode(4);
		canvas.setPendingFactory((SolidFactory) shape);
	}

	public final void setMode(int mode) {
		canvas.setMode(mode);
	}
}
