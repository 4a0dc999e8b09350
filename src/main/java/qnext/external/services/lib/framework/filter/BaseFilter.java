package qnext.external.services.lib.framework.filter;

import qnext.external.services.lib.framework.filter.holder.ValueHolder;

/**
 * A stateful filter of the photo service that takes part in a build graph: a graph object's own
 * filter (its process() does a step of the object's work), or a window's filter whose state
 * machine steps are hooked in through createRootFilter(). A filter made for another graph object
 * takes part in that object's graph. Updates are handled under its lock.
 */
public class BaseFilter extends FilterComponent implements Filter
{
	private final Object lock = new Object();

	public BaseFilter()
	{
	}

	public BaseFilter(FilterContext owner)
	{
		setFilter(owner.getFilter());
		setListener(owner.getListener());
	}

	/** A step of the filter's work; the base has none to do. */
	public FilterResult process()
	{
		return FilterResult.SUCCESS;
	}

	/** Values handed to the filter itself are not used. */
	public void submit(ValueHolder value)
	{
	}

	public Object getLock()
	{
		return lock;
	}
}
