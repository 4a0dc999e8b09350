package qnext.external.services.common.data.interf;

/**
 * Told of each object that arrives from the remote side.
 */
public interface RemoteListener
{
	public void objectReceived(Object object);
}
