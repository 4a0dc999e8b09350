package qnext.external.services.common.data.representer;

import qnext.external.services.common.data.NodePath;
import qnext.external.services.common.data.StreamKey;
import qnext.external.services.common.data.interf.DataEventListener;
import qnext.external.services.common.data.interf.NodeDataHandler;
import qnext.external.services.common.data.interf.NodeRequestSender;
import qnext.external.services.common.data.interf.StreamRequestSender;
import qnext.external.services.common.data.node.TreeNode;
import qnext.external.services.common.data.node.Tuid;
import qnext.external.services.common.data.packet.EventPacket;
import qnext.external.services.lib.framework.filter.FilterState;
import qnext.external.services.lib.framework.filter.StateMachine;
import qnext.external.services.lib.framework.filter.FilterStateMachine;
import qnext.external.services.lib.framework.filter.StatefulFilter;

/**
 * The data side of a client graph. Its ReceiveNotificatorManager keeps the node subscriptions in
 * step: the nodes and node lists that the channel receives go to the manager, a subscription
 * change goes out as a stream request (type 1 opens, 2 closes) and a node whose related nodes are
 * wanted goes out as a node request.
 */
public class DataFacade extends StatefulFilter
{
	public static final byte STREAM_OPEN = 1;
	public static final byte STREAM_CLOSE = 2;

	/** Class of the registry that the manager works on, looked up in the graph's environment. */
	private static final Class PENDING_REGISTRY_CLASS = new PendingChildRegistry(null).getClass();

	private final ReceiveNotificatorManager notificatorManager;
	private StreamRequestSender streamSender;
	private NodeRequestSender packetSender;

	/** An event names a node that the receiver has moved on to a newer version. */
	private final DataEventListener dataListener = new DataEventListener()
	{
		public void onDataEvent(EventPacket event)
		{
			notificatorManager.onTimeout((Tuid) event.getEvent());
		}
	};

	public DataFacade()
	{
		notificatorManager = new ReceiveNotificatorManager(this);
	}

	public ReceiveNotificatorManager getNotificatorManager()
	{
		return notificatorManager;
	}

	public NodeDataHandler getDataHandler()
	{
		return notificatorManager;
	}

	public DataEventListener getDataListener()
	{
		return dataListener;
	}

	public void setStreamSender(StreamRequestSender sender)
	{
		streamSender = sender;
	}

	public void setPacketSender(NodeRequestSender sender)
	{
		packetSender = sender;
	}

	void updateSubscription(NodePath path, boolean subscribe)
	{
		streamSender.sendStream(subscribe ? STREAM_OPEN : STREAM_CLOSE, new StreamKey(path.getDuid()));
	}

	void requestRelated(Tuid node)
	{
		packetSender.requestNode(new TreeNode(node));
	}

	/**
	 * Once initialized (the graph only initializes it) the manager gets the graph's registry of
	 * pending nodes.
	 */
	@Override
	protected StateMachine createMachine()
	{
		return new FilterStateMachine(this)
		{
			@Override
			public FilterState getInitStatus()
			{
				notificatorManager.setPendingRegistry(
					(PendingChildRegistry) DataFacade.this.getEnvironment().findByClass(PENDING_REGISTRY_CLASS));
				return super.getInitStatus();
			}
		};
	}
}
