/*
 * Tracks the client's download, upload and retry/resume operations in three lists, each guarded by
 * its own lock, while a single TransferQueue carries out the transfers and is passed to every
 * operation as both its transfer client and its path map store. New operations are created after
 * refreshQueues resets the queue, and they leave their lists through cancellation and through
 * removeFileOperation, removeTransfer and removeResume. While removeFromList walks a list,
 * activeList and activeIterator mark that list so that removals during the walk go through the
 * iterator. Overall status and idleness are computed from the three lists, and
 * restoreTransfers/saveTransfers move unfinished transfers to and from ClientConfiguration.
 */
package qnext.external.services.file.client.logic;

import java.io.Serializable;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.ListIterator;
import java.util.Vector;

import qnext.external.services.file.client.ClientConfiguration;
import qnext.external.services.file.client.logic.transferqueue.KFSPersistentPairInfo;
import qnext.external.services.file.client.logic.transferqueue.TransferQueue;
import qnext.external.services.file.client.logic.transferqueue.TransferQueueListener;
import qnext.external.services.file.common.data.message.OperationType;
import qnext.external.services.file.common.data.path.VirtualPath2;
import qnext.external.services.file.common.data.permission.PermissionManager;
import qnext.external.services.file.common.data.resource.ListResult;
import qnext.external.services.file.common.debug.DebugFlags;
import qnext.external.services.file.common.io.PersistentFile;
import qnext.external.services.file.common.io.PersistentFileList;
import qnext.external.services.file.common.net.ClientConnection;
import qnext.external.services.file.common.net.Transmitter;
import qnext.external.services.lib.external.util.dispose.CollectionUtil;
import qnext.external.services.lib.external.util.lifecycle.Disposable;
import qnext.external.services.lib.external.util.path.SystemPath;
import qnext.external.services.util.log.Logger;
import qnext.services.api.ClientAPI;

/**
 * Upload and download queue logic of the KFS client. Besides uploads and downloads
 * it handles retry and resume operations.
 */
