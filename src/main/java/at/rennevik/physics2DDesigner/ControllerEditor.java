package at.rennevik.physics2DDesigner;

import javax.swing.JLabel;

import at.rennevik.align.Sprite;
import at.rennevik.align.util.GridPoint;

/**
 * Shows where a body is, how fast it moves and how it has turned: during a run its running copy,
 * otherwise the design. It refreshes when the design changes (ModelChangeListener) and when a run
 * moves on (OwnerChangeListener).
 */
public final class ControllerEditor extends EditorPanel {

	private ElementPainter target;
	final JLabel state = new JLabel();

	public ControllerEditor(DesignCanvas canvas) {
		super(canvas);
		propertyPanel.add(state);
		canvas.getModel().addChangeListener(new ModelChangeListener(this));
		canvas.getModel().addStateListener(new OwnerChangeListener(this));
	}

	@Override
	public final void setTarget(SpringElement e) {
		if (!(e instanceof ElementPainter))
			return;
		super.setTarget(e);
		target = (ElementPainter) e;
		refresh();
	}

	@Override
	public final void refresh() {
		if (target == null)
			return;
		Sprite s = canvas.getModel().getCopy(target);
		if (s == null)
			s = target;
		GridPoint p = s.getPosition(), v = s.getVelocity();
		state.setText("<html>x " + DesignDocument.units(p.x) + ", y " + DesignDocument.units(p.y) + "<br>speed "
				+ DesignDocument.units(v.x) + ", " + DesignDocument.units(v.y) + "<br>heading "
				+ Math.round(Math.toDegrees(s.getHeading() / 16777216.0)) + "&deg;</html>");
	}

	public static void refresh(ControllerEditor editor) {
		editor.refresh();
	}
}
