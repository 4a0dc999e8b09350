/*
 * Ties one service connection of a zone to a Swing panel and a peer client, moving from idle to
 * connecting to connected. connectSelected finds the selected node in the active account's peer
 * tree. It then either calls connectCallback at once for a client that needs no connection, or
 * asks the server for a peer connection with this object as the request callback. connectCallback
 * takes the request's thread, names it, sends it the zone and service ids, hands its data to a
 * ThreadController, and starts the client in the panel. Its finally block then marks the view
 * connected, fires the completion callback and reports the client ready. close reverses the
 * registration and ends the thread.
 */
package qnext.client.zone;

import com.zalrelix.utility.Toolbox;

import javax.swing.JPanel;

import qnext.client.implement.PeerClient;
import qnext.client.internal.PeerDataParser;
import qnext.client.server.PeerThread;
import qnext.client.server.PeerWrapper;
import qnext.client.server.QNextServer;
import qnext.client.server.ServerRequest;
import qnext.client.user.ClientTreeNode;
import qnext.client.user.PeerNodeClient;
import qnext.client.user.ServiceConnection;
import qnext.services.support.ClientNode;
import qnext.services.extension.ExtensionMenuBuilder;
import qnext.services.api.ClientAPI;

public class ZoneClientView
	implements ServerRequest.RequestCallback
{
	protected static final int STATE_IDLE = 0;
	protected static final int STATE_CONNECTING = 1;
	protected static final int STATE_CONNECTED = 2;

	private JPanel				panel = null;
	private PeerClient			client = null;
	private ZoneHost			host = null;
	private ServiceConnection	zone = null;
	private PeerThread			thread = null;
	private ZoneView.CompletionCallback	callback = null;
	/**
	 * Set to connecting by connectSelected and to connected in connectCallback's finally block;
	 * close leaves it unchanged.
	 */
	private int state = STATE_IDLE;

	public ZoneClientView(ZoneHost host, JPanel panel, ServiceConnection zone)
	{
		super();
		this.panel = panel;
		this.zone = zone;
		this.host = host;
		// With the streaming debug token no client is created here, so client stays null until
		// setClient is called and a connect with a request takes the missing-client error branch.
		if (!host.getServer().isDebugToken("streaming"))
		{
			setClient(getServer().createPeerClient(zone.getClientName()));
		}
		else
		{
			System.out.println("Client class streaming forced for: " + zone.getClientName());
		}
	}

	/**
	 * @return qnext.client.server.QNextServer
	 */
	private QNextServer getServer()
	{
		return host.getServer();
	}
	
	public ZoneContext getZoneFrame()
	{
		return host.getContext();
	}
	
	public int getState() { return state; }

	public ServiceConnection getZone() { return zone; }

	public boolean hasClient() { return client != null; }
	
	protected JPanel getPanel() { return panel; }
	
	public PeerClient getClient() { return client; }

	/**
	 * Shares this object's monitor with connectSelected and the close step. If setting the minimum
	 * size or registering fails, the error is printed and the client stays assigned.
	 */
	public synchronized void setClient(PeerClient value)
	{
		client = value;
		if (client != null)
		{
			try
			{
				panel.setMinimumSize(ClientNode.getMinimumSize(value));
				host.registerClient(value, true);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		    catch (Error e)
		    {
		        e.printStackTrace();
		    }
		}
	}

	/**
	 * Nothing happens without a thread, even if a client exists, unless the client is connected
	 * without one (it needs no connection). The client is closed only when connected. It is
	 * unregistered and the thread ended even if closing throws.
	 */
	public void close() 
	{
		if (thread != null || getState() == STATE_CONNECTED)
		{
			if (client != null)
			{
	            try
	            {
					if (host.getServer().isDebugToken("zone"))
					{
						System.out.println("Closing client: " + ClientNode.getName(client));
					}
					if (getState() == STATE_CONNECTED)
					{
    	                synchronized (this)
    	                {
							ClientNode.close(client);
    	                }
					}
					if (host.getServer().isDebugToken("zone"))
					{
						System.out.println("Client: " + ClientNode.getName(client) + " has been closed");
					}
	            }
	            catch (Throwable t)
	            {
					t.printStackTrace();
	            }
				// Unregistration runs even if closing threw, because every Throwable is caught
				// just above.
				host.registerClient(client, false);
			}
			if (thread != null)
				thread.markDone();
		}
	}

	public void setCallback(ZoneView.CompletionCallback value)
	{
		callback = value;
	}
	
	/**
	 * @param request qnext.client.server.ServerRequest
	 */
	public void connectCallback(ServerRequest request, boolean showErrors)
	{
		// When the frame is shutting down and the request has a thread, the thread is ended and
		// the method returns before the try. The finally block does not run, so the state,
		// callback and clientReady are all skipped.
		if (getZoneFrame().isShuttingDown() && request != null)
		{
		    PeerThread thread = request.getThread();
		    if (thread != null)
		    {
		        thread.markDone();
		        return;
		    }
		}
		try
		{
			if (request != null)
			{
				// A missing thread, or showErrors false, shows an error and returns. The finally
				// block still runs, so the state becomes connected even then.
				if (!showErrors || request.getThread() == null)
				{
					getZoneFrame().showError(10);
					return;
				}
				else if (client == null)
				{
					getZoneFrame().showError(11);
					return;
				}
				else
				{
	                // Sets the field. With a null request the field keeps whatever thread it held
	                // before.
	                thread = request.getThread();
				}
			}

			// Built even without a thread, because its connection is passed to the client's start
			// below.
			ThreadController claimThread = new ThreadController(client, this);
	
			if (thread != null)
			{
				// The skin string's placeholders are filled in turn: %1 with the node id (so 42
				// becomes "42"), %2 with the zone name and %3 with the client name.
				String reqThreadName = getServer().skin.findStringTableEntry(
					"status.service.connection");
				reqThreadName = Toolbox.replaceAll(reqThreadName, "%1", 
					Integer.toString(thread.getNodeId()));
				reqThreadName = Toolbox.replaceAll(reqThreadName, "%2", 
					getZoneFrame().getZone().getName());
				reqThreadName = Toolbox.replaceAll(reqThreadName, "%3", 
					client.getName());
				thread.setName(reqThreadName);
				// Both ids are sent on the thread's channel before the parser is replaced, so the
				// far side gets them first.
				thread.sendObject(new PeerWrapper(15, 
					Integer.toString(getZoneFrame().zoneId), thread.channel));
				thread.sendObject(new PeerWrapper(16, 
					Integer.toString(zone.getLocalId()), thread.channel));
				thread.setCService(true);
				thread.setServer(getZoneFrame());
				thread.setParser((PeerDataParser) claimThread);
			}
	
			ClientAPI api = new ClientAPI(getZoneFrame());
			api.setParent(getZoneFrame().getZone());
			api.setServer(getServer());
            try
            {
				// A failure here is printed and the connection goes on; the controller still
				// receives the same API below.
				ClientNode.setApi(client, api);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            catch (Error e)
            {
                e.printStackTrace();
            }
	
			claimThread.setApi(api);
	
            // remove the panel from the extensions menu
	        try
	        {
				// Only clients that are not plugins have their panel taken out of the menu.
				if (!ClientNode.isPlugin(client))
		            ExtensionMenuBuilder.getMenu(host.getContext()).remove(panel);
	        }
	        catch (Exception e)
	        {
	            e.printStackTrace();
	        }
	        catch (Error e)
	        {
	            e.printStackTrace();
	        }
	            
			try
			{
				if (thread != null)
				{
					// The thread gets the client's class loader before start.
					thread.setClassLoader(client.getClass().getClassLoader());
				}
				// If start returns false, an error is shown. On success the search criteria are
				// set up, the client is activated only if the frame is active, and the panel is
				// laid out again and repainted.
				if (!ClientNode.start(client, claimThread.getConnection(),
					panel, zone.getSettings()))
				{
					getZoneFrame().showError(12);
				}
				else
				{
					client.initializeSearchCriteria();
					if (getZoneFrame().isActive())
					{
						ClientNode.activate(client);
					}
					panel.revalidate();
					panel.repaint();
				}
			}
			catch (Error e)
			{
				e.printStackTrace();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		finally
		{
			state = STATE_CONNECTED;
			if (callback != null)
			{
				callback.completed();
			}
			getZoneFrame().clientReady(this);
		}
	}

	public synchronized void connectSelected()
	{
		// A missing node, or one that cannot have children, makes this return silently with the
		// state unchanged.
		int id = getZoneFrame().selectedNodeId;
		ClientTreeNode node = getServer().getAccounts().getActiveAccount().getPeerTree().
			findNode(id);
		if (node == null)
			return;

		if (!node.canHaveChildren())
			return;
		
		// Any node that can have children is assumed to be a PeerNodeClient.
		PeerNodeClient serviceNode = (PeerNodeClient)node;

		if (client != null)
		{
	        try
	        {
				// A client needing no connection is connected straight away with a null request,
				// which skips all thread setup. If this check throws, the code falls through to a
				// peer connection.
				if (!ClientNode.requiresConnection(client))
				{
					connectCallback(null, true);
					return;
				}
	        }
	        catch (Exception e)
	        {
	            e.printStackTrace();
	        }
	        catch (Error e)
	        {
	            e.printStackTrace();
	        }
		}

		// The callback is set, and the state becomes connecting, before the connection starts, so
		// a reply reaches connectCallback.
		ServerRequest request = getServer().getThreadRegistry().createRequest(3);
		request.setCallback(this);
		state = STATE_CONNECTING;
		getServer().startPeerConnection(serviceNode, 4, 
			request.getId(), true);
	}
}
