/*
 * Runs one thread per node id that sends transfer wrappers to that node in arrival order. enqueue
 * appends a TransferRequest and wakes the thread. run takes requests one at a time through the
 * blocking dequeue, and by mode either inserts events into the window or changes or removes them
 * after sending request.wrapper. shutdown wakes dequeue, which then returns null so the loop ends;
 * requests still queued are not sent.
 */
package qnext.peernode.transfer;

import java.io.File;
import java.util.ArrayList;

import qnext.services.api.BroadcastNode;

/**
 * This class processes the event queue for a single node
 */
public class WrapperEventQueue extends Thread {
	private boolean stopped;

	private ArrayList eventQueue = new ArrayList();

	private PeerFileTransferWindow window;
	private int nodeId;

	protected WrapperEventQueue(PeerFileTransferWindow window, int nodeId) {
		super(TransferNode.threadGroup, new StringBuffer().append("File Transfer Wrapper Event Queue: ").append(nodeId)
				.toString());
		this.window = window;
		this.nodeId = nodeId;
	}

	protected synchronized void enqueue(TransferRequest request) {
		eventQueue.add(request);
		notifyAll();
	}

	protected synchronized TransferRequest dequeue() {
		TransferRequest result = null;
		// Blocks until a request arrives or shutdown is called; after shutdown, no further request
		// is taken.
		while (eventQueue.size() == 0 && !stopped) {
			try {
				wait();
			} catch (InterruptedException ex) {
			}
		}
		if (!stopped) {
			result = (TransferRequest) eventQueue.get(0);
			eventQueue.remove(0);
		}
		return result;
	}

	protected synchronized void shutdown() {
		stopped = true;
		notifyAll();
	}

	/**
	 * Adds events to the window and sends the transfer wrapper to the specified node.
	 */
	private boolean sendEvents(TransferWrapper transferWrapper, FileEvent[] events) {
		// Returns false without inserting events when the node is gone or has no broadcast node;
		// otherwise events are added to the window before the wrapper goes out.
		if (!window.getPeerMenuAPI().getNode(nodeId).nodeExists())
			return false;
		BroadcastNode node = window.getPeerMenuAPI().getBroadcastNode(nodeId);

		if (node == null)
			return false;
		if (events != null)
			window.insertEvents(events, false);
		TransferCodec.sendWrapper(transferWrapper, node);
		return true;
	}

	/**
	 * Here the parameter wrapper is the TransferWrapper.
	 */
	private boolean sendEvent(TransferWrapper wrapper, FileEvent event) {
		FileEvent[] events = null;
		if (event != null) {
			events = new FileEvent[1];
			events[0] = event;
		}
		return sendEvents(wrapper, events);
	}

	public void run() {
		while (!stopped) {
			TransferRequest request = dequeue();

			if (request == null)
				continue;

			// Mode values other than those below are skipped.
			switch (request.mode) {
			// Mode 0 sends the wrapper and then removes request.events from the window whether or
			// not the send happened.
			case 0:
				sendEvents(request.wrapper, (FileEvent[]) null);
				window.removeEvents(request.events);
				break;
			case 1:
			// Modes 1 and 5 both send the wrapper; mode 1 passes true for both flags to
			// applyToEvents and mode 5 passes false, with request.enabled passed as given.
			case 5:
				sendEvent(request.wrapper, (FileEvent) null);
				window.applyToEvents(request.events, (request.mode == 1),
						(request.mode == 1), request.enabled);
				break;
			case 2: {
				// Builds one remote event from the wrapper's name, destination, size and replace
				// policy plus the local file path, then inserts it and sends.
				FileEvent event = new FileEvent(window, request.wrapper.filename, request.file.getAbsolutePath(),
						request.wrapper.destPath, request.wrapper.size, 1, true,
						request.wrapper.replacePolicy, request.monitor, false);
				event.setRemote(true);
				sendEvent(request.wrapper, event);
			}
				break;
			case 3:
				sendEvent(request.wrapper, (FileEvent) null);
				break;
			case 4:
				// Creates one remote event per file: dataArgs[i] is the File and extraArgs[i] its
				// own wrapper, so extraArgs must be at least as long as dataArgs. All events go
				// out with the single request.wrapper.
				FileEvent[] events = new FileEvent[request.dataArgs.length];
				for (int loop = 0; loop < request.dataArgs.length; loop++) {
					File file = (File) request.dataArgs[loop];
					TransferWrapper transferWrapper = (TransferWrapper) request.extraArgs[loop];

					events[loop] = new FileEvent(window, transferWrapper.filename, file.getAbsolutePath(), transferWrapper.destPath, transferWrapper.size,
							1, true, transferWrapper.replacePolicy, request.monitor, false);
					events[loop].setRemote(true);
				}
				sendEvents(request.wrapper, events);
				break;
			}
		}
	}
}
