package qnext.external.services.common.data.interf;

import qnext.external.services.common.data.Duid;
import qnext.external.services.lib.framework.filter.holder.ValueHolder;

/**
 * Where a view asks for a list: the node (key) whose children it lists and the fields it wants.
 */
public interface OutSelectList
{
	public void setKey(Duid key);

	public void setValues(ValueHolder values);
}
