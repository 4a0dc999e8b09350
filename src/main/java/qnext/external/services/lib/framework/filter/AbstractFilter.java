package qnext.external.services.lib.framework.filter;

import qnext.external.services.lib.framework.filter.holder.ValueHolder;

/**
 * An object of the photo viewer that takes part in a build graph: the graph's dynamic filter
 * attaches it (its filter handler is initialized) and detaches it (stopped and disconnected), and
 * activate() starts it. A subclass hooks its steps in through its filter handler
 * (createFilterHandler) and may do its setup in a filter of its own (createFilter), which
 * initialize() runs before it activates the object. Updates of the graph are handled under its
 * lock.
 */
public abstract class AbstractFilter extends GraphItem implements Filter, FilterControl
{
	private FilterWrapper handler;

	private Filter filter;

	private final Object lock = new Object();

	protected FilterWrapper createFilterHandler()
	{
		return new FilterWrapper(this);
	}

	/** The filter that does the object's setup; none by default. */
	protected Filter createFilter()
	{
		return null;
	}

	public final synchronized FilterWrapper getFilterHandler()
	{
		if (null == handler)
		{
			handler = createFilterHandler();
		}
		return handler;
	}

	/** Values handed to the object itself are not used. */
	public void submit(ValueHolder value)
	{
	}

	public FilterState init()
	{
		return getFilterHandler().init();
	}

	public FilterState connect()
	{
		return getFilterHandler().connect();
	}

	public FilterState start()
	{
		FilterState state = getFilterHandler().getState();
		if (FilterState.NEW == state || FilterState.INITIALIZED == state)
		{
			getFilterHandler().connect();
		}
		return getFilterHandler().start();
	}

	public FilterState stop()
	{
		return getFilterHandler().stop();
	}

	public FilterState halt()
	{
		return getFilterHandler().halt();
	}

	public FilterState disconnect()
	{
		return getFilterHandler().disconnect();
	}

	/** Starts the object once it is attached. */
	public void activate()
	{
		start();
	}

	/** Runs the object's setup filter, then starts the object. */
	public void initialize()
	{
		if (null == filter)
		{
			filter = createFilter();
		}
		if (filter instanceof BaseFilter && FilterResult.ERROR == ((BaseFilter) filter).process())
		{
			return;
		}
		activate();
	}

	/** True while the object is started. */
	public boolean isActive()
	{
		return FilterState.STARTED == getFilterHandler().getState();
	}

	/** True from the graph's attach until its detach. */
	public boolean isFilterAttached()
	{
		FilterState state = getFilterHandler().getState();
		return FilterState.NEW != state && FilterState.DISCONNECTED != state;
	}

	public Object getLock()
	{
		return lock;
	}

	/** The objects the graph's parts share. */
	public EnvironmentInterface getComponentRegistry()
	{
		return getBuildGraph().getLocalEnvironment();
	}

	@Override
	public void destroy()
	{
		if (filter instanceof FilterContext)
		{
			((FilterContext) filter).destroy();
		}
		filter = null;
		super.destroy();
	}
}
