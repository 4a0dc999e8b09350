/*
 * An asset with a cache key that gives its serialized bytes for storing.
 */
package qnext.external.services.common.cache;

public interface CacheableAsset extends CacheKeyed {
   public byte[] getBytes();
}
