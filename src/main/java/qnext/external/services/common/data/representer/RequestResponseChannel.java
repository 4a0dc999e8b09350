/*
 * Connects raw input to the data handlers and batches outgoing requests. PacketListener parses
 * incoming byte arrays into packets with the PendingChildRegistry found in the environment.
 * dispatch then routes node, Duid list and event packets to the NodeDataHandler and
 * DataEventListener. Node requests, commands and stream requests are built into packets and given
 * to a BatchSender thread. That thread queues stream packets, drops matching type 1 and 2 pairs
 * for the same key, and flushes the rest to eventSink. The registry and the thread exist only once
 * the filter starts, so handlers and the event sink must be set before start and before any
 * traffic.
 */
package qnext.external.services.common.data.representer;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.ListIterator;

import qnext.external.services.common.data.StreamKey;
import qnext.external.services.common.data.Duid;
import qnext.external.services.common.data.interf.DataEventListener;
import qnext.external.services.common.data.interf.DataReceiver;
import qnext.external.services.common.data.interf.IDataCommandable;
import qnext.external.services.common.data.interf.NodeDataHandler;
import qnext.external.services.common.data.interf.NodeRequestSender;
import qnext.external.services.common.data.interf.StreamRequestSender;
import qnext.external.services.common.data.node.TreeNode;
import qnext.external.services.common.data.node.DataNode;
import qnext.external.services.common.data.payload.Payload;
import qnext.external.services.common.data.packet.CommandPacket;
import qnext.external.services.common.data.packet.EventPacket;
import qnext.external.services.common.data.packet.NodeRequestPacket;
import qnext.external.services.common.data.packet.NodesPacket;
import qnext.external.services.common.data.packet.Packet;
import qnext.external.services.common.data.packet.StreamPacket;
import qnext.external.services.common.data.packet.TuidListPacket;
import qnext.external.services.common.network.SenderThread;
import qnext.external.services.develop.debug.Debug;
import qnext.external.services.develop.measure.NativeCpuMeasure;
import qnext.external.services.lib.external.util.lifecycle.Disposable;
import qnext.external.services.lib.external.util.dispose.Disposer;
import qnext.external.services.lib.framework.filter.BufferedFilter;
import qnext.external.services.lib.framework.filter.EnvironmentInterface;
import qnext.external.services.lib.framework.filter.FilterRequest;
import qnext.external.services.lib.framework.filter.FilterState;
import qnext.external.services.lib.framework.filter.StateMachine;
import qnext.external.services.lib.framework.filter.FilterStateMachine;
import qnext.external.services.lib.framework.filter.StatefulFilter;
import qnext.external.services.lib.framework.filter.holder.ValueHolder;

public class RequestResponseChannel extends StatefulFilter implements Disposable {
	
	/**
	 * Read once when the class loads; switching the debug flag later has no effect on existing
	 * behaviour.
	 */
	public static final boolean MEASURE_ENABLED = Debug.isEnabled("MeasureRequestResponse", /*default*/false);
	public static final String MEASURE_TAG = "MeasureRequestResponse";
	private static final boolean MEASURE_OFF = false;
	private static final String SEPARATOR = ", ";
	static {
		if (true == MEASURE_ENABLED) {
			new NativeCpuMeasure();
			Debug.registerLog(MEASURE_TAG, "./services/KDbg_MeasureRequestResponse.log", 0);
		}
		// An instance is built only to take its runtime class, which is used as the key for the
		// environment lookup on start.
		formatClass = new PendingChildRegistry(null).getClass();
	}
	/**
	 * The map exists only when measurement is enabled; every read of it in dispatch is guarded by
	 * the same flag.
	 */
	private HashMap pendingTimes = RequestResponseChannel.MEASURE_ENABLED ? new HashMap() : null;
	private PendingChildRegistry dataFormat;
	/**
	 * Created at construction with this channel as its request sink, so input can be accepted as
	 * soon as the object exists.
	 */
	protected PacketListener inputListener = new PacketListener(this);
	private RequestResponseChannel.BatchSender batchThread;
	private static final Class formatClass;

	public PendingChildRegistry getDataFormat() {
		return dataFormat;
	}

	public DataReceiver getInputListener() {
		return inputListener;
	}

