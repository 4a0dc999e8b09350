package qnext.external.services.common.data.interf;

import qnext.external.services.common.data.Duid;
import qnext.external.services.lib.framework.filter.holder.ValueHolder;

/**
 * The input of a property representer: edited properties and the node to follow. It is what a
 * view selects properties from (OutSelectProperty): the view's key is the node, its values the
 * properties.
 */
public interface PropertySelectInterface extends OutSelectProperty
{
	public void onPropertiesChanged(ValueHolder properties);

	public void onNodeSelected(Duid node);

	default void setKey(Duid key)
	{
		onNodeSelected(key);
	}

	default void setValues(ValueHolder values)
	{
		onPropertiesChanged(values);
	}
}
