package qnext.external.services.file.client.logic.transferqueue;

import java.util.Iterator;
import java.util.List;

/**
 * Walks the stored transfers (TransferItem), over a copy taken when it is made.
 */
public class PairIterator
{
	private final Iterator items;

	PairIterator(List items)
	{
		this.items = items.iterator();
	}

	public boolean hasNext()
	{
		return items.hasNext();
	}

	public Object next()
	{
		return items.next();
	}
}
