package qnext.external.services.lib.framework.filter;

/**
 * A filter's state machine with the photo service's hooks: onInitialize runs when the filter is
 * initialized, onStart when it starts, onStop when it stops and onDetach when it is disconnected.
 * A subclass does its part and returns the super call.
 */
public class DefaultRootFilter extends FilterStateMachine implements RootFilter
{
	public DefaultRootFilter(FilterContext filter)
	{
		super(filter);
	}

	public FilterState onInitialize()
	{
		return super.getInitStatus();
	}

	public FilterState onStart()
	{
		return super.getStartStatus();
	}

	public FilterState onStop()
	{
		return super.getStopStatus();
	}

	public FilterState onDetach()
	{
		return super.getDisconnectStatus();
	}

	@Override
	public synchronized FilterState getInitStatus()
	{
		return onInitialize();
	}

	@Override
	public synchronized FilterState getStartStatus()
	{
		return onStart();
	}

	@Override
	public synchronized FilterState getStopStatus()
	{
		return onStop();
	}

	@Override
	public synchronized FilterState getDisconnectStatus()
	{
		return onDetach();
	}
}
