package qnext.external.services.file.client;

import qnext.external.services.file.common.data.path.VirtualPath2;
import qnext.external.services.lib.external.util.path.SystemPath;

/**
 * An item uploaded into a remote folder: the local file or folder, the remote folder it goes
 * into, and how far the upload is (percent).
 */
public class UploadItem {
    private final SystemPath localPath;

    private final VirtualPath2 remoteFolder;

    private final int percent;

    public UploadItem(SystemPath localPath, VirtualPath2 remoteFolder, int percent) {
        this.localPath = localPath;
        this.remoteFolder = remoteFolder;
        this.percent = percent;
    }

    public SystemPath getLocalPath() {
        return localPath;
    }

    public VirtualPath2 getRemoteFolder() {
        return remoteFolder;
    }

    public int getPercent() {
        return percent;
    }

    /** The local item: the source of the upload. */
    public SystemPath getSourcePath() {
        return localPath;
    }

    /** The remote item the upload makes. */
    public VirtualPath2 getTargetPath() {
        return new VirtualPath2(remoteFolder, localPath.getItemName());
    }
}
