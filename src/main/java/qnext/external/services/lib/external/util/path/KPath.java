package qnext.external.services.lib.external.util.path;

import java.io.File;
import java.io.Serializable;

/**
 * A path of names joined by {@link #SEPARATOR}, such as a folder on disk or a shared folder. Both '/'
 * and '\' count as separators when paths are compared.
 */
public class KPath implements Comparable, Cloneable, Serializable {

	public static final String SEPARATOR = File.separator;
	public static final char PATH_SEPARATOR = File.separatorChar;

	protected String fullName = "";

	public KPath() {
	}

	public KPath(String path) {
		setPath(path);
	}

	public KPath(String parent, String child) {
		setPath(parent);
		addChild(child);
	}

	public KPath(KPath parent, String child) {
		this(parent.getFullName(), child);
	}

	public KPath(KPath src) {
		setPath(src.getFullName());
	}

	/** The path with a null replaced by "". */
	public void ensureValid() {
		if (null == fullName) {
			fullName = "";
		}
	}

	public void setPath(String path) {
		fullName = path;
		ensureValid();
	}

	public void setPath(KPath path) {
		setPath(path.getFullName());
	}

	public String getFullName() {
		return fullName;
	}

	/** The path ending in a separator when trailing is true, else without one (the root keeps its own). */
	public String getFullName(boolean trailing) {
		if (trailing) {
			return endsWithSeparator(fullName) ? fullName : fullName + SEPARATOR;
		}
		return stripTrailing(fullName);
	}

	private static boolean isSeparator(char c) {
		return '/' == c || '\\' == c;
	}

	private static boolean endsWithSeparator(String s) {
		return s.length() > 0 && isSeparator(s.charAt(s.length() - 1));
	}

	private static String stripTrailing(String s) {
		String r = s;
		while (r.length() > 1 && endsWithSeparator(r)) {
			r = r.substring(0, r.length() - 1);
		}
		return r;
	}

	private static int lastSeparator(String s) {
		return Math.max(s.lastIndexOf('/'), s.lastIndexOf('\\'));
	}

	public void ensureEndsWithSeparator() {
		if (!endsWithSeparator(fullName)) {
			fullName = fullName + SEPARATOR;
		}
	}

	public boolean isEmpty() {
		return 0 == fullName.length();
	}

	/** The path is empty or only a separator. */
	public boolean isRoot() {
		return 0 == stripTrailing(fullName).length() || (1 == fullName.length() && isSeparator(fullName.charAt(0)));
	}

	public static String getRoot() {
		return SEPARATOR;
	}

	/** The last name of the path. */
	public String getItemName() {
		String s = stripTrailing(fullName);
		return s.substring(lastSeparator(s) + 1);
	}

	/** The first name of the path. */
	public String getRootName() {
		String s = fullName;
		int start = 0;
		while (start < s.length() && isSeparator(s.charAt(start))) {
			start++;
		}
		int end = start;
		while (end < s.length() && !isSeparator(s.charAt(end))) {
			end++;
		}
		return s.substring(start, end);
	}

	/** The path without its last name ("" when it has only one). */
	public String getParentName() {
		String s = stripTrailing(fullName);
		int i = lastSeparator(s);
		if (i < 0) {
			return "";
		}
		return (0 == i) ? s.substring(0, 1) : s.substring(0, i);
	}

	public KPath getParent() {
		return isRoot() ? null : new KPath(getParentName());
	}

	/** Appends a name, with one separator between. */
	public void addChild(String name) {
		if (0 == fullName.length() || endsWithSeparator(fullName)) {
			fullName = fullName + name;
		} else {
			fullName = fullName + SEPARATOR + name;
		}
	}

	/** A copy of this path (of its own class) with the name appended. */
	public KPath getWithChild(String name) {
		KPath copy = (KPath) clone();
		copy.addChild(name);
		return copy;
	}

	public KPath getWithChild(KPath child) {
		return getWithChild(child.getFullName());
	}

	/** True when the path's parent is parent. */
	public boolean isInParent(KPath parent) {
		return equalNames(getParentName(), parent.getFullName());
	}

	/** True when the path is base or lies under it. */
	public boolean isInPath(KPath base) {
		String mine = normalize(fullName);
		String other = normalize(base.getFullName());
		return mine.equals(other) || mine.startsWith(other.endsWith("/") ? other : other + "/");
	}

	private static String normalize(String s) {
		return stripTrailing(s.replace('\\', '/'));
	}

	private static boolean equalNames(String a, String b) {
		return normalize(a).equals(normalize(b));
	}

	public boolean equalIgnoreSeparator(KPath other) {
		return null != other && equalNames(fullName, other.getFullName());
	}

	public boolean equalIgnoreSeparator(String other) {
		return null != other && equalNames(fullName, other);
	}

	public boolean equalIgnoreSeparator(Object other) {
		if (other instanceof KPath) {
			return equalIgnoreSeparator((KPath) other);
		}
		return (other instanceof String) && equalIgnoreSeparator((String) other);
	}

	/** The part of this path below base ("" when they are equal). */
	public KPath getReminder(KPath base) {
		String mine = normalize(fullName);
		String other = normalize(base.getFullName());
		String rest = mine.startsWith(other) ? mine.substring(other.length()) : mine;
		while (rest.startsWith("/")) {
			rest = rest.substring(1);
		}
		return new KPath(rest.replace('/', PATH_SEPARATOR));
	}

	/** Drops the last name of the path. */
	public void removeLastChild() {
		setPath(getParentName());
	}

	/** True when the name holds no separator. */
	public static boolean isSingle(String name) {
		return name.indexOf('/') < 0 && name.indexOf('\\') < 0;
	}

	public static boolean isNameEqual(String a, String b, boolean caseSensitive) {
		return caseSensitive ? a.equals(b) : a.equalsIgnoreCase(b);
	}

	public int compareTo(Object other) {
		return fullName.compareTo(((KPath) other).getFullName());
	}

	@Override
	public Object clone() {
		try {
			return super.clone();
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public boolean equals(Object other) {
		return (other instanceof KPath) && fullName.equals(((KPath) other).getFullName());
	}

	@Override
	public int hashCode() {
		return fullName.hashCode();
	}

	@Override
	public String toString() {
		return fullName;
	}
}
