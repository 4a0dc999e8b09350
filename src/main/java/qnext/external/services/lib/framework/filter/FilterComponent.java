package qnext.external.services.lib.framework.filter;

/**
 * A StatefulFilter under the photo service's names: it takes part in a build graph (its filter)
 * and reaches the graph's dynamic filter (its listener); its state machine is its root filter.
 */
public abstract class FilterComponent extends StatefulFilter implements BuildGraphFilter
{
	public String getDbgName()
	{
		return getFilterName();
	}

	public BuildGraph getBuildGraph()
	{
		return (BuildGraph) getFilter();
	}

	public void setBuildGraph(BuildGraph buildGraph)
	{
		setFilter(buildGraph);
	}

	public DynamicFilter getDynamicFilter()
	{
		return (DynamicFilter) getListener();
	}

	public void setDynamicFilter(DynamicFilter dynamicFilter)
	{
		setListener(dynamicFilter);
	}

	@Override
	protected StateMachine createMachine()
	{
		return createRootFilter();
	}

	/** The filter's state machine; a subclass hooks its steps in through a DefaultRootFilter. */
	protected RootFilter createRootFilter()
	{
		return new DefaultRootFilter(this);
	}
}
