package qnext.external.services.lib.framework.filter;

/**
 * An object that takes part in a build graph and reaches the graph's dynamic filter (the photo
 * service's names for a FilterRequest's filter and listener; GraphItem holds them for it).
 */
public interface BuildGraphFilter
{
	String getDbgName();

	BuildGraph getBuildGraph();

	void setBuildGraph(BuildGraph buildGraph);

	DynamicFilter getDynamicFilter();

	void setDynamicFilter(DynamicFilter dynamicFilter);
}
