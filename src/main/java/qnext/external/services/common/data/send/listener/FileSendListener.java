package qnext.external.services.common.data.send.listener;

import qnext.external.services.common.data.Duid;
import qnext.external.services.common.data.interf.DataListener;
import qnext.external.services.lib.framework.filter.holder.ValueHolder;

/**
 * Listener for file send events.
 */
public interface FileSendListener extends DataListener {

    /**
     * Notify listener that duid for current file has already assigned.
     *
     * @param duid duid of file
     */
    void notifyUid( Duid duid );

    /**
     * Notify about filter-chain for current file.
     *
     * @param filter filter-chain
     */
    void notifyFilter( ValueHolder filter );

}
