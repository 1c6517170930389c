/*
 * Checks saving, loading, exporting and printing of a DesignDocument. design() builds two bodies,
 * a spring, a link, a check, two sliders, a joint, a two-point landscape with its material and a
 * flag, then commits them. The round-trip test saves this to bytes and loads it into a new
 * document. It compares the result field by field, then as export text and bytes. Other tests cut
 * or corrupt the stream, fail the output at each byte, export Haml text and print to a letter
 * page.
 */
package at.rennevik.physics2DDesigner;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.util.Arrays;
import java.util.Vector;

import org.junit.jupiter.api.Test;

import at.rennevik.align.Base;
import at.rennevik.align.Sprite;
import at.rennevik.align.util.FixedMath;
import at.rennevik.align.util.GridPoint;

class FileTest {

	private static byte[] bytes(DesignDocument d) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		d.write(out);
		return out.toByteArray();
	}

	private static String pt(GridPoint p) {
		// Grid steps as "x,y", so a failed comparison shows both coordinates.
		return p.x + "," + p.y;
	}

	private static String pts(GridPoint[] p) {
		StringBuilder s = new StringBuilder();
		for (GridPoint q : p)
			s.append(pt(q)).append(' ');
		return s.toString();
	}

	private static DesignDocument design() {
		DesignDocument d = new DesignDocument();
		SolidFactory[] shapes = SolidFactory.all();
		// 4096 grid steps make a unit, so (40960, 81920) is (10, 20) units.
		ElementPainter a = new ElementPainter(40960, 81920, shapes[0], true);
		ElementPainter b = new ElementPainter(122880, 81920, shapes[2], true);
		// An eighth turn on the second body checks that headings survive the round trip.
		b.setHeading(FixedMath.TWO_PI / 8);
		d.addBody(a);
		d.addBody(b);
		Spring s = new Spring();
		// The start is one unit right of a's centre and the end one unit above b's, at 77824.
		s.attachStart(a, new GridPoint(45056, 81920));
		s.attachEnd(b, new GridPoint(122880, 77824));
		s.updateRest();
		((SpringState) s.getMetaData()).setText("rope");
		d.addElement(s);
		ControllerNode c = new ControllerNode(true);
		c.setStart(a);
		c.setEnd(b);
		c.setAnchor(new GridPoint(81920, 40960));
		c.getData().setText("say \"hi\"");
		d.addElement(c);
		d.addElement(new CheckNode(b, 1 << 23, 8192));
		d.addConstraint(new SliderNode(20, 40960, 20480, a, d.getWorld()));
		// The second slider has no anchor body; null must come back after loading.
		d.addConstraint(new SliderNode(10, 163840, 20480, null, d.getWorld()));
		// The last two numbers are the point where the loaded joint's hitTest must return 2.
		d.addJoint(new Joint(a, null, 40960, 90112, 61440, 122880));
		ComboNode land = d.getMainNode();
		land.addPoint(new GridPoint(0, 204800));
		land.addPoint(new GridPoint(409600, 184320));
		land.getMaterial().setElasticity(2048);
		land.getMaterial().setFriction(1024);
		d.addFlag(new DocumentFlag(false), b);
		d.commit();
		return d;
	}

	@Test
	void saveAndLoadGiveTheSameDesignWithAFreshHistory() throws IOException {
		DesignDocument d = design();
		byte[] saved = bytes(d);
		DesignDocument l = new DesignDocument();
		l.load(new ByteArrayInputStream(saved));

		Vector e = l.getElements();
		// Six elements come back in the order they were added: spring, link, check, two sliders,
		// joint.
		assertEquals(6, e.size());
		Spring os = (Spring) d.getElements().get(0), s = (Spring) e.get(0);
		// the loaded spring joins the loaded bodies
		Sprite[] o = { os.getStartNode(), os.getEndNode() }, b = { s.getStartNode(), s.getEndNode() };
		for (int i = 0; i < 2; i++) {
			assertEquals(pt(o[i].getPosition()), pt(b[i].getPosition()));
			assertEquals(o[i].getHeading(), b[i].getHeading());
			assertEquals(pts(o[i].getShape().getControlPoints()), pts(b[i].getShape().getControlPoints()));
		}
		assertEquals(pt(os.getStartPoint()), pt(s.getStartPoint()));
		assertEquals(pt(os.getEndPoint()), pt(s.getEndPoint()));
		assertEquals(os.getLength(), s.getLength());
		assertEquals("rope", ((SpringState) s.getMetaData()).getText());
		ControllerNode c = (ControllerNode) e.get(1);
		assertSame(b[0], c.getStart());
		assertSame(b[1], c.getEnd());
		assertEquals("say \"hi\"", c.getData().getText());
		assertEquals(2, c.hitTest(null, new GridPoint(81920, 40960)));
		CheckNode k = (CheckNode) e.get(2);
		assertSame(b[1], k.getBody());
		assertSame(b[0], ((SliderNode) e.get(3)).getAnchor());
		assertEquals(null, ((SliderNode) e.get(4)).getAnchor());
		assertEquals(2, ((Joint) e.get(5)).hitTest(null, new GridPoint(61440, 122880)));
		ComboNode land = l.getMainNode();
		Base ground = land.toBase();
		// toBase turns the two landscape points into one segment from the first to the second.
		assertEquals("0,204800 409600,184320 ", pts(new GridPoint[] { ground.firstPoints[0], ground.secondPoints[0] }));
		assertEquals(2048, land.getMaterial().getElasticity());
		assertEquals(1024, land.getMaterial().getFriction());
		assertEquals(1, l.getFlagCount());
		assertSame(b[1], l.getFlaggedElement(0));
		// everything else that is saved (link anchor, slider and joint places) comes back too
		assertEquals(d.toHaml(), l.toHaml());
		// Saving the loaded document gives back the same bytes.
		assertArrayEquals(saved, bytes(l));

		l.undo();
		// Loading starts a fresh history, so undo right after it leaves the bytes unchanged.
		assertArrayEquals(saved, bytes(l));
	}

	@Test
	void aBrokenStreamFailsAndLeavesTheDocumentAsItWas() throws IOException {
		DesignDocument d = design();
		byte[] before = bytes(d);
		// the stream ends early: reading the version throws EOFException, a later read wraps it
		for (int cut : new int[] { 2, before.length / 2, before.length - 1 }) {
			Exception x = assertThrows(Exception.class, () -> d.load(new ByteArrayInputStream(Arrays.copyOf(before, cut))));
			assertInstanceOf(EOFException.class, x instanceof UncheckedIOException ? x.getCause() : x);
		}
		// A failed load leaves the document as it was.
		assertArrayEquals(before, bytes(d));

		ByteArrayOutputStream unknown = new ByteArrayOutputStream();
		BinaryDataOutputStream out = new BinaryDataOutputStream(unknown);
		out.writeInt(0); // shapes
		out.writeInt(0); // bodies
		out.writeInt(1); // elements
		out.write(9); // no such tag, then what would be a whole design after it
		for (int i = 0; i < 4; i++)
			out.writeInt(0); // landscape points, elasticity, friction, flags
		out.flush();
		IOException x = assertThrows(IOException.class, () -> d.load(new ByteArrayInputStream(unknown.toByteArray())));
		assertEquals("Unknown element 9", x.getMessage());
		assertArrayEquals(before, bytes(d));

		// a write that fails anywhere, as on a full disk, fails the save, even when what follows goes through
		for (int at = 0; at < before.length; at++) {
			int failing = at;
			OutputStream once = new OutputStream() {
				// Counts the bytes written so far.
				int n;

				public void write(int b) throws IOException {
					if (n++ == failing)
						throw new IOException("disk full");
				}
			};
			Exception w = assertThrows(Exception.class, () -> d.write(once), "byte " + at);
			// The disk's message must surface, taken out of an UncheckedIOException when wrapped.
			assertEquals("disk full", (w instanceof UncheckedIOException ? w.getCause() : w).getMessage());
		}
	}

	@Test
	void exportWritesOneHamlLinePerElement() {
		DesignDocument d = new DesignDocument();
		d.addBody(new ElementPainter(40960, 81920, SolidFactory.all()[0], true));
		d.getMainNode().addPoint(new GridPoint(409600, 184320));
		d.getMainNode().addPoint(new GridPoint(0, 204800));
		// The body at (40960, 81920) appears as (10, 20) units; the landscape points, added in the
		// other order, come out as 0,50 then 100,45, which is 409600 / 4096 and 184320 / 4096.
		assertEquals("%world{gravity: 400}\n"
				+ "%body{index: 0, x: 10, y: 20, heading: 0, points: \"-5,-5 5,-5 5,5 -5,5\"}\n"
				+ "%landscape{points: \"0,50 100,45\", elasticity: 0.3, friction: 0.5}\n", d.toHaml());
	}

	@Test
	void printPaintsTheDesignOnOnePage() throws Exception {
		DesignDocument d = new DesignDocument();
		ElementPainter body = new ElementPainter(102400, 102400, SolidFactory.all()[0], true);
		d.addBody(body);
		DesignCanvas canvas = new DesignCanvas(d);
		canvas.canvas.setSize(400, 300);
		Printable p = canvas;
		PageFormat pf = new PageFormat(); // letter, 1 inch margins: 468 points wide
		BufferedImage img = new BufferedImage(612, 792, BufferedImage.TYPE_INT_RGB);
		assertEquals(Printable.PAGE_EXISTS, p.print(img.createGraphics(), pf, 0));
		// scaled to fit by 468 / 400: the body (80..120 on screen) covers 166..212 on the page
		assertEquals(body.getColor().getRGB(), img.getRGB(189, 189));
		assertEquals(body.getColor().getRGB(), img.getRGB(205, 205));
		// (80, 80) is inside the printed area but off the body, so it shows the white background.
		assertEquals(Color.WHITE.getRGB(), img.getRGB(80, 80));
		// (30, 30) lies in the margin, left as the image's initial black.
		assertEquals(0xFF000000, img.getRGB(30, 30));
		// The design fits on one page, so page 1 does not exist.
		assertEquals(Printable.NO_SUCH_PAGE, p.print(img.createGraphics(), pf, 1));
	}
}
