package qnext.external.services.lib.data.io;

/**
 * An object of the photo data tree that writes itself to a data stream and reads itself back.
 */
public interface Streamable {
}
