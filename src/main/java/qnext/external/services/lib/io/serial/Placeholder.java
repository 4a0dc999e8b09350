package qnext.external.services.lib.io.serial;

/**
 * A value that stands in a packet before its data is read; the packets only name the type.
 */
public interface Placeholder {
}
