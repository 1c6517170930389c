package at.rennevik.physics2DDesigner;

import java.awt.Color;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Arrays;
import java.util.Vector;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import at.rennevik.align.Collider;
import at.rennevik.align.Curve;
import at.rennevik.align.Sprite;
import at.rennevik.align.World;
import at.rennevik.align.util.DataReader;
import at.rennevik.align.util.GridPoint;

/**
 * The design: its shapes (a PointImageList), bodies, the elements joining them (springs, links,
 * checks, joints and sliders), the landscape and the flags on bodies. Each committed edit is kept
 * as a saved state for undo and redo. A run copies the bodies and the elements that act on them
 * into the document's World and steps it; while it goes, the document paints the running copy.
 */
public final class DesignDocument {

	private PointImageList shapes = new PointImageList();
	private final Vector bodies = new Vector();
	private final Vector elements = new Vector();
	private ComboNode mainNode = new ComboNode();
	private final Vector flags = new Vector();
	private final Vector flagged = new Vector();
	private final SpringState defaults = new SpringState();
	private final World world = new World();

	private final Vector views = new Vector();
	private final Vector changeListeners = new Vector();
	private final Vector stateListeners = new Vector();

	private final Vector history = new Vector();
	private int current = -1;

	private Sprite[] copies;
	/** The bodies as they were when the run started: copies[i] is the copy of runBodies.get(i). */
	private final Vector runBodies = new Vector();
	private boolean paused;

	public DesignDocument() {
		defaults.setText("Link");
		commit();
	}

	public final void addListener(DesignCanvasView view) {
		if (!views.contains(view))
			views.add(view);
	}

	public final void removeListener(DesignCanvasView view) {
		views.remove(view);
	}

	/** Told whenever the design changes. */
	public final void addChangeListener(ChangeListener l) {
		changeListeners.add(l);
	}

	/** Told whenever a run moves on. */
	public final void addStateListener(ChangeListener l) {
		stateListeners.add(l);
	}

	/** Tells the views and listeners that the design has changed. */
	public final void refresh() {
		for (int i = 0; i < views.size(); i++)
			((DesignCanvasView) views.get(i)).onModelChanged(this);
		fire(changeListeners);
	}

	private void fire(Vector listeners) {
		ChangeEvent e = new ChangeEvent(this);
		for (int i = 0; i < listeners.size(); i++)
			((ChangeListener) listeners.get(i)).stateChanged(e);
	}

	/**
	 * Paints the landscape, the elements and the bodies; while a run goes, the landscape, the
	 * running bodies and springs instead, unless designOnly is set.
	 */
	public final void paint(Canvas g, boolean designOnly) {
		mainNode.draw(g, mainNode.getColor(), Color.darkGray);
		if (copies != null && !designOnly) {
			for (int i = 0; i < copies.length; i++)
				ElementPainter.paint(g, copies[i], ((ElementPainter) runBodies.get(i)).getColor(), Color.black);
			for (int i = 0; i < world.getColliders().size(); i++) {
				Object c = world.getColliders().get(i);
				if (c instanceof at.rennevik.align.Spring) {
					GridPoint a = ((at.rennevik.align.Spring) c).getStartPoint(), b = ((at.rennevik.align.Spring) c).getEndPoint();
					g.setColor(Color.darkGray);
					g.drawLine(a.x, a.y, b.x, b.y);
				}
			}
			return;
		}
		for (int i = 0; i < bodies.size(); i++) {
			ElementPainter b = (ElementPainter) bodies.get(i);
			b.draw(g, b.getColor(), Color.black);
		}
		for (int i = 0; i < elements.size(); i++) {
			SpringElement e = (SpringElement) elements.get(i);
			e.draw(g, e.getColor(), null);
		}
	}

