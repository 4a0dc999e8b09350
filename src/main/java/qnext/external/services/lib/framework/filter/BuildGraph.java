package qnext.external.services.lib.framework.filter;

/**
 * The photo service's name for a composite filter that builds a graph of filters; its dynamic
 * filter is the listener through which objects join the graph. initialize and shutdown are the
 * filter's init and disconnect; its registry (the settings and services its parts look up) is
 * its local environment.
 */
public abstract class BuildGraph extends CompositeFilter
{
	/**
	 * The photo service's parts put into the graph's local environment and look up there again: its
	 * registry finds both what was put through it and what was put through the remote environment.
	 */
	private final EnvironmentInterface registry = new EnvironmentInterface()
	{
		public Object findByClass(Class objectClass)
		{
			Object found = getRemoteEnvironment().findByClass(objectClass);
			return (null != found) ? found : BuildGraph.super.getLocalEnvironment().findByClass(objectClass);
		}

		public void putByClass(Object object)
		{
			BuildGraph.super.getLocalEnvironment().putByClass(object);
		}
	};

	@Override
	public EnvironmentInterface getLocalEnvironment()
	{
		return registry;
	}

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
