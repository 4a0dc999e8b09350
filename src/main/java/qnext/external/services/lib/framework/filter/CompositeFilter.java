package qnext.external.services.lib.framework.filter;

import java.util.Iterator;
import java.util.Vector;
import qnext.external.services.develop.diagnostics.DebugLog;
import qnext.external.services.lib.external.util.lifecycle.Destroyable;
import qnext.external.services.lib.external.util.dispose.Disposer;

/**
 * A filter capable of forwarding processing to a set of internal filters.
 */
public abstract class CompositeFilter extends StatefulFilter {
    /**
     * Null until the machine's first init creates it; addItem, removeItem and the group status
     * methods need it to exist.
     */
    private FilterGroup group;
    /**
     * Supplies two crossed views, so an object put through one environment is found through the
     * other.
     */
    private EnvironmentHolder environments = new EnvironmentHolder();
    /** Provides re-entrancy of destroy method */
    private int destroyState = 0;

    /**
     * Creates an instance of <tt>StateMachine</tt> capable of managing 
     * this filter.
     *
     * @return state machine managing this filter instance.
     */
    @Override
    protected StateMachine createMachine() {
        return new CompositeView(this);
    }

    /**
     * Adds a filter to the internal filter group.
     * 
     * @param requestedFilter
     *            the filter object to add
     */
    public void addItem(FilterRequest requestedFilter) {
        this.group.add(requestedFilter);
    }

    /**
     * Removes a filter from the internal filter group.
     * 
     * @param fr the filter object to remove
     * @return <tt>true</tt> if the group had contained the specified filter
     */
    public boolean removeItem(FilterRequest fr) {
        return this.group.remove(fr);
    }
    
    /**
     * Returns the primary environment of this filter.
     */
    public EnvironmentInterface getLocalEnvironment() {
        // Reads the primary list and stores into the secondary one; getRemoteEnvironment does the
        // reverse.
        return environments.getPrimaryEnvironment();
    }

    public EnvironmentInterface getRemoteEnvironment() {
        return environments.getSecondaryEnvironment();
    }    
    
    /**
     * Destroy this object.
     */
    @Override
    public void destroy() {
        // A call made after destroyState has become 1 returns at once, so nested destroy calls do
        // not repeat the teardown.
        if (destroyState == 0) {
            synchronized(this) {
                if (destroyState == 0) {
                    destroyState = 1; // mark as destroyed
                } else {
                    return;
                }
            }
        } else if (destroyState == 1) {
            // prevent re-entrancy loop.
            return;
        }

        // The superclass is torn down first; the environments are disposed after it.
        super.destroy();
        
        Disposer.dispose(environments);
        environments = null;
    }

    /**
     * Provides a filter state specifically for managing group filter execution.
     */
    protected class CompositeView extends FilterStateMachine {
        public CompositeView(FilterContext controller) {
            super(controller);
        }
        
        /**
         * Creates the filter group on the first call and initializes it.
         */
        @Override
        public synchronized FilterState getInitStatus() {
            // Only an init that finds the state INITIALIZED and no group creates the group and
            // initializes the children; the group's aggregate becomes the result.
            FilterState fs = super.getInitStatus();
            if (fs == FilterState.INITIALIZED) {
                if (null == group) {
                    group = new FilterGroup();
                    fs = group.computeInitStatus();
                } else {
                    // Created only to print a stack trace; it is not thrown and the superclass
                    // state is returned.
                    new IllegalStateException(
                            "Multiple call of init method")
                            .printStackTrace();
                }
            }
            return fs;
        }

        @Override
        public synchronized FilterState getConnectStatus() {
            // The phase methods map onto children: stop connects, do starts, for stops, byte
            // halts, A disconnects.
            return group.computeStopStatus();
        }
        
        @Override
        public synchronized FilterState getStartStatus() {
            return group.computeDoStatus();
        }
        
        @Override
        public synchronized FilterState getStopStatus() {
            return group.computeForStatus();
        }
        
        @Override
        public synchronized FilterState getHaltStatus() {
            return group.computeByteStatus();
        }
        
        @Override
        public synchronized FilterState getDisconnectStatus() {
            return group.computeAStatus();
        }

        public void destroy() {
            Disposer.dispose(group);
            group = null;
        }
    }
    
    /**
     * Forward phases (init, connect, start) run in add order; stop, halt, disconnect and destroy
     * run in reverse, last added first.
     */
    public class FilterGroup implements Destroyable {
        /** Provides re-entrancy of destroy method */
        private int destroyState = 0;
        
        /**
         * Filters contained within this group.
         */
        private Vector items;

        /**
         * Adds a filter to this group.
         * 
         * @param fr
         *            the filter object to add
         */
        public void add(FilterRequest fr) {
            synchronized(this) {
                // items is created lazily and reset to null when emptied, so null always means an
                // empty group.
                if (null == items) items = new Vector();
                items.add(fr);
            }
        }
    
        /**
         * Removes a filter from this group.
         * 
         * @param fr the filter object to remove
         * @return <tt>true</tt> if this group had contained the specified filter
         */
        public boolean remove(FilterRequest fr) {
            boolean result;
            synchronized (this) {
                if (null == this.items) {
                    result = false;
                } else {
                    result = this.items.remove(fr);
                }
                if (true == result) {
                    // The last removal drops the list, leaving items null.
                    if (0 == items.size()) {
                        clearItems();
                    }
                } else {
                    DebugLog.log(fr.getFilterName() 
                            + " has not been registered.",
                            DebugLog.ErrorLevel.INFO,
                            true);
                }
            }
            return result;
        }
    
