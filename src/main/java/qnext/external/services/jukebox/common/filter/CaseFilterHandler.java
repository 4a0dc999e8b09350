/*
 * Callback contract for a filter source that receives case-filter messages through onCaseFilter.
 */
package qnext.external.services.jukebox.common.filter;

import qnext.external.services.common.data.interf.FilterSource;
import qnext.external.services.lib.framework.filter.FilterEvent.FilterMessage;

public interface CaseFilterHandler extends FilterSource {
    void onCaseFilter(FilterMessage filterMessage);
}
