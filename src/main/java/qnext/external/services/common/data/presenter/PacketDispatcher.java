/*
 * Sits between the network and the data layer. Incoming bytes or packet objects enter through
 * InputHandler, are split into packets with the ClientRegistry found at start, and dispatchPacket
 * routes tree nodes and kind changes to the response handler and version packets to the packet
 * handler. Outgoing traffic from the type-data sender, command sender and version notifier is
 * enqueued on a BatchingSender. That sender is created when the state machine reaches STARTED and
 * shut down on stop, so these senders work only in between. BatchingSender holds version packets
 * back and drops pairs that cancel out before sending them as one batch.
 */
package qnext.external.services.common.data.presenter;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.ListIterator;

import qnext.external.services.common.data.Duid;
import qnext.external.services.common.data.DuidVersionPair;
import qnext.external.services.common.data.interf.IDataCommandable;
import qnext.external.services.common.data.interf.NodeListener;
import qnext.external.services.common.data.interf.ObjectListener;
import qnext.external.services.common.data.interf.PacketEventListener;
import qnext.external.services.common.data.interf.PairListener;
import qnext.external.services.common.data.interf.VersionListener;
import qnext.external.services.common.data.packet.ByteDuidPacket;
import qnext.external.services.common.data.packet.DuidVersionPacket;
import qnext.external.services.common.data.packet.NodeArrayPacket;
import qnext.external.services.common.data.packet.NodeDataPacket;
import qnext.external.services.common.data.packet.PacketBase;
import qnext.external.services.common.data.packet.TreeNodesPacket;
import qnext.external.services.common.data.packet.TypedEmptyPacket;
import qnext.external.services.common.data.payload.Payload;
import qnext.external.services.common.data.treemodel.DataTreeNode;
import qnext.external.services.common.data.treemodel.TypeDataPair;
import qnext.external.services.common.network.PacketBatchSender;
import qnext.external.services.develop.diagnostics.DebugLog;
import qnext.external.services.develop.measure.NativeCpuMeasure;
import qnext.external.services.lib.external.util.lifecycle.Destroyable;
import qnext.external.services.lib.external.util.dispose.Disposer;
import qnext.external.services.lib.framework.filter.BufferedFilter;
import qnext.external.services.lib.framework.filter.FilterRequest;
import qnext.external.services.lib.framework.filter.FilterState;
import qnext.external.services.lib.framework.filter.StateMachine;
import qnext.external.services.lib.framework.filter.FilterStateMachine;
import qnext.external.services.lib.framework.filter.StatefulFilter;
import qnext.external.services.lib.framework.filter.FilterEvent.FilterMessage;

public class PacketDispatcher extends StatefulFilter implements Destroyable {
	private static final boolean debug = false;

	/** Constant to control whether measuring is enabled. */
	public static final boolean measureEnabled = DebugLog.getBoolean(
			"MeasureRequestResponse", false);
	public static final String measureKey = "MeasureRequestResponse";
	static {
		// NativeCpuMeasure is constructed before the stream is added; dispatchPacket later reads
		// its tick clock for receive times.
		if (true == measureEnabled) {
			new NativeCpuMeasure();
			// Initialize a measuring-stream.
			DebugLog.addFileStream(measureKey,
					"./services/KDbg_MeasureRequestResponse.log",
					0);
		}
	}

	/**
	 * Created only when measuring is on; dispatchPacket touches it only under the same flag.
	 */
	private HashMap sentTimes = measureEnabled ? new HashMap() : null;
	private static final String separator = ", ";

	private ClientRegistry serializer;
	public ClientRegistry getSerializer() {
		return serializer;
	}

	public static class BatchingSender extends PacketBatchSender {
		/**
		 * Guarded by the base class lock; null means nothing pending, and onIdle swaps the whole
		 * list out.
		 */
		private LinkedList pendingVersionRequests;

		/** Initialize a PacketBatchSender. */
		public BatchingSender(boolean defaultCompress) {
			super(defaultCompress);
		}

		/** Version packets are held back so that canceling pairs can be dropped before sending. */
		@Override
		public void enqueue(PacketBase packet) {
			// Only ByteDuidPacket instances are diverted; all other packets go straight to the
			// base queue.
			if (packet instanceof ByteDuidPacket) {
				this.synchronized_putVersionRequest((ByteDuidPacket) packet);
			} else {
				super.enqueue(packet);
			}
		}

		private void synchronized_putVersionRequest(ByteDuidPacket packet) {
			synchronized (lock) {
				if (null == pendingVersionRequests) {
					pendingVersionRequests = new LinkedList();
				}
				pendingVersionRequests.add(packet);

				// Tick any threads waiting for the input-queue to change.
				notifyWaiters();
			}
		}

