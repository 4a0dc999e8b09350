/*
 * Subscribes to nodes whose versions are announced and decides, for each node update, whether to
 * forward the node to the sender or report a newer version. addNode and setNodeVersion keep a
 * SessionState per duid in versionInfos and subscribe nodeListener through the send task. Each
 * update either uses up one depth count by forwarding the node, or, when the node's version is
 * newer than the pending one, records it and reports its duid-version pair to the version
 * listener. sendCompleteListener forwards the garbage handler's pending duids when idle is
 * reported with a zero count. destroy unsubscribes every tracked duid and clears the map.
 */
package qnext.external.services.common.data.send;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import qnext.external.services.common.data.DataVersion;
import qnext.external.services.common.data.Duid;
import qnext.external.services.common.data.DuidVersionPair;
import qnext.external.services.common.data.Subscription;
import qnext.external.services.common.data.Tuid;
import qnext.external.services.common.data.interf.IdleListener;
import qnext.external.services.common.data.interf.NodeUpdateListener;
import qnext.external.services.common.data.interf.PacketIdListener;
import qnext.external.services.common.data.presenter.SessionState;
import qnext.external.services.common.data.treemodel.DataTreeNode;
import qnext.external.services.common.data.treemodel.NodeContainer;
import qnext.external.services.common.data.treemodel.RootNode;
import qnext.external.services.common.data.treemodel.TypeDataPair;
import qnext.external.services.common.data.wrapper.DataException;
import qnext.external.services.lib.external.util.lifecycle.Destroyable;
import qnext.external.services.lib.framework.filter.FilterEvent;

/**
 * Tracks node versions and forwards updated nodes to the sender.
 * 
 */

public class VersionTracker implements Destroyable
{
	protected final Map cache = new Hashtable();

	private SendController nodeSender;

	private PacketIdListener versionListener;

	private SendTask sendTask;

	/**
	 * Per-duid SessionState, created by addNode or setNodeVersion(pair, true) and removed by
	 * setNodeVersion(pair, false) or clearAll.
	 */
	private Map versionInfos;

	private NodeUpdateListener nodeListener;

	IdleListener sendCompleteListener = new IdleListener()
	{
		public void onIdle(int count)
		{
			// Only a zero count sends the pending duids.
			if (0 != count)
				return;

			sendPending();
		}
	};

	private int destroyed;

	public VersionTracker()
	{
		versionInfos = new Hashtable();

		nodeListener = new NodeUpdateListener()
		{
			public void onNodeUpdate(FilterEvent.FilterMessage message)
			{
				if (1 == destroyed)
					return;

				DataTreeNode node;
				DataVersion oldVersion;
				DataVersion newVersion;
				Duid duid;
				SessionState info;

				node = (DataTreeNode) message.getPayload();
				duid = node.getDuid();
				info = (SessionState) versionInfos.get(duid);
				// Updates for duids with no state, for example after an unsubscribe, are ignored.
				if (null == info)
				{
					return;
				}
				// While nesting is positive, container nodes are stored on the state.
				if ((0 < info.getNesting()) && (node instanceof NodeContainer))
				{
					info.setNode(node);
				}
				// Each depth count, added by addNode, forwards one update as it stands, with no
				// version check. Example: two addNode calls for a duid forward its next two
				// updates; the third goes to the version check.
				if (0 < info.getDepth())
				{
					info.decrementDepth();
					getSender().forwardNodes(new DataTreeNode[] { node });
					return;
				}
				newVersion = node.getVersion();
				oldVersion = info.getPending();
				// Only a strictly newer version counts. Example: pending v3 and node v3 is
				// ignored; node v4 sets pending to v4 and is reported.
				if (false == (0 < newVersion.compareTo(oldVersion)))
				{
					return;
				}
				info.setPending(newVersion);
				getVersionListener().onPacketId(node.getDuidVersionPair());
				return;
			}
		};
	}

	public SendController getSender()
	{
		return nodeSender;
	}

	public void setSender(SendController sender)
	{
		nodeSender = sender;
	}

	
	private PacketIdListener getVersionListener()
	{
		return versionListener;
	}

	public void setVersionListener(PacketIdListener versionListener)
	{
		this.versionListener = versionListener;
	}

	public SendTask getSendTask()
	{
		return sendTask;
	}

	public void setSendTask(SendTask sendQueue)
	{
		this.sendTask = sendQueue;
	}

	public void setNodeVersion(DuidVersionPair duidVersion, boolean set)
	{
		SessionState info;
		Duid duid;

		duid = duidVersion.getDuid();
		// Unsubscribing drops the whole state. Subscribing creates or reuses it, raises nesting
		// and overwrites pending with the given version.
		if (false == set)
		{
			info = (SessionState) versionInfos.remove(duid);
		}
		else
		{
			info = (SessionState) versionInfos.get(duid);
			if (null == info)
			{
				info = new SessionState();
				versionInfos.put(duid, info);
			}
			info.incrementNesting();
			info.setPending(duidVersion.getVersion());
		}
		Subscription desc = new Subscription(duid, nodeListener, set);
		getSendTask().dispatchData(desc);
		// After each subscription change, the send task is asked to check for idleness.
		getSendTask().notifyIfIdle();

	}

	public void addNode(TypeDataPair data)
	{
		SessionState info;
		Duid duid;
		Tuid tuid;

		duid = data.getDuid();
		info = (SessionState) versionInfos.get(duid);
		if (null == info)
		{
			info = new SessionState();
			versionInfos.put(duid, info);
		}
		// Depth is raised before setNodeVersion subscribes, so an update delivered for this
		// subscription finds it.
		info.incrementDepth();
		tuid = data.getTuid();
		// A root tuid arriving while the send task has no root creates the default root first; a
		// DataException is printed and the subscription still goes ahead.
		if ((true == RootNode.ROOT_TUID.equals(tuid))
				&& (null == (RootNode) sendTask.getRoot()))
		{
			try
			{
				getSendTask().createDefaultRoot();
			}
			catch (DataException e)
			{
				e.printStackTrace();
			}
		}
		DuidVersionPair version = data.getDuidVersionPair();
		setNodeVersion(version, true);
	}

	public NodeUpdateListener getNodeListener()
	{
		return nodeListener;
	}

	private void sendPending()
	{
		Duid[] nodes;

		nodes = getSendTask().getGarbageHandler().getPendingDuids();

		// Null means there is nothing pending.
		if (null == nodes)
			return;

		getSender().forwardDataNodes(nodes);
	}

	private void clearAll()
	{
		Set keys = versionInfos.keySet();

		for (Iterator iter = keys.iterator(); iter.hasNext();)
		{
			Duid duid = (Duid) iter.next();
			// One unsubscribe is dispatched for each tracked duid before the map is cleared.
			Subscription desc = new Subscription(duid, nodeListener, false);
			getSendTask().dispatchData(desc);
		}
		versionInfos.clear();
	}

	public void destroy()
	{
		if (0 == destroyed)
		{
			synchronized (this)
			{
				if (0 == destroyed)
					destroyed = 1;
				else
					return;
			}
		}
		else if (1 == destroyed)
			return;

		// Runs once; afterwards nodeListener ignores updates because it reads destroyed.
		clearAll();
		setSender(null);

	}
}
