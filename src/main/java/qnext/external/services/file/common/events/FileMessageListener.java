package qnext.external.services.file.common.events;

import qnext.external.services.common.transfer.entry.listener.TransferListener;

/**
 * Told of the files that the file sharing service sends and receives.
 */
public interface FileMessageListener extends TransferListener
{
}
