package qnext.external.services.common.data;

import qnext.external.services.common.data.presenter.BindingInfo;

/**
 * The items of a list under one node of the data tree, sent as the payload of a filter message.
 */
public class ListItemsEvent
{
	private final Duid duid;
	private final BindingInfo[] items;

	public ListItemsEvent(Duid duid, BindingInfo[] items)
	{
		this.duid = duid;
		this.items = items;
	}

	public Duid getDuid()
	{
		return duid;
	}

	public BindingInfo[] getItems()
	{
		return items;
	}
}
