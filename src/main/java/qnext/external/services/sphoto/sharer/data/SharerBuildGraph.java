package qnext.external.services.sphoto.sharer.data;

import qnext.external.services.lib.framework.filter.BuildGraph;
import qnext.external.services.lib.framework.filter.DynamicFilter;

/**
 * The build graph of a photo zone's configuration: its registry holds what the sharer's windows
 * share (the skin API, the configuration's panel, the stored albums, the node set of their
 * images). The sharer's windows work on the stored albums themselves and attach nothing to the
 * graph, so it has no dynamic filter.
 */
public class SharerBuildGraph extends BuildGraph
{
	@Override
	public DynamicFilter getDynamicFilter()
	{
		return null;
	}
}
