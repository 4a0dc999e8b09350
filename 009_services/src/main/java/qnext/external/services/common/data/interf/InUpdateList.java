package qnext.external.services.common.data.interf;

import qnext.external.services.lib.framework.filter.holder.ValueHolder;

/**
 * Receives the list a view asked for.
 */
public interface InUpdateList
{
	public void onUpdate(ValueHolder holder);
}
