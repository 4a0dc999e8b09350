package qnext.external.services.common.binding;

import qnext.external.services.lib.external.util.xml.XmlSerializable;
import qnext.external.services.common.gui.skinsupport.Copyable;

/**
 * A base class of cloneable XML serializable data objects.
 */
public abstract class CloneableBindable
    implements Copyable,
               XmlSerializable {
    
    /**
     * Object.clone copies fields shallowly and throws CloneNotSupportedException unless the
     * concrete class is Cloneable.
     */
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

} // class CloneableBindable
