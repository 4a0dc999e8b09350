package qnext.external.services.common.data.representer.channel;

import qnext.external.services.common.data.interf.UpdateRepresentation;
import qnext.external.services.lib.framework.filter.holder.ValueHolder;

/**
 * Takes the updates of a node's representation: a new version, a time, a transfer event.
 */
public interface UpdateHandler extends UpdateRepresentation {

	void onUpdate(ValueHolder value);
}
