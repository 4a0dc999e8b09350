/*
 * Buffers incoming byte chunks in a first-in, first-out queue and exposes them as a push source.
 * addChunk appends a chunk and at once notifies the transfer handler, which pulls bytes back out
 * through read. All queue access is synchronized on the queue list. A handler must be set before
 * any chunk is kept. In debug mode the stream also records which threads have written to it.
 */
package qnext.peernode.video.stream;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import javax.media.protocol.ContentDescriptor;
import javax.media.protocol.PushSourceStream;
import javax.media.protocol.SourceTransferHandler;

import qnext.external.services.support.log.Logger2;
import qnext.peernode.video.VideoLog;

public final class QueuedSourceStream implements PushSourceStream
{
	private static final int			DEFAULT_TRANSFER_SIZE	= 2048;

	private SourceTransferHandler		transferHandler			= null;
	private final ArrayList				queue					= new ArrayList();

	private static final boolean		debugEnabled			= VideoLog.LOG_STREAM_IN;
	/**
	 * Allocated only in debug mode, and every use is guarded by debugEnabled.
	 */
	private final Set					threadIds				= debugEnabled ? new HashSet() : null;

	QueuedSourceStream()
	{
	}

	public void addChunk(byte[] data)
	{
		// Chunks that arrive before a handler is set are dropped without notice, before the null
		// and empty checks run.
		if (null == transferHandler)
			return;

		if (null == data)
			throw new NullPointerException("Null data in video input stream");
		else if (data.length == 0)
		{
			VideoLog
					.logWarning(16, "Add data chunk has 0 length");
			return;
		}

		synchronized (queue)
		{
			if (debugEnabled)
			{
				final long tid = Thread.currentThread().getId();
				if (false == threadIds.contains(tid))
				{
					if (threadIds.size() > 0)
					{
						VideoLog.logWarning(16,
								"Write in input stream "
										+ hashCode()
										+ " from new thread: "
										+ tid
										+ Logger2.formatCollection("; Current",
												threadIds, 1));
					}
					threadIds.add(new Long(tid));
				}
			}

			queue.add(data);
			if (debugEnabled)
				logChunk("Add", data);

			// Called while the queue lock is still held, so other writers wait until the handler
			// returns.
			transferHandler.transferData(this);
		}
	}

	public int read(byte[] buffer, int offset, int length)
	{
		if (length + offset > buffer.length)
		{
			final String msg = "Buffer is too small or offset/length is invalid : "
					+ length + "/" + offset + "/" + buffer.length;
			VideoLog.logError(16,
					msg);
			throw new IllegalArgumentException(msg);
		}

		byte[] data = null;
		int dataSize = 0;
		synchronized (queue)
		{
			if (queue.size() > 0)
			{
				data = (byte[]) queue.remove(0);

				if (debugEnabled)
					logChunk("Remove", data);

				if (null == data)
					throw new NullPointerException("Null data in the queue");

				// A chunk larger than the request is split. For a 3000-byte chunk and a length of
				// 2048, 2048 bytes are returned now, and a 952-byte copy of the rest is the next
				// thing read.
				if (length < data.length)
				{
					VideoLog
							.logWarning(16,
									"Data length is higher that requested: "
											+ data.length + ">" + length);
					// the unread tail goes back to the head of the queue
					final byte[] backup = new byte[data.length - length];
					System.arraycopy(data, length, backup, 0, backup.length);

					if (debugEnabled)
						logChunk("Add Ex (" + length + "/" + ")", backup);

					queue.add(0, backup);

					dataSize = length;
				}
				else
					dataSize = data.length;
			}
		}

		// The copy runs outside the lock because the chunk has already been taken off the queue.
		// The method returns 0 when the queue was empty.
		if (null != data && dataSize > 0)
			System.arraycopy(data, 0, buffer, offset, dataSize);
		return dataSize;
	}

	public int getMinimumTransferSize()
	{
		// Reports the size of the head chunk so that a reader can take it whole. Falls back to
		// 2048 when the queue is empty.
		int size = DEFAULT_TRANSFER_SIZE;
		synchronized (queue)
		{
			if (queue.size() > 0)
				size = ((byte[]) queue.get(0)).length;
		}
		return size;
	}

	public void setTransferHandler(SourceTransferHandler transferHandler)
	{
		this.transferHandler = transferHandler;
	}

	public ContentDescriptor getContentDescriptor()
	{
		return null;
	}

	public long getContentLength()
	{
		return LENGTH_UNKNOWN;
	}

	public boolean endOfStream()
	{
		return false;
	}

	public Object[] getControls()
	{
		return new Object[0];
	}

	public Object getControl(String controlType)
	{
		return null;
	}

	private void logChunk(String prefix, byte[] d)
	{
		if (debugEnabled)
		{
			VideoLog.logInfo(16, prefix + " tid="
					+ Thread.currentThread().getId() + " cid=" + hashCode()
					+ " hash=" + d.hashCode() + " queue=" + queue.size()
					+ " len=" + d.length);
		}
	}
}
