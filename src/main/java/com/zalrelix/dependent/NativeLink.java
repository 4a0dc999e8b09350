/*
 * Wraps a Windows native library and platform shell commands behind Java methods that fail
 * quietly. Every native-backed method first checks the loaded flag, and usually a nonzero window
 * handle, then swallows any Throwable and returns 0, false or null. Launch helpers use
 * Toolbox.getOS() to choose between a rundll32 command and a /bin/sh script. Building with the
 * tray flag records the single static instance and starts a daemon thread that polls native menu
 * selections and input time every 200 ms, routing menu IDs to listeners kept per window handle. A
 * second daemon thread animates a tray icon, and the file dialogs fall back to JFileChooser.
 */
package com.zalrelix.dependent;

import com.zalrelix.utility.FileTools;
import com.zalrelix.utility.Toolbox;

import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.Hashtable;
import java.util.StringTokenizer;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.filechooser.FileFilter;

public class NativeLink {
    /**
     * Result codes returned by detectJMF.
     */
    public final static int JMF_DETECT_SUCCESS = 0;
    public final static int JMF_DETECT_FAILED = 1;
    public final static int JMF_DETECT_NO_JMF = 2;

    /**
     * Action codes passed to nlInitializeSystemTray; SystemTrayFlasher sends SYSTRAY_UPDATE on
     * each tick.
     */
    public final static int SYSTRAY_INIT = 0;
    public final static int SYSTRAY_CLOSE = 1;
    public final static int SYSTRAY_UPDATE = 2;
    public final static int SYSTRAY_MINIMIZE = 3;
    public final static int SYSTRAY_RESTORE = 4;
    public final static int SYSTRAY_HIDE = 5;

    /**
     * Set to true only after System.loadLibrary returns, and checked before native calls so a
     * missing library gives default results instead of UnsatisfiedLinkError.
     */
    private boolean loaded = false;
    /**
     * Relative name handed to System.loadLibrary and also used to build the .dll and .dll.pending
     * file names for the pending-update swap.
     */
    private static final String LIBRARY_NAME = "native/win32/native";
    private SystemTrayFlasher trayFlasher = null;
    private ThreadGroup threadGroup;
    /**
     * Set only by a constructor call with tray initialization, and used as the source of every
     * ActionEvent the context thread dispatches.
     */
    private static NativeLink instance = null;

    private native int nlFindNativeWindowHandle(String windowName);
    private native boolean nlMaximizeRect(Rectangle requestedRectangle);
    private native void nlSetMainWindow(int hWnd);
    private native boolean nlSetControlMenu(int hWnd, boolean close, boolean minimize);
    private native boolean nlSetAlwaysOnTop(int hWnd, boolean set);
    private native boolean nlRegisterWindow(int hWnd);
    private native boolean nlUnregisterWindow(int hWnd);
    private native void nlSetWindowRegion(int hWnd, int[] rectangleCounts, int[] rectangles);
    private native void nlFlashWindow(int hWnd, boolean flash);
    private native void nlInitializeSystemTray(int hWnd, int action, int niid, String text);
    private native long nlGetLastInputTime();
    private native void nlDumpStacks();
    private native int nlGetContextID();
    private native int nlGetContextWindow();

    private native String nlGetSaveFileName(int hWnd, String title, String initialDir, String suggestedName, String filter, int filterIndex);
    private native String nlGetOpenFileName(int hWnd, String title, String initialDir, String suggestedName, String filter, int filterIndex, boolean fileMustExist, boolean multiSelect);
    private native String nlBrowseForFolder(int hWnd, String title, String initialDir);

    private ContextMenuThread contextMenuThread = null;
    /**
     * Maps a boxed window handle to its ActionListener; it is written by callers and read inside
     * Runnables run through Toolbox.invokeLater.
     */
    private Hashtable contextCallbacks = new Hashtable();

    /**
     * A native context ID equal to this dumps stacks instead of going to a listener.
     */
    public final static int ID_CONTEXT_STACK = 40009;
    public final static int ID_LL_EVENT = 40099;

