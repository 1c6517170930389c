package at.rennevik.physics2DDesigner;

import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JSpinner;
import javax.swing.JToggleButton;
import javax.swing.SpinnerNumberModel;

import at.rennevik.align.Collider;
import at.rennevik.align.World;

/**
 * The simulation's control panel: the strength of gravity (units per second squared; its
 * direction stays as it is), a pause button, and a slider that moves the slides of all sliders
 * along their rails.
 */
public final class MainController extends JPanel {

	/** The time that running the constraints once stands for, in milliseconds. */
	private static final long STEP = 16;

	private final DesignDocument model;
	final JSpinner gravity = new JSpinner(new SpinnerNumberModel(400, 0, 4000, 50));
	final JToggleButton pause = new JToggleButton("Pause");
	final JSlider slides = new JSlider(-100, 100, 0);

	public MainController(DesignDocument model) {
		this.model = model;
		add(new JLabel("Gravity:"));
		add(gravity);
		add(pause);
		add(new JLabel("Sliders:"));
		add(slides);
		gravity.addChangeListener(new ParameterChangeListener(this));
		pause.addActionListener(new ButtonListener(this));
		slides.addChangeListener(new SliderListener(this));
	}

	/** Applies gravity to the world and the pause button to the run. */
	public final void updateState() {
		World world = model.getWorld();
		int g = ((Number) gravity.getValue()).intValue() << 12;
		world.getGravity().y = world.getGravity().y < 0 ? -g : g;
		model.setPaused(pause.isSelected());
	}

	/** Moves the slides to the slider's place and runs the world's constraints once. */
	public final void executeConstraints() {
		Vector elements = model.getElements();
		for (int i = 0; i < elements.size(); i++)
			if (elements.get(i) instanceof SliderNode)
				((SliderNode) elements.get(i)).setShift(slides.getValue());
		Vector colliders = model.getWorld().getColliders();
		for (int i = 0; i < colliders.size(); i++) {
			((Collider) colliders.get(i)).advance(STEP);
			((Collider) colliders.get(i)).isDone(STEP);
		}
		model.refresh();
	}
}
