/*
 * Stores up to 100 string pairs in parallel key and value arrays. put fills the first empty slot
 * and drops the pair if every slot is taken. Duplicate keys are allowed, and lookups and removals
 * act on the first match. remove closes the gap it leaves so that filled slots stay packed from
 * the start.
 */
package qnext.external.services.checkers.board;

public class PairList {
	public static final int CAPACITY = 100;
	String[] values;
	String[] keys;

	public PairList() {
		values = new String[CAPACITY];
		keys = new String[CAPACITY];
	}

	public void clear() {
		for (int i=0; i<CAPACITY; i++) {
			values[i] = null;
			keys[i] = null;
		}
	}

	public void remove(String key) {
		boolean removed=false;

		// Only the first slot whose key matches is cleared.
		for (int i=0; !removed && (i<CAPACITY); i++) {
			if ((keys[i] != null) && keys[i].compareTo(key)==0) {
				values[i] = null;
				keys[i] = null;
				removed=true;
			}
		}

		// One forward pass moves each later entry down by one slot, closing the single hole left
		// by the removal.
		for (int i=0; i<CAPACITY-1; i++) {
			if ((keys[i]==null) && (keys[i+1] != null)) {
				values[i] = values[i+1];
				keys[i] = keys[i+1];
				values[i+1] = null;
				keys[i+1] = null;
			}
		}
	}

	/**
	 * Empty slots return null, and indexes outside 0 to 99 throw ArrayIndexOutOfBoundsException.
	 */
	public String getValue(int m) {
		return values[m];
	}

	public String getValueForKey(String key) {
		// A missing key or a null key returns "" rather than null.
		String result="";
		byte found=0;

		for (int i=0; (found == 0) && (i<CAPACITY); i++) {
			if ((keys[i] != null) && (key!=null) && key.compareTo(keys[i]) == 0) {
				found = 1;
				result = values[i];
			}
		}
		return result;
	}
	public String getKey(int m) {
		return keys[m];
	}
	public int size() {
		int j = 0;
		for (int i=0; i<CAPACITY; i++) {
			if (keys[i]!=null) {
				j++;
			}
		}
		return j;
	}

	public void put(String k, String v) {
		for (int i = 0; i < CAPACITY; i++) {
			if (keys[i] == null) {
				keys[i] = k;
				values[i] = v;
				return;
			}
		}
	}
}
