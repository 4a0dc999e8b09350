/*
 * Directory node shared by the entries beneath it; the parent link rebuilds full paths and carries
 * reference counts up the chain.
 */
package com.zalrelix.filescan;

import java.io.File;

public final class FileEntryParent {
    private String name;
    private int refCount = 0;
    private com.zalrelix.filescan.FileEntryParent parent;

    protected FileEntryParent(FileEntryParentList parents, File file) {
        File current = file.getParentFile();
        // Obtaining the parent may construct it, so building one node also creates any missing
        // ancestors.
        parent = parents.obtain(current);
        name = new String(parent != null ? file.getName() : file.getAbsolutePath());
    }

    public String toString() {
        return name;
    }

    protected String getDisplayName() {
        return toString();
    }

    protected void acquire() {
        refCount++;
        if (parent != null) {
            parent.acquire();
        }
    }

    protected void release(com.zalrelix.filescan.FileEntryParentList parents) {
        // Counts mirror acquire up the chain: entries /a/x and /a/y give node a a count of two,
        // and it leaves the list only after both release.
        refCount--;
        if (refCount == 0) {
            parents.remove(this);
        }
        if (parent != null) {
            parent.release(parents);
        }
    }

    protected String getFullPath() {
        String parentPath = "";
        if (parent != null) {
            parentPath = parent.getFullPath();
            if (!parentPath.endsWith(File.separator)) {
                parentPath = parentPath + File.separator;
            }
        }
        return parentPath + name;
    }
}
