package qnext.services.peernode;

import java.util.ArrayList;
import java.util.List;

/**
 * Routes each incoming peer object by its class to the callback registered for that class. When
 * several entries name the same class, the first registered wins.
 */
public final class PeerDataRegistry
{
	private static List entries = new ArrayList();

	private PeerDataRegistry()
	{
	}

	public static synchronized void addPeerDataRegistryEntry(PeerDataRegistryEntry entry)
	{
		entries.add(entry);
	}

	/**
	 * @return The callback registered for exactly this class, or null.
	 */
	public static synchronized PeerDataCallback findPeerDataRegistryEntry(Class dataClass)
	{
		for (int i = 0; i < entries.size(); i++)
		{
			PeerDataRegistryEntry entry = (PeerDataRegistryEntry) entries.get(i);
			Class[] classes = entry.getClasses();
			for (int j = 0; j < classes.length; j++)
			{
				if (classes[j] == dataClass)
					return entry.getCallback();
			}
		}
		return null;
	}

	/**
	 * Lets a peer stream load a registered class through the loader that registered it.
	 *
	 * @return The loader of the registered class of this name, or null.
	 */
	public static synchronized ClassLoader findPeerDataRegistryEntry(String className)
	{
		for (int i = 0; i < entries.size(); i++)
		{
			Class[] classes = ((PeerDataRegistryEntry) entries.get(i)).getClasses();
			for (int j = 0; j < classes.length; j++)
			{
				if (classes[j].getName().equals(className))
					return classes[j].getClassLoader();
			}
		}
		return null;
	}
}
