package qnext.external.services.common.data.interf;

import qnext.external.services.lib.framework.filter.holder.ValueHolder;

/**
 * Receives the data of a channel: a held value, or a raw message as it came.
 */
public interface DataReceiver
{
	public void onReceive(ValueHolder holder);

	public void onRawMessage(Object message);
}
