package qnext.external.services.common.data.interf;

import qnext.external.services.common.data.Duid;
import qnext.external.services.lib.framework.filter.holder.ValueHolder;

/**
 * The input of a child list representer: values to pass on (a String[] asks for a refresh) and
 * the node whose children are listed.
 */
public interface ChildSelectInterface extends SelectRepresentation
{
	public void onForward(ValueHolder value);

	public void onNodeSelected(Duid node);
}
