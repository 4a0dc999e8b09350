/*
 * Contract for accepting downloaded media chunks one at a time and moving playback to a
 * millisecond offset.
 */
package qnext.external.services.jukebox.client.playback;

import qnext.external.services.jukebox.common.media.Chunk;

public interface ChunkSink
{
	int receiveChunk(Chunk chunk);
	void seek(long msec);
}
