package qnext.services.peernode;

/**
 * The classes of peer objects that one callback handles.
 */
public final class PeerDataRegistryEntry
{
	private PeerDataCallback callback;
	private Class[] classes;

	public PeerDataRegistryEntry(PeerDataCallback callback, Class[] classes)
	{
		this.callback = callback;
		this.classes = classes;
	}

	public PeerDataCallback getCallback()
	{
		return callback;
	}

	public Class[] getClasses()
	{
		return classes;
	}
}
