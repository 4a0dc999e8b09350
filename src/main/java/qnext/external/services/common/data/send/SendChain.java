/*
 * Links a peer to a node set's send side. Start looks up the peer's StateProvider and takes its
 * current state as the sink for outgoing bytes. It then starts a PacketBatchSender towards that
 * sink and installs this chain's input listener as the peer's new state. The controller's
 * callbacks enqueue packets on that sender. Incoming byte arrays are split into packets and
 * dispatched by class; other objects are dispatched as they are. Start never sets active, so input
 * is dropped until setActive(true).
 */
package qnext.external.services.common.data.send;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import qnext.external.services.common.data.Duid;
import qnext.external.services.common.data.interf.IDataCommandable;
import qnext.external.services.common.data.interf.NodeListener;
import qnext.external.services.common.data.interf.ObjectListener;
import qnext.external.services.common.data.interf.PacketEventListener;
import qnext.external.services.common.data.interf.StateProvider;
import qnext.external.services.common.data.packet.ByteDuidPacket;
import qnext.external.services.common.data.packet.DuidVersionPacket;
import qnext.external.services.common.data.packet.NodeArrayPacket;
import qnext.external.services.common.data.packet.NodeDataPacket;
import qnext.external.services.common.data.packet.PacketBase;
import qnext.external.services.common.data.packet.TreeNodesPacket;
import qnext.external.services.common.data.packet.TypedEmptyPacket;
import qnext.external.services.common.data.payload.PayloadSender;
import qnext.external.services.common.data.payload.TextPayload;
import qnext.external.services.common.data.treemodel.DataTreeNode;
import qnext.external.services.common.network.PacketBatchSender;
import qnext.external.services.develop.diagnostics.DebugLog;
import qnext.external.services.lib.framework.filter.FilterContext;
import qnext.external.services.lib.framework.filter.FilterState;
import qnext.external.services.lib.framework.filter.StateMachine;
import qnext.external.services.lib.framework.filter.FilterStateMachine;
import qnext.external.services.lib.framework.filter.StatefulFilter;

/**
 * The server end of a peer's connection to a node set: it decodes the peer's requests (version
 * subscriptions, requests for nodes, commands with a payload) and hands them to the send
 * controller, the node set's commandable listener and the payload senders; the nodes, Duids and
 * versions the controller sends go back to the peer in batches of packets.
 * <p>
 * The peer is reached through the StateProvider of the class the filter was made with: its state
 * is the listener of the bytes to send, and it is given the listener of the bytes received.
 */
public class SendChain extends StatefulFilter
{
	/**
	 * The SendFilter supplies the node source whose listener takes commands, and the class used to
	 * find the peer in the environment.
	 */
	private final SendFilter owner;

	private final SendController controller = new SendController();

	/**
	 * Every text-payload command goes to each sender here, in the order they were added.
	 */
	private final List senders = new LinkedList();

	private PacketBatchSender output;

	/**
	 * This field keeps the peer's earlier state across restarts.
	 */
	private ObjectListener sink;

	/**
	 * The field is volatile, so changes from setActive or stop are seen, without a lock, by the
	 * thread that delivers input.
	 */
	private volatile boolean active;

	private final ObjectListener input = new ObjectListener()
	{
		public void onObject(Object data)
		{
			if (false == active)
			{
				return;
			}
			if (data instanceof byte[])
			{
				// Each packet is dispatched in its own try, so a packet that fails is logged and
				// the rest of the buffer still goes through.
				for (Iterator i = PacketBase.packetsFromByteArray((byte[]) data, null).iterator(); i.hasNext();)
				{
					try
					{
						dispatch(i.next());
					}
					catch (Exception e)
					{
						DebugLog.logThrowable(e);
					}
				}
			}
			else
			{
				// Objects that are not byte arrays are dispatched outside any try, so their
				// exceptions reach the caller.
				dispatch(data);
			}
		}
	};

