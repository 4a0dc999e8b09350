/*
 * Records an ordered list of actions, each paired with the state machine it applies to, and runs
 * them either forward or in reverse. Forward application combines the returned statuses into one;
 * backward application only runs the actions.
 */
package qnext.external.services.lib.framework.filter;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.ListIterator;
import qnext.external.services.lib.external.util.lifecycle.Destroyable;
import qnext.external.services.lib.external.util.dispose.Disposer;

public class FilterSequence implements Destroyable {
    /**
     * Entries are stored flat and alternating, Action then StateMachine, so both traversals read
     * them two at a time.
     */
    private LinkedList pairs;
    /** Provides re-entrancy of destroy method */
    private int destroyState = 0;
    
    public FilterSequence() {
        this.pairs = new LinkedList();        
    }
    
    public synchronized void add(Action a, StateMachine fc) {
        pairs.add(a);
        pairs.add(fc);
    }
    
    public synchronized FilterState computeForwardStatus() {
        FilterState result = null;
        Iterator i = pairs.iterator();
        
        while(true == i.hasNext()) {
            Action a = (Action)i.next();
            StateMachine fc = (StateMachine)i.next();
            FilterState sc = a.apply(fc);
            // The first status seeds the result and any later differing status turns it into
            // MIXED, so STARTED, STARTED, STOPPED gives MIXED. With no pairs the result stays
            // null.
            if (null == result) {
                result = sc;
            }
            else {
                if (result != sc) {
                    result = FilterState.MIXED;
                }
            }
        }
        
        return result;
    }
    
    public synchronized FilterState computeBackwardStatus() {
        FilterState result = null;
        int len = pairs.size();
        ListIterator li = pairs.listIterator(len);
        
        // Walking backward meets each machine before its action, hence this read order; the
        // statuses returned by apply are not collected, so null is returned.
        while (true == li.hasPrevious()) {
            StateMachine fc = (StateMachine)li.previous();
            Action a = (Action)li.previous();
            a.apply(fc);
        }
        
        return result;
    }
    
    public void destroy() {
        if (destroyState == 0) {
            synchronized(this) {
                if (destroyState == 0) {
                    destroyState = 1; // mark as destroyed
                } else {
                    return;
                }
            }
        } else if (destroyState == 1) {
            return;
        }
        
        Disposer.dispose(pairs);
        pairs = null;
    }
}
