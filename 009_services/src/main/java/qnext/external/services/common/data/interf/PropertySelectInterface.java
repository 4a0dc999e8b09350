package qnext.external.services.common.data.interf;

import qnext.external.services.common.data.Tuid;
import qnext.external.services.lib.framework.filter.holder.ValueHolder;

/**
 * The input of a property representer: edited properties, the node to follow, and commands.
 */
public interface PropertySelectInterface extends SelectRepresentation
{
	public void onPropertiesChanged(ValueHolder properties);

	public void onNodeSelected(Tuid node);

	public void onCommand(ValueHolder command);
}
