package qnext.external.services.lib.filesystem;

import java.io.File;
import java.io.IOException;

import javax.swing.filechooser.FileSystemView;

import qnext.external.services.develop.diagnostics.DebugLog;
import qnext.external.services.lib.util.bits.FileFlags;
import qnext.external.services.lib.file.FileSystemSettings;
import qnext.external.services.lib.file.FileUtils;


/**
 * Wrapper around a File.  ShellFile delegates its standard File queries to the internal File object returned by
 * getFile() and caches their results.
 */
public class ShellFile extends BasePath {
    //====
    // Static Members
    //====
    public final static int IS_FILE = 0x1;
    public final static int IS_DIRECTORY = 0x2;
    public final static int IS_DRIVE = 0x4;
    public final static int IS_COMPUTER = 0x8;
    public final static int IS_ROOT = 0x10;
    private final static FileSystemView fileSystemView = FileSystemView.getFileSystemView();

    //
    // Cached instance
    //
    private transient File cachedFile = null;           // Only cache a File object

    /**
     * Cached flags: the derived flags and the raw state of the file.
     */
    private transient FileFlags flagCache;
    /**
     * Holds the FLAG_ bits below. flagCache holds the IS_ bits instead. The two sets share the
     * values 0x1 to 0x10 with different meanings, so a mask from one set must never be tested
     * against the other cache.
     */
    private transient FileFlags fileState;

    // File state bits in FileFlags.
    static private final int FLAG_FILE = 0x1;
    static private final int FLAG_DIRECTORY = 0x2;
    static private final int FLAG_DRIVE = 0x4;
    static private final int FLAG_COMPUTER = 0x8;
    static private final int FLAG_ROOT = 0x10;
    static private final int FLAG_FILE_SYSTEM = 0x20;
    static private final int FLAG_EXISTS = 0x40;
    static private final int FLAG_FILE_SYSTEM_ROOT = 0x80;
    static private final int FLAG_TRAVERSABLE = 0x100;
    static private final int FLAG_HIDDEN = 0x200;
    static private final int FLAG_NETWORK = 0x400;
    static private final int FLAG_READABLE = 0x800;
    static private final int FLAG_WRITABLE = 0x1000;
    static private final int FLAG_OPTICAL_OR_FLOPPY = 0x2000;

    /**
     * Boolean.getBoolean reads the system property once, when the class loads. It is true only
     * when the value is "true", ignoring case.
     */
    static private final boolean SHOW_HIDDEN_FILES = Boolean.getBoolean("qnext.show.hidden.files");

    //====
    // Constructors
    //====
    public ShellFile() {
        super();
    }

    public ShellFile(String pathName) {
        super(pathName);
    }

    public ShellFile(String parent, String child) {
        super(parent, child);
    }

    public ShellFile(BasePath parent, String child) {
        super(parent, child);
    }

    public ShellFile(BasePath template) {
        super(template.getPath());
    }

    /**
     * The File is kept as given, because for a non-file-system node the path stored here is only
     * its display name, and new File(getPath()) would not point back to the same node.
     */
    public ShellFile(File file) {
        super(getPathString(file));
        cachedFile = file;
    }

    @Override
    public void normalize() {
        super.normalize();

        // On Windows, a path starting with a single UNC prefix gets a second one prepended.
        if (FileSystemSettings.isOnWindows()) {
            // The check runs after super.normalize(), on the already normalized path. It is
            // skipped when UNC_PREFIX also occurs at index 1.
            if (path.startsWith(UNC_PREFIX) && path.indexOf(UNC_PREFIX, 1) != 1) {
                path = UNC_PREFIX + path;
            }
        }
    }

    @Override
    public void setPath(String path) {
        super.setPath(path);
        // getFile() rebuilds the File from the new path on its next call.
        cachedFile = null;
        fileState = null;
        flagCache = null;
    }

    @Override
    public void setParent(BasePath parent) {
        super.setParent(parent);
        // getFile() rebuilds the File from the new path on its next call.
        cachedFile = null;
    }

    public void resetPath() {
        setPath(getRawPath());
    }

    @Override
    public void setDisplayName(String displayName) {
        super.setDisplayName(displayName);
        // getFile() rebuilds the File on its next call.
        cachedFile = null;
    }

