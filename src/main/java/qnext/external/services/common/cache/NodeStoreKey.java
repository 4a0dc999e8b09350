package qnext.external.services.common.cache;

/**
 * The key a node is stored under in a {@link CacheStore}.
 */
public interface NodeStoreKey extends Comparable {

	/** The name the store files the node under. */
	default String getKeyName() {
		return toString();
	}
}
