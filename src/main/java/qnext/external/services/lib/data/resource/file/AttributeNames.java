/*
 * Provides the attribute names used by file resources: four default keys plus optional extra
 * names, exposed as fields and as an enumeration in a fixed order. getInstance lazily builds one
 * shared instance that holds only the defaults.
 */
package qnext.external.services.lib.data.resource.file;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Enumeration;

import qnext.external.services.lib.data.collections.VectorEnumerator;

/**
 * Shared instance of attribute names that can be iterated.
 */
public class AttributeNames {
    private static final String[] NAMES = {"date", "name", "size", "type"};
    /**
     * Created on the first getInstance call.
     */
    private static AttributeNames instance = null;

    public final String dateKey = NAMES[0];
    public final String nameKey = NAMES[1];
    public final String sizeKey = NAMES[2];
    public final String typeKey = NAMES[3];

    private ArrayList names;

    /**
     * Builds the default names followed by the given extra names.
     *
     * @param names
     */
    protected AttributeNames(final Collection names) {
        int size = NAMES.length;
        if (null != names)
            size = names.size();
        this.names = new ArrayList(size);
        // The defaults come first, so keys enumerates date, name, size and type before any extra
        // names.
        this.names.addAll(Arrays.asList(NAMES));
        if (null != names)
            this.names.addAll(names);
    }

    public static AttributeNames getInstance() {
        if (null == instance)
            instance = new AttributeNames(null);
        return instance;
    }

    public Enumeration keys() {
        return VectorEnumerator.enumerate(names);
    }

}
