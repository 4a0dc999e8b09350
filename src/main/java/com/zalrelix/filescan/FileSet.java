/*
 * Cursor over one directory's listing, handing out files in listing order until it returns null.
 */
package com.zalrelix.filescan;

import java.io.File;

/**
 * This is a simple file set representing a specific directory.
 */
public class FileSet {
    private File[] files;
    private int index;
    private File directory;

    protected FileSet(File directory, File[] files) {
        this.files = files;
        this.directory = directory;
        this.index = 0;
    }

    protected void clear() {
        files = new File[0];
        index = 0;
    }

    /**
     * Zero before the first nextFile call, which the scanner uses to report fileSetStarting.
     */
    protected int getIndex() {
        return index;
    }

    protected File getDirectory() {
        return directory;
    }

    protected File nextFile() {
        if (index == files.length) {
            return null;
        }
        File test = files[index++];
        if (test.isDirectory()) {
            // Skips . and .. entries by recursing to the next file.
            if (test.getName().equals(".") || test.getName().equals("..")) {
                return nextFile();
            }
        }
        return test;
    }
}
