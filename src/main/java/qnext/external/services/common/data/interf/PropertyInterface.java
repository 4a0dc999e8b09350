package qnext.external.services.common.data.interf;

import qnext.external.services.lib.framework.filter.holder.ValueHolder;

/**
 * Receives the properties (a PropertySet in the holder) of the node a representer follows.
 */
public interface PropertyInterface extends UpdateRepresentation
{
	public void updateProperties(ValueHolder properties);
}
