/*
 * Editor panel that shows the text of a selected ControllerNode's data in a scrollable text area;
 * edits flow back through TextDocumentListener.
 */
package at.rennevik.physics2DDesigner;

import java.awt.BorderLayout;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public final class TextPropertyPanel extends EditorPanel {

	ControllerNode target;
	JTextArea textArea;

	/**
	 * Set while refresh replaces the text, so the document listener does not write that text back.
	 */
	boolean updating = false;
	
	public TextPropertyPanel(DesignCanvas canvas) {
		super(canvas);
		propertyPanel.setLayout(new BorderLayout());
		textArea = new JTextArea(3,10);
		textArea.getDocument().addDocumentListener(new TextDocumentListener(this));
		propertyPanel.add(new JScrollPane(textArea),BorderLayout.CENTER);
	}

	@Override
    public final void setTarget(SpringElement e) {
	    // Elements that are not ControllerNodes, including null, leave the current target
	    // unchanged.
	    if (!(e instanceof ControllerNode)) return;
	    super.setTarget(e);
	    target = (ControllerNode)e;
	    if (e != null) {
	        refresh();
	    }
	}

	@Override
    protected final void refresh() {
		updating = true;
		textArea.setText(target.getData().getText());
		updating = false;
	}
}
