/*
 * Keeps a per-uid playback level as a list of [uid, level] pairs searched linearly; both accessors
 * are synchronized on the table.
 */
package qnext.peernode.video;

import java.util.ArrayList;

public final class VolumeTable
{
	private final static int DEFAULT_VOLUME = 75;

	private ArrayList volumes = new ArrayList();

	private int findIndex(int uid)
	{
		for (int i = 0; i < volumes.size(); i += 1)
		{
			int[] pair = (int[]) volumes.get(i);

			if (pair[0] == uid)
				return i;
		}

		return -1;
	}

	// Set level, clamped to 0..MAX_LEVEL

	protected synchronized void setVolume(int uid, int level)
	{
		// uid -1 is never stored.
		if (uid == -1)
			return;

		int index = findIndex(uid);

		// An existing pair is removed and the new one appended, so each uid appears at most once;
		// e.g. level 150 stores 100 and -5 stores 0.
		if (index >= 0)
			volumes.remove(index);

		int[] pair = new int[] {
			uid, Math.min(Math.max(0, level), VideoManager.MAX_LEVEL)
			};

		volumes.add(pair);
	}

	// Returns level, or the default when none is set

	protected synchronized int getVolume(int uid)
	{
		int index = findIndex(uid);

		if (index >= 0)
		{
			int[] pair = (int[]) volumes.get(index);

			return pair[1];
		}
		else
			return DEFAULT_VOLUME;
	}
}
