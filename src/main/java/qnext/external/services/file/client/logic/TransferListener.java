package qnext.external.services.file.client.logic;

import qnext.external.services.file.common.net.ClientConnection;
import qnext.external.services.file.common.data.message.KMessageStatus;
import qnext.external.services.lib.external.util.path.SystemPath;

/**
 * Callbacks through which the transfer client reports the progress of one transfer operation,
 * together with its state.
 */
public interface TransferListener extends ClientConnection
{
  /**
   * States are plain ints. setState stores any value without checking the range.
   */
  public static final int STATE_NEW      = 0;
  public static final int STATE_ACTIVE   = 1;
  public static final int STATE_PAUSED   = 2;
  public static final int STATE_DONE     = 3;

  //-------------------------------------------------

  /**
   * Returns the transfer state, one of the <code>STATE_</code> constants.
   */
  int getState();

  /**
   * Sets the transfer state, one of the <code>STATE_</code> constants.
   */
  void setState( int state);

  //-------------------------------------------------

  boolean handleStatus( KMessageStatus status);

  /**
   * Called when a file transfer is started for the given item.
   */
  void onFileStarted( SystemPath tagName, boolean isDownload);

  /**
   * Called when a file transfer is finished for the given item.
   */
  void onFileFinished( SystemPath tagName, boolean isDownload);

  /**
   * Called when a file transfer is completed for the given item.
   */
  void onFileCompleted( SystemPath tagName, boolean isDownload);

  /**
   * Called when the recursive listing of items has finished.
   */
  void onRecurseFinished( boolean isCanceled);

  /**
   * Cancels the transfer.
   */
  void cancel();
}
