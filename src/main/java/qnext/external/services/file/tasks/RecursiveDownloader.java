/*
 * Sends a client the directory listings under requested paths as a series of status messages.
 * Callers queue paths with addPath before execute runs. For a ListPath, execute first sends the
 * list with inaccessible items removed, then walks each directory item through downloadRecursive,
 * and fillResource rewrites the nested listings under the list's root. For other paths it checks
 * download permission and then walks the path. The volatile running flag is set by execute and
 * cleared by executeWith from another thread, which stops the walk at its next check. A closing
 * message reports whether the walk ran to the end.
 */
package qnext.external.services.file.tasks;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.Vector;

import qnext.external.services.util.log.Logger;
import qnext.external.services.util.log.Logger.LogLevel;
import qnext.external.services.file.common.debug.DebugFlags;
import qnext.external.services.file.common.net.Transmitter;
import qnext.external.services.file.common.data.message.KMessageStatus;
import qnext.external.services.file.common.data.message.KOperationBase;
import qnext.external.services.file.common.data.message.OperationType;
import qnext.external.services.file.common.data.message.StatusMessage;
import qnext.external.services.file.common.data.path.VirtualPath2;
import qnext.external.services.file.common.data.resource.KFSListResource;
import qnext.external.services.file.common.data.resource.PathListResource;
import qnext.external.services.file.common.data.resource.PathResource;
import qnext.external.services.file.common.data.resource.ListPath;
import qnext.external.services.file.common.data.resource.StatResource;
import qnext.external.services.file.common.io.FileTransfer;
import qnext.external.services.file.storage.FileSharingDataStorage;

/*
* Handler for recurive downloading of directory content.
 */
public class RecursiveDownloader implements OperationHandler {

	/**
	 * Package-visible switch; when true, downloadRecursive logs every response it sends.
	 */
	static boolean logEnabled = false;
	private Transmitter sender;
	private Long userId;
	private FileSharingDataStorage fileSystem;
	/**
	 * Filled by addPath, consumed by execute and cleared at the end of execute.
	 */
	private LinkedList pendingPaths;
	/**
	 * Holds the virtual path of the ListPath being processed and is null otherwise. While it is
	 * set, fillResource rewrites each nested listing under it.
	 */
	private VirtualPath2 rootPath;
	/**
	 * Holds the parent of the directory item being walked. fillResource strips it from each listed
	 * path to get the part below that parent.
	 */
	private VirtualPath2 parentPath;
	/**
	 * It is volatile because executeWith clears it on another thread while execute and
	 * downloadRecursive read it.
	 */
	volatile private boolean running;


	public RecursiveDownloader(Transmitter communication, Long id, FileSharingDataStorage fileSystem) {
		this.sender = communication;
		this.userId = id;
		this.fileSystem = fileSystem;
		this.pendingPaths = new LinkedList();
		this.rootPath = null;
		this.parentPath = null;
		running = false;
	}

	/**
	 * Add path to list of downloaded files(directories).
	 */
	public void addPath(VirtualPath2 path) {
		FileTransfer.log("RecursiveDownload.addPath(): " + path);
		pendingPaths.add(path);
	}

