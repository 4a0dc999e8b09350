/*
 * Records the pairing behind one transfer: the remote PersistentFile, the direction, and the
 * source and destination tag paths. TransferItem keeps one as its pair info and accepts one back
 * as import data. Which of the two paths is local depends on the direction flag.
 */
package qnext.external.services.file.client.logic.transferqueue;

import java.io.Serializable;

import qnext.external.services.file.common.io.PersistentFile;
import qnext.external.services.lib.external.util.path.KPath;
import qnext.external.services.lib.external.util.path.SystemPath;

public class KFSPersistentPairInfo implements Serializable{

	private PersistentFile remoteFile;
	private boolean download;
	private KPath srcTagFullName;
	private KPath destTagFullName;

	
	public KFSPersistentPairInfo() {
	}
	
	public KFSPersistentPairInfo(PersistentFile persistentFile, boolean isDownload, KPath srcTagPath, KPath destTagPath) {
		remoteFile = persistentFile;
		download = isDownload;
		this.srcTagFullName = srcTagPath;
		this.destTagFullName = destTagPath;
	}
	
	/**
	 * Leaves the remote file null, so TransferItem.getSize reports -1 for such a download until
	 * setRemotePersistentFile supplies one.
	 */
	public KFSPersistentPairInfo(KPath srcTagPath, KPath destTagPath, boolean isDownload) {
		download = isDownload;
		this.srcTagFullName = srcTagPath;
		this.destTagFullName = destTagPath;
	}

	public PersistentFile getRemotePersistentFile() {
		return remoteFile;
	}

	public void setRemotePersistentFile(PersistentFile remotePersistentFile) {
		this.remoteFile = remotePersistentFile;
	}

	public boolean isDownload() {
		return download;
	}

	
	public KPath getSrcTagFullName() {
		return srcTagFullName;
	}

	public KPath getDestTagFullName() {
		return destTagFullName;
	}

	/** The local end of the pair: the destination of a download, the source of an upload. */
	public SystemPath getLocalSysFullName() {
		// Converts through toString, so the path chosen by the direction must be non-null.
		return new SystemPath((download ? destTagFullName : srcTagFullName).toString());
	}
}
