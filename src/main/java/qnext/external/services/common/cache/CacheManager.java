package qnext.external.services.common.cache;

import java.util.HashMap;
import java.util.Map;

import qnext.services.api.BaseAPI;
import qnext.services.api.CommonAPI;

/**
 * The node caches of the services over the client's disk cache: one per cache id, and one per
 * group name. A cache is shared by everyone who asks for it, and dropped when the last of them has
 * released it.
 */
public class CacheManager {

	private static final Map CACHES = new HashMap();
	private static final Map GROUPS = new HashMap();
	private static final Map USERS = new HashMap();

	/** The cache of that id, made on first use; null when the client has no disk cache. */
	public static synchronized NodeStore getCache(CommonAPI api, String id) {
		CacheStore cache = (CacheStore) CACHES.get(id);
		if (null == cache) {
			com.zalrelix.cache.CacheManager disk = api.getCacheManager();
			if (null == disk) {
				return null;
			}
			cache = new CacheStore(disk);
			cache.createCache(id, 0);
			CACHES.put(id, cache);
		}
		use(cache);
		return cache;
	}

	public static synchronized void releaseCache(CacheStore cache) {
		if (release(cache)) {
			CACHES.values().remove(cache);
		}
	}

	/** The cache of the group, made when there is none; null when the client has no disk cache. */
	public static synchronized NodeStore createCacheGroup(CommonAPI api, String name) {
		return findCacheGroup(api, name);
	}

	/** The cache of the group, made when there is none yet; null when the client has no disk cache. */
	public static synchronized NodeStore findCacheGroup(BaseAPI api, String name) {
		CacheGroup group = (CacheGroup) GROUPS.get(name);
		if (null == group) {
			com.zalrelix.cache.CacheManager disk = api.getCacheManager();
			if (null == disk) {
				return null;
			}
			group = new CacheGroup(disk, name);
			GROUPS.put(name, group);
		}
		use(group);
		return group;
	}

	public static synchronized void releaseCacheGroup(CacheGroup group) {
		if (release(group)) {
			GROUPS.values().remove(group);
		}
	}

	private static void use(CacheStore cache) {
		Integer users = (Integer) USERS.get(cache);
		USERS.put(cache, Integer.valueOf(null == users ? 1 : users.intValue() + 1));
	}

	/** One user less; true when it was the last one. */
	private static boolean release(CacheStore cache) {
		Integer users = (Integer) USERS.get(cache);
		if (null == users) {
			return false;
		}
		if (1 < users.intValue()) {
			USERS.put(cache, Integer.valueOf(users.intValue() - 1));
			return false;
		}
		USERS.remove(cache);
		return true;
	}
}
