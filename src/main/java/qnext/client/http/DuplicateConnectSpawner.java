/*
 * Hands an HTTP client's socket to a new connection made through a relay peer, then joins the two
 * sockets. The constructor keeps the client socket, makes a server request whose callback is this
 * object, starts the relay connection and releases the HTTP peer thread. connectCallback later
 * either links the sockets or closes the client socket.
 */
package qnext.client.http;

import java.net.Socket;

import qnext.client.server.PeerWrapper;
import qnext.client.server.ProxyPipe;
import qnext.client.server.QNextServer;
import qnext.client.server.ServerRequest;
import qnext.client.user.ClientTreeNode;
import qnext.client.user.PeerNodeClient;

public class DuplicateConnectSpawner implements ServerRequest.RequestCallback
{
	private Socket clientSocket = null;
	private String peerName = null;
	private QNextServer server = null;

	public DuplicateConnectSpawner(HttpRequestHandler thread, ClientTreeNode relay, String peerName)
	{
		// The socket is taken before markDone and disconnect below, because connectCallback still
		// pipes it after the HTTP peer thread is released.
		this.clientSocket = thread.getPeerThread().getSocket();
		this.server = thread.getPeerThread().getAppContext();
		this.peerName = peerName;

		//establish a reverse TCP relay for this HTTP session
		ServerRequest req = server.getThreadRegistry().createRequest (3);
		// The callback is set before the connection is started, so the outcome of this request
		// reaches connectCallback.
		req.setCallback (this);
		server.startPeerConnection ((PeerNodeClient)relay, 4, req.getId(), true);
		thread.getPeerThread().markDone();
		thread.getPeerThread().disconnect();
	}

	public void connectCallback (ServerRequest req, boolean success)
	{
		try
		{
			if (!success || req.getThread() == null)
			{
				clientSocket.close();
				return;
			}

			if (req.getThread().getAppContext().isDebugToken ("http"))
				System.out.println ("HTTP duplicate connection spawned for " +
					"UID: " + req.getThread().getUid ());

			req.getThread().markDone();
			// The peer name goes over the relay thread before its socket is taken for raw piping.
			req.getThread().sendObject (new PeerWrapper(20, peerName,
				req.getThread().channel));
			Socket remoteSocket = req.getThread().getSocket();
			req.getThread().disconnect();

			// A zero timeout makes reads block without limit, so an idle proxied session is not
			// cut off.
			try { clientSocket.setSoTimeout(0); remoteSocket.setSoTimeout(0); }
			catch (Exception ignore) { }

			//pipe the data in both directions
			boolean debug = req.getThread().getAppContext().isDebugToken ("http");
			new ProxyPipe (remoteSocket, clientSocket, debug).start();
			new ProxyPipe (clientSocket, remoteSocket, debug).start();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			// Each close has its own try, so a failure on one socket still lets the other be
			// closed.
			try { clientSocket.close(); } catch (Exception ignore) { }
			try { if (req.getThread() != null) req.getThread().getSocket().close(); }
			catch (Exception ignore) { }
		}
	}
}
