/*
 * Declares a data notifier that passes a ValueHolder on as a filter notification.
 */
package qnext.external.services.sphoto.common.listeners;

import qnext.external.services.common.data.interf.DataNotifier;
import qnext.external.services.lib.framework.filter.holder.ValueHolder;

public interface FilterNotifier extends DataNotifier {
    public void notifyFilter(ValueHolder o);
}
