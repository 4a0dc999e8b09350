/*
 * Key for a cached block, identified by quality kbps, time and index, with a hash that is computed
 * on first use and then stored.
 */
package qnext.external.services.jukebox.common.media2;

import javax.media.Time;

public class CacheKey {
	private QualityLevel node;
	private long time;
	private int index;
	
	// hash code is computed lazily; -1 means not yet computed
	private int cachedHash = -1;

	public CacheKey(QualityLevel node, long time) {
		this(node, time, -1);
	} // end cons

	public CacheKey(QualityLevel node, long time, int index) {
		this.node = node;
		this.time = time;
		this.index = index;
	} // end cons

	public QualityLevel getNode() {
		return this.node;
	} // end getNode

	public long getTime() {
		return this.time;
	} // end getTime

	public int getIndex() {
		return this.index;
	} // end getIndex
	public int hashCode() {
		// The hash is the sum of index, the low 32 bits of time and kbps; for example, LOW (64) at
		// time 1000 with index -1 hashes to 1063. A sum of exactly -1 is recomputed on every call.
		if ( -1 == cachedHash) {
			cachedHash = index + (int)time + node.getKbps();
		}
		return cachedHash;
	}
	public boolean equals(Object o) {
		CacheKey rhs = (CacheKey)o;
		if (node.getKbps() == rhs.node.getKbps() &&
			time == rhs.time &&
			index == rhs.index) {
			return true;
		}
		return false;
	}
	public String toString() {
		StringBuffer text = new StringBuffer();
		// javax.media.Time reads time as nanoseconds, so LOW at 2000000000 prints "2.0s @ 64
		// kbps".
		text.append( new Time( time).getSeconds());
		text.append( "s @ ");
		text.append( node.toString());
		return text.toString();
	}
} // end class
