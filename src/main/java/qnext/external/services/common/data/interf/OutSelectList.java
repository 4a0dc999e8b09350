package qnext.external.services.common.data.interf;

import qnext.external.services.common.data.Duid;
import qnext.external.services.lib.framework.filter.holder.ValueHolder;

/**
 * Where a view asks for a list: the node (key) whose children it lists and the fields it wants.
 * It is a representer's input: a child list representer takes it under its own names.
 */
public interface OutSelectList extends SelectRepresentation
{
	public void setKey(Duid key);

	public void setValues(ValueHolder values);
}
