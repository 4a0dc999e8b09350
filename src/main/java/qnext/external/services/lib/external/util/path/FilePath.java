package qnext.external.services.lib.external.util.path;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import javax.swing.filechooser.FileSystemView;

import qnext.external.services.develop.diagnostics.DebugLog;
import qnext.external.services.develop.diagnostics.DebugLog.ErrorLevel;
import qnext.external.services.lib.data.simple.KBitmaskInt;
import qnext.external.services.lib.external.util.DesktopSupport;
import qnext.external.services.lib.external.util.FileUtils2;

import sun.awt.shell.ShellFolder;

/**
 * Represents the file or directory path in the file system.
 */
public class FilePath extends KPath {
  public static final int KIND_FILE          = 0x0001;
  public static final int KIND_DIRECTORY     = 0x0002;
  public static final int KIND_DRIVE         = 0x0004;
  public static final int KIND_COMPUTER      = 0x0008;
  public static final int KIND_ROOT          = 0x0010;

  private static final FileSystemView fileSystemView = FileSystemView.getFileSystemView();

  private transient File             file             = null;
  private transient KBitmaskInt      flagCache;
  private transient KBitmaskInt      attributes;

  private static final int BIT_FILE                   = 0x0001;
  private static final int BIT_DIRECTORY              = 0x0002;
  private static final int BIT_DRIVE                  = 0x0004;
  private static final int BIT_COMPUTER               = 0x0008;
  private static final int BIT_ROOT                   = 0x0010;
  private static final int BIT_FILESYSTEM             = 0x0020;
  private static final int BIT_EXISTS                 = 0x0040;
  private static final int BIT_FILESYSTEM_ROOT        = 0x0080;
  private static final int BIT_TRAVERSABLE            = 0x0100;
  private static final int BIT_HIDDEN                 = 0x0200;
  private static final int BIT_SYSTEM_DEVICE          = 0x0400;
  private static final int BIT_READABLE               = 0x0800;
  private static final int BIT_WRITABLE               = 0x1000;
  private static final int BIT_FLOPPY_OR_CD           = 0x2000;

  private static final boolean SHOW_HIDDEN_FILES      = Boolean.getBoolean("qnext.show.hidden.files");

  public FilePath() {
  }

  public FilePath(String thePath) {
    super(thePath);
  }

  public FilePath(String parent, String child) {
    super(parent, child);
  }

  public FilePath(KPath parent, String child) {
    super(parent,child);
  }

  public FilePath(KPath path) {
    super(path.getFullName());
  }

  public FilePath(File f) {
    super(pathStringOf(f));
    this.file = f;
  }

  @Override
  public void ensureValid() {
    super.ensureValid();
    // On Windows a path with one leading SEPARATOR followed by another character gets a second
    // SEPARATOR, so it reads as a UNC path; paths that already start with two are left as they
    // are.
    if (DesktopSupport.isWindows() && fullName.startsWith(SEPARATOR) && fullName.indexOf(SEPARATOR, 1) != 1) {
      // Patch UNC path if it's necessary
      fullName = SEPARATOR + fullName;
    }
  }

  @Override
  public void setPath(String newFullName) {
    super.setPath(newFullName);
    // Drops the cached File so getFile() builds it again from the new name.
    file = null;
    attributes = null;
    flagCache = null;
  }

  @Override
  public void setPath(KPath path) {
    super.setPath(path);
    file = null;
    attributes = null;
    flagCache = null;
  }

  public void moveToParent() {
    setPath(getParentName());
  }

  @Override
  public void addChild(String anItemName) {
    super.addChild(anItemName);
    // The cached File names the old path, so it is dropped and rebuilt on the next getFile().
    file = null;
    attributes = null;
    flagCache = null;
  }

  /**
   * The static helpers below all ask the one shared FileSystemView, so shell objects and plain
   * files are judged the same way everywhere in this class.
   */
  public static final boolean isFileSystemFile(File f) {
    return fileSystemView.isFileSystem(f);
  }

  public static final boolean isFloppyDriveFile(File f) {
    return fileSystemView.isFloppyDrive(f);
  }

