package qnext.external.services.common.data.interf;

import qnext.external.services.common.data.Duid;
import qnext.external.services.lib.framework.filter.holder.ValueHolder;

/**
 * Where a view asks for properties: the node (key) and the names of the properties it wants.
 * It is a representer's input: a property representer takes it under its own names.
 */
public interface OutSelectProperty extends SelectRepresentation
{
	public void setKey(Duid key);

	public void setValues(ValueHolder values);
}
