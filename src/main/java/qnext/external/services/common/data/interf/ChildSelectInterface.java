package qnext.external.services.common.data.interf;

import qnext.external.services.common.data.Duid;
import qnext.external.services.lib.framework.filter.holder.ValueHolder;

/**
 * The input of a child list representer: values to pass on (a String[] asks for a refresh) and
 * the node whose children are listed. It is the list a view selects from (OutSelectList): the
 * view's key is the node, its values are passed on.
 */
public interface ChildSelectInterface extends OutSelectList
{
	public void onForward(ValueHolder value);

	public void onNodeSelected(Duid node);

	default void setKey(Duid key)
	{
		onNodeSelected(key);
	}

	default void setValues(ValueHolder values)
	{
		onForward(values);
	}
}