  /**
   * Drives, file-system roots and shell objects outside the file system get the system display
   * name. For a drive root, File.getName() would give an empty string.
   */
  public static final String getDisplayName(File f) {
    if (false == fileSystemView.isFileSystem(f) ||
        true  == fileSystemView.isDrive(f) ||
        true  == fileSystemView.isFileSystemRoot(f))
    {
      return fileSystemView.getSystemDisplayName(f);
    }
    return f.getName();
  }

  /**
   * Outside the file system this returns the display name, not a path that new File() can open
   * again.
   */
  public static final String pathStringOf(File file) {
    if (false == fileSystemView.isFileSystem(file)) {
      return fileSystemView.getSystemDisplayName(file);
    }
    return file.getAbsolutePath();
  }

  public static final String labelFile(File f) {
    if (isFileSystemFile(f)) {
      return f.getAbsolutePath();
    }
    return f.getName();
  }

  public String getLabel() {
    if (isFileSystemFile(getFile())) {
      return getFile().getAbsolutePath();
    }
    return getFile().getName();
  }

  /**
   * File.getParentFile() is null for top-level paths, so the view's parent is used next. When both
   * are null, the result is an empty FilePath.
   */
  @Override
  public KPath getParent() {
    File parent = getFile().getParentFile();
    if (null == parent) {
      parent = fileSystemView.getParentDirectory(getFile());
    }
    FilePath newRes;
    if (null != parent) {
      newRes = new FilePath(parent);
    }
    else {
      newRes = new FilePath();
    }
    return newRes;
  }

  /**
   * Only fullName is copied. The clone has no cached File or attributes, so a path made from a
   * shell File comes back as a plain File built from its name.
   */
  @Override
  public Object clone() {
    return new FilePath(fullName);
  }

  public File getFile() {
    if (null == file) {
      file = new File(getFullName());
    }
    return file;
  }

  /**
   * This always asks File.exists() afresh. The cached attributes are rebuilt whenever the answer
   * differs from BIT_EXISTS. That bit stays clear for system devices, so an existing device
   * rebuilds on every call.
   */
  public boolean existsOnDisk() {
    File file = getFile();
    boolean result = file.exists();
    if (null == attributes || result != attributes.isBitSet(BIT_EXISTS)) {
      // Reset cache of the attributes
      attributes = buildAttributes(file);
      flagCache = null;
    }
    return result;
  }

  /**
   * The attribute getters below build the bit set once and reuse it until existsOnDisk() rebuilds
   * it.
   */
  public boolean isDrive() {
    if (null == attributes) {
      attributes = buildAttributes(getFile());
    }
    return attributes.isBitSet(BIT_DRIVE);
  }

  public boolean isDirectory() {
    if (null == attributes) {
      attributes = buildAttributes(getFile());
    }
    return attributes.isBitSet(BIT_DIRECTORY);
  }

  public boolean isFile() {
    if (null == attributes) {
      attributes = buildAttributes(getFile());
    }
    return attributes.isBitSet(BIT_FILE);
  }

  public boolean isFileSystemPath() {
    if (null == attributes) {
      attributes = buildAttributes(getFile());
    }
    return attributes.isBitSet(BIT_FILESYSTEM);
  }

  @Override
  public boolean isRoot() {
    if (null == attributes) {
      attributes = buildAttributes(getFile());
    }
    return attributes.isBitSet(BIT_ROOT);
  }

  public static boolean isRootFile(File aFile) {
    return fileSystemView.isRoot(aFile);
  }


  /**
   * @return true if the path represents a floppy drive 
   */
  public boolean isFloppy() {
    return isFloppyDriveFile(getFile());
  }

  /**
   * @return true if the path represents a compact disk (or DVD etc.) drive 
   */
  public boolean isCompactDisc() {
    return isCompactDiscFile(getFile());
  }

  /**
   * @return true if the path represents a compact disk (or DVD etc.), or a floppy drive.
   */
  public boolean isFloppyOrCd() {
    return isFloppyOrCdFile(getFile());
  }

  public boolean isFileSystemRoot() {
    if (null == attributes) {
      attributes = buildAttributes(getFile());
    }
    return attributes.isBitSet(BIT_FILESYSTEM_ROOT);
  }

  public static boolean isFileSystemRootFile(File aFile) {
    if (null != aFile) {
      return fileSystemView.isFileSystemRoot(aFile);
    }
    return false;
  }