    /**
     * Determicnes whether or not the specified File object represent a file in the file system.
     *
     * @param file A File Object
     *
     * @return true if the File represents a file in the file system.
     */
    public final static boolean isFileSystemFile(File file) {
        return fileSystemView.isFileSystem(file);
    }

    public final static boolean isFloppyDrive(File file) {
        return fileSystemView.isFloppyDrive(file);
    }

    /**
     * Returns the Display name for the given File
     *
     * @param file File Object
     *
     * @return String Displayable name
     */
    public final static String getDisplayName(File file) {
        String name = file.getName();

        // Non-file-system nodes, drives and file system roots take the shell display name.
        // Ordinary entries keep File.getName().
        if (false == fileSystemView.isFileSystem(file) || fileSystemView.isDrive(file) ||
            fileSystemView.isFileSystemRoot(file)) {
            name = fileSystemView.getSystemDisplayName(file);
        }

        return name;
    }

    /**
     * Returns the path String for a File object
     */
    public final static String getPathString(File file) {
        // A non-file-system node has no usable absolute path, so its system display name is stored
        // as the path.
        String name = file.getAbsolutePath();

        if (false == fileSystemView.isFileSystem(file)) {
            name = fileSystemView.getSystemDisplayName(file);
        }

        return name;
    }

    /**
     * Returns the absolute path of a file system file -- otherwise, returns the name of the file.
     */
    public static final String getPathOrName(File file) {
        return (isFileSystemFile(file) ? file.getAbsolutePath() : file.getName());
    }

    /**
     * Returns either the absolute path or the name of the file.
     */
    public String getDisplayPath() {
        final File disc = getFile();

        return (isFileSystemFile(disc) ? disc.getAbsolutePath() : disc.getName());
    }

    /**
     * Returns the parent for this Resource
     * @return Parent ShellFile.  If no parent is available an empty ShellFile is returned.  Never returns null.
     */
    @Override
    public BasePath getParent() {
        // File has no parent for roots and shell nodes, so the file system view is asked next. If
        // both fail, an empty ShellFile is returned rather than null.
        File parentFile = getFile().getParentFile();
        if (null == parentFile) {
            parentFile = fileSystemView.getParentDirectory(getFile());
        }

        ShellFile parent;
        if (null != parentFile) {
            parent = new ShellFile(parentFile);
        } else {
            parent = new ShellFile();
        }
        return parent;
    }

    @Override
    public Object clone() {
        // Only the path is copied. Caches are rebuilt lazily, and a File passed to the constructor
        // is not carried over.
        return new ShellFile(path);
    }

    //
    // File operations
    //

    /**
     * Returns the File Object represented by this ShellFile.  This is a caching call in that ShellFile
     * keeps a copy of the most recently returned File Object to speed up operations
     *
     * @return File Object for the file system
     */
    public File getFile() {
        // The File is built lazily. The path setters clear it, so it always follows the current
        // path.
        if (null == cachedFile) {
            // Build the cache.
            cachedFile = new File(getPath());
        }
        return (cachedFile);
    }

    /**
     * Returns true if the File exists.
     * @return true if the File exists
     */
    public boolean exists() {
        final File file = getFile();

        final boolean exists = file.exists();
        // The existence check runs on every call. When it disagrees with the cached FLAG_EXISTS,
        // the whole state is recomputed, so the other is* queries also see a file that was created
        // or deleted since the state was built.
        if (null == fileState || exists != fileState.isSet(FLAG_EXISTS)) {
            fileState = computeFileState(file);
        }

        return exists;
    }

    /**
     * Returns true if the file is a DOS drive.
     * @return true if the file is a drive.
     */
    public boolean isDrive() {
        // The state is computed once and reused. Later changes on disk show up only after exists()
        // detects a change in existence.
        if (null == fileState) {
            fileState = computeFileState(getFile());
        }
        return fileState.isSet(FLAG_DRIVE);
    }

    /**
     * Returns true if the file is a directory.
     * @return true if the file is a directory.
     */
    public boolean isDirectory() {
        if (null == fileState) {
            fileState = computeFileState(getFile());
        }
        return fileState.isSet(FLAG_DIRECTORY);
    }

    /**
     * Returns true if the file is a file.
     * @return true if the file is a file.
     */
    public boolean isFile() {
        if (null == fileState) {
            fileState = computeFileState(getFile());
        }
        return fileState.isSet(FLAG_FILE);
    }

