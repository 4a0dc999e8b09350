/*
 * Starts a recursive download of the directories a client listed. execute checks the parent
 * directory and sorts the listed items into paths to download and a collection of accepted items.
 * It sends that collection back in a status. It then returns a RecursiveDownloader as the
 * follow-on OperationHandler, or null when nothing should run.
 */
package qnext.external.services.file.tasks.handlers;

import java.util.Vector;

import qnext.external.services.file.common.data.message.KFSTransferData;
import qnext.external.services.file.common.data.message.KOperationBase;
import qnext.external.services.file.common.data.message.OperationType;
import qnext.external.services.file.common.data.message.ResourceListMessage;
import qnext.external.services.file.common.data.message.StatusMessage;
import qnext.external.services.file.common.data.path.VirtualPath2;
import qnext.external.services.file.common.data.resource.CompositeResource;
import qnext.external.services.file.common.data.resource.KFSListResource;
import qnext.external.services.file.common.data.resource.ResourceFactory;
import qnext.external.services.file.common.data.resource.StatResource;
import qnext.external.services.file.common.net.Transmitter;
import qnext.external.services.file.storage.FileSharingDataStorage;
import qnext.external.services.file.tasks.OperationHandler;
import qnext.external.services.file.tasks.RecursiveDownloader;
import qnext.external.services.file.tasks.RequestContext;
import qnext.external.services.file.tasks.ServerPool;

/** Download directories operation */
public class ListDownloadHandler extends TaskHandler {
    /**
     * Creates selected type of operation handler
     * @param server - server reference
     */
    public ListDownloadHandler(ServerPool server) {
        super(server);
    }
    
    /** Prepares download of the requested directories */
    @Override
    public OperationHandler execute(RequestContext context) {
        RecursiveDownloader result = null;
        Transmitter transmitter = context.getNetTransmitter();
        KFSTransferData data = context.getData();
        FileSharingDataStorage storage = server.getDataStore();
        Long packetUID = data.getPacketUID();
        if (null != data && data instanceof ResourceListMessage) {
            KFSListResource resource = ((ResourceListMessage) data).getResource();
            Vector list = resource.getList();
            VirtualPath2 pathVirtual = resource.getPathVirtual();
            StatusMessage statusMessage = new StatusMessage(304, packetUID, OperationType.DOWNLOAD, pathVirtual);
            boolean proceed = true;
            // The root is never listed, so it passes without a check. Any other parent must be
            // listable, or the request stops with the status that listDirectory filled.
            if (pathVirtual.isRoot() == false) {
                storage.listDirectory(pathVirtual, false, statusMessage);
                proceed = statusMessage.isSucceed();
            }
            // The collection is sent in the reply even when proceed is false, in which case it
            // stays empty.
            KFSListResource collection = new KFSListResource(pathVirtual);
            if (proceed) {
                RecursiveDownloader downloader = new RecursiveDownloader(transmitter, packetUID, storage);
                for (int i = 0; i < list.size(); ++i) {
                    StatResource item = (StatResource) list.get(i);
                    if (null != item) {
                        VirtualPath2 childPath = null;
                        // A composite item supplies its own child path and adds an empty resource
                        // to the collection, with no permission check here.
                        if (item instanceof CompositeResource) {
                            childPath = ((CompositeResource) item).getChildren();
                            collection.put(ResourceFactory.createEmpty());
                        } else if (item.isDirectory()) {
                            childPath = new VirtualPath2(pathVirtual, item.getName());
                            if (storage.checkPermission((KOperationBase) OperationType.DOWNLOAD, childPath,
                                    (StatusMessage) null).isSucceed()) {
                                collection.put(item);
                            } else {
                                childPath = null;
                            }
                        }
                        if (null != childPath) {
                            downloader.addPath(childPath);
                        }
                    }
                }
                // The request fails if the list had items but none was accepted. For example, two
                // listed directories that are both refused leave a size of 0 against 2, so no
                // downloader is returned. An empty list gives 0 against 0 and still returns a
                // downloader with no paths.
                if (0 == collection.size() && list.size() > 0) {
                    statusMessage.setError(3);
                } else {
                    result = downloader;
                }
            }
            // The status is sent on every path that reaches this point, but the caller receives
            // the downloader only when the request succeeded.
            statusMessage.setResource(collection);
            transmitter.sendStatus(statusMessage);
        } else {
            ServerPool.logInvalidPointer(data, "KFSRequestDownloadOperation");
        }
        return result;
    }
}
