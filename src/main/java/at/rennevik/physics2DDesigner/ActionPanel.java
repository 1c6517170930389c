package at.rennevik.physics2DDesigner;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * Save, Load and Apply flag. Save writes the design to a file the user picks, Load reads one in
 * its place, and Apply marks the selected body with a flag.
 */
public final class ActionPanel extends JPanel {

	private final DesignCanvas canvas;
	private final JFileChooser chooser = new JFileChooser();

	public ActionPanel(DesignCanvas canvas) {
		this.canvas = canvas;
		JButton save = new JButton("Save");
		save.addActionListener(new SaveActionListener(this));
		add(save);
		JButton load = new JButton("Load");
		load.addActionListener(new LoadActionListener(this));
		add(load);
		JButton apply = new JButton("Apply flag");
		apply.addActionListener(new ApplyActionListener(this));
		add(apply);
	}

	/** Adds the flag to the selected body; nothing happens when no body is selected. */
	public final void apply(DocumentFlag flag) {
		if (!(canvas.getSelectedElement() instanceof ElementPainter))
			return;
		canvas.getModel().addFlag(flag, (ElementPainter) canvas.getSelectedElement());
		canvas.getModel().commit();
	}

	public final void save() {
		if (chooser.showSaveDialog(this) != JFileChooser.APPROVE_OPTION)
			return;
		try (OutputStream out = new FileOutputStream(chooser.getSelectedFile())) {
			canvas.getModel().write(out);
		} catch (IOException | UncheckedIOException e) {
			JOptionPane.showMessageDialog(this, "Could not save: " + e.getMessage());
		}
	}

	public final void load() {
		if (chooser.showOpenDialog(this) != JFileChooser.APPROVE_OPTION)
			return;
		File file = chooser.getSelectedFile();
		try (InputStream in = new FileInputStream(file)) {
			canvas.getModel().load(in);
			canvas.setModel(canvas.getModel());
		} catch (IOException | RuntimeException e) {
			JOptionPane.showMessageDialog(this, "Could not load " + file.getName() + ": " + e.getMessage());
		}
	}
}
