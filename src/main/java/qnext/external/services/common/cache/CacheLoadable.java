package qnext.external.services.common.cache;

/**
 * Something that is filled from the bytes cached under its key.
 */
public interface CacheLoadable extends CacheKeyed {

	/** Fills it from the cached bytes; false when they could not be read. */
	boolean deserializeFrom(byte[] data);
}
