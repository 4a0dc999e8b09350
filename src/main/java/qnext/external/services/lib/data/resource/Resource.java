package qnext.external.services.lib.data.resource;

import java.util.Map;

import org.w3c.dom.Element;

import qnext.external.services.lib.core.SortableValue;

/**
 * A PropertyMap identified by a unique id.
 * Equality and hash code are defined by the uid only.
 */
public abstract class Resource extends PropertyMap {
    /**
     * The only basis of equals and hashCode. It stays null only when the no-arg constructor is
     * used.
     */
    private SortableValue uid;

    /**
     * A resource built here has no uid. readXml, loadMap, equals and hashCode dereference it, so
     * only writeXml and toString work on such an instance.
     */
    public Resource() {
    }

    /**
     * @param uid must not be null
     */
    protected Resource(final SortableValue uid) {
        if (null == uid) throw new NullPointerException("UID cannot be null!");
        this.uid = uid;
    }

    /**
     * @return the identifying object.
     */
    public SortableValue getUid() {
        return uid;
    }

    /**
     * Used for logging
     *
     * @return uid + parent properties
     */
    @Override
    public String toString() {
        return "uid=" + uid + " properties: " + super.toString();
    }

    /* **************************
    READ WRITE
    ************************** */


    /**
     * Reads the uid from the element.
     * <p/>
     * Sub classes wanting to create an alternative uid type must override readXml.
     *
     * @param resElement
     */
    @Override
    public void readXml(final Element resElement) throws IllegalArgumentException {
        // PropertyMap.readXml is not called here, so element attributes are not copied into the
        // properties at this level.
        uid.loadFromElement(resElement);
    }

    /**
     * Loads the uid from the map.
     *
     * @param map
     */
    public void loadMap(final Map map) throws IllegalArgumentException {
        uid.configure(map);
    }

    /**
     * Writes the uid (if any), then the properties, to the same node.
     *
     * @param parentNode
     */
    @Override
    public void writeXml(Element parentNode) {
        // The uid and the properties are written as attributes of the same element.
        if (null != uid) {
            uid.saveToElement(parentNode);
        }
        super.writeXml(parentNode);
    }

    /**
     * This is a rule for equality using uid of the object.
     * Even if the member fields are of equal values, it may not be, if the uid of two objects is different
     *
     * @param o
     * @return
     */
    @Override
    public boolean equals(final Object o) {
        // Properties and concrete subclass are ignored; two resources with equal uids are equal.
        if (o instanceof Resource)
            return uid.equals(((Resource) o).getUid());
        else
            return false;
    }

    @Override
    public int hashCode() {
        return uid.hashCode();
    }
}
