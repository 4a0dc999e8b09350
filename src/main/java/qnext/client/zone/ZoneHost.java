package qnext.client.zone;

import java.util.ArrayList;

import qnext.client.implement.PeerClient;
import qnext.client.server.QNextServer;

/**
 * The host of the service clients of one joined zone. The clients registered here are told of
 * each other as they come and go.
 */
public class ZoneHost
{
	private ZoneContext context;
	private ArrayList clients = new ArrayList();

	public ZoneHost(ZoneContext context)
	{
		this.context = context;
	}

	public QNextServer getServer()
	{
		return context.getServer();
	}

	public ZoneContext getContext()
	{
		return context;
	}

	/**
	 * Adds or removes a client. A client that is added meets every client already there, and
	 * they meet it; a client that is removed is announced to the clients that stay.
	 */
	public void registerClient(PeerClient client, boolean add)
	{
		Object[] others;
		synchronized (clients)
		{
			if (add == clients.contains(client))
				return;
			others = clients.toArray();
			if (add)
				clients.add(client);
			else
				clients.remove(client);
		}
		for (int i = 0; i < others.length; i++)
		{
			PeerClient other = (PeerClient)others[i];
			try
			{
				if (add)
				{
					other.attachingPeerClient(client);
					client.attachingPeerClient(other);
				}
				else
					other.detachingPeerClient(client);
			}
			catch (Throwable t)
			{
				t.printStackTrace();
			}
		}
	}
}
