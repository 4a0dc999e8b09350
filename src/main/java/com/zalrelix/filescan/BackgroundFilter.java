package com.zalrelix.filescan;

/**
 * The <b>BackgroundFilter</b> defines the filters that allow the
 * <code>com.zalrelix.filescan.BackgroundFileScanner</code> to efficiently find
 * and rescan for only the filtered file types.
 *
 * @see com.zalrelix.filescan.BackgroundFileScanner
 */
public final class BackgroundFilter {
    /**
     * Values are stored as given; the pattern array is not copied, so later changes by the caller
     * reach the next scan. equals is not overridden, so two filters with equal values both count
     * as distinct.
     */
    private String path;
    private String[] filter;
    private boolean recursive;

    /**
     * Constructs a <b>BackgroundFilter</b> specifying the directory path to the
     * files, an array of regular expressions identifying the files to be scanned
     * and whether the scan is to include subdirectories.
     *
     * @param path
     *          Path to the interested files.
     * @param filter
     *          Array of regular expressions identifying the files to be scanned.
     * @param recursive
     *          <b>true</b> to scan subdirectories.
     */
    public BackgroundFilter(String path, String[] filter, boolean recursive) {
        // A relative path is resolved against the working directory when the scanner builds a File
        // from it.
        this.path = path;
        this.filter = filter;
        this.recursive = recursive;
    }

    /**
     * Gets the directory path to the filtered files.
     * @return
     *          The directory path to the filtered files as a string.
     */
    public String getPath() {
        return path;
    }

    /**
     * Gets the array of regular expressions that identify the files to be
     * scanned.
     *
     * @return
     *          The array of regular expressions that identify the files to be
     *          scanned.
     */
    public String[] getFilter() {
        return filter;
    }

    /**
     * Gets a value indicating whether the scan is to include subdirectories.
     * @return <b>true</b> to scan subdirectories; <b>false</b> otherwise.
     */
    public boolean isRecursive() {
        return recursive;
    }
}
