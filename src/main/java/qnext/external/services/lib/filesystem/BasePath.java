package qnext.external.services.lib.filesystem;

import java.io.File;

/**
 * A location given by its path text, as a resource of a browser names it: the path as it was set
 * (raw), the path normalized (no doubled or trailing separators), and an optional display name.
 */
public class BasePath implements Cloneable
{
    public static final String SEPARATOR = File.separator;
    /** The start of a network path on Windows. */
    public static final String UNC_PREFIX = "\\\\";

    protected String path = "";
    private String rawPath = "";
    private String displayName;

    public BasePath()
    {
    }

    public BasePath(String pathName)
    {
        setPath(pathName);
    }

    public BasePath(String parent, String child)
    {
        setPath(join(parent, child));
    }

    public BasePath(BasePath parent, String child)
    {
        this(parent.getPath(), child);
    }

    private static String join(String parent, String child)
    {
        if (null == parent || 0 == parent.length())
        {
            return child;
        }
        return parent + SEPARATOR + child;
    }

    /**
     * Collapses doubled separators, keeping a leading network prefix, and drops a trailing one,
     * except for the root itself.
     */
    public void normalize()
    {
        String prefix = path.startsWith(UNC_PREFIX) ? UNC_PREFIX : "";
        path = path.substring(prefix.length());
        String doubled = SEPARATOR + SEPARATOR;
        while (path.indexOf(doubled) >= 0)
        {
            path = path.replace(doubled, SEPARATOR);
        }
        path = prefix + path;
        if (path.length() > SEPARATOR.length() && path.endsWith(SEPARATOR))
        {
            path = path.substring(0, path.length() - SEPARATOR.length());
        }
    }

    public void setPath(String path)
    {
        rawPath = (null == path) ? "" : path;
        this.path = rawPath;
        normalize();
    }

    public String getPath()
    {
        return path;
    }

    /** The path as it was last set, before normalization. */
    public String getRawPath()
    {
        return rawPath;
    }

    /** Moves the location under that parent, keeping its name; its own location is its place already. */
    public void setParent(BasePath parent)
    {
        if (parent != this)
            setPath(join(parent.getPath(), getName()));
    }

    /** The parent location; an empty path when there is none. */
    public BasePath getParent()
    {
        int end = path.lastIndexOf(SEPARATOR);
        if (end < 0)
        {
            return new BasePath();
        }
        return new BasePath(path.substring(0, (0 == end) ? SEPARATOR.length() : end));
    }

    /** The last element of the path. */
    public String getName()
    {
        int end = path.lastIndexOf(SEPARATOR);
        if (end < 0 || path.length() == SEPARATOR.length())
        {
            return path;
        }
        return path.substring(end + SEPARATOR.length());
    }

    public void setDisplayName(String displayName)
    {
        this.displayName = displayName;
    }

    /** The name to show: the display name when one is set, else the name. */
    public String getDisplayName()
    {
        return (null == displayName) ? getName() : displayName;
    }

    /** True when the path has no parent element. */
    public boolean isRoot()
    {
        int end = path.lastIndexOf(SEPARATOR);
        return end < 0 || path.length() == end + SEPARATOR.length();
    }

    /** True when both name the same file. */
    public boolean isSameFile(BasePath that)
    {
        return (null != that) && new File(path).equals(new File(that.getPath()));
    }

    @Override
    public Object clone()
    {
        return new BasePath(path);
    }

    @Override
    public boolean equals(Object other)
    {
        return (other instanceof BasePath) && path.equals(((BasePath) other).path);
    }

    @Override
    public int hashCode()
    {
        return path.hashCode();
    }

    @Override
    public String toString()
    {
        return path;
    }
}
