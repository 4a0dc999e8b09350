package qnext.external.services.lib.io.persist;

/**
 * Listens to a stored tree node; the tree nodes only name the type.
 */
public interface Listener {
}
