package qnext.external.services.common.data.interf;

import qnext.external.services.lib.framework.filter.FilterEvent.FilterMessage;

/**
 * A FilterSource that receives messages through onProperty.
 */
public interface SourceListener extends FilterSource
{
	void onProperty(FilterMessage message);
}
