package at.rennevik.align;

/**
 * The one pool of unused Results: Sprite.flushHits puts results back, Aligner takes them out.
 */
public final class ResultPool {

	public static final Result[] free = new Result[64];
	public static int freeCount = 0;

	private ResultPool() {
	}
}
