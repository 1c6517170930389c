/*
 * Tests the Designer window's wiring. Its panels must sit inside the content pane, and tool
 * buttons must set the status text and cursors. View menu items zoom, reset and toggle the grid,
 * dragging on empty space pans, and Edit and Simulation items act on the document. Menu items and
 * tool buttons are found by label and clicked, and mouse events go straight to the canvas handlers
 * with the first button.
 */
package at.rennevik.physics2DDesigner;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

import javax.swing.AbstractButton;
import javax.swing.JMenu;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import at.rennevik.align.util.GridPoint;

class DesignerTest {

	private final Designer designer = new Designer();
	private final DesignCanvas canvas = designer.canvas;

	DesignerTest() {
		// The size matches the 800 by 600 images painted below.
		canvas.canvas.setSize(800, 600);
	}

	private AbstractButton menuItem(String label) {
		for (int m = 0; m < designer.menuBar.getMenuCount(); m++) {
			JMenu menu = designer.menuBar.getMenu(m);
			for (int i = 0; i < menu.getItemCount(); i++)
				if (menu.getItem(i).getText().equals(label))
					return menu.getItem(i);
		}
		// Every menu is searched, and the first item with the label is returned.
		throw new AssertionError("no menu item " + label);
	}

	private BufferedImage paint() {
		BufferedImage img = new BufferedImage(800, 600, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = img.createGraphics();
		g.setClip(0, 0, 800, 600);
		canvas.paintView(g);
		g.dispose();
		return img;
	}

	private MouseEvent mouse(int id, int x, int y) {
		return new MouseEvent(canvas.canvas, id, 0, 0, x, y, 1, false, MouseEvent.BUTTON1);
	}

	/** The topmost body that the document finds under the screen point (x, y), or null. */
	private ElementPainter bodyAt(int x, int y) {
		GridPoint p = canvas.screenToModel(x, y);
		return designer.document.findElement(null, p, p, null, null);
	}

	private ElementPainter addBox(int px, int py) {
		// The position is in grid steps, 1024 per pixel at the default view.
		ElementPainter body = new ElementPainter(px * 1024, py * 1024, SolidFactory.all()[0], true);
		designer.document.addBody(body);
		return body;
	}

	@Test
	void windowHoldsCanvasPanelsAndTheTreeObservesTheSelection() {
		for (Component c : new Component[] { canvas, designer.toolbar, designer.actions, designer.controller,
				designer.tree, designer.tools, designer.status })
			assertTrue(SwingUtilities.isDescendingFrom(c, designer.content), c.getClass().getSimpleName());

		// placing a body selects it, and the tree then shows the body's editor
		paint();
		designer.toolbar.setCreateElement(SolidFactory.all()[0]);
		canvas.mouseMoved(mouse(MouseEvent.MOUSE_MOVED, 100, 100));
		canvas.mouseClicked(mouse(MouseEvent.MOUSE_CLICKED, 100, 100));
		ElementPainter placed = bodyAt(100, 100);
		assertNotNull(placed);
		EditorPanel shown = (EditorPanel) designer.tree.getSelected();
		assertNotNull(shown);
		assertSame(placed, shown.element);
	}

	@Test
	void toolButtonsSelectTheirTool() {
		// Ten tool buttons, each of which must put its own label in the status bar when clicked.
		assertEquals(10, designer.tools.getComponentCount());
		for (Component c : designer.tools.getComponents()) {
			AbstractButton b = (AbstractButton) c;
			b.doClick();
			assertEquals(b.getText(), designer.status.getText());
		}

		paint();
		addBox(100, 100);
		tool("Link").doClick();
		canvas.mouseMoved(mouse(MouseEvent.MOUSE_MOVED, 100, 100));
		// Over a body the Link tool shows linkCursor, and the Delete tool shows deleteCursor.
		assertEquals(Designer.linkCursor, canvas.canvas.getCursor());
		tool("Delete").doClick();
		canvas.mouseMoved(mouse(MouseEvent.MOUSE_MOVED, 100, 100));
		assertEquals(Designer.deleteCursor, canvas.canvas.getCursor());
		canvas.mouseClicked(mouse(MouseEvent.MOUSE_CLICKED, 100, 100));
		assertNull(bodyAt(100, 100), "the Delete tool removes the clicked body");
	}

	private AbstractButton tool(String label) {
		for (Component c : designer.tools.getComponents())
			if (((AbstractButton) c).getText().equals(label))
				return (AbstractButton) c;
		throw new AssertionError("no tool " + label);
	}

	@Test
	void viewMenuZoomsAndResetsAndDraggingPans() {
		GridPoint start = canvas.screenToModel(100, 100);
		// Default view: screen x 100 maps to model x 100 times 1024.
		assertEquals(100 * 1024, start.x);
		double zoom = canvas.getZoom();

		menuItem("Zoom in").doClick();
		assertTrue(canvas.getZoom() > zoom);
		GridPoint in = canvas.screenToModel(100, 100);
		// (100, 100) lies up and left of the canvas middle (400, 300), so after zooming in its
		// model point moves toward the middle.
		assertTrue(in.x > start.x && in.y > start.y, "zooming in about the middle pulls the corner point inwards");

		menuItem("Zoom out").doClick();
		// Two steps out after one in leave the zoom below where it started.
		menuItem("Zoom out").doClick();
		assertTrue(canvas.getZoom() < zoom);
		GridPoint out = canvas.screenToModel(100, 100);
		assertTrue(out.x < start.x && out.y < start.y);

		menuItem("Reset view").doClick();
		assertEquals(zoom, canvas.getZoom());
		assertEquals(start.x, canvas.screenToModel(100, 100).x);
		assertEquals(start.y, canvas.screenToModel(100, 100).y);

		paint();
		// A drag on empty space with the default tool pans: moving the view by (50, 20) pixels
		// puts model point (50, 80) times 1024 under screen point (100, 100).
		canvas.mousePressed(mouse(MouseEvent.MOUSE_PRESSED, 100, 100));
		canvas.mouseDragged(mouse(MouseEvent.MOUSE_DRAGGED, 150, 120));
		canvas.mouseReleased(mouse(MouseEvent.MOUSE_RELEASED, 150, 120));
		GridPoint panned = canvas.screenToModel(100, 100);
		assertEquals(50 * 1024, panned.x);
		assertEquals(80 * 1024, panned.y);
	}

	private GridPoint placeBox(int x, int y) {
		paint();
		designer.toolbar.setCreateElement(SolidFactory.all()[0]);
		canvas.mouseMoved(mouse(MouseEvent.MOUSE_MOVED, x, y));
		canvas.mouseClicked(mouse(MouseEvent.MOUSE_CLICKED, x, y));
		return ((ElementPainter) canvas.getSelectedElement()).getPosition();
	}

	@Test
	void gridSnapsNewBodiesAndIsPaintedUntilToggledOff() {
		int white = paint().getRGB(40, 300);
		menuItem("Show grid").doClick();
		// With the grid shown, pixel (40, 300) no longer has the background colour.
		assertNotEquals(white, paint().getRGB(40, 300), "a grid line at x = 40960");
		GridPoint p = placeBox(110, 75);
		// Snapping moves the click at (110, 75) to (120, 80).
		assertEquals(120 * 1024, p.x);
		assertEquals(80 * 1024, p.y);

		// This item turns off both the painted grid and snapping: the pixel shows the background
		// again and (290, 75) stays where it is.
		menuItem("Snap to grid on/off").doClick();
		assertEquals(white, paint().getRGB(40, 300));
		p = placeBox(290, 75);
		assertEquals(290 * 1024, p.x);
		assertEquals(75 * 1024, p.y);
	}

	@Test
	void editAndSimulationMenusAreWired() {
		DesignDocument doc = designer.document;
		addBox(100, 100);
		// The box is committed before Clear, so Undo can bring it back.
		doc.commit();
		menuItem("Clear").doClick();
		assertNull(bodyAt(100, 100));
		menuItem("Undo").doClick();
		ElementPainter body = bodyAt(100, 100);
		assertNotNull(body);

		menuItem("Start").doClick();
		// Start runs the simulation on a copy of the body, and Stop drops that copy.
		assertNotNull(doc.getCopy(body), "the run moves a copy of the body");
		menuItem("Stop").doClick();
		assertNull(doc.getCopy(body));
		// Redo applies the Clear again.
		menuItem("Redo").doClick();
		assertNull(bodyAt(100, 100));
	}
}
