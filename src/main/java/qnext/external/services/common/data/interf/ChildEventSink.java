package qnext.external.services.common.data.interf;

import qnext.external.services.lib.framework.filter.holder.ValueHolder;

/**
 * Receives the events on the children of the node a child list representer follows.
 */
public interface ChildEventSink extends UpdateRepresentation
{
	public void onChildEvent(ValueHolder event);
}
