package qnext.external.services.lib.data.stream;

/**
 * Handles a node's data stream; the nodes only name the type.
 */
public interface StreamHandler {
}
