package qnext.external.services.common.cache;

/**
 * A service's disk cache of assets: each is stored and loaded under the name of its key.
 */
public interface CacheEntry {

	boolean hasAsset(ContentType type);

	/** Fills the asset from the cache; false when the cache does not hold it. */
	boolean loadAsset(CacheLoadable asset);

	/** Stores the asset's bytes; false when there were none or they could not be stored. */
	boolean storeAsset(CacheableAsset asset);

	void removeAsset(ContentType type);

	/** Writes the cached bytes of the asset to a file for error reports; returns the file's name. */
	String dumpAssetToFile(CacheLoadable asset);
}
