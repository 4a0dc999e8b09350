package qnext.external.services.file.client.logic.transferqueue;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import qnext.external.services.file.common.io.FileTransfer;

/**
 * Every transfer of the queue (TransferItem) under its file id, in the order they were added. A
 * transfer that ends stays until it is removed, so that its outcome can still be shown.
 */
public class TransferPairStore
{
	private final FileTransfer fileIO;
	private final Map items;

	public TransferPairStore(FileTransfer fileIO, int maxActive)
	{
		this.fileIO = fileIO;
		this.items = new LinkedHashMap(Math.max(16, maxActive * 4));
	}

	/** Stores the item; the item stored before under the id, or null. */
	public synchronized TransferItem put(Long id, TransferItem item)
	{
		return (TransferItem)items.put(id, item);
	}

	public synchronized TransferItem get(Long id)
	{
		return (null == id) ? null : (TransferItem)items.get(id);
	}

	public synchronized boolean contains(Long id)
	{
		return items.containsKey(id);
	}

	/**
	 * Takes an ended transfer off the queue. With remove false it stays in the store, so that its
	 * outcome can be shown; with remove true it leaves the store and its queued file is cancelled.
	 */
	public synchronized void detach(Long id, boolean remove)
	{
		TransferItem item = get(id);
		if (null != item && remove)
		{
			items.remove(id);
			fileIO.cancel(item.createTagPath());
		}
	}

	public synchronized int size()
	{
		return items.size();
	}

	public synchronized PairIterator iterator()
	{
		return new PairIterator(new ArrayList(items.values()));
	}

	public synchronized void clear()
	{
		items.clear();
	}
}
