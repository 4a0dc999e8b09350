package qnext.external.services.lib.data.resource;

import java.util.Enumeration;

/**
 * Interface for properties.
 * Read only access - no way to modify and set new values.
 */
public interface ReadOnlyProperties {
    /**
     * @param name
     * @return value
     */
    Object get(Object name);

    /**
     * checks matching of own content against the other
     *
     * @param other
     * @return true if the property values of this instance match those of other
     */
    boolean matches(ReadOnlyProperties other);

    /**
     * @return Enumeration of the names of available properties
     */
    Enumeration keys();

    /**
     * Number of properties that get() can return.
     */
    int size();
}
