package qnext.external.services.common.data.interf;

import qnext.external.services.lib.framework.filter.holder.ValueHolder;

/**
 * Receives the list a view asked for: the child events of the representer that lists it.
 */
public interface InUpdateList extends ChildEventSink
{
	public void onUpdate(ValueHolder holder);

	default void onChildEvent(ValueHolder event)
	{
		onUpdate(event);
	}
}
