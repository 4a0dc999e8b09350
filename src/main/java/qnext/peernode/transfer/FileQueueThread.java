/*
 * Runs one file-transfer queue on its own thread. submitFile, submitFiles, addFile and submitEvent
 * change the WaitingFileQueue, set pending and wake the thread. run then calls processQueue, which
 * clears finished work and moves waiting events into fileQueue while it has capacity. sendFile
 * builds a FileTransferWorker for a node and event, and starts it once sendQueue accepts it.
 * shutdown ends the loop after the current pass.
 */
package qnext.peernode.transfer;

import com.zalrelix.utility.Toolbox;

import qnext.services.api.BroadcastNode;
import qnext.services.api.ThreadPool;

public class FileQueueThread extends Thread {
	private static final long poolTimeout = 1200 * 10;

	private static final int maxRetries = 20;

	private static final int retryDelay = 400;

	private TransferQueue fileQueue = new TransferQueue(false);
	private TransferQueue sendQueue = new TransferQueue(true);

	private WaitingFileQueue queueManager = new WaitingFileQueue();

	private boolean stopped = false;

	private boolean pending = false;

	protected ThreadPool threadPool = null;
	private PeerFileTransferWindow window = null;
	private int queueId = 0;

	/**
	 * Counts sendFile calls currently inside sendQueue.enqueue; while it is above zero,
	 * processQueue pauses up to 1200 ms before filling fileQueue.
	 */
	private int activeCount = 0;

	private synchronized void adjustActiveCount(int by) {
		activeCount += by;
	}

	private synchronized int getActiveCount() {
		return activeCount;
	}

	protected void sendFile(BroadcastNode node, FileEvent event, int attemptNumber) {
		// Only an event still waiting gets a worker; the node's ping is off while the worker is
		// queued and started.
		if (queueManager.contains(event)) {
			FileTransferWorker worker = new FileTransferWorker(this, queueId);

			node.addListener(worker);
			node.setUserObject(worker);
			worker.attachNode(node);
			worker.fileEvent = event;

			node.setName(Toolbox
					.replaceAll(window.getPeerMenuAPI().skin.getSkin().findStringTableEntry("status.send.file.thread"), "%1",
							event.getFilename()));
			node.setPingEnabled(false);
			adjustActiveCount(1);
			// The active count is raised around the enqueue so processQueue holds back meanwhile;
			// the transfer begins only if the worker was accepted.
			boolean added = sendQueue.enqueue(worker);
			adjustActiveCount(-1);

			if (added) {
				worker.beginTransfer(event, node);
			}
			node.setPingEnabled(true);
		} else if (event.isProcessing()) {
			event.refresh();
			if (attemptNumber <= FileQueueThread.maxRetries && !node.isAborting()) {
				try {
					Thread.currentThread().sleep(FileQueueThread.retryDelay);
				} catch (InterruptedException e) {
				}
				sendFile(node, event, attemptNumber + 1);
			}
			return;
		}
	}

	public FileQueueThread(PeerFileTransferWindow window, int queueId) {
		super(TransferNode.threadGroup, new StringBuffer().append("File Transfer File Queue: ").append(queueId).toString());
		this.window = window;
		this.queueId = queueId;
		threadPool = window.getPeerMenuAPI().createThreadPool(queueId, poolTimeout);
	}

	protected boolean isStopped() {
		return stopped;
	}

	protected PeerFileTransferWindow getWindow() {
		return window;
	}

	protected void wakeUp() {
		synchronized (this) {
			pending = true;
			notifyAll();
		}
	}

	protected void submitFile(FileEvent event) {
		queueManager.submit(event);
		event.setState(6);
		synchronized (this) {
			pending = true;
			notifyAll();
		}
	}

	protected void submitFiles(FileEvent events[]) {
		for (int loop = 0; loop < events.length; loop++) {
			queueManager.submit(events[loop]);
			events[loop].setState(6);
		}
		synchronized (this) {
			pending = true;
			notifyAll();
		}
	}

	protected void addFile(FileEvent event) {
		queueManager.add(event);

		synchronized (this) {
			pending = true;
			notifyAll();
		}
	}

	protected boolean containsFile(FileEvent event) {
		return (queueManager.contains(event));
	}

	/**
	 * A waiting event is taken out of the waiting queue. Otherwise, with adjustPriority set, any
	 * queued or sending work for it is cancelled.
	 */
	protected void submitEvent(FileEvent event, boolean adjustPriority) {
		if (queueManager.contains(event)) {
			if (adjustPriority)
				event.setState(10);
			queueManager.remove(event);
		} else {
			if (adjustPriority) {
				fileQueue.cancelByEvent(event);
				sendQueue.cancelByEvent(event);
			}
		}

		synchronized (this) {
			pending = true;
			notifyAll();
		}
	}

	protected synchronized void shutdown() {
		stopped = true;
		notifyAll();
	}

	private void processQueue() {
		sendQueue.removeFinished();
		fileQueue.removeFinished();
		synchronized (this) {
			// Waits on this object, so a wakeUp or submit during the pause ends it early.
			if (getActiveCount() > 0) {
				try {
					wait(1200);
				} catch (Exception ex) {
				}
			}
		}
		while (fileQueue.hasCapacity()) {
			boolean dequeued = queueManager.dequeueTo(this, fileQueue, queueId);
			if (!dequeued)
				break;
		}
	}

	public void run() {
		while (!stopped) {
			processQueue();

			synchronized (this) {
				try {
					// pending is set under the same lock before notifyAll, so a wake-up that
					// arrives while processQueue runs is not lost; it is cleared only after the
					// wait.
					while (!pending && !stopped)
						wait();
				} catch (InterruptedException ex) {
				}
				pending = false;
			}
		}
	}
}