  public boolean isTraversable() {
    if (null == attributes) {
      attributes = buildAttributes(getFile());
    }
    return attributes.isBitSet(BIT_TRAVERSABLE);
  }

  public boolean isReadable() {
    if (null == attributes) {
      attributes = buildAttributes(getFile());
    }
    return attributes.isBitSet(BIT_EXISTS) && attributes.isBitSet(BIT_READABLE);
  }

  /**
   * @return the canWrite
   */
  public boolean isWritable() {
    if (null == attributes) {
      attributes = buildAttributes(getFile());
    }
    return attributes.isBitSet(BIT_EXISTS) && attributes.isBitSet(BIT_WRITABLE);
  }

  /**
   * Unlike pathStringOf(), roots also show their display name here.
   */
  @Override
  public String toString() {
    if (false == fileSystemView.isFileSystem(getFile()) || true == fileSystemView.isRoot(getFile())){
      return fileSystemView.getSystemDisplayName(getFile());
    }
    return getFile().getAbsolutePath();
  }

  public static final boolean isDriveFile(File f) {
    return fileSystemView.isDrive(f);
  }

  public static final boolean isComputerNodeFile(File f) {
    return fileSystemView.isComputerNode(f);
  }

  /**
   * The drive type is told apart only by its description text. A description that starts with
   * neither literal counts as not a CD, and so does any failure, which is logged at INFO.
   */
  public static final boolean isCompactDiscFile(File f) {
    try {
      if (false == isDriveFile(f)) return false;
      // The following is used to distinguish CD drive from Hard drive
      String driveType = fileSystemView.getSystemTypeDescription(f);
      if (!driveType.startsWith("Compact Disc") && !driveType.startsWith("CD Drive")) return false;
      return true;
    }
    catch (Throwable thr) {
      DebugLog.logThrowableAt(thr, ErrorLevel.INFO);
    }
    return false;
  }

  public static boolean isFloppyOrCdFile(File f) {
    return isFloppyDriveFile(f) || isCompactDiscFile(f);
  }

  /**
   * On Windows, names that differ only in case are equal. A null p1 throws NullPointerException.
   */
  public static boolean equalsPath(String p1, String p2) {
    boolean result;
    if (DesktopSupport.isWindows()) {
      result = p1.equalsIgnoreCase(p2);
    }
    else {
      result = p1.equals(p2);
    }
    return result;
  }

  /**
   * aFlag is one of the KIND_* constants. The cache is filled from a fresh attribute build when
   * either the flags or the attributes are missing.
   */
  public boolean hasFlag(int aFlag) {
    if (null == flagCache || null == attributes) {
      attributes = buildAttributes(getFile());
      if (null == attributes) return false;
      
      // Reset cache of the attributes
      fillFlagCache(attributes);      
    }
    return flagCache.isBitSet(aFlag);
  }

  /**
   * Each KIND_* bit must map to the same predicate as the matching case in hasAttribute(), so
   * hasFlag() and hasAttribute() answer alike for one flag.
   */
  private void fillFlagCache(KBitmaskInt attr) {
    if (null == flagCache) {
      flagCache = new KBitmaskInt();
    }

    flagCache.setBit(isNavigable(attr),      KIND_DIRECTORY );
    flagCache.setBit(isWritableDirectory(attr), KIND_DRIVE  );
    flagCache.setBit(isRegularFile(attr),       KIND_COMPUTER );
    flagCache.setBit(isRegularFileNotDrive(attr),      KIND_ROOT   );
    flagCache.setBit(isVisible(attr),         KIND_FILE  );
  }