	protected void dispatch(Object data) {
		// Values that are not packets are logged and dropped instead of throwing.
		if (false == data instanceof Packet) {
			Debug.warning("It is received an objcet that is NOT a packet " + data);
			return;
		}
		if (data instanceof NodesPacket) {
			DataNode[] nodes = ((NodesPacket) data).getNodes();
			if (true == MEASURE_ENABLED) {
				long to = NativeCpuMeasure.currentTicksMillis();
				for (int i = 0; i < nodes.length; i++) {
					Duid nodeTuid = nodes[i].getTuid();
					// Each entry is removed as it is logged, so a Duid's pending time is reported
					// at most once.
					Long from = (Long) pendingTimes.remove(nodeTuid);
					Debug.log(MEASURE_TAG, "" + nodeTuid + ", " + from + ", " + to);
				}
			}
			// dataHandler must have been set through setDataHandler before node packets arrive.
			dataHandler.handleNodes(nodes);
		}
		else if (data instanceof TuidListPacket) {
			Duid[] tuidList = ((TuidListPacket) data).getTuids();
			// Locks on dataFormat, which is looked up on start. A TuidListPacket received before
			// the filter starts throws NullPointerException.
			synchronized (dataFormat) {
				dataHandler.handleTuids(tuidList);
			}
		}
		else if (data instanceof EventPacket) {
			EventPacket event = (EventPacket) data;
			dataListener.onDataEvent(event);
		}
	}

	public void setEventSink(DataReceiver clientSink) {
		eventSink = clientSink;
	}

	public NodeRequestSender getPacketSender() {
		return packetSender;
	}

	public IDataCommandable getCommandable() {
		return commandable;
	}

	public void setDataListener(DataEventListener dataController) {
		dataListener = dataController;
	}

	public void setDataHandler(NodeDataHandler aDataHandler) {
		dataHandler = aDataHandler;
	}

	public StreamRequestSender getStreamSender() {
		return streamSender;
	}

	public static class BatchSender extends SenderThread {
		
		private LinkedList pendingPackets;
		/**
		 * canAccept reports false once 200 stream packets are waiting, letting the sender apply
		 * back-pressure.
		 */
		private static final int MAX_BATCH = 200;

		public BatchSender(boolean looping) {
			super(looping);
		}
		
		@Override
		public void send(Packet packet) {
			// Only stream packets are batched and filtered; every other packet goes straight to
			// SenderThread.send.
			if (packet instanceof StreamPacket) {
				// lock is the monitor also held by process, so adding and swapping the queue never
				// interleave.
				synchronized (lock) {
					if (null == pendingPackets) {
						pendingPackets = new LinkedList();
					}
					StreamPacket dcb = (StreamPacket) packet;
					pendingPackets.add(dcb);
					// refresh sender thread
					wakeUp();
				}
			}
			else {
				super.send(packet);
			}
		}
		
		@Override
		protected void process() {
			LinkedList packetList = null;
			synchronized (lock) {
				if (null != pendingPackets && 0 < pendingPackets.size()) {
					// drop pairs of stream packets that cancel each other
					cancelOppositePairs();
					// The queue is swapped out under the lock and sent outside it, so new stream
					// packets can be added to a fresh list while sendAll runs.
					packetList = pendingPackets;
					pendingPackets = null;
				}
			}
			// flush upstream
			if (null != packetList) {
				sendAll(packetList);
			}
		}
		
		@Override
		protected boolean canAccept() {
			// Read without taking the lock, so the answer may lag slightly behind a concurrent
			// send or flush.
			return null == pendingPackets || pendingPackets.size() < MAX_BATCH;
		}
		
		/**
		 * Must be called with lock held. It compares every packet with each later one of equal
		 * key, and a type 1 then type 2 pair, or type 2 then type 1, removes both and restarts the
		 * scan. For example [A1, B1, A2] becomes [B1], and [A1, A2, A1] becomes [A1].
		 */
		protected void cancelOppositePairs() {
			boolean someDeleted;
			// recursively remove elements and check again until no action was needed
			do {
				someDeleted = false;
				//This method is called with the monitor acquired, so just attach to the list and remove elements
				int i = 0;
				Iterator iter = pendingPackets.iterator();
				while (true == iter.hasNext()) {
					StreamPacket dcb1 = (StreamPacket) iter.next();
					int i1 = i + 1;
					StreamKey key = dcb1.getKey();
					ListIterator iter1 = pendingPackets.listIterator(i1);
					while (true == iter1.hasNext()) {
						StreamPacket dcb2 = (StreamPacket) iter1.next();
						if (true == key.equals(dcb2.getKey())) {
							// check if the flags are congruent
							boolean create = 1==dcb1.getType() && 2==dcb2.getType();
							boolean destroy = 2==dcb1.getType() && 1==dcb2.getType();
							if (true == create || true == destroy) {
								// remove both elements, the later one first
								pendingPackets.remove(iter1.previousIndex());
								pendingPackets.remove(i);
								someDeleted = true;
								// Both iterators are invalid after the removals, so the scan stops
								// and the do loop starts over from the head.
								break;
							}
						}
					}
					if (true == someDeleted) {
						break;
					}
					i++;
				}
			} while (true == someDeleted);
		}
	}

