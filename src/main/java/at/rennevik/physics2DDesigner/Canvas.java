package at.rennevik.physics2DDesigner;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;

/**
 * The graphics handed to painters: a Graphics2D whose transform maps model coordinates to the
 * screen. The zoom is that transform's scale; the view bounds are the clip in model coordinates.
 */
public final class Canvas {

	private final Graphics2D g;

	public Canvas(Graphics2D g) {
		this.g = g;
	}

	public final void setColor(Color c) {
		g.setColor(c);
	}

	public final void drawLine(int x1, int y1, int x2, int y2) {
		g.drawLine(x1, y1, x2, y2);
	}

	public final void drawArc(int x, int y, int w, int h, int start, int extent) {
		g.drawArc(x, y, w, h, start, extent);
	}

	public final void fillArc(int x, int y, int w, int h, int start, int extent) {
		g.fillArc(x, y, w, h, start, extent);
	}

	public final void drawRect(int x, int y, int w, int h) {
		g.drawRect(x, y, w, h);
	}

	public final void fillRect(int x, int y, int w, int h) {
		g.fillRect(x, y, w, h);
	}

	public final void fillPolygon(int[] xs, int[] ys, int n) {
		g.fillPolygon(xs, ys, n);
	}

	public final void drawPolygon(int[] xs, int[] ys, int n) {
		g.drawPolygon(xs, ys, n);
	}

	/** Draws text at a model point, at the same size on screen whatever the zoom. */
	public final void drawString(String s, int x, int y) {
		AffineTransform t = g.getTransform();
		g.translate(x, y);
		g.scale(1 / getZoom(), 1 / getZoom());
		g.drawString(s, 0, 0);
		g.setTransform(t);
	}

	/** A rubber band: a light fill with a dark outline. */
	public final void drawSelectionRect(int x, int y, int w, int h) {
		g.setColor(new Color(80, 120, 255, 50));
		g.fillRect(x, y, w, h);
		g.setColor(new Color(40, 60, 200));
		g.drawRect(x, y, w, h);
	}

	public final double getZoom() {
		return g.getTransform().getScaleX();
	}

	/** The part of the model that is visible, or null when there is no clip. */
	public final Rectangle getViewBounds() {
		return g.getClipBounds();
	}
}
