/*
 * Keeps two class-keyed object lists and exposes them through two crossed views, so an object put
 * through one view is found only through the other. For example, a String put through the primary
 * view lands in secondaryList. The secondary view's findByClass(String.class) then returns it,
 * while the primary view's returns null. destroy empties both lists and disposes both views, doing
 * its work at most once.
 */
package qnext.external.services.lib.framework.filter;

import java.util.Iterator;
import java.util.Vector;
import qnext.external.services.lib.external.util.lifecycle.Destroyable;
import qnext.external.services.lib.external.util.dispose.Disposer;

public class EnvironmentHolder implements Destroyable {
    private EnvironmentList primaryList, secondaryList;
    private EnvironmentInterface primaryEnvironment, secondaryEnvironment;

    // Provides re-entrancy of destroy method
    private int destroyState = 0;

    public EnvironmentHolder() {
        this.primaryList = new EnvironmentList();
        this.secondaryList = new EnvironmentList();
        // looks up in the primary list, stores into the secondary list
        this.primaryEnvironment = new EnvironmentInterface() {
            public Object findByClass(Class objectClass) {
                return EnvironmentHolder.this.primaryList.findByClass(objectClass);
            }

            public void putByClass(Object obj) {
                EnvironmentHolder.this.secondaryList.putByClass(obj);
            }
        };
        // looks up in the secondary list, stores into the primary list
        this.secondaryEnvironment = new EnvironmentInterface() {
            public Object findByClass(Class objectClass) {
                return EnvironmentHolder.this.secondaryList.findByClass(objectClass);
            }

            public void putByClass(Object obj) {
                EnvironmentHolder.this.primaryList.putByClass(obj);
            }
        };
    }

    public EnvironmentInterface getPrimaryEnvironment() {
        return this.primaryEnvironment;
    }
    
    public EnvironmentInterface getSecondaryEnvironment() {
        return this.secondaryEnvironment;
    }

    /**
     * Destroy this object.
     */
    public void destroy() {
        // The flag is read again under the lock so that, of two racing first calls, only one goes
        // on to clear the lists.
        if (destroyState == 0) {
            synchronized(this) {
                if (destroyState != 0) {
                    return;
                }
                destroyState = 1; // mark as destroyed
            }
        } else if (destroyState == 1) {
            return;
        }

        this.primaryList.clear();
        this.primaryList = null;
        this.secondaryList.clear();
        this.secondaryList = null;

        // Both views go to Disposer as one array, and the fields are then cleared so the getters
        // return null afterwards.
        Disposer.dispose(new Object[] { this.primaryEnvironment,
                this.secondaryEnvironment });

        this.primaryEnvironment = null;
        this.secondaryEnvironment = null;
    }

    private static final class EnvironmentList extends Vector {
        /** Stores the object, replacing one of exactly the same class. */
        public void putByClass(Object environmentObject) {
            // Replacement compares exact classes, so a subclass instance never replaces a
            // superclass instance. The matched entry is removed and the new one appended at the
            // end, so each exact class has at most one entry.
            Class objectClass = environmentObject.getClass();
            synchronized(this) {
                Iterator iter = this.iterator();
                while(iter.hasNext()) {
                    Object oe = iter.next();
                    Class eClass = oe.getClass();
                    if (objectClass == eClass) {
                        iter.remove();
                        break;
                    }
                }
                this.add(environmentObject);
            } // synchronized
        }

        /** Returns the first stored instance of the class, or null. */
        public Object findByClass(Class objectClass) {
            synchronized(this) {
                Iterator iter = this.iterator();
                while(iter.hasNext()) {
                    Object oe = iter.next();
                    // isInstance lets a subclass entry match, and the first in list order wins.
                    // With entries [A, B] where B extends A, findByClass(A.class) gives the A.
                    // After a new A is put, the list is [B, A'] and the B is returned.
                    if (objectClass.isInstance(oe)) {
                        return oe;
                    }
                }
            } // synchronized
            return null;
        }
    } // EnvironmentList
}
