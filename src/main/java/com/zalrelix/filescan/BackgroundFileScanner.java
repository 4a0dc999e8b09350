package com.zalrelix.filescan;

import java.io.File;
import java.util.ArrayList;

/**
 * The <b>BackgroundFileScanner</b> scans specified file directories by a list
 * of filters and detects file additions and deletions in a background thread
 * using a reasonably minimal amount of system resources.
 *
 * @see com.zalrelix.filescan.BackgroundFileListener
 * @see com.zalrelix.filescan.BackgroundFilter
 */

public final class BackgroundFileScanner extends Thread {
    /**
     * All delays are in milliseconds; the setters raise anything below MIN_DELAY to it.
     */
    private static final long MIN_DELAY             = 10L;        // Minimum of .01 second between file processing.
    private static final long DEFAULT_DELAY         = 80L;        // Default of .08 second between file processing.
    private static final long DEFAULT_PASS_DELAY    = 20000L;     // Default of 20 seconds between passes.
    private static final long DEFAULT_FILTER_DELAY  = 80L;        // Default of .08 second between filters.
    private static final int DEFAULT_REPEAT_COUNT   = 1;          // Default of 1 file processed per loop.

    private BackgroundFileListener listener;
    private long delayBetweenFiles = DEFAULT_DELAY;
    private long delayBetweenPasses = DEFAULT_PASS_DELAY;
    private long delayBetweenFilters = DEFAULT_FILTER_DELAY;
    private int processRepeatCount = DEFAULT_REPEAT_COUNT;

    private ArrayList fileFilters = new ArrayList();
    private boolean paused = false;
    private boolean closed = false;
    private boolean filtersChanged = false;
    /**
     * Index of the next filter to scan. After a scan it sits one past the filter in use, so the
     * current filter is filterIndex - 1.
     */
    private int filterIndex = 0;

    /**
     * Stack of directory listings still being walked. The last one is processed first, so a
     * subdirectory is finished before the rest of its parent.
     */
    private ArrayList fileSets = new ArrayList();
    private FileFilter fileFilter = new FileFilter(this);
    private FileCollection fileCollection = new FileCollection(this);
    /**
     * True once beginScan has run for the current pass, so the end of the pass does not run it a
     * second time.
     */
    private boolean wrapped = false;
    private boolean processHidden = false;

    private static ThreadGroup threadGroup = null;

    /**
     * Constructs a <b>BackgroundFileScanner</b> specifying a listener for
     * callbacks and a name to identify this <b>BackgroundFileScanner</b>
     * when debugging.
     *
     * @param listener
     *          The listener that receives callbacks.
     * @param name
     *          The name of the <b>BackgroundFileScanner</b> used for debugging.
     */
    public BackgroundFileScanner(BackgroundFileListener listener, String name) {
        // The group is read here, so setThreadGroup affects only scanners constructed after it.
        // Only its first non-null group is ever kept.
        super(threadGroup, name);
        // Daemon, so a scanner that is never closed does not keep the JVM alive.
        setDaemon(true);
        setPriority(MIN_PRIORITY);
        this.listener = listener;
    }

    public static void setThreadGroup(ThreadGroup tGroup) {
        if (BackgroundFileScanner.threadGroup == null) {
            BackgroundFileScanner.threadGroup = tGroup;
        }
    }

    /**
     * Sets a value indicating whether to process hidden files.
     * @param value
     *          <b>true</b> to process hidden files; <b>false</b> otherwise.
     */
    public void setProcessHidden(boolean value) {
        processHidden = value;
    }

    /**
     * Gets a value indicating whether to process hidden files.
     * @return <b>true</b> if hidden files are processed; <b>false</b> otherwise.
     */
    public boolean getProcessHidden() {
        return processHidden;
    }

    /**
     * Sets the number of milliseconds to delay between processing files.
     * @param value
     *          A number of milliseconds between file processing.
     */
    public void setDelayBetweenFiles(long value) {
        // Values below 10 ms become 10, e.g. 0 or -5 gives 10.
        delayBetweenFiles = Math.max(value, MIN_DELAY);
    }

    /**
     * Sets the number of files to process before delaying.
     *
     * @param value
     *          The number of files between delays represented as an integer.
     *          A value less then one will be set to 1.
     */
    public void setProcessRepeatCount(int value) {
        // Clamped to 1..100, e.g. 0 gives 1 and 500 gives 100.
        processRepeatCount = Math.min(Math.max(value, 1), 100);
    }

    /**
     * Gets the number of milliseconds to delay between processing files.
     * @return
     *          The value of the number of milliseconds between file
     *          processing represented as a long. The default is 80 milliseconds.
     */
    public long getDelayBetweenFiles() {
        return delayBetweenFiles;
    }

