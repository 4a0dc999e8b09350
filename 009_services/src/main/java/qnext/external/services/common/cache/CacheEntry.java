package qnext.external.services.common.cache;

// SKELETON
public interface CacheEntry {
}
