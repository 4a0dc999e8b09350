package qnext.external.services.lib.io.stream;

/**
 * Encodes a node's data stream; the nodes only name the type.
 */
public interface StreamCodec {
}
