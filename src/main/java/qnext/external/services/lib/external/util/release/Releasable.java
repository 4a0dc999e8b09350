package qnext.external.services.lib.external.util.release;

/**
 * An object that holds a reference to another and lets it go when told.
 */
public interface Releasable {
	void clearTarget();
}
