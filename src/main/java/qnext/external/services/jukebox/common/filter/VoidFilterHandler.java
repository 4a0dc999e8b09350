/*
 * Command-listener contract for receiving void-filter messages through onVoidFilter; it extends
 * BaseCommandListener rather than FilterSource.
 */
package qnext.external.services.jukebox.common.filter;

import qnext.external.services.common.data.interf.BaseCommandListener;
import qnext.external.services.lib.framework.filter.FilterEvent.FilterMessage;

public interface VoidFilterHandler extends BaseCommandListener {
	public void onVoidFilter(FilterMessage filterMessage);
}
