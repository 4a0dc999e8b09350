package qnext.external.services.common.cache;

/**
 * A node of a data tree that is kept in the service's disk cache and filled from it.
 */
public interface CacheItem extends CacheLoadable {
}