	/**
	 * Selects into list: with p2 null or equal to p1 the element under p1 (or none), otherwise
	 * every element that the rectangle p1-p2 takes in.
	 */
	public final void select(Canvas g, GridPoint p1, GridPoint p2, SelectionList list, SpringElement exclude) {
		if (p2 == null || (p1.x == p2.x && p1.y == p2.y)) {
			list.select(elementAt(g, p1, exclude));
			return;
		}
		list.select(null);
		for (int i = 0; i < elements.size(); i++)
			if (((Connectable) elements.get(i)).crosses(g, p1, p2))
				list.select((SpringElement) elements.get(i));
		for (int i = 0; i < bodies.size(); i++)
			if (((ElementPainter) bodies.get(i)).crosses(g, p1, p2))
				list.select((SpringElement) bodies.get(i));
		if (mainNode.crosses(g, p1, p2))
			list.select(mainNode);
	}

	/** The topmost element under p: elements before bodies, bodies before the landscape. */
	private SpringElement elementAt(Canvas g, GridPoint p, SpringElement exclude) {
		for (int i = elements.size() - 1; i >= 0; i--) {
			SpringElement e = (SpringElement) elements.get(i);
			if (e != exclude && e.hitTest(g, p) >= 0)
				return e;
		}
		SpringElement body = findElement(g, p, p, exclude, null);
		if (body != null)
			return body;
		return mainNode != exclude && mainNode.hitTest(g, p) >= 0 ? mainNode : null;
	}

	/** The topmost body under p1 other than exclude, or null. */
	public final ElementPainter findElement(Canvas g, GridPoint p1, GridPoint p2, SpringElement exclude,
			SelectionList list) {
		for (int i = bodies.size() - 1; i >= 0; i--) {
			ElementPainter b = (ElementPainter) bodies.get(i);
			if (b != exclude && b.hitTest(g, p1) >= 0)
				return b;
		}
		return null;
	}

	public final void addBody(ElementPainter body) {
		shapes.add(body.getShape());
		bodies.add(body);
		refresh();
	}

	public final void addElement(Connectable e) {
		elements.add(e);
		refresh();
	}

	public final void addJoint(Joint j) {
		addElement(j);
	}

	public final void addConstraint(SliderNode s) {
		addElement(s);
	}

	/** Marks a body with a flag. */
	public final void addFlag(DocumentFlag flag, ElementPainter body) {
		flags.add(flag);
		flagged.add(body);
		refresh();
	}

	/** Removes an element; a body goes with everything that is joined to it and its flags. */
	public final void remove(SpringElement e) {
		if (e instanceof ElementPainter) {
			ElementPainter b = (ElementPainter) e;
			for (int i = elements.size() - 1; i >= 0; i--) {
				Object o = elements.get(i);
				if ((o instanceof Spring && ((Spring) o).contains(b))
						|| (o instanceof ControllerNode && (((ControllerNode) o).getStart() == b || ((ControllerNode) o).getEnd() == b))
						|| (o instanceof CheckNode && ((CheckNode) o).getBody() == b)
						|| (o instanceof SliderNode && ((SliderNode) o).getAnchor() == b))
					elements.remove(i);
			}
			for (int i = flagged.size() - 1; i >= 0; i--) {
				if (flagged.get(i) == b) {
					flagged.remove(i);
					flags.remove(i);
				}
			}
			shapes.removeCurve(b.getShape());
			bodies.remove(b);
		} else {
			elements.remove(e);
		}
		refresh();
	}

	public final ComboNode getMainNode() {
		return mainNode;
	}

	/** What a new link starts with. */
	public final SpringState getDefaults() {
		return defaults;
	}

	public final int getFlagCount() {
		return flags.size();
	}

	public final DocumentFlag getFlag(int i) {
		return (DocumentFlag) flags.get(i);
	}

	public final ElementPainter getFlaggedElement(int i) {
		return (ElementPainter) flagged.get(i);
	}

	public final World getWorld() {
		return world;
	}

	public final Vector getElements() {
		return elements;
	}

	// ---------------------------------------------------------------- states

	/** Keeps the design as it is now as the newest state; later states are dropped. */
	public final void commit() {
		byte[] state = toBytes();
		if (current >= 0 && Arrays.equals(state, (byte[]) history.get(current)))
			return;
		history.setSize(current + 1);
		history.add(state);
		current++;
	}

