package qnext.external.services.file.common.data.path;

/**
 * Walks the names of a path, forward with next and backward with previous.
 */
public interface PathIterator {

	boolean hasMore(boolean forward);

	String next();

	String previous();

	/** Jumps to the start (toStart true) or the end; returns the position held before. */
	int resetPosition(boolean toStart);

	default boolean hasToken(boolean forward) {
		return hasMore(forward);
	}

	default String nextToken() {
		return next();
	}

	/**
	 * Gives back the name just read, so the next read returns it again: a walk that stops at a
	 * name it cannot follow leaves that name to the caller.
	 */
	default void advance() {
		previous();
	}
}
