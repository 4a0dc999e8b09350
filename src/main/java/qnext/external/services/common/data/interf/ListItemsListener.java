package qnext.external.services.common.data.interf;

import qnext.external.services.lib.framework.filter.FilterEvent.FilterMessage;

/**
 * A FilterSource that receives messages through onListItems.
 */
public interface ListItemsListener extends FilterSource
{
	void onListItems(FilterMessage message);
}