    /**
     * Returns true if the file is a file in the the file system.
     * @return true if the file is a file in the the file system.
     */
	public boolean isFileSystem() {
	    if (null == fileState) {
            fileState = computeFileState(getFile());
	    }
	    return fileState.isSet(FLAG_FILE_SYSTEM);
	}

	@Override
	public boolean isRoot() {
        if (null == fileState) {
            fileState = computeFileState(getFile());
        }
        return (fileState.isSet(FLAG_ROOT));
	}

	/**
	 * Determines whether or not the path represents a root file.
	 * @return true if the file system view considers the file a root.
	 */
	public static boolean isRootFile(File file) {
		return (fileSystemView.isRoot(file));
	}

    /**
     * Returns a boolean indicating whether or not the File is a floppy drive.
     * @return a boolean indicating whether or not the File is a floppy drive.
     */
    public boolean isFloppy() {
        return (isFloppyDrive(getFile()));
    }

    /**
     * Returns a boolean indicating whether or not the File is a optical drive.
     * @return a boolean indicating whether or not the File is a optical drive.
     */
    public boolean isOpticalDrive() {
        return (isOpticalDriveFile(getFile()));
    }

    /**
     * Returns a boolean indicating whether or not the File is either a floppy drive or an optical drive.
     * @return a boolean indicating whether or not the File is either a floppy drive or an optical drive.
     */
    public boolean isFloppyOrOptical() {
        return isFloppyOrOpticalFile(getFile());
    }

	/**
	 * Returns a boolean indicating whether or not the File is a root file system.
     * @return boolean True if the File is a File system root.
	 */
	public boolean isFileSystemRoot() {
        if (null == fileState) {
            fileState = computeFileState(getFile());
        }
		return (fileState.isSet(FLAG_FILE_SYSTEM_ROOT));
	}

	/**
	 * Helper method for determining whether or not the File is a root file system (eg. C: on
	 * Windows, / on UNIX etc)
     * @return boolean True if the File is a File system root.
	 */
	public static boolean isFileSystemRootFile(File file) {
		boolean isRoot = false;
		// A null File yields false rather than reaching the file system view.
		if (null != file) {
			isRoot = fileSystemView.isFileSystemRoot(file);
		}
		return (isRoot);
	}

	/**
	 * Returns true if the file object is a directory and it is navigable.
	 * @return true if the file object is directory and it is navigatable.
	 */
	public boolean isTraversable() {
        if (null == fileState) {
            fileState = computeFileState(getFile());
        }
        return fileState.isSet(FLAG_TRAVERSABLE);
	}

    /**
     * Returns true if the File is readable by the current user.
     * @return Whether or not the file is readable by the current user.
     */
    public boolean isReadable() {
        if (null == fileState) {
            fileState = computeFileState(getFile());
        }

        // Read and write bits are only ever set for an existing file.
        return (fileState.isSet(FLAG_EXISTS) && fileState.isSet(FLAG_READABLE));
    }

    /**
     * Returns true if the File is writable by the current user.
     * @return Whether or not the file is writable by the current user.
     */
    public boolean isWritable() {
        if (null == fileState) {
            fileState = computeFileState(getFile());
        }
        return (fileState.isSet(FLAG_EXISTS) && fileState.isSet(FLAG_WRITABLE));
    }

    /**
     * Returns a string representation of this file.
     * It can map to a location on the OS' file system or a virtual location elsewhere
     *
     * @return a string, describing this file
     */
    @Override
    public String toString() {
        String name;

        if (false == fileSystemView.isFileSystem(getFile()) || true == fileSystemView.isRoot(getFile())) {
            name = fileSystemView.getSystemDisplayName(getFile());
        } else {
            name = getFile().getAbsolutePath();
        }
        return name;
    }

    /**
     * Determines whether or not the specified File object represents a drive.
     *
     * @param file A File Object
     *
     * @return true if the File represents a drive on the file system.
     */
    public final static boolean isDriveFile(File file) {
        return fileSystemView.isDrive(file);
    }

    /**
     * Determines whether or not the specified File object represents a computer node.
     *
     * @param file A File Object
     *
     * @return true if the File represents a computer node.
     */
    public final static boolean isComputerNode(File file) {
        return fileSystemView.isComputerNode(file);
    }

