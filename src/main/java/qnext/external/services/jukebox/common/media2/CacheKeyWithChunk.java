/*
 * CacheKey that also carries a settable ChunkContainer; the inherited equality and hashing ignore
 * the container, so keys differing only by container match.
 */
package qnext.external.services.jukebox.common.media2;

import qnext.external.services.jukebox.common.media.ChunkContainer;

public class CacheKeyWithChunk extends CacheKey {
	private ChunkContainer container;
	
	public CacheKeyWithChunk(QualityLevel node, long time) {
		super( node, time);
	}
	
	public CacheKeyWithChunk(QualityLevel node, long time, int index) {
		super( node, time, index);
	}
	
	public ChunkContainer getContainer() {
		return this.container;
	}
	
	public void setContainer( ChunkContainer container) {
		this.container = container;
	}
}