	public final void undo() {
		if (current > 0)
			restore((byte[]) history.get(--current));
	}

	public final void redo() {
		if (current < history.size() - 1)
			restore((byte[]) history.get(++current));
	}

	/** Empties the design; this can be undone. */
	public final void clear() {
		shapes = new PointImageList();
		bodies.clear();
		elements.clear();
		flags.clear();
		flagged.clear();
		mainNode = new ComboNode();
		commit();
		refresh();
	}

	private byte[] toBytes() {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try {
			write(bytes);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return bytes.toByteArray();
	}

	private void restore(byte[] state) {
		try {
			read(new ByteArrayInputStream(state));
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		refresh();
	}

	// ---------------------------------------------------------------- files

	/**
	 * Writes the design: the shapes, the bodies, the elements (each with its tag, springs tag 1),
	 * the landscape with its material, and the flagged bodies.
	 */
	public final void write(OutputStream stream) throws IOException {
		BinaryDataOutputStream out = new BinaryDataOutputStream(stream);
		Vector curves = shapes.getItems();
		out.writeInt(curves.size());
		for (int i = 0; i < curves.size(); i++)
			out.writeCurve((Curve) curves.get(i));
		out.writeInt(bodies.size());
		for (int i = 0; i < bodies.size(); i++)
			((ElementPainter) bodies.get(i)).save(out, bodies);
		out.writeInt(elements.size());
		for (int i = 0; i < elements.size(); i++)
			((Connectable) elements.get(i)).save(out, bodies);
		mainNode.save(out, bodies);
		out.writeInt(flags.size());
		for (int i = 0; i < flags.size(); i++)
			out.write(bodies.indexOf(flagged.get(i)));
		out.flush();
	}

	/** Reads a design that write wrote, in place of this one; the undo history starts from it. */
	public final void load(InputStream stream) throws IOException {
		read(stream);
		history.clear();
		current = -1;
		commit();
		refresh();
	}

	private void read(InputStream stream) throws IOException {
		DataReader in = new DataReader(stream);
		SpringState loader = new SpringState();
		PointImageList newShapes = new PointImageList();
		int n = in.readInt();
		for (int i = 0; i < n; i++)
			newShapes.add(Curve.load(in, loader));
		Vector newBodies = new Vector();
		n = in.readInt();
		for (int i = 0; i < n; i++)
			newBodies.add(new ElementPainter(Sprite.read(in, newShapes.getItems(), loader)));
		Vector newElements = new Vector();
		n = in.readInt();
		for (int i = 0; i < n; i++) {
			int tag = in.readByte();
			if (tag == 1) {
				newElements.add(new Spring(at.rennevik.align.Spring.read(in, newBodies, loader), null));
			} else if (tag == 2) {
				ControllerNode c = new ControllerNode(in.readByte() != 0);
				c.setStart((ElementPainter) newBodies.get(in.readByte()));
				c.setEnd((ElementPainter) newBodies.get(in.readByte()));
				c.setAnchor(in.readPoint());
				c.getData().setText(in.readString());
				newElements.add(c);
			} else if (tag == 3) {
				newElements.add(new CheckNode((ElementPainter) newBodies.get(in.readByte()), in.readInt(), in.readInt()));
			} else if (tag == 4) {
				newElements.add(SliderNode.read(in, newBodies));
			} else if (tag == 5) {
				int a = in.readByte(), b = in.readByte();
				GridPoint p = in.readPoint(), q = in.readPoint();
				newElements.add(new Joint(a < 0 ? null : (ElementPainter) newBodies.get(a),
						b < 0 ? null : (ElementPainter) newBodies.get(b), p.x, p.y, q.x, q.y));
			} else {
				throw new IOException("Unknown element " + tag);
			}
		}
		ComboNode newMain = new ComboNode();
		n = in.readInt();
		for (int i = 0; i < n; i++)
			newMain.addPoint(in.readPoint());
		newMain.getMaterial().setElasticity(in.readInt());
		newMain.getMaterial().setFriction(in.readInt());
		Vector newFlagged = new Vector();
		n = in.readInt();
		for (int i = 0; i < n; i++)
			newFlagged.add(newBodies.get(in.readByte()));

		shapes = newShapes;
		bodies.clear();
		bodies.addAll(newBodies);
		elements.clear();
		elements.addAll(newElements);
		mainNode = newMain;
		flagged.clear();
		flagged.addAll(newFlagged);
		flags.clear();
		for (int i = 0; i < flagged.size(); i++)
			flags.add(new DocumentFlag(false));
	}

	/** The design as Haml: one %element{attributes} line each; lengths in whole units. */
	public final String toHaml() {
		StringBuilder s = new StringBuilder();
		s.append("%world{gravity: ").append(units(world.getGravity().y)).append("}\n");
		for (int i = 0; i < bodies.size(); i++)
			s.append(((Connectable) bodies.get(i)).toHaml(bodies)).append('\n');
		for (int i = 0; i < elements.size(); i++)
			s.append(((Connectable) elements.get(i)).toHaml(bodies)).append('\n');
		s.append(mainNode.toHaml(bodies)).append('\n');
		for (int i = 0; i < flags.size(); i++)
			s.append("%flag{body: ").append(bodies.indexOf(flagged.get(i))).append("}\n");
		return s.toString();
	}

	/** A fixed point value as a decimal number, rounded to three places. */
	static String units(int fixed) {
		return new BigDecimal(fixed / 4096.0).setScale(3, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
	}

	// ---------------------------------------------------------------- runs

	/**
	 * Starts a run: the world gets copies of the bodies, the landscape, and the run's copies of
	 * the springs, joints, sliders and checks. The design itself does not move.
	 */
	public final void startRun() {
		copies = new Sprite[bodies.size()];
		runBodies.clear();
		runBodies.addAll(bodies);
		world.clear();
		for (int i = 0; i < bodies.size(); i++) {
			((ElementPainter) bodies.get(i)).setIndex(i);
			copies[i] = ((Sprite) bodies.get(i)).copy();
			world.add(copies[i]);
		}
		for (int i = 0; i < elements.size(); i++) {
			Object e = elements.get(i);
			Collider c = null;
			if (e instanceof Spring)
				c = ((Spring) e).pick(copies);
			else if (e instanceof SliderNode)
				c = ((SliderNode) e).pick(copies);
			else if (e instanceof Joint)
				c = ((Joint) e).pick(copies);
			else if (e instanceof CheckNode)
				c = ((CheckNode) e).watch(copies[((CheckNode) e).getBody().getIndex()], flagsOf(((CheckNode) e).getBody()));
			if (c != null)
				world.addCollider(c);
		}
		world.setBase(mainNode.toBase(), mainNode.getMaterial());
		paused = false;
		setFlags(false);
	}

	private Vector flagsOf(ElementPainter body) {
		Vector v = new Vector();
		for (int i = 0; i < flagged.size(); i++)
			if (flagged.get(i) == body)
				v.add(flags.get(i));
		return v;
	}

	private void setFlags(boolean active) {
		for (int i = 0; i < flags.size(); i++)
			((DocumentFlag) flags.get(i)).setActive(active);
	}

	/** Moves a run on by the given time, unless it is paused. */
	public final void step(long millis) {
		if (copies == null || paused)
			return;
		world.step(millis);
		stateChanged();
	}

	private void stateChanged() {
		for (int i = 0; i < views.size(); i++)
			((DesignCanvasView) views.get(i)).onStateChanged();
		fire(stateListeners);
	}

	/** Ends a run; the design shows as it was before it. */
	public final void stopRun() {
		copies = null;
		world.clear();
		setFlags(false);
		stateChanged();
	}

	public final void setPaused(boolean paused) {
		this.paused = paused;
	}

	/** The running copy of a body, or null when no run goes. */
	public final Sprite getCopy(ElementPainter body) {
		int i = runBodies.indexOf(body);
		return copies == null || i < 0 ? null : copies[i];
	}
}
