/*
 * Entries can be queued from any thread into a synchronized list, each as a two-element String
 * array. On flush they are copied into parallel arrays and handed to the sender's sendFiles on a
 * new thread, so the caller does not wait for the send, and every destination path is null.
 */
package qnext.peernode.transfer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Collects path/parent path pairs and hands them to the sender in one batch.
 */
public class TransferBatch {

	private PeerFileTransferWindow sender;
	/**
	 * Holds raw String[2] entries: index 0 is the path and index 1 the parent path.
	 */
	private List pending = Collections.synchronizedList(new ArrayList());
	
	//-------------------------------------------------------------------------
	public TransferBatch(PeerFileTransferWindow sender) {
		this.sender = sender;
	}


	//-------------------------------------------------------------------------
	/**
	 * Add a file to the queue
	 */
	//-------------------------------------------------------------------------
	public void addEntry(String path, String parentPath) {
		String[] newEntry = new String[2];
		newEntry[0] = path;
		newEntry[1] = parentPath;
		pending.add(newEntry);
	}


	//-------------------------------------------------------------------------
	public void flush() {
		String[] paths = null;
		String[] parentPaths = null;
		String[] destinationPaths = null;

		if (sender != null) {
			// The list lock is held across copy and clear so that an entry added in between is not
			// cleared without being copied.
			synchronized (pending) {
				paths = new String[pending.size()];
				parentPaths = new String[pending.size()];
				destinationPaths = new String[pending.size()];
			
				for (int loop = 0; loop < pending.size(); ++loop) {
					String[] entry = (String[])pending.get(loop);
					paths[loop] = entry[0];
					parentPaths[loop] = entry[1];
					destinationPaths[loop] = null;
				}
				pending.clear();
			}
		}
	
		// A thread starts even when nothing is queued, sending zero-length arrays. If the sender
		// is null, the arrays stay null and the thread takes the clearing branch instead.
		new BatchSender(paths, parentPaths, destinationPaths).start();
	}


	//-------------------------------------------------------------------------
	private class BatchSender extends Thread {
		private String[] paths;
		private String[] parentPaths;
		private String[] destinationPaths;

		public BatchSender(String[] paths, String[] parentPaths, String[] destinationPaths) {
			this.paths = paths;
			this.parentPaths = parentPaths;
			this.destinationPaths = destinationPaths;
		}


		//-------------------------------------------------------------------------
		public void run() {
			if (sender != null) {
				sender.sendFiles(paths, parentPaths, destinationPaths, false, 0, null);
			} else {
				pending.clear();
			}
		}
	}
}
