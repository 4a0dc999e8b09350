package qnext.external.services.lib.io.stream;

/**
 * An object of a data tree that writes itself to a stream and reads itself back. The node copies
 * of the photo service and of the jukebox stream themselves with methods of their own, so this
 * only names the type.
 */
public interface StreamSerializable {
}
