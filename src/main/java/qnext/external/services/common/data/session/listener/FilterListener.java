package qnext.external.services.common.data.session.listener;

import qnext.external.services.common.data.interf.FilterSource;
import qnext.external.services.lib.framework.filter.FilterEvent.FilterMessage;

/**
 * A FilterSource that is also told of filter changes, one FilterMessage at a time, through
 * onFilterChanged.
 */
public interface FilterListener extends FilterSource
{
	void onFilterChanged(FilterMessage m);
}
