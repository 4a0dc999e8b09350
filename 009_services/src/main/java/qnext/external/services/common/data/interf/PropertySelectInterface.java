package qnext.external.services.common.data.interf;

import qnext.external.services.common.data.Duid;
import qnext.external.services.lib.framework.filter.holder.ValueHolder;

/**
 * The input of a property representer: edited properties and the node to follow.
 */
public interface PropertySelectInterface extends SelectRepresentation
{
	public void onPropertiesChanged(ValueHolder properties);

	public void onNodeSelected(Duid node);
}
