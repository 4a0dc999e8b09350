/*
 * Remembers each scanned file as an entry and turns a pass over the filters into change events.
 * beginScan clears every seen flag, scanFile marks or adds entries and reports fileChanged or
 * fileAdded, and endScan removes unseen entries and reports fileRemoved. Directory parts of the
 * paths are shared through a FileEntryParentList whose reference counts follow entries in and out.
 */
package com.zalrelix.filescan;

import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.TreeSet;

/**
 * The <b>FileCollection</b> manages a collection of file entries using a
 * tree set for speed and finds changes relative to previously passes through
 * the filter list.
 *
 * @see com.zalrelix.filescan.FileEntry
 */

public class FileCollection implements Comparator {
    private TreeSet entries = new TreeSet(this);
    private com.zalrelix.filescan.BackgroundFileScanner scanner;
    /**
     * Entry that compare last checked a File key against; after entries.contains(file) returns
     * true it is the matching entry.
     */
    private com.zalrelix.filescan.FileEntry currentEntry = null;
    private FileEntryParentList parents = new FileEntryParentList();
    /**
     * Name and absolute path of the File being looked up, set by scanFile before the lookup.
     */
    private String name;
    private String absolutePath;

    protected FileCollection(com.zalrelix.filescan.BackgroundFileScanner scanner) {
        this.scanner = scanner;
    }

    /**
     * Removes entries one by one, releasing the parent directory references each one holds.
     */
    protected void releaseEntries() {
        while (entries.size() > 0) {
            com.zalrelix.filescan.FileEntry entry = (com.zalrelix.filescan.FileEntry)entries.first();
            entries.remove(entry);
            entry.release(parents);
        }
    }

    public int compare(Object obj1, Object obj2) {
        int result = 0;
        if (obj1 instanceof com.zalrelix.filescan.FileEntry) {
            if (obj2 instanceof com.zalrelix.filescan.FileEntry) {
                result = obj1.toString().compareTo(obj2.toString());
                if (result == 0) {
                    result = ((com.zalrelix.filescan.FileEntry)obj1).getFullPath().compareTo(
                        ((com.zalrelix.filescan.FileEntry)obj2).getFullPath());
                }
            }
            else {
                currentEntry = (com.zalrelix.filescan.FileEntry)obj1;
                result = name.compareTo(currentEntry.getDisplayName());
                if (result == 0) {
                    result = absolutePath.compareTo(
                        currentEntry.getFullPath());
                }
            }
        }
        else {
            // A File key arrives here because TreeSet lookups pass the key first; it is
            // represented by the name and absolutePath fields and compared by name, then full
            // path, as two entries are.
            currentEntry = (com.zalrelix.filescan.FileEntry)obj2;
            result = name.compareTo(currentEntry.getDisplayName());
            if (result == 0) {
                result = absolutePath.compareTo(
                    currentEntry.getFullPath());
            }
        }
        return result;
    }

    protected void scanFile(File file) {
        if (!scanner.isClosed()) {
            absolutePath = file.getAbsolutePath();
            name = file.getName();
            // A root such as / has an empty name, so its absolute path is used, matching the name
            // FileEntry gives an entry without a parent.
            if (name.length() == 0) {
                name = absolutePath;
            }
            if (entries.contains(file))
            {
                currentEntry.setSeen(true);
                // Any timestamp difference counts; storing the new value stops the same change
                // from firing again.
                if (currentEntry.isModified(file)) {
                    currentEntry.setLastModified(file.lastModified());
                    if (scanner.getListener() != null) {
                        scanner.getListener().fileChanged(currentEntry.getFullPath());
                    }
                }
            }
            else {
                // New entries start seen, so this pass's endScan keeps them.
                com.zalrelix.filescan.FileEntry newEntry = new com.zalrelix.filescan.FileEntry(parents, file);
                if (entries.add(newEntry)) {
                    if (scanner.getListener() != null) {
                        scanner.getListener().fileAdded(newEntry.getFullPath());
                    }
                }
            }
        }
    }

    protected void beginScan() {
        Iterator iterator = entries.iterator();
        com.zalrelix.filescan.FileEntry next;
        while (iterator.hasNext()) {
            next = (com.zalrelix.filescan.FileEntry)iterator.next();
            next.setSeen(false);
        }
        if (scanner.getListener() != null && !scanner.isClosed()) {
            scanner.getListener().scanStarting();
        }
    }

    protected void endScan() {
        // Unseen entries are gathered first so the set is not changed while its iterator is in
        // use.
        ArrayList garbage = new ArrayList();
        Iterator iterator = entries.iterator();
        com.zalrelix.filescan.FileEntry next;
        while (iterator.hasNext()) {
            next = (com.zalrelix.filescan.FileEntry)iterator.next();
            if (!next.isSeen()) {
                garbage.add(next);
            }
        }
        com.zalrelix.filescan.FileEntry garbageEntry;
        // Stops early once the scanner closes; the per-file delay waits on the scanner's monitor,
        // so this must run while that lock is held, as it is in the scanner's run loop.
        for (int i = 0; i < garbage.size() && !scanner.isClosed(); i++) {
            garbageEntry = (com.zalrelix.filescan.FileEntry)garbage.get(i);
            entries.remove(garbageEntry);
            garbageEntry.release(parents);
            if (scanner.getListener() != null) {
                scanner.getListener().fileRemoved(garbageEntry.getFullPath());
            }
            scanner.waitDelay(scanner.getDelayBetweenFiles());
        }
        if (scanner.getListener() != null && !scanner.isClosed()) {
            scanner.getListener().scanEnding();
        }
    }
}
