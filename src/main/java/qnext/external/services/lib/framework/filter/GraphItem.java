package qnext.external.services.lib.framework.filter;

/**
 * A FilterContext under the photo service's names: it holds the build graph an object takes part
 * in and that graph's dynamic filter. Objects that implement BuildGraphFilter hand those methods
 * to one instance of it.
 */
public abstract class GraphItem extends FilterContext implements BuildGraphFilter
{
	public String getDbgName()
	{
		return getFilterName();
	}

	public BuildGraph getBuildGraph()
	{
		return (BuildGraph) super.getFilter();
	}

	public void setBuildGraph(BuildGraph buildGraph)
	{
		super.setFilter(buildGraph);
	}

	public DynamicFilter getDynamicFilter()
	{
		return (DynamicFilter) super.getListener();
	}

	public void setDynamicFilter(DynamicFilter dynamicFilter)
	{
		super.setListener(dynamicFilter);
	}
}
