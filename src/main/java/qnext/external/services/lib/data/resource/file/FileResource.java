/*
 * Describes one file or directory as a resource whose properties are its name, size, modification
 * time and type mask, filled from a live File, an XML element or a string map. The element and map
 * routes first let Resource load the uid. Every route then stores the four properties through
 * putProperty, which rejects nulls and, through PropertyMap, any key set twice, so an instance can
 * be filled only once. The getters read the stored values back, and the factory's compareStatus
 * compares them with the file on disk.
 */
package qnext.external.services.lib.data.resource.file;

import java.io.File;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;

import qnext.external.services.develop.diagnostics.DebugLog;
import qnext.external.services.lib.core.SortableValue;
import qnext.external.services.lib.data.resource.Resource;
import qnext.external.services.lib.data.resource.ResourceException;
import qnext.external.services.lib.data.simple.KBitmaskInt;
import qnext.external.services.lib.external.util.FileUtils2;
import qnext.external.services.lib.external.util.path.FilePath;
import qnext.external.services.lib.external.util.xml.AttributeReader;

/*
 Resource describing a file or directory by name, size, modification date and type.
 */
public class FileResource extends Resource {
    /**
     * Shared boxed zero that putLong reuses for every zero size or time.
     */
    private static final Long ZERO_LONG = new Long(0);
    private static final int FLAG_ZERO = 0;
    private static final int FLAG_ONE = 1;
    private static final KBitmaskInt FILE_MASK = new KBitmaskInt();
    /**
     * The stored type is always one of these two shared masks; DIR_MASK is built from FLAG_ONE,
     * the bit that isDirectory tests.
     */
    private static final KBitmaskInt DIR_MASK = new KBitmaskInt(FLAG_ONE);

    /**
     * The keys come from the shared AttributeNames instance, so readXml and loadMap look up the
     * same names under which the properties are stored.
     */
    private static final AttributeNames ATTRIBUTES = AttributeNames.getInstance();
    private static final String KEY_NAME = ATTRIBUTES.nameKey;
    private static final String KEY_MODIFIED = ATTRIBUTES.dateKey;
    private static final String KEY_SIZE = ATTRIBUTES.sizeKey;
    private static final String KEY_TYPE = ATTRIBUTES.typeKey;

    /*
    Constructors
    ************************************* */

    /**
     * @param uid
     */

    protected FileResource(final SortableValue uid) {
        super(uid);
    }

    /**
     * @param uid
     * @param file
     * @throws ResourceException
     */
    protected FileResource(final SortableValue uid, final File file) throws ResourceException {
        super(uid);
        initFromFile(file);
    }

    public static final KBitmaskInt fileMask() {
        return FILE_MASK;
    }

    public static final KBitmaskInt dirMask() {
        return DIR_MASK;
    }

    /**
     * Turns a stored type number into a mask: 1 gives DIR_MASK, 0 gives FILE_MASK, and any other
     * value is logged and treated as a file.
     */
    private static KBitmaskInt maskFor(final int mask) {
        if (mask == FLAG_ONE)
            return DIR_MASK;
        else if (mask == FLAG_ZERO)
            return FILE_MASK;
        else {
            DebugLog.log("Unexpected type mask: " + mask, DebugLog.ErrorLevel.INFO, true);
            return FILE_MASK;
        }
    }

    /**
     * Reads the uid, then name, size, date and type attributes.
     *
     * @param node
     * @throws IllegalArgumentException
     */
    @Override
    public void readXml(Element node) throws IllegalArgumentException {
        // Loads the uid first; PropertyMap.readXml is not called, so attributes other than the
        // four read below are not stored.
        super.readXml(node);
        NamedNodeMap namedNodes = node.getAttributes();
        try {
            // With a null default, a missing name reaches putString as null and raises
            // IllegalArgumentException, which the catch below does not intercept.
            putAttribute(namedNodes, KEY_NAME, null); // name is obligatory
            // A missing size or date becomes 0; negative values are rejected by putLong.
            putLong(KEY_SIZE, AttributeReader.readLong(namedNodes, KEY_SIZE, 0L));        // size
            putLong(KEY_MODIFIED, AttributeReader.readLong(namedNodes, KEY_MODIFIED, 0L));  // date

            KBitmaskInt mask = maskFor(AttributeReader.readInt(namedNodes, KEY_TYPE, 0));
            putProperty(KEY_TYPE, mask);

        } catch (ResourceException ex) {
            // A ResourceException here means a key was already set, e.g. readXml called twice on
            // one instance; it is rethrown as an unchecked exception.
            DebugLog.logThrowableAt(ex, DebugLog.ErrorLevel.INFO);
            throw new IllegalArgumentException("Cannot init from xml: " + ex.getMessage());
        }
    }