    public final static boolean isOpticalDriveFile(File file) {
        boolean isCdDrive = false;

        try {
            if (isDriveFile(file)) {
                final String desc = fileSystemView.getSystemTypeDescription(file);
                // The drive type is matched by the prefix of its system type description. Any
                // Throwable is logged and the result is false.
                if (desc.startsWith("Compact Disc") || desc.startsWith("CD Drive")) {
                    isCdDrive = true;
                }
            }
        } catch (Throwable x) {
            DebugLog.log(x, DebugLog.LogLevel.ERROR);
        }

        return isCdDrive;
    }

    public static boolean isFloppyOrOpticalFile(File file) {
        return isFloppyDrive(file) || isOpticalDriveFile(file);
    }

    /**
     * Return true if paths are equal.  Windows is case insensitive, so a case insensitive comparison
     * is made -- otherwise, a case sensitive comparison is performed.
     *
     * @return true if the specified paths are equal using the file system's case comparison rules.
     */
    public static boolean pathEquals(String p1, String p2) {
        // p1 must not be null. Windows compares case-insensitively and other systems compare
        // exactly.
        boolean equals;

        if (FileSystemSettings.isOnWindows()) {
            equals = p1.equalsIgnoreCase(p2);
        } else {
            equals = p1.equals(p2);
        }
        return equals;
    }

    /**
     * flag takes one IS_ constant. Both caches are built together on the first call and then
     * reused.
     */
    public boolean hasFlag(int flag) {
        boolean set = false;

        if (null == flagCache || null == fileState) {
            // Build the state info.
            fileState = computeFileState(getFile());
            if (null == fileState) {
                return false;
            }
            buildFlagCache(fileState);
        }

        set = flagCache.isSet(flag);

        return (set);
    }

    /**
     * Each IS_ bit here is produced by the same predicate that hasFileFlag uses for that constant.
     * Keep the two mappings in step so that instance and static queries agree.
     */
    private void buildFlagCache(FileFlags fileState) {
        if (null == flagCache) {
            flagCache = new FileFlags();
        }

        flagCache.set(isNavigableDirectory(fileState), IS_DIRECTORY             );
        flagCache.set(isWritableFolder(fileState), IS_DRIVE                     );
        flagCache.set(isVisibleFileSystemFile(fileState), IS_COMPUTER           );
        flagCache.set(isDirectoryLike(fileState), IS_ROOT                       );
        flagCache.set(isVisibleFile(fileState), IS_FILE                         );
    }

    /**
     * Always returns a new, non-null state. For a missing or network file only FLAG_NETWORK can be
     * set and every other bit, FLAG_EXISTS included, stays clear. If a query throws, the bits set
     * before it are kept and the rest stay clear. isNetworkFile runs outside the try, so an
     * exception from it reaches the caller.
     */
    private static FileFlags computeFileState(File file) {
        FileFlags state = new FileFlags();
        final boolean isNetFile = isNetworkFile(file);

        try {
            final boolean exists = file.exists();
            state.set(isNetFile, FLAG_NETWORK);

            if (exists && !isNetFile) {
                state.set(file.isFile(), FLAG_FILE);
                state.set(file.isDirectory(), FLAG_DIRECTORY);
                state.set(isDriveFile(file), FLAG_DRIVE);
                state.set(isComputerNode(file), FLAG_COMPUTER);
                state.set(isRootFile(file), FLAG_ROOT);
                state.set(isFileSystemFile(file), FLAG_FILE_SYSTEM);
                state.set(exists , FLAG_EXISTS);
                state.set(isFileSystemRootFile(file), FLAG_FILE_SYSTEM_ROOT);
                state.set(isTraversableFile(file), FLAG_TRAVERSABLE);
                state.set(isHiddenFile(file), FLAG_HIDDEN);
                state.set(isFloppyOrOpticalFile(file), FLAG_OPTICAL_OR_FLOPPY);
                state.set(file.canRead(), FLAG_READABLE);
                state.set(file.canWrite(), FLAG_WRITABLE);
            }

        } catch (Throwable ex) {
            DebugLog.log(ex.getMessage(), DebugLog.LogLevel.ERROR, false);
        }
        return state;
    }

