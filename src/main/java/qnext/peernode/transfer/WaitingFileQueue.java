package qnext.peernode.transfer;

import java.util.ArrayList;
import java.util.List;

import com.zalrelix.utility.Toolbox;

import qnext.services.api.BroadcastNode;
import qnext.services.threadpool.ThreadConnector;
import qnext.services.threadpool.ThreadListener;

/**
 * The accepted files of one peer that wait for their link. The receiving side opens the links: a
 * queued file it receives gets a worker and a pooled link to the peer, on which the worker asks for
 * the file. A file this side sends waits until the peer asks for it on such a link.
 */
public class WaitingFileQueue
{
	private final List waiting = new ArrayList();

	/** Queues the event, once. */
	public synchronized void submit(FileEvent event)
	{
		if (!waiting.contains(event))
			waiting.add(event);
	}

	public void add(FileEvent event)
	{
		submit(event);
	}

	public synchronized void remove(FileEvent event)
	{
		waiting.remove(event);
	}

	public synchronized boolean contains(FileEvent event)
	{
		return waiting.contains(event);
	}

	/**
	 * Opens a link for the next queued file that this side receives, with a worker in queue; false
	 * when no such file waits or the queue is full.
	 */
	public boolean dequeueTo(final FileQueueThread thread, TransferQueue queue, int nodeId)
	{
		final FileEvent event;
		synchronized (this)
		{
			FileEvent next = null;
			for (int i = 0; i < waiting.size() && null == next; i++)
			{
				FileEvent candidate = (FileEvent)waiting.get(i);
				if (!candidate.isSender() && 6 == candidate.getAbsoluteStatus())
					next = candidate;
			}
			if (null == next)
				return false;
			event = next;
		}
		final FileTransferWorker worker = new FileTransferWorker(thread, nodeId);
		worker.fileEvent = event;
		if (!queue.enqueue(worker))
			return false;
		event.setStatus(7);
		boolean asked = thread.threadPool.allocate(new ThreadListener()
		{
			public void connectCallback(ThreadConnector connector, boolean success)
			{
				BroadcastNode node = success ? connector.getNode() : null;
				if (null == node)
				{
					remove(event);
					worker.fail(2);
					return;
				}
				node.addListener(worker);
				node.setUserObject(worker);
				// named, the link is claimed, as sendFile names the sending side's
				node.setName(Toolbox.replaceAll(thread.getWindow().getPeerMenuAPI().skin.getSkin()
						.findStringTableEntry("status.send.file.thread"), "%1", event.getFilename()));
				worker.attachNode(node);
				worker.beginTransfer(event, node);
			}
		});
		if (!asked)
		{
			remove(event);
			worker.fail(2);
		}
		return true;
	}
}
