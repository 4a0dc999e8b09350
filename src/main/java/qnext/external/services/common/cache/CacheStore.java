package qnext.external.services.common.cache;

import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import qnext.external.services.common.data.Duid;
import qnext.external.services.common.data.node.DataNode;
import qnext.external.services.develop.diagnostics.DebugLog;
import qnext.external.services.lib.io.error.ContentException;

/**
 * A {@link NodeStore} over the client's disk cache. A node is kept as the asset "path + key": its
 * own key, or the key of the cache item that holds it followed by its Duid. At most maxEntries
 * assets of a cache are kept: the one used longest ago is dropped first.
 */
public class CacheStore extends NodeStore {

	/** Where the cache lies and what it holds: its base path, its root item and the size of its items. */
	public static class Root {
		private String basePath;
		private int size;

		public String getBasePath() {
			return basePath;
		}

		public void setBasePath(String path) {
			basePath = path;
		}

		public void setSize(int size) {
			this.size = size;
		}

		public int getSize() {
			return size;
		}

		/** The key of the item that the nodes of this root are kept under; none by default. */
		public NodeStoreKey getRootKey() {
			return null;
		}
	}

	/** How the store removes nodes: mode 0 drops a node's own entry, any other also its cache items. */
	public static class Config {
		private final int mode;

		public Config(int mode) {
			this.mode = mode;
		}

		public int getMode() {
			return mode;
		}
	}

	private final com.zalrelix.cache.CacheManager disk;
	private Root root = new Root();
	private Config config = new Config(0);
	private String cachePath = "";
	private int maxEntries;
	/** The assets stored or read in this session, the one used longest ago first. */
	private final LinkedHashMap used = new LinkedHashMap(16, 0.75f, true);

	public CacheStore(com.zalrelix.cache.CacheManager disk) {
		this.disk = disk;
	}

	public Root getRoot() {
		return root;
	}

	public void setRoot(Root root) {
		this.root = root;
	}

	public Config getConfig() {
		return config;
	}

	/** Keeps the nodes from now on under path, at most maxEntries of them (0: no limit). */
	public synchronized void createCache(String path, int maxEntries) {
		this.cachePath = path.endsWith("/") ? path : path + "/";
		this.maxEntries = maxEntries;
		used.clear();
	}

	private String assetOf(NodeStoreKey key) {
		return cachePath + key.getKeyName();
	}

	private String assetOf(NodeStoreKey item, Duid duid) {
		return cachePath + item.getKeyName() + "/" + duid.getKeyName();
	}

	/** Notes that the asset was used, and drops the eldest ones beyond maxEntries. */
	private synchronized void use(String asset) {
		used.put(asset, asset);
		if (0 < maxEntries) {
			for (Iterator it = used.keySet().iterator(); used.size() > maxEntries;) {
				String eldest = (String) it.next();
				it.remove();
				disk.removeAsset(eldest);
			}
		}
	}

	private void put(String asset, DataNode node) throws IOException, ContentException {
		byte[] data = node.serialize();
		if (null == data) {
			throw new ContentException("The node " + node.getTuid() + " cannot be written");
		}
		if (false == disk.putAsset(asset, data, AssetCache.defaultExpiry)) {
			throw new IOException("Cannot store " + asset);
		}
		use(asset);
	}

	private boolean get(String asset, DataNode node) {
		byte[] data = disk.getAsset(asset);
		if (null == data) {
			return false;
		}
		use(asset);
		return node.deserialize(data);
	}

	/** Stores the node in the cache item. */
	public void saveItem(NodeStoreKey item, DataNode node) throws IOException, ContentException {
		put(assetOf(item, node.getTuid()), node);
	}

	/** Fills the node from the cache item; false when the item does not hold it. */
	public boolean loadItem(NodeStoreKey item, DataNode node) throws IOException, ContentException {
		return get(assetOf(item, node.getTuid()), node);
	}

	public boolean isCachedIn(NodeStoreKey item, Duid duid) throws IOException, ContentException {
		return disk.assetExists(assetOf(item, duid));
	}

	/** Stores the node under its own key; a node that cannot be stored is only logged. */
	public void store(DataNode node) {
		try {
			put(assetOf(node.getCacheKey()), node);
		} catch (IOException e) {
			DebugLog.log(e);
		} catch (ContentException e) {
			DebugLog.log(e);
		}
	}

	public boolean load(DataNode node) {
		return get(assetOf(node.getCacheKey()), node);
	}

	public boolean contains(Duid duid) {
		return disk.assetExists(assetOf(duid));
	}

	public synchronized void remove(Duid duid) {
		String asset = assetOf(duid);
		used.remove(asset);
		disk.removeAsset(asset);
	}

	public String dump(DataNode node) {
		String asset = assetOf(node.getCacheKey());
		byte[] data = disk.getAsset(asset);
		return asset + ": " + (null == data ? "not cached" : data.length + " bytes");
	}
}