  /**
   * The system-device check runs outside the try, so an exception from it reaches the caller. For
   * a missing path or a system device, at most BIT_SYSTEM_DEVICE is set, so every predicate below
   * answers false. A failure partway through keeps the bits set so far and leaves the rest clear.
   */
  private static KBitmaskInt buildAttributes(File f) {
    KBitmaskInt attributes = new KBitmaskInt();
    boolean systemDevice = isSystemDevice2(f);
    try {
      boolean exists = f.exists();
      attributes.setBit(systemDevice, BIT_SYSTEM_DEVICE);
      if (exists && false == systemDevice) {
        attributes.setBit(f.isFile(),        BIT_FILE);
        attributes.setBit(f.isDirectory(),   BIT_DIRECTORY);
        attributes.setBit(isDriveFile(f),   BIT_DRIVE);
        attributes.setBit(isComputerNodeFile(f), BIT_COMPUTER);
        attributes.setBit(isRootFile(f),     BIT_ROOT);
        attributes.setBit(isFileSystemFile(f), BIT_FILESYSTEM);
        attributes.setBit(exists,            BIT_EXISTS);
        attributes.setBit(isFileSystemRootFile(f), BIT_FILESYSTEM_ROOT);
        attributes.setBit(isSpecialFile(f),  BIT_TRAVERSABLE);
        attributes.setBit(isHiddenFile(f),   BIT_HIDDEN);
        attributes.setBit(isFloppyOrCdFile(f), BIT_FLOPPY_OR_CD);
        attributes.setBit(f.canRead(),      BIT_READABLE);
        attributes.setBit(f.canWrite(),     BIT_WRITABLE);
      }
    }
    catch (Throwable e) {
      DebugLog.logLevel(e.getMessage(), ErrorLevel.INFO, false);
    }
    return attributes;
  }

  public static boolean isHiddenFile(File aFile) {
    if (null != aFile) {
      return fileSystemView.isHiddenFile(aFile);
    }
    return false;
  }

  /**
   * Checks the file against the condition selected by the flag.
   * 
   * @param flag one of the bit KIND_FILE, KIND_DIRECTORY etc.
   * @return false if the file is not acceptable
   */
  public static boolean hasAttribute(File aFile, int flag) {
    // A new attribute set is built on every call; nothing is cached for the File.
    KBitmaskInt attributes = buildAttributes(aFile);
    if (null == attributes) return false;

    switch (flag) {
      case KIND_FILE:          return isVisible(attributes        );
      case KIND_DIRECTORY:     return isNavigable(attributes      );
      case KIND_DRIVE:         return isWritableDirectory(attributes );
      case KIND_COMPUTER:      return isRegularFile(attributes);
      case KIND_ROOT:          return isRegularFileNotDrive(attributes );
      default: {
        return false;
      }
    }
  }

  /**
   * A true result here marks the path as a system device, which stops every other attribute from
   * being read.
   */
  public static final boolean isSystemDevice2(File aFile) {
    return aFile.isDirectory() && false == FileUtils2.isExplorable(aFile);
  }

  /**
   * Checks the file against several conditions*
   *<li>Does the file exists?
   *<li>Is readable file system file?
   *<li>Is not hidden file?
   *<li>Is not special system device?
   * 
   * @param attributes from {@link FilePath#buildAttributes(File)}.
   * @return false if the file is not acceptable
   */
  private static final boolean isVisible(KBitmaskInt attributes) {
    // Hidden paths pass only when the qnext.show.hidden.files system property was true at class
    // load, or when the path is a drive.
    boolean result = false;
    try {
      result = attributes.isBitSet(BIT_READABLE)
               && (  SHOW_HIDDEN_FILES 
                  || false == attributes.isBitSet(BIT_HIDDEN) 
                  || true  == attributes.isBitSet(BIT_DRIVE) );
      
      if (result) {
        result = false == attributes.isBitSet(BIT_SYSTEM_DEVICE);
      }
    }
    catch (Throwable e) {
      DebugLog.logThrowableAt(e, ErrorLevel.INFO);
      result = false;
    }
    return result;
  }

