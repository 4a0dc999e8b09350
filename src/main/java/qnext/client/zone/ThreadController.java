package qnext.client.zone;

import qnext.client.implement.PeerClient;
import qnext.client.implement.PeerService;
import qnext.client.internal.PeerDataParser;
import qnext.client.server.PeerThread;
import qnext.client.server.PeerWrapper;
import qnext.client.server.QNextServer;
import qnext.client.server.ServerRequest;
import qnext.client.user.ClientTreeNode;
import qnext.client.user.PeerNodeClient;
import qnext.services.api.BroadcastNode;
import qnext.services.api.ClientAPI;
import qnext.services.api.ServiceAPI;

/**
 * The parser of a connection that belongs to a zone service: on the host it hands what arrives
 * to the service, on the joining side to the service's client. Pings are answered here, and a
 * caller waiting for a response gets the next object instead of the service or client.
 */
public class ThreadController implements PeerDataParser
{
	private PeerService service = null;
	private PeerClient client = null;
	private ZoneClientView view = null;
	private PeerThread parent = null;
	private BroadcastNode node = null;
	private ClientAPI api = null;
	private ServiceAPI serviceApi = null;

	/** True for a connection that a client opened through createThread, with its cookie. */
	private boolean created = false;
	private Object cookie = null;
	private boolean joined = false;
	/** True once the view's own connection has been opened again (see close), with its tries left. */
	private boolean reopened = false;
	private int tries = 0;

	private boolean waiting = false;
	private Object response = null;
	private boolean closed = false;

	/** The host's side: the service gets the data. */
	public ThreadController(PeerService service)
	{
		this.service = service;
	}

	/** The joining side: the client shown by the view gets the data. */
	public ThreadController(PeerClient client, ZoneClientView view)
	{
		this.client = client;
		this.view = view;
	}

	private ThreadController(PeerClient client, ZoneClientView view, Object cookie)
	{
		this(client, view);
		this.created = true;
		this.cookie = cookie;
	}

	public void initialize()
	{
		closed = false;
	}

	/** A connection opened again for the view's client (see close) goes on under the client's node. */
	public void setParent(PeerThread parent)
	{
		this.parent = parent;
		if (node == null)
			node = new BroadcastNode(parent);
		else
			node.setThread(parent);
	}

	public String getName()
	{
		return "Zone Service Parser";
	}

	public String toString()
	{
		return getName();
	}

	public BroadcastNode getBroadcastNode()
	{
		return node;
	}

	public BroadcastNode getConnection()
	{
		return node;
	}

	public void setApi(ClientAPI api)
	{
		this.api = api;
	}

	public void setServiceApi(ServiceAPI serviceApi)
	{
		this.serviceApi = serviceApi;
	}

	public void sendPing()
	{
		parent.sendObject(new PeerWrapper(2));
	}

	public boolean isParseable(Object data)
	{
		return true;
	}

	/**
	 * A false return ends the connection: that is what the service or client answers for data it
	 * does not take.
	 */
	public boolean parseData(Object data)
	{
		if (data instanceof PeerWrapper)
		{
			int id = ((PeerWrapper)data).getMessageID();
			if (id == 2)
				return parent.sendObject(new PeerWrapper(3));
			if (id == 3)
			{
				parent.setAwaitingPong(false);
				return true;
			}
		}
		if (data instanceof ZoneTransfer)
		{
			// The host has taken this connection into the zone.
			joined = true;
			if (created || reopened)
			{
				try
				{
					client.threadInitialized(node, cookie);
				}
				catch (Throwable t)
				{
					t.printStackTrace();
				}
			}
			return true;
		}
		synchronized (this)
		{
			if (waiting)
			{
				response = data;
				waiting = false;
				notifyAll();
				return true;
			}
		}
		try
		{
			if (service != null)
				return service.parseData(node, data);
			return client.parseData(node, data);
		}
		catch (Throwable t)
		{
			t.printStackTrace();
			return false;
		}
	}

	/**
	 * Waits for the next object the connection brings, and returns it; null when the connection
	 * closes first.
	 */
	public synchronized Object awaitResponse()
	{
		response = null;
		waiting = true;
		while (waiting && !closed)
		{
			try
			{
				wait();
			}
			catch (InterruptedException e)
			{
				break;
			}
		}
		waiting = false;
		return response;
	}

	/**
	 * Opens another connection from the client to its service on the zone's host. The client is
	 * told threadInitialized with the cookie once the host has taken it in, and threadFailed if
	 * it could not be opened. Only the joining side can do this.
	 */
	public boolean create(final Object cookie)
	{
		return open(null, cookie);
	}

	/** Opens the connection for the controller given, or for a new one of the cookie when none is. */
	private boolean open(final ThreadController reused, final Object cookie)
	{
		if (view == null || client == null)
			return false;
		final ZoneContext context = view.getZoneFrame();
		final QNextServer server = context.getServer();
		ClientTreeNode owner = server.getAccounts().getActiveAccount().getPeerTree().findFirstNode(context.selectedNodeId);
		if (!(owner instanceof PeerNodeClient))
			return false;
		ServerRequest request = server.getThreadRegistry().createRequest(3);
		request.setCallback(new ServerRequest.RequestCallback()
		{
			public void connectCallback(ServerRequest request, boolean status)
			{
				PeerThread thread = request.getThread();
				if (!status || thread == null || context.isShuttingDown())
				{
					if (thread != null)
						thread.markDone();
					try
					{
						if (reused == null)
							client.threadFailed(cookie);
						else
							reused.close();
					}
					catch (Throwable t)
					{
						t.printStackTrace();
					}
					return;
				}
				ThreadController controller = reused != null ? reused : new ThreadController(client, view, cookie);
				controller.setApi(api);
				thread.setName(getName() + ": " + client.getName());
				thread.sendObject(new PeerWrapper(15, Integer.toString(context.zoneId), thread.channel));
				thread.sendObject(new PeerWrapper(16, Integer.toString(view.getZone().getLocalId()), thread.channel));
				thread.setCService(true);
				context.addThread(thread);
				thread.setClassLoader(client.getClass().getClassLoader());
				thread.setParser(controller);
			}
		});
		server.startPeerConnection((PeerNodeClient)owner, 4, request.getId(), true);
		return true;
	}

	/**
	 * A created connection that ends tells its client threadClosing, or threadFailed when the
	 * host never took it in. A caller waiting for a response is released. The view's own
	 * connection, once the host had taken it in, is opened again when it ends while the zone
	 * stays open, as when the owner's Edit Zone makes the zone anew; its client is told
	 * threadClosing, and threadInitialized once the zone's new service has taken it in. While
	 * the zone is being made anew the host turns it away: it is opened again a second later, 30
	 * times at most.
	 */
	public void close()
	{
		synchronized (this)
		{
			closed = true;
			notifyAll();
		}
		boolean reopen = !created && (joined || reopened && tries-- > 0) && view != null && !view.getZoneFrame().isShuttingDown();
		if (created || reopen && joined)
		{
			try
			{
				if (joined)
					client.threadClosing(cookie);
				else
					client.threadFailed(cookie);
			}
			catch (Throwable t)
			{
				t.printStackTrace();
			}
		}
		if (reopen)
		{
			if (joined)
				tries = 30;
			else
			{
				try
				{
					Thread.sleep(1000);
				}
				catch (InterruptedException e)
				{
				}
			}
			joined = false;
			reopened = true;
			open(this, null);
		}
	}
}
