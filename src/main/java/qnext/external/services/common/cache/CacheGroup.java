package qnext.external.services.common.cache;

/**
 * A node cache of a group of users (a zone), kept under the group's name.
 */
public class CacheGroup extends CacheStore {

	private final String name;

	public CacheGroup(com.zalrelix.cache.CacheManager disk, String name) {
		super(disk);
		this.name = name;
		createCache(name, 0);
	}

	public String getName() {
		return name;
	}
}
