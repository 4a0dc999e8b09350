package qnext.external.services.common.cache;

/**
 * Something kept in a service's disk cache under a key.
 */
public interface CacheKeyed {

	ContentType getCacheKey();
}
