package qnext.external.services.common.transfer.entry.listener;

import qnext.external.services.common.transfer.engine.TransferEntry;

/**
 * Told by the transfer engine about the files it sends and receives.
 */
public interface TransferListener {

	/** An entry was added to (added true) or dropped from the engine. */
	void onServiceUpdate(TransferEntry entry, boolean added);

	/** The transfer of an entry ended. */
	void onMessageReceived(TransferEntry entry);

	/** Whether the engine takes a file for the entry. */
	boolean acceptMessage(TransferEntry entry);

	/** The running transfer of an entry is at percent, at bytesPerSecond. */
	default void onProgress(TransferEntry entry, int percent, int bytesPerSecond) {
	}
}
