/*
 * Tests that a click on the design canvas, or a call to the tree's editNode, shows exactly one
 * matching editor panel, and that edits in that panel reach the document and follow it back. setUp
 * builds a Designer with a two-point landscape and one body, commits it, sizes the canvas and
 * paints it once. The helpers replay a mouse click at a pixel, find a panel by type in the tree's
 * item container, and check that only the given panel is visible, expanded and selected.
 */
package at.rennevik.physics2DDesigner;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import at.rennevik.align.Sprite;
import at.rennevik.align.util.GridPoint;

class PropertyPanelTest {

	Designer d;
	DesignDocument doc;
	ElementPainter body;

	@BeforeEach
	void setUp() {
		d = new Designer();
		doc = d.document;
		// The line spans the 800-pixel canvas at y 300, so the click at (400, 300) in the first
		// test lands on the landscape.
		doc.getMainNode().addPoint(new GridPoint(0, 300 << 10));
		doc.getMainNode().addPoint(new GridPoint(800 << 10, 300 << 10));
		body = new ElementPainter(200 << 10, 100 << 10, SolidFactory.all()[0], true);
		doc.addBody(body);
		doc.commit();
		// The size matches the 800x600 image that paint draws into, so clicks fall inside the
		// drawn view.
		d.canvas.canvas.setSize(800, 600);
		paint();
	}

	void paint() {
		Graphics2D g = new BufferedImage(800, 600, BufferedImage.TYPE_INT_ARGB).createGraphics();
		g.setClip(0, 0, 800, 600);
		d.canvas.paintView(g);
	}

	void click(int x, int y) {
		Component c = d.canvas.canvas;
		// The move comes first and the click last, the same order a real mouse produces.
		d.canvas.mouseMoved(new MouseEvent(c, MouseEvent.MOUSE_MOVED, 0, 0, x, y, 0, false));
		d.canvas.mousePressed(new MouseEvent(c, MouseEvent.MOUSE_PRESSED, 0, 0, x, y, 1, false));
		d.canvas.mouseReleased(new MouseEvent(c, MouseEvent.MOUSE_RELEASED, 0, 0, x, y, 1, false));
		d.canvas.mouseClicked(new MouseEvent(c, MouseEvent.MOUSE_CLICKED, 0, 0, x, y, 1, false));
	}

	<T extends EditorPanel> T panel(Class<T> type) {
		for (Component c : d.tree.itemContainer.getComponents())
			if (type.isInstance(c))
				return type.cast(c);
		throw new AssertionError(type);
	}

	void assertShown(EditorPanel p) {
		for (Component c : d.tree.itemContainer.getComponents())
			assertEquals(c == p, c.isVisible(), c.getClass().getSimpleName());
		if (p != null) {
			assertTrue(p.contentPanel.isVisible());
			assertSame(p, d.tree.getSelected());
		}
	}

	@Test
	void clickOnLandscapeShowsMaterialAndSliderEditsIt() {
		doc.getMainNode().getMaterial().setElasticity(3277);
		doc.commit();
		click(400, 300);
		MaterialPanel m = panel(MaterialPanel.class);
		assertShown(m);
		// The slider starts from the committed material, and friction still holds its unchanged
		// value of 2048.
		assertEquals(3277, m.elasticitySlider.getScaledValue());
		assertEquals(2048, m.frictionSlider.getScaledValue());
		m.elasticitySlider.setValue(m.elasticitySlider.getMaximum());
		assertEquals(4096, doc.getMainNode().getMaterial().getElasticity());
		assertEquals(2048, doc.getMainNode().getMaterial().getFriction());
		// Setting the friction slider to 1 stores 205 in the material.
		m.frictionSlider.setValue(1);
		assertEquals(205, doc.getMainNode().getMaterial().getFriction());
		// Each slider change is its own undo step: the first undo restores friction but keeps
		// elasticity at 4096, and the second restores elasticity to 3277.
		doc.undo();
		assertEquals(2048, doc.getMainNode().getMaterial().getFriction());
		assertEquals(4096, doc.getMainNode().getMaterial().getElasticity());
		doc.undo();
		assertEquals(3277, doc.getMainNode().getMaterial().getElasticity());
	}

