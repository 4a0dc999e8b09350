/*
 * Keeps one node per directory in a sorted set so entries in the same directory share a parent
 * node. obtain looks a directory up by its File and creates the node, with any missing ancestors,
 * when absent. acquire and release adjust a node's count, and a node removes itself from here at
 * zero.
 */
package com.zalrelix.filescan;

import java.io.File;
import java.util.Comparator;
import java.util.TreeSet;

public final class FileEntryParentList implements Comparator {
    private TreeSet parentSet = new TreeSet(this);
    /**
     * Node that compare last checked a File key against; obtain returns it after contains
     * succeeds.
     */
    private com.zalrelix.filescan.FileEntryParent currentParent = null;
    private String name;
    private String absolutePath;

    public int compare(Object obj1, Object obj2) {
        int result = 0;
        if (obj1 instanceof com.zalrelix.filescan.FileEntryParent) {
            if (obj2 instanceof com.zalrelix.filescan.FileEntryParent) {
                result = obj1.toString().compareTo(obj2.toString());
                if (result == 0) {
                    result = ((com.zalrelix.filescan.FileEntryParent)obj1).getFullPath().compareTo(
                        ((com.zalrelix.filescan.FileEntryParent)obj2).getFullPath());
                }
            }
            else {
                currentParent = (com.zalrelix.filescan.FileEntryParent)obj1;
                result = name.compareTo(currentParent.getDisplayName());
                if (result == 0) {
                    result = absolutePath.compareTo(
                            currentParent.getFullPath());
                }
            }
        }
        else {
            // A File key lands here because TreeSet lookups pass the key first; the name and
            // absolutePath fields stand in for it.
            currentParent = (com.zalrelix.filescan.FileEntryParent)obj2;
            result = name.compareTo(currentParent.getDisplayName());
            if (result == 0) {
                result = absolutePath.compareTo(
                        currentParent.getFullPath());
            }
        }
        return result;
    }

    protected int size() {
        return parentSet.size();
    }

    protected com.zalrelix.filescan.FileEntryParent obtain(File file) {
        if (file == null) {
            return null;
        }
        absolutePath = file.getAbsolutePath();
        name = file.getName();
        // Same naming rule as the node constructor: a root, or a path with no parent part, is
        // named by its absolute path, so lookups and stored nodes compare alike.
        if (name.length() == 0 || file.getParentFile() == null) {
            name = absolutePath;
        }
        if (parentSet.contains(file)) {
            return currentParent;
        }
        com.zalrelix.filescan.FileEntryParent newEntry = new FileEntryParent(this, file);
        // The constructor's own obtain calls overwrite name and absolutePath, but add compares two
        // nodes directly, so those fields are not used here.
        if (!parentSet.add(newEntry)) {
            return null;
        }
        return newEntry;
    }

    protected void remove(com.zalrelix.filescan.FileEntryParent entry) {
        parentSet.remove(entry);
    }

    protected void acquire(com.zalrelix.filescan.FileEntryParent entry) {
        if (entry != null) {
            entry.acquire();
        }
    }

    protected void release(com.zalrelix.filescan.FileEntryParent entry) {
        if (entry != null) {
            entry.release(this);
        }
    }
}