		// Maximum batch-capacity.
		private static final int MAX_BATCH = 200;

		@Override
		protected void onIdle() {
			LinkedList batch = null;
			// The list is taken under the lock and sent after release, so new version packets can
			// go into a fresh list while the batch is sent.
			synchronized (lock) {
				if (null != pendingVersionRequests && 0 < pendingVersionRequests.size()) {
					// clean up queue from these packet transmissions that cut
					// each other out
					removeCancelingPairs();
					batch = pendingVersionRequests;
					pendingVersionRequests = null;
				}
			}

			if (null != batch) {
				sendBatch(batch);
			}
		}

		@Override
		protected boolean canWait() {
			// True while fewer than MAX_BATCH (200) version packets are pending, and also when
			// none are.
			return null == pendingVersionRequests || pendingVersionRequests.size() < MAX_BATCH;
		}

		/**
		 * Repeats full scans until one finds no pair; done true means a pair was removed and
		 * another scan is needed, each on fresh iterators since removal invalidates the old ones.
		 * Example: [A slot 1, B slot 1, A slot 2] loses both A packets in the first scan, leaving
		 * [B slot 1], and the second scan ends the loop. Called with the lock held and a non-empty
		 * list.
		 */
		protected void removeCancelingPairs() {
			boolean done;
			do {
				int idx = 0;
				done = false;
				for (Iterator i = pendingVersionRequests.iterator(); true == i.hasNext();) {
					ByteDuidPacket packet = (ByteDuidPacket) i.next();

					DuidVersionPair duidVersion = packet.getDuidVersion();

					// compare this object with the ones after it in the list
					ListIterator li = pendingVersionRequests.listIterator(++idx);
					boolean getOut = false;
					while (true == li.hasNext()) {
						ByteDuidPacket next = (ByteDuidPacket) li.next();
						if (true == duidVersion.equals(next
								.getDuidVersion())) {
							// one ends in 1, another in 2 - or 2 and 1 - it
							// means it's both ends
							if (1 == ((1 == packet.getSlot()
									&& 2 == next.getSlot()) || (2 == packet
									.getSlot() && 1 == next.getSlot()) ? 1
									: 0)) {
								// remove the matching packet first, it lies behind the current one
								pendingVersionRequests.remove(li.previousIndex());
								// idx - 1 is the current packet's index, still valid because the
								// removed match lay after it.
								pendingVersionRequests.remove(idx - 1);
								getOut = true;
								break;
							}
						}
					}
					if (true == getOut) {
						done = true;
						break;
					}
				}
			} while (true == done);
		}
	}

	protected InputHandler inputHandler = new InputHandler(this);

	public ObjectListener getRequestSink() {
		return inputHandler;
	}

	/**
	 * Dispatch a received packet to the matching handler.
	 */
	protected void dispatchPacket(Object input) {
		// Non-packet objects are logged and dropped.
		if (false == (input instanceof PacketBase)) {
			DebugLog.logMessage("It is received an objcet that is NOT a packet "
					+ input);
			return;
		}

		if (input instanceof TreeNodesPacket) {
			DataTreeNode[] nodes = ((TreeNodesPacket) input).getNodes();
			if (true == measureEnabled) {
				long recvTime = NativeCpuMeasure.currentTicksMillis();
				for (int i = 0; i < nodes.length; i++) {
					Duid duid = nodes[i].getDuid();
					// Each node's send time is removed as its response arrives; a missing entry
					// comes back null and is logged as null. Each line is id, sent time, receive
					// time.
					Long sentTime = (Long) sentTimes.remove(duid);
					StringBuffer b = new StringBuffer();
					b.append(duid).append(separator)
							.append(sentTime).append(separator)
							.append(recvTime);
					DebugLog.printToNamedStreamDefault(measureKey,
							b.toString());
				}
			}
			responseHandler.onNodesAdded(nodes);
		} else if (input instanceof NodeArrayPacket) {
			Duid[] nodes = ((NodeArrayPacket) input).getNodes();
			// Locks on serializer, so getStartStatus must already have looked it up.
			synchronized (serializer) {
				responseHandler.onKindsChanged(nodes);
			}
		} else if (input instanceof DuidVersionPacket) {
			DuidVersionPacket packet = (DuidVersionPacket) input;
			packetHandler.onPacket(packet);
		}
	}

	/**
	 * The class comes from a throwaway instance built with a null argument at class load and is
	 * the key used to find the registry at start.
	 */
	private static final Class serializerClass = new ClientRegistry(null)
			.getClass();
	private BatchingSender sender;

	protected ObjectListener requestHandler;

