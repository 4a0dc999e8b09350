package qnext.external.services.sphoto;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import qnext.external.services.common.base.ClientInfo;
import qnext.external.services.common.base.KBaseClient;
import qnext.external.services.common.data.Duid;
import qnext.external.services.common.data.FetchRequest;
import qnext.external.services.common.data.interf.FilterSink;
import qnext.external.services.common.data.payload.LabelPayload;
import qnext.external.services.common.data.node.DataNode;
import qnext.external.services.common.data.packet.CommandPacket;
import qnext.external.services.common.data.packet.NodeRequestPacket;
import qnext.external.services.common.data.packet.NodesPacket;
import qnext.external.services.common.data.packet.Packet;
import qnext.external.services.common.data.packet.StreamPacket;
import qnext.external.services.common.data.representer.DataFacade;
import qnext.external.services.common.data.send.SendNodeSet;
import qnext.external.services.common.network.NetworkConnection;
import qnext.external.services.common.network.NetworkListener;
import qnext.external.services.common.network.filetransfer.FileTransferLoader;
import qnext.external.services.common.network.filetransfer.KFileTransfer;
import qnext.external.services.develop.diagnostics.DebugLog;
import qnext.external.services.lib.external.util.lifecycle.Destroyable;
import qnext.external.services.lib.external.util.path.KPath;
import qnext.external.services.lib.framework.filter.holder.ValueHolder;
import qnext.external.services.sphoto.sharer.data.media.ImageItem;
import qnext.services.api.BroadcastNode;
import qnext.services.api.CommonAPI;

/**
 * The server end of one client's connection to a photo zone. The client's requests arrive as
 * packets of the photo data channel: a node request or an opened stream subscribes the client to
 * the node in the service's shared node set, a closed stream ends that; every version of a node
 * that the set hands over goes back to the client in a NodesPacket. A command downloads the
 * original of a photo through the file transfer.
 */
public class KPSClient extends KBaseClient implements Destroyable, NetworkListener
{
	private PhotoService photo;

	private SendNodeSet sendNodeSet;

	/** Sends the originals of the photos that the client downloads. */
	private KFileTransfer fileTransfer;

	/**
	 * The Duids this client is subscribed to, each with its node once sent: the node set holds its
	 * nodes weakly, and the children that the client asks for later are found through their parent.
	 */
	private final Map subscriptions = new HashMap();

	private FilterSink nodeSink = new FilterSink()
	{
		public void receive(ValueHolder value)
		{
			DataNode node = (DataNode) value.getValue();
			synchronized (subscriptions)
			{
				if (true == subscriptions.containsKey(node.getDuid()))
				{
					subscriptions.put(node.getDuid(), node);
				}
			}
			sendToClient(new NodesPacket(new DataNode[] { node }).toBytes());
		}
	};

	public KPSClient(CommonAPI api, BroadcastNode bootNode, Object service)
	{
		super(api, bootNode);
		photo = (PhotoService) service;
		fileTransfer = (KFileTransfer) FileTransferLoader.newInstance();
		FileTransferLoader.init(fileTransfer, api);
		// the client listens for network events
		handleEvent(this);
	}

	@Override
	protected boolean isReady()
	{
		// every client shares the service's node set, made if needed
		sendNodeSet = photo.getSendNodeSet();
		return super.isReady();
	}

	public boolean onServerObject(NetworkConnection src, ClientInfo client, int type, Object source)
	{
		// only byte arrays are handled
		if (false == source instanceof byte[])
		{
			DebugLog.logMessage("Object in the server");
			return false;
		}
		for (Iterator it = Packet.parse((byte[]) source, null).iterator(); it.hasNext();)
		{
			Packet packet = (Packet) it.next();
			if (packet instanceof NodeRequestPacket)
			{
				subscribe(((NodeRequestPacket) packet).getDuid(), true);
			}
			else if (packet instanceof StreamPacket)
			{
				StreamPacket stream = (StreamPacket) packet;
				subscribe(stream.getKey().getDuid(), DataFacade.STREAM_OPEN == stream.getType());
			}
			else if (packet instanceof CommandPacket)
			{
				CommandPacket command = (CommandPacket) packet;
				sendOriginal(command.getDuid(), ((LabelPayload) command.getCommand()).getLabel());
			}
		}
		return true;
	}

	private void subscribe(Duid duid, boolean subscribe)
	{
		synchronized (subscriptions)
		{
			if (false == subscribe)
			{
				subscriptions.remove(duid);
			}
			else if (false == subscriptions.containsKey(duid))
			{
				subscriptions.put(duid, null);
			}
		}
		// a plain request in place of the subscription is dropped once it is served
		sendNodeSet.dispatchEvent(new FetchRequest(duid, nodeSink, subscribe));
	}

	/**
	 * Sends the original file of a photo into the client's folder that the label names (the tag
	 * of the folder that the client chose), unless the zone's DRM settings forbid originals.
	 */
	private void sendOriginal(Duid duid, String folder)
	{
		if (true == photo.getDRMConfiguration().isOriginalDownloadForbidden())
		{
			return;
		}
		ImageItem item = (ImageItem) photo.getSharerConfiguration().getRootAlbum().findPhotoByDuid(duid);
		if (null == item)
		{
			return;
		}
		// the client has settled what an existing file of that name becomes
		fileTransfer.sendFileAbsolute(getClientId(), new KPath(item.getPath()), new KPath(folder),
			KFileTransfer.AUTO_REPLACE);
	}

	protected void sendToClient(Object source)
	{
		int destination = 1 == networkHandler.channelCount() ? 0 : 1;
		sender.send(destination, source);
	}

	@Override
	public void destroy()
	{
		Object[] duids;
		synchronized (subscriptions)
		{
			duids = subscriptions.keySet().toArray();
			subscriptions.clear();
		}
		for (int i = 0; i < duids.length; i++)
		{
			sendNodeSet.dispatchEvent(new FetchRequest((Duid) duids[i], nodeSink, false));
		}
		nodeSink = null;
	}
}
