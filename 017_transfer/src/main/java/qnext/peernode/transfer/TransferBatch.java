package qnext.peernode.transfer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Collects checksum/filename pairs and hands them to the sender in one batch.
 */
public class TransferBatch {

	private PeerFileTransferWindow sender;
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
	public void addEntry(String checksum, String filename) {
		String[] newEntry = new String[2];
		newEntry[0] = checksum;
		newEntry[1] = filename;
		pending.add(newEntry);
	}


	//-------------------------------------------------------------------------
	public void flush() {
		String[] checksums = null;
		String[] filenames = null;
		String[] descriptions = null;

		if (sender != null) {
			// Iterating a synchronized list needs its lock held, so the snapshot cannot see a size
			// change mid-copy.
			synchronized (pending) {
				checksums = new String[pending.size()];
				filenames = new String[pending.size()];
				descriptions = new String[pending.size()];
			
				for (int loop = 0; loop < pending.size(); ++loop) {
					String[] entry = (String[])pending.get(loop);
					checksums[loop] = entry[0];
					filenames[loop] = entry[1];
					descriptions[loop] = null;
				}
				pending.clear();
			}
		}
	
		// Sending runs on its own thread, so the caller does not wait on sendFiles. With no sender
		// the arrays stay null and the thread only clears the queue.
		new BatchSender(checksums, filenames, descriptions).start();
	}


	//-------------------------------------------------------------------------
	private class BatchSender extends Thread {
		private String[] checksums;
		private String[] filenames;
		private String[] descriptions;

		public BatchSender(String[] checksums, String[] filenames, String[] descriptions) {
			this.checksums = checksums;
			this.filenames = filenames;
			this.descriptions = descriptions;
		}


		//-------------------------------------------------------------------------
		public void run() {
			if (sender != null) {
				sender.sendFiles(checksums, filenames, descriptions, false, 0, null);
			} else {
				pending.clear();
			}
		}
	}
}
