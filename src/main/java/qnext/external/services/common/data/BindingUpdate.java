package qnext.external.services.common.data;

import qnext.external.services.common.data.representer.BindingInfo;

/**
 * The bindings of some children of one parent node, handed on as one update: a child list
 * representer sends one for each child it reports, a photo item for its tiles, and the photo
 * views read them.
 */
public class BindingUpdate
{
	private final Duid parent;
	private final BindingInfo[] bindings;

	public BindingUpdate(Duid parent, BindingInfo[] bindings)
	{
		this.parent = parent;
		this.bindings = bindings;
	}

	public BindingInfo[] getBindings()
	{
		return bindings;
	}
}
