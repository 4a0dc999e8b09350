package qnext.external.services.lib.io.persist;

/**
 * A tree node whose fields are stored and read back (its writeFields and readFields).
 */
public interface Persistable {
}
