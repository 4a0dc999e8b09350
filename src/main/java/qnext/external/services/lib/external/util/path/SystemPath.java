package qnext.external.services.lib.external.util.path;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

/**
 * A path on this computer's disks, as the file sharing service shares, lists and transfers it. Type 1
 * is a folder and type 2 a file; the flags that the views set are kept beside the file kinds of
 * {@link FilePath}.
 */
public class SystemPath extends FilePath {

	/** An item of the file system: a file or a folder. */
	public static final int TYPE_ITEM = 1;
	public static final int TYPE_FILE = 2;

	/** Names that no shared item may have on any of the supported systems. */
	private static final String INVALID_CHARS = "*?\"<>|";

	private static final Set SPECIAL_NAMES = new HashSet();
	static {
		String[] names = { "CON", "PRN", "AUX", "NUL", "COM1", "COM2", "COM3", "COM4", "LPT1", "LPT2", "LPT3" };
		for (int i = 0; i < names.length; i++) {
			SPECIAL_NAMES.add(names[i]);
		}
	}

	private int setFlags;

	public SystemPath() {
	}

	public SystemPath(String path) {
		super(path);
	}

	public SystemPath(String parent, String child) {
		super(parent, child);
	}

	public SystemPath(KPath parent, String child) {
		super(parent, child);
	}

	public SystemPath(File file) {
		super(file);
	}

	public static String toPathString(File file) {
		return pathStringOf(file);
	}

	/** The path of the file as a resource of its folder names it: its name (nameOf). */
	public static SystemPath pathOf(File file) {
		return new SystemPath(nameOf(file));
	}

	public static String nameOf(File file) {
		String name = file.getName();
		return (0 == name.length()) ? file.getPath() : name;
	}

	public static boolean exists(File file) {
		return null != file && file.exists();
	}

	public static boolean isAccessible(File file) {
		return exists(file) && file.canRead();
	}

	public static boolean isSpecial(File file) {
		return isSpecialFile(file);
	}

	/** A file that stands for no real file, such as a drive that is not there. */
	public static boolean isVirtualFile(File file) {
		return !file.exists() && !isDriveFile(file);
	}

	/** A folder that can be opened. */
	public static boolean isBrowsable(File file) {
		return file.isDirectory() && file.canRead();
	}

	/** An existing, readable folder that is not a special device. */
	public static boolean isShareable(File file) {
		return isBrowsable(file) && !isSystemDevice2(file);
	}

	public static boolean isPathValid(File file, int type) {
		return new SystemPath(file).hasValidType(type);
	}

	public static boolean equalIgnoreSeparator(String a, String b) {
		return new KPath(a).equalIgnoreSeparator(b);
	}

	/** The last name of a path string. */
	public static String extractName(String path) {
		return new KPath(path).getItemName();
	}

	public static SystemPath parse(String text) {
		return (null == text) ? null : new SystemPath(text);
	}

	public String serialize() {
		return getFullName();
	}

	public File toFile() {
		return getFile();
	}

	/** The folder that holds this path, as a SystemPath; null for a root. */
	@Override
	public KPath getParent() {
		return isRoot() ? null : new SystemPath(getParentName());
	}

	/** A copy of the path, as a SystemPath (getWithChild builds on it). */
	@Override
	public Object clone() {
		return new SystemPath(getFullName());
	}

	public String getAbsolutePath() {
		return getFile().getAbsolutePath();
	}

	public boolean exists() {
		return getFile().exists();
	}

	public boolean canRead() {
		return getFile().canRead();
	}

	/** A folder that could not be read may be readable later (a drive without its disk). */
	public boolean canRetry() {
		return isDrive() || isFloppyOrCd();
	}

	public File[] listChildren() {
		File[] children = getFile().listFiles();
		return (null == children) ? new File[0] : children;
	}

	public boolean isFolder() {
		return isDirectory() || isDrive() || isRoot();
	}

	public boolean isLocal() {
		return true;
	}

	public boolean isFileSystem() {
		return isFileSystemPath();
	}

	public boolean isNavigable() {
		return isTraversable();
	}

	public boolean isRootPath() {
		return isRoot() || isFileSystemRoot();
	}

	/** A path that has a parent folder. */
	public boolean isChildItem() {
		return null != getParent() && !isRootPath();
	}

	public boolean isValid() {
		return hasValidSyntax() && exists();
	}

	public boolean hasType(int type) {
		return (TYPE_ITEM == type && (isFolder() || isFile())) || (TYPE_FILE == type && isFile());
	}

	public boolean hasValidType(int type) {
		return exists() && hasType(type);
	}

	/** A path that is not empty and holds no character that a file name may not have. */
	public boolean hasValidSyntax() {
		String name = getFullName();
		if (0 == name.length()) {
			return false;
		}
		for (int i = 0; i < name.length(); i++) {
			if (INVALID_CHARS.indexOf(name.charAt(i)) >= 0 || name.charAt(i) < ' ') {
				return false;
			}
		}
		return !SPECIAL_NAMES.contains(getItemName().toUpperCase());
	}

	/** The path is absolute and holds no "." or ".." names. */
	public boolean isNormalized() {
		File f = getFile();
		try {
			return f.isAbsolute() && f.getAbsolutePath().equals(f.getCanonicalFile().getAbsolutePath());
		} catch (java.io.IOException e) {
			return false;
		}
	}

	public boolean hasAttribute(int attribute) {
		return hasAttribute(getFile(), attribute);
	}

	public void setFlag(int flag) {
		setFlags |= flag;
	}

	@Override
	public boolean hasFlag(int flag) {
		return flag == (setFlags & flag) || super.hasFlag(flag);
	}

	/** The path below its first name. */
	public String getRelativeName() {
		return getReminder(new KPath(getRootName())).getFullName();
	}

	public boolean isInPath(SystemPath base) {
		return super.isInPath(base);
	}

	public KPath getReminder(SystemPath base) {
		return super.getReminder(base);
	}
}
