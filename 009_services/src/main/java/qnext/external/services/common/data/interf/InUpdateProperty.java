package qnext.external.services.common.data.interf;

import qnext.external.services.lib.framework.filter.holder.ValueHolder;

/**
 * Receives the properties a view asked for.
 */
public interface InUpdateProperty
{
	public void onUpdate(ValueHolder holder);
}
