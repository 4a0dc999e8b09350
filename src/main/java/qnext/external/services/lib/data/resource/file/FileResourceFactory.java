/*
 * Builds resources for files. createUnchecked turns null, an XML element or a map into a root
 * resource typed as a directory. create turns a File, an element or a map into a FileResource and
 * takes its uid from the ResourceSource. Both set the uid first and fill the properties
 * afterwards. compareStatus checks a stored FileResource against a file on disk, and getTag names
 * a child through the FileRoot mapping.
 */
package qnext.external.services.lib.data.resource.file;

import java.io.File;
import java.util.Map;

import org.w3c.dom.Element;

import qnext.external.services.develop.diagnostics.DebugLog;
import qnext.external.services.lib.core.SortableValue;
import qnext.external.services.lib.data.resource.DebugFlags;
import qnext.external.services.lib.data.resource.Resource;
import qnext.external.services.lib.data.resource.ResourceException;
import qnext.external.services.lib.data.resource.ResourceLoader;
import qnext.external.services.lib.data.resource.ResourceSource;
import qnext.external.services.lib.external.util.path.FilePath;
import qnext.external.services.lib.external.util.path.TypedTreePath;

public class FileResourceFactory implements ResourceLoader {
    private final ResourceSource source;
    protected final FileRoot root;

    static {
        // Makes sure DebugFlags has run init when this class loads; repeated init calls return at
        // once.
        DebugFlags.init();
    }

    /* **************************************
        Construction
    ****************************************** */

    public FileResourceFactory(FileRoot root, ResourceSource source) {
        this.source = source;
        this.root = root;
    }

    /**
     * Null data gives root instance
     *
     * @param data
     * @return
     * @throws ClassCastException
     */
    public final Resource createUnchecked(Object data) throws ClassCastException {
        SortableValue uid;
        // No data means the root uid. For an element or a map only the uid is read here, not the
        // other properties.
        if (null == data) {
            uid = source.root();
        } else {
            if (data instanceof Element) {
                uid = source.fromElement((Element) data);
            } else if (data instanceof Map) {
                uid = source.fromMap((Map) data);
            } else
                throw new ClassCastException("Invalid data in createResourceRoot");
        }
        // The result is a RootResource whose only property is the directory type.
        return wrap(uid);
    }

    /**
     * @param data
     * @return
     * @throws ResourceException
     * @throws ClassCastException
     * @throws NullPointerException
     */
    public final Resource create(Object data) throws ResourceException, ClassCastException, NullPointerException {
        // Null is rejected before the try block, so it escapes as NullPointerException rather than
        // as a ResourceException.
        if (null == data ) throw new NullPointerException("Invalid data in creation of resource");
        try {
            Resource resource;
            if (data instanceof File) {
                // A File carries no stored uid, so a new empty one is taken from the source.
                resource = buildResource(source.newEmpty(), data);
            } else {
                if (data instanceof Element) {
                    resource = buildResource(source.fromElement((Element)data), data);
                } else if (data instanceof Map) {
                    resource = buildResource(source.fromMap((Map)data), data);
                } else
                    throw new ClassCastException("Invalid data type" + data.getClass());
            }
            return resource;
        } catch (RuntimeException ex) {
            DebugLog.logThrowableAt(ex, DebugLog.ErrorLevel.INFO);
            throw new ResourceException(ResourceException.INVALID_INIT, data);
        }
    }

    /**
     * Overridable, so a subclass can return another root type.
     */
    protected Resource wrap(SortableValue uid) {
        return new RootResource(uid);
    }

    /**
     * A File is read while the FileResource is constructed; an element or a map is loaded into an
     * empty FileResource after its uid has been set.
     */
    protected Resource buildResource(SortableValue uid, Object data) throws ResourceException {
        Resource resource;

        if (data instanceof File) {
            resource = new FileResource(uid, (File)data);
        } else
        if (data instanceof Element) {
            resource = new FileResource(uid);
            resource.readXml((Element)data);
        } else
        if (data instanceof Map) {
            resource = new FileResource(uid);
            resource.loadMap((Map)data);
        } else throw new ClassCastException("Invalid type of data: " + data);

        return resource;
    }

    /* **************************************
        Status checking
    ****************************************** */

    public int compareStatus(final Resource resource, final Object data) throws ClassCastException {
        // The casts require a File and a FileResource; any other type throws ClassCastException to
        // the caller.
        File file = (File) data;
        FileResource fileResource = (FileResource) resource;

        if (false == file.exists()) {
            return NOT_EXIST;
        } else {
            // XOR is true when exactly one side is a directory, e.g. stored as a file but now a
            // directory.
            if (fileResource.isDirectory() ^ new FilePath(file).isDirectory()) {
                return WRONG_TYPE;
            } else {
                // Both the length and the modification time must equal the stored values; e.g. a
                // stored size of 10 against a current length of 12 gives DIFFERENT even when the
                // times match.
                if (fileResource.getSize() == file.length()
                        && fileResource.getModified() == file.lastModified())
                    return EQUAL;
                else
                    return DIFFERENT;
            }
        }
    }

    /**
     * @param data
     * @return
     */
    public Object getTag (Object data) {
        // A file is translated through the root mapping, and the last component of the translated
        // path is the tag. A string is returned unchanged if it is not blank after trimming.
        // Anything else throws.
        if (data instanceof File) {
            TypedTreePath path = root.toPath((File)data);
            if (null != path)
                return path.getLastPathComponent();
            else
                throw new IllegalArgumentException("Cannot translate path: " + data);
        } else if (data instanceof String && ((String)data).trim().length() > 0)
            return data;
        else
            throw new IllegalArgumentException("Tag can be File or String only not " + data);
    }

    /**
     * Root placeholder made by createUnchecked; it holds the directory type mask and refuses to be
     * read from XML.
     */
    private static class RootResource extends Resource {

        public RootResource() {
        }

        RootResource(SortableValue uid) {
            super(uid);
            try {
                // The map of a new instance holds no keys, so no duplicate can arise here and a
                // failure is only logged.
                putProperty(AttributeNames.getInstance().typeKey, FileResource.dirMask());
            } catch (ResourceException ex) {
                DebugLog.logThrowableAt(ex, DebugLog.ErrorLevel.WARN);
            }
        }

        @Override
        public void readXml(Element element) {
            throw new IllegalStateException("Root resource should be static instance");
        }

        @Override
        public boolean equals(Object obj) {
            // Equal only to other root resources, compared by uid.
            if (obj instanceof RootResource)
                return super.equals(obj);
            else
                return false;
        }
    }
}
