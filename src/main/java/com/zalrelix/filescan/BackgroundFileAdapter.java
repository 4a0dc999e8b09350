package com.zalrelix.filescan;

/**
 * The <b>BackgroundFileAdapter</b> implements the
 * <code>com.zalrelix.filescan.BackgroundFileListener</code> interface providing
 * empty implementations of all the <code>com.zalrelix.filescan.BackgroundFileListener</code>
 * interface methods.
 *
 * @see com.zalrelix.filescan.BackgroundFileListener
 */

public class BackgroundFileAdapter implements BackgroundFileListener {
    /**
     * Called when a file changes.
     *
     * @param file
     *          Full path to the file that changed.
     */
    @Override
	public void fileChanged(String file) {
    }

    /**
     * Called when a file is added.
     *
     * @param file
     *          Full path to the file that was added.
     */
    @Override
	public void fileAdded(String file) {
    }

    /**
     * Called when a file is removed.
     *
     * @param file
     *          Full path to the file that was removed.
     */
    @Override
	public void fileRemoved(String file) {
    }

    /**
     * Called when the scanner begins a new scan from the first file filter.
     */
    @Override
	public void scanStarting() {
    }

    /**
     * Called when the scanner reaches the end of a scan.
     */
    @Override
	public void scanEnding() {
    }

    /**
     * Called by the scanner when the list of file filters has changed. This
     * implies that the next process pass will start from the first file
     * filter.
     */
    @Override
	public void scanReset() {
    }

    /**
     * Called when the scanner begins scanning an individual file set.
     * @param directory
     *          The absolute directory path being scanned.
     */
    @Override
	public void fileSetStarting(String directory) {
    }

    /**
     * Called when the scanner ends scanning an individual file set.
     * @param directory
     *          The absolute directory path being scanned.
     */
    @Override
	public void fileSetEnding(String directory) {
    }
}
