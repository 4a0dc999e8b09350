/*
 * Keeps prototypes in a Hashtable keyed by tag and makes new objects by passing the registered
 * prototype to the subclass's copy method. A tag must be registered before create is called for
 * it. create reports a missing prototype or a copy failure by printing the stack trace and
 * returning null instead of throwing.
 */
package qnext.external.services.lib.data.prototype;

import java.util.Hashtable;
import java.util.Map;

/**
 * Requires implementation of copy()
 */
public abstract class PrototypeRegistry {
    private final Map prototypes = new Hashtable();

    public void register(Object tag, Cloneable prototype) {
        Object prev = prototypes.get(tag);
		// Registering an equal prototype again under the same tag replaces it; registering a
		// different one throws.
		if (null == prev || prev.equals(prototype))
			prototypes.put(tag, prototype);
        else
            throw new IllegalStateException(toString() + " already contains a prototype registered for this key. " + tag
                    + " " + prototype);
    }

    public Object create(Object tagPrototype) {
        Cloneable prototype = (Cloneable) prototypes.get(tagPrototype);
        Object result = null;
        try {
            if (null == prototype)
                throw new IllegalArgumentException(
                        "No prototype is registered for this key: " + tagPrototype);
            else {


                result = copy(prototype);

            }
        } catch (Exception ex) { // catches CloneNotSupportedException, failed casts and missing prototypes
            ex.printStackTrace();
        }
        return result;
    }

    abstract public Object copy(Cloneable prototype) throws CloneNotSupportedException;
}