    @Override
    public void loadMap(final Map map) throws IllegalArgumentException {
        super.loadMap(map); // uid is processed
        try {
            putMapEntry(map, KEY_NAME, null); // name is obligatory
            // The map values must be Strings, since each one is cast before parsing.
            putLong(KEY_SIZE, AttributeReader.parseLong((String)map.get(KEY_SIZE), 0L));        // size
            putLong(KEY_MODIFIED, AttributeReader.parseLong((String)map.get(KEY_MODIFIED), 0L));  // date

            KBitmaskInt mask = maskFor(AttributeReader.parseInt((String)map.get(KEY_TYPE), 0));
            putProperty(KEY_TYPE, mask);

        } catch (ResourceException ex) {
            DebugLog.logThrowableAt(ex, DebugLog.ErrorLevel.INFO);
            throw new IllegalArgumentException("Cannot init from xml: " + ex.getMessage());
        }
    }

    protected final void putAttribute(NamedNodeMap node, String key, String defaultValue) throws ResourceException {
        putString(key, AttributeReader.readString(node, key, defaultValue));
    }

    protected final void putMapEntry(Map map, String key, String defaultValue) throws ResourceException {
        String value = (String)map.get(key);
        if (null == value)
            value = defaultValue;
        putString(key, value);
    }

    /**
     * Stores an interned, normalized string value.
     *
     * @param key
     * @param value
     * @throws ResourceException
     */
    protected final void putString(final String key, final String value) throws ResourceException {
        // normalize runs before intern, so subclasses can change the stored form; interning lets
        // equal names share one String instance.
        if (null != value)
            putProperty(key, ((String)normalize(value)).intern());
        else
            throw new IllegalArgumentException("Property " + key + " is obligatory: " + key);
    }

    protected void putLong(final String name, final long def) throws ResourceException {
        // Negative values throw. Zero is stored as the shared ZERO_LONG and any other value as a
        // new Long, so a size of 0 and a time of 0 hold the same object.
        if (def < FLAG_ZERO)
            throw new IllegalArgumentException("Negative value: " + def + " for key" + name);
        else putProperty(name, (def != 0 ? new Long(def) : ZERO_LONG));
    }

    /* *****************************************
    Resource specific property getters
    * ***************************************** */
    public final boolean isDirectory() {
        // The type can be absent, for example before any load; that case is logged at WARN and
        // reported as not a directory.
        KBitmaskInt mask = (KBitmaskInt)get(KEY_TYPE);
        if (null != mask)
            return mask.isBitSet(FLAG_ONE);
        else {
            DebugLog.log("Type is not  set", DebugLog.ErrorLevel.WARN, true);
            return false;
        }
    }

    public final long getSize() {
        // Unboxes the stored Long, so this throws NullPointerException if the size was never set.
        return ((Long)get(KEY_SIZE)).longValue();
    }

    public final long getModified() {
        // Like getSize, this throws NullPointerException if the time was never set.
        return ((Long)get(KEY_MODIFIED)).longValue();
    }

    /* *****************************************
    Setters with length setter
    * ***************************************** */
    private final void initFromFile(final File file) throws ResourceException {
        // A missing file raises NOT_EXIST before any property is set, which leaves the resource
        // empty.
        if (false == file.exists()) {
            throw new ResourceException(ResourceException.NOT_EXIST);
        } else {
            String name = file.getName();
            long date = 0;
            long size = 0;
            // Time and length are read only for ordinary file system items that are neither
            // shortcuts nor special files; all other items keep 0 for both.
            if (true == FilePath.isFileSystemFile(file)
                    && false == FileUtils2.isShortcut(file)
                    && false == FilePath.isSpecialFile(file)) {
                date = file.lastModified();
                size = file.length();
            }
            putString(KEY_NAME, name);
            putLong(KEY_SIZE, size);
            putLong(KEY_MODIFIED, date);

            // The type comes from FilePath's directory test, the same test that compareStatus
            // uses.
            KBitmaskInt mask = maskFor(new FilePath(file).isDirectory() ? FLAG_ONE : FLAG_ZERO);
            putProperty(KEY_TYPE, mask);
        }
    }

    /**
     * Null values are rejected.
     *
     * @param key
     * @param property
     */
    @Override
    protected void putProperty(Object key, Object property) throws ResourceException {
        // Checked before PropertyMap's duplicate check, so a null value fails with
        // NullPointerException instead of being stored.
        if (null == property) throw new NullPointerException("Tyr to set null property " + key);
        super.putProperty(key, property);
    }

    /**
     * Identity here; putString calls it on every string property, so a subclass can override it to
     * rewrite values before they are interned.
     */
    protected Object normalize(Object property) {
        return property;
    }
}
