package qnext.external.services.lib.external.util.lifecycle;

/**
 * A {@link Destroyable} under its other name: an implementer writes either dispose() or destroy(),
 * and each of the two calls the other one.
 */
public interface Disposable extends Destroyable {

	default void dispose() {
		destroy();
	}

	@Override
	default void destroy() {
		dispose();
	}
}
