package qnext.external.services.common.data.interf;

/**
 * Object exchange with the remote side: objects handed to the message handler are sent, objects
 * that arrive go to the remote listener.
 */
public interface RemoteObjectIO
{
	public RemoteListener getMessageHandler();

	public void setRemoteListener(RemoteListener listener);
}