    public static boolean hasFileFlag(File file, int flag) {
        boolean set = false;

        final FileFlags fileState = computeFileState(file);
        if (null == fileState) {
            return false;
        }

        // The switch matches a single IS_ value, so a combined mask such as IS_FILE |
        // IS_DIRECTORY, or a FLAG_ constant, falls to the default and returns false.
        switch (flag) {
            case IS_DRIVE:
                set = isWritableFolder(fileState);
                break;
            case IS_DIRECTORY:
                set = isNavigableDirectory(fileState);
                break;
            case IS_COMPUTER:
                set = isVisibleFileSystemFile(fileState);
                break;
            case IS_ROOT:
                set = isDirectoryLike(fileState);
                break;
            case IS_FILE:
                set = isVisibleFile(fileState);
                break;
            default:
                set = false;
                break;
        }
        return set;
    }

    /**
     * Returns true if the File is a Microsoft Shell Link "Network Node".
     * @param file java.io.File Path.
     * @return booelan, True if the File represents a Shell Link / Network Node.
     */
    public final static boolean isNetworkFile(File file) {
        // The network bit marks a shell link. Such entries get no other state bits in
        // computeFileState.
        final boolean network = (FileUtils.isShellLink(file));

        return (network);
    }

    private static final boolean isVisibleFile(FileFlags fileState) {
        boolean set = false;
        try {
            // Only FLAG_READABLE is tested first. It is set only for an existing, non-network
            // file, so a missing file is never visible.
            if (set = fileState.isSet(FLAG_READABLE)) {
                // Hidden entries are shown only when the system property is set, or when the entry
                // is a drive.
                set = (SHOW_HIDDEN_FILES ||  // Show hidden files when the property is set.
                (false == fileState.isSet(FLAG_HIDDEN) ||  // Not hidden
                 true == fileState.isSet(FLAG_DRIVE)));     // Drives are always shown.

                if (set) {
                    set = false == fileState.isSet(FLAG_NETWORK);
                }
            }
        } catch (Throwable x) {
            DebugLog.log(x, DebugLog.LogLevel.ERROR);
            set = false;
        }
        return (set);
    }

    private static boolean isNavigableDirectory(FileFlags fileState) {
        boolean navigable = false;

        try {
            // This rejects an entry unless exactly one of FLAG_FILE and FLAG_DIRECTORY is set. It
            // also rejects roots, drives, computer nodes and network links. A readable, visible
            // plain file passes the list and needs no traversable bit.
            final boolean[] reject = {
                    fileState.isSet(FLAG_FILE) == fileState.isSet(FLAG_DIRECTORY),
                    fileState.isSet(FLAG_ROOT),
                    fileState.isSet(FLAG_FILE_SYSTEM_ROOT),
                    fileState.isSet(FLAG_DRIVE),
                    fileState.isSet(FLAG_COMPUTER),
                    fileState.isSet(FLAG_NETWORK)
            };

            for (int i = 0; i < reject.length; i++) {
                if (reject[i]) {
                    return false;
                }
            }

            // Directories must also be traversable. A plain file skips this test.
            if (fileState.isSet(FLAG_DIRECTORY) && false == fileState.isSet(FLAG_TRAVERSABLE)) {
                return false;
            }

            navigable = isVisibleFile(fileState) &&
                    fileState.isSet(FLAG_EXISTS) &&
                    fileState.isSet(FLAG_FILE_SYSTEM);
        }
        catch (Throwable x) {
            DebugLog.log(x, DebugLog.LogLevel.ERROR);
            navigable = false;
        }

        return (navigable);
    }

    /**
     * File traversable.
     * @param file
     * @return booelan, True if the File is traversable.
     */
    public static boolean isTraversableFile(File file) {
        return (FileUtils.isTraversable(file));
    }

    /**
     * Returns true if the File is considered hidden.
     *
     * @param file
     *
     * @return booelan, True if the File is considered hidden.
     */
    public static boolean isHiddenFile(File file) {
        boolean isHidden = false;

        // A null File yields false rather than reaching the file system view.
        if (null != file) {
            isHidden = fileSystemView.isHiddenFile(file);
        }

        return (isHidden);
    }

    /**
     * A file system entry counts here when it exists and is not a network link. This holds for
     * files and directories alike.
     */
    private static boolean isVisibleFileSystemFile(FileFlags fileState) {
        boolean visible = false;

        try {
            if (visible = (fileState.isSet(FLAG_EXISTS) &&
                false == fileState.isSet(FLAG_NETWORK))) {
                visible = true == fileState.isSet(FLAG_FILE_SYSTEM);
                if (visible && fileState.isSet(FLAG_FILE)) {
                    visible = true;
                }
            }
        } catch (Throwable x) {
            DebugLog.log(x, DebugLog.LogLevel.ERROR);
            visible = false;
        }

        return (visible);
    }