	/**
	 * Download files from directory recursively.
	 *
	 * @param fullPath File system path.
	 */
	public void downloadRecursive(VirtualPath2 fullPath) {

		// Checked on entry, so once the flag is cleared every nested call returns at once and the
		// recursion unwinds.
		if (!running) {
			return;
		}

		try {
			FileTransfer.log("RecursiveDownload.downloadRecursive(): fullPath is" + fullPath);

			// The response is built before the validity check, so both the valid and the invalid
			// branch send one message for this path.
			StatusMessage response = createRequest(userId, fullPath);

            if (fileSystem.toLibPath(fullPath).isValid()) {

                fillResource(response, fullPath);
                // The listing is sent before any child is visited, so the client gets the
                // directories in pre-order. For example, if a holds b and c, and b holds d, the
                // messages go out for a, a/b, a/b/d, then a/c.
                sender.sendStatus(response);
                if (logEnabled) {
                    FileTransfer.log("sendResponse: " + fullPath + "; success = " + response.isSucceed());
                }

                if (response.isSucceed()) {
                    KFSListResource resource = (KFSListResource) response.getResource();
                    if (resource != null) {
                        Vector directoryList = resource.getList();
                        if (directoryList != null) {
                            // Only directory entries recurse; files appear only inside their
                            // parent's listing.
                            for (int i = 0; i < directoryList.size(); i++) {
                                StatResource stat = (StatResource) directoryList.get(i);
                                if (stat.isDirectory()) {
                                    // The child path is built on a copy, so fullPath stays
                                    // unchanged for the remaining siblings.
                                    VirtualPath2 newPath = new VirtualPath2(fullPath);
                                    newPath.addChild(stat.getName());
                                    downloadRecursive(newPath);
                                }

                                // Checked after each entry, so a stop that happens during a nested
                                // walk also ends this level.
                                if (!running) {
                                    return;
                                }
                            }
                        }
                    }
                }
            }
            else{
                // When the storage path is invalid, the client still gets a response for the path,
                // carrying error 9 and no listing.
                response.setError(9);
                sender.sendStatus(response);
            }
		} catch (Throwable e) {
			// Throwable is caught here, so a failure in one subtree is only logged and the caller
			// goes on with its next entry.
			Logger.logException(e, LogLevel.ERROR);
		}
	}


	/**
	 * Execute asychronous task.
	 *
	 * @param context Contained data and info about requestor.
	 */
	public void execute(RequestContext context) {
		// Set before the loop; from this point executeWith can end the walk at any time.
		running = true;
		Iterator it = pendingPaths.iterator();
		while (it.hasNext() && running) {
			VirtualPath2 path = (VirtualPath2) it.next();
			if (path instanceof ListPath) {
				try {
					ListPath list = (ListPath) path;
					KFSListResource resources = list.getResources();
					// Items the storage cannot return are dropped before anything is sent, so the
					// first message carries only the remaining items.
					ListPath recheckedList = filterExistingItems(list);

					StatusMessage response = createRequest(userId, resources.getPathVirtual());
					response.setResource(recheckedList);
					sender.sendStatus(response);
					// Set only after the filtered list is sent, so that list keeps its own paths
					// and only the nested listings are rewritten.
					rootPath = resources.getPathVirtual();
					Vector items = recheckedList.getResources().getList();
					// Only directory items are walked. File items reach the client only through
					// the filtered list sent above.
					for (int i = 0; i < items.size() && running; i++) {
						PathResource resource = (PathResource) items.elementAt(i);

						VirtualPath2 itemPath = resource.getVirtualPath();
						if (itemPath != null) {
							FileTransfer.log("Server - download request for " + itemPath.getFullName());

							if (resource.isDirectory()) {
								// parentPath is set just around the walk of this item, so
								// fillResource can compute each nested path relative to the item's
								// parent.
								parentPath = itemPath.getParent();
                                downloadRecursive(itemPath);
								parentPath = null;
							}
						}
					}
					// Reset so that a following plain path is listed without rewriting.
					rootPath = null;
				} catch (Throwable e) {
					Logger.logException(e, LogLevel.ERROR);
				}
			} else {
				// A plain path is walked only if the DOWNLOAD permission check succeeds; a denied
				// path sends no message at all.
				KMessageStatus status = fileSystem.checkPermission((KOperationBase) OperationType.DOWNLOAD, path, null);
                FileTransfer.log("Server - download request for " + path.getFullName());
				if (status.isSucceed()) {
					downloadRecursive(path);
				}
			}
		}

		// The closing message's resource is true if the loop finished and false if executeWith
		// stopped it.
		StatusMessage output = RecursiveDownloader.createStatusMessage(userId, running);
		sender.sendStatus(output);
		// Cleared so a later execute does not send the same paths again.
		pendingPaths.clear();
	}

