package qnext.external.services.lib.framework.filter;

/**
 * The photo service's name for a composite filter that builds a graph of filters; its dynamic
 * filter is the listener through which objects join the graph. initialize and shutdown are the
 * filter's init and disconnect; its registry (the settings and services its parts look up) is
 * its local environment.
 */
public abstract class BuildGraph extends CompositeFilter
{
	public abstract DynamicFilter getDynamicFilter();

	@Override
	public FilterListener getListener()
	{
		return getDynamicFilter();
	}

	public FilterState initialize()
	{
		return init();
	}

	public FilterState shutdown()
	{
		return disconnect();
	}

	public EnvironmentInterface getRegistry()
	{
		return getLocalEnvironment();
	}

	public EnvironmentInterface getSettingsRegistry()
	{
		return getLocalEnvironment();
	}

	public EnvironmentInterface getServices()
	{
		return getLocalEnvironment();
	}
}