    /**
     * Sets the number of milliseconds to delay between processing each
     * complete pass over the file filter list.
     * @param value
     *          The number of milliseconds to delay between processing each
     *          complete pass over the file filter list.
     */
    public void setDelayBetweenPasses(long value) {
        delayBetweenPasses = Math.max(value, MIN_DELAY);
    }

    /**
     * Gets the number of milliseconds to delay between processing each
     * complete pass over the file filter list.
     * @return
     *          The value of the number of milliseconds to delay between
     *          processing each complete pass over the file filter list
     *          represented as a long. The default is 20,000 milliseconds.
     */
    public long getDelayBetweenPasses() {
        return delayBetweenPasses;
    }

    /**
     * Sets the number of milliseconds to delay between processing each
     * filter in the file filter list.
     * @param value
     *          The number of milliseconds to delay between processing each
     *          filter in the file filter list.
     */
    public void setDelayBetweenFilters(long value) {
        delayBetweenFilters = Math.max(value, MIN_DELAY);
    }

    /**
     * Gets the number of milliseconds to delay between processing each
     * filter in the file filter list.
     * @return
     *          The value of the number of milliseconds to delay between
     *          processing each filter in the file filter list represented as
     *          a long. The default is 80 milliseconds.
     */
    public long getDelayBetweenFilters() {
        return delayBetweenFilters;
    }

    /**
     * Adds a new file filter to the list of file filters to be processed. Each
     * file filter is processed in order after the file set of files in each
     * directory is processed.
     * @param value
     *          The <code>com.zalrelix.filescan.BackgroundFilter</code> to be
     *          added to the list of filters.
     * @see com.zalrelix.filescan.BackgroundFilter
     */
    public void addFileFilter(BackgroundFilter value) {
        // Duplicates are ignored. The flag makes the scanner restart from the first filter before
        // it handles its next file.
        if (!fileFilters.contains(value)) {
            synchronized (this) {
                fileFilters.add(value);
                filtersChanged = true;
            }
        }
    }

    /**
     * Removes a file filter from the list of file filters to be processed. Each
     * file filter is processed in order after the file set of files in each
     * directory is processed.
     * @param value
     *          The <code>com.zalrelix.filescan.BackgroundFilter</code> that
     *          is to be removed from the list of filters.
     */
    public void removeFileFilter(BackgroundFilter value) {
        synchronized (this) {
            if (fileFilters.remove(value)) {
                filtersChanged = true;
            }
        }
    }

    /**
     * Starts the background thread. Typically you would add the file filters
     * you want to process before calling the <code>start()</code> method.
     * Adding and removing filters can be done while the thread is running.
     *
     * @see #addFileFilter
     * @see #removeFileFilter
     */
    public void start() {
        super.start();
    }

    /**
     * Pauses the background thread.
     */
    public void pause() {
        if (!closed && !paused) {
            synchronized (this) {
                paused = true;
                notifyAll();
            }
        }
    }

    /**
     * Resumes the background thread after being paused.
     */
    public void play() {
        if (!closed && paused) {
            synchronized (this) {
                paused = false;
                notifyAll();
            }
        }
    }

    /**
     * Closes the background thread. After calling <code>close()</code> this
     * object cannot be reused by calling <code>start()</code>.
     */
    public void close() {
        synchronized (this) {
            closed = true;
            // Wakes any wait in the scanner so the run loop sees the flag and exits.
            notifyAll();
        }
    }

    /**
     * Gets a value indicating whether the background thread is closed. By
     * default <b>BackgroundFileScanner</b> is not closed when instantiated.
     * However, since you cannot start a closed thread, this method is only
     * useful to learn that the thread being scanned has been removed.
     *
     * @return <b>true</b> if the thread is closed; <b>false</b> otherwise.
     */
    public boolean isClosed() {
        return closed;
    }

    protected com.zalrelix.filescan.BackgroundFileListener getListener() {
        return listener;
    }

    /**
     * Acts only after a filter change: pending listings are dropped and the next scan starts at
     * the first filter. Known entries are kept, so files still present are not reported as added
     * again.
     */
    private void resetScan() {
        if (filtersChanged) {
            fileSets.clear();
            filterIndex = 0;
            filtersChanged = false;
            if (getListener() != null) {
                getListener().scanReset();
            }
        }
    }

    /**
     * Pushes the listing onto fileSets and returns true. Returns false if listFiles gives null (a
     * path that is not a readable directory) or if anything throws. The shared fileFilter is
     * reconfigured on each call.
     */
    private boolean scanDirectory(File directory, String[] filter, boolean isRecursive) {
        try {
            // set directory to collect regex matched files
            fileFilter.setPatterns(filter, isRecursive);
            File[] fileList = directory.listFiles(fileFilter);
            if (fileList == null) {
                return false;
            }
            FileSet fileSet = new FileSet(directory, fileList);
            fileSets.add(fileSet);
            return true;
        }
        catch (Throwable t) {
            t.printStackTrace();
        }
        return false;
    }