	@Override
	public void destroy() {
            // Unlike the representers, this destroy always takes the lock before checking
            // destroyState.
            synchronized (this) {
                if (destroyState != 0) {
                    return;
                }
                destroyState = 1;
            }
        super.destroy();
        // The listener and both senders are disposed before their fields are cleared to null.
        Disposer.dispose((Object) new Object[]{inputListener, packetSender, streamSender});
	    eventSink = null;
	    dataListener = null;
	    
	    inputListener = null;
	    packetSender = null;
	    streamSender = null;
	}

	protected DataReceiver eventSink;
	/**
	 * batchThread exists only once the filter reaches STARTED; a request made earlier throws
	 * NullPointerException.
	 */
	protected NodeRequestSender packetSender = new NodeRequestSender() {
		public void requestNode(TreeNode node) {
			NodeRequestPacket req = new NodeRequestPacket();
			req.setNode(node);
			batchThread.send(req);
		}	
	};

	/**
	 * Like the other senders, it relies on batchThread, so commands can only be sent after the
	 * filter reaches STARTED.
	 */
	private CommandSender commandable = new CommandSender();
	protected DataEventListener dataListener;
	protected NodeDataHandler dataHandler;
	protected StreamRequestSender streamSender = new StreamRequestSender() {
		public void sendStream(byte streamType, StreamKey key) {
			StreamPacket dcb = new StreamPacket(streamType, key);
			batchThread.send(dcb);
		}	
	};

	private class CommandSender implements IDataCommandable {
		public void sendCommand(TreeNode node, Payload command) {
			CommandPacket req = new CommandPacket();
			req.setNode(node);
			req.setCommand(command);
			batchThread.send(req);
		}
	}

	protected class PacketListener extends BufferedFilter implements DataReceiver {
		
		public PacketListener(FilterRequest listenerSink) {
			super(listenerSink);
		}

		public void onReceive(ValueHolder vHolder) {
			Object bufferStream = vHolder.getValue();
			if (bufferStream instanceof byte[]) {			
				//Tokenize the buffer, more than one packet may arrive at once
				Iterator iter = Packet.parse((byte[]) bufferStream, dataFormat).iterator();
				while (true == iter.hasNext()) {
					Packet packet = (Packet) iter.next();
					// Each packet is dispatched separately and its failure is only logged, so one
					// bad packet does not stop the rest of the buffer.
					try {
						dispatch(packet);
					} catch (Exception e) {
						Debug.exception(e);
					} catch (Throwable t) {
						Debug.report(t.toString(), Debug.Level.ERROR, true);
					}
				}
			}
			else {
				// Non-byte values skip parsing and the try block, so any exception from dispatch
				// reaches the caller.
				dispatch(bufferStream);
			}
		}
		
		public void onRawMessage(Object object) {
			onReceive(new ValueHolder(object));
		}
	}

	@Override
	protected StateMachine createMachine() {
		return new FilterStateMachine(this) {
			@Override
			public FilterState getStartStatus() {
				EnvironmentInterface ei = RequestResponseChannel.this.getEnvironment();
				// Looked up on every start, so parsing and the Duid list lock both use the
				// registry from the current environment.
				dataFormat = (PendingChildRegistry) ei.findByClass(formatClass);
				// The thread is created only when STARTED is actually reached, and it takes
				// whatever eventSink is set at that moment.
				addListener(FilterState.STARTED, new FilterStateMachine.Listener() {
					public void onNotify() {
						// lazy batch create
						batchThread = new RequestResponseChannel.BatchSender(true);
						batchThread.setReceiver(eventSink);
						batchThread.start();
					}	
				});
				return super.getStartStatus();
			}
			@Override
			public FilterState getStopStatus() {
				// Assumes the filter reached STARTED, where the thread is created.
				batchThread.shutdown();
				return super.getStopStatus();
			}
		};
	}

	/**
	 * Not volatile, but it is only read and written inside synchronized(this) in destroy.
	 */
	private int destroyState = 0;
		    
}
