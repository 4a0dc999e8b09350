package qnext.external.services.lib.io.stream;

/**
 * Describes the class of a streamed object; the ids only name the type.
 */
public interface ClassDescriptor {
}
