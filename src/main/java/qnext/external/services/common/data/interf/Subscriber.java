package qnext.external.services.common.data.interf;

import qnext.external.services.lib.framework.filter.holder.ValueHolder;

/**
 * Receives the node that it asked for, in a ValueHolder.
 */
public interface Subscriber
{
	void receive(ValueHolder valueHolder);
}
