package qnext.external.services.common.data.interf;

import qnext.external.services.common.data.Tuid;
import qnext.external.services.lib.framework.filter.holder.ValueHolder;

/**
 * The input of a child list representer: values to pass on, the node whose children are listed,
 * and commands.
 */
public interface ChildSelectInterface extends SelectRepresentation
{
	public void onForward(ValueHolder value);

	public void onNodeSelected(Tuid node);

	public void onCommand(ValueHolder command);
}