	@Test
	void linkTextFollowsTextAreaAndSelection() {
		ElementPainter other = new ElementPainter(600 << 10, 100 << 10, SolidFactory.all()[0], true);
		doc.addBody(other);
		// The two links have anchors at different heights, so each click selects one link by its
		// anchor.
		ControllerNode a = link(other, 400, 150, "Link"), b = link(other, 400, 50, "Other");
		click(400, 150);
		TextPropertyPanel t = panel(TextPropertyPanel.class);
		assertShown(t);
		assertEquals("Link", t.textArea.getText());
		t.textArea.setText("Hello");
		assertEquals("Hello", a.getData().getText());
		// The same text panel is reloaded with the second link's text, and the first link keeps
		// the text that was typed into it.
		click(400, 50);
		assertEquals("Other", t.textArea.getText());
		assertEquals("Other", b.getData().getText());
		assertEquals("Hello", a.getData().getText());
	}

	ControllerNode link(ElementPainter end, int x, int y, String text) {
		ControllerNode n = new ControllerNode(false);
		n.setStart(body);
		n.setEnd(end);
		n.setAnchor(new GridPoint(x << 10, y << 10));
		n.getData().setText(text);
		doc.addElement(n);
		paint();
		return n;
	}

	@Test
	void headerClickExpandsPanelAndCollapsesPrevious() {
		d.tree.editNode(doc.getMainNode());
		MaterialPanel m = panel(MaterialPanel.class);
		ControllerEditor c = panel(ControllerEditor.class);
		// dispatchEvent sends the click through the label's own listeners, the way a real header
		// click arrives.
		c.titleLabel.dispatchEvent(new MouseEvent(c.titleLabel, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 1, false));
		assertTrue(c.contentPanel.isVisible());
		assertFalse(m.contentPanel.isVisible());
		assertSame(c, d.tree.getSelected());
	}

	@Test
	void bodyEditorFollowsDesignAndRun() {
		click(200, 100);
		ControllerEditor c = panel(ControllerEditor.class);
		assertShown(c);
		// The asserted text reads the body's 200 << 10 = 204800 as x 50, so one shown unit is
		// 4096.
		assertTrue(c.state.getText().contains("x 50, y 25<"), c.state.getText());
		// dragging the body on the canvas is an edit that the panel follows
		Component cv = d.canvas.canvas;
		d.canvas.mousePressed(new MouseEvent(cv, MouseEvent.MOUSE_PRESSED, 0, 0, 200, 100, 1, false));
		d.canvas.mouseDragged(new MouseEvent(cv, MouseEvent.MOUSE_DRAGGED, 0, 0, 400, 120, 1, false));
		d.canvas.mouseReleased(new MouseEvent(cv, MouseEvent.MOUSE_RELEASED, 0, 0, 400, 120, 1, false));
		// Dragging by (200, 20) pixels moves the body to 400 << 10 and 120 << 10, which shows as x
		// 100, y 30.
		assertTrue(c.state.getText().contains("x 100, y 30<"), c.state.getText());
		doc.startRun();
		for (int i = 0; i < 5; i++)
			doc.step(16);
		Sprite s = doc.getCopy(body);
		// 30 << 12 equals the dragged y of 30 units, so the copy has fallen below its start after
		// five steps.
		assertTrue(s.getPosition().y > 30 << 12);
		assertTrue(c.state.getText().contains("y " + DesignDocument.units(s.getPosition().y) + "<"), c.state.getText());
	}

	@Test
	void nullOrUnhandledElementShowsNoPanel() {
		d.tree.editNode(doc.getMainNode());
		d.tree.editNode(null);
		assertShown(null);
		d.tree.editNode(body);
		// A CheckNode gets no panel, so the panel shown for the body must be hidden again.
		d.tree.editNode(new CheckNode(body, 1 << 24, 409600));
		assertShown(null);
	}
}
