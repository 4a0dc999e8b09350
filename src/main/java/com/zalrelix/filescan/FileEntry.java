/*
 * Holds what a scanned file needs to be found again and checked for change: its name, its
 * last-modified time, a shared parent directory node and a seen flag.
 */
package com.zalrelix.filescan;

import java.io.File;

/**
 * This object is a selective clone of <code>java.io.File</code> containing
 * only enough data to identify the <code>com.zalrelix.filescan.FileEntry</code>
 * and find changes when it is rescanned.
 *
 */

public final class FileEntry {
    private boolean seen = true;
    private long lastModified;
    private String name;
    private com.zalrelix.filescan.FileEntryParent parent;

    protected FileEntry(FileEntryParentList parents, File file) {
        File current = file.getParentFile();
        parent = parents.obtain(current);
        // Acquiring counts this entry on the parent and every ancestor, and release undoes it.
        parents.acquire(parent);
        name = new String(parent != null ? file.getName() : file.getAbsolutePath());
        lastModified = file.lastModified();
    }

    protected void release(FileEntryParentList parents) {
        parents.release(parent);
    }

    public String toString() {
        return name;
    }

    protected String getDisplayName() {
        return toString();
    }

    protected String getFullPath() {
        String parentPath = "";
        if (parent != null) {
            parentPath = parent.getFullPath();
            // The separator is added only when missing, so a root parent / and name a.txt give
            // /a.txt rather than //a.txt.
            if (!parentPath.endsWith(File.separator)) {
                parentPath = parentPath + File.separator;
            }
        }
        return parentPath + name;
    }

    protected void setSeen(boolean value) {
        seen = value;
    }

    protected boolean isSeen() {
        return seen;
    }

    protected void setLastModified(long value) {
        lastModified = value;
    }

    protected boolean isModified(File file) {
        // Any difference counts, so a file restored to an older timestamp is also reported as
        // changed.
        return file.lastModified() != lastModified;
    }
}