    private static boolean isDirectoryLike(FileFlags fileState) {
        boolean directory = false;

        try {
            // The same as a visible file system entry, with drives excluded.
            directory = (isVisibleFileSystemFile(fileState) && false == fileState.isSet(FLAG_DRIVE));
        }
        catch (Throwable x) {
            DebugLog.log(x, DebugLog.LogLevel.ERROR);
        }

        return (directory);
    }

    private static boolean isWritableFolder(FileFlags fileState) {
        boolean writable = false;

        try {
            writable = (fileState.isSet(FLAG_EXISTS) && false == fileState.isSet(FLAG_NETWORK));
            if (writable) {
                // The directory must be in the file system. Floppy and optical drives must also
                // report canWrite. Other directories count here without any check of
                // FLAG_WRITABLE.
                writable = true == fileState.isSet(FLAG_DIRECTORY) && true == fileState.isSet(FLAG_FILE_SYSTEM);
                if (writable && fileState.isSet(FLAG_OPTICAL_OR_FLOPPY)) {
                    // Special case for optical and floppy drives
                    writable = fileState.isSet(FLAG_WRITABLE);
                }
            }
        }
        catch (Throwable x) {
            DebugLog.log(x, DebugLog.LogLevel.ERROR);
            writable = false;
        }

        return (writable);
    }

    /**
     * Compares this with that.  Two ShellFile instances are compared by their File objects,
     * anything else is compared by the base class.
     *
     * @param that ShellFile
     */
    @Override
    public boolean isSameFile(BasePath that) {
        if (that instanceof ShellFile) {
            final ShellFile file = (ShellFile) that;
            return (file.getFile().equals(getFile()));
        } else {
            return super.isSameFile(that);
        }
    }

    /**
     * Logs diagnostic information about the specified file.
     *
     * @param f The file of focus.
     */
    public static void printDiagnostics(File f) {
        DebugLog.log("");
        DebugLog.log("isSystemDevice(): ");

        try {
            DebugLog.log("   Canonical path = " + f.getCanonicalPath());
        } catch (IOException e) {
            DebugLog.log("   !!! No Canonical path !!!");
        }

        DebugLog.log("   Absolute path  = " + f.getAbsolutePath());
        DebugLog.log("   Path           = " + f.getPath());
        DebugLog.log("   Name           = " + f.getName());
        DebugLog.log("   Attributes:");
        DebugLog.log("      isFile = " + f.isFile());
        DebugLog.log("      isDir  = " + f.isDirectory());
        if (f.isDirectory()) {
            // The traversable result is a Boolean and is checked for null before unboxing.
            final Boolean traversable = fileSystemView.isTraversable(f);
            if (traversable != null) {
                DebugLog.log("      isTraversable = " + traversable.booleanValue());
            }
        }
        DebugLog.log("      isRoot        = " + fileSystemView.isRoot(f));
        DebugLog.log("      isFileSysRoot = " + fileSystemView.isFileSystemRoot(f));
        DebugLog.log("      isDrive       = " + fileSystemView.isDrive(f));
        DebugLog.log("      isComputer    = " + fileSystemView.isComputerNode(f));
        DebugLog.log("      isFileSystem  = " + fileSystemView.isFileSystem(f));
        DebugLog.log("      exists        = " + f.exists());

        DebugLog.log("");
    }

    /**
     * In system-root mode the shell display name is used. Otherwise only file system entries
     * contribute their own name. A null or empty result falls back to the last name parsed from
     * the path.
     */
    private static String getNameFor(File file, boolean isSystemRoot) {
        String name = null;
        if (isSystemRoot) {
            name = fileSystemView.getSystemDisplayName(file);
        } else if (fileSystemView.isFileSystem(file)) {
            name = file.getName();
        }

        if (null == name || name.length() <= 0) {
            name = new ShellFile(file.getPath()).getName();
        }
        return name;
    }