  /**
   * Checks the file against several conditions*
   *<li>Does the file exists?
   *<li>Is a directory (not file)?
   *<li>Is not system device?
   *<li>Is not drive?
   *<li>Is not computer node?
   * 
   * @return false if the file is not acceptable
   */
  private static boolean isNavigable(KBitmaskInt attributes) {
    try {
      // The first entry rejects paths that are both file and directory or neither, which includes
      // missing paths. The rest reject roots, drives, computer nodes and system devices.
      boolean[] flags = {attributes.isBitSet(BIT_FILE) == attributes.isBitSet(BIT_DIRECTORY),
                          attributes.isBitSet(BIT_ROOT),
                          attributes.isBitSet(BIT_FILESYSTEM_ROOT),
                          attributes.isBitSet(BIT_DRIVE),
                          attributes.isBitSet(BIT_COMPUTER),
                          attributes.isBitSet(BIT_SYSTEM_DEVICE)};
      for (int indx = 0; indx < flags.length; indx++) {
        if (flags[indx]) return false;
      }
        
      // A directory must be traversable
      if (attributes.isBitSet(BIT_DIRECTORY) && !attributes.isBitSet(BIT_TRAVERSABLE)) {
        return false;
      }
      return isVisible(attributes) && attributes.isBitSet(BIT_EXISTS)
        && attributes.isBitSet(BIT_FILESYSTEM);
    }
    catch (Throwable thr) {
      DebugLog.logThrowableAt(thr, ErrorLevel.INFO);
      return false;
    }
  }

  public static boolean isSpecialFile(File aFile) {
    return FileUtils2.isExplorable(aFile);
  }

  /**
   * Checks the path against several conditions:
   *<li>Does the file exists?
   *<li>Is not system device?
   *<li>Is file system file?
   * 
   * @return false if the path is not acceptable
   */
  private static boolean isRegularFile(KBitmaskInt attributes) {
    // A path passes when it exists, is not a system device and belongs to the file system.
    // Directories pass as well.
    boolean result = false;
    int errorBits = 0;
    try {
      result = attributes.isBitSet(BIT_EXISTS) && false == attributes.isBitSet(BIT_SYSTEM_DEVICE);
      if (result) {
        result = true == attributes.isBitSet(BIT_FILESYSTEM);
        if (result && attributes.isBitSet(BIT_FILE)) {
          result = true;
        }
      }
    }
    catch (Throwable thr) {
      DebugLog.logThrowableAt(thr, ErrorLevel.INFO);
      result = false;
    }
    return result;
  }

  /**
   * Checks the path against several conditions:
   *<li>Does the file exists?
   *<li>Is not system device?
   *<li>Is file system file?
   *<li>Is not drive?
   * 
   * @return false if the path is not acceptable
   */
  private static boolean isRegularFileNotDrive(KBitmaskInt attributes) {
    boolean result = false;
    try {
      result = isRegularFile(attributes) && false == attributes.isBitSet(BIT_DRIVE);
    }
    catch (Throwable thr) {
      DebugLog.logThrowableAt(thr, ErrorLevel.INFO);
    }
    return result;
  }

  /**
   * Checks path against several conditions:
   *<li>Doest the file exists?
   *<li>Is file system file?
   *<li>Is not system device?
   *<li>Is directory?
   * 
   * @return false if this path points to non-directory file
   */
  private static boolean isWritableDirectory(KBitmaskInt attributes) {
    boolean result = false;
    try {
      // Hard-drive directories pass whatever their write bit. Only floppy and CD drives are held
      // to it.
      result = attributes.isBitSet(BIT_EXISTS) && false == attributes.isBitSet(BIT_SYSTEM_DEVICE);
      if (result) {
        result = true == attributes.isBitSet(BIT_DIRECTORY) && true == attributes.isBitSet(BIT_FILESYSTEM);
        if (result) {
          // Floppy and CD drives must also be writable
          if (attributes.isBitSet(BIT_FLOPPY_OR_CD)) {
            result = attributes.isBitSet(BIT_WRITABLE);
          }
        }
      }
    }
    catch (Throwable thr) {
      DebugLog.logThrowableAt(thr, ErrorLevel.INFO);
      result = false;
    }
    return result;
  }

  /**
   * Tests whether another abstract path is the superpath of this abstract pathname.
   *
   * @param   aPath
   *          The abstract name to be tested to see if it is a parent of this abstract pathname.
   *
   * @return  <code>true</code> if and only if the parent of this abstract pathname is exactly the
   *          pathname argument; <code>false</code> otherwise.
   */
  @Override
  public boolean isInParent(KPath aPath) {
    // Two FilePaths are compared by their File objects, so the direct-parent check works for shell
    // objects whose names are display names.
    if (aPath instanceof FilePath) {
      return FileUtils2.isDirectParentOf(((FilePath) aPath).getFile(), getFile());
    }
    return super.isInParent(aPath);
  }

