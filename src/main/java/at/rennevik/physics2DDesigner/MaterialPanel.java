/*
 * Editor panel with two sliders that show and edit the elasticity and friction of the selected
 * element's material. setTarget accepts only ComboNode elements and loads their values through
 * refresh. The slider listeners write both values back to the material and fire a change.
 */
package at.rennevik.physics2DDesigner;

import java.awt.BorderLayout;
import java.awt.GridLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import at.rennevik.align.MaterialHolder;

public final class MaterialPanel extends EditorPanel {

    MaterialHolder target;
    SliderField elasticitySlider, frictionSlider;

    /**
     * True while refresh sets the sliders, so the listeners ignore the change events this raises
     * instead of writing the values back.
     */
    boolean updating = false;

    private JPanel sliderPanel;

    public MaterialPanel(DesignCanvas canvas) {
        super(canvas);
        propertyPanel.setLayout(new BorderLayout());
        sliderPanel = new JPanel(new GridLayout(2,2));
        sliderPanel.add(new JLabel("Elasticity:"));
        elasticitySlider = new SliderField(SwingConstants.HORIZONTAL, 0.0, 1.00, 0.05, 12);
        elasticitySlider.addChangeListener(new ElasticityListener(this));
        sliderPanel.add(elasticitySlider);
        sliderPanel.add(new JLabel("Friction:"));
        frictionSlider = new SliderField(SwingConstants.HORIZONTAL, 0.0, 1.00, 0.05, 12);
        frictionSlider.addChangeListener(new FrictionListener(this));
        sliderPanel.add(frictionSlider);
        propertyPanel.add(BorderLayout.SOUTH,sliderPanel);
        updateView();

    }

    @Override
    public final void setTarget(SpringElement e) {
        // Other elements and null are ignored, which leaves the current target and the slider
        // values unchanged.
        if (!(e instanceof ComboNode)) return;
        super.setTarget(e);
        target = (ComboNode)e;
        refresh();
    }

    @Override
    protected final void refresh() {
        if (target != null) {
            updating = true;
            elasticitySlider.setScaledValue(target.getMaterial().getElasticity());
            frictionSlider.setScaledValue(target.getMaterial().getFriction());
            updating = false;
        }
    }
}
