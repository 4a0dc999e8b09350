/*
 * Maps absolute files to short unique paths under one root, and rebuilds File objects from
 * translated paths. A file's path is built one component at a time from its file system root. It
 * is then registered in the inherited mapping against a unique name derived from its last
 * component, and toPath and getFile later translate through that mapping. A File subclass is first
 * replaced by a plain File for the same absolute path.
 */
package qnext.external.services.lib.data.resource.file;

import java.io.File;


import qnext.external.services.develop.diagnostics.DebugLog;
import qnext.external.services.lib.core.SequenceCursor;
import qnext.external.services.lib.external.util.DesktopSupport;
import qnext.external.services.lib.external.util.FileUtils2;
import qnext.external.services.lib.external.util.path.FilePath;
import qnext.external.services.lib.external.util.path.PathMapping;
import qnext.external.services.lib.external.util.path.TypedTreePath;

/**
 * Maps absolute file system paths to unique names under a root path.
 */
public class FileRoot extends PathMapping {
    private static final boolean flagUnused = false;
    private static final char separatorChar = '\0';
    /**
     * Root component under which every unique name is created.
     */
    private final TypedTreePath pathEngine;

    /**
     * @param in root path component
     */
    public FileRoot(Object in) {
        pathEngine = new TypedTreePath(in);
    }

    public final boolean addFile(File file) {
        if (false == file.isAbsolute()) {
            throw new IllegalArgumentException("Path should be absolute: " + file.getPath());
        }
        if (false == file.exists()) {
            throw new IllegalArgumentException("Path does not exist: " + file.getPath());
        }
        if (false == FilePath.isFileSystemFile(file)) {
            throw new IllegalArgumentException("Path should be file system item: " + file);
        }
        // Replaces a subclass with a plain File for the same absolute path, so building the path
        // relies only on java.io.File behaviour.
        if (file.getClass() != File.class) {
            file = new File(file.getAbsolutePath());
        }
        TypedTreePath path = toPathStatic(file);

        // flagUnused is a false constant, so this round-trip check always runs; a mismatch between
        // the rebuilt file and the given one is only logged.
        if (false == flagUnused) {
            File orgfile = null;

            orgfile = toFile(path);
            if (orgfile.exists() != file.exists() || false == file.equals(orgfile)) {
                DebugLog.log("Backward existing check failed: path=" + path
                    + "; itemOrg=" + orgfile.getPath() + "; itemNew=" + file.getPath(), DebugLog.ErrorLevel.INFO, true);
            }
        }
        // The key is the file's full path and the value a unique name derived from its last
        // component, a.txt for /home/a.txt.
        return super.addMapping(path, uniqueName((String)path.getLastPathComponent()));
    }

    public boolean removeFile(File file) {
        return super.removeMapping(toPathStatic(file), false);
    }

    private TypedTreePath uniqueName(String name) {
        TypedTreePath unique = null;

        // Each pass feeds the previous candidate back into buildFileName with a rising counter
        // until findMapping finds no entry for it; if 201 candidates are all taken, the next
        // attempt throws.
        int i = -1;
        do {
            name = FileUtils2.buildFileName(name, i, -1, separatorChar);
            unique = new TypedTreePath(pathEngine, name);
            if (++i > 200) {
                throw new IllegalStateException("Cannot create a valid name after 200 iterations: " + name);
            }
        } while (null != super.findMapping(unique, true));
        return unique;
    }

    public final File getFile(TypedTreePath path) {
        // Null when translate finds nothing for the path; otherwise the components of the result
        // are rebuilt into a File.
        TypedTreePath unique = super.translate(path, false);
        if (null != unique) {
            return toFile(unique);
        } else
            return null;
    }

    public final TypedTreePath toPath(final File file) {
        return super.translate(toPathStatic(file), true);
    }

    public final boolean removePath(TypedTreePath path) {
        return super.removeEntry(path, true);
    }

    private static final File toFile(TypedTreePath path) {
        // Each component is followed by the platform separator; java.io.File drops the trailing
        // one when it normalizes the path.
        StringBuffer absPath = new StringBuffer();
        SequenceCursor iter = path.iterator();
        while (iter.isAvailable(1)) {
            absPath.append(iter.next()).append(DesktopSupport.separatorChar);
        }
        return new File(absPath.toString());
    }

    private static final TypedTreePath toPathStatic(final File file) {
        File toFile = file;
        // The same plain-File substitution as in addFile, so removeFile and toPath build paths
        // identical to those that were added.
        if (toFile.getClass() != File.class) {
            toFile = new File(toFile.getAbsolutePath());
        }
        return buildPath(null, toFile);
    }

    /**
     * Builds the path from the file system root down to the file.
     *
     * @param file
     * @return path of the file
     */
    private static final TypedTreePath buildPath(TypedTreePath root, File file) {
        File parentFile = file.getParentFile();
        // The recursion climbs to the file system root first, so components are ordered from the
        // root down; e.g. /home/a.txt yields "/", "home", "a.txt".
        if (null != parentFile && false == FilePath.isRootFile(file)) {
            root = buildPath(root, file.getParentFile());
        }
        // A root item keeps its whole path, such as "/", because getName of a root is empty.
        if (parentFile != null && true != FilePath.isRootFile(file))
            return new TypedTreePath(root, file.getName());
        else
            return new TypedTreePath(root, file.getPath());
    }

    /* **************************
    OVERIDES
    ************************** */
    public boolean contains(TypedTreePath pathToContain) {
        // True when the inherited mapping has an entry for the path, using the same lookup mode as
        // uniqueName.
        return null != super.findMapping(pathToContain, true);
    }

    public String toString() {
        return "Root path: " + pathEngine + "\n" + super.toString();
    }
}
