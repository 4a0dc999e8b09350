/*
 * Declares a data listener that is given a ValueHolder to apply as a filter.
 */
package qnext.external.services.sphoto.common.listeners;

import qnext.external.services.common.data.interf.DataListener;
import qnext.external.services.lib.framework.filter.holder.ValueHolder;

public interface FilterListener extends DataListener {
    public void applyFilter(ValueHolder o);
}
