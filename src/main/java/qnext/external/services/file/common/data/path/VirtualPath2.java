package qnext.external.services.file.common.data.path;

import qnext.external.services.lib.external.util.path.KPath;

/**
 * A path in the shared tree of the file sharing zone: its first name is the root "%%", the next the
 * shared folder's virtual name. The search results have a folder of their own, SEARCH_PATH.
 */
public class VirtualPath2 extends TokenizedPath {

	public static final String ROOT_PREFIX = "%%";

	public static final VirtualPath2 ROOT = new VirtualPath2();
	public static final VirtualPath2 ROOT_PATH = ROOT;
	public static final VirtualPath2 SEARCH_PATH = new VirtualPath2("?Search");

	/** Characters a virtual folder name may not hold. */
	private static final String INVALID_CHARS = "/\\:*?\"<>|%#";

	public VirtualPath2() {
		super(ROOT_PREFIX + SEPARATOR);
	}

	/** The path; a name that does not start at the root is put under it. */
	public VirtualPath2(String pathName) {
		super(pathName.startsWith(ROOT_PREFIX) ? pathName : ROOT_PREFIX + SEPARATOR + pathName);
	}

	public VirtualPath2(KPath parent, String child) {
		super(parent.getFullName());
		addChild(child);
	}

	public VirtualPath2(String parentName, String child) {
		this(parentName);
		addChild(child);
	}

	public VirtualPath2(KPath src) {
		this(src.getFullName());
	}

	/** The path under the root named rootPrefix, as a VirtualPath2. */
	public static VirtualPath2 create(KPath path, String rootPrefix) {
		String name = path.getFullName();
		if (name.startsWith(rootPrefix)) {
			name = name.substring(rootPrefix.length());
		}
		while (name.startsWith("/") || name.startsWith("\\")) {
			name = name.substring(1);
		}
		return new VirtualPath2(name);
	}

	/** A virtual name that holds none of the characters a path or the root uses. */
	public static boolean isValidName(String name) {
		if (null == name || 0 == name.trim().length()) {
			return false;
		}
		for (int i = 0; i < name.length(); i++) {
			if (INVALID_CHARS.indexOf(name.charAt(i)) >= 0 || name.charAt(i) < ' ') {
				return false;
			}
		}
		return true;
	}

	/** The name, with " (counter)" appended when counter is not negative. */
	public static String suggestName(String name, int counter) {
		return (counter < 0) ? name : name + " (" + counter + ")";
	}

	/** The virtual name of a shared folder: the last name of its system path, numbered as suggestName does. */
	public static String buildVirtualName(String systemPath, int counter) {
		String name = new KPath(systemPath).getItemName();
		if (0 == name.length()) {
			name = systemPath.replace(':', ' ').replace('\\', ' ').replace('/', ' ').trim();
		}
		return suggestName(name, counter);
	}

	@Override
	public boolean isRoot() {
		return equalIgnoreSeparator(ROOT_PREFIX + SEPARATOR) || equalIgnoreSeparator(ROOT_PREFIX);
	}

	public boolean isSearchPath() {
		return isInPath(SEARCH_PATH);
	}

	public boolean isSearchResults() {
		return isSearchPath();
	}

	/** True when path is this folder or lies in it. */
	public boolean matches(VirtualPath2 path) {
		return path.isInPath(this);
	}

	public boolean isInParent(VirtualPath2 parent) {
		return super.isInParent(parent);
	}

	public KPath getReminder(VirtualPath2 base) {
		return super.getReminder(base);
	}

	@Override
	public VirtualPath2 getParent() {
		return isRoot() ? null : new VirtualPath2(getParentName());
	}

	public String getPathString() {
		return getFullName();
	}

	public KPath toKPath() {
		return new KPath(getFullName());
	}

	public KFSListPath toListPath() {
		return new KFSListPath(this);
	}
}
