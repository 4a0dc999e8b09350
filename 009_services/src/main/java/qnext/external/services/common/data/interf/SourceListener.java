package qnext.external.services.common.data.interf;

import qnext.external.services.lib.framework.filter.FilterEvent.FilterMessage;

/**
 * A FilterSource that receives messages through onElse.
 */
public interface SourceListener extends FilterSource
{
	void onElse(FilterMessage arg0);
}