    private boolean scanNextFilter() {
        if (fileFilters.isEmpty()) {
            return false;
        }
        // Wraps round, so filters are visited in order indefinitely.
        if (filterIndex >= fileFilters.size()) {
            filterIndex = 0;
        }
        BackgroundFilter filter = (BackgroundFilter)fileFilters.get(filterIndex++);
        return scanDirectory(new File(filter.getPath()),
                filter.getFilter(),
                filter.isRecursive());
    }

    /**
     * Handles at most one accepted file per call. Returns true only when a pass has ended and
     * endScan has run. Hidden files and finished listings are passed over by recursion within the
     * same call.
     */
    private boolean processNextFile() {
        if (closed) {
            return false;
        }
        // check for new fileset
        if (fileSets.isEmpty() && !scanNextFilter()) {
            if (!fileFilters.isEmpty()) {
                // If beginScan has not run this pass, it runs now, so seen flags are reset before
                // endScan checks them.
                if (!wrapped) {
                    fileCollection.beginScan();
                }
                wrapped = false;
                fileCollection.endScan();
                return true;
            }
            return false;
        }

        // open next fileset to process
        FileSet fileSet = (FileSet)fileSets.get(fileSets.size() - 1);
        // First file of the first filter's top-level listing marks the start of a pass.
        if (fileSet == fileSets.get(0) && filterIndex == 1 && fileSet.getIndex() == 0) {
            wrapped = true;
            fileCollection.beginScan();
        }
        // Index 0 means no file has been taken from this listing yet.
        if (fileSet.getIndex() == 0 && listener != null) {
            listener.fileSetStarting(fileSet.getDirectory().getAbsolutePath());
        }
        File file = fileSet.nextFile();
        if (file == null) {
            if (listener != null) {
                listener.fileSetEnding(fileSet.getDirectory().getAbsolutePath());
            }
            // A finished listing is dropped before moving on to its parent listing or the next
            // filter.
            fileSets.remove(fileSet);
            fileSet.clear();

            // end process when no more fileSet objects
            if (fileSets.isEmpty()) {
                if (filterIndex < fileFilters.size()) {
                    return processNextFile();
                }
                else {
                    if (!wrapped) {
                        fileCollection.beginScan();
                    }
                    wrapped = false;
                    fileCollection.endScan();
                    return true;
                }
            }
            else {
                return processNextFile();
            }
        }
        else if (file.isHidden() && !processHidden) {
            return processNextFile();
        }

        fileCollection.scanFile(file);

        // if the next file is a directory, automatically process it if recursive
        if (file.isDirectory()) {
            // Subdirectories reuse the patterns of the filter that produced the current listing;
            // the new listing goes on top and is walked next.
            BackgroundFilter filter = (BackgroundFilter)fileFilters.get(filterIndex - 1);
            if (filter.isRecursive()) {
                scanDirectory(file,
                        filter.getFilter(),
                        filter.isRecursive());
            }
        }
        return false;
    }

    private void waitWhilePaused() {
        while (paused && !closed) {
            try {
                // wait releases the monitor held by run, letting pause, play and close get
                // through.
                wait();
            }
            catch (InterruptedException e) { }
        }
    }

    /**
     * Must be called by the scanner thread while it holds this object's monitor. Waits the full
     * delay across early wakeups; only close cuts it short. E.g. delay 80, woken at 30 ms: waits
     * 50 more.
     */
    protected void waitDelay(long delay) {
        if (delay < 0) {
            return;
        }
        long endAt = System.currentTimeMillis();
        long waitFor = delay;
        while (!closed && waitFor > 0) {
            try {
                wait(waitFor);
            }
            catch (InterruptedException e) { }
            waitFor = delay - (System.currentTimeMillis() - endAt);
        }
    }

    /**
     * Holds the monitor throughout, so other threads' synchronized blocks run only while the
     * scanner waits. Each round handles up to processRepeatCount files. Only the last call's
     * result picks the pass or file delay.
     */
    public void run() {
        synchronized (this) {
            while (!closed) {
                waitWhilePaused();
                if (!closed) {
                    resetScan();
                }
                boolean endOfScan = false;
                for (int i = 0; i < processRepeatCount; i++) {
                    endOfScan = processNextFile();
                }
                waitDelay(endOfScan ?
                        delayBetweenPasses :
                        delayBetweenFiles);
            }
        }
        // After close, entries and their parent references are released and no more callbacks are
        // made.
        fileCollection.releaseEntries();
        listener = null;
    }
}
