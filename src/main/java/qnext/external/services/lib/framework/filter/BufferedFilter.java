/*
 * Buffers filter messages in a FIFO list that drops its oldest entry once it holds more than the
 * capacity. receive appends a message. When a SampleProcessor owner is attached, receive works
 * under the owner's lock, asks the owner to reattach this filter if it is not already scheduled,
 * and wakes the owner's waiters. send hands a message to handleMessage, which subclasses override
 * to process it. Filters sort by creation order, and retain/release keep a use count.
 */
package qnext.external.services.lib.framework.filter;

import java.util.Collection;
import java.util.LinkedList;

import qnext.external.services.lib.external.util.lifecycle.Destroyable;
import qnext.external.services.lib.framework.filter.FilterEvent.FilterMessage;

public abstract class BufferedFilter implements MessageReceiver, Comparable, Destroyable
{
	private LinkedList queue = new LinkedList();
	/**
	 * Shared by all instances; each new filter takes the next value as its order, so filters
	 * created earlier sort first.
	 */
	private static int instanceCounter = 0;
	private int order = instanceCounter++;
	private SampleProcessor owner;
	private boolean scheduled = false;
	private int usage;
	/**
	 * With the default capacity the list is, in practice, never trimmed.
	 */
	private int capacity  = Integer.MAX_VALUE;
	
	public void setOwner(SampleProcessor owner)
	{
		this.owner = owner;
	}
	public BufferedFilter()
	{
		this(null);
	}
	
	public BufferedFilter(FilterRequest parent)
	{
		this.parent= parent;
	}
	
	
	private FilterRequest parent;
	
	public FilterRequest getParent()
	{
		return parent;
	}
	
	public void setCapacity(int cap)
	{
		capacity = cap;
	}

	public int getCapacity()
	{
		return capacity;
	}

	private final void enqueue(FilterMessage message)
	{
		queue.addLast(message);
		
		// At most one entry is dropped per call. With capacity 2 and [a, b], adding c gives [b,
		// c]. Lowering the capacity below the current size does not shrink the list at once; the
		// size only stays the same on later adds.
		if (capacity < queue.size())
		{
			queue.removeFirst();
		}
	}
	/**
	 * Called by the owner's worker for each queued message; hands it to handleMessage.
	 */
	public void send(FilterMessage message)
	{
		handleMessage(message);
	}

	/**
	 * Handles one queued message; a filter that only buffers does nothing with it.
	 */
	public void handleMessage(FilterMessage message)
	{
	}

	public void receive(FilterMessage message)
	{
		// A local copy, so the null check and the lock use the same object even if destroy clears
		// the field in the meantime.
		SampleProcessor currentOwner = owner;
		if (null != currentOwner)
		{
			synchronized (currentOwner)
			{
				enqueue(message);	

				// If destroy cleared owner before the lock was taken, the message stays queued
				// without scheduling the filter or waking anyone.
				if (null != owner) // Could be eliminated from valve above
				{
					if (false == scheduled)
					{
						currentOwner.reattach(this);
					}
					
					currentOwner.wakeWaiters();
				}
			}
		}
		else
		{
			// Without an owner the message is only buffered, with no lock taken.
			enqueue(message);
		}
	}
	
	/**
	 * Returns the live list, so changes made by the caller change the buffer.
	 */
	public Collection getQueue()
	{
		return queue;
	}

	public int compareTo(Object o)
	{
		return order - ((BufferedFilter) o).order;
	}

	public boolean isScheduled()
	{
		return scheduled;
	}

	public void setScheduled(boolean scheduled)
	{
		this.scheduled = scheduled;
	}

	public void retain()
	{
		usage++;
	}
	
	public void release()
	{
		usage--;
	}
	
	public boolean isInUse()
	{
		// True while calls to retain outnumber calls to release.
		return 0 < usage;
	}
	
	
	private int destroyed = 0;

	public void destroy()
	{
		// The first call sets the flag to 1 and clears owner and parent; every later call returns
		// early.
		if (destroyed == 0)
		{
			synchronized (this)
			{
				if (destroyed == 0)
				{
					destroyed = 1;
				}
				else
				{
					return;
				}
				
			}
		}
		else if (destroyed == 1)
		{
			return;
		}
		
		owner = null;
		parent = null;
	}
}
