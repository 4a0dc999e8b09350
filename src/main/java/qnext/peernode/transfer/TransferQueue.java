package qnext.peernode.transfer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The workers of the file links of one peer that run at once, at most
 * TransferSettings.getMaxTransfers(). sending tells the queue of links that send files from the
 * queue of links that this side opened to receive files.
 */
public class TransferQueue
{
	private final boolean sending;
	private final List workers = new ArrayList();

	public TransferQueue(boolean sending)
	{
		this.sending = sending;
	}

	/** Takes the worker when there is room; false when the queue is full. */
	public synchronized boolean enqueue(FileTransferWorker worker)
	{
		removeFinished();
		if (workers.size() >= TransferSettings.getMaxTransfers())
			return false;
		workers.add(worker);
		return true;
	}

	public synchronized boolean hasCapacity()
	{
		removeFinished();
		return workers.size() < TransferSettings.getMaxTransfers();
	}

	/** Drops the workers whose transfer has ended. */
	public synchronized void removeFinished()
	{
		for (Iterator it = workers.iterator(); it.hasNext();)
		{
			if (((FileTransferWorker)it.next()).isFinished())
				it.remove();
		}
	}

	/** Cancels the transfer of the event. */
	public void cancelByEvent(FileEvent event)
	{
		Object[] all;
		synchronized (this)
		{
			all = workers.toArray();
		}
		for (int i = 0; i < all.length; i++)
		{
			FileTransferWorker worker = (FileTransferWorker)all[i];
			if (worker.fileEvent == event)
				worker.cancel();
		}
	}

	public String toString()
	{
		return (sending ? "send" : "receive") + " queue of " + workers.size();
	}
}