	/**
	 * Signals stop execution.
	 *
	 * @param context Concurrently running operation.
	 */
	public void executeWith(RequestContext context, RequestContext other) {
		// Only clears the flag and ignores both arguments. A message already being built is still
		// sent, and the walk ends at its next check.
		running = false;
	}

	/**
	 * Sends an empty result; the handler never reports itself ready.
	 *
	 * @return always <code>false</code>.
	 */
	public boolean isReady() {
		// Every call sends a status message, so each caller of isReady triggers one empty-result
		// message.
		sendEmptyResult();

		return false;
	}

	private void sendEmptyResult() {
		StatusMessage response;
		response = createEmptyRequest(userId);
		// The message is also logged when a debug data location is configured.
		if (null != DebugFlags.dataLocation) {
			Logger.logTo(DebugFlags.dataLocation, "-> Server Download recursive: " + response);
		}
		sender.sendStatus(response);
	}


	private void fillResource(StatusMessage response, VirtualPath2 relativePath) {
		fileSystem.listResources(OperationType.DOWNLOAD, relativePath, false, response);

		// The rewrite happens only while a ListPath is being processed and the listing succeeded;
		// otherwise the response keeps the storage's own paths.
		if ((null != rootPath) && (false != response.isSucceed())) {

			VirtualPath2 newPath = null;
			// This relies on parentPath being set; execute sets it whenever rootPath is set and
			// downloadRecursive runs.
			String partialPath = relativePath.getReminder(parentPath).getFullName();
			newPath = new VirtualPath2(rootPath, partialPath);
			// A successful response with no resource is left as it is.
			if (null != ((KFSListResource) response.getResource())) {
				response.setResource(new PathListResource((KFSListResource) response.getResource(), newPath));
			}
		}
	}

	/**
	 * Check access to listed resources and return list of accesible items.
	 * Returns list of paths to access. If we can't access any file it excludes him from the result.
	 *
	 * @return List of files in the directory.
	 *         If we can't access this resource than it does not include in list.
	 */
	private ListPath filterExistingItems(ListPath listPath) {

		// The filtered list is always rooted at ROOT_PATH, whatever the root of the input list.
		KFSListResource recheckedResources = new KFSListResource(VirtualPath2.ROOT_PATH);

		Vector items = listPath.getResources().getList();
		for (int i = 0; i < items.size(); i++) {
			Object item = items.elementAt(i);
			// Null entries and entries that are not a PathResource are dropped without a check.
			if (item != null) {
				if (item instanceof PathResource) {
					PathResource pathResource = (PathResource) item;
					VirtualPath2 path = pathResource.getVirtualPath();
					// Each item gets a fresh response, so one failed lookup cannot affect the
					// result for the next item.
					StatusMessage response = new StatusMessage(0, null, OperationType.DOWNLOAD, listPath);
					fileSystem.getResource(OperationType.DOWNLOAD, path, false, response);
					if (response.isSucceed()) {
						// The item is kept as the client sent it; the storage's response only
						// decides whether it is included.
						recheckedResources.put(pathResource);
					}
				}
			}
		}

		return new ListPath(recheckedResources);
	}


	private static StatusMessage createRequest(Long userID, VirtualPath2 path) {
		// Every message from this handler uses code 304 and the DOWNLOAD operation type; only the
		// path and resource differ.
		return new StatusMessage(
				304, userID, OperationType.DOWNLOAD, path);
	}

	private static StatusMessage createStatusMessage(
			Long userID, boolean success) {
		StatusMessage request = new StatusMessage(
				304, userID, OperationType.DOWNLOAD, null);
		// The result flag travels as a Boolean resource with no path.
		request.setResource(new Boolean(success));

		return request;
	}


	private static StatusMessage createEmptyRequest(
			Long userID) {

		VirtualPath2 path = new VirtualPath2();
		StatusMessage request = new StatusMessage(
				304, userID,
				OperationType.DOWNLOAD, path,
				105);
		// The status is set to 3 after construction, on top of the 105 passed to the constructor.
		request.getStatus().setStatus(3);

		return request;
	}
}