	public SendChain(SendFilter owner)
	{
		this.owner = owner;
	}

	public void addSender(PayloadSender sender)
	{
		senders.add(sender);
	}

	/** An inactive chain drops what the peer sends. */
	public void setActive(boolean active)
	{
		this.active = active;
	}

	public boolean isActive()
	{
		return active;
	}

	public SendController getController()
	{
		return controller;
	}

	private void send(PacketBase packet)
	{
		// send reads the field once into a local, so a stop that nulls it between the check and
		// the enqueue cannot cause a null call.
		PacketBatchSender sender = output;
		if (null != sender)
		{
			sender.enqueue(packet);
		}
	}

	private void dispatch(Object packet)
	{
		if (packet instanceof ByteDuidPacket)
		{
			ByteDuidPacket version = (ByteDuidPacket) packet;
			controller.getPacketListener().onVersion(version.getSlot(), version.getDuidVersion());
		}
		else if (packet instanceof NodeDataPacket)
		{
			NodeDataPacket command = (NodeDataPacket) packet;
			// The command reaches the node source's listener only when that listener is
			// IDataCommandable.
			Object listener = owner.getNodeSource().getListener();
			if (listener instanceof IDataCommandable)
			{
				((IDataCommandable) listener).sendCommand(command.getTypeData(), command.getTypedData());
			}
			// Only text payloads reach the payload senders, and each sender gets the same type
			// data and payload.
			if (command.getTypedData() instanceof TextPayload)
			{
				for (Iterator i = senders.iterator(); i.hasNext();)
				{
					((PayloadSender) i.next()).sendPayload(command.getTypeData(), (TextPayload) command.getTypedData());
				}
			}
		}
		else if (packet instanceof TypedEmptyPacket)
		{
			controller.getDataListener().onPair(((TypedEmptyPacket) packet).getTypeData());
		}
		else
		{
			// Any other packet is logged and dropped.
			DebugLog.logMessage("Unexpected packet from the peer: " + packet);
		}
	}

	@Override
	protected StateMachine createMachine()
	{
		return new FilterStateMachine(this)
		{
			@Override
			public synchronized FilterState getInitStatus()
			{
				FilterState state = super.getInitStatus();
				controller.setFilter(owner);
				controller.init();
				return state;
			}

			@Override
			public synchronized FilterState getStartStatus()
			{
				// The object found for the owner's listener class is cast to StateProvider.
				StateProvider peer = (StateProvider) getEnvironment().findByClass(owner.getListenerClass());
				output = new PacketBatchSender(true);
				Object state = peer.getState();
				// If the peer already holds this chain's input, as on a restart, the earlier sink
				// is kept instead. Otherwise output would loop back into the chain's own input.
				if (input != state)
				{
					sink = (ObjectListener) state;
				}
				output.setSink(sink);
				output.start();
				// From here on, bytes from the peer reach input.
				peer.setState(input);
				controller.setConsumer(new PacketEventListener()
				{
					public void onPacket(DuidVersionPacket packet)
					{
						send(packet);
					}
				});
				// New nodes go out as a TreeNodesPacket, and changed kinds as a NodeArrayPacket of
				// their Duids.
				controller.setHandler(new NodeListener()
				{
					public void onNodesAdded(DataTreeNode[] nodes)
					{
						TreeNodesPacket packet = new TreeNodesPacket();
						packet.setNodes(nodes);
						send(packet);
					}

					public void onKindsChanged(Duid[] kinds)
					{
						send(new NodeArrayPacket(kinds));
					}
				});
				return super.getStartStatus();
			}

			@Override
			public synchronized FilterState getStopStatus()
			{
				// active is cleared before shutdown, so input that arrives during stop is dropped.
				active = false;
				if (null != output)
				{
					output.shutdown();
					// With output null, send enqueues nothing after stop.
					output = null;
				}
				return super.getStopStatus();
			}
		};
	}
}
