package qnext.external.services.common.data.interf;

import qnext.external.services.common.data.node.Tuid;

/**
 * Told when the receiver has moved a node on to a newer version than the one this side holds.
 */
public interface SyncHandler
{
	public void onTimeout(Tuid timeout);
}