    /**
     * A null directory searches the file system view roots. The first child whose name matches
     * wins. If that child no longer exists, null is returned and the remaining children are not
     * searched.
     */
    public static File findChildByName(File directory, String name, boolean isSystemRoot) {
        File[] children;
        if (null == directory) {
            children = fileSystemView.getRoots();
        } else {
            children = directory.listFiles();
        }

        // listFiles() returns null for a non-directory or on an I/O error.
        if (null == children) {
            return null;
        }

        File found = null;
        for (int i = 0; i < children.length; i++) {
            File child = children[i];
            if (pathEquals(getNameFor(child, isSystemRoot), name)) {
                found = child;
                break;
            }
        }

        if (null != found && false == found.exists()) {
            DebugLog.log("File does not exists: " + found,
                     DebugLog.LogLevel.WARNING, true);
            found = null;
        }
        return found;
    }

    /**
     * Returns an absolute path name that is suitable for display.
     */
    public String getAbsoluteDisplayPath() {
        return (ShellFile.buildDisplayPath(getFile(), false));
    }

    /**
     * File system nodes use their path as is. Non-file-system nodes, and roots on Windows, get a
     * path built from their chain of parent directories.
     */
    public static String buildDisplayPath(File file, boolean isSystemRoot) {
        File node = ShellFile.resolveShellFolder(file);

        final boolean directorySet = (false != fileSystemView.isFileSystem(node) &&
                                      (false == FileSystemSettings.isOnWindows() || true != isRootFile(node)));

        String path;
        if (directorySet) {
            path = node.getPath();
        } else {
            path = buildPathRecursive(node, isSystemRoot);
        }

        return (path);
    }

    /**
     * The topmost ancestor's name comes first. For example, with ancestors A and B above c, the
     * result is "A" + SEPARATOR + "B" + SEPARATOR + "c". An empty prefix gets no separator, so
     * there is never a leading one.
     */
    private static String buildPathRecursive(File file, boolean isSystemRoot) {
        File parent = fileSystemView.getParentDirectory(file);

        String path;
        if (null != parent) {
            path = buildPathRecursive(parent, isSystemRoot);
            if (path.length() > 0) {
                path = path + SEPARATOR;
            }
            path = path + getNameFor(file, isSystemRoot);
        } else {
            path = getNameFor(file, isSystemRoot);
        }
        return path;
    }


    public static ShellFile fromPath(String pathSpec) {
        File file = resolveFile(pathSpec, false);
        return (null != file ? new ShellFile(file) : null);
    }

    /**
     * A path that exists as given is returned directly. Otherwise the path is matched one
     * component at a time, by the names getNameFor produces, starting from the file system view
     * roots.
     */
    public static File resolveFile(String pathSpec, boolean isSystemRoot) {
        File file = new File(pathSpec);
        file = ShellFile.resolveShellFolder(file);
        if (file.exists()) {
            return file;
        }

        file = resolveFileRecursive(pathSpec, isSystemRoot);
        return file;
    }

    /**
     * Each level resolves its parent first, so the recursion depth equals the number of path
     * components.
     */
    private static File resolveFileRecursive(String pathSpec, boolean isSystemRoot) {
        File file = new File(pathSpec);
        String parent = file.getParent();
        File parentFile;
        if (null != parent) {
            parentFile = resolveFileRecursive(parent, isSystemRoot);
        } else {
            parentFile = null;
        }

        File found = findChildByName(parentFile, file.getName(), isSystemRoot);

        return found;
    }

    /**
     * A File that is already an object of the file system view (a subclass of File) is returned
     * unchanged. If the lookup returns null, the original File is kept.
     */
    private static File resolveShellFolder(File file) {
        File shellFolder;
        if (File.class == file.getClass()) {
            shellFolder = fileSystemView.createFileObject(file.getPath());

            if (null != shellFolder) {
                file = shellFolder;
            }
        }
        return file;
    }

    @Override
    public boolean equals(Object comparee) {

        if (comparee instanceof ShellFile) {

            // Extra care of dealing with ShellFile instances
            // Need to be sure that root files compare correctly

            final ShellFile thatFile = (ShellFile) comparee;

            // When either side is a root, the result is decided here by File.equals and the base
            // class is not consulted. Calling isRoot builds the file state of both objects.
            if (isRoot() || thatFile.isRoot()) {

                // Roots compare by their file reference
                if (thatFile.getFile().equals(getFile())) {
                    return true;
                } else {
                    return false;
                }

            }

        }

        // Everything else compares by string of path
        return super.equals(comparee);
    }

}
