package qnext.external.services.common.data.interf;

import qnext.external.services.lib.framework.filter.holder.ValueHolder;

/**
 * Object exchange with the remote side: objects handed to the message handler are sent, objects
 * that arrive go to the remote listener. It is the implementer of a client graph under these
 * names: what arrives is the graph's request data, and the graph's responses are sent.
 */
public interface RemoteObjectIO extends Implementer
{
	public RemoteListener getMessageHandler();

	public void setRemoteListener(RemoteListener listener);

	default void setRequestSink(final DataReceiver sink)
	{
		setRemoteListener(new RemoteListener()
		{
			public void objectReceived(Object object)
			{
				sink.onRawMessage(object);
			}
		});
	}

	default DataReceiver getResponseSink()
	{
		final RemoteListener sender = getMessageHandler();
		return new DataReceiver()
		{
			public void onReceive(ValueHolder holder)
			{
				sender.objectReceived(holder.getValue());
			}

			public void onRawMessage(Object message)
			{
				sender.objectReceived(message);
			}
		};
	}
}
