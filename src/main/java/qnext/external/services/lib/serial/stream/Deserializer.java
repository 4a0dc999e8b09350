package qnext.external.services.lib.serial.stream;

/**
 * An object of the jukebox data tree that is read back from the bytes it was written to.
 */
public interface Deserializer {
}
