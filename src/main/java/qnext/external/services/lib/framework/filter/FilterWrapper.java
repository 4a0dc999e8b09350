package qnext.external.services.lib.framework.filter;

/**
 * The life of a graph object of the photo service (its filter handler): init, connect, start,
 * stop, halt and disconnect move it through the states of a FilterStateMachine, each returning the
 * state reached. A subclass hooks a step in by overriding it and returning the super call; a start
 * from a new or initialized wrapper connects it first.
 */
public class FilterWrapper implements FilterControl
{
	private final Filter filter;

	private FilterState state = FilterState.NEW;

	public FilterWrapper(Filter filter)
	{
		this.filter = filter;
	}

	/** The object the wrapper runs. */
	public Filter getFilter()
	{
		return filter;
	}

	public FilterState getState()
	{
		return state;
	}

	public FilterState init()
	{
		return state = FilterState.INITIALIZED;
	}

	public FilterState connect()
	{
		return state = FilterState.CONNECTED;
	}

	public FilterState start()
	{
		if (state == FilterState.NEW || state == FilterState.INITIALIZED)
			connect();
		return state = FilterState.STARTED;
	}

	/** A step of a started object; the wrapper reports its state. */
	public FilterState process()
	{
		return state;
	}

	public FilterState stop()
	{
		return state = FilterState.STOPPED;
	}

	public FilterState halt()
	{
		return state = FilterState.HALTED;
	}

	public FilterState disconnect()
	{
		return state = FilterState.DISCONNECTED;
	}

	public String getFilterName()
	{
		return String.valueOf(filter);
	}
}
