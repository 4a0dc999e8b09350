/*
 * Filter that, when its state machine starts, looks up a NodeRegistry in the filter environment
 * and serves it to a DataHandler. The handler passes incoming subscriptions to the registry and
 * answers asset-match and compare queries through the registry's cache context. The handler's
 * methods use treeModel, which is assigned only while the start status is being computed. destroy
 * runs its teardown at most once and then disposes and clears the handler.
 */
package qnext.external.services.common.data.treemodel;

import java.io.IOException;

import qnext.external.services.common.CommonFlags;
import qnext.external.services.common.cache.CacheEntry;
import qnext.external.services.common.cache.Cacheable;
import qnext.external.services.common.data.Duid;
import qnext.external.services.common.data.Subscription;
import qnext.external.services.common.data.wrapper.DataException;
import qnext.external.services.common.data.presenter.ClientRegistry;
import qnext.external.services.common.data.session.listener.DataHandler;
import qnext.external.services.lib.base.errors.LibraryException;
import qnext.external.services.lib.external.util.dispose.Disposer;
import qnext.external.services.lib.framework.filter.FilterState;
import qnext.external.services.lib.framework.filter.StateMachine;
import qnext.external.services.lib.framework.filter.FilterStateMachine;
import qnext.external.services.lib.framework.filter.StatefulFilter;

public class TreeModelHandler extends StatefulFilter implements CommonFlags {

    /**
     * Class object of NodeRegistry, taken from a throwaway instance and used as the lookup key in
     * the environment.
     */
    private static final Class treeModelClass = new NodeRegistry().getClass();
    // 0 = not destroyed yet, 1 = destroy in progress
    private int destroyState = 0;

    private NodeRegistry treeModel;

    public NodeRegistry getTreeModel() {
        return treeModel;
    }

    public DataHandler getInRepresentative() {
        return listener;
    }

    /**
     * Looks up an existing registry rather than creating one; a result that is not a NodeRegistry
     * fails the cast and surfaces in getStartStatus.
     */
    private void initTreeModel() throws DataException {

        // Create the typed treemodel entry
        treeModel = (NodeRegistry) getEnvironment().findByClass(treeModelClass);

        // Client registries need their default root
        if (true == treeModel instanceof ClientRegistry) {
            treeModel.createDefaultRoot();
        }
    }

    @Override
    protected StateMachine createMachine() {
        return new FilterStateMachine(this) {
            @Override
            public FilterState getStartStatus() {
                FilterState s;
                // If initialisation throws, the trace is printed and the current state is
                // returned, so the machine does not advance to the normal start status.
                try {
                    initTreeModel();
                    s = super.getStartStatus();
                } catch (Exception ex) {
                    ex.printStackTrace();
                    s = getCurrentState();
                }
                return s;
            }
        };
    }


    /**
     * Returned by getInRepresentative; it becomes null once destroy has run.
     */
    private DataHandler listener = new DataHandler() {

        public void handleData(Subscription data) {
            treeModel.dispatchData(data);
        }

        public boolean matches(Duid data) {
            // With no cache context, no asset can match, so false is returned.
            CacheEntry entry = treeModel.getContext();
            if (null == entry) {
                return  false;
            }
            return entry.hasAsset(data);
        }

        public boolean compare(Duid key, Duid data) {
            // Checked and IO failures during comparison are printed and reported as false.
            Cacheable entry = (Cacheable)treeModel.getContext();
            boolean result = false;
            if (null == entry) return result;

            try {
                result = entry.compare(key, data);
            } catch (IOException e) {
                e.printStackTrace();
            } catch (LibraryException ex) {
                ex.printStackTrace();
            }

            return result;
        }
    };

    @Override
    public void destroy() {
        // The unsynchronised read is repeated under the lock. If two threads both see 0, the first
        // sets 1 and continues, and the second finds 1 inside the lock and returns.
        if (destroyState == 0) {
            synchronized (this) {
                if (destroyState != 0) {
                    return;
                }
                destroyState = 1;
            }
        } else if (destroyState == 1) {
            return;
        }

        // The superclass teardown runs before the listener is disposed.
        super.destroy();
        Disposer.dispose((Object) new Object[] {listener});
        listener = null;
    }
}
