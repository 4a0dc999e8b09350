/*
 * Connects one client to the jukebox service through a filter graph that is built when readiness
 * is checked. The service's shared send task, a JukeboxSendFilter, the sink, this client and an
 * optional file transfer are registered in the remote environment, and the filter is then
 * connected and started. Incoming byte arrays go to the handler that the graph installs through
 * ClientSink.setState. Responses sent through the sink's own handler reach the client via
 * sendToClient.
 */
package qnext.external.services.jukebox.server;

import qnext.external.services.common.base.ClientInfo;
import qnext.external.services.common.base.KBaseClient;
import qnext.external.services.common.data.interf.ObjectListener;
import qnext.external.services.common.data.interf.StateProvider;
import qnext.external.services.common.data.send.SendFilter;
import qnext.external.services.common.data.send.SendTask;
import qnext.external.services.common.network.NetworkConnection;
import qnext.external.services.common.network.NetworkListener;
import qnext.external.services.common.network.filetransfer.FileTransferLoader;
import qnext.external.services.develop.diagnostics.DebugLog;
import qnext.external.services.jukebox.KJBService;
import qnext.external.services.lib.external.util.lifecycle.Destroyable;
import qnext.external.services.lib.external.util.dispose.Disposer;
import qnext.external.services.lib.framework.filter.CompositeFilter;
import qnext.external.services.lib.framework.filter.EnvironmentInterface;
import qnext.external.services.lib.framework.filter.FilterState;
import qnext.services.api.BroadcastNode;
import qnext.services.api.CommonAPI;

public class JukeboxClient extends KBaseClient implements Destroyable, NetworkListener {

	private KJBService jukebox;
	private SendTask sendNodeSet;
	private ClientSink sink;
	private SendFilter filter;
	/**
	 * Null until setState runs, and onServerObject dereferences it.
	 */
	private ObjectListener responseHandler;


	public JukeboxClient(CommonAPI api, BroadcastNode bootNode, Object service) {
		super(api, bootNode);
		this.sink = new ClientSink();
		// The service object must be a KJBService, or this cast throws.
		jukebox = (KJBService)service;
		// client listens for network events
		handleEvent(this);
	}

	@Override
	protected boolean isReady() {
		// The graph is built before the base readiness check; on failure the base check is not
		// reached.
		if (false == buildNetworkGraph()) {
		    DebugLog.logMessage("Could not build network graph in " + getClass().getName());
		    return false;
		}
		return super.isReady();
	}

	private boolean buildNetworkGraph() {
	    // May build the service's send task on demand.
	    sendNodeSet = jukebox.getSendNodeSet();
		try {
			filter = new JukeboxSendFilter(sink.getClass());
		} catch (Exception e) {
			e.printStackTrace();
		}
		filter.setNodeSource(sendNodeSet);
		// the environment of the remote endpoint
		EnvironmentInterface next = filter.getRemoteEnvironment();
		// register the sink for any response
		next.putByClass(sink);
		// register the sender
		next.putByClass(sendNodeSet);
		// register to be able to handle events received from other endpoints
		next.putByClass(this);

		// add a file transfer, if any
		Object transfer = FileTransferLoader.newInstance();
		// The loader can return null, and then no transfer is registered.
		if (null != transfer) {
			FileTransferLoader.init(transfer, api);
			next.putByClass(transfer);
		}

		// connect and start the filter
		FilterState state = filter.connect();
		// Succeeds only if connect reaches CONNECTED and start then reaches STARTED.
		boolean status = FilterState.CONNECTED == state;
		// Start is attempted only after connect has reached CONNECTED.
		if (true == status) {
			state = filter.start();
			status = FilterState.STARTED == state;
		}
		return status;
	}

	public boolean onServerObject(NetworkConnection src, ClientInfo client, int type, Object source)
	{
		boolean status = false;
		// only byte arrays are handled
		if (source instanceof byte[]) {
			responseHandler.onObject(source);
			status = true;
		} else {
			DebugLog.logMessage("Object in the server");
		}
		return status;
	}

	protected void sendToClient(Object source) {
		// this method is invoked by the sink to send a response to a client.
		int destination = 1 == networkHandler.channelCount() ? 0 : 1;
		sender.send(destination, source);
	}

	@Override
	public void destroy() {
        // The filter and sink are disposed before the references are cleared.
        Disposer.disposeAll(new Object[] {filter, sink});
		filter = null;
		sink = null;
		responseHandler = null;
	}

	public class ClientSink implements StateProvider, Destroyable {

		private ObjectListener handler = new ObjectListener() {
			public void onObject(Object source) {
				JukeboxClient.this.sendToClient(source);
			}
		};

		public ObjectListener getState() {
			return handler;
		}

		/**
		 * Does not replace the outgoing handler; it stores the given listener as the client's
		 * response handler, which onServerObject uses.
		 */
		public void setState(ObjectListener handler) {
			JukeboxClient.this.responseHandler = handler;
		}

		public void destroy() {
		    Disposer.dispose(handler);
			handler = null;
		}

	}

}
