package qnext.external.services.lib.io.stream;

/**
 * Traces what a node writes to and reads from its stream; the nodes only name the type.
 */
public interface StreamLogger {
}
