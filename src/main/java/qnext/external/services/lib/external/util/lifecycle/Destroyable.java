package qnext.external.services.lib.external.util.lifecycle;

/**
 * An object that releases what it holds when it is destroyed.
 */
public interface Destroyable {
	void destroy();
}