  /**
   * Logs path diagnostics.
   * @param file the file
   */
  public static void printDiagnostics(File file) {
    DebugLog.logDefault("");
    DebugLog.logDefault("isSystemDevice(): ");
    // A failed canonical lookup is logged and the rest of the report still runs.
    try {
      DebugLog.logDefault("   Canonical path = " + file.getCanonicalPath());
    }
    catch (IOException e) {
      DebugLog.logDefault("   !!! No Canonical path !!!");
    }
    DebugLog.logDefault("   Absolute path  = " + file.getAbsolutePath());
    DebugLog.logDefault("   Path           = " + file.getPath());
    DebugLog.logDefault("   Name           = " + file.getName());
    DebugLog.logDefault("   Attributes:");
    DebugLog.logDefault("      isFile = " + file.isFile());
    DebugLog.logDefault("      isDir  = " + file.isDirectory());
    if (file.isDirectory()) {
      // The view may give no answer (null); in that case the line is left out.
      Boolean isTraversable = fileSystemView.isTraversable(file);
      if (isTraversable != null) {
        DebugLog.logDefault("      isTraversable = " + isTraversable.booleanValue());
      }
    }
    DebugLog.logDefault("      isRoot        = " + fileSystemView.isRoot(file));
    DebugLog.logDefault("      isFileSysRoot = " + fileSystemView.isFileSystemRoot(file));
    DebugLog.logDefault("      isDrive       = " + fileSystemView.isDrive(file));
    DebugLog.logDefault("      isComputer    = " + fileSystemView.isComputerNode(file));
    DebugLog.logDefault("      isFileSystem  = " + fileSystemView.isFileSystem(file));
    DebugLog.logDefault("      exists        = " + file.exists());
    DebugLog.logDefault("");
  }

  /**
   * Returns the name of the file used to match and build path parts.
   * 
   * @param file the file 
   * @param showDisplayNames whether the system display name is used
   * @return the name of the file
   */
  private static String nameOf(File file, boolean showDisplayNames) {
    // The display name is used when asked for. Outside the file system without display names rel
    // stays null, and an empty display name also falls back to the last item of the path.
    String rel = null;
    if (showDisplayNames) {
      rel = fileSystemView.getSystemDisplayName(file);
    }
    else if (fileSystemView.isFileSystem(file)) {
      rel = file.getName();
    }

    if (null == rel || rel.length() <= 0) {
      rel = new FilePath(file.getPath()).getItemName();
    }
    return rel;
  }

  /**
   * Finds the parent's child with the given name.
   * Searches either the list of root drives either the parent's children.
   * 
   * @param parent the parent
   * @param aName the name of a child.
   * @param showDisplayNames the names of items are taken from {@link FileSystemView#getSystemDisplayName(File)}, or just {@link File#getName()}.
   * @return the found child with the following check: <code>null != child && child.exists()</code>
   */
  public static File findChild(File parent, String aName, boolean showDisplayNames) {
    // A null parent searches the view's top-level roots. listFiles() gives null for a
    // non-directory or a read error, and then no child is found.
    File child = null;
    File[] roots;
    if (null == parent) {
      roots = fileSystemView.getRoots();
    }
    else {
      roots = parent.listFiles();
    }
    if (null == roots) {
      return null;
    }

    // The first entry whose name matches under equalsPath() wins.
    for (int indx = 0; indx < roots.length; indx++) {
      File rel = roots[indx];
      if (equalsPath(nameOf(rel, showDisplayNames), aName)) {
        child = rel;
        break;
      }
    }
    if (null != child && false == child.exists()) {
      DebugLog.logLevel("File does not exists: " + child, ErrorLevel.DEBUG, true);
      child = null;
    }
    return child;
  }

  public String getNormalizedPath() {
    return normalizedPathOf(getFile(), false);
  }
  
  /**
   * Calculates the correct file system path.
   * Paths outside the file system, and roots on Windows, are built from the names of their parts.
   * 
   * @param file the file
   * @param showDisplayNames whether the system display names of the parts are used
   * @return normalized path
   */
  public static String normalizedPathOf(File file, boolean showDisplayNames) {
    // Turning the file into a shell object first lets the view judge roots and non-file-system
    // paths by the shell object.
    file = toShellFile(file);
    String path;
    if (  false == fileSystemView.isFileSystem(file) 
       || true  == DesktopSupport.isWindows() && true == isRootFile(file))
    {
      path = buildPathString(file, showDisplayNames);
    }
    else {
      path = file.getPath();
    }
    return path;
  }
  
