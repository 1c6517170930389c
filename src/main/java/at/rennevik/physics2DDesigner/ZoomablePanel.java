package at.rennevik.physics2DDesigner;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;

import javax.swing.JComponent;
import javax.swing.JPanel;

import at.rennevik.align.util.GridPoint;

/**
 * A panel that shows a model through a zoom and a pan. Its drawing component, canvas, first
 * paints paintOverlay in screen coordinates (the background), then paintUnderlay in model
 * coordinates. A drag that the subclass passes on with super.mouseDragged after a
 * super.mousePressed pans the view. Printing prints the drawing component on one page, scaled to
 * fit.
 */
public abstract class ZoomablePanel extends JPanel
		implements ComponentListener, MouseListener, MouseMotionListener, Printable {

	/** The start view: one unit (4096) is four pixels. */
	private static final double START_ZOOM = 1 / 1024.0;

	protected final JComponent canvas;
	protected final SnapGrid globalSettings = new SnapGrid();

	private final boolean zoomable, pannable;
	private double zoom = START_ZOOM;
	private double offsetX = 0, offsetY = 0;
	private int panX, panY;
	private boolean panning = false;

	/** Where previews are drawn while the canvas is not on a screen. */
	private final BufferedImage offscreen = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB);

	public ZoomablePanel(boolean zoomable, boolean pannable) {
		super(new BorderLayout());
		this.zoomable = zoomable;
		this.pannable = pannable;
		canvas = new JComponent() {
			@Override
			protected void paintComponent(Graphics g) {
				paintView((Graphics2D) g);
			}

			@Override
			public Graphics getGraphics() {
				Graphics g = super.getGraphics();
				return g != null ? g : offscreen.createGraphics();
			}
		};
		canvas.setPreferredSize(new Dimension(800, 600));
		canvas.setBackground(Color.WHITE);
		canvas.addMouseListener(this);
		canvas.addMouseMotionListener(this);
		canvas.addComponentListener(this);
		add(canvas, BorderLayout.CENTER);
	}

	/** Paints the whole view into g, which starts in screen coordinates. */
	public final void paintView(Graphics2D g) {
		paintOverlay(new Canvas((Graphics2D) g.create()));
		Graphics2D model = (Graphics2D) g.create();
		applyTransform(model);
		paintUnderlay(new Canvas(model));
	}

	public abstract void paintOverlay(Canvas g);

	public abstract void paintUnderlay(Canvas g);

	public final void applyTransform(Graphics2D g) {
		g.translate(offsetX, offsetY);
		g.scale(zoom, zoom);
	}

	public final GridPoint screenToModel(int x, int y) {
		return new GridPoint((int) Math.round((x - offsetX) / zoom), (int) Math.round((y - offsetY) / zoom));
	}

	/** Paints the view at once, so that previews drawn next stay on top of it. */
	public final void repaintAll() {
		canvas.paintImmediately(0, 0, canvas.getWidth(), canvas.getHeight());
	}

	public final void increaseZoom() {
		zoomBy(1.25);
	}

	public final void decreaseZoom() {
		zoomBy(0.8);
	}

	/** Zooms about the middle of the view. */
	private void zoomBy(double f) {
		if (!zoomable)
			return;
		double cx = canvas.getWidth() / 2.0, cy = canvas.getHeight() / 2.0;
		offsetX = cx - (cx - offsetX) * f;
		offsetY = cy - (cy - offsetY) * f;
		zoom *= f;
		repaint();
	}

	/** Puts the view back to its start. */
	public final void reset() {
		zoom = START_ZOOM;
		offsetX = offsetY = 0;
		repaint();
	}

	public final double getZoom() {
		return zoom;
	}

	@Override
	public int print(Graphics g, PageFormat pf, int page) {
		if (page > 0)
			return NO_SUCH_PAGE;
		Graphics2D g2 = (Graphics2D) g;
		g2.translate(pf.getImageableX(), pf.getImageableY());
		double w = Math.max(canvas.getWidth(), 1), h = Math.max(canvas.getHeight(), 1);
		double f = Math.min(pf.getImageableWidth() / w, pf.getImageableHeight() / h);
		g2.scale(f, f);
		g2.clipRect(0, 0, (int) w, (int) h);
		paintView(g2);
		return PAGE_EXISTS;
	}

	public void componentShown(ComponentEvent e) {
	}

	public void componentHidden(ComponentEvent e) {
	}

	public void componentMoved(ComponentEvent e) {
	}

	public void componentResized(ComponentEvent e) {
	}

	public void mousePressed(MouseEvent e) {
		panX = e.getX();
		panY = e.getY();
		panning = pannable;
	}

	public void mouseDragged(MouseEvent e) {
		if (!panning)
			return;
		offsetX += e.getX() - panX;
		offsetY += e.getY() - panY;
		panX = e.getX();
		panY = e.getY();
		repaint();
	}

	public void mouseReleased(MouseEvent e) {
		panning = false;
	}

	public void mouseClicked(MouseEvent e) {
	}

	public void mouseEntered(MouseEvent e) {
	}

	public void mouseExited(MouseEvent e) {
	}

	public void mouseMoved(MouseEvent e) {
	}
}
