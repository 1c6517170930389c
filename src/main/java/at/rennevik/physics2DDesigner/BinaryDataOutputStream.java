package at.rennevik.physics2DDesigner;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import at.rennevik.align.Curve;
import at.rennevik.align.util.GridPoint;

/**
 * Writes a design in the form that the library's DataReader, Curve.load, Sprite.read and
 * Spring.read read: an int version first, then bytes, ints, points as two ints and strings.
 */
public final class BinaryDataOutputStream extends DataOutputStream {

	/** Streams of this version carry every field that the readers know. */
	public static final int VERSION = 2048;

	public BinaryDataOutputStream(OutputStream out) throws IOException {
		super(out);
		writeInt(VERSION);
	}

	public final void writePoint(GridPoint p) throws IOException {
		writeInt(p.x);
		writeInt(p.y);
	}

	/** Writes a curve as Curve.load reads it; its metadata is written as an empty id. */
	public final void writeCurve(Curve c) throws IOException {
		write(c.getControlPoints().length);
		for (int i = 0; i < c.getControlPoints().length; i++)
			writePoint(c.getControlPoints()[i]);
		writeInt(c.getMass());
		writeInt(c.getDamping());
		writeInt(c.getResolution());
		writeUTF("");
	}
}
