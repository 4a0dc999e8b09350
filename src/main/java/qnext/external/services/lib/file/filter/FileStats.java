/*
 * Holds four counters that a subclass's store method fills; getTotalCount sums files, folders and
 * other items, while totalSize is kept apart.
 */
package qnext.external.services.lib.file.filter;

import qnext.external.services.lib.core.ValueStore;

/** Keeps statistics on files.
 */
public abstract class FileStats implements ValueStore
{
protected long fileCount;
protected long folderCount;
protected long otherCount;
protected long totalSize;

/**
 * Zeroes all four counters so the same instance can tally another walk.
 */
protected void reset() {
	fileCount=0;
	folderCount=0;
	otherCount=0;
	totalSize=0;
	}

public long getTotalCount() { return fileCount+folderCount+otherCount; }
public long getFileCount() { return fileCount; }
public long getFolderCount() { return folderCount; }
public long getOtherCount() { return otherCount; }
public long getTotalSize() { return totalSize; }

public String toString() {
	return "Files: "+fileCount+"; Folders: "+folderCount+"; Other: "+otherCount+"; Total size: "+totalSize;
	}

}
