package at.rennevik.align.util;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a saved world: an int version first, then bytes, ints, fixed point values (ints),
 * points (two ints) and strings (modified UTF-8), as the designer's BinaryDataOutputStream
 * writes them. A stream that ends early or breaks throws an UncheckedIOException.
 */
public class DataReader {

	private final DataInputStream in;
	private final int version;

	public DataReader(InputStream stream) throws IOException {
		in = new DataInputStream(stream);
		version = in.readInt();
	}

	public final int getVersion() {
		return version;
	}

	public final int readByte() {
		try {
			return in.readByte();
		} catch (IOException e) {
			throw new java.io.UncheckedIOException(e);
		}
	}

	public final int readInt() {
		try {
			return in.readInt();
		} catch (IOException e) {
			throw new java.io.UncheckedIOException(e);
		}
	}

	public final int readFixed() {
		return readInt();
	}

	public final GridPoint readPoint() {
		int x = readInt();
		return new GridPoint(x, readInt());
	}

	public final String readString() {
		try {
			return in.readUTF();
		} catch (IOException e) {
			throw new java.io.UncheckedIOException(e);
		}
	}

	/** Skips one int value. */
	public final void skip() {
		readInt();
	}
}
