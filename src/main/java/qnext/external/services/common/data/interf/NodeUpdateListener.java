/*
 * Declares a single-method listener, a java.util.EventListener by way of BaseListener, that is
 * handed FilterMessage objects.
 */
package qnext.external.services.common.data.interf;

import qnext.external.services.lib.framework.filter.FilterEvent.FilterMessage;

/**
 * Receives a FilterMessage through onNodeUpdate.
 */
public interface NodeUpdateListener extends BaseListener
{
    public void onNodeUpdate(FilterMessage message);
}