public class TransferManager
	implements Disposable, ClientContext, StatusFlags, FileEventListener,
	TransferObserver, TransferQueueListener
{
	/*************************************************************************
	 *	Attributes
	 *************************************************************************/
	private int serverUID;
	private TransferQueue transferQueue;
	private Transmitter sender;
	private ClientCommand dispatcher;
	private ClientConnection connection;
	private LinkedList fileOperations;
	private LinkedList transferOperations;
	private LinkedList resumeTransfers;
	private RecursiveUploadQueue pendingRequests;
	private AutoResumeTransfer autoResume;
	private PermissionManager permissions;
	/**
	 * Set only inside removeFromList while it walks a list under that list's lock, and reset to
	 * null afterwards; the remove methods check it so that a removal during the walk does not make
	 * the iterator throw ConcurrentModificationException.
	 */
	private ListIterator activeIterator;
	private LinkedList activeList;

	/**
	 * One lock per list: fileLock for uploads, transferLock for downloads, resumeLock for retry
	 * and resume operations.
	 */
	private Object fileLock = new Object();
	private Object transferLock = new Object();
	private Object resumeLock = new Object();

	/** constructs TransferManager */
	public TransferManager(int serverUID, ClientAPI api, Transmitter sender,
		ClientCommand dispatcher, ClientConnection connection, PermissionManager permissions)
	{
		this.serverUID = serverUID;
		this.sender = sender;
		this.dispatcher = dispatcher;
		this.connection = connection;
		this.permissions = permissions;
		transferQueue = new TransferQueue(serverUID, api, this, sender, dispatcher, permissions);
		pendingRequests = new RecursiveUploadQueue();
		fileOperations = new LinkedList();
		transferOperations = new LinkedList();
		resumeTransfers = new LinkedList();
		// A single auto-resume operation is built once and reused each time restoreTransfers runs.
		autoResume = new AutoResumeTransfer(this, transferQueue, transferQueue, dispatcher);
	}

	/******************************************************************
	 * File operations
	 *******************************************************************/

	/** Restores all transfers */
	public void restoreTransfers(ClientConfiguration conf)
	{
		// Nothing is restored for a non-positive serverUID or when the configuration belongs to
		// another server.
		if (serverUID > 0 && serverUID == conf.getServerUID())
		{
			// Restore configured transfers
			refreshQueues();
			Hashtable imported = conf.importUnfinishedTransfers();
			if (imported != null)
			{
				// Unfinished transfers are keyed by the server UID as an Integer, and only a
				// Serializable entry is restored.
				Object infoPair = imported.get(new Integer(serverUID));
				if (infoPair != null && infoPair instanceof Serializable)
				{
					// Order: start the operation, list it so it counts toward status, restore the
					// queue into it, then call onRecurseFinished(false) as pauseResumable does.
					autoResume.start();
					synchronized (resumeLock)
					{
						resumeTransfers.add(autoResume);
					}
					transferQueue.restoreTransfer(autoResume, (Serializable) infoPair);
					autoResume.onRecurseFinished(false);
				}
			}
		}
	}

	/** Stores all transfers for restoration */
	public void saveTransfers(ClientConfiguration conf)
	{
		if (serverUID > 0)
		{
			// The exported transfers are cast to a KFSPersistentPairInfo array, which conf stores
			// under this serverUID.
			KFSPersistentPairInfo[] transfers = (KFSPersistentPairInfo[]) transferQueue.exportTransfers();
			conf.exportUnfinishedTransfers(serverUID, transfers);
		}
	}

	/** Returns transfer client for fill search request */
	public TransferClient getTransferQueue()
	{
		return transferQueue;
	}

	/** Downloads resource choosed from virtual file system */
	public synchronized void download(VirtualPath2 baseDirectory, ListResult selectedItems, SystemPath localTarget)
	{
		Vector entries = selectedItems.getEntries();
		// A null or empty selection queues nothing.
		if (entries != null && entries.size() > 0)
		{
			// Handle search nodes in the filesystem
			Vector copy = null;
			// Inside the search results folder, the accessible entries are wrapped into one
			// PersistentFileList, so the whole selection becomes a single download entry.
			if (baseDirectory.isSearchResults())
			{
				// Filter out non acessible and create a single object
				copy = filterAccessible (entries);
				PersistentFileList result = new PersistentFileList (copy);
				entries = new Vector();
				entries.add(result);
			}
			else
			{
				// At the root, each search results folder is replaced by its contents from command
				// 11000, so [A, Search Results, B] becomes [A, list, B]; the folder is dropped
				// when the command returns no Vector.
				if (baseDirectory.isRoot())
				{
					Vector rootEntries = new Vector();
					for (int i = 0; i < entries.size(); ++i)
					{
						PersistentFile element = (PersistentFile) entries.get(i);
						if (element.getVirtualPath().isSearchResults())
						{
							// request contents of the search results folder
							Object res = dispatcher.execute(11000, null);
							if (null != res && res instanceof Vector)
							{
								if (DebugFlags.filterEnabled)
								{
									Logger.info("Download request for Search Results folder");
								}
								Vector list = (Vector) res;
								copy = filterAccessible (list);
								PersistentFileList result = new PersistentFileList (copy);
								rootEntries.add(result);
							}
							else
							{
								if (DebugFlags.filterEnabled)
								{
									Logger.warn("Request for Search Results contents is null ");
								}
							}
						}
						else
						{
							rootEntries.add(element);
						}
					}
					entries = rootEntries;
				}
			}

			if (entries != null)
			{
				queueDownload(baseDirectory, entries, localTarget);
			}
		}
	}

	/** Filters out non accessible directories from the given entries */
	private Vector filterAccessible(Vector entries)
	{
		// Files are copied without a check, but a directory is kept only when a DOWNLOAD
		// permission check on its virtual path succeeds; for example, [file, allowed dir, denied
		// dir] yields [file, allowed dir].
		Vector copy = new Vector (entries.size());

		for (int i = 0; i < entries.size(); ++i)
		{
			PersistentFile element = (PersistentFile) entries.elementAt(i);
			if (element.isDirectory())
			{
				// Directory, check download permission
				boolean allow = false;
				if (permissions.checkPermission(OperationType.DOWNLOAD,
					element.getVirtualPath(), null).isSucceed())
				{
					allow = true;
				}
				if (allow)
				{
					copy.add(element);
				}
			}
			else
			{
				copy.add(element);
			}
		}
		return copy;
	}

	/** Queues actual download */
	private void queueDownload(VirtualPath2 baseDirectory, Vector entries, SystemPath localTarget)
	{
		// The queue is reset and the view notified before the new task is created and listed.
		refreshQueues();
		DownloadTask newTask = new DownloadTask(this, sender, transferQueue, transferQueue,
			dispatcher, baseDirectory, entries, localTarget);
		synchronized (transferLock)
		{
			transferOperations.add(newTask);
		}
	}

	/** Uploads resource choosed from local file system */
	public synchronized void queueFileOperation(ListResult selectedItems, VirtualPath2 target)
	{
		// Requires a selection with at least one entry; the UploadTask also receives the recursive
		// upload queue and the permissions.
		if (selectedItems != null && selectedItems.getEntries().size() > 0)
		{
			refreshQueues();
			UploadTask newTask = new UploadTask(this, sender, transferQueue, transferQueue,
				dispatcher, connection, pendingRequests, permissions, selectedItems, target);
				synchronized (fileLock)
				{
					fileOperations.add(newTask);
				}
		}
	}

	/** Starts retry of all failed and pending uploads and downloads */
	public RetryTransfer retryTransfer()
	{
		refreshQueues();
		RetryTransfer newTask = new RetryTransfer(this, transferQueue, transferQueue, dispatcher);
		// The retry is started before it is listed, and the caller gets it back so it can pass it
		// to pauseResumable or cancelOperation.
		newTask.start();
		synchronized (resumeLock)
		{
			resumeTransfers.add(newTask);
		}
		return newTask;
	}

	/** Initiates pause of retry or resume transfers */
	public synchronized void pauseResumable(TransferOperation oper)
	{
		if (oper == null)
		{
			return;
		}
		// Pausing is the same onRecurseFinished(false) call that restoreTransfers makes after
		// restoring.
		oper.onRecurseFinished(false);
	}

	/** Resets all transfer queues and notifies view about changes in queue */
	private void refreshQueues()
	{
		transferQueue.reset();

		dispatcher.execute(900, null);

		// notify view about transfer list content changes
		dispatcher.execute(1100, null);
	}

	/** Notifies view about operation adding or removal */
	private void notifyChanged()
	{
		dispatcher.execute(1100, null);
	}

	/******************************************************************************
	 *	Statuses and queue handling
	 ******************************************************************************/

	/** returns current overall transfer status */
	public int getStatusFlags()
	{
		boolean isFileOperation = !isIdle();
		// Starts from BUSY or IDLE and ORs in the other bits; for example, one unfinished upload
		// while the queue is transferring gives 0x0008|0x0010|0x0040 = 0x0058.
		int flags = (isFileOperation ? STATUS_BUSY : STATUS_IDLE);
		if (true == transferQueue.isTransferActive())
		{
			flags |= STATUS_TRANSFER_ACTIVE;
		}

		// The pending bits depend only on whether a list has entries, so a finished download still
		// in its list gives 0x0002|0x0020 = 0x0022 when the queue is not transferring.
		boolean isDownloads = (transferOperations.size() > 0);
		boolean isUploads = (fileOperations.size() > 0);
		boolean isResumable = (resumeTransfers.size() > 0);
		if (true == isDownloads)
		{
			flags |= STATUS_DOWNLOADS_PENDING;
		}
		if (true == isUploads)
		{
			flags |= STATUS_UPLOADS_PENDING;
		}
		if (true == isResumable)
		{
			flags |= STATUS_RESUMABLE_PENDING;
		}
		return flags;
	}

	/** cancels single or all items of a file operation list,
	 * returns true if given operation was in the list */
	private boolean removeFromList(AbstractTransfer off, LinkedList operations, Object lock)
	{
		// A null operation cancels every entry and always returns true; otherwise only entries
		// identical to off are cancelled, and the result says whether one was found.
		if (off == null)
		{
			synchronized (lock)
			{
				// Published during the walk so that a remove method called from cancel on this
				// thread removes through this iterator instead of the list; Java monitors are
				// reentrant, so that call does not block.
				activeList = operations;
				activeIterator = operations.listIterator();
				while (activeIterator.hasNext())
				{
					((AbstractTransfer) activeIterator.next()).cancel();
				}
				activeIterator = null;
				activeList = null;
			}
			return true;
		}

		boolean exist = false;
		synchronized (lock)
		{
			activeList = operations;
			activeIterator = operations.listIterator();
			while (activeIterator.hasNext())
			{
				AbstractTransfer entry = (AbstractTransfer) activeIterator.next();
				if (entry == off)
				{
					exist = true;
					entry.cancel();
				}
			}
			activeIterator = null;
			activeList = null;
		}
		return exist;
	}

	/** clears the transfer queue when idle, otherwise cancels all operations */
	public synchronized void toggleTransfers()
	{
		// When idle, only the queue is cleared; otherwise every operation is cancelled and all
		// three lists are emptied.
		if (isIdle())
		{
			transferQueue.clearAll();
			dispatcher.execute(1100, null);
		}
		else
		{
			clearAll();
			notifyChanged();
		}
	}

	/** generic cancellation of operations */
	public void cancelOperation(AbstractTransfer operation)
	{
		LinkedList from = null;
		Object lock = null;
		// The first matching type wins, checked in the order DownloadTask, UploadTask, then
		// TransferOperation; anything else is only logged.
		if (operation instanceof DownloadTask)
		{
			from = transferOperations;
			lock = transferLock;
		}
		else if (operation instanceof UploadTask)
		{
			from = fileOperations;
			lock = fileLock;
		}
		else if (operation instanceof TransferOperation)
		{
			from = resumeTransfers;
			lock = resumeLock;
		}

		if (from != null)
		{
			if (!removeFromList(operation, from, lock))
			{
				Logger.log("Canceling operation that is not added: " +
					Logger.describe(operation), Logger.LogLevel.ERROR, true);
			}
		}
		else
		{
			Logger.log("Canceling unknown descendant of KFSNetTransferBase: " +
				Logger.describe(operation), Logger.LogLevel.ERROR, true);
		}
	}

	/** returns true if all upload a transfer operations are finished */
	public boolean isIdle()
	{
		return isListFinished(transferOperations, transferLock)
			&& isListFinished(fileOperations, fileLock)
			&& isListFinished(resumeTransfers, resumeLock);
	}

	/** return true if given operation list is finished */
	private boolean isListFinished(LinkedList operations, Object lock)
	{
		// An empty list counts as finished without taking the lock; otherwise the first unfinished
		// entry makes the result false.
		if (operations.isEmpty())
		{
			return true;
		}
		synchronized (lock)
		{
			int size = operations.size();
			for (int i = 0; i < size; ++i)
			{
				if (false == ((AbstractTransfer) operations.get(i)).isFileTransferFinished())
				{
					return false;
				}
			}
			return true;
		}
	}

	/** removes single upload operation */
	public void removeFileOperation(UploadTask off)
	{
		synchronized (fileLock)
		{
			// The task is cleared before it is unlinked, and the change is announced only after
			// the lock is released.
			off.clear();
			// During a walk of this list, the iterator removes the element it last returned;
			// otherwise the task is removed from the list directly.
			if (activeList == fileOperations && activeIterator != null)
			{
				activeIterator.remove();
			}
			else
			{
				fileOperations.remove(off);
			}
		}
		notifyChanged();
	}

	/** removes single download operation */
	public void removeTransfer(DownloadTask off)
	{
		synchronized (transferLock)
		{
			off.clear();
			if (activeList == transferOperations && activeIterator != null)
			{
				activeIterator.remove();
			}
			else
			{
				transferOperations.remove(off);
			}
		}
		notifyChanged();
	}

	/** removes single retry or resume operation */
	public void removeResume(TransferOperation off)
	{
		if (off == autoResume)
		{
		}
		synchronized (resumeLock)
		{
			off.clear();
			// Same rule as removeFileOperation: during an active walk of resumeTransfers, the
			// removal goes through its iterator.
			if (activeList == resumeTransfers && activeIterator != null)
			{
				activeIterator.remove();
			}
			else
			{
				resumeTransfers.remove(off);
			}
		}
		notifyChanged();
	}

	/** clears all file operation lists and queues */
	private void clearAll()
	{
		// Cancelling first lets operations leave their lists through the iterator; the clears that
		// follow drop whatever entries remain.
		removeFromList(null, fileOperations, fileLock);
		removeFromList(null, transferOperations, transferLock);
		removeFromList(null, resumeTransfers, resumeLock);
		synchronized (fileLock)
		{
			CollectionUtil.clear(fileOperations);
		}
		synchronized (transferLock)
		{
			CollectionUtil.clear(transferOperations);
		}
		synchronized (resumeLock)
		{
			CollectionUtil.clear(resumeTransfers);
		}
	}

	/** disposes object and all active operations */
	public void dispose()
	{
		// The recursive upload queue is stopped and the transfer queue disposed before the lists
		// are cancelled and cleared.
		pendingRequests.stop();
		transferQueue.dispose();
		clearAll();
	}

}
