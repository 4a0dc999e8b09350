package qnext.external.services.common.data.interf;

import qnext.external.services.lib.framework.filter.holder.ValueHolder;

/**
 * Receives the properties a view asked for: those a property representer gives out.
 */
public interface InUpdateProperty extends PropertyInterface
{
	public void onUpdate(ValueHolder holder);

	default void updateProperties(ValueHolder properties)
	{
		onUpdate(properties);
	}
}
