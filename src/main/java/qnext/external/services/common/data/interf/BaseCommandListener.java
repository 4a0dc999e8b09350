/*
 * Listener contract that handles a command identified by a Duid.
 */
package qnext.external.services.common.data.interf;

import qnext.external.services.common.data.Duid;

public interface BaseCommandListener extends BaseListener
{
	void handle(Duid duid);
}