	/**
	 * Set the handler that receives the outgoing packet batches.
	 */
	public void setRequestHandler(ObjectListener requestHandler) {
		this.requestHandler = requestHandler;
	}

	protected PairListener typeDataSender = new PairListener() {
		public void onPair(TypeDataPair input) {
			// sender is null before STARTED, so this and the other outgoing senders must not be
			// called earlier.
			TypedEmptyPacket packet = new TypedEmptyPacket();
			packet.setTypeData(input);
			sender.enqueue(packet);
		}
	};

	public PairListener getTypeDataSender() {
		return typeDataSender;
	}

	private CommandSender commandSender = new CommandSender();

	private class CommandSender implements IDataCommandable {

		public void sendCommand(TypeDataPair nodePair, Payload payload) {
			NodeDataPacket multiPacket = new NodeDataPacket();
			multiPacket.setTypeData(nodePair);
			multiPacket.setTypedData(payload);
			sender.enqueue(multiPacket);
		}
		
	}
	
	public IDataCommandable getCommandable() {
		return commandSender;
	}
	
	protected PacketEventListener packetHandler;

	/** Set the callback that will receive packets. */
	public void setPacketHandler(PacketEventListener packetHandler) {
		this.packetHandler = packetHandler;
	}

	protected NodeListener responseHandler;

	/** Set the callback that will receive responses. */
	public void setResponseHandler(NodeListener responseHandler) {
		this.responseHandler = responseHandler;
	}

	protected VersionListener versionNotifier = new VersionListener() {

		public void onVersion(byte id, DuidVersionPair versionPair) {
			// ByteDuidPacket is the type BatchingSender holds back for cancel-pair removal instead
			// of queueing at once.
			ByteDuidPacket versionPacket = new ByteDuidPacket(id, versionPair);
			sender.enqueue(versionPacket);
		}
	};

	public VersionListener getVersionNotifier() {
		return versionNotifier;
	}

	protected class InputHandler extends BufferedFilter implements
			ObjectListener {
		public InputHandler(FilterRequest followingFilter) {
			super(followingFilter);
		}

		public void handleMessage(FilterMessage input) {
			Object payload = input.getPayload();
			// A byte array may hold several packets; each is dispatched separately and a failure
			// in one is logged without stopping the rest. Any other payload is dispatched directly
			// and its exceptions propagate.
			if (payload instanceof byte[]) {
				Iterator i = PacketBase.packetsFromByteArray((byte[]) payload,
						serializer).iterator();
				while (true == i.hasNext()) {
					PacketBase packet = (PacketBase) i.next();
					try {
						dispatchPacket(packet);
					} catch (Exception e) {
						DebugLog.logThrowable(e);
					} catch (Throwable t) {
						DebugLog.log(t.toString(),
								DebugLog.ErrorLevel.WARN, true);
					}
				}
			} else {
				dispatchPacket(payload);
			}
		}

		public void onObject(Object input) {
			FilterMessage message = new FilterMessage(input);
			// Calls handleMessage directly rather than receive, so dispatch runs on the caller's
			// thread.
			this.handleMessage(message);
		}
	}

	private int state = 0;

	@Override
	public void destroy() {
		// Same once-only guard: the first caller moves state from 0 to 1; later callers return.
		if (state == 0){
			synchronized (this) {
				if (state == 0){
					state = 1;
				} else {
					return;
				}
			}
		} else if (state == 1){
			return;
		}
		super.destroy();
		Disposer.dispose((Object) new Object[] { this.inputHandler,
				this.typeDataSender,
				this.versionNotifier });
		requestHandler = null;
		packetHandler = null;
		inputHandler = null;
		typeDataSender = null;
		versionNotifier = null;
	}

	@Override
	protected StateMachine createMachine() {
		return new FilterStateMachine(this) {

			@Override
			public FilterState getStartStatus() {
				// The registry must be found here, before any input: InputHandler parses with it
				// and dispatchPacket locks on it.
				Object object = PacketDispatcher.this.getEnvironment().findByClass(serializerClass);
				serializer = (ClientRegistry) object;

				// The sender is created and started only when the machine reaches STARTED, and its
				// sink is the request handler set at that moment.
				addListener(FilterState.STARTED, new FilterStateMachine.Listener() {
					public void onNotify() {
						// Create & start our Client-thread.
						sender = new BatchingSender(true);
						sender.setSink(requestHandler);
						sender.start();
					}
				});
				return super.getStartStatus();
			}

			@Override
			public FilterState getStopStatus() {
				// Relies on the STARTED listener having created sender.
				sender.shutdown();

				return super.getStopStatus();
			}
		};
	}
}
