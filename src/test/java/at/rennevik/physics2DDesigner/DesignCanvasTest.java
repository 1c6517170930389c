/*
 * Drives each DesignCanvas tool through the canvas's mouse handlers on a fresh Designer, then
 * reads the result back from its DesignDocument. After each gesture the view is painted into an
 * 800 by 600 image. Tools are chosen by mode number, and bodies are made from the first solid
 * shape, a 10-unit box that spans 40 pixels at the default view. Screen points map to model points
 * at 1024 grid steps per pixel, and exported landscape points are in units of 4096, so a pixel is
 * a quarter unit.
 */
package at.rennevik.physics2DDesigner;

import static java.awt.event.MouseEvent.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.JMenu;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import at.rennevik.align.util.GridPoint;

/** Each canvas tool, driven by the canvas's own mouse handlers, leaves its element in the document. */
class DesignCanvasTest {

	private Designer d;
	private DesignCanvas c;
	private DesignDocument doc;
	private BufferedImage img;

	@BeforeEach
	void setUp() {
		d = new Designer();
		c = d.canvas;
		doc = d.document;
		// The canvas size matches the 800 by 600 images painted below.
		c.canvas.setSize(800, 600);
		paint();
	}

	private void paint() {
		img = new BufferedImage(800, 600, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = img.createGraphics();
		g.setClip(0, 0, 800, 600);
		c.paintView(g);
	}

	private MouseEvent ev(int id, int x, int y, int mods) {
		// Click count 1, no popup; mods carries modifier masks such as CTRL_DOWN_MASK.
		return new MouseEvent(c.canvas, id, 0, mods, x, y, 1, false);
	}

	private void move(int x, int y) {
		c.mouseMoved(ev(MOUSE_MOVED, x, y, 0));
	}

	private void click(int x, int y) {
		move(x, y);
		c.mouseClicked(ev(MOUSE_CLICKED, x, y, 0));
		paint();
	}

	/** Press at (x, y), drag to (tx, ty), release there. */
	private void drag(int x, int y, int tx, int ty) {
		move(x, y);
		c.mousePressed(ev(MOUSE_PRESSED, x, y, 0));
		c.mouseDragged(ev(MOUSE_DRAGGED, tx, ty, 0));
		c.mouseReleased(ev(MOUSE_RELEASED, tx, ty, 0));
		paint();
	}

	private ElementPainter place(int x, int y) {
		// Choosing the first solid shape makes the next click place a box.
		d.toolbar.setCreateElement(SolidFactory.all()[0]);
		click(x, y);
		return bodyAt(x, y);
	}

	/** The topmost body that the document finds under the screen point (x, y), or null. */
	private ElementPainter bodyAt(int x, int y) {
		// The same model point serves as both corners of the search area.
		return doc.findElement(null, at(x, y), at(x, y), null, null);
	}

	/** The landscape's points as the export writes them, in whole units. */
	private String landscape() {
		String haml = doc.getMainNode().toHaml(null);
		// Keeps the text between the first and last quote, which is just the points while the
		// landscape line has one quoted field.
		return haml.substring(haml.indexOf('"') + 1, haml.lastIndexOf('"'));
	}

	private <T> List<T> elements(Class<T> type) {
		// Keeps document order, so index 0 is the first element of that class that was added.
		return ((List<?>) doc.getElements()).stream().filter(type::isInstance).map(type::cast)
				.collect(Collectors.toList());
	}

	private static GridPoint at(int x, int y) {
		// Default view: 1024 grid steps per pixel, so at(100, 100) is (102400, 102400).
		return new GridPoint(x * 1024, y * 1024);
	}

	private static void assertAt(GridPoint expected, GridPoint actual) {
		assertEquals(expected.x, actual.x, "x");
		assertEquals(expected.y, actual.y, "y");
	}

	private void joinWithSpring(int x1, int y1, int x2, int y2) {
		c.setMode(8);
		click(x1, y1);
		click(x2, y2);
	}

	private void menu(String label) {
		// Menu index 1 holds Undo, Redo and Clear; every item with the label is clicked.
		JMenu edit = d.menuBar.getMenu(1);
		for (int i = 0; i < edit.getItemCount(); i++)
			if (edit.getItem(i).getText().equals(label))
				edit.getItem(i).doClick(0);
	}

	@Test
	void clickWithABodyShapeChosenPlacesABodyAtThePointer() {
		ElementPainter body = place(100, 100);

		assertNotNull(body);
		assertAt(at(100, 100), body.getPosition());
	}

	@Test
	void clickSelectsDragMovesAndCtrlRubberBandSelectsTwoBodies() {
		ElementPainter a = place(100, 100), b = place(300, 100);
		c.setMode(1);
		// A drag that starts and ends on empty space at (500, 500) clears the selection.
		drag(500, 500, 500, 500);
		assertNull(c.getSelectedElement());

		drag(100, 100, 140, 120);
		assertSame(a, c.getSelectedElement());
		// The drag moves a by the pointer offset (40, 20).
		assertAt(at(140, 120), a.getPosition());

		int ctrl = InputEvent.CTRL_DOWN_MASK;
		c.mouseMoved(ev(MOUSE_MOVED, 50, 50, ctrl));
		c.mousePressed(ev(MOUSE_PRESSED, 50, 50, ctrl));
		// With Ctrl held, the band from (50, 50) to (400, 200) encloses both bodies, which span
		// 120..160 and 280..320 pixels across.
		c.mouseDragged(ev(MOUSE_DRAGGED, 400, 200, ctrl));
		c.mouseReleased(ev(MOUSE_RELEASED, 400, 200, ctrl));
		paint();
		// both are selected: dragging one moves the other with it
		drag(300, 100, 310, 110);
		// b is dragged by (10, 10), and a follows from (140, 120) to (150, 130).
		assertAt(at(150, 130), a.getPosition());
		assertAt(at(310, 110), b.getPosition());
	}

	@Test
	void springToolJoinsTwoBodiesAndSelectsTheSpring() {
		ElementPainter a = place(100, 100), b = place(300, 100);
		joinWithSpring(100, 100, 300, 100);

		List<Spring> springs = elements(Spring.class);
		assertEquals(1, springs.size());
		Spring s = springs.get(0);
		assertSame(a, s.getStartNode());
		assertSame(b, s.getEndNode());
		assertAt(at(100, 100), s.getStartPoint());
		assertAt(at(300, 100), s.getEndPoint());
		assertSame(s, c.getSelectedElement());
	}

	@Test
	void linkAndPolygonToolsJoinTwoBodiesThroughAnAnchorWithTheDefaultText() {
		// over spans x 110..150 pixels and overlaps a's 80..120.
		ElementPainter a = place(100, 100), b = place(300, 100), over = place(130, 100);
		String text = doc.getDefaults().getText();

		c.setMode(7);
		// Link tool: a start body, an end body, then an anchor on empty space.
		click(100, 100);
		click(300, 100);
		click(200, 200);
		// one click where two bodies overlap commits at once
		c.setMode(12);
		// At x 115 both a and over are hit; the closed link starts at over, the last one placed,
		// and ends at a.
		click(115, 100);

		List<ControllerNode> links = elements(ControllerNode.class);
		assertEquals(2, links.size());
		ControllerNode open = links.get(0), closed = links.get(1);
		String haml = doc.toHaml();
		assertTrue(haml.contains("closed: false") && haml.contains("closed: true"));
		assertSame(a, open.getStart());
		assertSame(b, open.getEnd());
		// hitTest gives 2 at the anchor the third click set.
		assertEquals(2, open.hitTest(null, at(200, 200)));
		assertSame(over, closed.getStart());
		assertSame(a, closed.getEnd());
		assertEquals(2, closed.hitTest(null, at(115, 100)));
		assertEquals(text, closed.getData().getText());
		assertEquals(text, open.getData().getText());
	}

	@Test
	void checkSliderAndJointToolsLeaveTheirElements() {
		ElementPainter a = place(100, 100);
		c.setMode(13);
		click(100, 100);
		c.setMode(18);
		click(112, 100); // beside the check's box, still on the body
		// On empty space the slider gets no anchor body.
		click(300, 300);
		c.setMode(19);
		click(400, 300);

		List<CheckNode> checks = elements(CheckNode.class);
		assertEquals(1, checks.size());
		assertSame(a, checks.get(0).getBody());
		List<SliderNode> sliders = elements(SliderNode.class);
		assertEquals(2, sliders.size());
		assertSame(a, sliders.get(0).getAnchor());
		// (120, 100) is the box's right side, the edge point nearest the click at x 112.
		assertEquals(2, sliders.get(0).hitTest(null, at(120, 100)), "slide on the body's closest edge point");
		assertNull(sliders.get(1).getAnchor());
		assertEquals(2, sliders.get(1).hitTest(null, at(300, 300)));
		List<Joint> joints = elements(Joint.class);
		assertEquals(1, joints.size());
		// The joint is hit 40 pixels up-left and 40 down-right of its click at (400, 300).
		assertEquals(2, joints.get(0).hitTest(null, at(360, 260)));
		assertEquals(2, joints.get(0).hitTest(null, at(440, 340)));
		// A check, two sliders and a joint; bodies are not counted among the elements.
		assertEquals(4, doc.getElements().size());
	}

	@Test
	void landscapeToolsAddDragAndDeletePoints() {
		c.setMode(11);
		// Mode 11 adds a point where the drag ends: (150, 420) pixels is (37.5, 105) units.
		drag(100, 400, 150, 420);
		assertEquals("37.5,105", landscape());
		// A drag without movement adds (300, 450), which is (75, 112.5) units.
		drag(300, 450, 300, 450);
		assertEquals("37.5,105 75,112.5", landscape());

		c.setMode(10);
		// The delete tool removes the landscape point under the click.
		click(150, 420);
		assertEquals("75,112.5", landscape());

		c.setMode(14);
		// (500, 450) pixels becomes (125, 112.5) units.
		click(500, 450);
		assertEquals("75,112.5 125,112.5", landscape(), "landscape point tool adds the clicked point");
	}

	@Test
	void deletingABodyRemovesItAndTheSpringJoinedToIt() {
		place(100, 100);
		ElementPainter b = place(300, 100);
		joinWithSpring(100, 100, 300, 100);
		c.setMode(10);
		// (90, 90) lies inside the first body, which spans 80..120 both ways.
		click(90, 90);

		assertNull(bodyAt(100, 100));
		assertSame(b, bodyAt(300, 100));
		// The spring, the only element, went with the body.
		assertTrue(doc.getElements().isEmpty());
	}

	@Test
	void applyFlagsTheSelectedBodyAndAnActiveFlagPaintsIt() {
		ElementPainter a = place(100, 100);
		d.actions.apply(new DocumentFlag(false));
		d.apply();
		// After these two calls the document holds two flags, both on a.
		assertEquals(2, doc.getFlagCount());
		assertSame(a, doc.getFlaggedElement(0));
		assertSame(a, doc.getFlaggedElement(1));

		c.setMode(1);
		drag(500, 500, 500, 500);
		d.apply(); // nothing selected: no flag
		assertEquals(2, doc.getFlagCount());

		// (100, 100) is a's centre.
		Color before = new Color(img.getRGB(100, 100));
		doc.getFlag(0).setActive(true);
		paint();
		Color after = new Color(img.getRGB(100, 100));
		assertTrue(before.getBlue() > before.getRed(), "body colour " + before);
		assertTrue(after.getRed() > after.getBlue() && after.getRed() > after.getGreen(), "flag colour " + after);
	}

	@Test
	void undoRedoAndClearStepThroughTheCanvasEdits() {
		place(100, 100);
		place(300, 100);
		menu("Undo");
		assertNotNull(bodyAt(100, 100));
		assertNull(bodyAt(300, 100));
		menu("Redo");
		assertNotNull(bodyAt(300, 100));
		menu("Clear");
		assertNull(bodyAt(100, 100));
		assertNull(bodyAt(300, 100));
		menu("Undo");
		assertNotNull(bodyAt(100, 100));
		assertNotNull(bodyAt(300, 100));
	}

	@Test
	void unfinishedSpringIsDroppedAndNeverJoinsABodyToItself() {
		place(100, 100);
		place(300, 100);
		// Both clicks land on the first body, which spans 80..120, so no spring is made.
		joinWithSpring(100, 100, 110, 110);
		assertTrue(doc.getElements().isEmpty(), "second click on the same body");
		c.setMode(1);
		// joinWithSpring sets the spring tool again, and both clicks hit b, which spans 280..320.
		joinWithSpring(300, 100, 290, 90);
		assertTrue(doc.getElements().isEmpty(), "pending spring was dropped on leaving the tool");
	}
}
