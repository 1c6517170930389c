package at.rennevik.physics2DDesigner;

import java.io.IOException;

import at.rennevik.align.Loader;

/**
 * The text of a spring or link. As a Loader it turns the id strings of a saved world back into
 * texts, so a saved text is its id.
 */
public final class SpringState implements Loader {

	private String text = "";

	public SpringState() {
	}

	public final String getText() {
		return text;
	}

	public final void setText(String text) {
		this.text = text;
	}

	public static void save(BinaryDataOutputStream out, SpringState state) throws IOException {
		out.writeUTF(state == null ? "" : state.text);
	}

	public final Loader loadMeta(String id, int type) {
		SpringState s = new SpringState();
		s.text = id;
		return s;
	}

	public final Loader copy() {
		return loadMeta(text, 0);
	}
}
