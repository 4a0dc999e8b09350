package qnext.external.services.common.cache;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import qnext.external.services.common.data.Duid;
import qnext.external.services.common.data.treemodel.DataTreeNode;
import qnext.external.services.lib.io.error.ContentException;
import qnext.services.api.CommonAPI;

/**
 * The node caches of the services, one per id, kept in the client's disk cache. A cache is made
 * on first use and dropped when its last user releases it.
 */
public class AssetCacheManager {

	private static final Map CACHES = new HashMap();
	private static final Map USERS = new HashMap();

	/** The cache of that id; null when the client has no disk cache. */
	public static synchronized CacheEntry getCache(CommonAPI api, String id) {
		Store cache = (Store) CACHES.get(id);
		if (null == cache) {
			com.zalrelix.cache.CacheManager disk = api.getCacheManager();
			if (null == disk) {
				return null;
			}
			cache = new Store(disk, id);
			CACHES.put(id, cache);
		}
		Integer users = (Integer) USERS.get(cache);
		USERS.put(cache, new Integer(null == users ? 1 : users.intValue() + 1));
		return cache;
	}

	public static CacheEntry open(CommonAPI api, String id) {
		return getCache(api, id);
	}

	public static synchronized void releaseCache(CacheEntry cache) {
		Integer users = (Integer) USERS.get(cache);
		if (null == users) {
			return;
		}
		if (users.intValue() > 1) {
			USERS.put(cache, new Integer(users.intValue() - 1));
		} else {
			USERS.remove(cache);
			CACHES.values().remove(cache);
		}
	}

	public static void close(CacheEntry cache) {
		releaseCache(cache);
	}

	/**
	 * A cache whose assets are keyed by its id; nodes stored under a content type are keyed by the
	 * type's name and their Duid.
	 */
	static class Store extends AssetCache implements Cacheable {

		private final ContentType root;
		private final Map nodes = new HashMap();
		private final Map maxEntries = new HashMap();

		Store(com.zalrelix.cache.CacheManager disk, final String id) {
			super(disk);
			root = new ContentType() {
				public String getName() {
					return id;
				}

				public int compareTo(Object o) {
					return id.compareTo(((ContentType) o).getName());
				}
			};
			getOptions().setPrefix(id + "_");
		}

		private String keyOf(ContentType key, Duid duid) {
			return keyFor(key) + "_" + duid.getName();
		}

		public Object getHandle() {
			return new CacheHandle() {
				public ContentType getKey() {
					return root;
				}
			};
		}

		public ContentType getCacheRoot() {
			return root;
		}

		public synchronized void registerNode(Base node) {
			nodes.put(node.getContentType().getName(), node);
		}

		public synchronized void putEntry(String name, int count) {
			maxEntries.put(name, new Integer(count));
		}

		private synchronized long expiryOf(ContentType key, CacheableAsset asset) {
			Base node = (Base) nodes.get(key.getName());
			return (null == node) ? getOptions().getExpiry(asset) : node.getExpiration(asset);
		}

		public void put(ContentType key, DataTreeNode node) throws IOException, ContentException {
			byte[] bytes = node.getBytes();
			if (null == bytes) {
				throw new ContentException("Node has no content: " + node);
			}
			cacheManager.putAsset(keyOf(key, node.getDuid()), bytes, expiryOf(key, node));
		}

		public boolean get(ContentType key, DataTreeNode node) throws IOException, ContentException {
			byte[] bytes = cacheManager.getAsset(keyOf(key, node.getDuid()));
			return null != bytes && node.deserializeFrom(bytes);
		}

		/** True when both assets are held and their contents are the same. */
		public boolean compare(Duid key, Duid data) throws IOException {
			byte[] a = cacheManager.getAsset(keyFor(key));
			return null != a && Arrays.equals(a, cacheManager.getAsset(keyFor(data)));
		}

		/** Moves the asset of the Duid under the content type. */
		public void storeWithDuid(ContentType key, Duid duid) throws IOException, ContentException {
			byte[] bytes = cacheManager.getAsset(keyFor(duid));
			if (null == bytes) {
				throw new ContentException("Not in the cache: " + duid);
			}
			cacheManager.putAsset(keyOf(key, duid), bytes, getOptions().getExpiry(null));
		}

		public void storeNode(ContentType key, DataTreeNode node) throws IOException, ContentException {
			put(key, node);
		}

		public boolean containsContent(ContentType key, Duid duid) {
			return cacheManager.assetExists(keyOf(key, duid));
		}

		@Override
		public String toString() {
			StringBuffer b = new StringBuffer("cache ").append(root.getName());
			for (Iterator it = maxEntries.keySet().iterator(); it.hasNext();) {
				Object name = it.next();
				b.append(' ').append(name).append('=').append(maxEntries.get(name));
			}
			return b.toString();
		}
	}
}
