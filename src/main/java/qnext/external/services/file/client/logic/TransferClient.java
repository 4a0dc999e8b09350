/*
 * Starts and controls individual file transfers by session id for transfer operations.
 * startDownload and startUpload report each file's progress to the given TransferListener.
 * TransferOperation treats a false result as a file that never started and takes it back out of
 * its counts. The other methods pause, resume, retry, cancel, remove or query transfers by id.
 */
package qnext.external.services.file.client.logic;

import qnext.external.services.file.common.io.PersistentFile;
import qnext.external.services.lib.external.util.path.KPath;

public interface TransferClient
{
  /**
   * In TransferOperation, srcPath holds the token key of the local folder rather than its real
   * path.
   */
  boolean startDownload( Long id, PersistentFile remotePersistentFile, KPath downloadDestTagPath,
                                  KPath srcPath, TransferListener transferListener);

  boolean startUpload( Long id, KPath uploadSrcTagFullName, KPath uploadDestTagPath,
                                                                             TransferListener transferListener);

  void pauseTransfers( Long[] ids);
  void resumeTransfers( Long[] ids);

  //-------------------------------------------------

  void removeTransfers( Long[] ids);

  //-------------------------------------------------

  Object getTransfers( Long[] ids);

  //-------------------------------------------------

  Object getStatuses( Long[] ids);

  //-------------------------------------------------

  void cancelTransfers( Long[] ids);

  void cancelDirectory( KPath path);

  //-------------------------------------------------

  boolean isPaused( Long id);

  boolean isActive( Long id);

  boolean isCompleted( Long sessionId);

  boolean isFailed( Long sessionId);

  boolean isIdle();

  boolean isEmpty();

  boolean isBusy();

  void clearAll();

  void retryTransfers( Long[] ids);

  void setPaused( boolean paused);

  boolean isQueued( Long ids);
}