  /**
   * Recursively creates the string for the given file.
   * The path parts are separated by {@link KPath#PATH_SEPARATOR}.
   * 
   * @param file the file
   * @return path string
   * @see FilePath#nameOf(File, boolean)
   */
  private static String buildPathString(File file, boolean showDisplayNames) {
    // This recurses up to the item with no parent, then joins the names top-down with
    // PATH_SEPARATOR. For parents A and B and file C it gives "A", sep, "B", sep, "C". An empty
    // prefix adds no separator.
    File parent = fileSystemView.getParentDirectory(file);
    if (null != parent) {
      String path = buildPathString(parent, showDisplayNames);
      if (path.length() > 0) {
        path += PATH_SEPARATOR;
      }
      return path + nameOf(file, showDisplayNames);
    }
    return nameOf(file, showDisplayNames);
  }
  
  /**
   * Create a <code>FilePath</code> instance from the given absolute <code>String</code> path.
   * 
   * @param param the path to resolve.
   * @return the path, or <code>null</code> if the file cannot be resolved
   * @see #resolveFile(String, boolean)
   */
  public static FilePath fromString(String param) {
    File resolvedFile = resolveFile(param, false);
    return null != resolvedFile ? new FilePath(resolvedFile) : null;
  }
  
  /**
   * Resolves the file for the given absolute <code>String</code> path.
   * 
   * @param param the path to resolve.
   * @param showDisplayNames if true than the file system view file names will be used.
   * @return resolved file
   * @see File#File(String)
   */
  public static File resolveFile(String param, boolean showDisplayNames) {
    // A path that exists as given is returned at once. Otherwise it is matched part by part by
    // name.
    File result = toShellFile(new File(param));
    if (result.exists()) {
      return result;
    }
    return resolveFileRecursive(param, showDisplayNames);
  }

  /**
   * Recursively resolve the file path parts.
   * 
   * @param param the path to resolve.
   * @param showDisplayNames if true than the file system view file names will be used.
   * @return result
   */
  private static File resolveFileRecursive(String param, boolean showDisplayNames) {
    // Parents are resolved before children. The outermost part has no parent name and is looked up
    // among the view's roots.
    File file = new File(param);
    String name = file.getName();
    String parentName = file.getParent();
    File parent = null;
    if (null != parentName) {
      parent = resolveFileRecursive(parentName, showDisplayNames);
    }
    return findChild(parent, name, showDisplayNames);
  }

  /**
   * Tries to build a shell object for the file.
   * 
   * @param file
   * @return the shell object - if available, or otherwise <code>file</code>
   */
  private static File toShellFile(File file) {
    File result = file;
    // A FileNotFoundException from the shell lookup leaves the plain File in place.
    if (false == result instanceof ShellFolder) {
      try {
        ShellFolder shellFolder = ShellFolder.getShellFolder(result);
        if (null != shellFolder) {
          result = shellFolder;
        }
      }
      catch (FileNotFoundException e) {}
    }
    return result;
  }

  /**
   * <p>
   * Tests this pathname for equality with the given object. 
   * </p><p>
   * If the argument is a <code>FilePath</code> and either path is a root, returns <code>true</code>
   * if and only if both paths represent the same file. Otherwise the comparison of {@link KPath} is used.
   * </p>
   * @param other the object to compare to this <code>FilePath</code>
   * @return <code>true</code> if the objects are the same; <code>false</code> otherwise.
   */
  @Override
  public boolean equals(Object other) {
    boolean equals = false;
    if (other instanceof FilePath) {
      FilePath otherFilePath = (FilePath)other; 

      // If either side is a root, the Files are compared. isRoot() builds the attributes, so this
      // can touch the disk.
      equals = isRoot() || otherFilePath.isRoot();
      if (equals) {
        equals = otherFilePath.getFile().equals(getFile()); 
      }
      else {
        equals = super.equals(other);
      }
    }
    else {
      equals = super.equals(other);
    }
    return equals;
  }
  
}
