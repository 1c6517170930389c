package at.rennevik.physics2DDesigner;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.IOException;
import java.nio.file.Files;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.WindowConstants;

/**
 * The designer's main window: the tools above, the canvas in the middle, the property panels on
 * the right and the simulation controls below, with menus for the document, the view and the
 * simulation. The Designer is the canvas's RefreshListener: every edit becomes a state of the
 * document that undo and redo step through.
 */
public final class Designer implements RefreshListener {

	static final Cursor moveCursor = Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR);
	static final Cursor resizeCursor = Cursor.getPredefinedCursor(Cursor.SE_RESIZE_CURSOR);
	static final Cursor handCursor = Cursor.getPredefinedCursor(Cursor.HAND_CURSOR);
	static final Cursor scaleCursor = Cursor.getPredefinedCursor(Cursor.NE_RESIZE_CURSOR);
	static final Cursor rotateCursor = Cursor.getPredefinedCursor(Cursor.W_RESIZE_CURSOR);
	static final Cursor addCursor = Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR);
	static final Cursor deleteCursor = Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR);
	static final Cursor polygonCursor = Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR);
	static final Cursor linkCursor = Cursor.getPredefinedCursor(Cursor.N_RESIZE_CURSOR);

	/** Grid squares are ten units wide. */
	private static final int GRID = 40960;
	/** A run moves on by this many milliseconds at each tick. */
	private static final int TICK = 16;

	final DesignDocument document = new DesignDocument();
	final DesignCanvas canvas = new DesignCanvas(document);
	final ToolbarPanel toolbar = new ToolbarPanel(canvas);
	final ActionPanel actions = new ActionPanel(canvas);
	final MainController controller = new MainController(document);
	final ObjectTreePanel tree = new ObjectTreePanel(document, canvas);
	final JLabel status = new JLabel("Select");
	final JPanel content = new JPanel(new BorderLayout());
	final JMenuBar menuBar = new JMenuBar();
	final JToolBar tools = new JToolBar();
	private JFrame frame;
	private Timer timer;
	private boolean grid = false;

	public Designer() {
		canvas.setRefreshListener(this);
		canvas.setSelectionObserver(tree);

		String[] names = { "Select", "Link", "Spring", "Delete", "Landscape", "Polygon", "Check",
				"Landscape point", "Slider", "Joint" };
		int[] modes = { 1, 7, 8, 10, 11, 12, 13, 14, 18, 19 };
		for (int i = 0; i < modes.length; i++) {
			JButton b = new JButton(names[i]);
			b.addActionListener(new ToolSelectListener(this, modes[i], null, names[i]));
			tools.add(b);
		}

		JMenu file = new JMenu("File");
		file.add(item("Export Haml...", new ExportListener(this)));
		file.add(item("Print...", new PrintListener(this)));
		JMenu edit = new JMenu("Edit");
		edit.add(item("Undo", new UndoListener(this)));
		edit.add(item("Redo", new RedoListener(this)));
		edit.add(item("Clear", new ClearListener(this)));
		edit.add(item("Apply flag", new ApplyListener(this)));
		JMenu view = new JMenu("View");
		view.add(item("Zoom in", new ZoomInListener(this)));
		view.add(item("Zoom out", new ZoomOutListener(this)));
		view.add(item("Reset view", new ResetViewListener(this)));
		view.add(item("Show grid", new ShowGridListener(this)));
		view.add(item("Snap to grid on/off", new ToggleGridListener(this)));
		JMenu run = new JMenu("Simulation");
		run.add(item("Start", new StartListener(this)));
		run.add(item("Stop", new StopListener(this)));
		menuBar.add(file);
		menuBar.add(edit);
		menuBar.add(view);
		menuBar.add(run);

		JPanel top = new JPanel(new FlowLayout(FlowLayout.LEFT));
		top.add(tools);
		top.add(toolbar);
		top.add(actions);
		tree.setPreferredSize(new Dimension(410, 400));
		JPanel bottom = new JPanel(new BorderLayout());
		bottom.add(controller, BorderLayout.CENTER);
		bottom.add(status, BorderLayout.WEST);
		content.add(top, BorderLayout.NORTH);
		content.add(canvas, BorderLayout.CENTER);
		content.add(tree, BorderLayout.EAST);
		content.add(bottom, BorderLayout.SOUTH);
	}

	private static JMenuItem item(String label, java.awt.event.ActionListener l) {
		JMenuItem item = new JMenuItem(label);
		item.addActionListener(l);
		return item;
	}

	public static void main(String[] args) {
		SwingUtilities.invokeLater(() -> {
			Designer designer = new Designer();
			JFrame frame = new JFrame("Physics 2D Designer");
			designer.frame = frame;
			frame.setJMenuBar(designer.menuBar);
			frame.setContentPane(designer.content);
			frame.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
			frame.addWindowListener(new WindowCloseListener(designer, frame));
			frame.pack();
			frame.setVisible(true);
		});
	}

	/** Every edit on the canvas becomes a new state of the document, which tells its listeners. */
	public final void refresh() {
		document.commit();
		document.refresh();
	}

	public final void apply() {
		actions.apply(new DocumentFlag(false));
	}

	public final void undo() {
		document.undo();
		afterRestore();
	}

	public final void redo() {
		document.redo();
		afterRestore();
	}

	public final void clear() {
		document.clear();
		afterRestore();
	}

	/** The elements the canvas and the panels held are gone after a state is restored. */
	private void afterRestore() {
		canvas.setModel(document);
		tree.editNode(null);
	}

	public final boolean confirmClose() {
		return JOptionPane.showConfirmDialog(frame, "Close the designer? Unsaved changes are lost.", "Close",
				JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION;
	}

	public final void increaseZoom() {
		canvas.increaseZoom();
	}

	public final void decreaseZoom() {
		canvas.decreaseZoom();
	}

	public final void reset() {
		canvas.reset();
	}

	/** Shows the grid; new elements then land on grid points. */
	public final void showGrid() {
		grid = true;
		canvas.globalSettings.setGrid(GRID, true);
		canvas.repaint();
	}

	public final void toggleSnapToGrid() {
		grid = !grid;
		canvas.globalSettings.setGrid(GRID, grid);
		canvas.repaint();
	}

	public final void selectTool(int index, ImageIcon icon, String label) {
		canvas.setMode(index);
		status.setIcon(icon);
		status.setText(label);
	}

	/** Runs the design on copies, a tick every 16 milliseconds. */
	public final void startSimulation() {
		stopTimer();
		document.startRun();
		controller.updateState();
		timer = new Timer(TICK, e -> document.step(TICK));
		timer.start();
	}

	/** Ends the run; the canvas shows the design as it was before. */
	public final void stopSimulation() {
		stopTimer();
		document.stopRun();
	}

	private void stopTimer() {
		if (timer != null)
			timer.stop();
		timer = null;
	}

	/** Prints the canvas on one page, scaled to fit, after the printer dialog. */
	public final void print() {
		PrinterJob job = PrinterJob.getPrinterJob();
		job.setPrintable(canvas);
		if (!job.printDialog())
			return;
		try {
			job.print();
		} catch (PrinterException e) {
			JOptionPane.showMessageDialog(frame, "Could not print: " + e.getMessage());
		}
	}

	/** Writes the design as Haml to a file the user picks. */
	public final void exportCurrentDispositionAsHamlCode() {
		JFileChooser chooser = new JFileChooser();
		if (chooser.showSaveDialog(frame) != JFileChooser.APPROVE_OPTION)
			return;
		try {
			Files.writeString(chooser.getSelectedFile().toPath(), document.toHaml());
		} catch (IOException e) {
			JOptionPane.showMessageDialog(frame, "Could not export: " + e.getMessage());
		}
	}
}
