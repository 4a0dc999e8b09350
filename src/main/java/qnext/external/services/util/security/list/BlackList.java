package qnext.external.services.util.security.list;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import qnext.external.services.util.security.item.BlackListEntry;

/**
 * Locks out keys (hosts, accounts) after repeated failures: maxFailures failures within deltaTime
 * milliseconds lock a key for timeout milliseconds. A success removes the key.
 */
public class BlackList {

	private final Map entries;
	private final long timeout;
	private final long deltaTime;
	private final int maxFailures;

	public BlackList(int initialCapacity, long timeout, long deltaTime, int maxFailures) {
		this.entries = new HashMap(initialCapacity);
		this.timeout = timeout;
		this.deltaTime = deltaTime;
		this.maxFailures = maxFailures;
	}

	/** Counts a failure of the key. */
	public synchronized void add(Object key) {
		long now = System.currentTimeMillis();
		purge(now);
		BlackListEntry entry = (BlackListEntry) entries.get(key);
		if (null == entry) {
			entry = new BlackListEntry();
			entries.put(key, entry);
		}
		entry.addFailure(now, deltaTime, timeout, maxFailures);
	}

	public synchronized void remove(Object key) {
		entries.remove(key);
	}

	public synchronized boolean isLocked(Object key) {
		BlackListEntry entry = (BlackListEntry) entries.get(key);
		return null != entry && entry.isLocked(System.currentTimeMillis());
	}

	public boolean isBlacklisted(Object key) {
		return isLocked(key);
	}

	private void purge(long now) {
		for (Iterator it = entries.values().iterator(); it.hasNext();) {
			if (((BlackListEntry) it.next()).isExpired(now, deltaTime)) {
				it.remove();
			}
		}
	}
}
