package qnext.external.services.lib.serial.io;

/**
 * The context a node is read in; the nodes only name the type.
 */
public interface StreamContext {
}