    /**
     * Static, so it holds the first nonzero handle given to setMainWindow by any instance; later
     * handles are still sent to native code but are not stored.
     */
    private static int mainWindow = 0;
    /**
     * Last nonzero input time seen by the polling thread; the callback fires only when the native
     * value differs from it.
     */
    private long lastInputTime = 0;
    /**
     * Set at most once, through setCallback.
     */
    private EventCallback callback = null;

    public NativeLink(ThreadGroup threadGroup, boolean initializeSystemTray) throws Exception {
        // A second instance is allowed only without tray initialization, and such instances never
        // replace the static instance.
        if ((instance != null) && initializeSystemTray) throw new Exception("NativeLink already allocated. Only one NativeLink allowed per VM");
        this.threadGroup = threadGroup;
        // The context thread can start before the library loads, because its loop skips each tick
        // while loaded is false.
        if (initializeSystemTray) {
            instance = this;
            if (isSystemTraySupported()) {
                contextMenuThread = new ContextMenuThread();
                contextMenuThread.start();
            }
        }
        String library = getLibraryName();
        if (library != null) {
            // If an update left library + ".dll.pending", the old DLL is deleted and the pending
            // file renamed into its place, e.g. native/win32/native.dll.pending becomes
            // native/win32/native.dll; this must happen before loadLibrary opens the file.
            File file = new File(library + ".dll.pending");
            if (file.exists()) {
                File oldDll = new File(library + ".dll");
                try { oldDll.delete(); } catch (Exception e) {}
                try { file.renameTo(oldDll); } catch (Exception e) {}
            }

            // UnsatisfiedLinkError is an Error, not an Exception, so it needs its own catch;
            // either failure leaves loaded false and the object still usable.
            try {
                System.loadLibrary(library);
                loaded = true;
            } catch (Exception e) {
                e.printStackTrace();
            } catch (UnsatisfiedLinkError e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Only OS code 1 yields a name; any other code returns null, so the constructor skips the DLL
     * swap and the load.
     */
    private String getLibraryName() {
        switch (Toolbox.getOS()) {
            case 1: // Windows
                return LIBRARY_NAME;
            default:
                return null;
        }
    }

    public static boolean isSystemTraySupported() {
        return (Toolbox.getOS() == 1);
    }

    /**
     * Because this returns false, all three dialog methods take the JFileChooser branch even when
     * the library is loaded.
     */
    public static boolean isNativeFileChooserSupported() {
        return false;
    }

    public static boolean isDynamicResizeSupported() {
      return true;
    }

    /**
     * Returns 0 when unloaded or on any native error, and the handle-taking methods treat 0 as "no
     * window" and refuse it.
     */
    public int getWindowHandle(String windowName) {
        try {
            if (!loaded) return 0;
            return nlFindNativeWindowHandle(windowName);
        } catch (Throwable e) {
            return 0;
        }
    }

    /**
     * Passes the caller's Rectangle straight to native code; the result is false when the library
     * is absent or the call throws.
     */
    public boolean getMaximizeRect(Rectangle requestedRectangle) {
        try {
            if (!loaded) return false;
            return nlMaximizeRect(requestedRectangle);
        } catch (Throwable e) {
            return false;
        }
    }

    public boolean isLoaded() {
        return loaded;
    }

    /**
     * The executable name is appended to applicationPath with no separator, so the path needs a
     * trailing separator; Windows and Mac return at once, Unix leaves the switch and reaches the
     * final return true.
     */
    public boolean restart(String applicationPath) {
        try {
            switch (Toolbox.getOS()) {
                case 1: // Windows
                    Runtime.getRuntime().exec("rundll32 SHELL32.DLL,ShellExec_RunDLL \"" + applicationPath + "qnext.exe\"");
                    return true;
                case 2: // Unix
                    Runtime.getRuntime().exec(new String[] { "./qnext" });
                    break;
                case 4: // Mac OS X
                    AppLauncher.launch(new File("qnext.app").toURL());
                    return true;
                default:
                    return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Does nothing unless loaded; the context thread also calls it when it sees ID_CONTEXT_STACK.
     */
    public void dumpStacks() {
        try {
            if (loaded) {
                nlDumpStacks();
            }
        } catch (Throwable e) {
        }
    }

    /**
     * Standard output is read to the end and the lines joined with no separator, so output "a"
     * then "b" gives "ab"; no output gives "", an unknown OS or any exception gives null.
     */
    public String execute(String command) {
        String result = "";
        try {
            switch (Toolbox.getOS()) {
            case 1: // Windows
                Process p = Runtime.getRuntime().exec("rundll32 SHELL32.DLL,ShellExec_RunDLL " + command);
                String line = "";
                                BufferedReader reader = new BufferedReader(new InputStreamReader(p.getInputStream()));
                                while ((line = reader.readLine()) != null) {
                                        result += line;
                                }
                                reader.close();
                                // After stdout is drained, the error and input streams are closed
                                // so the process's three pipes are all released.
                                p.getErrorStream().close();
                                p.getOutputStream().close();
                return result;
            case 2: // Unix
            case 4: // Mac OS X
                p = Runtime.getRuntime().exec(new String[] { "/bin/sh", command });
                line = "";
                                reader = new BufferedReader(new InputStreamReader(p.getInputStream()));
                                while ((line = reader.readLine()) != null) {
                                        result += line;
                                }
                                reader.close();
                                p.getErrorStream().close();
                                p.getOutputStream().close();
                                break;
            default:
                return null;
                                }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
		return result;
    }

    /**
     * Each line of the detect script's output is only printed, so the result depends only on
     * whether exec and reading succeed; every OS other than Unix and Mac gets JMF_DETECT_FAILED.
     */
    public int detectJMF() {
        try {
            switch (Toolbox.getOS()) {
                case 2: // Unix
                case 4: // Mac OS X
					Process p = Runtime.getRuntime().exec(new String[] { "/bin/sh", "detect" });
                    String line = "";
                    String result = "";
                    BufferedReader reader = new BufferedReader(new InputStreamReader(p.getInputStream()));
                    while ((line = reader.readLine()) != null) {
                        System.out.println(line);
                    }
                    break;
                default:
                    return JMF_DETECT_FAILED;
            }
        } catch (Throwable e) {
            e.printStackTrace();
            return JMF_DETECT_FAILED;
        }
        return JMF_DETECT_SUCCESS;
    }

    /**
     * On Windows, slashes become backslashes and the call goes to activateResource, e.g. "C:/a/b"
     * becomes explorer "C:\a\b"; on Unix and Mac, scripts/explore gets the path unchanged.
     */
    public boolean exploreDirectory(String path) {
        try {
            switch (Toolbox.getOS()) {
            case 1: // Windows
					return activateResource("explorer \"" + path.replace('/', '\\') + "\"");
            case 2: // Unix
            case 4: // Mac OS X
                Runtime.getRuntime().exec(new String[] { "/bin/sh", "scripts/explore", path });
                break;
            default:
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * True means only that the process was started; nothing waits for it or checks its exit code.
     */
    public boolean activateResource(String resource) {
        try {
            switch (Toolbox.getOS()) {
                case 1: // Windows
                    Runtime.getRuntime().exec("rundll32 SHELL32.DLL,ShellExec_RunDLL " + resource);
                    return true;
				case 2: // Unix
				case 4: // Mac OS X
					Runtime.getRuntime().exec( new String[] { "/bin/sh", "scripts/resource", resource});
                    break;
                default:
                    return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Same launch pattern as activateResource, with scripts/browse on Unix and Mac.
     */
    public boolean activateBrowser(String url) {
        try {
            switch (Toolbox.getOS()) {
                case 1: // Windows
                    Runtime.getRuntime().exec("rundll32 SHELL32.DLL,ShellExec_RunDLL " + url);
                    return true;
				case 2: // Unix
				case 4: // Mac OS X
					Runtime.getRuntime().exec( new String[] { "/bin/sh", "scripts/browse", url});
					break;
				default:
					return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * The same guard as in the other handle methods: false without a native call when unloaded or
     * the handle is 0.
     */
    public boolean setControlMenu(int hWnd, boolean close, boolean minimize) {
        try {
            if (!loaded || (hWnd == 0)) return false;
            return nlSetControlMenu(hWnd, close, minimize);
        } catch (Throwable e) {
            return false;
        }
    }

    public boolean setAlwaysOnTop(int hWnd, boolean set) {
        try {
            if (!loaded || (hWnd == 0)) return false;
            return nlSetAlwaysOnTop(hWnd, set);
        } catch (Throwable e) {
            return false;
        }
    }

    /**
     * mainWindow is stored only on the first qualifying call, but nlSetMainWindow runs on every
     * call with a nonzero handle.
     */
    public void setMainWindow(int hWnd) {
        try {
            if (loaded && (hWnd != 0)) {
                if (mainWindow == 0) mainWindow = hWnd;
                nlSetMainWindow(hWnd);
            }
        } catch (Throwable e) {
        }
    }

    public boolean registerWindow(int hWnd) {
        try {
            if (!loaded || (hWnd == 0)) return false;
            return nlRegisterWindow(hWnd);
        } catch (Throwable e) {
            return false;
        }
    }

    public boolean unregisterWindow(int hWnd) {
        try {
            if (!loaded || (hWnd == 0)) return false;
            return nlUnregisterWindow(hWnd);
        } catch (Throwable e) {
            return false;
        }
    }

    /**
     * Each inner array is one group of ints whose count passed to native code is half its length;
     * groups of 8 and 4 ints give counts {4, 2} and a flattened array of 12.
     */
    public void setWindowRegion(int hWnd, int[][] rectangles) {
        if (!loaded || (hWnd == 0)) return;
        if (rectangles.length == 0) return;

        int[] rectangleCounts = new int[rectangles.length];
        int totalCount = 0;
        for (int i = 0; i < rectangles.length; i++) {
            rectangleCounts[i] = rectangles[i].length / 2;
            totalCount += rectangles[i].length;
        }

        // A single group is passed as is, without copying; several groups are copied end to end in
        // order.
        int[] flattenedRectangles = rectangles[0];
        if (rectangles.length != 1) {
            flattenedRectangles = new int[totalCount];
            int sliceIndex = 0;
            for (int i = 0; i < rectangles.length; i++) {
                for (int j = 0; j < rectangles[i].length; j++) {
                    flattenedRectangles[sliceIndex++] = rectangles[i][j];
                }
            }
        }

        try {
            nlSetWindowRegion(hWnd, rectangleCounts, flattenedRectangles);
        } catch (Throwable e) {
        }
    }

    /**
     * The invert argument is passed as the native flash flag.
     */
    public void flashWindow(int hWnd, boolean invert) {
        if (!loaded || (hWnd == 0)) return;
        try {
            nlFlashWindow(hWnd, invert);
        } catch (Throwable e) {
        }
    }

    /**
     * filters holds pairs of description then extension list, e.g. {"Images", "*.png;*.jpg",
     * "All", "*.*"} makes two filters and an odd last element is ignored; at least one pair is
     * required.
     */
    private void setFileFilters(JFileChooser chooser, String[] filters, int selectedFilter) {
        // Removes the chooser's built-in accept-all filter so only the supplied filters are
        // offered.
        chooser.setAcceptAllFileFilterUsed(false);
        ExtensionFileFilter[] filterObj = new ExtensionFileFilter[filters.length / 2];
        for (int i = 0; i < filterObj.length; i++) {
            filterObj[i] = new ExtensionFileFilter(filters[i * 2], filters[i * 2 + 1]);
            chooser.addChoosableFileFilter(filterObj[i]);
        }
        // The selected index is clamped into range: with two filters, 5 becomes 1 and -3 becomes
        // 0.
        chooser.setFileFilter(filterObj[Math.max(Math.min(filterObj.length - 1, selectedFilter), 0)]);
    }

    /**
     * A null or empty value leaves the chooser's default directory or file.
     */
    private void setInitialPaths(JFileChooser chooser, String initialDirectory, String initialFile) {
        if ((initialDirectory != null) && (initialDirectory.length() > 0)) {
            chooser.setCurrentDirectory(new File(initialDirectory));
        }
        if ((initialFile != null) && (initialFile.length() > 0)) {
            chooser.setSelectedFile(new File(initialFile));
        }
    }

    /**
     * The Swing branch returns the absolute path with forward slashes, or null when the dialog is
     * not approved.
     */
    public String getSaveFileName(int hWnd, JFrame parentFrame, String title, String initialDirectory, String initialFile, String[] filters, int currentFilter) {
        if (!loaded || !isNativeFileChooserSupported()) {
            JFileChooser chooser = new JFileChooser();
            setFileFilters(chooser, filters, currentFilter);
            chooser.setDialogTitle(title);
            setInitialPaths(chooser, initialDirectory, initialFile);
            int result = chooser.showSaveDialog(parentFrame);
            if (result == JFileChooser.APPROVE_OPTION) {
                return chooser.getSelectedFile().getAbsolutePath().replace('\\', '/');
            }
            return null;
        }

        // Entries are joined with tabs and two more tabs end the list, so {"Text", "*.txt"}
        // becomes "Text\t*.txt\t\t\t".
        String filter = "";
        for (int i = 0; i < filters.length; i++) filter += filters[i] + "\t";
        filter += "\t\t";

        if (initialDirectory == null) initialDirectory = "";
        if (initialFile == null) initialFile = "";

        initialDirectory = initialDirectory.replace('/', '\\');
        try {
            String pathname = nlGetSaveFileName(hWnd, title, initialDirectory, initialFile, filter, currentFilter);
            // An empty native result is read as a cancelled dialog.
            if (pathname.length() < 1) return null;
            return pathname.replace('\\', '/');
        } catch (Throwable e) {
            return null;
        }
    }

    /**
     * The native result is tab-separated: one token is a full path, while several mean a directory
     * followed by file names, e.g. "C:\d\ta.txt\tb.txt" gives {"C:/d/a.txt", "C:/d/b.txt"}.
     */
    public String[] getOpenFileName(int hWnd, JFrame parentFrame, String title, String initialDirectory, String initialFile, String[] filters, int currentFilter, boolean fileMustExist, boolean multiSelect) {
        if (!loaded || !isNativeFileChooserSupported()) {
            JFileChooser chooser = new JFileChooser();
            setFileFilters(chooser, filters, currentFilter);
            chooser.setMultiSelectionEnabled(multiSelect);
            chooser.setDialogTitle(title);
            setInitialPaths(chooser, initialDirectory, initialFile);
            int result = chooser.showOpenDialog(parentFrame);
            if (result == JFileChooser.APPROVE_OPTION) {
                // Single selection is wrapped in a one-element array so callers always get an
                // array.
                File[] selectedFiles = multiSelect ? chooser.getSelectedFiles() : new File[] { chooser.getSelectedFile() };
                String[] pathnames = new String[selectedFiles.length];
                for (int i = 0; i < pathnames.length; i++) {
                    pathnames[i] = selectedFiles[i].getAbsolutePath().replace('\\', '/');
                }
                return pathnames;
            }
            return null;
        }

        String filter = "";
        for (int i = 0; i < filters.length; i++) filter += filters[i] + "\t";
        filter += "\t\t";

        if (initialDirectory == null) initialDirectory = "";
        if (initialFile == null) initialFile = "";

        initialDirectory = initialDirectory.replace('/', '\\');
        try {
            String pathname = nlGetOpenFileName(hWnd, title, initialDirectory, initialFile, filter, currentFilter, fileMustExist, multiSelect);
            if (pathname.length() < 1) return null;
            StringTokenizer strtok = new StringTokenizer(pathname, "\t");
            if (strtok.countTokens() == 1) {
                String[] pathnames = new String[1];
                pathnames[0] = strtok.nextToken().replace('\\', '/');
                return pathnames;
            } else {
                // countTokens is read before any token is consumed, so subtracting one leaves room
                // for the file names only, without the directory.
                String[] pathnames = new String[strtok.countTokens() - 1];
                if (pathnames.length < 1) return null;
                String basePathname =  strtok.nextToken().replace('\\', '/');
                // Adds a slash so "C:/d" joins names as "C:/d/a.txt".
                if (!basePathname.endsWith("/")) basePathname = basePathname + "/";
                for (int i = 0; i < pathnames.length; i++) {
                    pathnames[i] = basePathname + strtok.nextToken().replace('\\', '/');
                }
                return pathnames;
            }
        } catch (Throwable e) {
            return null;
        }
    }

    /**
     * A null directory becomes "" first, so the Swing path, where setInitialPaths ignores "", and
     * the native path both get a string.
     */
    public String browseForFolder(int hWnd, JFrame parentFrame, String title, String initialDirectory) {
        if (initialDirectory == null) initialDirectory = "";

        if (!loaded || !isNativeFileChooserSupported()) {
            JFileChooser chooser = new JFileChooser();
            chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
            chooser.setDialogTitle(title);
            setInitialPaths(chooser, initialDirectory, null);
            int result = chooser.showOpenDialog(parentFrame);
            if (result == JFileChooser.APPROVE_OPTION) {
                return chooser.getSelectedFile().getAbsolutePath().replace('\\', '/');
            }
            return null;
        }

        initialDirectory = initialDirectory.replace('/', '\\');
        try {
            String pathname = nlBrowseForFolder(hWnd, title, initialDirectory);
            if (pathname.length() < 1) return null;
            return pathname.replace('\\', '/');
        } catch (Throwable e) {
            return null;
        }
    }

    /**
     * Registering again for the same handle replaces the earlier listener; the listener gets
     * events from the static instance with the menu ID as event id and "NLCM" as command.
     */
    public void addContextCallback(ActionListener listener, int hWnd) {
        contextCallbacks.put(new Integer(hWnd), listener);
    }

    public void removeContextCallback(int hWnd) {
        contextCallbacks.remove(new Integer(hWnd));
    }

    /**
     * Only when a listener is given is it registered and a new flasher thread started and stored
     * in trayFlasher.
     */
    public void initializeSystemTray(int hWnd, int action, int niid, ActionListener listener, String text) {
        if (!isSystemTraySupported()) return;
        if (!loaded || (hWnd == 0)) return;
        try {
            nlInitializeSystemTray(hWnd, action, niid, text);
            if (listener != null) {
                addContextCallback(listener, hWnd);
                trayFlasher = new SystemTrayFlasher(hWnd);
                trayFlasher.start();
            }
        } catch (Throwable e) {
        }
    }

    /**
     * Does nothing until initializeSystemTray has created a flasher.
     */
    public void startSystemTrayFlash(int niid, String text) {
        if (!isSystemTraySupported()) return;
        if (trayFlasher != null) {
            trayFlasher.startFlash(niid, text);
        }
    }

    public void endSystemTrayFlash(String text) {
        if (!isSystemTraySupported()) return;
        if (trayFlasher != null) {
            trayFlasher.stopFlash(text);
        }
    }

    /**
     * Writes the flasher's fields without notifying it, so a running flash uses the new icon and
     * text at its next tick.
     */
    public void updateSystemTrayFlash(int niid, String text) {
        if (!isSystemTraySupported()) return;
        if (trayFlasher == null) return;
        trayFlasher.iconBase = niid;
        trayFlasher.tooltip = text;
    }

    /**
     * Only the first non-null callback is kept; later calls are ignored.
     */
    public void setCallback(EventCallback callback) {
        if (this.callback == null) this.callback = callback;
    }

    public interface EventCallback {
        public void triggerEvent();
    }

    /**
     * Daemon thread, so it does not keep the VM running.
     */
    private class ContextMenuThread extends Thread {
        public ContextMenuThread() {
            super(threadGroup, "Qnext Native Context Menu Handler");
            setDaemon(true);
        }

        int counter = 0;

        /**
         * The listener is looked up inside the Runnable, so a callback removed before it runs is
         * not called.
         */
        private void dispatchContextEvent(final int hWnd, final int actionCommand) {
            Toolbox.invokeLater(new Runnable() {
                public void run() {
                    ActionListener listener = (ActionListener)contextCallbacks.get(new Integer(hWnd));
                    ActionEvent actionEvent = new ActionEvent(instance, actionCommand, "NLCM");
                    if (listener != null) listener.actionPerformed(actionEvent);
                }
            });
        }

        /**
         * Synchronized so wait(200) may use the thread's own monitor; with nothing notifying it,
         * this is a 200 ms poll of window, menu ID and input time.
         */
        public synchronized void run() {
            while (true) {
                try {
                    wait(200);
                } catch (InterruptedException e) {}
                if (!loaded) continue;
                int hWnd = nlGetContextWindow();
                int contextId = nlGetContextID();
                if (callback != null) {
                    long lastInputTime = nlGetLastInputTime();
                    // A zero time is ignored, and the callback runs on this polling thread
                    // whenever the native time changes.
                    if ((lastInputTime != 0) && (NativeLink.this.lastInputTime != lastInputTime)) {
                        NativeLink.this.lastInputTime = lastInputTime;
                        callback.triggerEvent();
                    }
                }
                if (contextId != 0) {
                    switch (contextId) {
                        case ID_CONTEXT_STACK:
                            dumpStacks();
                            break;
                        default:
                            dispatchContextEvent(hWnd, contextId);
                            break;
                    }
                }
            }
        }
    }

    /**
     * Cycles a tray icon between two IDs derived from iconBase while flashing.
     */
    private class SystemTrayFlasher extends Thread {
        private final static int FLASH_INTERVAL = 750;
        private int hWnd;
        private boolean flashing = false;
        private int flashStep = 0;
        private int iconBase = 0;
        private String tooltip = "";

        public SystemTrayFlasher(int hWnd) {
            super(threadGroup, "Qnext System Tray Event Flash");
            this.hWnd = hWnd;
            setDaemon(true);
        }

        public synchronized void startFlash(int niid, String text) {
            iconBase = niid;
            tooltip = text;
            flashing = true;
            flashStep = 0;
            notifyAll();
        }

        /**
         * Restores the plain icon (niid 0) right away, then wakes the run loop, which stops
         * updating because flashing is false.
         */
        public synchronized void stopFlash(String text) {
            iconBase = 0;
            tooltip = text;
            flashing = false;
            nlInitializeSystemTray(hWnd, SYSTRAY_UPDATE, 0, text);
            notifyAll();
        }

        public synchronized void run() {
            while (true) {
                try {
                    // wait(0) blocks until startFlash or stopFlash notify; while flashing, it
                    // times out every 750 ms.
                    wait(flashing ? FLASH_INTERVAL : 0);
                } catch (InterruptedException e) {}
                if (flashing) {
                    flashStep++;
                    // flashStep cycles 1, 2, 1, 2, so niid = iconBase * 2 + flashStep - 1;
                    // iconBase 3 gives 6, 7, 6, 7.
                    if (flashStep > 2) flashStep = 1;
                    int niid = SystemTrayFlasher.this.iconBase * 2 + (flashStep - 1);
                    nlInitializeSystemTray(hWnd, SYSTRAY_UPDATE, niid, tooltip);
                }
            }
        }
    }

    /**
     * Accepts directories so the chooser can still move between folders.
     */
    private class ExtensionFileFilter extends FileFilter {
        private String description;
        private String[] extensions;

        /**
         * The list is split on ";" and each token is reduced with FileTools.getExtension.
         */
        public ExtensionFileFilter(String description, String extensionList) {
            this.description = description;
            StringTokenizer strtok = new StringTokenizer(extensionList, ";");
            int count = strtok.countTokens();
            extensions = new String[count];
            for (int i = 0; i < count; i++) {
                extensions[i] = FileTools.getExtension(strtok.nextToken());
            }
        }

        public boolean accept(File f) {
            if (f.isDirectory()) return true;
             String extension = FileTools.getExtension(f);
            for (int i = 0; i < extensions.length; i++) {
                // A "*" entry accepts any file, while a null file extension matches only that
                // wildcard.
                if (extensions[i].equals("*")) return true;
                if ((extension != null) && extensions[i].equalsIgnoreCase(extension)) return true;
            }
            return false;
        }

        public String getDescription() {
            return description;
        }
    }
}
