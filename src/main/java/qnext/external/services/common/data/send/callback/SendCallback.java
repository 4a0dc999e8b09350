/*
 * Callback for send events on top of BaseListener: onNull receives a filter message, and onNode
 * receives a node's Duid.
 */
package qnext.external.services.common.data.send.callback;

import qnext.external.services.common.data.Duid;
import qnext.external.services.common.data.interf.BaseListener;
import qnext.external.services.lib.framework.filter.FilterEvent.FilterMessage;

public interface SendCallback extends BaseListener
{
    void onNull(final FilterMessage message);

    void onNode(final Duid rid);
}
