/*
 * Command listener that also receives whole filter messages through onCommand.
 */
package qnext.external.services.common.data.interf;

import qnext.external.services.lib.framework.filter.FilterEvent.FilterMessage;

public interface CommandListener extends BaseCommandListener
{
	void onCommand(FilterMessage pi);
}
