package at.rennevik.physics2DDesigner;

import javax.swing.JSlider;

/**
 * A slider over the numbers min to max in steps of step. Its scaled value is the number times
 * 2^shift: with shift 12, the library's fixed point.
 */
public final class SliderField extends JSlider {

	private final double min, step;
	private final int shift;

	public SliderField(int orientation, double min, double max, double step, int shift) {
		super(orientation, 0, (int) Math.round((max - min) / step), 0);
		this.min = min;
		this.step = step;
		this.shift = shift;
	}

	public final int getScaledValue() {
		return (int) Math.round((min + getValue() * step) * (1 << shift));
	}

	public final void setScaledValue(int value) {
		setValue((int) Math.round((value / (double) (1 << shift) - min) / step));
	}
}
