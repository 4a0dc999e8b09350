package qnext.external.services.lib.util.core.ids;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Hands out the ids of a bounded range: a name gets the same id for as long as the cache lives,
 * and an id can be reserved so that no name gets it. A name's id is found from its hash, so the
 * same names get the same ids in every process, unless two of them collide.
 */
public class IdCache {

	private final int bits;
	private final long size;
	private final Map idsByName = new HashMap();
	private final Set named = new HashSet();
	private final Set reserved = new HashSet();

	public IdCache(int bits) {
		this.bits = bits;
		this.size = 1L << bits;
	}

	public int getBits() {
		return bits;
	}

	/**
	 * The id of the name; a new name takes the id of its hash, or the next one that is neither
	 * reserved nor named.
	 */
	public synchronized BoundedId.Value lookup(String name) {
		Long id = (Long) idsByName.get(name);
		if (null == id) {
			long candidate = (name.hashCode() & 0x7fffffffL) % size;
			id = free(candidate);
			idsByName.put(name, id);
			named.add(id);
		}
		return new BoundedId.Value(id.longValue(), bits);
	}

	/**
	 * Reserves the id and gives it back. An id that a name already holds, or that is outside the
	 * range, cannot be reserved: the next free id is reserved and given back instead.
	 */
	public synchronized BoundedId.Value reserve(BoundedId.Value value) {
		Long id = Long.valueOf(value.longValue());
		if (named.contains(id) || id.longValue() < 0 || id.longValue() >= size) {
			id = free(0);
		}
		reserved.add(id);
		return new BoundedId.Value(id.longValue(), bits);
	}

	private Long free(long from) {
		for (long i = 0; i < size; i++) {
			Long id = Long.valueOf((from + i) % size);
			if (false == named.contains(id) && false == reserved.contains(id)) {
				return id;
			}
		}
		throw new IllegalStateException("All " + size + " ids are taken");
	}
}
