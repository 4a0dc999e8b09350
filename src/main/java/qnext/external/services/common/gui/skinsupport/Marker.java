package qnext.external.services.common.gui.skinsupport;

/**
 * Marker interface.
 */
public interface Marker {
}
