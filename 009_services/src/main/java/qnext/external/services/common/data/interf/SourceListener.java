package qnext.external.services.common.data.interf;

import qnext.external.services.lib.framework.filter.message.FilterMessage;

/**
 * A FilterSource that receives messages through onElse.
 */
public interface SourceListener extends FilterSource
{
	void onElse(FilterMessage arg0);
}
