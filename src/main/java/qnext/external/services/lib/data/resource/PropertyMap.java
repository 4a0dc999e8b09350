package qnext.external.services.lib.data.resource;

import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.w3c.dom.DOMException;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

import qnext.external.services.develop.diagnostics.DebugLog;
import qnext.external.services.lib.data.collections.VectorEnumerator;
import qnext.external.services.lib.external.util.xml.AttributeReader;
import qnext.external.services.lib.external.util.xml.XmlPersistable;

/**
 * Map of properties that can be matched against other properties
 * and read from / written to XML attributes.
 */
public class PropertyMap implements ReadOnlyProperties, XmlPersistable {
    /**
     * A map passed to a constructor is used directly, not copied, so later changes to it show
     * through here.
     */
    private Map properties;
    /**
     * When set, this replaces the default per-entry comparison in matchEntry.
     */
    private final Comparator comparator;
    /**
     * true: every own entry must match. false: any single matching entry is enough.
     */
    private final boolean matchAll;

    /* Constructors
        =============================================================
     */

    /**
     * Create empty, without comparator and with matchAll
     */
    public PropertyMap() {
        this(null, null, true);
    }

    public PropertyMap(Map data) {
        this(data, null);
    }

    /**
     * Create empty with special comparator
     * @param comparator
     * @param matchAll
     */
    protected PropertyMap(Comparator comparator, boolean matchAll) {
        this(null, comparator, matchAll);
    }

    protected PropertyMap(Map data, Comparator comparator) {
        this(data, comparator, true);
    }

    /**
     *
     * @param data may be null
     * @param comparator
     * @param matchAll
     */
    protected PropertyMap(Map data, Comparator comparator, boolean matchAll) {
        properties = null == data ? new HashMap() : data;
        this.comparator = comparator;
        this.matchAll = matchAll;
    }

    /**
     * @return string that represents this object in human form.
     */
    public String toString() {
        return DebugLog.mapToString(null, properties, 1);
    }

    /* Object Behaviour
        =============================================================
     */
    public final Object get(Object key) {
        return properties.get(key);
    }

    public Enumeration keys() {
        return VectorEnumerator.enumerate(properties.keySet());
    }

    public final int size() {
        return properties.size();
    }

    /**
     * Override for nested
     *
     * implemented as a positive comparison.
     *
     * @param resource
     * @return true if matches or no properties
     */
    public boolean matches(ReadOnlyProperties resource) {
        // Only this map's entries are checked; extra properties on the other side never matter. An
        // empty map returns matchAll, so it matches everything when matchAll is true and nothing
        // otherwise.
        for (Iterator itrProps=properties.entrySet().iterator(); itrProps.hasNext();) {
            Map.Entry entry = (Map.Entry)itrProps.next();
            boolean matched = matchEntry(resource, entry.getKey(), entry.getValue());
            if (matchAll  ? false == matched : true == matched )
                return !matchAll; // first mismatch decides when matching all, first match otherwise
        }
        return matchAll;
    }

    /**
     * Double dispatching of PropertyMap parts.
     *
     * @param resource
     * @param key
     * @param value
     * @return
     */
    protected boolean matchEntry(ReadOnlyProperties resource, Object key, Object value) {
        // A null value in this map acts as a wildcard. With a comparator, the other side's value,
        // which may be null, is the first argument and this map's value the second.
        boolean match = true; // a null value is ignored by the filter
        if (value == null)
            return true;
        else
        if (null == comparator) {
            Object prop = resource.get(key);
            // Without a comparator, a property missing on the other side never matches.
            if (null == prop)
                return false;
            else
                if (value instanceof String && prop instanceof String) {
                    // Strings compare case-insensitively, so "TXT" matches "txt".
                    match = ((String)value).equalsIgnoreCase((String)prop);
                }
                else
                    match = value.equals(prop);
        }
        else
            match = 0 == comparator.compare(resource.get(key), value);

        return match;
    }

    /* ******************************************************
        Writeable Loadable interface implementation
    ****************************************************** */
    public void writeXml(Element node) {
        AttributeReader.writeAttributes(node, properties);
    }

    /**
     * Call this reading from derived beans.
     *
     * @param node
     * @throws IllegalArgumentException if various reasons for error
     */
    public void readXml(Element node) throws IllegalArgumentException {
        // Each attribute becomes a String property keyed by the attribute name.
        NamedNodeMap namedNodes = node.getAttributes();
        if (null != namedNodes)
            for (int i=0; i<namedNodes.getLength(); i++) {
                // A DOM error on one attribute is logged and that attribute is skipped. A
                // duplicate name aborts the read with IllegalArgumentException.
                try {
                    Node n = namedNodes.item(i);
                    putProperty(n.getNodeName(), n.getNodeValue());
                } catch (DOMException ex) {
                    DebugLog.logThrowableAt(ex, DebugLog.ErrorLevel.WARN);
                } catch (ResourceException ex) {
                    DebugLog.logThrowableAt(ex, DebugLog.ErrorLevel.WARN);
                    throw new IllegalArgumentException(ex.getMessage());
                }
        }
    }
    /**
     * @param map
     */
    protected void putAll(Map map) throws ResourceException {
            // Existing keys are overwritten here without the duplicate check done by putProperty.
            properties.putAll(map);
    }

    /**
     * Adds a property; fails if the key is already present.
     * @param key
     * @param value
     * @throws ResourceException
     */
    protected void putProperty(Object key, Object value) throws ResourceException {
        // The new value is stored before the check, so on a duplicate the map already holds the
        // new value when the exception is thrown. A key mapped to null counts as absent.
        Object prev = properties.put(key, value);
        if (null != prev)
            throw new ResourceException(ResourceException.INVALID_INIT,
                    "Property is already added: " + key + "=" + prev + "/" + value);
    }

    public void writeTo(Element target) {
        writeXml(target);
    }

    public void readFrom(Element source) {
        readXml(source);
    }
}