        private void clearItems() {
            if (null != items) {
                items.clear();
                items = null;
            }
        }
        
        /**
         * Destroy this object and, in reverse order, all contained filters.
         */
        public void destroy() {
            if (destroyState == 0) {
                synchronized(this) {
                    if (destroyState == 0) {
                        destroyState = 1; // mark as destroyed
                    }
                }
            } else if (destroyState == 1) {
                return;
            }
    
            synchronized(this) {
                if (null != this.items) {
                    // Reverse order: the last filter added is destroyed first.
                    int i = items.size() - 1;
                    while (0 <= i) {
                        // Items are added as FilterRequest but used as StatefulFilter; any item
                        // that is not one throws ClassCastException here.
                        StatefulFilter fce = (StatefulFilter)items.get(i--);
                        fce.destroy();
                    }
                    clearItems();
                }
            }
        }

        /**
         * Initializes all filters.
         * 
         * @return INITIALIZED if every filter reported INITIALIZED,
         *         MIXED otherwise
         */
        public FilterState computeInitStatus() {
            FilterState result;
            synchronized(this) {
                result = FilterState.INITIALIZED;
                if (null != items) {
                    Iterator iterator = items.iterator();
                    while (true == iterator.hasNext()) {
                        StatefulFilter fce = (StatefulFilter)iterator.next();
                        FilterState fs = fce.init();
                        // Any child not INITIALIZED makes the group MIXED; an empty group
                        // reports INITIALIZED.
                        if (FilterState.INITIALIZED != fs) {
                            result = FilterState.MIXED;
                        }
                    }
                }
            }
            return result;
        }

        /**
         * Connects all filters.
         * 
         * @return CONNECTED if all of the filters were connected, MIXED otherwise
         */
        public FilterState computeStopStatus() {
            FilterState result;
            synchronized(this) {
                // An empty group reports CONNECTED.
                result = FilterState.CONNECTED;
                if (null != items) {
                    Iterator iterator = items.iterator();
                    while (true == iterator.hasNext()) {
                        StatefulFilter sf = (StatefulFilter)iterator.next();
                        FilterState fs = sf.connect();
                        if (FilterState.CONNECTED != fs) {
                            result = FilterState.MIXED;
                        }
                    }
                }
            }
            return result;
        }
    
        /**
         * Stops, in reverse order, the filters whose state is HALTED or STARTED.
         * 
         * @return STOPPED if all of them reported STOPPED, MIXED otherwise
         */
        public FilterState computeForStatus() {
            FilterState result;
            synchronized(this) {
                result = FilterState.STOPPED;
                if (null != items) {
                    int i = items.size() - 1;
                    while (0 <= i) {
                        StatefulFilter fce = (StatefulFilter)items.get(i--);
                        FilterState fs = fce.getMachine().getCurrentState();
                        // Only children in HALTED or STARTED are stopped; others are skipped and do not
                        // affect the result, so with none the group reports STOPPED.
                        if (FilterState.HALTED == fs || FilterState.STARTED == fs) {
                            fs = fce.stop();
                            if (FilterState.STOPPED != fs) {
                                result = FilterState.MIXED;
                            }
                        }
                    }
                }
            }
            return result;
        }
    
        /**
         * Starts all filters.
         * 
         * @return STARTED if all of the filters reported STARTED, MIXED otherwise
         */ 
        public FilterState computeDoStatus() {
            FilterState result;
            synchronized(this) {
                result = FilterState.STARTED;
                if (null != items) {
                    Iterator iterator = items.iterator();
                    while (true == iterator.hasNext()) {
                        StatefulFilter sf = (StatefulFilter)iterator.next();
                        FilterState fs = sf.start();
                        if (FilterState.STARTED != fs) {
                            result = FilterState.MIXED;
                        }
                    }
                }
            }
            return result;
        }
    
        /**
         * Halts all filters in reverse order.
         * 
         * @return HALTED if all of the filters reported HALTED, MIXED otherwise
         */
        public FilterState computeByteStatus() {
            FilterState result;
            synchronized(this) {
                result = FilterState.HALTED;
                if (null != items) {
                    int i = items.size() - 1;
                    while (0 <= i) {
                        StatefulFilter fce = (StatefulFilter)items.get(i--);
                        // Every child is halted whatever its current state.
                        FilterState fs = fce.halt();
                        if (FilterState.HALTED != fs) {
                            result = FilterState.MIXED;
                        }
                    }
                }
            }
            return result;
        }
    
        /**
         * Disconnects, in reverse order, the filters whose state is not DISCONNECTED.
         * 
         * @return DISCONNECTED if all of them reported DISCONNECTED, MIXED otherwise
         */
        public FilterState computeAStatus() {
            FilterState result;
            synchronized(this) {
                result = FilterState.DISCONNECTED;
                if (null != items) {
                    int i = items.size() - 1;
                    while (0 <= i) {
                        StatefulFilter fce = (StatefulFilter)items.get(i--);
                        FilterState fs = fce.getMachine().getCurrentState();
                        // Children already DISCONNECTED are skipped and count as disconnected.
                        if (FilterState.DISCONNECTED != fs) {
                            fs = fce.disconnect();
                            if (FilterState.DISCONNECTED != fs) {
                                result = FilterState.MIXED;
                            }
                        }
                    }
                }
            }
            return result;
        }
    } // FilterGroup
    
}
