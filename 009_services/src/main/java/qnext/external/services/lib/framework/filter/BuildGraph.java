package qnext.external.services.lib.framework.filter;

/**
 * The photo service's name for a composite filter that builds a graph of filters; its dynamic
 * filter is the listener through which objects join the graph.
 */
public abstract class BuildGraph extends CompositeFilter
{
	public abstract DynamicFilter getDynamicFilter();

	@Override
	public FilterListener getListener()
	{
		return getDynamicFilter();
	}
}
