package com.zalrelix.filescan;

/**
 * The <b>BackgroundFileListener</b> interface is implemented by objects that
 * listen for file changes by a <code>com.zalrelix.filescan.BackgroundFileScanner</code>.
 *
 * @see com.zalrelix.filescan.BackgroundFileScanner
 */

public interface BackgroundFileListener {
    /**
     * Called when a file changes.
     *
     * @param file
     *          Full path to the file that changed.
     */
    public void fileChanged(String file);

    /**
     * Called when a file is added.
     *
     * @param file
     *          Full path to the file that was added.
     */
    public void fileAdded(String file);

    /**
     * Called when a file is removed.
     *
     * @param file
     *          Full path to the file that was removed.
     */
    public void fileRemoved(String file);

    /**
     * Called when the scanner begins a new scan from the first file filter.
     */
    public void scanStarting();

    /**
     * Called when the scanner reaches the end of a scan.
     */
    public void scanEnding();

    /**
     * Called when the scanner begins scanning an individual file set.
     * @param directory
     *          The absolute directory path being scanned.
     */
    public void fileSetStarting(String directory);

    /**
     * Called when the scanner ends scanning an individual file set.
     * @param directory
     *          The absolute directory path being scanned.
     */
    public void fileSetEnding(String directory);

    /**
     * Called by the scanner when the list of file filters has changed. This
     * implies that the next process pass will start from the first file
     * filter.
     */
    public void scanReset();
}
