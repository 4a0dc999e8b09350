/*
 * Command listener that also receives filter messages through onFilterCommand.
 */
package qnext.external.services.common.data.interf;

import qnext.external.services.lib.framework.filter.FilterEvent.FilterMessage;

public interface FilterCommandListener extends BaseCommandListener
{
	void onFilterCommand(FilterMessage arg);
}
