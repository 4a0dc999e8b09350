package qnext.external.services.common.data.interf;

import qnext.external.services.lib.framework.filter.FilterEvent.FilterMessage;

/**
 * A FilterSource that receives messages through onGoto.
 */
public interface GotoListener extends FilterSource
{
	void onGoto(FilterMessage arg0);
}
