package qnext.external.services.common.data.interf;

import qnext.external.services.lib.framework.filter.FilterEvent.FilterMessage;

/**
 * Receives a FilterMessage through onLong.
 */
public interface LongListener extends BaseListener
{
    public void onLong(FilterMessage fai);
}
