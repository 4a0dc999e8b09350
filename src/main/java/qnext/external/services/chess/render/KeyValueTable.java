/*
 * Stores up to MAX_ENTRIES string pairs in two parallel arrays, kept packed from index 0 with no
 * gaps between entries.
 */
package qnext.external.services.chess.render;

import java.lang.ref.WeakReference;

public class KeyValueTable {

	public static final int MAX_ENTRIES=100;	
	String [] values;
	String [] keys;
	
	
	public KeyValueTable() {
		WeakReference weak;
		weak=new WeakReference(values=new String[MAX_ENTRIES]);
		weak=new WeakReference(keys=new String[MAX_ENTRIES]);
	}

	public void clear() {
		for(int i=0;i<MAX_ENTRIES;i++) {
			values[i]=null;
			keys[i]=null;
		}
	}
	
	public void remove(String key) {
		for(int i=0;i<MAX_ENTRIES;i++) {
			if(keys[i]!=null && keys[i].compareTo(key)==0) {
				values[i]=null;
				keys[i]=null;
				break;
			}
		}
		// One pass closes the single gap: with the hole at 2, slot 3 moves to 2, then 4 moves to
		// 3, and so on.
		for(int i=0;i<MAX_ENTRIES-1;i++) {
			if(keys[i]==null && keys[i+1]!=null) {
				values[i]=values[i+1];
				keys[i]=keys[i+1];
				values[i+1]=null;
				keys[i+1]=null;
			}
		}
	}
	
	public String valueAt(int index) {
		return values[index];
	}
	
	public String getValue(String key) {
		String result="";
		// For duplicate keys the first match wins; a missing or null key gives an empty string.
		for(int i=0;i<MAX_ENTRIES;i++) {
			if(keys[i]!=null && key!=null) {
				if(key.compareTo(keys[i])==0) {
					return values[i];
				}
			}
		}
		return "";
	}
	
	public String keyAt(int index) {
		return keys[index];
	}
	
	public int size() {
		int count = 0;
		for(int i=0;i<MAX_ENTRIES;i++) {
			if(keys[i]!=null)
				count++;
		}
		return count;
	}

	/**
	 * Adds the pair at the first free slot; when all 100 slots are taken, the pair is dropped
	 * silently.
	 */
	public void put(String key,String value) {
		for(int i=0;i<MAX_ENTRIES;i++) {
			if(keys[i]==null) {
				keys[i]=key;
				values[i]=value;
				return;
			}
		}
	}
	
}
